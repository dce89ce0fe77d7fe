/*
 * Holds a notice's participants and place, and turns them into JSON and back. People go into a
 * JSON array, one PeopleItem object per entry, and the place is nested as the PlaceItem's JSON
 * object. On read, each part is handed its own JSON text to parse.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataNoticeBean extends DataBaseBean{
    
    /**
     * Written as [] when empty. On read, a present array replaces the list, and a missing one
     * keeps it.
     */
    public ArrayList<PeopleItem> peoples =new ArrayList<>();//参与人
    
    // 位置信息
    public PlaceItem place = new PlaceItem();

    @Override
    public String getDataStr() {
        JSONObject data = new JSONObject();
        try {
            if (peoples != null) {
                JSONArray peopleArray = new JSONArray();
                for (int i = 0; i < peoples.size(); i++) {
                    peopleArray.put(peoples.get(i).getDataJSONObject());
                }
                data.put("peoples", peopleArray);
            }
            // A null place drops the "place" key. Reading a missing key passes "" to the place's
            // parser.
            if (place != null) {
                data.put("place", place.getDataJSONObject());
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
                // Fills the existing PlaceItem in place rather than creating a new one.
                place.json2DataBean(placeStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
