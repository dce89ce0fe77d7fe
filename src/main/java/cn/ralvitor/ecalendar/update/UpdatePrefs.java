/*
 * Process-wide store for update state in the "Update.db" SharedPreferences file. It holds the last
 * check time, the pending version, the need-check flag and the downloaded APK's path and version.
 * getInstance creates it once from the application context, so the Context passed in is not
 * retained. Each setter commits synchronously through one shared editor, so the value is stored by
 * the time the setter returns.
 */
package cn.ralvitor.ecalendar.update;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdatePrefs {
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	private Context context;
	private String prefsName = "Update.db";

	private static UpdatePrefs instance;

	public static UpdatePrefs getInstance(Context context) {
		if (null == instance)
			instance = new UpdatePrefs(context.getApplicationContext());
		return instance;
	}

	private UpdatePrefs(Context context) {
		this.context = context;
		prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public void setUpdateTime(long time) {
		editor.putLong("updateTime", time);
		editor.commit();
	}

	/**
	 * 0 until the first check stores a time.
	 */
	public long getUpdateTime() {
		return prefs.getLong("updateTime", 0);
	}

	public void setUpdateCode(String IsNeedCode) {
		editor.putString("IsNeedUpdateCode_new", IsNeedCode);
		editor.commit();
	}

	public String getUpdateCode() {
		return prefs.getString("IsNeedUpdateCode_new", "");
	}

	public void setNeedCheckUpdate(boolean IsNeedUpdate) {
		editor.putBoolean("IsNeedCheckUpdate_new", IsNeedUpdate);
		editor.commit();
	}

	/**
	 * Defaults to false, so only an explicit true forces a check.
	 */
	public boolean isNeedCheckUpdate() {
		return prefs.getBoolean("IsNeedCheckUpdate_new", false);
	}

	public void setDownApkPath(String path) {
		editor.putString("DownApkPath", path);
		editor.commit();
	}

	public String getDownApkPath() {
		return prefs.getString("DownApkPath", "");
	}

	public void setDownApkVersionName(String verName) {
		editor.putString("DownApkVersionName", verName);
		editor.commit();
	}

	public String getDownApkVersionName() {
		return prefs.getString("DownApkVersionName", "");
	}

	public void setDownApkVersionCode(int verCode) {
		editor.putInt("DownApkVersionCode", verCode);
		editor.commit();
	}

	/**
	 * Defaults to 0 when no download has been recorded.
	 */
	public int getDownApkVersionCode() {
		return prefs.getInt("DownApkVersionCode", 0);
	}
}
