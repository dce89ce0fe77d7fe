/*
 * Reads the settings for two tabs, discovery and read, from a JSON object into TabConfig
 * instances. parseJson creates a TabConfig only for a key that is present, so an absent tab stays
 * null. Each TabConfig clamps its values to the allowed choices, and parseJson then fills an empty
 * title from the app's string resources.
 */
package cn.ralvitor.ecalendar.bean;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 生活和阅读tab配置文件
 */

public class LifeTabConfig {
    public TabConfig discovery = null;
    public TabConfig read = null;
    /**
     * Any exception, including one thrown inside a TabConfig read, is printed and stops the parse,
     * so read may stay null after discovery has been set.
     */
    public void parseJson(Context context, JSONObject entityObj) {
        try {
            if (entityObj != null) {
                if(entityObj.has("discovery")){
                    discovery = new TabConfig();
                    discovery.fromJson(entityObj.optJSONObject("discovery"));
                    if(TextUtils.isEmpty(discovery.title)){
                        discovery.title = context.getString(R.string.life_posts_find);
                    }
                }
                if(entityObj.has("read")){
                    read = new TabConfig();
                    read.fromJson(entityObj.optJSONObject("read"));
                    if(TextUtils.isEmpty(read.title)){
                        read.title = context.getString(R.string.read);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public class TabConfig {
        public String title = "";
        public int localNum = 0;
        public int shape = 1;
        public String value = "";
        public long updateInterval = 0;
        public ArrayList<Integer> novelPos = new ArrayList<Integer>();

        public void fromJson(JSONObject jsonObject) {
            if (jsonObject != null) {
                title = jsonObject.optString("title", "");
                localNum = jsonObject.optInt("local_num", 2);
                // Only 2 and 3 are kept; 4 or a missing key both give 2.
                if(localNum != 2 && localNum != 3){
                    localNum = 2;
                }
                if(jsonObject.has("reminder_attr")){
                    JSONObject attr = jsonObject.optJSONObject("reminder_attr");
                    // attr is null when reminder_attr is not an object, and this call then throws;
                    // parseJson's catch ends the whole parse.
                    shape = attr.optInt("shape", 1);
                    if(shape != 1 && shape != 2 && shape != 3 && shape != 4){
                        shape = 1;
                    }
                    value = attr.optString("value", "");
                }
                // The fallback is three hours in milliseconds, 10,800,000.
                updateInterval = jsonObject.optLong("update_interval", 3 * 60 * 60 * 1000);
                if(jsonObject.has("novel_pos")){
                    JSONArray array = jsonObject.optJSONArray("novel_pos");
                    // An absent or empty array leaves novelPos as it was.
                    if(array != null && array.length() > 0){
                        novelPos.clear();
                        for (int i = 0; i < array.length(); i++) {
                            novelPos.add(array.optInt(i));
                        }
                    }
                }
            }
        }
    }
}
