/*
 * Holds the Jieqi reminder switch, the last notice date string and a background id in one
 * SharedPreferences file. A shared editor is committed after each write. When never stored, the
 * reminder defaults to on, the date to "" and the id to -1.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class JieqiPrefs {
    private String prefsName = "MyPreferencesJustForJieqi";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public JieqiPrefs(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        } else {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        editor = prefs.edit();
    }

    public boolean isJieQiRemind() {
        return prefs.getBoolean("IsJieQiRemind", true);
    }

    public void setJieQiRemind(boolean isJieQiRemind) {
        editor.putBoolean("IsJieQiRemind", isJieQiRemind);
        editor.commit();
    }

    public void setJieqiNoticeDate(String nowDate) {
        editor.putString("JieqiHasNoticeDate", nowDate);
        editor.commit();
    }

    public String getJieqiNoticeDate() {
        return prefs.getString("JieqiHasNoticeDate", "");
    }

    public void setJieqiRunBackgroundId(int id) {
        editor.putInt("JieqiRunBackgroundId", id);
        editor.commit();
    }

    /**
     * -1 marks that no id has been saved yet.
     */
    public int getJieqiRunBackgroundId() {
        return prefs.getInt("JieqiRunBackgroundId", -1);
    }

}
