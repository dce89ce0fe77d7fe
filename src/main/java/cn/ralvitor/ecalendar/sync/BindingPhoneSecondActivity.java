/*
 * Second step of binding or replacing the account's phone number: it shows the number passed in
 * the launching Intent, asks for a password, encrypts it and sends it with the verification code
 * to the bind-phone endpoint on a background thread. The worker thread reports only through
 * Handler messages, and the handler runs on the main thread where it toggles the loading view,
 * shows toasts, stores the phone as verified on success and closes screens. The Intent flags
 * "fromChange" and "fromBind" pick the titles and whether the request type is "replace" or "bind".
 * The static currentActivity points at the live instance until it is destroyed.
 */
package cn.ralvitor.ecalendar.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.libs.EcalendarLib;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.Hashtable;

import org.json.JSONObject;

public class BindingPhoneSecondActivity extends EFragmentActivity implements View.OnClickListener {
    private Button submitButton;
    private TextView jumpView;
    private String phoneNumber = "";
    private String verifyCode;
    private SyncSettings userManager;
    private AccountPreferences localManager;
    private EditText passwordInput;
    private LoadingView loadingView;
    private boolean isChangeMode = false;
    private boolean isBindMode = false;
    /**
     * Request "type" sent to the server; stays "bind" unless initViews switches it to "replace"
     * for change mode.
     */
    private String bindAction = "bind";
    private ETIconButtonTextView backButton;
    public static Activity currentActivity;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_phone_second);
        // The launching Intent must carry extras, because getExtras() is dereferenced directly;
        // "phone" and "yanzhengma" fill the number and the code sent as "key".
        phoneNumber = getIntent().getExtras().getString("phone");
        verifyCode = getIntent().getExtras().getString("yanzhengma");
        currentActivity = this;
        userManager=SyncSettings.getInstance(getApplicationContext());
        localManager=AccountPreferences.getInstance(getApplicationContext());
        isChangeMode = getIntent().getExtras().getBoolean("fromChange", false);
        isBindMode=getIntent().getExtras().getBoolean("fromBind", false);
        initViews();
    }

    private void initViews() {
        setTheme((RelativeLayout) findViewById(R.id.rl_root));
        TextView tel_number = (TextView) findViewById(R.id.text_tel_number);
        tel_number.setText(phoneNumber);
        passwordInput = (EditText) findViewById(R.id.et_pws);
        UiUtils.showKeyboard(passwordInput);
        submitButton = (Button) findViewById(R.id.btn_phone_bind);
        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        jumpView = (TextView) findViewById(R.id.tv_jump);
        LinearLayout layoutJump=(LinearLayout) findViewById(R.id.ll_jump);
        TextView tv_title=(TextView) findViewById(R.id.text_title);
        TextView tvTip=(TextView) findViewById(R.id.text_hint);
        
        if(isChangeMode){
        	layoutJump.setVisibility(View.GONE);
        	tv_title.setText(getString(R.string.change_phone_number));
        	tvTip.setText(getString(R.string.change_hint));
        	submitButton.setText(getString(R.string.btn_ok));
        	bindAction="replace";
        }
        // Checked after change mode, so if both flags are true the bind texts and the "bind"
        // action win.
        if(isBindMode){
        	layoutJump.setVisibility(View.GONE);
        	tv_title.setText(getString(R.string.bind_phone));
        	tvTip.setText(getString(R.string.binding_hint));
        	submitButton.setText(getString(R.string.bind));
        	bindAction="bind";
        }
        
        jumpView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        loadingView = (LoadingView) findViewById(R.id.ll_progress);
        loadingView.setOnClickListener(null);
        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme(tv_title, this);
    }

	private final int mergeSuccessWhat = 1007;
	private final int mergeFailedWhat = 1008;
    /**
     * Runs the request off the main thread and maps the JSON "status" to handler messages: 1000
     * sends what 1000; 1015 sends what 1001 with obj 0; any other status, an empty body or an
     * exception sends 1001 with obj 1. For example, a reply of {"status":1015} ends in the
     * already-bound toast.
     */
    public void bindPhone(final String phoneNumber, final String passwords, final String token, final String action) {
		new Thread() {
			public void run() {
				try {
					// Sent before any network work so the loading view shows at once; obj is null
					// here, so the handler picks its text by mode.
					handler.sendEmptyMessage(100);
					Hashtable<String, String> params = new Hashtable<String, String>();
					params.put("app_key", "YOUR_APP_KEY");
					params.put("acctk", userManager.getPassword());
					params.put("uid", userManager.getAccount());
					params.put("up", "ANDROID");
					params.put("device", userManager.getDeviceId());
					params.put("phone", phoneNumber);
					params.put("pwd", passwords);
					params.put("key", token);
					params.put("type", action);
					
                     HttpRequestManager.addCommonParams(ApplicationManager.appContext,params);
					String url = ApiUrls.bindPhoneUrl;
					String entity = HttpRequestManager.getInstance().requestGet(url, params);
					if(!TextUtils.isEmpty(entity)){
						JSONObject obj=new JSONObject(entity);
						int status=obj.optInt("status");
						if(status==1000){
							//绑定成功
							Message msg=handler.obtainMessage(1000);
							handler.sendMessage(msg);
						}else if(status==1015){
							//手机号已被绑定
							handler.obtainMessage(1001,0).sendToTarget();
						}else{
							//绑定失败
							handler.obtainMessage(1001,1).sendToTarget();
						}
					}else{
						//绑定失败
						handler.obtainMessage(1001,1).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(1001,1).sendToTarget();
				}
			}
		}.start();
	}
    
    /**
     * Created by a field initializer on the thread that builds the Activity, so handleMessage runs
     * on the main thread and may touch views that the worker thread must not.
     */
    private Handler handler = new  Handler(){
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
			switch(msg.what){
			case 100:
				// A non-empty obj string overrides the progress text; otherwise it reads
				// "changing" in change mode and "binding" in every other case.
				String text=(String) msg.obj;
				if(!TextUtils.isEmpty(text)){
					loadingView.setText(text);
				}else{
					if(BindingPhoneSecondActivity.this.isChangeMode){
						loadingView.setText(getString(R.string.change_ing));
					}else{
						loadingView.setText(getString(R.string.binding_ing));
					}
				}
				loadingView.setVisibility(View.VISIBLE);
				break;
			case 1000:
				loadingView.setVisibility(View.GONE);
				saveBoundPhone();
				// In change or bind mode only this screen is finished; otherwise the first-step
				// BindPhoneActivity is finished too and this screen closes through close().
				if(BindingPhoneSecondActivity.this.isChangeMode||BindingPhoneSecondActivity.this.isBindMode){
					//关闭
					if(currentActivity!=null)
					currentActivity.finish();
				}else{
					if(BindPhoneActivity.instance!=null)
						BindPhoneActivity.instance.finish();
					close();
				}
				break;
			case 1001:
				loadingView.setVisibility(View.GONE);
				// 0 means the server reported the number as already bound (1015); 1 is any other
				// failure.
				Integer error=(Integer) msg.obj;
				if(error==0)
					UiUtils.showToast(currentActivity, getString(R.string.user_center_phone_has_binding));
				else if(error==1)
					UiUtils.showToast(BindingPhoneSecondActivity.this, getString(R.string.binding_fail));
				break;
			// Same ending as a bind success, preceded by a merge-success toast.
			case mergeSuccessWhat:
				loadingView.setVisibility(View.GONE);
				UiUtils.showToast(currentActivity, R.string.oauth_merge_success);
				saveBoundPhone();
				if(BindingPhoneSecondActivity.this.isChangeMode||BindingPhoneSecondActivity.this.isBindMode){
					//关闭
					if(currentActivity!=null)
						currentActivity.finish();
				}else{
					if(BindPhoneActivity.instance!=null)
					BindPhoneActivity.instance.finish();
					close();
				}
				break;
			case mergeFailedWhat:
				loadingView.setVisibility(View.GONE);
				UiUtils.showToast(currentActivity, R.string.oauth_merge_failed);
				break;
			}
        };
    };
    
    private SyncCallbacks.Callback callback = new SyncCallbacks.Callback() {
		
	};

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            close();
        } else if (v == submitButton) {
        	// The trimmed password must be non-empty and pass UiUtils.isPasswordValid; each error
        	// is wrapped in a black font tag so it stays readable in the error popup.
        	String password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
            	passwordInput.setError(UiUtils.getString(this, R.string.not_null));
            	passwordInput.requestFocus();
				return;
			}else if(!UiUtils.isPasswordValid(password)){
            	passwordInput.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.wrongPwd) + "</font>"));
            	passwordInput.requestFocus();
				return;
			}
        	// Only the encrypted form, made by doTheEncrypt with mode 1, is passed to bindPhone
        	// together with the stored code and the current action.
        	String epsw=EcalendarLib.getInstance().doTheEncrypt(this, passwordInput.getText().toString().trim(), 1);
            //调用绑定接口
            bindPhone(phoneNumber, epsw, verifyCode,bindAction);
        } else if (v == jumpView) {
        	Intent intent=new Intent(BindingPhoneSecondActivity.this,BindingPhoneJumpActivity.class);
        	startActivity(intent);
        }
    }

    private void saveBoundPhone() {
		localManager.setUserPhone(phoneNumber);
		localManager.setMobilePhoneVerified(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key runs close() and still hands the event to super, so the default back
    	// handling also runs.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		close();
    	}
    	return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onBeforeClose() {
		super.onBeforeClose();
		// Hides the keyboard that initViews opened for the password field.
		if(passwordInput!=null){
			UiUtils.hideKeyboard(passwordInput);
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared only if the field still points at this instance, so destroying an older screen
		// leaves a newer one's reference in place.
		if (currentActivity == this) {
			currentActivity = null;
		}
		super.onDestroy();
	}
}
