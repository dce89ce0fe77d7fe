/*
 * After boot completes, waits 15 seconds on a Timer, then resets the ad alarm-started flag,
 * schedules the ad update and starts MyService. The receiver keeps its context and timer in fields
 * so the delayed task can reach them.
 */
package cn.ralvitor.ecalendar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.ralvitor.ecalendar.common.AdUpdatePrefs;
import cn.ralvitor.ecalendar.common.AdUpdateScheduler;

import java.util.Timer;
import java.util.TimerTask;

public class BootReceiver extends BroadcastReceiver {
    private final String bootAction = "android.intent.action.BOOT_COMPLETED";
    private Context context;
    private Timer timer;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (intent.getAction().equals(bootAction)) {
            timer = new Timer();
            timer.schedule(startupTask, 15000);
        }
    }

    TimerTask startupTask = new TimerTask() {
        public void run() {
            // Cancelling the timer on its first run makes the task one-shot and ends the timer's
            // background thread.
            timer.cancel();
            if (context != null) {
                AdUpdatePrefs.getInstance(context).setAdAlarmManagerStarted("");
                AdUpdateScheduler.scheduleAdUpdate(context);
                try {
                    Intent serviceIntent = new Intent(context, MyService.class);
                    context.startService(serviceIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
