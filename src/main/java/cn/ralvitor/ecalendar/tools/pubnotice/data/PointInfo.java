/*
 * Holds point totals, reward and round details for a user, read from a JSON object with opt
 * getters. A null object leaves every field at its default.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.data;

import org.json.JSONObject;

public class PointInfo {
    public long timestamp;
    public int totalPoint;
    public int todayPoint;
    public int tomorrowPoint;
    public int reward;
    public String rewardTxt;
    public int newChallenge;
    public String actText;
    public int peopleCount;
    public String title;
    public int times;
    public String loserCount;
    public String nickName;
    public String avatar;
    public String shareUrl;
    public long eachRoundActStime;
    public String countText;

    public void parseJson(JSONObject jo) {
        if (jo != null) {
            try {
                timestamp = jo.optLong("timestamp");
                totalPoint = jo.optInt("total_point");
                todayPoint = jo.optInt("today_point");
                tomorrowPoint = jo.optInt("tomorrow_point");
                // -1 when reward is absent, so callers can tell a missing reward from a reward of
                // 0.
                reward = jo.optInt("reward", -1);
                rewardTxt = jo.optString("reward_txt");
                // The explicit 0 default matches what optInt returns without one.
                newChallenge = jo.optInt("new_challenge", 0);
                actText = jo.optString("act_text");
                peopleCount = jo.optInt("people_count");
                title = jo.optString("title");
                times = jo.optInt("times");
                loserCount = jo.optString("loser_count");
                nickName = jo.optString("nick_name");
                avatar = jo.optString("avatar");
                shareUrl = jo.optString("share_url");
                eachRoundActStime = jo.optLong("each_round_act_stime");
                countText = jo.optString("count_text");
            } catch (Exception e) {

            }
        }
    }
}
