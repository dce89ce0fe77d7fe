/*
 * Builds a festival entry from a JSON object, copying each field under its own key name, while
 * isMts comes from the caller and is never read from the JSON.
 */
package cn.ralvitor.ecalendar.refactoring.gson.bean;

import org.json.JSONObject;

public class FestivalBean {
    public String u = "";
    public String t = "";
    public String n = "";
    public int delta = 0;
    public String desc = "";
    public String fire = "";
    public int gl = 1;
    public int y = 0;
    public int m = 0;
    public int d = 0;
    public int pop = 1;
    public int cal = 1;
    public String details = "";
    public int isMts = 0;
    public String key = "";
    public String bg = "";

    public static FestivalBean convert2DataBean(JSONObject object, int isMts) {
        // A null object yields null rather than an empty bean, so callers must check the result.
        if (object == null) {
            return null;
        } else {
            FestivalBean festivalBean = new FestivalBean();
            festivalBean.isMts = isMts;
            festivalBean.u = object.optString("u");
            festivalBean.t = object.optString("t");
            festivalBean.n = object.optString("n");
            festivalBean.delta = object.optInt("delta");
            festivalBean.desc = object.optString("desc");
            festivalBean.fire = object.optString("fire");
            // optInt returns 0 for a missing key, so gl, pop and cal end up 0 rather than their
            // field defaults of 1 when the JSON omits them.
            festivalBean.gl = object.optInt("gl");
            festivalBean.y = object.optInt("y");
            festivalBean.m = object.optInt("m");
            festivalBean.d = object.optInt("d");
            festivalBean.pop = object.optInt("pop");
            festivalBean.cal = object.optInt("cal");
            festivalBean.details = object.optString("details");
            festivalBean.key = object.optString("key");
            festivalBean.bg = object.optString("bg");
            return festivalBean;
        }
    }
}
