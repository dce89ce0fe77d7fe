/*
 * Lets the user sign in again to the account already stored on the device, either with a password
 * or through one of six third-party sign-ins. initViews reads the stored login kind and the
 * previous third-party id, and sets up the screen for that kind. The relogin button then starts
 * the matching flow. Each flow that finishes posts a code to handler, which compares the new
 * identity with the stored one and ends the activity with RESULT_OK, adding a "uid" extra only
 * when they match. onCreate registers with EventBus and onDestroy unregisters, so WeChat results
 * can reach onEvent while the activity exists.
 */
package cn.ralvitor.ecalendar.sync;

import de.greenrobot.event.EventBus;
import android.accounts.OperationCanceledException;
import android.content.Context;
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
import cn.ralvitor.ecalendar.bean.LoginResult;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.account.AccountHelper;
import cn.ralvitor.ecalendar.sync.account.OauthManagerActivity;
import cn.ralvitor.ecalendar.sync.account.SnsAccountManager;
import cn.ralvitor.ecalendar.sync.account.XiaomiTokenActivity;
import cn.ralvitor.ecalendar.sync.account2.BaiduAuth;
import cn.ralvitor.ecalendar.sync.account2.QqAuth;
import cn.ralvitor.ecalendar.sync.account2.RenrenAuth;
import cn.ralvitor.ecalendar.sync.account2.SinaAccount;
import cn.ralvitor.ecalendar.sync.account2.WeChatAccount;
import cn.ralvitor.ecalendar.sync.account2.XiaoMiAccount;
import cn.ralvitor.ecalendar.sync.model.WeChatAuthEvent;
import cn.ralvitor.eloader.image.ETImageView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Executors;

