package cn.ralvitor.ecalendar.service;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A switched-on alarm in the database is registered with AlarmManager and, fired, asks for its reminder. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsReceiverTest {

    @Test
    public void theNextAlarmIsScheduledAndFiringItBroadcastsItsId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        CalendarEvent alarm = new CalendarEvent();
        alarm.title = "起床";
        alarm.lineType = 5;
        alarm.isRing = 1;
        alarm.syear = tomorrow.get(Calendar.YEAR);
        alarm.smonth = tomorrow.get(Calendar.MONTH) + 1;
        alarm.sdate = tomorrow.get(Calendar.DAY_OF_MONTH);
        alarm.shour = 7;
        alarm.sminute = 30;
        int id = (int) CalendarDatabase.getInstance(app).insertEvent(alarm);

        cn.ralvitor.ecalendar.manager.AlarmCalculator calc = cn.ralvitor.ecalendar.manager.AlarmCalculator.getInstance(app);
        calc.refreshAlarms(false);
        System.out.println("DEBUG next=" + calc.getNextAlarms().size() + " now=" + System.currentTimeMillis());
        Thread.setDefaultUncaughtExceptionHandler((t, ex) -> ex.printStackTrace());
        new AlarmsReceiver().onReceive(app, new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_READNEXTALARM"));
        ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (int i = 0; i < 100 && am.getNextScheduledAlarm() == null; i++) {
            Thread.sleep(50); // the receiver works on its own thread
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        ShadowAlarmManager.ScheduledAlarm next = am.getNextScheduledAlarm();
        assertNotNull(next);
        tomorrow.set(Calendar.HOUR_OF_DAY, 7);
        tomorrow.set(Calendar.MINUTE, 30);
        assertEquals(tomorrow.getTimeInMillis() / 60000, next.getTriggerAtMs() / 60000);

        am.fireAlarm(next);
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_GETNEEDREMINDID", sent.getAction());
        assertEquals(id, sent.getIntExtra("alarmId", -1));
    }
}
