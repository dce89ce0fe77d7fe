/*
 * Shows a login prompt dialog for one of three purposes chosen by setContentType, filling the
 * icon, title, three tip lines and confirm label from resources. The constructor inflates the
 * layout and looks up every view, so setContentType can be called right after construction. Each
 * button first runs its optional callback, registered through setConfirmListener or
 * setCancelListener, and then cancels the dialog.
 */
package cn.ralvitor.ecalendar.tools.pubnotice;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class LoginPromptDialog extends Dialog implements View.OnClickListener{
	/**
	 * Kept so setContentType can resolve its strings.
	 */
	private Context context;
	private TextView titleView, tip1View, tip2View, tip3View, okView;
	private ImageView icon;
	private ConfirmCallback confirmCallback;
	private CancelCallback cancelCallback;

	public LoginPromptDialog(Context context) {
		super(context, R.style.no_background_dialog);
		this.context = context;
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.public_notice_login_dialog);
		TextView cancel = (TextView) findViewById(R.id.tv_cancel);
		UiUtils.setTagStyle(cancel, 2, 25);
		cancel.setOnClickListener(this);
		okView = (TextView) findViewById(R.id.tv_ok);
		UiUtils.applyButtonStyle(okView, 25);
		okView.setOnClickListener(this);
		icon = (ImageView) findViewById(R.id.iv_image);
		titleView = (TextView) findViewById(R.id.tv_title);
		tip1View = (TextView) findViewById(R.id.tv_tip1);
		tip2View = (TextView) findViewById(R.id.tv_tip2);
		tip3View = (TextView) findViewById(R.id.tv_tip3);
	}

	/**
	 * The callback runs before cancel(), so it runs while the dialog is still showing; a null
	 * callback just closes the dialog. Both paths call cancel() rather than dismiss(), so a Dialog
	 * OnCancelListener set on it also fires after the confirm button.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_cancel) {
			if (cancelCallback != null) {
				cancelCallback.onCancel();
			}
			cancel();
		} else if (id == R.id.tv_ok) {
			if (confirmCallback != null) {
				confirmCallback.onConfirm();
			}
			cancel();
		}
	}

	/**
	 * Type 0 sets up the backup prompt, 1 the reward prompt and 2 the publish prompt, whose button
	 * reads as login. Any other value leaves the views as the layout defined them.
	 */
	public void setContentType(int type) {
		if (type == 0) {
			icon.setImageResource(R.drawable.icon_login_backup);
			titleView.setText(context.getString(R.string.login_to_backup));
			tip1View.setText(context.getString(R.string.login_to_backup_tip1));
			tip2View.setText(context.getString(R.string.login_to_backup_tip2));
			tip3View.setText(context.getString(R.string.login_to_backup_tip3));
			okView.setText(context.getString(R.string.backup_now));
		} else if (type == 1) {
			icon.setImageResource(R.drawable.icon_login_get_reward);
			titleView.setText(context.getString(R.string.login_to_get_award));
			tip1View.setText(context.getString(R.string.login_to_get_award_tips1));
			tip2View.setText(context.getString(R.string.login_to_get_award_tips2));
			tip3View.setText(context.getString(R.string.login_to_get_award_tips3));
			okView.setText(context.getString(R.string.to_get_award));
		} else if (type == 2) {
			icon.setImageResource(R.drawable.icon_login_publish_life);
			titleView.setText(context.getString(R.string.login_to_publish));
			tip1View.setText(context.getString(R.string.login_to_publish_tip1));
			tip2View.setText(context.getString(R.string.login_to_publish_tip2));
			tip3View.setText(context.getString(R.string.login_to_publish_tip3));
			okView.setText(context.getString(R.string.login));
		}
	}

	public interface ConfirmCallback {
		void onConfirm();
	}
	
	public interface CancelCallback {
		void onCancel();
	}

	public void setConfirmListener(ConfirmCallback callback) {
		confirmCallback = callback;
	}
	
	public void setCancelListener(CancelCallback callback) {
		cancelCallback = callback;
	}
}
