/*
 * RelativeLayout that shows a network image through an ImageLoader supplied by a subclass. An
 * ETImageView child always shows static images and placeholders. A GifImageView is added the first
 * time a gif result arrives, and the two are switched by visibility. setImageUrl stores the URL
 * and cache flags, and loadImage either shows the placeholder or issues a request whose callback
 * hands the result to showResult. currentRequest and imageUrl are shared across these steps:
 * detaching cancels the request, and attaching starts it again while a URL remains.
 */
package cn.ralvitor.eloader.image;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvitor.eloader.core.LoadError;
import cn.ralvitor.eloader.core.LoadRequest;

import java.lang.reflect.Field;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 支持网络图片的View基类
 * 
 */
public abstract class ETNetCustomView extends RelativeLayout {
    /**
     * Created in every constructor; the gif view stays null until the first gif result.
     */
    private ETImageView imageView;
    private GifImageView gifImageView;
    private ImageLoader imageLoader;

    /**
     * The pending or last request. null means nothing is outstanding, which is what
     * onAttachedToWindow checks before reloading.
     */
    private ImageLoader.ImageContainer currentRequest;
    /**
     * "" means no URL. Setting a resource or bitmap clears it so that reattaching does not reload
     * a network image.
     */
    private String imageUrl = null;
    private boolean animationShow = false;
    /**
     * lastMemoryCache holds the memory flag of the last issued request; loadImage compares it with
     * the new flag.
     */
    private boolean useMemoryCache, useDiskCache, lastMemoryCache = false, cacheModeChanged = false;

    // 图片占位ID
    private int placeholderResId;
    // 错误时占位ID
    private int errorImageResId;

    /**
     * Kept so that a gif view created later gets the same scale type.
     */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    private boolean supportGif = true;
    /**
     * Only used when the gif view is created; once it exists, setAdjustViewBounds applies to it
     * directly.
     */
    private boolean adjustViewBounds = false;

    // 加载监听
    private OnImageLoadListener listener;

