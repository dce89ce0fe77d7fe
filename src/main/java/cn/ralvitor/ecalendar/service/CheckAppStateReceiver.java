/*
 * Starts a check broadcast that repeats every 20 seconds, and handles that broadcast when it
 * arrives. A STARTALARM broadcast sets up the repeating alarm once per process, guarded by the
 * static isAppRunning flag. Each check broadcast comes back to this receiver, which calls
 * UiUtils.checkAppRunning.
 */
package cn.ralvitor.ecalendar.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.ralvitor.ecalendar.manager.UiUtils;

public class CheckAppStateReceiver extends BroadcastReceiver {
    public static boolean isAppRunning = false;
    private final String checkAction = "cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.CHECKAPPISRUN";
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action = intent.getAction();
        if (action.equals("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.STARTALARM")) {
            UiUtils.log("\u68c0\u67e5\u63a5\u6536\u5668\u542f\u52a8  isRun--" + isAppRunning);
            if (!isAppRunning) {
                // Cancel and start both use request code 0 and the same action, so at most one
                // repeating check is ever registered.
                cancelRepeatingCheck(context);
                startRepeatingCheck(context);
                isAppRunning = true;
            }
        } else if (action.equals(checkAction)) {
            UiUtils.log("20s \u81ea\u52a8\u68c0\u67e5");
            isAppRunning = true;
            UiUtils.checkAppRunning(context);
        }
    }

    public void startRepeatingCheck(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(checkAction), 0);
        // The first trigger lands on the next 10-second wall-clock boundary: at 3,250 ms into a
        // 10,000 ms window it fires after 6,750 ms, then every 20,000 ms, without waking the
        // device.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + (20000 / 2 - System.currentTimeMillis() % (20000 / 2)), 20000, pendingIntent);
    }

    public void cancelRepeatingCheck(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(checkAction), 0);
        alarmManager.cancel(pendingIntent);
    }
}
