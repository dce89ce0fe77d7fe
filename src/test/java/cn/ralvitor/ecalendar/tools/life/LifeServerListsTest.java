package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The community lists the app's servers fill (hot comments, likes, related reads, a special
 * subject): offline, each one ends in its failure view instead of a spinner, and back closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationManager.class)
public class LifeServerListsTest {

    @Before
    public void offline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent, int failureView) throws Exception {
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        for (int i = 0; i < 150 && !activity.findViewById(failureView).isShown(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(type.getSimpleName() + " shows its failure", activity.findViewById(failureView).isShown());
        return activity;
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void hotCommentsOfAPostFallBackToTheRetryLayout() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeHotCommentsActivity.class)
                .putExtra("tid", "2001").putExtra("userKey", "u-1001");
        LifeHotCommentsActivity activity = Robolectric.buildActivity(LifeHotCommentsActivity.class, intent).setup().get();
        for (int i = 0; i < 150 && activity.findViewById(R.id.lv_comments).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.GONE, activity.findViewById(R.id.lv_comments).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void likesOfAPostSayTheNetworkFailedAndBackCloses() throws Exception {
        ZanListActivity activity = Robolectric.buildActivity(ZanListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ZanListActivity.class).putExtra("postId", 2001)).setup().get();
        String error = activity.getString(R.string.net_error);
        for (int i = 0; i < 150 && !shows(activity.findViewById(R.id.loadingView), error); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("the likes say the network failed", shows(activity.findViewById(R.id.loadingView), error));
        activity.findViewById(R.id.button_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void relatedReadsKeepTheirTitleAndSayTheyFailed() throws Exception {
        LifeRelatedReadActivity activity = open(LifeRelatedReadActivity.class,
                new Intent().putExtra("tid", "2001").putExtra("mold_id", 3).putExtra("mold_name", "养生"), R.id.rl_no_data);
        assertEquals("养生", text(activity, R.id.tv_title));
        assertEquals(activity.getString(R.string.getDataFailed2), text(activity, R.id.tv_nodata));
    }

    @Test
    public void aSpecialSubjectSaysItFailed() throws Exception {
        SpecialSubjectDetailActivity activity = open(SpecialSubjectDetailActivity.class, new Intent().putExtra("id", "88"), R.id.rl_no_data);
        assertEquals(activity.getString(R.string.getDataFailed2), text(activity, R.id.tv_nodata));
    }
}
