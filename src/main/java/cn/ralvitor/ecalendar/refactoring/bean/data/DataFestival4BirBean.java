/*
 * Holds the extra data for a single-person festival or birthday entry and turns it into JSON and
 * back. One PeopleItem and one RoleItem are nested as JSON objects, and the reminder offsets are
 * stored as a JSON array of longs. When the string is read back, the nested people and role text
 * is passed to those items' own json2DataBean, and "advances" is rebuilt into a new array.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataFestival4BirBean extends DataBaseBean {
    /**
     * 对象/联系人信息（可选）
     */
    public PeopleItem peoples = new PeopleItem();
    /**
     * 提醒时间
     */
    public long[] advances = new long[]{};
    /**
     * 是否是短信提醒：0=否；1=是
     */
    public int is_sms = 0;
    /**
     * 对象角色（可选）
     */
    public RoleItem role = new RoleItem();
    /**
     * 封面
     */
    public String cover = "";
    /**
     * 提醒内容
     */
    public String sms = "";
    /**
     * 是否是闰月
     */
    public int isLeapMonth = 0;

    @Override
    public String getDataStr() {

        JSONObject data = new JSONObject();
        try {
            if (peoples != null) {
                // A null person or role is left out of the output rather than written as an empty
                // object.
                data.put("peoples", peoples.getDataJSONObject());
            }
            data.put("is_sms", is_sms);
            data.put("sms", sms);
            if (role != null) {
                data.put("role", role.getDataJSONObject());
            }
            // The array is written even when empty, as [], so readers get an empty advances array,
            // not the old one.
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
                sms = jsonObject.optString("sms");
                // optString on a nested object gives back its JSON text for PeopleItem to
                // re-parse. A missing key gives "", which leaves the person's fields unchanged.
                String peopleStr = jsonObject.optString("peoples");
                peoples.json2DataBean(peopleStr);
                String roleStr = jsonObject.optString("role");
                role.json2DataBean(roleStr);
                is_sms = jsonObject.optInt("is_sms");
                JSONArray interval = jsonObject.optJSONArray("advances");
                // Without an "advances" array the current offsets are kept. Otherwise they are
                // replaced, and non-numeric elements become 0.
                if (interval != null) {
                    int length4 = interval.length();
                    advances = new long[length4];
                    for (int j = 0; j < length4; j++) {
                        advances[j] = interval.optLong(j);
                    }
                }
                cover = jsonObject.optString("cover");
                // The explicit default of 0 matches what optInt gives for a missing key.
                isLeapMonth = jsonObject.optInt("isLeapMonth", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
