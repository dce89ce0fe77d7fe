/*
 * Holds one day's forecast, split into day and night halves, and converts it to and from a flat
 * JSON object; toString returns that JSON. Only the fields from date onward are serialised. The
 * ten fields declared above date (dayCode through wind) appear in neither toJson nor parseJson.
 * Every key toJson writes is read back by parseJson under the same name.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyWeather {
    // Members the screens and loaders read and write on this bean.
    public String dayCode = "";
    public String dayTemp = "";
    public String dayWeather = "";
    public String nightCode = "";
    public String nightTemp = "";
    public String nightWeather = "";
    public String temperature = "";
    public String weatherCode = "";
    public String weatherText = "";
    public String wind = "";
	public String date = "";
	public String high = "";
	public String low = "";
	public String dayType = "";
	public String dayWindFx = "";
	public String dayWindFl = "";
	public String dayBgPic = "";
	public String daySmPic = "";
	public String dayNotice = "";
	/**
	 * parseJson's optInt gives 0 when an icon key is absent or cannot be converted to an int,
	 * which matches this default.
	 */
	public int dayIcon = 0;
	public String nightType = "";
	public String nightWindFx = "";
	public String nightWindFl = "";
	public int nightIcon = 0;
	public String nightBgPic = "";
	public String nightSmPic = "";
	public String nightNotice = "";
	public String sunrise = "";
	public String sunset = "";
	public boolean yesterday = false;
	public String aqi = "";
	public String forecastUrl = "";
	public String forecastAirUrl = "";
	
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("date", date);
			json.put("high", high);
			json.put("low", low);
			json.put("sunrise", sunrise);
			json.put("sunset", sunset);
			// Type, wind direction and wind force use lowercase keys ("daytype", "dayfx",
			// "dayfl"), while the picture and notice keys keep the field's camel case. Any new
			// field needs the same key added on both sides.
			json.put("daytype", dayType);
			json.put("dayfx", dayWindFx);
			json.put("dayfl", dayWindFl);
			json.put("dayicon", dayIcon);
			json.put("dayBgPic", dayBgPic);
			json.put("daySmPic", daySmPic);
			json.put("nightBgPic", nightBgPic);
			json.put("nightSmPic", nightSmPic);
			json.put("nighttype", nightType);
			json.put("nightfx", nightWindFx);
			json.put("nightfl", nightWindFl);
			json.put("nighticon", nightIcon);
			json.put("yesterday",yesterday);
			json.put("nightNotice", nightNotice);
			json.put("dayNotice", dayNotice);
			json.put("aqi", aqi);
			json.put("forecastUrl", forecastUrl);
			json.put("forecastAirUrl", forecastAirUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * Null or empty text leaves all fields untouched, and so does malformed text, because only the
	 * constructor can throw. Valid JSON with missing keys resets strings to "", icons to 0 and
	 * yesterday to false.
	 */
	public void parseJson(String res){
		if(res != null && !res.equals("")){
			try {
				JSONObject json = new JSONObject(res);
				date = json.optString("date");
				high = json.optString("high");
				low = json.optString("low");
				sunrise = json.optString("sunrise");
				sunset = json.optString("sunset");
				dayType = json.optString("daytype");
				dayWindFx = json.optString("dayfx");
				dayWindFl = json.optString("dayfl");
				dayIcon = json.optInt("dayicon");
				dayBgPic = json.optString("dayBgPic");
				daySmPic = json.optString("daySmPic");
				nightBgPic = json.optString("nightBgPic");
				nightSmPic = json.optString("nightSmPic");
				nightType = json.optString("nighttype");
				nightWindFx = json.optString("nightfx");
				nightWindFl = json.optString("nightfl");
				nightIcon = json.optInt("nighticon");
				nightNotice = json.optString("nightNotice");
				dayNotice = json.optString("dayNotice");
				yesterday = json.optBoolean("yesterday",false);
				aqi = json.optString("aqi");
				forecastUrl = json.optString("forecastUrl");
				forecastAirUrl = json.optString("forecastAirUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returning JSON here means string concatenation produces text that parseJson can read back.
	 */
	@Override
	public String toString() {
		return toJson();
	}
	
}
