package cn.ralvitor.ecalendar.tools.read;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.LifeTests;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reading centre: without an account its lists ask for a login; the tabs switch the page. A book
 * opened in the reader and added to the shelf is on the server's shelf and in the reading history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationManager.class)
public class ReadingCenterActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        appserver.AppServer.start();
    }

    @Test
    public void aBookReadAndAddedIsOnTheShelfAndInTheHistory() throws Exception {
        LifeTests.signIn("8201", "书生");
        Intent book = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("webTitle", "西游记")
                .putExtra("webUrl", "http://beta-pc.example/peacock/api/zhwnl/v1/items/101").putExtra("nid", 101);
        WebViewActivity reader = Robolectric.buildActivity(WebViewActivity.class, book).setup().get();
        final ETIconButtonTextView collect = (ETIconButtonTextView) reader.findViewById(R.id.btn_share);
        collect.performClick();
        LifeTests.waitFor("the book is on the shelf", () -> collect.getButtonType() == 14);

        final ReadingCenterActivity activity = Robolectric.buildActivity(ReadingCenterActivity.class).setup().get();
        activity.findViewById(R.id.rl_history).performClick();
        // the shelf page and the history page each list it
        LifeTests.waitFor("shelf and history list the book",
                () -> LifeTests.texts(activity.findViewById(R.id.viewpager)).split("西游记", -1).length == 3);
    }

    @Test
    public void signedOutItAsksForALoginAndSwitchesTabs() {
        SyncSettings.getInstance(RuntimeEnvironment.getApplication()).setAccount("");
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
