package com.tencent.beacon.log;

import android.util.Log;

import java.util.Locale;

/**
 * The beacon SDK's log: messages are format strings (String.format) written to the Android log
 * under one tag.
 */
public class BeaconLog {
    private static final String TAG = "beacon";

    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(Locale.US, msg, args);
        } catch (Exception e) {
            return msg;
        }
    }

    public static void verbose(String msg, Object... args) {
        Log.v(TAG, format(msg, args));
    }

    public static void debug(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void info(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void notice(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void warn(String msg, Object... args) {
        Log.w(TAG, format(msg, args));
    }

    public static void error(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    public static void printThrowable(Throwable t) {
        Log.w(TAG, Log.getStackTraceString(t));
    }
}
