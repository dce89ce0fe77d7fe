/*
 * Keeps push registration state in a SharedPreferences file named "Umeng": the last register time,
 * a flag for registering with app info, and a device token that this class only reads. Setters
 * commit at once through a shared editor.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class UmengPrefs {
    private String prefsName = "Umeng";
    private Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public UmengPrefs(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        } else {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        editor = prefs.edit();
    }

    public void setLastRegisterPushTime(long currentTime) {
        editor.putLong("LastRegisterPushTimeMills", currentTime);
        editor.commit();
    }

    /**
     * Returns 0 when no time was ever recorded.
     */
    public long getLastRegisterPushTime() {
        return prefs.getLong("LastRegisterPushTimeMills", 0);
    }

    public void setPushRegisterWithAppInfo(boolean prewith) {
        editor.putBoolean("IsUmengPushRegisterWithAppInfo", prewith);
        editor.commit();
    }

    public boolean isPushRegisterWithAppInfo() {
        return prefs.getBoolean("IsUmengPushRegisterWithAppInfo", false);
    }

    /**
     * Returns "" until something else stores a token under this key.
     */
    public String getUmengPushDeviceToken() {
        return prefs.getString("UmengPushDevicetoken", "");
    }
}
