/*
 * Holds a user profile parsed from a server reply and builds an update body from it. parseUser
 * fills fields from the reply's "data" object. The has* flags, set by callers and cleared by
 * resetFlags, decide which profile fields toJson writes. account, job, level, school, score,
 * signature, id and avatarBitmap are neither read nor written by these methods.
 */
package cn.ralvitor.ecalendar.bean;

import android.graphics.Bitmap;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends BaseBean {
    // Members the screens and loaders read and write on this bean.
    public String account = "";
    public String job = "";
    public int level;
    public String school = "";
    public int score;
    public String signature = "";
	public String id = "", uid = "", token = "";
	public int sex = -1;
	public String birth = "", avatar = "", nickName = "";
	public String email = "", mobilePhone = "", addr = "", address = "";
	public JSONObject openAccounts;
	public String openId = "";
	public int accountsType = 1;
	public int isNormal = 1;
	public int emailVerified = -1;
	public int mobilePhoneVerified = -1;
	public int pwdExists = 1;
	public Bitmap avatarBitmap = null;

	/**
	 * Change markers: toJson writes a profile field only when its flag is true.
	 */
	public boolean hasSex = false, hasBirth = false, hasAvatar = false;
	public boolean hasNickName = false;
	public boolean hasEmail = false, hasMobilePhone = false;
	public boolean hasAddress = false;
	public boolean hasRealName = false;
	public boolean isForbidenNick = false;
	public String realName = "";
	public String birthTime = "";
	public String birthAddress = "";
	
	public int expertStatus = 0;
	public int vipStatus;
	public long vipExpireDate = 0;
	public String company = "";
	public int isSubscribe = -1;
	public int profession = -1;

	/**
	 * Clears the eight has* flags; isForbidenNick is not a change marker and is left as it is.
	 */
	public void resetFlags() {
		hasSex = false;
		hasBirth = false;
		hasAvatar = false;
		hasNickName = false;
		hasEmail = false;
		hasMobilePhone = false;
		hasAddress = false;
		hasRealName = false;
	}

	/**
	 * The token is stored only after msg parses as JSON, but before "data" is checked, so a reply
	 * without data still records it. "data" is read as text and parsed again; if it is missing or
	 * empty, every other field stays unchanged. Returns this so calls can be chained.
	 */
	public UserInfo parseUser(String msg, String t) {
		try {
			JSONObject json = new JSONObject(msg);
			token = t;
			String data = json.optString("data");
			if(!TextUtils.isEmpty(data)){
				JSONObject dataObj = new JSONObject(data);
				uid = dataObj.optString("uid");
				mobilePhone = dataObj.optString("mobile_phone");
				// optInt returns 0 for an absent key, so sex, emailVerified, mobilePhoneVerified,
				// isNormal and accountsType fall to 0 rather than their field defaults. pwdExists,
				// isSubscribe and profession pass explicit defaults instead.
				sex = dataObj.optInt("sex");
				email = dataObj.optString("email");
				nickName = dataObj.optString("nk_name");
				openAccounts = dataObj.optJSONObject("open_accounts");
				emailVerified = dataObj.optInt("email_verified");
				mobilePhoneVerified = dataObj.optInt("mobile_phone_verified");
				avatar = dataObj.optString("avatar");
				birth = dataObj.optString("birth");
				addr = dataObj.optString("addr");
				address = dataObj.optString("address");
				isNormal = dataObj.optInt("is_normal");
				openId = dataObj.optString("openId");
				pwdExists = dataObj.optInt("pwdExists", 1);
				accountsType = dataObj.optInt("accounts_type");
				isForbidenNick = dataObj.optBoolean("isForbidenNick",false);
				
				birthTime = dataObj.optString("birth_time");
				realName = dataObj.optString("real_name");
				birthAddress = dataObj.optString("birth_address");
				expertStatus = dataObj.optInt("expert_status");
				vipStatus = dataObj.optInt("vip_status");
				vipExpireDate = dataObj.optLong("vip_expire_date");
				company = dataObj.optString("company","");
				isSubscribe = dataObj.optInt("is_subscribe",-1);
				profession = dataObj.optInt("profession", -1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
	
	/**
	 * Flags are read from this object, while most values come from u; realName and the six keys
	 * written unconditionally at the end come from this object. Example: with only hasSex and
	 * hasEmail set and u.email empty, the result holds "sex" plus the six trailing keys.
	 */
	public String toJson(UserInfo u){
		JSONObject o=new JSONObject();
		try {
			if(hasNickName){
				o.put("nk_name", u.nickName);
			}
			if(hasMobilePhone && !TextUtils.isEmpty(u.mobilePhone)){
				o.put("mobile_phone", u.mobilePhone);
			}
			if(hasEmail && !TextUtils.isEmpty(u.email)){
				o.put("email", u.email);
			}
			if(hasSex){
				o.put("sex", u.sex);
			}
			if(hasAvatar){
				o.put("avatar", u.avatar);
			}
			// A single birth flag sends three keys: birth, is_normal and birth_time.
			if(hasBirth){
				o.put("birth", u.birth);
				o.put("is_normal", u.isNormal);
				o.put("birth_time", u.birthTime);
			}
			if(hasAddress){
				o.put("address", u.address);
				o.put("birth_address", u.birthAddress);
			}
			if(hasRealName){
				o.put("real_name", realName);
			}
			o.put("vip_status", vipStatus);
			o.put("expert_status", expertStatus);
			o.put("vip_expire_date", vipExpireDate);
			o.put("company", company);
			o.put("is_subscribe", isSubscribe);
			o.put("profession", profession);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o.toString();
	}
}
