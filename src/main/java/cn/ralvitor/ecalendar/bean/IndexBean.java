/*
 * Holds one life index with name, value, detail, link, a second value and an extension string, and
 * converts it to and from JSON. icon and statsKey are not stored on their own; fromJson reads them
 * out of the JSON text held in ext.
 */
package cn.ralvitor.ecalendar.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexBean {
    public String name = "";// 名称
    public String value = "";// 值
    public String detail = "";// 描述
    public String link = "";// 详情链接
    public String valueV2 = "";
    public String icon = "";// ext中的字段
    public String ext = "";// 扩展字段
    public String statsKey = ""; // ext中的字段

    // 将实例保存为json串
    public String toJson() {
        // Only six keys are written; icon and statsKey come back through ext when fromJson runs.
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("value", value);
            json.put("detail", detail);
            json.put("link", link);
            json.put("valueV2", valueV2);
            json.put("ext", ext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    // 从json恢复实例
    public void fromJson(String data) {
        // A null or "" argument leaves every field as it was.
        if (data != null && !data.equals("")) {
            try {
                JSONObject json = new JSONObject(data);
                name = json.optString("name");
                value = json.optString("value");
                detail = json.optString("detail");
                link = json.optString("link");
                valueV2 = json.optString("valueV2");
                ext = json.optString("ext");
                // icon and statsKey change only when ext is non-empty. If ext is not a JSON
                // object, the exception is printed after the six plain fields are already set, and
                // icon and statsKey keep their old values.
                if (!TextUtils.isEmpty(ext)) {
                    JSONObject extrObj = new JSONObject(ext);
                    icon = extrObj.optString("icon");
                    statsKey = extrObj.optString("statsKey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
