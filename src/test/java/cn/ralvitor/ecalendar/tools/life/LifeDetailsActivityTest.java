package cn.ralvitor.ecalendar.tools.life;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * A post's page: the post and its comments come from the server by the post's id; a post that is gone offers the retry;
 * after a comment the lists showing the post take its new comment count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationManager.class)
public class LifeDetailsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        appserver.AppServer.start();
    }

    private static LifeDetailsActivity open(String tid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeDetailsActivity.class).putExtra("tid", tid);
        return Robolectric.buildActivity(LifeDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void aPostOpensWithItsCommentsAndAGoneOneOffersTheRetry() throws Exception {
        LifeTests.signIn("7301", "青禾");
        LifeContentHelper.getInstance().sendComment(RuntimeEnvironment.getApplication(), "公园里的柳树也绿了", "3", "", "", "");

        final LifeDetailsActivity shown = open("3");
        LifeTests.waitFor("the comment is listed", () -> LifeTests.texts(shown.findViewById(R.id.listView)).contains("公园里的柳树也绿了"));
        assertEquals("阿青", ((TextView) shown.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals("周末去公园散步，风很舒服", ((TextView) shown.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.rl_bottom).getVisibility());

        final LifeDetailsActivity gone = open("999");
        LifeTests.waitFor("the retry shows", () -> gone.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, gone.findViewById(R.id.rl_bottom).getVisibility());
    }

    /** What the feed hears of a post changed elsewhere. */
    public static class Updates {
        public final java.util.List<cn.ralvitor.ecalendar.eventbus.life.PostUpdateEvent> events = new java.util.concurrent.CopyOnWriteArrayList<>();

        public void onEvent(cn.ralvitor.ecalendar.eventbus.life.PostUpdateEvent event) {
            events.add(event);
        }
    }

    @Test
    public void aCommentAddedFromThePageReachesTheListsWithTheNewCount() throws Exception {
        LifeTests.signIn("7302", "白桦");
        final Updates updates = new Updates();
        de.greenrobot.event.EventBus.getDefault().register(updates);
        try {
            final LifeDetailsActivity shown = open("3");
            LifeTests.waitFor("the post's count is told", () -> !updates.events.isEmpty());
            final int before = updates.events.get(0).commentCount;
            shown.findViewById(R.id.rl_add_comment).performClick();
            Intent publish = org.robolectric.Shadows.shadowOf(shown).peekNextStartedActivityForResult().intent;
            LifeContentHelper.getInstance().sendComment(RuntimeEnvironment.getApplication(), "我也想去", "3", "", "", "");
            // the publish screen comes back with its comment sent
            org.robolectric.Shadows.shadowOf(shown).receiveResult(publish, android.app.Activity.RESULT_OK, null);
            LifeTests.waitFor("the new count is told", () -> updates.events.get(updates.events.size() - 1).commentCount == before + 1);
            assertEquals(3, updates.events.get(updates.events.size() - 1).postId);
        } finally {
            de.greenrobot.event.EventBus.getDefault().unregister(updates);
        }
    }
}
