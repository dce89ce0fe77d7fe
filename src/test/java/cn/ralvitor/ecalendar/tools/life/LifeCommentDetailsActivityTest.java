package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncSettings;

import org.json.JSONObject;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A comment with its replies from the server: a praise is counted, the author deletes it; an empty reply is refused. */
@RunWith(RobolectricTestRunner.class)
public class LifeCommentDetailsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        appserver.AppServer.start();
    }

    @After
    public void signOut() {
        SyncSettings.getInstance(RuntimeEnvironment.getApplication()).setAccount("");
    }

    @Test
    public void theRepliesShowAPraiseCountsAndTheAuthorDeletesIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LifeTests.signIn("7202", "竹影");
        String id = "" + new JSONObject(LifeContentHelper.getInstance().sendComment(app, "花是今天早上拍的", "1", "", "", ""))
                .getJSONObject("data").getInt("id");
        LifeTests.signIn("7203", "松风");
        LifeContentHelper.getInstance().sendComment(app, "拍得真好", "1", id, id, "");
        LifeTests.signIn("7202", "竹影");

        Intent intent = new Intent(app, LifeCommentDetailsActivity.class).putExtra("comment_id", Integer.parseInt(id)).putExtra("userKey", "7202");
        final LifeCommentDetailsActivity activity = Robolectric.buildActivity(LifeCommentDetailsActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_reply);
        LifeTests.waitFor("the reply is listed", () -> LifeTests.texts(list).contains("拍得真好"));
        final View comment = list.getAdapter().getView(0, null, list); // the header: the comment itself
        assertTrue(LifeTests.texts(comment).contains("花是今天早上拍的"));

        comment.findViewById(R.id.ll_zan).performClick();
        LifeTests.waitFor("the praise is counted", () -> "1".equals(((TextView) comment.findViewById(R.id.tv_zan_num)).getText().toString()));

        comment.findViewById(R.id.imageView_more).performClick();
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.textView2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        LifeTests.waitFor("the deleted comment closes", () -> activity.isFinishing());
        assertEquals(activity.getString(R.string.delete_my_thread_success), ShadowToast.getTextOfLatestToast());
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
