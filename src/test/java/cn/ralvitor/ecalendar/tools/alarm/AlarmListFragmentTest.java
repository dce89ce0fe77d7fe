package cn.ralvitor.ecalendar.tools.alarm;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.refactoring.bean.AlarmItemBean;
import cn.ralvitor.ecalendar.tools.record.UGCDataListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alarm list (UGCDataListActivity, intent_pos 4): a stored alarm is listed and counted down
 * to; its bell turns it off, which is stored, and the count-down then has no alarm to ring.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmListFragmentTest {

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
    public void aStoredAlarmIsListedAndItsBellTurnsItOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AlarmItemBean alarm = new AlarmItemBean();
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        alarm.lineType = 5;
        alarm.subCatId = 5001;
        alarm.title = "吃药";
        alarm.isRing = 2;
        alarm.syear = alarm.nyear = at.get(Calendar.YEAR);
        alarm.smonth = alarm.nmonth = at.get(Calendar.MONTH) + 1;
        alarm.sdate = alarm.ndate = at.get(Calendar.DAY_OF_MONTH);
        alarm.shour = alarm.nhour = at.get(Calendar.HOUR_OF_DAY);
        alarm.sminute = alarm.nminute = at.get(Calendar.MINUTE);
        alarm.data = alarm.getAlarmDataStr();
        final int id = (int) CalendarDatabase.getInstance(app).insertEvent(alarm);

        UGCDataListActivity list = Robolectric.buildActivity(UGCDataListActivity.class,
                new Intent(app, UGCDataListActivity.class).putExtra("intent_pos", 4)).setup().get();
        final ListView lv = list.findViewById(R.id.lv_alarm);
        final TextView next = list.findViewById(R.id.tv_alarm_distanceTimeTitle);
        assertNotNull(await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1 ? lv : null));
        ListAdapter adapter = lv.getAdapter();
        View row = adapter.getView(1, null, new FrameLayout(app)); // 0 is the hidden header
        String title = ((TextView) row.findViewById(R.id.tv_title_cycle)).getText().toString();
        assertTrue(title, title.startsWith("吃药,"));
        assertEquals("距离吃药", next.getText().toString());

        row.findViewById(R.id.ll_alarm_ring).performClick();
        assertNotNull(await(() -> "没有要响的闹钟".equals(next.getText().toString()) ? next : null));
        Cursor c = CalendarDatabase.getInstance(app).queryEventById(id);
        assertTrue(c.moveToFirst());
        assertEquals(0, c.getInt(9)); // isRing
        c.close();
        list.finish();
    }
}
