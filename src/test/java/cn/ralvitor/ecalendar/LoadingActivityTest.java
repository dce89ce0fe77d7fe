package cn.ralvitor.ecalendar;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.ralvitor.ecalendar.sync.AccountPreferences;
import cn.ralvitor.ecalendar.sync.SyncSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch: for a signed-in user the splash (with no ad to show) hands over to the main screen on
 * the tab the launch names, even when the launch asks for a target it does not know.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void withNoAdTheSplashOpensTheMainScreenOnTheNamedTab() {
        Application app = RuntimeEnvironment.getApplication();
        SyncSettings.getInstance(app).setAccount("user1");
        AccountPreferences.getInstance(app).setUserEmail("user@mail.example");
        Intent launch = new Intent(app, LoadingActivity.class)
                .putExtra(SplashView.startActivityKey, 99)
                .putExtra("currentTabPosition", MainActivity.TAB_REMIND);
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        Intent next = null;
        for (int i = 0; i < 30 && next == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the splash opened nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MainActivity.TAB_REMIND, next.getIntExtra("currentTabPosition", 0));
        assertTrue(splash.isFinishing());
    }
}
