package cn.ralvitor.ecalendar.tools.weather;

import android.content.Intent;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AirQuality;
import cn.ralvitor.ecalendar.bean.WeatherBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentStatusActivityTest {

    private EnvironmentStatusActivity start(WeatherBean bean) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnvironmentStatusActivity.class)
                .putExtra("data", bean.toJson());
        return Robolectric.buildActivity(EnvironmentStatusActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheCityAndItsAirQualityIndexWithItsLevel() {
        WeatherBean bean = new WeatherBean();
        bean.city = "北京";
        bean.environment = new AirQuality();
        bean.environment.aqi = "85";
        EnvironmentStatusActivity activity = start(bean);

        assertEquals("北京", ((TextView) activity.findViewById(R.id.tv_city)).getText().toString());
        assertEquals("85", ((TextView) activity.findViewById(R.id.tv_aqi)).getText().toString());
        String[] levels = activity.getResources().getStringArray(R.array.weather_enviroment_level);
        assertEquals(levels[1], ((TextView) activity.findViewById(R.id.tv_env_level)).getText().toString());
    }

    @Test
    public void withoutAReadingTheIndexAndLevelShowDashes() {
        WeatherBean bean = new WeatherBean();
        bean.city = "北京";
        EnvironmentStatusActivity activity = start(bean);

        assertEquals("--", ((TextView) activity.findViewById(R.id.tv_aqi)).getText().toString());
        assertEquals("--", ((TextView) activity.findViewById(R.id.tv_env_level)).getText().toString());
    }
}
