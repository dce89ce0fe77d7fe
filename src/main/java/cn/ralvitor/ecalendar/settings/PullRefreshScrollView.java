/*
 * A ScrollView that turns a downward drag made while scrolled to the top into a pull gesture for a
 * PullRefreshListener, and reports scroll changes and scroll stops to a ScrollViewListener.
 * onInterceptTouchEvent detects the pull and takes over the touch stream, onTouchEvent reports the
 * damped pull distance and the release, and a Handler then polls the scroll position every 5 ms
 * until it stops. The downY field is shared: it holds the touch start during a gesture and the
 * last polled scroll position while the poller runs.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import cn.ralvitor.ecalendar.manager.UiUtils;

public class PullRefreshScrollView extends ScrollView {

    private PullRefreshListener pullListener;
    private float downX, downY;//用于下拉动作的判断
    private int touchSlop;//对滑动的一个限定，一个阈值
    private boolean isPulling = false;//是否处于下拉状态
    private float deltaX, deltaY;
    private ScrollViewListener scrollViewListener;
    /**
     * Set once a pull has been reported and cleared after onScrollStopped passes it on, so the
     * listener learns whether the settled scroll followed a pull.
     */
    private boolean needRelease = false;
    private int refreshThreshold;
    private int topThreshold;
    private int maxThreshold;
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates the view.
     */
    Handler scrollHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what ==1){
                int scrollY = getScrollY();
                // A scroll counts as stopped when two checks 5 ms apart read the same position.
                if (downY !=scrollY){
                    downY =scrollY;
                    scrollHandler.sendEmptyMessageDelayed(1,5);//5毫秒后再次检查滚动位置
                }else {
                    scrollHandler.removeMessages(1);//滚动停止之后
                    if (scrollViewListener !=null){
                        scrollViewListener.onScrollStopped(needRelease,scrollY);
                    }
                    needRelease = false;
                }
            }
        }
    };

    public PullRefreshScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSizes(context);
    }

    public PullRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes(context);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    private void initSizes(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshThreshold = UiUtils.dipToPx(context, 15.0F);
        topThreshold = UiUtils.dipToPx(context, 0.0F);
        maxThreshold = UiUtils.dipToPx(context, 20.0F);
    }

    //这是ScrollView被滚动所调用的函数
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (pullListener != null) {
            // At density 2 maxThreshold is 40px and 255 / 40 is 6 in integer division, so t = 20
            // gives 120, t = 40 gives 240 and anything beyond gives 255.
            int alpha = t < topThreshold ? 0 : (t >= topThreshold && t <= maxThreshold ? 255 / maxThreshold * t : 255);//根据滚动距离计算透明度
            alpha = alpha <= 255 ? alpha:255;
            pullListener.onScrollAlpha(alpha);
        }
        if (scrollViewListener != null) {
            scrollViewListener.onViewScrolled(this,l, t, oldl, oldt);
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            deltaX = 0;
            deltaY = 0;
            isPulling = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (getScrollY() == 0) {//这个滑动肯定是在他最顶部的时候，所以在顶部的依赖下我们这样写
                deltaX = event.getX() - downX;
                deltaY = event.getY() - downY;
                if (deltaY > touchSlop && Math.abs(deltaY) > Math.abs(deltaX)) {//这里表示是显著的下拉滑动
                    // Moving downY forward by the slop makes the reported pull start near zero:
                    // with slop 16 and a touch down at y 100, a move to 120 intercepts and later
                    // distances are measured from 116.
                    downY += touchSlop;
                    isPulling = true;
                    return true;//拦截事件，交给自己处理下拉
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }


    //这里实现我们的接触事件，处理我们的滑动，意味着这块是下拉的滑动，具体还有移动的滑动
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && isPulling) {
            if (pullListener != null) {
                deltaY = event.getY() - downY;
                if (deltaY > 0) {
                    // The distance is damped to 30%, so a 100px finger drag is reported as 30.
                    pullListener.onPulling(deltaY * 0.3f);
                    needRelease = true;
                    return true;
                }
            }
            // Consumed even without a listener or on upward movement, so the ScrollView does not
            // scroll during a pull; isPulling is cleared only by the next down in
            // onInterceptTouchEvent.
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isPulling) {
                if (pullListener != null) {
                    // Refresh is requested when the damped distance exceeds 15dp; at density 2
                    // that is 30px, or more than 100px of finger travel.
                    pullListener.onRelease(deltaY * 0.3f > refreshThreshold);
                    needRelease = true;
                }
                if (scrollViewListener != null) {
                    scrollHandler.sendEmptyMessageDelayed(1, 5);
                }
                return true;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            if (scrollViewListener != null) {
                // Stop detection starts on lift or cancel; the poller then overwrites downY.
                if (downY != 0f || getScrollY() != 0){
                    scrollHandler.sendEmptyMessageDelayed(1, 5);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOnPullRefreshListener(PullRefreshListener listener) {
        this.pullListener = listener;
    }

    public interface PullRefreshListener {
        public void onPulling(float delta);//下拉时回调下拉的距离

        public void onRelease(boolean upToRefresh);

        public void onScrollAlpha(int alpha);
    }

    /**
     * onViewScrolled fires on every scroll change; onScrollStopped fires once the poller sees the
     * position settle.
     */
    public interface ScrollViewListener {
        void onViewScrolled(View view,int x, int y, int oldx, int oldy);
        void onScrollStopped(boolean needRelease,int scrollY);
    }

}
