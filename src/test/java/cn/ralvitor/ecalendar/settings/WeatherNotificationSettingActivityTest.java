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
import static org.junit.Assert.assertSame;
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

    @Test
    public void eachStatusAndCheckBoxStandsInTheRowThatSetsIt() {
        WeatherNotificationSettingActivity activity =
                Robolectric.buildActivity(WeatherNotificationSettingActivity.class).setup().get();
        int[][] rows = {
                {R.id.LinearLayout_weather_notification_status, R.id.tv_weather_status, R.id.checkBox_settings_weahterStatus},
                {R.id.LinearLayout_weekly_notification_status, R.id.tv_weekly_status, R.id.checkBox_settings_weeklyStatus},
                {R.id.LinearLayout_extra_notification_status, R.id.tv_extra_status, R.id.checkBox_settings_extraStatus},
                {R.id.LinearLayout_almanac_notification_status, R.id.tv_almanac_status, R.id.checkBox_settings_almanacStatus},
                {R.id.linearLayout_weather_text_color, R.id.tv_weather_text_color},
                {R.id.linearLayout_weekly_text_color, R.id.tv_weekly_text_color},
                {R.id.linearLayout_almanac_text_color, R.id.tv_almanac_text_color},
                {R.id.ll_weatherWidgetClick, R.id.textView_weatherWidgetClick}};
        for (int[] row : rows) {
            for (int i = 1; i < row.length; i++) {
                assertSame(activity.getResources().getResourceEntryName(row[i]), activity.findViewById(row[0]), activity.findViewById(row[i]).getParent());
            }
        }
    }
}
