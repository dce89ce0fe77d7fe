/*
 * Presents the sign-in screen: a phone/password panel plus a row of third-party login entries,
 * with all outcomes sent to one success path. Each login attempt runs its network call on a worker
 * thread and stores the reply in loginResult. It then posts a numbered message to messageHandler,
 * and handlerMessage decides the next step on the main thread. Third-party flows leave the
 * activity and come back through onActivityResult, EventBus events or a Xiaomi OAuth future before
 * reaching loginWithThirdParty. The EventBus and SMS-receiver registrations made in onCreate are
 * undone in onDestroy, and onLoginSuccess opens the next screen and closes this one.
 */
package cn.ralvitor.ecalendar.sync;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.bean.LoginResult;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.device.AppInfo;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.settings.UserInfoSettingsActivity;
import cn.ralvitor.ecalendar.sync.account.AccountHelper;
import cn.ralvitor.ecalendar.sync.account.OauthManagerActivity;
import cn.ralvitor.ecalendar.sync.account.SnsAccountManager;
import cn.ralvitor.ecalendar.sync.account.XiaomiTokenActivity;
import cn.ralvitor.ecalendar.sync.account2.QqAuth;
import cn.ralvitor.ecalendar.sync.account2.XiaoMiAccount;
import cn.ralvitor.ecalendar.sync.model.WeChatAuthEvent;
import cn.ralvitor.ecalendar.sync.model.SyncStatusFlag;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.account.openauth.XiaomiOAuthException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * The activity is both the click listener for its own views and the message target of its handler.
 */
public class RegistAndLoginActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageListener {
	// app id at the Xiaomi open platform
	private static final long XIAOMI_APP_ID = 0L;

	private Activity activity;
	private LoadingView loadingView;
	private LoginView loginPanel;
	private LinearLayout contentLayout;
	/**
	 * loginLayouts, loginIconViews, loginOrder and loginIcons are parallel by index: slot i shows
	 * loginIcons[i] and logs in with provider type loginOrder[i].
	 */
	private LinearLayout[] loginLayouts = new LinearLayout[6];
	private ImageView[] loginIconViews = new ImageView[6];
	private TextView moreButton;
	private ETIconButtonTextView backButton;
	private LinearLayout moreLayout;
	/**
	 * Provider type codes are also used as request codes for OauthManagerActivity, so a returned
	 * requestCode identifies the provider.
	 */
	private int[] loginOrder;
	private int[] loginIcons;
	private SnsAccountManager authHelper = null;
	private TextView finishRegisterView;
	private SmsMessageBroadcastReceiver smsReceiver;
	private boolean fromSignNotice = false;
	private String mchId;
	private String appId;
	/**
	 * Holds the count of unsynced events read from the database in initFromIntent, which the login
	 * panel displays.
	 */
	private int settingsType = 0;
	/**
	 * -1 means no automatic start; 0 and 1 simulate a tap on the first or second entry in
	 * initViews.
	 */
	private int directType = -1;// 是否需要直接点击第三方登录
	/**
	 * Written by worker threads and read by handlerMessage; each worker posts its result message
	 * only after the assignment.
	 */
	private LoginResult loginResult;
	private HandlerUtils.WeakHandler messageHandler = new HandlerUtils.WeakHandler(this);
	private boolean forcedLogin = false;

	/**
	 * The optional toast text is attached only when non-empty and is shown by onCreate.
	 */
	public static void start2(Activity activity, String toast_msg) {
		Intent intent = new Intent(activity, RegistAndLoginActivity.class);
		if (!TextUtils.isEmpty(toast_msg)) {
			intent.putExtra("toast", toast_msg);
		}
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registe_and_login_activity);
		activity = this;
		// The onEvent methods below receive events only while this registration lasts; onDestroy
		// removes it.
		EventBus.getDefault().register(this);

		// Incoming SMS broadcasts are received at priority 1000 by a receiver holding
		// messageHandler, until onDestroy unregisters it.
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(1000);
		smsReceiver = new SmsMessageBroadcastReceiver(messageHandler);
		registerReceiver(smsReceiver, filter);

