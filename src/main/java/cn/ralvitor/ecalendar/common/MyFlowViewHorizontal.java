package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Endless horizontal paging over three recycled pages: the previous, the shown and the next one.
 * Dragging the shown page left past a third of the width (or showNext) turns to the next page;
 * the old previous page is then reused as the new next page, and the listener is told.
 */
public class MyFlowViewHorizontal extends ViewGroup {

    public interface OnPageChangedListener {
        /** isNext: the next page is now shown (the content moved left). */
        void onPageChanged(boolean isNext);
    }

    private View preView;
    private View nowView;
    private View nextView;
    private OnPageChangedListener listener;
    private final Scroller scroller;
    private final int touchSlop;
    private boolean canLeftFlip = true;
    private boolean canRightFlip = true;
    private boolean animateScroll = true;
    private float downX;
    private float downY;
    private int downScrollX;
    private boolean dragging = false;
    /** 1 while turning to the next page, -1 to the previous one, 0 while sliding back. */
    private int turning = 0;

    public MyFlowViewHorizontal(Context context) {
        this(context, null);
    }

    public MyFlowViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The shown page first, then the next and the previous one. */
    public void addPages(View now, View next, View pre) {
        removeAllViews();
        nowView = now;
        nextView = next;
        preView = pre;
        addView(now);
        addView(next);
        addView(pre);
        requestLayout();
    }

    public boolean hasThreeViews() {
        return nowView != null && nextView != null && preView != null;
    }

    public View getNowSelectView() {
        return nowView;
    }

    public View getPreView() {
        return preView;
    }

    public View getNextView() {
        return nextView;
    }

    public void setMyFlowViewHorizontalListener(OnPageChangedListener l) {
        listener = l;
    }

    /** Left: towards the next page. */
    public void setIsCanLeftFlip(boolean can) {
        canLeftFlip = can;
    }

    /** Right: towards the previous page. */
    public void setIsCanRightFlip(boolean can) {
        canRightFlip = can;
    }

    public void setFlipEnabled(boolean left, boolean right) {
        canLeftFlip = left;
        canRightFlip = right;
    }

    public void setIsUseAnimationWhenScroll(boolean use) {
        animateScroll = use;
    }

    public void showNext() {
        turnTo(1);
    }

    public void showPrevious() {
        turnTo(-1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        layoutPage(preView, -width, width);
        layoutPage(nowView, 0, width);
        layoutPage(nextView, width, width);
    }

    private void layoutPage(View page, int left, int width) {
        if (page != null) {
            page.layout(left, 0, left + width, page.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!hasThreeViews()) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!hasThreeViews()) {
            return false;
        }
        int width = getWidth();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                int x = downScrollX + (int) (downX - ev.getX());
                if ((x > 0 && !canLeftFlip) || (x < 0 && !canRightFlip)) {
                    x = 0;
                }
                scrollTo(Math.max(-width, Math.min(width, x)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                int scrollX = getScrollX();
                if (scrollX > width / 3) {
                    turnTo(1);
                } else if (scrollX < -width / 3) {
                    turnTo(-1);
                } else {
                    turning = 0;
                    scroller.startScroll(scrollX, 0, -scrollX, 0, 200);
                    invalidate();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void turnTo(int direction) {
        if (!hasThreeViews() || (direction > 0 && !canLeftFlip) || (direction < 0 && !canRightFlip)) {
            return;
        }
        turning = direction;
        if (animateScroll && getWidth() > 0) {
            int target = direction * getWidth();
            scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 300);
            invalidate();
        } else {
            finishTurn();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        } else if (turning != 0) {
            finishTurn();
        }
    }

    private void finishTurn() {
        int direction = turning;
        turning = 0;
        scroller.forceFinished(true);
        View oldPre = preView;
        if (direction > 0) {
            preView = nowView;
            nowView = nextView;
            nextView = oldPre;
        } else {
            preView = nextView;
            nextView = nowView;
            nowView = oldPre;
        }
        scrollTo(0, 0);
        requestLayout();
        if (listener != null) {
            listener.onPageChanged(direction > 0);
        }
    }
}
