/*
 * Loads thumbnails for TuKuImageView instances on a pool of five worker threads and caches the
 * results by URL in a BitmapCache. display records the URL each view currently wants, keyed by the
 * view's hash code. It serves a cached bitmap at once, or shows a placeholder and queues a
 * LoadBitmapTask through submitLoad. The task holds a per-URL lock while it fetches a MediaStore
 * thumbnail or decodes the file, narrows it to 3/4 of the view's custom width and caches it, then
 * posts a ShowBitmapTask to mainHandler. isStale is checked before loading, after loading and
 * again before the bitmap is set, so a view that has since been given another URL keeps its newer
 * image.
 */
package cn.ralvitor.ecalendar.tools.notebook.imagelvjing;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import cn.ralvitor.ecalendar.common.BitmapUtils;
import cn.ralvitor.ecalendar.manager.BitmapCache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

public class ImageLoader {

    private Context context;
    private ContentResolver contentResolver;
    private ExecutorService executor;
    /**
     * This instance is replaced by a fresh BitmapCache in the constructor.
     */
    private BitmapCache bitmapCache = new BitmapCache();
    private BitmapUtils thumbnailDecoder;
    /**
     * Maps a view's hash code to the last URL passed to display for it; isStale compares every
     * request against this entry.
     */
    private Map<Integer, String> viewUrls;
    /**
     * Holds one lock per URL string, so tasks for equal URLs run their load sections one after
     * another. Entries can be dropped once no request holds the key string.
     */
    private Map<String, ReentrantLock> urlLocks;
    /**
     * Holds the latest Future per view, so a newer request can cancel a load that is still pending
     * for the same view.
     */
    private Map<ImageView, Future> loadingTasks;
    /**
     * Passed as the kind argument of MediaStore.Images.Thumbnails.getThumbnail.
     */
    int sampleSize = 3;
    public static ImageLoader instance ;

    /**
     * Builds the shared loader on first use from the application context, so no activity is held,
     * and always with a thread pool.
     */
    public static ImageLoader getInstance(Context pContext) {
		if (instance == null) {
			instance = new ImageLoader(pContext.getApplicationContext(),true);
		}
		return instance;
	}
    private ImageLoader(Context pContext,boolean runWithExecutor) {
		if(runWithExecutor) {
			executor = Executors.newFixedThreadPool(5);
		}
		context = pContext;
        contentResolver = context.getContentResolver();
        bitmapCache = new BitmapCache();
        viewUrls = Collections.synchronizedMap(new HashMap<Integer, String>());
        loadingTasks = Collections.synchronizedMap(new WeakHashMap<ImageView, Future>());
        urlLocks = new WeakHashMap<String, ReentrantLock>();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Both sides must be strictly larger: 720x1280 gives 1, while 480x800 or 540x800 gives 3.
        if (screenWidth > 480 && screenHeight > 800)
            sampleSize = 1;
        else
            sampleSize = 3;
    }
    
    /**
     * Interrupts running tasks and clears instance, so the next getInstance builds a new loader.
     * submitLoad on the old object then skips submitting because the pool reports isShutdown.
     */
    public void release() {
    	shutdownExecutor(executor);
    	instance = null;
    }
    private void shutdownExecutor(ExecutorService pExecutor){
    	pExecutor.shutdown();
    	pExecutor.shutdownNow();
    }
    /**
     * 加载图片
     * 
     * @param imageView
     *            需设置自定义宽度(<b>setCustomWidth</b>)，用于缩放缩略图
     * @param imageUrl
     *            图片路径
     * @param placeholderId
     *            默认图片id，-1 表示不设置
     * @param imageId
     *            android本地图片ID
     * @param fillGap
     *            为true时只读取缓存，不发起加载
     * */
    public void display(final TuKuImageView imageView, final String imageUrl,
            final int placeholderId, final long imageId, boolean fillGap) {
        // Empty or null URL: only the placeholder is applied and viewUrls keeps its previous entry
        // for this view.
        if (TextUtils.isEmpty(imageUrl)) {
            if (placeholderId != -1)
                imageView.setImageResource(placeholderId);
            return;
        }

        // Recorded before the cache lookup so that any task still loading an earlier URL for this
        // view becomes stale.
        viewUrls.put(imageView.hashCode(), imageUrl);
        
		Bitmap bitmap = bitmapCache.get(imageUrl);

        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        else {
            if (placeholderId != -1)
                imageView.setImageResource(placeholderId);
            // With fillGap true a cache miss leaves only the placeholder and starts no task.
            if(!fillGap) {
            	submitLoad(imageUrl, imageView, imageId);
            }
        }
    }

