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

import java.util.Calendar;

import cn.ralvitor.calendar.play.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The day widget: on an update it shows this month, the weekday and the lunar date. */
@RunWith(RobolectricTestRunner.class)
public class myWidgetTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void anUpdateShowsTheMonthAndTheLunarDate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(myWidget.class, R.layout.widget);
        new myWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        // The day is worked out on a worker thread, then drawn from the main looper.
        Calendar today = Calendar.getInstance();
        String month = String.format("%d/%02d", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
        for (int i = 0; i < 60 && !month.equals(text(widgets.getViewFor(id), R.id.tv_date)); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        View root = widgets.getViewFor(id);
        assertEquals(month, text(root, R.id.tv_date));
        assertTrue(text(root, R.id.tv_nl_month).endsWith("月"));
        assertTrue(text(root, R.id.tv_nl_date).matches("[初十廿三].*"));
    }
}
