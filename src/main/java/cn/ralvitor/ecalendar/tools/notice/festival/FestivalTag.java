/*
 * Holds one title/value pair read from a JSON object; parse returns null for a null object and
 * empty strings for missing keys.
 */
package cn.ralvitor.ecalendar.tools.notice.festival;

import org.json.JSONObject;

public class FestivalTag {
    public String title = "";
    public String value = "";

    public static FestivalTag parse(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        FestivalTag t = new FestivalTag();
        t.title = jo.optString("title");
        t.value = jo.optString("value");
        return t;
    }
}
