package cn.ralvitor.eloader.image;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import cn.ralvitor.eloader.core.LoadError;
import cn.ralvitor.eloader.core.LoadRequest;

/**
 * 支持网络图片的ImageView基类，圆形、圆角等显示由ETImageView完成
 */
public abstract class ETNetImageView extends ETImageView {

    private ImageLoader.ImageContainer currentRequest;
    private String imageUrl = "";
    private int placeholderResId;
    private boolean animationShow = false;
    // 在列表中复用时，换地址先显示占位图，不留上一项的图片
    private boolean inRecyclerView = false;
    private OnImageLoadListener listener;

    public ETNetImageView(Context context) {
        super(context);
    }

    public ETNetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETNetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 返回ImageLoader对象，由子类提供
     */
    protected abstract ImageLoader getImageLoader();

    /**
     * 设置动画显示
     */
    public void setIsAnimationShow(boolean animationShow) {
        this.animationShow = animationShow;
    }

    /**
     * 设置是否在列表中复用
     */
    public void setIsRecyclerView(boolean inRecyclerView) {
        this.inRecyclerView = inRecyclerView;
    }

    /**
     * 从指定url加载图片
     *
     * @param url 图片地址或本地路径
     * @param placeholderResId 占位资源，0不设置，-1空白
     * @param listener 监听器，可以为null
     * @param memoryCache 是否只用内存中的图片
     * @param refresh 是否不用缓存重新加载
     */
    public void setImageUrl(String url, int placeholderResId, OnImageLoadListener listener,
            boolean memoryCache, boolean refresh) {
        this.listener = listener;
        this.placeholderResId = placeholderResId;
        url = url == null ? "" : url;
        if (TextUtils.isEmpty(url)) {
            cancelRequest();
            imageUrl = "";
            showPlaceholder();
            if (listener != null) {
                listener.onLoadFailed(this, url);
            }
            return;
        }
        if (!refresh && url.equals(imageUrl) && currentRequest != null) {
            return;
        }
        cancelRequest();
        if (inRecyclerView || !url.equals(imageUrl)) {
            showPlaceholder();
        }
        imageUrl = url;
        final String requestUrl = url;
        ImageLoader loader = getImageLoader();
        currentRequest = loader.load(url, new ImageLoader.ImageListener() {
            @Override
            public void onError(LoadError error) {
                if (!requestUrl.equals(imageUrl)) {
                    return;
                }
                currentRequest = null;
                imageUrl = "";
                showPlaceholder();
                if (ETNetImageView.this.listener != null) {
                    ETNetImageView.this.listener.onLoadFailed(ETNetImageView.this, requestUrl);
                }
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer image, boolean isImmediate) {
                if (image.getBitmap() == null || !requestUrl.equals(imageUrl)) {
                    return;
                }
                ETNetImageView.super.setImageBitmap(image.getBitmap());
                if (animationShow && !isImmediate) {
                    ObjectAnimator.ofFloat(ETNetImageView.this, ALPHA, 0.4F, 1.0F).setDuration(250L).start();
                }
                if (ETNetImageView.this.listener != null) {
                    ETNetImageView.this.listener.onLoadSuccess(ETNetImageView.this);
                }
            }
        }, getViewWidth(), memoryCache ? LoadRequest.Mode.MEMORY : LoadRequest.Mode.AUTO, !refresh, false);
    }

    private void showPlaceholder() {
        if (placeholderResId != 0) {
            super.setImageResource(placeholderResId);
        }
    }

    private void cancelRequest() {
        if (currentRequest != null) {
            currentRequest.cancel();
            currentRequest = null;
        }
    }

    /**
     * 显示资源图片，取消正在进行的加载
     */
    @Override
    public void setImageResource(int resId) {
        cancelRequest();
        imageUrl = "";
        super.setImageResource(resId);
    }

    /**
     * 显示bitmap，取消正在进行的加载
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        cancelRequest();
        imageUrl = "";
        super.setImageBitmap(bitmap);
    }

    /**
     * 取消加载并释放显示的图片
     */
    public void releaseImage() {
        cancelRequest();
        imageUrl = "";
        super.setImageBitmap(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelRequest();
        imageUrl = "";
        super.onDetachedFromWindow();
    }

    /**
     * 获取展示的View宽度：实际宽度、布局宽度、屏幕宽度依次取
     */
    public int getViewWidth() {
        int width = getWidth();
        ViewGroup.LayoutParams params = getLayoutParams();
        if (width <= 0 && params != null) {
            width = params.width;
        }
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        return width;
    }

    /**
     * 加载监听
     */
    public interface OnImageLoadListener {
        void onLoadSuccess(ETNetImageView view);

        void onLoadFailed(ETNetImageView view, String url);
    }
}
