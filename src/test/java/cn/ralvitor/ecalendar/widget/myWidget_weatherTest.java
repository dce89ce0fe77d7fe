package cn.ralvitor.ecalendar.widget;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.ClockRun;
import cn.ralvitor.ecalendar.service.NotificationService;
import cn.ralvitor.ecalendar.sync.ServerRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The weather widget and the weather notification: the default city's weather, fetched from the server, with the same figures. */
@RunWith(RobolectricTestRunner.class)
public class myWidget_weatherTest {

    @BeforeClass
    public static void server() throws Exception {
        appserver.AppServer.start();
    }

    @Test
    public void theWidgetAndTheNotificationShowTheDefaultCitysWeatherFromTheServer() throws Exception {
        Application app = (Application) ServerRun.device();
        CalendarSettings.getInstance(app).setTags("杭州", "101210101");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(myWidget_weather.class, R.layout.widget_weather);

        new myWidget_weather().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));

        // The widget loads on a worker thread and draws from the main looper; 13° now, 9 to 19 today in the server's data.
        assertTrue(ClockRun.until(() -> ((TextView) widgets.getViewFor(id).findViewById(R.id.tv_tianqi)).getText().length() > 0));
        View root = widgets.getViewFor(id);
        assertEquals("13° 晴", ((TextView) root.findViewById(R.id.tv_tianqi)).getText().toString());
        assertEquals("9/19°", ((TextView) root.findViewById(R.id.tv_wendu)).getText().toString());
        assertEquals("杭州", ((TextView) root.findViewById(R.id.tv_city)).getText().toString());

        Robolectric.buildService(NotificationService.class, new Intent(app, NotificationService.class)).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        FrameLayout parent = new FrameLayout(app);
        assertTrue(ClockRun.until(() -> {
            for (StatusBarNotification n : nm.getActiveNotifications()) {
                if (n.getId() == -90000) {
                    View v = n.getNotification().contentView.apply(app, parent);
                    return "13".equals(((TextView) v.findViewById(R.id.temper_tv)).getText().toString());
                }
            }
            return false;
        }));
    }
}
