/*
 * ViewPager whose page swipes can be switched off entirely. In custom mode, swipes may start only
 * in the outer strips at each side, each 1/scrollableSize of the screen width.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.ralvitor.ecalendar.common.DisplayConstants;
import cn.ralvitor.ecalendar.ScrollControl;

public class SetScrollableViewPage extends ViewPager implements ScrollControl {
	private float downX;
	private int scrollableSize = 8;
	private int screenWidth;
	private boolean customScroll = false;
	private boolean canScroll = true;

	public SetScrollableViewPage(Context context) {
		super(context);
		initScreenWidth();
	}

	public SetScrollableViewPage(Context context, AttributeSet attr) {
		super(context, attr);
		initScreenWidth();
	}

	private void initScreenWidth() {
		screenWidth = DisplayConstants.screenWidth;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		// When scrolling is off nothing is intercepted, so children get every touch.
		if (canScroll) {
			if (customScroll) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = ev.getX();
					// Downs in the middle band return before reaching ViewPager; e.g. width 1080
					// and size 8 leave 135..945 to the children.
					if (downX >= screenWidth * 1.0f / scrollableSize && downX <= screenWidth * (scrollableSize - 1) * 1.0f / scrollableSize) {
						return result;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Moves of a gesture that started in the middle are not intercepted either.
					if (downX >= screenWidth * 1.0f / scrollableSize && downX <= screenWidth * (scrollableSize - 1) * 1.0f / scrollableSize) {
						return result;
					}
					break;
				default:
					break;
				}
				result = super.onInterceptTouchEvent(ev);
			} else {
				result = super.onInterceptTouchEvent(ev);
			}
		}

		return result;
	}

	public void setScrollableSize(int size) {
		scrollableSize = size;
	}

	public void setCustomScroll(boolean isCustom) {
		customScroll = isCustom;
	}
	
	@Override
	public void setCanScroll(boolean isCanScroll) {
		canScroll = isCanScroll;
	}

}
