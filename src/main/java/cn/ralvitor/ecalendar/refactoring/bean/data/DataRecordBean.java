/*
 * Holds the full data of a record and turns it into one JSON object and back. It combines the
 * note-style fields (weather, media, background), people and place, reminder offsets, date limits,
 * a refer item, all-day and color flags, and a last-happen date. Nested items, ReferItem,
 * PlaceItem, PeopleItem and MediaItem, each turn themselves into JSON or parse their own text.
 * Lists and the advances array are replaced only when their key holds an array, and media whose
 * action is "D" are dropped on read.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataRecordBean extends DataBaseBean {
    //more
    public String city = "";
    public String weather = "";
    public String templ = "";
    public String temph = "";
    public ArrayList<MediaItem> medias = new ArrayList<>();
    /**
     * Left null by default, so an unset background is absent from the JSON and reads back as "".
     */
    public String note_bg;
    public String cover = "";
    
    public ArrayList<PeopleItem> peoples =  new ArrayList<>();
    public PlaceItem place = new PlaceItem();

    //alarms
    public long[] advances = new long[] {};
    
    /**
     * Stored and sent as raw longs, with no unit or conversion in this class. A missing key reads
     * as 0.
     */
    public long end_date = 0;
    public long stop_date = 0;
    public ReferItem refer = new ReferItem();
    public int is_allday = 0;
    public String color = "";
    /**
     * Written and read like the other longs, and defaults to 0 when the key is absent.
     */
    public long last_happen_date = 0;

    @Override
    public String getDataStr() {
        JSONObject data = new JSONObject();
        
        try {
            data.put("city", city);
            data.put("weather", weather);
            data.put("templ", templ);
            data.put("temph", temph);
            data.put("note_bg", note_bg);
            // Every media item is written, including "D" ones. Only json2DataBean filters them.
            if (medias != null) {
                JSONArray mediasArray = new JSONArray();
                for (int i = 0; i < medias.size(); i++) {
                    mediasArray.put(medias.get(i).getDataJSONObject());
                }
                data.put("medias", mediasArray);
            }
            if (place != null) {
                data.put("place", place.getDataJSONObject());
            }
            // An empty array is written as []. Reading [] then resets advances to a zero-length
            // array.
            if (advances != null) {
                JSONArray interval = new JSONArray();
                for (long advance : advances) {
                    interval.put(advance);
                }
                data.put("advances", interval);
            }
            data.put("end_date", end_date);
            data.put("stop_date", stop_date);
            if (refer != null) {
                data.put("refer", refer.getDataJSONObject());
            }
            data.put("is_allday", is_allday);
            // People are written even when the list is empty, as [], so a reader clears its own
            // list.
            if (peoples != null) {
                JSONArray peopleArray = new JSONArray();
                for (int i = 0; i < peoples.size(); i++) {
                    peopleArray.put(peoples.get(i).getDataJSONObject());
                }
                data.put("peoples", peopleArray);
            }
            data.put("color", color);
            data.put("last_happen_date", last_happen_date);
            data.put("cover", cover);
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
                note_bg = jsonObject.optString("note_bg");
                JSONArray mediasJsonArray = jsonObject.optJSONArray("medias");
                if (mediasJsonArray != null) {
                    int length = mediasJsonArray.length();
                    medias.clear();
                    for (int i = 0; i < length; i++) {
                        MediaItem item = new MediaItem();
                        item.json2DataBean(mediasJsonArray.optString(i));
                        // Only items whose action is exactly "D" are skipped. Null or other
                        // actions are kept.
                        if (!TextUtils.equals(item.action, "D")) {
                            medias.add(item);
                        }
                    }
                }
                // A missing "advances" key keeps the current offsets. For example, [300,900]
                // becomes the array {300, 900}.
                JSONArray interval = jsonObject.optJSONArray("advances");
                if (interval != null) {
                    int length5 = interval.length();
                    advances = new long[length5];
                    for (int j = 0; j < length5; j++) {
                        advances[j] = interval.optLong(j);
                    }
                }
                end_date = jsonObject.optLong("end_date");
                stop_date = jsonObject.optLong("stop_date");
                String referStr = jsonObject.optString("refer");
                // The existing ReferItem parses the text itself. A missing key hands it "".
                refer.json2DataBean(referStr);

                is_allday = jsonObject.optInt("is_allday");
                String placeStr = jsonObject.optString("place");
                place.json2DataBean(placeStr);
                JSONArray peopleJsonArray = jsonObject.optJSONArray("peoples");
                // The list is cleared only when the key holds an array, so a missing key keeps the
                // old people.
                if (peopleJsonArray != null) {
                    int length = peopleJsonArray.length();
                    peoples.clear();
                    for (int i = 0; i < length; i++) {
                        PeopleItem peopleItem = new PeopleItem();
                        peopleItem.json2DataBean(peopleJsonArray.optString(i));
                        peoples.add(peopleItem);
                    }
                }
                color = jsonObject.optString("color");
                last_happen_date = jsonObject.optLong("last_happen_date");
                // A missing cover reads as "", not the previous value.
                cover = jsonObject.optString("cover");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
