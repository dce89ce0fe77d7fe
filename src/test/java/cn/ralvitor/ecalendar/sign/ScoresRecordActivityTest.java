package cn.ralvitor.ecalendar.sign;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The credit history, opened from today's tasks. */
@RunWith(RobolectricTestRunner.class)
public class ScoresRecordActivityTest {

    @Test
    public void theSavedPageAndTotalShowAndAnOfflineRefreshSaysItFailed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        long day = 1718000000000L;
        SignManager.getInstance(app).saveCache(RecordBean.getBeanName(), "{\"status\":1000,\"data\":{\"credits\":35,\"data\":["
                + "{\"rule_key\":\"ZHWNL_CHECKIN\",\"rule_name\":\"每日签到\",\"credits\":5,\"create_time\":" + day + "},"
                + "{\"rule_key\":\"ZHWNL_EXCHANGE\",\"rule_name\":\"兑换礼品\",\"credits\":-20,\"create_time\":" + (day - 60000) + "}]}}");

        ScoresRecordActivity activity = Robolectric.buildActivity(ScoresRecordActivity.class).setup().get();
        String failed = activity.getString(R.string.load_failed);
        for (int i = 0; i < 250 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.lv_loading_view).getVisibility());
        assertEquals("35", ((TextView) activity.findViewById(R.id.tv_now_scores)).getText().toString());

        ListView list = (ListView) activity.findViewById(R.id.listview_coins_record);
        // The header, the two saved records, the footer.
        assertEquals(4, list.getAdapter().getCount());
        View gain = list.getAdapter().getView(1, null, list);
        assertEquals("每日签到", ((TextView) gain.findViewById(R.id.textview_rulename)).getText().toString());
        assertEquals("+5积分", ((TextView) gain.findViewById(R.id.textview_credits)).getText().toString());
        View loss = list.getAdapter().getView(2, null, list);
        assertEquals("-20积分", ((TextView) loss.findViewById(R.id.textview_credits)).getText().toString());
        // Same day as the row above: no second date heading.
        assertEquals(View.GONE, loss.findViewById(R.id.textview_date).getVisibility());
    }
}
