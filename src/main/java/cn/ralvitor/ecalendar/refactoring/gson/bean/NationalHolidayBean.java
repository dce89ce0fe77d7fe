/*
 * Parses one national holiday entry from a JSON string, reading keys date and name directly and
 * keys h, w and hn into fangjiaStr, tiaoxiuStr and totalDays; the other fields are left at null, 0
 * or false.
 */
package cn.ralvitor.ecalendar.refactoring.gson.bean;

import org.json.JSONObject;

public class NationalHolidayBean {
    public String date;
    public int y, m, d;
    public String name;
    public String weekStr;
    public String tiaoxiuStr;
    public String fangjiaStr;
    public String dateStr;
    public int totalDays; // 从第一天到最后一天 , 总天数
    public boolean ifInSameYear = false;

    public static NationalHolidayBean string2Bean(String holidayStr) {
        NationalHolidayBean holidayBean = new NationalHolidayBean();
        try {
            // If holidayStr fails to parse, the constructor throws before any assignment, so the
            // returned bean keeps every default value.
            JSONObject jsonObject = new JSONObject(holidayStr);
            holidayBean.date = jsonObject.optString("date");
            holidayBean.name = jsonObject.optString("name");
            holidayBean.fangjiaStr = jsonObject.optString("h");
            holidayBean.tiaoxiuStr = jsonObject.optString("w");
            holidayBean.totalDays = jsonObject.optInt("hn");
        } catch (Exception e) {
            // 解析失败时返回已填充部分字段的对象
        }
        return holidayBean;
    }
}
