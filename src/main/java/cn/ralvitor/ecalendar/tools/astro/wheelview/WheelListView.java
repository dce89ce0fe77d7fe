package cn.ralvitor.ecalendar.tools.astro.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list inside a WheelView, without dividers or scroll bars.
 */
public class WheelListView extends ListView {

	public WheelListView(Context context) {
		this(context, null);
	}

	public WheelListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(null);
		setDividerHeight(0);
		setVerticalScrollBarEnabled(false);
		setSelector(android.R.color.transparent);
	}
}
