package cn.ralvitor.ecalendar.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trend widget pushes its views by ComponentName, which Robolectric's AppWidgetManager does
 * not take; the shadow below hands them to every id of that provider, as the system does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherTrendWidget4x4Test.ShadowWidgetsByProvider.class)
public class WeatherTrendWidget4x4Test {

    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetsByProvider extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void anUpdateShowsTheCityTodayAndTheSixDayTrend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WeatherBean bean = new WeatherBean();
        bean.city = "杭州";
        bean.temperature = "25";
        bean.observeType = "晴";
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        for (int i = 0; i < 7; i++) {
            DailyWeather day = new DailyWeather();
            day.date = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
            day.low = (10 + i) + "℃";
            day.high = (20 + i) + "℃";
            day.dayType = "多云";
            day.nightType = "小雨";
            bean.weathers.add(day);
            c.add(Calendar.DATE, 1);
        }
        CalendarDatabase.getInstance(app).saveWeather("101210101", "杭州", bean.toJson(), System.currentTimeMillis());
        CalendarSettings.getInstance(app).setTags("杭州", "101210101");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WeatherTrendWidget4x4.class, R.layout.widget_weathertrendwidget4x4);

        new WeatherTrendWidget4x4().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));

        // The weather loads on a worker thread and the views are drawn from the main looper.
        View root = null;
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            root = widgets.getViewFor(id);
            if (((TextView) root.findViewById(R.id.tv_wt_city)).getText().length() > 0) break;
        }
        assertEquals("杭州", ((TextView) root.findViewById(R.id.tv_wt_city)).getText().toString());
        assertEquals("25°", ((TextView) root.findViewById(R.id.tv_wt_curr_tmp)).getText().toString());
        assertEquals("晴 11/21°", ((TextView) root.findViewById(R.id.tv_wt_weather_tmp)).getText().toString());
        assertEquals("昨天", ((TextView) root.findViewById(R.id.week1)).getText().toString());
        assertEquals("今天", ((TextView) root.findViewById(R.id.week2)).getText().toString());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "日",
                ((TextView) root.findViewById(R.id.day2)).getText().toString());
        assertEquals("多云", ((TextView) root.findViewById(R.id.dayweather6)).getText().toString());
        assertEquals("小雨", ((TextView) root.findViewById(R.id.nightweather6)).getText().toString());
        assertNotNull(((ImageView) root.findViewById(R.id.img_wt_trendView)).getDrawable());
    }
}
