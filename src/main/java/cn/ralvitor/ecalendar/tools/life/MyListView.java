/*
 * A list that stretches a parallax image while the user pulls down past its top and shrinks it
 * back with HeightAnimation when the finger lifts. If the pull stretched the image more than 40dp
 * beyond its rest height, the refresh listener fires once on that lift. setParallaxImageView reads
 * the image's current height, so it must run after the image is laid out.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.manager.UiUtils;

/**
 * 下拉时上面头布局变大的listview
 */
public class MyListView extends ETBaseListView {
    /**
     * Extra stretch beyond the rest height needed to arm a refresh.
     */
    private int triggerDistance = UiUtils.dipToPx(ApplicationManager.appContext, 40);
    private ImageView parallaxView;
    /**
     * Rest height captured in setParallaxImageView; the release animation returns to it.
     */
    private int parallaxViewHeight;
    private int maxParallaxHeight; //最大
    private boolean refreshTriggered = false;
    private MyListView.OnRefreshListener refreshListener;

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParallaxImageView(ImageView parallaxView) {
        if (parallaxView != null) {
            this.parallaxView = parallaxView;
            parallaxViewHeight = parallaxView.getHeight();
            if(parallaxView.getDrawable() != null){
                maxParallaxHeight = parallaxView.getDrawable().getIntrinsicHeight();
            }else{
                // Without a drawable the maximum is the rest height plus twice the trigger
                // distance.
                maxParallaxHeight = parallaxViewHeight + triggerDistance*2;
            }
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                   int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {
        if (isTouchEvent && deltaY < 0 && parallaxView != null
                && parallaxView.getVisibility() == View.VISIBLE) {
            // The image grows by a third of the pull, capped at the maximum. Example: height
            // 200px, deltaY -30 gives 210px.
            int newHeight = Math.min((int) (parallaxView.getHeight() + Math
                    .abs((deltaY) / 3.0f)), maxParallaxHeight);
            // Example: rest 200px with 40dp at 120px arms a refresh once the new height exceeds
            // 320px.
            if(newHeight - parallaxViewHeight > triggerDistance){
                //判断为可以刷新操作
                refreshTriggered = true;
            }
            parallaxView.getLayoutParams().height = newHeight;
            parallaxView.requestLayout();
        }
        // The list's own over-scroll handling still runs after the image is resized.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
                isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (parallaxView != null) {
                    // The image is animated back to its rest height on every lift, but only while
                    // visible.
                    HeightAnimation heightAnimation = new HeightAnimation(parallaxView,parallaxViewHeight);
                    if (parallaxView.getVisibility() == View.VISIBLE) {
                        parallaxView.startAnimation(heightAnimation);
                    }
                }
                if(refreshTriggered){
                    // The flag is cleared before calling back, so one pull triggers at most one
                    // refresh.
                    refreshTriggered = false;
                    if(refreshListener != null){
                        refreshListener.onRefresh();
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnRefreshListener(MyListView.OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * 刷新回调
     */
    public interface OnRefreshListener {
        void onRefresh();
    }
}
