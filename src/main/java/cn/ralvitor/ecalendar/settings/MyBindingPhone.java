/*
 * Shows the phone number passed in the launch intent's phone extra and lets the user go back or
 * open BindPhoneActivity with fromChange set to true. A handler message with code 1008 opens the
 * same screen only when its data carries status "1000", and otherwise shows a failure toast.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.BindPhoneActivity;

/***
 * 展示绑定手机号
 */
public class MyBindingPhone extends EFragmentActivity implements View.OnClickListener {
	private ETIconButtonTextView backButton;
	private Button changeButton;
	private String phone;
	/**
	 * Messages are ignored once the activity is finishing, so no toast or new activity follows a
	 * closed screen.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFinishing())
				return;
			switch (msg.what) {
			case 1008:
				// Only the string "1000" under the key status counts as a pass; a missing key
				// takes the failure branch.
				if (msg.getData().containsKey("status") && "1000".equals(msg.getData().getString("status"))) {//验证通过
					UiUtils.showToast(MyBindingPhone.this,"验证通过");
					Intent intent = new Intent(MyBindingPhone.this, (BindPhoneActivity.class));//打开绑定手机页面
					intent.putExtra("fromChange", true);
					startActivity(intent);
				}else{
					UiUtils.showToast(MyBindingPhone.this,"验证未通过，密码不正确");
				}
				break;


			default:
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_binding_phone);
		// The launching intent must carry extras, since getExtras is dereferenced directly here.
		phone = getIntent().getExtras().getString("phone");
		initViews();
	}

	private void initViews() {
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		setTheme(rootLayout);
		((TextView) findViewById(R.id.textView_phone_number)).setText(phone);
		backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
		changeButton = (Button) findViewById(R.id.btn_change_phone);
		changeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		UiUtils.applyTitleTheme(backButton, this);
		UiUtils.applyTitleTheme((TextView) findViewById(R.id.TextView01), this);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == changeButton) {
			// Opens the same screen with the same fromChange extra as the handler's success path,
			// without any check.
			Intent intent = new Intent(this, (BindPhoneActivity.class));
			intent.putExtra("fromChange", true);
			startActivity(intent);
		}

	}
}
