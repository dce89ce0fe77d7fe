package cn.ralvitor.ecalendar.tools.astro.wishing;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of praise records. lastTime is the cursor of the next page; lastReadTime is when the
 * owner last read the records, so later ones are new.
 */
public class WishRecordResult {
	public int status;
	public int pageSize;
	public long lastTime;
	public long lastReadTime;
	public ArrayList<WishRecord> records = new ArrayList<WishRecord>();

	public static WishRecordResult fromJson(String text) {
		try {
			JSONObject json = new JSONObject(text);
			WishRecordResult result = new WishRecordResult();
			result.status = json.optInt("status");
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				result.pageSize = data.optInt("page_size");
				result.lastTime = data.optLong("last_time");
				result.lastReadTime = data.optLong("last_read_time");
				JSONArray list = data.optJSONArray("list");
				for (int i = 0; list != null && i < list.length(); i++) {
					WishRecord record = WishRecord.fromJson(list.optJSONObject(i));
					if (record != null) result.records.add(record);
				}
			}
			return result;
		} catch (Exception e) {
			return null;
		}
	}
}
