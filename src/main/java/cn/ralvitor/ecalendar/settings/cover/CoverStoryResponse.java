/*
 * Parses a JSON page of cover stories. Empty input returns null, and so does text that is not a
 * JSON object, because the exception fires before the response is created. Missing fields default
 * to 0 or an empty string. Entries in "data" that are not objects are skipped, so items may hold
 * fewer entries than the array has.
 */
package cn.ralvitor.ecalendar.settings.cover;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoverStoryResponse {
    public String desc;
    public int status;
    public int total;
    public int page;
    public ArrayList<CoverStoryItem> items = new ArrayList<>();
    
    public static CoverStoryResponse fromJson(String json) {
        if (TextUtils.isEmpty(json))
            return null;
        CoverStoryResponse response = null;
        try {
            JSONObject obj = new JSONObject(json);
            response = new CoverStoryResponse();
            response.desc = obj.optString("desc");
            response.status = obj.optInt("status");
            response.total = obj.optInt("total");
            response.page = obj.optInt("page");
            JSONArray data = obj.optJSONArray("data");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    CoverStoryItem item = CoverStoryItem.fromJson(data.optJSONObject(i));
                    if (item != null)
                        response.items.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
