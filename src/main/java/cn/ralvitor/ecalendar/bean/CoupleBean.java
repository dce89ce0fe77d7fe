/*
 * Holds the names, signs, sexes and avatars of two people, A and B, read from one flat JSON object
 * whose keys carry an "a" or "b" prefix.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONObject;

public class CoupleBean {
	public String horoscopeA = "";
	public String sexA = "1";
	public String nameA = "";
	public String avatarA = "";
	public String horoscopeB = "";
	public String sexB = "0";
	public String nameB = "";
	public String avatarB = "";

	public void parseJson(JSONObject json) {
		try {
			horoscopeA = json.optString("aHoroscope");
			// A missing key yields "", which replaces the defaults "1" and "0" of sexA and sexB. A
			// null object throws on the first lookup; the exception is printed and no field
			// changes.
			sexA = json.optString("aSex");
			nameA = json.optString("aName");
			avatarA = json.optString("aAvatar");
			horoscopeB = json.optString("bHoroscope");
			sexB = json.optString("bSex");
			nameB = json.optString("bName");
			avatarB = json.optString("bAvatar");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
