package cn.ralvitor.ecalendar.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class myWidget_weather2Test {

    @Test
    public void anUpdateShowsTheDateAndTheSavedCitysWeather() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WeatherBean bean = new WeatherBean();
        bean.city = "杭州";
        bean.temperature = "25";
        bean.observeType = "晴";
        DailyWeather today = new DailyWeather();
        today.date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        today.low = "18℃";
        today.high = "30℃";
        bean.weathers.add(today);
        CalendarDatabase.getInstance(app).saveWeather("101210101", "杭州", bean.toJson(), System.currentTimeMillis());
        CalendarSettings.getInstance(app).setTags("杭州", "101210101");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(myWidget_weather2.class, R.layout.widget_weather2);

        new myWidget_weather2().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));

        // The widget loads on a worker thread and draws from the main looper.
        View root = null;
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            root = widgets.getViewFor(id);
            if (((TextView) root.findViewById(R.id.tv_city)).getText().length() > 0) break;
        }
        assertEquals("杭州", ((TextView) root.findViewById(R.id.tv_city)).getText().toString());
        assertEquals("25° 晴", ((TextView) root.findViewById(R.id.tv_tianqi)).getText().toString());
        assertEquals("18/30°", ((TextView) root.findViewById(R.id.tv_wendu)).getText().toString());
        Calendar c = Calendar.getInstance();
        assertEquals((c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日",
                ((TextView) root.findViewById(R.id.tv_date)).getText().toString());
    }
}
