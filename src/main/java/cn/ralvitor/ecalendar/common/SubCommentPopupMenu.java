/*
 * A popup of zan, report and delete actions for one comment. bindComment writes the zan label from
 * praiseNum and shows delete only for the user's own comment. showAt places the popup above the
 * anchor but never higher than a fixed top margin. Each tap dismisses it and reports a menu code
 * to the listener given through setCallback.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.Comment;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class SubCommentPopupMenu implements View.OnClickListener {
	
	private Activity activity;
	private PopupWindow popupWindow;
	private int  popupHeight;
	
	private TextView zanView;
	private TextView reportView;
	private TextView deleteView;
	private TextView line2View;
	
	/**
	 * Null until setCallback is called; taps then only close the popup.
	 */
	private OnCommentMenuListener callback;
	
	public SubCommentPopupMenu(Activity activity) {
		this.activity = activity;
		initView();
	}
	
	private void initView(){
		View view = LayoutInflater.from(activity).inflate(R.layout.life_sub_comment_popup_menu, null);
		zanView = (TextView) view.findViewById(R.id.tv_zan);
		zanView.setOnClickListener(this);
		reportView = (TextView) view.findViewById(R.id.tv_report);
		reportView.setOnClickListener(this);
		line2View = (TextView) view.findViewById(R.id.tv_line2);
		deleteView = (TextView) view.findViewById(R.id.tv_delete);
		deleteView.setOnClickListener(this);
		
		// The popup is 212 by 44 dp; the height is kept because showAt uses it to lift the popup
		// above the anchor.
		int popupWidth = UiUtils.dipToPx(activity.getApplicationContext(), 212);
		popupHeight = UiUtils.dipToPx(activity.getApplicationContext(), 44);
		
		popupWindow = new PopupWindow(view, popupWidth, popupHeight);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
	}

	/**
	 * A null comment leaves the labels as they were from the last binding.
	 */
	public void bindComment(Comment comment){
		if(comment != null){
			//我是否赞过了
			if(comment.hasPraised == 0){
				// A zero count shows the bare label and otherwise the count follows in brackets;
				// an already praised comment always shows the count after the cancel prefix.
				if(comment.praiseNum == 0)
					zanView.setText(activity.getString(R.string.zan));
				else
					zanView.setText((activity.getString(R.string.zan)+"("+comment.praiseNum+")")); 
			}else
				zanView.setText((activity.getString(R.string.btn_cancel) + activity.getString(R.string.zan)+"("+comment.praiseNum+")"));
			
			// line2View is shown and hidden together with deleteView.
			if(comment.own == 1){//删除:评论是自己的
				line2View.setVisibility(View.VISIBLE);
				deleteView.setVisibility(View.VISIBLE);
			}
			else{
				line2View.setVisibility(View.GONE);
				deleteView.setVisibility(View.GONE);
			}

		}
	}
	
	public void showAt(View view){
		int[] pos = new int[2];
		view.getLocationOnScreen(pos);
		// A zero-width anchor leaves x at its left edge; otherwise x moves right by a sixth of the
		// width, so 600 px gives +100.
		if(view.getWidth() == 0)
			pos[0] += 0;
		else
			pos[0] += view.getWidth()/6;
		// Raised by the popup height so it sits above the anchor, then moved down in 10 dp steps
		// until it is at least 46 dp plus the status bar height from the top.
		pos[1] -= popupHeight;
		int y = UiUtils.dipToPx(activity, 46) + UiUtils.getStatusBarHeight(activity);
		// Example: with a limit of 200 px, pos[1] at 170 and 10 dp = 30 px, the loop runs once and
		// stops at 200.
		while(pos[1] < y){
			pos[1] += UiUtils.dipToPx(activity, 10);
		}
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, pos[0], pos[1]);
	}
	
	@Override
	public void onClick(View v) {
		// Menu codes: 0 for tv_zan, 1 for report, 2 for delete.
		switch (v.getId()) {
		case R.id.tv_delete:
			popupWindow.dismiss();
			if(callback != null)
				callback.onMenuClick(2);
			break;
		case R.id.tv_zan:
			popupWindow.dismiss();
			if(callback != null)
				callback.onMenuClick(0);
			break;
		case R.id.tv_report:
			popupWindow.dismiss();
			if(callback != null)
				callback.onMenuClick(1);
			break;
		}
	}
	
	public static interface OnCommentMenuListener{
		public void onMenuClick(int menu);
	}
	
	public void setCallback(OnCommentMenuListener callback) {
		this.callback = callback;
	}
}
