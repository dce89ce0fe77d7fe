/*
 * Holds one recommended app as read from a server JSON object: its id, key, title, package, icon,
 * action URL, banner, size, descriptions, images and version. Two readers fill the same fields
 * from the same keys. fromJson takes JSON text and reads "images" as a single string. parseJson
 * takes an already parsed object and joins an "images" array into one comma-separated string.
 * Neither reader touches the other public fields, such as downloadUrl or packageName.
 */
package cn.ralvitor.ecalendar.bean;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件推荐
 */

public class AppAdBean {
    // Members the screens and loaders read and write on this bean.
    public String description = "";
    public String downloadUrl = "";
    public String iconUrl = "";
    public String imageUrl = "";
    public String imageUrls = "";
    public String packageName = "";
    public String peopleDesc = "";
    public String shortDesc = "";
    public String sizeDesc = "";
    public int versionCode;
    public int id;
    public String key = "", title = "", pkg = "", icon = "", actionUrl = "", banner = "", size = ""
            , desc = "", details = "", images = "", verName = "";
    public int verCode = 0;

    /**
     * Null or empty text does nothing. Each absent key resets its field to "" or 0, so a call
     * overwrites the whole set. If the text is not valid JSON or a value has the wrong type, the
     * exception is printed, and fields assigned before it keep their new values.
     */
    public void fromJson(String jStr) {
        if (!TextUtils.isEmpty(jStr)) {
            try {
                JSONObject json = new JSONObject(jStr);
                id = json.has("id") ? json.getInt("id") : 0;
                key = json.has("key") ? json.getString("key") : "";
                title = json.has("title") ? json.getString("title") : "";
                pkg = json.has("pkg") ? json.getString("pkg") : "";
                icon = json.has("icon") ? json.getString("icon") : "";
                actionUrl = json.has("actionUrl") ? json.getString("actionUrl") : "";
                banner = json.has("banner") ? json.getString("banner") : "";
                size = json.has("size") ? json.getString("size") : "";
                desc = json.has("desc") ? json.getString("desc") : "";
                details = json.has("details") ? json.getString("details") : "";
                images = json.has("images") ? json.getString("images") : "";
                verName = json.has("vername") ? json.getString("vername") : "";
                verCode = json.has("vercode") ? json.getInt("vercode") : 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when jObj is null. Every exception is swallowed without a trace, so a bad value
     * stops the read at that field and leaves the later fields as they were before the call.
     */
    public void parseJson(Context context, JSONObject jObj) {
        try {
            if (jObj != null) {
                id = jObj.has("id") ? jObj.getInt("id") : 0;
                key = jObj.has("key") ? jObj.getString("key") : "";
                title = jObj.has("title") ? jObj.getString("title") : "";
                pkg = jObj.has("pkg") ? jObj.getString("pkg") : "";
                icon = jObj.has("icon") ? jObj.getString("icon") : "";
                actionUrl = jObj.has("actionUrl") ? jObj.getString("actionUrl") : "";
                banner = jObj.has("banner") ? jObj.getString("banner") : "";
                size = jObj.has("size") ? jObj.getString("size") : "";
                desc = jObj.has("desc") ? jObj.getString("desc") : "";
                details = jObj.has("details") ? jObj.getString("details") : "";
                // An array such as ["a.png", "b.png"] becomes "a.png,b.png" and an empty array
                // gives "". A value that is not an array throws and ends the read.
                if (jObj.has("images")) {
                    JSONArray imgArr = jObj.getJSONArray("images");
                    StringBuffer sb = new StringBuffer();
                    int len = imgArr.length();
                    for (int i = 0; i < len; i++) {
                        if (i > 0) {
                            sb.append(",");
                        }
                        sb.append(imgArr.getString(i));
                    }
                    images = sb.toString();
                } else {
                    images = "";
                }
                verName = jObj.has("vername") ? jObj.getString("vername") : "";
                // vercode is fetched as text and then parsed, so both 12 and "12" give 12. "1.2"
                // throws NumberFormatException, which leaves verCode unchanged.
                verCode = jObj.has("vercode") ? Integer.parseInt(jObj.getString("vercode")) : 0;
            }
        } catch (Exception e) {
        }
    }
}
