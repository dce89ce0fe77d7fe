/*
 * Image view subclass that gives its parent a shared ImageLoader from ImageCacheManager and
 * rewrites each non-empty URL before loading it. Both loadImage overloads go through startLoad,
 * which sends the URL through resolveUrl and then hands the result to the parent setImageUrl with
 * refresh off. resolveUrl combines the URL with the current view width via buildUrl and stores the
 * result as the view tag. getImageLoader and resolveUrl share one lazily fetched
 * ImageCacheManager, so whichever runs first creates it.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.ralvitor.eloader.image.ETNetCustomView;
import cn.ralvitor.eloader.image.ImageLoader;

/**
 * 带网络图片加载功能的包装类
 * 可以通过图片尺寸自适应采集更小体积的图片
 */
public class ETNetworkCustomView extends ETNetCustomView {

    public ETNetworkCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ETNetworkCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETNetworkCustomView(Context context) {
        super(context);
    }

    private ImageCacheManager imageHelper;
    @Override
    protected ImageLoader getImageLoader() {
        // Fetched on first use because it needs getContext, and the same field is reused by
        // resolveUrl.
        if (imageHelper == null) {
            imageHelper = ImageCacheManager.getInstance(getContext());
        }
        return imageHelper.getImageLoader();
    }

    /**
     * 加载网络图片
     * 
     * @param url 图片地址
     * @param defaultId 默认图片资源ID
     */
    public void loadImage(String url, int defaultId) {
        startLoad(url, defaultId, null, false);
    }

    /**
     * 加载网络图片
     * 
     * @param url 图片地址
     * @param defaultId 默认图片资源ID
     * @param listener 加载监听
     */
    public void loadImage(String url, int defaultId, OnImageLoadListener listener) {
        startLoad(url, defaultId, listener, false);
    }

    private void startLoad(String url, int defaultId, OnImageLoadListener listener, boolean refresh) {
        // Any exception from building the URL or from the parent load is printed and swallowed, so
        // callers never see a failure.
        try {
            url = resolveUrl(url);
            super.setImageUrl(url, defaultId, listener, false, refresh);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String resolveUrl(String url) {
        // A null or empty URL skips rewriting and tagging and reaches the parent unchanged.
        if (!TextUtils.isEmpty(url)) {
            int pixel = getViewWidth();
            if (imageHelper == null) {
                imageHelper = ImageCacheManager.getInstance(getContext());
            }
            url = imageHelper.buildUrl(url, pixel);
            setTag(url);
        }
        return url;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        super.setAdjustViewBounds(adjustViewBounds);
    }

}
