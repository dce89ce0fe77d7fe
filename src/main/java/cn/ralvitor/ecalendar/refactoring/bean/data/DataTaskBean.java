/*
 * Holds a task's data and turns it into JSON and back. It covers people, place, an SMS flag, a
 * DateItem, the all-day flag, color, cover, media, reminder offsets and a refer item. Nested items
 * write their own JSON objects and parse their own JSON text, and the lists and advances array are
 * replaced only when their key holds an array. Media whose action is "D" are dropped on read.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataTaskBean extends DataBaseBean {
    public ArrayList<PeopleItem> peoples=new ArrayList<>();
    public PlaceItem place=new PlaceItem();
    /**
     * Both flags are written as JSON booleans, while the other beans here use 0/1 ints. A missing
     * key reads as false.
     */
    public boolean isSmsNotice=false;
    /**
     * Nested under "nDate" as the DateItem's five-field object. A null item drops the key.
     */
    public DateItem nDate=new DateItem();
    public boolean isAllDayTask=false;//是否是全天提醒
    public String color="";
    public String cover="";
    
    //more
    public ArrayList<MediaItem> medias = new ArrayList<>();
    
    public ReferItem refer = new ReferItem();

    //clocks
    public long[] advances= new long[] {};

    @Override
    public String getDataStr() {
        JSONObject data = new JSONObject();
            try {
                // Written as [] when empty. A null list drops the key.
                if (peoples != null) {
                    JSONArray peopleArray = new JSONArray();
                    for (int i = 0; i < peoples.size(); i++) {
                        peopleArray.put(peoples.get(i).getDataJSONObject());
                    }
                    data.put("peoples", peopleArray);
                }
                if (place != null) {
                    data.put("place", place.getDataJSONObject());
                }
                data.put("isSmsNotice", isSmsNotice);
                if (nDate != null) {
                    data.put("nDate", nDate.getDataJSONObject());
                }
                data.put("isAllDayTask", isAllDayTask);
                data.put("color", color);
                data.put("cover", cover);

                //more
                if (medias != null) {
                    JSONArray mediasArray = new JSONArray();
                    for (int i = 0; i < medias.size(); i++) {
                        mediasArray.put(medias.get(i).getDataJSONObject());
                    }
                    // All media are written, including "D" ones. Only json2DataBean filters them.
                    data.put("medias", mediasArray);
                }
                // An empty array is written as [], so reading it back gives a zero-length array.
                if (advances != null) {
                    JSONArray interval = new JSONArray();
                    for (long advance : advances) {
                        interval.put(advance);
                    }
                    data.put("advances", interval);
                }
                if (refer != null) {
                    data.put("refer", refer.getDataJSONObject());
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
                    JSONArray peopleJsonArray = jsonObject.optJSONArray("peoples");
                    // A present array, even an empty one, clears the list. A missing key keeps the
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
                String placeStr = jsonObject.optString("place");
                place.json2DataBean(placeStr);
                isSmsNotice = jsonObject.optBoolean("isSmsNotice");
                // optString returns the nested object's JSON text for DateItem to parse. If the
                // key is missing, the empty string leaves the date unchanged.
                String nDateChange = jsonObject.optString("nDate");

                nDate.json2DataBean(nDateChange);
                isAllDayTask = jsonObject.optBoolean("isAllDayTask");
                color = jsonObject.optString("color");
                cover = jsonObject.optString("cover");

                //more
                JSONArray mediasJsonArray = jsonObject.optJSONArray("medias");
                if (mediasJsonArray != null) {
                    int length = mediasJsonArray.length();
                    medias.clear();
                    for (int i = 0; i < length; i++) {
                        MediaItem item = new MediaItem();
                        item.json2DataBean(mediasJsonArray.optString(i));
                        // Only an action of exactly "D" is skipped. Null or other values are kept.
                        if (!TextUtils.equals(item.action, "D")) {
                            medias.add(item);
                        }
                    }
                }
                JSONArray interval = jsonObject.optJSONArray("advances");
                // For example, [60,120] gives a new long array {60, 120}. A missing key keeps the
                // current array.
                if (interval != null) {
                    int length4 = interval.length();
                    advances = new long[length4];
                    for (int j = 0; j < length4; j++) {
                        advances[j] = interval.optLong(j);
                    }
                }
                //refer
                String referStr = jsonObject.optString("refer");
                // Fills the existing ReferItem, which receives "" when the key is absent.
                refer.json2DataBean(referStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
