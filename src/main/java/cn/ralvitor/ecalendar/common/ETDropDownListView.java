/*
 * ListView that stretches a header image when the user drags past the top, and asks for a refresh.
 * overScrollBy grows the image by a third of each downward overscroll, up to twice maxStretch
 * above its resting height, and arms a refresh once the stretch passes maxStretch. On finger up,
 * onTouchEvent animates the image back to its resting height; when that animation ends,
 * OnFindRefreshListener fires once if a refresh was armed.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.HeightAnimation;

/**
 * @Description 说明
 * 1、该类继承ETBaseListView，为下拉刷新ListVIew
 *
 */
public class ETDropDownListView extends ETBaseListView {

    private ImageView parallaxImageView;
    private int imageHeight,maxImageHeight;

    /**
     * 40dp in pixels, computed at construction from ApplicationManager.appContext, so that context
     * must be set before any instance is created.
     */
    private int maxStretch = UiUtils.dipToPx(ApplicationManager.appContext, 40);
    private boolean needRefresh = false;

    private OnFindRefreshListener findRefreshListener;

    public ETDropDownListView(Context context) {
        super(context);
    }

    public ETDropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ETDropDownListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called after the image has been laid out, because the resting height comes from
     * getHeight(). Example: height 200px with maxStretch 120px gives a maximum of 440px.
     */
    public void setParallaxImageView(ImageView imageView) {
        if(imageView == null) return;
        parallaxImageView = imageView;
        imageHeight = imageView.getHeight();
        maxImageHeight = imageHeight+maxStretch*2;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Negative deltaY from a touch means dragging down past the top. Nothing happens unless an
        // image is set and visible.
        if(isTouchEvent && deltaY < 0 && parallaxImageView!=null && parallaxImageView.getVisibility() == View.VISIBLE) {
            // Example: resting height 200, deltaY -30 adds 10 to give 210. Pulls add up until the
            // 440 cap, and the refresh is armed once the height reaches 321 (more than 120 above
            // rest).
            int h = (int) (parallaxImageView.getHeight()+ Math.abs(deltaY/3f));
            int hh = Math.min(h, maxImageHeight);
            if(hh-imageHeight >maxStretch) needRefresh = true;
            parallaxImageView.getLayoutParams().height = hh;
            parallaxImageView.requestLayout();
        }
        // super still runs, so the normal overscroll handling continues alongside the stretch.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // super handles the event first, and its result is returned unchanged after the release
        // handling.
        boolean ret = super.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if(parallaxImageView!=null) {
                    HeightAnimation heightAnimation = new HeightAnimation(parallaxImageView, imageHeight);
                    heightAnimation.setAnimationListener(new ImageRestoreListener());
                    // The restore animation starts only for a visible image, so the refresh
                    // listener fires only after an animation has played.
                    if(parallaxImageView.getVisibility() == View.VISIBLE)
                        parallaxImageView.startAnimation(heightAnimation);
                }
                break;
        }
        return ret;
    }

    public void setOnFindRefreshListener(OnFindRefreshListener l) {
        findRefreshListener = l;
    }

    private class ImageRestoreListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {}
        @Override
        public void onAnimationRepeat(Animation animation) {}
        @Override
        public void onAnimationEnd(Animation animation) {
            if(needRefresh) {
                // Cleared before the callback, so each armed pull triggers one refresh.
                needRefresh = false;
                if(findRefreshListener!=null) findRefreshListener.onFindRefresh();
            }
        }
    }

    public interface OnFindRefreshListener {
        void onFindRefresh();
    }
}
