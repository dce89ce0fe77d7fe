/*
 * Holds share details for a post. parseJson and toJson use the same four keys (image, title, desc,
 * link), so toJson's output can be parsed back. Fields start null; org.json's put with a null
 * value leaves the key out, so an unparsed ShareInfo gives an empty object.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

import org.json.JSONObject;

public class ShareInfo {
    public String imageUrl;
    public String title;
    public String description;
    public String link;

    public void parseJson(JSONObject json) {
        if (json != null) {
            try {
                imageUrl = json.optString("image");
                title = json.optString("title");
                description = json.optString("desc");
                link = json.optString("link");
            } catch (Exception e) {
            }
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("image", imageUrl);
            json.put("title", title);
            json.put("desc", description);
            json.put("link", link);
        } catch (Exception e) {
        }
        return json;
    }
}
