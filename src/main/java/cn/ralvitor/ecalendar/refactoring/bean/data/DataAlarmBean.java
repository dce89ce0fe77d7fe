/*
 * Holds alarm settings and turns them into a flat JSON string and back. getDataStr writes the six
 * scalar fields and adds a "poll_details" array built from each PollAlarmBean's own JSON object.
 * json2DataBean reads the same keys back and rebuilds the poll list by handing each array
 * element's text to a new PollAlarmBean. A missing key reads as 0 or "", because only the opt
 * getters are used.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.tools.alarm.PollAlarmBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataAlarmBean extends DataBaseBean {
    
    public int interval = 0;
    public int sleeptimes = 0;
    public int sleeptype = 0;
    public int skip_holiday = 0;// 是否跳过节假日
    public String cover = "";
    public int is_polling = 0;//是否轮询闹钟 0=不是，1=是
    /**
     * Kept non-null by the initializer, and json2DataBean only clears and refills it. Code that
     * assigns null here stops poll details from being written.
     */
    public ArrayList<PollAlarmBean> pollAlarmBeans = new ArrayList<>();
    
    @Override
    public String getDataStr() {
        JSONObject data = new JSONObject();
        try {
            data.put("interval", interval);
            data.put("sleeptimes", sleeptimes);
            data.put("sleeptype", sleeptype);
            data.put("skip_holiday", skip_holiday);
            data.put("cover", cover);
            data.put("is_polling", is_polling);
            // An empty list writes no "poll_details" key at all, so an empty list and a missing
            // key look the same when read back.
            if (pollAlarmBeans != null && pollAlarmBeans.size() > 0) {
                JSONArray pollArray = new JSONArray();
                for (int i = 0; i < pollAlarmBeans.size(); i++) {
                    pollArray.put(pollAlarmBeans.get(i).toJsonObject());
                }
                data.put("poll_details", pollArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }
    
    @Override
    public void json2DataBean(String json) {
        // Null or empty input returns at once and leaves every field at its current value.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                interval = jsonObject.optInt("interval");
                sleeptimes = jsonObject.optInt("sleeptimes");
                sleeptype = jsonObject.optInt("sleeptype");
                skip_holiday = jsonObject.optInt("skip_holiday");
                cover = jsonObject.optString("cover");
                is_polling = jsonObject.optInt("is_polling");
                JSONArray pollJsonArray = jsonObject.optJSONArray("poll_details");
                // A missing or empty array leaves the previous poll entries in place. Only a
                // non-empty array replaces them.
                if (pollJsonArray != null && pollJsonArray.length() > 0) {
                    pollAlarmBeans.clear();
                    for (int i = 0; i < pollJsonArray.length(); i++) {
                        PollAlarmBean pollAlarmBean=new PollAlarmBean();
                        // optString(i) turns an object element into its JSON text, which the new
                        // bean parses again.
                        pollAlarmBean.json2DataBean(pollJsonArray.optString(i));
                        pollAlarmBeans.add(pollAlarmBean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
