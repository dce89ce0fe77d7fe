package cn.ralvitor.ecalendar.tools.copper;

import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

    @Test
    public void theLastKnownBalanceStaysShownWhenTheServerFails() throws Exception {
        HistoryCacheManager.getInstance(RuntimeEnvironment.getApplication()).saveHistory("tb_balance", "250", System.currentTimeMillis());
        MyAccountActivity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        String failed = activity.getString(R.string.get_copper_error);
        for (int i = 0; i < 200 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals("250", ((TextView) activity.findViewById(R.id.tv_tb_count)).getText().toString());
    }
}
