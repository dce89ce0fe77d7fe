/*
 * A RelativeLayout whose whole content slides vertically with scrollTo, between minScrollY
 * (content pulled down 350dp) and maxScrollY (screen height minus 80dp, content pushed up). A drag
 * starts only once vertical travel passes touchSlop. On release, a drag of more than 200px snaps
 * to the matching end, and any shorter drag returns to 0, animated by a Scroller. computeScroll
 * advances that animation during drawing and, once it ends, reports the final end to
 * ScrollListener.onSnap. Every position change passes through setScrollPosition, which reports
 * onScroll.
 */
package cn.ralvitor.ecalendar.remind;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class RemindScrollView extends RelativeLayout {
    private float downX, downY;

    private boolean isAnimating = false;

    private boolean hasMoved = false; // 按下后是否移动过

    private boolean isDragging = false;// 是否正在拖动，是的话不能滚动子View

    private Scroller scroller;

    private int touchSlop;

    private ScrollListener scrollListener;

    /**
     * Scroll offset at the moment the drag began; move events add the finger travel to it.
     */
    private int startScrollY = 0;// 拖动开始时记录当前Y坐标

    private int maxScrollY = 300;// 最大移动Y坐标

    private int minScrollY = -300;// 最小移动Y坐标

    private Context context;

    public interface ScrollListener {

        void onScroll(float y);

        /**
         * state is -1 at maxScrollY, 1 at minScrollY and 0 anywhere between, matching the
         * direction codes snapToPosition receives.
         */
        void onSnap(int state);
    }

    public RemindScrollView(Context context) {
        this(context, null);
    }

    public RemindScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        scroller = new Scroller(context, new DecelerateInterpolator());

        //touchSlop就是最小移动距离，产生滚动时的最小值。
        touchSlop = 10;
        // Uses AppPaths.screenHeight as it stands at construction, replacing the 300/-300
        // defaults.
        maxScrollY = AppPaths.screenHeight - UiUtils.dipToPx(context, 80);
        minScrollY = -UiUtils.dipToPx(context, 350);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    private void recordTouchDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        hasMoved = false;
        isDragging = false;
    }

    /**
     * Returns false in every case, so onInterceptTouchEvent never takes a gesture from a child.
     * Once hasMoved is set, the drag-or-not decision holds until the next ACTION_DOWN.
     */
    public boolean handleTouchMove(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        // 按下后必须移动一定距离后，才开始拖动。
        if (hasMoved) {
            // do nothing
        } else {
            int xDiff = (int) Math.abs(downX - x);
            int yDiff = (int) Math.abs(downY - y);

            // Vertical travel is checked first, so a diagonal move past the slop on both axes
            // counts as a drag. Resetting downX/downY here measures the drag from this point, so
            // the content does not jump by the slop.
            if (yDiff > touchSlop) {// 滑动的距离大于最小滑动距离，说明开始滚动了。
                downX = ev.getX();
                downY = ev.getY();
                startScrollY = getNowScrollY();
                setScrollingCacheEnabled(true);
                isDragging = true;
                hasMoved = true;
            } else if (xDiff > touchSlop) {// 左右滑动的距离太大，不该自己处理。
                hasMoved = true;
            }
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a snap animation runs, events pass straight to children and no new drag is
        // recorded.
        if (scroller.isFinished()) {// 滚动结束
            final int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    recordTouchDown(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    return handleTouchMove(ev);// 处理移动事件，判断是否开始拖动
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                recordTouchDown(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    // 检查合适应该立马跳动到最大、最小Y坐标处。
                    int yDif = (int) (y - downY);
                    // Example: down at 500 and up at 760 gives yDif 260 and direction 1, a snap to
                    // minScrollY. Up at 650 gives 150 and direction 0, back to 0.
                    int direction = yDif > 200 ? 1 : yDif < -200 ? -1 : 0;
                    snapToPosition(direction);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 处理移动事件，判断是否开始拖动
                handleTouchMove(ev);

                // 处理上下拖动逻辑
                if (isDragging) {
                    int yDif = (int) (y - downY);
                    // Example: startScrollY 0 and a finger 120px lower gives -120, then clamped to
                    // [minScrollY, maxScrollY].
                    int scrollByY = startScrollY - yDif;

                    if (scrollByY < minScrollY) {
                        scrollByY = minScrollY;
                    } else if (scrollByY > maxScrollY) {
                        scrollByY = maxScrollY;
                    }

                    setScrollPosition(0, scrollByY);
                }

                break;
        }
        // Consuming every event keeps the MOVE and UP events coming to this view.
        return true;

    }

    // 控制跳动动画
    private synchronized void snapToPosition(int anchor) {
        // A snap requested during an animation is ignored; it is not queued.
        if (isAnimating) {
            return;
        }

        // anchor 0 keeps snapY at 0, the rest position, and keeps a 200px reference distance.
        int snapY = 0;

        float duration = 200;
        if (anchor == 1) {
            snapY = minScrollY;
            // duration holds the full travel distance used to scale the time, not a time itself.
            // It is positive for both ends, so the time scales with distance in either direction.
            duration = -minScrollY;
        } else if (anchor == -1) {
            snapY = maxScrollY;
            duration = maxScrollY;
        }

        int nowScrollY = getNowScrollY();
        setScrollingCacheEnabled(true); // 使用缓存提高动画性能

        int yDiff = snapY - nowScrollY;

        // 设置动画跳动时间，最大350，不足100时取150
        float animTime = Math.min(Math.abs(yDiff) / duration * 350, 350);
        float time = animTime < 100 ? 150 : animTime;

        // 开始跳动动画
        isAnimating = true;
        // startScroll only records the animation; invalidate triggers the draw that calls
        // computeScroll.
        scroller.startScroll(0, nowScrollY, 0, yDiff, (int) time);
        invalidate();
    }

    public int getNowScrollY() {
        return getScrollY();
    }

    // 这个方法会在draw的时候进行，子类做的工作有两件：1.检查是否需要滚动。 2.滚动后的操作比如监听器。
    @Override
    public void computeScroll() {
        // Each frame moves to the Scroller's current point and posts another redraw until it
        // reports finished.
        if (!scroller.isFinished()) {// 动画没有完毕的时候
            if (scroller.computeScrollOffset()) {
                setScrollPosition(scroller.getCurrX(), scroller.getCurrY());
                postInvalidate();
            }
        } else if (isAnimating) {// 动画已经完毕了，恢复状态。
            // isAnimating is cleared inside, so the finish handling runs once per animation.
            onScrollFinished();
        }
    }

    private void onScrollFinished() {
        isAnimating = false;
        if (scrollListener != null) {
            if (getScrollY() >= maxScrollY) {
                scrollListener.onSnap(-1);
            } else if (getScrollY() <= minScrollY) {
                scrollListener.onSnap(1);
            } else {
                scrollListener.onSnap(0);
            }
        }
        setScrollingCacheEnabled(false);
    }

    // 所有的滚动都会走这个方法，包括拖拽和动画
    private void setScrollPosition(int x, int y) {
        // x is always 0 from both callers, so only the vertical offset changes.
        super.scrollTo(x, y);
        if (scrollListener != null) {
            scrollListener.onScroll(y);
        }
    }

    // scrollview中存在着scrolling cache 来优化滚动性能
    // 每一个子view都会有cache，来达到优化目的
    private void setScrollingCacheEnabled(boolean enabled) {
        // GONE children are skipped and keep whatever cache setting they had.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (View.GONE != child.getVisibility()) {
                child.setDrawingCacheEnabled(enabled);
            }
        }
    }

    public void setScrollOnListener(ScrollListener sl) {
        scrollListener = sl;
    }
}
