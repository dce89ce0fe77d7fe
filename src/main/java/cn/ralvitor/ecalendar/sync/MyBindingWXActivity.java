/*
 * Lets a signed-in user link a WeChat account to their calendar account. Tapping the change button
 * starts the WeChat SDK authorization and marks it by setting ApplicationManager.pendingCount to
 * 5. The resulting WeChatAuthEvent arrives through EventBus, and onEvent acts on it only while
 * that marker is 5. It reads the openid and access token from WeChatAccount, and bindWeixin sends
 * them with the stored account credentials on a worker thread. Every outcome comes back as a
 * Message to the main-thread handler, which updates AccountPreferences, the nickname label and the
 * loading view, and closes the screen on success.
 */
package cn.ralvitor.ecalendar.sync;

import de.greenrobot.event.EventBus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.device.AppInfo;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.account.AccountHelper;
import cn.ralvitor.ecalendar.sync.account2.WeChatAccount;
import cn.ralvitor.ecalendar.sync.model.WeChatAuthEvent;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定微信
 */

public class MyBindingWXActivity extends EFragmentActivity implements View.OnClickListener {

    private Activity activity;
    private TextView weixinText;
    private ETIconButtonTextView backButton;
    private Button bindButton;
    /**
     * Holds the WeChat bound flag and nickname that this screen shows; the handler writes them
     * only on a bind or merge success.
     */
    private AccountPreferences userManager;
    /**
     * Source of the uid, acctk and device id sent with the bind request.
     */
    private SyncSettings accountManager;
    private LoadingView loadingView;
    /**
     * Message codes for the handler below: bindWeixin sends the bind results, and onEvent sends
     * MSG_BINDING.
     */
    private final int MSG_BIND_SUCCESS = 700;
    private final int MSG_BIND_FAILED = 800;
    private final int MSG_BINDING = 100;
    private final int MSG_MERGE_SUCCESS = 900;
    private final int MSG_MERGE_FAILED = 1000;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_BIND_SUCCESS: {
                    loadingView.setVisibility(View.GONE);
                    String nickName = (String) msg.obj;
                    // The preferences are written before the user-info-changed broadcast goes out,
                    // so they already hold the new nickname when it is sent.
                    userManager.setWxBind(true);
                    userManager.setWxName(nickName);
                    UiUtils.showToast((Context) activity, R.string.bindSuccess);
                    weixinText.setText(nickName);
                    activity.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CN_ETOUCH_USERINFO_CHANGED"));
                    close();
                    break;
                }
                case MSG_BINDING:
                    String content = (String) msg.obj;
                    loadingView.setText(content);
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                // Same steps as a bind success; only the toast text differs.
                case MSG_MERGE_SUCCESS: {
                    loadingView.setVisibility(View.GONE);
                    String nickName = (String) msg.obj;
                    userManager.setWxBind(true);
                    userManager.setWxName(nickName);
                    UiUtils.showToast((Context) activity, R.string.oauth_merge_success);
                    weixinText.setText(nickName);
                    activity.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CN_ETOUCH_USERINFO_CHANGED"));
                    close();
                    break;
                }
                case MSG_MERGE_FAILED:
                    loadingView.setVisibility(View.GONE);
                    UiUtils.showToast((Context) activity, R.string.oauth_merge_failed);
                    break;
                case MSG_BIND_FAILED:
                    loadingView.setVisibility(View.GONE);
                    // arg1 carries the server status. 1015 and 1016 get their own messages. Any
                    // other status, the default 0 when the reply had none, and 1 from an exception
                    // all fall to the generic failure toast.
                    if (msg.arg1 == 1015) {
                        UiUtils.showToast((Context) activity, R.string.user_center_weixin_has_binding);
                    } else if (msg.arg1 == 1016) {
                        UiUtils.showToast(activity, "此登录账号，暂不支持更换微信功能");
                    } else {
                        UiUtils.showToast((Context) activity, R.string.binding_fail);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private SyncCallbacks.Callback syncListener = new SyncCallbacks.Callback() {};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_binding_wx);
        this.activity = this;
        userManager = AccountPreferences.getInstance(activity);
        accountManager = SyncSettings.getInstance(activity);
        // Pairs with the unregister in onDestroy; while registered, onEvent receives posted
        // WeChatAuthEvent objects.
        EventBus.getDefault().register(this);
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_root);
        setTheme(rl);
        weixinText = (TextView)findViewById(R.id.text_weixin);
        // Shows the nickname saved by the last successful bind.
        weixinText.setText(userManager.getWxName());
        backButton = (ETIconButtonTextView)findViewById(R.id.btn_back);
        bindButton = (Button)findViewById(R.id.btn_change_weixin);
        bindButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        loadingView = (LoadingView) findViewById(R.id.loading);
        UiUtils.applyTitleTheme(backButton, this);
        TextView title = (TextView) findViewById(R.id.tv_title);
        UiUtils.applyTitleTheme(title, this);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            close();
        } else if (v == bindButton) {
            startWeixinAuth();
        }
    }

    /**
     * 启动微信授权
     */
    private void startWeixinAuth() {
        final String WeiXinAppId = "YOUR_WECHAT_APP_ID";
        // The API object is recreated on each tap. The install check below keeps an auth request
        // from being sent when the WeChat app is absent and shows a toast instead.
        final IWXAPI api = WXAPIFactory.createWXAPI(this, WeiXinAppId, true);
        if (api.isWXAppInstalled()) { // 如果有微信
            // Marks the pending auth as started from this screen; onEvent ignores auth events
            // unless the counter still holds 5.
            ApplicationManager.pendingCount = 5;
            api.registerApp(WeiXinAppId);
            SendAuth.Req req = new SendAuth.Req();
            // Requests the user-info scope of WeChat OAuth.
            req.scope = "snsapi_userinfo";
            req.state = "qweqweqwe";
            api.sendReq(req);
        } else { // 没安装微信
            UiUtils.showToast((Context) this, R.string.WXNotInstalled);
        }
    }

    /**
     * 绑定微信号
     */
    public void bindWeixin(final String type, final String openId, final String accessToken, final String token_secret) {
        // Network I/O runs on a new thread, and results reach the UI only through handler
        // messages.
        new Thread() {
            @Override
            public void run() {
                // 调用绑定微信号的接口
                try {
                    Hashtable<String, String> hashtable = new Hashtable<String, String>();
                    hashtable.put("app_key", "YOUR_APP_KEY");
                    hashtable.put("channel", "" + AppInfo.getChannel(activity));
                    // acctk and uid come from SyncSettings and name the calendar account the
                    // request acts on.
                    hashtable.put("acctk", accountManager.getPassword());
                    hashtable.put("uid", accountManager.getAccount());
                    hashtable.put("up", "ANDROID");
                    hashtable.put("type", type);
                    hashtable.put("open_id", openId);
                    hashtable.put("access_token", accessToken);
                    hashtable.put("token_secret", token_secret);
                    hashtable.put("device", accountManager.getDeviceId());
                    // The reply is parsed as JSON. A missing or non-numeric status reads as 0 and
                    // takes the failure branch.
                    String result = HttpRequestManager.getInstance().requestGet(ApiUrls.oauthReplaceUrl, hashtable);
                    JSONObject o = new JSONObject(result);
                    int status = o.optInt("status", 0);
                    if (status == 1000) {
                        // Invoked on this worker thread before the success message is sent.
                        reLoginWithToken();
                        JSONObject data = o.optJSONObject("data");
                        Message msg = Message.obtain();
                        msg.what = MSG_BIND_SUCCESS;
                        // If the reply lacks a data object, data is null here, and the exception
                        // lands in the catch below, reporting failure with arg1 1.
                        msg.obj = data.optString("nickName", "");
                        handler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = MSG_BIND_FAILED;
                        msg.arg1 = o.optInt("status", 0);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = MSG_BIND_FAILED;
                    // 1 marks an exception; it matches neither special server code, so the generic
                    // failure toast is shown.
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 使用已保存的 uid 和 token 重新登录
     */
    public void reLoginWithToken() {
        // Passes a null callback, so the outcome of this login is not observed here. The uid and
        // token come from AccountPreferences rather than SyncSettings.
        AccountHelper.loginWithToken(userManager.getUserUid(), userManager.getUserAccessToken(),
                (AccountHelper.LoginCallback) null, (Context) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, EventBus would keep a reference to the closed activity and keep delivering
        // events to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus 2 finds this method by its onEvent name and by default calls it on the posting
     * thread, which is why the loading view is shown through the handler.
     */
    public void onEvent(WeChatAuthEvent event) {
        if (null == event) {
            return;
        }
        // Only auth flows started by startWeixinAuth, which sets the counter to 5, lead to a bind;
        // events arriving with any other value are ignored.
        if (ApplicationManager.pendingCount == 5) {
            String content = getResources().getString(R.string.binding_ing);
            handler.obtainMessage(MSG_BINDING, content).sendToTarget();
            final WeChatAccount weChat = WeChatAccount.getInstance(activity);
            // The tokens come from the map WeChatAccount holds. The bind call below sends openid
            // and access_token with type WEIXIN and an empty token_secret.
            final Map<?, ?> tokens = weChat.getTokenMap();
            // 绑定微信号
            bindWeixin("WEIXIN", (String) tokens.get("openid"), (String) tokens.get("access_token"), "");
        }
    }
}
