package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The community lists the server stand-in fills: a post's hot comments and its likes (made through the
 * app's own calls), and the server's related reads and special subject.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationManager.class)
public class LifeServerListsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        appserver.AppServer.start();
    }

    private static <T extends Activity> String shown(Class<T> type, Intent intent, final String text) throws Exception {
        final T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        LifeTests.waitFor(type.getSimpleName() + " shows " + text, () -> LifeTests.texts(activity.getWindow().getDecorView()).contains(text));
        return LifeTests.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void aPostsHotCommentsListTheCommentMade() throws Exception {
        LifeTests.signIn("7101", "晓雨");
        String sent = LifeContentHelper.getInstance().sendComment(RuntimeEnvironment.getApplication(), "桃花真好看", "1", "", "", "");
        assertEquals(1000, new JSONObject(sent).getInt("status"));
        shown(LifeHotCommentsActivity.class, new Intent().putExtra("tid", "1").putExtra("userKey", "7101"), "桃花真好看");
    }

    @Test
    public void aPostsLikesListWhoLikedIt() throws Exception {
        LifeTests.signIn("7102", "山茶");
        String liked = LifeContentHelper.getInstance().togglePostFavorite(RuntimeEnvironment.getApplication(), "2", true, 0);
        assertEquals(1000, new JSONObject(liked).getInt("status"));
        shown(ZanListActivity.class, new Intent().putExtra("postId", 2), "山茶");
    }

    @Test
    public void relatedReadsListTheOtherItemsOfTheChannel() throws Exception {
        String texts = shown(LifeRelatedReadActivity.class, new Intent().putExtra("tid", "5001").putExtra("mold_id", 1)
                .putExtra("mold_name", "推荐"), "一张图看懂二十四节气");
        assertFalse("the item read is not among its related reads", texts.contains("立春过后，这些习惯要改一改"));
    }

    @Test
    public void aSpecialSubjectListsItsItems() throws Exception {
        String texts = shown(SpecialSubjectDetailActivity.class, new Intent().putExtra("id", "88"), "每天走路多少步最合适");
        assertFalse(texts.contains(RuntimeEnvironment.getApplication().getString(R.string.getDataFailed2)));
    }
}
