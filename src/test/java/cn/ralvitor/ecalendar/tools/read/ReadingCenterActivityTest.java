package cn.ralvitor.ecalendar.tools.read;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The reading centre: without an account its lists ask for a login; the tabs switch the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationManager.class)
public class ReadingCenterActivityTest {

    @Test
    public void signedOutItAsksForALoginAndSwitchesTabs() {
        ReadingCenterActivity activity = Robolectric.buildActivity(ReadingCenterActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.login_to_see_novel_collect_history),
                ((TextView) activity.findViewById(R.id.tv_nodata)).getText().toString());

        activity.findViewById(R.id.tv_nodata_btn).performClick();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RegistAndLoginActivity.class.getName(), login.getComponent().getClassName());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        activity.findViewById(R.id.rl_history).performClick();
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.rl_collect).performClick();
        assertEquals(0, pager.getCurrentItem());
    }
}
