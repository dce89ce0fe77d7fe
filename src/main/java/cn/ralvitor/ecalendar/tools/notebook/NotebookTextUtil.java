/*
 * Turns notebook and calendar record fields into display text and back again: Gregorian or lunar
 * dates, weekday names, reminder labels and checkbox flags, repeat-type codes, and note titles
 * built from a record's JSON data. Every method is static, and the only shared state is the
 * Resources object captured when the class loads. Reminder values are offsets in seconds from one
 * fixed table (negative, 0, 5 min, 15 min, 30 min, 1 h, 1 day, 2 days, 3 days) whose positions
 * match the notice_name_arr labels. getNoticeText, toReminderFlags and toAdvanceMillis all index
 * by those positions, and getReminderText picks which label method applies. parseRecurrenceRule
 * fills a CalendarEvent's cycle fields from an RRULE string, using weekdaysToMask for arbitrary
 * day lists.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;
import cn.ralvitor.ecalendar.tools.picker.LunarMonthUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotebookTextUtil {
    /**
     * Read once when the class is first loaded, so ApplicationManager.appContext must already be
     * set before any method here runs; most label lookups below go through it.
     */
    private static Resources resources = ApplicationManager.appContext.getResources();

    /**
     * 按格式xxxx年xx月xx日显示时间
     */
    public static String formatDate(int year, int month, int day, boolean isGL) {
        return formatDate(year, month, day, isGL, true);
    }

    public static String formatDate(int year, int month, int day, boolean isGL, boolean showYear) {
        return formatDate(year, month, day, isGL, showYear, 0);
    }

    /**
     * Gregorian parts go through formatTwoDigits, while lunar dates use the Chinese month and day
     * name tables. A year of 0 or less drops the year in either calendar, which is how
     * formatDateLabel hides the current year. showYear does not hide the year: when true it
     * chooses the year, month and day resource suffixes, and when false it joins the parts with
     * hyphens, so (2024, month, day, true, false) takes the hyphen form with the year.
     */
    public static String formatDate(int year, int month, int day, boolean isGL, boolean showYear, int leapMonth) {
        String dateString = "";
        if (isGL) {
            if (year > 0) {
                if (showYear)
                    dateString = year + resources.getString(R.string.str_year) + UiUtils.formatTwoDigits(month)
                            + resources.getString(R.string.str_month) + UiUtils.formatTwoDigits(day)
                            + resources.getString(R.string.str_day);
                else
                    dateString = year + "-" + UiUtils.formatTwoDigits(month) + "-" + UiUtils.formatTwoDigits(day);
            } else {
                if (showYear)
                    dateString = UiUtils.formatTwoDigits(month) + resources.getString(R.string.str_month)
                            + UiUtils.formatTwoDigits(day) + resources.getString(R.string.str_day);
                else
                    dateString = UiUtils.formatTwoDigits(month) + "-" + UiUtils.formatTwoDigits(day);
            }
        } else {
            // A lunar date with a zero or negative month or day has no name, so the result is the
            // empty string.
            if (month <= 0 || day <= 0) {
                return dateString;
            }
            // Clamping keeps the indexes below inside the 12-month and 30-day name tables; for
            // example, day 31 is shown as day 30.
            if (month > 12)
                month = 12;
            if (day > 30)
                day = 30;
            if (year > 0) {
                // With a known year, the month names come from LunarMonthUtil for that year, and
                // adjustLunarMonth maps the month number plus leapMonth to an index into that
                // list.
                String[] monthName = LunarMonthUtil.getLunarMonthNames(year);
                int realMonth = LunarMonthUtil.adjustLunarMonth(year, month, leapMonth);
                dateString = year + resources.getString(R.string.str_year) + monthName[realMonth]
                        + CnNongLiManager.lunarDate[day - 1];
            } else {
                // Without a year, the fixed month table is used and leapMonth is ignored; month 1
                // reads lunarMonth[0] and day 1 reads lunarDate[0].
                dateString = CnNongLiManager.lunarMonth[month - 1] + CnNongLiManager.lunarDate[day - 1];
            }
        }
        return dateString;
    }

    /**
     * 获取某天的星期
     */
    public static String getWeekdayName(int year, int month, int day, boolean isGL) {
        String currentWeekStr = "";
        Calendar currentDate = Calendar.getInstance();
        if (isGL) {
            // Calendar months are zero-based, hence month - 1; the time of day stays at the
            // current time, which does not affect the weekday.
            currentDate.set(year, month - 1, day);
        } else {
            CnNongLiManager cManager = new CnNongLiManager();
            // Lunar input is first converted to Gregorian; the returned array is read as {year,
            // month, day} with a one-based month.
            long[] longs = cManager.nongliToGongli(year, month, day, false);
            currentDate.set((int) longs[0], (int) longs[1] - 1, (int) longs[2]);
        }
        int currentday = currentDate.get(Calendar.DAY_OF_WEEK);
        // zhouX is indexed Sunday first: Calendar.SUNDAY maps to entry 0 and Calendar.SATURDAY to
        // entry 6. If the switch matched nothing, the empty string would be returned.
        String[] weekStr = resources.getStringArray(R.array.zhouX);
        switch (currentday) {
            case Calendar.SUNDAY:
                currentWeekStr = weekStr[0];
                break;
            case Calendar.MONDAY:
                currentWeekStr = weekStr[1];
                break;
            case Calendar.TUESDAY:
                currentWeekStr = weekStr[2];
                break;
            case Calendar.WEDNESDAY:
                currentWeekStr = weekStr[3];
                break;
            case Calendar.THURSDAY:
                currentWeekStr = weekStr[4];
                break;
            case Calendar.FRIDAY:
                currentWeekStr = weekStr[5];
                break;
            case Calendar.SATURDAY:
                currentWeekStr = weekStr[6];
                break;
        }
        return currentWeekStr;
    }

    /**
     * 将星期的数字转化为掩码
     */
    public static int toWeekMask(int weekDay) {
        // Only weekDay 0 to 6 sets a slot; any other value leaves all seven slots clear.
        int[] weeks = new int[7];
        switch (weekDay) {
            case 0:
                weeks[0] = 1;
                break;
            case 1:
                weeks[1] = 1;
                break;
            case 2:
                weeks[2] = 1;
                break;
            case 3:
                weeks[3] = 1;
                break;
            case 4:
                weeks[4] = 1;
                break;
            case 5:
                weeks[5] = 1;
                break;
            case 6:
                weeks[6] = 1;
                break;
        }
        // Slots are written in index order, so weekDay 2 yields the string "0010000" and weekDay 0
        // yields "1000000"; that string is then handed to UiUtils.binaryToInt.
        StringBuilder weekMark = new StringBuilder();
        for (int i = 0; i < weeks.length; i++) {
            if (weeks[i] == 1) {
                weekMark.append("1");
            } else {
                weekMark.append("0");
            }
        }
        int mark = UiUtils.binaryToInt(weekMark.toString());
        return mark;
    }

    /**
     * 将重复类型及其参数转换为另一套类型编码，返回{类型, 参数}
     */
    public static int[] getNextRepeat(int type, int weekOrDay, int isGL) {
        // Maps one repeat-type encoding to another as {type, parameter}. Types 0 and 1 keep their
        // code with parameter 0. Type 3 keeps code 3 but turns its weekday number into a mask via
        // toWeekMask. Type 4 becomes 5 and type 7 stays 7, both with the parameter raised by one.
        // Type 5 becomes 3 with the parameter unchanged. Type 6 and any unlisted type fall back to
        // {0, 0}.
        int[] nextRepeat = new int[2];
        if (type == 0) {
            nextRepeat[0] = 0;
            nextRepeat[1] = 0;
        } else if (type == 1) {
            nextRepeat[0] = 1;
            nextRepeat[1] = 0;
        } else if (type == 2) {
            // Type 2 splits only for Gregorian records (isGL == 1) with a nonzero parameter: (2,
            // 3, 1) gives {4, 4}, while a lunar record or a parameter of 0 gives {2, 0}.
            if (isGL == 1) {
                if (weekOrDay == 0) {
                    nextRepeat[0] = 2;
                    nextRepeat[1] = 0;
                } else {
                    nextRepeat[0] = 4;
                    nextRepeat[1] = weekOrDay + 1;
                }
            } else {
                nextRepeat[0] = 2;
                nextRepeat[1] = 0;
            }

        } else if (type == 3) {
            nextRepeat[0] = 3;
            nextRepeat[1] = toWeekMask(weekOrDay);
        } else if (type == 4) {
            nextRepeat[0] = 5;
            nextRepeat[1] = weekOrDay + 1;
        } else if (type == 5) {
            nextRepeat[0] = 3;
            nextRepeat[1] = weekOrDay;
        } else if (type == 7) {
            nextRepeat[0] = 7;
            nextRepeat[1] = weekOrDay + 1;
        } else {
            nextRepeat[0] = 0;
            nextRepeat[1] = 0;
        }
        return nextRepeat;
    }

    /**
     * getNextRepeat 的反向转换，返回{类型, 参数}
     */
    public static int[] getPreviousRepeat(int type, int weekOrDay) {
        // Undoes the shifts of getNextRepeat. Type 4 goes back to 2 and type 5 back to 4, each
        // with the parameter lowered by one. Type 3 goes to 5 with the parameter unchanged, and
        // every other type keeps its code and loses one from the parameter. For example, {4, 4}
        // returns {2, 3}, reversing the getNextRepeat(2, 3, 1) case.
        int[] previousRepeat = new int[2];
        if (type == 4) {
            previousRepeat[0] = 2;
            previousRepeat[1] = weekOrDay - 1;
        } else if (type == 3) {
            previousRepeat[0] = 5;
            previousRepeat[1] = weekOrDay;
        } else if (type == 5) {
            previousRepeat[0] = 4;
            previousRepeat[1] = weekOrDay - 1;
        } else {
            previousRepeat[0] = type;
            previousRepeat[1] = weekOrDay - 1;
        }

        // A parameter that was 0 would become -1, so it is floored at 0; {1, 0} therefore returns
        // {1, 0}.
        if (previousRepeat[1] < 0) {
            previousRepeat[1] = 0;
        }
        return previousRepeat;
    }

    public static String getGroupName(Context context, int groupId) {
        String name = "";
        // The group name is read from column index 4 of the first matching row, so this depends on
        // the column order that queryNoteBookGroupById returns.
        CalendarDatabase mDBManager = CalendarDatabase.getInstance(context);
        Cursor cursor = mDBManager.queryNoteBookGroupById(groupId);
        if (cursor != null && cursor.moveToFirst()) {
            name = cursor.getString(4);
        }
        // The cursor is closed whether or not a row was found, before any fallback is applied.
        if (cursor != null) {
            cursor.close();
        }

        // A missing row and an empty stored name both fall back to the defaultgroup string
        // resource.
        if (TextUtils.isEmpty(name)) {
            name = context.getResources().getString(R.string.defaultgroup);
        }

        return name;
    }

    public static String getFileNameFromUrl(String pathUrl) {
        String filename, fileUrl;
        // Everything from the first "?" on is treated as a query string and dropped before
        // decoding, so a "?" that only appears after decoding stays in the name. pathUrl must be
        // non-null.
        if (pathUrl.contains("?")) {
            fileUrl = pathUrl.substring(0, pathUrl.indexOf("?"));
        } else {
            fileUrl = pathUrl;
        }

        try {
            String uft = "utf-8";
            // Percent escapes are decoded as UTF-8 and "+" becomes a space; if decoding throws,
            // the stack trace is printed and the undecoded path is used.
            fileUrl = URLDecoder.decode(fileUrl, uft);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // lastIndexOf returns -1 when there is no "/", so the whole string is kept; for
        // "dir/a%20b.png?x=1" the result is "a b.png".
        filename = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
        return filename;
    }

    /**
     * Maps an all-day reminder offset in seconds to one of six labels: negative gives index 0, 0
     * gives index 1, and one, two, three and seven days give indexes 2 to 5. toAllDayFlags uses
     * the same positions. Any other value, such as 43200, falls through to formatAdvance.
     */
    public static String getAllDayAdvanceText(long advance) {
        String text = "";
        String[] allDayNameArray = resources.getStringArray(R.array.notice_name_arr_allday);
        if (advance < 0) {
            text = allDayNameArray[0];
        } else if (advance == 0) {
            text = allDayNameArray[1];
        } else if (advance == 60 * 60 * 24) {
            text = allDayNameArray[2];
        } else if (advance == 60 * 60 * 24 * 2) {
            text = allDayNameArray[3];
        } else if (advance == 60 * 60 * 24 * 3) {
            text = allDayNameArray[4];
        } else if (advance == 60 * 60 * 24 * 7) {
            text = allDayNameArray[5];
        } else {
            //自定义
            text = formatAdvance(advance);
        }

        return text;
    }

    /**
     * Builds one label for several timed reminders, each an offset in seconds, joined by
     * full-width commas. Only values that match the preset table get a label; other values are
     * skipped rather than formatted with formatAdvance.
     */
    public static String getAdvanceText(long[] advances) {
        String text = "";

        try {
            String[] oneNoticeNameArray = resources.getStringArray(R.array.notice_name_arr);
            int count = 0;
            // No more values are examined than there are labels in notice_name_arr.
            if (advances.length > oneNoticeNameArray.length) {
                count = oneNoticeNameArray.length;
            } else {
                count = advances.length;
            }

            boolean isFirst = false;
            if (advances.length > 0) {
                // Sorting happens on the caller's array in place, so its order is ascending after
                // this call. Sorting also puts negative values first, and the cap above keeps the
                // smallest offsets.
                Arrays.sort(advances);
            }
            for (int i = 0; i < count; i++) {
                // A negative offset, which sorts first, writes the index 0 label and stops the
                // loop, so nothing else is appended.
                if (advances[i] < 0) {
                    text += oneNoticeNameArray[0] + "，";
                    break;
                } else if (advances[i] == 0) {
                    text += oneNoticeNameArray[1] + "，";
                } else if (advances[i] == 60 * 5) {
                    // The shared tiqian prefix is written once, before the first preset offset. So
                    // {3600, 300} becomes tiqian + min_5 + "，" + hour_1 + "，" before the last
                    // comma is trimmed. A 0 value adds the index 1 label without the prefix.
                    if (!isFirst) {
                        text += resources.getString(R.string.tiqian);
                        isFirst = true;
                    }
                    text += resources.getString(R.string.min_5) + "，";

                } else if (advances[i] == 60 * 15) {
                    if (!isFirst) {
                        text += resources.getString(R.string.tiqian);
                        isFirst = true;
                    }
                    text += resources.getString(R.string.min_15) + "，";

                } else if (advances[i] == 60 * 30) {
                    if (!isFirst) {
                        text += resources.getString(R.string.tiqian);
                        isFirst = true;
                    }
                    text += resources.getString(R.string.min_30) + "，";

                } else if (advances[i] == 60 * 60) {
                    if (!isFirst) {
                        text += resources.getString(R.string.tiqian);
                        isFirst = true;
                    }
                    text += resources.getString(R.string.hour_1) + "，";

                } else if (advances[i] == 60 * 60 * 24) {
                    if (!isFirst) {
                        text += resources.getString(R.string.tiqian);
                        isFirst = true;
                    }
                    text += resources.getString(R.string.day_1) + "，";
                } else if (advances[i] == 60 * 60 * 24 * 2) {
                    if (!isFirst) {
                        text += resources.getString(R.string.tiqian);
                        isFirst = true;
                    }
                    text += resources.getString(R.string.day_2) + "，";
                } else if (advances[i] == 60 * 60 * 24 * 3) {
                    if (!isFirst) {
                        text += resources.getString(R.string.tiqian);
                        isFirst = true;
                    }
                    text += resources.getString(R.string.day_3) + "，";
                }
            }
            // If nothing matched, as with an empty array or only custom offsets, the index 1 label
            // is returned; otherwise the single trailing comma is removed.
            if (TextUtils.isEmpty(text)) {
                text = oneNoticeNameArray[1];
            } else {
                text = text.substring(0, text.length() - 1);
            }
        } catch (Exception e) {
            // Any exception during the lookup, such as one caused by a null array, yields an empty
            // string.
            text = "";
        }

        return text;
    }

    /**
     * Labels a single timed offset in seconds using the same nine positions as toReminderFlags and
     * toAdvanceMillis. Negative is at 0 and 0 is at 1, then 5, 15 and 30 minutes, 1 hour, and 1, 2
     * and 3 days fill positions 2 to 8. Any other value is passed to formatAdvance.
     */
    public static String getNoticeText(long advance) {
        String text = "";
        String[] oneNoticeNameArray = resources.getStringArray(R.array.notice_name_arr);
        if (advance < 0) {
            text = oneNoticeNameArray[0];
        } else if (advance == 0) {
            text = oneNoticeNameArray[1];
        } else if (advance == 60 * 5) {
            text = oneNoticeNameArray[2];
        } else if (advance == 60 * 15) {
            text = oneNoticeNameArray[3];
        } else if (advance == 60 * 30) {
            text = oneNoticeNameArray[4];
        } else if (advance == 60 * 60) {
            text = oneNoticeNameArray[5];
        } else if (advance == 60 * 60 * 24) {
            text = oneNoticeNameArray[6];
        } else if (advance == 60 * 60 * 24 * 2) {
            text = oneNoticeNameArray[7];
        } else if (advance == 60 * 60 * 24 * 3) {
            text = oneNoticeNameArray[8];
        } else {
            //自定义
            text = formatAdvance(advance);
        }

        return text;
    }

    public static String formatAdvance(long mAdvance) {
        String text = "";
        // Works in seconds with integer division and uses literal Chinese text rather than
        // resources. At a day or more it shows days plus leftover whole hours and drops minutes:
        // 90000 gives 1 day and 1 hour, while 86460 has a nonzero remainder under an hour and so
        // shows "0小时".
        if (mAdvance >= 60 * 60 * 24) {
            text = "提前" + (mAdvance / (60 * 60 * 24)) + "天" + (mAdvance % (60 * 60 * 24) == 0 ? "" : (mAdvance % (60 * 60 * 24) / (60 * 60) + "小时"));
        } else if (mAdvance >= 60 * 60 && mAdvance < 60 * 60 * 24) {
            // Between one hour and one day it shows hours plus leftover minutes and drops seconds:
            // 5400 gives 1 hour 30 minutes.
            text = "提前" + (mAdvance / (60 * 60 )) + "小时" + (mAdvance % (60 * 60) == 0 ? "" : (mAdvance % (60 * 60) / 60 + "分钟"));
        } else if (mAdvance > 0) {
            // Below an hour only whole minutes remain, so 90 shows 1 minute and 30 shows 0
            // minutes.
            text = "提前" + (mAdvance / 60 ) + "分钟";
        } else {
            // Zero or a negative offset produces the no-reminder text.
            text = "不提醒";
        }
        return text;
    }

    /**
     * All-day records use the all-day label table. Timed records prefer the advances list and use
     * the single advance (seconds) only when that list is empty or when there is no dataBean.
     */
    public static String getReminderText(RecordItemBean itemBean) {
        // The numeric string is only a starting value; each branch below replaces it, so the
        // returned text always comes from one of the label methods. Timed records read
        // recordBean.advances, which must be non-null.
        String syncText = itemBean.advance + "";
        if (itemBean.recordBean != null) {
            if (itemBean.recordBean.is_allday == 1) {
                syncText = getAllDayAdvanceText(itemBean.advance);
            } else {
                if (itemBean.recordBean.advances.length > 0) {
                    syncText = getAdvanceText(itemBean.recordBean.advances);
                } else {
                    syncText = getNoticeText(itemBean.advance);
                }
            }
        } else {
            syncText = getNoticeText(itemBean.advance);
        }
        return syncText;
    }

    /**
     * 返回一共有多少项，对应位true表示选中
     */
    public static boolean[] toAllDayFlags(long advance) {
        // Six flags in the same order as getAllDayAdvanceText's labels; an offset not in that
        // table leaves all six false, so no option is marked as chosen.
        boolean[] items = { false, false, false, false, false, false };
        if (advance < 0) {
            items = new boolean[] { true, false, false, false, false, false };
        } else if (advance == 0) {
            items = new boolean[] { false, true, false, false, false, false };
        } else if (advance == 60 * 60 * 24) {
            items = new boolean[] { false, false, true, false, false, false };
        } else if (advance == 60 * 60 * 24 * 2) {
            items = new boolean[] { false, false, false, true, false, false };
        } else if (advance == 60 * 60 * 24 * 3) {
            items = new boolean[] { false, false, false, false, true, false };
        } else if (advance == 60 * 60 * 24 * 7) {
            items = new boolean[] { false, false, false, false, false, true };
        }
        return items;
    }

    /**
     * 返回一共有多少项，对应位true表示选中
     */
    public static boolean[] toReminderFlags(long[] advances, int lineType) {
        boolean[] items = { false, false, false, false, false, false, false, false, false };
        // With an empty list, lineType 0 preselects the index 0 option and any other lineType
        // preselects index 1; a non-empty list starts with all flags false.
        if (lineType == 0) {
            boolean noNotice = advances.length <= 0;
            items = new boolean[] { noNotice, false, false, false, false, false, false, false, false };
        } else {
            boolean withTime = advances.length <= 0;
            items = new boolean[] { false, withTime, false, false, false, false, false, false, false };
        }
        // Flags are set in list order, and the list is not sorted here, so matches seen before a
        // negative value stay set. The negative value sets flag 0 and ends the scan, and unmatched
        // offsets set nothing.
        for (int i = 0; i < advances.length; i++) {
            if (advances[i] < 0) {
                items[0] = true;
                break;
            } else if (advances[i] == 0) {
                items[1] = true;
            } else if (advances[i] == 60 * 5) {
                items[2] = true;
            } else if (advances[i] == 60 * 15) {
                items[3] = true;
            } else if (advances[i] == 60 * 30) {
                items[4] = true;
            } else if (advances[i] == 60 * 60) {
                items[5] = true;
            } else if (advances[i] == 60 * 60 * 24) {
                items[6] = true;
            } else if (advances[i] == 60 * 60 * 24 * 2) {
                items[7] = true;
            } else if (advances[i] == 60 * 60 * 24 * 3) {
                items[8] = true;
            }
        }
        return items;
    }

    public static String formatDateWithOffset(int year, int month, long advance, int myLineType) {
        Calendar calendar = Calendar.getInstance();
        String text = "";
        // Only a positive advance is shown, and it is read as an epoch time in milliseconds rather
        // than as an offset; zero or a negative value yields just the cycle text.
        if (advance > 0) {
            calendar.setTimeInMillis(advance);
            // myLineType 1 formats that instant as a Gregorian date with its year; any other value
            // converts it to a lunar date first. Both forms append "前".
            if (myLineType == 1) {
                text = formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH), true) + "前";
            } else {
                CnNongLiManager mCnNongLiManager = new CnNongLiManager();
                // calGongliToNongli takes the one-based Gregorian month, and its result is read as
                // the lunar {year, month, day}.
                long[] nongliArray = mCnNongLiManager.calGongliToNongli(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                text = formatDate((int) nongliArray[0], (int) nongliArray[1], (int) nongliArray[2], false) + "前";
            }
        }

        // The cycle text from UiUtils is appended in every case, including when no date was added.
        text += UiUtils.getCycleText(year, month);


        return text;
    }

    /**
     * 解析RRULE重复规则，以;为分隔符
     */
    public static void parseRecurrenceRule(String RRULE, CalendarEvent mRecordItemBean) {
        // Reads FREQ and BYDAY from an RRULE and writes cycle and cycleWeek on the event; an empty
        // or null rule changes nothing. cycleWeek is a seven-bit mask with Monday as 64, Tuesday
        // 32, Wednesday 16, Thursday 8, Friday 4, Saturday 2 and Sunday 1.
        if (TextUtils.isEmpty(RRULE))
            return;

        // Parts are matched with contains but cut by prefix length, so each part must begin
        // exactly with its key and "="; for example, "BYDAY=MO,WE" leaves "MO,WE".
        String[] params = RRULE.split(";");
        String freqContent = "";
        String byDayContent = "";
        for (String param : params) {
            if (param.contains("FREQ")) {
                freqContent = param.substring("FREQ=".length());
            } else if (param.contains("COUNT")) {
                // A non-numeric COUNT or INTERVAL value throws NumberFormatException out of this
                // method before any field on the event is set.
                int countContent = Integer.parseInt(param.substring("COUNT=".length()));
            } else if (param.contains("UNTIL")) {
                String untillContent = param.substring("UNTIL=".length());
            } else if (param.contains("INTERVAL")) {
                int intervalContent = Integer.parseInt(param.substring("INTERVAL=".length()));
            } else if (param.contains("BYDAY")) {
                byDayContent = param.substring("BYDAY=".length());
            }
        }

        // Daily repeats are stored as weekly (cycle 3) on all seven days (127). MONTHLY maps to 2
        // and YEARLY to 1, and any other FREQ leaves both fields untouched.
        if ("DAILY".equals(freqContent)) {
            mRecordItemBean.cycle = 3;
            mRecordItemBean.cycleWeek = 127;
        } else if ("MONTHLY".equals(freqContent)) {
            mRecordItemBean.cycle = 2;
        } else if ("WEEKLY".equals(freqContent)) {
            mRecordItemBean.cycle = 3;
            if (!"".equals(byDayContent)) {
                if ("MO,TU,WE,TH,FR".equals(byDayContent)) {
                    // Common day lists take a fixed mask, written as a product whose value equals
                    // the sum of the per-day bits: Monday to Friday is 64+32+16+8+4 = 124. Other
                    // lists go through weekdaysToMask.
                    mRecordItemBean.cycleWeek = 31 * 4;// 124
                } else if ("MO,WE,FR".equals(byDayContent)) {
                    mRecordItemBean.cycleWeek = 21 * 4;// 84

                } else if ("TU,TH".equals(byDayContent)) {
                    mRecordItemBean.cycleWeek = 10 * 4;// 40

                } else if ("SU,MO,TU,WE,TH,FR,SA".equals(byDayContent)) {
                    mRecordItemBean.cycleWeek = 127;
                } else {
                    mRecordItemBean.cycleWeek = weekdaysToMask(byDayContent);
                }
            } else {
                // Without BYDAY, the event repeats on the weekday of its start date. Subtracting
                // one makes 0 mean Sunday, as the case labels show, and an out-of-range result
                // leaves cycleWeek unchanged.
                int firstDayOfWeek = UiUtils.getDayOfWeek(mRecordItemBean.syear, mRecordItemBean.smonth, mRecordItemBean.sdate) - 1;
                switch (firstDayOfWeek) {
                    case 0:// 星期天
                        mRecordItemBean.cycleWeek = 1;
                        break;
                    case 1:// 星期一
                        mRecordItemBean.cycleWeek = 1 << 6;
                        break;
                    case 2:// 星期二
                        mRecordItemBean.cycleWeek = 1 << 5;
                        break;
                    case 3:// 星期三
                        mRecordItemBean.cycleWeek = 1 << 4;
                        break;
                    case 4:// 星期四
                        mRecordItemBean.cycleWeek = 1 << 3;
                        break;
                    case 5:// 星期五
                        mRecordItemBean.cycleWeek = 1 << 2;
                        break;
                    case 6:// 星期六
                        mRecordItemBean.cycleWeek = 1 << 1;
                        break;
                }
            }

        } else if ("YEARLY".equals(freqContent)) {
            mRecordItemBean.cycle = 1;
        }
    }

    /**
     * Marks each recognised two-letter day in slots ordered Monday to Sunday. Tokens must be exact
     * and upper case; unknown ones are ignored, and duplicates count once because they fill the
     * same slot.
     */
    private static int weekdaysToMask(String byDayContent) {

        // mo,tu,we,th,fr,sa,su
        int shortshiftNumber = 6 - 1;
        String bydays[] = byDayContent.split(",");
        String[] flags = new String[7];
        for (String dayStr : bydays) {
            if ("MO".equals(dayStr)) {
                flags[0] = "MO";
            } else if ("TU".equals(dayStr)) {
                flags[1] = "TU";
            } else if ("WE".equals(dayStr)) {
                flags[2] = "WE";
            } else if ("TH".equals(dayStr)) {
                flags[3] = "TH";
            } else if ("FR".equals(dayStr)) {
                flags[4] = "FR";
            } else if ("SA".equals(dayStr)) {
                flags[5] = "SA";
            } else if ("SU".equals(dayStr)) {
                flags[6] = "SU";
            }
        }
        int total = 0;// 换算后的值

        // shortshiftNumber starts at 5 and drops by one per slot, giving 2 << 5 = 64 for Monday
        // down to 2 << 0 = 2 for Saturday. Sunday's shift is then -1, so it adds 1 instead.
        // "MO,SA" gives 64 + 2 = 66, the same layout parseRecurrenceRule uses.
        for (int i = 0; i < flags.length; i++) {
            if (flags[i] == null || "".equals(flags)) {

                /* nothing happens */
            } else {
                if (shortshiftNumber >= 0) {
                    total += 2 << shortshiftNumber;
                } else {
                    total += 1;
                }
            }
            shortshiftNumber--;

        }
        return total;
    }

    /**
     * 返回提醒时间列表
     */
    public static long[] toAdvanceMillis(boolean[] items) {
        long[] advances;
        // A checked index 0, meaning no reminder, overrides every other choice and gives an empty
        // list.
        if (items[0]) {
            advances = new long[0];
        } else {
            // The values are seconds in the same nine positions as getNoticeText's labels; items
            // must have at most nine entries or the lookup goes out of bounds.
            long[] advanceArray = { -1, 0, 60 * 5, 60 * 15, 60 * 30, 60 * 60, 60 * 60 * 24, 60 * 60 * 24 * 2,
                    60 * 60 * 24 * 3 };
            // A first pass counts the checked items so the result array has the exact size. The
            // second pass copies their values in index order, so items checked at 1 and 5 give {0,
            // 3600}.
            int count = 0;
            for (int i = 0; i < items.length; i++) {
                if (items[i]) {
                    count++;
                }
            }
            advances = new long[count];
            int index = 0;
            for (int i = 0; i < items.length; i++) {
                if (items[i]) {
                    advances[index] = advanceArray[i];
                    index++;
                }
            }
        }

        return advances;
    }

    /**
     * 返回{标题, 内容, 地点}，图片路径加入imagePaths
     */
    public static String[] resolveNoteTitle(Context context, CalendarEvent calendarEvent, ArrayList<String> imagePaths) {
        int voiceCount = 0;
        int imageCount = 0;
        String placeName = "";
        // Parse errors are printed and ignored; counts and image paths gathered before the error
        // are kept, so imagePaths may be partly filled.
        try {
            if (!TextUtils.isEmpty(calendarEvent.data)) {
                JSONObject json = new JSONObject(calendarEvent.data);

                // A place's name wins; its address is used only when the name is missing or empty.
                JSONObject placeObject = json.optJSONObject("place");
                if (placeObject != null) {
                    placeName = placeObject.optString("name", "");
                    if (TextUtils.isEmpty(placeName)) {
                        placeName = placeObject.optString("address", "");
                    }
                }

                JSONArray medias = json.optJSONArray("medias");
                if (medias != null) {
                    for (int i = 0, n = medias.length(); i < n; i++) {
                        JSONObject media = medias.optJSONObject(i);
                        if (media == null) {
                            continue;
                        }
                        // Media marked with action "D" are skipped and count toward nothing.
                        String action = media.optString("action");
                        if (TextUtils.equals(action, "D")) {
                            continue;
                        }

                        // A missing type counts as an image (1). Images add their path, possibly
                        // empty, to imagePaths when a list is given; voice entries (2) are only
                        // counted, and other types are ignored.
                        int type = media.optInt("type", 1);
                        switch (type) {
                            case 1:
                                if (imagePaths != null) {
                                    imagePaths.add(media.optString("path", ""));
                                }
                                imageCount++;
                                break;
                            case 2:
                                voiceCount++;
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String title = calendarEvent.title;
        String content = calendarEvent.note;
        // With no title, the note becomes a one-line title and content is cleared so the text is
        // not returned twice; calendarEvent.note must then be non-null.
        if (TextUtils.isEmpty(title)) {
            title = calendarEvent.note.replace("\n", " ");
            content = "";
        }

        // A blank title, such as one made only of spaces, is replaced by a generated one: the
        // subcategory name unless lineType is 1 or 8.
        if (TextUtils.isEmpty(title.trim())) {// 无标题无内容
            if (calendarEvent.lineType != 1
                    && calendarEvent.lineType != 8) {
                title = UiUtils.getSubCatName(context, calendarEvent.subCatId);
            } else {
                // For lineType 1 or 8, voice only gives voiceNote, images only give picNote, and
                // both or neither give notitleNote.
                if (voiceCount > 0 || imageCount <= 0) {
                    if (voiceCount > 0 && imageCount <= 0) {
                        title = context.getString(R.string.voiceNote);
                    } else {
                        title = context.getString(R.string.notitleNote);
                    }
                } else {
                    title = context.getString(R.string.picNote);
                }
            }
        }
        return new String[] { title, content, placeName };
    }

    public static String formatDateLabel(int mYear, int mMonth, int mDay, boolean mIsGongli, boolean showYear) {
        // Dates come from UiUtils as {year, month, day}. The day after tomorrow is computed as the
        // day following tomorrow, so month and year rollovers are left to getNextDay.
        final int[] current = UiUtils.getCurrentDate();
        final int[] tomorrow = UiUtils.getTomorrow();
        final int[] afterTomorrow = UiUtils.getNextDay(tomorrow[0], tomorrow[1], tomorrow[2]);

        String label;
        // The given numbers are compared directly with today, tomorrow and the day after tomorrow,
        // and a match returns the relative label whatever mIsGongli is.
        if (current[0] == mYear && current[1] == mMonth && current[2] == mDay) {
            label = ApplicationManager.appContext.getString(R.string.today);
        } else if (tomorrow[0] == mYear && tomorrow[1] == mMonth
                && tomorrow[2] == mDay) {
            label = ApplicationManager.appContext.getString(R.string.tomorrow);
        } else if (afterTomorrow[0] == mYear && afterTomorrow[1] == mMonth
                && afterTomorrow[2] == mDay) {
            label = ApplicationManager.appContext.getString(R.string.thedayaftertomorrow);
        } else {
            // A date in the current year is passed on with year 0, so formatDate shows only the
            // month and day.
            if (mYear == current[0]) {
                mYear = 0;
            }

            label = NotebookTextUtil.formatDate(mYear, mMonth, mDay, mIsGongli, showYear);
        }
        return label;
    }

    public static String formatTime(int hour, int minute) {
        // Hour and minute each go through formatTwoDigits and are joined by a colon; no range
        // check is made.
        String label = UiUtils.formatTwoDigits(hour) + ":" + UiUtils.formatTwoDigits(minute);
        return label;
    }
}
