/*
 * Stores a WeChat login in the private preferences file "WXToken". saveAuthResponse parses the
 * token JSON. When ApplicationManager.accountBindMode is 3 and an openid is already stored, it
 * saves only openid_second. Otherwise it saves the token fields and calls requestUserInfo, whose
 * reply saveNickname reduces to the nickname. getTokenMap, getNickname and clear read or wipe the
 * same file.
 */
package cn.ralvitor.ecalendar.sync.account2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatAccount {
	//集中获取Token
	public static String prefsName = "WXToken";
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private Context context;
	
	public String appId = "";
	public static WeChatAccount sInstance;
	
	/**
	 * Lazily creates one instance from the application context, without synchronization.
	 */
	public static WeChatAccount getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WeChatAccount(context.getApplicationContext());
        }
        return sInstance;
    }
	
	public WeChatAccount(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		this.editor = prefs.edit();
	}

	public void saveAuthResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// optString yields "" for a missing key, so absent fields are stored as empty instead
			// of aborting the save.
			String openid = json.optString("openid");
			if (ApplicationManager.accountBindMode == 3 && !TextUtils.isEmpty(getTokenMap().get("openid"))) {
				editor.putString("openid_second", openid);
				editor.commit();
			}else {
				String access_token = json.optString("access_token");
				editor.putString("access_token", access_token);
				editor.putString("expires_in", json.optString("expires_in"));
				editor.putString("openid", openid);
				editor.putString("unionid", json.optString("unionid"));
				editor.putString("scope", json.optString("scope"));
				editor.commit();
				// Called after commit, so the token is kept even if the profile request fails; it
				// runs on the caller's thread.
				requestUserInfo(access_token, openid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
     * 获取用户信息
     * 
     */
    private void requestUserInfo(String access_token,String openid){
    	Hashtable<String, String> params = new Hashtable<String, String>();
    	params.put("access_token", access_token);
    	params.put("openid", openid);
    	String url="https://api.weixin.qq.com/sns/userinfo?";
		String response = HttpRequestManager.getInstance().getWithParamMap(url, params);
		// An empty reply skips saving, so the last nickname stays.
		if (!TextUtils.isEmpty(response)) {
			saveNickname(response);
		}
    }
    
    public void saveNickname(String response) {
    	try {
    		JSONObject json = new JSONObject(response);
    		editor.putString("nickname", json.optString("nickname"));
    		editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    public HashMap<String,String> getTokenMap() {
    	String Wx_access_token = prefs.getString("access_token", "");
		String Wx_expires_in = prefs.getString("expires_in", "");
		// saveAuthResponse never writes refresh_token, so from this class alone it reads as "".
		String Wx_refresh_token = prefs.getString("refresh_token", "");
		String Wx_openid = prefs.getString("openid", "");
		String openid_second = prefs.getString("openid_second", "");
		String Wx_unionid = prefs.getString("unionid", "");
		String Wx_scope = prefs.getString("scope", "");
		
		HashMap<String, String> keyMap = new HashMap<String, String>();
		keyMap.put("access_token", Wx_access_token);
		keyMap.put("expires_in", Wx_expires_in);
		keyMap.put("refresh_token", Wx_refresh_token);
		keyMap.put("openid", Wx_openid);
		keyMap.put("openid_second", openid_second);
		keyMap.put("unionid", Wx_unionid);
		keyMap.put("scope", Wx_scope);
		
    	return keyMap;
    }
    
    public String getNickname(){
    	return prefs.getString("nickname", "");
    }
    
    public void clear(){
    	// Removes every key, the second openid and nickname included.
    	editor.clear();
    	editor.commit();
    }
	
}
