package cn.ralvitor.eloader.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import cn.ralvitor.eloader.core.ImageCache;
import cn.ralvitor.eloader.core.LoadError;
import cn.ralvitor.eloader.core.LoadRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片加载器：内存缓存、磁盘缓存(ImageCache)、网络，按显示宽度采样解码
 */
public class ImageLoader {

	/**
	 * 加载结果回调，都在主线程调用
	 */
	public interface ImageListener {
		/**
		 * 加载失败
		 */
		void onError(LoadError error);

		/**
		 * 加载结果
		 *
		 * @param image 结果
		 * @param isImmediate 是否在load()调用中立即返回（内存命中时带图片，否则图片为null）
		 */
		void onResponse(ImageContainer image, boolean isImmediate);
	}

	/**
	 * 一次加载请求及其结果
	 */
	public class ImageContainer {
		private final String requestUrl;
		private Bitmap bitmap;
		private byte[] data;
		private String format = "";
		private volatile boolean cancelled;

		ImageContainer(String requestUrl, Bitmap bitmap) {
			this.requestUrl = requestUrl;
			this.bitmap = bitmap;
		}

		public String getRequestUrl() {
			return requestUrl;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		/**
		 * @return 原始数据，仅动态图(gif)时有
		 */
		public byte[] getData() {
			return data;
		}

		/**
		 * @return "gif"或""
		 */
		public String getFormat() {
			return format;
		}

		/**
		 * 取消后不再回调
		 */
		public void cancel() {
			cancelled = true;
		}
	}

	private final ImageCache imageCache;
	private final LruCache<String, Bitmap> memoryCache;
	private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "image-loader");
			thread.setDaemon(true);
			return thread;
		}
	});
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context, ImageCache imageCache) {
		this.imageCache = imageCache;
		imageCache.initialize();
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}

	/**
	 * 加载图片
	 *
	 * @param url 网络地址或本地路径
	 * @param listener 回调
	 * @param maxWidth 显示宽度，解码时按它采样
	 * @param mode AUTO 内存、磁盘、网络依次查找；MEMORY 只用内存中的图片
	 * @param useDiskCache 是否读写磁盘缓存
	 * @param supportGif 是否保留动态图数据
	 * @return 请求
	 */
	public ImageContainer load(final String url, final ImageListener listener, final int maxWidth,
			LoadRequest.Mode mode, final boolean useDiskCache, final boolean supportGif) {
		final String key = url + "#" + maxWidth;
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			ImageContainer container = new ImageContainer(url, cached);
			listener.onResponse(container, true);
			return container;
		}
		final ImageContainer container = new ImageContainer(url, null);
		listener.onResponse(container, true);
		if (mode == LoadRequest.Mode.MEMORY) {
			listener.onError(new LoadError("not in memory: " + url));
			return container;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				LoadError error = null;
				try {
					byte[] bytes = readBytes(url, useDiskCache);
					Bitmap bitmap = decode(bytes, maxWidth);
					if (bitmap == null) {
						throw new LoadError("decode failed: " + url);
					}
					if (supportGif && isGif(bytes)) {
						container.format = "gif";
						container.data = bytes;
					}
					container.bitmap = bitmap;
					memoryCache.put(key, bitmap);
				} catch (LoadError e) {
					error = e;
				} catch (Exception e) {
					error = new LoadError(String.valueOf(e.getMessage()), e);
				}
				final LoadError result = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (container.cancelled) {
							return;
						}
						if (result != null) {
							listener.onError(result);
						} else {
							listener.onResponse(container, false);
						}
					}
				});
			}
		});
		return container;
	}

	private byte[] readBytes(String url, boolean useDiskCache) throws Exception {
		File file = imageCache.getFile(url);
		boolean remote = url.startsWith("http://") || url.startsWith("https://");
		if (!remote || (useDiskCache && file.exists())) {
			return readAll(new FileInputStream(file));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new LoadError("http " + conn.getResponseCode() + ": " + url);
			}
			byte[] bytes = readAll(conn.getInputStream());
			if (useDiskCache) {
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(bytes);
				} finally {
					out.close();
				}
			}
			return bytes;
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static Bitmap decode(byte[] bytes, int maxWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		int sample = 1;
		while (maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	private static boolean isGif(byte[] bytes) {
		return bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == '8';
	}
}
