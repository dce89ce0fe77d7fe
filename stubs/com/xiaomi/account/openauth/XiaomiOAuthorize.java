// Stand-in for com.xiaomi.account.openauth.XiaomiOAuthorize of the Xiaomi account OAuth SDK
// (written in the sources in part in its obfuscated form com.xiaomi.account.openauth.j), which
// no registry serves. The real SDK opens the Xiaomi sign-in page; the account service cannot be
// reached from here, so every request answers with a failed future and no page is opened.
package com.xiaomi.account.openauth;

import android.app.Activity;
import android.content.Context;

public class XiaomiOAuthorize {
    private long appId;
    private String redirectUrl;
    private boolean keepCookies;
    private boolean noMiui;
    private boolean skipConfirm;
    private Class<? extends AuthorizeActivityBase> authorizeActivityClass;

    public XiaomiOAuthorize setAppId(long appId) {
        this.appId = appId;
        return this;
    }

    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    public XiaomiOAuthorize setKeepCookies(boolean keepCookies) {
        this.keepCookies = keepCookies;
        return this;
    }

    public XiaomiOAuthorize setNoMiui(boolean noMiui) {
        this.noMiui = noMiui;
        return this;
    }

    public XiaomiOAuthorize setSkipConfirm(boolean skipConfirm) {
        this.skipConfirm = skipConfirm;
        return this;
    }

    public XiaomiOAuthorize setCustomizedAuthorizeActivityClass(Class<? extends AuthorizeActivityBase> activityClass) {
        this.authorizeActivityClass = activityClass;
        return this;
    }

    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetAccessToken(Activity activity) {
        return new XiaomiOAuthFuture<>("access token for app " + appId + " (" + redirectUrl
                + ", keepCookies=" + keepCookies + ", noMiui=" + noMiui + ", skipConfirm=" + skipConfirm
                + ", page " + (authorizeActivityClass == null ? "default" : authorizeActivityClass.getName()) + ")");
    }

    public XiaomiOAuthFuture<String> callOpenApi(Context context, long appId, String path, String accessToken,
            String macKey, String macAlgorithm) {
        return new XiaomiOAuthFuture<>("open API " + path + " for app " + appId);
    }
}
