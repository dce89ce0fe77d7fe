/*
 * Holds one weather alarm as strings and round-trips it through a flat JSON object. alarmLevel and
 * publishTime are neither written by toJson nor read by parseJson, so they are lost on a round
 * trip.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONObject;

public class AlarmInfo {
    // Members the screens and loaders read and write on this bean.
    public String alarmLevel = "";
    public String publishTime = "";
	public String cityKey = "";
	public String cityName = "";
	public String alarmType = "";
	public String alarmDegree = "";
	public String alarmText = "";
	public String detail = "";
	public String desc = "";
	public String imgUrl = "";
	public String time = "";
	public String iconBig = "";

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("cityKey", cityKey);
			json.put("cityName", cityName);
			json.put("alarmType", alarmType);
			json.put("alarmDegree", alarmDegree);
			json.put("alarmText", alarmText);
			json.put("detail", detail);
			json.put("desc", desc);
			json.put("imgUrl", imgUrl);
			json.put("time", time);
			// The field iconBig travels under the key "icon_big", and parseJson reads the same
			// key.
			json.put("icon_big", iconBig);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	public void parseJson(String res){
		// Null or empty text is ignored and leaves the fields untouched. Only the JSONObject
		// constructor can throw here, so a caught exception means no field was changed.
		if(res != null && !"".equals(res)){
			try{
			JSONObject json = new JSONObject(res);
			cityKey = json.optString("cityKey", "");
			cityName = json.optString("cityName", "");
			alarmType = json.optString("alarmType", "");
			alarmDegree = json.optString("alarmDegree", "");
			alarmText = json.optString("alarmText", "");
			detail = json.optString("detail", "");
			desc = json.optString("desc", "");
			imgUrl = json.optString("imgUrl", "");
			time = json.optString("time", "");
			iconBig = json.optString("icon_big");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
