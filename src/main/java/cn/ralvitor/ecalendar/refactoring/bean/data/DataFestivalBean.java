/*
 * Holds festival reminder data with a list of people, reminder offsets, a cover and a leap-month
 * flag, and turns it into JSON and back. Each PeopleItem turns itself into an element of the
 * "peoples" array. On read, a new PeopleItem is created per element and fills itself from that
 * element's text. "advances" is copied element by element into a freshly sized long array.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataFestivalBean extends DataBaseBean {

    /**
     * 对象/联系人信息（可选）
     */
    public ArrayList<PeopleItem> peoples = new ArrayList<>();
    /**
     * 提醒时间
     */
    public long[] advances = new long[]{};
    /**
     * 封面
     */
    public String cover = "";
    /**
     * 是否是闰月的生日
     */
    public int isLeapMonth = 0;

    @Override
    public String getDataStr() {

        JSONObject data = new JSONObject();
            try {
                // The people list is written even when empty, as []. A null list drops the key.
                if (peoples != null) {
                    JSONArray peopleArray = new JSONArray();
                    for (int i = 0; i < peoples.size(); i++) {
                        peopleArray.put(peoples.get(i).getDataJSONObject());
                    }
                    data.put("peoples", peopleArray);
                }
                
                if (advances != null) {
                    JSONArray interval = new JSONArray();
                    for (long advance : advances) {
                        interval.put(advance);
                    }
                    data.put("advances", interval);
                }
                data.put("cover", cover);
                data.put("isLeapMonth", isLeapMonth);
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
                // A present array, even an empty one, replaces the list. A missing key keeps the
                // previous people.
                if (peopleJsonArray != null) {
                    int length = peopleJsonArray.length();
                    peoples.clear();
                    for (int i = 0; i < length; i++) {
                        PeopleItem peopleItem = new PeopleItem();
                        peopleItem.json2DataBean(peopleJsonArray.optString(i));
                        peoples.add(peopleItem);
                    }
                }
                JSONArray interval = jsonObject.optJSONArray("advances");
                if (interval != null) {
                    int length4 = interval.length();
                    // For example, "advances":[600,3600] gives a length-2 array {600, 3600}, and
                    // an element like "x" would become 0.
                    advances = new long[length4];
                    for (int j = 0; j < length4; j++) {
                        advances[j] = interval.optLong(j);
                    }
                }
                cover = jsonObject.optString("cover");
                // A missing key or a non-numeric value reads as 0.
                isLeapMonth = jsonObject.optInt("isLeapMonth");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
