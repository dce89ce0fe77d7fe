/*
 * Shows two swipeable pages, an almanac page and a fortune page, in a ViewPager, with two tab
 * headers above it and back and share buttons. The starting tab comes from the "tabId" intent
 * extra. After that, currentTab is updated by page swipes and tab clicks. That one value decides
 * the header styling, which page gets resume or pause calls, and which page handles share.
 * FlagState events from EventBus and results for request code 0 are passed to the fortune page.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import de.greenrobot.event.EventBus;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.event.FlagState;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.Calendar;

public class AlmanacActivity extends EFragmentActivity implements View.OnClickListener {
    private LinearLayout rootLayout;
    private ETIconButtonTextView backButton, shareButton;
    private RelativeLayout almanacLayout, yunshiLayout;
    private TextView almanacText, yunshiText, dateText;
    private ImageView almanacIcon, yunshiIcon;
    private ViewPager viewPager;
    private AlmanacFragment almanacFragment;
    private YunShiDetailView yunshiFragment;

    private Handler handler = new Handler();
    /**
     * Also used directly as the ViewPager position, so it has to match one of the adapter's two
     * positions.
     */
    private int currentTab = 0;// 0 黄历 1 运势


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_almanac_2);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Defaults to the almanac page when the caller sets no "tabId" extra.
        currentTab = getIntent().getIntExtra("tabId", 0);

        // Both page views must exist before the adapter is attached in initViews,
        // because instantiateItem reads them when the pager first lays out.
        createPages();
        initViews();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.layout_root);
        setTheme(rootLayout);

        dateText = (TextView) findViewById(R.id.tv_date);
        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        shareButton = (ETIconButtonTextView) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);

        almanacLayout = (RelativeLayout) findViewById(R.id.rl_almanac);
        almanacLayout.setOnClickListener(this);
        almanacText = (TextView) findViewById(R.id.tv_almanac);
        almanacIcon = (ImageView) findViewById(R.id.iv_almanac);
        yunshiLayout = (RelativeLayout) findViewById(R.id.rl_yunshi);
        yunshiLayout.setOnClickListener(this);
        yunshiText = (TextView) findViewById(R.id.tv_yunshi);
        yunshiIcon = (ImageView) findViewById(R.id.iv_yunshi);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme(shareButton, this);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // updateTabStyle is called directly here, so the headers match the starting tab whether or
        // not the listener fires for this first selection.
        viewPager.setCurrentItem(currentTab);
        updateTabStyle();

        // After 1500 ms the back button is chosen by stack position. If another activity sits
        // below this one, the date is hidden and button type 2 is used. If this activity is at
        // index 0, today's day of month (1–31) is shown next to button type 13.
        handler.postDelayed(new Runnable() {// 延迟返回按钮变化
            @Override
            public void run() {
                if (appManager.getTopActivityIndex() != 0) {
                    dateText.setVisibility(View.GONE);
                    backButton.setButtonType(2);
                } else {
                    int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    dateText.setVisibility(View.VISIBLE);
                    dateText.setText(UiUtils.formatTwoDigits(day));
                    backButton.setButtonType(13);
                }
            }
        }, 1500);
    }

    /**
     * Each page object is built with this activity as its context and supplies its view through
     * getView for the adapter.
     */
    private void createPages() {
        almanacFragment = new AlmanacFragment(this);
        yunshiFragment = new YunShiDetailView(this);
    }

    /**
     * The selected tab gets white 18dip text and a white indicator. The other tab gets white_80
     * 16dip text and a trans-coloured indicator.
     */
    private void updateTabStyle() {
        if (currentTab == 0) {
            almanacText.setTextColor(getResources().getColor(R.color.white));
            almanacText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            almanacIcon.setBackgroundColor(getResources().getColor(R.color.white));

            yunshiText.setTextColor(getResources().getColor(R.color.white_80));
            yunshiText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            yunshiIcon.setBackgroundColor(getResources().getColor(R.color.trans));

        } else {
            almanacText.setTextColor(getResources().getColor(R.color.white_80));
            almanacText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            almanacIcon.setBackgroundColor(getResources().getColor(R.color.trans));

            yunshiText.setTextColor(getResources().getColor(R.color.white));
            yunshiText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            yunshiIcon.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Runs after every page selection: the visible page is resumed and the hidden one is paused or
     * ended, so only one page is active at a time.
     */
    private void refreshFragments() {
        if (currentTab == 0) {
            if (almanacFragment != null)
                almanacFragment.onResume();

            if (yunshiFragment != null)
                yunshiFragment.onPageEnd();
        } else {
            if (almanacFragment != null)
                almanacFragment.onPause();

            if (yunshiFragment != null)
                yunshiFragment.onPageResume();
        }
    }

    /**
     * Fixed two-page adapter. The page view itself is returned as the item key, and
     * isViewFromObject matches it by identity.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            if (position == 0) {
                if (almanacFragment != null)
                    view = almanacFragment.getView();
            } else if (position == 1) {
                if (yunshiFragment != null)
                    view = yunshiFragment.getView();
            }

            // addView throws if the view already has a parent. The catch removes it from the
            // container and adds it again, so an item can be instantiated a second time.
            try {
                container.addView(view);
            } catch (Exception e) {
                container.removeView(view);
                container.addView(view);
            }
            return view;
        }

        // Left empty, so page views stay attached and keep their state. The catch in
        // instantiateItem handles the re-add.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    };


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentTab = position;
            // Passes true only for position 0, so the gesture view is enabled on the almanac page
            // alone.
            setIsGestureViewEnable(currentTab == 0);
            updateTabStyle();
            refreshFragments();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onClick(View v) {
        // Tab clicks only move the pager. The header styling and page refresh then happen in
        // onPageSelected.
        switch (v.getId()) {
            case R.id.btn_back:
                // When this activity is at stack index 0, MainActivity is started before closing,
                // so leaving does not end on an empty stack.
                if (appManager.getTopActivityIndex() == 0) {
                    Intent home = new Intent(this, MainActivity.class);
                    startActivity(home);
                }
                close();
                break;
            case R.id.rl_almanac:
                // The position check avoids a redundant setCurrentItem when the tapped tab is
                // already shown.
                if (currentTab != 0) {
                    currentTab = 0;
                    viewPager.setCurrentItem(currentTab);
                }
                break;
            case R.id.rl_yunshi:
                if (currentTab != 1) {
                    currentTab = 1;
                    viewPager.setCurrentItem(currentTab);
                }
                break;
            case R.id.btn_share:
                // Share goes to whichever page is visible. Each page uses its own share entry
                // point.
                if (currentTab == 0) {
                    almanacFragment.share();
                } else {
                    yunshiFragment.showShareDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the page currently shown is paused; the hidden page was already paused by
        // refreshFragments.
        if (currentTab == 0) {
            if (almanacFragment != null)
                almanacFragment.onPause();
        } else {
            if (yunshiFragment != null)
                yunshiFragment.onPageEnd();
        }
    }

    @Override
    protected void onDestroy() {
        // The almanac page gets its onBackPressed callback before the bus is unregistered and the
        // activity is torn down.
        if (almanacFragment != null)
            almanacFragment.onBackPressed();
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Set to false on the first onResume whichever branch runs, so every later resume is forwarded
     * to the visible page.
     */
    private boolean firstResume = true;

    @Override
    protected void onResume() {
        super.onResume();

        if (firstResume && currentTab == 1) {// 首次在运势页显示时跳过刷新
            firstResume = false;
            return;
        }
        firstResume = false;
        // Mirrors onPause: only the visible page is resumed.
        if (currentTab == 0) {
            if (almanacFragment != null)
                almanacFragment.onResume();
        } else {
            if (yunshiFragment != null)
                yunshiFragment.onPageResume();
        }

    }

    @Override
    public boolean openActivityDurationTrack() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 is handed on, and only to the fortune page.
        if (requestCode == 0) {
            yunshiFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * EventBus calls this by its method name. It is registered from onCreate until onDestroy, so
     * events arrive even while the activity is paused.
     */
    public void onEvent(FlagState mEvent) {
        if (yunshiFragment != null) {
            yunshiFragment.onEvent(mEvent);
        }
    }

}
