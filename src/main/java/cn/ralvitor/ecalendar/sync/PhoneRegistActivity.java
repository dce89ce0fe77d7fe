/*
 * Registers a new account with a phone number, an SMS verification code and a password. The next
 * button stays disabled until all three fields hold text. The code button normalizes and encrypts
 * the number and requests a code on a worker thread, and a successful request starts a 60-second
 * countdown that locks the button. An SMS receiver registered in onCreate is handed the same
 * handler, whose message 10005 fills the code field from an SMS body. Registration also runs on a
 * worker thread, and every network result comes back as a numbered Message to the main-thread
 * handler, which shows toasts or opens the next screen and closes this one.
 */
package cn.ralvitor.ecalendar.sync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.bean.LoginResult;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.DisplayConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.libs.EcalendarLib;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.account.AccountHelper;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号注册
 */

public class PhoneRegistActivity extends EFragmentActivity implements View.OnClickListener {
    private LoadingView loadingView;
    private SmsMessageBroadcastReceiver smsReceiver;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private TextView showPasswordText;
    /**
     * True while the password is masked; each tap on the show/hide text flips it.
     */
    private boolean passwordHidden = true;
    private boolean jumpToLogin;
    private TextView identifyButton;
    private Button nextButton;
    /**
     * A new timer is created for each successful code request; onDestroy cancels it so no tick
     * touches views after the screen is gone.
     */
    private CodeCountDownTimer countDownTimer;
    private Activity activity;
    /**
     * Points at the live screen from onCreate until onDestroy, then is reset to null.
     */
    public static EFragmentActivity instance = null;
    /**
     * Shared by all three inputs. Whichever field changes, it re-reads every field and enables the
     * next button only when none is empty.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void afterTextChanged(Editable editable) {
            String account = phoneEdit.getText().toString();
            String verifyCode = codeEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            boolean validate =
                    (!TextUtils.isEmpty(account)) && (!TextUtils.isEmpty(verifyCode)) && (!TextUtils.isEmpty(password));
            if (validate) {
                nextButton.setClickable(true);
                // setAlpha exists from API level 11, so on older devices the button keeps full
                // opacity and differs only in clickability.
                if (Build.VERSION.SDK_INT >= 11) {
                    nextButton.setAlpha(1.0F);
                }
            } else {
                nextButton.setClickable(false);
                if (Build.VERSION.SDK_INT >= 11) {
                    nextButton.setAlpha(0.3F);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.phone_regist_activity);
        // Listens for incoming SMS. Priority 1000 orders this runtime receiver ahead of
        // lower-priority receivers of the ordered SMS broadcast.
        IntentFilter ifFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        ifFilter.setPriority(1000);
        // handler is a field initializer, so it is already built here even though it is declared
        // further down the class.
        smsReceiver = new SmsMessageBroadcastReceiver(handler);
        registerReceiver(smsReceiver, ifFilter);

        activity = this;
        // Must run before the phone prefill below, because setText fires the watcher, which reads
        // all three fields.
        initViews();

        try {
            // Prefills the device's own number when the carrier exposes it. The empty catch leaves
            // the field blank on any failure, such as a SecurityException without the phone-state
            // permission.
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String phoneNumber = tm.getLine1Number();
            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneEdit.setText(phoneNumber);
                phoneEdit.setSelection(phoneNumber.length());
            }
        } catch (Exception e) {
        }
        // False when the launching intent has no ifJump2LoginActivity extra.
        jumpToLogin = getIntent().getBooleanExtra("ifJump2LoginActivity", false);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        ViewGroup ll_root = (ViewGroup) findViewById(R.id.ll_root);
        setTheme(ll_root);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        phoneEdit.addTextChangedListener(textWatcher);
        codeEdit = (EditText) findViewById(R.id.et_identify_code);
        // Both the phone field and the code field use the phone keypad.
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        codeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        codeEdit.addTextChangedListener(textWatcher);
        identifyButton = (TextView) findViewById(R.id.btn_identify);
        nextButton = (Button) findViewById(R.id.btn_next);
        ImageView ivBack = (ImageView) findViewById(R.id.btn_back);
        TextView text_old_user_login = (TextView) findViewById(R.id.text_old_user_login);
        text_old_user_login.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        identifyButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Starts disabled and dimmed to 30% opacity; the watcher lifts both once every field has
        // text.
        nextButton.setClickable(false);
        if (Build.VERSION.SDK_INT >= 11) {
            nextButton.setAlpha(0.3F);
        }
        loadingView = (LoadingView) findViewById(R.id.ll_progress);
        // Passing null still marks the view clickable, so while the loading overlay is visible it
        // swallows taps instead of passing them to the form beneath.
        loadingView.setOnClickListener(null);

        passwordEdit = (EditText) findViewById(R.id.et_pws);
        passwordEdit.addTextChangedListener(textWatcher);
        showPasswordText = (TextView) findViewById(R.id.text_show_psw);
        showPasswordText.setOnClickListener(this);
    }

    /**
     * 请求验证码
     *
     * @param phoneNumber 申请用户手机号
     */
    private void requestIdentifyCode(final String phoneNumber, final String type) {
        // Runs the HTTP request off the main thread; phoneNumber here has already been encrypted
        // by the caller.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Hashtable<String, String> subHashTable = new Hashtable<>();
                    subHashTable.put("usr", phoneNumber);
                    subHashTable.put("app_key", "YOUR_APP_KEY");
                    subHashTable.put("type", type);
                    // Adds the app-wide common parameters into subHashTable before the request is
                    // sent.
                    HttpRequestManager.addCommonParams(ApplicationManager.appContext, (Map) subHashTable);
                    String result = HttpRequestManager.getInstance().requestGet(ApiUrls.verifyCodeUrl, subHashTable);
                    // An empty reply is treated like an unknown status and becomes message 1001
                    // with 0, shown as a connection failure.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject localJSONObject = new JSONObject(result);
                        int statusCode = localJSONObject.optInt("status");
                        if (statusCode == 1000) {
                            // 成功发送验证码
                            Message msg = handler.obtainMessage(1000);
                            msg.getData().putString("status", "1000");
                            msg.getData().putString("content", getString(R.string.identify_send_ok));
                            handler.sendMessage(msg);
                        } else if (statusCode == 1002) {
                            Message msg = handler.obtainMessage(1000);
                            msg.getData().putString("content", getString(R.string.errorPhoneNum));
                            handler.sendMessage(msg);
                        } else if (statusCode == 1005) {
                            Message msg = handler.obtainMessage(1000);
                            msg.getData().putString("content", getString(R.string.phone_has_regist));
                            handler.sendMessage(msg);
                        } else {
                            handler.obtainMessage(1001, 0).sendToTarget();
                        }
                    } else {
                        handler.obtainMessage(1001, 0).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.obtainMessage(1001, 1).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * 注册账号
     *
     * @param phoneNumber   申请用户手机号
     * @param identifyCode  申请用户验证码
     * @param identifyPwd   申请用户密码
     */
    private void registAccount(final String phoneNumber, final String identifyCode, final String identifyPwd) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Message 100 shows the loading overlay before the blocking call.
                handler.sendEmptyMessage(100);
                // Arguments go in the order phone, password, code, unlike this method's own order
                // of phone, code, password.
                LoginResult registerResult = AccountHelper.fetchAccountByName(phoneNumber, identifyPwd, identifyCode, getApplicationContext());
                // A null result means no reply was obtained and becomes message 1003; otherwise
                // the status string is forwarded for the handler to interpret.
                if (registerResult != null) {
                    Message msg = handler.obtainMessage(1002);
                    msg.getData().putString("status", registerResult.status);
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(1003);
                }
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // close() runs first, and super still handles the key afterwards, so the default back
        // behavior also applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                close();
                break;
            case R.id.text_show_psw:
                // Changing the input type can reset the cursor, so it is put back at the trimmed
                // text length. That is the end of the text unless it has surrounding spaces.
                if (passwordHidden) {
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordEdit.setSelection(passwordEdit.getText().toString().trim().length());
                    showPasswordText.setText(getResources().getString(R.string.hide_pwd));
                } else {
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordEdit.setSelection(passwordEdit.getText().toString().trim().length());
                    showPasswordText.setText(getResources().getString(R.string.show_pwd));
                }
                passwordHidden = !passwordHidden;
                break;
            case R.id.btn_identify:
                // Normalizes the number before validating it. For example, ' +86 139 1234 5678'
                // trims to '+86 139 1234 5678', becomes '+8613912345678' without spaces, and
                // becomes '13912345678' without the prefix.
                String account = phoneEdit.getText().toString().trim();
                account = account.replaceAll(" ", "");
                account = account.replaceAll("\\+86", "");
                boolean isPhoneNum = UiUtils.isPhoneNumber(account);
                if (!isPhoneNum) {
                    phoneEdit.setError(UiUtils.getString(this, R.string.errorPhoneNum));
                    phoneEdit.requestFocus();
                } else {
                    // Stays locked until the request result arrives; message 1000 without success,
                    // message 1001, or the countdown's onFinish unlocks it.
                    identifyButton.setClickable(false);
                    // The number passes through EcalendarLib's doTheEncrypt before it is sent as
                    // usr with type sms.
                    identifyButton.setText(getString(R.string.identify_ing));
                    // 调用服务端接口获取验证码
                    requestIdentifyCode(EcalendarLib.getInstance().doTheEncrypt(this, account, 1), "sms");
                }
                break;
            case R.id.btn_next:
                // Same normalization as the code request, but the number is sent to registration
                // unencrypted.
                String phoneNumber = phoneEdit.getText().toString().trim();
                phoneNumber = phoneNumber.replaceAll(" ", "");
                phoneNumber = phoneNumber.replaceAll("\\+86", "");
                String identifyCode = codeEdit.getText().toString().trim();
                String identifyPwd = passwordEdit.getText().toString().trim();
                // Checks run in a fixed order and stop at the first problem: empty phone, empty
                // password, empty code, then phone format, then password rules.
                if (TextUtils.isEmpty(phoneNumber)) {
                    phoneEdit.setError(UiUtils.getString(this, R.string.canNotNull));
                    phoneEdit.requestFocus();
                } else if (TextUtils.isEmpty(identifyPwd)) {
                    passwordEdit.setError(UiUtils.getString(this, R.string.not_null));
                    passwordEdit.requestFocus();
                } else if (TextUtils.isEmpty(identifyCode)) {
                    codeEdit.setError(UiUtils.getString(this, R.string.canNotNull));
                    codeEdit.requestFocus();
                } else {
                    boolean isValid = UiUtils.isPhoneNumber(phoneNumber);
                    if (!isValid) {
                        phoneEdit.setError(UiUtils.getString(this, R.string.errorPhoneNum));
                        phoneEdit.requestFocus();
                    } else {
                        boolean validPwd = UiUtils.isPasswordValid(identifyPwd);
                        if (!validPwd) {
                            // The error text is wrapped in a black font tag so it renders in black
                            // in the error popup.
                            passwordEdit.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.wrongPwd) + "</font>"));
                            passwordEdit.requestFocus();
                        } else {
                            UiUtils.hideKeyboard(codeEdit);
                            registAccount(phoneNumber, identifyCode, identifyPwd);
                        }
                    }
                }
                break;
            case R.id.text_old_user_login:
            // Opens the login screen with isForcedLogin set and leaves this screen open
            // underneath.
            Intent intent = new Intent(this,RegistAndLoginActivity.class);
            intent.putExtra("isForcedLogin",true);
            startActivity(intent);
            break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logged on every resume, not only on first creation.
        PeacockEventLogger.logEvent("page_view", -22, 15, 0, "", "");
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages that arrive once the activity is finishing are dropped, so no toast or
            // navigation fires for a closing screen.
            if (!isFinishing()) {
                switch (msg.what) {
                    case 100:
                        loadingView.setText(getResources().getString(R.string.regist_ing));
                        loadingView.setVisibility(View.VISIBLE);
                        break;
                    // Carries toast text in content. Only a bundle with status 1000 starts the
                    // countdown; any other outcome makes the code button tappable again.
                    case 1000: {
                        String result = msg.getData().getString("content");
                        UiUtils.showToast(PhoneRegistActivity.this, result);
                        if (msg.getData().containsKey("status")
                                && "1000".equals(msg.getData().getString("status"))) {
                            // 60000 ms in 1000 ms steps gives about one tick per second, and each
                            // tick shows the whole seconds left.
                            countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
                            countDownTimer.start();
                            codeEdit.requestFocus();
                        } else {
                            identifyButton.setClickable(true);
                            identifyButton.setText(getString(R.string.identify_again));
                        }
                        break;
                    }
                    case 1001: {
                        loadingView.setVisibility(View.GONE);
                        // obj is the Integer autoboxed by obtainMessage: 0 for an empty reply or
                        // unknown status, 1 for a parse error. Any other value shows no toast.
                        Integer result = (Integer) msg.obj;
                        if (result == 0) {
                            UiUtils.showToast(activity, getString(R.string.connectServerFailed));
                        } else if (result == 1) {
                            UiUtils.showToast(activity, getString(R.string.server_error));
                        }
                        identifyButton.setClickable(true);
                        identifyButton.setText(getString(R.string.identify_again));
                        break;
                    }
                    case 1002: {
                        loadingView.setVisibility(View.GONE);
                        String status = "";
                        if (msg.getData().containsKey("status")) {
                            status = msg.getData().getString("status");
                        }
                        // Status 1000 is success, and 1010 and 1005 have their own toasts.
                        // Anything else, including an empty status, shows the generic failure.
                        if ("1000".equals(status)) {
                            // 注册成功
                            if (TextUtils.isEmpty(AccountPreferences.getInstance(activity).getUserEmail())) {
                                Intent intent = new Intent(activity, CompleteInfoActivity.class);
                                activity.startActivity(intent);
                            } else {
                                Intent intent = new Intent(activity, MainActivity.class);
                                activity.startActivity(intent);
                            }
                            close();
                        } else if ("1010".equals(status)) {
                            UiUtils.showToast(activity, getString(R.string.register_weixin_has_binding));
                        } else if ("1005".equals(status)) {
                            UiUtils.showToast(activity, getString(R.string.errorYanzma));
                        } else {
                            UiUtils.showToast(activity, getString(R.string.regist_fail));
                        }
                        break;
                    }
                    case 1003:
                        // 网络连接失败
                        loadingView.setVisibility(View.GONE);
                        UiUtils.showToast(activity, getString(R.string.checknet));
                        break;
                    // Handled only while this activity is on top, so a code from an SMS does not
                    // fill the field while another screen is in front.
                    case 10005:
                        if (ApplicationManager.getInstance().isTopActivity(PhoneRegistActivity.this)) {
                            loadingView.setVisibility(View.GONE);
                            // 短信获取后，自动填充到验证码框
                            String pin = msg.getData().getString("content");
                            if (!TextUtils.isEmpty(pin)) {
                                // extractVerifyCode pulls the code out of the full message body,
                                // and the same extraction sets the cursor after the inserted text.
                                codeEdit.setText(UiUtils.extractVerifyCode(pin));
                                codeEdit.requestFocus();
                                codeEdit.setSelection(UiUtils.extractVerifyCode(pin).length());
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks and onFinish, which would otherwise change the buttons of
        // a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (smsReceiver != null) {
            // Pairs with registerReceiver in onCreate.
            unregisterReceiver(smsReceiver);
        }

        if (instance != null) {
            // Clears the static reference so it no longer keeps the destroyed activity reachable.
            instance = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean isUseGestureView() {
        return false;
    }

    /**
     * 描述：倒计时器 .
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long pMillisInfuture, long pCountDownInterval) {
            super(pMillisInfuture, pCountDownInterval);
        }

        @Override
        public void onFinish() {
            identifyButton.setText(getString(R.string.identify_again));
            identifyButton.setClickable(true);
            // The enabled state is restored along with clickability because onTick disables both;
            // the next button is enabled here as well.
            identifyButton.setEnabled(true);
            nextButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            identifyButton.setClickable(false);
            identifyButton.setEnabled(false);
            // Integer division truncates, so 59500 ms left shows as 59 followed by the resend
            // suffix text.
            identifyButton.setText((millisUntilFinished / 1000) + getString(R.string.re_jihuoma));
        }
    }

    @Override
    protected void onBeforeClose() {
        super.onBeforeClose();
        // The null checks cover a close that happens before initViews has assigned the fields.
        if (codeEdit != null) {
            UiUtils.hideKeyboard(codeEdit);
        }
        if (phoneEdit != null) {
            UiUtils.hideKeyboard(phoneEdit);
        }
    }
}
