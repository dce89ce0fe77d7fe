/*
 * Converts a place record of eight string fields to and from JSON using the same key names both
 * ways, so the object from getDataJSONObject, turned back into a string, restores the same values
 * through json2DataBean.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceItem {
    /**
     * Every field starts as the empty string, so serializing a fresh instance writes "" under each
     * key.
     */
    public String x = "";
    public String y = "";
    public String address = "";
    public String cityKey = "";
    public String name = "";
    public String icon = "";
    public String url = "";
    public String mapPicPath = "";
    public JSONObject getDataJSONObject() {
        JSONObject placeItemObject = new JSONObject();
        try {
            placeItemObject.put("x", x);
            placeItemObject.put("y", y);
            placeItemObject.put("address", address);
            placeItemObject.put("cityKey", cityKey);
            placeItemObject.put("name", name);
            placeItemObject.put("icon", icon);
            placeItemObject.put("url", url);
            placeItemObject.put("mapPicPath", mapPicPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return placeItemObject;
    }
    public void json2DataBean(String dataJsonStr) {
        // Null or empty input returns without touching the fields, and text that fails to parse
        // also leaves them unchanged because the constructor throws before any assignment; a key
        // absent from valid JSON resets its field to "".
        if (!TextUtils.isEmpty(dataJsonStr)) {
            try {
                JSONObject dataObject = new JSONObject(dataJsonStr);
                x = dataObject.optString("x");
                y = dataObject.optString("y");
                address = dataObject.optString("address");
                cityKey = dataObject.optString("cityKey");
                name = dataObject.optString("name");
                icon = dataObject.optString("icon");
                url = dataObject.optString("url");
                mapPicPath = dataObject.optString("mapPicPath");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
