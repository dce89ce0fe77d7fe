/*
 * Extends ScrollView to report every scroll change and, after the finger lifts, the moment
 * scrolling settles, together with the last drag direction. onTouchEvent records the direction on
 * each move. On up or cancel, a Handler polls getScrollY every 5 ms until two reads match, then
 * calls onScrollStateChanged. Separately, dispatchTouchEvent tracks whether a drag begins at the
 * top or bottom edge and shifts the single child by an offset derived from the drag distance. On
 * release it animates the child back to the bounds captured in onLayout.
 */
package cn.ralvitor.ecalendar.tools.astro;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView{

	public interface ScrollViewListener{
		void onScrollChanged2(View scrollView, int x, int y, int oldx, int oldy);

		void onScrollStateChanged(boolean scrollingDown, int y);
	}

	private ScrollViewListener scrollListener;

	/**
	 * True when the last move had the finger's y increasing.
	 */
	private boolean movingDown = false;

	private Handler scrollHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each message compares the current scroll with the last one read. A change means
			// scrolling continues, so the message re-posts itself; a match means scrolling
			// stopped. For example, reads of 300, 340, 340 fire the listener once with y 340.
			if (msg.what == 1){
				int scrollY = getScrollY();
				if (lastScrollY != scrollY){
					lastScrollY = scrollY;
					scrollHandler.sendEmptyMessageDelayed(1, 5);
				}else{
					scrollHandler.removeMessages(1);
					if (scrollListener != null){
						scrollListener.onScrollStateChanged(movingDown, scrollY);
					}
				}
			}
		}
	};

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		this.scrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollListener != null){
			scrollListener.onScrollChanged2(this, x, y, oldx, oldy);
		}
	}

	/**
	 * the last observed scroll position
	 */
	private int lastScrollY;
	private float lastTouchY;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// check if the view has stopped scrolling
			if (lastScrollY != 0 || getScrollY() != 0){
				scrollHandler.sendEmptyMessageDelayed(1, 5);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float delta = event.getY() - lastTouchY;
			// A zero delta counts as not moving down.
			if (delta > 0){
				movingDown = true;
			}else{
				movingDown = false;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/** The default child of scroll view */
	private View contentView;

	/** Y coordinate where the current drag started */
	private float downY;

	private Rect contentRect = new Rect();

	private boolean atTop = false;

	private boolean atBottom = false;

	private boolean pulled = false;

	/* get the location and size of contentView */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (contentView != null) {
			// Saved as the rest bounds the child returns to on release.
			contentRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the first child is tracked, in line with ScrollView holding a single child.
		if (getChildCount() > 0) contentView = getChildAt(0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (contentView == null) {
			return super.dispatchTouchEvent(ev);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			atTop = this.isAtTop();
			atBottom = this.isAtBottom();
			downY = ev.getY();
			break;

		case MotionEvent.ACTION_UP:
			// move the content back to its original position
			if (pulled) {
				// The animation runs from the child's current top to its rest top, while layout
				// snaps the real bounds back at once.
				TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, contentView.getTop(), contentRect.top);
				translateAnimation.setDuration(300);
				contentView.startAnimation(translateAnimation);
				contentView.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);
				atTop = false;
				atBottom = false;
				pulled = false;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			/*
			 * If neither at the top nor at the bottom, restart
			 * tracking the drag from the current position
			 */
			if (!atTop && !atBottom) {
				// Resetting downY here means the pull distance is measured from where the drag
				// first reaches an edge, not from the original touch.
				downY = ev.getY();
				atTop = isAtTop();
				atBottom = isAtBottom();
				break;
			}

			int deltaY = (int) (ev.getY() - downY);

			// The pull is applied only outward from an edge: down at the top, up at the bottom, or
			// either way when both edge checks hold.
			if (atTop && deltaY > 0 || atBottom && deltaY < 0 || atBottom && atTop) {
				int offsetY = (int) (0.0F * deltaY);
				contentView.layout(contentRect.left, contentRect.top + offsetY, contentRect.right, contentRect.bottom + offsetY);
				pulled = true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** judge whether the ScrollView is at the top */
	private boolean isAtTop() {
		// Also true when the content ends above the viewport's bottom reach, e.g. content 500 px
		// high in an 800 px view at scroll 0.
		return getScrollY() == 0 || contentView.getHeight() < getHeight() + getScrollY();
	}

	/** judge whether the ScrollView is at the bottom */
	private boolean isAtBottom() {
		// For example, with content 2000 px high in an 800 px view, this becomes true once scrollY
		// reaches 1200.
		return contentView.getHeight() <= getHeight() + getScrollY();
	}
}
