// Stand-in for com.xiaomi.account.openauth.AuthorizeActivityBase of the Xiaomi account OAuth
// SDK, which no registry serves: the base of the screen that shows the Xiaomi sign-in page in a
// web view. The account service cannot be reached from here, so no page is loaded and the
// screen finishes with RESULT_CANCELED.
package com.xiaomi.account.openauth;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public abstract class AuthorizeActivityBase extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }

    /** The web view of the sign-in page; there is none, since no page can be loaded. */
    protected final WebView getWebView() {
        return null;
    }

    protected abstract void onHideErrorUI();

    protected abstract void onHideProgress();

    protected abstract void onShowErrorUI();

    protected abstract void onShowProgress();

    protected abstract void onUpdateProgress(int progress);
}
