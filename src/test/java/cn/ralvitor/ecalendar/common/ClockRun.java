package cn.ralvitor.ecalendar.common;

import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** For tests through the app server stand-in: runs the main looper with its clock going (delayed messages fire) while the app's threads ask the server. */
public final class ClockRun {

    private ClockRun() {
    }

    /** Until done answers true, up to 10 s: the clock moves 100 ms a step. */
    public static boolean until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Now, unless midnight is less than minutes away: then the new day's first second. The app rings a day's notices only on that day. */
    public static Calendar awayFromMidnight(int minutes) throws InterruptedException {
        Calendar now = Calendar.getInstance();
        int left = 24 * 60 - now.get(Calendar.HOUR_OF_DAY) * 60 - now.get(Calendar.MINUTE);
        if (left <= minutes) {
            Thread.sleep(left * 60_000L - now.get(Calendar.SECOND) * 1000L + 1000);
            now = Calendar.getInstance();
        }
        return now;
    }
}
