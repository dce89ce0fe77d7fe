package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.sync.ServerRun;
import cn.ralvitor.ecalendar.tools.weather.WeatherMainActivity;
import cn.ralvitor.ecalendar.weather.WeatherLoader;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

/** The feed's weather card: the city's weather as the server stand-in gives it, with its air quality; a tap on its text opens the weather. */
@RunWith(RobolectricTestRunner.class)
public class TimelineWeatherViewTest {

    @BeforeClass
    public static void server() throws Exception {
        appserver.AppServer.start();
    }

    private static TimelineWeatherView card(Activity activity) throws Exception {
        ServerRun.device();
        ApplicationManager.getInstance().setWeatherData(WeatherLoader.loadWeather(ApplicationManager.appContext, "杭州", "101210101"), true);
        TimelineWeatherView card = new TimelineWeatherView(activity);
        card.showWeather(new JSONObject().put("year", 2026).put("month", 12).put("date", 19), 0);
        return card;
    }

    @Test
    public void theCardShowsTheCitysAirQuality() throws Exception {
        TimelineWeatherView card = card(Robolectric.buildActivity(Activity.class).setup().get());

        // Hangzhou's AQI in the server's data is 88 (good).
        TextView aqi = (TextView) card.getRoot().findViewById(R.id.tv_aqi);
        assertEquals(View.VISIBLE, aqi.getVisibility());
        assertEquals("88 良", aqi.getText().toString());
    }

    @Test
    public void aTapOnTheCardsTextOpensTheWeather() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View tapped = card(activity).getRoot().findViewById(R.id.tv_city);
        while (!tapped.isClickable()) { // the tap lands on the text's clickable frame
            tapped = (View) tapped.getParent();
        }
        tapped.performClick();
        assertEquals(WeatherMainActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
