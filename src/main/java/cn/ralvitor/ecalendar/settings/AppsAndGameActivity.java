/*
 * Hosts a game-centre screen whose header has two tabs over a ViewPager that holds the
 * recommended-apps page. On creation it wires the views, marks tab 0 as selected, attaches a
 * one-page adapter and starts a background thread. That thread first shows the locally cached JSON
 * and then fetches fresh data to replace it. Results reach the UI through the shared mainData
 * field and message 0 on the handler, which feeds the pages and hides the loading view. The tab
 * header and the pager stay in step because tab clicks and page swipes both go through selectTab.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.psea.sdk.PeacockManager;

import org.json.JSONObject;

public class AppsAndGameActivity extends EFragmentActivity implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private ETIconButtonTextView backButton;
    private TextView titleView;
    private LoadingView loadingView;

    /**
     * Holds two drawables per tab: the normal icon at index i*2 and the selected icon at index
     * i*2+1, filled in initViews.
     */
    private int[] tabIconResIds = new int[4];
    private LinearLayout[] tabLayouts = new LinearLayout[2];
    private ImageView[] tabIcons = new ImageView[2];
    private TextView[] tabTitles = new TextView[2];
    private TextView[] tabLines = new TextView[2];
    private ViewPager viewPager;
    private AppRecommendView gamesPage;
    private GameCenterChoiceView appsPage;
    private PeacockManager peacockManager;

    /**
     * Starts at -1 so the first selectTab(0) passes its change check and paints the header.
     */
    private int currentTab = -1;
    /**
     * Written by the loader thread and read on the main thread when message 0 arrives or a page is
     * selected; it is null until some JSON parses.
     */
    private JSONObject mainData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.log("jdoe AppsAndGameActivity");
        setContentView(R.layout.activity_apps);
        // The manager is created before initViews because the apps page and the loader thread both
        // use it.
        peacockManager = PeacockManager.getInstance(getApplicationContext(), AppPaths.EXIT_PAGE_DIR);
        initViews();
    }

    private void initViews() {
        tabIconResIds = new int[] {R.drawable.gamecenter_jx, R.drawable.gamecenter_jx_select, R.drawable.gamecenter_tj, R.drawable.gamecenter_tj_select};
        rootLayout = (RelativeLayout) findViewById(R.id.ll_root);
        setTheme(rootLayout);
        loadingView = (LoadingView) findViewById(R.id.loadingView1);
        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);

        String title = getIntent().getStringExtra("title");
        title = TextUtils.isEmpty(title)? getString(R.string.game_center): title;
        titleView.setText(title);

        tabLayouts[0] = (LinearLayout) findViewById(R.id.linearLayout_tab1);
        tabLayouts[1] = (LinearLayout) findViewById(R.id.linearLayout_tab2);
        tabIcons[0] = (ImageView) findViewById(R.id.imageView_tab1);
        tabIcons[1] = (ImageView) findViewById(R.id.imageView_tab2);
        tabTitles[0] = (TextView) findViewById(R.id.textView_tab1);
        tabTitles[1] = (TextView) findViewById(R.id.textView_tab2);
        tabLines[0] = (TextView) findViewById(R.id.textview_line1);
        tabLines[1] = (TextView) findViewById(R.id.textview_line2);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        tabLayouts[0].setOnClickListener(this);
        tabLayouts[1].setOnClickListener(this);

        // Runs before the adapter is attached, so it sets the header colours and asks the pager
        // for item 0.
        selectTab(0);

        appsPage = new GameCenterChoiceView(this, peacockManager, viewPager);
        viewPager.setAdapter(new AppsPagerAdapter());
        viewPager.setOnPageChangeListener(pageChangeListener);

        // Must come after appsPage exists, because the handler passes the loaded data to appsPage.
        loadCachedData();

        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme(titleView, this);
    }

    @Override
    public void onClick(View v) {
        // When the main activity is no longer alive, it is started before this screen closes, so
        // that going back still leaves the user in the calendar.
        if(v == backButton) {
            if (appManager.isMainActivityAlive()) {
                finish();
            } else {
                Intent i = new Intent(this, ECalendar.class);
                startActivity(i);
                finish();
            }
        } else if(v == tabLayouts[0]) {
            selectTab(0);
        } else if(v == tabLayouts[1]) {
            selectTab(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The UGC thread runs only while the screen is in the foreground; onPause stops it again.
        peacockManager.startUGCThread(getApplicationContext());
        if (appsPage != null) {
            appsPage.onResume();
        }
        if (gamesPage != null) {
            gamesPage.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Stops the thread and pauses the pages before calling super.onPause, the reverse of the
        // order used in onResume.
        peacockManager.stopUGCThread();
        if (appsPage != null) {
            appsPage.onPause();
        }
        if (gamesPage != null) {
            gamesPage.onPause();
        }
        super.onPause();
    }

    private void selectTab(int tabIndex) {
        // The guard also ends the loop between tab and pager: setCurrentItem fires onPageSelected,
        // which calls selectTab again with the same index and so does nothing.
        if(currentTab != tabIndex) {
            currentTab = tabIndex;
            for(int i = 0; i < 2; i++) {
                if(i == currentTab) {
                    // For example, selecting tab 1 uses index 1*2+1 = 3 for its icon, while tab 0
                    // gets index 0*2 = 0, its normal icon.
                    tabIcons[i].setImageResource(tabIconResIds[i * 2 +1]);
                    tabTitles[i].setTextColor(getResources().getColor(R.color.red));
                    tabLines[i].setBackgroundColor(getResources().getColor(R.color.red));
                } else {
                    tabIcons[i].setImageResource(tabIconResIds[i * 2]);
                    tabTitles[i].setTextColor(getResources().getColor(R.color.card_desc1));
                    tabLines[i].setBackgroundColor(Color.TRANSPARENT);
                }
            }
            viewPager.setCurrentItem(currentTab);
        }
    }

    /**
     * 加载缓存在本地的数据
     */
    private void loadCachedData() {

        Thread thread = new Thread() {
            public void run() {
                try {
                    String tmpString = "";
                    long lastUpdateTime = 0;
                    boolean requestNewData = false;
                    HistoryCacheManager cacheManager = HistoryCacheManager.getInstance(getApplicationContext());
                    // Reads the cache row stored under this key; column 2 holds the JSON text and
                    // column 3 the time it was saved in milliseconds.
                    Cursor cursor = cacheManager.queryHistory("AppsAndGameActivityCache");
                    if(cursor !=null && cursor.moveToFirst()){
                        tmpString = cursor.getString(2);
                        lastUpdateTime = cursor.getLong(3);
                        // The cache is stale once it is more than 3,600,000 ms old; a row saved at
                        // time T counts as stale from T+3,600,001 onward.
                        if(lastUpdateTime + 1000*60*60 < System.currentTimeMillis()){//超过1小时从新请求数据
                            requestNewData = true;
                        }
                        cursor.close();
                    }else{
                        if(cursor !=null) {
                            cursor.close();
                        }
                    }
                    try {
                        // An empty cache also forces a refresh. Parsing "" throws in org.json, so
                        // the message for cached data is skipped and the loading view stays until
                        // fresh data arrives.
                        if(TextUtils.isEmpty(tmpString)){
                            requestNewData = true;
                        }
                        mainData = new JSONObject(tmpString);
                        // Shows the cached data at once, before the network call below.
                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Always fetches, even when the cache is fresh; the result is saved and stored
                    // in mainData either way.
                    String result = peacockManager.getGameCenterMainData();
                    if(!TextUtils.isEmpty(result)){
                        cacheManager.saveHistory("AppsAndGameActivityCache", result, System.currentTimeMillis());
                        mainData = new JSONObject(result);
                        // A second redraw happens only when the cache was stale or empty. With a
                        // fresh cache the new data is kept for later page selections, and the
                        // screen is not redrawn now.
                        if(requestNewData) {
                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Message 0 is the only handled code; it hands the current mainData to the apps
                // page.
                appsPage.loadChoiceData(mainData);
                if(gamesPage != null) {
                    // Defers the games page by 200 ms and loads it only when that page reports its
                    // data as loaded.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (gamesPage.isDataLoaded()) {
                                gamesPage.loadData(mainData);
                            }
                        }
                    }, 200);
                }
                // Hides the spinner after the first data is delivered, whether it came from the
                // cache or the network.
                loadingView.setVisibility(View.GONE);
                break;
            default:
                break;
            }
        }
    };

    final private int initialPage = 0;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // Runs for swipes and for setCurrentItem calls. It updates the header, loads the page's
        // data only if the page has none yet, refreshes it, and switches the gesture view on for
        // page 0 and off for page 1.
        @Override
        public void onPageSelected(int arg0) {
            selectTab(arg0);
            switch (arg0) {
                case 0:
                    if (!appsPage.isDataLoaded()) {
                        appsPage.loadChoiceData(mainData);
                    }
                    appsPage.refreshList();
                    setIsGestureViewEnable(true);
                    break;
                case 1:
                    if (!gamesPage.isDataLoaded()) {
                        gamesPage.loadData(mainData);
                    }
                    gamesPage.refresh();
                    setIsGestureViewEnable(false);
                    break;
                default:
                    break;
            }
        }
    };

    class AppsPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Only position 0, the apps page, is ever created, because the count is 1.
            return 1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = null;
            if (position == 0) {
                v = appsPage.getRootView();
            } else if (position == 1) {
                v = gamesPage.getRootView();
            }

            // If adding the page view throws, the view is removed from this container and added
            // again.
            try {
                container.addView(v);
            } catch (Exception e) {
                container.removeView(v);
                container.addView(v);
            }
            return v;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page is represented by its own root view, so a plain identity check is enough.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    public int getCurrentPage() {
        // Returns -1 before initViews has found the pager.
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }
        return -1;
    }
}
