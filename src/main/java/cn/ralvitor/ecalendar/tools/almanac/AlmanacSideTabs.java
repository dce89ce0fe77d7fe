/*
 * Builds a vertical strip of small text tabs from a list of labels and reports taps by index to
 * one listener. Each tab stores its own index as a view tag. The shared click listener reads that
 * tag back. selectItem swaps tab backgrounds to show which tab is current.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;

public class AlmanacSideTabs {
	private LinearLayout container;
	private Activity activity;
	private OnIndexSelectListener listener;
	
	/**
	 * The cast assumes every child was tagged with an Integer by setItems. Tapping does not itself
	 * change the highlight; the listener must call selectItem.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = (Integer)v.getTag();
			if(listener!=null){
				listener.onIndexSelected(index);
			}
		}
	};
	
	public AlmanacSideTabs(Activity ctx){
		activity = ctx;
		
		initView();
	}
	
	private void initView() {
		container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Replaces all tabs on every call. Each tab is 25dp by 40dp with a 5dp gap below. Finishing
	 * with selectItem(0) highlights the first tab. On an empty list it does nothing, because 0 < 0
	 * is false.
	 */
	public void setItems(ArrayList<String> items){
		container.removeAllViews();
		
		int itemMargin = UiUtils.dipToPx(activity, 5);
		int width = UiUtils.dipToPx(activity, 25);
		int height = UiUtils.dipToPx(activity, 40);
		
		for(int i=0; i<items.size(); i++){
			TextView v = new TextView(activity);
			v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			v.setEms(1);
			v.setTextColor(activity.getResources().getColor(R.color.white));
			v.setText(items.get(i));
			v.setGravity(Gravity.CENTER);
			v.setTag(i);
			v.setOnClickListener(itemClickListener);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			params.bottomMargin = itemMargin;
			container.addView(v, params);
		}
		
		selectItem(0);
	}
	
	/**
	 * An index at or past the child count leaves every background unchanged. A negative index
	 * passes the check but matches no child, so with three tabs, selectItem(-1) sets all three to
	 * the unselected background.
	 */
	public void selectItem(int index){
		int count = container.getChildCount();
		if(index<count) {
			for(int i=0; i<count; i++){
				TextView v = (TextView)container.getChildAt(i);
				if(i==index) {
					v.setBackgroundResource(R.drawable.ic_right_nav_selected);
				} else {
					v.setBackgroundResource(R.drawable.ic_right_nav);
				}
			}
		}
	}
	
	public LinearLayout getContainer(){
		return container;
	}
	
	public void setOnIndexSelectListener(OnIndexSelectListener l){
		listener = l;
	}
	
	public static interface OnIndexSelectListener{
		public void onIndexSelected(int index);
	}
}
