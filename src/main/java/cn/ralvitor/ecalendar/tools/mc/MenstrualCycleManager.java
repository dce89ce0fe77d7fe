/*
 * Works out where each day falls in a menstrual cycle and schedules a reminder for the first day
 * of a period. The cycle and period lengths and the last start date come from a JSON string
 * returned by CalendarSettings getAvatarUrl. buildCycleTable turns the two lengths into a per-day
 * mark table. fillMonthCycleData and getDayCycleMark index that table by days elapsed modulo the
 * cycle length, using daysBetween. checkPeriodReminder cancels any earlier alarm and then uses
 * getDayCycleMark to decide whether to schedule a new alarm for 10:00 today.
 */
package cn.ralvitor.ecalendar.tools.mc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.DayInfo;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.EventDataLoader;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenstrualCycleManager {
    public static int ALARM_REQUEST_CODE = -300;
    public static int UNUSED_REQUEST_CODE = -30200;
    public static int DEFAULT_CYCLE_LENGTH = 30;
    public static int MAX_CYCLE_LENGTH = 60;
    /**
     * Added to the stored "cycle" value before the table is built; PERIOD_PADDING is added to the
     * stored "period" value the same way.
     */
    public static int CYCLE_PADDING = 20;
    public static int OVULATION_MARK_LENGTH = 6;
    public static int OVULATION_OFFSET = 14;
    public static int PERIOD_PADDING = 3;

    // Builds a table with one {mark type, day number} entry per day of the cycle.
    public static int[][] buildCycleTable(int cycle, int period) {
        // Returns null when cycle is zero or negative, and callers would then fail on the null
        // table.
        int[][] arr = null;
        int i;
        if (cycle > 0) {
            arr = new int[cycle][2];
            int num = 1;
            // Marks a ten-day span of type 1 days ending nine days before the cycle end, numbered
            // 1 to 10; for cycle 50 that is indices 31 to 40. A cycle under 19 instead marks
            // indices 0 to cycle-10, and cycle 15 gives indices 0 to 5.
            if (cycle - 19 < 0) {
                for (i = 0; i < 10 - (19 - cycle); i++) {
                    arr[i][0] = 1;
                    arr[i][1] = num;
                    num++;
                }
            } else {
                num = 0;
                for (i = cycle - 19; i < (cycle - 19) + 10; i++) {
                    num++;
                    arr[i][0] = 1;
                    arr[i][1] = num;
                }
            }
            // Overwrites one entry with type 3 and value 6; for cycle 50 that is index 36, inside
            // the type 1 span.
            if (cycle - 14 > 0) {
                arr[cycle - 14][0] = 3;
                arr[cycle - 14][1] = 6;
            }
            // Written last so period days win over earlier marks; period 8 gives indices 0 to 7 as
            // type 2, numbered 1 to 8. When period exceeds cycle, no period days are marked.
            if (period <= cycle) {
                for (i = 0; i < period; i++) {
                    arr[i][0] = 2;
                    arr[i][1] = i + 1;
                }
            }
        }
        return arr;
    }

    /**
     * Sets mcType and mcDay on each entry of infos whose month equals month; entries from other
     * months are left unchanged.
     */
    public static void fillMonthCycleData(Context context, int year, int month, ArrayList<DayInfo> infos) {
        long l = System.currentTimeMillis();
        String mcSetting = CalendarSettings.getInstance(context).getAvatarUrl();
        if (!TextUtils.isEmpty(mcSetting)) {
            try {
                JSONObject json = new JSONObject(mcSetting);
                int cycleLength = json.optInt("cycle");
                int periodLength = json.optInt("period");
                Calendar calLast = Calendar.getInstance();
                calLast.setTimeInMillis(json.optLong("lastDate"));
                cycleLength += CYCLE_PADDING;
                periodLength += PERIOD_PADDING;
                int yearLast = calLast.get(Calendar.YEAR);
                int monthLast = calLast.get(Calendar.MONTH) + 1;
                int dayLast = calLast.get(Calendar.DAY_OF_MONTH);
                // Encodes a date as year*10000 + month*100 + day, so comparing two such numbers
                // compares dates in calendar order.
                long monthCycleStartDate = ((yearLast * 10000L) + (monthLast * 100L)) + dayLast;
                Calendar calMc = Calendar.getInstance();
                calMc.set(yearLast, monthLast - 1, dayLast);
                Calendar calCurr = Calendar.getInstance();
                calCurr.set(year, month - 1, 1);
                // Gives the cycle position of the 1st of the month. A negative span, for a month
                // before the last start, is shifted into 0..cycleLength-1.
                int offset = daysBetween(calMc, calCurr) % cycleLength;
                if (offset < 0) {
                    offset += cycleLength;
                }
                int[][] mcTable = buildCycleTable(cycleLength, periodLength);
                for (int index = 0; index < infos.size(); index++) {
                    DayInfo dayInfo = infos.get(index);
                    if (dayInfo.month == month) {
                        // Wraps the position back to 0 when a new cycle begins partway through the
                        // month.
                        if (offset >= cycleLength) {
                            offset -= cycleLength;
                        }
                        long dayDate = ((dayInfo.year * 10000L) + (dayInfo.month * 100L)) + dayInfo.day;
                        // Days before the last recorded start get no mark and an mcDay of -1.
                        if (dayDate >= monthCycleStartDate) {
                            dayInfo.mcType = mcTable[offset][0];
                            if (dayInfo.mcType == 2) {
                                dayInfo.mcDay = offset + 1;
                            } else if (dayInfo.mcType != 0) {
                                dayInfo.mcDay = mcTable[offset][1];
                            } else if ((offset + 1) > cycleLength - 9) {
                                dayInfo.mcDay = (offset + 1) - (cycleLength - 9);
                            } else {
                                dayInfo.mcDay = (offset + 1) - periodLength;
                            }
                        } else {
                            dayInfo.mcType = 0;
                            dayInfo.mcDay = -1;
                        }
                        // The position advances only for days of this month, so it runs in step
                        // with the 1st-of-month offset.
                        offset++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            UiUtils.log("MCManager getMcDataByMonth " + year + "-" + month + " cost time:" + (System.currentTimeMillis() - l));
        }
    }

    /**
     * Returns {mark type, day number} for one date and {0, 0} when no setting is stored. It builds
     * the month's day list and applies the same rules as fillMonthCycleData.
     */
    private static int[] getDayCycleMark(Context context, int year, int month, int day) {
        int[] ints = new int[2];
        String mcSetting = CalendarSettings.getInstance(context).getAvatarUrl();
        if (!TextUtils.isEmpty(mcSetting)) {
            try {
                JSONObject json = new JSONObject(mcSetting);
                int cycleLength = json.optInt("cycle");
                int periodLength = json.optInt("period");
                Calendar calLast = Calendar.getInstance();
                calLast.setTimeInMillis(json.optLong("lastDate"));
                cycleLength += CYCLE_PADDING;
                periodLength += PERIOD_PADDING;
                int yearLast = calLast.get(Calendar.YEAR);
                int monthLast = calLast.get(Calendar.MONTH) + 1;
                int dayLast = calLast.get(Calendar.DAY_OF_MONTH);
                Calendar calMc = Calendar.getInstance();
                calMc.set(yearLast, monthLast - 1, dayLast);
                Calendar calCurr = Calendar.getInstance();
                calCurr.set(year, month - 1, 1);
                int offset = daysBetween(calMc, calCurr) % cycleLength;
                if (offset < 0) {
                    offset += cycleLength;
                }
                int[][] mcTable = buildCycleTable(cycleLength, periodLength);
                ArrayList<DayInfo> infos = new EventDataLoader().buildMonthDaysDetailed(context, year, month, false, false);
                for (int index = 0; index < infos.size(); index++) {
                    // Unlike fillMonthCycleData, the position advances for every list entry, and
                    // there is no check against the last start date.
                    if (offset >= cycleLength) {
                        offset -= cycleLength;
                    }
                    DayInfo dayInfo = infos.get(index);
                    if (dayInfo.year == year && dayInfo.month == month && dayInfo.day == day) {
                        ints[0] = mcTable[offset][0];

                        if (ints[0] == 2) {
                            ints[1] = offset + 1;
                            break;
                        } else if (ints[0] != 0) {
                            ints[1] = mcTable[offset][1];
                            break;
                        } else if ((offset + 1) > cycleLength - 9) {
                            ints[1] = (offset + 1) - (cycleLength - 9);
                            break;
                        } else {
                            ints[1] = (offset + 1) - periodLength;
                            break;
                        }
                    }
                    offset = offset + 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ints;
    }

    /**
     * Adds half a day (43200000 ms) before dividing by a day (86400000 ms), so a span shortened or
     * lengthened by a clock shift still rounds to the nearest whole day; 23 hours counts as 1. A
     * negative span is rounded the same way and negated.
     */
    public static int daysBetween(Calendar start, Calendar end) {
        long gmtTime = end.getTimeInMillis() - start.getTimeInMillis();
        if (gmtTime < 0) {
            return -((int) (((start.getTimeInMillis() + 43200000L) - end.getTimeInMillis()) / 86400000L));
        }
        return (int) ((gmtTime + 43200000L) / 86400000L);
    }

    public static void checkPeriodReminder(Context context) {
        // Cancelling first means an alarm stays scheduled only if this run schedules it again.
        cancelPeriodAlarm(context);
        CalendarPreferences pre = CalendarPreferences.getInstance(context);
        if (!pre.isMcAlarmAdvance()) {
            UiUtils.log("MCManager 经期提醒开关 false");
            return;
        }
        String time = pre.getMcAlarmAdvanceData();
        if (TextUtils.isEmpty(time)) {
            UiUtils.log("MCManager 未设置提醒时间");
            return;
        }
        try {
            // Each entry is read as a number of seconds added to 10:00:00 today; 172800 checks the
            // day two days ahead. The first entry that lands on period day 1 (type 2, day 1)
            // schedules the alarm, and the loop stops there.
            JSONArray jsonTimes = new JSONArray(time);
            for (int i = 0; i < jsonTimes.length(); i++) {
                Calendar cal = Calendar.getInstance();
                // Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND.
                cal.set(11, 10);
                cal.set(12, 0);
                cal.set(13, 0);
                cal.add(13, jsonTimes.optInt(i));
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DAY_OF_MONTH);
                UiUtils.log("MCManager 检查" + year + "-" + month + "-" + day + "是否处于经期开始");
                int[] mc = getDayCycleMark(context, year, month, day);
                UiUtils.log("MCManager 检查结果" + mc[0] + "-" + mc[1]);
                if (mc[0] == 2 && mc[1] == 1) {
                    startPeriodAlarm(context);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void cancelPeriodAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The action and ALARM_REQUEST_CODE match those in startPeriodAlarm, so the PendingIntent
        // matches the scheduled one and the cancel takes effect.
        Intent intentAlarm = new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_Period");
        PendingIntent pi = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intentAlarm, 0);
        am.cancel(pi);
    }

    private static void startPeriodAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intentAlarm = new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_Period");
        PendingIntent pi = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intentAlarm, 268435456);
        Calendar calA = Calendar.getInstance();
        calA.set(11, 10);
        calA.set(12, 0);
        calA.set(13, 0);
        // When 10:00 today has already passed, nothing is scheduled for a later day.
        if (System.currentTimeMillis() > calA.getTimeInMillis()) {
            UiUtils.log("MCManager startAlarmManager4McPeriod 时间已过");
            return;
        }
        UiUtils.log("MCManager startAlarmManager4McPeriod end");
        UiUtils.setAlarm(am, 0, calA.getTimeInMillis(), pi);
    }
}
