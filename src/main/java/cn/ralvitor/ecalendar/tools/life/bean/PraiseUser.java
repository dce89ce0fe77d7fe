/*
 * Holds one user from a post's praise list. parseJson ignores null and sets missing keys to "" or
 * 0.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

import org.json.JSONObject;

public class PraiseUser {
    public String userKey = "";
    public String nick = "";
    public String avatar = "";
    public long timestamp = 0;

    public void parseJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            userKey = jsonObject.optString("userKey");
            nick = jsonObject.optString("nick");
            avatar = jsonObject.optString("avatar");
            timestamp = jsonObject.optLong("timestamp");
        }
    }
}
