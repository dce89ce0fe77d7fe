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

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.sync.ServerRun;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;
import cn.ralvitor.ecalendar.tools.notebook.FeedbackManager;

import static org.junit.Assert.assertEquals;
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
}
