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

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class myWidget_weather4x1Test {

    @Test
    public void anUpdateShowsTheCityAndTheComingDaysForecast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WeatherBean bean = new WeatherBean();
        bean.city = "杭州";
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < 5; i++) {
            DailyWeather day = new DailyWeather();
            day.date = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
            day.low = (10 + i) + "℃";
            day.high = (20 + i) + "℃";
            day.dayType = "晴";
            bean.weathers.add(day);
            c.add(Calendar.DATE, 1);
        }
        CalendarDatabase.getInstance(app).saveWeather("101210101", "杭州", bean.toJson(), System.currentTimeMillis());
        CalendarSettings.getInstance(app).setTags("杭州", "101210101");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(myWidget_weather4x1.class, R.layout.widget_weather4x1);

        new myWidget_weather4x1().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));

        View root = null;
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            root = widgets.getViewFor(id);
            if (((TextView) root.findViewById(R.id.tv_weather4x1_one_time)).getText().length() > 0) break;
        }
        assertEquals("杭州", ((TextView) root.findViewById(R.id.tv_weather4x1_one_time)).getText().toString());
        assertEquals("10/20", ((TextView) root.findViewById(R.id.tv_weather4x1_one_temp)).getText().toString());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(new SimpleDateFormat("yyyy年M月d日").format(tomorrow.getTime()),
                ((TextView) root.findViewById(R.id.tv_weather4x1_two_time)).getText().toString());
        assertEquals("11/21", ((TextView) root.findViewById(R.id.tv_weather4x1_two_temp)).getText().toString());
    }
}
