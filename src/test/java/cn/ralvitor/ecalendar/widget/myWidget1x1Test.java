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

import java.util.Calendar;

import cn.ralvitor.calendar.play.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 1x1 date widget: on an update it shows today's day of the month and the lunar date. */
@RunWith(RobolectricTestRunner.class)
public class myWidget1x1Test {

    @Test
    public void anUpdateShowsTodayAndItsLunarDate() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(myWidget1x1.class, R.layout.widget_1x1);

        new myWidget1x1().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));

        View root = widgets.getViewFor(id);
        String day = String.format("%02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        assertEquals(day, ((TextView) root.findViewById(R.id.tv_widget1x1_gongli)).getText().toString());
        // A lunar month and day, such as 冬月初一 or 闰四月十五.
        assertTrue(((TextView) root.findViewById(R.id.tv_widget1x1_nongli)).getText().toString().matches(".*月[初十廿三].*"));
    }
}
