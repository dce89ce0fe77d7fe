package cn.ralvitor.ecalendar;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.ralvitor.calendar.play.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main screen opens on the tab its extras name, an unknown tab falls back to the calendar. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("currentTabPosition", tab);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void theRemindTabOpensFromTheExtraAndTheCalendarTabFollows() {
        MainActivity activity = start(MainActivity.TAB_REMIND);
        assertEquals(MainActivity.TAB_REMIND, activity.getCurrentTab());
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertTrue(page.getClass().getName(), page.getClass().getSimpleName().startsWith("Notice"));

        activity.selectTab(MainActivity.TAB_CALENDAR);
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.TAB_CALENDAR, activity.getCurrentTab());
    }

    @Test
    public void anUnknownTabOpensTheCalendar() {
        MainActivity activity = start(9);
        assertEquals(MainActivity.TAB_CALENDAR, activity.getCurrentTab());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof CalendarFragment);
    }
}
