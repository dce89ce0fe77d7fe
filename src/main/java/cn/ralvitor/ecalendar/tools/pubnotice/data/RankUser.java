/*
 * Holds one leaderboard entry parsed from JSON and derives a display time from its timestamp.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.data;

import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.Calendar;

import org.json.JSONObject;

public class RankUser {
    public long uid;
    public String uname;
    public String avatar;
    public long timestamp;
    public int rank;
    public String rankDesc;
    public int totalPoint;
    public String timeText; //时间

    public void parseJson(JSONObject jo) {
        if (jo != null) {
            try {
                uid = jo.optLong("uid");
                uname = jo.optString("uname");
                avatar = jo.optString("avatar");
                timestamp = jo.optLong("timestamp");
                rank = jo.optInt("rank");
                rankDesc = jo.optString("rank_desc");
                totalPoint = jo.optInt("total_point");
                // timestamp is read as epoch milliseconds and split into hour and minute in the
                // device's default time zone. A missing timestamp gives 0, which formats as the
                // epoch instant rather than an empty text.
                Calendar cd = Calendar.getInstance();
                cd.setTimeInMillis(timestamp);
                timeText = UiUtils.formatTime(cd.get(Calendar.HOUR_OF_DAY), cd.get(Calendar.MINUTE));
            } catch (Exception e) {
            }
        }
    }
}
