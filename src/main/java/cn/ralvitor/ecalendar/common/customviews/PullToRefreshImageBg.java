/*
 * Lets the user drag its content downward to reveal a second screen. The content snaps between
 * screen 0 (scrollY 0) and screen 1 (one screen height plus 20dp above), and a fade alpha, state
 * changes and gestures go to an OnRefreshListener. onInterceptTouchEvent records each down and, on
 * moves, calls shouldIntercept to claim the vertical drags that updateScrollState allows.
 * onTouchEvent then moves the content and, on release, picks a screen and starts the Scroller,
 * which computeScroll plays back through scrollWithAlpha. A press held 800 ms here with no decided
 * gesture calls onRefresh, a plain tap reports onSwipe, and a horizontal move on screen 1 reports
 * a left or right swipe.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import cn.ralvitor.ecalendar.common.DisplayConstants;
import cn.ralvitor.ecalendar.common.VerticalPagerView;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class PullToRefreshImageBg extends RelativeLayout {
	private Context context;
	/**
	 * Animates snaps between screens; while it runs, onInterceptTouchEvent ignores touches and
	 * computeScroll moves the content.
	 */
	private Scroller scroller;
	private float downX;
	private float downY;
	/**
	 * Set on each down by updateScrollState: atTop lets a downward drag be taken, atBottom an
	 * upward one.
	 */
	private boolean atTop;
	private boolean atBottom;
	private boolean canPullToRefresh = true;
	private int startScrollY = 0;
	private boolean scrolling = false;
	private boolean gestureDecided = false;
	private boolean isDragging = false;
	private boolean isHorizontal = false;
	private int refreshThreshold = 0;
	private OnRefreshListener refreshListener;
	private ListView listView = null;
	private VerticalPagerView pagerView = null;
	private ScrollView scrollView;
	/**
	 * 0 is the resting screen and 1 the revealed one; the release logic and snapToScreen keep it
	 * at 0 or 1.
	 */
	private int curScreen;
	private int touchSlop;
	private long touchDownTime = 0;
	/**
	 * Set when the long-press refresh fires; it makes later moves be swallowed and the next
	 * release skip onSwipe, which clears it again.
	 */
	private boolean refreshPending = false;
	/**
	 * Counts posted long-press tasks still due; each down adds one and each run removes one, so
	 * after two quick downs only the second task, which brings it to 0, may fire.
	 */
	private int pendingCount;
	private boolean released = false;
	/**
	 * Calls onRefresh 800 ms after a down only if the finger is still down and no drag or
	 * horizontal move has been decided.
	 */
	Runnable pendingRefreshTask = new Runnable() {
		@Override
		public void run() {
			pendingCount--;

			if (pendingCount <= 0 && !isDragging && !isHorizontal && !gestureDecided && !released) {
				if (refreshListener != null) {
					refreshPending = true;
					refreshListener.onRefresh();

				}
			}
		}
	};

	public PullToRefreshImageBg(Context context) {
		this(context, null);
	}

	public PullToRefreshImageBg(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		scroller = new Scroller(context, new DecelerateInterpolator());
		curScreen = 0;
		this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// A pull beyond this many pixels (50dp) at release selects screen 1.
		refreshThreshold = UiUtils.dipToPx(this.context, 50);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	public void setVerticalPagerView(VerticalPagerView pagerView) {
		this.pagerView = pagerView;
	}

	public void setIsCanPullToRefresh(boolean isCan) {
		canPullToRefresh = isCan;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Starts a new gesture: stores the down point, refreshes the edge flags for the current screen
	 * and clears the previous gesture decision.
	 */
	private void recordDown(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		updateScrollState(ev.getY());
		gestureDecided = false;
		isDragging = false;
		isHorizontal = false;
	}

	/**
	 * Decides the gesture once, on the first move beyond the touch slop; vertical is tested first,
	 * so a diagonal move counts as vertical. It returns true only on that deciding move, and only
	 * for a downward pull at the top or an upward drag at the bottom, and then remembers the
	 * scroll position the drag starts from.
	 */
	public boolean shouldIntercept(MotionEvent ev) {
		boolean result = false;

		float curX = ev.getX();
		float curY = ev.getY();

		if (!gestureDecided) {
			int distanceX = (int) Math.abs(downX - curX);
			int distanceY = (int) Math.abs(downY - curY);
			boolean notDecided = true;

			if (distanceY > touchSlop) {
				int distance = (int) (downY - curY);

				if (distance < 0) {
					if (atTop) {
						result = true;
					}
				} else if (distance > 0) {
					if (atBottom)
						result = true;
				}

				if (result) {
					startScrollY = getNowScrollY();
					setScrollingCacheEnabled(true);
					isDragging = true;
				}

				notDecided = false;
			} else if (distanceX > touchSlop) {
				notDecided = false;
				isHorizontal = true;
			}

			gestureDecided = !notDecided;
		}

		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;

		// Touches during a snap animation are left to the children.
		if (scroller.isFinished()) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				recordDown(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				result = shouldIntercept(ev);
				break;
			default:
				break;
			}
		}

		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		final int action = event.getAction();
		final float y = event.getY();
		final float x = event.getX();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// After a long-press refresh, moves of that gesture are consumed without dragging.
			if (refreshPending) {
				return true;
			}
			// Also run here because a gesture that no child took reaches this handler without
			// passing through interception.
			shouldIntercept(event);
			if (isDragging) {
				int distance = (int) (y - downY);
				// Content follows the finger one to one and never goes above its rest position;
				// e.g. from scrollY 0, a 120px pull down gives -120, while an upward drag stops at
				// 0.
				int endScrollY = startScrollY - distance;
				if (endScrollY > 0) {
					endScrollY = 0;
				}
				// Dragging up on screen 1 ends the drag and snaps back to screen 0 without the
				// fade.
				if (distance < 0 && curScreen == 1) {
					isDragging = false;
					useAlphaAnim =false;
					snapToScreen(0,false);
					break;
				}
				scrollWithAlpha(0, endScrollY, false);
			} else {
				if (isHorizontal) {
					int distance = (int) (x - downX);
					// Cleared so the swipe callback fires once per gesture; only screen 1 reports
					// it, with a negative distance meaning left.
					isHorizontal = false;
					if (curScreen == 1) {
						if (distance < 0) {
							refreshListener.onSwipeLeft();
						} else {
							refreshListener.onSwipeRight();
						}
					}

				}
			}

			break;
		case MotionEvent.ACTION_DOWN:
			// Each down notes its time for onSwipe and schedules a long-press check.
			touchDownTime = System.currentTimeMillis();
			pendingCount++;
			released = false;
			recordDown(event);
			this.postDelayed(pendingRefreshTask, 800);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			released = true;
			long elapsedTime = System.currentTimeMillis() - touchDownTime;

			// 正在拖动
			if (isDragging) {

				int distance = (int) (y - downY);
				// More than 100px of travel is needed to change screen. Down past 100px picks
				// screen 1 if scrolled beyond the threshold, else 0; up past 100px always lands on
				// 0, since 0+1 and 1+1 are both clamped to 0; shorter moves keep the current
				// screen.
				if (distance > 100) {
					if (getScrollY() < -refreshThreshold){
						curScreen = 1;
					}
					else {
						curScreen = 0;
					}
				} else if (distance < -100) {
					curScreen += 1;
					if(curScreen>0){
						curScreen = 0;
					}
				}
				if (curScreen ==1 ) {
					// Fades alpha from its drag value up to 255 over the remaining snap distance;
					// e.g. scrollY -400 on a 1200px screen with 20dp as 40px gives 840.
					alphaDistance = Math.abs(-DisplayConstants.screenHeight-UiUtils.dipToPx(context, 20)-getScrollY());
					useAlphaAnim = true;
				}else{
					useAlphaAnim = false;
				}
				snapToScreen(curScreen, false);
				if (refreshListener != null && curScreen == 0) {
					refreshListener.onRelease();
				}
			} else {
				// A tap with no decided gesture reports onSwipe with its duration and release
				// point, unless a long-press refresh already handled this press.
				if (!isHorizontal && !gestureDecided && refreshListener != null) {
					if (refreshPending) {
						refreshPending = false;
					} else {
						refreshListener.onSwipe(elapsedTime, event.getX(), y);
					}
				}
			}
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * Ignored while a snap runs. Duration scales with distance, one screen height taking 400 ms,
	 * capped at 400 and raised to 100 when under 80; e.g. 300px on a 1200px screen gives 100 ms,
	 * and 90px gives 30, then 100. Passing finished makes it 0.
	 */
	public void snapToScreen(int screen,boolean finished) {
		if (scrolling)
			return;

		int toY = screen == 0 ? 0 : screen == 1 ? -DisplayConstants.screenHeight- UiUtils.dipToPx(context, 20) : 0;
		int scrollY = getNowScrollY();
		setScrollingCacheEnabled(true);

		int delta = toY - scrollY;
		float duration = Math.abs(delta) / (float) DisplayConstants.screenHeight * 400.0f;
		curScreen = screen;

		duration = Math.min(duration, 400);
		duration = duration < 80 ? 100 : duration;
		if(finished){
			duration = 0 ;
		}

		scrolling = true;
		scroller.startScroll(0, scrollY, 0, delta, (int) duration);
		invalidate();

		if (getHandler() != null) {
			// onStateChanged is posted immediately for screen 1 and after the animation time for
			// screen 0.
			if (curScreen == 1) {
				duration = 0;
			}
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (refreshListener != null) {
							refreshListener.onStateChanged(curScreen);
						}
					}
				}, (long) duration);
		}
	}

	public int getNowScrollY() {
		return getScrollY();
	}

	@Override
	public void computeScroll() {
		if (!scroller.isFinished() && scroller.computeScrollOffset()) {
			scrollWithAlpha(scroller.getCurrX(), scroller.getCurrY(),useAlphaAnim);
			this.postInvalidate();
		} else if (scrolling) {
			finishScroll();
		}
	}

	private void finishScroll() {
		scrolling = false;
		useAlphaAnim = false;
		setScrollingCacheEnabled(false);
	}

	private int lastAlpha = 0;
	/**
	 * Reports a 0..255 alpha with each scroll step. Normally alpha grows with distance, reaching
	 * 255 at 250dp, and is saved as lastAlpha. In fade mode it goes from lastAlpha toward 255 in
	 * proportion to travel from the snap start; e.g. lastAlpha 100 and half of alphaDistance give
	 * 177.
	 */
	private void scrollWithAlpha(int x, int y,boolean isAlphaChange) {
		int alpha =0;
		if(isAlphaChange && lastAlpha< 255 && alphaDistance!=0){
			alpha = (int)(Math.abs((float)(y - scroller.getStartY()) / alphaDistance *(255 - lastAlpha))) + lastAlpha ;
		}else{
			alpha = (int)((float)Math.abs((float) y) / UiUtils.dipToPx(context,250)*255);
			lastAlpha = alpha;
		}
		alpha = alpha>255?255:alpha;
		if (refreshListener != null) {
			refreshListener.onAlphaChanged(alpha);
		}
		super.scrollTo(x, y);
	}

	private int alphaDistance = 0;
	private boolean useAlphaAnim = false;

	/**
	 * On screen 0 a pull may start only when the content is at its top: the month page for the
	 * pager, the first row visible for the list, zero scroll for the scroll view, or no content
	 * view set, checked in that order. Upward drags are never taken there; on screen 1 any
	 * vertical drag is taken.
	 */
	private void updateScrollState(float y) {
		if (curScreen == 0) {
			if (canPullToRefresh) {
				if (pagerView != null) {
					atTop = pagerView.isMonthPage();
				}else if (listView != null) {
					if (listView.getFirstVisiblePosition() == 0) {
						atTop = true;
					} else {
						atTop = false;
					}
				} else {
					if (scrollView != null) {
						if (scrollView.getScrollY() == 0) {
							atTop = true;
						} else {
							atTop = false;
						}
					} else {
						atTop = true;
					}
				}
			} else {
				atTop = false;
			}
			atBottom = false;
		} else {
			atTop = true;
			atBottom = true;
		}

	}

	public void setOnRefreshListener(OnRefreshListener o) {
		refreshListener = o;
	}

	/**
	 * Turns drawing caches of visible children on for a drag or snap and off when the snap
	 * finishes.
	 */
	private void setScrollingCacheEnabled(boolean enabled) {
		final int size = getChildCount();
		for (int i = 0; i < size; ++i) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.setDrawingCacheEnabled(enabled);
			}
		}
	}

	public interface OnRefreshListener {
		public void onRefresh();

		public void onSwipe(long elapsedTime, float xPosition, float yPosition);

		public void onRelease();

		public void onStateChanged(int currentScreen);

		public void onSwipeRight();

		public void onSwipeLeft();

		public void onAlphaChanged(int alpha);
	}

	public boolean getIsScrolling() {
		return !scroller.isFinished();
	}

	public int getCurScreen() {
		return curScreen;
	}
}
