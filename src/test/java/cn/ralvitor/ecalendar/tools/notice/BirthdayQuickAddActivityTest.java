package cn.ralvitor.ecalendar.tools.notice;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saving the first quick birthday stores it with the date its picker shows (1987, today's day). */
@RunWith(RobolectricTestRunner.class)
public class BirthdayQuickAddActivityTest {

    @Test
    public void savingMyBirthdayStoresItsDate() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BirthdayQuickAddActivity activity = Robolectric.buildActivity(BirthdayQuickAddActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_title)).setText("小明");
        activity.findViewById(R.id.btn_done).performClick();

        Cursor c = CalendarDatabase.getInstance(app).queryFestivalsByType(1003);
        assertTrue(c.moveToFirst());
        assertEquals("小明", c.getString(c.getColumnIndex("title")));
        Calendar today = Calendar.getInstance();
        assertEquals(1987, c.getInt(c.getColumnIndex("syear")));
        assertEquals(today.get(Calendar.MONTH) + 1, c.getInt(c.getColumnIndex("smonth")));
        assertEquals(today.get(Calendar.DAY_OF_MONTH), c.getInt(c.getColumnIndex("sdate")));
        assertEquals(1, c.getInt(c.getColumnIndex("isNormal")));
        assertEquals(1, c.getCount());
        c.close();
    }
}
