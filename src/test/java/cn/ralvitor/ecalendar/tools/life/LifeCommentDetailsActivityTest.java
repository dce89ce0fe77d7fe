package cn.ralvitor.ecalendar.tools.life;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A comment with its replies: with no server the empty view offers a retry; an empty reply is refused. */
@RunWith(RobolectricTestRunner.class)
public class LifeCommentDetailsActivityTest {

    @After
    public void signOut() {
        SyncSettings.getInstance(RuntimeEnvironment.getApplication()).setAccount("");
    }

    private static void waitFor(View v, int visibility) throws InterruptedException {
        for (int i = 0; i < 100 && v.getVisibility() != visibility; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    @Test
    public void aFailedLoadShowsTheEmptyViewAndATapRetries() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeCommentDetailsActivity.class)
                .putExtra("comment_id", 12).putExtra("userKey", "k-1");
        LifeCommentDetailsActivity activity = Robolectric.buildActivity(LifeCommentDetailsActivity.class, intent).setup().get();
        View empty = activity.findViewById(R.id.rl_empty);
        waitFor(empty, View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lv_reply).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_bottom).getVisibility());

        empty.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        waitFor(activity.findViewById(R.id.loading), View.GONE);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void anEmptyReplyIsRefused() {
        SyncSettings.getInstance(RuntimeEnvironment.getApplication()).setAccount("u-1001");
        // the extras the comment screen hands on when the user replies to the comment
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifePublishActivity.class)
                .putExtra("flag", 3).putExtra("post_id", "5").putExtra("reply_to_comment_id", "12")
                .putExtra("reply_to_nick", "小明").putExtra("base_comment_id", "12");
        LifePublishActivity activity = Robolectric.buildActivity(LifePublishActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.editText_content)).setText("   ");
        activity.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.canNotNull), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }
}
