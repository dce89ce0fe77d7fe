/*
 * Reads an id, title, image and description from a JSON object. A null object leaves every field
 * at its default, and absent keys give 0 or empty strings.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.data;

import org.json.JSONObject;

public class NoticeAd {
    public long id;
    public String title;
    public String img;
    public String desc;

    public void parseJson(JSONObject jo) {
        if (jo != null) {
            try {
                id = jo.optLong("id");
                title = jo.optString("title");
                img = jo.optString("img");
                desc = jo.optString("desc");
            } catch (Exception e) {
            }
        }
    }
}
