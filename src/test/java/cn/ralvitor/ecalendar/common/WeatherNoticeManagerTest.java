package cn.ralvitor.ecalendar.common;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cn.ralvitor.ecalendar.sync.ServerRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily weather notice of a chosen city, from the server stand-in (a class of its own: the manager is a singleton). */
@RunWith(RobolectricTestRunner.class)
public class WeatherNoticeManagerTest {

    @BeforeClass
    public static void server() throws Exception {
        appserver.AppServer.start();
    }

    @Test
    public void theNoticeTellsTheCitysWeatherAndAirQuality() throws Exception {
        Application app = (Application) ServerRun.device();
        CalendarSettings.getInstance(app).setTags("杭州", "101210101");
        Calendar at = ClockRun.awayFromMidnight(3);
        at.add(Calendar.MINUTE, 2);
        CalendarPreferences prefs = SettledPreferences.of(app);
        prefs.setEverydayPush(true);
        prefs.setEverydayPushTime(at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        WeatherNoticeManager.getInstance(app).scheduleDailyNotice();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if ("cn.ralvitor.ecalendar.play_ACTION_CHECK_WEATHER_NOTICE".equals(shadowOf(a.operation).getSavedIntent().getAction())) a.operation.send();
        }

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] n = new Notification[1];
        assertTrue("no notice posted", ClockRun.until(() -> (n[0] = shadowOf(nm).getNotification(-90200)) != null));
        // Hangzhou's air in the server's data: AQI 88, good.
        String text = shadowOf(n[0]).getContentText().toString();
        assertTrue(text, text.startsWith("杭州,") && text.endsWith(",空气良[88] >>"));
    }
}
