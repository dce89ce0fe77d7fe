/*
 * Holds a date and time as five plain ints and turns them into a JSON object and back, with no
 * range checks or conversion.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DateItem {
    public int year = 0;
    /**
     * Passed through as stored. Nothing here defines whether counting starts at 0 or 1.
     */
    public int month = 0;
    public int date = 0;
    public int hour = 0;
    public int minute = 0;

    public JSONObject getDataJSONObject() {
        JSONObject data = new JSONObject();
        try {
            data.put("year", year);
            data.put("month", month);
            data.put("date", date);
            data.put("hour", hour);
            data.put("minute", minute);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * A missing key sets that field to 0. Empty input leaves all five unchanged.
     */
    public void json2DataBean(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                year = jsonObject.optInt("year");
                month = jsonObject.optInt("month");
                date = jsonObject.optInt("date");
                hour = jsonObject.optInt("hour");
                minute = jsonObject.optInt("minute");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
