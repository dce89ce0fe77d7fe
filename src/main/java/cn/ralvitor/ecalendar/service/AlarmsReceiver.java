/*
 * Handles alarm broadcasts: it reads the next due reminders and sets each one with the system
 * alarm service, or cancels a snoozed reminder. Reading and scheduling run on one shared
 * single-thread executor, so refreshes happen one at a time in arrival order. CLOSE and DBCHANGED
 * share one refresh guarded by isIdle, while READNEXTALARM always queues its own. Each alarm set
 * here fires a GETNEEDREMINDID broadcast carrying the alarm id, under a request code built from
 * that id, which cancelAlarm rebuilds in order to remove it.
 */
package cn.ralvitor.ecalendar.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.PrefKeys;
import cn.ralvitor.ecalendar.manager.AlarmCalculator;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.AlarmItemBean;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlarmsReceiver extends BroadcastReceiver {
    /**
     * Static, so refreshes queued by separate receiver instances share one thread and run one
     * after another; it is created on first use.
     */
    private static ExecutorService executor;
    /**
     * Taken from AlarmCalculator.getInstance on this instance's first broadcast.
     */
    public AlarmCalculator alarmManager;
    /**
     * While a refresh is queued and has not yet started, further CLOSE/DBCHANGED broadcasts are
     * dropped, so a burst of changes gives one refresh.
     */
    private static volatile boolean isIdle = true;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (alarmManager == null) {
            alarmManager = AlarmCalculator.getInstance(context);
        }
        final String action = intent.getAction();
        if ("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_READNEXTALARM".equals(action)) {
            // 开启下一个闹钟
            MLog.d(PrefKeys.KEY_NOTICE_IN_BACKGROUND, "\u95f9\u949f", "\u2606alarm\u2606ACTION_SUISENT_READNEXTALARM(\u8bfb\u53d6\u4e0b\u4e00\u4e2a\u95f9\u949f)---start");
            if (executor == null)
                executor = Executors.newSingleThreadExecutor();
            // This branch does not touch isIdle, so each READNEXTALARM broadcast queues its own
            // refresh.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    alarmManager.refreshAlarms(false);
                    ArrayList<AlarmItemBean> items = alarmManager.getNextAlarms();
                    // An empty list schedules nothing and leaves any system alarms that are
                    // already set in place.
                    if (items.size() == 0) {
                        return;
                    } else {
                        for (AlarmItemBean item : items) {
                            MLog.d(PrefKeys.KEY_NOTICE_IN_BACKGROUND, "\u95f9\u949f", "\u2606alarm\u2606--\u5f00\u542f\u4e0b\u4e00\u4e2a\u95f9\u949f:(id:" + item.id + ",\u6807\u9898\uff1a" + item.title + ")___\u5176\u4ed6\u4fe1\u606f:\u95f4\u9694" + item.jiangeDays + "\u5929\uff0c\u63d0\u9192\u65f6\u95f4\uff1a" + item.nextYear + "\u5e74" + item.nextMonth + "\u6708"
                                    + item.nextDate + "\u65e5(" + item.nextHour + ":" + item.nextMinute + ")");
                            scheduleAlarm(context, item);
                        }
                    }

                }
            });

        } else if ("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_CLOSE".equals(action) || "cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_DBCHANGED".equals(action)) {
            if (isIdle) {
                isIdle = false;
                if (executor == null)
                    executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the alarm data is read, so broadcasts that arrive
                        // meanwhile queue another refresh.
                        isIdle = true;
                        alarmManager.refreshAlarms(false);
                        ArrayList<AlarmItemBean> items = alarmManager.getNextAlarms();
                        if (items.size() != 0) {
                            for (AlarmItemBean item : items) {
                                MLog.d(PrefKeys.KEY_NOTICE_IN_BACKGROUND, "\u95f9\u949f", "\u2606alarm\u2606--\u5f00\u542f\u4e0b\u4e00\u4e2a\u95f9\u949f:(id-" + item.id + ")" + item.label + ":" + item.title
                                        + "---\u5176\u4ed6\u4fe1\u606f:--\u95f4\u9694" + item.jiangeDays + "\u5929-----\u63d0\u9192\u65f6\u95f4\uff1a" + item.nextYear + "-" + item.nextMonth + "-" + item.nextDate + "(" + item.nextHour + ":"
                                        + item.nextMinute + ")");
                                MLog.d(PrefKeys.KEY_NOTICE_IN_BACKGROUND, "\u95f9\u949f", "\u63a5\u6536\u5230\u95f9\u949f\u5e7f\u64ad");
                                scheduleAlarm(context, item);
                            }
                        }

                    }

                });
            }

        } else if ("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ALARMSNOOZE_CANCEL".equals(action)) {
            UiUtils.showToast(context, R.string.cancelNotice);
            // A missing alarmId gives -1. The alarm is cancelled with changeDB true, and the CLOSE
            // broadcast that follows is one of the actions handled by the refresh branch above.
            int id = intent.getIntExtra("alarmId", -1);
            cancelAlarm(context, id, true);
            context.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_CLOSE"));
        }
    }

    /**
     * Sets one system alarm for the item at nextRemindTimeMills. When it fires, it sends
     * GETNEEDREMINDID with the item's id and, for snoozing items only, isDelay true.
     */
    private void scheduleAlarm(Context context, AlarmItemBean item) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_GETNEEDREMINDID");
        intent.putExtra("alarmId", item.id);
        if (item.isSoozing)
            intent.putExtra("isDelay", true);
        // The request code is built from the item id, so each alarm id has its own PendingIntent.
        // FLAG_CANCEL_CURRENT drops any earlier one with the same code, so the new extras take
        // effect and rescheduling an id replaces its alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, UiUtils.buildRequestCode(context, item.id, 1), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm fires.
        UiUtils.setAlarm(alarmManager, AlarmManager.RTC_WAKEUP, item.nextRemindTimeMills, pendingIntent);
    }

    /**
     * Rebuilds the scheduling intent without extras; PendingIntent matching ignores extras, so the
     * same action and request code find the alarm set by scheduleAlarm. With changeDB true,
     * CalendarDatabase.refreshOtherData runs first for that id.
     */
    public static void cancelAlarm(Context context, int alarmId, boolean changeDB) {
        if (changeDB)
            CalendarDatabase.getInstance(context).refreshOtherData(alarmId);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_GETNEEDREMINDID");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, UiUtils.buildRequestCode(context, alarmId, 1), intent, 0);
        alarmManager.cancel(pendingIntent);

    }

}
