/*
 * Builds a festival description from one JSON object: a title, a list of title/value tags parsed
 * by FestivalTag, and a list of detail text lines.
 */
package cn.ralvitor.ecalendar.tools.notice.festival;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FestivalInfo {
    public String title = "";
    public ArrayList<FestivalTag> tags = new ArrayList<>();
    public ArrayList<String> details = new ArrayList<>();

    /**
     * Returns null only when jo is null. Any other object yields an instance, and missing keys
     * leave the title empty and both lists empty.
     */
    public static FestivalInfo parse(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        FestivalInfo i = new FestivalInfo();
        i.title = jo.optString("title");
        JSONArray array = jo.optJSONArray("tags");
        if (array != null) {
            for (int j = 0; j < array.length(); j++) {
                // Elements that are not objects come back null from optJSONObject, so
                // FestivalTag.parse returns null and they are dropped.
                FestivalTag t = FestivalTag.parse(array.optJSONObject(j));
                if (t != null) {
                    i.tags.add(t);
                }
            }
        }
        // Reads the singular key "detail" and skips empty strings, so ["a","","b"] gives two
        // lines.
        array = jo.optJSONArray("detail");
        if (array != null) {
            for (int j = 0; j < array.length(); j++) {
                if (!TextUtils.isEmpty(array.optString(j))) {
                    i.details.add(array.optString(j));
                }
            }
        }
        return i;
    }
}
