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
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.tools.life.LifeMyThreadActivity;

import org.junit.Before;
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

/** The message centre lists the stored messages; a "followed you" message opens that user's page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationManager.class)
public class LifeMessageActivityTest {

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
        first.findViewById(R.id.ll_et_root).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LifeMyThreadActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("u-1001", opened.getStringExtra("userKey"));

        row(list, 0).findViewById(R.id.ll_et_root).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