		// initFromIntent must run before initViews, which reads directType, forcedLogin and
		// settingsType.
		initFromIntent();
		initViews();
		String msg = getIntent().getStringExtra("toast");
		if (!TextUtils.isEmpty(msg)) {
			UiUtils.showToast(this, msg);
		}
	}

	private void initFromIntent() {
		authHelper = new SnsAccountManager(this);
		fromSignNotice = getIntent().getBooleanExtra("isFromSignNotice", false);
		mchId = getIntent().getStringExtra("mch_id");
		appId = getIntent().getStringExtra("appid");
		directType = getIntent().getIntExtra("direct_type", -1);
		settingsType = CalendarDatabase.getInstance(this).countUnsyncedEvents();
		forcedLogin = getIntent().getBooleanExtra("isForcedLogin", false);
	}

	/**
	 * Makes message 4003 fill the saved phone only once, even if it is handled again.
	 */
	private boolean phoneFilled = false;

	private void initViews() {
		setTheme((ViewGroup) findViewById(R.id.rl_root));
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		loadingView = (LoadingView) findViewById(R.id.ll_progress);
		loadingView.setOnClickListener(null);
		backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);

		loginLayouts[0] = (LinearLayout) findViewById(R.id.login_0);
		loginLayouts[1] = (LinearLayout) findViewById(R.id.login_1);
		loginLayouts[2] = (LinearLayout) findViewById(R.id.login_2);
		loginLayouts[3] = (LinearLayout) findViewById(R.id.login_3);
		loginLayouts[4] = (LinearLayout) findViewById(R.id.login_4);
		loginLayouts[5] = (LinearLayout) findViewById(R.id.login_5);
		loginIconViews[0] = (ImageView) findViewById(R.id.iv_login_0);
		loginIconViews[1] = (ImageView) findViewById(R.id.iv_login_1);
		loginIconViews[2] = (ImageView) findViewById(R.id.iv_login_2);
		loginIconViews[3] = (ImageView) findViewById(R.id.iv_login_3);
		loginIconViews[4] = (ImageView) findViewById(R.id.iv_login_4);
		loginIconViews[5] = (ImageView) findViewById(R.id.iv_login_5);
		// On the xiaomi channel the sixth entry is shown and the Xiaomi type 6 moves to index 2;
		// elsewhere it sits at index 5, which is hidden.
		if (AppInfo.getChannel(this).equals("xiaomi")) {
			loginLayouts[5].setVisibility(View.VISIBLE);
			loginOrder = new int[] {5, 2, 6, 1, 3, 4};// 微信/QQ/小米/新浪/人人/百度
			loginIcons = new int[] {R.drawable.ic_weixin_big, R.drawable.ic_qq_big, R.drawable.ic_mi_big,
					R.drawable.ic_weibo_big, R.drawable.ic_renren_big, R.drawable.ic_baidu_big};
		} else {
			loginLayouts[5].setVisibility(View.INVISIBLE);
			loginOrder = new int[] {5, 2, 1, 3, 4, 6};// 微信/QQ/新浪/人人/百度/小米
			loginIcons = new int[] {R.drawable.ic_weixin_big, R.drawable.ic_qq_big, R.drawable.ic_weibo_big,
					R.drawable.ic_renren_big, R.drawable.ic_baidu_big, R.drawable.ic_mi_big};
		}
		for (int i = 0; i < loginLayouts.length; i++) {
			loginLayouts[i].setOnClickListener(this);
			loginIconViews[i].setImageResource(loginIcons[i]);
		}
		moreButton = (TextView) findViewById(R.id.tv_more);
		moreLayout = (LinearLayout) findViewById(R.id.ll_more);
		moreButton.setOnClickListener(this);

		finishRegisterView = (TextView) findViewById(R.id.text_finishRegister);
		finishRegisterView.setOnClickListener(this);

		backButton.setOnClickListener(this);
		UiUtils.applyTitleTheme(backButton, this);

		UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);

		// Starts a login at once through onClick, before the panel below exists; index 0 goes
		// straight to WeChat auth, and index 1 proceeds only if that entry is visible.
		if (directType == 0) {// 微信
			onClick(loginLayouts[0]);

		} else if (directType == 1) {// QQ
			onClick(loginLayouts[1]);

		}
		// A forced login skips the last-login prompt.
		if (!forcedLogin) {
			loadSavedLogin();
		}
		if (loginPanel == null) {
			loginPanel = new LoginView(activity);
			loginPanel.setLoginListener(loginPanelListener);
			loginPanel.setSyncCount(settingsType);
			// The message is handled after initViews returns, so the panel is already added to the
			// layout when fillSavedPhone runs.
			messageHandler.sendEmptyMessage(4003);
			contentLayout.addView(loginPanel.getView());
		}
	}

	/**
	 * Reads the last-login record on a worker thread and posts message 1009 after 400 ms, with the
	 * login type in arg1 and the nickname in obj. It then deletes the file, so the prompt appears
	 * once. A missing file does nothing. A JSON error is printed, and because it skips the delete,
	 * the file stays.
	 */
	private void loadSavedLogin() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				FileInputStream fin = null;
				try {
					final File ff = new File(AppPaths.LOGIN_INFO_DIR + "login.txt");
					if (ff.exists()) {
						fin = new FileInputStream(ff);
						int length = fin.available();
						byte[] buffer = new byte[length];
						fin.read(buffer);
						final String name = new String(buffer);
						if (!TextUtils.isEmpty(name)) {
							JSONObject object = new JSONObject(name);
							// Missing keys default to type 0 and an empty nickname; type 0 falls
							// to the default label in showLastLogin.
							int loginType = object.optInt("loginType", 0);
							String nickName = object.optString("nickName", "");
							Message msg = messageHandler.obtainMessage(1009, loginType, 0, nickName);
							messageHandler.sendMessageDelayed(msg, 400);
						}
						UiUtils.deleteFile(ff);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fin != null) {
						try {
							fin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Stores 2 in ApplicationManager.pendingCount before sending the request;
	 * onEvent(WeChatAuthEvent) proceeds only while that value is 2. Without the app installed,
	 * only a toast appears.
	 */
	public void startWeixinAuth() {
		IWXAPI wxApi;
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		if (wxApi.isWXAppInstalled()) {
			ApplicationManager.pendingCount = 2;
			wxApi.registerApp("YOUR_WECHAT_APP_ID");
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "qweqweqwe";
			wxApi.sendReq(req);
		} else {
			UiUtils.showToast(this, R.string.WXNotInstalled);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean isUseGestureView() {
		return false;
	}

	@Override
	public boolean isGotoSlideGuide() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Back goes through close(), the same path the hardware back key takes in onKeyDown.
		if (v == backButton) {
			if (loginPanel != null) {
				loginPanel.focusAccountInput();
			}
			close();
		} else if (v == finishRegisterView) {
			goToFinishRegister();
		} else if (v == moreButton) {
			moreButton.setVisibility(View.GONE);
			moreLayout.setVisibility(View.VISIBLE);
			reportLoginViews(3);
		} else if (v == loginLayouts[0]) {
			startWeixinAuth();
			PeacockEventLogger.logEvent("click", -201, 15, 0, "-2.2.1", "");
		} else if (v.getVisibility() == View.VISIBLE) {
			for (int i = 1; i < loginLayouts.length; i++) {
				if (v == loginLayouts[i]) {
					// On the xiaomi channel index 2 holds type 6, which calls the Xiaomi SDK
					// directly. Every other entry passes loginOrder[i] both as oauthType and as
					// request code, which onActivityResult uses to load the matching tokens.
					if (i == 2 && AppInfo.getChannel(getApplicationContext()).equals("xiaomi")) {
						loginWithXiaomi();
					} else {
						Intent intent = new Intent(RegistAndLoginActivity.this, OauthManagerActivity.class);
						intent.putExtra("oauthType", loginOrder[i]);
						startActivityForResult(intent, loginOrder[i]);
					}
					// Click event ids follow the provider type, e.g. type 2 logs -202 with
					// "-2.2.2".
					if (loginOrder[i] == 4) {
						PeacockEventLogger.logEvent("click", -205, 15, 0, "-2.2.5", "");
					} else if (loginOrder[i] == 3) {
						PeacockEventLogger.logEvent("click", -204, 15, 0, "-2.2.4", "");
					} else if (loginOrder[i] == 1) {
						PeacockEventLogger.logEvent("click", -203, 15, 0, "-2.2.3", "");
					} else if (loginOrder[i] == 6) {
						PeacockEventLogger.logEvent("click", -206, 15, 0, "-2.2.6", "");
					} else if (loginOrder[i] == 2) {
						PeacockEventLogger.logEvent("click", -202, 15, 0, "-2.2.2", "");
					}
				}
			}

		}
	}

	/**
	 * Starts Xiaomi OAuth on the main thread and waits for the future on a pool thread, because
	 * getResult blocks. With a token, the main thread stores its expiry and logs in as type 6 with
	 * an empty uid, while the pool thread fetches and saves the profile. A failed or cancelled
	 * request leaves the token null and shows a toast.
	 */
	private void loginWithXiaomi() {
		final XiaomiOAuthorize request = new XiaomiOAuthorize().setAppId(XIAOMI_APP_ID)
				.setRedirectUrl("http://client.app.example/oauth/xiaomi_callback").setKeepCookies(false).setNoMiui(false).setSkipConfirm(false)
				.setCustomizedAuthorizeActivityClass(XiaomiTokenActivity.class);
		final XiaomiOAuthFuture req = request.startGetAccessToken(this);
		ExecutorService singleThreadExecutor = Executors.newCachedThreadPool();
		singleThreadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				XiaomiOAuthResults mAccessToken = null;

				try {
					mAccessToken = (XiaomiOAuthResults) req.getResult();
				} catch (IOException ioe) {
					// a failed or cancelled request leaves mAccessToken null
				} catch (OperationCanceledException oe) {
				} catch (XiaomiOAuthException e) {
				} finally {
					final XiaomiOAuthResults token = mAccessToken;
					if (token != null) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								XiaoMiAccount.getInstance(activity).saveExpiresIn(token.getExpiresIn());
								loginWithThirdParty(6, token.getAccessToken(), "", RegistAndLoginActivity.this);
							}
						});
						// Runs alongside the login posted above; a profile failure is only printed
						// and does not stop that login.
						final XiaomiOAuthFuture<String> req = new XiaomiOAuthorize().callOpenApi(
								getApplicationContext(), XIAOMI_APP_ID, "/user/profile", token.getAccessToken(), token.getMacKey(),
								token.getMacAlgorithm());
						try {
							String info = req.getResult();
							UiUtils.log("xiaomi info:" + info);
							XiaoMiAccount.getInstance(activity).saveProfile(info);
						} catch (OperationCanceledException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (XiaomiOAuthException e) {
							e.printStackTrace();
						}
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								UiUtils.showToast(getApplicationContext(), "登录取消");
							}
						});
					}
				}
			}
		});

	}

	/**
	 * The network check and its toast run on the caller's thread. The worker then shows the
	 * loading view with message 1003 and fetches the account. Finally it posts 1005, and
	 * handlerMessage judges loginResult.
	 */
	private void loginWithThirdParty(final int type, final String access_Token, final String uid, final Context ctx) {
		if (!UiUtils.isNetworkAvailable(this)) {
			UiUtils.showToast(this, R.string.checknet);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				// 请求网络，验证第三方登录有效性
				messageHandler.sendEmptyMessage(1003);
				loginResult = AccountHelper.fetchAccountByType(type, access_Token, uid, ctx);
				messageHandler.sendEmptyMessage(1005);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10) {
			// This 1004 carries no "login" extra, so getInt yields 0 and a "1005" status shows no
			// toast.
			messageHandler.sendEmptyMessage(1004);
		} else {
			if (resultCode == RESULT_CANCELED) {
				messageHandler.sendEmptyMessage(1002);
			}
			if (resultCode == RESULT_OK) {
				if (requestCode == 1) {
					// A null token map from loadTokens means no login is attempted and the loading
					// view is left as it was.
					HashMap<String, String> account = authHelper.loadTokens(SnsAccountManager.SINA_TOKEN_KEY);
					if (account != null) {
						loginWithThirdParty(1, account.get("Sina_access_token"), account.get("Sina_uid"),
								this);
					}
				} else if (requestCode == 2) {
					QqAuth mySelfQqAuth = QqAuth.getInstance(getApplicationContext());
					if (mySelfQqAuth != null) {
						loginWithThirdParty(2, mySelfQqAuth.getAccessToken(), mySelfQqAuth.getOpenId(),
								RegistAndLoginActivity.this);
					}
				} else if (requestCode == 3) {
					// Renren and Baidu tokens are loaded on a worker thread, and the login is
					// posted back to the main thread through messageHandler.
					new Thread() {
						public void run() {
							super.run();
							final HashMap<String, String> account = authHelper
									.loadTokens(SnsAccountManager.RENREN_TOKEN_KEY);
							if (account != null) {
								messageHandler.post(new Runnable() {
									@Override
									public void run() {
										loginWithThirdParty(3, account.get("Ren_access_token"),
												account.get("Ren_user_id"), RegistAndLoginActivity.this);
									}
								});
							}
						};
					}.start();
				} else if (requestCode == 4) {
					new Thread() {
						public void run() {
							super.run();
							final HashMap<String, String> account = authHelper
									.loadTokens(SnsAccountManager.BAIDU_TOKEN_KEY);
							if (account != null) {
								messageHandler.post(new Runnable() {
									@Override
									public void run() {
										loginWithThirdParty(4, account.get("Baidu_access_token"),
												account.get("Baidu_uid"), RegistAndLoginActivity.this);
									}
								});
							}
						};
					}.start();
				} else if (requestCode == 1005) {// 登录成功
					onLoginSuccess();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports view events for entries from index 0 every time the screen resumes.
		reportLoginViews(0);
		if (loginPanel != null) {
			loginPanel.onPageShown();
		}
	}

	/**
	 * Logs a view event for each visible entry from indexFrom on. While the more section is GONE
	 * it stops at index 3, so onResume reports at most indices 0 to 2 and tapping more reports 3
	 * to 5. Invisible entries, such as index 5 off the xiaomi channel, are skipped.
	 */
	private void reportLoginViews(int indexFrom) {
		for (int i = indexFrom; i < loginLayouts.length; i++) {
			if (loginLayouts[i].getVisibility() == View.VISIBLE) {
				if (moreLayout.getVisibility() == View.GONE && i >= 3) {
					break;
				}
				if (loginOrder[i] == 4) {
					PeacockEventLogger.logEvent("view", -205, 15, 0, "-2.2.5", "");
				} else if (loginOrder[i] == 3) {
					PeacockEventLogger.logEvent("view", -204, 15, 0, "-2.2.4", "");
				} else if (loginOrder[i] == 1) {
					PeacockEventLogger.logEvent("view", -203, 15, 0, "-2.2.3", "");
				} else if (loginOrder[i] == 6) {
					PeacockEventLogger.logEvent("view", -206, 15, 0, "-2.2.6", "");
				} else if (loginOrder[i] == 2) {
					PeacockEventLogger.logEvent("view", -202, 15, 0, "-2.2.2", "");
				} else if (loginOrder[i] == 5) {
					PeacockEventLogger.logEvent("view", -201, 15, 0, "-2.2.1", "");
				}
			}
		}
	}

	/**
	 * Acts only while ApplicationManager.pendingCount equals 2, the value startWeixinAuth stores
	 * before its request.
	 */
	public void onEvent(WeChatAuthEvent event) {
		if (null != event) {
			if (ApplicationManager.pendingCount == 2) {
				loginWithWeixinTokens();
			}
		}
	}

	/**
	 * Logs in as type 5 with the openid as uid; nothing happens if no WeChat tokens are stored.
	 */
	public void loginWithWeixinTokens() {
		HashMap<String, String> account = authHelper.loadTokens(SnsAccountManager.WX_TOKEN_KEY);
		if (account != null) {
			loginWithThirdParty(5, account.get("access_token"), account.get("openid"), this);
		}
	}

	/**
	 * Any non-null sync status event is taken as a completed login.
	 */
	public void onEvent(SyncStatusFlag flag) {
		if (flag != null) {
			onLoginSuccess();
		}
	}

	private void hideLoading() {
		if (loadingView.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Completes a login. AccountHelper records it, and a sign-notice caller also gets the user
	 * settings screen. The user then goes to CompleteInfoActivity if no email is stored, or to
	 * MainActivity otherwise. An open PhoneRegistActivity is closed along with this one.
	 */
	private void onLoginSuccess() {
		AccountHelper.onLoginSuccess(this, mchId, appId);// 登录成功
		if (fromSignNotice) {
			startActivity(new Intent(this, UserInfoSettingsActivity.class));
		}

		if (TextUtils.isEmpty(AccountPreferences.getInstance(activity).getUserEmail())) {// 没有完善资料
			Intent it = new Intent(activity, CompleteInfoActivity.class);
			activity.startActivity(it);
		} else {
			Intent it = new Intent(activity, MainActivity.class);
			activity.startActivity(it);
		}
		if (PhoneRegistActivity.instance != null) {
			PhoneRegistActivity.instance.close();
		}
		close();
	}

	private void goToFinishRegister() {
		Intent it2 = new Intent(activity, PhoneRegistActivity.class);
		activity.startActivity(it2);
		PeacockEventLogger.logEvent("click", -104, 15, 0, "-2.1.4", "");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key press is consumed and sent through close() instead of the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			close();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registrations made in onCreate; the EventBus subscription must not outlive
		// the activity.
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
		}
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onBeforeClose() {
		if (loginPanel != null) {
			loginPanel.focusAccountInput();
		}
		if (!TextUtils.isEmpty(mchId) && !TextUtils.isEmpty(appId)) {
			sendBroadcast(new Intent(mchId + "_" + appId + "_zhwnl_login_cancel"));
		}
		super.onBeforeClose();
	}

	/**
	 * The worker shows loading with the logging-in text (1003), fetches the account, then posts
	 * 1004 with login=4002. That tag lets handlerMessage tell a phone login from the bind-phone
	 * return.
	 */
	private void loginWithPhone(final String phone, final String password) {
		if (!UiUtils.isNetworkAvailable(this)) {
			UiUtils.showToast(this, R.string.connectServerFailed);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				Message msg = messageHandler.obtainMessage(1003);
				msg.getData().putString("text", getString(R.string.login_ing_text));
				messageHandler.sendMessage(msg);
				loginResult = AccountHelper.fetchAccountInfo(phone, password, activity);
				msg = messageHandler.obtainMessage(1004);
				msg.getData().putInt("login", 4002);
				messageHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
			case 1002:
				hideLoading();
				break;
			case 1003:
				loadingView.setVisibility(View.VISIBLE);
				String text = msg.getData().getString("text");
				if (!TextUtils.isEmpty(text)) {
					loadingView.setText(text);
				}
				break;
			case 10005:
				if (ApplicationManager.getInstance().isTopActivity(this)) {
					loadingView.setVisibility(View.GONE);
					String content = msg.getData().getString("content");
					if (!TextUtils.isEmpty(content)) {
					}
				}
				break;
			// A null loginResult means no reply and an empty status means an unreadable one.
			// "1000" succeeds and "1002" reports a bad phone number. "1005" reports bad
			// credentials and clears the password only for phone login, and any other status is a
			// server failure.
			case 1004:
				hideLoading();
				if (loginResult == null) {
					UiUtils.showToast(this, R.string.netException);
				} else {
					if (TextUtils.isEmpty(loginResult.status)) {
						UiUtils.showToast(activity, R.string.connectServerFailed);
					} else {
						int login = msg.getData().getInt("login");
						if (loginResult.status.equals("1000")) {
							onLoginSuccess();
						} else if (loginResult.status.equals("1002")) {
							UiUtils.showToast(activity, R.string.errorPhoneNum);
						} else if (loginResult.status.equals("1005")) {
							if (login == 4002) {
								UiUtils.showToast(activity, R.string.login_userName_or_pwd_err);
								loginPanel.clearPassword();
							}
						} else {
							UiUtils.showToast(activity, R.string.connectServerFailed);
						}
					}
				}
				break;
			case 1005:
				hideLoading();
				if (loginResult == null) {
					UiUtils.showToast(this, R.string.netException);
				} else {
					// An isSsyBinding of "0" sends the user to bind a phone with request code 10
					// before any status check; otherwise only "1000" counts as success.
					if (loginResult.isSsyBinding.equals("0")) {
						// 没有绑定
						Intent intent = new Intent(this, BindPhoneActivity.class);
						intent.putExtra("fromQAuth", true);
						startActivityForResult(intent, 10);
					} else {
						if (loginResult.status.equals("1000")) {
							onLoginSuccess();
						} else {
							UiUtils.showToast(this, R.string.login_error);
						}
					}
				}
				break;
			case 4003:
				// Also calls onPageShown on the panel right after filling, like onResume does.
				if (!phoneFilled) {
					fillSavedPhone();
					if (loginPanel != null) {
						loginPanel.onPageShown();
					}
					phoneFilled = true;
				}
				break;
			case 1009:
				showLastLogin(msg.arg1, (String) msg.obj);
				break;
			default:
				break;
		}
	}

	/**
	 * Prefills the account field from the stored ticket, treating "1001" to "1006" as no phone.
	 * Spaces and every "+86" are removed, e.g. " +86 123 4567 8901" becomes "12345678901". The
	 * result is filled whether or not it passes the phone check.
	 */
	private void fillSavedPhone() {
		SyncSettings settings = SyncSettings.getInstance(activity);
		String phone = settings.getTicket();
		if (phone.equals("1001") || phone.equals("1002") || phone.equals("1003") || phone.equals("1004")
				|| phone.equals("1005") || phone.equals("1006")) {
			phone = "";
		}
		if (!TextUtils.isEmpty(phone)) {
			phone = phone.trim().replaceAll(" ", "");
			phone = phone.replaceAll("\\+86", "");
			if (UiUtils.isPhoneNumber(phone)) {
				if (loginPanel != null) {
					loginPanel.fillAccount(phone, false);
				}
			} else {
				if (loginPanel != null) {
					loginPanel.fillAccount(phone, false);
				}
			}
		}
	}

	/**
	 * Builds the title from the last-login prefix, a provider label chosen by type and the
	 * enter-account suffix; unknown types, including 0, get the default label.
	 */
	private void showLastLogin(int type, final String nickName) {
		final LastLoginDialog dialog = new LastLoginDialog(activity);
		final StringBuilder builder = new StringBuilder();
		builder.append(getResources().getString(R.string.last_login));
		switch (type) {
			case 3:
				builder.append(getResources().getString(R.string.login_activity_1));
				break;
			case 4:
				builder.append(getResources().getString(R.string.login_activity_0));
				break;
			case 1:
				builder.append(getResources().getString(R.string.login_activity_3));
				break;
			case 2:
				builder.append(getResources().getString(R.string.login_activity_2));
				break;
			case 5:
				builder.append(getResources().getString(R.string.login_activity_14));
				break;
			case 6:
				builder.append(getResources().getString(R.string.login_activity_15));
				break;
			default:
				builder.append(getResources().getString(R.string.login_activity_11));
				break;
		}
		builder.append(getResources().getString(R.string.enter_account));
		dialog.setTitle(builder.toString());
		dialog.setName(nickName);
		// The cancel button adds no action of its own.
		dialog.setNegativeButton(getResources().getString(R.string.last_login_btn_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Confirm restarts the same provider: 5 starts WeChat auth, and 1 to 4 open the OAuth
		// screen with the type as request code. 6 starts Xiaomi only on the xiaomi channel.
		// Anything else, including 6 elsewhere, fills the nickname into the account field.
		dialog.setPositiveButton(getResources().getString(R.string.last_login_btn_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 5) {
					startWeixinAuth();
				} else if (type == 3 || type == 2 || type == 1 || type == 4) {
					Intent intent = new Intent(RegistAndLoginActivity.this, OauthManagerActivity.class);
					intent.putExtra("oauthType", type);
					startActivityForResult(intent, type);
				} else if (type == 6 && AppInfo.getChannel(getApplicationContext())
						.equals("xiaomi")) {
					loginWithXiaomi();
				} else {
					if (loginPanel != null) {
						loginPanel.fillAccount(nickName, true);
					}
				}
			}
		});
		dialog.show();
	}

	/**
	 * Connects the panel's login action to loginWithPhone.
	 */
	private LoginView.LoginListener loginPanelListener = new LoginView.LoginListener() {
		@Override
		public void onLogin(String account, String password) {
			loginWithPhone(account, password);
		}
	};
}
