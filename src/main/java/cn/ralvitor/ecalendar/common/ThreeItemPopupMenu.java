/*
 * A three-entry popup with share, delete and report, dropped below an anchor view; it returns the
 * tapped entry's index together with the row index passed to showAt. setMenuMode picks delete or
 * report by ownership, and setDeleteOnly can strip it to delete alone. Each tap closes the popup
 * before calling the listener.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class ThreeItemPopupMenu{		

	private Activity activity;
	private PopupWindow popupWindow;
	private OnMenuItemClickListener callback;
	private int popupWidth, popupHeight;

	private TextView shareView;
	private TextView deleteView;
	private TextView reportView;
	private ImageView line1View;
	private ImageView line2View;
	
	/**
	 * Remembered from showAt and passed back as the first argument of onItemClick.
	 */
	private int selectedIndex = 0;

	public ThreeItemPopupMenu(Activity activity, OnMenuItemClickListener listener) {
		this.activity = activity;
		this.callback = listener;
		
		View view = activity.getLayoutInflater().inflate(R.layout.life_item_popup_menu2, null);
		
		shareView = (TextView) view.findViewById(R.id.tv_fenxiang);
		shareView.setOnClickListener(clickListener);
		
		deleteView = (TextView) view.findViewById(R.id.tv_delete);
		deleteView.setOnClickListener(clickListener);
		
		reportView = (TextView) view.findViewById(R.id.tv_report);
		reportView.setOnClickListener(clickListener);
		
		line1View = (ImageView) view.findViewById(R.id.imageView_line1);
		
		line2View = (ImageView) view.findViewById(R.id.imageView_line2);
		
		// Fixed 122 by 130 dp window; its size stays the same when entries are hidden.
		popupWidth = UiUtils.dipToPx(activity.getApplicationContext(), 122);
		popupHeight = UiUtils.dipToPx(activity.getApplicationContext(), 130);
		
		popupWindow = new PopupWindow(view, popupWidth, popupHeight);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}
	
	public void setMenuMode(boolean isOwner){
		// Owners see delete with line1View, others see report with line2View; shareView is left
		// untouched, so after setDeleteOnly(true) share stays hidden.
		if(isOwner){
			line1View.setVisibility(View.VISIBLE);
			deleteView.setVisibility(View.VISIBLE);	
			
			line2View.setVisibility(View.GONE);
			reportView.setVisibility(View.GONE);
		}else{
			line1View.setVisibility(View.GONE);
			deleteView.setVisibility(View.GONE);
			
			line2View.setVisibility(View.VISIBLE);
			reportView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setDeleteOnly(boolean enabled){
		// false changes nothing, so entries hidden by an earlier true call stay hidden;
		// setMenuMode can bring back delete or report but not share.
		if(enabled){
			deleteView.setVisibility(View.VISIBLE);	
			
			line1View.setVisibility(View.GONE);
			line2View.setVisibility(View.GONE);
			
			reportView.setVisibility(View.GONE);
			shareView.setVisibility(View.GONE);
		}
	}
	
	public void showAt(View view, int selectedIndex){
		int[] pos = new int[2];
		view.getLocationOnScreen(pos);
		// y is the anchor's bottom edge, so the popup opens directly beneath it, aligned to its
		// left edge.
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, pos[0], pos[1]+view.getHeight());
		
		this.selectedIndex = selectedIndex;
	}
	
	public void dismiss(){
		popupWindow.dismiss();
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Menu indices: 0 share, 1 delete, 2 report; with no listener a tap only closes the
			// popup.
			if(v == reportView){
				dismiss();
				if(callback != null)
					callback.onItemClick(selectedIndex, 2);
			}else if(v == deleteView){
				dismiss();
				if(callback != null)
					callback.onItemClick(selectedIndex, 1);
			}else if(v == shareView){
				dismiss();
				if(callback != null)
					callback.onItemClick(selectedIndex, 0);
			}
		}
	};
	
	public static interface OnMenuItemClickListener{
		public void onItemClick(int selectedIndex, int menuIndex);
	}
}
