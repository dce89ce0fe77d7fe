package cn.ralvitor.ecalendar.tools.weather;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.CalendarSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherMainActivityTest {

    @Test
    public void aChosenCityIsSavedAsTheDefaultAndTitlesTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, WeatherMainActivity.class)
                .putExtra("isNeedRestartActivity", true)
                .putExtra("cityname", "杭州")
                .putExtra("citykey", "101210101");
        WeatherMainActivity activity = Robolectric.buildActivity(WeatherMainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("101210101", CalendarSettings.getInstance(app).getSecondTag());
        // The hidden share view holds a tv_city of its own; the title is the one in the city bar.
        TextView title = activity.findViewById(R.id.layout_city).findViewById(R.id.tv_city);
        assertEquals("杭州", title.getText().toString());
    }

    @Test
    public void withoutADefaultCityItOpensTheCityChooserAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        WeatherMainActivity activity = Robolectric.buildActivity(WeatherMainActivity.class).setup().get();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ChooseCityActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isNeedRestartActivity", false));
        assertTrue(activity.isFinishing());
    }
}
