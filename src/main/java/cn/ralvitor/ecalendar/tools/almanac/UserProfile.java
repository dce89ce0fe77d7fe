/*
 * Holds a user's profile fields and converts them to and from a flat JSON object. The JSON keys
 * "normal" and "birth_address" map to normalFlag and birthAddress.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {
	
	public String avatar, name, birthDate, birthTime, address, birthAddress;
	
	/**
	 * -1 marks an unknown value, both before any parse and when the key is absent.
	 */
	public int sex = -1, normalFlag=-1;
	
	/**
	 * Malformed JSON is swallowed, leaving every field as it was. For a valid object, a missing
	 * string key becomes "", not null, because of optString.
	 */
	public void fromJson(String json){
		try{
			JSONObject obj = new JSONObject(json);
			this.avatar = obj.optString("avatar");
			this.sex = obj.optInt("sex", -1);
			this.normalFlag = obj.optInt("normal", -1);
			this.name = obj.optString("name");
			this.birthDate = obj.optString("birthDate");
			this.birthTime = obj.optString("birthTime");
			this.address = obj.optString("address");
			this.birthAddress = obj.optString("birth_address");
		}catch(Exception e){
		}
	}
	
	public String toJson(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("avatar", this.avatar);
			// Writes sex and the normal flag as strings, e.g. sex 1 becomes "1". fromJson reads
			// them back with optInt, which turns numeric strings into ints, so a round trip keeps
			// the numbers.
			obj.put("sex", this.sex+"");
			obj.put("normal", this.normalFlag+"");
			// org.json's put with a null value stores no key, so null fields are left out of the
			// output.
			obj.put("name", this.name);
			obj.put("birthDate", this.birthDate);
			obj.put("birthTime", this.birthTime);
			obj.put("address", this.address);
			obj.put("birth_address", this.birthAddress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString(); 
	}
	
}
