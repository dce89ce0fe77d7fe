/*
 * Stores current conditions and serialises them to compact JSON with short keys, optionally
 * embedding an AirQuality in its short form.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentWeather {
	public String time = "";
	public String weather = "";
	public String humidity = "";
	public String windPower = "";
	public String windDirection = "";
	
	public AirQuality airQuality;
	
	/**
	 * 14 is the default both here and when parseJson finds no usable "type".
	 */
	public int type = 14;
	public String hourForecastUrl = "";
	
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("time", time);
			json.put("wthr", weather);
			json.put("shidu", humidity);
			json.put("wp", windPower);
			json.put("wd", windDirection);
			json.put("type", type);
			if(airQuality != null){
				// The air data is stored as a JSON string value, not a nested object, so parseJson
				// reads it with optString and parses it again.
				json.put("cma", airQuality.toShortJson());
			}
			json.put("hourfcUrl", hourForecastUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	public void parseJson(String res){
		if(res != null && !res.equals("")){
			try {
				JSONObject json = new JSONObject(res);
				time = json.optString("time");
				weather = json.optString("wthr");
				humidity = json.optString("shidu");
				windPower = json.optString("wp");
				windDirection = json.optString("wd");
				type = json.optInt("type", 14);
				// When "cma" is absent, airQuality keeps its old value rather than being cleared.
				if(json.has("cma")){
					airQuality = new AirQuality();
					airQuality.parseShortKeys(json.optString("cma"));
				}
				hourForecastUrl = json.optString("hourfcUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
