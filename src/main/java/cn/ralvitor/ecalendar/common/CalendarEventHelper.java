/*
 * Resolves stored calendar events, Gregorian or lunar and possibly repeating, into concrete
 * occurrence dates for three consumers: a single day's reminder list, a grouped agenda list and a
 * month grid. The three listing paths read rows from CalendarDatabase and skip lunar rows whose
 * cycle type is 3, 4 or 5. When a start time is set, they fill a missing year, month or day from
 * it. They then ask computeRepeatDate for the next occurrence relative to a reference day,
 * converting between lunar and Gregorian dates with CnNongLiManager. Occurrences outside a row's
 * start and end time are dropped, and exclusions are tested with hasExcludedDate. The two static
 * alarm helpers cancel alarms and notifications by event id, one through getDayEvents for today
 * and the next three days, the other through a time query.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.DayInfo;
import cn.ralvitor.ecalendar.bean.EventOccurrence;
import cn.ralvitor.ecalendar.bean.ExtendedItem;
import cn.ralvitor.ecalendar.bean.Item;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.service.PublicNoticeReceiver;
import cn.ralvitor.ecalendar.service.SnoozeNotifier;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程事件辅助类（日程提醒）
 */
public class CalendarEventHelper {

    /**
     * Group codes stored in ExtendedItem.groupType by getSortedEvents and later copied into its
     * type field; the agenda list is assembled in the order today, future, past, which is not
     * their numeric order.
     */
    private static final int TYPE_TODAY = 0;
    private static final int TYPE_FUTURE = 1;
    private static final int TYPE_PAST = 2;

