/*
 * Holds one trace filter rule, filled either from downloaded JSON by parse or from database
 * columns by DeviceInfoProvider.
 */
package cn.ralvitor.ecalendar.tools.trace;

import org.json.JSONObject;

public class TraceFilterRule {

	public int id;
	public long startTime;
	public long endTime;
	public String host;
	public String path;
	public String uid;
	public String deviceId;
	public String appId;
	public String iAppId;
	public int aVersionUp;
	public int aVersionLow;
	public int iVersionUp;
	public int iVersionLow;

	public void parse(JSONObject json) {
		if (json != null) {
			try {
				id = json.optInt("id");
				host = json.optString("host");
				// Missing text keys other than host default to the '*' wildcard. Missing numbers
				// become 0, so a rule lacking end_time never passes the time check in
				// DeviceInfoProvider.
				path = json.optString("path", "*");
				uid = json.optString("uid", "*");
				deviceId = json.optString("dev_id", "*");
				appId = json.optString("a_appid", "*");
				iAppId = json.optString("i_appid", "*");
				aVersionUp = json.optInt("a_v_up");
				aVersionLow = json.optInt("a_v_low");
				iVersionUp = json.optInt("i_v_up");
				iVersionLow = json.optInt("i_v_low");
				startTime = json.optLong("start_time");
				endTime = json.optLong("end_time");
			} catch (Exception e) {
			}
		}
	}
	
}
