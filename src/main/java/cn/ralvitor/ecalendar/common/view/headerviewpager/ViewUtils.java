/*
 * Static view helpers with no shared state. One pair applies and reads a vertical scroll by one of
 * three mechanisms picked by an int type: top margin, translationY or scrollY. setViewScroll and
 * getViewScroll use the same type codes and signs, so a value written with one reads back with the
 * other. The rest clamp floats, read screen metrics, synthesize touch events and top up lists.
 */
package cn.ralvitor.ecalendar.common.view.headerviewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ViewUtils {

	public static int subtract(int xxx, int yyy) {
		int val = xxx - yyy;

		return val;
	}

	/**
	 * Type 0 sets a negated topMargin (FrameLayout params only), 1 a negated translationY, 2
	 * scrollTo. Returns true only when something was set; types 0 and 2 return false when the
	 * value is already in place, e.g. scroll 30 with topMargin already -30.
	 */
	@SuppressLint("NewApi")
	public static boolean setViewScroll(final View view, final int scroll, int type) {
		boolean success = false;
		if (view != null) {
			switch (type) {
			case 0: // top margin
				int scrollVal = -scroll;
				ViewGroup.LayoutParams lp = view.getLayoutParams();

				if (lp instanceof FrameLayout.LayoutParams) {
					FrameLayout.LayoutParams paramsFl = (FrameLayout.LayoutParams) lp;
					if (scrollVal != paramsFl.topMargin) {
						paramsFl.topMargin = scrollVal;
						view.requestLayout();
						success = true;
					}
				}

				break;
			case 1: // translationY
				view.setTranslationY(-scroll);
				success = true;
				break;
			case 2: // scrollY
				if (scroll != view.getScrollY()) {
					view.scrollTo(0, scroll);
					success = true;
				}
				break;
			default:
				break;
			}
		}
		return success;
	}

	/**
	 * Inverse of setViewScroll for the same type: a topMargin of -30 reads as 30. Non-FrameLayout
	 * params, an unknown type or a null view give 0.
	 */
	@SuppressLint("NewApi")
	public static float getViewScroll(final View view, int type) {
		float y = 0;
		if (view != null) {
			switch (type) {
			case 0: // top margin
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				if (lp instanceof FrameLayout.LayoutParams) {
					y = -((FrameLayout.LayoutParams) lp).topMargin;
				}
				break;
			case 1: // translationY
				y = view.getTranslationY();
				break;
			case 2: // scrollY
				y = view.getScrollY();
				break;
			default:
				break;
			}
		}
		return y;
	}

	/**
	 * If min exceeds max the value comes back unchanged; otherwise it is pinned into range, e.g.
	 * clamp(5, 0, 3) gives 3.
	 */
	public static float clamp(float value, float min, float max) {
		float result = value;
		if (min > max) {
			result = value;
		} else {
			result = Math.min(Math.max(result, min), max);
		}
		return result;
	}

	public static int getScreenWidth(final Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	public static int getScreenHeight(final Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	/**
	 * Dispatches a synthetic ACTION_CANCEL at (0, 0) so the view drops any gesture in progress,
	 * then recycles the event.
	 */
	public static void sendCancelEvent(final View view) {
		final long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Replays ev's position and meta state as a fresh event with the given action and the current
	 * time, and returns whether the view consumed it.
	 */
	public static final boolean dispatchEvent(View view, MotionEvent ev, int action) {
		final long now = SystemClock.uptimeMillis();
		MotionEvent evv = MotionEvent.obtain(now, now, action, ev.getX(), ev.getY(), ev.getMetaState());
		boolean result = view.dispatchTouchEvent(evv);
		evv.recycle();

		return result;
	}

	/**
	 * Appends no-arg instances of clazz until the list holds count items. A list already that long
	 * is untouched, and a reflection failure stops with the items added so far.
	 */
	public static <T> void fillList(ArrayList<T> list, int count, Class<T> clazz) {
		if (list == null) {
			list = new ArrayList<>();
		}

		int rest = count - list.size();
		if (rest > 0) {
			list.ensureCapacity(count);
			try {
				while (rest > 0) {
					list.add(clazz.newInstance());
					rest--;
				}
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
