package cn.ralvitor.ecalendar.tools.life.topic;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.tools.pull.PullToRefreshListView;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;
import cn.ralvitor.ecalendar.tools.life.LifeTests;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Hashtable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A topic: its posts and its vote come from the server, a vote is taken; an empty post to it is refused. */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        appserver.AppServer.start();
    }

    @After
    public void signOut() {
        SyncSettings.getInstance(RuntimeEnvironment.getApplication()).setAccount("");
    }

    @Test
    public void theTopicListsItsPostsTakesAVoteAndRefusesAnEmptyPost() throws Exception {
        LifeTests.signIn("7801", "秋实");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class);
        TopicDetailActivity.putTopicExtras(intent, "11", "春天的第一朵花");
        final TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.prl)).getRefreshableView();
        LifeTests.waitFor("the topic's post is listed", () -> LifeTests.texts(list).contains("楼下的桃花开了"));
        final View header = list.getAdapter().getView(0, null, list);
        assertEquals(true, LifeTests.texts(header).contains("桃花"));

        View option = header.findViewById(R.id.tv_right_title); // 樱花: the finger lands on its column
        while (!option.hasOnClickListeners() && option.getParent() instanceof View) {
            option = (View) option.getParent();
        }
        option.performClick();
        final String voted = "1" + activity.getString(R.string.people_canyu) + "(" + activity.getString(R.string.yitou) + ")";
        LifeTests.waitFor("the vote is counted", () -> LifeTests.texts(header).contains(voted));

        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what the start opened
        }
        activity.findViewById(R.id.fl_add_post).performClick();
        Intent publish = shadowOf(activity).getNextStartedActivity();
        assertEquals(LifePublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals("春天的第一朵花", publish.getStringExtra("topic_name"));
        LifePublishActivity editor = Robolectric.buildActivity(LifePublishActivity.class, publish).setup().get();
        ((EditText) editor.findViewById(R.id.editText_content)).setText("");
        editor.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(editor.getString(R.string.canNotNull), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPostsShareCopiesTheLinkToItsPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class);
        TopicDetailActivity.putTopicExtras(intent, "11", "春天的第一朵花");
        TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.prl)).getRefreshableView();
        LifeTests.waitFor("the topic's post is listed", () -> LifeTests.texts(list).contains("楼下的桃花开了"));
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (LifeTests.texts(row).contains("楼下的桃花开了")) {
                row.findViewById(R.id.iv_more).performClick(); // the post's ⋯
            }
        }
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_fenxiang).performClick();
        ((ShareDialog) ShadowDialog.getLatestDialog()).copyLayout.performClick();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        LifeTests.waitFor("the link is copied", clipboard::hasPrimaryClip);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(HttpRequestManager.getInstance().requestGet(link, new Hashtable<String, String>()).contains("楼下的桃花开了"));
    }
}
