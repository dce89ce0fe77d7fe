package cn.ralvitor.ecalendar.tools.share;

import android.app.Activity;

import cn.ralvitor.ecalendar.common.ApplicationManager;

import java.lang.ref.WeakReference;

/**
 * Finds the activity a screenshot share runs on: the share screen registers itself (held without
 * keeping it alive) and builds its share dialog on getActivity(), the screen the screenshot came from.
 */
class TaskExecutor {
    private static WeakReference<Activity> activity;

    static void register(Activity a) {
        activity = new WeakReference<Activity>(a);
    }

    /** The newest open, not finishing screen other than the registered one, or null when none. */
    static Activity getActivity() {
        return ApplicationManager.getInstance().getPreviousActivity(activity == null ? null : activity.get());
    }
}
