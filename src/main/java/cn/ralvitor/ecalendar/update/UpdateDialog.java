/*
 * Modal update prompt that can start a background download and reset the app state when it closes.
 * The constructor inflates the notice layout at screen width with both buttons hidden.
 * setPositiveButton and setNegativeButton reveal the buttons and route their clicks through
 * onClick. Every close goes through dismiss, which may enqueue the APK download on Wi-Fi and calls
 * ApplicationManager resetState when exitAppOnDismiss is set. It also clears the AdManager
 * showing-dialog flag that show raised.
 */
package cn.ralvitor.ecalendar.update;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.AdManager;
import cn.ralvitor.ecalendar.manager.UiUtils;

import jallalor.mobi.market.download.DownloadMarketService;

public class UpdateDialog extends Dialog implements android.view.View.OnClickListener {
	private View.OnClickListener positiveListener = null;
	private View.OnClickListener negativeListener = null;
	private Activity activity;

	private TextView titleView;
	private TextView messageView;
	private Button positiveButton;
	private Button negativeButton;

	/**
	 * Both flags are read in dismiss; the positive button clears them before dismissing.
	 */
	private boolean exitAppOnDismiss = false;
	private boolean autoDownload = true;
	private UpdateInfo updateInfo;

	public UpdateDialog(Activity activity) {
		super(activity, R.style.no_background_dialog);
		this.activity = activity;
		LinearLayout main = (LinearLayout) LayoutInflater.from(this.activity)
				.inflate(R.layout.notice_data_dialog, null);
		titleView = (TextView) main.findViewById(R.id.textView1);
		titleView.setTextColor(AppPaths.COLOR_PRIMARY);
		titleView.setText(activity.getResources().getString(R.string.notice));
		messageView = (TextView) main.findViewById(R.id.textView2);
		positiveButton = (Button) main.findViewById(R.id.button1);
		positiveButton.setTextColor(AppPaths.COLOR_PRIMARY);
		// The buttons stay hidden until a setter supplies their text and listener.
		positiveButton.setVisibility(View.GONE);
		negativeButton = (Button) main.findViewById(R.id.button2);
		negativeButton.setVisibility(View.GONE);
		main.findViewById(R.id.ckb_notice_dialog_set).setVisibility(View.GONE);

		DisplayMetrics dm = this.activity.getResources().getDisplayMetrics();
		main.setLayoutParams(new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Touches outside do nothing, so the dialog closes through a button or a cancel such as
		// the back key.
		setCanceledOnTouchOutside(false);
		setContentView(main);
	}

	@Override
	public void show() {
		super.show();
		AdManager.getInstance().setShowingDialog(true);
	}

	/**
	 * An empty or null title is ignored, so the default notice title stays.
	 */
	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title))
			titleView.setText(title);
	}

	public void setMessage(String message) {
		if (!TextUtils.isEmpty(message))
			messageView.setText(message);
	}

	public void setExitAppOnDismiss(boolean exit) {
		exitAppOnDismiss = exit;
	}

	public void setUpdateInfo(UpdateInfo info) {
		updateInfo = info;
	}

	public void setAutoDownload(boolean download) {
		autoDownload = download;
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		positiveListener = listener;
		positiveButton.setVisibility(View.VISIBLE);
		positiveButton.setText(text);
		positiveButton.setOnClickListener(this);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		negativeListener = listener;
		negativeButton.setVisibility(View.VISIBLE);
		negativeButton.setText(text);
		negativeButton.setOnClickListener(this);
	}

	/**
	 * Runs on every close, including a button click. The automatic download needs autoDownload, a
	 * non-null UpdateInfo and a network type of "WIFI" from UiUtils.
	 */
	public void dismiss() {
		super.dismiss();
		if (autoDownload && null != updateInfo && TextUtils.equals("WIFI", UiUtils.getNetworkType(activity))) {
			DownloadMarketService.enqueueApkDownload(activity, activity.getString(R.string.app_name), updateInfo.downloadUrl,
					true, updateInfo.md5, true, updateInfo.versionCode, updateInfo.versionName, 0);
		}
		if (exitAppOnDismiss)
			ApplicationManager.getInstance().resetState();
		AdManager.getInstance().setShowingDialog(false);
	}

	/**
	 * The positive listener runs before both flags are cleared, so choosing it neither
	 * auto-downloads nor resets state. The negative path keeps the flags, so a dialog with
	 * exitAppOnDismiss still resets on cancel.
	 */
	public void onClick(View v) {
		if (v == positiveButton) {
			if (positiveListener != null)
				positiveListener.onClick(v);
			this.exitAppOnDismiss = false;
			this.autoDownload = false;
		} else if (v == negativeButton) {
			if (negativeListener != null)
				negativeListener.onClick(v);
		}
		this.dismiss();
	}

	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
