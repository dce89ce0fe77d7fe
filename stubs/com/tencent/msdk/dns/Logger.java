// Stand-in for com.tencent.msdk.dns.Logger of the HTTP DNS SDK, which no registry serves: the
// SDK's log, written to the Android log.
package com.tencent.msdk.dns;

import android.util.Log;

public class Logger {
    private static final String TAG = "MSDKDns";

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
