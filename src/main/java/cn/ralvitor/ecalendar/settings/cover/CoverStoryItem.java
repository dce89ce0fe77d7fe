/*
 * Holds one cover story read from a JSON object. fromJson returns null for null input and
 * otherwise fills each field with optLong or optString, so missing keys yield 0 or empty strings
 * instead of throwing.
 */
package cn.ralvitor.ecalendar.settings.cover;

import org.json.JSONObject;

public class CoverStoryItem {
    public long id;
    public String title = "";
    public String cover = "";
    public String timeText = "";
    public long displayTime;
    public String actionType = "";
    public String actionUrl="";
    public String contentModel="";

    public static CoverStoryItem fromJson(JSONObject json) {
        if (json == null)
            return null;
        CoverStoryItem item = new CoverStoryItem();
        item.id = json.optLong("id");
        item.cover = json.optString("cover");
        item.title = json.optString("title");
        item.timeText = json.optString("time_txt");
        item.displayTime = json.optLong("display_time");
        item.actionType = json.optString("action_type");
        item.actionUrl = json.optString("action_url");
        item.contentModel = json.optString("content_model");
        return item;
    }
}
