package cn.ralvitor.ecalendar.settings;

import android.content.Context;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.sync.ServerRun;

import static org.junit.Assert.assertTrue;

/** The client settings kept on the app server stand-in for the account. */
@RunWith(RobolectricTestRunner.class)
public class ConfigSyncManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerRun.start();
    }

    @Test
    public void aSettingUploadedForTheAccountComesBackOnAFetch() throws Exception {
        Context app = ServerRun.device();
        ServerRun.register("12400124000", "secret12");
        ConfigSyncManager config = ConfigSyncManager.getInstance();
        config.uploadConfig("calendar_week_first", "1");
        CalendarSettings settings = CalendarSettings.getInstance(app);
        settings.setTimeMode(0);
        final long[] asked = {0};
        assertTrue(ServerRun.until(() -> {
            if (System.currentTimeMillis() - asked[0] > 1000) {
                asked[0] = System.currentTimeMillis();
                config.fetchConfig();
            }
            return settings.getTimeMode() == 1;
        }));
    }
}
