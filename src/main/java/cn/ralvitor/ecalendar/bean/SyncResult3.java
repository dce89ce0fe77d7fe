/*
 * Reads a sync count reply: the status, then the per-kind counts in data into the matching Count
 * fields, returning this so calls can be chained.
 */
package cn.ralvitor.ecalendar.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 {"status": 0,

 "data": {"FESTIVAL": 30,
 "NOTE": 72,
 "EVENT": 48,
 "ALERT": 73,
 "TODO": 77,
 "REC": 30
 }
 }
 */
public class SyncResult3 extends BaseBean {
    // Members the screens and loaders read and write on this bean.
    public int event;
    public int festival;
    public int note;
    public int notice;
    public int rec;
    public int todo;
    public int noteCount = 0;
    public int festivalCount = 0;
    public int eventCount = 0;
    public int status = 0;
    public int alertCount = 0;
    public int todoCount = 0;
    public int recCount = 0;

    public SyncResult3 fromJson(String jStr){
        try {
            JSONObject json = new JSONObject(jStr);
            status = json.optInt("status");
            String content = json.optString("data");
            // data may be an object or text holding one, because optString gives the object's JSON
            // text; kinds absent from it read as 0.
            if (!TextUtils.isEmpty(content)) {
                JSONObject jData = new JSONObject(content);
                festivalCount = jData.optInt("FESTIVAL");
                noteCount = jData.optInt("NOTE");
                eventCount = jData.optInt("EVENT");
                alertCount = jData.optInt("ALERT");
                todoCount = jData.optInt("TODO");
                recCount = jData.optInt("REC");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
}
