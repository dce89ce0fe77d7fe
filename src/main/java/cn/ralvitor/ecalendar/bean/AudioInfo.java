/*
 * Holds one media file attached to a note (path, name, size, server id, kind, edit action and
 * voice length) and turns it to and from JSON text. toJson and fromJson use the same keys, so a
 * value written by one is read back by the other. duration, remoteUrl, seconds, status and flag
 * are not part of that text.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记事的媒体
 */
public class AudioInfo {
    // Members the screens and loaders read and write on this bean.
    public String duration = "";
    public String remoteUrl = "";
    public int seconds;
    public String status = "";

    // 文件地址
    public String path = "";
    // 文件名
    public String name = "";
    // 文件大小
    public String size;
    // 文件在服务器上面对应的Id
    public String mediaId = "";
    // 1 图片 2 视频
    public int type = 1;
    public String action = "";
    //语音的时长
    public int length;
    // 1 when the editor has put the file in the note's text
    public int flag;

    public AudioInfo() {

    }

    public String toJson() {
        JSONObject jobject = new JSONObject();
        try {
            jobject.put("path", path);
            jobject.put("name", name);
            // size starts as null, and JSONObject.put with a null value leaves the key out.
            // fromJson then reads the missing key back as "".
            jobject.put("size", size);
            // The key is "mideaId" both here and in fromJson; the two must change together or
            // mediaId is lost on the round trip.
            jobject.put("mideaId", mediaId);
            jobject.put("type", type);
            jobject.put("action", action);
            jobject.put("length", length);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobject.toString();
    }

    public void fromJson(String jobj) {
        if (jobj != null && !jobj.equals("")) {
            try {
                JSONObject jobject = new JSONObject(jobj);
                this.path = (jobject.has("path")) ? jobject.getString("path") : "";
                this.name = (jobject.has("name")) ? jobject.getString("name") : "";
                this.size = (jobject.has("size")) ? jobject.getString("size") : "";
                this.mediaId = (jobject.has("mideaId")) ? jobject.getString("mideaId") : "";
                this.type = (jobject.has("type")) ? jobject.getInt("type") : 1;
                this.action = (jobject.has("action")) ? jobject.getString("action") : "";
                this.length = (jobject.has("length")) ? jobject.optInt("length") : 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
