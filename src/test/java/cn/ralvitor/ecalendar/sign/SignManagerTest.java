package cn.ralvitor.ecalendar.sign;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignManagerTest {

    @Test
    public void aCheckInWithoutANetworkFailsAndTheDailyLimitStopsATask() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SignManager sign = SignManager.getInstance(app);

        final boolean[] success = {true};
        final SignBean[] bean = {new SignBean()};
        final CountDownLatch done = new CountDownLatch(1);
        sign.setCheckInCallback(new SignManager.CheckInCallback() {
            @Override
            public boolean checkIn(boolean ok, SignBean signBean) {
                success[0] = ok;
                bean[0] = signBean;
                done.countDown();
                return false;
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertFalse(success[0]);
        assertNull(bean[0]);

        // two shares a day: the third is refused
        sign.resetTaskRecords();
        CalendarPreferences.getInstance(app).setIntWithSuffix("ZHWNL_SHARE", 2);
        assertTrue(sign.canDoTask("ZHWNL_SHARE"));
        sign.recordTask("ZHWNL_SHARE", System.currentTimeMillis());
        assertTrue(sign.canDoTask("ZHWNL_SHARE"));
        sign.recordTask("ZHWNL_SHARE", System.currentTimeMillis());
        assertFalse(sign.canDoTask("ZHWNL_SHARE"));
    }
}
