package cn.ralvitor.ecalendar.tools.find;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.common.ClockRun;
import cn.ralvitor.ecalendar.sync.AccountPreferences;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.ServerRun;
import cn.ralvitor.ecalendar.sync.SyncSettings;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discover tab: it lays out under the main screen, shows its tools, and its avatar sends a signed-out user to sign in. */
@RunWith(RobolectricTestRunner.class)
public class LifeFindFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        ServerRun.start();
    }

    @Test
    public void aSignedInUserIsNoMemberOrExpertAsTheServerSays() throws Exception {
        Context app = ServerRun.device();
        ServerRun.register("13800000021", "secret1");
        AccountPreferences prefs = AccountPreferences.getInstance(app);
        prefs.setVipStatus(1); // a membership the app last knew of
        prefs.setExpertStatus(1);
        Intent intent = new Intent(app, MainActivity.class).putExtra("currentTabPosition", MainActivity.TAB_FIND);
        Robolectric.buildActivity(MainActivity.class, intent).setup();

        assertTrue(ClockRun.until(() -> prefs.getVipStatus() == 0 && prefs.getExpertStatus() == 0));
    }

    @Test
    public void theTabLaysOutAndTheAvatarAsksToSignIn() {
        SyncSettings.getInstance(RuntimeEnvironment.getApplication()).setAccount(""); // signed out
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("currentTabPosition", MainActivity.TAB_FIND);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // draws frames: measures the tab

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertTrue(page instanceof LifeFindFragment);
        View root = page.getView();
        assertTrue(root.getHeight() > 0);
        // the nav bar floats over the list, pushed below the status bar
        View navBar = root.findViewById(R.id.rl_navbar);
        assertTrue(navBar.getLayoutParams() instanceof RelativeLayout.LayoutParams);
        assertEquals(root.getHeight(), root.findViewById(R.id.lv).getHeight());

        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what the start opened
        }
        root.findViewById(R.id.rl_user_avatar).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistAndLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theTabShowsItsToolsWhenFirstShownAndATileOpensItsTool() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        activity.selectTab(MainActivity.TAB_FIND);
        ShadowLooper.idleMainLooper(); // the tab's page is added
        final View list = activity.findViewById(R.id.lv);
        cn.ralvitor.ecalendar.tools.life.LifeTests.waitFor("the tools show",
                () -> cn.ralvitor.ecalendar.tools.life.LifeTests.texts(list).contains("日期计算"));

        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what the start opened
        }
        View tile = (View) find(list, "日期计算").getParent().getParent(); // the tile's text, in its slot
        tile.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("cn.ralvitor.ecalendar.tools.calculate.CalculateActivity", next.getComponent().getClassName());
    }

    @Test
    public void theToolsListAnsweredBeforeTheTabsViewsExistShowsOnceTheyDo() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("currentTabPosition", MainActivity.TAB_FIND);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        Thread.sleep(300); // the ad service answers at once
        ShadowLooper.idleMainLooper(); // the page is created, its views not yet
        final View list = controller.start().resume().get().findViewById(R.id.lv);
        cn.ralvitor.ecalendar.tools.life.LifeTests.waitFor("the tools show",
                () -> cn.ralvitor.ecalendar.tools.life.LifeTests.texts(list).contains("常用工具"));
    }

    private static View find(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
