/*
 * Holds one banner's title, links, key, display window and flags; parseJson copies them from a
 * JSON object and does nothing when the object is null.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONObject;

public class Banner {
    public String title = "",actionUrl = "",bannerUrl = "",key = "";
    public String startTime = "";
    public String stopTime = "";
    public boolean showAlways = false;
    public int bannerId;
    public int requireUserId = 0;
    public int isAnchor = 0;

    public void parseJson(JSONObject json) {
        if (json != null) {
            try {
                // Each opt call returns its type's default for a missing key ("" for text, 0,
                // false), so parsing resets any field the JSON lacks.
                title = json.optString("title");
                bannerId = json.optInt("id");
                actionUrl = json.optString("actionUrl");
                bannerUrl = json.optString("banner");
                key = json.optString("key");
                showAlways = json.optBoolean("isShowAlways");
                startTime = json.optString("startTime", "");
                stopTime = json.optString("stopTime", "");
                requireUserId = json.optInt("requireUserid", 0);
                isAnchor = json.optInt("is_anchor", 0);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
