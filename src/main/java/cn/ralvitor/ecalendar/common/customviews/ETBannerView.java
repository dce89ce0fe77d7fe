package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Scroller;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;

/**
 * 横向轮播：子View一屏一个并排，手指左右滑动翻屏，间隔一段时间自动翻到下一屏（末屏后回到第一屏）。
 * 点击当前屏、翻到某屏都通知BannerIndicatorListener。
 */
public class ETBannerView extends ViewGroup {

    /**
     * 轮播的监听
     */
    public interface BannerIndicatorListener {
        /**
         * 翻到了某屏
         */
        void onPageSelected(int position);

        /**
         * 点击了某屏
         */
        void onItemClick(int position);
    }

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX, downY, lastX;
    private boolean dragging = false;
    private int currentScreen = 0;
    private BannerIndicatorListener indicatorListener;
    private ViewGroup scrollParent;
    private ListView scrollList;

    private long adLongTime = 5000;
    private boolean autoScrolling = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (!autoScrolling) {
                return;
            }
            if (getChildCount() > 1 && !dragging) {
                snapToScreen((currentScreen + 1) % getChildCount());
            }
            handler.postDelayed(this, adLongTime);
        }
    };

    public ETBannerView(Context context) {
        this(context, null);
    }

    public ETBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
    }

    public void setIndicatorListener(BannerIndicatorListener listener) {
        indicatorListener = listener;
    }

    /**
     * @param millis 自动翻屏的间隔
     */
    public void setADLongTime(int millis) {
        adLongTime = Math.max(500, millis);
        if (autoScrolling) {
            startAutoScroll();
        }
    }

    /**
     * 以这些View作为各屏
     */
    public void setADCustomView(View[] views) {
        stopAutoScroll();
        removeAllViews();
        for (View view : views) {
            if (view != null) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        resetScreens();
    }

    /**
     * 每个图片地址一屏
     */
    public void setADContent(String[] urls) {
        stopAutoScroll();
        removeAllViews();
        for (String url : urls) {
            ETNetworkImageView imageView = new ETNetworkImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            imageView.loadImage(url, R.drawable.blank);
        }
        resetScreens();
    }

    private void resetScreens() {
        scroller.forceFinished(true);
        currentScreen = 0;
        scrollTo(0, 0);
        if (indicatorListener != null && getChildCount() > 0) {
            indicatorListener.onPageSelected(0);
        }
        if (getChildCount() > 1) {
            startAutoScroll();
        }
    }

    /**
     * 左右滑动时让这些外层控件不拦截触摸
     */
    public void setScrollParents(ViewGroup parent, ListView listView) {
        scrollParent = parent;
        scrollList = listView;
    }

    public int getmCurrentScreen() {
        return currentScreen;
    }

    public void startAutoScroll() {
        handler.removeCallbacks(autoScrollTask);
        autoScrolling = true;
        handler.postDelayed(autoScrollTask, adLongTime);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(autoScrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoScrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrolling) {
            startAutoScroll();
        }
    }

    private void snapToScreen(int screen) {
        screen = Math.max(0, Math.min(getChildCount() - 1, screen));
        int dx = screen * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, Math.abs(dx) + 200));
        boolean changed = screen != currentScreen;
        currentScreen = screen;
        invalidate();
        if (changed && indicatorListener != null) {
            indicatorListener.onPageSelected(screen);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(height, heightMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, heightMode == MeasureSpec.EXACTLY ? height : maxHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, height);
        }
        if (changed && scroller.isFinished()) {
            scrollTo(currentScreen * width, 0);
        }
    }

    private void holdParents(boolean hold) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(hold);
        }
        if (scrollParent != null) {
            scrollParent.requestDisallowInterceptTouchEvent(hold);
        }
        if (scrollList != null) {
            scrollList.requestDisallowInterceptTouchEvent(hold);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    lastX = ev.getX();
                    holdParents(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging && ev.getAction() == MotionEvent.ACTION_UP && indicatorListener != null && getChildCount() > 0) {
                    indicatorListener.onItemClick(currentScreen);
                }
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    holdParents(true);
                }
                if (dragging) {
                    int maxX = (getChildCount() - 1) * getWidth();
                    int target = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(maxX, target)), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (dragging) {
                    int screen = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
                    if (velocity > minFlingVelocity && currentScreen > 0) {
                        screen = currentScreen - 1;
                    } else if (velocity < -minFlingVelocity && currentScreen < getChildCount() - 1) {
                        screen = currentScreen + 1;
                    }
                    snapToScreen(screen);
                } else if (ev.getAction() == MotionEvent.ACTION_UP && indicatorListener != null) {
                    indicatorListener.onItemClick(currentScreen);
                }
                dragging = false;
                holdParents(false);
                return true;
        }
        return true;
    }
}
