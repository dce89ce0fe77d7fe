/*
 * Switches between a month page and a day page by scrolling this RelativeLayout's own content
 * vertically. Children tagged "month", "monthShadow" and "day" are positioned by hand; page 0 sits
 * at scrollY 0 and page 1 at scrollY maxScroll, where the day view covers the month. onMeasure and
 * onLayout recompute contentBottom and maxScroll from the location setting. Touch moves are
 * checked against touchSlop to decide on a vertical drag, which moves the content directly;
 * release snaps to a page through animateToPage and the Scroller, stepped by computeScroll until
 * onScrollFinished. The optional FlipWeekView follows the scroll ratio and is kept on top, and the
 * data list's scrolling is switched so a vertical gesture goes to either the list or the pager.
 */
package cn.ralvitor.ecalendar.common;

import com.analytics.agent.AnalyticsTracker;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import cn.ralvitor.ecalendar.MainDataListController;
import cn.ralvitor.ecalendar.MonthViewController;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class VerticalPagerView extends RelativeLayout {

	private Scroller scroller = null;// 滑动控件
	private Context context;// 上下文

	private int viewWidth;// 界面宽度
	private int viewHeight;// 界面高度

	private int touchSlop;// 识别为滑动的最小距离

	private float downX;// 按下时横坐标
	private float downY;// 按下时纵坐标

	private boolean canSwipeUp;// 能否上滑
	private boolean canSwipeDown;// 能否下滑

	private int contentBottom;// 月视图底部的坐标（相对于PagerView上边缘）
	/**
	 * Subtracted from the full height to get contentBottom when viewMode is 1.
	 */
	private int monthHeight;
	private int shadowHeight;// 阴影高度
	/**
	 * Added to a fixed 282 dp to get contentBottom in every other viewMode.
	 */
	private int dayHeaderHeight;
	private int dayOffset;// 日视图与月视图重叠的高度
	private int maxScroll;// 最大滑动高度

	private int viewMode = 0;// 日历显示模式（设置项）

	private CalendarSettings settings;

	private boolean isDragging = false;// 是否正在滑动
	private boolean gestureDecided = false;// 是否已经判定滑动为水平还是垂直
	/**
	 * Captured from the first height spec this view receives and reused for the children's height
	 * specs afterwards.
	 */
	private int measureMode = 0;// 测量模式

	// 当前状态
	private int currentPage = 0;// 当前页
	private int scrollStartY = 0;// 拖动开始时的滚动Y
	private boolean scrolling = false;// 是否在滚动

	// 子view
	private MonthViewController mainMonthView = null;
	private MainDataListController mainDataListView = null;
	private View dayView = null;// 日界面View
	private View monthView = null;// 月界面View
	private View monthShadowView = null;// 阴影界面View

	private FlipWeekView flipWeekView = null;

	private PageChangeListener pageChangeListener;// 页面切换监听器
	
	private boolean firstLayout = true;// 是否是第一次布局
	/**
	 * Starts at -1 so the first bringPageToFront call always reorders the children.
	 */
	private int frontPage = -1;

	public VerticalPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// 滑动
		scroller = new Scroller(context, new DecelerateInterpolator());

		// The starting page comes from the last saved screen and is reported to analytics as a
		// month or day decision.
		currentPage = CalendarPreferences.getInstance(this.context)
				.getLastMonthScreen();
		if (currentPage == 0) {
			AnalyticsTracker.trackEvent(this.context, "decision", "cal_month");
		} else {
			AnalyticsTracker.trackEvent(this.context, "decision", "cal_day");
		}
		// Raw pixels, not dp.
		touchSlop = 10;
		dayOffset = UiUtils.dipToPx(context, 70);
		monthHeight = UiUtils.dipToPx(context, 50);
		shadowHeight = UiUtils.dipToPx(context, 8);
		settings = CalendarSettings.getInstance(this.context);
		dayHeaderHeight = UiUtils.dipToPx(context, 28);
		viewMode = settings.getLocationStatus();
	}

	public VerticalPagerView(Context context) {
		this(context, null);
	}

	/**
	 * 重新布局并切换到月视图
	 */
	public void refreshMonthData(int date, int isUpdateState) {
		if (this.mainMonthView != null) {
			requestLayout();
			switchToPage(0);
		}
	}

	public void setMainMonthView(MonthViewController v) {
		this.mainMonthView = v;
		if (this.mainMonthView != null) {
			requestLayout();
		}
	}

	public void setMainDataListView(MainDataListController v) {
		this.mainDataListView = v;
	}

	public void setFlipWeekView(FlipWeekView v) {
		this.flipWeekView = v;
	}

	public void reloadSettings() {
		viewMode = CalendarSettings.getInstance(this.context)
				.getLocationStatus();
		requestLayout();
		switchToPage(0);
	}

	private void updateLayoutSizes() {
		int height = this.getMeasuredHeight();
		// The cached sizes refresh when unset or when the measured height changes; a width-only
		// change keeps the old viewWidth.
		if ((viewHeight == 0 || viewWidth == 0) || viewHeight != height) {
			viewWidth = this.getMeasuredWidth();
			viewHeight = this.getMeasuredHeight();
		}

		if (viewMode != 1) {
			// With the default dp values this gives 282 + 28 = 310 dp, and maxScroll = 310 - 70 =
			// 240 dp, which is 480 px at density 2.
			contentBottom = (UiUtils.dipToPx(context, 282) + dayHeaderHeight);
		} else {
			contentBottom = viewHeight - monthHeight;
		}
		// Scrolling by maxScroll lifts the day view's top, placed at contentBottom - dayOffset, up
		// to the top of this view.
		maxScroll = contentBottom - dayOffset;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateLayoutSizes();
		try {
			monthView = findViewWithTag("month");
			if (monthView != null) {
				// The month fills 0..contentBottom. The day view starts dayOffset above the
				// month's bottom and is a full view height tall, and the shadow sits just below
				// the month.
				monthView.layout(0, 0, viewWidth, contentBottom);
			}
			dayView = findViewWithTag("day");
			if (dayView != null) {
				dayView.layout(0, contentBottom - dayOffset, viewWidth,
						contentBottom - dayOffset + viewHeight);
			}
			monthShadowView = findViewWithTag("monthShadow");
			if (monthShadowView != null) {
				monthShadowView.layout(0, contentBottom, viewWidth,
						contentBottom + shadowHeight);
			}
			// On the first layout the saved page is shown at once with a zero-length scroll.
			if (firstLayout) {
				firstLayout = false;
				scrollToPageWithDuration(currentPage, 0);
				bringPageToFront(currentPage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Raises the given page's views to the top of the z-order only when the front page changes;
	 * the week view is raised last so it stays above either page.
	 */
	private void bringPageToFront(int index) {
		if (frontPage != index) {
			frontPage = index;
			if (index == 0) {
				if (monthView != null) {
					bringChildToFront(monthView);
					updateViewLayout(monthView, monthView.getLayoutParams());
				}
				if (monthShadowView != null) {
					bringChildToFront(monthShadowView);
					updateViewLayout(monthShadowView,
							monthShadowView.getLayoutParams());
				}
			} else {
				if (dayView != null) {
					bringChildToFront(dayView);
					updateViewLayout(dayView, dayView.getLayoutParams());
				}
			}
			if (flipWeekView != null) {
				bringChildToFront(flipWeekView.getView());
				updateViewLayout(flipWeekView.getView(),
						flipWeekView.getView().getLayoutParams());
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Later measure passes keep the first mode even if the parent passes a different one.
		if (measureMode == 0) {
			measureMode = MeasureSpec.getMode(heightMeasureSpec);
		}
		updateLayoutSizes();
		try {
			monthView = findViewWithTag("month");
			if (monthView != null) {
				int measuredHeightSpec = MeasureSpec.makeMeasureSpec(
						contentBottom, measureMode);
				monthView.measure(widthMeasureSpec, measuredHeightSpec);
			}

			dayView = findViewWithTag("day");
			if (dayView != null) {
				// The day view is measured at the pager's full height, matching the height it is
				// laid out with.
				int measuredHeightSpec = MeasureSpec.makeMeasureSpec(
						getMeasuredHeight(), measureMode);
				dayView.measure(widthMeasureSpec, measuredHeightSpec);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onTouchDown(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		updateSwipeFlags(ev.getY());
		gestureDecided = false;
		isDragging = false;
	}

	/**
	 * Returns true only on the move that first passes touchSlop vertically in an allowed
	 * direction. Once gestureDecided is set, later calls return false until the next down event
	 * resets it.
	 */
	public boolean checkIntercept(MotionEvent ev) {
		boolean istouch = false;
		float x = ev.getX();
		float y = ev.getY();
		if (!gestureDecided) {
			int disX = (int) Math.abs(downX - x);
			int disY = (int) Math.abs(downY - y);
			// A horizontal move on the month page settles the gesture without taking it, so the
			// month view can handle it.
			if (disX > touchSlop && currentPage == 0) {
				gestureDecided = true;
			} else if (disY > touchSlop) {
				// 垂直
				int direction = (int) (downY - y);
				// A finger moving down (y increasing) needs canSwipeUp; one moving up needs
				// canSwipeDown.
				if (direction < 0) {
					if (canSwipeUp) {
						istouch = true;
					}
				} else if (direction > 0) {
					if (canSwipeDown) {
						istouch = true;
					}
				}

				if (istouch) {
					// Re-anchoring the down point here makes the drag start from the current
					// finger position, so the content does not jump by the slop distance.
					downX = ev.getX();
					downY = ev.getY();
					scrollStartY = getNowScrollY();
					setScrollingCacheEnabled(true);
					isDragging = true;
					if (pageChangeListener != null) {
						pageChangeListener.onScrollStarted(getCurScreen());
					}
				}

				gestureDecided = true;
			} else if (disX > touchSlop) {
				gestureDecided = true;
				if (mainDataListView != null) {
					mainDataListView.setScrollEnabled(false);
				}
			}
		}
		return istouch;

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean istouch = false;
		// 上下滑动中忽略其他事件
		if (!scroller.isFinished()) {
			if (mainDataListView != null) {
				mainDataListView.setScrollEnabled(false);
			}
		} else {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onTouchDown(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				istouch = checkIntercept(ev);
				break;
			}
		}
		return istouch;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			checkIntercept(event);
			if (isDragging) {
				bringPageToFront(0);
				if (flipWeekView != null) {
					flipWeekView.getView().setVisibility(View.VISIBLE);
				}
				int direction = (int) (event.getY() - downY);

				// The content follows the finger: with scrollStartY 480 and the finger 100 px
				// below the down point, moveY is 380. The result is clamped to 0..maxScroll.
				int moveY = scrollStartY - direction;
				if (moveY < 0) {
					moveY = 0;
				} else if (moveY > maxScroll) {
					moveY = maxScroll;
				}
				scrollToOffset(0, moveY);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (isDragging) {
				int oldPage = currentPage;// 当前页面
				int direction1 = (int) (event.getY() - downY);
				// A release more than 50 px down picks the month page and more than 50 px up picks
				// the day page; anything shorter snaps back to the current page. Cancel is handled
				// like a release.
				if (direction1 > 50) {
					currentPage = 0;// 上一页面（月界面）
				} else if (direction1 < -50) {
					currentPage = 1;// 下一页面（日界面）
				}

				// immediate is true here because the drag already reported onScrollStarted.
				scrollToPage(currentPage, true, oldPage != currentPage);// 自动滚动至该界面
			}
			break;
		}
		return true;
	}

	private synchronized void scrollToPage(int page, boolean immediate,
			boolean changeState) {
		animateToPage(page, immediate, changeState, -1);
	}

	private synchronized void animateToPage(int page, boolean immediate,
			boolean changeState, int duration) {
		// A request made while an animation is still marked as running is dropped, so neither the
		// page nor the listeners change.
		if (scrolling) {
			return;
		}
		if (!immediate && pageChangeListener != null) {
			pageChangeListener.onScrollStarted(getCurScreen());// 切换监听
		}
		int endY = 0;
		if (page == 0) {// 上一页面（月界面）
			if (flipWeekView != null) {
				flipWeekView.getView().setVisibility(View.VISIBLE);
			}
		} else if (page == 1) {// 下一页面（日界面）
			endY = maxScroll;
		}

		int startY = getNowScrollY();
		setScrollingCacheEnabled(true);
		int disY = endY - startY;
		// 滑动时长
		float avgSpeed = Math.abs(disY) / (float) maxScroll * 350f;
		currentPage = page;
		if (changeState && pageChangeListener != null) {
			pageChangeListener.onPageSwitching(getCurScreen());
		}
		float cost = Math.min(avgSpeed, 350);
		if (cost < 80) {
			cost = 100;
		}
		scrolling = true;
		// A negative duration uses the computed cost; a given duration, such as 0 from the first
		// layout, replaces it.
		if (duration < 0) {
			scroller.startScroll(0, startY, 0, disY, (int) cost);
		} else {
			scroller.startScroll(0, startY, 0, disY, duration);
		}
		invalidate();
	}

	/**
	 * 切换到page页面
	 * 
	 * @param page
	 */
	public void switchToPage(int page) {
		bringPageToFront(0);
		// The month page is raised first, so it is drawn above the day view during the animation.
		scrollToPage(page, false, currentPage != page);
	}

	public void scrollToPageWithDuration(int page, int duration) {
		animateToPage(page, false, currentPage != page, duration);
	}

	public boolean isAnimating() {
		return scrolling;
	}

	/**
	 * 获取拖动高度
	 * 
	 * @return
	 */
	public int getNowScrollY() {
		return getScrollY();
	}

	@Override
	public void computeScroll() {
		// Each frame moves the content and asks for another frame. When the scroller has finished,
		// the scrolling flag makes onScrollFinished run once per animation.
		if (!scroller.isFinished() && scroller.computeScrollOffset()) {
			scrollToOffset(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else if (scrolling) {
			onScrollFinished();
		}
	}

	private void onScrollFinished() {
		scrolling = false;
		setScrollingCacheEnabled(false);
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(currentPage);
		}
		// The week view is hidden on the day page and shown again when a drag moves the content or
		// an animation heads back to the month page.
		if (currentPage == 1 && flipWeekView != null) {
			flipWeekView.getView().setVisibility(View.GONE);
		}
		bringPageToFront(currentPage);
	}

	private void scrollToOffset(int x, int y) {
		super.scrollTo(x, y);
		if (y <= maxScroll) {
			// The ratio runs from 1 at the month page to 0 at the day page: y 120 with maxScroll
			// 480 gives 0.75.
			float calWeekRatio = 1.0f - (float) y / (float) maxScroll;
			if (flipWeekView != null) {
				flipWeekView.scrollByOffset(calWeekRatio, y);
			}
		}
	}

	/**
	 * Reads downY rather than touchY, so onTouchDown must store the down position before calling
	 * it.
	 */
	private void updateSwipeFlags(float touchY) {
		if (currentPage == 0) {
			canSwipeUp = true;
			canSwipeDown = true;
			if (mainDataListView != null) {
				mainDataListView.setScrollEnabled(false);
			}
		} else if (currentPage == 1) {
			// On the day page, a down inside the top dayOffset pixels lets the pager take a
			// downward drag only if list scrolling was on, and flips the list's scrolling to the
			// opposite state. Lower down, list scrolling is switched on after its previous state
			// is read.
			if (downY < dayOffset) {
				if (mainDataListView != null) {
					canSwipeUp = mainDataListView.isScrollEnabled();
					mainDataListView.setScrollEnabled(canSwipeUp ? false : true);
				} else {
					canSwipeUp = true;
				}
			} else {
				if (mainDataListView != null) {
					canSwipeUp = mainDataListView.isScrollEnabled();
					mainDataListView.setScrollEnabled(true);
				} else {
					canSwipeUp = true;
				}
			}
			// On the day page, upward drags are never taken by the pager.
			canSwipeDown = false;
		}
	}

	/**
	 * 获取当前页面 <br>
	 * 0：月视图；1：日视图
	 * 
	 * @return
	 */
	public int getCurScreen() {
		return currentPage;
	}

	/**
	 * 设置切换页面监听器
	 * 
	 */
	public void setOnPageChangeListener(PageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	/**
	 * Children that are GONE are skipped.
	 */
	private void setScrollingCacheEnabled(boolean enabled) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View layout = getChildAt(i);
			if (layout.getVisibility() != View.GONE) {
				layout.setDrawingCacheEnabled(enabled);
			}
		}
	}

	/**
	 * 是否处于月视图状态
	 * 
	 * @return
	 */
	public boolean isMonthPage() {
		if (getCurScreen() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Callbacks for vertical page scrolling and page changes.
	 */
	public interface PageChangeListener {

		/**
		 * Called when scrolling to the page that was finally chosen has
		 * finished.
		 * 
		 * @param page
		 *            Page index that is now shown.
		 */
		public void onPageSelected(int page);

		/**
		 * Called when a drag or a programmatic scroll starts.
		 * 
		 * @param page
		 *            Page index the scroll starts from.
		 */
		public void onScrollStarted(int page);

		/**
		 * Called when a scroll to a different page begins.
		 * 
		 * @param page
		 *            Page index being switched to.
		 */
		public void onPageSwitching(int page);
	}
}
