package cn.ralvitor.ecalendar.tools.weather;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.MyFlowViewHorizontal;
import cn.ralvitor.ecalendar.common.ClockRun;
import cn.ralvitor.ecalendar.sync.ServerRun;
import cn.ralvitor.ecalendar.weather.WeatherLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;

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

    @BeforeClass
    public static void server() throws Exception {
        appserver.AppServer.start();
    }

    @Test
    public void theChosenCityShowsTodaysWeatherFromTheServer() throws Exception {
        Application app = (Application) ServerRun.device();
        Intent intent = new Intent(app, WeatherMainActivity.class).putExtra("isNeedRestartActivity", true)
                .putExtra("cityname", "杭州").putExtra("citykey", "101210101");
        WeatherMainActivity activity = Robolectric.buildActivity(WeatherMainActivity.class, intent).setup().get();
        View page = ((MyFlowViewHorizontal) activity.findViewById(R.id.myflowview)).getNowSelectView();
        TextView now = page.findViewById(R.id.tv_nowtemp);
        assertTrue(ClockRun.until(() -> "13".equals(now.getText().toString())));

        // Kept for the widgets and the notification: the forecast from yesterday on, today's entry dated today.
        WeatherBean kept = WeatherLoader.loadCachedWeather(app, "101210101");
        assertEquals("杭州", kept.city);
        assertEquals(1, kept.findTodayWeatherIndex());
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), kept.weathers.get(1).date);
    }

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
