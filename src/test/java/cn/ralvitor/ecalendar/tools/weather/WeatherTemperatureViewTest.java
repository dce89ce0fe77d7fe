package cn.ralvitor.ecalendar.tools.weather;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.WeatherBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeatherTemperatureViewTest {

    @Test
    public void aLowBelowZeroIsDrawnWithItsMinus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WeatherBean bean = new WeatherBean();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -2);
        String[] highs = {"1", "2", "2", "5", "6", "4", "3", "2"};
        String[] lows = {"-9", "-4", "-3", "1", "2", "0", "-1", "-2"};
        for (int i = 0; i < highs.length; i++) {
            DailyWeather dw = new DailyWeather();
            dw.date = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(day.getTime());
            dw.high = highs[i];
            dw.low = lows[i];
            bean.weathers.add(dw);
            day.add(Calendar.DATE, 1);
        }
        WeatherTemperatureView trend = new WeatherTemperatureView(activity);
        trend.bindWeather(bean, null);

        final List<String> drawn = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        };
        trend.getView().findViewById(R.id.temperatureView1).draw(canvas);

        assertTrue(drawn.toString(), drawn.contains("-3°"));
        assertTrue(drawn.toString(), drawn.contains("-4°"));
        assertTrue(drawn.toString(), drawn.contains("5°"));
        // The dates still find today: the strip starts at yesterday, so the day before it is left out.
        assertFalse(drawn.toString(), drawn.contains("-9°"));
    }
}
