/*
 * Parses one JSON payload into a single settings object: regular holiday entries and per-year
 * national holiday entries, each split into four lists by the region keys cn, hk, tw and ma, plus
 * a forbidden list, an update value, flags and several values kept as raw strings. Each array
 * element is handed on as JSON text to HolidayBean.convert2DataBean or
 * NationalHolidayBean.string2Bean, which parse it themselves. Only the outer JSONObject
 * constructor can throw JSONException here, so a malformed payload returns an object still at
 * every default rather than null.
 */
package cn.ralvitor.ecalendar.refactoring.gson.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HolidayInfoBean {
    /**
     * Nested holders start with empty lists, so a payload without holidays or national_holiday
     * still gives callers empty lists, never null.
     */
    public HolidaysBean holidays = new HolidaysBean();
    public long update;
    public ArrayList<String> forbidden = new ArrayList<>();
    public String festivals = "";
    public String client_local_alert = "";
    public String nodisturb = "";
    public String dsp_setting = "";
    public boolean life_mall_guide = true;
    public NationalHolidaysBean nationalHolidaysBean = new NationalHolidaysBean();
    public String crosser = "";
    public String solar_terms = "";
    /**
     * Equals the parse fallback of 2 × 60 × 60 × 1000 = 7,200,000 ms, that is two hours.
     */
    public long waken_int = 7200000;

    public static HolidayInfoBean convert2DataBean(String dataStr) {
        HolidayInfoBean data = new HolidayInfoBean();
        try {
            JSONObject jsonObject = new JSONObject(dataStr);
            JSONObject holidayObject = jsonObject.optJSONObject("holidays");// 常规节日假日信息
            if (holidayObject != null) {
                JSONArray cnArray = holidayObject.optJSONArray("cn");
                // A missing or non-array value gives length 0, so the loop is skipped and the list
                // stays empty; the same guard repeats for every region key below.
                int cnArrayLength = cnArray == null ? 0 : cnArray.length();
                for (int i = 0; i < cnArrayLength; i++) {
                    // optString renders an object element as its JSON text, which convert2DataBean
                    // parses again; an element that is not valid JSON still adds a bean with date
                    // 0 and status 0.
                    HolidayBean cnData = HolidayBean.convert2DataBean(cnArray.optString(i));
                    data.holidays.cn.add(cnData);
                }
                JSONArray hkArray = holidayObject.optJSONArray("hk");
                int hkArrayLength = hkArray == null ? 0 : hkArray.length();
                for (int i = 0; i < hkArrayLength; i++) {
                    HolidayBean hkData = HolidayBean.convert2DataBean(hkArray.optString(i));
                    data.holidays.hk.add(hkData);
                }
                JSONArray twArray = holidayObject.optJSONArray("tw");
                int twArrayLength = twArray == null ? 0 : twArray.length();
                for (int i = 0; i < twArrayLength; i++) {
                    HolidayBean twData = HolidayBean.convert2DataBean(twArray.optString(i));
                    data.holidays.tw.add(twData);
                }
                JSONArray maArray = holidayObject.optJSONArray("ma");
                int maArrayLength = maArray == null ? 0 : maArray.length();
                for (int i = 0; i < maArrayLength; i++) {
                    HolidayBean maData = HolidayBean.convert2DataBean(maArray.optString(i));
                    data.holidays.ma.add(maData);
                }
            }
            // optLong falls back to 0 when update is absent.
            data.update = jsonObject.optLong("update");
            JSONArray forbiddenArray = jsonObject.optJSONArray("forbidden");
            if (forbiddenArray != null) {
                int length = forbiddenArray.length();
                for (int i = 0; i < length; i++) {
                    // Elements are copied in order as strings, with duplicates and empty values
                    // kept.
                    data.forbidden.add(forbiddenArray.optString(i));
                }
            }
            // These values are stored as raw text; if a key holds a nested object, optString
            // returns its JSON text.
            data.festivals = jsonObject.optString("festivals");
            data.client_local_alert = jsonObject.optString("client_local_alert");
            data.nodisturb = jsonObject.optString("nodisturb");
            data.dsp_setting = jsonObject.optString("dsp_setting");
            // Falls back to true when the key is absent or not a boolean, matching the field's
            // initial value.
            data.life_mall_guide = jsonObject.optBoolean("life_mall_guide", true);

            // 每年的阳历节假日信息
            JSONObject nationHolidayObject = jsonObject.optJSONObject("national_holiday");
            if (nationHolidayObject != null) {
                JSONArray cnArray = nationHolidayObject.optJSONArray("cn");
                int cnArrayLength = cnArray == null ? 0 : cnArray.length();
                for (int i = 0; i < cnArrayLength; i++) {
                    // string2Bean fills only date, name, the h and w strings and hn; an
                    // unparseable element still adds a bean whose fields are null or 0.
                    NationalHolidayBean cnData = NationalHolidayBean.string2Bean(cnArray.optString(i));
                    data.nationalHolidaysBean.cn.add(cnData);
                }
                JSONArray hkArray = nationHolidayObject.optJSONArray("hk");
                int hkArrayLength = hkArray == null ? 0 : hkArray.length();
                for (int i = 0; i < hkArrayLength; i++) {
                    NationalHolidayBean hkData = NationalHolidayBean.string2Bean(hkArray.optString(i));
                    data.nationalHolidaysBean.hk.add(hkData);
                }
                JSONArray twArray = nationHolidayObject.optJSONArray("tw");
                int twArrayLength = twArray == null ? 0 : twArray.length();
                for (int i = 0; i < twArrayLength; i++) {
                    NationalHolidayBean twData = NationalHolidayBean.string2Bean(twArray.optString(i));
                    data.nationalHolidaysBean.tw.add(twData);
                }
                JSONArray maArray = nationHolidayObject.optJSONArray("ma");
                int maArrayLength = maArray == null ? 0 : maArray.length();
                for (int i = 0; i < maArrayLength; i++) {
                    NationalHolidayBean maData = NationalHolidayBean.string2Bean(maArray.optString(i));
                    data.nationalHolidaysBean.ma.add(maData);
                }
            }
            data.crosser = jsonObject.optString("crosser", "");
            data.solar_terms = jsonObject.optString("solar_terms", "");
            // The value is read with optInt and widened into the long field; a missing or
            // non-numeric key yields 7,200,000 ms.
            data.waken_int = jsonObject.optInt("waken_int", 2 * 60 * 60 * 1000);// 唤醒服务间隔

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * Per-region lists of daily status entries, appended in payload order.
     */
    public static class HolidaysBean {
        public ArrayList<HolidayBean> cn = new ArrayList<>();
        public ArrayList<HolidayBean> hk = new ArrayList<>();
        public ArrayList<HolidayBean> tw = new ArrayList<>();
        public ArrayList<HolidayBean> ma = new ArrayList<>();
    }

    /**
     * Per-region lists of national holiday entries, appended in payload order.
     */
    public static class NationalHolidaysBean {
        public ArrayList<NationalHolidayBean> cn = new ArrayList<>();
        public ArrayList<NationalHolidayBean> hk = new ArrayList<>();
        public ArrayList<NationalHolidayBean> tw = new ArrayList<>();
        public ArrayList<NationalHolidayBean> ma = new ArrayList<>();
    }
}
