package cn.ralvitor.ecalendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.LazyLoadFragment;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.sync.SynService;
import cn.ralvitor.ecalendar.tools.find.LifeFindFragment;
import cn.ralvitor.ecalendar.tools.life.LifeFragment;
import cn.ralvitor.ecalendar.tools.record.NoticeManagerFragment;

import java.util.Calendar;

/**
 * The main screen: four tabs (calendar, reminders, find, life) over a bottom bar, and the add
 * menu. The extras "currentTabPosition" or "jumpToTab" pick the first tab; "text" is the title
 * the life tab opens with.
 */
public class MainActivity extends EFragmentActivity {
    /** Set when the skin changed while the main screen was in the background. */
    public static boolean needRefreshSkin = false;
    public static boolean themeChanged = false;
    public static boolean needsRefresh = false;
    public static boolean needRefreshTheme = false;

    public static final int TAB_CALENDAR = 0;
    public static final int TAB_REMIND = 1;
    public static final int TAB_FIND = 2;
    public static final int TAB_LIFE = 3;

    /** What the tab pages ask of the main screen. */
    public interface ActivityCallback {
        void onAddClick();

        void onUserChanged();

        void onPullAlphaChanged(int alpha);

        void onPullStateChanged(int state);

        void onPullSwipe(long time, float lastY, float curY);

        void onPullRefresh();

        void onPullSwipeLeft();

        void onPullSwipeRight();

        void onCalendarSwipeLeft();

        void onCalendarSwipeRight();

        void startSync();
    }

    private final Fragment[] pages = new Fragment[4];
    private final TextView[] tabViews = new TextView[4];
    private CustomCircleView findRedPoint;
    private AddMenuView addMenuView;
    private int currentTab = -1;
    private boolean remade; // made again for a skin chosen meanwhile: not a new entry

    private final ActivityCallback callback = new ActivityCallback() {
        @Override
        public void onAddClick() {
            Calendar today = Calendar.getInstance();
            addMenuView.setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                    today.get(Calendar.DAY_OF_MONTH));
            addMenuView.toggleMenu();
        }

        @Override
        public void onUserChanged() {
        }

        @Override
        public void onPullAlphaChanged(int alpha) {
        }

        @Override
        public void onPullStateChanged(int state) {
        }

        @Override
        public void onPullSwipe(long time, float lastY, float curY) {
        }

        @Override
        public void onPullRefresh() {
            startSync();
        }

        @Override
        public void onPullSwipeLeft() {
        }

        @Override
        public void onPullSwipeRight() {
        }

        @Override
        public void onCalendarSwipeLeft() {
        }

        @Override
        public void onCalendarSwipeRight() {
        }

        @Override
        public void startSync() {
            SynService.startIfNeeded(MainActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // the pages are made anew below, not restored under them without their callbacks
        remade = savedInstanceState != null;
        setContentView(R.layout.activity_main);
        ViewGroup root = (ViewGroup) findViewById(R.id.rl_root);
        setTheme(root);
        themeChanged = needRefreshSkin = false;
        LinearLayout tabBar = (LinearLayout) findViewById(R.id.linearLayout_tab);
        int[] labels = {R.string.app_name3, R.string.msg_type_remind, R.string.life_posts_find, R.string.tool_life};
        for (int i = 0; i < tabViews.length; i++) {
            final int tab = i;
            FrameLayout cell = new FrameLayout(this);
            TextView label = new TextView(this);
            label.setText(labels[i]);
            label.setGravity(Gravity.CENTER);
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
            cell.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (i == TAB_FIND) {
                int size = (int) (8 * getResources().getDisplayMetrics().density);
                findRedPoint = new CustomCircleView(this);
                findRedPoint.setVisibility(View.GONE);
                cell.addView(findRedPoint, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
            }
            tabViews[i] = label;
            tabBar.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        addMenuView = new AddMenuView(this);
        root.addView(addMenuView.getRootView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        selectTab(tabFromIntent(getIntent()));
        updateRedPoint();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A skin chosen meanwhile: the screen is made again with it, as a new start makes it.
        if (themeChanged || needRefreshSkin) {
            themeChanged = needRefreshSkin = false;
            recreate();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("currentTabPosition") || intent.hasExtra("jumpToTab")) {
            selectTab(tabFromIntent(intent));
        }
    }

    private static int tabFromIntent(Intent intent) {
        int tab = intent.getIntExtra("jumpToTab", 0);
        if (tab == 0) {
            tab = intent.getIntExtra("currentTabPosition", 0);
        }
        return tab >= TAB_CALENDAR && tab <= TAB_LIFE ? tab : TAB_CALENDAR;
    }

    private Fragment createPage(int tab) {
        switch (tab) {
            case TAB_REMIND:
                NoticeManagerFragment remind = NoticeManagerFragment.newInstance(true);
                remind.setActivityCallback(callback);
                return remind;
            case TAB_FIND:
                LifeFindFragment find = new LifeFindFragment();
                find.setMainCallback(callback);
                return find;
            case TAB_LIFE:
                return LifeFragment.newInstance(0, getIntent().getStringExtra("text"));
            default:
                CalendarFragment calendar = new CalendarFragment();
                Bundle args = new Bundle();
                args.putBoolean("isSelect", true);
                args.putBoolean("remade", remade);
                calendar.setArguments(args);
                calendar.setActivityCallback(callback);
                return calendar;
        }
    }

    public void selectTab(int tab) {
        if (tab == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(pages[currentTab]);
            if (pages[currentTab] instanceof LazyLoadFragment) {
                ((LazyLoadFragment) pages[currentTab]).setSelectedState(false);
            }
        }
        if (pages[tab] == null) {
            pages[tab] = createPage(tab);
            transaction.add(R.id.fl_content, pages[tab]);
        } else {
            transaction.show(pages[tab]);
            if (pages[tab] instanceof LazyLoadFragment) {
                ((LazyLoadFragment) pages[tab]).setSelectedState(true);
            }
        }
        transaction.commitAllowingStateLoss();
        currentTab = tab;
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setTextColor(i == tab ? AppPaths.COLOR_ACCENT : 0xff999999);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /** The calendar finished reloading its pages. */
    public void onCalendarRefreshed() {
        updateRedPoint();
    }

    /** Shows the dot on the find tab while a new message waits there. */
    public void updateRedPoint() {
        findRedPoint.setVisibility(CalendarPreferences.getInstance(this).hasNewMsg() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The week view (WeekActivity, opened by the calendar with 10001) hands back the date chosen there.
        if (requestCode == 10001 && resultCode == RESULT_OK && pages[TAB_CALENDAR] instanceof CalendarFragment) {
            ((CalendarFragment) pages[TAB_CALENDAR]).setSelectedDate(data.getIntExtra("year", 0),
                    data.getIntExtra("month", 0), data.getIntExtra("date", 0));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && addMenuView.dismissIfShowing()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isUseGestureView() {
        return false;
    }
}
