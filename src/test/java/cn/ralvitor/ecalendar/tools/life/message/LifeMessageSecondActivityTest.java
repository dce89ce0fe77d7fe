package cn.ralvitor.ecalendar.tools.life.message;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CommentItem;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The follow/like messages: the stored ones are listed, and "select all" then "delete" removes them for good. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationManager.class)
public class LifeMessageSecondActivityTest {

    @Before
    public void freshDatabase() throws Exception {
        java.lang.reflect.Field f = CalendarDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static int likes(CalendarDatabase db) {
        Cursor c = db.queryLikeMessages(1, 0);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void allLikesSelectedAndDeletedAreGone() throws Exception {
        CalendarDatabase db = CalendarDatabase.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 2; i++) {
            CommentItem m = new CommentItem();
            m.msgType = 2;
            m.title = "小红赞了你的帖子" + i;
            db.insertMessageRecord("" + i, 1, 1700000000000L + i, 1, m.toJson(), 2, "praise", ""); // tag 1 生活圈, type 2 like
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeMessageSecondActivity.class).putExtra("showType", 1);
        LifeMessageSecondActivity activity = Robolectric.buildActivity(LifeMessageSecondActivity.class, intent).setup().get();
        View edit = activity.findViewById(R.id.btn_edit);
        for (int i = 0; i < 100 && edit.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("the likes are listed", View.VISIBLE, edit.getVisibility());

        edit.performClick();
        activity.findViewById(R.id.btn_all_check).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_2delete_selected), ((TextView) confirm.findViewById(R.id.textView2)).getText().toString());
        confirm.findViewById(R.id.button1).performClick();
        for (int i = 0; i < 100 && likes(db) > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, likes(db));
    }
}
