package cn.ralvitor.ecalendar.tools.pubnotice;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.tools.pubnotice.main.PublicNoticeMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PublicNoticeMainActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** The texts shown under v with the given view id, one a line. */
    private static String texts(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder s = new StringBuilder(v instanceof TextView && v.getId() == id ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i), id));
        return s.toString();
    }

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

    @Test
    public void itListsTheDaysNoticesAndTheCategories() throws Exception {
        PublicNoticeMainActivity activity = Robolectric.buildActivity(PublicNoticeMainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        String categories = "生活\n健康\n节日\n学习\n";
        for (int i = 0; i < 100 && !texts(pager, R.id.tv_notice_title).contains(categories); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // The day's notices (every day's among them) with their subscribe buttons, then the
        // category page's rows.
        String titles = texts(pager, R.id.tv_notice_title);
        assertTrue(titles, titles.startsWith("每天喝八杯水\n早起打卡\n"));
        assertTrue(titles, titles.endsWith("每天背单词\n" + categories));
        assertTrue(texts(pager, R.id.tv_add).startsWith("订阅\n订阅\n"));
        assertTrue(texts(pager, R.id.tv_desc).startsWith("还款、交租，到日子就提醒\n"));
    }
}
