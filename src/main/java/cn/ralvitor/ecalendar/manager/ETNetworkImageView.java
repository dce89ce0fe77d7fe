/*
 * Image view subclass that gives its parent a shared ImageLoader from ImageCacheManager and
 * rewrites each non-empty URL before loading it. The two loadImage overloads and loadImageRefresh
 * all go through startLoad, and only loadImageRefresh passes refresh as true. startLoad sends the
 * URL through resolveUrl, which combines it with the view width via buildUrl and stores the result
 * as the view tag, then calls the parent setImageUrl. One lazily fetched ImageCacheManager is
 * shared by getImageLoader and resolveUrl.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.ralvitor.eloader.image.ETNetImageView;
import cn.ralvitor.eloader.image.ImageLoader;

/**
 * 带网络图片加载功能的包装类
 * 可以通过图片尺寸自适应采集更小体积的图片
 */
public class ETNetworkImageView extends ETNetImageView {

    public ETNetworkImageView(Context context) {
        super(context);
    }

    public ETNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETNetworkImageView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }


    private ImageCacheManager imageHelper;

    @Override
    protected ImageLoader getImageLoader() {
        // Created on first use because it needs getContext, and resolveUrl reuses the same field.
        if (imageHelper == null) {
            imageHelper = ImageCacheManager.getInstance(getContext());
        }
        return imageHelper.getImageLoader();
    }

    /**
     * 加载网络图片
     *
     * @param url       图片地址
     * @param defaultId 默认图片资源ID
     */
    public void loadImage(String url, int defaultId) {
        startLoad(url, defaultId, null, false);
    }

    /**
     * 加载网络图片
     *
     * @param url       图片地址
     * @param defaultId 默认图片资源ID
     * @param listener  加载监听
     */
    public void loadImage(String url, int defaultId, OnImageLoadListener listener) {
        startLoad(url, defaultId, listener, false);
    }

    /**
     * 加载网络图片，无缓存<br/>
     *
     * @param url       图片地址
     * @param defaultId 默认图片资源ID
     */
    public void loadImageRefresh(String url, int defaultId) {
        // This is the only entry point that sets refresh to true, and it passes no listener.
        startLoad(url, defaultId, null, true);
    }

    private void startLoad(String url, int defaultId, OnImageLoadListener listener, boolean refresh) {
        // Exceptions from rewriting or from the parent load are printed and swallowed, so none
        // reach the caller.
        try {
            url = resolveUrl(url);
            super.setImageUrl(url, defaultId, listener, false, refresh);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String resolveUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The width is read again on every call rather than cached, and a null or empty URL
            // skips this block entirely.
            int pixel = getViewWidth();
            if (imageHelper == null) {
                imageHelper = ImageCacheManager.getInstance(getContext());
            }
            url = imageHelper.buildUrl(url, pixel);
            setTag(url);
        }
        return url;
    }

}
