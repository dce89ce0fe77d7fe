/*
 * Stores guide and hint flags plus one counter in a SharedPreferences file, with each setter
 * committing at once through a shared editor. obtain falls back to ApplicationManager.appContext
 * when given null and otherwise uses the application context. Defaults matter: the two guide flags
 * and IsFirstShowAlmanacFortune read true when never written, IsCanShowAlmanacFortune reads false,
 * and TimeFromWeek2Month reads 0.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class GuidePrefs {
    private String prefsName = "GuidePreferences";
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public static GuidePrefs obtain(Context context) {
        return context == null ? new GuidePrefs(ApplicationManager.appContext) : new GuidePrefs(context.getApplicationContext());
    }

    public GuidePrefs(Context context) {
        this.context = context;
        // On API 11 and above the file opens in MODE_MULTI_PROCESS, so writes from other processes
        // are reloaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        } else {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        editor = prefs.edit();
    }

    public void setCalendar2WeekGuideShown(boolean isShown) {
        editor.putBoolean("IsCalendar2WeekGuide", isShown);
        editor.commit();
    }

    public boolean isCalendar2WeekGuideShown() {
        return prefs.getBoolean("IsCalendar2WeekGuide", true);
    }


    public void setCheckMainBgGuideShown(boolean isShown) {
        editor.putBoolean("IsCheckMainBgGuide", isShown);
        editor.commit();
    }

    public boolean isCheckMainBgGuideShown() {
        return prefs.getBoolean("IsCheckMainBgGuide", true);
    }

    /**
     * Stores the int as given; getTimeFromWeek2Month returns 0 if it was never set.
     */
    public void setTimeFromWeek2Month(int time) {
        editor.putInt("TimeFromWeek2Month", time);
        editor.commit();
    }

    public int getTimeFromWeek2Month() {
        return prefs.getInt("TimeFromWeek2Month", 0);
    }
    /**
     * Defaults to true when never written.
     */
    public void setFirstShowAlmanacFortune(boolean isFirst) {
        editor.putBoolean("IsFirstShowAlmanacFortune", isFirst);
        editor.commit();
    }

    public boolean isFirstShowAlmanacFortune() {
        return prefs.getBoolean("IsFirstShowAlmanacFortune", true);
    }
    public void setCanShowAlmanacFortune(boolean canShow) {
        editor.putBoolean("IsCanShowAlmanacFortune", canShow);
        editor.commit();
    }

    public boolean isCanShowAlmanacFortune() {
        return prefs.getBoolean("IsCanShowAlmanacFortune", false);
    }

}
