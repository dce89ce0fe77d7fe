// Stand-in for the statistics SDK's tracker (written in the sources as com.analytics.agent,
// .page, .tracker, .tracking.AnalyticsTracker, com.statistics.agent.AnalyticsTracker and the
// obfuscated com.c.a.b), which no registry serves. There is no statistics server: page times,
// session times and events are measured here and written to the log only.
package com.analytics.agent;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static final Map<String, Long> pageStarts = new HashMap<>();
    private static final Map<String, Long> sessionStarts = new HashMap<>();

    public static synchronized void onPageStart(String page) {
        pageStarts.put(page, SystemClock.elapsedRealtime());
    }

    /** Logs how long the page was shown; a page that was never started is not logged. */
    public static synchronized void onPageEnd(String page) {
        Long start = pageStarts.remove(page);
        if (start != null) {
            Log.d(TAG, "page " + page + " " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    public static synchronized void onResume(Context context) {
        sessionStarts.put(context.getClass().getName(), SystemClock.elapsedRealtime());
    }

    public static synchronized void onPause(Context context) {
        String name = context.getClass().getName();
        Long start = sessionStarts.remove(name);
        if (start != null) {
            Log.d(TAG, "screen " + name + " " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    public static void trackEvent(Context context, String event, String label) {
        Log.d(TAG, "event " + event + " " + label);
    }

    public static void trackEvent(Context context, String event, Map<String, String> attributes) {
        Log.d(TAG, "event " + event + " " + attributes);
    }

    public static void trackEventValue(Context context, String event, Map<String, String> attributes, int value) {
        Log.d(TAG, "event " + event + " " + attributes + " value " + value);
    }
}
