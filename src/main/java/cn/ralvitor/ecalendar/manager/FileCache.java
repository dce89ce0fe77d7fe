/*
 * Turns a URL into a local file name by dropping any query string, URL-decoding it and keeping the
 * text after the last slash, then uses that name to copy, rename, look up or download files in
 * cache directories. The two download methods return a path at once only when the file already
 * exists; otherwise they return null and fetch on a new thread, writing into a ".tmp" file and
 * sending the result later through a Handler made on the calling thread, so they must be called
 * from a thread with a Looper. pendingUrls is shared by these threads and is locked on the list
 * itself. compressAndCacheBitmap stores a downscaled copy of an image under an MD5 name in the
 * temp directory.
 */
package cn.ralvitor.ecalendar.manager;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;

public class FileCache {
	/**
	 * URLs being downloaded right now; a worker adds its URL before the network read and removes
	 * it after sending its result message, both times under a lock on this list.
	 */
	public static ArrayList<String> pendingUrls = new ArrayList<String>();
	public static void copyCachedFile(String path, String url,
			String desFolder) throws IOException {
		File file = new File(path);
		if (file.exists()) {
			if (url.contains("?"))
				url = url.substring(0, url.indexOf("?"));
			// The one-argument decode turns %XX escapes and '+' into characters using the platform
			// default charset.
			url = URLDecoder.decode(url);
			String name = url.substring(url.lastIndexOf("/") + 1);
				File desFolderfile = new File(desFolder);
				if (!desFolderfile.exists()) {
					desFolderfile.mkdirs();
				}
				File newFile = new File(desFolder + name);
				if (!newFile.exists()) {
					BufferedInputStream in = null;
					BufferedOutputStream out = null;
					try {
						final int BUFFER = 1024*5;
						in = new BufferedInputStream(new FileInputStream(file));
					    out = new BufferedOutputStream(new FileOutputStream(newFile));

					    int len = -1;
				        byte buffer[] = new byte[BUFFER];
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
						out.flush();
					} finally {
						// Closing in finally releases both files even when read or write throws
						// midway.
						if (in != null) in.close(); 
						if (out != null) out.close();
					}
				}

		}
	}
	
	/**
	 * Renames the file at path to the name taken from url, keeping its parent directory; returns
	 * false when the source is missing or renameTo fails. Because only the text after the last
	 * slash is used, a full path works as url: path "/d/x.jpg.tmp" with url "/d/x.jpg" becomes
	 * "/d/x.jpg".
	 */
	public static boolean renameCachedFile(String path, String url) {
		boolean isSuccess = false;
		File file = new File(path);
		if (file.exists()) {
			if (url.contains("?"))
				url = url.substring(0, url.indexOf("?"));
			url = URLDecoder.decode(url);
			String name = url.substring(url.lastIndexOf("/") + 1);
			File newFile = new File(file.getParent()+"/"+name);
			isSuccess = file.renameTo(newFile);
		}
		
		return isSuccess;
	}
	
