/*
 * Shows a small two-entry popup over an anchor view and reports which entry was tapped together
 * with the row index passed to showAt. The constructor inflates the layout and wires both entries
 * to one shared click listener. setItemsVisible can hide the second entry with its flag, and each
 * tap dismisses the popup before calling the listener.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class LifeItemPopupMenu{		

	private Activity activity;
	private PopupWindow popupWindow;
	private OnMenuItemClickListener callback;
	private int popupWidth, popupHeight;

	private TextView firstItemView;
	private TextView secondItemView;
	private TextView flagView;
	
	/**
	 * Kept from the last showAt call and sent back unchanged as the first argument of onItemClick.
	 */
	private int selectedIndex = 0;

	public LifeItemPopupMenu(Activity activity, OnMenuItemClickListener listener) {
		this.activity = activity;
		this.callback = listener;
		
		View view = activity.getLayoutInflater().inflate(R.layout.life_item_popup_menu, null);
		
		firstItemView = (TextView) view.findViewById(R.id.textView1);
		firstItemView.setOnClickListener(clickListener);
		
		flagView = (TextView) view.findViewById(R.id.textView_flag);
		secondItemView = (TextView) view.findViewById(R.id.textView2);
		secondItemView.setOnClickListener(clickListener);
		
		// Fixed size of 176 by 36 dp, converted to pixels for the PopupWindow.
		popupWidth = UiUtils.dipToPx(activity.getApplicationContext(), 176);
		popupHeight = UiUtils.dipToPx(activity.getApplicationContext(), 36);
		
		popupWindow = new PopupWindow(view, popupWidth, popupHeight);
		// The background drawable, focus and outside touch together let a tap outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}
	
	public void setItemsVisible(boolean b){
		if(b){
			// The second entry's current visibility decides whether to switch; the flag and second
			// entry always change together.
			if(secondItemView.getVisibility() != View.VISIBLE){
				flagView.setVisibility(View.VISIBLE);
				secondItemView.setVisibility(View.VISIBLE);
			}
		}else{
			if(secondItemView.getVisibility() != View.GONE){
				flagView.setVisibility(View.GONE);
				secondItemView.setVisibility(View.GONE);
			}
		}
	}
	
	public void showAt(View view, int selectedIndex){
		int[] pos = new int[2];
		view.getLocationOnScreen(pos);
		// Placed at the anchor's top-left screen corner, so the popup covers the anchor rather
		// than opening below it.
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, pos[0], pos[1]);
			
		this.selectedIndex = selectedIndex;
	}
	
	public void dismiss(){
		popupWindow.dismiss();
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The first entry reports menuIndex 0 and the second 1; with no listener a tap only
			// closes the popup.
			if(v == firstItemView){
				dismiss();
				if(callback != null)
					callback.onItemClick(selectedIndex, 0);
			}else if(v == secondItemView){
				dismiss();
				if(callback != null)
					callback.onItemClick(selectedIndex, 1);
			}
		}
	};
	
	public static interface OnMenuItemClickListener{
		public void onItemClick(int selectedIndex, int menuIndex);
	}
}
