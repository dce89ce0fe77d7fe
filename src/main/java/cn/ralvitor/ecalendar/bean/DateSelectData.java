/*
 * Holds a start and an end moment as separate year, month, day, hour and minute fields, plus the
 * isNormal and all-day flags, and stores them as flat JSON text. toJson and fromJson use the same
 * s_ and e_ keys, so a stored value reads back into the same fields.
 */
package cn.ralvitor.ecalendar.bean;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日期选择对象
 */
public class DateSelectData extends BaseBean {
    public int startYear, startMonth, startDate, startHour, startMinute;
    public int endYear, endMonth, endDate, endHour, endMinute;
    public boolean isAllDayTask = false;
    public int isNormal = 1;

    public DateSelectData() {
    }

    /**
     * The start parts are stored as passed. The end parts come from endTimeInMillis in the
     * device's default time zone, with the month shifted to count from 1: an end in January gives
     * endMonth 1.
     */
    public DateSelectData(int startYear, int startMonth, int startDate, int startHour, int startMinute, long endTimeInMillis, int isNormal, boolean isAllDayTask) {
        this.startYear = startYear;
        this.startMonth = startMonth;
        this.startDate = startDate;
        this.startHour = startHour;
        this.startMinute = startMinute;

        Calendar endC = Calendar.getInstance();
        endC.setTimeInMillis(endTimeInMillis);
        this.endYear = endC.get(Calendar.YEAR);
        this.endMonth = endC.get(Calendar.MONTH) + 1;
        this.endDate = endC.get(Calendar.DATE);
        this.endHour = endC.get(Calendar.HOUR_OF_DAY);
        this.endMinute = endC.get(Calendar.MINUTE);

        this.isNormal = isNormal;
        this.isAllDayTask = isAllDayTask;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("s_year", startYear);
            json.put("s_month", startMonth);
            json.put("s_date", startDate);
            json.put("s_hour", startHour);
            json.put("s_minute", startMinute);
            json.put("e_year", endYear);
            json.put("e_month", endMonth);
            json.put("e_date", endDate);
            json.put("e_hour", endHour);
            json.put("e_minute", endMinute);
            json.put("isNormal", isNormal);
            json.put("isAllDayTask", isAllDayTask);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Null or empty text is ignored. Every key is required: getInt and getBoolean throw on a
     * missing or wrongly typed value and the exception is printed. Fields read before the failure
     * keep their new values, while the rest keep their old ones.
     */
    public void fromJson(String jobj) {
        if (jobj != null && !jobj.equals("")) {
            try {
                JSONObject jobject = new JSONObject(jobj);
                this.startYear = jobject.getInt("s_year");
                this.startMonth = jobject.getInt("s_month");
                this.startDate = jobject.getInt("s_date");
                this.startHour = jobject.getInt("s_hour");
                this.startMinute = jobject.getInt("s_minute");
                this.endYear = jobject.getInt("e_year");
                this.endMonth = jobject.getInt("e_month");
                this.endDate = jobject.getInt("e_date");
                this.endHour = jobject.getInt("e_hour");
                this.endMinute = jobject.getInt("e_minute");
                this.isNormal = jobject.getInt("isNormal");
                this.isAllDayTask = jobject.getBoolean("isAllDayTask");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
