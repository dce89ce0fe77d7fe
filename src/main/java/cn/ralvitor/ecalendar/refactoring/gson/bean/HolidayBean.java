/*
 * Holds one day's holiday status and converts it to a JSON string with keys date and status and
 * back, so the output of getDataStr parses back to the same values.
 */
package cn.ralvitor.ecalendar.refactoring.gson.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class HolidayBean {
    public int date;// 20071001
    public int status = 0;// 0：未知/清空 1：假期（放假）2：调休（上班）

    public String getDataStr() {
        JSONObject holidayObject = new JSONObject();
        try {
            holidayObject.put("date", date);
            holidayObject.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return holidayObject.toString();
    }

    public static HolidayBean convert2DataBean(String holidayObjectStr) {
        // The bean exists before parsing starts, so text that fails to parse returns date 0 and
        // status 0 instead of null.
        HolidayBean data = new HolidayBean();
        try {
            JSONObject holidayObject = new JSONObject(holidayObjectStr);
            data.date = holidayObject.optInt("date");
            data.status = holidayObject.optInt("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
