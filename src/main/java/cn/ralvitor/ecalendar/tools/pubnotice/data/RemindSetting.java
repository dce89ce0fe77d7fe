/*
 * Holds a reminder schedule that is read from JSON, broken into per-entry date and time arrays,
 * and written back as JSON. parseJson reads the scalar settings first and then calls
 * setRemindTimes, which uses type to choose the pattern for each remind_time string and fills the
 * parallel years through seconds arrays. toJson rebuilds the strings from those arrays, not from
 * remindTimeStrings, so edits to the arrays are what get saved, while remindTimeStrings only sets
 * how many entries are written.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.data;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemindSetting {
    public int cal;
    public int type; // 0/4/5: yyyy-MM-dd, 1: MM-dd, 2: dd, 3: 仅时间
    public int remindWeek;
    public long aheadTime; // 提前时长
    public int interval;
    public long startTime; // 起始时间
    public long stopTime;  // 终止时间
    public JSONArray remindTimes;
    /**
     * Raw text of each remind_time entry, in array order. Its size is the entry count used by
     * setRemindTimes and toJson.
     */
    public ArrayList<String> remindTimeStrings = new ArrayList<>();

    /**
     * Parallel arrays indexed like remindTimeStrings. Fields the type's pattern lacks stay 0, for
     * example years for type 3.
     */
    public int[] years;
    public int[] months;
    public int[] days;
    public int[] hours;
    public int[] minutes;
    public int[] seconds;


    public void parseJson(JSONObject jo) {
        if (jo != null) {
            try {
                // A missing cal gives 1.
                cal = jo.optInt("cal", 1);
                type = jo.optInt("type");
                aheadTime = jo.optLong("ahead_time");
                startTime = jo.optLong("start_time", 0);
                stopTime = jo.optLong("stop_time", 0);
                // interval, remind_week and remind_time live under data. Without it, the arrays
                // are not rebuilt.
                JSONObject jo1 = jo.optJSONObject("data");
                if (jo1 != null) {
                    interval = jo1.optInt("interval");
                    String weekStr = jo1.optString("remind_week");
                    if (!TextUtils.isEmpty(weekStr)) {
                        remindWeek = UiUtils.parseRemindWeek(weekStr);
                    }
                    // Must follow reading type, because setRemindTimes picks its date pattern from
                    // it.
                    setRemindTimes(jo1.optJSONArray("remind_time"));
                }
            } catch (Exception e) {
            }
        }
    }

    public void setRemindTimes(JSONArray ras) {
        remindTimes = ras;
        // Cleared first so that a repeat call replaces the entries rather than appending to them.
        remindTimeStrings.clear();
        if (remindTimes != null && remindTimes.length() > 0) {
            for (int i = 0; i < remindTimes.length(); i++) {
                remindTimeStrings.add(remindTimes.optString(i));
            }
        }
        int size = remindTimeStrings.size();
        // With no entries, the arrays are not reallocated and keep whatever a prior call stored.
        // toJson still writes nothing, since it loops over remindTimeStrings.
        if (size != 0) {
            years = new int[size];
            months = new int[size];
            days = new int[size];
            hours = new int[size];
            minutes = new int[size];
            seconds = new int[size];

            for (int i = 0; i < size; i++) {
                try {
                    if (type == 0 || type == 4 || type == 5) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // parse sets the format's own Calendar, which getCalendar then exposes.
                        // For example, with type 3 the text 08:30:00 gives hours 8, minutes 30 and
                        // seconds 0.
                        format.parse(remindTimeStrings.get(i));
                        Calendar cd = format.getCalendar();
                        years[i] = cd.get(Calendar.YEAR);
                        // Calendar months run from 0, so 1 is added to store 1 to 12.
                        months[i] = cd.get(Calendar.MONTH) + 1;
                        days[i] = cd.get(Calendar.DAY_OF_MONTH);
                        hours[i] = cd.get(Calendar.HOUR_OF_DAY);
                        minutes[i] = cd.get(Calendar.MINUTE);
                        seconds[i] = cd.get(Calendar.SECOND);
                    } else if (type == 1) {
                        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
                        format.parse(remindTimeStrings.get(i));
                        Calendar cd = format.getCalendar();
                        months[i] = cd.get(Calendar.MONTH) + 1;
                        days[i] = cd.get(Calendar.DAY_OF_MONTH);
                        hours[i] = cd.get(Calendar.HOUR_OF_DAY);
                        minutes[i] = cd.get(Calendar.MINUTE);
                        seconds[i] = cd.get(Calendar.SECOND);
                    } else if (type == 2) {
                        SimpleDateFormat format = new SimpleDateFormat("dd HH:mm:ss");
                        format.parse(remindTimeStrings.get(i));
                        Calendar cd = format.getCalendar();
                        days[i] = cd.get(Calendar.DAY_OF_MONTH);
                        hours[i] = cd.get(Calendar.HOUR_OF_DAY);
                        minutes[i] = cd.get(Calendar.MINUTE);
                        seconds[i] = cd.get(Calendar.SECOND);
                    } else if (type == 3) {
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                        format.parse(remindTimeStrings.get(i));
                        Calendar cd = format.getCalendar();
                        hours[i] = cd.get(Calendar.HOUR_OF_DAY);
                        minutes[i] = cd.get(Calendar.MINUTE);
                        seconds[i] = cd.get(Calendar.SECOND);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    MLog.e("公众提醒 解析时间异常");
                }
            }
        }
    }

    /**
     * Wraps the schedule as a time_setting key whose value is JSON text, the same string form that
     * NoticeActivity and NoticeInfo feed back into parseJson.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONObject settingJson = new JSONObject();
        JSONObject data = new JSONObject();
        JSONArray rts = new JSONArray();
        // Reads the arrays at each index, so they must hold at least as many entries as
        // remindTimeStrings.
        for (int i = 0; i < remindTimeStrings.size(); i++) {
            if (type == 0 || type == 4 || type == 5) {
                rts.put((years[i] + "-" + UiUtils.formatTwoDigits(months[i]) + "-" + UiUtils.formatTwoDigits(days[i]) + " " + UiUtils.formatTwoDigits(hours[i]) + ":" + UiUtils.formatTwoDigits(minutes[i]) + ":" + UiUtils.formatTwoDigits(seconds[i])));
            } else if (type == 1) {
                rts.put((UiUtils.formatTwoDigits(months[i]) + "-" + UiUtils.formatTwoDigits(days[i])) + " " + (UiUtils.formatTwoDigits(hours[i]) + ":" + UiUtils.formatTwoDigits(minutes[i]) + ":" + UiUtils.formatTwoDigits(seconds[i])));
            } else if (type == 2) {
                rts.put((UiUtils.formatTwoDigits(days[i]) + " " + UiUtils.formatTwoDigits(hours[i]) + ":" + UiUtils.formatTwoDigits(minutes[i]) + ":" + UiUtils.formatTwoDigits(seconds[i])));
            } else if (type == 3) {
                rts.put(UiUtils.formatTwoDigits(hours[i]) + ":" + UiUtils.formatTwoDigits(minutes[i]) + ":" + UiUtils.formatTwoDigits(seconds[i]));
            }
        }

        try {
            data.put("remind_time", rts);
            // remind_week is written only for type 3, and interval only for types 4 and 5. Other
            // types drop them even if set.
            if (type == 3) {
                data.put("remind_week", UiUtils.formatRemindWeek(remindWeek));
            }
            if (type == 4 || type == 5) {
                data.put("interval", interval);
            }
            settingJson.put("cal", cal);
            settingJson.put("type", type);
            settingJson.put("data", data);
            // Zero or negative times are omitted, and parseJson reads them back as 0.
            if (aheadTime > 0) {
                settingJson.put("ahead_time", aheadTime);
            }
            if (startTime > 0) {
                settingJson.put("start_time", startTime);
            }
            if (stopTime > 0) {
                settingJson.put("stop_time", stopTime);
            }
            json.put("time_setting", settingJson + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
