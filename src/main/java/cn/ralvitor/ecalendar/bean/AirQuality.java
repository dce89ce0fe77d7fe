/*
 * Holds one air-quality reading as strings and converts it to and from two JSON layouts. The full
 * layout uses readable keys. The short layout uses k0 to k7 plus "aqi_zh", and CurrentWeather
 * nests it under "cma". Neither layout carries name or value, and the short one also drops suggest
 * and majorPollutants.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class AirQuality {
    // Members the screens and loaders read and write on this bean.
    public String name = "";
    public String value = "";
	public String aqi = "";
	public String pm25 = "";
	public String suggest = "";
	public String majorPollutants = "";
	public String o3 = "";
	public String pm10 = "";
	public String so2 = "";
	public String no2 = "";
	public String time = "";
	public String quality = "";
	public String co = "";

	public String toJson() {
		JSONObject o = new JSONObject();
		try {
			o.put("aqi", aqi);
			o.put("pm25", pm25);
			o.put("suggest", suggest);
			// The key is capitalised, unlike the field; parseJson reads the same spelling, so the
			// two stay matched.
			o.put("MajorPollutants", majorPollutants);
			o.put("o3", o3);
			o.put("pm10", pm10);
			o.put("so2", so2);
			o.put("no2", no2);
			o.put("time", time);
			o.put("quality", quality);
			o.put("co", co);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o.toString();
	}

	public void parseJson(String msg) {
		try {
			// A null input goes to the same catch as malformed text and leaves every field
			// unchanged. Because optString never throws, either all fields are reassigned or none
			// are, and an absent key sets its field to "".
			if (msg == null) throw new JSONException("null input");
			JSONObject json = new JSONObject(msg);
			aqi = json.optString("aqi");
			pm25 = json.optString("pm25");
			suggest = json.optString("suggest");
			majorPollutants = json.optString("MajorPollutants");
			o3 = json.optString("o3");
			pm10 = json.optString("pm10");
			so2 = json.optString("so2");
			no2 = json.optString("no2");
			time = json.optString("time");
			quality = json.optString("quality");
			co = json.optString("co");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inverse of toShortJson. Fields outside the short layout (suggest, majorPollutants, name,
	 * value) keep their previous values.
	 */
	public void parseShortKeys(String msg){
		try{
			JSONObject json = new JSONObject(msg);
			time = json.optString("k0");
			so2 = json.optString("k1");
			no2 = json.optString("k2");
			pm10 = json.optString("k3");
			co = json.optString("k4");
			o3 = json.optString("k5");
			pm25 = json.optString("k6");
			aqi = json.optString("k7");
			quality = json.optString("aqi_zh");
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Key order must match parseShortKeys: for example, aqi "85" is written as "k7":"85" and read
	 * back into aqi.
	 */
	public String toShortJson(){
		JSONObject o = new JSONObject();
		try {
			o.put("k0", time);
			o.put("k1", so2);
			o.put("k2", no2);
			o.put("k3", pm10);
			o.put("k4", co);
			o.put("k5", o3);
			o.put("k6", pm25);
			o.put("k7", aqi);
			o.put("aqi_zh", quality);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o.toString();
	}
}
