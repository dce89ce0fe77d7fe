/*
 * A dialog-styled activity whose text and buttons depend on the "type" extra. Type 0 is a sync
 * prompt that answers by broadcasting status 1 or 0 on the "cn.ralvitor.ecalendar.sync.dialog"
 * action. Type 1 offers to log in again and opens RegistAndLoginActivity. Type 2 is a download
 * prompt that posts a TextCount carrying netUrl on the default EventBus, with count 0 for confirm
 * and 1 otherwise. Every branch that acts also closes the activity.
 */
package cn.ralvitor.ecalendar.sync;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.event.TextCount;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.StatisticsHelper;

public class SyncDialogActivity extends EFragmentActivity implements View.OnClickListener {
	private LinearLayout dialogLayout;
	private TextView text1, text2;
	private Button btn_cancel, btn_confirm;
	private int dialogType = 0;
	private int downloadStatus = 0;
	private String netUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_data_dialog);

		dialogLayout = (LinearLayout) findViewById(R.id.ll_root);
		// The root layout takes clicks too, and any click that is not on the confirm button runs
		// the cancel branch, so tapping the background counts as cancel.
		dialogLayout.setOnClickListener(this);
		text1 = (TextView) findViewById(R.id.textView1);
		text1.setTextColor(AppPaths.COLOR_PRIMARY);
		text2 = (TextView) findViewById(R.id.textView2);
		btn_confirm = (Button) findViewById(R.id.button1);
		btn_confirm.setTextColor(AppPaths.COLOR_PRIMARY);
		btn_confirm.setOnClickListener(this);
		btn_cancel = (Button) findViewById(R.id.button2);
		btn_cancel.setOnClickListener(this);

		dialogType = getIntent().getIntExtra("type", 0);
		// Read only for type 2, to choose the confirm label.
		downloadStatus = getIntent().getIntExtra("isDownloading", 0);
		netUrl = getIntent().getStringExtra("netUrl");
		if (dialogType == 0) {
			text1.setText(getResources().getString(R.string.notice));
			btn_cancel.setText(getResources().getString(R.string.syn_later));
			btn_confirm.setText(getResources().getString(R.string.syn_go_on));
		} else if (dialogType == 1) {
			text1.setText(getResources().getString(R.string.notice));
			btn_cancel.setText(getResources().getString(R.string.notice_later));
			btn_confirm.setText(getResources().getString(R.string.relogin));
		} else if (dialogType == 2) {
			// 下载提示：显示重新下载或者停止下载
			text1.setText(getResources().getString(R.string.notice));
			// Any value other than 404, including the default 0, labels the button as stop; 404
			// labels it as re-download.
			if (downloadStatus != 404) {
				btn_confirm.setText("停止下载");
			} else {
				btn_confirm.setText("重新下载");
			}
			btn_cancel.setText(getResources().getString(R.string.btn_cancel));
		}

		String message = getIntent().getStringExtra("message");
		if (!TextUtils.isEmpty(message)) {
			text2.setText(message);
		} else {
			// A missing or empty message clears the body text.
			text2.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_confirm) {
			if (dialogType == 0) {
				Intent intent = new Intent();
				intent.setAction("cn.ralvitor.ecalendar.sync.dialog");
				intent.putExtra("status", 1);
				sendBroadcast(intent);
				finish();
			} else if (dialogType == 1) {
				Intent intent = new Intent(this, RegistAndLoginActivity.class);
				// Starts the login screen in a new task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				StatisticsHelper.trackAccount(this, "login", "fromExpiredLoginClick");
				finish();
			} else if (dialogType == 2) {
				TextCount count = new TextCount();
				count.text = netUrl;
				// 0 marks confirm; the cancel branch sends 1 for the same URL.
				count.count = 0;
				EventBus.getDefault().post(count);
				finish();
			}
		} else {
			if (dialogType == 0) {
				Intent intent = new Intent();
				intent.setAction("cn.ralvitor.ecalendar.sync.dialog");
				intent.putExtra("status", 0);
				sendBroadcast(intent);
				finish();
			} else if (dialogType == 1) {
				// Only the cancel button is tracked; a background tap closes the dialog without
				// tracking.
				if (v == btn_cancel) {
					StatisticsHelper.trackAccount(this, "login", "fromExpiredCancelClick");
				}
				finish();
			} else if (dialogType == 2) {
				TextCount count = new TextCount();
				count.text = netUrl;
				count.count = 1;
				EventBus.getDefault().post(count);
				finish();
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For type 0, Back sends the same status 0 broadcast as cancel; types 1 and 2 send
		// nothing. super still handles the key, and that finishes the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (dialogType == 0) {
				Intent intent = new Intent();
				intent.setAction("cn.ralvitor.ecalendar.sync.dialog");
				intent.putExtra("status", 0);
				sendBroadcast(intent);
			} else if (dialogType == 1) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		super.finish();
		// Called straight after super.finish so the override applies to this exit, with -1 given
		// for both enter and exit animations.
		overridePendingTransition(-1, -1);
	}

}
