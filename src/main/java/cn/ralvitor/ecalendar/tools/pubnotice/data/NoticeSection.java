/*
 * Parses one section of a notice page: its id, name and layout, its items as NoticeActivity
 * objects, and display attributes from a nested attr object. Items whose id is in the caller's
 * joinActs list are marked as joined during parsing.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeSection {
    public long id;
    public int layout;
    public String icon;
    public String title;
    public String titleColor;
    public int hasMore;
    public String actionType;
    public String clickUrl;
    public String titleIcon, titleImg;
    public String name = "";
    public ArrayList<NoticeActivity> items = new ArrayList<>();

    /**
     * joinActs may be null or empty, in which case no item is changed.
     */
    public void parseJson(JSONObject jo, ArrayList<Long> joinActs) {
        if (jo != null) {
            try {
                id = jo.optLong("id");
                name = jo.optString("name");
                layout = jo.optInt("layout");
                JSONArray ias = jo.optJSONArray("items");

                if (ias != null && ias.length() > 0) {
                    for (int i = 0; i < ias.length(); i++) {
                        NoticeActivity item = new NoticeActivity();
                        item.parseJson(ias.optJSONObject(i));
                        // A joined item gets state 1 and one more participant. For example, with
                        // ptcp_count absent the count goes from -1 to 0.
                        if (joinActs != null && joinActs.size() > 0 && joinActs.contains(item.id)) {
                            item.state = 1;
                            item.ptcpCount += 1;
                        }
                        items.add(item);
                    }
                }
                // Without attr, the display fields keep their defaults.
                JSONObject jo1 = jo.optJSONObject("attr");
                if(jo1 != null){
                    icon = jo1.optString("icon");
                    title = jo1.optString("title");
                    titleIcon = jo1.optString("title_icon");
                    titleColor = jo1.optString("title_color");
                    titleImg = jo1.optString("title_img");
                    hasMore = jo1.optInt("has_more");
                    actionType = jo1.optString("action_type");
                    clickUrl = jo1.optString("click_url");
                }
            } catch (Exception e) {
            }
        }
    }
}
