package cn.ralvitor.ecalendar.manager;

import android.content.Context;

import org.json.JSONObject;

/**
 * Uploads a picture, voice or other file of the user to the app's file server. The answer is the
 * server's JSON ("status" "1000" with "url" and "media_id" when stored); null when the upload or
 * its answer failed.
 */
public class ImageUploader {
    private final Context context;

    public ImageUploader(Context context) {
        this.context = context.getApplicationContext();
    }

    public JSONObject upload(String path) {
        if (!HttpRequestManager.isNetworkConnected(context)) return null;
        try {
            return new JSONObject(HttpRequestManager.getInstance().uploadFile(path, null));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONObject uploadImage(String path) { return upload(path); }
    public JSONObject uploadVoice(String path) { return upload(path); }
    public JSONObject uploadAttachment(String path) { return upload(path); }
}
