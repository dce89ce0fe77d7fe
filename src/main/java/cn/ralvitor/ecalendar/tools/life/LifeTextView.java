/*
 * A text view that always reports itself focused, so focus-dependent TextView behaviour acts as if
 * it had focus.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LifeTextView extends TextView {

	public LifeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LifeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		return true;
	}

}
