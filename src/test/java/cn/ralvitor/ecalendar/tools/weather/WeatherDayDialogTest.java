package cn.ralvitor.ecalendar.tools.weather;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.DailyWeather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WeatherDayDialogTest {

    private static DailyWeather day(String date) {
        DailyWeather dw = new DailyWeather();
        dw.date = date;
        dw.dayType = "晴";
        dw.high = "30";
        dw.low = "20";
        dw.dayWindFx = "南风";
        dw.dayWindFl = "3级";
        dw.aqi = "120";
        return dw;
    }

    private static String text(WeatherDayDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDaysWeatherSunTimesAndAirLevel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WeatherDayDialog dialog = new WeatherDayDialog(activity);
        dialog.bindData(day("20240601"), "05:00", "19:30", "");

        assertEquals("06月01日", text(dialog, R.id.tv_title));
        assertEquals("晴", text(dialog, R.id.tv_day_weather));
        assertEquals("30\u2103", text(dialog, R.id.tv_day_temp));
        assertEquals("20\u2103", text(dialog, R.id.tv_night_temp));
        assertEquals("南风3级", text(dialog, R.id.tv_day_wind));
        assertEquals("05:00", text(dialog, R.id.tv_sunrise));
        String[] levels = activity.getResources().getStringArray(R.array.time_line_weather_enviroment_level);
        assertEquals(levels[2], text(dialog, R.id.tv_aqi));
        // No details address: the link row is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_see_detail).getVisibility());
    }

    @Test
    public void aDateInAnotherFormLeavesTheDialogEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WeatherDayDialog dialog = new WeatherDayDialog(activity);
        dialog.bindData(day("6月1日"), "05:00", "19:30", "");

        assertEquals("", text(dialog, R.id.tv_day_weather));
    }
}
