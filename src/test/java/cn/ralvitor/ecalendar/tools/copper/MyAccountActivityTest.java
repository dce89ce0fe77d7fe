package cn.ralvitor.ecalendar.tools.copper;

import android.content.Context;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ClockRun;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.sync.ServerRun;
import cn.ralvitor.ecalendar.sync.SyncSettings;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The copper (shop coin) account: no coins are sold here, so a user has none and has bought nothing. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        ServerRun.start();
    }

    @Test
    public void aSignedInUserHasNoCoinsAndNoTrades() throws Exception {
        Context app = ServerRun.device();
        ServerRun.register("13800000011", "secret1");
        HistoryCacheManager.getInstance(app).saveHistory("tb_balance", "250", System.currentTimeMillis());
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        TextView count = (TextView) account.findViewById(R.id.tv_tb_count);
        assertTrue(ClockRun.until(() -> count.getText().toString().equals("0")));

        TBDetailsActivity details = Robolectric.buildActivity(TBDetailsActivity.class).setup().get();
        TextView tips = (TextView) details.findViewById(R.id.tv_empty_tips);
        assertTrue(ClockRun.until(() -> tips.getText().length() > 0));
        assertEquals(details.getString(R.string.noData), tips.getText().toString());
    }

    @Test
    public void signedOutTheServerRefusesAndTheLastKnownBalanceStays() throws Exception {
        Context app = ServerRun.device();
        SyncSettings.getInstance(app).setAccount("");
        HistoryCacheManager.getInstance(app).saveHistory("tb_balance", "250", System.currentTimeMillis());
        MyAccountActivity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        String failed = activity.getString(R.string.get_copper_error);
        assertTrue(ClockRun.until(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("250", ((TextView) activity.findViewById(R.id.tv_tb_count)).getText().toString());
    }
}
