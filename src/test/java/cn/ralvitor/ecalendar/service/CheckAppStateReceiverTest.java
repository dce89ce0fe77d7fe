package cn.ralvitor.ecalendar.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The keep-alive check: CheckAppStateReceiver sets a 20-second repeating check whose tick starts MyService; the service asks for the notices again and restarts itself when stopped. */
@RunWith(RobolectricTestRunner.class)
public class CheckAppStateReceiverTest {

    @Test
    public void theKeepAliveCheckStartsMyServiceWhichRestartsItself() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.STARTALARM"));
        ShadowLooper.idleMainLooper();
        String check = "cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.CHECKAPPISRUN";
        PendingIntent tick = ScheduledAlarms.operation(app, check);
        assertNotNull(tick);
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        assertEquals(20000, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getIntervalMs());
        tick.send();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());

        // The service, once up, asks the notices to be worked out again for today ...
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        boolean timeChanged = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            timeChanged |= "cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_TimeChanged".equals(i.getAction());
        }
        assertTrue(timeChanged);
        // ... and starts itself again when it is stopped.
        service.destroy();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        boolean restarted = false;
        Intent again;
        while ((again = shadowOf(app).getNextStartedService()) != null) {
            restarted |= MyService.class.getName().equals(again.getComponent().getClassName());
        }
        assertTrue(restarted);
    }
}
