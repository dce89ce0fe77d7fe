package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarSettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherSettingActivityTest {

    @Test
    public void theWeatherRowSetsTheRefreshIntervalThatTheScreenShowsNextTime() {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.text_settings_weather).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(WeatherSettingActivity.class.getName(), open.getComponent().getClassName());

        WeatherSettingActivity weather = Robolectric.buildActivity(WeatherSettingActivity.class, open).setup().get();
        TextView cycle = (TextView) weather.findViewById(R.id.textView_widgetSettings_weatherCycle);
        assertEquals("6小时", cycle.getText().toString());
        weather.findViewById(R.id.linearLayout_widgetSettings_weatherCycle).performClick();
        ListDialog list = (ListDialog) ShadowDialog.getLatestDialog();
        ListView rows = list.listView;
        rows.performItemClick(null, 2, 2);
        assertEquals(3L * 60 * 60 * 1000, CalendarSettings.getInstance(app).getRefreshInterval());
        assertEquals("3小时", cycle.getText().toString());

        WeatherSettingActivity again = Robolectric.buildActivity(WeatherSettingActivity.class).setup().get();
        assertEquals("3小时", ((TextView) again.findViewById(R.id.textView_widgetSettings_weatherCycle)).getText().toString());
    }
}
