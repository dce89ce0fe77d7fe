package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.SettledPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemindSettingActivityTest {

    @Test
    public void switchingTheDailyPushOnSavesItWithEightOClockAndTurningTheFestivalsOffHidesTheirTime() {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        CalendarPreferences prefs = SettledPreferences.of(app);
        RemindSettingActivity activity = Robolectric.buildActivity(RemindSettingActivity.class).setup().get();

        assertFalse(((CheckBox) activity.findViewById(R.id.cb_everyday_push)).isChecked());
        activity.findViewById(R.id.ll_everyday_push).performClick();
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_everyday_push)).isChecked());
        assertTrue(prefs.isEverydayPush());
        // Neither the user nor the server gave a time, so 8:00 (480 minutes) is kept.
        assertEquals(480, prefs.getEverydayPushTime());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_everyday_push_time).getVisibility());

        // Festival reminders start on, at 10:00; switching them off hides the time row.
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_system_festival)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout_me_festival_time).getVisibility());
        activity.findViewById(R.id.linearLayout_system_festival).performClick();
        assertFalse(((CheckBox) activity.findViewById(R.id.cb_system_festival)).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout_me_festival_time).getVisibility());
        // The time stands in that row and goes with it.
        assertFalse(activity.findViewById(R.id.tv_me_festival_time).isShown());
        // With no ring file chosen the ring row reads "默认".
        assertEquals("默认", ((TextView) activity.findViewById(R.id.tv_me_ring)).getText().toString());
    }
}
