/*
 * Lets a signed-in user change the account password using three fields: old, new and confirm. A
 * single TextWatcher enables and undims the OK button only while all three fields hold text.
 * onClick validates the input in a fixed order and then starts changePassword, which calls the
 * password-modify endpoint on a background thread. The worker thread posts result codes to a
 * main-thread Handler, which shows a toast and, on success, sets RESULT_OK and closes. A "forgot
 * password" link opens the email recovery screen.
 */
package cn.ralvitor.ecalendar.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.DisplayConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.Hashtable;

import org.json.JSONObject;

public class ChangePwdActivity extends EFragmentActivity implements View.OnClickListener {
	private EditText oldPwdInput, newPwdInput, confirmPwdInput;
	private SyncSettings userManager;
	private LoadingView loadingView;
	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pwd_activity);
		userManager = SyncSettings.getInstance(getApplicationContext());
		initViews();
	}

	private void initViews() {
		setTheme((ViewGroup) findViewById(R.id.rl_root));
		oldPwdInput = (EditText) findViewById(R.id.et_pwd_old);
		oldPwdInput.addTextChangedListener(inputWatcher);
		UiUtils.showKeyboard(oldPwdInput);
		newPwdInput = (EditText) findViewById(R.id.et_pwd_0);
		newPwdInput.addTextChangedListener(inputWatcher);
		confirmPwdInput = (EditText) findViewById(R.id.et_pwd_1);
		confirmPwdInput.addTextChangedListener(inputWatcher);

		okButton = (Button) findViewById(R.id.btn_ok);
		// The button starts disabled and dimmed to 0.3 alpha; alpha is only touched when
		// DisplayConstants.state is at least 11.
		okButton.setClickable(false);
		if (DisplayConstants.state >= 11) okButton.setAlpha(0.3f);

		ETIconButtonTextView backView = (ETIconButtonTextView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		okButton.setOnClickListener(this);

		TextView forgetView = (TextView) findViewById(R.id.tv_forget_pwd);
		forgetView.setTextColor(DisplayConstants.COLOR_PRIMARY);
		forgetView.setOnClickListener(this);

		loadingView = (LoadingView) findViewById(R.id.ll_progress);
		loadingView.setOnClickListener(null);

		UiUtils.applyTitleTheme(backView, this);
		UiUtils.applyTitleTheme((TextView) findViewById(R.id.text_title), this);
	}

	/**
	 * Shared by all three fields, it re-reads every field on each edit; the text is not trimmed
	 * here, so a field holding only spaces enables the button, and onClick then rejects it after
	 * trimming.
	 */
	private TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {
			String name = oldPwdInput.getText().toString(), psw = newPwdInput.getText().toString(),
					confirm = confirmPwdInput.getText().toString();
			if (!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(psw)&&!TextUtils.isEmpty(confirm)) {
				okButton.setClickable(true);
				if (DisplayConstants.state >= 11) okButton.setAlpha(1f);
			} else {
				okButton.setClickable(false);
				if (DisplayConstants.state >= 11) okButton.setAlpha(0.3f);
			}
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			close();
			break;
		case R.id.btn_ok:
			// The checks run in order: old empty, new empty, confirm empty, new format, confirm
			// format, new versus confirm mismatch, and old equal to new. The first failing check
			// marks its field, takes focus and stops. For example, new "abc123" and confirm
			// "abc124", both valid, fail at the mismatch step and put the error on the confirm
			// field.
			String old = oldPwdInput.getText().toString().trim();
			String pwd = newPwdInput.getText().toString().trim();
			String confirm = confirmPwdInput.getText().toString().trim();
			if(TextUtils.isEmpty(old)){
				oldPwdInput.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.canNotNull) + "</font>"));
				oldPwdInput.requestFocus();
				return;
			}
			//判断密码非空
			if (TextUtils.isEmpty(pwd)) {
				newPwdInput.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.canNotNull) + "</font>"));
				newPwdInput.requestFocus();
				return;
			}
			//判断确认密码非空
			if (TextUtils.isEmpty(confirm)) {
				confirmPwdInput.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.canNotNull) + "</font>"));
				confirmPwdInput.requestFocus();
				return;
			}
			//判断密码格式
			if (!UiUtils.isPasswordValid(pwd)) {
				newPwdInput.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.wrongPwd) + "</font>"));
				newPwdInput.requestFocus();
				return;
			}
			//判断确认密码格式
			if (!UiUtils.isPasswordValid(confirm)) {
				confirmPwdInput.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.wrongPwd) + "</font>"));
				confirmPwdInput.requestFocus();
				return;
			}

			if (!pwd.equals(confirm)) {
				confirmPwdInput.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.settings_noteBook_pswNotEquals) + "</font>"));
				confirmPwdInput.requestFocus();
				return;
			}
			
			// A new password identical to the old one is refused before any request is sent.
			if (old.equals(pwd)) {
				newPwdInput.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.change_pwd_error) + "</font>"));
				newPwdInput.requestFocus();
				return;
			}
			
			changePassword(old, pwd);
			break;
		case R.id.tv_forget_pwd:
			Intent intent = new Intent(this, GetBackPswWithEmailActivity.class);
			// equals is called on the token, so it must not be null here; if it is exactly one of
			// "1001" to "1005", an empty "uesrName" extra is sent instead of the token.
			String name = userManager.getToken();
				name = name.equals("1001") || name.equals("1002")||name.equals("1003")||name.equals("1004")||name.equals("1005") ? "" : name;
			intent.putExtra("uesrName", name);
			startActivity(intent);
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after the activity has started finishing are dropped, so late
			// replies leave the closing screen alone.
			if (!isFinishing()) {
				switch (msg.what) {
				case 100:
					loadingView.setVisibility(View.VISIBLE);
					break;
				case 1000:
					loadingView.setVisibility(View.GONE);
					UiUtils.showToast(getApplicationContext(), R.string.change_pwd_success);
					// RESULT_OK lets the caller know that the password was changed before this
					// screen closes.
					setResult(Activity.RESULT_OK);
					close();
					break;
				case 1001:
					loadingView.setVisibility(View.GONE);
					UiUtils.showToast(getApplicationContext(), R.string.change_pwd_failed);
					break;
				case 1002:
					loadingView.setVisibility(View.GONE);
					UiUtils.showToast(getApplicationContext(), R.string.change_pwd_old_error);
					break;
				}
			}
		}
	};

	/**
	 * Sends the trimmed old and new passwords from onClick and reads "status" as a string: "1000"
	 * posts 1000 (success), "1002" posts 1002 (old password wrong), and anything else, including
	 * an empty body or an exception, posts 1001.
	 */
	public void changePassword(final String oldPwd,final String newPwd) {
		new Thread() {
			public void run() {
				try {
					// Posted first so the loading view covers the form while the request runs.
					handler.sendEmptyMessage(100);
					Hashtable<String, String> params = new Hashtable<String, String>();
					params.put("app_key", "YOUR_APP_KEY");
					params.put("acctk", userManager.getPassword());
					params.put("uid", userManager.getAccount());
					params.put("up", "ANDROID");
					params.put("device", userManager.getDeviceId());
					params.put("oldpassword", oldPwd);
					params.put("newpassword", newPwd);
					
                     HttpRequestManager.addCommonParams(ApplicationManager.appContext,params);
					String url = ApiUrls.passwordModifyUrl;
					String entity = HttpRequestManager.getInstance().requestGet(url, params);
					if(!TextUtils.isEmpty(entity)){
						JSONObject json = new JSONObject(entity);
						// optString returns an empty string when "status" is missing, which falls
						// through to the generic failure.
						String response = json.optString("status");
						if(response.equals("1000")){
							//修改密码成功
							handler.sendEmptyMessage(1000);
						}else if(response.equals("1002")){
							//旧密码错误
							handler.sendEmptyMessage(1002);
						}else{
							//修改密码失败
							handler.sendEmptyMessage(1001);
						}
					}else{
						//修改密码失败
						handler.sendEmptyMessage(1001);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1001);
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onBeforeClose() {
		super.onBeforeClose();
		if(oldPwdInput!=null){
			UiUtils.hideKeyboard(oldPwdInput);
		}
	}
}
