package cn.ralvitor.ecalendar.tools.life.message;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CommentItem;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.tools.life.LifeContentHelper;
import cn.ralvitor.ecalendar.tools.life.LifeMyThreadActivity;
import cn.ralvitor.ecalendar.tools.life.LifeTests;
import cn.ralvitor.ecalendar.tools.notebook.NotebookDataFetcher;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message centre lists the stored messages; a "followed you" message opens that user's page. A
 * comment and a like on the user's post come from the server as messages with who made them and what.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationManager.class)
public class LifeMessageActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        appserver.AppServer.start();
    }

    @Before
    public void freshDatabase() throws Exception {
        // the database is a process-wide singleton: each test starts with a new (empty) one
        java.lang.reflect.Field f = CalendarDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void store(long serverId, String title, String userKey) {
        CommentItem m = new CommentItem();
        m.msgType = 8;
        m.actionType = "personal";
        m.title = title;
        m.userKey = userKey;
        CalendarDatabase.getInstance(RuntimeEnvironment.getApplication())
                .insertMessageRecord("" + serverId, 6, 1700000000000L + serverId, 1, m.toJson(), 8, "personal", "");
    }

    /** The rows of the list below its headers, once the background load has shown them. */
    private static View row(ListView list, int index) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper();
            ListAdapter a = list.getAdapter();
            if (a != null && a.getCount() > list.getHeaderViewsCount() + index + list.getFooterViewsCount()) {
                return a.getView(list.getHeaderViewsCount() + index, null, list);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no message row " + index);
    }

    @Test
    public void aFollowMessageShowsTheNameAndOpensTheUsersPage() throws Exception {
        store(1, "小明关注了你", "u-1001");
        store(2, "关注了你", ""); // the server left out who it was

        LifeMessageActivity activity = Robolectric.buildActivity(LifeMessageActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_life_msg);
        Application app = RuntimeEnvironment.getApplication();

        View first = row(list, 1); // newest first
        assertEquals("小明", ((TextView) first.findViewById(R.id.text_title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_focus).getVisibility());
        assertEquals("关注了你", ((TextView) first.findViewById(R.id.tv_focus)).getText().toString());
        first.findViewById(R.id.ll_et_root).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LifeMyThreadActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("u-1001", opened.getStringExtra("userKey"));

        row(list, 0).findViewById(R.id.ll_et_root).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aStoredMessageIsListedOnceAfterTheFirstOpen() throws Exception {
        store(500, "小明关注了你", "u-1001"); // local id 1, server id 500

        LifeMessageActivity activity = Robolectric.buildActivity(LifeMessageActivity.class).setup().get();
        row((ListView) activity.findViewById(R.id.list_life_msg), 0);
        assertEquals(1, CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).countMessages());
    }

    @Test
    public void aCommentNewerThanTheCommentListLastShowedLightsItsDot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CalendarDatabase db = CalendarDatabase.getInstance(app);
        db.insertMessageRecord("701", 1, 1700000000000L, 2, new CommentItem().toJson(), 1, "", "");
        db.insertMessageRecord("702", 1, 1700000600000L, 1, new CommentItem().toJson(), 1, "", "");
        CalendarPreferences.getInstance(app).setLatestMsgTime4CommentAndReply(1700000000000L); // the list showed 701 only

        final LifeMessageActivity activity = Robolectric.buildActivity(LifeMessageActivity.class).setup().get();
        LifeTests.waitFor("the comment dot shows", () -> activity.findViewById(R.id.iv_comment_point).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aCommentAndALikeOnTheUsersPostAreListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LifeTests.signIn("8501", "杏花");
        String post = "" + new JSONObject(NotebookDataFetcher.getInstance().publishPhotoThread(app, "", "", "", "",
                "院子里的杏花开了", "", "", "", "", "", "", "", "", "")).getJSONObject("data").getInt("id");
        LifeTests.signIn("8502", "春燕");
        LifeContentHelper.getInstance().sendComment(app, "真想去看看", post, "", "", "");
        LifeContentHelper.getInstance().togglePostFavorite(app, post, true, 0);

        LifeTests.signIn("8501", "杏花");
        final LifeMessageActivity activity = Robolectric.buildActivity(LifeMessageActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list_life_msg);
        LifeTests.waitFor("the comment and the like are listed", () -> LifeTests.texts(list).contains("真想去看看")
                && LifeTests.texts(list).contains(activity.getString(R.string.life_msg_type_3)));
        String texts = LifeTests.texts(list);
        assertEquals(texts, true, texts.contains("春燕\n") && texts.contains("院子里的杏花开了")
                && texts.contains(activity.getString(R.string.life_msg_type_1)));
    }
}
