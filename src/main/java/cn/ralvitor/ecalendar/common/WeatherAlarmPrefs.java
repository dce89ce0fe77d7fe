/*
 * Remembers, per city key, the last weather result shown in a notification, plus one date string,
 * in a SharedPreferences file. Each city gets its own key made of "LastNotificationWeather_" plus
 * the city key, so city key "101" maps to LastNotificationWeather_101. clearAll removes every
 * entry, including all cities.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class WeatherAlarmPrefs {
    private String prefsName = "MyPreferencesJustForWeatherAlarm";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Unlike the other obtain methods, a null context is not replaced, so getApplicationContext()
     * throws NullPointerException.
     */
    public static WeatherAlarmPrefs obtain(Context context) {
        return new WeatherAlarmPrefs(context.getApplicationContext());
    }

    public WeatherAlarmPrefs(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        } else {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        editor = prefs.edit();
    }

    public void setLastNotificationWeather(String cityKey, String result) {
        editor.putString("LastNotificationWeather_" + cityKey, result);
        editor.commit();
    }

    public String getLastNotificationWeather(String cityKey) {
        return prefs.getString("LastNotificationWeather_" + cityKey, "");
    }

    public void setYearMonthDate(String date) {
        editor.putString("YearMonthDate", date);
        editor.commit();
    }

    public String getYearMonthDate() {
        return prefs.getString("YearMonthDate", "");
    }

    public void clearAll() {
        editor.clear();
        editor.commit();
    }
}
