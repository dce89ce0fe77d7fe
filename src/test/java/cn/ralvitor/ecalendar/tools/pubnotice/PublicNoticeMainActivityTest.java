package cn.ralvitor.ecalendar.tools.pubnotice;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.tools.pubnotice.main.PublicNoticeMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PublicNoticeMainActivityTest {

    @Test
    public void itOpensOnTheRequestedPageOfRankAllAndMine() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicNoticeMainActivity.class)
                .putExtra("cur_position", 2);
        PublicNoticeMainActivity activity = Robolectric.buildActivity(PublicNoticeMainActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("我的", pager.getAdapter().getPageTitle(2).toString());
        assertEquals(2, pager.getCurrentItem());

        activity.findViewById(R.id.button_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
