/*
 * Schedules a wake-up broadcast at a random evening time, at most once per calendar day. Two
 * stored date strings act as guards: scheduleAdUpdate returns early if either matches today,
 * otherwise it replaces the pending broadcast, sets the alarm, and records today as the started
 * date. Only the started date is written here; the update date is only read.
 */
package cn.ralvitor.ecalendar.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.Calendar;
import java.util.Random;

/**
 * 广告检测的定时任务
 * 每天随机一个时间点开始定时更新广告
 */
public class AdUpdateScheduler {

    //判断当天是否已经获取过广告
    private static boolean isAdShownToday(Context context) {
        int[] cD = UiUtils.getCurrentDate();
        // Joins the three fields from getCurrentDate with hyphens and no zero padding, so the
        // stored value must be built the same way for equals to match.
        String nowDate = cD[0] + "-" + cD[1] + "-" + cD[2];
        String adUpdateDate = AdUpdatePrefs.getInstance(context).getAdUpdateDate();
        return adUpdateDate.equals(nowDate);
    }

    //判断当天是否已经设置过定时任务
    private static boolean isAdLoadedToday(Context context) {
        int[] cD = UiUtils.getCurrentDate();
        String nowDate = cD[0] + "-" + cD[1] + "-" + cD[2];
        String adLoadedDate = AdUpdatePrefs.getInstance(context).getAdAlarmManagerStarted();
        return adLoadedDate.equals(nowDate);
    }

    //四小时内随机一个时间点开始计划性更新广告
    public static void scheduleAdUpdate(Context context) {
        // Because of this check, repeated calls on the same day never reset the alarm to a new
        // random time.
        if (isAdLoadedToday(context) || isAdShownToday(context)) return;
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent("cn.ralvitor.ecalendar.play_ACTION_UPDATE_AD_PER_DAY");
        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with this request code and
        // action, so an alarm set with the old one no longer fires and only the new one is live.
        PendingIntent mPIntent = PendingIntent.getBroadcast(context, -30000, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Random rug = new Random();
        // Minute in 0..59, giving with delta_h an example trigger of 21:37 for delta_h 2 and min
        // 37.
        int min = rug.nextInt(60);
        // delta_h is 0 to 3, so the alarm falls between 19:00 and 22:59. If that time has
        // already passed today, the trigger is moved to the same time tomorrow.
        int delta_h = rug.nextInt(4);
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, 19 + delta_h);
        mCalendar.set(Calendar.MINUTE, min);
        mCalendar.set(Calendar.SECOND, 0);
        if (mCalendar.getTimeInMillis() <= System.currentTimeMillis()) {
            mCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        UiUtils.setAlarm(mAlarmManager, AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), mPIntent);

        int[] cD = UiUtils.getCurrentDate();
        // Records the day the alarm was set, not the day it will fire, so a trigger pushed to
        // tomorrow still blocks rescheduling today.
        AdUpdatePrefs.getInstance(context).setAdAlarmManagerStarted(cD[0] + "-" + cD[1] + "-" + cD[2]);
    }
}
