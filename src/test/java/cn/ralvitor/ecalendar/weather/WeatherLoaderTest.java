package cn.ralvitor.ecalendar.weather;

import android.app.Application;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import cn.ralvitor.ecalendar.sync.ServerRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class WeatherLoaderTest {

    @BeforeClass
    public static void server() throws Exception {
        appserver.AppServer.start();
    }

    @Test
    public void aCityKeyTheServerDoesNotKnowFailsAndLeavesTheCachedCopy() throws Exception {
        Application app = (Application) ServerRun.device();
        save(app, "101999999", "20240601");

        WeatherBean fetched = WeatherLoader.refreshWeather(app, "无名", "101999999");

        assertEquals(1, fetched.status);
        assertEquals("30℃", WeatherLoader.loadCachedWeather(app, "101999999").weathers.get(0).high);
    }

    @Test
    public void aStaleCacheIsShownWhenItsRefreshFails() throws Exception {
        Application app = (Application) ServerRun.device();
        save(app, "101999999", "20240601");

        WeatherBean shown = WeatherLoader.loadWeather(app, "无名", "101999999");

        assertEquals("30℃", shown.weathers.get(0).high);
    }

    private static void save(Application app, String cityKey, String firstDate) {
        WeatherBean bean = new WeatherBean();
        bean.city = "杭州";
        DailyWeather day = new DailyWeather();
        day.date = firstDate;
        day.high = "30℃";
        bean.weathers.add(day);
        CalendarDatabase.getInstance(app).saveWeather(cityKey, bean.city, bean.toJson(), 1234L);
    }

    @Test
    public void theSavedWeatherOfACityComesBackWithItsKeyAndSaveTime() {
        Application app = RuntimeEnvironment.getApplication();
        save(app, "101210101", "20240601");

        WeatherBean cached = WeatherLoader.loadCachedWeather(app, "101210101");

        assertEquals("杭州", cached.city);
        assertEquals("101210101", cached.getTitle());
        assertEquals(1234L, cached.timeStamp);
        assertEquals("30℃", cached.weathers.get(0).high);
    }

    @Test
    public void aCacheInTheOldDateFormatIsDiscarded() {
        Application app = RuntimeEnvironment.getApplication();
        save(app, "101210101", "1" + app.getString(R.string.str_day));

        assertNull(WeatherLoader.loadCachedWeather(app, "101210101"));
    }

    @Test
    public void aCityWithNothingSavedHasNoCache() {
        assertNull(WeatherLoader.loadCachedWeather(RuntimeEnvironment.getApplication(), "101010100"));
    }
}
