package cn.ralvitor.ecalendar.sync.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.account2.BaiduAuth;
import cn.ralvitor.ecalendar.sync.account2.QqAuth;
import cn.ralvitor.ecalendar.sync.account2.RenrenAuth;
import cn.ralvitor.ecalendar.sync.account2.SinaAccount;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Signs in at a service for the extra "oauthType": 1 Weibo, 3 Renren and 4 Baidu through their
 * authorization page, 2 QQ through the QQ SDK. The service's tokens are stored by its account2
 * class; the result is RESULT_OK once they are, RESULT_CANCELED on back, refusal or failure.
 */
public class OauthManagerActivity extends EFragmentActivity {
    private static final String REDIRECT_BASE = "http://client.app.example/oauth/";

    private int oauthType;
    private String redirectUri = "";
    private SinaAccount sina;
    private RenrenAuth renren;
    private BaiduAuth baidu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        oauthType = getIntent().getIntExtra("oauthType", 1);
        if (oauthType == 2) {
            loginWithQq();
            return;
        }
        String url;
        if (oauthType == 3) {
            redirectUri = REDIRECT_BASE + "renren_callback";
            renren = new RenrenAuth("YOUR_RENREN_APP_KEY", "YOUR_RENREN_APP_SECRET", redirectUri, getApplicationContext());
            url = renren.buildAuthorizeUrl();
        } else if (oauthType == 4) {
            redirectUri = REDIRECT_BASE + "baidu_callback";
            baidu = new BaiduAuth("YOUR_BAIDU_APP_KEY", "YOUR_BAIDU_APP_SECRET", redirectUri, getApplicationContext());
            url = baidu.getAuthorizeUrl(new String[] {"basic"}, false, false);
        } else {
            redirectUri = REDIRECT_BASE + "sina_callback";
            sina = new SinaAccount("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", redirectUri, getApplicationContext());
            url = sina.getAuthorizeUrl();
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith(redirectUri)) {
                    exchangeCode(Uri.parse(url).getQueryParameter("code"));
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }

    /** The page sent back the code; it is traded for the tokens off the main thread. */
    private void exchangeCode(final String code) {
        if (TextUtils.isEmpty(code)) {
            fail();
            return;
        }
        new Thread() {
            @Override
            public void run() {
                boolean ok;
                try {
                    if (oauthType == 3) {
                        ok = renren.authorize(code, false);
                    } else if (oauthType == 4) {
                        ok = baidu.exchangeCode(code, false);
                    } else {
                        sina.requestAccessToken(code, false);
                        ok = new SnsAccountManager(OauthManagerActivity.this).isAuthorized(SnsAccountManager.SINA_TOKEN_KEY);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ok = false;
                }
                final boolean success = ok;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            setResult(RESULT_OK, new Intent());
                            finish();
                        } else {
                            fail();
                        }
                    }
                });
            }
        }.start();
    }

    private void loginWithQq() {
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        tencent.login(this, "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject json = response instanceof JSONObject ? (JSONObject) response : null;
                String openId = json == null ? "" : json.optString("openid");
                String accessToken = json == null ? "" : json.optString("access_token");
                if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
                    fail();
                    return;
                }
                QqAuth qqAuth = QqAuth.getInstance(getApplicationContext());
                qqAuth.setOpenId(openId);
                qqAuth.setAccessToken(accessToken);
                qqAuth.setExpiresIn(json.optString("expires_in"));
                qqAuth.fetchUserInfo(accessToken, openId);
                setResult(RESULT_OK, new Intent());
                finish();
            }

            @Override
            public void onError(UiError error) {
                fail();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    private void fail() {
        UiUtils.showToast(getApplicationContext(), R.string.login_error);
        setResult(RESULT_CANCELED);
        finish();
    }
}
