// Stand-in for com.tencent.tauth.Tencent of the QQ open SDK, which no registry serves. The real
// SDK hands a share to the QQ client; no QQ client can be reached here, so every share ends in
// the caller's onError.
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;

public class Tencent {
    /** Error code reported when no QQ client can take the share. */
    private static final int ERROR_QQ_NOT_AVAILABLE = -1;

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
