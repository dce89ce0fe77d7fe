/*
 * Horizontal paging banner that places its children side by side and shows one page at a time by
 * scrolling the view itself. scrollToPage snaps to a page with a Scroller animation, which
 * computeScroll steps through. Touch handling drags the content, decides on release whether to
 * move by one page, and treats a near-still release as a click. autoScrollTask sends message 2 to
 * scrollHandler every adIntervalMillis to advance and wrap around; scrollHandler also forwards
 * page changes (4) and clicks (3) to the PageListener. setParentViews lets the view stop an
 * enclosing ViewGroup or ListView from taking over its horizontal drags.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Scroller;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AppAdBean;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class BannerAppsView extends ViewGroup {
	private Context context;
	private Scroller scroller;
	/**
	 * The first onMeasure, when the width is first known, scrolls to currentIndex and reports it,
	 * then clears this flag.
	 */
	private boolean firstLayout = true;
	private int currentIndex = 0;
	/**
	 * Finger x recorded in onInterceptTouchEvent on ACTION_DOWN; onTouchEvent measures drags and
	 * taps against it.
	 */
	float downX = 0;
	float startPosition = 0;
	/**
	 * Pixels already applied by scrollBy during the current drag. scrollToPage adds it to the page
	 * offset to find the real start position, then resets it to 0.
	 */
	private int scrollDelta = 0;
	private int touchSlop;
	private ViewGroup parentGroup;
	private ListView parentListView;
	private int pageCount = 0;
	private long adIntervalMillis = 3000;
	private boolean paused = false;
	/**
	 * canScrollForward allows drags with deltaX <= 0, toward lower pages; canScrollBack allows
	 * deltaX >= 0, toward higher pages. The initial values match page 0.
	 */
	private boolean canScrollForward = false;
	private boolean canScrollBack = true;
	/**
	 * Each run sends one advance message and reschedules itself. Callers remove any pending copy
	 * before posting, so only one chain runs.
	 */
	Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			if (!paused) {
				scrollHandler.sendEmptyMessage(2);
				scrollHandler.postDelayed(this, adIntervalMillis);
			}
		}
	};
	Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2: {//自动滚动下一个
					// Wraps past the last page; with 3 pages, index 2 advances to 0.
					int next = currentIndex + 1;
					if (next > pageCount - 1) {
						next = 0;
					}
					scrollToPage(next, 1);
					break;
				}
				case 3: {//点击广告
					((AdImageFrame) getChildAt(currentIndex)).getAdLayout().trackClick();
					if (indicatorListener != null) {
						indicatorListener.onPageClicked(msg.arg2);
					}
					break;
				}
				case 4: {//滚动到指定位置
					if (indicatorListener != null) {
						indicatorListener.onPageChanged(msg.arg2);
					}
					break;
				}
			}


		}
	};

	public BannerAppsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		scroller = new Scroller(getContext());
		touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
	}

	public BannerAppsView(Context context) {
		super(context);
		this.context = context;
		scroller = new Scroller(getContext());
		touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
	}

	public void setParentViews(ViewGroup group, ListView listView) {
		parentGroup = group;
		parentListView = listView;
	}

	private void setScrollFlags(boolean forward, boolean back) {
		canScrollForward = forward;
		canScrollBack = back;
	}

	public void setADLongTime(long millis) {
		adIntervalMillis = millis;
	}

	/**
	 * 停止自动滚动
	 */
	public void stopAutoScroll() {
		scrollHandler.removeCallbacks(autoScrollTask);
	}

	/**
	 * 开始自动滚动
	 */
	public void startAutoScroll() {
		scrollHandler.removeCallbacks(autoScrollTask);
		scrollHandler.postDelayed(autoScrollTask, adIntervalMillis);
	}

	/**
	 * Rebuilds one AdImageFrame per bean and starts each image load on the given executor. If the
	 * old index is now past the end, the view jumps there without animation: index 4 with 3
	 * banners becomes 2 and scrolls to 2 × width, and an empty list gives 0. Auto-scroll then
	 * restarts from a full interval.
	 */
	public void setBanners(ArrayList<AppAdBean> lstData, ExecutorService executorService) {
		removeAllViews();
		pageCount = lstData.size();
		for (int i = 0; i < pageCount; i++) {
			AppAdBean bean = lstData.get(i);
			AdImageFrame frame = new AdImageFrame(context);
			frame.initViews();
			addView(frame);
			ETADLayout adLayout = frame.getAdLayout();
			if (adLayout != null) {
				adLayout.setAdParams(bean.id, 9, 0);
				adLayout.setAdPosition("", "1", "0");
			}
			frame.loadImage(bean.imageUrl, executorService);
		}
		if (currentIndex > pageCount - 1) {
			scroller.abortAnimation();
			currentIndex = Math.max(0, pageCount - 1);
			scrollDelta = 0;
			scrollTo(currentIndex * getWidth(), 0);
			setScrollFlags(currentIndex != 0, currentIndex != pageCount - 1);
			if (indicatorListener != null) {
				indicatorListener.onPageChanged(currentIndex);
			}
		}
		scrollHandler.removeCallbacks(autoScrollTask);
		scrollHandler.postDelayed(autoScrollTask, adIntervalMillis);
	}

	/**
	 * Replaces all pages with one frame showing R.drawable.blank; pageCount and the auto-scroll
	 * schedule are left as they were.
	 */
	public void showPlaceholder() {
		removeAllViews();
		AdImageFrame frame = new AdImageFrame(context);
		ImageView imageView = new ImageView(context);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(layoutParams);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		frame.addView(imageView, layoutParams);
		imageView.setImageResource(R.drawable.blank);
		addView(frame);
	}

	public interface PageListener {
		void onPageChanged(int pageIndex);

		void onPageClicked(int pageIndex);
	}

	private PageListener indicatorListener;

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the timer and lets every AdImageFrame child run its own detach handling.
		scrollHandler.removeCallbacks(autoScrollTask);
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child instanceof AdImageFrame) {
				((AdImageFrame) child).onDetached();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Page offsets are multiples of the view's width, so the width must be fixed.
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("Workspace can only be EXACTLY mode.");
		}
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		final int count = getChildCount();
		// Children are half as tall as the view is wide
		int heightSpec = MeasureSpec.makeMeasureSpec(width / 2, heightMode);
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightSpec);
		}
		if (firstLayout) {
			// Starts on the current page now that the width is known, and tells the listener which
			// page is shown.
			scrollTo(currentIndex * width, 0);
			firstLayout = false;
			if (indicatorListener != null) {
				indicatorListener.onPageChanged(currentIndex);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		// Visible children are placed left to right at their measured widths, so page i starts at
		// i × width when each child is as wide as the view.
		int childLeft = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == VISIBLE && indicatorListener != null) {
			indicatorListener.onPageChanged(currentIndex);
		}
	}

	@Override
	public void computeScroll() {
		// Applies each step of the snap animation and requests another frame until the Scroller
		// reports it has finished.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		float x = event.getX();
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				downX = x;
				scrollHandler.removeCallbacks(autoScrollTask);
				break;
			}
		}
		// Always returns false, so children still get the gesture; this method only records the
		// down position, stops any snap, and pauses auto-scroll.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		float x = event.getX();
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				scrollHandler.removeCallbacks(autoScrollTask);
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				int toScreen = 0;
				// Snaps one page when the drag passes a fifth of the width. Example: width 1000 on
				// page 1, scrollX 1250 is beyond 1200, so it goes to page 2; scrollX 1150 stays on
				// page 1. scrollToPage clamps the result.
				if (getScrollX() > (currentIndex * getWidth() + getWidth() / 5)) {
					toScreen = currentIndex + 1;
				} else if (getScrollX() < (currentIndex * getWidth() - getWidth() / 5)) {
					toScreen = currentIndex - 1;
				} else {
					toScreen = currentIndex;
				}
				scrollToPage(toScreen, 1);
				// A release within 5 px of the down position counts as a click. It is sent after
				// scrollToPage, so it carries the index after the snap.
				if (Math.abs(x - downX) < 5 && action == MotionEvent.ACTION_UP) {
					Message message = new Message();
					message.what = 3;
					message.arg2 = currentIndex;
					scrollHandler.sendMessage(message);
				}
				scrollHandler.postDelayed(autoScrollTask, adIntervalMillis);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// A single page cannot be dragged, so the gesture is declined.
				if (pageCount == 1) {
					setScrollFlags(false, false);
					requestDisallowInterceptTouchEvent(false);
					return false;
				}
				if (parentListView != null) {
					float mLastmotionx = event.getX();
					// After the finger moves more than twice the touch slop, the ListView is told
					// not to intercept, so vertical list scrolling does not take over.
					if (Math.abs(mLastmotionx - downX) > touchSlop * 2) {
						parentListView.requestDisallowInterceptTouchEvent(true);
					}
				}

				int deltaX = (int) (downX - x);
				int endPageIndex = pageCount - 1;
				if (parentGroup != null) {
					// At the first or last page, a drag toward the outside lets the parent take
					// the gesture; any other drag keeps it here.
					if ((currentIndex == endPageIndex && deltaX >= 0) || (currentIndex == 0 && deltaX <= 0)) {
						parentGroup.requestDisallowInterceptTouchEvent(false);
					} else {
						parentGroup.requestDisallowInterceptTouchEvent(true);
					}
				}

				// deltaX is positive when the finger moves left. scrollBy applies only the change
				// since the last move: downX 500 and x 450 give deltaX 50 and scroll 50; x 430
				// next gives deltaX 70 and scrolls 20 more.
				if (canScrollForward && deltaX <= 0 || canScrollBack && deltaX >= 0) {
					scrollBy(deltaX - scrollDelta, 0);
					scrollDelta = deltaX;
				} else {
					return false;
				}
				break;
			}
		}
		return true;
	}

	public void scrollToPage(int index, int durationFactor) {
		// The target is clamped to the existing children. The animation starts from the current
		// page offset plus the drag offset and lasts |delta| × durationFactor ms. Example: width
		// 1000, page 1 with scrollDelta 250, target 2 gives start 1250, delta 750 and 750 ms.
		int newIndex = Math.max(0, Math.min(index, getChildCount() - 1));
		int newX = newIndex * getWidth();
		int delta = newX - (currentIndex * getWidth() + scrollDelta);
		scroller.startScroll(currentIndex * getWidth() + scrollDelta, 0, delta, 0, Math.abs(delta) * durationFactor);
		// The listener hears about the change, through message 4, only when the page really
		// changes.
		if (currentIndex != newIndex) {
			currentIndex = newIndex;
			Message message = new Message();
			message.what = 4;
			message.arg2 = currentIndex;
			scrollHandler.sendMessage(message);
		}
		scrollDelta = 0;
		canScrollForward = !(currentIndex == 0);
		canScrollBack = !(currentIndex == pageCount - 1);
		invalidate();
	}

	public void setIndicatorListener(PageListener listener) {
		indicatorListener = listener;
	}

}
