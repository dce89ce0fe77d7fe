// Stand-in for com.igexin.sdk.PushManager of the Getui push SDK, which no registry serves. The
// real SDK runs a push service that registers the device with the push server and gets a
// client id; that server cannot be reached here, so the device never registers: there is no
// client id, and alias, tag and feedback calls are refused.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final String TAG = "PushManager";
    /** Nonzero result of setTag: the tags were not set because the device is not online. */
    private static final int SETTAG_NOT_ONLINE = 20007;
    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context, Class<? extends Service> serviceClass) {
        Log.i(TAG, "push service " + serviceClass.getName() + " not started: push server not available");
    }

    /** The service that would receive the pushed messages; none arrive. */
    public void registerPushIntentService(Context context, Class<? extends Service> serviceClass) {
    }

    /** Id the push server gives this device; null until it has registered, which never happens. */
    public String getClientid(Context context) {
        return null;
    }

    public boolean bindAlias(Context context, String alias) {
        Log.i(TAG, "alias " + alias + " not bound: not registered");
        return false;
    }

    public int setTag(Context context, Tag[] tags, String sn) {
        Log.i(TAG, tags.length + " tags not set: not registered");
        return SETTAG_NOT_ONLINE;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
