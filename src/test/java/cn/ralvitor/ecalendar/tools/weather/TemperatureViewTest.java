package cn.ralvitor.ecalendar.tools.weather;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cn.ralvitor.ecalendar.bean.TemperaturePoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TemperatureViewTest {

    @Test
    public void theDatesUnderTheColumnsAreDrawnInsideTheView() {
        ArrayList<TemperaturePoint> days = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            TemperaturePoint day = new TemperaturePoint();
            day.highTemp = 20 + i;
            day.lowTemp = 10 + i;
            day.dateText = (24 + i) + "日";
            days.add(day);
        }
        TemperatureView view = new TemperatureView(RuntimeEnvironment.getApplication(), null);
        view.setData(days, 1);
        view.layout(0, 0, 1080, 600);

        final Map<String, Float> baselines = new HashMap<>();
        view.draw(new Canvas(Bitmap.createBitmap(1080, 600, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                baselines.put(text, y);
            }
        });

        for (TemperaturePoint day : days) {
            Float y = baselines.get(day.dateText);
            assertTrue(day.dateText + " at " + y, y != null && y < 600);
        }
    }
}
