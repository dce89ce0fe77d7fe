/*
 * ListView that reports the direction of the last drag once scrolling stops. It attaches its own
 * scroll and touch handlers to the superclass, stores the listeners callers set through the
 * overridden setters, and forwards each event to them first. The touch handler records whether the
 * finger moved up or down by more than the system touch slop. The scroll handler passes that
 * direction to OnUpDownScrollListener when scrolling becomes idle, then resets it.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * @Description 说明
 * 1、改类 支持上下滑动不同页面监听
 *
 */
public class ETBaseListView extends ListView {

    private AbsListView.OnScrollListener scrollListener;
    private View.OnTouchListener touchListener;
    private OnUpDownScrollListener upDownListener;
    /**
     * 10 only until init replaces it with the scaled system touch slop in pixels.
     */
    public int touchSlop = 10;

    private float touchDownY;
    /**
     * -1 means no direction yet. It is reset at the start of each gesture and after each delivery.
     */
    private int scrollDirection = -1;
    private boolean isTouching = false;

    public ETBaseListView(Context context) {
        super(context);
        init(context);
    }

    public ETBaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ETBaseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Calls the super setters directly, because this class's overrides only store the caller's
     * listener and would not install the handlers.
     */
    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        super.setOnScrollListener(scrollHandler);
        super.setOnTouchListener(touchHandler);
    }

    public void setOnUpDownScrollListener(OnUpDownScrollListener listener) {
        upDownListener = listener;
    }

    /**
     * The caller's listener is only stored, so the internal scroll handler stays attached and
     * forwards to it.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    private View.OnTouchListener touchHandler = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The caller's return value is ignored. This handler returns false for every event, so
            // the list still handles the touch.
            if (touchListener != null) touchListener.onTouch(v, event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isTouching = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // If no DOWN was seen, the first MOVE becomes the start point of the gesture.
                    if (!isTouching) {
                        touchDownY = event.getY();
                        scrollDirection = -1;
                        isTouching = true;
                    } else {
                        // Direction is measured from the start point, so it can flip within one
                        // gesture. Example: slop 24, start y=300. A move to 340 gives dy=40, so
                        // direction is 0; a later move to 310 gives dy=10 and leaves it unchanged.
                        int dy = (int) (event.getY() - touchDownY);
                        if (Math.abs(dy) > touchSlop) {
                            // 0: finger moved down, 1: finger moved up
                            if (dy > 0) scrollDirection = 0;
                            else scrollDirection = 1;
                        }
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    touchDownY = event.getY();
                    scrollDirection = -1;
                    isTouching = true;
                    break;
            }
            return false;
        }

    };

    private AbsListView.OnScrollListener scrollHandler = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollListener != null) scrollListener.onScrollStateChanged(view, scrollState);
            // Reports only when a direction was recorded, then resets it, so each drag is reported
            // at most once.
            if (scrollState == SCROLL_STATE_IDLE && upDownListener != null && scrollDirection >= 0) {
                upDownListener.onUpDownScroll(scrollDirection);
                scrollDirection = -1;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (scrollListener != null)
                scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

    };

    public interface OnUpDownScrollListener {
        public void onUpDownScroll(int direction);
    }
}
