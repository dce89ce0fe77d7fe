package cn.ralvitor.ecalendar.tools.share;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds the activity a screenshot share runs on, without keeping it alive: the share screen
 * registers itself and builds its share dialog on getActivity().
 */
class TaskExecutor {
    private static WeakReference<Activity> activity;

    static void register(Activity a) {
        activity = new WeakReference<Activity>(a);
    }

    /** The registered activity, or null once it is gone or finishing. */
    static Activity getActivity() {
        Activity a = activity == null ? null : activity.get();
        return a == null || a.isFinishing() ? null : a;
    }
}
