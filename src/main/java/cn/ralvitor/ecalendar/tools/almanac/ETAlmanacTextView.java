/*
 * A TextView whose three constructors each load iconfont.ttf from the app assets and set it as the
 * typeface, so its text renders with that font's glyphs whether the view is built in code or
 * inflated from XML.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ETAlmanacTextView extends TextView {
	public ETAlmanacTextView(Context context) {
		super(context);
        setTypeface(Typeface.createFromAsset(getResources().getAssets(), "iconfont.ttf"));
	}

	public ETAlmanacTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
        setTypeface(Typeface.createFromAsset(getResources().getAssets(), "iconfont.ttf"));
	}

	public ETAlmanacTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        setTypeface(Typeface.createFromAsset(getResources().getAssets(), "iconfont.ttf"));
	}
}
