/*
 * ListView that acts as a nested-scrolling parent for a vertically scrolling inner view. In a
 * nested pre-scroll or pre-fling, it takes all vertical movement itself until the footer reaches a
 * fixed screen offset, then lets the child scroll. dispatchTouchEvent locks the direction once per
 * gesture and tells innerScrollListener to stop scrolling when a vertical nested scroll dominates.
 * On older API levels it scrolls and flings through reflection on private AbsListView members.
 */
package cn.ralvitor.ecalendar;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.ralvitor.ecalendar.manager.UiUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class OuterListView extends ListView implements NestedScrollingParent{

	private Context context;
	private NestedScrollingParentHelper scrollHelper;
	/**
	 * True above API 20, which selects the platform's nested scroll and fling instead of the
	 * reflective paths.
	 */
	private boolean useNativeFling = false;
	private boolean canScroll = true;
	/**
	 * The most recently added footer; its screen position decides when scrolling passes to the
	 * inner view.
	 */
	private View footerView;
	private ScrollControl innerScrollListener;
	/**
	 * Touch-down coordinates of the current gesture, used to decide which direction is locked.
	 */
	private int downX,downY;
	private boolean directionLocked = false;

	public OuterListView(Context context) {
		super(context);
		init(context);
	}

	public OuterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public OuterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context){
		this.context = context;
		scrollHelper = new NestedScrollingParentHelper(this);
		useNativeFling = Build.VERSION.SDK_INT>20;
	}
	@Override
	public void addFooterView(View v) {
		super.addFooterView(v);
		footerView = v;
	}
	@Override
	public void addFooterView(View v, Object data, boolean isSelectable) {
		super.addFooterView(v, data, isSelectable);
		footerView = v;
	}
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		super.setOnScrollListener(l);
	}
	public void setInnerViewScrollListener(ScrollControl innerScrollListener){
		this.innerScrollListener = innerScrollListener;
	}
	public void setCanScroll(boolean canScroll){
		this.canScroll = canScroll;
	}
	public boolean isCanScroll(){
		return canScroll;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(canScroll){
			if(useNativeFling){
				return super.onInterceptTouchEvent(event);
			}else{
				// Up to API 20, the list does not intercept while a vertical nested scroll is
				// active, so events stay with the child.
				return ((getNestedScrollAxes()&View.SCROLL_AXIS_VERTICAL)==0)?super.onInterceptTouchEvent(event):false;
			}
		}
		return false;
	}

	@Override
	public int getNestedScrollAxes() {
		return scrollHelper.getNestedScrollAxes();
	}

	@Override
	public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
		return (nestedScrollAxes&View.SCROLL_AXIS_VERTICAL)!=0;
	}

	@Override
	public void onNestedScrollAccepted(View child, View target, int axes) {
		scrollHelper.onNestedScrollAccepted(child, target, axes);
	}

	@Override
	public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
		// Example: dy = 30 while the footer is not yet in place reports consumed[1] = 30 and
		// scrolls the list by 30, leaving nothing for the child.
		consumed[0] = 0;
		if(isFooterFullyVisible()) {
			consumed[1] = 0;
		}else{
			consumed[1] = dy;
			scrollBy(dy);
		}
	}

	private boolean isFooterFullyVisible(){
		if (footerView == null || getLastVisiblePosition() != getCount()-1) return false;
		int[] itemLocationInWindow = new int[2];
		footerView.getLocationOnScreen(itemLocationInWindow);
		// Exact pixel equality with 46dp plus the status-bar height. At density 2 with a 48px
		// status bar, the footer top must be at y = 140.
		return itemLocationInWindow[1] == UiUtils.dipToPx(context,46.0F) + UiUtils.getStatusBarHeight(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(h!=0&&footerView!=null&&oldh!=h){
			// The cast requires the footer's layout params to be AbsListView.LayoutParams.
			AbsListView.LayoutParams itemLayoutParams = (AbsListView.LayoutParams) footerView.getLayoutParams();
			// Keeps the footer as tall as the list, from the first layout on.
			itemLayoutParams.height = h;
		}
	}
	/**
	 * Returns the footer's top relative to this list, or -1 when the footer is absent or the last
	 * position isn't visible.
	 */
	public int getLastItemLocationOnScreen(){
		if (footerView != null && getLastVisiblePosition() == getCount()-1) {
			return footerView.getTop();
		}
		return -1;
	}
	@Override
	public void onNestedScroll(View target, int dxConsumed, int dyConsumed,	int dxUnconsumed, int dyUnconsumed) {
		if (useNativeFling) {
			super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
		} else {
			// Up to API 20, unconsumed child scroll moves the list through reflection. It is
			// negated because trackMotionScroll takes the opposite sign to a scroll dy.
			trackMotionScroll(-dyUnconsumed, -dyUnconsumed);
		}
	}

	@Override
	public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
		boolean result = false;
		// Claims the fling, and flings the list itself, only while the footer is not yet in place.
		if (!isFooterFullyVisible()) {
			result = true;
			flingCompat((int) velocityY);
		}
		return result;
	}

	@Override
	public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
		if (useNativeFling) {
			return super.onNestedFling(target, velocityX, velocityY, consumed);
		} else {
			return false;
		}
	}

	@Override
	public void onStopNestedScroll(View target) {
		scrollHelper.onStopNestedScroll(target);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			directionLocked = false;
			if(innerScrollListener!=null){
				innerScrollListener.setCanScroll(true);
			}
		}else if (ev.getAction()==MotionEvent.ACTION_MOVE) {
			int currentX = (int) ev.getX();
			int currentY = (int) ev.getY();
			int moveX,moveY;
			moveX = currentX-downX;
			moveY = currentY-downY;
			moveY = Math.abs(moveY);
			moveX = Math.abs(moveX);
			// The lock is taken at most once per gesture and is cleared on the next ACTION_DOWN.
			if(!directionLocked&&moveY>moveX&&(getNestedScrollAxes()&View.SCROLL_AXIS_VERTICAL)!=0){
				if(innerScrollListener!=null){
					innerScrollListener.setCanScroll(false);
				}
				directionLocked = true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public void flingCompat(int velocityY){
		if(Build.VERSION.SDK_INT>20){
			fling(velocityY);
		}else{
			smoothFling(velocityY);
		}
	}

	/**
	 * A single-argument helper, separate from View.scrollBy(int, int). Above API 18 it uses
	 * scrollListBy, and otherwise uses the reflective call with -dy.
	 */
	public void scrollBy(int dy){
		if(Build.VERSION.SDK_INT>18){
			scrollListBy(dy);
		} else {
			trackMotionScroll(-dy, -dy);
		}
	}

	/**
	 * If the reflective call fails, the stack trace is printed and the list does not move.
	 */
	private void trackMotionScroll(final int deltaY, int overScrolledBy) {
		try {
			Method method = AbsListView.class.getDeclaredMethod("trackMotionScroll", int.class,int.class);
			method.setAccessible(true);
			method.invoke(this, deltaY,overScrolledBy);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void smoothFling(final int velocityY){
		// Starts a small smooth scroll, then starts the private fling runnable with the given
		// velocity through reflection, and failures are only printed.
		smoothScrollBy(2,10);
		try {
			Field f = AbsListView.class.getDeclaredField("mFlingRunnable");
			f.setAccessible(true);
			Method method = f.getType().getDeclaredMethod("start", int.class);
			method.setAccessible(true);
			method.invoke(f.get(this), velocityY);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
