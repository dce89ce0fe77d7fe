/*
 * Holds one media attachment and turns it into a JSON object and back. The owning beans use its
 * action to drop "D" entries when reading.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaItem {
    public String path ="";
    public String text = "";
    /**
     * Kept as a string, with no numeric parsing.
     */
    public String size = "";
    public String media_id = "";
    /**
     * Stored and sent as the raw int. Nothing in this class checks it against the listed codes.
     */
    public int type = 0;	//文件类型：0文本，1图片，2语音
    /**
     * The data beans that read media skip any item whose action is exactly "D".
     */
    public String action="";  //媒体的动作，A添加，U更新，D删除
    public String name = "";
    public int length=0;  //音频的播放时长，秒

    public JSONObject getDataJSONObject() {
        JSONObject data = new JSONObject();
        try {
            data.put("path", path);
            data.put("text", text);
            data.put("size", size);
            data.put("media_id", media_id);
            data.put("type", type);
            data.put("action", action);
            data.put("name", name);
            data.put("length", length);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void json2DataBean(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                path = jsonObject.optString("path");
                text = jsonObject.optString("text");
                size = jsonObject.optString("size");
                media_id = jsonObject.optString("media_id");
                type = jsonObject.optInt("type");
                action = jsonObject.optString("action");
                name = jsonObject.optString("name");
                // A missing or non-numeric length reads as 0.
                length = jsonObject.optInt("length", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
