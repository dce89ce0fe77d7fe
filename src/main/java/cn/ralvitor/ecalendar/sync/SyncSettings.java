/*
 * A single application-wide facade over SettingsDatabase2, where each sync value is stored under a
 * numeric setting id together with a boolean flag. Each getter reads with the same id and flag as
 * its setter, so changing one side alone breaks the pairing. String getters turn null into a
 * fallback, numeric getters parse the stored text, and getDeviceId fills itself in on first use.
 */
package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.SettingsDatabase2;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class SyncSettings {
	private static SyncSettings instance = null;
	private SettingsDatabase2 store = null;

	private SyncSettings(Context context) {
		// Built from the application context passed by getInstance.
		store = SettingsDatabase2.getInstance(context);
	}

	public static SyncSettings getInstance(Context c) {
		if (instance == null)
			instance = new SyncSettings(c.getApplicationContext());

		return instance;
	}

	public void setAccount(String account) {
		// Id 1 with flag true must match the pair getAccount reads.
		store.saveSetting(1, account, true);
	}

	public String getAccount() {
		String account = store.getSetting(1, true);
		return account == null ? "" : account;
	}

	public void setPassword(String password) {
		store.saveSetting(2, password, true);
	}

	public String getPassword() {
		String password = store.getSetting(2, true);
		return password == null ? "" : password;
	}

	public void setSyncKey(String key) {
		store.saveSetting(68, key, true);
	}

	public void setSyncTime(long syncTime) {
		store.saveSetting(3, syncTime + "", false);
	}

	public long getSyncTime() {
		String time = store.getSetting(3, false);
		// A null or empty value gives 0; any other text is parsed, and non-numeric text makes
		// Long.valueOf throw NumberFormatException.
		return TextUtils.isEmpty(time) ? 0 : Long.valueOf(time);
	}

	public void setUploadTime(long uploadTime) {
		store.saveSetting(4, uploadTime + "", false);
	}

	public long getUploadTime() {
		String time = store.getSetting(4, false);
		return TextUtils.isEmpty(time) ? 0 : Long.valueOf(time);
	}

	public void setToken(String token) {
		store.saveSetting(5, token, true);
	}

	public String getToken() {
		String token = store.getSetting(5, true);
		return token == null ? "" : token;
	}

	public void setTicket(String token) {
		store.saveSetting(59, token, true);
	}

	public String getTicket() {
		String token = store.getSetting(59, true);
		return token == null ? "" : token;
	}

	public void setSession(String sessionId) {
		store.saveSetting(6, sessionId, true);
	}

	public String getSession() {
		String session = store.getSetting(6, true);
		return session == null ? "" : session;
	}

	public void setDeviceId(String deviceID) {
		store.saveSetting(7, deviceID, false);
	}

	public String getDeviceId() {
		String deviceID = store.getSetting(7, false);
		// An empty stored value counts as missing, so the id is fetched again and saved. If the
		// fetch also returns empty, "" is saved and the fetch repeats on the next call.
		if (TextUtils.isEmpty(deviceID)) {
			deviceID = UiUtils.getDeviceId(ApplicationManager.appContext);
			if (TextUtils.isEmpty(deviceID)) {
				deviceID = "";
			}
			setDeviceId(deviceID);
		}
		return deviceID;
	}

	public void setClientInfo(String clientInfo) {
		store.saveSetting(10, clientInfo, false);
	}

	public String getClientInfo() {
		String clientInfo = store.getSetting(10, false);
		// Only null gets the default string; an empty stored value is returned as it is.
		return clientInfo == null ? "and;1.0.0;appchina" : clientInfo;
	}

	public void setYunNum(String yunNum) {
		store.saveSetting(11, yunNum, false);
	}

	public String getYunNum(Context context) {
		String yunNum = store.getSetting(11, false);
		// Only a null value falls back to the "eCalendarSync" preferences file, and the value
		// found there is not written back to the store. An empty stored value is returned without
		// the fallback.
		if (yunNum == null) {
			SharedPreferences prefs = context.getSharedPreferences("eCalendarSync", Context.MODE_PRIVATE);
			yunNum = prefs.getString("lastSynYunNum", "");
			if (TextUtils.isEmpty(yunNum)) {
				yunNum = "";
			}
		}

		return yunNum;
	}

	public void setSyncEnabled(boolean enable) {
		// Stored as the text "1" or "0".
		store.saveSetting(75, enable ? "1" : "0", false);
	}

	public void setRegion(String region) {
		store.saveSetting(74, region, true);
	}

	public String getRegion() {
		String region = store.getSetting(74, true);
		return region == null ? "" : region;
	}

	public String getCid() {
		// Reads key 78, the key setCid writes.
		String cid = store.getSetting(78, true);
		return cid == null ? "" : cid;
	}

	public void setCid(String cid) {
		store.saveSetting(78, cid, true);
	}

	public void setCidKey(String cidKey) {
		store.saveSetting(97, cidKey, true);
	}

	public void setOpenId(String openId) {
		store.saveSetting(8, openId, true);
	}
}
