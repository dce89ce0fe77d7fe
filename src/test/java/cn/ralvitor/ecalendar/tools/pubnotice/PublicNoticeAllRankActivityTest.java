package cn.ralvitor.ecalendar.tools.pubnotice;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rank of a notice: type 0 opens the total tab; with no server, the page says it failed. */
@RunWith(RobolectricTestRunner.class)
public class PublicNoticeAllRankActivityTest {

    @Test
    public void theTotalTabOpensAndItsPageShowsTheFailure() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicNoticeAllRankActivity.class)
                .putExtra("id", 3L).putExtra("type", 0);
        PublicNoticeAllRankActivity activity = Robolectric.buildActivity(PublicNoticeAllRankActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());

        String failed = activity.getString(R.string.load_failed);
        View page = null;
        for (int i = 0; i < 100 && page == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            for (int c = 0; c < pager.getChildCount(); c++) {
                TextView empty = pager.getChildAt(c).findViewById(R.id.tv_empty);
                if (empty != null && empty.isShown() && failed.contentEquals(empty.getText())) page = pager.getChildAt(c);
            }
        }
        assertTrue("no failure view", page != null);
        assertEquals(View.GONE, page.findViewById(R.id.listView).getVisibility());
    }
}
