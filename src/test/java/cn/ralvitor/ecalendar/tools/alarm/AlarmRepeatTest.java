package cn.ralvitor.ecalendar.tools.alarm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.service.ScheduledAlarms;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alarm screen's repeat choice: a custom repeat with no day picked stays a single alarm;
 * "Monday to Friday" is stored (cycle 3, days 124) and the alarm is set for a weekday.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmRepeatTest {

    private static <T> T await(Callable<T> what) throws Exception {
        for (int i = 0; i < 100; i++) {
            T result = what.call();
            if (result != null) return result;
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return null;
    }

    private static void choose(AlarmSettingActivity screen, int row) {
        screen.findViewById(R.id.ll_repeat).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView rows = dialog.findViewById(R.id.listView);
        rows.performItemClick(null, row, row);
        dialog.findViewById(R.id.image_ok).performClick();
    }

    @Test
    public void aWeekdayRepeatIsStoredAndScheduledOnAWeekday() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AlarmSettingActivity screen = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edt_alarmsetting_title)).setText("上班");
        TextView repeat = screen.findViewById(R.id.tv_alarmsetting_repeat);
        String single = repeat.getText().toString();

        choose(screen, 4); // custom, no day picked
        assertEquals(single, repeat.getText().toString());
        choose(screen, 2); // Monday to Friday
        assertNotEquals(single, repeat.getText().toString());
        screen.findViewById(R.id.btn_save).performClick();

        Cursor c = CalendarDatabase.getInstance(app).queryAlarmEvents();
        assertTrue(c.moveToFirst());
        assertEquals("上班", c.getString(6));
        assertEquals(3, c.getInt(23));   // cycle
        assertEquals(124, c.getInt(24)); // cycleWeek
        c.close();

        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = await(() -> ScheduledAlarms.first(alarms, ScheduledAlarms.REMINDER));
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        int day = at.get(Calendar.DAY_OF_WEEK);
        assertTrue("rings on " + day, day != Calendar.SATURDAY && day != Calendar.SUNDAY);
    }
}
