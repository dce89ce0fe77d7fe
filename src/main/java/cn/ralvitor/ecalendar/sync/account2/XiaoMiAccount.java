/*
 * Keeps a nickname and an expiry string in the private preferences file "XiaoMiToken". saveProfile
 * takes the nickname from the reply's "data" object, saveExpiresIn stores its argument as given,
 * and the getters return "" for anything not yet saved.
 */
package cn.ralvitor.ecalendar.sync.account2;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoMiAccount {

	//集中获取Token
	public static String prefsName = "XiaoMiToken";
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private Context context;
	public static XiaoMiAccount sInstance;
	
	public static XiaoMiAccount getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new XiaoMiAccount(context.getApplicationContext());
        }
        return sInstance;
    }
	
	public XiaoMiAccount(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		this.editor = prefs.edit();
	}

	public void saveProfile(String response){
		try {
			// optJSONObject gives null when "data" is absent or not an object, and then nothing is
			// saved. A JSONException comes only from a malformed top-level body.
			JSONObject json = new JSONObject(response).optJSONObject("data");
			if (json != null) {
				editor.putString("miliaoNick", json.optString("miliaoNick"));
				editor.commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void saveExpiresIn(String expiresIn){
		editor.putString("ExpiresIn", expiresIn);
		editor.commit();
	}
	
	public String getExpiresIn(){
		return prefs.getString("ExpiresIn", "");
	}
	
	public String getNickname(){
		return prefs.getString("miliaoNick", "");
	}
	
	public void clear(){
		// Wipes both nickname and expiry.
		editor.clear();
		editor.commit();
	}
}
