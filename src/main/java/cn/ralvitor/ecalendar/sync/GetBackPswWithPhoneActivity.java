/*
 * Lets a user reset a forgotten password with a code sent by SMS to the phone number passed in the
 * launching intent. onCreate registers an SMS receiver, reads the phone number and starts a
 * 60-second resend countdown, and the identify button asks the server for a new code only after
 * that countdown ends. Next validates the code and the new password, runs a server check of the
 * code and, only if that passes, sends a reset request with the encrypted password. Each request
 * runs on its own thread and reports back to messageHandler by message code, and that handler
 * alone updates the views, toasts and countdown.
 */
package cn.ralvitor.ecalendar.sync;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.libs.EcalendarLib;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBackPswWithPhoneActivity extends EFragmentActivity implements View.OnClickListener {

    /**
     * Gets messageHandler, whose case 10005 fills in a code taken from an SMS; registered in
     * onCreate and unregistered in onDestroy.
     */
    private SmsMessageBroadcastReceiver smsReceiver;
    /**
     * Holds the latest countdown; a successful resend replaces it with a new one, and onDestroy
     * cancels whichever one is current.
     */
    private CodeCountDownTimer countDownTimer;
    /**
     * Set from the intent extra in onCreate and sent unchanged in every request; the screen has no
     * field for editing it.
     */
    private String phone = "";
    private TextView identifyButton;
    private EditText identifyCodeInput;
    private EditText passwordInput;
    private Button nextButton;
    private TextView showPasswordButton;
    /**
     * Same object as this, kept so the anonymous handler and thread code can pass it as a toast
     * context.
     */
    private Activity activity;
    /**
     * Shown by message 100 while verify or reset runs; every later result message hides it except
     * a successful verify, since the reset request that follows keeps it up.
     */
    private LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getback_psw_phone);
        // Listens for incoming SMS broadcasts; priority 1000 places this receiver early among the
        // receivers of the ordered broadcast.
        IntentFilter mIntentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        mIntentFilter.setPriority(1000);
        // messageHandler is already set here, because field initializers run before onCreate.
        smsReceiver = new SmsMessageBroadcastReceiver(messageHandler);
        registerReceiver(smsReceiver, mIntentFilter);
        activity = this;
        // getExtras() must not be null, so the launching intent has to carry a "phone" extra.
        phone = getIntent().getExtras().getString("phone");
        initViews();

        // 60000 ms in total with a tick every 1000 ms; the resend button stays locked for the
        // first minute, and no code request is made here.
        countDownTimer = new CodeCountDownTimer(60*1000, 1000);
        countDownTimer.start();
    }

    /**
     * This binds views and listeners. It has to run before the timer starts,
     * because onTick writes to identifyButton.
     */
    private void initViews() {
        setTheme((ViewGroup) findViewById(R.id.linearLayout_root));
        identifyCodeInput = (EditText) findViewById(R.id.et_identify_code);
        identifyCodeInput.addTextChangedListener(inputWatcher);
        identifyButton = (TextView) findViewById(R.id.btn_identify);
        nextButton = (Button) findViewById(R.id.btn_next);
        passwordInput = (EditText) findViewById(R.id.et_pws);
        passwordInput.addTextChangedListener(inputWatcher);
        ETIconButtonTextView backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        identifyButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Next starts disabled until inputWatcher sees both fields non-empty.
        nextButton.setClickable(false);
        // View.setAlpha exists only from API 11, so older devices get the click block without the
        // dimming.
        if(Build.VERSION.SDK_INT >= 11){
            nextButton.setAlpha(0.3f);
        }
        loadingView = (LoadingView) findViewById(R.id.ll_progress);
        // Setting a null listener still marks the view clickable, so taps on the overlay are
        // consumed instead of reaching the views beneath it.
        loadingView.setOnClickListener(null);
        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme((TextView)findViewById(R.id.TextView01), this);
        showPasswordButton = (TextView) findViewById(R.id.btn_show_password);
        showPasswordButton.setOnClickListener(this);
    }

    /**
     * Drives the resend button: each tick shows the seconds left and keeps the button locked, and
     * finishing unlocks it.
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            identifyButton.setText(getString(R.string.identify_again));
            identifyButton.setClickable(true);
            identifyButton.setEnabled(true);
            // Next is made clickable here whatever the inputs hold; onClick still checks both
            // fields before sending anything.
            nextButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            identifyButton.setClickable(false);
            identifyButton.setEnabled(false);
            // Integer division truncates, so 58999 ms left shows 58 followed by the
            // R.string.re_jihuoma text.
            identifyButton.setText((millisUntilFinished / 1000) + getString(R.string.re_jihuoma));
        }
    }

    /**
     * Asks the server to send a fresh code to phone and posts message 1000 when it got a reply, or
     * 1001 with obj 0 for an empty reply and 1 for unparsable JSON. onClick passes an empty user
     * name and email, so only phone identifies the account.
     */
    private void sendSmsCode(final String userName, final String email, final String phone) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Hashtable rejects null values, so every argument must be non-null or put
                    // throws NullPointerException.
                    Hashtable<String, String> ht = new Hashtable<String, String>();
                    ht.put("user_name", userName);
                    ht.put("email", email);
                    ht.put("phone", phone);
                    HttpRequestManager.addCommonParams(ApplicationManager.appContext, ht);
                    String str = HttpRequestManager.getInstance().requestGet(ApiUrls.resetPwdRequestUrl, ht);
                    if (!TextUtils.isEmpty(str)) {
                        JSONObject jo = new JSONObject(str);
                        int status = jo.optInt("status");
                        // Only this branch adds status "1000", and that is what makes the handler
                        // restart the countdown; 1002 and every other code reach its failure
                        // branch.
                        if (status == 1000) {
                            Message msg = messageHandler.obtainMessage(1000);
                            msg.getData().putString("status", "1000");
                            msg.getData().putString("content", "验证码已发出，请注意查收");
                            messageHandler.sendMessage(msg);
                        } else if (status == 1002) {
                            Message msg = messageHandler.obtainMessage(1000);
                            msg.getData().putString("content", "手机号码格式错误");
                            messageHandler.sendMessage(msg);
                        } else {
                            // Unlisted statuses carry neither status nor content, so the handler's
                            // generic failure toast is what explains them.
                            Message msg = messageHandler.obtainMessage(1000);
                            messageHandler.sendMessage(msg);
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
     * Checks the typed code with the server before any reset. It shows the loading view through
     * message 100, then posts 1002 for status 1000, 1002 or 1005, or posts 1003 with obj 0 for an
     * empty reply and 1 for unparsable JSON or any other status.
     */
    private void verifyAccount(final String account, final String verifyKey) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    messageHandler.sendEmptyMessage(100);
                    Hashtable<String, String> ht = new Hashtable<String, String>();
                    ht.put("usr", account);
                    ht.put("key", verifyKey);
                    ht.put("app_key", "YOUR_APP_KEY");
                    HttpRequestManager.addCommonParams(ApplicationManager.appContext, ht);
                    String str = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.verifyCodeUrl, ht);
                    if (str != null && !str.equals("")) {
                        JSONObject mJSONObject = new JSONObject(str);
                        int status = mJSONObject.optInt("status");
                        if (status == 1000) {
                            Message msg = messageHandler.obtainMessage(1002);
                            msg.getData().putString("status", "1000");
                            messageHandler.sendMessage(msg);
                        } else if (status == 1002) {
                            Message msg = messageHandler.obtainMessage(1002);
                            msg.getData().putString("content", "手机号格式错误");
                            messageHandler.sendMessage(msg);
                        } else if (status == 1005) {
                            Message msg = messageHandler.obtainMessage(1002);
                            msg.getData().putString("content", "验证码错误");
                            messageHandler.sendMessage(msg);
                        } else {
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
     * Sends the phone, the code and the new password, which the caller has already encrypted. It
     * shows loading through message 100, then posts 1004 with a message for any parsed reply, or
     * 1005 with obj 0 for an empty reply and 1 for bad JSON.
     */
    public void resetPassword(final String phone, final String key, final String pwd) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    messageHandler.sendEmptyMessage(100);
                    Hashtable<String, String> ht = new Hashtable<String, String>();
                    ht.put("phone", phone);
                    ht.put("key", key);
                    ht.put("pwd", pwd);
                    HttpRequestManager.addCommonParams(ApplicationManager.appContext, ht);
                    String str = HttpRequestManager.getInstance().requestGet(ApiUrls.resetPwdUrl, ht);
                    if (!TextUtils.isEmpty(str)) {
                        JSONObject result_json = new JSONObject(str);
                        // optString turns a numeric status such as 1000 into "1000", so either
                        // JSON form matches; a missing status stays empty and falls into the
                        // failure branch.
                        String status = "";
                        if (result_json.has("status")) {
                            status = result_json.optString("status");
                        }
                        if (status.equals("1000")) {
                            Message msg = messageHandler.obtainMessage(1004);
                            msg.getData().putString("content", "密码修改成功");
                            msg.getData().putString("status", "1000");
                            messageHandler.sendMessage(msg);
                        } else if (status.equals("1005")) {
                            Message msg = messageHandler.obtainMessage(1004);
                            msg.getData().putString("content", "验证码错误");
                            messageHandler.sendMessage(msg);
                        } else {
                            Message msg = messageHandler.obtainMessage(1004);
                            msg.getData().putString("content", "修改密码失败，稍候请重试");
                            messageHandler.sendMessage(msg);
                        }
                    } else {
                        messageHandler.obtainMessage(1005, 0).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    messageHandler.obtainMessage(1005, 1).sendToTarget();
                }
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Tracks whether the password is shown as clear text; it starts false, so the first tap on the
     * show button reveals it.
     */
    private boolean passwordVisible = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                close();
                break;
            case R.id.btn_identify:
                // When the number fails this check, the tap does nothing and gives no feedback.
                if (UiUtils.isPhoneNumber(phone)) {
                    // Locked at once so repeated taps can't start parallel requests; the 1000 and
                    // 1001 handlers unlock it after a failure.
                    identifyButton.setClickable(false);
                    identifyButton.setText(getString(R.string.identify_ing));
                    sendSmsCode("", "", phone);
                }
                break;
            case R.id.btn_next:
                // Checks run in order: empty code, empty password, then the password rule. The
                // first failure marks its field, focuses it and stops, so only one error shows at
                // a time.
                String keyCode = identifyCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(keyCode)) {
                    identifyCodeInput.setError(UiUtils.getString(this, R.string.canNotNull));
                    identifyCodeInput.requestFocus();
                    break;
                }

                String password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    passwordInput.setError(UiUtils.getString(this, R.string.not_null));
                    passwordInput.requestFocus();
                    break;
                }

                if (!UiUtils.isPasswordValid(password)) {
                    passwordInput.setError(UiUtils.getString(this, R.string.wrongPwd));
                    passwordInput.requestFocus();
                    break;
                }
                // Only the code is checked now; the reset starts in the handler once message 1002
                // reports success, and it reads both fields again at that point.
                verifyAccount(phone, keyCode);
                break;
            case R.id.btn_show_password:
                // Flipping first means the branch below applies the new state.
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    showPasswordButton.setText(getString(R.string.hide_pwd));
                } else {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    showPasswordButton.setText(getString(R.string.show_pwd));
                }
                passwordInput.requestFocus();
                // Changing the input type moves the cursor, so it is put back at the end of the
                // text.
                passwordInput.setSelection(passwordInput.getText().length());
                break;
        }
    }

    /**
     * Created with the activity on the main thread, so worker threads reach the views only through
     * it. Messages that arrive once the activity is finishing are dropped.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 100:
                    loadingView.setText(getResources().getString(R.string.pleaseWait));
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case 1000:
                    loadingView.setVisibility(View.GONE);
                    UiUtils.showToast(activity, msg.getData().getString("content"));
                    // Status "1000" comes only from a server success, and then a new 60-second
                    // countdown locks the button again; any other reply unlocks it for another
                    // try.
                    if (msg.getData().containsKey("status") && "1000".equals(msg.getData().getString("status"))) {
                        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
                        countDownTimer.start();
                    } else {
                        UiUtils.showToast(getApplicationContext(), getString(R.string.identify_fail));
                        identifyButton.setClickable(true);
                        identifyButton.setText(getString(R.string.identify_again));
                    }
                    break;
                case 1001:
                    loadingView.setVisibility(View.GONE);
                    // obj is always an Integer set by sendSmsCode: 0 for an empty reply, 1 for a
                    // parse error.
                    Integer mInteger = (Integer) msg.obj;
                    if (mInteger == 0) {
                        UiUtils.showToast(activity, getString(R.string.connectServerFailed));
                    } else if (mInteger == 1) {
                        UiUtils.showToast(activity, getString(R.string.server_error));
                    }
                    identifyButton.setClickable(true);
                    identifyButton.setText(getString(R.string.identify_again));
                    break;
                case 1002:
                    // On success the loading view stays up, because resetPassword shows it again
                    // and its own result hides it; the typed password goes through doTheEncrypt
                    // before it is sent.
                    if (msg.getData().containsKey("status") && "1000".equals(msg.getData().getString("status"))) {
                        StatisticsHelper.trackAccount(getApplicationContext(), "forget", "applySuccess");
                        resetPassword(phone, identifyCodeInput.getText().toString().trim(), EcalendarLib.getInstance().doTheEncrypt(activity, passwordInput.getText().toString().trim(), 1));
                    } else {
                        // An unlisted verify status is reported as 1003 instead, which hides the
                        // loading view shown by message 100.
                        UiUtils.showToast(activity, msg.getData().getString("content"));
                        loadingView.setVisibility(View.GONE);
                        StatisticsHelper.trackAccount(getApplicationContext(), "forget", "applyFail");
                    }
                    break;
                case 1003:
                    loadingView.setVisibility(View.GONE);
                    // 0 means an empty reply; 1 means bad JSON or an unlisted status.
                    Integer code = (Integer) msg.obj;
                    if (code == 0) {
                        UiUtils.showToast(activity, getString(R.string.connectServerFailed));
                    } else if (code == 1) {
                        UiUtils.showToast(activity, getString(R.string.server_error));
                    }
                    StatisticsHelper.trackAccount(getApplicationContext(), "forget", "applyFail");
                    break;
                case 1004:
                    loadingView.setVisibility(View.GONE);
                    UiUtils.showToast(activity, msg.getData().getString("content"));
                    // The screen closes only on status 1000, after first finishing the activity
                    // held in GetBackPswWithEmailActivity.currentActivity when that is set; error
                    // replies leave the user here to retry.
                    if (msg.getData().containsKey("status") && "1000".equals(msg.getData().getString("status"))) {
                        if (GetBackPswWithEmailActivity.currentActivity != null) {
                            GetBackPswWithEmailActivity.currentActivity.finish();
                        }
                        close();
                    }
                    break;
                case 1005:
                    loadingView.setVisibility(View.GONE);
                    Integer cannotServerInteger = (Integer) msg.obj;
                    if (cannotServerInteger == 0) {
                        UiUtils.showToast(activity, getString(R.string.connectServerFailed));
                    } else if (cannotServerInteger == 1) {
                        UiUtils.showToast(activity, getString(R.string.server_error));
                    }
                    break;
                case 10005:
                    // verification code received by SMS: fill it into the input
                    if(!ApplicationManager.getInstance().isTopActivity(GetBackPswWithPhoneActivity.this)){
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    String code1 = msg.getData().getString("content");
                    if(!TextUtils.isEmpty(code1)){
                        identifyCodeInput.setText(UiUtils.extractVerifyCode(code1));
                        identifyCodeInput.requestFocus();
                        // The selection uses the length of the extracted code, which is the text
                        // just set, so the cursor lands at its end.
                        identifyCodeInput.setSelection(UiUtils.extractVerifyCode(code1).length());
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering balances the registerReceiver call in onCreate.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
        if (countDownTimer != null) {
            // Cancelling stops ticks from writing to the views after the activity is destroyed.
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Shared by both inputs; each change rechecks both fields, so Next is enabled only when
     * neither is empty. The text is not trimmed here, so an entry of only spaces enables Next and
     * is then rejected by onClick after trimming.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String identifyCode = identifyCodeInput.getText().toString();
            String password = passwordInput.getText().toString();
            if (TextUtils.isEmpty(identifyCode) || TextUtils.isEmpty(password)) {
                nextButton.setClickable(false);
                if(Build.VERSION.SDK_INT >= 11){
                    nextButton.setAlpha(0.3f);
                }
            } else {
                nextButton.setClickable(true);
                if(Build.VERSION.SDK_INT >= 11){
                    nextButton.setAlpha(1f);
                }
            }
        }
    };

    @Override
    protected void onBeforeClose() {
        // Hides the soft keyboard tied to the code input before the close goes on; the null check
        // skips this when that view was never bound.
        super.onBeforeClose();
        if(identifyCodeInput != null){
            UiUtils.hideKeyboard(identifyCodeInput);
        }
    }

    @Override
    protected void onResume() {
        // Logs a page view each time the screen returns to the foreground, not only on first
        // display.
        super.onResume();
        PeacockEventLogger.logEvent("page_view", -25, 15, 0, "", "");
    }
}
