/*
 * One day of a shift rotation: a reminder type (0-3) and a time in minutes from midnight. It is
 * written to JSON under the keys poll_type and poll_time and read back from JSON with the same
 * keys.
 */
package cn.ralvitor.ecalendar.tools.alarm;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.refactoring.bean.data.DataBaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class PollAlarmBean extends DataBaseBean {

	public int pollType = 0;//提醒类型，取值 0-3
	public int pollTime = 450;//轮班提醒时间，按一天中的分钟数计，小于0表示不提醒

	@Override
	public String getDataStr() {
		JSONObject json = new JSONObject();
		try {
			json.put("poll_type", pollType);
			json.put("poll_time", pollTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("poll_type", pollType);
			json.put("poll_time", pollTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void json2DataBean(String dataStr) {
		if (!TextUtils.isEmpty(dataStr)) {
			try {
				JSONObject dataObj = new JSONObject(dataStr);
				pollType = dataObj.optInt("poll_type");
				pollTime = dataObj.optInt("poll_time");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
