/*
 * Keeps three weather page links and round-trips them through JSON under "w_"-prefixed keys.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherUrls {
	public String lifeIndexUrl = "";
	public String forecast90Url = "";
	public String gradualHourUrl = "";
	
	/**
	 * Malformed text is caught and leaves the previous links unchanged.
	 */
	public void parseJson(String res) {
		try {
			JSONObject json = new JSONObject(res);
			lifeIndexUrl = json.optString("w_life_index_more");
			forecast90Url = json.optString("w_forecast_90");
			gradualHourUrl = json.optString("w_gradual_hour");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String toJson(){
		// Callers get this empty default if building the object fails.
		String json = "";
		try {
			JSONObject o = new JSONObject();
			o.put("w_life_index_more", lifeIndexUrl);
			o.put("w_forecast_90", forecast90Url);
			o.put("w_gradual_hour", gradualHourUrl);
			json = o.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
