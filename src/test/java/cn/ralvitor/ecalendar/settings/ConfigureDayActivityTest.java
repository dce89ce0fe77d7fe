package cn.ralvitor.ecalendar.settings;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigureDayActivityTest {

    private static ConfigureDayActivity start(int widgetId) {
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(ConfigureDayActivity.class, configure).setup().get();
    }

    @Test
    public void savingKeepsTheWidgetWithItsTransparencyAndBackingOutDropsIt() {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        ConfigureDayActivity activity = start(7);
        ((SeekBar) activity.findViewById(R.id.sb_widgetset_seekBar)).setProgress(40);
        assertEquals("40%", ((TextView) activity.findViewById(R.id.tv_widgetset_num)).getText().toString());
        activity.findViewById(R.id.btn_widgetset_save).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // Type 1, then alpha (100 - 40) * 255 / 100 = 153.
        assertEquals("1153", CalendarPreferences.getInstance(app).getStringByKey("widget7"));

        ConfigureDayActivity cancelled = start(8);
        cancelled.findViewById(R.id.btn_widgetset_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertEquals("", CalendarPreferences.getInstance(app).getStringByKey("widget8"));
    }
}
