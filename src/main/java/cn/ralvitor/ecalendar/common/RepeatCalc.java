/*
 * Computes when a repeating calendar entry next occurs and when its reminder fires, for entries
 * kept in either the solar calendar or the Chinese lunar calendar. calcRepeatDate does the core
 * work: from a test date, the entry's start date and its repeat settings it returns the day count
 * and the date of the next occurrence. subtractMinutes and subtractLunarMinutes then move that
 * occurrence's start time earlier by the advance. fillLunarFields counts from today, expandRepeats
 * from a given day and may produce one copy per advance stored in the entry's JSON data, and
 * getEventMillis from one period before the record's stop_date. The lunar conversions go through a
 * static CnNongLiManager, which one of the creating methods must have built before
 * subtractLunarMinutes or nongliToMillis reads it.
 */
package cn.ralvitor.ecalendar.common;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.refactoring.bean.AlarmItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.FestivalItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.RecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.TodoItemBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepeatCalc {

    /**
     * Created on first use by fillLunarFields, expandRepeats or computeRepeat and kept for later
     * calls. subtractLunarMinutes and nongliToMillis read it without creating it, while the lunar
     * branch of calcRepeatDate builds a local manager of its own.
     */
    private static CnNongLiManager nongLiManager;

    /**
     * Subtype 5001 is checked first, so it yields an AlarmItemBean whatever the datatype. Any
     * datatype other than 4 or 2 falls back to a RecordBean, which the day loader prepares.
     */
    public static CalendarEvent createBean(int datatype, int subtype) {
        if (5001 == subtype) {
            return new AlarmItemBean();
        } else if (4 == datatype) {
            return new TodoItemBean();
        } else if (2 == datatype) {
            return new FestivalItemBean();
        }
        return new RecordBean();
    }

    /**
     * Sets bean's next-time fields to the next occurrence counted from today, moved earlier by
     * bean.advance. A solar entry (isNormal 1) is searched with today's solar date. Any other
     * value first converts today to a lunar date, passing the leap flag from index 6 of the
     * conversion, and shifts the time through subtractLunarMinutes so the answer stays lunar.
     */
    public static void fillLunarFields(CalendarEvent bean) {
        if (nongLiManager == null) {
            nongLiManager = new CnNongLiManager();
        }
        // t is used as today's year, month and day in its first three slots.
        int[] t = UiUtils.getCurrentDate();
        int[] ymdn;
        if (bean.isNormal == 1) {
            ymdn = calcRepeatDate(true, t[0], t[1], t[2], false, bean.syear, bean.smonth, bean.sdate, bean.cycle, bean.cycleWeek);
        } else {
            // Lunar entries store lunar start dates, so today must be converted before the
            // comparison; cTime[0..2] is read as the lunar date and cTime[6] as the leap-month
            // flag.
            long[] cTime = nongLiManager.calGongliToNongli(t[0], t[1], t[2]);
            ymdn = calcRepeatDate(false, (int) cTime[0], (int) cTime[1], (int) cTime[2], cTime[6] == 1, bean.syear, bean.smonth, bean.sdate, bean.cycle, bean.cycleWeek);
        }
        // ymdn[0] is the day count; indices 1 to 3 hold year, month and day, and index 4 the leap flag.
        int[] bt;
        if (bean.isNormal == 1) {
            bt = subtractMinutes(ymdn[1], ymdn[2], ymdn[3], bean.shour, bean.sminute, (int) bean.advance);
        } else {
            bt = subtractLunarMinutes(ymdn[1], ymdn[2], ymdn[3], ymdn[4] == 1, bean.shour, bean.sminute, (int) bean.advance);
        }
        bean.nyear = bt[0];
        bean.nmonth = bt[1];
        bean.ndate = bt[2];
        bean.nhour = bt[3];
        bean.nminute = bt[4];
    }

    /**
     * Finds the occurrence on or after the test day and returns the reminders for it. Solar
     * entries are searched from year, month and day; lunar ones from the nongli test date and its
     * leap flag, which the caller supplies already converted. When remind.data holds a usable
     * advances list, one clone per advance is returned and remind itself is not written. Otherwise
     * remind is updated in place with remind.advance and returned as the only element.
     */
    public static ArrayList<CalendarEvent> expandRepeats(CalendarEvent remind, int year, int month, int day, int nonglitestyear, int nonglitestmonth, int nonglitestday, boolean nonglitestleap) {
        if (nongLiManager == null) {
            nongLiManager = new CnNongLiManager();
        }
        int[] ymd;
        if (remind.isNormal == 1) {
            ymd = calcRepeatDate(true, year, month, day, false, remind.syear, remind.smonth, remind.sdate, remind.cycle, remind.cycleWeek);
        } else {
            ymd = calcRepeatDate(false, nonglitestyear, nonglitestmonth, nonglitestday, nonglitestleap, remind.syear, remind.smonth, remind.sdate, remind.cycle, remind.cycleWeek);
        }
        long advances[] = null;
        boolean isalldayadv = false;
        // Empty or missing data means no advance list, so the single remind.advance is used below.
        if (TextUtils.isEmpty(remind.data)) {
            advances = null;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(remind.data);
                // optJSONArray gives null for a missing key or a value that is not an array, which
                // is handled like an empty list.
                JSONArray jsonArray = jsonObject.optJSONArray("advances");
                if (jsonArray == null || jsonArray.length() == 0) {
                    advances = null;
                } else {
                    int len = jsonArray.length();
                    advances = new long[len];
                    for (int i = 0; i < len; i++) {
                        // optLong gives 0 for an element that cannot be read as a number, so such
                        // an entry acts as a zero advance.
                        advances[i] = jsonArray.optLong(i);
                    }
                    // A list holding only -1 is flagged so the per-advance loop is skipped and
                    // remind.advance is used instead; a -1 inside a longer list is treated as an
                    // ordinary advance.
                    if (len == 1 && advances[0] == -1) {
                        isalldayadv = true;
                    }
                }
            } catch (JSONException e) {
                // A malformed data string leaves advances null, so a parse failure falls back to
                // the single remind.advance path.
                e.printStackTrace();
            }
        }

        ArrayList<CalendarEvent> remindsList = new ArrayList<CalendarEvent>();
        if (advances != null && !isalldayadv) {
            for (long adv : advances) {
                if (remind.isNormal == 1) {
                    // Each advance needs its own copy because the copies carry different reminder
                    // times for the same occurrence.
                    CalendarEvent rbv = (CalendarEvent) remind.clone();
                    int[] bt = subtractMinutes(ymd[1], ymd[2], ymd[3], remind.shour, remind.sminute, (int) adv);
                    rbv.nyear = bt[0];
                    rbv.nmonth = bt[1];
                    rbv.ndate = bt[2];
                    rbv.nhour = bt[3];
                    rbv.nminute = bt[4];
                    remindsList.add(rbv);
                } else {
                    CalendarEvent rbv = (CalendarEvent) remind.clone();
                    // The leap flag is also taken from the shifted date.
                    int[] bt = subtractLunarMinutes(ymd[1], ymd[2], ymd[3], ymd[4] == 1, remind.shour, remind.sminute, (int) adv);
                    rbv.lunarLeap = bt[5];
                    rbv.nyear = bt[0];
                    rbv.nmonth = bt[1];
                    rbv.ndate = bt[2];
                    rbv.nhour = bt[3];
                    rbv.nminute = bt[4];
                    remindsList.add(rbv);
                }
            }
        } else {
            if (remind.isNormal == 1) {
                int[] bt = subtractMinutes(ymd[1], ymd[2], ymd[3], remind.shour, remind.sminute, (int) remind.advance);
                remind.nyear = bt[0];
                remind.nmonth = bt[1];
                remind.ndate = bt[2];
                remind.nhour = bt[3];
                remind.nminute = bt[4];
                remindsList.add(remind);
            } else {
                // This performs the same steps as subtractLunarMinutes inline. The lunar
                // occurrence becomes solar, the advance is subtracted there, and the result is
                // converted back, with the shifted date's leap flag copied into lunarLeap.
                long[] cTime = nongLiManager.nongliToGongli(ymd[1], ymd[2], ymd[3], ymd[4] == 1);
                int[] bt = subtractMinutes((int) cTime[0], (int) cTime[1], (int) cTime[2], remind.shour, remind.sminute, (int) remind.advance);
                long[] rcTime = nongLiManager.calGongliToNongli(bt[0], bt[1], bt[2]);
                remind.lunarLeap = (int) rcTime[6];
                remind.nyear = (int) rcTime[0];
                remind.nmonth = (int) rcTime[1];
                remind.ndate = (int) rcTime[2];
                remind.nhour = bt[3];
                remind.nminute = bt[4];
                remindsList.add(remind);
            }
        }
        return remindsList;
    }

    /**
     * Returns {days until next occurrence, year, month, day, leap month flag} of the next occurrence.
     */
    public static int[] calcRepeatDate(boolean solar, int year, int month, int day, boolean nghStltinput, int nyear, int nmonth, int ndate, int rtype, int xInterval) {
        // year, month and day are the test date, lunar when solar is false, with nghStltinput
        // marking a leap month. nyear, nmonth and ndate are the entry's start date, rtype picks
        // the repeat rule, and xInterval is an interval or, for rtype 3, the weekday flags. Unless
        // a case moves it, the result date stays the start date.
        int daycount;
        int cyear;
        int cmonth;
        int cday;
        boolean icselect;
        if (solar) {
            cyear = nyear;
            cmonth = nmonth;
            cday = ndate;
            icselect = false;
            switch (rtype) {
            // One-off rule: the result is the start date itself, with a zero year taken as the
            // test year. daycount turns negative once that date lies before the test date; for
            // example, start 10 Mar and test 15 Mar give -5.
            case 0:
                if (cyear == 0)
                    cyear = year;

                // Date takes years offset from 1900 and zero-based months, and this constructor
                // builds local midnight.
                Date d1 = new Date(year - 1900, month - 1, day);
                Date d2 = new Date(cyear - 1900, cmonth - 1, cday);
                // Whole days come from dividing the millisecond difference by one day's length,
                // truncating toward zero.
                daycount = (int) ((d2.getTime() - d1.getTime()) / (60 * 60 * 24 * 1000));
                break;
            // Yearly rule: while the start date lies ahead, it is the answer. Otherwise the answer
            // is the same month and day in the test year, or next year once that day has passed,
            // with a day beyond the month's end pulled back to its last day. Example: start 29 Feb
            // 2020 and test 1 Jan 2023 give 28 Feb 2023 and daycount 58.
            case 1: {

                Date compareOneRemindDay = new Date(year - 1900, month - 1, day);
                Date compareOneTime = new Date(nyear - 1900, nmonth - 1, ndate);

                if (compareOneTime.after(compareOneRemindDay)) {
                    daycount = (int) ((compareOneTime.getTime() - compareOneRemindDay.getTime()) / (60 * 60 * 24 * 1000));
                } else {
                    Date compareTwoRemind = new Date(year - 1900, month - 1, day);
                    // wanted day, clamped to the length of the month in this year
                    int targetDay = UiUtils.getMonthDays(solar, year, cmonth, 0);
                    Date compareTwoDate = cday > targetDay ? new Date(year - 1900, cmonth - 1, targetDay) : new Date(year - 1900, cmonth - 1, cday);
                    daycount = (int) ((compareTwoDate.getTime() - compareTwoRemind.getTime()) / (60 * 60 * 24 * 1000));
                    // targetDay goes back to the wanted day unless the clamped date is still
                    // ahead. With the 29th wanted in a 28-day February not yet reached, targetDay
                    // stays 28 and becomes the result day.
                    if (daycount < 0 || cday <= targetDay) {
                        targetDay = cday;
                    }

                    if (daycount < 0) {
                        // already passed this year, try the same month next year
                        cyear = year + 1;
                        cday = UiUtils.getMonthDays(solar, cyear, cmonth, 0);
                        compareTwoDate = targetDay > cday ? new Date(cyear - 1900, cmonth - 1, cday) : new Date(cyear - 1900, cmonth - 1, targetDay);
                        daycount = (int) ((compareTwoDate.getTime() - compareTwoRemind.getTime()) / (60 * 60 * 24 * 1000));
                        // Next year's date is clamped the same way; cday keeps the month length
                        // only when the wanted day exceeds it.
                        if (daycount < 0 || targetDay <= cday) {
                            cday = targetDay;
                        }
                    } else {
                        cday = targetDay;
                        cyear = year;
                    }
                }
                break;
            }

            // Monthly rule on the test month: while the start date lies ahead, it is the answer.
            // Otherwise the answer is the wanted day in the test month or, once passed, in the
            // following month, clamped to that month's length. Example: the 31st wanted and test
            // 15 Apr 2023 give 30 Apr, daycount 15; the 10th wanted and test 20 Apr give 10 May,
            // daycount 20.
            case 2: {

                Date compareOneRemind = new Date(year - 1900, month - 1, day);
                Date compareOneTime = new Date(nyear - 1900, nmonth - 1, ndate);

                if (compareOneTime.after(compareOneRemind)) {
                    daycount = (int) ((compareOneTime.getTime() - compareOneRemind.getTime()) / (60 * 60 * 24 * 1000));
                } else {
                    Date compareTwoRemind = new Date(year - 1900, month - 1, day);
                    // wanted day, clamped to the length of this month
                    int targetDay = UiUtils.getMonthDays(solar, year, month, 0);
                    Date compareTwoDate = cday > targetDay ? new Date(year - 1900, month - 1, targetDay) : new Date(year - 1900, month - 1, cday);
                    daycount = (int) ((compareTwoDate.getTime() - compareTwoRemind.getTime()) / (60 * 60 * 24 * 1000));
                    if (daycount < 0 || cday <= targetDay) {
                        targetDay = cday;
                    }
                    cyear = year;

                    if (daycount < 0) {
                        // already passed this month, try the next month
                        cmonth = month + 1;
                        // December rolls over to January of the next year.
                        if (cmonth > 12) {
                            cyear++;
                            cmonth = 1;
                        }
                        cday = UiUtils.getMonthDays(solar, cyear, cmonth, 0);
                        compareTwoDate = targetDay > cday ? new Date(cyear - 1900, cmonth - 1, cday) : new Date(cyear - 1900, cmonth - 1, targetDay);
                        daycount = (int) ((compareTwoDate.getTime() - compareTwoRemind.getTime()) / (60 * 60 * 24 * 1000));
                        if (daycount < 0 || targetDay <= cday) {
                            cday = targetDay;
                        }
                    } else {
                        cday = targetDay;
                        cmonth = month;
                    }
                }
                break;
            }
            // Weekday rule: while the start date lies ahead, it is the answer. Otherwise the test
            // date and up to six following days are checked against the flags in xInterval. If
            // none matches, daycount is reset to 0 and the result date stays the start date.
            case 3: {
                Date compareOneRemind = new Date(year - 1900, month - 1, day);
                Date compareOneTime = new Date(nyear - 1900, nmonth - 1, ndate);
                if (compareOneTime.after(compareOneRemind)) {
                    daycount = (int) ((compareOneTime.getTime() - compareOneRemind.getTime()) / (60 * 60 * 24 * 1000));
                    break;
                }
                Calendar tempDay = Calendar.getInstance();
                tempDay.set(year, month - 1, day);
                daycount = 0;

                // first day within a week whose weekday is set in the week flags
                while (true) {
                    // DAY_OF_WEEK counts from 1 for Sunday, so subtracting 1 gives the
                    // 0-for-Sunday to 6-for-Saturday value that matchesWeekFlag expects.
                    if (matchesWeekFlag(tempDay.get(Calendar.DAY_OF_WEEK) - 1, xInterval)) {
                        cyear = tempDay.get(Calendar.YEAR);
                        cmonth = tempDay.get(Calendar.MONTH) + 1;
                        cday = tempDay.get(Calendar.DAY_OF_MONTH);
                        break;
                    }
                    tempDay.add(Calendar.DATE, 1);
                    daycount++;
                    if (daycount >= 7) {
                        daycount = 0;
                        break;
                    }
                }
                break;
            }
            // Repeats every xInterval months: the loop jumps ahead from the start date until the
            // date is no longer before the test date. Calendar.add pins a day past a month's end
            // to its last day, and the check below restores the wanted day once a month is long
            // enough. Example: interval 1, start 31 Jan 2023 and test 15 Mar 2023 step to 28 Feb,
            // then 31 Mar, giving daycount 16.
            case 4: {

                long dayT = 24 * 60 * 60 * 1000;
                Date compareOneRemind = new Date(year - 1900, month - 1, day);
                Date compareOneTime = new Date(nyear - 1900, nmonth - 1, ndate);
                if (compareOneTime.compareTo(compareOneRemind) >= 0) {
                    daycount = (int) ((compareOneTime.getTime() - compareOneRemind.getTime()) / dayT);
                } else {
                    Calendar tempDay = Calendar.getInstance();
                    // nextDay carries the previous step's day, while cday keeps the wanted day for
                    // the comparisons until the loop ends.
                    int nextDay = cday;
                    do {
                        tempDay.set(cyear, cmonth - 1, nextDay);
                        tempDay.add(Calendar.MONTH, xInterval);
                        cyear = tempDay.get(Calendar.YEAR);
                        cmonth = tempDay.get(Calendar.MONTH) + 1;
                        nextDay = tempDay.get(Calendar.DAY_OF_MONTH);
                        if (nextDay != cday) {
                            int mdays = UiUtils.getMonthDays(true, cyear, cmonth, 0);
                            if (mdays >= cday) {
                                nextDay = cday;
                            } else {
                                nextDay = mdays;
                            }
                        }
                        compareOneTime = new Date(cyear - 1900, cmonth - 1, nextDay);
                    } while (compareOneRemind.after(compareOneTime));
                    daycount = (int) ((compareOneTime.getTime() - compareOneRemind.getTime()) / dayT);
                    cday = nextDay;
                }
                break;
            }
            // Repeats every xInterval days from the start date. Past the start, the days elapsed
            // modulo xInterval show how far the test date is into a cycle, and the rest of that
            // cycle is added. Example: start 1 Jan, interval 3, test 5 Jan: 4 mod 3 is 1, so
            // daycount is 2 and the result is 7 Jan.
            case 5: {

                long dayT = 24 * 60 * 60 * 1000;
                Date dtStart = new Date(year - 1900, month - 1, day);
                Date dtEnd = new Date(nyear - 1900, nmonth - 1, ndate);
                if ((dtEnd.compareTo(dtStart)) >= 0) {
                    daycount = (int) ((dtEnd.getTime() - dtStart.getTime()) / dayT);
                } else {
                    long l = (dtStart.getTime() - dtEnd.getTime()) / dayT % xInterval;
                    daycount = (int) l;
                    if (daycount != 0)
                        daycount = xInterval - daycount;
                    Calendar ss = Calendar.getInstance();
                    ss.set(year, month - 1, day);
                    ss.add(Calendar.DATE, daycount);
                    cyear = ss.get(Calendar.YEAR);
                    cmonth = ss.get(Calendar.MONTH) + 1;
                    cday = ss.get(Calendar.DAY_OF_MONTH);
                }
                break;
            }
            // Daily rule: while the start date lies ahead, it is the answer; otherwise the answer
            // is the test date itself with daycount 0.
            case 6: {

                long dayT = 24 * 60 * 60 * 1000;
                Date dtStart = new Date(year - 1900, month - 1, day);
                Date dtEnd = new Date(nyear - 1900, nmonth - 1, ndate);
                if ((dtEnd.compareTo(dtStart)) > 0) {
                    daycount = (int) ((dtEnd.getTime() - dtStart.getTime()) / dayT);
                } else {
                    daycount = 0;
                    cday = day;
                    cmonth = month;
                    cyear = year;
                }
                break;
            }

            // Repeats every xInterval weeks, computed like the day rule with a cycle of 7 *
            // xInterval days. Example: interval 2, start 1 Jan, test 10 Jan: 9 mod 14 is 9, so
            // daycount is 5 and the result is 15 Jan.
            case 7:
            {

                long dayT = 24 * 60 * 60 * 1000;
                Date dtStart = new Date(year - 1900, month - 1, day);
                Date dtEnd = new Date(nyear - 1900, nmonth - 1, ndate);
                if ((dtEnd.compareTo(dtStart)) >= 0) {
                    daycount = (int) ((dtEnd.getTime() - dtStart.getTime()) / dayT);
                } else {
                    long l = (dtStart.getTime() - dtEnd.getTime()) / dayT % (xInterval * 7);
                    daycount = (int) l;
                    if (daycount != 0)
                        daycount = 7 * xInterval - daycount;
                    Calendar ss = Calendar.getInstance();
                    ss.set(year, month - 1, day);
                    ss.add(Calendar.DATE, daycount);
                    cyear = ss.get(Calendar.YEAR);
                    cmonth = ss.get(Calendar.MONTH) + 1;
                    cday = ss.get(Calendar.DAY_OF_MONTH);
                }
            }
                break;
            // An unknown rule yields daycount 0 and the start date.
            default: {
                daycount = 0;
            }
                break;
            }
        } else {
            // This local manager shadows the static field, so this branch does not depend on that
            // field having been created.
            CnNongLiManager nongLiManager = new CnNongLiManager();
            cyear = nyear;
            cmonth = nmonth;
            cday = ndate;
            icselect = false;

            switch (rtype) {
            // One-off lunar rule: the result is the start date, with year 0 meaning the test year
            // and the leap flag left false. The day count comes from calNongliJiangeDays, run from
            // the test date and its leap flag to that date.
            case 0: {
                if (cyear == 0)
                    cyear = year;

                daycount = nongLiManager.calNongliJiangeDays(year, month, day, nghStltinput, cyear, cmonth, cday, false);
                break;
            }

            // Yearly lunar rule: a start in a later year is counted to directly. Otherwise the
            // target is the same lunar month and day this year, or next year if that day has
            // passed. The exception is a passed day in a normal month whose number is this year's
            // leap month: that occurrence moves on to the leap month.
            case 1: {
                if (nyear > year) {
                    daycount = nongLiManager.calNongliJiangeDays(year, month, day, nghStltinput, nyear, nmonth, ndate, false);

                } else {

                    if (!(nmonth < month || nmonth == month && ndate < day)) {
                        // The test date lies in the leap month of the wanted month number with the
                        // day still ahead, so the occurrence is in that leap month too.
                        if (nghStltinput && nmonth == month) {
                            cyear = year;
                            icselect = true;
                        } else {
                            icselect = false;
                            cyear = year;
                        }
                    } else {

                        // icselect is true only when the test date is in the normal month nmonth,
                        // the wanted day has passed, and leapMonth reports nmonth for this year.
                        if (nghStltinput || nmonth != month || nongLiManager.leapMonth(year) != nmonth)
                            icselect = false;
                        else
                            icselect = true;
                        if (icselect == true)
                            cyear = year;
                        else {
                            cyear = year + 1;
                        }
                    }
                    // A wanted 30th is replaced by the length that leapDays or monthDays reports
                    // for the chosen year and month, so a 29-day month ends on its 29th.
                    if (cday == 30) {
                        if (icselect)
                            cday = nongLiManager.leapDays(cyear);
                        else
                            cday = nongLiManager.monthDays(cyear, cmonth);
                    }
                    daycount = nongLiManager.calNongliJiangeDays(year, month, day, nghStltinput, cyear, cmonth, cday, icselect);
                }
                break;
            }

            // Monthly lunar rule: a start in a later month is counted to directly. Otherwise the
            // target is the wanted day in the test month or, if passed, in the next month. That
            // next month is the leap month of the same number when the test date sits in its
            // normal month and that leap month exists. The two later branches run the same steps
            // for a start in the test year and one in an earlier year.
            case 2: {
                if (nyear > year || nyear == year && nmonth > month) {
                    daycount = nongLiManager.calNongliJiangeDays(year, month, day, nghStltinput, nyear, nmonth, ndate, false);
                    break;

                } else if (nyear == year && nmonth <= month) {

                    // The 30th is clamped by the length of the test month, leap or normal, before
                    // the passed-day check.
                    if (cday == 30) {
                        if (nghStltinput)
                            cday = nongLiManager.leapDays(year);
                        else
                            cday = nongLiManager.monthDays(year, month);
                    }
                    // A wanted day equal to the test day counts as not yet passed.
                    if (cday < day) {

                        if (nghStltinput || nongLiManager.leapMonth(year) != month)
                            icselect = false;
                        else
                            icselect = true;
                        if (icselect == false) {
                            // After the twelfth month comes the first month of the next lunar
                            // year.
                            if (month == 12) {
                                cyear = year + 1;
                                cmonth = 1;
                            } else {
                                cyear = year;
                                cmonth = month + 1;
                            }
                        } else {
                            cyear = year;
                            cmonth = month;
                        }
                    } else {
                        // The day is not yet passed, so the occurrence stays in the test month, in
                        // its leap version when the test date is in the leap month.
                        if (nghStltinput) {
                            cyear = year;
                            cmonth = month;
                            icselect = true;
                        } else {
                            cyear = year;
                            cmonth = month;
                            icselect = false;
                        }
                    }
                    daycount = nongLiManager.calNongliJiangeDays(year, month, day, nghStltinput, cyear, cmonth, cday, icselect);
                    break;
                } else {
                    if (cday == 30) {
                        if (nghStltinput)
                            cday = nongLiManager.leapDays(year);
                        else
                            cday = nongLiManager.monthDays(year, month);
                    }
                    if (cday < day) {

                        if (nghStltinput || nongLiManager.leapMonth(year) != month)
                            icselect = false;
                        else
                            icselect = true;
                        if (icselect == false) {
                            if (month == 12) {
                                cyear = year + 1;
                                cmonth = 1;
                            } else {
                                cmonth = month + 1;
                                cyear = year;
                            }
                        } else {
                            cyear = year;
                            cmonth = month;
                        }
                    } else {
                        if (nghStltinput) {
                            cyear = year;
                            cmonth = month;
                            icselect = true;
                        } else {
                            cyear = year;
                            cmonth = month;
                            icselect = false;
                        }
                    }
                    daycount = nongLiManager.calNongliJiangeDays(year, month, day, nghStltinput, cyear, cmonth, cday, icselect);
                    break;

                }
            }

            // Any other lunar rule yields daycount 0 and the start date.
            default:
                daycount = 0;
                break;
            }
        }
        // The last slot is 1 only when a lunar case chose the leap month; the solar branch always
        // returns 0 there.
        return new int[] { daycount, cyear, cmonth, cday, icselect ? 1 : 0 };
    }

    /**
     * subtractMinutes for a lunar date. The advance can cross a day boundary, but that can only be
     * done on a solar date, so the lunar date is converted to solar, shifted, and converted back.
     * Returns lunar year, month, day, hour, minute and the shifted date's leap flag.
     */
    private static int[] subtractLunarMinutes(int y, int m, int d, boolean leap, int shour, int sminute, int advance) {
        long[] gTime = nongLiManager.nongliToGongli(y, m, d, leap);
        int[] st = subtractMinutes((int) gTime[0], (int) gTime[1], (int) gTime[2], shour, sminute, advance);
        long[] rcTime = nongLiManager.calGongliToNongli(st[0], st[1], st[2]);
        return new int[] { (int) rcTime[0], (int) rcTime[1], (int) rcTime[2], st[3], st[4], (int) rcTime[6] };
    }

    /**
     * Builds the given date and time in the default time zone and moves it earlier by advance,
     * counted in seconds. It returns year, month from 1 to 12, day, hour and minute. Calendar
     * rolls across day, month and year edges: advance 900 at 00:10 on 1 Mar 2023 gives 23:55 on 28
     * Feb 2023. A negative advance moves the time later.
     */
    public static int[] subtractMinutes(int y, int m, int d, int shour, int sminute, int advance) {
        Calendar ssdr = Calendar.getInstance();
        // Calendar months are zero-based, hence m - 1, and seconds start at zero.
        ssdr.set(y, m - 1, d, shour, sminute, 0);

        ssdr.add(Calendar.SECOND, -advance);
        return new int[] { ssdr.get(Calendar.YEAR), ssdr.get(Calendar.MONTH) + 1, ssdr.get(Calendar.DAY_OF_MONTH), ssdr.get(Calendar.HOUR_OF_DAY), ssdr.get(Calendar.MINUTE) };
    }

    /**
     * Tests one weekday against a 7-bit flag set, with day passed as DAY_OF_WEEK minus 1 so 0 is
     * Sunday. Sunday is bit 0x01, Monday the top bit 0x40, and each later weekday the next lower
     * bit, down to Saturday at 0x02. Example: flags 0x41 match Sunday and Monday only. Any day
     * outside 0 to 6 gives false.
     */
    public static boolean matchesWeekFlag(int day, int x_week) {
        switch (day) {
        case 0:
            return (x_week & 0x01) == 1;
        case 1:

            return (x_week & 0x40) == 64;
        case 2:
            return (x_week & 0x20) == 32;
        case 3:
            return (x_week & 0x10) == 16;
        case 4:
            return (x_week & 0x08) == 8;
        case 5:
            return (x_week & 0x04) == 4;
        case 6:
            return (x_week & 0x02) == 2;
        default:
            return false;
        }
    }

    /**
     * Returns the epoch milliseconds of the reminder that computeRepeat finds when searching
     * forward from one period before record.recordBean.stop_date. The fields are copied into a
     * fresh bean so that computeRepeat, which overwrites the next-time fields and can recurse,
     * leaves record unchanged; recordBean is shared by reference.
     */
    public static long getEventMillis(RecordItemBean record) {
        RecordItemBean firstbean = new RecordItemBean();
        firstbean.syear = record.syear;
        firstbean.smonth = record.smonth;
        firstbean.sdate = record.sdate;
        firstbean.shour = record.shour;
        firstbean.sminute = record.sminute;

        firstbean.nyear = record.nyear;
        firstbean.nmonth = record.nmonth;
        firstbean.ndate = record.ndate;
        firstbean.nhour = record.nhour;
        firstbean.nminute = record.nminute;

        firstbean.cycle = record.cycle;
        firstbean.cycleWeek = record.cycleWeek;
        firstbean.advance = record.advance;
        firstbean.isNormal = record.isNormal;
        firstbean.recordBean = record.recordBean;

        computeRepeat(firstbean, 1);

        long result;
        // isNormal 0 marks a lunar result, converted through nongliToMillis with the leap flag
        // computeRepeat stored; any other value is read as a solar date.
        if (firstbean.isNormal == 0)
            result = RepeatCalc.nongliToMillis(firstbean.nyear, firstbean.nmonth, firstbean.ndate, firstbean.lunarLeap == 1, firstbean.nhour, firstbean.nminute);
        else {
            Calendar sss = Calendar.getInstance();
            sss.set(firstbean.nyear, firstbean.nmonth - 1, firstbean.ndate, firstbean.nhour, firstbean.nminute, 0);
            result = sss.getTimeInMillis();
        }
        return result;

    }

    /**
     * Converts a lunar date and time to epoch milliseconds in the default time zone with seconds
     * zeroed; only the date goes through the lunar conversion, and hour and m are used as given.
     */
    public static long nongliToMillis(int year, int month, int date, boolean leap, int hour, int m) {
        Calendar nongliTime = Calendar.getInstance();
        // With leap set, the lunar date is converted in that month's leap month. The static
        // manager must already exist when this is called.
        long[] timeLong = nongLiManager.nongliToGongli(year, month, date, leap);
        nongliTime.set((int) timeLong[0], (int) timeLong[1] - 1, (int) timeLong[2], hour, m, 0);
        return nongliTime.getTimeInMillis();
    }

    /**
     * Fills rb's next-time fields with an occurrence found by searching forward from one repeat
     * period before rb.recordBean.stop_date, moved earlier by rb.advance. count is how many days
     * the weekday rule steps back, and it grows with each recursive call.
     */
    private static void computeRepeat(RecordItemBean rb, int count) {
        if (nongLiManager == null) {
            nongLiManager = new CnNongLiManager();
        }
        int[] Hmnd = new int[5];
        Calendar ssd = Calendar.getInstance();
        // stop_date is read as a millisecond timestamp; only its date part reaches calcRepeatDate.
        ssd.setTimeInMillis(rb.recordBean.stop_date);

        if (rb.isNormal == 1) {
            // Each solar rule steps back by its own period: a year, a month, count days for the
            // weekday rule, cycleWeek months, cycleWeek days, one day, or cycleWeek weeks,
            // matching the rtype cases of calcRepeatDate.
            switch (rb.cycle) {
            case 1:
                ssd.add(Calendar.YEAR, -1);
                break;
            case 2:
                ssd.add(Calendar.MONTH, -1);
                break;
            case 3:
                ssd.add(Calendar.DATE, -count);
                break;
            case 4:
                ssd.add(Calendar.MONTH, -rb.cycleWeek);
                break;
            case 5:
                ssd.add(Calendar.DATE, -rb.cycleWeek);
                break;
            case 6:
                ssd.add(Calendar.DATE, -1);
                break;
            case 7:
                ssd.add(Calendar.DATE, -7 * rb.cycleWeek);
                break;
            }

            Calendar cal = Calendar.getInstance();
            cal.set(rb.syear, rb.smonth - 1, rb.sdate, rb.shour, rb.sminute);
            // A stepped-back date before the first start time makes the first occurrence the
            // answer, stored without subtracting the advance.
            if (ssd.getTimeInMillis() < cal.getTimeInMillis()) {
                rb.nyear = rb.syear;
                rb.nmonth = rb.smonth;
                rb.ndate = rb.sdate;
                rb.nhour = rb.shour;
                rb.nminute = rb.sminute;
                return;
            }

            Hmnd = calcRepeatDate(true, ssd.get(Calendar.YEAR), ssd.get(Calendar.MONTH) + 1, ssd.get(Calendar.DAY_OF_MONTH), false, rb.syear, rb.smonth, rb.sdate, rb.cycle, rb.cycleWeek);
        } else {

            // Lunar records skip the solar step back above; the step back to the previous lunar
            // year or month is done on the lunar date here.
            long[] nongli = nongLiManager.calGongliToNongli(ssd.get(Calendar.YEAR), ssd.get(Calendar.MONTH) + 1, ssd.get(Calendar.DAY_OF_MONTH));

            int nonglitestyear = (int) nongli[0];
            int nonglitestmonth = (int) nongli[1];
            int nonglitestday = (int) nongli[2];
            boolean nongliStltinput = false;
            // Yearly: the search starts from the same lunar date one year earlier.
            if (1 == rb.cycle) {
                // the 30th does not exist in a short month of the previous year
                if (nonglitestday == 30 && nongLiManager.monthDays(nonglitestyear - 1, nonglitestmonth) == 29) {
                    nonglitestday = 29;
                }
                Hmnd = calcRepeatDate(false, nonglitestyear - 1, nonglitestmonth, nonglitestday, nongliStltinput, rb.syear, rb.smonth, rb.sdate, rb.cycle, rb.cycleWeek);
            } else if (2 == rb.cycle) {

                if (nongli[6] == 1) {
                    // the month before a leap month is the normal month of the same number
                } else if (nonglitestmonth == 1) {
                    nonglitestmonth = 12;
                    nonglitestyear--;
                } else {
                    nonglitestmonth--;
                }
                // the month after a leap month steps back into that leap month
                nongliStltinput = nongli[6] == 0 && nongLiManager.leapMonth(nonglitestyear) == nonglitestmonth;
                // the 30th does not exist in a short previous month
                if (nonglitestday == 30 && (nongliStltinput ? nongLiManager.leapDays(nonglitestyear) : nongLiManager.monthDays(nonglitestyear, nonglitestmonth)) == 29) {
                    nonglitestday = 29;
                }
                Hmnd = calcRepeatDate(false, nonglitestyear, nonglitestmonth, nonglitestday, nongliStltinput, rb.syear, rb.smonth, rb.sdate, rb.cycle, rb.cycleWeek);
            }
        }
        // Hmnd[1..3] hold the occurrence date, which is then moved earlier by rb.advance. A lunar
        // one keeps the moved date's leap flag in rb.lunarLeap.
        int[] temp;
        // Only lunar yearly and monthly results are lunar dates, so only they go through
        // subtractLunarMinutes; every other case is shifted as a solar date.
        if (rb.isNormal == 0 && (rb.cycle == 1 || rb.cycle == 2)) {
            temp = subtractLunarMinutes(Hmnd[1], Hmnd[2], Hmnd[3], Hmnd[4] == 1, rb.shour, rb.sminute, (int) rb.advance);
            rb.lunarLeap = temp[5];
        } else {
            temp = subtractMinutes(Hmnd[1], Hmnd[2], Hmnd[3], rb.shour, rb.sminute, (int) rb.advance);
        }

        rb.nyear = temp[0];
        rb.nmonth = temp[1];
        rb.ndate = temp[2];
        rb.nhour = temp[3];
        rb.nminute = temp[4];

        // For the weekday rule, a reminder landing after stop_date means the search started too
        // late, so it is redone one more day back, up to count 7. Example: stop_date on a
        // Wednesday with only Monday flagged: count 1 starts on Tuesday and finds the next Monday,
        // after stop_date; count 2 starts on that Monday and finds it.
        if (rb.cycle == 3) {
            // clear() drops the milliseconds left over from getInstance, so the comparison uses
            // whole minutes.
            ssd.clear();
            ssd.set(rb.nyear, rb.nmonth - 1, rb.ndate, rb.nhour, rb.nminute, 0);
            if (ssd.getTimeInMillis() > rb.recordBean.stop_date && count < 7) {
                // ++count passes the raised value on; this call does not read count again.
                computeRepeat(rb, ++count);
            }

        }

    }


}
