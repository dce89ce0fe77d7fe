/*
 * Wraps an inflated layout with two buttons and acts as the click handler for both. The quit
 * button stores an empty string through CalendarSettings.setSearchHistory, notifies the registered
 * OnPasswordClearedListener and shows a toast. The lock button starts gesture-password creation
 * only when SyncSettings holds an account; otherwise it first offers login in a NoticeDialog. Both
 * started activities report back to the hosting Activity's onActivityResult under their request
 * codes, so that Activity has to handle them. setPwdRightCallBack must be called before the quit
 * button is first tapped.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.locked.CreateGesturePasswordActivity;

public class PasswordSettingView extends LinearLayout implements View.OnClickListener{
	private Activity activity;
	private View contentView;
	private Button quitButton,lockButton;
	private CalendarSettings passwordManager;
	/**
	 * Set only through setPwdRightCallBack; onClick calls it unchecked on the quit path.
	 */
	OnPasswordClearedListener pwdRightCallback;
	public PasswordSettingView(Activity activity,AttributeSet set) {
		super(activity,set);
		this.activity = activity;
		LayoutInflater antInflater = activity.getLayoutInflater();   
        contentView = antInflater.inflate(R.layout.passeord_view,null);
        quitButton = (Button) contentView.findViewById(R.id.button_set_quit);
        lockButton = (Button) contentView.findViewById(R.id.button_set_locked);
        passwordManager = CalendarSettings.getInstance(activity);
        lockButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);
        // Clicks on the content view also come to onClick, match neither button there and are
        // absorbed without any action.
        contentView.setOnClickListener(this);
        // The layout was inflated without a parent, so it gets its fill-parent size only here,
        // when it is added.
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
        addView(contentView, params);
	}
	@Override
	public void onClick(View v) {
		if(v == quitButton){
			passwordManager.setSearchHistory("");
			pwdRightCallback.onPasswordCleared();
			UiUtils.showToast(activity, activity.getString(R.string.pwdHaveCleared));
		}else if(v == lockButton){
			// TextUtils.isEmpty is true for both null and "", so either case counts as having no
			// sync account.
			if(TextUtils.isEmpty(SyncSettings.getInstance(activity).getAccount())){
				NoticeDialog dialog = new NoticeDialog(activity);
				dialog.setTitle(R.string.notice2);
				dialog.setMessageText(activity.getString(R.string.dialog_login_locked));
				dialog.setPositiveButton(activity.getString(R.string.dialog_login_now), new OnClickListener() {	
					@Override
					public void onClick(View v) {
						Intent loginIntent = new Intent(activity, RegistAndLoginActivity.class);
						// The login result goes to the hosting Activity's onActivityResult under
						// this request code; this view never receives it.
						activity.startActivityForResult(loginIntent, 10010);
					}
				});
				dialog.setNegativeButton(activity.getString(R.string.dialog_login_cancel), new OnClickListener() {	
					@Override
					public void onClick(View v) {
					}
				});
				dialog.show();
			}else{
				// Reached only when an account is stored; the result likewise returns to the
				// hosting Activity under this request code.
				activity.startActivityForResult(new Intent(activity,CreateGesturePasswordActivity.class),10020);
			}
		}
	}
	
	public void setPwdRightCallBack(OnPasswordClearedListener callBack){
		pwdRightCallback = callBack;
	}
	
	public interface OnPasswordClearedListener {
		public void onPasswordCleared();
	}
}
