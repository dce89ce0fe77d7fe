package cn.ralvitor.ecalendar.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.SplashView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A message from the push service becomes a notification whose tap opens the app's start with the
 * message's page; a message without its body ("C") shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PushIntentServiceTest {

    private static void deliver(String payload) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushIntentService.class)
                .putExtra(PushIntentService.EXTRA_PAYLOAD, payload)
                .putExtra(PushIntentService.EXTRA_MESSAGE_ID, "m1")
                .putExtra(PushIntentService.EXTRA_TASK_ID, "t1");
        Robolectric.buildIntentService(PushIntentService.class, intent).handleIntent();
    }

    @Test
    public void aMessageIsShownAndItsTapOpensTheStartWithThePage() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        deliver("{\"A\":\"今日提醒\",\"B\":\"记得带伞\"}");
        assertEquals(0, notifications.size());

        deliver("{\"A\":\"今日提醒\",\"B\":\"记得带伞\",\"C\":{\"a\":1,\"b\":\"http://www.example/p\",\"e\":\"uuid-1\",\"h\":2}}");
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("今日提醒", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("记得带伞", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ECalendar.class.getName(), tap.getComponent().getClassName());
        assertEquals(6, tap.getIntExtra(SplashView.startActivityKey, 0));
        assertEquals("http://www.example/p", tap.getStringExtra(PushIntentHelper.webUrlKey));
        assertEquals("uuid-1", tap.getStringExtra(PushIntentHelper.uuidKey));
    }
}
