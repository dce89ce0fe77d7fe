/*
 * Keeps the signed-in user's profile as individual keys in one private SharedPreferences file,
 * reached through a single instance built on the application context. Each getter returns its own
 * default when a key is missing, so callers never see null from a fresh file. All writes go
 * through one shared editor that is committed right after the put. The avatar methods work
 * together: setUserLogo may pick a random local index, saveLogoIndex stores it, and
 * getRandomLogoResId turns it into a drawable id.
 */
package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;

import java.util.Random;

/**
 * Process-wide store for the logged-in user's profile in the "jallalorAccountInfo" preferences
 * file; every setter commits at once.
 */
public class AccountPreferences {
	SharedPreferences prefs;
	/**
	 * Created once in the constructor and shared by every setter; each setter commits right after
	 * its put, so no edit is left pending for the next caller.
	 */
	SharedPreferences.Editor editor;
	private Context context;
	private String prefsName = "jallalorAccountInfo";

	private static AccountPreferences instance;

	/**
	 * Later calls return the first instance and ignore their argument; the application context is
	 * used so the instance does not hold on to an Activity.
	 */
	public static AccountPreferences getInstance(Context c){
		if(instance==null){
			instance=new AccountPreferences(c.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 保存用户头像
	 */
	public void setUserLogo(String userLogo) {
		//如果用户没有设置自己的头像，则分配给用户一个随机本地头像
		if(TextUtils.isEmpty(userLogo)&&getRandomLogoResId()==-1)
			saveLogoIndex(new Random().nextInt(6));
		editor.putString("user_logo", userLogo);
		editor.commit();
	}

	/** 用户头像 */
	public String getUserLogo() {
		return prefs.getString("user_logo", "");
	}

	/**
	 * 获得用户随机本地头像
	 */
	public int getRandomLogoResId() {
		// The stored index selects the drawable, for example index 2 gives ic_random_3; an
		// out-of-range stored value throws inside the try and the method returns -1.
		int[] Randoms={R.drawable.ic_random_1,R.drawable.ic_random_2,R.drawable.ic_random_3,R.drawable.ic_random_4,R.drawable.ic_random_5,R.drawable.ic_random_6};
		int randomId=-1;
		try {
			int randomIndex=getLogoIndex();
			if(randomIndex!=-1) randomId=Randoms[randomIndex];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return randomId;
	}

	/**
	 * Written only from setUserLogo; getLogoIndex returns -1 until then, and that makes
	 * getRandomLogoResId return -1.
	 */
	private void saveLogoIndex(int randomIndex){
		editor.putInt("local_user_logo_index", randomIndex);
		editor.commit();
	}
	public int getLogoIndex() {
		return prefs.getInt("local_user_logo_index", -1);
	}

	public void setUserNick(String userNick) {
		editor.putString("user_nick", userNick);
		editor.commit();
	}

	/** 用户昵称 */
	public String getUserNick() {
		return prefs.getString("user_nick", "");
	}

	public void setUserSex(int userSex) {
		editor.putInt("user_sex", userSex);
		editor.commit();
	}

	/** 用户性别 */
	public int getUserSex() {
		// -1 is returned while no sex has been stored.
		return prefs.getInt("user_sex", -1);
	}

	public void setUserBirth(String userBirth) {
		editor.putString("user_birth", userBirth);
		editor.commit();
	}

	/** 用户生日 */
	public String getUserBirth() {
		return prefs.getString("user_birth", "");
	}

	public void setUserEmail(String userEmail) {
		editor.putString("user_email", userEmail);
		editor.commit();
	}

	public String getUserEmail() {
		return prefs.getString("user_email", "");
	}

	public void setUserPhone(String userPhone) {
		editor.putString("user_phone", userPhone);
		editor.commit();
	}

	public String getUserPhone() {
		return prefs.getString("user_phone", "");
	}

	public void setUserAddress(String userAddress) {
		editor.putString("user_address", userAddress);
		editor.commit();
	}

	public String getUserAddress() {
		return prefs.getString("user_address", "");
	}

	public void setNewUserAddress(String userAddress) {
		editor.putString("user_address_new", userAddress);
		editor.commit();
	}

	public String getNewUserAddress() {
		return prefs.getString("user_address_new", "");
	}

	public void setUserUid(String userUid) {
		editor.putString("user_uid", userUid);
		editor.commit();
	}

	public String getUserUid() {
		return prefs.getString("user_uid", "");
	}

	public void setUserAccessToken(String acctk) {
		editor.putString("user_acctk", acctk);
		editor.commit();
	}

	public String getUserAccessToken() {
		return prefs.getString("user_acctk", "");
	}

	public void setEmailVerified(int is_email_verified) {
		editor.putInt("user_email_verified", is_email_verified);
		editor.commit();
	}

	public void setUserNormal(int normal) {
		editor.putInt("user_is_normal", normal);
		editor.commit();
	}

	public int getUserNormal() {
		// Defaults to 1 when never set, unlike most int keys here, which default to -1 or 0.
		return prefs.getInt("user_is_normal", 1);
	}

	/**
	 * Removes every key, including the avatar index, so the next setUserLogo with an empty logo
	 * picks a new random avatar.
	 */
	public void clearAll() {
		editor.clear();
		editor.commit();
	}

	/**
	 * Opens the file in private mode and creates the single editor that all setters reuse.
	 */
	public AccountPreferences(Context c) {
		context = c;
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public void setMobilePhoneVerified(int verified) {
		editor.putInt("mobile_phone_verified", verified);
		editor.commit();
	}

	public int getMobilePhoneVerified() {
		return prefs.getInt("mobile_phone_verified", -1);
	}

	public void setOpenId(String openId) {
		editor.putString("open_id", openId);
		editor.commit();
	}

	public String getOpenId() {
		return prefs.getString("open_id", "");
	}

	public void setPwdExists(int isPwdExists) {
		editor.putInt("PwdExists", isPwdExists);
		editor.commit();
	}

	public int getPwdExists() {
		// Defaults to 1 when the key is missing.
		return prefs.getInt("PwdExists", 1);
	}

	public void setWxBind(boolean wx_bind) {
		editor.putBoolean("wx_bind", wx_bind);
		editor.commit();
	}

	public boolean isWxBind() {
		return prefs.getBoolean("wx_bind", false);
	}

	public void setWxName(String wxName) {
		editor.putString("wx_name", wxName);
		editor.commit();
	}

	public String getWxName() {
		return prefs.getString("wx_name", "");
	}

	public void setAccountsType(int accountsType) {
		editor.putInt("accounts_type", accountsType);
		editor.commit();
	}

	public void setNickForbidden(boolean isForbidden) {
		editor.putBoolean("isForbidenNick", isForbidden);
		editor.commit();
	}

	public boolean isNickForbidden() {
		return prefs.getBoolean("isForbidenNick", false);
	}

	public void setLifeFocusCount(int lifeFocusCount) {
		editor.putInt("lifeFocusCount", lifeFocusCount);
		editor.commit();
	}

	public void setUserKey(String keyStr) {
		editor.putString("userKey", keyStr);
		editor.commit();
	}

	public String getUserKey() {
		return prefs.getString("userKey", "");
	}

	public void setUserName(String userName) {
		editor.putString("userName", userName);
		editor.commit();
	}

	public String getUserName() {
		return prefs.getString("userName", "");
	}

	public void setBirthTime(String birthTime) {
		editor.putString("birthTime", birthTime);
		editor.commit();
	}

	public String getBirthTime() {
		// The default is the string "-1", not the empty string the other string getters use.
		return prefs.getString("birthTime", "-1");
	}

	public void setBirthAddress(String birthAddress) {
		editor.putString("birthAddress", birthAddress);
		editor.commit();
	}

	public String getBirthAddress() {
		return prefs.getString("birthAddress", "");
	}

	public void setExpertStatus(int expertStatus) {
		// Only -1, 0 and 1 are stored; any other value, such as 2, is ignored and the previous
		// value stays.
		if (expertStatus == 0 || expertStatus == 1 || expertStatus == -1) {
			editor.putInt("expert_status", expertStatus);
			editor.commit();
		}
	}

	public int getExpertStatus() {
		return prefs.getInt("expert_status", 0);
	}

	public void setVipStatus(int vipStatus) {
		if (vipStatus == 0 || vipStatus == 1 || vipStatus == -1) {
			editor.putInt("vip_status", vipStatus);
			editor.commit();
		}
	}

	public int getVipStatus() {
		return prefs.getInt("vip_status", 0);
	}

	public void setVipExpireDate(long date) {
		// A zero date is ignored, so the stored date can only return to 0 through clearAll.
		if (date != 0) {
			editor.putLong("vip_expire_date", date);
			editor.commit();
		}
	}

	public long getVipExpireDate() {
		return prefs.getLong("vip_expire_date", 0);
	}

	public void setCompany(String company) {
		editor.putString("company", company);
		editor.commit();
	}

	public String getCompany() {
		return prefs.getString("company", "");
	}

	public void setSubscribe(int subscribe) {
		editor.putInt("is_subscribe", subscribe);
		editor.commit();
	}

	public int getSubscribe() {
		return prefs.getInt("is_subscribe", -1);
	}

	public void setProfession(int profession) {
		editor.putInt("profession", profession);
		editor.commit();
	}

	public int getProfession() {
		return prefs.getInt("profession", -1);
	}

	// The profile under the names the complete-info screen uses.
	public String getRealName() {
		return prefs.getString("real_name", "");
	}

	public String getSignature() {
		return prefs.getString("signature", "");
	}

	public String getJob() {
		return prefs.getString("job", "");
	}

	public String getSchool() {
		return prefs.getString("school", "");
	}

	public int getLevel() {
		// Level and score both read 0 until written.
		return prefs.getInt("level", 0);
	}

	public int getScore() {
		return prefs.getInt("score", 0);
	}
}
