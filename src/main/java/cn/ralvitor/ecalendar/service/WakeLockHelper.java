package cn.ralvitor.ecalendar.service;

import android.content.Context;
import android.os.PowerManager;

/**
 * CPU wake locks for the reminder broadcasts: acquireWakeLock hands out a partial lock the caller
 * acquires and releases; holdWakeLock keeps the CPU awake for a short while so the reminder screen
 * can come up after the receiver has returned (nobody releases it, so it times out).
 */
public class WakeLockHelper {
    private static final String TAG = "ecalendar:remind";
    private static final long HOLD_MILLIS = 30 * 1000;

    public static PowerManager.WakeLock acquireWakeLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
    }

    public static void holdWakeLock(Context context) {
        acquireWakeLock(context).acquire(HOLD_MILLIS);
    }
}
