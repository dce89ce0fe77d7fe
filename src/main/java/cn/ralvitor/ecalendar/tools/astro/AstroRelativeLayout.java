/*
 * Lets the user drag one child, set through setMoveView, vertically between two top-margin
 * positions: expandedMargin, low on the screen, and collapsedMargin at 0. onInterceptTouchEvent
 * watches each gesture and takes it over only for a vertical drag in the allowed direction that
 * starts outside the top 36 dp. onTouchEvent then moves the child with the finger, and settle
 * animates it to one end or the other depending on how far it moved. The state field records which
 * way the child may move, and ACTION_DOWN resets it from the current margin.
 */
package cn.ralvitor.ecalendar.tools.astro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.UiUtils;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * 星座界面自定义滑动控件，通过拖动改变子视图的上边距
 * 
 */
public class AstroRelativeLayout extends RelativeLayout {
    private View moveView;
    private RelativeLayout.LayoutParams moveParams;
    /**
     * The child's top margin when the layout is expanded: the screen height minus the status bar
     * height and 46 dp.
     */
    private int expandedMargin;
    private int collapsedMargin;
    private int slideThreshold;
    private final int stateIdle = 0;
    /**
     * stateUp means the child sits at expandedMargin and may be dragged up; stateDown means it
     * sits at 0 and may be dragged down; stateIdle leaves the gesture to the children.
     */
    private final int stateUp = 1;
    private final int stateDown = 2;
    private int state = stateIdle;
    private float touchStartX;
    private float touchStartY;
    private boolean touchInHeader = false;
    private ValueAnimator animator;

    public AstroRelativeLayout(Context context, AttributeSet attrs) {
	super(context, attrs);
	initDistances();
    }

    public AstroRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
	super(context, attrs, defStyleAttr);
	initDistances();
    }

    private void initDistances() {
	expandedMargin = AppPaths.screenHeight - UiUtils.getStatusBarHeight(getContext())
		- UiUtils.dipToPx(getContext(), 46.0F);
	collapsedMargin = 0;
	slideThreshold = UiUtils.dipToPx(getContext(), 30.0F);
    }

    /**
     * Must be called before any touch arrives, since touch handling reads moveParams; the child
     * starts at the expanded position.
     */
    public void setMoveView(View v) {
	this.moveView = v;
	moveParams = (RelativeLayout.LayoutParams) moveView.getLayoutParams();
	moveParams.topMargin = expandedMargin;
	moveView.setLayoutParams(moveParams);
	state = stateUp;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
	switch (ev.getAction()) {
	case MotionEvent.ACTION_DOWN:
	    touchStartX = ev.getX();
	    touchStartY = ev.getY();
	    // When the margin lies between the two ends, for example during an animation, state keeps
	    // its previous value.
	    if (moveParams.topMargin == expandedMargin) {
		state = stateUp;
	    } else if (moveParams.topMargin == collapsedMargin) {
		state = stateDown;
	    }
	    // Touches that start in the top 36 dp of this layout are never intercepted.
	    if (touchStartY >= 0 && touchStartY <= UiUtils.dipToPx(getContext(), 36.0F)) {
		touchInHeader = true;
	    } else {
		touchInHeader = false;
	    }
	    // Returning false lets children receive the down event; interception can only begin on a
	    // later move.
	    return false;
	case MotionEvent.ACTION_UP:
	case MotionEvent.ACTION_CANCEL:
	    if (touchInHeader) {
		return false;
	    }
	    break;
	case MotionEvent.ACTION_MOVE:
	    float x = ev.getX();
	    float y = ev.getY();
	    // Moves that are more horizontal than vertical pass through to the children.
	    if (Math.abs(x - touchStartX) > Math.abs(y - touchStartY) || touchInHeader) {
		return false;
	    }

	    // A drag in the wrong direction switches to idle, and the gesture stays with the children
	    // until the next ACTION_DOWN.
	    if (state == stateUp) {
		if (y > touchStartY) {
		    state = stateIdle;
		}
	    } else if (state == stateDown) {
		if (y < touchStartY) {
		    state = stateIdle;
		}
	    }
	    break;
	}
	if (state == stateIdle) {
	    return false;
	}
	// Returning true sends the rest of the gesture to this layout's onTouchEvent.
	return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	boolean result = true;
	if (state == stateIdle) {
	    result = super.onTouchEvent(event);
	} else {
	    switch (event.getAction()) {
	    case MotionEvent.ACTION_UP:
	    case MotionEvent.ACTION_CANCEL:
		settle();
		break;
	    case MotionEvent.ACTION_MOVE:
		float y = event.getY();
		// Measured from the ACTION_DOWN point; with expandedMargin at 1000 px, dragging up 120 px
		// sets the margin to 880, while dragging down clamps it at 1000.
		float delta = y - touchStartY;
		if (state == stateUp) {
		    if (delta <= 0) {
			moveParams.topMargin = (int) (expandedMargin + delta);
		    } else {
			moveParams.topMargin = expandedMargin;
		    }
		} else if (state == stateDown) {
		    if (delta >= 0) {
			moveParams.topMargin = (int) (collapsedMargin + delta);
		    } else {
			moveParams.topMargin = collapsedMargin;
		    }
		}
		moveView.setLayoutParams(moveParams);
		break;
	    }
	    if (state == stateIdle) {
		return false;
	    }
	}
	return result;
    }

    /**
     * With a 30 dp threshold of, say, 60 px, releasing at 920 from 1000 moves it 80 px, so the
     * child animates to 0 and state becomes stateDown; releasing at 960 snaps it back to 1000.
     */
    private void settle() {
	if (state == stateUp) {
	    if (expandedMargin - moveParams.topMargin > slideThreshold) {
		animateMargin(moveParams.topMargin, collapsedMargin);
		state = stateDown;
	    } else {
		animateMargin(moveParams.topMargin, expandedMargin);
	    }
	} else if (state == stateDown) {
	    if (moveParams.topMargin - collapsedMargin > slideThreshold) {
		animateMargin(moveParams.topMargin, expandedMargin);
		state = stateUp;
	    } else {
		animateMargin(moveParams.topMargin, collapsedMargin);
	    }
	}
    }

    /**
     * One animator is created once and reused; each call sets new start and end values, and start
     * restarts it if it is still running.
     */
    private void animateMargin(int begin, int end) {
	if (animator == null) {
	    animator = new ValueAnimator();
	    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
		    int topMargin = (Integer) animation.getAnimatedValue();
		    moveParams.topMargin = topMargin;
		    moveView.setLayoutParams(moveParams);
		}
	    });
	    animator.setDuration(300L);
	    animator.setInterpolator(new AccelerateDecelerateInterpolator());
	}
	animator.setIntValues(new int[] { begin, end });
	animator.start();
    }
}