    private void submitLoad(final String url, final TuKuImageView imageView,
            final long imageId) {
        // getLock returns the same lock for equal URLs while the map still holds it, so all
        // requests for one URL share it.
        ImageRequest imageRequest = new ImageRequest(url, imageView, getLock(url),imageId);
        Future futureTask = loadingTasks.get(imageView);
        // cancel(true) interrupts the previous task for this view if it is running; a finished or
        // already cancelled task is left alone.
        if (futureTask != null && !futureTask.isCancelled()
                && !futureTask.isDone()) {
            futureTask.cancel(true);
        }

        if (!executor.isShutdown()) {
	        futureTask = executor.submit(new LoadBitmapTask(imageRequest));
	        loadingTasks.put(imageView, futureTask);
        }
    }

    class LoadBitmapTask implements Runnable {
        ImageRequest request;

        LoadBitmapTask(ImageRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            Bitmap bmp = null;
            ReentrantLock lock = request.lock;
            // Taken before the try so that the finally block only unlocks a lock that was actually
            // acquired.
            lock.lock();
            int width = request.view.getCustomWidth();
            try {
                if (!isStale(request)) {
                    // An imageId of -1 skips loading entirely. bmp stays null, nothing is cached,
                    // and ShowBitmapTask later does nothing.
                    if (request.imageId != -1) {
                        bmp = MediaStore.Images.Thumbnails
                                .getThumbnail(contentResolver, request.imageId,
                                        sampleSize, null);
                        if (bmp == null) {
                            if (thumbnailDecoder == null)
                                thumbnailDecoder = new BitmapUtils();
                            // Used only when MediaStore returns no thumbnail. The decoder is
                            // created once and reused by later tasks.
                            bmp = thumbnailDecoder.decodeScaledBitmap(
                                    request.url, 100f);
                        }
                        // 有可能图片是异常比例的，重新缩小
                        if (bmp != null) {
                        	//所有比例3:4的width
                            int mWidth = width * 3 / 4;
                            if (bmp.getWidth() > mWidth) {
                                Bitmap mBitmap = Bitmap.createScaledBitmap(bmp,
                                        mWidth, bmp.getHeight() * mWidth
                                                / bmp.getWidth(), false);
                                bmp.recycle();
                                bmp = mBitmap;
                            }
                        }
                    }
                    if (bmp != null) {
                        bitmapCache.put(request.url, bmp);
                    }

                } else {
                	// Returning inside try still runs the finally block, so the lock is released.
                	return;
                }
            } catch (Exception e) {
                // 加载失败时继续处理已得到的结果
            } finally {
                lock.unlock();
            }

            // Checked again after unlocking, because display may have given the view a new URL
            // while this task waited or loaded.
            if (!isStale(request)) {
                ShowBitmapTask bmpTask = new ShowBitmapTask(bmp, request);
                mainHandler.post(bmpTask);
            }
        }
    }

    /**
     * 在主线程显示加载好的图片
     * */
    class ShowBitmapTask implements Runnable {
        Bitmap bitmap;
        ImageRequest request;

        public ShowBitmapTask(Bitmap bitmap, ImageRequest request) {
            this.bitmap = bitmap;
            this.request = request;
        }

        @Override
        public void run() {
            // The final check runs on the handler's thread just before the view is touched.
            if (!isStale(request) && bitmap != null) {
                request.view.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Equal URL strings map to one lock. The first caller creates the lock and stores it.
     */
    private ReentrantLock getLock(String url) {
        ReentrantLock lock = urlLocks.get(url);
        if (lock == null) {
            lock = new ReentrantLock();
            urlLocks.put(url, lock);
        }
        return lock;
    }

    /**
     * Stale when the view has no recorded URL or its current URL differs from the one this request
     * loaded.
     */
    boolean isStale(ImageRequest request) {
    	String curUrl = viewUrls.get(request.view.hashCode());
    	return curUrl == null || !curUrl.equals(request.url);
    }

    private class ImageRequest {
        // 引用同一个引用变量,url不变,则lock也不变
        public String url;
        public TuKuImageView view;
        public ReentrantLock lock;
        public long imageId = -1;

        public ImageRequest(String url, TuKuImageView view,
                ReentrantLock lock, long imageId) {
            super();
            this.url = url;
            this.view = view;
            this.lock = lock;
            this.imageId = imageId;
        }

    }

    /**
     * Created without a Looper argument, so it posts to the thread that constructs the loader;
     * ShowBitmapTask runs there.
     */
    Handler mainHandler = new Handler();

    public void clearCache() {
        bitmapCache.clear();
    }
}
