/*
 * Models one notice's detail view. A JSON object is parsed into public fields, a RemindSetting
 * built from the time_setting string, and a list of AdItem entries built from the ads array.
 * parseJson should run once per instance, because ads are appended without clearing and a second
 * call duplicates them. Any exception inside the parse is swallowed, so fields read after the
 * failing step keep their previous values.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.data;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeInfo {
    public long id;
    public int type;
    public String img;
    public String timeText, actText;
    public String title;
    public String summary;
    public String introduction;
    public int ptcpCount;
    public String countText;
    public int times;
    public String loserCount;
    public int state;
    public int allowEdit;
    public String shareUrl;
    public long subTime;
    public long postId;
    public long taskStime;
    public long taskEtime;
    public int taskState;
    public long actionEtime;
    public long actionStime;
    public int period;
    public String actionType;
    public String clickUrl;
    public String bannerClickUrl;
    public String bannerShowText;
    public String bannerShowDesc;
    public int newChallenge;
    public ArrayList<AdItem> ads = new ArrayList<AdItem>();
    public RemindSetting remind = new RemindSetting();
    public JSONArray punchRecords;
    public long eachRoundActStime;
    public JSONObject contentModel;

    /**
     * Reads keys in a fixed order. Since the catch below swallows errors, a failure stops the
     * parse partway with earlier fields already set.
     */
    public void parseJson(JSONObject jo) {
        if (jo != null) {
            try {
                id = jo.optLong("id");
                type = jo.optInt("type");
                img = jo.optString("img");
                timeText = jo.optString("time_text");
                actText = jo.optString("act_text");
                title = jo.optString("title");
                summary = jo.optString("summary");
                introduction = jo.optString("introduction");
                ptcpCount = jo.optInt("ptcp_count");
                countText = jo.optString("count_text");
                times = jo.optInt("times");
                loserCount = jo.optString("loser_count");
                state = jo.optInt("state", 0);
                allowEdit = jo.optInt("allow_edit", 0);
                shareUrl = jo.optString("share_url");
                subTime = jo.optLong("sub_time");
                postId = jo.optLong("post_id");

                taskStime = jo.optLong("task_stime");
                taskEtime = jo.optLong("task_etime");
                taskState = jo.optInt("task_state");

                actionStime = jo.optLong("action_stime");
                eachRoundActStime = jo.optLong("each_round_act_stime");
                actionEtime = jo.optLong("action_etime");
                // Unlike NoticeActivity, a missing period gives 0 here.
                period = jo.optInt("period");
                actionType = jo.optString("action_type");
                clickUrl = jo.optString("click_url");
                bannerClickUrl = jo.optString("banner_click_url");
                bannerShowText = jo.optString("banner_show_text");
                bannerShowDesc = jo.optString("banner_show_desc");
                newChallenge = jo.optInt("new_challenge");
                punchRecords = jo.optJSONArray("punch_records");
                // Kept as a JSONObject, or null when absent, unlike AdItem, which stores the text.
                contentModel = jo.optJSONObject("content_model");

                // The reminder setting is a JSON string, not a nested object. If it fails to
                // parse, the throw skips the ads loop.
                String rs = jo.optString("time_setting");
                if (!TextUtils.isEmpty(rs)) {
                    remind.parseJson(new JSONObject(rs));
                }
                JSONArray ras = jo.optJSONArray("ads");

                if (ras != null && ras.length() > 0) {
                    for (int i = 0; i < ras.length(); i++) {
                        AdItem item = new AdItem();
                        // A non-object entry yields null, which AdItem.parseJson ignores. A blank
                        // item is still added, so the list length matches the array.
                        item.parseJson(ras.optJSONObject(i));
                        ads.add(item);
                    }
                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * One advertisement entry. content_model is stored as its JSON text, or an empty string when
     * absent, and a null input leaves every field at its default.
     */
    public static class AdItem {
        public long id;
        public String title;
        public String desc;
        public String icon;
        public String url;
        public String smallIcon;
        public String contentModel;

        public void parseJson(JSONObject jo) {
            if (jo != null) {
                try {
                    id = jo.optLong("id");
                    title = jo.optString("title");
                    desc = jo.optString("desc");
                    icon = jo.optString("icon");
                    url = jo.optString("url");
                    smallIcon = jo.optString("small_icon");
                    JSONObject jo1 = jo.optJSONObject("content_model");
                    contentModel = jo1 == null ? "" : "" + jo1;
                } catch (Exception e) {
                }
            }
        }
    }

}
