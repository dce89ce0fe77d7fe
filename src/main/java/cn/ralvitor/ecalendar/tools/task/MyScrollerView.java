/*
 * ScrollView that can be told to leave drag gestures to its children. The flag is static, so one
 * setting affects every instance.
 */
package cn.ralvitor.ecalendar.tools.task;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollerView extends ScrollView {
	/**
	 * Any code may set this to true. It stays true until the next ACTION_UP reaches this view's
	 * intercept check.
	 */
	public static boolean intercepting = false ;
	public MyScrollerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MyScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyScrollerView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The super call always runs first, so ScrollView keeps tracking the gesture even when its
		// answer is overridden.
		boolean boolenResult = super.onInterceptTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_MOVE && intercepting) {
			return false;
		} else {
			if (ev.getAction() == MotionEvent.ACTION_UP)
				intercepting = false;
			return boolenResult;
		}
	}

 
}
