/*
 * Turns a JSON credit-history response into a list of RecordBean rows, one per entry of the nested
 * "data" array, each stamped with the account-wide credit total and a display date.
 */
package cn.ralvitor.ecalendar.sign;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordBean {

    public String uid = "";
    public String ruleKey = "";
    public String ruleName = "";
    public long createTime = 0;
    public int credits = 0;
    public boolean checked = false;
    public int totalCredits = 0;
    public String date = "";

    public static String getBeanName() {
        return "record_bean";
    }

    /**
     * Expects {"data": {"credits": n, "data": [...]}}; a null or empty string, or a missing inner
     * object or array, gives an empty list, never null.
     */
    static List<RecordBean> parseRecords(String result) {
        List<RecordBean> recordBeans = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject rootObj = new JSONObject(result);
                rootObj = rootObj.optJSONObject("data");
                if (rootObj != null) {
                    int totalCredits = rootObj.optInt("credits");
                    JSONArray recordArray = rootObj.optJSONArray("data");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
                    if (recordArray != null) {
                        for (int i = 0; i < recordArray.length(); i++) {
                            // getJSONObject throws when an element is not an object; the catch
                            // then returns only the records added before it.
                            JSONObject obj = recordArray.getJSONObject(i);
                            RecordBean item = new RecordBean();
                            item.uid = obj.optString("uid");
                            item.ruleKey = obj.optString("rule_key");
                            item.ruleName = obj.optString("rule_name");
                            item.credits = obj.optInt("credits");
                            // A missing create_time leaves 0, which formats as the epoch day in
                            // the device time zone.
                            item.createTime = obj.optLong("create_time",0);
                            item.totalCredits = totalCredits;
                            // Date(long) reads createTime as milliseconds since the epoch, so a
                            // value given in seconds would format as a day near the epoch.
                            item.date = sdf.format(new Date(item.createTime));
                            recordBeans.add(item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recordBeans;
    }

}