    /**
     * 构造函数
     * 
     * @param context 上下文
     */
    public ETNetCustomView(Context context) {
        super(context);
        initImageView(context);
    }

    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param attrs 属性
     */
    public ETNetCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initImageView(context);
    }

    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param attrs 属性
     * @param defStyle 默认样式
     */
    public ETNetCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initImageView(context);
    }

    /**
     * 初始化
     * 
     * @param context 上下文
     */
    private void initImageView(Context context) {
        // 初始化ImageView
        imageView = new ETImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(imageView, params);
    }

    /**
     * 设置动画显示
     * 
     * @param animationShow 是否动画显示
     */
    public void setIsAnimationShow(boolean animationShow) {
        this.animationShow = animationShow;
    }

    /*
     * -------------------------------覆盖ETImageView的功能，走到这里来设置属性--------------
     */

    /**
     * 设置图片的展示样式 center,centerCrop等，默认centerCrop
     * 
     * @param scaleType ScaleType
     * 
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        if (imageView != null) {
            // Applied to each existing child. ETImageView forces CENTER_CROP for CIRCLE and
            // ROUNDED, so calling this after setDisplayMode replaces that.
            imageView.setScaleType(scaleType);
        }
        if (gifImageView != null) {
            gifImageView.setScaleType(scaleType);
        }
    }

    /**
     * 设置是否支持动态图，默认支持。
     * 
     * @param enable 是否支持动画
     */
    public void setIsSupportGif(boolean enable) {
        // Takes effect only at the next load, where it is passed to imageLoader.load.
        supportGif = enable;
    }

    /*
     * ---------------------------------调用ETImageView的功能---------------------------
     */

    /**
     * 设置显示模式
     * 
     * @param mode ETImageView.DisplayMode:{NORMAL,CIRCLE,ROUNDED}
     */
    public void setDisplayMode(ETImageView.DisplayMode mode) {
        imageView.setDisplayMode(mode);
    }

    /**
     * 设置圆角时，生效
     * 
     * @param radiusPixels
     */
    public void setImageRoundedPixel(int radiusPixels) {
        imageView.setImageRoundedPixel(radiusPixels);
    }

    /**
     * 从指定url刷新View
     * 
     * @param url 图片地址
     * @param placeholderResId 显示的占位资源编号
     * @param listener 监听器，可以为null
     * @param memoryCache 是否使用内存缓存
     * @param refresh 是否不用硬盘缓存重新加载
     * @throws Exception
     */
    public void setImageUrl(String url, int placeholderResId, OnImageLoadListener listener, boolean memoryCache,
            boolean refresh) throws Exception {
        this.listener = listener;
        this.placeholderResId = placeholderResId;
        // A null URL is stored as "", so loadImage shows the placeholder and reports the failure
        // to the listener.
        this.imageUrl = (url == null ? "" : url);
        this.useMemoryCache = memoryCache;
        // refresh disables the disk cache. That also marks the cache mode as changed, so the same
        // URL is fetched again.
        this.useDiskCache = !refresh;
        this.imageLoader = getImageLoader();
        if (imageLoader == null) {
            // Thrown after the URL and flags are stored, so a later attach with a loader present
            // still has them.
            throw new Exception("Please overwrite the NetImageView and set the mImageLoader value");
        }
        // animate is false here, so a memory hit is shown at once without being re-posted.
        loadImage(false, this.useMemoryCache, this.useDiskCache);
    }

    /**
     * 设置错误时的占位Id
     * 
     * @param resId 资源id
     */
    public void setErrorImageResId(int resId) {
        this.errorImageResId = resId;
    }

    /**
     * 显示指定的资源图片，同时设置新的placeholderResId
     * 
     * @param placeholderResId 新的占位及显示的资源编号
     */
    public void setImageResource(int placeholderResId) {
        // clear the currentRequest and delete the mImageUrl
        if (currentRequest != null) {
            // Cancelled so that a late response cannot replace the resource shown next.
            currentRequest.cancel();
            currentRequest = null;
        }
        imageUrl = "";
        // reset the placeholderResId
        this.placeholderResId = placeholderResId;
        setTheImageResource(placeholderResId);
    }

    /**
     * 将设置的ID传给imageView
     * 
     * @param resId ID
     */
    private void setTheImageResource(int resId) {
        // Every placeholder, error or resource image goes through here, which hides the gif view
        // and shows the static view.
        if (gifImageView != null) {
            gifImageView.setVisibility(View.GONE);
        }
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(resId);
    }

    /**
     * 加载图片
     * 
     * @param animate 是否动画显示
     * @param useMemoryCache 是否使用内存缓存
     * @param useDiskCache 是否使用磁盘缓存
     */
    private void loadImage(final boolean animate, boolean useMemoryCache, boolean useDiskCache) {
        int viewWidth = getViewWidth();
        // 如果控件的LayoutParams是wrap_content
        boolean isWrapContent = getLayoutParams() != null
                && getLayoutParams().height == LayoutParams.WRAP_CONTENT
                && getLayoutParams().width == LayoutParams.WRAP_CONTENT;
        if ((viewWidth == 0) && !isWrapContent) {
            // 设置默认的图片占位符
            setTheImageResource(placeholderResId);
        } else if (TextUtils.isEmpty(imageUrl)) {
            // url为空
            if (currentRequest != null) {
                currentRequest.cancel();
                currentRequest = null;
            }
            // 设置默认的图片占位符
            setTheImageResource(placeholderResId);
            if (listener != null) {
                // The listener hears of the failure after the placeholder is shown.
                listener.onLoadFailed(this, "图片地址为空！");
            }
        } else {
            // 宽度为0，采用屏幕宽度
            if (viewWidth == 0) {
                viewWidth = getResources().getDisplayMetrics().widthPixels;
            }
            // A changed memory flag, or a load without disk cache, always reloads the same URL.
            cacheModeChanged = lastMemoryCache != useMemoryCache || !useDiskCache;
            // 如果URL相同，且缓存模式相同就直接返回，否则都要加载
            if (currentRequest != null && currentRequest.getRequestUrl() != null) {
                // The same URL with an unchanged cache mode returns early and keeps whatever is on
                // screen and the running request.
                if (currentRequest.getRequestUrl().equals(imageUrl) && !cacheModeChanged) {
                    // 如果url相同直接返回
                    return;
                }
                currentRequest.cancel();// 清理原有异步请求
                // Without the disk cache the old image is replaced by the placeholder while the
                // reload runs.
                if (!useDiskCache) {
                    // 显示默认图片
                    setTheImageResource(placeholderResId);
                }
            }
            // The view width is passed as the target width. The mode is MEMORY when the memory
            // cache is wanted and AUTO otherwise, with the disk and gif flags passed through.
            currentRequest = imageLoader.load(imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onError(LoadError exception) {
                    // With no error resource set, the last image stays.
                    if (errorImageResId != 0) {
                        setTheImageResource(errorImageResId);
                    }
                    if (listener != null) {
                        listener.onLoadFailed(ETNetCustomView.this, String.valueOf(exception));
                    }
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer result, boolean isInMemroy) {
                    // A memory hit with animate set is delivered again on a later pass of the
                    // message loop as a non-memory result, so showResult may play the fade-in.
                    if (isInMemroy && animate) { // memoryCache
                        post(new Runnable() {
                            @Override
                            public void run() {
                                onResponse(result, false);
                            }
                        });
                    } else {
                        // animate is always passed as true; showResult decides on the fade from
                        // the memory flag and animationShow.
                        showResult(result, isInMemroy, true);
                    }
                }
            }, viewWidth, useMemoryCache ? LoadRequest.Mode.MEMORY : LoadRequest.Mode.AUTO, useDiskCache,
                    supportGif);

            // Recorded after issuing, so the next loadImage detects a change of memory mode.
            lastMemoryCache = useMemoryCache;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reloads only after a detach cleared the request, and only while a loader and a non-empty
        // URL remain.
        if (currentRequest == null && imageLoader != null && !TextUtils.isEmpty(imageUrl)) {
            loadImage(false, useMemoryCache, useDiskCache);
        }
    }

    /**
     * 注销
     */
    @Override
    protected void onDetachedFromWindow() {
        if (currentRequest != null) {
            currentRequest.cancel();
            // The bitmap is dropped along with the request; attaching again loads it anew because
            // currentRequest is null.
            imageView.setImageBitmap(null);
            currentRequest = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * 设置响应状态
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws the layout whenever its pressed or focused state changes.
        invalidate();
    }

    /**
     * 获取展示的View宽度
     * 
     * @return 宽度
     */
    public int getViewWidth() {
        // Falls back in turn to a positive layout width, then a value read by reflection, then the
        // screen width. MATCH_PARENT and WRAP_CONTENT are negative constants, so they fail the
        // positive checks. For example, an unmeasured view with a layout width of 300 returns 300.
        int width = this.getWidth();
        if (width <= 0) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null && params.width != LayoutParams.WRAP_CONTENT) {
                width = this.getWidth(); // Get actual view width
            }
            if (width <= 0 && params != null) {
                width = params.width; // Get layout width parameter
            }
            if (width <= 0) {
                width = readIntField(this, "mMaxWidth"); // Check maxWidth parameter
            }
            if (width <= 0) {
                width = getResources().getDisplayMetrics().widthPixels;
            }
        }
        return width;
    }

    /**
     * 通过反射读取ImageView中int属性的值
     * 
     * @param target 目标对象
     * @param fieldName 属性名称
     * @return 获得属性的值
     */
    private int readIntField(Object target, String fieldName) {
        try {
            // Returns 0 when the lookup or read throws, or when the value is not strictly between
            // 0 and Integer.MAX_VALUE, so the caller moves on to its next source.
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int intFieldValue = (Integer) field.get(target);
            if (intFieldValue > 0 && intFieldValue < Integer.MAX_VALUE) {
                return intFieldValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 设置View显示结果
     * 
     * @param result 加载结果
     * @param isInMemroy 是否从内存显示
     * @param animate 是否动画加载
     */
    private void showResult(ImageLoader.ImageContainer result, boolean isInMemroy, boolean animate) {
        // The gif check comes before the bitmap check, so a gif result is always shown by the gif
        // view.
        if (result.getFormat().equals("gif")) {
            if (gifImageView == null) {
                // Added after the static view, so in the RelativeLayout it is drawn on top of it.
                gifImageView = new GifImageView(this.getContext());
                gifImageView.setScaleType(scaleType);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                addView(gifImageView, params);
                // 判断adjustViewBounds
                gifImageView.setAdjustViewBounds(adjustViewBounds);
            }
            gifImageView.setVisibility(View.VISIBLE);
            try {
                // On a gif decode failure the static view shows the error or placeholder image
                // and the listener is told.
                GifDrawable gifDrawable = new GifDrawable(result.getData());
                gifImageView.setImageDrawable(gifDrawable);
                if (listener != null) {
                    listener.onLoadSuccess(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The error image is preferred; without one the placeholder is shown.
                setTheImageResource(errorImageResId != 0 ? errorImageResId : placeholderResId);
                if (listener != null) {
                    listener.onLoadFailed(this, String.valueOf(e));
                }
                // Returns before the static view is hidden, so the error or placeholder image
                // stays visible.
                return;
            }
            // The static view is hidden only after the gif has decoded.
            imageView.setVisibility(View.GONE);
        } else if (result.getBitmap() != null) {
            if (gifImageView != null) {
                gifImageView.setVisibility(View.GONE);
            }
            imageView.setVisibility(View.VISIBLE);
            // The bitmap goes to ETImageView, which applies any circle or rounded mode.
            imageView.setImageBitmap(result.getBitmap());
            if (listener != null) {
                listener.onLoadSuccess(this);
            }
            // The fade plays only for results that did not come from memory, and only when
            // animation is enabled.
            if (!isInMemroy && animate && animationShow) {
                playFadeIn();
            }
        } else {
            // 设置显示占位图片
            setTheImageResource(placeholderResId);
        }
    }

    /**
     * 显示图片时的Alpha动画
     */
    private void playFadeIn() {
        // Fades the whole layout from 0.4 to full opacity over 250 ms. Below API 14 a view
        // animation is used instead of the ALPHA property.
        if (Build.VERSION.SDK_INT >= 14) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, ALPHA, 0.4F, 1.0F);
            animator.setDuration(250L);
            animator.start();
        } else {
            AlphaAnimation alpha = new AlphaAnimation(0.4F, 1.0F);
            alpha.setDuration(250L);
            startAnimation(alpha);
        }
    }

    /**
     * Like setImageResource, this cancels any request and clears the URL so that a later attach
     * does not replace the bitmap.
     */
    public void setImageBitmap(Bitmap bitmap) {
        // clear the currentRequest and delete the mImageUrl
        if (currentRequest != null) {
            currentRequest.cancel();
            currentRequest = null;
        }
        imageUrl = "";
        if (gifImageView != null) {
            gifImageView.setVisibility(View.GONE);
        }
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * 设置是否根据图片比例来适应View
     * 
     * @param adjustViewBounds 是否调整
     */
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // The static view always gets the flag. The field is stored only while there is no gif
        // view, for use when one is created.
        imageView.setAdjustViewBounds(adjustViewBounds);
        if (gifImageView != null) {
            gifImageView.setAdjustViewBounds(adjustViewBounds);
        } else {
            // 记录到变量，以便控件创建时的时候使用
            this.adjustViewBounds = adjustViewBounds;
        }
    }

    /**
     * 获取显示的bitmap,不管内置模式的是什么，都是返回原始的bitmap
     * 
     * @return
     */
    public Bitmap getImageBitmap() {
        // Returns ETImageView's stored bitmap, which a gif result does not change.
        return imageView.getImageBitmap();
    }

    /**
     * 返回ImageLoader对象 需要由子类重写，当通过setImageUrl()方法加载图片时有用
     * 
     * @return ImageLoader对象
     */
    protected abstract ImageLoader getImageLoader();

    /**
     * 加载回调接口
     * 
     */
    public interface OnImageLoadListener {
        /**
         * 加载成功
         * 
         * @param view
         */
        public void onLoadSuccess(ETNetCustomView view);

        /**
         * 加载失败
         * 
         * @param view
         * @param msg
         */
        public void onLoadFailed(ETNetCustomView view, String msg);
    }
}
