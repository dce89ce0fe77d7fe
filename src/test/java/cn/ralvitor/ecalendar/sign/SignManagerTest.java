package cn.ralvitor.ecalendar.sign;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.SettledPreferences;
import cn.ralvitor.ecalendar.sync.ServerRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The daily check-in and credits through the app server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerRun.start();
    }

    private static Object[] checkIn(SignManager sign) throws Exception {
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        sign.setCheckInCallback(new SignManager.CheckInCallback() {
            @Override
            public boolean checkIn(boolean ok, SignBean bean) {
                result[0] = ok;
                result[1] = bean;
                done.countDown();
                return false;
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void aCheckInAddsCreditsOnceADayAndTheTasksHistoryAndSumShowWhatWasEarned() throws Exception {
        Context app = ServerRun.device();
        ServerRun.register("12600126000", "secret12");
        SignManager sign = SignManager.getInstance(app);

        Object[] first = checkIn(sign);
        assertTrue((Boolean) first[0]);
        assertEquals(5, ((SignBean) first[1]).credits);
        assertEquals(5, ((SignBean) first[1]).totalCredits);
        Object[] again = checkIn(sign);
        assertFalse((Boolean) again[0]);
        assertEquals(0, ((SignBean) again[1]).credits);
        assertEquals(5, ((SignBean) again[1]).totalCredits);

        final boolean[] shared = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        sign.submitTask("ZHWNL_SHARE", (result, success) -> {
            shared[0] = success;
            done.countDown();
        }, "");
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertTrue(shared[0]);

        TodayTaskActivity tasks = Robolectric.buildActivity(TodayTaskActivity.class).setup().get();
        TextView percent = (TextView) tasks.findViewById(R.id.tv_complete_percent);
        TextView score = (TextView) tasks.findViewById(R.id.tv_my_score);
        // check-in 1/1 and share 1/3 of the 20 task steps of the day; 5 + 2 credits
        assertTrue(ServerRun.until(() -> "10%".equals(percent.getText().toString())
                && "我的积分：7".equals(score.getText().toString())));

        sign.setHistoryOver(false);
        ScoresRecordActivity history = Robolectric.buildActivity(ScoresRecordActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.listview_coins_record);
        TextView total = (TextView) history.findViewById(R.id.tv_now_scores);
        // the header, the share and the check-in, the footer
        assertTrue(ServerRun.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4
                && "7".equals(total.getText().toString())));

        // two shares a day on this device: the third is refused before it is sent
        sign.resetTaskRecords();
        SettledPreferences.of(app).setIntWithSuffix("ZHWNL_SHARE", 2);
        assertTrue(sign.canDoTask("ZHWNL_SHARE"));
        sign.recordTask("ZHWNL_SHARE", System.currentTimeMillis());
        assertTrue(sign.canDoTask("ZHWNL_SHARE"));
        sign.recordTask("ZHWNL_SHARE", System.currentTimeMillis());
        assertFalse(sign.canDoTask("ZHWNL_SHARE"));
    }
}
