/*
 * Models one calendar item (title, note, dates, reminder settings and many list-layout fields) and
 * converts it to and from JSON. The s* fields hold the item's date and time. The text getters
 * treat them as solar when isNormal is 1 and otherwise pass them through CnNongLiManager as a
 * lunar date, creating a new manager on every call. setRemindTime derives the n* fields as the s*
 * time minus advance seconds. toJson and parseJson exchange only a fixed subset of fields, with
 * remindTime under the key "time". Construction reads weekday names through
 * ApplicationManager.appContext, which must therefore be set first, and clone yields a shallow
 * copy.
 */
package cn.ralvitor.ecalendar.bean;

import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarEvent implements Cloneable {

    /**
     * Seconds between the item time (s*) and the reminder time (n*), as setRemindTime stores them.
     */
    public long advance = 0;
    public long tx = 0;
    /**
     * Reminder date and time. setRemindTime makes these the s* time minus advance seconds, with a
     * 1-based month.
     */
    public int nyear, nmonth, ndate, nhour, nminute;
    /**
     * Item date and time with a 1-based month. The getters read these as solar when isNormal is 1
     * and as lunar otherwise.
     */
    public int syear, smonth, sdate, shour, sminute;
    /** The day a list or the calendar shows this item on (a yearly festival's next date, lunar for a lunar item), 0 when none. */
    public int originYear, originMonth, originDay;
    /**
     * parseJson also leaves -1 here when the JSON has no id key.
     */
    public int id = -1;
    public String sid = "";
    public int catId = -1;
    public int cycle = 0;
    public int star = 0;
    public int rank = 0;
    public boolean isCountdown = false;//是否倒计时
    public boolean isAlarm = false;
    public String reminderText = "";
    public boolean isLunar = false;//是否农历
    public int alarmType = 1;//提醒类型

    public boolean showInCalendar = true;
    public boolean showInList = true;

    public int sortOrder = 0;
    public int status = 0;

    public String extraStr = "";
    /**
     * Loaded once per instance from the app context, so constructing an event before that context
     * exists fails. getWeekDay indexes it 0 to 6 by DAY_OF_WEEK minus 1, so the array needs at
     * least seven entries, Sunday first.
     */
    private String[] weekdays = ApplicationManager.appContext.getResources().getStringArray(R.array.zhouX);
    public void onRingChanged(String ring){

    }
    public int isSyn = 0;
    public int cycleWeek = 0;
    public int offset = -1;
    public boolean isDone = false;

    public boolean isMerged = false;
    public boolean isSkipped = false;

    public boolean isHidden = false;
    public boolean isPrivate = false;
    public boolean isSynced = false;

    public int subCatId = 0;
    public int priority = 1;
    /**
     * 38 for a new event, but parseJson sets 0 when format_versioncode is missing, because optInt
     * falls back to 0.
     */
    public int formatVersionCode = 38;
    public long createdAt = 0;
    public boolean isLocal = false;
    public String subtitle = "";
    public String repeatRule = "";
    public String tag = "";
    /**
     * setRemindTime resets this to 5, and parseJson also uses 5 when the key is absent.
     */
    public int flag = 5;
    public int lineType = 1;
    public String title = "";
    public String content = "";
    public String note = "";
    public String location = "";
    /**
     * setRemindTime sets 2, but parseJson uses 0 when the key is absent.
     */
    public int isRing = 2;
    public String ring = "";
    /**
     * 1 selects the solar branch in getDateText, getLunarText and getWeekDay. parseJson uses 0
     * when the key is missing, which switches those getters to the lunar branch.
     */
    public int isNormal = 1;
    /**
     * Millisecond instant of the s* time as setRemindTime computes it; it is stored in JSON under
     * the key "time".
     */
    public long remindTime = 0;
    public int[] lunarParts;
    public String dateText;
    public String lunarName;
    public int lunarYear;
    public int lunarMonth;
    public int lunarDay;
    public int[] weekNames;
    public String extraTitle;
    public String otherData = "";
    public String data = "";
    /** Last change of the row (update_time). */
    public long updateTime = 0;
    /** An event of the phone's own calendar (RecordItemBean.systemCalendarBean holds it). */
    public boolean isSysCalendar = false;
    /** 0 the item's own list, 1 found by search. */
    public int fromType = 0;
    /** Key of preloaded data ("preLoadData_..."), empty for the user's own items. */
    public String dataKey = "";
    public boolean isReadOnly = false;
    public boolean isAllDay = false;
    /** 1 when the lunar date of the reminder (n* fields) lies in a leap month. */
    public int isLeap = 0;
    /** The day the item occurs on in a month view, with its stems and branches. */
    public int occurYear, occurMonth, occurDay;
    public String ganzhiYear = "", ganzhiMonth = "", ganzhiDay = "";
    /** Days from the start to this occurrence of a repeating item. */
    public int repeatDay = 0;
    /** Festival flags passed on from the festival lists. */
    public long extraLong = 0;
    public int isMts = 0;
    // How list screens lay the item out.
    public int itemType = 0;
    public int layoutType = 0;
    public int displayType = 0;
    public int displayFlag = 0;
    public int dividerFlag = 0;
    public int showType = 0;
    public int dataType = 0;
    public int timeMode = 0;
    public boolean showDivider = false;
    public boolean showBottomLine = false;
    public boolean isGroupTitle = false;
    public boolean isGroupContinued = false;
    public int groupIndex = 0;
    public int headerYear, headerMonth, headerDay, headerDate, headerFlag, headerState;
    public String headerLabel = "";
    public boolean isToday = false;
    public boolean isRecent = false;
    public boolean isRecord = false;
    public boolean isRecordItem = false;
    public boolean isPastRepeat = false;
    public boolean isFutureNotice = false;
    public boolean isAscending = false;
    public boolean isCustom = false;
    public boolean isMatched = false;
    public boolean isLoaded = false;
    public boolean selected = false;
    public int padding = 0;
    public int width = 0;
    public int colorIndex = 0;
    public int count = 0;
    public int level = 0;
    public int lunarLeap = 0;
    public int[] dateArray;
    public String lunarText = "";
    public String lunarDisplay = "";
    public String dateTimeText = "";
    public String timeText = "";
    public long createTime = 0;
    public String cat = "";
    public String extraText = "";
    public String summary = "";
    public String noteLabelName = "";
    public String rawTitle = "";
    public String originalTitle = "";
    public String ringPath = "";
    /** The next occurrence of a repeating item. */
    public int nextYear, nextMonth, nextDate, nextHour, nextMinute;
    /** The date a list groups the item under. */
    public int calYear, calMonth, calDate;
    public String description = "";
    public String extra = "";
    public String reminderTag = "";
    public CalendarEvent() {

    }

    /**
     * Schedules the item five minutes from now and places the reminder time seconds earlier. The
     * s* fields and remindTime take the new instant, and the n* fields take that instant minus
     * time. It then resets isRing, flag and isSyn to their initial values and stores time as
     * advance and cycle as given. Example: at 10:00 with time 600, s* becomes 10:05 and n* becomes
     * 09:55.
     */
    public void setRemindTime(long time, int cycle) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 5);
        syear = calendar.get(Calendar.YEAR);
        smonth = calendar.get(Calendar.MONTH) + 1;
        sdate = calendar.get(Calendar.DAY_OF_MONTH);
        shour = calendar.get(Calendar.HOUR_OF_DAY);
        sminute = calendar.get(Calendar.MINUTE);
        // This set leaves SECOND and MILLISECOND untouched, so remindTime keeps the current
        // seconds and milliseconds; it equals now plus exactly five minutes.
        calendar.set(syear, smonth - 1, sdate, shour, sminute);
        remindTime = calendar.getTimeInMillis();

        // The int cast requires time to fit in an int. Because time counts seconds, 600 moves the
        // calendar back ten minutes.
        calendar.add(Calendar.SECOND, (int) (-time));
        nyear = calendar.get(Calendar.YEAR);
        nmonth = calendar.get(Calendar.MONTH) + 1;
        ndate = calendar.get(Calendar.DAY_OF_MONTH);
        nhour = calendar.get(Calendar.HOUR_OF_DAY);
        nminute = calendar.get(Calendar.MINUTE);

        isRing = 2;
        advance = time;
        this.cycle = cycle;
        flag = 5;
        isSyn = 0;
    }

    /**
     * Built from shour and sminute only, whatever the isNormal value.
     */
    public String getTimeText() {
        return UiUtils.formatTime(shour, sminute);
    }

    /**
     * With isNormal 1, it joins syear, smonth and sdate as year-month-day. Otherwise it converts
     * those fields from lunar to solar first, so the text always shows a solar date.
     */
    public String getDateText() {
        String date;
        if (isNormal == 1) {
            date = syear + "-" + UiUtils.formatTwoDigits(smonth) + "-" + UiUtils.formatTwoDigits(sdate);
        } else {
            // Elements 0, 1 and 2 of the returned array are read as solar year, month and day.
            long[] gl = (new CnNongLiManager()).nongliToGongli(syear, smonth, sdate, false);
            date = ((int) gl[0]) + "-" + UiUtils.formatTwoDigits((int) gl[1]) + "-" + UiUtils.formatTwoDigits((int) gl[2]);
        }
        return date;
    }

    /**
     * Returns the lunar month and day names for the s* date. Element 1 and element 2 of
     * calGongliToNongli's result are 1-based and index lunarMonth and lunarDate after subtracting
     * 1.
     */
    public String getLunarText() {
        String lunar;
        if (isNormal == 1) {
            long l[] = (new CnNongLiManager()).calGongliToNongli(syear, smonth, sdate);
            // Only this solar branch checks element 6; when it is 1, the R.string.run text is
            // prepended before the month name.
            if (l[6] == 1) {
                lunar = ApplicationManager.appContext.getResources().getString(R.string.run)
                        + CnNongLiManager.lunarMonth[(int) (l[1] - 1)] + CnNongLiManager.lunarDate[(int) (l[2] - 1)];
            } else {
                lunar = CnNongLiManager.lunarMonth[(int) (l[1] - 1)] + CnNongLiManager.lunarDate[(int) (l[2] - 1)];
            }
        } else {
            // For a lunar item, the date goes to solar and back again, and this branch does not
            // add the run prefix.
            long[] gl = (new CnNongLiManager()).nongliToGongli(syear, smonth, sdate, false);
            long l[] = (new CnNongLiManager()).calGongliToNongli((int) gl[0], (int) gl[1], (int) gl[2]);
            lunar = CnNongLiManager.lunarMonth[(int) (l[1] - 1)] + CnNongLiManager.lunarDate[(int) (l[2] - 1)];
        }
        return lunar;
    }

    /**
     * The parameters shadow the n* fields of the same names. With isNormal 1 they give the date;
     * otherwise they are ignored, apart from the zero check, and the s* lunar date is converted
     * instead. The time of day comes from shour and sminute either way.
     */
    public String getWeekDay(int nyear, int nmonth, int ndate) {
        String weekday = "";
        Calendar calendar = Calendar.getInstance();
        // A zero year is treated as no date, so the method returns "" without touching the
        // calendar.
        if (nyear == 0)
            return weekday;
        if (isNormal == 1) {
            calendar.set(nyear, nmonth - 1, ndate, shour, sminute);
        } else {
            long[] gl = (new CnNongLiManager()).nongliToGongli(syear, smonth, sdate, false);
            calendar.set((int) gl[0], (int) gl[1] - 1, (int) gl[2], shour, sminute);
        }
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so each case picks weekdays[wd - 1]. Any other
        // value leaves "".
        int wd = calendar.get(Calendar.DAY_OF_WEEK);
        if (wd == 1) {
            weekday = weekdays[0];
        } else if (wd == 2) {
            weekday = weekdays[1];
        } else if (wd == 3) {
            weekday = weekdays[2];
        } else if (wd == 4) {
            weekday = weekdays[3];
        } else if (wd == 5) {
            weekday = weekdays[4];
        } else if (wd == 6) {
            weekday = weekdays[5];
        } else if (wd == 7) {
            weekday = weekdays[6];
        }
        return weekday;
    }

    /**
     * Writes the persisted subset of fields: identity, sync state, text, ring, both date sets,
     * repeat settings, data, time, sub category, format version and star. A failing put is caught,
     * so the text then holds only the keys added before the failure.
     */
    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("sid", sid);
            obj.put("flag", flag);
            obj.put("isSyn",isSyn);
            obj.put("tx", tx);

            obj.put("lineType", lineType);
            obj.put("title", title);
            obj.put("note", note);
            obj.put("catId", catId);
            obj.put("isRing", isRing);
            obj.put("ring", ring);
            obj.put("isNormal", isNormal);

            obj.put("syear", syear);
            obj.put("smonth", smonth);
            obj.put("sdate", sdate);
            obj.put("shour", shour);
            obj.put("sminute", sminute);

            obj.put("nyear", nyear);
            obj.put("nmonth", nmonth);
            obj.put("ndate", ndate);
            obj.put("nhour", nhour);
            obj.put("nminute", nminute);

            obj.put("advance", advance);
            obj.put("cycle", cycle);
            obj.put("cycleWeek", cycleWeek);
            obj.put("data", data);
            obj.put("otherData", otherData);
            // remindTime travels under the key "time", and parseJson reads it back from that key.
            obj.put("time", remindTime);
            // subCatId and formatVersionCode use the snake-case keys sub_catid and
            // format_versioncode.
            obj.put("sub_catid",subCatId);
            obj.put("format_versioncode", formatVersionCode);
            obj.put("star",star);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    /**
     * Reads the keys written by toJson into this object. A null or empty string leaves the object
     * unchanged.
     */
    public void parseJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                // Each missing key gets the value after the colon. For lineType (2), catId (0),
                // isRing (0) and isNormal (0) these differ from the field initializers.
                id = obj.has("id") ? obj.getInt("id") : -1;
                sid = obj.has("sid") ? obj.getString("sid") : "";
                flag = obj.has("flag") ? obj.getInt("flag") : 5;
                isSyn = obj.has("isSyn") ? obj.getInt("isSyn") : 0;
                tx = obj.has("tx") ? obj.getLong("tx") : 0;

                lineType = obj.has("lineType") ? obj.getInt("lineType") : 2;
                title = obj.has("title") ? obj.getString("title") : "";
                note = obj.has("note") ? obj.getString("note") : "";
                catId = obj.has("catId") ? obj.getInt("catId") : 0;
                isRing = obj.has("isRing") ? obj.getInt("isRing") : 0;
                ring = obj.has("ring") ? obj.getString("ring") : "";
                isNormal = obj.has("isNormal") ? obj.getInt("isNormal") : 0;

                syear = obj.has("syear") ? obj.getInt("syear") : 0;
                smonth = obj.has("smonth") ? obj.getInt("smonth") : 0;
                sdate = obj.has("sdate") ? obj.getInt("sdate") : 0;
                shour = obj.has("shour") ? obj.getInt("shour") : 0;
                sminute = obj.has("sminute") ? obj.getInt("sminute") : 0;

                nyear = obj.has("nyear") ? obj.getInt("nyear") : 0;
                nmonth = obj.has("nmonth") ? obj.getInt("nmonth") : 0;
                ndate = obj.has("ndate") ? obj.getInt("ndate") : 0;
                nhour = obj.has("nhour") ? obj.getInt("nhour") : 0;
                nminute = obj.has("nminute") ? obj.getInt("nminute") : 0;

                advance = obj.has("advance") ? obj.getLong("advance") : 0;
                cycle = obj.has("cycle") ? obj.getInt("cycle") : 0;
                cycleWeek = obj.has("cycleWeek") ? obj.getInt("cycleWeek") : 0;
                data = obj.has("data") ? obj.getString("data") : "";
                otherData = obj.has("otherData") ? obj.getString("otherData") : "";
                remindTime = obj.has("time") ? obj.getLong("time") : 0;

                // optInt gives 0 for missing sub_catid or format_versioncode. star has an explicit
                // default of 0.
                subCatId = obj.optInt("sub_catid");
                formatVersionCode = obj.optInt("format_versioncode");
                star = obj.optInt("star",0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts field into a JSON object under a key chosen by type (0 gives snoozeAtTime, 1 gives
     * shareUrl) and returns the text. Example: withJsonField("x", "", 1) returns {"shareUrl":"x"}.
     */
    public static String withJsonField(String field, String json, int type) {
        String key = "";
        switch (type) {
            case 0:
                key = "snoozeAtTime";
                break;
            case 1:
                key = "shareUrl";
                break;
            default:
                break;
        }
        // json must not be null, because trim is called on it directly. Text that is only
        // whitespace counts as empty and starts a fresh object.
        if (TextUtils.isEmpty(json.trim())) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(key, field);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // An existing value under the key is replaced, and all other keys are kept.
                jsonObject.put(key, field);
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                // Text that cannot be parsed yields "", so the caller gets back neither the
                // original text nor the new field.
                return "";
            }
        }
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            // Cannot throw here because the class implements Cloneable. The copy shares arrays
            // such as weekdays, lunarParts, weekNames and dateArray with the original instead of
            // copying them.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * @param repeatSchedule 是否判断重复类型的其他信息
     */
    public static boolean isSameEvent(CalendarEvent event1, CalendarEvent event2, boolean repeatSchedule) {
        // Two events match when title, note, syear, smonth and sdate are equal; hour and minute
        // are ignored. repeatSchedule also requires equal data. Both events and those strings must
        // be non-null, since equals is called on event1's values.
        boolean result = true;
        if (repeatSchedule) {
            if (!event1.title.equals(event2.title)
                    || event1.syear != event2.syear
                    || event1.smonth != event2.smonth
                    || event1.sdate != event2.sdate
                    || !event1.note.equals(event2.note)
            || !event1.data.equals(event2.data)) {
                result = false;
            }
        } else if (!event1.title.equals(event2.title)
                || event1.syear != event2.syear
                || event1.smonth != event2.smonth
                || event1.sdate != event2.sdate
                || !event1.note.equals(event2.note)) {
            result = false;
        }
        return result;
    }

}
