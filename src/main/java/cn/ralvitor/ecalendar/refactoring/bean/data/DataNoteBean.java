/*
 * Holds the extra data for a note and turns it into JSON and back. Each MediaItem turns itself
 * into an element of the "medias" array. On read, media marked with action "D" are skipped, so the
 * list keeps only non-deleted items.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataNoteBean extends DataBaseBean {

    public String city = "";
    public String weather = "";
    public String templ = "";
    public String temph = "";
    public int mood = 0;
    public ArrayList<MediaItem> medias = new ArrayList<>();
    /**
     * No default value is set, so a null background is omitted from the JSON. Reading a missing
     * key then sets it to "", not null.
     */
    public String note_bg;

    @Override
    public String getDataStr() {
        JSONObject data = new JSONObject();
        try {
            data.put("city", city);
            data.put("weather", weather);
            data.put("templ", templ);
            data.put("temph", temph);
            data.put("mood", mood);
            data.put("note_bg", note_bg);
            // All media are written, including any whose action is "D". The filtering happens only
            // in json2DataBean.
            if (medias != null) {
                JSONArray mediasArray = new JSONArray();
                for (int i = 0; i < medias.size(); i++) {
                    mediasArray.put(medias.get(i).getDataJSONObject());
                }
                data.put("medias", mediasArray);
            }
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
                city = jsonObject.optString("city");
                weather = jsonObject.optString("weather");
                templ = jsonObject.optString("templ");
                temph = jsonObject.optString("temph");
                mood = jsonObject.optInt("mood");
                note_bg = jsonObject.optString("note_bg");
                JSONArray mediasJsonArray = jsonObject.optJSONArray("medias");
                // A present array, even an empty one, clears the list first. A missing key keeps
                // the current media.
                if (mediasJsonArray != null) {
                    int length = mediasJsonArray.length();
                    medias.clear();
                    for (int i = 0; i < length; i++) {
                        MediaItem item = new MediaItem();
                        item.json2DataBean(mediasJsonArray.optString(i));
                        // TextUtils.equals handles a null action. Only the exact string "D" is
                        // dropped, so "d" or "" are kept.
                        if (!TextUtils.equals(item.action, "D")) {
                            medias.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