    /**
     * 获取某日的所有日程
     */
    public ArrayList<Item> getDayEvents(Context context, int year, int month, int day) {
        // Builds the reminder list for one Gregorian day. Each row from queryDayEvents is resolved
        // to an occurrence with this day as reference and dropped when it lies outside its start
        // and end time. Each kept row gets a notice time that is advance seconds earlier. The
        // survivors are then filtered for excluded dates and, when the day is today, for times
        // already passed. Any exception while reading the cursor is printed, and the items
        // collected up to that point are still filtered and returned.
        ArrayList<Item> items = new ArrayList<>();

        // Scratch calendar reused for every row: first to read the start time's date, then to hold
        // the occurrence moment for the range check; each use overwrites it through
        // setTimeInMillis or set.
        Calendar startCalendar = Calendar.getInstance();

        CnNongLiManager cnNongLiManager = new CnNongLiManager();
        // The requested day is converted to lunar once; slots 0 to 2 are used as lunar year, month
        // and day, and slot 6 as the leap-month flag passed to computeRepeatDate for lunar rows.
        long[] nongliCalendar = cnNongLiManager.calGongliToNongli(year, month, day);
        int nongliYear = (int) nongliCalendar[0];
        int nongliMonth = (int) nongliCalendar[1];
        int nongliDay = (int) nongliCalendar[2];

        try {
            // The query receives the day in both calendar systems; all columns below are read by
            // fixed index, so these positions must stay aligned with the cursor's column order.
            Cursor cursor = CalendarDatabase.getInstance(context).queryDayEvents(year, month, day, nongliYear, nongliMonth, nongliDay);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Item item = new Item();
                    // calendarType and cycleType are read before the other columns because the
                    // skip test needs them; calendarType 1 is handled as Gregorian and 0 as lunar,
                    // and any other value matches neither branch below, so such a row is never
                    // added.
                    item.calendarType = cursor.getInt(8);
                    item.cycleType = cursor.getInt(9);
                    // 农历日程不支持周重复及间隔重复，跳过
                    if (item.calendarType == 0 && (item.cycleType == 3 || item.cycleType == 5 || item.cycleType == 4)) {
                        // continue inside a do-while jumps to the loop condition, so moveToNext
                        // still runs and the next row is read rather than the loop ending.
                        continue;
                    }
                    item.id = cursor.getInt(0);
                    item.sid = cursor.getString(1);
                    item.title = cursor.getString(2);
                    item.note = cursor.getString(4);
                    item.advance = cursor.getInt(10);
                    item.startTime = cursor.getLong(11);
                    item.endTime = cursor.getLong(12);
                    item.cycleWeek = cursor.getInt(13);
                    item.cycleInterval = cursor.getInt(14);
                    item.year = cursor.getInt(16);
                    item.month = cursor.getInt(17);
                    item.date = cursor.getInt(18);
                    item.hour = cursor.getInt(19);
                    item.minute = cursor.getInt(20);
                    item.second = cursor.getInt(21);
                    item.excludedDates = cursor.getString(25);
                    // With a start time set, any stored year, month or day of zero or less is
                    // taken from the start date: directly for Gregorian rows, or after converting
                    // the start date to lunar for lunar rows. A yearly event stored with only
                    // month and day thus gets a concrete year to repeat from.
                    if (item.startTime > 0) {
                        startCalendar.setTimeInMillis(item.startTime);
                        if (item.calendarType == 1) {
                            if (item.year <= 0) {
                                item.year = startCalendar.get(Calendar.YEAR);
                            }
                            if (item.month <= 0) {
                                item.month = startCalendar.get(Calendar.MONTH) + 1;
                            }
                            if (item.date <= 0) {
                                item.date = startCalendar.get(Calendar.DAY_OF_MONTH);
                            }
                        } else {
                            // The start date is converted with its Gregorian month made one-based,
                            // because Calendar.MONTH counts from 0.
                            long[] nongIntiLiCalendar = cnNongLiManager.calGongliToNongli(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH) + 1, startCalendar.get(Calendar.DAY_OF_MONTH));
                            if (item.year <= 0) {
                                item.year = (int) nongIntiLiCalendar[0];
                            }
                            if (item.month <= 0) {
                                item.month = (int) nongIntiLiCalendar[1];
                            }
                            if (item.date <= 0) {
                                item.date = (int) nongIntiLiCalendar[2];
                            }
                        }
                    }
                    // The requested day is the reference; slots 1 to 3 of the result replace the
                    // item's date with the occurrence computeRepeatDate found, while slot 0, the
                    // day distance, is not used here.
                    if (item.calendarType == 1) {// 公历日程
                        int[] dateInfo = computeRepeatDate(true, year, month, day, false, item.year, item.month, item.date, item.cycleType, item.cycleWeek, item.cycleInterval, item.hour, item.minute, item.second, item.startTime);
                        item.year = dateInfo[1];
                        item.month = dateInfo[2];
                        item.date = dateInfo[3];

                        // The occurrence moment is built at the event's own time of day so it can
                        // be compared with the epoch-millis bounds. Example: with startTime at
                        // 2024-03-10 09:00, an occurrence at 2024-03-10 08:00 is skipped; an end
                        // time of 0 or less means no upper bound.
                        startCalendar.set(item.year, item.month - 1, item.date, item.hour, item.minute, item.second);
                        // 结束时间早于提醒时间或者开始时间晚于提醒时间则跳过
                        if ((item.endTime > 0l && item.endTime < startCalendar.getTimeInMillis()) || (item.startTime > 0 && item.startTime >  startCalendar.getTimeInMillis())) {
                            continue;
                        }

                        // advance is subtracted in seconds; the six returned values become the
                        // notice year, month, day, hour, minute and second, all Gregorian for
                        // these rows.
                        int[] calendars = shiftDateTime(item.year, item.month, item.date, item.hour, item.minute, item.second, item.advance);
                        item.noticeYear = calendars[0];
                        item.noticeMonth = calendars[1];
                        item.noticeDate = calendars[2];
                        item.noticeHour = calendars[3];
                        item.noticeMinute = calendars[4];
                        item.noticeSecond = calendars[5];
                        items.add(item);
                    } else if (item.calendarType == 0) {// 农历日程
                        // Lunar rows use the lunar form of the requested day as reference, with
                        // its leap flag from slot 6; slot 4 of the result says whether the
                        // occurrence falls in a leap month and is needed to convert it back to
                        // Gregorian.
                        int[] dateInfo = computeRepeatDate(false, nongliYear, nongliMonth, nongliDay, nongliCalendar[6] == 1, item.year, item.month, item.date, item.cycleType, item.cycleWeek, item.cycleInterval, item.hour, item.minute, item.second, item.startTime);
                        item.year = dateInfo[1];
                        item.month = dateInfo[2];
                        item.date = dateInfo[3];

                        // 把农历日程转换为阳历日程
                        long[] longs = cnNongLiManager.nongliToGongli(item.year, item.month, item.date, dateInfo[4] == 1);
                        // The lunar occurrence is turned into a Gregorian moment so the range test
                        // works on the same epoch-millis scale as startTime and endTime.
                        startCalendar.set((int) longs[0], (int) longs[1] - 1, (int) longs[2], item.hour, item.minute, item.second);
                        // 结束时间早于提醒时间或者开始时间晚于提醒时间则跳过
                        if ((item.endTime > 0l && item.endTime < startCalendar.getTimeInMillis()) || (item.startTime > 0 && item.startTime >  startCalendar.getTimeInMillis())) {
                            continue;
                        }

                        // The advance is applied on the Gregorian date, so crossing a lunar month
                        // boundary is handled by Calendar rather than by lunar arithmetic.
                        int[] calendars = shiftDateTime((int) longs[0], (int) longs[1], (int) longs[2], item.hour, item.minute, item.second, item.advance);
                        // The notice day is converted back to lunar: noticeYear, noticeMonth and
                        // noticeDate hold lunar values for these rows, leapFlag comes from that
                        // notice day, and the notice hour, minute and second come straight from
                        // the shifted time.
                        long[] lunarLongs = cnNongLiManager.calGongliToNongli(calendars[0], calendars[1], calendars[2]);
                        item.leapFlag = (int) lunarLongs[6];
                        item.noticeYear = (int) lunarLongs[0];
                        item.noticeMonth = (int) lunarLongs[1];
                        item.noticeDate = (int) lunarLongs[2];
                        item.noticeHour = calendars[3];
                        item.noticeMinute = calendars[4];
                        item.noticeSecond = calendars[5];
                        items.add(item);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Second pass: drops items whose resolved date is excluded and, for today only, items
        // whose time of day has already passed.
        ArrayList<Item> itemList = new ArrayList<>();
        // 获取当前时间
        int[] systemTimes = UiUtils.getCurrentDateTime();
        // Current time of day packed as hour times 100 plus minute, so 14:05 becomes 1405; seconds
        // are ignored on both sides of the comparison.
        int currentTime = systemTimes[3] * 100 + systemTimes[4];
        for (Item item : items) {
            if (!hasExcludedDate(item)) {
                // 如果不是当天日程就直接添加，是当天就需要和当前时间比较，时间过了就不显示了。
                if (systemTimes[0] == year && systemTimes[1] == month && systemTimes[2] == day) {
                    int itemTime = item.hour * 100 + item.minute;
                    // Only strictly later items survive: at 14:05 an item at 14:05 (1405) is
                    // dropped while one at 14:06 (1406) is kept. Items on any other day are kept
                    // whatever their time.
                    if (currentTime < itemTime) {
                        itemList.add(item);
                    }
                } else {
                    itemList.add(item);
                }
            }
        }
        // The working list is no longer needed. The sort that follows uses
        // LunarDateOrderComparator, which compares only hour, minute and second with the latest
        // first; Collections.sort is stable, so equal times keep cursor order.
        items.clear();

        // 按时分秒降序排列
        Collections.sort(itemList, new LunarDateOrderComparator());

        return itemList;
    }

    /**
     * 以 year/month/day 为参照日，计算日程下一次发生的日期。
     * 返回 {间隔天数, 年, 月, 日, 是否闰月(1/0)}
     */
    public static int[] computeRepeatDate(boolean isGregorian, int year, int month, int day, boolean leap,
                                          int li, int lm, int ln, int cycleType, int cycleWeek, int interval,
                                          int lh, int lmm, int ls, long startTime) {
        // year, month and day form the reference day, lunar when isGregorian is false with leap
        // marking a leap month; li, lm and ln are the event's base date in the same system. lh,
        // lmm and ls, its time of day, are used only when startTime is positive, to walk
        // occurrences forward until they reach it. The method works on its own parameter copies,
        // and for Gregorian input the leap slot of the result is 0.
        boolean nong_run_month = false;
        int solar_jiange_days;
        boolean re_run;
        // Each Gregorian case sets re_day, and may move li and lm, to the chosen occurrence, then
        // measures the day distance from the reference to it.
        if (isGregorian) {// 公历日程
            int re_day;
            switch (cycleType) {
                case 0: {// 不重复
                    // The Date constructor takes years since 1900 and a zero-based month. Day
                    // distances divide milliseconds by 86 400 000 and truncate toward zero. A
                    // non-repeating event keeps its base date; base 2024-03-05 with reference
                    // 2024-03-01 gives distance 4.
                    Date date1 = new Date(year - 1900, month - 1, day);
                    solar_jiange_days = (int) ((new Date(li - 1900, lm - 1, ln).getTime() - date1.getTime()) / (1000 * 3600 * 24));
                    re_day = ln;
                    break;
                }
                // If the base date is after the reference it is used as is. Otherwise this year's
                // occurrence is tried, clamped to the month's last day, and if that is still
                // before the reference the next year is used. Example: base 2020-02-29, reference
                // 2024-03-01: February 2024 gives the 29th, one day before the reference, so the
                // year moves to 2025 where February ends on the 28th and the result is 2025-02-28.
                case 1: {// 年重复
                    Date date1 = new Date(year - 1900, month - 1, day);
                    int repeat_day;
                    // after is strict, so a base date equal to the reference takes this branch and
                    // resolves to the reference day itself.
                    if (!new Date(li - 1900, lm - 1, ln).after(date1)) {
                        int candidate_day = UiUtils.getMonthDays(true, year, lm, 0);
                        int dis = (int) (((ln > candidate_day ? new Date(year - 1900, lm - 1, candidate_day) : new Date(year - 1900, lm - 1, ln)).getTime() - date1.getTime()) / (1000 * 3600 * 24));
                        // candidate_day keeps the clamped month end only while this year's date is
                        // still ahead and the base day does not fit; otherwise it goes back to the
                        // base day, so next year can try the full day again.
                        if (dis < 0 || ln <= candidate_day) {
                            candidate_day = ln;
                        }
                        // Negative distance means this year's occurrence is already behind the
                        // reference, so the next year is tried with its own month length.
                        if (dis < 0) {
                            year++;
                            repeat_day = UiUtils.getMonthDays(true, year, lm, 0);
                            // In next year's month the clamped last day is kept only when the base
                            // day does not fit; otherwise the full base day is used.
                            if ((int) (((candidate_day > repeat_day ? new Date(year - 1900, lm - 1, repeat_day) : new Date(year - 1900, lm - 1, candidate_day)).getTime() - date1.getTime()) / (1000 * 3600 * 24)) >= 0 && candidate_day > repeat_day) {
                                li = year;
                            } else {
                                repeat_day = candidate_day;
                                li = year;
                            }
                        } else {
                            repeat_day = candidate_day;
                            li = year;
                        }
                    } else {
                        repeat_day = ln;
                    }
                    // Starting from the resolved occurrence at the event's time of day, the date
                    // is pushed a year at a time until it is not before startTime. After each step
                    // the day is reset to the base day ln, or to the month's last day when ln does
                    // not fit. A February 29 base falls to the 28th in common years and returns to
                    // the 29th in leap years.
                    if (startTime > 0) { // 重复范围开始时间的判断
                        Calendar calendar = Calendar.getInstance();
                        // re_day starts as the smaller of repeat_day and the length of month
                        // li/lm, so the first Calendar.set cannot spill into the following month.
                        re_day = UiUtils.getMonthDays(true, li, lm, 0);
                        if (repeat_day < re_day) {
                            re_day = repeat_day;
                        }
                        calendar.set(li, lm - 1, re_day, lh, lmm, ls);
                        boolean isadd = false;
                        while (calendar.getTimeInMillis() < startTime) {
                            calendar.add(Calendar.YEAR, 1);
                            re_day = calendar.get(Calendar.DAY_OF_MONTH);
                            // Calendar.add clamps a day that does not exist in the target month,
                            // so a shortened day is detected here and put back to ln wherever the
                            // month allows it.
                            if (re_day != ln) {
                                // 日期越界则取当月最大天数
                                int month_max_day = UiUtils.getMonthDays(true, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 0);
                                if (month_max_day >= ln) {
                                    calendar.set(Calendar.DAY_OF_MONTH, ln);
                                } else {
                                    calendar.set(Calendar.DAY_OF_MONTH, month_max_day);
                                }
                            }
                            isadd = true;
                        }
                        // Only when at least one step was taken are li, lm and re_day replaced by
                        // the walked date; otherwise re_day keeps the clamped value computed
                        // above.
                        if (isadd) {
                            li = calendar.get(Calendar.YEAR);
                            lm = calendar.get(Calendar.MONTH) + 1;
                            re_day = calendar.get(Calendar.DAY_OF_MONTH);
                        }
                    } else {
                        re_day = repeat_day;
                    }
                    // Day distance from the reference to the final occurrence; the agenda and grid
                    // code treat a distance of 0 as an occurrence on the reference day.
                    solar_jiange_days = (int) ((new Date(li - 1900, lm - 1, re_day).getTime() - date1.getTime()) / (1000 * 3600 * 24));
                    break;
                }
                // This case mirrors the yearly case but works in months: a base date not after the
                // reference is replaced by the reference month's occurrence, clamped to its last
                // day, or by the next month's occurrence when that one has already passed.
                // Example: base day 10 with reference 2024-02-15 gives 2024-03-10; base day 31
                // with the same reference gives 2024-02-29.
                case 2: {// 月重复
                    Date date1 = new Date(year - 1900, month - 1, day);
                    int repeat_day;
                    if (!new Date(li - 1900, lm - 1, ln).after(date1)) {
                        int candidate_day = UiUtils.getMonthDays(true, year, month, 0);
                        int dis = (int) (((ln > candidate_day ? new Date(year - 1900, month - 1, candidate_day) : new Date(year - 1900, month - 1, ln)).getTime() - date1.getTime()) / (1000 * 3600 * 24));
                        if (dis < 0 || ln <= candidate_day) {
                            candidate_day = ln;
                        }
                        if (dis < 0) {
                            // Moving to the month after the reference month; December wraps to
                            // January and the year is increased.
                            lm = month + 1;
                            if (lm > 12) {
                                year++;
                                lm = 1;
                            }
                            // repeat_day first holds the length of the new month and is replaced
                            // by candidate_day unless the base day does not fit there.
                            repeat_day = UiUtils.getMonthDays(true, year, lm, 0);
                            if ((int) (((candidate_day > repeat_day ? new Date(year - 1900, lm - 1, repeat_day) : new Date(year - 1900, lm - 1, candidate_day)).getTime() - date1.getTime()) / (1000 * 3600 * 24)) >= 0 && candidate_day > repeat_day) {
                                li = year;
                            } else {
                                repeat_day = candidate_day;
                                li = year;
                            }
                        } else {
                            repeat_day = candidate_day;
                            lm = month;
                            li = year;
                        }
                    } else {
                        repeat_day = ln;
                    }
                    // Month-by-month walk to startTime. Example: base 2024-01-31 10:00 and
                    // startTime 2024-03-15. Adding a month lands on February 29, where 31 does not
                    // fit. The next step lands on March 29, and since March has 31 days the day is
                    // reset to 31, giving March 31.
                    if (startTime > 0) { // 重复范围开始时间的判断
                        Calendar calendar = Calendar.getInstance();
                        re_day = UiUtils.getMonthDays(true, li, lm, 0);
                        if (repeat_day < re_day) {
                            re_day = repeat_day;
                        }
                        calendar.set(li, lm - 1, re_day, lh, lmm, ls);
                        boolean isadd = false;
                        while (calendar.getTimeInMillis() < startTime) {
                            calendar.add(Calendar.MONTH, 1);
                            re_day = calendar.get(Calendar.DAY_OF_MONTH);
                            // Without this reset the day would shrink permanently after the first
                            // short month, and later occurrences would stay on the 29th.
                            if (re_day != ln) {
                                // 日期越界则取当月最大天数
                                int month_max_day = UiUtils.getMonthDays(true, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 0);
                                if (month_max_day >= ln) {
                                    calendar.set(Calendar.DAY_OF_MONTH, ln);
                                } else {
                                    calendar.set(Calendar.DAY_OF_MONTH, month_max_day);
                                }
                            }
                            isadd = true;
                        }
                        if (isadd) {
                            li = calendar.get(Calendar.YEAR);
                            lm = calendar.get(Calendar.MONTH) + 1;
                            re_day = calendar.get(Calendar.DAY_OF_MONTH);
                        }
                    } else {
                        re_day = repeat_day;
                    }
                    solar_jiange_days = (int) ((new Date(li - 1900, lm - 1, re_day).getTime() - date1.getTime()) / (1000 * 3600 * 24));
                    break;
                }
                // Scans at most seven days for the first weekday that matchesWeekFlag accepts in
                // cycleWeek, starting at the later of the base date and the reference. The weekday
                // index is DAY_OF_WEEK minus one, so Sunday is 0.
                case 3: {// 周重复，从起始日或参照日起找到第一个勾选的星期
                    Date date1 = new Date(year - 1900, month - 1, day);
                    Date date0 = new Date(li - 1900, lm - 1, ln);
                    Calendar c = Calendar.getInstance();
                    if (date0.after(date1)) {
                        c.set(li, lm - 1, ln);
                    } else {
                        c.set(year, month - 1, day);
                    }
                    int loopCount = 0;
                    while (true) {
                        // A match fixes li, lm and re_day to the scanned day, which becomes the
                        // occurrence before any startTime walk.
                        if (RepeatCalc.matchesWeekFlag(c.get(Calendar.DAY_OF_WEEK) - 1, cycleWeek)) {
                            li = c.get(Calendar.YEAR);
                            lm = c.get(Calendar.MONTH) + 1;
                            re_day = c.get(Calendar.DAY_OF_MONTH);
                            break;
                        }
                        c.add(Calendar.DAY_OF_MONTH, 1);
                        // After seven days without a match, re_day falls back to ln and li and lm
                        // stay at the base date, so an empty cycleWeek yields the base date.
                        if (++loopCount >= 7) {
                            re_day = ln;
                            break;
                        }
                    }
                    // Moves forward one day, then on to the next accepted weekday, repeating until
                    // the moment is not before startTime. The inner search gives up after seven
                    // extra days, so the outer loop still advances and ends even when no weekday
                    // matches.
                    if (startTime > 0) { // 重复范围开始时间的判断
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(li, lm - 1, re_day, lh, lmm, ls);
                        boolean isadd = false;
                        while (calendar.getTimeInMillis() < startTime) {
                            calendar.add(Calendar.DAY_OF_MONTH, 1);
                            isadd = true;
                            int weekLoop = 0;
                            while (!RepeatCalc.matchesWeekFlag(calendar.get(Calendar.DAY_OF_WEEK) - 1, cycleWeek)) {
                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                                if (++weekLoop >= 7) {
                                    break;
                                }
                            }
                        }
                        if (isadd) {
                            li = calendar.get(Calendar.YEAR);
                            lm = calendar.get(Calendar.MONTH) + 1;
                            re_day = calendar.get(Calendar.DAY_OF_MONTH);
                        }
                    }
                    solar_jiange_days = (int) ((new Date(li - 1900, lm - 1, re_day).getTime() - date1.getTime()) / (1000 * 3600 * 24));
                    break;
                }
                // An interval of zero or less is treated as 1. When the base date is strictly
                // before the reference, whole intervals are added from the base until the date is
                // on or after the reference. Example: base 2024-01-31, interval 1, reference
                // 2024-04-10 steps through February 29, March 31 and April 30, which is the
                // result.
                case 4: {// 按几个月重复
                    if (interval <= 0)
                        interval = 1;
                    Date date1 = new Date(year - 1900, month - 1, day);
                    int repeat_day;
                    if (new Date(li - 1900, lm - 1, ln).compareTo(date1) < 0) {
                        Calendar calendar = Calendar.getInstance();
                        repeat_day = ln;
                        do {
                            calendar.set(li, lm - 1, repeat_day);
                            calendar.add(Calendar.MONTH, interval);
                            li = calendar.get(Calendar.YEAR);
                            lm = calendar.get(Calendar.MONTH) + 1;
                            repeat_day = calendar.get(Calendar.DAY_OF_MONTH);
                            // Calendar.add clamps to the target month's end; the day is reset to
                            // ln when that month is long enough, otherwise the month's last day is
                            // kept.
                            if (repeat_day != ln) {
                                repeat_day = UiUtils.getMonthDays(true, li, lm, 0);
                                if (repeat_day >= ln) {
                                    repeat_day = ln;
                                }
                            }
                        } while (date1.after(new Date(li - 1900, lm - 1, repeat_day)));
                    } else {
                        repeat_day = ln;
                    }
                    // Steps interval months at a time until the moment is not before startTime,
                    // restoring or clamping the day exactly as in the monthly walk.
                    if (startTime > 0) { // 重复范围开始时间的判断
                        Calendar calendar = Calendar.getInstance();
                        re_day = UiUtils.getMonthDays(true, li, lm, 0);
                        if (repeat_day < re_day) {
                            re_day = repeat_day;
                        }
                        calendar.set(li, lm - 1, re_day, lh, lmm, ls);
                        boolean isadd = false;
                        while (calendar.getTimeInMillis() < startTime) {
                            calendar.add(Calendar.MONTH, interval);
                            re_day = calendar.get(Calendar.DAY_OF_MONTH);
                            if (re_day != ln) {
                                // 日期越界则取当月最大天数
                                int month_max_day = UiUtils.getMonthDays(true, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 0);
                                if (month_max_day >= ln) {
                                    calendar.set(Calendar.DAY_OF_MONTH, ln);
                                } else {
                                    calendar.set(Calendar.DAY_OF_MONTH, month_max_day);
                                }
                            }
                            isadd = true;
                        }
                        if (isadd) {
                            li = calendar.get(Calendar.YEAR);
                            lm = calendar.get(Calendar.MONTH) + 1;
                            re_day = calendar.get(Calendar.DAY_OF_MONTH);
                        }
                    } else {
                        re_day = repeat_day;
                    }
                    solar_jiange_days = (int) ((new Date(li - 1900, lm - 1, re_day).getTime() - date1.getTime()) / (1000 * 3600 * 24));
                    break;
                }
                // An interval of zero or less is treated as 1. A base date at or after the
                // reference is kept; otherwise the next multiple of interval days counted from the
                // base is found on or after the reference.
                case 5: {// 按几天重复，逾期则按间隔顺推
                    if (interval <= 0)
                        interval = 1;
                    Date date1 = new Date(year - 1900, month - 1, day);
                    Date date0 = new Date(li - 1900, lm - 1, ln);
                    if (date0.compareTo(date1) < 0) {
                        // Remainder of the distance modulo interval, which is how far the
                        // reference lies past the last occurrence. Example: base January 1,
                        // reference January 10, interval 4: 9 % 4 = 1.
                        int jianDay = (int) ((date1.getTime() - date0.getTime()) / (1000 * 3600 * 24)) % interval;
                        // Days still needed to reach the next multiple: with the numbers above, 4
                        // - 1 = 3, so the result is January 13 (January 1, 5, 9, 13); a remainder
                        // of 0 means the reference day itself is an occurrence.
                        int addDays = jianDay != 0 ? interval - jianDay : jianDay;
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month - 1, day);
                        calendar.add(Calendar.DAY_OF_MONTH, addDays);
                        li = calendar.get(Calendar.YEAR);
                        lm = calendar.get(Calendar.MONTH) + 1;
                        re_day = calendar.get(Calendar.DAY_OF_MONTH);
                    } else {
                        re_day = ln;
                    }
                    // Adds whole intervals until the moment is not before startTime; days are
                    // added directly, so no month-end clamping is involved.
                    if (startTime > 0) { // 重复范围开始时间的判断
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(li, lm - 1, re_day, lh, lmm, ls);
                        boolean isadd = false;
                        while (calendar.getTimeInMillis() < startTime) {
                            calendar.add(Calendar.DAY_OF_MONTH, interval);
                            isadd = true;
                        }
                        if (isadd) {
                            li = calendar.get(Calendar.YEAR);
                            lm = calendar.get(Calendar.MONTH) + 1;
                            re_day = calendar.get(Calendar.DAY_OF_MONTH);
                        }
                    }
                    solar_jiange_days = (int) ((new Date(li - 1900, lm - 1, re_day).getTime() - date1.getTime()) / (1000 * 3600 * 24));
                    break;
                }
                // Unknown cycle types return distance 0 and the base date unchanged.
                default:
                    solar_jiange_days = 0;
                    re_day = ln;
                    break;
            }
            // Gregorian results carry no leap flag; ln takes the resolved day so the shared return
            // statement reports it.
            re_run = false;
            ln = re_day;
        } else { // 农历日程
            // Only lunar cycle types 0, 1 and 2 are resolved here; the three callers in this class
            // skip 3, 4 and 5 for lunar rows beforehand, and other values hit the default with
            // distance 0.
            CnNongLiManager cnNongLiManager = new CnNongLiManager();
            switch (cycleType) {
                case 0: // 不重复
                    // A non-repeating lunar event keeps its base date; calNongliJiangeDays
                    // measures the distance with the reference's leap flag and false for the
                    // event.
                    solar_jiange_days = cnNongLiManager.calNongliJiangeDays(year, month, day, leap, li, lm, ln, false);
                    re_run = false;
                    break;
                // Yearly lunar repeat: picks the occurrence in the reference year or the next one,
                // taking account of a leap copy of the event's month, then optionally walks
                // forward to startTime.
                case 1: {// 年重复
                    int re_day;
                    // Base year not after the reference year: the occurrence stays in the
                    // reference year when the base month and day are on or after the reference's,
                    // meaning lm greater, or equal with ln not smaller.
                    if (li <= year) {
                        // When the reference itself lies in the leap copy of lm, the still-coming
                        // occurrence is in that leap month.
                        if (lm >= month && (lm != month || ln >= day)) {
                            if (leap && lm == month) {
                                nong_run_month = true;
                                li = year;
                            } else {
                                li = year;
                            }
                        } else {
                            // The date has passed in the regular month, but if that year's leap
                            // month equals lm the leap copy is still ahead, so the year is kept
                            // with the leap flag set; otherwise the next year is used.
                            if (!leap && lm == month && cnNongLiManager.leapMonth(year) == lm) {
                                nong_run_month = true;
                            }
                            if (!nong_run_month) {
                                li = year + 1;
                            } else {
                                li = year;
                            }
                        }
                        // Day 30 is replaced by the length of the target month, using leapDays for
                        // a leap month and monthDays otherwise, because a lunar month can have 29
                        // days.
                        if (ln == 30) {
                            re_day = nong_run_month ? cnNongLiManager.leapDays(li) : cnNongLiManager.monthDays(li, lm);
                        } else {
                            re_day = ln;
                        }
                    } else {
                        // Base year after the reference year: the base date is kept and treated as
                        // a regular month.
                        nong_run_month = false;
                        re_day = ln;
                    }
                    // Converts the current occurrence to Gregorian at the event's time and steps
                    // until it is not before startTime. If the step is in a regular month and that
                    // year's leap month equals lm, the next step is the leap copy in the same
                    // year. Otherwise the year increases and the leap flag clears.
                    if (startTime > 0) { // 重复范围开始时间的判断
                        if (re_day == 30) {
                            re_day = nong_run_month ? cnNongLiManager.leapDays(li) : cnNongLiManager.monthDays(li, lm);
                        }
                        long[] nls = cnNongLiManager.nongliToGongli(li, lm, re_day, nong_run_month);
                        Calendar c = Calendar.getInstance();
                        c.set((int) nls[0], (int) nls[1] - 1, (int) nls[2], lh, lmm, ls);
                        re_run = false;
                        boolean isadd = false;
                        // Each iteration recomputes re_run from the current state, so a leap copy
                        // is visited at most once before the year moves on.
                        while (c.getTimeInMillis() < startTime) {
                            re_run = false;
                            if (!nong_run_month && cnNongLiManager.leapMonth(li) == lm) {
                                re_run = true;
                            }
                            if (!re_run) {// 不是闰月
                                li++;
                            }
                            nong_run_month = re_run;
                            // Day 30 follows the length of the month now targeted, 29 or 30.
                            if (re_day == 30) {
                                re_day = re_run ? cnNongLiManager.leapDays(li) : cnNongLiManager.monthDays(li, lm);
                            }
                            // A day shortened on an earlier step is recomputed against the new
                            // month and restored to ln when it fits, so a day-30 event is not
                            // stuck on 29 after one short month.
                            if (re_day != ln) {
                                re_day = re_run ? cnNongLiManager.leapDays(li) : cnNongLiManager.monthDays(li, lm);
                                if (re_day >= ln) {
                                    re_day = ln;
                                }
                            }
                            long[] next = cnNongLiManager.nongliToGongli(li, lm, re_day, re_run);
                            c.set((int) next[0], (int) next[1] - 1, (int) next[2], lh, lmm, ls);
                            isadd = true;
                        }
                        // After stepping, the final Gregorian date is converted back to lunar for
                        // li, lm and ln, while re_run keeps the leap flag of the last step;
                        // without stepping, the pre-walk leap flag and day are returned.
                        if (isadd) {
                            long[] ngls = cnNongLiManager.calGongliToNongli(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
                            li = (int) ngls[0];
                            lm = (int) ngls[1];
                            ln = (int) ngls[2];
                        } else {
                            re_run = nong_run_month;
                            ln = re_day;
                        }
                    } else {
                        re_run = nong_run_month;
                        ln = re_day;
                    }
                    // Distance between the reference and the occurrence, both lunar, each passed
                    // with its own leap flag.
                    solar_jiange_days = cnNongLiManager.calNongliJiangeDays(year, month, day, leap, li, lm, ln, re_run);
                    break;
                }
                // Monthly lunar repeat: the occurrence is in the reference month, its leap copy,
                // or the next lunar month, then optionally walked to startTime.
                case 2: {// 月重复
                    int re_day;
                    // Base year later, or same year with a later month: the base date is kept as a
                    // regular month. Otherwise the reference month's occurrence is resolved.
                    if (li >= year && (li != year || lm > month)) {
                        nong_run_month = false;
                        re_day = ln;
                    } else {
                        // Day 30 is clamped to the reference month's length, the leap copy's when
                        // the reference is in a leap month, before comparing with the reference
                        // day.
                        if (ln == 30) {
                            re_day = leap ? cnNongLiManager.leapDays(year) : cnNongLiManager.monthDays(year, month);
                        } else {
                            re_day = ln;
                        }
                        // The occurrence day is earlier than the reference day, so this month's
                        // occurrence has passed. When the reference is in a regular month whose
                        // leap copy exists this year, that leap copy comes next. Otherwise it is
                        // the following month. Example: base day 15 with reference lunar 1/20, in
                        // a year whose leap month is not 1, gives 2/15.
                        if (re_day < day) {
                            if (!leap && cnNongLiManager.leapMonth(year) == month) {
                                nong_run_month = true;
                            }
                            if (!nong_run_month) {// 本月不是闰月则找下个月
                                if (month == 12) {
                                    lm = 1;
                                    li = year + 1;
                                } else {
                                    lm = month + 1;
                                    li = year;
                                }
                            } else {
                                lm = month;
                                li = year;
                            }
                        } else if (leap) {
                            nong_run_month = true;
                            lm = month;
                            li = year;
                        } else {
                            lm = month;
                            li = year;
                        }
                    }
                    // Same stepping as the yearly walk, but each step moves one lunar month, with
                    // 12 wrapping to 1 and the year increased, or into the leap copy of the
                    // current month when that year's leap month equals lm and the current step is
                    // not already that copy.
                    if (startTime > 0) { // 重复范围开始时间的判断
                        if (re_day == 30) {
                            re_day = nong_run_month ? cnNongLiManager.leapDays(li) : cnNongLiManager.monthDays(li, lm);
                        }
                        long[] nls = cnNongLiManager.nongliToGongli(li, lm, re_day, nong_run_month);
                        Calendar c = Calendar.getInstance();
                        c.set((int) nls[0], (int) nls[1] - 1, (int) nls[2], lh, lmm, ls);
                        re_run = false;
                        boolean isadd = false;
                        while (c.getTimeInMillis() < startTime) {
                            re_run = false;
                            // The leap test uses li before any increment, so the leap copy is
                            // found in the same year as the regular month it follows.
                            if (!nong_run_month && cnNongLiManager.leapMonth(li) == lm) {
                                re_run = true;
                            }
                            if (!re_run) {// 不是闰月
                                if (lm == 12) {
                                    li++;
                                    lm = 1;
                                } else {
                                    lm++;
                                }
                            }
                            nong_run_month = re_run;
                            if (re_day == 30) {
                                re_day = nong_run_month ? cnNongLiManager.leapDays(li) : cnNongLiManager.monthDays(li, lm);
                            }
                            // Restores ln once the new month is long enough, otherwise keeps that
                            // month's last day.
                            if (re_day != ln) {
                                re_day = re_run ? cnNongLiManager.leapDays(li) : cnNongLiManager.monthDays(li, lm);
                                if (re_day >= ln) {
                                    re_day = ln;
                                }
                            }
                            long[] next = cnNongLiManager.nongliToGongli(li, lm, re_day, re_run);
                            c.set((int) next[0], (int) next[1] - 1, (int) next[2], lh, lmm, ls);
                            isadd = true;
                        }
                        // After stepping, li, lm and ln come from converting the reached Gregorian
                        // date back to lunar; re_run is the leap flag of the last step.
                        if (isadd) {
                            long[] ngls = cnNongLiManager.calGongliToNongli(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
                            li = (int) ngls[0];
                            lm = (int) ngls[1];
                            ln = (int) ngls[2];
                        } else {
                            re_run = nong_run_month;
                            ln = re_day;
                        }
                    } else {
                        re_run = nong_run_month;
                        ln = re_day;
                    }
                    // Distance from the lunar reference to the lunar occurrence, each with its own
                    // leap flag.
                    solar_jiange_days = cnNongLiManager.calNongliJiangeDays(year, month, day, leap, li, lm, ln, re_run);
                    break;
                }
                // Unknown lunar cycle types return distance 0 with the base date unchanged and no
                // leap flag.
                default:
                    solar_jiange_days = 0;
                    re_run = false;
                    break;
            }
        }
        return new int[]{solar_jiange_days, li, lm, ln, re_run ? 1 : 0};
    }

    /**
     * Moves a Gregorian date-time back by ahead_time seconds and returns {year, month, day, hour,
     * minute, second}, with Calendar carrying across day, month and year boundaries. Example:
     * 2024-03-01 00:10:00 with 900 seconds becomes 2024-02-29 23:55:00. A negative ahead_time
     * moves the time forward instead.
     */
    public int[] shiftDateTime(int li, int lm, int ln, int lh, int lmm, int ls, int ahead_time) {
        Calendar c = Calendar.getInstance();
        c.set(li, lm - 1, ln, lh, lmm, ls);
        // Subtracting on the SECOND field lets Calendar carry the result through minutes, hours
        // and days.
        c.add(Calendar.SECOND, -ahead_time);
        li = c.get(Calendar.YEAR);
        lm = c.get(Calendar.MONTH) + 1;
        ln = c.get(Calendar.DAY_OF_MONTH);
        lh = c.get(Calendar.HOUR_OF_DAY);
        lmm = c.get(Calendar.MINUTE);
        ls = c.get(Calendar.SECOND);
        return new int[]{li, lm, ln, lh, lmm, ls};
    }

    /**
     * True when any entry of the item's excludedDates JSON array, read as epoch milliseconds,
     * falls on the same Gregorian year, month and day as the item's current date in the default
     * time zone. Lunar items are converted to Gregorian with their leapFlag first, so year, month,
     * date and leapFlag must already describe the occurrence. Empty text, an empty array or
     * unparseable JSON all give false.
     */
    private boolean hasExcludedDate(Item item) {
        boolean result = false;
        // A null or empty string is treated as no exclusions without attempting to parse.
        if (!TextUtils.isEmpty(item.excludedDates)) {
            try {
                JSONArray jSONArray = new JSONArray(item.excludedDates);
                if (jSONArray.length() > 0) {
                    Calendar calendar = Calendar.getInstance();
                    for (int i = 0; i < jSONArray.length(); i++) {
                        // optLong yields 0 for an entry that is not a number, so such an entry is
                        // compared as the first day of 1970.
                        long time = jSONArray.optLong(i);
                        calendar.setTimeInMillis(time);
                        if (item.calendarType == 1) {// 公历日程
                            if (calendar.get(Calendar.YEAR) == item.year) {
                                if (calendar.get(Calendar.MONTH) + 1 == item.month) {
                                    if (calendar.get(Calendar.DAY_OF_MONTH) == item.date) {
                                        result = true;
                                        break;
                                    }
                                }
                            }
                        } else if (item.calendarType == 0) {// 农历日程
                            // The lunar-to-Gregorian conversion is redone for every array element,
                            // although its inputs do not change inside the loop.
                            CnNongLiManager cnNongLiManager = new CnNongLiManager();
                            long[] longs = cnNongLiManager.nongliToGongli(item.year, item.month, item.date, item.leapFlag == 1);
                            if (calendar.get(Calendar.YEAR) == longs[0]) {
                                if (calendar.get(Calendar.MONTH) + 1 == longs[1]) {
                                    if (calendar.get(Calendar.DAY_OF_MONTH) == longs[2]) {
                                        result = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 按时分秒降序比较
     */
    public class LunarDateOrderComparator implements Comparator {
        /**
         * Raw Comparator: both arguments are cast to Item, so a list holding anything else throws
         * ClassCastException during sorting.
         */
        @Override
        public int compare(Object o1, Object o2) {
            return this.compareByLunarDate((Item) o1, (Item) o2);
        }

        /**
         * Orders by hour, then minute, then second, larger first, so later times of day come
         * first; year, month and date are not compared, and equal times return 0.
         */
        public int compareByLunarDate(Item x1, Item x2) {
            if (x1.hour > x2.hour) {
                return -1;
            } else if (x1.hour < x2.hour) {
                return 1;
            } else if (x1.minute > x2.minute) {
                return -1;
            } else if (x1.minute < x2.minute) {
                return 1;
            } else if (x1.second > x2.second) {
                return -1;
            } else if (x1.second < x2.second) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * 按日期时间升序比较
     */
    public class DateOrderComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return this.compareByDate((Item) o1, (Item) o2);
        }

        /**
         * Each item's fields are set into a fresh Calendar and the millis compared, earlier first.
         * The fields are used as stored, so lunar items are ordered by their lunar numbers placed
         * into a Gregorian calendar.
         */
        public int compareByDate(Item x1, Item x2) {
            Calendar c1 = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();
            c1.set(x1.year, x1.month - 1, x1.date, x1.hour, x1.minute, x1.second);
            c2.set(x2.year, x2.month - 1, x2.date, x2.hour, x2.minute, x2.second);

            if (c1.getTimeInMillis() > c2.getTimeInMillis()) {
                return 1;
            } else if (c1.getTimeInMillis() < c2.getTimeInMillis()) {
                return -1;
            }

            return 0;
        }
    }

    /**
     * 按提醒时间降序比较
     */
    public class ReminderTimeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return this.compareByTime((EventOccurrence) o1, (EventOccurrence) o2);
        }

        /**
         * Descending by timeMillis, latest first. getSortedEvents and fillMonthEvents rely on
         * this: after sorting, index 0 is the latest occurrence and the last index the earliest.
         */
        public int compareByTime(EventOccurrence ap1, EventOccurrence ap2) {
            if (ap1.timeMillis > ap2.timeMillis)
                return -1;
            else if (ap1.timeMillis < ap2.timeMillis)
                return 1;
            else
                return 0;
        }
    }

    /**
     * Collects the reminder items of today and the next three days through getDayEvents. For each
     * one it removes the alarm through PublicNoticeReceiver and cancels the notification whose
     * request code is built from the id and 2. Nothing is scheduled here. Today's items already
     * past are filtered out by getDayEvents and so are not touched, and an event found on several
     * of these days is cancelled once per day.
     */
    public static void rescheduleAlarms(Context context) {
        int[] today = UiUtils.getCurrentDateTime();

        CalendarEventHelper eventHelper = new CalendarEventHelper();
        ArrayList<Item> itemList = new ArrayList<>();
        itemList.addAll(eventHelper.getDayEvents(context, today[0], today[1], today[2]));
        // 依次取之后三天
        Calendar after = Calendar.getInstance();
        // after starts at the current moment and is advanced a day before each query, so month and
        // year ends are handled by Calendar.
        after.add(Calendar.DAY_OF_MONTH, 1);
        itemList.addAll(eventHelper.getDayEvents(context, after.get(Calendar.YEAR), after.get(Calendar.MONTH) + 1, after.get(Calendar.DAY_OF_MONTH)));
        after.add(Calendar.DAY_OF_MONTH, 1);
        itemList.addAll(eventHelper.getDayEvents(context, after.get(Calendar.YEAR), after.get(Calendar.MONTH) + 1, after.get(Calendar.DAY_OF_MONTH)));
        after.add(Calendar.DAY_OF_MONTH, 1);
        itemList.addAll(eventHelper.getDayEvents(context, after.get(Calendar.YEAR), after.get(Calendar.MONTH) + 1, after.get(Calendar.DAY_OF_MONTH)));

        // The same id can appear more than once across the four days; repeating the cancel calls
        // for it is harmless to the loop.
        if (itemList.size() > 0) {
            for (Item item : itemList) {
                PublicNoticeReceiver.removeAlarmManager(context, item.id);
                SnoozeNotifier.getInstance().cancelNotification(context, UiUtils.buildRequestCode(context, item.id, 2));
            }
        }
    }

    /**
     * For every row that queryEventsByTime returns, cancels the alarm and notification of the id
     * in column 0, using the same request-code scheme as rescheduleAlarms.
     */
    public static void cancelEventAlarms(Context context, long time) {
        Cursor cursor = CalendarDatabase.getInstance(context).queryEventsByTime(time);
        // The count check makes moveToFirst succeed, so the do-while can read the first row
        // without testing its result.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                int id = cursor.getInt(0);
                PublicNoticeReceiver.removeAlarmManager(context, id);
                SnoozeNotifier.getInstance().cancelNotification(context, UiUtils.buildRequestCode(context, id, 2));
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
    }

    /**
     * 获取排好序的待办事件（日程提醒）
     */
    public ArrayList<ExtendedItem> getSortedEvents(Context context) {
        // Builds the agenda list. Each distinct sid becomes one ExtendedItem whose date is set to
        // a single chosen occurrence, and items are grouped into today, future and past. Today and
        // future are sorted ascending by date and time, past items keep cursor order, and each
        // group's first item is marked. Apart from rows already ended, any row with empty times
        // JSON, no occurrence inside its range, or unparseable JSON or times is left out.
        int[] currentTimes = UiUtils.getCurrentDateTime();
        ArrayList<String> idList = new ArrayList<>();
        CalendarDatabase db = CalendarDatabase.getInstance(context);
        CnNongLiManager cnNongLiManager = new CnNongLiManager();

        // Midnight today in millis: the cut between past and current used for end times and for
        // resolved occurrences.
        Calendar calendar = Calendar.getInstance();
        calendar.set(currentTimes[0], currentTimes[1] - 1, currentTimes[2], 0, 0, 0);
        long totalTotalTime = calendar.getTimeInMillis();

        // Today's lunar date, used as the reference for lunar rows and to decide whether a lunar
        // occurrence is today.
        long[] nongliCalendar = cnNongLiManager.calGongliToNongli(currentTimes[0], currentTimes[1], currentTimes[2]);

        ArrayList<ExtendedItem> todayItems = new ArrayList<>();
        ArrayList<ExtendedItem> futureItems = new ArrayList<>();
        ArrayList<ExtendedItem> pastItems = new ArrayList<>();

        Cursor cursor = db.queryAllEvents();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ExtendedItem item = new ExtendedItem();
                // Only the first row per sid is used and later rows with the same sid are skipped;
                // a null sid is stored like any other value, so only one null-sid row gets
                // through.
                item.sid = cursor.getString(1);
                // 重复的Item去除
                if (idList.contains(item.sid))
                    continue;
                else
                    idList.add(item.sid);
                // Start time and types are read before the skip test; a skipped lunar row has
                // already claimed its sid, so a later row with the same sid is skipped too.
                item.startTime = cursor.getLong(11);
                item.calendarType = cursor.getInt(8);
                item.cycleType = cursor.getInt(9);

                // 农历日程不支持周重复及间隔重复，跳过
                if (item.calendarType == 0 && (item.cycleType == 3 || item.cycleType == 5 || item.cycleType == 4)) {
                    continue;
                }

                item.id = cursor.getInt(0);
                item.title = cursor.getString(2);
                item.content = cursor.getString(3);
                item.note = cursor.getString(4);
                item.state = cursor.getInt(5);
                item.advance = cursor.getInt(10);
                item.cycleWeek = cursor.getInt(13);
                item.cycleInterval = cursor.getInt(14);
                item.year = cursor.getInt(16);
                item.month = cursor.getInt(17);
                item.date = cursor.getInt(18);
                item.hour = cursor.getInt(19);
                item.minute = cursor.getInt(20);
                item.second = cursor.getInt(21);
                item.flag = cursor.getInt(22);
                item.extraTime = cursor.getLong(23);
                item.extraFlag = cursor.getInt(24);
                item.excludedDates = cursor.getString(25);
                item.extraData = cursor.getString(26);
                item.timesJson = cursor.getString(28);
                item.category = cursor.getInt(33);
                // Column 34 may hold a JSON object; only its content_model string is kept and
                // later copied to label, while bad JSON is printed and ignored.
                String strSolarGroup = cursor.getString(34);
                if (!TextUtils.isEmpty(strSolarGroup)) {
                    try {
                        JSONObject object = new JSONObject(strSolarGroup);
                        item.contentModel = object.optString("content_model");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // 结束时间有效且早于今天零点，归为已过期
                item.endTime = cursor.getLong(12);
                // Rows whose end time is before today's midnight go straight to the past group
                // without resolving any occurrence, so their date fields stay as stored and
                // isExcluded is not computed for them.
                if (item.endTime > 0l && item.endTime < totalTotalTime) {
                    item.groupType = TYPE_PAST;
                    pastItems.add(item);
                    continue;
                }

                // timesJson is an array of time strings, each giving one occurrence of the event;
                // the parsing pattern depends on cycleType.
                if (!TextUtils.isEmpty(item.timesJson)) {
                    try {
                        JSONArray jsonArray = new JSONArray(item.timesJson);
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                EventOccurrence occurrence = new EventOccurrence();
                                String timeStr = jsonArray.optString(i);
                                if (!TextUtils.isEmpty(timeStr)) {
                                    SimpleDateFormat formatter;
                                    // Each pattern carries only the fields that the cycle type
                                    // fixes. Types 0, 4 and 5 carry a full date, yearly carries
                                    // month and day, monthly the day, and weekly only the time.
                                    // Fields outside the pattern are not copied, and those at zero
                                    // or less are filled from startTime below.
                                    if (item.cycleType == 0 || item.cycleType == 5 || item.cycleType == 4) {
                                        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        // The returned Date is discarded; fields are read from the
                                        // formatter's own Calendar, which parse sets to the parsed
                                        // value. A non-matching string throws ParseException,
                                        // which the catch below turns into skipping the whole row.
                                        formatter.parse(timeStr);
                                        Calendar c = formatter.getCalendar();
                                        occurrence.year = c.get(Calendar.YEAR);
                                        occurrence.month = c.get(Calendar.MONTH) + 1;
                                        occurrence.date = c.get(Calendar.DAY_OF_MONTH);
                                        occurrence.hour = c.get(Calendar.HOUR_OF_DAY);
                                        occurrence.minute = c.get(Calendar.MINUTE);
                                        occurrence.second = c.get(Calendar.SECOND);
                                    } else if (item.cycleType == 1) {
                                        formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
                                        formatter.parse(timeStr);
                                        Calendar c = formatter.getCalendar();
                                        occurrence.month = c.get(Calendar.MONTH) + 1;
                                        occurrence.date = c.get(Calendar.DAY_OF_MONTH);
                                        occurrence.hour = c.get(Calendar.HOUR_OF_DAY);
                                        occurrence.minute = c.get(Calendar.MINUTE);
                                        occurrence.second = c.get(Calendar.SECOND);
                                    } else if (item.cycleType == 2) {
                                        formatter = new SimpleDateFormat("dd HH:mm:ss");
                                        formatter.parse(timeStr);
                                        Calendar c = formatter.getCalendar();
                                        occurrence.date = c.get(Calendar.DAY_OF_MONTH);
                                        occurrence.hour = c.get(Calendar.HOUR_OF_DAY);
                                        occurrence.minute = c.get(Calendar.MINUTE);
                                        occurrence.second = c.get(Calendar.SECOND);
                                    } else if (item.cycleType == 3) {
                                        formatter = new SimpleDateFormat("HH:mm:ss");
                                        formatter.parse(timeStr);
                                        Calendar c = formatter.getCalendar();
                                        occurrence.hour = c.get(Calendar.HOUR_OF_DAY);
                                        occurrence.minute = c.get(Calendar.MINUTE);
                                        occurrence.second = c.get(Calendar.SECOND);
                                    }
                                    // Same start-date fill as in getDayEvents, applied per
                                    // occurrence: Gregorian fields come from the start date, lunar
                                    // fields from its lunar conversion.
                                    if (item.startTime > 0) {
                                        calendar.setTimeInMillis(item.startTime);
                                        if (item.calendarType == 1) {// 公历日程
                                            if (occurrence.year <= 0) {
                                                occurrence.year = calendar.get(Calendar.YEAR);
                                            }
                                            if (occurrence.month <= 0) {
                                                occurrence.month = calendar.get(Calendar.MONTH) + 1;
                                            }
                                            if (occurrence.date <= 0) {
                                                occurrence.date = calendar.get(Calendar.DAY_OF_MONTH);
                                            }
                                        } else {
                                            long[] nongIntiLiCalendar = cnNongLiManager.calGongliToNongli(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                                            if (occurrence.year <= 0) {
                                                occurrence.year = (int) nongIntiLiCalendar[0];
                                            }
                                            if (occurrence.month <= 0) {
                                                occurrence.month = (int) nongIntiLiCalendar[1];
                                            }
                                            if (occurrence.date <= 0) {
                                                occurrence.date = (int) nongIntiLiCalendar[2];
                                            }
                                        }
                                    }
                                    if (item.calendarType == 1) {// 公历日程
                                        int[] dateInfo = computeRepeatDate(true, currentTimes[0], currentTimes[1], currentTimes[2], false, occurrence.year, occurrence.month, occurrence.date, item.cycleType, item.cycleWeek, item.cycleInterval, item.hour, item.minute, item.second, item.startTime);
                                        // Today is the reference; the item's stored time of day
                                        // drives any startTime walk, while the occurrence keeps
                                        // its own parsed time for timeMillis.
                                        occurrence.intervalDays = dateInfo[0];
                                        occurrence.year = dateInfo[1];
                                        occurrence.month = dateInfo[2];
                                        occurrence.date = dateInfo[3];
                                        calendar.set(occurrence.year, occurrence.month - 1, occurrence.date, occurrence.hour, occurrence.minute, occurrence.second);
                                        occurrence.timeMillis = calendar.getTimeInMillis();
                                        // 在结束时间之前且在开始时间之后才保留
                                        if ((item.endTime <= 0l || item.endTime >= occurrence.timeMillis) && (item.startTime <= 0l || item.startTime <= occurrence.timeMillis)) {
                                            item.occurrences.add(occurrence);
                                        }
                                    } else {// 农历日程
                                        int[] dateInfo = computeRepeatDate(false, (int) nongliCalendar[0], (int) nongliCalendar[1], (int) nongliCalendar[2], nongliCalendar[6] == 1, occurrence.year, occurrence.month, occurrence.date, item.cycleType, item.cycleWeek, item.cycleInterval, item.hour, item.minute, item.second, item.startTime);
                                        occurrence.intervalDays = dateInfo[0];
                                        occurrence.year = dateInfo[1];
                                        occurrence.month = dateInfo[2];
                                        occurrence.date = dateInfo[3];
                                        occurrence.leapFlag = dateInfo[4];
                                        // The lunar occurrence is converted with its leap flag so
                                        // timeMillis is a real Gregorian moment comparable with
                                        // the range bounds and with now.
                                        long[] longs = cnNongLiManager.nongliToGongli(occurrence.year, occurrence.month, occurrence.date, occurrence.leapFlag == 1);
                                        calendar.set((int) longs[0], (int) longs[1] - 1, (int) longs[2], occurrence.hour, occurrence.minute, occurrence.second);
                                        occurrence.timeMillis = calendar.getTimeInMillis();
                                        // 在结束时间之前且在开始时间之后才保留
                                        if ((item.endTime <= 0l || item.endTime >= occurrence.timeMillis) && (item.startTime <= 0l || item.startTime <= occurrence.timeMillis)) {
                                            item.occurrences.add(occurrence);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception from JSON or date parsing drops this row completely,
                        // including occurrences already collected for it.
                        e.printStackTrace();
                        continue;
                    }
                    // 对多个实例日程进行处理
                    EventOccurrence mainOccurrence = null;
                    // With several occurrences, they are sorted latest first. Among those falling
                    // on today, with intervalDays 0, the first whose moment is not before now is
                    // chosen, walking in that descending order. If none is ahead, the last, which
                    // is the earliest of today's, is taken. Without any on today, index 0, the
                    // latest overall, is used.
                    if (item.occurrences.size() > 1) {
                        ReminderTimeComparator comparator = new ReminderTimeComparator();
                        Collections.sort(item.occurrences, comparator);

                        ArrayList<EventOccurrence> filteredList = new ArrayList<>();
                        for (int i = 0; i < item.occurrences.size(); i++) {
                            EventOccurrence event = item.occurrences.get(i);
                            // 与今天间隔为0的实例
                            if (event.intervalDays == 0) {
                                filteredList.add(event);
                            }
                        }
                        // filteredList keeps the descending order of item.occurrences because it
                        // is filled by walking that list in order.
                        if (filteredList.size() > 1) {
                            boolean isFound = false;
                            for (int i = 0; i < filteredList.size(); i++) {
                                EventOccurrence occurrence = filteredList.get(i);
                                // 选择第一个未过期的实例
                                if (occurrence.timeMillis >= System.currentTimeMillis()) {
                                    mainOccurrence = occurrence;
                                    isFound = true;
                                    break;
                                }
                            }
                            // Every one of today's occurrences has passed, so the final entry, the
                            // earliest by time, represents the item.
                            if (!isFound) {
                                int nextindex = filteredList.size() - 1;
                                mainOccurrence = filteredList.get(nextindex);
                            }
                        } else if (filteredList.size() == 1) {
                            mainOccurrence = filteredList.get(0);
                        } else {
                            // No occurrence falls on today; after the descending sort, index 0 is
                            // the latest of them.
                            mainOccurrence = item.occurrences.get(0);
                        }
                    } else if (item.occurrences.size() == 1) {
                        mainOccurrence = item.occurrences.get(0);
                    }
                    if (mainOccurrence != null) {
                        item.year = mainOccurrence.year;
                        item.month = mainOccurrence.month;
                        item.date = mainOccurrence.date;
                        item.hour = mainOccurrence.hour;
                        item.minute = mainOccurrence.minute;
                        item.second = mainOccurrence.second;
                        item.leapFlag = mainOccurrence.leapFlag;
                        // The chosen occurrence's date, time and leap flag overwrite the item's
                        // fields first, because hasExcludedDate reads them.
                        item.isExcluded = hasExcludedDate(item);
                        if (item.calendarType == 1) {// 公历日程
                            calendar.set(item.year, item.month - 1, item.date, item.hour, item.minute, item.second);
                            // Gregorian: an occurrence before today's midnight is past, one on
                            // today's date is today, and anything later is future.
                            if (calendar.getTimeInMillis() < totalTotalTime) {
                                item.groupType = TYPE_PAST;
                                pastItems.add(item);
                            } else {
                                if (item.year == currentTimes[0] && item.month == currentTimes[1] && item.date == currentTimes[2]) {
                                    item.groupType = TYPE_TODAY;
                                    todayItems.add(item);
                                } else {
                                    item.groupType = TYPE_FUTURE;
                                    futureItems.add(item);
                                }
                            }
                        } else if (item.calendarType == 0) {// 农历日程
                            long[] longs = cnNongLiManager.nongliToGongli(item.year, item.month, item.date, item.leapFlag == 1);
                            calendar.set((int) longs[0], (int) longs[1] - 1, (int) longs[2], item.hour, item.minute, item.second);
                            if (calendar.getTimeInMillis() < totalTotalTime) {
                                item.groupType = TYPE_PAST;
                                pastItems.add(item);
                            } else {
                                // For lunar items the past test uses the Gregorian moment, but
                                // today is matched against today's lunar date from nongliCalendar.
                                if (item.year == nongliCalendar[0] && item.month == nongliCalendar[1] && item.date == nongliCalendar[2]) {
                                    item.groupType = TYPE_TODAY;
                                    todayItems.add(item);
                                } else {
                                    item.groupType = TYPE_FUTURE;
                                    futureItems.add(item);
                                }
                            }
                        }
                    }
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();

        ArrayList<ExtendedItem> sortedList = new ArrayList<>();

        // Groups are appended in the order today, future, past, whatever their TYPE values; an
        // empty group adds nothing and marks no item.
        if (todayItems.size() > 0) {
            // 按日期时间升序排列
            Collections.sort(todayItems, new DateOrderComparator());
            todayItems.get(0).isFirstInGroup = true;
            sortedList.addAll(todayItems);
        }
        if (futureItems.size() > 0) {
            Collections.sort(futureItems, new DateOrderComparator());
            futureItems.get(0).isFirstInGroup = true;
            sortedList.addAll(futureItems);
        }
        // Past items are appended without sorting, in cursor order, with only the first one
        // flagged.
        if (pastItems.size() > 0) {
            pastItems.get(0).isFirstInGroup = true;
            sortedList.addAll(pastItems);
        }
        // 列表行（PublicNoticeItemView）读的字段
        for (ExtendedItem item : sortedList) {
            // Copies the item's fields into the generic row fields under the names they are stored
            // in, for example sid into itemTitle, hour into endYear and minute into endMonth.
            // Nothing converts between them, so the pairing must stay in step with whatever reads
            // these fields.
            item.parentId = item.id;
            item.itemTitle = item.sid;
            item.location = item.title;
            item.sourceUrl = item.content;
            item.label = item.contentModel;
            item.type = item.groupType;
            item.isSelected = item.isFirstInGroup;
            item.repeatInterval = item.calendarType;
            item.startYear = item.year;
            item.startMonth = item.month;
            item.startDay = item.date;
            item.endYear = item.hour;
            item.endMonth = item.minute;
            item.repeatFlag = item.category;
            item.description = item.extraData;
            item.lastModified = item.extraTime;
            item.startMinute = item.extraFlag;
            item.status = item.state;
            item.isHidden = item.isExcluded;
        }

        return sortedList;
    }

    /**
     * Places at most one event into each cell of a month grid. year and month are the Gregorian
     * month shown. finalLunarYear/Month and finalNextLunarYear/Month are the two lunar months
     * mapped onto it, lunarDays and nextLunarDays their lengths. dayInfoCount is the number of
     * cells, and positon the offset subtracted from a lunar day. Occurrences are resolved as in
     * getSortedEvents, split into today's and others, and a cell that already holds items never
     * gets another.
     */
    public void fillMonthEvents(Context context, ArrayList<DayInfo> dateInfoList, int year, int month, int finalLunarYear, int finalLunarMonth, int finalNextLunarYear, int finalNextLunarMonth, int dayInfoCount, int lunarDays, int nextLunarDays, int positon) {

        // Only year and month are compared, so the current month and any later one are processed
        // while earlier months return at once.
        int[] currentTimes = UiUtils.getCurrentDateTime();
        // 查看的月份早于当前月份时不处理
        if (currentTimes[0] > year || (currentTimes[0] == year && currentTimes[1] > month))
            return;

        ArrayList<String> idList = new ArrayList<>();

        CalendarDatabase db = CalendarDatabase.getInstance(context);
        CnNongLiManager cnNongLiManager = new CnNongLiManager();

        Calendar calendar = Calendar.getInstance();
        calendar.set(currentTimes[0], currentTimes[1] - 1, currentTimes[2], 0, 0, 0);
        long totalTotalTime = calendar.getTimeInMillis();

        long[] nongliCalendar = cnNongLiManager.calGongliToNongli(currentTimes[0], currentTimes[1], currentTimes[2]);

        ArrayList<Item> otherItems = new ArrayList<>();
        ArrayList<Item> todayItems = new ArrayList<>();

        Cursor cursor = db.queryAllEvents();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Item item = new Item();
                // Rows are deduplicated by sid exactly as in getSortedEvents, first row wins.
                item.sid = cursor.getString(1);
                // 重复的Item去除
                if (idList.contains(item.sid))
                    continue;
                else
                    idList.add(item.sid);
                // Unlike the agenda list, rows that ended before today's midnight are dropped here
                // instead of being shown as past.
                item.endTime = cursor.getLong(12);
                // 结束时间有效且早于今天零点，就过滤掉
                if (item.endTime > 0l && item.endTime < totalTotalTime) {
                    continue;
                }

                item.startTime = cursor.getLong(11);
                item.calendarType = cursor.getInt(8);
                item.cycleType = cursor.getInt(9);

                // 农历日程不支持周重复及间隔重复，跳过
                if (item.calendarType == 0 && (item.cycleType == 3 || item.cycleType == 5 || item.cycleType == 4)) {
                    continue;
                }
                item.id = cursor.getInt(0);
                item.title = cursor.getString(2);
                item.note = cursor.getString(4);
                item.state = cursor.getInt(5);
                item.advance = cursor.getInt(10);
                item.cycleWeek = cursor.getInt(13);
                item.cycleInterval = cursor.getInt(14);
                item.year = cursor.getInt(16);
                item.month = cursor.getInt(17);
                item.date = cursor.getInt(18);
                item.hour = cursor.getInt(19);
                item.minute = cursor.getInt(20);
                item.second = cursor.getInt(21);
                item.flag = cursor.getInt(22);
                item.extraTime = cursor.getLong(23);
                item.extraFlag = cursor.getInt(24);
                item.excludedDates = cursor.getString(25);
                item.extraData = cursor.getString(26);
                item.timesJson = cursor.getString(28);
                item.category = cursor.getInt(33);
                // Times are parsed and completed from the start date exactly as in
                // getSortedEvents; the differences are the midnight cut and the grid placement
                // below.
                if (!TextUtils.isEmpty(item.timesJson)) {
                    try {
                        JSONArray jsonArray = new JSONArray(item.timesJson);
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                EventOccurrence occurrence = new EventOccurrence();
                                String timeStr = jsonArray.optString(i);
                                if (!TextUtils.isEmpty(timeStr)) {
                                    SimpleDateFormat formatter;
                                    if (item.cycleType == 0 || item.cycleType == 5 || item.cycleType == 4) {
                                        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        formatter.parse(timeStr);
                                        Calendar c = formatter.getCalendar();
                                        occurrence.year = c.get(Calendar.YEAR);
                                        occurrence.month = c.get(Calendar.MONTH) + 1;
                                        occurrence.date = c.get(Calendar.DAY_OF_MONTH);
                                        occurrence.hour = c.get(Calendar.HOUR_OF_DAY);
                                        occurrence.minute = c.get(Calendar.MINUTE);
                                        occurrence.second = c.get(Calendar.SECOND);
                                    } else if (item.cycleType == 1) {
                                        formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
                                        formatter.parse(timeStr);
                                        Calendar c = formatter.getCalendar();
                                        occurrence.month = c.get(Calendar.MONTH) + 1;
                                        occurrence.date = c.get(Calendar.DAY_OF_MONTH);
                                        occurrence.hour = c.get(Calendar.HOUR_OF_DAY);
                                        occurrence.minute = c.get(Calendar.MINUTE);
                                        occurrence.second = c.get(Calendar.SECOND);
                                    } else if (item.cycleType == 2) {
                                        formatter = new SimpleDateFormat("dd HH:mm:ss");
                                        formatter.parse(timeStr);
                                        Calendar c = formatter.getCalendar();
                                        occurrence.date = c.get(Calendar.DAY_OF_MONTH);
                                        occurrence.hour = c.get(Calendar.HOUR_OF_DAY);
                                        occurrence.minute = c.get(Calendar.MINUTE);
                                        occurrence.second = c.get(Calendar.SECOND);
                                    } else if (item.cycleType == 3) {
                                        formatter = new SimpleDateFormat("HH:mm:ss");
                                        formatter.parse(timeStr);
                                        Calendar c = formatter.getCalendar();
                                        occurrence.hour = c.get(Calendar.HOUR_OF_DAY);
                                        occurrence.minute = c.get(Calendar.MINUTE);
                                        occurrence.second = c.get(Calendar.SECOND);
                                    }
                                    if (item.startTime > 0) {
                                        calendar.setTimeInMillis(item.startTime);
                                        if (item.calendarType == 1) {// 公历日程
                                            if (occurrence.year <= 0) {
                                                occurrence.year = calendar.get(Calendar.YEAR);
                                            }
                                            if (occurrence.month <= 0) {
                                                occurrence.month = calendar.get(Calendar.MONTH) + 1;
                                            }
                                            if (occurrence.date <= 0) {
                                                occurrence.date = calendar.get(Calendar.DAY_OF_MONTH);
                                            }
                                        } else {
                                            long[] nongIntiLiCalendar = cnNongLiManager.calGongliToNongli(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                                            if (occurrence.year <= 0) {
                                                occurrence.year = (int) nongIntiLiCalendar[0];
                                            }
                                            if (occurrence.month <= 0) {
                                                occurrence.month = (int) nongIntiLiCalendar[1];
                                            }
                                            if (occurrence.date <= 0) {
                                                occurrence.date = (int) nongIntiLiCalendar[2];
                                            }
                                        }
                                    }
                                    if (item.calendarType == 1) {// 公历日程
                                        int[] dateInfo = computeRepeatDate(true, currentTimes[0], currentTimes[1], currentTimes[2], false, occurrence.year, occurrence.month, occurrence.date, item.cycleType, item.cycleWeek, item.cycleInterval, item.hour, item.minute, item.second, item.startTime);
                                        occurrence.intervalDays = dateInfo[0];
                                        occurrence.year = dateInfo[1];
                                        occurrence.month = dateInfo[2];
                                        occurrence.date = dateInfo[3];
                                        calendar.set(occurrence.year, occurrence.month - 1, occurrence.date, occurrence.hour, occurrence.minute, occurrence.second);
                                        // Occurrences before today's midnight are discarded, so
                                        // only today's and later occurrences can reach the grid.
                                        if (calendar.getTimeInMillis() >= totalTotalTime) {
                                            occurrence.timeMillis = calendar.getTimeInMillis();
                                            // 在结束时间之前且在开始时间之后才保留
                                            if ((item.endTime <= 0l || item.endTime >= occurrence.timeMillis) && (item.startTime <= 0l || item.startTime <= occurrence.timeMillis)) {
                                                item.occurrences.add(occurrence);
                                            }
                                        }
                                    } else {// 农历日程
                                        int[] dateInfo = computeRepeatDate(false, (int) nongliCalendar[0], (int) nongliCalendar[1], (int) nongliCalendar[2], nongliCalendar[6] == 1, occurrence.year, occurrence.month, occurrence.date, item.cycleType, item.cycleWeek, item.cycleInterval, item.hour, item.minute, item.second, item.startTime);
                                        occurrence.intervalDays = dateInfo[0];
                                        occurrence.year = dateInfo[1];
                                        occurrence.month = dateInfo[2];
                                        occurrence.date = dateInfo[3];
                                        occurrence.leapFlag = dateInfo[4];
                                        long[] longs = cnNongLiManager.nongliToGongli(occurrence.year, occurrence.month, occurrence.date, occurrence.leapFlag == 1);
                                        calendar.set((int) longs[0], (int) longs[1] - 1, (int) longs[2], occurrence.hour, occurrence.minute, occurrence.second);
                                        // The same midnight cut applies to lunar occurrences once
                                        // converted to a Gregorian moment.
                                        if (calendar.getTimeInMillis() >= totalTotalTime) {
                                            occurrence.timeMillis = calendar.getTimeInMillis();
                                            // 在结束时间之前且在开始时间之后才保留
                                            if ((item.endTime <= 0l || item.endTime >= occurrence.timeMillis) && (item.startTime <= 0l || item.startTime <= occurrence.timeMillis)) {
                                                item.occurrences.add(occurrence);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    // 对多个实例日程进行处理
                    EventOccurrence mainOccurrence = null;
                    // Same main-occurrence choice as getSortedEvents: among today's occurrences,
                    // the first not yet passed in descending order, else the earliest of today's,
                    // else the latest overall.
                    if (item.occurrences.size() > 1) {
                        ReminderTimeComparator comparator = new ReminderTimeComparator();
                        Collections.sort(item.occurrences, comparator);

                        ArrayList<EventOccurrence> filteredList = new ArrayList<>();
                        for (int i = 0; i < item.occurrences.size(); i++) {
                            EventOccurrence event = item.occurrences.get(i);
                            // 与今天间隔为0的实例
                            if (event.intervalDays == 0) {
                                filteredList.add(event);
                            }
                        }
                        if (filteredList.size() > 1) {
                            boolean isFound = false;
                            for (int i = 0; i < filteredList.size(); i++) {
                                EventOccurrence occurrence = filteredList.get(i);
                                // 选择第一个未过期的实例
                                if (occurrence.timeMillis >= System.currentTimeMillis()) {
                                    mainOccurrence = occurrence;
                                    isFound = true;
                                    break;
                                }
                            }
                            if (!isFound) {
                                int nextindex = filteredList.size() - 1;
                                mainOccurrence = filteredList.get(nextindex);
                            }
                        } else if (filteredList.size() == 1) {
                            mainOccurrence = filteredList.get(0);
                        } else {
                            mainOccurrence = item.occurrences.get(0);
                        }
                    } else if (item.occurrences.size() == 1) {
                        mainOccurrence = item.occurrences.get(0);
                    }
                    if (mainOccurrence != null) {
                        item.year = mainOccurrence.year;
                        item.month = mainOccurrence.month;
                        item.date = mainOccurrence.date;
                        item.hour = mainOccurrence.hour;
                        item.minute = mainOccurrence.minute;
                        item.second = mainOccurrence.second;
                        item.leapFlag = mainOccurrence.leapFlag;
                        // Items are split only by whether the chosen occurrence is today, in the
                        // item's own calendar system; there is no past group here.
                        if (item.calendarType == 1) {// 公历日程
                            if (item.year == currentTimes[0] && item.month == currentTimes[1] && item.date == currentTimes[2]) {
                                todayItems.add(item);
                            } else {
                                otherItems.add(item);
                            }
                        } else if (item.calendarType == 0) {// 农历日程
                            if (item.year == nongliCalendar[0] && item.month == nongliCalendar[1] && item.date == nongliCalendar[2]) {
                                todayItems.add(item);
                            } else {
                                otherItems.add(item);
                            }
                        }
                    }
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();

        // True when more than one event survived overall; it is copied to hasMultiple on items
        // before they are placed.
        boolean multipleDaeInfo = (todayItems.size() + otherItems.size()) > 1;

        // Today's items are used only when the viewed month is the current one; they are sorted
        // ascending so the first one not yet passed is the next upcoming.
        if (todayItems.size() > 0 && year == currentTimes[0] && month == currentTimes[1]) {
            // 按日期时间升序排列
            Collections.sort(todayItems, new DateOrderComparator());
            Item nextReminder = null;
            boolean isSetted = false;
            for (Item item : todayItems) {
                item.hasMultiple = multipleDaeInfo;
                // Each item's time is set on today's date and compared with now. The first item
                // not yet passed is remembered as nextReminder. The first one not yet passed and
                // not excluded goes into today's cell and ends the loop.
                calendar.set(currentTimes[0], currentTimes[1] - 1, currentTimes[2], item.hour, item.minute, item.second);
                if (calendar.getTimeInMillis() >= System.currentTimeMillis()) {
                    if (nextReminder == null) {
                        nextReminder = item;
                    }
                    if (!hasExcludedDate(item)) {
                        // Cells are indexed by Gregorian day minus one, so index 0 is the 1st of
                        // the month.
                        int dayIndex = currentTimes[2] - 1;
                        if (dateInfoList.get(dayIndex).items.size() <= 0) {
                            dateInfoList.get(dayIndex).addItemCopy(item);
                        }
                        isSetted = true;
                        break;
                    }
                }
            }
            // When nothing was placed, the first upcoming item is used even if excluded; when
            // every item has passed, the last one in ascending order, the latest of today's, is
            // used.
            if (!isSetted) {
                if (nextReminder != null) {
                    int dayIndex = currentTimes[2] - 1;
                    if (dateInfoList.get(dayIndex).items.size() <= 0) {
                        dateInfoList.get(dayIndex).addItemCopy(nextReminder);
                    }
                } else {
                    Item item = todayItems.get(todayItems.size() - 1);
                    item.hasMultiple = multipleDaeInfo;
                    int dayIndex = currentTimes[2] - 1;
                    if (dateInfoList.get(dayIndex).items.size() <= 0) {
                        dateInfoList.get(dayIndex).addItemCopy(item);
                    }
                }
            }
        }
        // Sorted ascending, so the earliest event for a cell is offered first and, because an
        // occupied cell takes no more, is the one kept.
        if (otherItems.size() > 0) {
            // 按日期时间升序排列
            Collections.sort(otherItems, new DateOrderComparator());
            for (Item item : otherItems) {
                item.hasMultiple = multipleDaeInfo;
                if (item.calendarType == 1) {// 公历日程
                    // Gregorian items go into cell date minus one only when their date is in the
                    // viewed month.
                    if (item.year == year && item.month == month) {
                        int dayIndex = item.date - 1;
                        if (dateInfoList.get(dayIndex).items.size() <= 0) {
                            dateInfoList.get(dayIndex).addItemCopy(item);
                        }
                    }
                } else if (item.calendarType == 0) {// 农历日程
                    // Lunar items in the first lunar month are clamped to lunarDays and placed at
                    // date minus positon. Example: with positon 10, day 15 lands at index 5.
                    if (item.year == finalLunarYear && item.month == finalLunarMonth) {
                        if (item.date > lunarDays) {
                            item.date = lunarDays;
                        }
                        int dayIndex = item.date - positon;
                        if (dayIndex >= 0 && dayIndex < dayInfoCount) {
                            if (dateInfoList.get(dayIndex).items.size() <= 0) {
                                dateInfoList.get(dayIndex).addItemCopy(item);
                            }
                        }
                    }
                    // An item can match both lunar months only if they are the same month; each
                    // match is placed separately and the clamp changes item.date on the item
                    // itself.
                    if (item.year == finalNextLunarYear && item.month == finalNextLunarMonth) {
                        if (item.date > nextLunarDays) {
                            item.date = nextLunarDays;
                        }
                        // Next lunar month days follow the first month's lunarDays days. Example:
                        // positon 10, lunarDays 30 and day 3 give index 23; indexes outside 0 to
                        // dayInfoCount minus one are dropped.
                        int dayIndex = item.date + lunarDays - positon;
                        if (dayIndex >= 0 && dayIndex < dayInfoCount) {
                            if (dateInfoList.get(dayIndex).items.size() <= 0) {
                                dateInfoList.get(dayIndex).addItemCopy(item);
                            }
                        }
                    }
                }
            }
        }
    }

}
