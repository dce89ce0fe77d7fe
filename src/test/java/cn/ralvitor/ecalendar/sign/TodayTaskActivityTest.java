package cn.ralvitor.ecalendar.sign;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TodayTaskActivityTest {

    @Test
    public void todaysTasksShowFromTheCacheAndUnknownTasksAreLeftOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SignManager.getInstance(app).saveCache(TaskBean.getBeanName(), "{\"status\":1000,\"data\":{\"today\":5,\"table\":["
                + "{\"count\":1,\"rule_key\":\"ZHWNL_CHECKIN\",\"rule_name\":\"每日签到\",\"award_limit\":1,\"rule_desc\":\"签到一次\"},"
                + "{\"count\":0,\"rule_key\":\"ZHWNL_SHARE\",\"rule_name\":\"分享\",\"award_limit\":3,\"rule_desc\":\"分享内容\"},"
                + "{\"count\":9,\"rule_key\":\"NOT_A_TASK\",\"rule_name\":\"未知\",\"award_limit\":1}]}}");

        TodayTaskActivity activity = Robolectric.buildActivity(TodayTaskActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview_task);
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 3; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // the header and the two known tasks
        assertEquals(3, list.getAdapter().getCount());
        TextView percent = (TextView) activity.findViewById(R.id.tv_complete_percent);
        assertEquals("25%", percent.getText().toString());
    }
}
