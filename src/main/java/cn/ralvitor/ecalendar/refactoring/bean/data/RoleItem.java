/*
 * Stores a role record of two int and three string fields and converts it to and from JSON under
 * matching key names.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleItem {
    public int relation = 0;
    public String phone = "";
    public String sign = "";
    public String relation_desc = "";
    /**
     * -1 is both the starting value and the fallback when parsed JSON lacks a sex key, so absence
     * means the same thing on both paths.
     */
    public int sex = -1;

    public JSONObject getDataJSONObject() {
        JSONObject dataJSONObject = new JSONObject();
        try {
            dataJSONObject.put("relation", relation);
            dataJSONObject.put("phone", phone);
            dataJSONObject.put("sign", sign);
            dataJSONObject.put("relation_desc", relation_desc);
            dataJSONObject.put("sex", sex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataJSONObject;
    }

    public void json2DataBean(String dataJsonStr) {
        if (!TextUtils.isEmpty(dataJsonStr)) {
            try {
                JSONObject dataObject = new JSONObject(dataJsonStr);
                // optInt gives 0 when relation is missing or not numeric, matching the field's
                // initial value.
                relation = dataObject.optInt("relation");
                phone = dataObject.optString("phone");
                sign = dataObject.optString("sign");
                relation_desc = dataObject.optString("relation_desc");
                sex = dataObject.optInt("sex", -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
