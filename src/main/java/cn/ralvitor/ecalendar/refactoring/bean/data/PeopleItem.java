/*
 * Holds one person's contact fields and turns them into a JSON object and back. It also has a
 * clear method that resets every field to its default.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PeopleItem{
    public String name="";
    public String icon="";
    public String phone="";
    public String email="";
    /**
     * Not written to or read from JSON, so it keeps its value through json2DataBean and is lost in
     * a round trip through getDataStr.
     */
    public long uid=0;

    public JSONObject getDataJSONObject() {
        JSONObject data = new JSONObject();
        try {
            data.put("name", name);
            data.put("icon", icon);
            data.put("phone", phone);
            data.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * A missing key sets that field to "". Empty input leaves all fields unchanged.
     */
    public void json2DataBean(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                name = jsonObject.optString("name");
                icon = jsonObject.optString("icon");
                phone = jsonObject.optString("phone");
                email = jsonObject.optString("email");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets every field, uid included, to its initial value.
     */
    public void clear() {
        name = "";
        icon = "";
        phone = "";
        email = "";
        uid = 0;
    }
}
