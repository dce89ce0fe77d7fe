package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarSettingActivityTest {

    @Test
    public void theWeekStartsOnMondayAfterATapAndTheRecordsRowTurnsTheirMarksOff() {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        CalendarSettings settings = CalendarSettings.getInstance(app);
        CalendarSettingActivity calendar = Robolectric.buildActivity(CalendarSettingActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) ((ViewGroup) calendar.findViewById(android.R.id.content)).getChildAt(0);
        TextView weekStart = (TextView) rows.getChildAt(1);
        assertTrue(weekStart.getText().toString().endsWith("周日"));
        weekStart.performClick();
        assertEquals(1, settings.getTimeMode());
        assertTrue(weekStart.getText().toString().endsWith("周一"));
        rows.getChildAt(2).performClick();
        Intent records = shadowOf(calendar).getNextStartedActivity();
        assertEquals(RecordInCalSettingActivity.class.getName(), records.getComponent().getClassName());

        RecordInCalSettingActivity inCal = Robolectric.buildActivity(RecordInCalSettingActivity.class, records).setup().get();
        View itemCheck = inCal.findViewById(R.id.layout_item_1).findViewById(R.id.iv_check);
        // Records show in the calendar at first, each with its own check mark.
        assertEquals(View.VISIBLE, itemCheck.getVisibility());
        inCal.findViewById(R.id.linearLayout_settings_syscalendarbutton).performClick();
        assertEquals(false, settings.isNightMode());
        assertEquals(View.GONE, itemCheck.getVisibility());
    }
}
