/*
 * Reads one flag from a private SharedPreferences file. Nothing here writes it, so it reads true
 * until a writer stores a value under the exact key "isIgnoreSlient".
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SnoozePrefs {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private Context context;
    private String prefsName = "Suisent_snooze";

    public SnoozePrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public boolean isIgnoreSilent() {
        return prefs.getBoolean("isIgnoreSlient", true);
    }
}
