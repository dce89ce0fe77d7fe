/*
 * Shows a paged, card-style gallery of cover stories, with a date line and a title above the
 * current card. Pages of stories are fetched on worker threads by CoverStoryLoader. Results come
 * back through loadCallback, which records total and currentPage and posts them to
 * CoverStoryHandler, so the list and the views only change on the main thread. Selecting the last
 * loaded card requests the next page, and the loading flag keeps requests from overlapping.
 * CoverPageTransformer shrinks and fades the neighbouring cards, and the share button shares the
 * card under the pager's current item.
 */
package cn.ralvitor.ecalendar.settings.cover;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.DisplayConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.remind.ResultCallback;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class CoverStoryActivity extends EFragmentActivity implements View.OnClickListener {
    private Activity activity;
    private ETIconButtonTextView backButton;
    private ViewPager viewPager;
    private CoverPagerAdapter pagerAdapter;
    private LoadingView loadingView;
    private LinearLayout noDataLayout;
    private LinearLayout coverLayout;
    private TextView dateText;
    private TextView titleText;
    private CoverStoryLoader loader;
    private ETIconButtonTextView shareButton;
    /**
     * Set true when a load starts and false when loadCallback finishes; the page-change listener
     * reads it before requesting another page.
     */
    private boolean loading = false;
    /**
     * Created during field initialisation, so it is bound to the thread that builds the activity;
     * worker threads only post to it.
     */
    private CoverStoryHandler handler = new CoverStoryHandler();

    /**
     * Message codes: replace for a first-page result, append for later pages, error for a failed
     * load, and show-loading for the spinner.
     */
    private final int msgReplace = 0x01;
    private final int msgAppend = 0x02;
    private final int msgError = 0x03;
    private final int msgShowLoading = 0x04;

    /**
     * Both are copied from the last successful response, and the next page is only requested while
     * currentPage is below total.
     */
    private int currentPage = 0;
    private int total = 0;

    /**
     * Backing list for CoverPagerAdapter; it is changed only inside CoverStoryHandler, on the main
     * thread.
     */
    private ArrayList<CoverStoryItem> stories = new ArrayList<CoverStoryItem>();

    private boolean resumedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_cover_story);
        initViews();
        // The loader must exist before loadPage runs, because the worker thread calls it directly.
        loader = new CoverStoryLoader(activity);
        loadPage(1, false);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initViews() {
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.rl_root);
        setThemeAttr(mainLayout);
        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        noDataLayout = (LinearLayout) findViewById(R.id.ll_nodata);
        loadingView = (LoadingView) findViewById(R.id.loadingView);

        viewPager = (ViewPager) findViewById(R.id.wish_banner);
        // Card width is the screen width minus 56dp on each side, and the height budget leaves
        // 164dp plus the status bar. The card takes a 9:16 shape, capped by that budget: with
        // width 744 px the height is 744*16/9 = 1322; if the budget is only 1200, the height
        // becomes 1200 and the width 1200*9/16 = 675.
        int width = DisplayConstants.screenWidth - UiUtils.dipToPx(activity, 56f) * 2;
        int height = DisplayConstants.screenHeight - UiUtils.dipToPx(activity, 164f) - UiUtils.getStatusBarHeight(activity);
        int pagerViewWidth = width;
        int pagerViewHeight = width * 16 / 9;
        if (pagerViewHeight > height) {
            pagerViewHeight = height;
            pagerViewWidth = height * 9 / 16;
        }

        LinearLayout.LayoutParams vpParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        // The pager is 20dp wider than the card, and clipChildren(false) lets the neighbouring
        // cards draw outside the pager's own bounds.
        vpParams.width = pagerViewWidth + UiUtils.dipToPx(activity, 20f);
        pagerAdapter = new CoverPagerAdapter();
        viewPager.setClipChildren(false);
        viewPager.setPageMargin(0);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(true, new CoverPageTransformer());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                int size = stories.size();
                // The selected position is checked against the list size before it is used to
                // index the list.
                if (position < size) {
                    CoverStoryItem story = stories.get(position);
                    showStory(story);
                    // Passes true only while the first card is selected.
                    setIsGestureViewEnable(position <= 0);
                    // On the last loaded card, the next page is requested after 500 ms, and the
                    // condition is checked again inside the runnable because a load may have
                    // started during the delay.
                    if (position >= size - 1 && currentPage < total && !loading) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (currentPage < total && !loading) {
                                    loading = true;
                                    loadPage(currentPage + 1, true);
                                }
                            }
                        }, 500);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkExposure();
                        }
                    }, 200);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });

        coverLayout = (LinearLayout) findViewById(R.id.ll_cover);
        // Touches anywhere on the cover area are forwarded to the pager, so a swipe outside the
        // narrow pager strip still turns pages.
        coverLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return viewPager.dispatchTouchEvent(motionEvent);
            }

        });

        dateText = (TextView) findViewById(R.id.text_date);
        titleText = (TextView) findViewById(R.id.text_title);
        UiUtils.setRoundBackground(titleText, 0, getResources().getColor(R.color.color_ffc239), getResources().getColor(R.color.color_ffc239), getResources()
                .getColor(R.color.color_ffc239), getResources().getColor(R.color.color_ffc239), UiUtils.dipToPx(activity, 18f));

        shareButton = (ETIconButtonTextView) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);
    }

    private void showStory(CoverStoryItem story) {
        dateText.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(story.timeText + " " + story.title);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(story.displayTime);
        // Calendar.MONTH is zero-based, hence the +1, and the result reads as year, dot, two-digit
        // month.
        dateText.setText(cal.get(Calendar.YEAR) + "." + UiUtils.formatTwoDigits(cal.get(Calendar.MONTH) + 1));
    }

    /**
     * The loader does blocking work, so it always runs on a new thread. The spinner is shown only
     * for the first, non-append load. For that load the callback can fire twice: once for cached
     * data and once for the network result.
     */
    private void loadPage(final int page, final boolean append) {
        new Thread() {
            public void run() {
                loading = true;
                if (page == 1 && !append) {
                    handler.sendEmptyMessage(msgShowLoading);
                }
                loader.loadStories(loadCallback, page, append);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            close();
        } else if (v == shareButton) {
            // Guards against the pager's current item pointing past the end of the list.
            if (stories != null && stories.size() > viewPager.getCurrentItem()) {
                CoverStoryItem story = stories.get(viewPager.getCurrentItem());
                if (story != null) {
                    loader.shareStory(activity, story);
                }
            }
        }
    }

    /**
     * Runs on the loader's worker thread, so it only sets fields and posts messages. Any page
     * above 1 is appended; page 1, whether cached or fresh, replaces the list.
     */
    private ResultCallback loadCallback = new ResultCallback() {

        @Override
        public void onResult(Object result) {
            CoverStoryResponse response = (CoverStoryResponse) result;
            if (response != null) {
                if (response.status == 1000) {
                    total = response.total;
                    currentPage = response.page;
                    handler.obtainMessage(currentPage > 1 ? msgAppend : msgReplace, response).sendToTarget();
                } else {
                    onEmpty();
                }
            } else {
                onEmpty();
            }
            loading = false;
        }

        @Override
        public void onEmpty() {
            // arg1 is set to -1, and since msgError shows the network-error toast for any arg1
            // other than 1000, every failure produces the toast.
            loading = false;
            Message msg = handler.obtainMessage();
            msg.what = msgError;
            msg.arg1 = -1;
            handler.sendMessage(msg);
        }

    };

    /**
     * Any exception from exposure reporting is caught and printed, so it cannot end the activity.
     */
    public void checkExposure(){
        try {
            int statusBarHeight = UiUtils.getStatusBarHeight(this);
            ExposureUtils.reportExposure(coverLayout, statusBarHeight, DisplayConstants.screenHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onBeforeClose() {
        super.onBeforeClose();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Drops pending delayed loads, exposure checks and messages, so none of them runs against
        // a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PeacockEventLogger.logEvent("page_view", -407, 15, 0, "", "");
        // The exposure check is scheduled only on the first resume; the page_view event is logged
        // on every resume.
        if (!resumedOnce) {
            resumedOnce = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkExposure();
                }
            }, 500);

        }
    }

    /**
     * Reads the activity's stories list directly, so getCount always reflects the list as it
     * stands when the pager asks.
     */
    public class CoverPagerAdapter extends PagerAdapter {
        public CoverPagerAdapter() {
        }

        @Override
        public int getCount() {
            return stories == null ? 0 : stories.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every existing page as gone when the data
            // changes, so all cards are rebuilt from the current list.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position < stories.size()) {
                CoverStoryItem story = stories.get(position);
                CoverStoryItemView itemView = new CoverStoryItemView(activity);
                itemView.setData(story);
                container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return itemView;
            }
            // When the position is past the list, the container itself is returned and nothing is
            // added.
            return container;
        }
    }

    /**
     * Every list mutation and view update for loaded data runs here, on the main thread.
     */
    private class CoverStoryHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case msgReplace:
                loadingView.setVisibility(View.GONE);
                CoverStoryResponse response = (CoverStoryResponse) msg.obj;
                // The list is cleared and refilled, then setAdapter rebuilds the pager; an empty
                // result shows the no-data layout and hides the date and title.
                stories.clear();
                if (response.items != null && response.items.size() > 0) {
                    stories.addAll(response.items);
                }
                if (stories == null || stories.size() <= 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    dateText.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);
                    viewPager.setAdapter(pagerAdapter);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                    viewPager.setAdapter(pagerAdapter);
                    if (stories.size() > viewPager.getCurrentItem()) {
                        CoverStoryItem story = stories.get(viewPager.getCurrentItem());
                        showStory(story);
                    }
                }
                break;
            case msgAppend:
                CoverStoryResponse response2 = (CoverStoryResponse) msg.obj;
                if (response2.items != null && response2.items.size() > 0) {
                    stories.addAll(response2.items);

                    // setAdapter resets the pager to its first item, so the current index is saved
                    // and restored to keep the user's place after appending.
                    int index = viewPager.getCurrentItem();
                    viewPager.setAdapter(pagerAdapter);
                    if (index < stories.size()) {
                        viewPager.setCurrentItem(index);
                    }

                    if (stories.size() > viewPager.getCurrentItem()) {
                        CoverStoryItem story = stories.get(viewPager.getCurrentItem());
                        showStory(story);
                    }
                }
                break;
            case msgError:
                // Messages from onEmpty carry arg1 = -1, so this toast appears for them.
                if (msg.arg1 != 1000) {
                    UiUtils.showToast(activity, activity.getResources().getString(R.string.net_error));
                }
                loadingView.setVisibility(View.GONE);
                if (stories == null || stories.size() <= 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    dateText.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
                break;
            case msgShowLoading:
                loadingView.setVisibility(View.VISIBLE);
                break;
            }
        }

    }

    /**
     * position is the page's offset from the centre slot: 0 is centred, -1 and 1 are the adjacent
     * slots.
     */
    class CoverPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            // Pages more than one slot away keep the minimum scale of 0.86 and alpha of 0.8,
            // matching the values at the ends of the interpolated range.
            if (position < -1) {
                float factor = 0.86f;
                ViewHelper.setScaleX(page, factor);
                ViewHelper.setScaleY(page, factor);
                ViewHelper.setAlpha(page, 0.8f);
            } else if (position <= 1) {
                float minScale = 0.86f;
                float maxScale = 1f;
                float factor;
                // Scale falls linearly from 1 at the centre to 0.86 at ±1; at position 0.5 it is
                // 0.93, and the page is shifted 1.86 px toward the centre.
                factor = minScale + (maxScale - minScale) * (1 - Math.abs(position));
                ViewHelper.setScaleX(page, factor);
                if (position > 0)
                    ViewHelper.setTranslationX(page, -(factor * 2.0f));
                else if (position < 0) {
                    ViewHelper.setTranslationX(page, (factor * 2.0f));
                }
                ViewHelper.setScaleY(page, factor);

                float minAlpha = 0.8f;
                float maxAlpha = 1f;
                // Alpha falls linearly from 1 to 0.8 in the same way, giving 0.9 at position 0.5.
                factor = minAlpha + (maxAlpha - minAlpha) * (1 - Math.abs(position));
                ViewHelper.setAlpha(page, factor);
            } else {
                float factor = 0.86f;
                ViewHelper.setScaleX(page, factor);
                ViewHelper.setScaleY(page, factor);
                ViewHelper.setAlpha(page, 0.8f);
            }
        }
    }

}