public class ReLoginActivity extends EFragmentActivity implements
		View.OnClickListener {
	private Button btnRelogin;
	private ETIconButtonTextView btnBack;
	private EditText passwordEdit;
	private LoadingView loadingView;
	private SyncSettings loginTypeStore;
	private AccountPreferences userInfoStore;
	private LoginResult loginResult;
	private String uid;
	/**
	 * Stays -1 when no login kind is stored; in that case no branch in onClick matches and the
	 * relogin button does nothing.
	 */
	private int loginType = -1;
	private SnsAccountManager authStore = null;
	/**
	 * Id from the previous third-party login, read in initViews. The new sign-in's id is later
	 * compared against it. For password logins it stays empty.
	 */
	private String thirdPartyUid = "";
	/**
	 * Filled from loginTypeStore.getToken(). It is the account name for password login and is also
	 * passed to the forgot-password screen.
	 */
	private String userName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_re_login);

		loginTypeStore = SyncSettings.getInstance(getApplicationContext());
		userInfoStore = AccountPreferences.getInstance(getApplicationContext());
		authStore = new SnsAccountManager(this);

		// initViews reads the stores created above, so it must run after them.
		initViews();

		// Lets onEvent receive the WeChatAuthEvent posted once the WeChat app returns.
		EventBus.getDefault().register(this);
	}

	private void initViews() {
		setTheme((RelativeLayout) findViewById(R.id.rl_root));

		LinearLayout linearLayout_password = (LinearLayout) findViewById(R.id.linearLayout_password);
		btnBack = (ETIconButtonTextView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		btnRelogin = (Button) findViewById(R.id.btn_relogin);
		btnRelogin.setOnClickListener(this);
		ETNetworkImageView iv_user_style = (ETNetworkImageView) findViewById(R.id.iv_user_style);
		iv_user_style.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
		TextView text_nickName = (TextView) findViewById(R.id.text_nickName);
		TextView text_nickType = (TextView) findViewById(R.id.text_nickType);

		TextView text_nickName_sys = (TextView) findViewById(R.id.text_nickName_sys);
		TextView tv_forget_psw = (TextView) findViewById(R.id.tv_forget_psw);
		tv_forget_psw.setTextColor(AppPaths.COLOR_PRIMARY);
		tv_forget_psw.setOnClickListener(this);

		TextView text_hint = (TextView) findViewById(R.id.text_hint);
		passwordEdit = (EditText) findViewById(R.id.et_password);

		// Current account uid, compared with the uid from a password login or returned after a
		// third-party match.
		uid = userInfoStore.getUserUid();

		String userNickName = userInfoStore.getUserNick();
		String userLogoUrl = userInfoStore.getUserLogo();
		String loginTypeStr = loginTypeStore.getRegion();
		userName = loginTypeStore.getToken();

		// Avatar fallback order: remote logo URL, then a stored random resource id if it is not
		// -1, then the default picture.
		if (!TextUtils.isEmpty(userLogoUrl)) {
			iv_user_style.loadImage(userLogoUrl, R.drawable.person_default);
		} else if (userInfoStore.getRandomLogoResId() != -1) {
			iv_user_style.setImageResource(userInfoStore.getRandomLogoResId());
		} else {
			iv_user_style.setImageResource(R.drawable.person_default);
		}
		// If the stored kind is empty, none of the branches below run: the views keep their layout
		// defaults and loginType stays -1.
		if (!TextUtils.isEmpty(loginTypeStr)) {
			// Kinds "1" to "6" are third-party sign-ins. Each branch hides the password row, shows
			// the provider label and hint, and saves the provider's previous id in thirdPartyUid.
			if ("1".equals(loginTypeStr)) {
				text_nickName_sys.setVisibility(View.GONE);
				text_nickName.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(userNickName)) {
					text_nickName.setText(userNickName);
				}

				loginType = 1;
				HashMap<String, String> map = SinaAccount.getInstance(
						getApplicationContext()).getTokenMap();
				thirdPartyUid = map.get("Sina_uid");

				linearLayout_password.setVisibility(View.GONE);
				text_nickType.setVisibility(View.VISIBLE);
				text_hint.setVisibility(View.VISIBLE);
				text_nickType.setText(getString(R.string.account_sina_now));
			} else if ("2".equals(loginTypeStr)) {
				text_nickName_sys.setVisibility(View.GONE);
				text_nickName.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(userNickName)) {
					text_nickName.setText(userNickName);
				}

				loginType = 2;

				QqAuth qqAuth = QqAuth
						.getInstance(getApplicationContext());
				thirdPartyUid = qqAuth.getOpenId();

				linearLayout_password.setVisibility(View.GONE);
				text_nickType.setVisibility(View.VISIBLE);
				text_hint.setVisibility(View.VISIBLE);
				text_nickType.setText(getString(R.string.account_QQ_now));
			} else if ("3".equals(loginTypeStr)) {
				text_nickName_sys.setVisibility(View.GONE);
				text_nickName.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(userNickName)) {
					text_nickName.setText(userNickName);
				}

				loginType = 3;

				RenrenAuth renrenAuth = RenrenAuth
						.getInstance(getApplicationContext());
				HashMap<String, String> map = renrenAuth.getStoredParams();
				thirdPartyUid = map.get("Ren_user_id");

				linearLayout_password.setVisibility(View.GONE);
				text_nickType.setVisibility(View.VISIBLE);
				text_hint.setVisibility(View.VISIBLE);
				text_nickType.setText(getString(R.string.account_renren_now));
			} else if ("4".equals(loginTypeStr)) {
				text_nickName_sys.setVisibility(View.GONE);
				text_nickName.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(userNickName)) {
					text_nickName.setText(userNickName);
				}

				loginType = 4;
				BaiduAuth baiduAuth = BaiduAuth
						.getInstance(getApplicationContext());
				HashMap<String, String> map = baiduAuth.getStoredTokens();
				thirdPartyUid = map.get("Baidu_uid");

				linearLayout_password.setVisibility(View.GONE);
				text_nickType.setVisibility(View.VISIBLE);
				text_hint.setVisibility(View.VISIBLE);
				text_nickType.setText(getString(R.string.account_baidu_now));
			} else if ("5".equals(loginTypeStr)) {
				text_nickName_sys.setVisibility(View.GONE);
				text_nickName.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(userNickName)) {
					text_nickName.setText(userNickName);
				}

				loginType = 5;
				WeChatAccount weChatAccount = WeChatAccount
						.getInstance(getApplicationContext());
				HashMap<String, String> map = weChatAccount.getTokenMap();
				thirdPartyUid = map.get("openid");

				linearLayout_password.setVisibility(View.GONE);
				text_nickType.setVisibility(View.VISIBLE);
				text_hint.setVisibility(View.VISIBLE);
				text_nickType.setText(getString(R.string.account_weixin_now));
			}else if ("6".equals(loginTypeStr)) {
				text_nickName_sys.setVisibility(View.GONE);
				text_nickName.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(userNickName)) {
					text_nickName.setText(userNickName);
				}

				loginType = 6;
				XiaoMiAccount account = XiaoMiAccount.getInstance(this);
				// For this kind the comparison value comes from getExpiresIn(). xiaomiLogin
				// compares the new result's getExpiresIn() against it.
				thirdPartyUid = account.getExpiresIn();

				linearLayout_password.setVisibility(View.GONE);
				text_nickType.setVisibility(View.VISIBLE);
				text_hint.setVisibility(View.VISIBLE);
				text_nickType.setText(getString(R.string.account_xiaomi_now));
			} else {
				text_nickName_sys.setVisibility(View.VISIBLE);
				text_nickName.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(userName)) {
					text_nickName_sys.setText(userName);
				}

				loginType = 0;
				linearLayout_password.setVisibility(View.VISIBLE);
				text_nickType.setVisibility(View.GONE);
				text_hint.setVisibility(View.GONE);
				UiUtils.showKeyboard(passwordEdit);
			}
		}

		loadingView = (LoadingView) findViewById(R.id.ll_progress);
		// In Android, setting a click listener, even a null one, makes the view clickable. The
		// visible overlay then takes touches, so views under it cannot be tapped while it shows.
		loadingView.setOnClickListener(null);

		UiUtils.applyTitleTheme(btnBack, this);
		UiUtils.applyTitleTheme((TextView) findViewById(R.id.text_title), this);

	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			close();
		} else if (v == btnRelogin) {
			// For kinds 1 to 4 the request code equals oauthType, so onActivityResult can tell
			// which provider's second-login tokens to check.
			if (loginType == 2) {
				Intent intent2 = new Intent(ReLoginActivity.this,
						OauthManagerActivity.class);
				intent2.putExtra("oauthType", 2);
				intent2.putExtra("isReLogin", true);
				startActivityForResult(intent2, 2);
			} else if (loginType == 1) {
				Intent intent2 = new Intent(ReLoginActivity.this,
						OauthManagerActivity.class);
				intent2.putExtra("oauthType", 1);
				intent2.putExtra("isReLogin", true);
				startActivityForResult(intent2, 1);
			} else if (loginType == 3) {
				Intent intent2 = new Intent(ReLoginActivity.this,
						OauthManagerActivity.class);
				intent2.putExtra("oauthType", 3);
				intent2.putExtra("isReLogin", true);
				startActivityForResult(intent2, 3);
			} else if (loginType == 4) {
				Intent intent2 = new Intent(ReLoginActivity.this,
						OauthManagerActivity.class);
				intent2.putExtra("oauthType", 4);
				intent2.putExtra("isReLogin", true);
				startActivityForResult(intent2, 4);
			} else if (loginType == 5) {
				startWeixinAuth();
			}else if (loginType == 6) {
				xiaomiLogin();
			} else if (loginType == 0) {
				// The password is trimmed. An empty one only marks the field with an error and
				// sends no request.
				final String pwd = passwordEdit.getText().toString().trim();
				if (TextUtils.isEmpty(pwd)) {
					passwordEdit.setError(Html.fromHtml("<font color=\"#000000\">"
							+ getResources().getString(R.string.canNotNull)
							+ "</font>"));
					passwordEdit.requestFocus();
				} else {
					final Context context = getApplicationContext();
					UiUtils.hideKeyboard(passwordEdit);
					doPasswordLogin(context, userName, pwd);
				}
			}
		} else if (v.getId() == R.id.tv_forget_psw) {
			Intent it = new Intent(ReLoginActivity.this,
					GetBackPswWithEmailActivity.class);
			// The name is passed under the key "uesrName"; the receiving screen must read that
			// same key.
			it.putExtra("uesrName", userName.trim());
			startActivity(it);
		}
	}

	private void doPasswordLogin(final Context context, final String account,
			final String psw) {
		// With no network only a toast is shown; no thread starts and the overlay stays hidden.
		if (!UiUtils.isNetworkAvailable(ReLoginActivity.this)) {
			UiUtils.showToast(this, R.string.checknet);
		} else {
			new Thread() {
				@Override
				public void run() {
					// Message 0 shows the loading overlay before the blocking call. The handler
					// uses its own pleaseWait text; case 0 does not read the "text" entry put in
					// the bundle.
					Message msg = handler.obtainMessage(0);
					Bundle data = msg.getData();
					data.putString("text",
							getString(R.string.login_ing_text));
					handler.sendMessage(msg);
					// A blocking call on the worker thread. loginResult is assigned before message
					// 5 is sent, so the handler reads the finished result.
					loginResult = AccountHelper.fetchAccountInfo(
							account, psw, context);
					handler.sendEmptyMessage(5);
				}
			}.start();
		}
	}

	private void startWeixinAuth() {
		final IWXAPI api = WXAPIFactory.createWXAPI(ReLoginActivity.this,
				"YOUR_WECHAT_APP_ID", true);
		if (api.isWXAppInstalled()) {
			// pendingCount is set to 3 before the request is sent, so onEvent acts on the event
			// that follows.
			ApplicationManager.pendingCount = 3;
			api.registerApp("YOUR_WECHAT_APP_ID");
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "qweqweqwe";
			api.sendReq(req);
		} else {
			UiUtils.showToast(this, R.string.WXNotInstalled);
		}
	}

	/**
	 * 接收消息处理
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Codes: 0 shows the overlay, 1 hides it, 5 handles the password result, 11 handles a
			// different third-party account, and 12 handles the same one. This no-argument Handler
			// is built while the activity is constructed on the main thread. Messages sent from
			// the worker and pool threads are therefore handled on the main thread.
			switch (msg.what) {
			case 0:
				loadingView
						.setText(ReLoginActivity.this.getResources().getString(
								R.string.pleaseWait));
				loadingView.setVisibility(View.VISIBLE);
				break;
			case 1:
				loadingView.setVisibility(View.GONE);
				break;
			case 5:
				loadingView.setVisibility(View.GONE);
				// Status "1000" means success. A matching uid is returned as an extra; a different
				// uid shows a toast but still finishes with RESULT_OK and no uid. Status "1005"
				// clears the password for another try. An empty status shows a network error. Any
				// other status only hides the overlay.
				if (loginResult.status.equals("1000")) {
					Intent isPass = new Intent();
					if (uid.equals(loginResult.uid)) {
						isPass.putExtra("uid", loginResult.uid);
					} else {
						UiUtils.showToast(ReLoginActivity.this,
								getString(R.string.relogin_not_same));
					}
					setResult(RESULT_OK, isPass);
					close();
				} else if (loginResult.status.equals("1005")) {
					passwordEdit.setText("");
					passwordEdit.requestFocus();
					UiUtils.showToast(ReLoginActivity.this,
							R.string.login_userName_or_pwd_err);
				} else if (TextUtils.isEmpty(loginResult.status)) {
					UiUtils.showToast(ReLoginActivity.this, R.string.netException);
				}
				break;
			case 11:
				// logged in with a different third-party account
				loadingView.setVisibility(View.GONE);
				Intent intent = new Intent();
				UiUtils.showToast(ReLoginActivity.this,
						getString(R.string.relogin_not_same));
				setResult(RESULT_OK, intent);
				close();
				break;
			case 12:
				// logged in again with the same third-party account
				loadingView.setVisibility(View.GONE);
				Intent thirdPartyLoginResult = new Intent();
				thirdPartyLoginResult.putExtra("uid", uid);
				setResult(RESULT_OK, thirdPartyLoginResult);
				close();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled provider screen hides the overlay and leaves this screen open for another
		// try.
		if (resultCode == RESULT_CANCELED) {
			handler.sendEmptyMessage(1);
		}
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				HashMap<String, String> tokens = authStore
						.loadTokens(SnsAccountManager.SINA_TOKEN_KEY);
				// If no tokens are stored, no message is sent and the activity stays open.
				if (tokens != null) {
					String secondUid = tokens.get("Sina_uid_second");
					// The provider screen stores the new id under a key with the "_second" suffix.
					// If it equals the earlier id, the user signed in to the same account (code
					// 12).
					if (thirdPartyUid.equals(secondUid)) {
						handler.sendEmptyMessage(12);
					} else {
						handler.sendEmptyMessage(11);
					}
				}
			} else if (requestCode == 2) {

				QqAuth qqAuth = QqAuth.getInstance(getApplicationContext());
				if (qqAuth != null) {
					String secondOpenId = qqAuth.getOpenIdSecond();
					if (thirdPartyUid.equals(secondOpenId)) {
						handler.sendEmptyMessage(12);
					} else {
						handler.sendEmptyMessage(11);
					}
				}
			} else if (requestCode == 3) {
				HashMap<String, String> tokens = authStore
						.loadTokens(SnsAccountManager.RENREN_TOKEN_KEY);
				if (tokens != null) {
					String secondUid = tokens.get("Ren_user_id_second");
					if (thirdPartyUid.equals(secondUid)) {
						handler.sendEmptyMessage(12);
					} else {
						handler.sendEmptyMessage(11);
					}
				}
			} else if (requestCode == 4) {
				HashMap<String, String> tokens = authStore
						.loadTokens(SnsAccountManager.BAIDU_TOKEN_KEY);
				if (tokens != null) {
					String uid = tokens.get("Baidu_uid_second");
					if (thirdPartyUid.equals(uid)) {
						handler.sendEmptyMessage(12);
					} else {
						handler.sendEmptyMessage(11);
					}
				}
			} else if (requestCode == 1050) {
				// Finishes with RESULT_OK and no data.
				setResult(RESULT_OK);
	            close();
			}
		}
	}
	
	private void xiaomiLogin() {


		// Builds the Xiaomi OAuth request with this app's settings and starts it. The returned
		// future produces the token result later.
		final com.xiaomi.account.openauth.XiaomiOAuthFuture authRequest = new XiaomiOAuthorize().setAppId(2882303761517136340L).
				setRedirectUrl("http://client.calendar.example/oauth/xiaomi_callback")
				. setKeepCookies(false)
				. setNoMiui(false)
				. setSkipConfirm(false)
				. setCustomizedAuthorizeActivityClass(XiaomiTokenActivity.class) .startGetAccessToken(this);
		// getResult blocks until the authorization ends, so the wait runs on a pool thread and not
		// on the main thread.
		Executors.newCachedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				XiaomiOAuthResults tokenresult = null;
				// any failure leaves tokenresult null and is reported as cancelled in finally
				try {
					tokenresult = (XiaomiOAuthResults) authRequest.getResult();
				} catch (IOException e) {
					
				} catch (OperationCanceledException e) {
					
				} catch (com.xiaomi.account.openauth.XiaomiOAuthException e) {
					
				} finally {
					
					if (tokenresult != null) {
						// TextUtils.equals also counts two nulls as equal, so a missing value on
						// both sides takes the same-account path.
						if(TextUtils.equals(thirdPartyUid, tokenresult.getExpiresIn())){
							handler.sendEmptyMessage(12);
						}else{
							handler.sendEmptyMessage(11);
						}
					}else{
						// The toast must be shown from the main thread, and this code runs on the
						// pool thread.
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
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed (returns true) and closes through close(). All other keys go to
		// the default handling.
		boolean value = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			close();
			break;
		default:
			value = super.onKeyDown(keyCode, event);
			break;
		}
		return value;
	}

	@Override
	protected void onBeforeClose() {
		// passwordEdit is null if close runs before initViews has set it.
		if (passwordEdit != null) {
			UiUtils.hideKeyboard(passwordEdit);
		}
		super.onBeforeClose();
	}

	/**
	 * Runs for every posted WeChatAuthEvent. It acts only while pendingCount is still 3, which is
	 * set by the WeChat request, and then compares the stored "openid_second" with the previous
	 * openid.
	 */
	public void onEvent(WeChatAuthEvent event) {
		// A null event, a count other than 3, or no stored WeChat tokens all send nothing, and the
		// screen stays open.
		if (event != null) {
			if (ApplicationManager.pendingCount == 3) {
				HashMap<String, String> tokens = authStore
						.loadTokens(SnsAccountManager.WX_TOKEN_KEY);
				if (tokens != null) {
					String openid_evertong = tokens.get("openid_second");
					if (thirdPartyUid.equals(openid_evertong)) {
						handler.sendEmptyMessage(12);
					} else {
						handler.sendEmptyMessage(11);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so no events are delivered to this activity
		// after it is destroyed.
		EventBus.getDefault().unregister(this);
	}
}
