package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import cn.ralvitor.eloader.core.ImageCache;
import cn.ralvitor.eloader.core.LoadError;
import cn.ralvitor.eloader.core.LoadRequest;
import cn.ralvitor.eloader.image.DiskImageCache;
import cn.ralvitor.eloader.image.ImageLoader;

/**
 * The app's one image loader with its disk cache, and the scaled-copy addresses of the photo
 * server: "http://media.photohost.example/..." takes ".w<width>.jpg", a "*.media.photohost.example"
 * host takes "!w<width>.jpg", with a width the server offers (UiUtils.IMAGE_SIZES).
 */
public class ImageCacheManager {
    private static ImageCacheManager instance;
    private final ImageCache cache;
    private final ImageLoader loader;

    private ImageCacheManager(Context context) {
        cache = new DiskImageCache(new File(context.getCacheDir(), "images"));
        loader = new ImageLoader(context, cache);
    }

    public static synchronized ImageCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCacheManager(context.getApplicationContext());
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return loader;
    }

    public ImageLoader getLoader() {
        return loader;
    }

    /** The address of the copy scaled for a view width; other addresses, or no width, stay as they are. */
    public String buildUrl(String url, int width) {
        if (TextUtils.isEmpty(url) || width <= 0) return url;
        if (url.startsWith("http://media.photohost.example")) return url + ".w" + UiUtils.getImageWidth(width) + ".jpg";
        if (url.contains(".media.photohost.example")) return url + "!w" + UiUtils.getImageWidth(width) + ".jpg";
        return url;
    }

    /** Path of the cached file of an image at a width (-1: as it is), null when it is not cached. */
    public String getCachedPath(String url, int width) {
        if (TextUtils.isEmpty(url)) return null;
        if (!url.startsWith("http")) return new File(url).exists() ? url : null;
        return cache.getFilePath(buildUrl(url, width));
    }

    /** Loads an image at a width into the caches in the background. */
    public void cacheImage(String url, int width) {
        if (TextUtils.isEmpty(url)) return;
        loader.load(buildUrl(url, width), new ImageLoader.ImageListener() {
            @Override
            public void onError(LoadError error) {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer image, boolean isImmediate) {
            }
        }, width, LoadRequest.Mode.AUTO, true, false);
    }
}
