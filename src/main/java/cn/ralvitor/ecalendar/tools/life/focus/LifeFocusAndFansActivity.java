/*
 * Hosts a two-tab pager of follow and fans lists for the user named by the "userKey" extra. It
 * opens on the tab given by "pos_type" and shows the "userName" extra as the title. Each tab is a
 * FocusFansView created on first use and then kept in a field for the activity's lifetime. A
 * follow change reported by either list is forwarded to one page, chosen by type, but only when
 * the lists belong to the logged-in user.
 */
package cn.ralvitor.ecalendar.tools.life.focus;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.AccountPreferences;
import cn.ralvitor.ecalendar.tools.life.bean.pure.PeopleItemBean;
import cn.ralvitor.ecalendar.view.viewpagerindicator.TabPageIndicator;

public class LifeFocusAndFansActivity extends EFragmentActivity implements View.OnClickListener {

    private Activity activity;
    private ViewPager viewPager;
    private FocusFansView focusPage, fansPage;
    private TabPageIndicator tabIndicator;
    private int currentPage;
    private String[] pageTitles;
    private TextView titleView;
    private String userKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_focus_fans);
        activity = this;
        // A null or empty userKey is treated below as the viewer's own lists.
        userKey = getIntent().getStringExtra("userKey");
        // Tab index to open on: 0 for the follow list, and anything else as passed. Without the
        // extra it defaults to 0.
        currentPage = getIntent().getIntExtra("pos_type", 0);
        initViews();
    }

    /**
     * This builds the whole screen: tab titles, pager, indicator, back button
     * and title text.
     */
    private void initViews() {
        // Titles are indexed by pager position, so position 0 is the follow tab and position 1 is
        // the fans tab.
        pageTitles = new String[]{getString(R.string.icon31), getString(R.string.fans)};
        setTheme((RelativeLayout) findViewById(R.id.rl_root));
        findViewById(R.id.button_back).setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        tabIndicator.setIndicatorWidthSelfAdaption(true);
        tabIndicator.setTabColors(getResources().getColor(R.color.color_333333), getResources().getColor(R.color.trans));
        tabIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        FocusPagerAdapter adapter = new FocusPagerAdapter();
        viewPager.setAdapter(adapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(pageChangeListener);
        // Selecting the starting tab after wiring the pager lets the indicator and the pager land
        // on the same page.
        tabIndicator.setCurrentItem(currentPage);
        UiUtils.applyTitleTheme((ETIconButtonTextView) findViewById(R.id.button_back), this);
        titleView = (TextView) findViewById(R.id.tv_title);
        UiUtils.applyTitleTheme(titleView, this);
        // The title is taken straight from the intent and may be null.
        String userName = getIntent().getStringExtra("userName");
        titleView.setText(userName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                close();
                break;
        }
    }

    /**
     * Pages are never destroyed, because destroyItem is empty. Their views stay cached in
     * focusPage and fansPage and are re-added when the pager asks again.
     */
    private class FocusPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Left empty on purpose so the page views and their loaded lists survive paging;
         * instantiateItem relies on this reuse.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = null;
            if (position == 0) {
                // Type 0 builds the follow list and type 1 the fans list. Both share
                // personClickListener.
                if (focusPage == null) {
                    focusPage = new FocusFansView(activity, 0, userKey);
                    focusPage.setListener(personClickListener);
                }
                v = focusPage.getView();
            } else if (position == 1) {
                if (fansPage == null) {
                    fansPage = new FocusFansView(activity, 1, userKey);
                    fansPage.setListener(personClickListener);
                }
                v = fansPage.getView();
            }
            // A reused view may still be attached, and ViewGroup.addView throws
            // IllegalStateException for a child that already has a parent. The catch detaches it
            // and adds it again.
            try {
                container.addView(v);
            } catch (Exception e) {
                container.removeView(v);
                container.addView(v);
            }
            return v;
        }

    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            // The gesture view is enabled only on the first tab and disabled on the second.
            setIsGestureViewEnable(currentPage == 0);
        }
    };


    private FocusFansView.FocusFansListener personClickListener = new FocusFansView.FocusFansListener() {
        @Override
        public void onFocusChanged(int type, PeopleItemBean item) {
            // Updates apply only to the viewer's own lists, meaning an empty key or a key equal to
            // the logged-in key. When another user's lists are shown, nothing changes.
            if (TextUtils.isEmpty(userKey) || TextUtils.equals(userKey, AccountPreferences.getInstance(activity).getUserKey())) {
                // Type 1 patches the follow page and any other type patches the fans page. The
                // target page must already exist, because this code does not null-check it.
                if (type == 1) {
                    focusPage.updateItem(item);
                } else {
                    fansPage.updateItem(item);
                }
            }
        }
    };
}
