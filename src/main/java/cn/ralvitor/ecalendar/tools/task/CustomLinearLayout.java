/*
 * LinearLayout that shows every item of a BaseAdapter as a child, in adapter order. It has no
 * scrolling or view recycling.
 */
package cn.ralvitor.ecalendar.tools.task;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {
	private BaseAdapter adapter ;
	/**
	 * Needs an adapter set first. Passing a null convertView inflates fresh views on every
	 * refresh. The adapter's data-change notifications are not observed, so new data shows only
	 * after refresh or setAdapter.
	 */
	public void refresh(){
		this.removeAllViews();
		int count = adapter.getCount();
		for(int i=0;i<count;i++){
			final View v = adapter.getView(i,null,null) ;
			this.addView(v,i);
		}
	}
	
	public CustomLinearLayout(Context context) {
		super(context);
	 
	}
	public CustomLinearLayout(Context context, AttributeSet attrs ) {
		super(context, attrs);
	 
	}
	public BaseAdapter getAdpater() {
		return adapter;
	}
	public void setAdapter(BaseAdapter adapter2) {
		adapter=adapter2;
		refresh();
	}

}
