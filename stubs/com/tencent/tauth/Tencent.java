// Stand-in for com.tencent.tauth.Tencent of the QQ open SDK, which no registry serves. The real
// SDK hands a share or a sign-in to the QQ client; no QQ client can be reached here, so every
// share and every login ends in the caller's onError (not signed in).
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;

public class Tencent {
    /** Error code reported when no QQ client can take the share. */
    private static final int ERROR_QQ_NOT_AVAILABLE = -1;

    public static Tencent createInstance(String appId, android.content.Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_AVAILABLE, "QQ client not available", "login not done"));
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        fail("QQ", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        fail("Qzone", params, listener);
    }

    private void fail(String target, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_AVAILABLE, "QQ client not available",
                    "share to " + target + " of type " + params.getInt("req_type") + " not sent"));
        }
    }
}
