/*
 * Runs the phone-binding screen: the user types a number, requests an SMS code, then submits the
 * code for checking. Each network step runs on its own background thread and reports back only
 * through messageHandler, keyed by message.what, so view changes happen on the handler's thread.
 * After a code passes, the flow either opens BindingPhoneSecondActivity with the number and code
 * or, when isRebind is set, binds the number directly and saves it to AccountPreferences. The
 * static instance field lets other screens in the flow finish this one.
 */
package cn.ralvitor.ecalendar.sync;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.DisplayConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.libs.EcalendarLib;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends EFragmentActivity implements View.OnClickListener {
	/**
	 * Created only after the server confirms that a code was sent, so it stays null until then;
	 * onDestroy and case 1006 check for null before cancelling it.
	 */
	private BindPhoneActivity.IdentifyCountDownTimer countDownTimer;
	/**
	 * Static handle so the jump and second screens can finish this one. It is set in onCreate and
	 * cleared in onDestroy.
	 */
	public static Activity instance = null;// 方便关闭
	private EditText etPhone; // 手机号码
	private Button btnNext;// 下一步\绑定手机号
	private EditText etIdentifyCode; // 请输入验证码
	private TextView btnIdentify;// 获取验证码按钮

	private LoadingView loadingView; // 进度条
	private AccountPreferences userPrefs;
	private SyncSettings accountPrefs;
	private final int msgMergeSuccess = 1007; // 合并帐号成功
	private final int msgMergeFailed = 1008; // 合并帐号失败
	/**
	 * Built with messageHandler so incoming SMS can reach the handler; it is registered in
	 * onCreate and has to be unregistered in onDestroy.
	 */
	private SmsMessageBroadcastReceiver smsReceiver;
	/**
	 * Normalized number last accepted by the identify or next button; the handler later uses it to
	 * open the second screen, to bind and to save.
	 */
	private String phoneNumber = "";
	private boolean fromBind = false;// 是否是绑定手机号
	private boolean fromChange = false;// 是否是更改手机号
	/**
	 * Set to true in initViews when fromChange is set, or when the region is 0 on the bind path.
	 */
	private boolean isRebind = false;// 是否是重新绑定，true就跳过绑定到第二步页面
	/**
	 * Sent as the type parameter of bindPhone; initViews switches it to replace when fromChange is
	 * set.
	 */
	private String bindType = "bind"; // bind绑定；replace 是更换绑定号码

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.bind_account_phone);

		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// Priority 1000 asks the system to deliver the SMS broadcast to this receiver ahead of
		// lower-priority receivers.
		filter.setPriority(1000);
		smsReceiver = new SmsMessageBroadcastReceiver(messageHandler);
		registerReceiver(smsReceiver, filter);

		userPrefs = AccountPreferences.getInstance(getApplicationContext());
		accountPrefs = SyncSettings.getInstance(getApplicationContext());
		// Intent flags must be read before initViews, which uses fromBind and
		// fromChange to set the title, hints, bindType and isRebind.
		instance = this;
		fromBind = getIntent().getBooleanExtra("fromBind", false);
		fromChange = getIntent().getBooleanExtra("fromChange", false);
		initViews();

		//获取本机号码
		try{
			// getLine1Number can throw without the phone permission, or return null. Either case
			// is swallowed and the field is left blank. etPhone exists here because
			// initViews ran just above.
			TelephonyManager mTelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			String str = mTelephonyMgr.getLine1Number();
			if (!TextUtils.isEmpty(str)) {
				etPhone.setText(str);
				etPhone.setSelection(str.length());
			}
		}catch(Exception e){}
	}

    /**
     * Binds the views and applies the mode flags. If both fromChange and fromBind are set, the
     * fromBind block runs last, so its title, hint and bindType of bind win, while isRebind stays
     * true.
     */
    private void initViews() {
		setTheme((ViewGroup) findViewById(R.id.linearLayout_root));
		etPhone = (EditText) findViewById(R.id.et_phone);
		etPhone.addTextChangedListener(inputWatcher);
		etIdentifyCode = (EditText) findViewById(R.id.et_identify_code);
		etIdentifyCode.addTextChangedListener(inputWatcher);
		etPhone.setInputType(EditorInfo.TYPE_CLASS_PHONE);
		etIdentifyCode.setInputType(EditorInfo.TYPE_CLASS_PHONE);
		UiUtils.showKeyboard(etPhone);
		btnNext = (Button) findViewById(R.id.btn_next);
		// Next starts disabled and inputWatcher enables it once both fields hold text; the alpha
		// dimming is applied only when DisplayConstants.state is at least 11.
		btnNext.setClickable(false);
		if (DisplayConstants.state >= 11) {
			btnNext.setAlpha(0.3f);
		}
		ETIconButtonTextView btnBack = (ETIconButtonTextView) findViewById(R.id.btn_back);// 返回按钮
		btnIdentify = (TextView) findViewById(R.id.btn_identify);
		TextView tvSkip1 = (TextView) findViewById(R.id.tv_skip1);
		TextView text_nickName = (TextView) findViewById(R.id.text_nickName);
		TextView text_nickType = (TextView) findViewById(R.id.text_nickType);
		LinearLayout layout = (LinearLayout)findViewById(R.id.ll_title);
		LinearLayout layout2 = (LinearLayout)findViewById(R.id.ll_jump);
		final TextView tv_title = (TextView)findViewById(R.id.text_title);
		if(fromChange){
			layout.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			tv_title.setText(getString(R.string.change_phone_number));
			etPhone.setHint(R.string.enter_new_phone_num);
			bindType = "replace";
			isRebind = true;
		}
		if(fromBind){
			layout.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			tv_title.setText(getString(R.string.bind_phone));
			etPhone.setHint(R.string.enter_phone_num);
			bindType = "bind";
		}
		tvSkip1.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnIdentify.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		String text_name = userPrefs.getUserNick();
		// The region value picks the account-type label: 1 to 5 each map to one string. A value of
		// 0 shows no label and, on the bind path, sets isRebind so that a verified code binds
		// directly instead of opening the second screen.
		String accountType = accountPrefs.getRegion();
		if (!TextUtils.isEmpty(text_name)) {
			text_nickName.setText(text_name);
		}
		if (!TextUtils.isEmpty(accountType)) {
			if ("1".equals(accountType)) {
				text_nickType.setText(getString(R.string.account_sina));
			} else if ("2".equals(accountType)) {
				text_nickType.setText(getString(R.string.account_qq));
			} else if ("3".equals(accountType)) {
				text_nickType.setText(getString(R.string.account_renren));
			} else if ("4".equals(accountType)) {
				text_nickType.setText(getString(R.string.account_baidu));
			} else if ("5".equals(accountType)) {
				text_nickType.setText(getString(R.string.account_weixin));
			} else if("0".equals(accountType) && fromBind){
			    isRebind = true;
			}
		}

		loadingView = (LoadingView) findViewById(R.id.ll_progress);
		loadingView.setOnClickListener(null);
		UiUtils.applyTitleTheme(btnBack, this);
		UiUtils.applyTitleTheme(tv_title, this);
	}

	/**
	 * Requests an SMS code on a background thread. Statuses 1000, 1002 and 1005 arrive as what
	 * 1000 with the status and a toast text in the bundle. An empty response sends 1001 with obj
	 * 0; any other status or a JSON parse error sends 1001 with obj 1.
	 */
	private void sendSmsCode(final String number, final String type) {
		new Thread() {
			public void run() {
				super.run();
				try {
					Hashtable<String, String> params = new Hashtable<String, String>();
					params.put("usr", number);
					params.put("app_key", "YOUR_APP_KEY");
					params.put("type", type);
					HttpRequestManager.addCommonParams(ApplicationManager.appContext, (Map) params);
					String jsonString = HttpRequestManager.getInstance().requestGet(ApiUrls.verifyCodeUrl, params);
					if (!TextUtils.isEmpty(jsonString)) {
						JSONObject jsonObject = new JSONObject(jsonString);
						int status = jsonObject.optInt("status");
						if (status == 1000) {
							Message message = messageHandler.obtainMessage(1000);
							message.getData().putString("content", getString(R.string.identify_send_ok));
							message.getData().putString("status", "1000");
							messageHandler.sendMessage(message);
						} else if(status == 1002){//手机号码格式不正确
							Message message = messageHandler.obtainMessage(1000);
							message.getData().putString("content", getString(R.string.errorPhoneNum));
							message.getData().putString("status", "1002");
							messageHandler.sendMessage(message);
						} else if (status == 1005) {// 已绑定
							Message message = messageHandler.obtainMessage(1000);
							message.getData().putString("content", getString(R.string.phone_has_binding));
							message.getData().putString("status", "1005");
							messageHandler.sendMessage(message);
						} else {
							messageHandler.obtainMessage(1001, 1).sendToTarget();
						}
					} else {
						messageHandler.obtainMessage(1001, 0).sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					messageHandler.obtainMessage(1001, 1).sendToTarget();
				}
			}
		}.start();

	}
	/**
	 * Binds phone to the signed-in account with the stored token, uid and device id. Status 1000
	 * sends what 1005, and 1015 sends 1006 with obj 0, shown as already bound. An empty response,
	 * any other status or any exception sends 1006 with obj 1.
	 */
	public void bindPhone(final String phone,final String mPhoneBind,final String key,final String type){
		new Thread() {
			@Override
			public void run() {
				try {
					Hashtable<String, String> params = new Hashtable<String, String>();
					params.put("app_key", "YOUR_APP_KEY");
					params.put("acctk", accountPrefs.getPassword());
					params.put("uid", accountPrefs.getAccount());
					params.put("up", "ANDROID");
					params.put("device", accountPrefs.getDeviceId());
					params.put("phone", phone);
					// The handler passes an empty string here when it binds directly after
					// verification.
					params.put("pwd", mPhoneBind);
					params.put("key", key);
					params.put("type", type);   //bind绑定；replace 是更换绑定号码
					HttpRequestManager.addCommonParams(ApplicationManager.appContext, (Map) params);
					String jsonString = HttpRequestManager.getInstance().requestGet(ApiUrls.bindPhoneUrl, params);
					if (!TextUtils.isEmpty(jsonString)) {
						JSONObject jsonObject = new JSONObject(jsonString);
						int status = jsonObject.optInt("status");
						if (status == 1000) {
							Message message = messageHandler.obtainMessage(1005);
							messageHandler.sendMessage(message);
						} else if(status==1015) {
							messageHandler.obtainMessage(1006, 0).sendToTarget();
						} else
							messageHandler.obtainMessage(1006, 1).sendToTarget();
					} else {
						messageHandler.obtainMessage(1006, 1).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageHandler.obtainMessage(1006, 1).sendToTarget();
				}
			}
		}.start();
	}
	//检查验证码是否正确
	private void verifyIdentifyCode(final String number, final String key) {
		// Checks the code on a background thread, first posting what 100 so the loading view
		// shows. Status 1000 sends what 1002 with only a status, so no toast appears; 1002 and
		// 1005 add a toast text. An empty response sends 1003 with obj 0; other statuses or a
		// parse error send 1003 with obj 1.
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					messageHandler.obtainMessage(100, getResources().getString(R.string.pleaseWait)).sendToTarget();
					Hashtable<String, String> params = new Hashtable<String, String>();
					params.put("usr", number);
					params.put("key", key);
					params.put("app_key", "YOUR_APP_KEY");
					HttpRequestManager.addCommonParams(ApplicationManager.appContext, (Map) params);
					String jsonString = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.verifyCodeUrl, params);
					if (!TextUtils.isEmpty(jsonString)) {
						JSONObject jsonObject = new JSONObject(jsonString);
						int status = jsonObject.optInt("status");
						if (status == 1000) {
							Message message = messageHandler.obtainMessage(1002);
							message.getData().putString("status", "1000");
							messageHandler.sendMessage(message);
						} else if(status==1002){//手机号码格式
							Message message = messageHandler.obtainMessage(1002);
							message.getData().putString("content", getString(R.string.errorPhoneNum));
							message.getData().putString("status", "1002");
							messageHandler.sendMessage(message);
						} else if(status==1005){//验证码错误
							Message message = messageHandler.obtainMessage(1002);
							message.getData().putString("content", getString(R.string.errorYanzma));
							message.getData().putString("status", "1005");
							messageHandler.sendMessage(message);
						}else{
							messageHandler.obtainMessage(1003, 1).sendToTarget();
						}
					} else {
						messageHandler.obtainMessage(1003, 0).sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					messageHandler.obtainMessage(1003, 1).sendToTarget();
				}
			}
		}.start();

	}

	/**
	 * Stores phoneNumber as the user's phone and marks it verified; the handler calls this on bind
	 * success and on merge success.
	 */
	private void saveBoundPhone() {
		userPrefs.setUserPhone(phoneNumber);
		userPrefs.setMobilePhoneVerified(1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs close first; the default key handling still follows because super is called
		// for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PeacockEventLogger.logEvent("page_view", -23, 15, 0, "", "");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			close();
			break;
        case R.id.btn_identify:
			// Every space and every +86 is removed before validation, so "+86 123 4567 8901"
			// becomes "12345678901".
			String phoneId = etPhone.getText().toString().trim().replaceAll(" ", "").replaceAll("\\+86", "");
			if (UiUtils.isPhoneNumber(phoneId)) {
				phoneNumber = phoneId;
                // The button stays disabled until the handler reports the send result, and on
                // success the countdown keeps it disabled. The number is encrypted before it is
                // sent, while phoneNumber keeps the plain form.
                btnIdentify.setClickable(false);
                btnIdentify.setText(getString(R.string.identify_ing));
				// 发送验证码
				sendSmsCode(EcalendarLib.getInstance().doTheEncrypt(this, phoneNumber, 1), "sms");
			} else {
				etPhone.setError(UiUtils.getString(this, R.string.errorPhoneNum));
				etPhone.requestFocus();
			}

			break;
        case R.id.btn_next:
			// The empty checks run before format validation so that each field gets its own error;
			// only a valid number goes on to verifyIdentifyCode.
			String phoneId1 = etPhone.getText().toString().trim().replaceAll(" ", "").replaceAll("\\+86", "");
			String identifyCode = etIdentifyCode.getText().toString().trim();
			if (TextUtils.isEmpty(phoneId1)) {
				etPhone.setError(UiUtils.getString(this, R.string.canNotNull));
				etPhone.requestFocus();
			} else if(TextUtils.isEmpty(identifyCode)){
				etIdentifyCode.setError(UiUtils.getString(this, R.string.canNotNull));
				etIdentifyCode.requestFocus();
			} else {
				if (UiUtils.isPhoneNumber(phoneId1)) {
					phoneNumber = phoneId1;
					verifyIdentifyCode(phoneNumber,
							identifyCode);
				} else {
					etPhone.setError(UiUtils.getString(this, R.string.errorPhoneNum));
					etPhone.requestFocus();
				}
			}

			break;
		case R.id.tv_skip1:// 跳过
			// Opens the skip confirmation without finishing this screen; that screen finishes this
			// one through instance if the user confirms.
			Intent intent1 = new Intent(this, BindingPhoneJumpActivity.class);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

    /**
     * Drives the resend countdown on the identify button. Each tick shows the whole seconds left
     * by integer division, so 45999 ms shows 45. Finishing re-enables the identify button and
     * makes Next clickable.
     */
    class IdentifyCountDownTimer extends CountDownTimer {
        public IdentifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {//倒计时完成
        	btnIdentify.setText(getString(R.string.identify_again));
        	btnIdentify.setClickable(true);
        	btnIdentify.setEnabled(true);
        	btnNext.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        	btnIdentify.setClickable(false);
        	btnIdentify.setEnabled(false);
        	btnIdentify.setText(millisUntilFinished / 1000 + getString(R.string.re_jihuoma));
            // 倒计时
        }
    }

	/**
	 * Receives every result from the background threads. It is created during activity
	 * construction, so handleMessage runs on that thread and may touch views; messages that arrive
	 * after finish are dropped by the isFinishing check.
	 */
	private final Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {

			case 100:
				String message = (String) msg.obj;
				loadingView.setText(message);
				loadingView.setVisibility(View.VISIBLE);
				break;
			// Fills the code field from the content in the bundle, but only while this screen is
			// on top, so a code that arrives behind another screen is ignored.
			case 10005:
                if (!ApplicationManager.getInstance().isTopActivity(BindPhoneActivity.this)){
					break;
                }
				loadingView.setVisibility(View.GONE);
				String code = msg.getData().getString("content");
				if (!TextUtils.isEmpty(code)) {
					etIdentifyCode.setText(UiUtils.extractVerifyCode(code));
					etIdentifyCode.requestFocus();
					etIdentifyCode.setSelection(UiUtils.extractVerifyCode(code).length());
				}
				break;
			case 1000:// 发送验证码
				loadingView.setVisibility(View.GONE);
				String status = msg.getData().getString("status");
				String content = msg.getData().getString("content");
				UiUtils.showToast(BindPhoneActivity.this, content);
				if ("1000".equals(status)) {
					// Ticks once per second for 60 seconds before the identify button can be used
					// again.
					countDownTimer = new BindPhoneActivity.IdentifyCountDownTimer(60000, 1000);
					countDownTimer.start();
                    etIdentifyCode.requestFocus(); // 输入验证码
				} else {
                    btnIdentify.setClickable(true);
					btnIdentify.setText(getString(R.string.identify_again));
				    etPhone.requestFocus();
				}
				break;
			case 1001: {// 发送验证码失败
				loadingView.setVisibility(View.GONE);
				// obj 0 means an empty response and 1 a server or parse error; in both cases the
				// identify button is enabled again.
				Integer status1 = (Integer) msg.obj;
				if (status1 == 0) {
					UiUtils.showToast(BindPhoneActivity.this, getString(R.string.connectServerFailed));
				} else if (status1 == 1) {
					UiUtils.showToast(BindPhoneActivity.this, getString(R.string.server_error));
				}
                btnIdentify.setClickable(true);
				btnIdentify.setText(getString(R.string.identify_again));
				break;
			}
			case 1002:{//验证验证码
				String status2 = msg.getData().getString("status");
				String content1 = msg.getData().getString("content");
				if (!TextUtils.isEmpty(content1)) {
					UiUtils.showToast(BindPhoneActivity.this, content1);
				}
				// Only a passing code moves on. On the direct-bind path the loading view stays up
				// until the bind result arrives as 1005 or 1006.
				if("1000".equals(status2)){
					//验证码通过，跳转到下一页
					if(!isRebind){
						loadingView.setVisibility(View.GONE);
						Intent intent2 = new Intent(BindPhoneActivity.this, BindingPhoneSecondActivity.class);
						intent2.putExtra("phone",phoneNumber);
						intent2.putExtra("yanzhengma",etIdentifyCode.getText().toString().trim());
						intent2.putExtra("fromChange", fromChange);
						intent2.putExtra("fromBind", fromBind);
						startActivity(intent2);
						if (instance != null) {
							instance.finish();
						}
					}else{
						bindPhone(phoneNumber,"",etIdentifyCode.getText().toString().trim(),bindType);//type:bind绑定；replace 是更换绑定号码
					}
				}else{
					loadingView.setVisibility(View.GONE);
				}
				break;
			}
            case 1003: {
				loadingView.setVisibility(View.GONE);
				// Same meaning as 1001: 0 is an empty response, 1 a server or parse error.
				Integer status2 = (Integer) msg.obj;
				if (status2 == 0) {// 返回为null
					UiUtils.showToast(BindPhoneActivity.this, getString(R.string.connectServerFailed));
				} else if (status2 == 1) {
					UiUtils.showToast(BindPhoneActivity.this, getString(R.string.server_error));
				}
				break;
			}
			// Bind succeeded: the number is saved before this screen is finished through instance.
			case 1005:
				loadingView.setVisibility(View.GONE);
				saveBoundPhone();
				UiUtils.showToast(BindPhoneActivity.this, getString(R.string.bindSuccess));
				if (instance != null) {
					instance.finish();
				}
				break;
			case 1006:// 绑定帐号失败
				loadingView.setVisibility(View.GONE);
				Integer status3 = (Integer) msg.obj;
				if (status3 == 0) {
					UiUtils.showToast(BindPhoneActivity.this, getString(R.string.user_center_phone_has_binding));
				} else if (status3 == 1) {
					UiUtils.showToast(BindPhoneActivity.this, getString(R.string.binding_fail));
				}
				// 如果有计时器，就取消
				if (countDownTimer != null) {
					countDownTimer.cancel();
					// cancel stops the ticks but does not run onFinish, so onFinish is called
					// directly to restore the identify button and Next at once.
					countDownTimer.onFinish();
				}
				break;
			case msgMergeSuccess:// 合并帐号成功
				loadingView.setVisibility(View.GONE);
				// Uses instance as the toast context, then saves the number the same way a normal
				// bind does.
				UiUtils.showToast(instance, R.string.oauth_merge_success);
				saveBoundPhone();
				if (instance != null) {
					instance.finish();
				}

				break;
			case msgMergeFailed:// 合并帐号失败
				loadingView.setVisibility(View.GONE);
				UiUtils.showToast(instance, R.string.oauth_merge_failed);
				break;
			default:
				break;

			}

		}

	};

	/**
	 * EditText输入框文字输入监听
	 */
	private TextWatcher inputWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after an edit to either field. Next is clickable only when both fields are
			// non-empty; alpha 1.0 and 0.3 mark the two states when state is at least 11.
			if (TextUtils.isEmpty(etPhone.getText().toString())
					|| TextUtils.isEmpty(etIdentifyCode.getText().toString())) {
				btnNext.setClickable(false);
				if (DisplayConstants.state >= 11) {
					btnNext.setAlpha(0.3f);
				}
			} else {
				btnNext.setClickable(true);
				if (DisplayConstants.state >= 11) {
					btnNext.setAlpha(1.0f);
				}
			}
		}
	};


    private SyncCallbacks.Callback emptyListener = new SyncCallbacks.Callback() {};

	@Override
	protected void onDestroy() {
		// Unregisters the SMS receiver and stops the countdown so that neither calls into this
		// screen after it is destroyed.
		if(smsReceiver!=null){
			unregisterReceiver(smsReceiver);
		}
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Cleared only while it still points here, so an instance set by a later onCreate is kept.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();

	}

	@Override
	protected void onBeforeClose() {
		// Hides the keyboard for both fields before closing; the null checks cover a close that
		// happens before initViews has bound them.
		super.onBeforeClose();
		if (etIdentifyCode != null) {
			UiUtils.hideKeyboard(etIdentifyCode);
		}
		if (etPhone != null) {
			UiUtils.hideKeyboard(etPhone);
		}
	}

}
