/*
 * Provides a horizontal scroller that keeps horizontal drags for itself and hands mostly vertical
 * drags, or drags pushing past either edge, back to the parent. It reports scroll offsets, edge
 * hits and the moment scrolling stops to an OnScrollChangedListener. On touch down it asks
 * ancestors not to intercept, and each move compares the step since the previous event.
 * onScrollChanged caches the current offset, and after the finger lifts, scrollHandler polls every
 * 60 ms until the offset stops changing.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import cn.ralvitor.ecalendar.common.MLog;

public class HoriScrollViewContainer4GestureActivity extends HorizontalScrollView {
    private OnScrollChangedListener listener = null;
    public HoriScrollViewContainer4GestureActivity(Context context) {
        super(context);
    }

    public HoriScrollViewContainer4GestureActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Scroll change interface monitoring
     *
     */
    public interface OnScrollChangedListener {
        void onScrollStopped();
        void onScrolled(int l, int t, int oldl, int oldt);
        void onEdgeReached(boolean leftFlag);
    }
    /**
     * downX and downY hold the previous event's position, not just the down point, because every
     * move overwrites them; lastScrollX is the offset the stop poll compares against.
     */
    public float downX,downY,lastScrollX;
    /**
     * Copies of the latest offset reported through onScrollChanged, used for the edge checks and
     * the stop poll.
     */
    private  int scrollX,scrollY;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float currentX = ev.getX();
        float currentY = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = currentX;
                downY = currentY;
                // Claims the gesture so that ancestors do not steal the first moves.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = currentX - downX;// X 轴的移动距离
                float moveY = currentY - downY;// y轴 的移动距离
                downY = currentY;
                downX = currentX;

                // A mostly vertical step is released to the parent; for example, moveX 3 and moveY
                // 10 means this view does not intercept.
                if(Math.abs(moveX)<Math.abs(moveY)){
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;

        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float currentX = ev.getX();
        float currentY = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = currentX;
                downY = currentY;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = currentX - downX;// X 轴的移动距离
                float moveY = currentY - downY;// y轴 的移动距离
                downY = currentY;
                downX = currentX;
                lastScrollX = getScrollX();
                if(Math.abs(moveX)<Math.abs(moveY)){
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }

                // A rightward drag while already at offset 0 means the left edge was hit, so the
                // parent gets the gesture and the listener is told the left edge was reached.
                if(moveX>0&&scrollX==0){
                    getParent().requestDisallowInterceptTouchEvent(false);
                    listener.onScrollStopped();
                    listener.onEdgeReached(true);
                    return false;
                }else if(moveX<0&& (getChildAt(0).getWidth()-getWidth()==scrollX)){
                    getParent().requestDisallowInterceptTouchEvent(false);
                    listener.onScrollStopped();
                    listener.onEdgeReached(false);
                    return false;
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastScrollX = getScrollX();
                getParent().requestDisallowInterceptTouchEvent(false);
                // A fling may keep scrolling after the finger lifts, so stop detection starts 60
                // ms later and is not done at once.
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(0), 60);
                break;
        }

        return super.onTouchEvent(ev);
    }
    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        scrollX = x;
        scrollY = y;
        if (listener != null) {
            listener.onScrolled(x, y, oldx, oldy);
        }
    }


    // polls every 60 ms until the scroll position stops changing
    Handler scrollHandler =  new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0){
                // An equal offset means nothing moved during the last 60 ms interval.
                if(lastScrollX==scrollX){

                    MLog.e("滚动 停止了");
                   if(listener!=null) listener.onScrollStopped();
                }else{
                    scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(0), 60);
                    lastScrollX = scrollX;
                }
            }
        }
    };



    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending poll so it does not call the listener after the view has left the
        // window.
        scrollHandler.removeMessages(0);

    }
}
