package cn.ralvitor.ecalendar.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.ralvitor.ecalendar.bean.Item;
import cn.ralvitor.ecalendar.common.CalendarEventHelper;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.remind.AlarmRemindActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

/**
 * 公众提醒（订阅的日程提醒）的闹钟：
 * DB_CHANGE 时为今天起四天内、提醒时刻未过的日程各设一个闹钟（与 CalendarEventHelper.rescheduleAlarms
 * 取消的范围相同）；SHOW 到点时打开提醒界面；CANCEL 时取消该提醒的通知和闹钟。
 * 闹钟的请求码用 UiUtils.buildRequestCode(..., 2)，与 AlarmRemindActivity 的稍后提醒一致，
 * 同一个日程只保留一个闹钟（最近的一次）。
 */
public class PublicNoticeReceiver extends BroadcastReceiver {
    public static final String ACTION_SHOW = "cn.ralvitor.ecalendar.play_ACTION_PUBLIC_NOTICE_SHOW";
    public static final String ACTION_CANCEL = "cn.ralvitor.ecalendar.play_ACTION_PUBLIC_NOTICE_CANCEL";
    public static final String ACTION_DB_CHANGE = "cn.ralvitor.ecalendar.play_ACTION_PUBLIC_NOTICE_DB_CHANGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_SHOW.equals(action)) {
            int id = intent.getIntExtra("id", -1);
            Intent remind = new Intent(context, AlarmRemindActivity.class);
            remind.putExtra("isPublicNotice", true);
            remind.putExtra("festvial_id", id);
            remind.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(remind);
        } else if (ACTION_CANCEL.equals(action)) {
            int id = intent.getIntExtra("noticeId", -1);
            SnoozeNotifier.getInstance().cancelNotification(context, UiUtils.buildRequestCode(context, id, 2));
            removeAlarmManager(context, id);
        } else if (ACTION_DB_CHANGE.equals(action)) {
            scheduleAlarms(context);
        }
    }

    private static PendingIntent buildShowIntent(Context context, int id, int flags) {
        Intent intent = new Intent(ACTION_SHOW);
        intent.putExtra("id", id);
        return PendingIntent.getBroadcast(context, UiUtils.buildRequestCode(context, id, 2), intent, flags);
    }

    /** Cancels the pending show alarm of one notice (intent matching ignores the extras). */
    public static void removeAlarmManager(Context context, int id) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(buildShowIntent(context, id, 0));
    }

    private static void scheduleAlarms(Context context) {
        CalendarEventHelper helper = new CalendarEventHelper();
        CnNongLiManager nongLiManager = new CnNongLiManager();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        Calendar day = Calendar.getInstance();
        HashSet<Integer> scheduled = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            ArrayList<Item> items = helper.getDayEvents(context, day.get(Calendar.YEAR),
                    day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
            for (Item item : items) {
                // notice* is the remind time: solar for calendarType 1, lunar (with leapFlag) else.
                int y = item.noticeYear, m = item.noticeMonth, d = item.noticeDate;
                if (item.calendarType != 1) {
                    long[] solar = nongLiManager.nongliToGongli(y, m, d, item.leapFlag == 1);
                    y = (int) solar[0];
                    m = (int) solar[1];
                    d = (int) solar[2];
                }
                Calendar c = Calendar.getInstance();
                c.set(y, m - 1, d, item.noticeHour, item.noticeMinute, item.noticeSecond);
                c.set(Calendar.MILLISECOND, 0);
                // the days run in order, so a later day's time would replace the nearest one
                if (c.getTimeInMillis() > now && scheduled.add(item.id)) {
                    UiUtils.setAlarm(am, AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
                            buildShowIntent(context, item.id, PendingIntent.FLAG_CANCEL_CURRENT));
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
