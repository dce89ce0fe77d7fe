package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import cn.psea.sdk.PeacockManager;
import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ClockRun;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameCenterChoiceViewTest {

    /** How many times the featured list asked the ad service for its page 2. */
    private static long pageTwoRequests() {
        return ShadowLog.getLogsForTag("PeacockManager").stream()
                .filter(log -> log.msg.contains("choice_list page 2")).count();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // the start's phone screen
    public void aFailedNextPageIsAskedForAgainOnTheNextScrollToTheEnd() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        PeacockManager.getInstance(app, AppPaths.EXIT_PAGE_DIR).setEnableLog(true);
        HistoryCacheManager.getInstance(app).saveHistory("AppsAndGameActivityCache",
                "{\"data\":{\"layout\":[{\"key\":\"choice_list\",\"total_page\":2,\"page\":1,"
                        + "\"ads\":[{\"id\":1,\"title\":\"A\"},{\"id\":2,\"title\":\"B\"}]}]}}",
                System.currentTimeMillis());
        AppsAndGameActivity activity = Robolectric.buildActivity(AppsAndGameActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        assertTrue(ClockRun.until(() -> list.getAdapter() != null && list.getFooterViewsCount() == 1));

        // The stand-in ad service answers "" for the page, which fails to parse.
        list.fling(-3000);
        assertTrue(ClockRun.until(() -> pageTwoRequests() == 1));
        assertTrue(ClockRun.until(() -> {
            list.fling(-3000);
            return pageTwoRequests() >= 2;
        }));
    }
}
