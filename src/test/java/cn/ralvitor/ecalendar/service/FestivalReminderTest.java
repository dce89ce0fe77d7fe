package cn.ralvitor.ecalendar.service;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ClockRun;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.refactoring.bean.FestivalItemBean;
import cn.ralvitor.ecalendar.remind.AlarmRemindActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A birthday that rings today: the next-notice broadcast (NoticesReceiver) schedules its
 * ShowNotice alarm, and when that fires the reminder screen opens on it.
 */
@RunWith(RobolectricTestRunner.class)
public class FestivalReminderTest {

    private static <T> T await(Callable<T> what) throws Exception {
        for (int i = 0; i < 100; i++) {
            T result = what.call();
            if (result != null) return result;
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void aBirthdayTodayRingsAndItsReminderShowsIt() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Calendar at = ClockRun.awayFromMidnight(3); // a reminder today, two minutes from now
        at.add(Calendar.MINUTE, 2);
        FestivalItemBean b = new FestivalItemBean();
        b.lineType = 2;
        b.subCatId = 1003;
        b.isNormal = 1;
        b.isRing = 2;
        b.cycle = 1;
        b.title = "外婆";
        b.syear = 1950;
        b.nyear = at.get(Calendar.YEAR);
        b.smonth = b.nmonth = at.get(Calendar.MONTH) + 1;
        b.sdate = b.ndate = at.get(Calendar.DAY_OF_MONTH);
        b.shour = b.nhour = at.get(Calendar.HOUR_OF_DAY);
        b.sminute = b.nminute = at.get(Calendar.MINUTE);
        b.data = b.getFestivalDataStr();
        int id = (int) CalendarDatabase.getInstance(app).insertEvent(b);

        app.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_GetNextNotice"));
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = await(() -> ScheduledAlarms.first(alarms, "cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_ShowNotice"));
        assertNotNull("no reminder scheduled", alarm);

        alarm.operation.send(); // what the AlarmManager does at the trigger time
        Intent shown = await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull("the reminder screen did not open", shown);
        assertEquals(AlarmRemindActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(id, shown.getIntExtra("festvial_id", 0));
        AlarmRemindActivity remind = Robolectric.buildActivity(AlarmRemindActivity.class, shown).setup().get();
        final TextView title = remind.findViewById(R.id.text_title);
        assertNotNull(await(() -> title.getText().length() > 0 ? title.getText() : null));
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("外婆"));
    }

    @Test
    public void aSecondTimeChangeTheSameDayKeepsTheHolidayAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String jiaban = "cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_Jiaban";
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_TimeChanged"));
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        assertNotNull(ScheduledAlarms.operation(app, jiaban));
    }
}
