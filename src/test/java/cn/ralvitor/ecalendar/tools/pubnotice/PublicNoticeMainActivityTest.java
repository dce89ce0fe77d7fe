package cn.ralvitor.ecalendar.tools.pubnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.tools.pubnotice.main.PublicNoticeMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The public notice screen opens on the page it is asked for, with its three pages (recommended,
 * all, mine) in the pager.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicNoticeMainActivityTest {

    @Test
    public void opensOnTheRequestedPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicNoticeMainActivity.class);
        intent.putExtra("cur_position", 2);
        PublicNoticeMainActivity activity = Robolectric.buildActivity(PublicNoticeMainActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(pager.getAdapter().getPageTitle(0));
    }
}
