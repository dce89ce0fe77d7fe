package cn.ralvitor.ecalendar.tools.alarm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.service.ScheduledAlarms;
import cn.ralvitor.ecalendar.remind.AlarmRemindActivity;
import cn.ralvitor.ecalendar.tools.wheel.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Snooze: an alarm saved with a 15-minute snooze (after switching snooze off and on in its
 * setting) rings; the ringing screen's snooze control schedules it again 15 minutes on, and then
 * it rings again.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmSnoozeTest {

    private static <T> T await(Callable<T> what) throws Exception {
        for (int i = 0; i < 100; i++) {
            T result = what.call();
            if (result != null) return result;
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return null;
    }

    /** Runs the main looper for 1.5 s (the receiver reads the next alarm 1 s after a ring). */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    private static Application offline() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        return app;
    }

    @Test
    public void aSnoozedAlarmIsScheduledAgainAfterItsMinutesAndRings() throws Exception {
        final Application app = offline();
        AlarmSettingActivity screen = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edt_alarmsetting_title)).setText("起床");
        WheelView hour = screen.findViewById(R.id.wv_alarmsetting_hour);
        hour.setCurrentItem((Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24);
        TextView snoozeSetting = screen.findViewById(R.id.tv_alarmsetting_sleeptime);

        // Snooze switched off first: the setting reads "no snooze".
        screen.findViewById(R.id.ll_alarmsetting_sleeptime).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ll_snooze).performClick();
        dialog.findViewById(R.id.image_ok).performClick();
        assertEquals(app.getString(R.string.alarmsetting_snooze_no), snoozeSetting.getText().toString());
        // Then on again, at 15 minutes (wheel index 2).
        screen.findViewById(R.id.ll_alarmsetting_sleeptime).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ll_snooze).performClick();
        ((WheelView) dialog.findViewById(R.id.wv_snooze)).setCurrentItem(2);
        dialog.findViewById(R.id.image_ok).performClick();
        assertEquals("15分钟", snoozeSetting.getText().toString());
        screen.findViewById(R.id.btn_save).performClick();

        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = await(() -> ScheduledAlarms.first(alarms, ScheduledAlarms.REMINDER));
        assertNotNull("no alarm scheduled", alarm);
        alarms.fireAlarm(alarm);
        Intent shown = await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull("the reminder screen did not open", shown);
        int id = shown.getIntExtra("festvial_id", -1);
        idle();

        AlarmRemindActivity remind = Robolectric.buildActivity(AlarmRemindActivity.class, shown).setup().get();
        final TextView snooze = remind.findViewById(R.id.text_snooze);
        assertNotNull(await(() -> snooze.getText().length() > 0 ? snooze : null));
        assertEquals("15分钟后再响", snooze.getText().toString());

        Calendar expected = Calendar.getInstance();
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        expected.add(Calendar.MINUTE, 15);
        snooze.performClick();
        assertTrue(remind.isFinishing());
        idle(); // nothing that follows may move it
        alarm = ScheduledAlarms.first(alarms, ScheduledAlarms.REMINDER);
        assertNotNull("the snooze scheduled nothing", alarm);
        assertEquals(expected.getTimeInMillis(), alarm.getTriggerAtMs(), 60_000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.next_noticetime_is)));

        while (shadowOf(app).getNextStartedActivity() != null) { }
        alarms.fireAlarm(alarm);
        shown = await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull("the snoozed alarm did not ring again", shown);
        assertEquals(AlarmRemindActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(id, shown.getIntExtra("festvial_id", -1));
    }
}
