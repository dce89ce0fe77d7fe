/*
 * Keeps two ad-related strings, an update date and an alarm-started marker, in one
 * SharedPreferences file under fixed keys. One editor is created in the constructor and reused by
 * both setters, each of which commits synchronously. Each getter returns "" when its key was never
 * written.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class AdUpdatePrefs {
    private String prefsName = "MyPreferencesJustAdUpdate";
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private static AdUpdatePrefs instance;

    public AdUpdatePrefs(Context context) {
        // On API 11 and above, MODE_MULTI_PROCESS makes the preferences reload when another
        // process has changed the file; older versions use MODE_PRIVATE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        } else {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        editor = prefs.edit();
    }

    /**
     * The first call builds the instance from the application context. Later calls ignore their
     * argument.
     */
    public static AdUpdatePrefs getInstance(Context context) {
        if (instance == null) {
            instance = new AdUpdatePrefs(context.getApplicationContext());
        }
        return instance;
    }

    public void setAdUpdateDate(String nowDate) {
        editor.putString("AdHasUpdateDate", nowDate);
        editor.commit();
    }

    public String getAdUpdateDate() {
        return prefs.getString("AdHasUpdateDate", "");
    }


    public void setAdAlarmManagerStarted(String yesOrNo) {
        editor.putString("AdHasStartAlarmManager", yesOrNo);
        editor.commit();
    }

    public String getAdAlarmManagerStarted() {
        return prefs.getString("AdHasStartAlarmManager", "");
    }

}
