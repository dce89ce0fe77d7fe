package cn.ralvitor.ecalendar.tools.notice;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.service.ScheduledAlarms;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.refactoring.bean.AlarmItemBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail of an alarm shows it; its switch turns the alarm off, stored and unscheduled. */
@RunWith(RobolectricTestRunner.class)
public class NoticeDetailActivityTest {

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
    public void theSwitchTurnsTheAlarmOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // An alarm as the alarm screen stores it, two hours ahead, then the change broadcast.
        AlarmItemBean alarm = new AlarmItemBean();
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        alarm.lineType = 5;
        alarm.subCatId = 5001;
        alarm.title = "吃药";
        alarm.syear = at.get(Calendar.YEAR);
        alarm.smonth = at.get(Calendar.MONTH) + 1;
        alarm.sdate = at.get(Calendar.DAY_OF_MONTH);
        alarm.shour = at.get(Calendar.HOUR_OF_DAY);
        alarm.sminute = 0;
        alarm.data = alarm.getAlarmDataStr();
        final int id = (int) CalendarDatabase.getInstance(app).insertEvent(alarm);
        app.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_DBCHANGED"));
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertNotNull(await(() -> ScheduledAlarms.first(alarms, ScheduledAlarms.REMINDER)));

        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class,
                new Intent(app, NoticeDetailActivity.class).putExtra("dataId", id)).setup().get();
        assertEquals("吃药", ((TextView) detail.findViewById(R.id.text_title)).getText().toString());

        detail.findViewById(R.id.cb_noticeswitch).performClick();
        Cursor c = CalendarDatabase.getInstance(app).queryEventById(id);
        assertTrue(c.moveToFirst());
        assertEquals(0, c.getInt(9)); // isRing
        c.close();
        // The change reaches the alarm receivers: the system alarm is gone.
        assertNotNull(await(() -> ScheduledAlarms.first(alarms, ScheduledAlarms.REMINDER) == null ? Boolean.TRUE : null));
    }

    /** An alarm deleted since its detail was asked for closes the detail with an error (a finished activity is not resumed). */
    @Test
    public void anAlarmWhoseRowIsGoneClosesTheDetail() {
        Application app = RuntimeEnvironment.getApplication();
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class,
                new Intent(app, NoticeDetailActivity.class).putExtra("dataId", 4242)).create().get();
        assertTrue(detail.isFinishing());
        assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRingFileWithoutAnExtensionIsShownByItsName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File ring = new File(app.getFilesDir(), "bell");
        Files.write(ring.toPath(), new byte[] {1});
        AlarmItemBean alarm = new AlarmItemBean();
        Calendar at = Calendar.getInstance();
        alarm.lineType = 5;
        alarm.subCatId = 5001;
        alarm.title = "起床";
        alarm.ring = ring.getPath();
        alarm.syear = at.get(Calendar.YEAR);
        alarm.smonth = at.get(Calendar.MONTH) + 1;
        alarm.sdate = at.get(Calendar.DAY_OF_MONTH);
        alarm.data = alarm.getAlarmDataStr();
        int id = (int) CalendarDatabase.getInstance(app).insertEvent(alarm);

        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class,
                new Intent(app, NoticeDetailActivity.class).putExtra("dataId", id)).setup().get();
        assertEquals("bell", ((TextView) detail.findViewById(R.id.tv_ring)).getText().toString());
    }

    /** The countdown of an alarm ahead ticks on one chain: opening the detail leaves one tick queued, not one a start. */
    @Test
    public void theCountdownKeepsOneTickQueued() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmItemBean alarm = new AlarmItemBean();
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        alarm.lineType = 5;
        alarm.subCatId = 5001;
        alarm.title = "开会";
        alarm.syear = alarm.nyear = at.get(Calendar.YEAR);
        alarm.smonth = alarm.nmonth = at.get(Calendar.MONTH) + 1;
        alarm.sdate = alarm.ndate = at.get(Calendar.DAY_OF_MONTH);
        alarm.shour = alarm.nhour = at.get(Calendar.HOUR_OF_DAY);
        alarm.data = alarm.getAlarmDataStr();
        int id = (int) CalendarDatabase.getInstance(app).insertEvent(alarm);

        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class,
                new Intent(app, NoticeDetailActivity.class).putExtra("dataId", id)).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(((TextView) detail.findViewById(R.id.tv_detail_time)).getText().toString().endsWith("后响起"));
        StringBuilder queue = new StringBuilder();
        Looper.getMainLooper().dump(line -> queue.append(line).append('\n'), "");
        String tick = "what=0 target=" + detail.timerHandler.getClass().getName() + " ";
        assertEquals(queue.toString(), 1, queue.toString().split(Pattern.quote(tick), -1).length - 1);
    }
}
