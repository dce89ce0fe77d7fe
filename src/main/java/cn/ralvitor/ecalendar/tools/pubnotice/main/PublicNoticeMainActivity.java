/*
 * Hosts the public-notice screen as three swipeable tabs: the recommend page at index 0, the
 * category page at 1 and the mine page at 2. The tabs are titled from a string array and switched
 * through a tab indicator. Each page is built once and its root view reused by the adapter.
 * refreshPages tells each page whether it is the one on screen, on resume and on every page
 * change, and onPause marks all of them hidden. EventBus events are forwarded to the pages, and
 * closing may start a home activity first.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.event.IndexHolder;
import cn.ralvitor.ecalendar.event.LinkItem;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.ActivityReleaser;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.view.viewpagerindicator.TabPageIndicator;

public class PublicNoticeMainActivity extends EFragmentActivity implements View.OnClickListener {
    private Activity activity;

    private NoticeMinePage mineView;
    private NoticeRecommendPage rankView;
    private NoticeCategoryPage listView;
    private String[] pageTitles;
    private TabPageIndicator indicator;
    private ViewPager viewPager;

    /**
     * Index of the tab on screen. It starts from the "cur_position" extra and is updated by the
     * page listener, so refreshPages uses the intent's value until the first page change.
     */
    private int currentPage = 0;
    /**
     * Set from the launch extra and read in onBeforeClose to choose which home activity to start.
     */
    private boolean fromLoadingView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_notice_main);
        activity = this;
        // Registered here and unregistered in onDestroy, so both onEvent methods can run at any
        // time in between, including while paused.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        fromLoadingView = intent.getBooleanExtra("fromLoadingView", false);
        currentPage = intent.getIntExtra("cur_position", 0);
        initViews();
        scheduleGestureDisable();
    }

    private void initViews() {
        RelativeLayout rl_root = findViewById(R.id.rl_root);
        setTheme(rl_root);

        pageTitles = getResources().getStringArray(R.array.pub_notice_types);
        findViewById(R.id.button_back).setOnClickListener(this);

        indicator = findViewById(R.id.indicator);
        indicator.setIndicatorWidthSelfAdaption(true);
        indicator.setTabColors(getResources().getColor(R.color.color_333333), getResources().getColor(R.color.trans));
        indicator.setBackgroundColor(getResources().getColor(R.color.white));

        viewPager = findViewById(R.id.viewpager);
        // Pages must exist before setAdapter, because instantiateItem only returns their root
        // views. createPages in turn needs viewPager already found, since the recommend page
        // attaches a header to it.
        createPages();
        NoticePagerAdapter adapter = new NoticePagerAdapter();
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(pageChangeListener);
        indicator.setCurrentItem(currentPage, false);

        ETIconButtonTextView button_back = findViewById(R.id.button_back);
        UiUtils.applyTitleTheme(button_back, this);
        TextView textView_title = findViewById(R.id.tv_title);
        UiUtils.applyTitleTheme(textView_title, this);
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
     * getCount is fixed at 3 and must match the switch in instantiateItem. getPageTitle indexes
     * pageTitles directly, so the string array needs at least three entries.
     */
    class NoticePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Does nothing, so a page that leaves the window stays attached to the pager.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getItemPosition(Object object) {
            // The default PagerAdapter result is POSITION_UNCHANGED, so notifyDataSetChanged never
            // rebuilds the pages.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            switch (position) {
                case 0:
                    if (rankView != null) {
                        view = rankView.getRootView();
                    }
                    break;
                case 1:
                    if (listView != null) {
                        view = listView.getRootView();
                    }
                    break;
                case 2:
                    if (mineView != null) {
                        view = mineView.getRootView();
                    }
                    break;
            }
            // Because destroyItem leaves views attached, adding a view that still has a parent can
            // throw. The catch removes the view and adds it again.
            try {
                container.addView(view);
            } catch (Exception e) {
                container.removeView(view);
                container.addView(view);
            }
            return view;
        }
    }

    /**
     * Each page is created only while its field is still null, so a second call keeps the existing
     * instances.
     */
    private void createPages() {
        if (rankView == null) {
            rankView = new NoticeRecommendPage(activity);
            rankView.attachHeader(viewPager);
        }
        if (listView == null) {
            listView = new NoticeCategoryPage(activity);
        }
        if (mineView == null) {
            mineView = new NoticeMinePage(activity);
        }
    }

    /**
     * When currentPage is 0, 1 or 2, exactly one page is told it is visible.
     */
    private void refreshPages() {
        if (rankView != null) {
            rankView.setVisibleToUser(currentPage == 0);
        }
        if (listView != null) {
            listView.setVisibleToUser(currentPage == 1);
        }
        if (mineView != null) {
            mineView.setVisibleToUser(currentPage == 2);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            // Gestures on the gesture view stay enabled only on the first tab.
            setIsGestureViewEnable(currentPage == 0);
            refreshPages();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * A LinkItem event flags the recommend page for a later refresh and asks the mine page to
     * refresh only if it is visible.
     */
    public void onEvent(LinkItem linkItem) {
        if (rankView != null) {
            rankView.markNeedsRefresh();
        }
        if (mineView != null) {
            mineView.refreshIfVisible();
        }
    }

    /**
     * Sync events go only to the mine page.
     */
    public void onEvent(IndexHolder holder) {
        if (mineView != null) {
            mineView.onSyncEvent(holder);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshPages();
    }

    /**
     * Every page is told it is hidden; onResume restores the current one through refreshPages.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (rankView != null) {
            rankView.setVisibleToUser(false);
        }
        if (listView != null) {
            listView.setVisibleToUser(false);
        }
        if (mineView != null) {
            mineView.setVisibleToUser(false);
        }
    }

    @Override
    protected void onDestroy() {
        ActivityReleaser.release(this);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onBeforeClose() {
        super.onBeforeClose();
        // reopen the home screen when nothing else is left to return to
        if (!isIntentFromPush && appManager.getTopActivityIndex() == 0) {
            startActivity(fromLoadingView ? new Intent(this, MainActivity.class) : new Intent(this, ECalendar.class));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of the back key is handled, and it goes through close() like the back
        // button; it returns true so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
