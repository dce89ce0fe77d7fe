/*
 * Wraps a single times string in a one-key JSON object and reads it back.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DataMoreTimesBean extends DataBaseBean {
    /**
     * Stored and sent as one opaque string, with no splitting or parsing here.
     */
    public String times = "";

    @Override
    public String getDataStr() {
        JSONObject data = new JSONObject();
        try {
            data.put("times", times);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    @Override
    public void json2DataBean(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                times = jsonObject.optString("times");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
