package cn.ralvitor.ecalendar.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import org.robolectric.shadows.ShadowAlarmManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Picks a test's alarm by its action: the app's own service also sets alarms of its own (the daily
 * weather notice at 08:00 when a run starts before eight, a solar term's notice at 10:00), and one
 * of those may come first.
 */
public final class ScheduledAlarms {

    /** What the alarm screen's alarms and the notes' reminders ring through. */
    public static final String REMINDER = "cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_GETNEEDREMINDID";

    private ScheduledAlarms() {
    }

    /** The first scheduled alarm whose intent has this action, or null. */
    public static ShadowAlarmManager.ScheduledAlarm first(ShadowAlarmManager alarms, String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        }
        return null;
    }

    /** What the first alarm set with this action in the app's alarm manager fires, or null. */
    public static PendingIntent operation(Context app, String action) {
        ShadowAlarmManager.ScheduledAlarm a = first(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)), action);
        return a == null ? null : a.operation;
    }
}
