/*
 * Lets a signed-in user set an account password. A text watcher makes the OK button clickable only
 * while the field has text. A click validates the trimmed input, and a background thread sends it
 * as a GET request together with the stored account, token and device id. The worker thread never
 * touches views; it posts codes to the handler, which shows the loading view for 100, records the
 * new password and closes for 1000, and shows an error toast for 1001.
 */
package cn.ralvitor.ecalendar.sync;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;

import java.util.Hashtable;

import org.json.JSONObject;

public class SetPwdActivity extends EFragmentActivity implements View.OnClickListener {
	private EditText mPwdEt;
	private Button mOkBtn;
	private AccountPreferences msyncManager;
	private SyncSettings mUserManager;
	private LoadingView mProgress;
	private TextView mShowPasswordTv;
	/**
	 * True means the next tap on the show-password text reveals the password; the flag flips after
	 * every tap.
	 */
	private boolean mPswVisibility = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pwd);
		msyncManager = AccountPreferences.getInstance(getApplicationContext());
		mUserManager = SyncSettings.getInstance(getApplicationContext());
		initViews();
	}
	private TextWatcher mPswTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		// Reads the whole field rather than the trimmed text, so a field of only spaces still
		// enables the button; the OK click then trims it and reports it as empty.
		@Override
		public void afterTextChanged(Editable s) {	
			if(!TextUtils.isEmpty(mPwdEt.getText().toString())){
				mOkBtn.setClickable(true);
				// The alpha is applied only when AppPaths.state is at least 11; otherwise only
				// clickability changes.
				if(AppPaths.state>=11){
					mOkBtn.setAlpha(1.0f);
				}
			}else{
				mOkBtn.setClickable(false);
				if(AppPaths.state>=11){
					mOkBtn.setAlpha(0.3f);
				}
			}
		}
	};
	private void initViews() {
		ViewGroup decorGroup = (ViewGroup) findViewById(R.id.rl_root);
		setTheme(decorGroup);

		mPwdEt = (EditText) findViewById(R.id.et_pws);
		mPwdEt.addTextChangedListener(mPswTextWatcher);
		UiUtils.showKeyboard(mPwdEt);
		mOkBtn = (Button) findViewById(R.id.btn_ok);
		// Starts disabled because the field is empty at creation; the watcher takes over from the
		// first edit.
		mOkBtn.setClickable(false);
		if(AppPaths.state>=11){
			mOkBtn.setAlpha(0.3f);
		}
		ETIconButtonTextView backBtn = (ETIconButtonTextView) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		mOkBtn.setOnClickListener(this);
		mProgress = (LoadingView) findViewById(R.id.ll_progress);
		// Setting a click listener, even a null one, makes the view clickable, so the loading
		// overlay takes taps instead of letting them reach the views below.
		mProgress.setOnClickListener(null);
		mShowPasswordTv = (TextView)findViewById(R.id.text_show_psw);
		mShowPasswordTv.setOnClickListener(this);
		
		UiUtils.applyTitleTheme(backBtn, this);
		UiUtils.applyTitleTheme((TextView)findViewById(R.id.text_title),this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			close();
			break;
		case R.id.text_show_psw:
			if (mPswVisibility) {
				mPwdEt.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				// Changing the input type resets the cursor, so it is moved back to the end; the
				// trimmed length never exceeds the real length, so the index stays in range.
				mPwdEt.setSelection(mPwdEt.getText().toString().trim().length());

				mShowPasswordTv.setTextColor(AppPaths.COLOR_PRIMARY);
				mShowPasswordTv.setText(getResources().getString(R.string.hide_pwd));
			} else {
				mPwdEt.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				mPwdEt.setSelection(mPwdEt.getText().toString().trim().length());
				mShowPasswordTv.setTextColor(getResources().getColor(R.color.color_cccccc));
				mShowPasswordTv.setText(getResources().getString(R.string.show_pwd));
			}
			// Flipped after either branch, so each tap alternates between the two states.
			mPswVisibility = !mPswVisibility;
			break;
		case R.id.btn_ok:
			// Trimmed before checking, so "  " becomes empty and gets the canNotNull error, not
			// the validity check.
			String pws = mPwdEt.getText().toString().trim();
			if (TextUtils.isEmpty(pws)) {
				// The error text is wrapped in a black font tag so it renders with that colour.
				mPwdEt.setError(Html.fromHtml("<font color=\"#000000\">"
						+ getResources().getString(R.string.canNotNull)
						+ "</font>"));
				mPwdEt.requestFocus();
			} else if (!UiUtils.isPasswordValid(pws)) {
				mPwdEt.setError(Html.fromHtml("<font color=\"#000000\">"
						+ getResources().getString(R.string.wrongPwd)
						+ "</font>"));
				mPwdEt.requestFocus();
			} else {
				submitPassword(pws);
			}
			break;
		}
	}
	public void submitPassword(final String password) {
		new Thread(){
			
			@Override
			public void run() {
				String result = "";
				try {
					// Sent first so the loading view appears before the request blocks this
					// thread.
					handler.sendEmptyMessage(100);	//设置密码开始加载
					
					Hashtable<String, String> hashParams = new Hashtable<String, String>();
					hashParams.put("app_key", "YOUR_APP_KEY");
					hashParams.put("acctk", mUserManager.getPassword());
					hashParams.put("uid", mUserManager.getAccount());
					hashParams.put("up", "ANDROID");
					hashParams.put("device", mUserManager.getDeviceId());
					hashParams.put("password", password);
					// Common parameters go into the same table, so they travel with the request.
					HttpRequestManager.addCommonParams(ApplicationManager.appContext, hashParams);
					result = HttpRequestManager.getInstance().requestGet(ApiUrls.passwordSetUrl, hashParams);
					UiUtils.log("result--->" + result);

					if (!TextUtils.isEmpty(result)) {
						
						JSONObject obj = new JSONObject(result);
						String status = obj.optString("status");
						// Only the status "1000" counts as success. A body without a status gives
						// "" from optString and falls to 1001 with 0. An empty body gives 1001
						// with 1, and a parse or network exception gives 1001 with 0.
						if (status.equals("1000")) {
							handler.sendEmptyMessage(1000);
						} else {
							// The int is boxed to Integer here, which the handler casts back.
							handler.obtainMessage(1001, 0).sendToTarget();
						}
					} else {
						handler.obtainMessage(1001, 1).sendToTarget();
					}	
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(1001, 0).sendToTarget();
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
		// Guards against closing before the field is assigned.
		if(mPwdEt != null){
			UiUtils.hideKeyboard(mPwdEt);
		}
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops replies that arrive after the activity has begun finishing.
			if(!isFinishing()){
				switch(msg.what){
				case 100: //开始加载
					mProgress.setVisibility(View.VISIBLE);
					break;
				case 1000:
					mProgress.setVisibility(View.GONE);
					// The password flag is stored before the result is set and the activity is
					// closed, so the caller sees the updated state.
					msyncManager.setPwdExists(1);
					setResult(RESULT_OK);
					close();
					UiUtils.showToast(getApplicationContext(), R.string.set_pwd_success);
					break;
				case 1001:
					mProgress.setVisibility(View.GONE);
					// 0 means the server replied badly or the request failed, and 1 means the
					// reply was empty.
					Integer status = (Integer) msg.obj;
					if(status == 0){
						UiUtils.showToast(getApplicationContext(), R.string.server_error);
					} else if(status == 1){
						UiUtils.showToast(getApplicationContext(), R.string.netException);
					}
					break;
				}
			}
		}
	};
}
