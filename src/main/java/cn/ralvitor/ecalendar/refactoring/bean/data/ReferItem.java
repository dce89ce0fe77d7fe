/*
 * Serializes a reference record of seven string fields to a JSON object and restores it from a
 * JSON string, with each field stored under its own name, so one method's output round-trips
 * through the other.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferItem {
    public String ref_type = "";
    public String ref_user_id = "";
    public String ref_data_id = "";
    public String name = "";
    public String url = "";
    public String postid = "";
    public String picurl = "";
    public JSONObject getDataJSONObject() {
        // A new object is built on each call, so later changes to it do not alter this instance's
        // fields.
        JSONObject referObject = new JSONObject();
        try {
            referObject.put("ref_type", ref_type);
            referObject.put("ref_user_id", ref_user_id);
            referObject.put("ref_data_id", ref_data_id);
            referObject.put("name", name);
            referObject.put("url", url);
            referObject.put("postid", postid);
            referObject.put("picurl", picurl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return referObject;
    }
    public void json2DataBean(String dataJsonStr) {
        // Empty or null input is ignored; unparseable text is caught and logged with the fields
        // left as they were; keys missing from valid JSON reset their fields to "".
        if (!TextUtils.isEmpty(dataJsonStr)) {
            try {
                JSONObject dataObject = new JSONObject(dataJsonStr);
                ref_type = dataObject.optString("ref_type");
                ref_user_id = dataObject.optString("ref_user_id");
                ref_data_id = dataObject.optString("ref_data_id");
                name = dataObject.optString("name");
                url = dataObject.optString("url");
                postid = dataObject.optString("postid");
                picurl = dataObject.optString("picurl");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
