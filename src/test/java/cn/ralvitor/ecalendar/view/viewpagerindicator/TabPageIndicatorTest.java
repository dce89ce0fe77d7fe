package cn.ralvitor.ecalendar.view.viewpagerindicator;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TabPageIndicatorTest {

    private static final String[] TITLES = {"推荐", "关注", "圈子"};

    @Test
    public void tappingATabTurnsThePagerAndTappingItAgainReportsAReselect() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TabPageIndicator indicator = new TabPageIndicator(activity);
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setText(TITLES[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        root.addView(indicator, new LinearLayout.LayoutParams(480, 100));
        root.addView(pager, new LinearLayout.LayoutParams(480, 600));
        activity.setContentView(root);
        final List<String> events = new ArrayList<String>();
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                events.add("page " + position);
            }
        });
        indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabSelected(int position) {
                events.add("tab " + position);
            }

            @Override
            public void onTabReselected(int position) {
                events.add("again " + position);
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals("关注", indicator.getTabView(1).getText().toString());

        indicator.getTabView(2).performClick();
        ShadowLooper.idleMainLooper();
        indicator.getTabView(2).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(2, pager.getCurrentItem());
        assertTrue(indicator.getTabView(2).isSelected());
        assertEquals("[tab 2, page 2, again 2]", events.toString());
    }
}
