package cn.ralvitor.ecalendar.settings;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatusBarConfigureTest {

    /** Taps the colour row of the notification settings, picks {@code row} in the list it opens, hands the result back. */
    private static String pick(WeatherNotificationSettingActivity parent, int rowId, int textId,
                               Class<? extends Activity> screen, int row) {
        parent.findViewById(rowId).performClick();
        ShadowActivity.IntentForResult next = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, next.intent).setup();
        ListView list = (ListView) c.get().findViewById(R.id.listView1);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(c.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        shadowOf(parent).receiveResult(next.intent, Activity.RESULT_OK, null);
        c.destroy();
        return ((TextView) parent.findViewById(textId)).getText().toString();
    }

    @Test
    public void eachStatusBarNoticeTakesTheColourPickedAndTheFirstRowTurnsItOff() {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        WeatherNotificationSettingActivity parent =
                Robolectric.buildActivity(WeatherNotificationSettingActivity.class).setup().get();
        assertEquals("黑色", pick(parent, R.id.linearLayout_weather_text_color, R.id.tv_weather_text_color,
                ConfigureStatusBarWeatherActivity.class, 2));
        assertEquals("艳红", pick(parent, R.id.linearLayout_almanac_text_color, R.id.tv_almanac_text_color,
                ConfigureStatusBarAlmanacActivity.class, 3));
        assertEquals("关闭", pick(parent, R.id.linearLayout_weekly_text_color, R.id.tv_weekly_text_color,
                ConfigureStatusBarWeeklyActivity.class, 0));
        // Closing the weekly screen asks the weekly notice to refresh from what was stored.
        assertEquals("cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_viewHideWeeklyNotification",
                shadowOf((android.app.Application) app).getBroadcastIntents()
                        .get(shadowOf((android.app.Application) app).getBroadcastIntents().size() - 1).getAction());
        // Reopened, the weather list checks the row stored.
        Activity again = Robolectric.buildActivity(ConfigureStatusBarWeatherActivity.class).setup().get();
        ListView list = (ListView) again.findViewById(R.id.listView1);
        assertTrue(((android.widget.CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.checkBox1)).isChecked());
    }
}
