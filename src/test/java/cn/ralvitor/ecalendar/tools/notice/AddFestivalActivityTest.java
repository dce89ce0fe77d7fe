package cn.ralvitor.ecalendar.tools.notice;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A birthday added on the festival screen: without a name nothing is saved; with one it is stored
 * as a festival (lineType 2) on today's date and its detail screen opens and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFestivalActivityTest {

    @Test
    public void aNamedBirthdayIsSavedAndItsDetailShown() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AddFestivalActivity add = Robolectric.buildActivity(AddFestivalActivity.class,
                new Intent(app, AddFestivalActivity.class).putExtra("sub_catid", 1003)).setup().get();
        ShadowLooper.idleMainLooper();

        // No name yet: the screen stays and nothing is stored.
        add.findViewById(R.id.btn_save).performClick();
        assertFalse(add.isFinishing());
        Cursor none = CalendarDatabase.getInstance(app).queryFestivalsByType(1003);
        assertEquals(0, none.getCount());
        none.close();

        ((EditText) add.findViewById(R.id.et_birthday_name)).setText("外婆");
        add.findViewById(R.id.btn_save).performClick();
        assertTrue(add.isFinishing());

        Cursor c = CalendarDatabase.getInstance(app).queryFestivalsByType(1003);
        assertTrue(c.moveToFirst());
        assertEquals("外婆", c.getString(c.getColumnIndex("title")));
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), c.getInt(c.getColumnIndex("syear")));
        assertEquals(today.get(Calendar.MONTH) + 1, c.getInt(c.getColumnIndex("smonth")));
        assertEquals(today.get(Calendar.DAY_OF_MONTH), c.getInt(c.getColumnIndex("sdate")));
        c.close();

        Intent detail = shadowOf(app).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(FestivalDetailActivity.class.getName(), detail.getComponent().getClassName());
        FestivalDetailActivity shown = Robolectric.buildActivity(FestivalDetailActivity.class, detail).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("外婆", ((TextView) shown.findViewById(R.id.tv_festival_title)).getText().toString());
        // The birth date line reads the stored date.
        String born = ((TextView) shown.findViewById(R.id.tv_birthday)).getText().toString();
        assertTrue(born, born.startsWith(today.get(Calendar.YEAR) + "年"));
    }

    @Test
    public void aSavedCountdownsDetailShowsItsTitleDateReminderAndBackButton() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AddFestivalActivity add = Robolectric.buildActivity(AddFestivalActivity.class,
                new Intent(app, AddFestivalActivity.class).putExtra("sub_catid", 1005)
                        .putExtra("year", 2030).putExtra("month", 6).putExtra("date", 7)).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) add.findViewById(R.id.et_countdown_title)).setText("期末考试");
        add.findViewById(R.id.btn_save).performClick();

        Intent detail = shadowOf(app).getNextStartedActivity();
        FestivalDetailActivity shown = Robolectric.buildActivity(FestivalDetailActivity.class, detail).setup().get();
        ShadowLooper.idleMainLooper();
        TextView title = shown.findViewById(R.id.tv_festival_title);
        assertEquals("期末考试", title.getText().toString());
        assertTrue(title.isShown());
        assertTrue(shown.findViewById(R.id.btn_back).isShown());
        TextView date = shown.findViewById(R.id.tv_time_detail);
        assertTrue(date.getText().toString(), date.isShown() && date.getText().toString().startsWith("2030年06月07日"));
        // the form's reminder (one day before, unless changed) is the one the detail reads
        assertEquals("提前1天", ((TextView) shown.findViewById(R.id.tv_reminder)).getText().toString());
    }

    @Test
    public void theDatePickersChosenTabReadsOnItsGround() {
        AddFestivalActivity add = Robolectric.buildActivity(AddFestivalActivity.class).setup().get();
        add.findViewById(R.id.ll_select_time_birthday).performClick();
        ShadowLooper.idleMainLooper();
        TextView date = add.getWindow().getDecorView().findViewById(R.id.tv_wheel_1_content);
        int ground = ((ColorDrawable) ((View) date.getParent()).getBackground()).getColor();
        assertTrue(date.getText() + " on its tab", ColorUtils.calculateContrast(date.getCurrentTextColor(), ground) >= 3);
    }
}
