package cn.ralvitor.ecalendar.tools.life;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.tools.notebook.NotebookDataFetcher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/**
 * The community list opens on the page and with the title it is given; a page it lacks opens the
 * first. Its feed lists the server's posts (a picture with its post), a like on one is taken, and the
 * author deletes a post.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationManager.class)
public class LifeListActivityTest {

    private static LifeListActivity open(int firstShowPos, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeListActivity.class)
                .putExtra("firstShowPos", firstShowPos).putExtra("title", title);
        return Robolectric.buildActivity(LifeListActivity.class, intent).setup().get();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        appserver.AppServer.start();
    }

    /** Taps the view with this id on each feed row that shows the text. */
    private static void tap(ListView feed, String text, int id) {
        for (int i = feed.getHeaderViewsCount(); i < feed.getAdapter().getCount() - feed.getFooterViewsCount(); i++) {
            View row = feed.getAdapter().getView(i, null, feed);
            if (LifeTests.texts(row).contains(text)) {
                row.findViewById(id).performClick();
            }
        }
    }

    @Test
    public void theFeedTakesALikeAndTheAuthorDeletesAPost() throws Exception {
        LifeTests.signIn("8301", "晨星");
        String picture = "http://beta-api.example/files/sun.jpg"; // as the upload answers a picture
        NotebookDataFetcher.getInstance().publishPhotoThread(RuntimeEnvironment.getApplication(), "{\"img\":[\"" + picture + "\"]}",
                picture, "640", "480", "清晨的第一缕阳光照进窗台", "", "", "", "", "", "", "", "", "");
        LifeListActivity activity = open(0, null);
        final ListView feed = (ListView) activity.findViewById(R.id.listView1);
        LifeTests.waitFor("the feed lists the posts", () -> LifeTests.texts(feed).contains("清晨的第一缕阳光照进窗台")
                && LifeTests.texts(feed).contains("西红柿炒鸡蛋"));

        for (int i = feed.getHeaderViewsCount(); i < feed.getAdapter().getCount() - feed.getFooterViewsCount(); i++) {
            View row = feed.getAdapter().getView(i, null, feed);
            assertEquals("only the post with a picture shows one", LifeTests.texts(row).contains("清晨的第一缕阳光照进窗台"),
                    row.findViewById(R.id.relativeLayout_pic).getVisibility() == View.VISIBLE);
        }
        tap(feed, "西红柿炒鸡蛋", R.id.linearLayout_action1);
        final ZanListActivity likes = Robolectric.buildActivity(ZanListActivity.class,
                new Intent(activity, ZanListActivity.class).putExtra("postId", 2)).setup().get();
        LifeTests.waitFor("the like is listed", () -> LifeTests.texts(likes.getWindow().getDecorView()).contains("晨星"));

        tap(feed, "清晨的第一缕阳光照进窗台", R.id.iv_more);
        org.robolectric.Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        final String deleted = activity.getString(R.string.delete_my_thread_success);
        LifeTests.waitFor("the post is deleted", () -> deleted.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theGivenPageAndTitleShowAndAPageOutOfRangeFallsBackToTheFirst() {
        LifeListActivity circle = open(2, "同城生活");
        assertEquals(2, ((ViewPager) circle.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("同城生活", ((TextView) circle.findViewById(R.id.tv_title)).getText().toString());

        LifeListActivity wrong = open(7, null);
        assertEquals(0, ((ViewPager) wrong.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(wrong.getString(R.string.tool_life), ((TextView) wrong.findViewById(R.id.tv_title)).getText().toString());
    }
}
