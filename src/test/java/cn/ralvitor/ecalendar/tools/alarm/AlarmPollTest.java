package cn.ralvitor.ecalendar.tools.alarm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.SettledPreferences;
import cn.ralvitor.ecalendar.service.ScheduledAlarms;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Poll (shift) alarm: a 4-day cycle with no day ringing is refused and nothing is stored; with only
 * its third day ringing at 07:30 it is stored and scheduled two days on at 07:30.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmPollTest {

    private static <T> T await(Callable<T> what) throws Exception {
        for (int i = 0; i < 100; i++) {
            T result = what.call();
            if (result != null) return result;
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return null;
    }

    private static Application offline() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        return app;
    }

    private static void setDay(ListAdapter adapter, ListView list, int row, int typeId) {
        View view = adapter.getView(row + 1, null, list); // 0 is the header
        view.findViewById(R.id.ll_type_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(typeId).performClick();
        dialog.findViewById(R.id.image_ok).performClick();
    }

    @Test
    public void aPollAlarmIsScheduledOnItsNextRingingDay() throws Exception {
        Application app = offline();
        AlarmSettingActivity screen = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        screen.findViewById(R.id.ll_poll).performClick();
        ListView list = screen.findViewById(R.id.list_poll);
        ListAdapter adapter = list.getAdapter();
        assertEquals(4 + 2, adapter.getCount()); // 4 days, header and footer
        View foot = adapter.getView(adapter.getCount() - 1, null, new FrameLayout(app));
        ((EditText) foot.findViewById(R.id.edt_alarmsetting_title)).setText("倒班");

        for (int day = 0; day < 4; day++) setDay(adapter, list, day, R.id.text_type_3); // no reminder
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("轮班周期不能全为不提醒类型", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        Cursor c = CalendarDatabase.getInstance(app).queryAlarmEvents();
        assertFalse(c.moveToFirst());
        c.close();

        setDay(adapter, list, 2, R.id.text_type_0); // third day, 07:30
        screen.findViewById(R.id.btn_save).performClick();
        assertTrue(screen.isFinishing());
        c = CalendarDatabase.getInstance(app).queryAlarmEvents();
        assertTrue(c.moveToFirst());
        assertEquals("倒班", c.getString(6));
        assertTrue(c.getString(25), c.getString(25).contains("\"is_polling\":1"));
        c.close();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = await(() -> ScheduledAlarms.first(alarms, ScheduledAlarms.REMINDER));
        assertNotNull("no alarm scheduled", alarm);
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DATE, 2);
        expected.set(Calendar.HOUR_OF_DAY, 7);
        expected.set(Calendar.MINUTE, 30);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTimeInMillis(), alarm.getTriggerAtMs());
    }

    @Test
    public void aRingFileWithoutAnExtensionIsShownByItsName() throws Exception {
        Application app = offline();
        File ring = new File(app.getFilesDir(), "bell");
        Files.write(ring.toPath(), new byte[] {1});
        SettledPreferences.of(app).setAlarmSetDate("{\"type\":0,\"ring\":\"" + ring.getPath() + "\",\"time\":300}");
        AlarmSettingActivity screen = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        assertEquals("bell", ((TextView) screen.findViewById(R.id.tv_alarmsetting_ringchose)).getText().toString());
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.list_poll)).getAdapter();
        View foot = adapter.getView(adapter.getCount() - 1, null, new FrameLayout(app));
        assertEquals("bell", ((TextView) foot.findViewById(R.id.tv_alarmsetting_ringchose)).getText().toString());
    }
}
