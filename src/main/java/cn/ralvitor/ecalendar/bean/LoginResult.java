/*
 * Reads a login reply into status and desc and, from its data part, the user id, access token,
 * binding flag and open id; it returns this so calls can be chained.
 */
package cn.ralvitor.ecalendar.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult extends BaseBean {
    // Members the screens and loaders read and write on this bean.
    public String bindStatus = "";
    public String resultCode = "";
    public String userId = "";
    public String status = "";
    public String desc = "";
    public String uid = "";
    public String accessToken = "";
    public String isSsyBinding = "";
    public String openId = "";

    /**
     * 解析 status、desc 以及 data 中的 uid、acctk、is_ssy_binding、openId
     */
    public LoginResult fromJson(String jStr) {
        try {
            JSONObject json = new JSONObject(jStr);
            status = json.optString("status");
            desc = json.optString("desc");
            // optString turns a nested data object into its JSON text, which is then parsed again,
            // so data may be either an object or a string holding one. A missing is_ssy_binding
            // reads as "1".
            String content = json.optString("data");
            if (!TextUtils.isEmpty(content)) {
                JSONObject jData = new JSONObject(content);
                uid = jData.optString("uid");
                accessToken = jData.optString("acctk");
                isSsyBinding = jData.optString("is_ssy_binding", "1");
                openId = jData.optString("openId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
}
