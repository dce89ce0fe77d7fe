package cn.ralvitor.ecalendar.evoke;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When the app was last woken by another app, and the least time between two wake reports the
 * server allows (two hours unless it says otherwise).
 */
public class EvokePrefs {
    private static EvokePrefs instance;
    private final SharedPreferences prefs;

    private EvokePrefs(Context context) {
        prefs = context.getSharedPreferences("evoke", Context.MODE_PRIVATE);
    }

    public static synchronized EvokePrefs getInstance(Context context) {
        if (instance == null) instance = new EvokePrefs(context.getApplicationContext());
        return instance;
    }

    public long getWakeServiceInterval() {
        return prefs.getLong("wake_interval", 2 * 60 * 60 * 1000L);
    }

    public void setWakeServiceInterval(long interval) {
        prefs.edit().putLong("wake_interval", interval).apply();
    }

    public long getWakeServiceTime() {
        return prefs.getLong("wake_time", 0);
    }

    public void setWakeServiceTime(long time) {
        prefs.edit().putLong("wake_time", time).apply();
    }
}
