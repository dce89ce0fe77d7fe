package cn.ralvitor.ecalendar.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.ralvitor.ecalendar.common.ClockRun;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.SettledPreferences;
import cn.ralvitor.ecalendar.common.WeatherNoticeManager;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily weather and almanac notice: its alarm reaches CheckWeatherNoticeReceiver, which posts the notice once a day. */
@RunWith(RobolectricTestRunner.class)
public class CheckWeatherNoticeReceiverTest {

    private static <T> T await(Callable<T> what) throws Exception {
        for (int i = 0; i < 100; i++) {
            T result = what.call();
            if (result != null) return result;
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return null;
    }

    private static String today() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void theWeatherNoticeAlarmPostsTodaysAlmanacOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Calendar at = ClockRun.awayFromMidnight(3);
        at.add(Calendar.MINUTE, 2);
        CalendarPreferences prefs = SettledPreferences.of(app);
        prefs.setEverydayPush(true);
        prefs.setEverydayPushTime(at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        WeatherNoticeManager.getInstance(app).scheduleDailyNotice();
        PendingIntent notice = ScheduledAlarms.operation(app, "cn.ralvitor.ecalendar.play_ACTION_CHECK_WEATHER_NOTICE");
        assertNotNull(notice);
        notice.send();

        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = await(() -> shadowOf(nm).getNotification(-90200));
        assertNotNull("no notice posted", n);
        // No city chosen: no weather, only today's lunar date and almanac.
        long[] l = new CnNongLiManager().calGongliToNongli(Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        String title = shadowOf(n).getContentTitle().toString();
        assertTrue(title, title.contains(CnNongLiManager.lunarDate[(int) l[2] - 1]));
        assertEquals(" >>", shadowOf(n).getContentText().toString());
        assertEquals(today(), prefs.getEverydayPushDate());
    }
}
