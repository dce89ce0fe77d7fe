package cn.ralvitor.ecalendar.tools.share;

import android.app.Activity;

import cn.ralvitor.calendar.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing to Weibo with no Weibo client on the device: the screen closes and says the share failed. */
@RunWith(RobolectricTestRunner.class)
public class WeiBoShareActivityTest {

    @Test
    public void aShareWithNoClientFailsAndCloses() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WeiBoShareActivity.start(caller, "今天宜出行", null);
        WeiBoShareActivity activity = Robolectric.buildActivity(WeiBoShareActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());
    }
}
