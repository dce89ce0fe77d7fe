package cn.ralvitor.ecalendar.tools.life.topic.model;

import org.json.JSONObject;

/** A topic of the life circle as the timeline sends it. */
public class TopicInfo {
    public int id;
    public String name = "";
    public String cover = "";
    public String description = "";
    public String url = "";
    // The circle the topic belongs to, if any; isCityCircle 1 for a city's circle.
    public String circleId = "";
    public String circleName = "";
    public int isCityCircle;
    public int replyCount;
    public boolean forbidden;

    /** The topic in a JSON object; null when there is no object. */
    public static TopicInfo fromJson(JSONObject jo) {
        if (jo == null) return null;
        TopicInfo t = new TopicInfo();
        t.id = jo.optInt("id");
        t.name = jo.optString("name");
        t.cover = jo.optString("cover");
        t.description = jo.optString("desc");
        t.url = jo.optString("url");
        t.circleId = jo.optString("circle_id");
        t.circleName = jo.optString("circle_name");
        t.isCityCircle = jo.optInt("is_city_circle");
        t.replyCount = jo.optInt("reply_count");
        t.forbidden = jo.optInt("forbidden") == 1;
        return t;
    }
}
