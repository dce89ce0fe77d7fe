package cn.ralvitor.ecalendar.sync.account.login;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.LoginResult;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.sync.AccountPreferences;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.sync.account.AccountHelper;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One blocking account request (run it off the main thread). The reply is read into a LoginResult;
 * with status "1000" the account is stored: uid as the account, acctk as the password setting,
 * the login name (a phone, or "100" + the service type) as the token, the type as the region,
 * then the account's profile.
 * A failed request gives a LoginResult with an empty status.
 */
abstract class LoginTask {
    protected final Context context;

    LoginTask(Context context) {
        this.context = context;
    }

    /** Fills the request parameters and returns the url to send them to. */
    protected abstract String fillParams(Hashtable<String, String> params);

    /** Login name kept in the token setting. */
    protected abstract String loginName();

    /** Kept in the session setting, read back when the login is renewed. */
    protected abstract String session();

    /** Login type kept in the region setting: "0" phone, "1" to "6" the sign-in services. */
    protected abstract String loginType();

    public LoginResult execute() {
        SyncSettings settings = SyncSettings.getInstance(context);
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("up", "ANDROID");
        params.put("device", settings.getDeviceId());
        String url = fillParams(params);
        HttpRequestManager.addCommonParams(ApplicationManager.appContext, (Map<String, String>) params);
        String response = HttpRequestManager.getInstance().requestGet(url, params);
        LoginResult result = new LoginResult();
        if (TextUtils.isEmpty(response)) {
            return result;
        }
        result.fromJson(response);
        if ("1000".equals(result.status) && !TextUtils.isEmpty(result.uid)) {
            settings.setAccount(result.uid);
            settings.setPassword(result.accessToken);
            settings.setToken(loginName());
            settings.setSession(session());
            settings.setRegion(loginType());
            settings.setSyncEnabled(true);
            settings.setOpenId(result.openId);
            AccountPreferences prefs = AccountPreferences.getInstance(context);
            prefs.setUserUid(result.uid);
            prefs.setUserAccessToken(result.accessToken);
            prefs.setOpenId(result.openId);
            // The account's profile (its email above all) is stored before the caller decides
            // whether to ask for it.
            final CountDownLatch profile = new CountDownLatch(1);
            AccountHelper.loginWithToken(result.uid, result.accessToken, new AccountHelper.LoginCallback() {
                public void onSuccess() {
                    profile.countDown();
                }

                public void onError(String errorMsg) {
                    profile.countDown();
                }
            }, context);
            try {
                profile.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return result;
    }
}
