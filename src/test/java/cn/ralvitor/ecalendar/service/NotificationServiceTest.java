package cn.ralvitor.ecalendar.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three status-bar notifications (weather -90000, week -90300, almanac -90600), started the
 * way the app starts them: the show broadcasts reach NoticesReceiver, which starts the services.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private static Notification find(NotificationManager nm, int id) {
        for (android.service.notification.StatusBarNotification n : nm.getActiveNotifications()) {
            if (n.getId() == id) return n.getNotification();
        }
        return null;
    }

    @Test
    public void theShowBroadcastsPostTheOngoingNotifications() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CalendarSettings settings = CalendarSettings.getInstance(app);
        settings.setShowBanner(true);   // the week notification
        settings.setWidgetEnabled(true); // the almanac notification

        app.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_viewHideNotification"));
        app.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_viewHideWeeklyNotification"));
        app.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_viewHideAlmanacNotification"));
        idle();
        // the app's own festival import may ask for the same services again meanwhile: one instance a service, as on a device
        java.util.Set<String> services = new java.util.HashSet<String>();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (!services.add(started.getComponent().getClassName())) continue;
            Class<? extends Service> c = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(c, started).create().startCommand(0, 1);
        }
        assertEquals(services.toString(), 3, services.size());
        idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        FrameLayout parent = new FrameLayout(app);

        // No city chosen yet: the weather notification asks for one.
        Notification weather = find(nm, -90000);
        assertNotNull(weather);
        assertTrue((weather.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View w = weather.contentView.apply(app, parent);
        assertEquals(View.VISIBLE, w.findViewById(R.id.linearLayout6).getVisibility());
        assertEquals(app.getString(R.string.widget_noCity), ((TextView) w.findViewById(R.id.textView6)).getText().toString());

        // The week: seven days, each with its lunar date (or a festival) under it.
        Notification week = find(nm, -90300);
        assertNotNull(week);
        View k = week.contentView.apply(app, parent);
        int[] lunar = {R.id.mon_lunarDate_tv, R.id.tue_lunarDate_tv, R.id.wed_lunarDate_tv, R.id.thu_lunarDate_tv,
                R.id.fri_lunarDate_tv, R.id.stu_lunarDate_tv, R.id.sun_lunarDate_tv};
        java.util.HashSet<String> texts = new java.util.HashSet<>();
        for (int id : lunar) texts.add(((TextView) k.findViewById(id)).getText().toString());
        assertTrue("seven days, one lunar text: " + texts, texts.size() > 1);

        // The almanac: today's lunar date.
        Notification almanac = find(nm, -90600);
        assertNotNull(almanac);
        View a = almanac.contentView.apply(app, parent);
        java.util.Calendar c = java.util.Calendar.getInstance();
        long[] l = new CnNongLiManager().calGongliToNongli(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH));
        assertTrue(((TextView) a.findViewById(R.id.tv_nongli)).getText().toString().endsWith(CnNongLiManager.lunarDate[(int) l[2] - 1]));
    }
}