	public interface UrlCallback{
		public void onUrlReady(String result, String url);
	}
	public interface PathCallback{
		public void onPathReady(String result);
	}
	/**
	 * Returns the path in RECORD_DIR when that file exists. For a non-http url it returns a path
	 * built from the uploaded network URL in the database and downloads nothing. For an http url
	 * it returns null and downloads on a new thread; the callback then gets the RECORD_DIR path
	 * together with the original url, and that path is sent even when the download failed and the
	 * file is absent.
	 */
	public static String getOrDownloadImage(final String url, final UrlCallback callback) {
		String returnPath = null;
		if (url != null && (url != null && !url.equals(""))) {
			String fileUrl = url;
			if(fileUrl.contains("?"))
				fileUrl = fileUrl.substring(0, fileUrl.indexOf("?"));
			fileUrl = URLDecoder.decode(fileUrl);
			final String name = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
			File desFolderfile = new File(AppPaths.RECORD_DIR);
			if (!desFolderfile.exists()) {
				desFolderfile.mkdirs();
			}
			final String path = AppPaths.RECORD_DIR+name;
			final File newFile = new File(path);
			if(newFile.exists()) {
				returnPath = (AppPaths.RECORD_DIR+name);
			}else { 
				// A Handler built without a Looper binds to the calling thread, so onUrlReady runs
				// there and not on the download thread.
				final Handler handler = new Handler(){
					public void handleMessage(Message msg)
					{
						if(callback != null) {
							String imagePath = (String)msg.obj;
							callback.onUrlReady(imagePath, url);
						}
					}	
				};
				if(!url.startsWith("http")) {
					//查询数据库找到对应本地的网路地址
					Cursor image = CalendarDatabase.getInstance(ApplicationManager.appContext).queryUploadImages(AppPaths.RECORD_DIR+name);
					if(image != null) {
						if(image.getCount()>0) {
							if(image.moveToFirst()) {
								int flag = image.getInt(image.getColumnIndex("flag"));
								String neturl = image.getString(image.getColumnIndex("neturl"));
								// Only a row with flag 1 and a non-empty neturl yields a path; its
								// name is the text after the last slash of neturl, with no query
								// stripping or decoding.
								if(flag == 1 && neturl != null && !neturl.equals("") ) {
									final String netUrl = neturl;
									final String netName = netUrl.substring(netUrl.lastIndexOf("/") + 1);
									returnPath = AppPaths.RECORD_DIR+netName;
								}
							}
						}
						image.close();
					}
				}else {
					new Thread() {
						public void run() {
							BufferedOutputStream bos = null;
							InputStream is =null;
							PushbackInputStream bis= null;
							// Writing into a ".tmp" sibling keeps a half-written download from
							// ever appearing under the final name that the exists check above
							// tests.
							final File tmpFile = new File(path + ".tmp");
							synchronized (pendingUrls) {
								pendingUrls.add(url);
							}
							try {
								URL u = new URL(url);
								
								URLConnection conn = u.openConnection();
								// Create a buffered input stream for efficiency
								conn.connect();
								is = conn.getInputStream();
								bis=new PushbackInputStream(new BufferedInputStream(is, 256));
							    
								bos = new BufferedOutputStream(new FileOutputStream(tmpFile), 256);
				
								byte[] buffer = new byte[128];
								int l = 0;
								while ((l = bis.read(buffer)) != -1) {
									bos.write(buffer, 0, l);
								}
								// bos is closed and set to null before the rename so all buffered
								// bytes reach the file and finally does not close it twice.
								bos.close();
								bos = null;
								tmpFile.renameTo(newFile);
							} catch (Exception e) {
								e.printStackTrace();
								// On any failure the partial temp file is removed, so a later call
								// starts the download again.
								tmpFile.delete();
							}finally {
								try {
									if(is != null)
										is.close();
									if(bis != null)
										bis.close();
									if(bos != null)
										bos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							
							Message message = handler.obtainMessage(0, AppPaths.RECORD_DIR+name);
							handler.sendMessage(message);
							synchronized (pendingUrls) {
								pendingUrls.remove(url);
							}
						}
					
					}.start();
				}
				
			}
		}
		
		return returnPath;
	}

	/**
	 * Returns dir plus the name taken from url when that file exists, else null; it creates dir if
	 * missing. dir must end with a separator.
	 */
	public static String getCachedImagePath(String url, final String dir) {
		String returnPath = null;
		if (url != null && (url != null && !url.equals(""))) {
			if(url.contains("?"))
				url = url.substring(0, url.indexOf("?"));
			url = URLDecoder.decode(url);
			final String name = url.substring(url.lastIndexOf("/") + 1);
			
			File desFolderfile = new File(dir);
			if (!desFolderfile.exists()) {
				desFolderfile.mkdirs();
			}
			
			final File newFile = new File(dir + name);
			if(newFile.exists()) {
				returnPath = dir+name;
			}
		}

		return returnPath;
	}
	
	/**
	 * 下载文件到缓存目录
	 */
	public static String downloadToCache(final String url, final String dir, final PathCallback callback) {
		
		// Same flow as getOrDownloadImage but for any directory and any url, with no database
		// lookup. The callback receives the final path only if the file exists after the download,
		// otherwise null.
		String returnPath = null;
		if (url != null && (url != null && !url.equals(""))) {
			String fileUrl = url;
			if(fileUrl.contains("?"))
				fileUrl = fileUrl.substring(0, fileUrl.indexOf("?"));
			fileUrl = URLDecoder.decode(fileUrl);
			final String name = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
			File desFolderfile = new File(dir);
			if (!desFolderfile.exists()) {
				desFolderfile.mkdirs();
			}
			final File newFile = new File(dir + name);
			if(newFile.exists()) {
				returnPath = dir+name;
			}
			else { 
				final Handler handler = new Handler(){
					public void handleMessage(Message msg)
					{
						if(callback != null) {
							String imagePath = (String)msg.obj;
							callback.onPathReady(imagePath);
						}
					}	
				};
				
				final String url1 = url;
				final String name1 = name;
				// Any leftover temp file from an earlier attempt is deleted and an empty one is
				// created before the thread starts.
				final File app = new File(dir + name + ".tmp");
				if(app.exists())
					app.delete();
				try {
					app.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				new Thread() {
					public void run() {
						BufferedOutputStream bos = null;
						InputStream is =null;
						PushbackInputStream bis= null;
						synchronized (pendingUrls) {
							pendingUrls.add(url1);
						}
						try {
							int contentLength=0;
							URL u = new URL(url1);
							
							URLConnection conn = u.openConnection();
							// getContentLength returns -1 when the server sends no length.
							contentLength=conn.getContentLength();
							// Create a buffered input stream for efficiency
							conn.connect();
							is = conn.getInputStream();
							bis=new PushbackInputStream(new BufferedInputStream(is, 256));
							bos = new BufferedOutputStream(new FileOutputStream(app), 256);
			
							byte[] buffer = new byte[128];
							int l = 0;
							long tl =0;
							while ((l = bis.read(buffer)) != -1) {
								bos.write(buffer, 0, l);
								tl += l;
							}
							// The temp file is kept only if the length is unknown or the byte
							// count matches; e.g. contentLength 5000 with tl 4872 deletes it. The
							// rename call passes the full target path, and renameCachedFile keeps
							// only its last segment.
							if(contentLength < 0 || tl==contentLength)
								FileCache.renameCachedFile(dir + name1+".tmp", dir + name1);
							else
								app.delete();
						} catch (Exception e) {
							e.printStackTrace();
						}finally {
							try {
								if(is != null)
									is.close();
								if(bis != null)
									bis.close();
								if(bos != null)
									bos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						
						// newFile.exists() decides between sending the path and sending null, so
						// the callback sees null after a short or failed download.
						Message message = handler.obtainMessage(0, newFile.exists() ? dir + name1 : null);
						handler.sendMessage(message);
						synchronized (pendingUrls) {
							pendingUrls.remove(url1);
						}
					}
				
				}.start();
			}
		}
		
		return returnPath;
	}
	
	/**
	 * Joins all lines with their line breaks removed, decoding in the platform default charset. On
	 * an IOException it returns whatever was read before the error, and "" if nothing was read.
	 */
	public static String streamToString(InputStream is)
	{
		String s = "";
		BufferedReader rd = null;
		try
		{
			String line = "";
			rd = new BufferedReader(new InputStreamReader(is));
			while (null != (line = rd.readLine()))
			{
				s += line;
			}
			rd.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(rd != null) {
				try {
					rd.close();
				} catch (IOException e) {
				}
			}
		}
		return s;
	}
	
	/**
	 * Returns the MD5 file name, not the full path, of a compressed copy in TEMP_DIR, or null on
	 * empty saveName or failure. The cache key is saveName plus a width suffix for one image host,
	 * so the same source at different widths gets different files.
	 */
	public static String compressAndCacheBitmap(String filePath,String saveName,int count){
		Bitmap bitmap = null;

		String face = null;
		if(TextUtils.isEmpty(saveName)){
			return face;
		}
		String saveNameNew = saveName;
		if(saveName.startsWith("http://cdn.photohost.example")){
			saveNameNew += ".w"+UiUtils.getImageWidth(count)+".jpg";
		}else if(saveName.contains(".cdn.photohost.example")){
			// For the host's subdomains an existing "!w<digits>.jpg" suffix is stripped first;
			// e.g. "p.jpg!w300.jpg" becomes "p.jpg" and then "p.jpg!w<width>.jpg".
			saveName = saveName.replaceAll("!w[0-9]*\\.jpg", "");
			saveNameNew = saveName+"!w"+UiUtils.getImageWidth(count)+".jpg";
		}
		face = UiUtils.md5(saveNameNew.getBytes());
		File file = new File(AppPaths.TEMP_DIR+face);
		// An existing file of non-zero length is reused without decoding; an empty file from a
		// failed write is not.
		if (file.exists()&&file.length()>0) {
			return face;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode only fills outWidth and outHeight, so the full image is not loaded
			// just to measure it.
			options.inJustDecodeBounds = true;
			//Bitmap.Config.ARGB_8888 = 32位, RGB_565 = 16位
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			BitmapFactory.decodeFile(filePath, options);
			try {
				options.inJustDecodeBounds = false;
		        
				// Sample size is the source width divided by count; e.g. width 2000 and count 480
				// give 4. count of 0 or less, or a width smaller than count, ends up as 1, the
				// full size.
				int be = count > 0 ? options.outWidth / count : 1;
				if (be <= 0) {
					be = 1;
				}
		        options.inSampleSize = be;

				bitmap = BitmapFactory.decodeFile(filePath, options);

				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
					// A ".png" source stays PNG so transparency is kept; every other source is
					// written as JPEG at quality 70.
					if(filePath.toLowerCase().endsWith(".png")){
						if (bitmap.compress(Bitmap.CompressFormat.PNG,70, fos)) {
							fos.flush();
							fos.close();
						}
					}else {
						if (bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos)) {
							fos.flush();
							fos.close();
						}
					}
					// recycle frees the pixel memory at once instead of waiting for garbage
					// collection.
					bitmap.recycle();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// A file that cannot be opened makes the method return null; an IOException
					// below instead deletes the file but still returns the name.
					face = null;

				} catch (IOException e) {
					e.printStackTrace();
					if (file.exists()) {
						file.delete();
					}
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
						}
					}
				}
			} catch (OutOfMemoryError e) {
				// Running out of memory while decoding deletes any partial output and returns null
				// rather than crashing.
				e.printStackTrace();
				if (file.exists()) {
					file.delete();
				}
				face = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (file.exists()) {
				file.delete();
			}
			face = null;
		} 
		return face;
	}
}
