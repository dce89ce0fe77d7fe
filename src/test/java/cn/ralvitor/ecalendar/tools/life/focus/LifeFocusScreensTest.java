package cn.ralvitor.ecalendar.tools.life.focus;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.tools.life.LifeTests;
import cn.ralvitor.ecalendar.tools.life.message.LifeMessageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;

/**
 * People: the recommendation lists the community's people, a search finds a user by name, the follow
 * goes to the server, and the followed user sees the new fan and a message about it; people picked on the
 * 生活圈 tab's 关注 page are followed and their posts listed there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationManager.class)
public class LifeFocusScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        appserver.AppServer.start();
    }

    @Test
    public void aUserFoundByNameIsFollowedAndSeesTheFanAndAMessage() throws Exception {
        LifeTests.signIn("7701", "石榴");
        LifeTests.signIn("7702", "青松");
        final FocusPersonActivity find = Robolectric.buildActivity(FocusPersonActivity.class).setup().get();
        final ListView list = (ListView) find.findViewById(R.id.lv_hot);
        LifeTests.waitFor("the recommendation lists people", () -> LifeTests.texts(list).contains("小林"));

        EditText search = (EditText) list.getAdapter().getView(0, null, list).findViewById(R.id.et_search);
        search.setText("石榴");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        LifeTests.waitFor("the search finds the user", () -> LifeTests.texts(list).contains("石榴") && !LifeTests.texts(list).contains("小林"));
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (LifeTests.texts(row).contains("石榴")) {
                row.findViewById(R.id.tv_focus).performClick();
            }
        }
        final String oneFan = "1" + find.getString(R.string.fans);
        LifeTests.waitFor("the follow is taken", () -> LifeTests.texts(list).contains(oneFan));

        LifeTests.signIn("7701", "石榴");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeFocusAndFansActivity.class).putExtra("userKey", "7701");
        final LifeFocusAndFansActivity fans = Robolectric.buildActivity(LifeFocusAndFansActivity.class, intent).setup().get();
        LifeTests.waitFor("the fan is listed", () -> LifeTests.texts(fans.getWindow().getDecorView()).contains("青松"));

        final LifeMessageActivity messages = Robolectric.buildActivity(LifeMessageActivity.class).setup().get();
        LifeTests.waitFor("the follow message is listed", () -> LifeTests.texts(messages.findViewById(R.id.list_life_msg)).contains("青松"));
        assertFalse(LifeTests.texts(messages.findViewById(R.id.list_life_msg)).contains(messages.getString(R.string.life_msgget_fail)));
    }

    @Test
    public void peoplePickedOnTheFocusPageAreFollowedAndTheirPostsListed() throws Exception {
        LifeTests.signIn("7711", "松果");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cn.ralvitor.ecalendar.MainActivity.class)
                .putExtra("currentTabPosition", cn.ralvitor.ecalendar.MainActivity.TAB_LIFE);
        cn.ralvitor.ecalendar.MainActivity main = Robolectric.buildActivity(cn.ralvitor.ecalendar.MainActivity.class, intent).setup().get();
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        final View root = main.getWindow().getDecorView();
        LifeTests.waitFor("the page recommends people", () -> LifeTests.texts(root).contains("小林"));

        org.junit.Assert.assertTrue(LifeTests.texts(root).contains("关注已选的"));
        View person = find(root, "小林");
        while (!person.hasOnClickListeners()) {
            person = (View) person.getParent();
        }
        person.performClick();
        root.findViewById(R.id.tv_done).performClick();
        // the page leaves the recommendation (its 关注已选的N人 button) for the list of the followed people's posts
        LifeTests.waitFor("the followed user's post is listed", () -> !LifeTests.texts(root).contains("关注已选的")
                && LifeTests.texts(root).contains("楼下的桃花开了"));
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
