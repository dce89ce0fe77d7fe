package cn.ralvitor.ecalendar.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import cn.ralvitor.ecalendar.common.AdUpdatePrefs;
import cn.ralvitor.ecalendar.common.AdUpdateScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The daily ad update alarm reaches AdUpdatePerDayReceiver, which marks the day so no second alarm is set. */
@RunWith(RobolectricTestRunner.class)
public class AdUpdatePerDayReceiverTest {

    private static String today() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void theDailyAdAlarmMarksTheDayAndIsNotSetAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String action = "cn.ralvitor.ecalendar.play_ACTION_UPDATE_AD_PER_DAY";
        AdUpdateScheduler.scheduleAdUpdate(app);
        PendingIntent ad = ScheduledAlarms.operation(app, action);
        assertNotNull(ad);
        ad.send();
        ShadowLooper.idleMainLooper();
        assertEquals(today(), AdUpdatePrefs.getInstance(app).getAdUpdateDate());
        // Fetched today: no second alarm.
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(ad);
        AdUpdateScheduler.scheduleAdUpdate(app);
        assertNull(ScheduledAlarms.operation(app, action));
    }
}
