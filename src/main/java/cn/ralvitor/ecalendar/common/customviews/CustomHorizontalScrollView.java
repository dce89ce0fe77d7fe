/*
 * A horizontal scroll view that shares drag gestures with its parent and reports swipes. On touch
 * down it claims the gesture. It gives the gesture back when a move is mainly vertical, or when
 * the content is already at one end and the finger keeps pulling past it. Moves that stay within
 * the content record a swipe direction. On release or cancel, a "scr-swipe" event with that
 * direction, the path and the components strings is sent through PeacockManager, but only if a
 * path has been set.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.psea.sdk.PeacockManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理 HorizontalScrollView 与父容器的上下左右滑动冲突，滑到头时把手势交给父容器
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
	/**
	 * Where the current gesture started. It is set only in onInterceptTouchEvent on ACTION_DOWN
	 * and is read by both handlers.
	 */
	private float downX;
	private float downY;
	private int touchSlop;
	private int delaWidth;
	/**
	 * 0 while no direction has been recorded, 1 after a move to the left and 2 after a move to the
	 * right. It is reset on every release or cancel.
	 */
	private int scrollDirection = 0;
	private String path = "";
	private String components = "";

	public CustomHorizontalScrollView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float diffX = Math.abs(ev.getX() - downX);
			float diffY = Math.abs(ev.getY() - downY);
			// && binds tighter than ||. The gesture is released when it is mostly vertical with
			// both axes past the slop, or when it is vertical past the slop while the horizontal
			// move stays under it. With a slop of 8, a move of 3 across and 20 down releases it.
			if (diffY > diffX && diffY > touchSlop && diffX > touchSlop || diffY > touchSlop && diffX < touchSlop ) {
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
			int currX = getScrollX();
			int shellWidth = getWidth();
			// This needs at least one child. The measured width of the first child is taken as the
			// width of the scrollable content.
			int viewChildWidth = getChildAt(0).getMeasuredWidth();
			
			boolean flagLeft = true;
			boolean flagRight = true;
			if (currX == 0) {
				if(((diffX > diffY && diffY > touchSlop && diffX > touchSlop) || (diffX > touchSlop && diffY < touchSlop))
						&& (ev.getX() - downX > 0)){//在开始位置向右滑动，将手势交给父类处理
					getParent().requestDisallowInterceptTouchEvent(false);
					flagLeft = false;
				}
			}
			// At the right end, the scroll offset plus the view width equals the content width
			// plus delaWidth. With content 1000, view 400 and delaWidth 0, this happens at a
			// scroll offset of 600.
			if(currX + shellWidth == viewChildWidth + delaWidth){
				if(((diffX > diffY && diffY > touchSlop && diffX > touchSlop) || (diffX > touchSlop && diffY < touchSlop))
						&& (ev.getX() - downX < 0)){//在结束位置向左滑动，将手势交给父类处理
					getParent().requestDisallowInterceptTouchEvent(false);
					flagRight = false;
				}
			}
			// A direction is recorded only when neither end handed the gesture over during this
			// move. It keeps the last value seen before release.
			if(flagLeft && flagRight) {
				if(ev.getX() - downX > 0) {
					scrollDirection = 2;
				} else if(ev.getX() - downX < 0) {
					scrollDirection = 1;
				}
			}
		} else if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// A swipe is reported only if some move set a direction and setPathAndComponents
			// supplied a non-empty path.
			if(scrollDirection != 0 && !TextUtils.isEmpty(path)) {
				JSONObject args = new JSONObject();
				try {
					args.put("path", path);
					if(scrollDirection == 1) {
						args.put("orient", "1");
					}  else {
						args.put("orient", "2");
					}
					args.put("components", components);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				UiUtils.log("peacock---->args:" + args);
				PeacockManager.getInstance(ApplicationManager.appContext, AppPaths.EXIT_PAGE_DIR)
						.onEvent(ApplicationManager.appContext, "scr-swipe",  args);
			}
			scrollDirection = 0;
		}
		
		return super.onTouchEvent(ev);
	}
	
	public void setDelaWidth(int delaWidth) {
		this.delaWidth = delaWidth;
	}
	
	public void setPathAndComponents(String path, String components){
		this.path = path;
		this.components = components;
	}
	
}
