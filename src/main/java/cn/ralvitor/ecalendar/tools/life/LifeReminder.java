/*
 * Holds one calendar reminder read from a JSON object. Each field is taken by its key and falls
 * back to an empty string or zero when the key is absent.
 */
package cn.ralvitor.ecalendar.tools.life;

import org.json.JSONObject;

/**
 * 日历中的提醒信息
 * 
 * */
public class LifeReminder {
	public String uuid;
	public long startTime;// 开始时间
	public long endTime;// 结束时间
	public String title;// 标题
	public String address;// 地址
	public int advanceMinutes;// 提前提醒时间
	public int cycleType;// 循环
	public int cycleWeek;
	public String url;// 链接
	public String postId;
	public String picUrl;
	public LifeReminder(JSONObject jsonObject) {
		uuid = jsonObject.optString("uuid", "");
		title = jsonObject.optString("title", "");
		startTime = jsonObject.optLong("startTime", 0);
		endTime = jsonObject.optLong("endTime", 0);
		// JSON keys differ from some field names: addr, advance, cycle, postid and picurl.
		address = jsonObject.optString("addr", "");
		advanceMinutes = jsonObject.optInt("advance", 0);
		cycleType = jsonObject.optInt("cycle", 0);
		cycleWeek = jsonObject.optInt("cycleWeek", 0);
		url = jsonObject.optString("url", "");
		postId = jsonObject.optString("postid");
		picUrl = jsonObject.optString("picurl");
	}
	
}
