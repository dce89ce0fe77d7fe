package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The weather loader's view of the settings: the refresh interval is the one CalendarSettings
 * keeps for all weather screens; the time of the last good refresh is kept beside it.
 */
public class Preferences {
    private static Preferences instance;
    private final Context context;
    private final SharedPreferences prefs;

    private Preferences(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("weather_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized Preferences getInstance(Context context) {
        if (instance == null) {
            instance = new Preferences(context);
        }
        return instance;
    }

    public long getWeatherRefreshInterval() {
        return CalendarSettings.getInstance(context).getRefreshInterval();
    }

    public void setWeatherRefreshTime(long time) {
        prefs.edit().putLong("weather_refresh_time", time).apply();
    }
}
