package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeatherNotificationSettingActivityTest {

    @Test
    public void theResidentNoticeFollowsTheWeatherNoticeAndCannotBeOnAlone() {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        CalendarSettings settings = CalendarSettings.getInstance(app);
        WeatherNotificationSettingActivity activity =
                Robolectric.buildActivity(WeatherNotificationSettingActivity.class).setup().get();
        CheckBox weather = (CheckBox) activity.findViewById(R.id.checkBox_settings_weahterStatus);
        CheckBox extra = (CheckBox) activity.findViewById(R.id.checkBox_settings_extraStatus);
        assertTrue(weather.isChecked());
        assertTrue(extra.isChecked());

        activity.findViewById(R.id.LinearLayout_weather_notification_status).performClick();
        assertFalse(settings.isNotifyEnabled());
        assertFalse(settings.isAutoUpdate());
        assertFalse(extra.isChecked());

        // The resident notice alone is refused while the weather notice is off.
        activity.findViewById(R.id.LinearLayout_extra_notification_status).performClick();
        assertEquals(activity.getString(R.string.open_weather_notification_first), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isAutoUpdate());

        activity.findViewById(R.id.LinearLayout_weather_notification_status).performClick();
        assertTrue(settings.isNotifyEnabled());
        assertTrue(settings.isAutoUpdate());
        assertTrue(weather.isChecked());
        assertTrue(extra.isChecked());
    }
}
