package cn.ralvitor.ecalendar.tools.life.topic.model;

import org.json.JSONObject;

/** One choice of a topic's vote: its share of the votes ("0.35"), and whether the user chose it. */
public class VoteOption {
    public String id = "";
    public String title = "";
    public String imageUrl = "";
    public String percent = "0";
    public int peopleCount;
    public int voted;

    public static VoteOption fromJson(JSONObject jo) {
        VoteOption o = new VoteOption();
        o.id = jo.optString("id");
        o.title = jo.optString("title");
        o.imageUrl = jo.optString("img");
        o.percent = jo.optString("percent", "0");
        o.peopleCount = jo.optInt("people");
        o.voted = jo.optInt("voted");
        return o;
    }
}
