/*
 * Describes one section of the feed: header attributes taken from a nested "attr" object, plus a
 * list of FeedItem built from the "items" array, each entry parsed by FeedItem.parseJson. notices,
 * order, extra and dateStr are not touched by parsing and are left for callers to fill.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeActivity;

public class FeedSection {
    public ArrayList<FeedItem> items = new ArrayList<FeedItem>();
    public String name = "";
    public int id = 0;
    public int layout = 0;
    public long timePoint = 0;
    public String icon = "";
    public String title = "";
    /**
     * This default survives only when "attr" is missing; an "attr" object without "title_color"
     * sets it to "".
     */
    public String titleColor = "#000000";
    public String titleIcon = "";
    public String actionType = "";
    public String clickUrl = "";
    public int hasMore = 0;
    public ArrayList<NoticeActivity> notices = new ArrayList<NoticeActivity>();
    public int order;
    public String extra = "";
    /** The day the section is shown for (yyyyMMdd), part of its stats position. */
    public String dateStr = "";


    /**
     * Missing keys become 0 or "". A null argument throws, and the exception is caught and
     * printed. The item list is cleared only when "items" holds at least one entry, so an empty or
     * missing array keeps the previous items.
     */
    public void parseJson(JSONObject jsonObject) {
        try {
            layout = jsonObject.optInt("layout");
            id = jsonObject.optInt("id");
            name = jsonObject.optString("name");
            timePoint = jsonObject.optLong("time_point");
            JSONObject attrJson = jsonObject.optJSONObject("attr");
            if(attrJson != null){
                icon = attrJson.optString("icon");
                title = attrJson.optString("title");
                titleColor = attrJson.optString("title_color");
                titleIcon = attrJson.optString("title_icon");
                actionType = attrJson.optString("action_type");
                clickUrl = attrJson.optString("click_url");
                hasMore = attrJson.optInt("has_more");
            }
            JSONArray itemsJson = jsonObject.optJSONArray("items");
            if(itemsJson != null && itemsJson.length() > 0){
                items.clear();
                for(int i = 0; i< itemsJson.length(); i++){
                    JSONObject itemJson = itemsJson.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so items may be shorter than
                    // the array.
                    if(itemJson != null){
                        FeedItem item = new FeedItem();
                        item.parseJson(itemJson);
                        if (item.actionType.equals("gdt")) {
                            items.add(item);
                        } else {
                            items.add(item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
