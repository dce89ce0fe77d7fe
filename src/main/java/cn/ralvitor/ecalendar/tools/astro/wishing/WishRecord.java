package cn.ralvitor.ecalendar.tools.astro.wishing;

import org.json.JSONObject;

/**
 * One praise (watering) of a wish.
 */
public class WishRecord {
	public String nickName = "";
	public String avatar = "";
	public String userKey = "";
	public long time;

	public static WishRecord fromJson(JSONObject json) {
		if (json == null) return null;
		WishRecord record = new WishRecord();
		record.nickName = json.optString("nick");
		record.avatar = json.optString("avatar");
		record.userKey = json.optString("user_key");
		record.time = json.optLong("time");
		return record;
	}
}
