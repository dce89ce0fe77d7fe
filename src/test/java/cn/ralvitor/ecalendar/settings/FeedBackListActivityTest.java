package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.sync.ServerRun;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;
import cn.ralvitor.ecalendar.tools.notebook.FeedbackManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback sent through the app server stand-in and listed back; an empty one is refused. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackListActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerRun.start();
    }

    private static boolean shows(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView desc = row == null ? null : (TextView) row.findViewById(R.id.textView_desc);
            if (desc != null && desc.getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aSentFeedbackIsListedAndAnEmptyOneIsRefused() throws Exception {
        Context app = ServerRun.device();
        ServerRun.register("12500125000", "secret12");
        FeedbackManager feedback = FeedbackManager.getInstance();
        assertEquals(4000, new JSONObject(feedback.submitFeedback(app, "", "", "", "", "", "", 2, "")).getInt("status"));
        assertEquals(1000, new JSONObject(feedback.submitFeedback(app, "提醒到点没有响", "", "", "", "", "", 2, "")).getInt("status"));

        FeedBackListActivity page = Robolectric.buildActivity(FeedBackListActivity.class).setup().get();
        assertEquals("意见反馈", ((TextView) page.findViewById(R.id.textView1)).getText().toString());
        ListView list = (ListView) page.findViewById(R.id.listView1);
        assertTrue(ServerRun.until(() -> shows(list, "提醒到点没有响")));

        page.findViewById(R.id.btn_feedback_new).performClick();
        Intent write = shadowOf(page).getNextStartedActivity();
        assertEquals(LifePublishActivity.class.getName(), write.getComponent().getClassName());
        assertEquals(1, write.getIntExtra("flag", 0));
    }

    @Test
    public void aThreadDeletedAfterOpeningItThroughItsCommentButtonLeavesTheOtherListed() throws Exception {
        Context app = ServerRun.device();
        ServerRun.register("12500125001", "secret12");
        FeedbackManager feedback = FeedbackManager.getInstance();
        assertEquals(1000, new JSONObject(feedback.submitFeedback(app, "闹钟没有声音", "", "", "", "", "", 2, "")).getInt("status"));
        assertEquals(1000, new JSONObject(feedback.submitFeedback(app, "天气不更新", "", "", "", "", "", 2, "")).getInt("status"));

        FeedBackListActivity page = Robolectric.buildActivity(FeedBackListActivity.class).setup().get();
        ListView list = (ListView) page.findViewById(R.id.listView1);
        assertTrue(ServerRun.until(() -> shows(list, "闹钟没有声音") && shows(list, "天气不更新")));
        // The second thread (after the 1px header), opened through its comment button, then deleted there.
        View second = list.getAdapter().getView(2, null, list);
        String deleted = ((TextView) second.findViewById(R.id.textView_desc)).getText().toString();
        String kept = deleted.contains("闹钟没有声音") ? "天气不更新" : "闹钟没有声音";
        second.findViewById(R.id.linearLayout_action3).performClick();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), 1984, null);
        ShadowLooper.idleMainLooper();
        assertTrue(shows(list, kept));
        assertFalse(shows(list, deleted));
    }
}
