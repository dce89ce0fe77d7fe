package cn.ralvitor.ecalendar.service;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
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
import cn.ralvitor.ecalendar.remind.AlarmRemindActivity;
import cn.ralvitor.ecalendar.tools.alarm.AlarmSettingActivity;
import cn.ralvitor.ecalendar.tools.wheel.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * An alarm saved on the alarm screen is registered with the AlarmManager (AlarmsReceiver, after
 * the change broadcast), and when it fires NoticesReceiver opens the ringing reminder screen,
 * which shows the alarm's title and date.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReminderTest {

    /** Runs the main looper (the receivers work on their own threads too) until there is a result. */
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
    public void aSavedAlarmFiresAndTheReminderScreenShowsIt() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Offline: saving starts no sync.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        AlarmSettingActivity screen = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edt_alarmsetting_title)).setText("起床");
        WheelView hour = screen.findViewById(R.id.wv_alarmsetting_hour);
        hour.setCurrentItem((Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24);
        screen.findViewById(R.id.btn_save).performClick();

        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = await(() -> ScheduledAlarms.first(alarms, ScheduledAlarms.REMINDER));
        assertNotNull("no alarm scheduled", alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());

        alarms.fireAlarm(alarm);
        Intent shown = await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull("the reminder screen did not open", shown);
        assertEquals(AlarmRemindActivity.class.getName(), shown.getComponent().getClassName());

        final AlarmRemindActivity remind = Robolectric.buildActivity(AlarmRemindActivity.class, shown).setup().get();
        final TextView title = remind.findViewById(R.id.text_title);
        assertNotNull(await(() -> title.getText().length() > 0 ? title.getText() : null));
        assertEquals("起床", title.getText().toString());
        // The date line (month and day) is filled too.
        assertFalse(((TextView) remind.findViewById(R.id.text_time)).getText().toString().isEmpty());
    }
}
