/*
 * Hands out rotating notification ids per notification type. The last id for each type is kept
 * under its own key in a private SharedPreferences file. nextNotificationId loads the last id,
 * advances it modulo 10 and saves it, so each mapped type cycles through 0 to 9. Types other than
 * 1, 2, 4, 5, 6 and 7 have no key: loading gives 0 and saving writes nothing.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationIdPrefs {
    private String prefsName = "NotificationIds";
    private Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public static NotificationIdPrefs obtain(Context context) {
        return context == null ? new NotificationIdPrefs(ApplicationManager.appContext) : new NotificationIdPrefs(context.getApplicationContext());
    }

    public NotificationIdPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Unmapped types fall to default, so only an empty commit happens.
     */
    private void saveNotificationId(int type, int id) {
        switch (type) {
            case 1:
                editor.putInt("LIFE_CYCLE", id);
                break;
            case 4:
                editor.putInt("TIANQI_YUJING", id);
                break;
            case 5:
                editor.putInt("JIERI_JIEQI", id);
                break;
            case 6:
                editor.putInt("JIFENG_SHANGCHENG", id);
                break;
            case 7:
                editor.putInt("JIFENG_HAPPY_BUY", id);
                break;
            case 2:
                editor.putInt("LIZHI_JINGXUAN", id);
                break;
            default:
                break;
        }
        editor.commit();
    }

    private int loadNotificationId(int type) {
        int id = 0;
        switch (type) {
            case 1:
                id = prefs.getInt("LIFE_CYCLE", 0);
                break;
            case 4:
                id = prefs.getInt("TIANQI_YUJING", 0);
                break;
            case 5:
                id = prefs.getInt("JIERI_JIEQI", 0);
                break;
            case 6:
                id = prefs.getInt("JIFENG_SHANGCHENG", 0);
                break;
            case 7:
                id = prefs.getInt("JIFENG_HAPPY_BUY", 0);
                break;
            case 2:
                id = prefs.getInt("LIZHI_JINGXUAN", 0);
                break;
            default:
                break;
        }
        return id;
    }

    /**
     * Example: a stored 9 gives (9 + 1) % 10 = 0, and a never-used type starts at 0 and returns 1.
     * An unmapped type returns 1 on every call, since nothing is saved for it.
     */
    public int nextNotificationId(int type) {
        int id = loadNotificationId(type);
        id += 1;
        id = id % 10;

        saveNotificationId(type, id);
        return id;
    }

}
