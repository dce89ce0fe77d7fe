/*
 * Reads two people from the nested JSON objects "a" and "b" into separate PartnerInfo holders.
 * Each holder is created only when its sub-object appears, so it stays null on a fresh bean until
 * then.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONObject;

public class CoupleDetailBean {
    /**
     * 第一个人的信息
     */
    public PartnerInfo partnerA;
    /**
     * 第二个人的信息
     */
    public PartnerInfo partnerB;


    public void parseJson(JSONObject o) {
        try {
            JSONObject objA = o.optJSONObject("a");
            // When "a" or "b" is absent, the matching partner keeps its earlier value, which is
            // null on a fresh bean, so readers must check for null.
            if (objA != null) {
                partnerA = new PartnerInfo();
                // The explicit fallbacks repeat the PartnerInfo defaults, so a missing key still
                // gives "0" or "".
                partnerA.sex = objA.optString("sex", "0");
                partnerA.name = objA.optString("name", "");
                partnerA.horoscope = objA.optString("horoscope", "");
                partnerA.avatar = objA.optString("avatar", "");
            }
            JSONObject objB = o.optJSONObject("b");
            if (objB != null) {
                partnerB = new PartnerInfo();
                partnerB.sex = objB.optString("sex", "0");
                partnerB.name = objB.optString("name", "");
                partnerB.horoscope = objB.optString("horoscope", "");
                partnerB.avatar = objB.optString("avatar", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PartnerInfo is a non-static inner class, so it can only be created through an enclosing
     * CoupleDetailBean instance.
     */
    public class PartnerInfo {
        public String sex = "0";
        public String name = "";
        public String horoscope = "";
        public String avatar = "";
    }
}
