// Stand-in for com.microquation.linkedme.android.LinkedME, the deep-link SDK (written in the
// sources in its obfuscated form com.microquation.linkedme.android.a_2), which no registry
// serves. The SDK opens a session with its link server as activities come and go, and hands
// the parameters of a clicked link to the middle activity; that server cannot be reached, so
// no session is opened and no link is ever delivered: the lifecycle calls have nothing to do.
package com.microquation.linkedme.android;

import android.app.Activity;

public class LinkedME {
    private static LinkedME instance;

    public static synchronized LinkedME getInstance() {
        if (instance == null) {
            instance = new LinkedME();
        }
        return instance;
    }

    public void onActivityCreated(Activity activity) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    /** Clears the link parameters of the session so the middle page is not opened twice. */
    public void clearSessionParams() {
    }
}
