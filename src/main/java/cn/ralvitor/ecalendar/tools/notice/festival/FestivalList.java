/*
 * Turns a JSON array string into a list of festival items. parse runs FestivalItem.parse on each
 * element and drops elements that are not objects. Each item holds a date string, a headline, a
 * link and the file URL of its first photo.
 */
package cn.ralvitor.ecalendar.tools.notice.festival;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FestivalList {
    ArrayList<FestivalItem> items = new ArrayList<>();

    /**
     * Returns null in three cases: an empty or null string, text that is not a JSON array (the
     * JSONException is printed), and an empty array. A non-empty array always yields a list, even
     * if no element parsed.
     */
    public static FestivalList parse(String json) {
        FestivalList f = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                if (array.length() > 0) {
                    f = new FestivalList();
                    for (int i = 0; i < array.length(); i++) {
                        FestivalItem item = FestivalItem.parse(array.optJSONObject(i));
                        if (item != null) {
                            f.items.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return f;
    }

    public static class FestivalItem {

        public String datetime = "";
        public String headline = "";
        public String photoUrl = "";
        public String url = "";

        public static FestivalItem parse(JSONObject jo) {
            if (jo == null) {
                return null;
            }
            FestivalItem i = new FestivalItem();
            i.datetime = jo.optString("datetime");
            i.headline = jo.optString("headline");
            JSONArray photos = jo.optJSONArray("photos");
            // Only the first photo is used. photoUrl stays empty when the array is absent or
            // empty, or when its first entry is not an object.
            if (photos != null && photos.length() > 0) {
                JSONObject photo = photos.optJSONObject(0);
                if (photo != null) {
                    i.photoUrl = photo.optString("file_url");
                }
            }
            i.url = jo.optString("url");
            return i;
        }
    }
}
