/*
 * A RecyclerView that keeps drag gestures from its parent and hands them back in three cases. The
 * first is when the horizontal movement has not passed the touch slop. The second is when the list
 * shows its first item at the start and the finger moves right. The third is when it shows its
 * last item at the end and the finger moves left. Start and end are judged by comparing child
 * edges with the padding captured on touch down.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomRecyclerView extends RecyclerView {
	private float downX;
	private float downY;

    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int touchSlop;

	public CustomRecyclerView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public CustomRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public CustomRecyclerView(Context context, AttributeSet attrs,
							  int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Claims the gesture at the start of every event, and the handlers below can still release
		// it while handling that same event.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
            paddingLeft = getPaddingLeft();
            paddingRight = getPaddingRight();
            getParent().requestDisallowInterceptTouchEvent(true);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// The move is still within the slop horizontally, so the parent may take the gesture,
			// for example to scroll vertically.
			if (!(Math.abs(ev.getX() - downX) > touchSlop)) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
		}
		return super.onInterceptTouchEvent(ev);
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float diffX = Math.abs(ev.getX() - downX);
			float diffY = Math.abs(ev.getY() - downY);
			if (diffX > touchSlop) {
				if (getChildCount() > 0) {
					// The first attached child sits exactly at the left padding only when the
					// content is scrolled fully to the start. The adapter-position check confirms
					// that this child is item 0.
					int currX = getChildAt(0).getLeft();
					int viewChildWidth = getChildAt(getChildCount() - 1).getRight();
					if (paddingLeft == currX) {
						if (ev.getX() > downX) {
							if (getChildAdapterPosition(getChildAt(0)) == 0 && diffY < (touchSlop * 2)) {
								getParent().requestDisallowInterceptTouchEvent(false);
							}
						}
					}
					// At the end, the gap between the last child's right edge and the view's right
					// edge equals the right padding. With a width of 1080 and padding of 24, the
					// last child must end at 1056.
					if (paddingRight == getWidth() - viewChildWidth) {
						if (ev.getX() < downX) {
							// Vertical drift must stay under twice the slop for the end hand-off,
							// and an adapter must be set when this runs.
							if (getChildAdapterPosition(getChildAt(getChildCount() - 1)) == getAdapter().getItemCount() - 1 && diffY < (touchSlop * 2)) {
								getParent().requestDisallowInterceptTouchEvent(false);
							}
						}
					}
				}
			} else {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
		}

		return super.onTouchEvent(ev);
	}
}
