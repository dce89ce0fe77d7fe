/*
 * Fetches images from URLs, caches them as files under cacheDir and hands the results back through
 * callbacks. Each loader derives a cache file name from the URL and serves an existing file
 * directly. Otherwise it downloads the image, decodes it with BitmapFactory, re-encodes it as PNG
 * or JPEG at quality 100 and writes the file. Background work runs either on a fresh Thread
 * (loadBitmap) or on the shared ThreadPoolExecutor (the two Async methods). Results return to the
 * caller's thread through a Handler created there, and shutdownExecutor ends pool use for this
 * instance.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.AppPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncImageLoader {
    /**
     * Path prefix, not a directory handle: loaders build paths as cacheDir + name, so "/a/cache/"
     * plus "x.png" gives "/a/cache/x.png", while "/a/cache" would give "/a/cachex.png".
     */
    public String cacheDir = "";

    public interface BitmapCallback {
        /**
         * Receives the decoded bitmap, or null when download or decoding failed, together with the
         * url exactly as passed in, query string included.
         */
        void onLoaded(Bitmap bitmap, String str);
    }

    public interface LocalPathCallback {
        /**
         * Receives the absolute path of the cache file a URL maps to.
         */
        void onLoaded(String str);
    }

    public interface PathListener {
        /**
         * Told the cache path a URL maps to, before the loader checks whether that file exists.
         */
        void onPathChanged(String str);
    }

    /**
     * Like the Context constructor, this one creates the executor that the two async loaders
     * submit their work to.
     */
    public AsyncImageLoader(String cacheDir) {
        this.cacheDir = cacheDir;
        taskQueue = new LinkedBlockingQueue<>();
        // Core 2, max 3, 60 s idle keep-alive. The queue is unbounded, so ThreadPoolExecutor never
        // starts threads beyond the two core ones and further tasks wait in taskQueue.
        executor = new ThreadPoolExecutor(2, 3, 60L, TimeUnit.SECONDS, taskQueue);
    }

    /**
     * When true, loadBitmap and loadBitmapAsync map every URL to the single name themeicon.jpg, so
     * all URLs share one cache entry.
     */
    private boolean useThemeIcon = false;
    public AsyncImageLoader(Context mContext) {
        // AppPaths.TEMP_DIR becomes the prefix; the Context argument is not read.
        cacheDir = AppPaths.TEMP_DIR;
        taskQueue = new LinkedBlockingQueue<>();
        if (executor == null) {
            executor = new ThreadPoolExecutor(2, 3, 60L, TimeUnit.SECONDS, taskQueue);
        }
    }

    /**
     * Optional observer of cache paths; while null, no notification is sent.
     */
    private PathListener listener;
    public boolean isExternalStorageMounted() {
        // Downloaded images are written to disk only while this holds; otherwise they are still
        // decoded and delivered, just not cached.
        return Environment.getExternalStorageState().equals("mounted");
    }

    /**
     * Returns the bitmap at once when the cache file exists, or null if that file fails to decode.
     * On a miss it returns null, downloads on a new Thread outside the executor and later delivers
     * the result to callback on the calling thread. A null or empty url returns null with no
     * callback. The calling thread needs a Looper, since the no-argument Handler binds to it.
     */
    public Bitmap loadBitmap(final String url, final BitmapCallback callback) {

        Bitmap bitmap = null;
        // Reduces to url being non-null and non-empty.
        if (url != null && (url == null || !url.equals(""))) {
            String deliver_url;
            if (url.contains("?")) {
                deliver_url = url.substring(0, url.indexOf("?"));
            } else {
                deliver_url = url;
            }
            String urlDecode = URLDecoder.decode(deliver_url);
            // The cache file is named after the last path segment of the URL
            if (useThemeIcon) {
                deliver_url = "themeicon.jpg";
            } else {
                // Continuing, lastIndexOf("/") + 1 leaves "a b.png"; a string with no slash is
                // kept whole because lastIndexOf returns -1.
                deliver_url = urlDecode.substring(urlDecode.lastIndexOf("/") + 1);
            }
            // Creates the cache directory, with parents, on first use.
            File dirFile = new File(cacheDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File file = new File(cacheDir + deliver_url);
            if (listener != null) {
                // Fires for hits and misses alike.
                listener.onPathChanged(cacheDir + deliver_url);
            }
            // Any file under this name counts as a hit; its source is not compared, so two URLs
            // ending in the same segment share one file.
            if (file.exists()) {
                try {
                    FileInputStream fis = new FileInputStream(file);
                    bitmap = BitmapFactory.decodeStream(fis);
                    if (fis != null) {
                        fis.close();
                        fis = null;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            } else {
                // Created on the caller's thread, so handleMessage, and with it callback, runs
                // there.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (callback != null) {
                            callback.onLoaded((Bitmap) msg.obj, url);
                        }
                    }
                };
                final File file2 = file;
                // One new thread per miss; concurrent misses for the same URL each download.
                new Thread() {
                    @Override
                    public void run() {
                        Bitmap result = null;
                        FileOutputStream fos = null;
                        InputStream isStream = null;

                        try {
                            URLConnection conn = new URL(url).openConnection();
                            conn.connect();
                            isStream = conn.getInputStream();
                            result = BitmapFactory.decodeStream(isStream);
                            // If storage is not mounted or decoding returned null, nothing is
                            // written, but result is still posted.
                            if (isExternalStorageMounted() && result != null) {
                                // Writes to a temp file in the cache directory and then renames it
                                // into place, so a file.exists() check never sees a half-written
                                // image.
                                File tmp = File.createTempFile("img", ".tmp", file2.getParentFile());
                                fos = new FileOutputStream(tmp);
                                // Format is chosen from the whole URL, query included: "x.PNG"
                                // gives PNG, while "x.png?v=2" gives JPEG.
                                boolean written = result.compress(url.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fos);
                                if (written) {
                                    fos.flush();
                                }
                                fos.close();
                                fos = null;
                                // When compress or rename fails, the temp file is removed so no
                                // stray img*.tmp files pile up.
                                if (!written || !tmp.renameTo(file2)) {
                                    tmp.delete();
                                }
                            }
                        } catch (Exception e) {
                            // Any failure leaves result as whatever was decoded, possibly null;
                            // the callback still fires.
                            e.printStackTrace();
                        } finally {
                            try {
                                if (isStream != null) {
                                    isStream.close();
                                }
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // what 0 with the bitmap, or null, as obj.
                        Message message = handler.obtainMessage(0, result);
                        handler.sendMessage(message);
                    }
                }.start();
                // A miss always returns null here; the bitmap arrives only through callback.
                return null;
            }

        }
        return bitmap;
    }
    /**
     * Runs the download on the calling thread, so on Android it must not run on the main thread.
     * It skips any cache check, always downloads and overwrites, and names the file by UiUtils.md5
     * of the URL bytes rather than by the path. Returns the absolute path whether or not the write
     * succeeded, so the file may be missing or stale.
     */
    public String saveBitmapToFile(String url, String imgName) {
        Bitmap bitmap = null;
        InputStream isStream = null;
        FileOutputStream fos = null;
        File dirFile = new File(this.cacheDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File file = new File(this.cacheDir + UiUtils.md5(url.getBytes()));
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.connect();
            isStream = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(isStream);
            // If decoding returned null, nothing is opened or written.
            if (isExternalStorageMounted() && bitmap != null) {
                // Writes straight to the final file, so a failure mid-write can leave a partial
                // file there.
                fos = new FileOutputStream(file);
                // Format comes from imgName, not from the URL.
                if (bitmap.compress(imgName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fos)) {
                    fos.flush();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } catch (OutOfMemoryError e3) {
            e3.printStackTrace();
        } finally {
            try {
                if (isStream != null) {
                    isStream.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                // Only the file is handed back, so the bitmap is freed here; callers reload it
                // from the path.
                bitmap.recycle();
                bitmap = null;
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Names the cache file as loadBitmap does. On a hit it decodes and calls callback
     * synchronously before returning, so callback must then be non-null. On a miss it queues the
     * download on the shared executor and calls back later on the calling thread, which needs a
     * Looper.
     */
    public void loadBitmapAsync(final String url, final BitmapCallback callback) {

        if (!TextUtils.isEmpty(url)) {
            String deliver_url;
            if (url.contains("?")) {
                deliver_url = url.substring(0, url.indexOf("?"));
            } else {
                deliver_url = url;
            }
            String urlDecode = URLDecoder.decode(deliver_url);
            if (this.useThemeIcon) {
                deliver_url = "themeicon.jpg";
            } else {
                deliver_url = urlDecode.substring(urlDecode.lastIndexOf("/") + 1);
            }
            File dir = new File(cacheDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            final File f = new File(cacheDir + deliver_url);
            if (listener != null) {
                listener.onPathChanged(cacheDir + deliver_url);
            }
            if (f.exists()) {
                try {
                    FileInputStream fis = new FileInputStream(f);
                    // The stream is closed only after callback returns.
                    callback.onLoaded(BitmapFactory.decodeStream(fis), url);
                    if (fis != null) {
                        fis.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            } else {

                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Only what 0 is handled; the runnable sends nothing else.
                        switch (msg.what) {
                            case 0:
                                if (callback != null) {
                                    callback.onLoaded((Bitmap) msg.obj, url);
                                    return;
                                }
                                return;
                            default:
                                return;
                        }
                    }
                };
                try {
                    // After shutdownExecutor, executor is null and this throws
                    // NullPointerException, caught below, so callback never fires; a
                    // RejectedExecutionException from a shut-down pool ends the same way.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = null;
                            InputStream isStream = null;
                            FileOutputStream fos = null;
                            try {
                                URLConnection conn = new URL(url).openConnection();
                                conn.connect();
                                isStream = conn.getInputStream();
                                bitmap = BitmapFactory.decodeStream(isStream);
                                if (isExternalStorageMounted() && bitmap != null) {
                                    // Writes directly to the final file, without loadBitmap's
                                    // temp-and-rename step, so a concurrent hit check can read a
                                    // partly written image.
                                    fos = new FileOutputStream(f);
                                    if (bitmap.compress(url.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fos)) {
                                        fos.flush();
                                    }
                                }
                            } catch (Exception e22) {
                                e22.printStackTrace();
                            } finally {
                                try {
                                    if (isStream != null) {
                                        isStream.close();
                                    }
                                    if (fos != null) {
                                        fos.close();
                                    }
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                }
                            }
                            // Posts even on failure, with null as the bitmap.
                            Message message = handler.obtainMessage(0, bitmap);
                            handler.sendMessage(message);
                        }
                    });
                } catch (RejectedExecutionException e3) {
                    e3.printStackTrace();
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
        }
    }

    /**
     * Resolves a URL to its cache file path, downloading first on a miss. Names the file like
     * loadBitmap but ignores useThemeIcon and listener. On a hit, callback runs synchronously with
     * the path before returning.
     */
    public void loadLocalPathAsync(final String url, final LocalPathCallback callback) {
        if (!TextUtils.isEmpty(url)) {
            String deliver_url;
            if (url.contains("?")) {
                deliver_url = url.substring(0, url.indexOf("?"));
            } else {
                deliver_url = url;
            }
            deliver_url = URLDecoder.decode(deliver_url);
            deliver_url = deliver_url.substring(deliver_url.lastIndexOf("/") + 1);
            File dir = new File(cacheDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            final File f = new File(cacheDir + deliver_url);
            if (f.exists()) {
                callback.onLoaded(f.getAbsolutePath());
                return;
            }

            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            if (callback != null) {
                                callback.onLoaded((String) msg.obj);
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
            };
            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        FileOutputStream fos = null;

                        InputStream isStream = null;
                        try {
                            URLConnection conn = new URL(url).openConnection();
                            conn.connect();
                            isStream = conn.getInputStream();
                            // Decoded only to be re-encoded into the file; the bitmap is not
                            // handed back.
                            Bitmap bitmap = BitmapFactory.decodeStream(isStream);
                            if (isExternalStorageMounted() && bitmap != null) {
                                fos = new FileOutputStream(f);
                                if (bitmap.compress(url.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fos)) {
                                    fos.flush();
                                }
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        } finally {
                            try {
                                if (isStream != null) {
                                    isStream.close();
                                }
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (IOException e3) {
                                e3.printStackTrace();
                            }
                        }
                        // Posts the path even when download or write failed, so callback can get a
                        // path to a file that does not exist.
                        Message message = handler.obtainMessage(0, f.getAbsolutePath());
                        handler.sendMessage(message);
                    }
                });
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    private BlockingQueue<Runnable> taskQueue;
    /**
     * Nulled by shutdownExecutor; both Async loaders read it on every call.
     */
    public ThreadPoolExecutor executor;
    /**
     * shutdown() lets queued and running downloads finish but accepts no new ones; nulling the
     * field makes later Async calls end silently without a callback, while loadBitmap keeps
     * working on its own threads. A second call does nothing.
     */
    public void shutdownExecutor() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
