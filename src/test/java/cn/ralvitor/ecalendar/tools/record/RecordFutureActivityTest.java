package cn.ralvitor.ecalendar.tools.record;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import static org.junit.Assert.assertTrue;

/** The record list of one group, newest first up to now (opened from the record list): a schedule of earlier today is listed. */
@RunWith(RobolectricTestRunner.class)
public class RecordFutureActivityTest {

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void aScheduleOfEarlierTodayIsListed() throws Exception {
        Calendar today = Calendar.getInstance();
        CalendarEvent e = new CalendarEvent();
        e.lineType = 8;
        e.subCatId = 8001;
        e.title = "看牙医";
        e.isRing = 1;
        e.syear = e.nyear = today.get(Calendar.YEAR);
        e.smonth = e.nmonth = today.get(Calendar.MONTH) + 1;
        e.sdate = e.ndate = today.get(Calendar.DAY_OF_MONTH);
        e.shour = e.nhour = 0;
        CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).insertEvent(e);

        RecordFutureActivity a = Robolectric.buildActivity(RecordFutureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordFutureActivity.class)).setup().get();
        View root = a.getWindow().getDecorView();
        // The months are read on the loader's thread and handed to the list on the main looper.
        for (int i = 0; i < 100 && !shows(root, "看牙医"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shows(root, "看牙医"));
    }
}
