// Stand-in for com.igexin.core.common.log.Logger of the Getui push SDK, which no registry
// serves: the SDK's debug log, written to the Android log.
package com.igexin.core.common.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "GetuiLog";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logWithTag(String tag, String message) {
        Log.d(tag, message);
    }
}
