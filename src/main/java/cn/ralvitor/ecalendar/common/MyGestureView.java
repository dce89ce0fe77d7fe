package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Holds a screen's content and closes the screen when the user drags it to the right. A drag
 * only starts from the left 1/scale of the width (see setAsGestureViewScale), and closes the
 * screen when let go past a third of the width; otherwise the content slides back.
 */
public class MyGestureView extends FrameLayout {

    public enum GestureEventType {
        VIEWSTARTSCROLL, VIEWSCROLLCANCEL, VIEWCLOSED
    }

    public interface GestureViewListener {
        void onGestureEvent(GestureEventType gestureEventType);
    }

    private GestureViewListener listener;
    private final Scroller scroller;
    private final int touchSlop;
    private boolean enabled = true;
    private int scale = 1;
    private float downX;
    private float downY;
    private boolean dragging = false;
    private boolean closing = false;

    public MyGestureView(Context context) {
        super(context);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMyGestureViewChanged(GestureViewListener l) {
        listener = l;
    }

    public void setAsGestureViewScale(int s) {
        scale = s < 1 ? 1 : s;
    }

    public void setGestureViewEnable(boolean enable) {
        enabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enabled || closing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = Math.abs(ev.getY() - downY);
                if (downX <= getWidth() / scale && dx > touchSlop && dx > dy * 2) {
                    dragging = true;
                    notifyEvent(GestureEventType.VIEWSTARTSCROLL);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        float dx = Math.max(0, ev.getX() - downX);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                scrollTo(-(int) dx, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                closing = ev.getAction() == MotionEvent.ACTION_UP && dx > getWidth() / 3f;
                int target = closing ? -getWidth() : 0;
                scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 250);
                invalidate();
                if (!closing) {
                    notifyEvent(GestureEventType.VIEWSCROLLCANCEL);
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        } else if (closing) {
            closing = false;
            notifyEvent(GestureEventType.VIEWCLOSED);
        }
    }

    private void notifyEvent(GestureEventType type) {
        if (listener != null) {
            listener.onGestureEvent(type);
        }
    }
}
