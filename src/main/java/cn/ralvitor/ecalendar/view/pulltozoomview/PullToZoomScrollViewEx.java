package cn.ralvitor.ecalendar.view.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.ralvitor.calendar.play.ResourceIds;

/**
 * 顶部可下拉放大的ScrollView：上面是头图(zoomView)，下面是内容(setScrollContentView)。
 * 滚到顶时继续下拉，头图区域变高（图随之放大），松手后弹回。
 */
public class PullToZoomScrollViewEx extends ScrollView {

    /**
     * 滚动的监听
     */
    public interface ScrollViewListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    private final LinearLayout rootLayout;
    private final FrameLayout headerContainer;
    private final FrameLayout contentContainer;
    private ScrollViewListener scrollViewListener;
    private boolean parallax = true;
    private int headerHeight = 0;
    private float lastY;
    private boolean zooming = false;
    private int zoomBaseHeight;
    private ValueAnimator restoreAnimator;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new FrameLayout(context);
        contentContainer = new FrameLayout(context);
        rootLayout.addView(headerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(contentContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.PullToZoomView);
            LayoutInflater inflater = LayoutInflater.from(context);
            int zoomRes = a.getResourceId(ResourceIds.Styleable.PullToZoomView_zoomView, 0);
            if (zoomRes != 0) {
                setZoomView(inflater.inflate(zoomRes, headerContainer, false));
            }
            int headerRes = a.getResourceId(ResourceIds.Styleable.PullToZoomView_headerView, 0);
            if (headerRes != 0) {
                headerContainer.addView(inflater.inflate(headerRes, headerContainer, false));
            }
            int contentRes = a.getResourceId(ResourceIds.Styleable.PullToZoomView_contentView, 0);
            if (contentRes != 0) {
                setScrollContentView(inflater.inflate(contentRes, contentContainer, false));
            }
            parallax = a.getBoolean(ResourceIds.Styleable.PullToZoomView_isHeaderParallax, true);
            a.recycle();
        }
    }

    /**
     * 头图，铺满头部
     */
    public void setZoomView(View zoomView) {
        if (zoomView.getParent() instanceof ViewGroup) {
            ((ViewGroup) zoomView.getParent()).removeView(zoomView);
        }
        headerContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 头图下面的内容
     */
    public void setScrollContentView(View contentView) {
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        contentContainer.removeAllViews();
        contentContainer.addView(contentView);
    }

    /**
     * 头部的大小（未下拉时）
     */
    public void setHeaderLayoutParams(LinearLayout.LayoutParams params) {
        headerContainer.setLayoutParams(params);
        headerHeight = params.height;
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        scrollViewListener = listener;
    }

    /**
     * @param parallax 上滑时头图是否以一半速度移动
     */
    public void setParallax(boolean parallax) {
        this.parallax = parallax;
        if (!parallax) {
            headerContainer.setTranslationY(0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (parallax) {
            headerContainer.setTranslationY(t / 2f);
        }
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    private int baseHeight() {
        return headerHeight > 0 ? headerHeight : headerContainer.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && getScrollY() == 0 && ev.getY() - lastY > 0
                && headerContainer.getChildCount() > 0) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                if (getScrollY() == 0 && (zooming || dy > 0) && headerContainer.getChildCount() > 0 && baseHeight() > 0) {
                    if (!zooming) {
                        zooming = true;
                        if (restoreAnimator == null || !restoreAnimator.isRunning()) {
                            zoomBaseHeight = baseHeight();
                        }
                        if (restoreAnimator != null) {
                            restoreAnimator.cancel();
                        }
                        lastY = ev.getY();
                        return true;
                    }
                    int height = Math.max(zoomBaseHeight, (int) (zoomBaseHeight + dy / 2));
                    setHeaderHeight(height);
                    if (height == zoomBaseHeight) {
                        zooming = false;
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (zooming) {
                    zooming = false;
                    restore();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        lp.height = height;
        headerContainer.setLayoutParams(lp);
    }

    private void restore() {
        int from = headerContainer.getHeight();
        final int to = zoomBaseHeight;
        if (from == to) {
            return;
        }
        restoreAnimator = ValueAnimator.ofInt(from, to);
        restoreAnimator.setDuration(200);
        restoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        restoreAnimator.start();
    }
}
