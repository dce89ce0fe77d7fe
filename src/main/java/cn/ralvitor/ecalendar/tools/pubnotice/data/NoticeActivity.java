/*
 * Fills a flat set of public fields for one activity from a JSON object, using org.json opt
 * getters so absent keys fall back to 0, empty strings or the stated defaults. Its nested
 * time_setting text is handed on to the embedded RemindSetting, and content_model is kept as text.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.data;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeActivity {
    public long id;
    public String title;
    public String img;
    public String desc;
    /**
     * Stays -1 until parsed, and parsing also yields -1 when ptcp_count is absent.
     */
    public int ptcpCount = -1;
    public String countDesc;
    public int state;
    public long subTime;
    public int type;
    public String timeText;
    public int times;
    public String actText;
    public int taskState;
    public String loserCount;
    public int period;
    public long actionStartTime;
    public String actionType;
    public String clickUrl;
    public String contentModel;
    public RemindSetting remind = new RemindSetting();
    public JSONArray punchRecords;

    public void parseJson(JSONObject jo) {
        if (jo != null) {
            try {
                id = jo.optLong("id");
                title = jo.optString("title");
                img = jo.optString("img");
                desc = jo.optString("desc");
                ptcpCount = jo.optInt("ptcp_count", -1);
                countDesc = jo.optString("count_desc");
                state = jo.optInt("state");
                subTime = jo.optLong("sub_time");
                type = jo.optInt("type");
                timeText = jo.optString("time_text");
                times = jo.optInt("times");
                actText = jo.optString("act_text");
                taskState = jo.optInt("task_state");
                loserCount = jo.optString("loser_count");
                // A missing period gives 21 rather than 0.
                period = jo.optInt("period", 21);
                actionStartTime = jo.optLong("action_start_time");
                actionType = jo.optString("action_type");
                clickUrl = jo.optString("click_url");
                punchRecords = jo.optJSONArray("punch_records");

                // time_setting arrives as a string that holds JSON. Malformed text throws here,
                // which skips content_model below and leaves it at its prior value.
                String rs = jo.optString("time_setting");
                if (!TextUtils.isEmpty(rs)) {
                    remind.parseJson(new JSONObject(rs));
                }
                JSONObject jo1 = jo.optJSONObject("content_model");
                // Stored as the object's JSON text, or an empty string when absent.
                contentModel = jo1 == null ? "" : "" + jo1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
