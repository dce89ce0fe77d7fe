/*
 * Shows a paged grid of recommended people and submits the ones the user picks to follow. The
 * constructor computes the side padding, builds the views, creates both requests and starts
 * loading the people list. On success the result is split into pages of up to nine copied items,
 * at most five pages, and the adapter builds a RecommendFocusView for a page only when it is first
 * shown. Page views report picks through itemSelectionListener into selectedItems, which sets the
 * done button's count and state. Tapping done opens login when no account is set; otherwise it
 * sends the picked user keys, then clears the picks and calls OnDoneListener.
 */
package cn.ralvitor.ecalendar.tools.life.focus;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.net.PeopleListResponseBean;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.DisplayConstants;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.libs.LoadingProgressDialog;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.LifeFragment;
import cn.ralvitor.ecalendar.tools.life.bean.PeopleItemCopy;
import cn.ralvitor.ecalendar.tools.life.network.AttentionRequest;
import cn.ralvitor.ecalendar.tools.life.network.PeopleListRequest;

import java.util.ArrayList;

public class RecommendFocusPagerView {
    private Context context;
    private FragmentActivity activity;

    private View rootView;
    private LoadingView loadingView;
    private LoadingProgressDialog progressDialog;

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private TextView doneButton;

    private FocusPagerAdapter pagerAdapter;
    /**
     * One slot per page, null until the adapter first builds that page, then reused for every
     * later instantiation.
     */
    private RecommendFocusView[] pageViews;
    /**
     * pageItems[i] holds the items shown by pageViews[i].
     */
    private ArrayList<PeopleItemCopy>[] pageItems;
    /**
     * This object is passed to recommendLoader in initLoader, and onSuccess reads the results from
     * it.
     */
    private PeopleListResponseBean peopleList = new PeopleListResponseBean();
    /**
     * The picks from all pages, in the order they were picked; its size is shown on the done
     * button.
     */
    private ArrayList<PeopleItemCopy> selectedItems = new ArrayList<>();

    private PeopleListRequest recommendLoader;
    private AttentionRequest followSubmitter;

    private LifeFragment.OnPageRefreshListener pageRefreshListener;
    private OnDoneListener focusCallback;

    /**
     * Used as the pager's left and right margins, and added twice to each item's width.
     */
    public int sidePadding = 0;

    public RecommendFocusPagerView(FragmentActivity activity, LifeFragment.OnPageRefreshListener listener) {
        this.activity = activity;
        context = activity.getApplicationContext();
        pageRefreshListener = listener;
        // Example: with a 1080 px screen and 60 dp = 180 px, (1080 − 540) / 8 = 67 px. On narrow
        // screens the result can be negative, so it is clamped to 0.
        sidePadding = (DisplayConstants.screenWidth - UiUtils.dipToPx(context, 60.0f) * 3) / 8;
        if (sidePadding < 0) {
            sidePadding = 0;
        }

        // sidePadding must be set before initViews uses it for the pager margins, and initLoader
        // must create recommendLoader before the request is sent.
        initViews();
        initLoader();
        recommendLoader.requestPeopleList(false);
    }

    public ArrayList<PeopleItemCopy> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Sets flag to 0 on each picked item, empties the list and redraws every page built so far so
     * they match. The button then shows 0 and is disabled.
     */
    public void clearSelected() {
        for (PeopleItemCopy item : selectedItems) {
            item.flag = 0;
        }
        selectedItems.clear();

        if (pageViews != null) {
            for (int i = 0; i < pageViews.length; i++) {
                if (pageViews[i] != null) {
                    pageViews[i].notifyDataChanged();
                }
            }
        }
        doneButton.setText(String.format(activity.getString(R.string.focus_on_selected), "" + selectedItems.size()));
        setDoneEnabled(false);
    }

    private void initLoader() {
        recommendLoader = new PeopleListRequest(context, peopleList);
        recommendLoader.setCallback(new ApiCallbacks.LoadListener() {
            @Override
            public void onFinish(Object data) {

            }

            @Override
            public void onSuccess(Object data) {
                // An empty array changes nothing: no pages are built, the loading view stays as it
                // is and onPageRefresh is not called.
                if (peopleList.data.array.size() != 0) {
                    // 9 people per page, at most 5 pages
                    int pageNum = peopleList.data.array.size() / 9;//推荐大v使用request返回的数据
                    if (peopleList.data.array.size() % 9 > 0) {
                        pageNum++;
                    }
                    pageNum = pageNum > 5 ? 5 : pageNum;
                    pageNum = pageNum == 0 ? 0 : pageNum;

                    pageItems = new ArrayList[pageNum];

                    for (int i = 0; i < pageNum; i++) {
                        ArrayList<PeopleItemCopy> singlePageData = new ArrayList<>();
                        for (int j = 0; j < 9; j++) {
                            if ((i * 9 + j) >= peopleList.data.array.size()) {
                                break;
                            }
                            // Pages hold new PeopleItemCopy objects built from the response
                            // entries, and clearSelected resets the flags on these objects.
                            singlePageData.add(new PeopleItemCopy(peopleList.data.array.get(i * 9 + j)));
                        }
                        pageItems[i] = singlePageData;
                    }

                    setupPages(pageNum);
                    pageRefreshListener.onPageRefresh(1);
                    loadingView.hide();
                    recommendLoader.setCallback(null);
                }
            }

            @Override
            public void onError(Object data) {
                // Error and cancel both call onPageRefresh(1), as a non-empty success does, so the
                // tab hears that loading ended.
                UiUtils.showToast(context, R.string.net_error);
                loadingView.showError();
                pageRefreshListener.onPageRefresh(1);
            }

            @Override
            public void onCancel(Object data) {
                loadingView.showEmpty();
                pageRefreshListener.onPageRefresh(1);
            }

            @Override
            public void onStart(Object data) {

            }
        });

        followSubmitter = new AttentionRequest();
    }

    /**
     * Restyles the button from the current pick count; FocusTable.refreshList calls it.
     */
    public void refreshDoneButton() {
        setDoneEnabled(selectedItems.size() > 0);
    }

    public void setFocusCallback(OnDoneListener focusCallback) {
        this.focusCallback = focusCallback;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Every page view shares this listener. A pick enables the button at once, and removing a pick
     * disables it only when none remain. Example: with 2 picks, removing one leaves the button
     * enabled with count 1.
     */
    private RecommendFocusView.RecommendSelectListener itemSelectionListener = new RecommendFocusView.RecommendSelectListener() {
        @Override
        public void onItemSelected(PeopleItemCopy model) {
            selectedItems.add(model);
            doneButton.setText(String.format(activity.getString(R.string.focus_on_selected), "" + selectedItems.size()));
            setDoneEnabled(true);
        }

        @Override
        public void onItemDeselected(PeopleItemCopy model) {
            selectedItems.remove(model);
            doneButton.setText(String.format(activity.getString(R.string.focus_on_selected), "" + selectedItems.size()));
            if (selectedItems.size() == 0) {
                setDoneEnabled(false);
            }
        }
    };

    /**
     * Allocates an empty slot per page for the adapter and adds one 6 dp dot per page with 10 dp
     * side margins, the first in the accent color. With exactly one page the indicator is hidden.
     */
    private void setupPages(int pageNum) {
        pageViews = new RecommendFocusView[pageNum];

        int count = pageViews.length;
        indicatorLayout.removeAllViews();
        if (count != 1) {
            indicatorLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < count; i++) {
                CustomCircleView view = new CustomCircleView(activity);
                if (i == 0) {
                    view.setRoundColor(DisplayConstants.COLOR_ACCENT);//设置当前页面的圆点状态
                } else {
                    view.setRoundColor(context.getResources().getColor(R.color.color_dedede));//设置当前页面的圆点状态
                }
                indicatorLayout.addView(view);//动态添加圆点
                // The params are read after addView, once the parent has given the dot
                // LinearLayout params to cast and resize.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                params.setMargins(UiUtils.dipToPx(activity, 10.0f), 0, UiUtils.dipToPx(activity, 10.0f), 0);
                params.width = UiUtils.dipToPx(activity, 6.0f);
                params.height = UiUtils.dipToPx(activity, 6.0f);
                view.setLayoutParams(params);
            }
        } else {
            indicatorLayout.setVisibility(View.GONE);
        }

        pagerAdapter = new FocusPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // onPageSelected recolors all the dots so that only the one at the new position uses the
        // accent color.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                    CustomCircleView view = (CustomCircleView) indicatorLayout.getChildAt(i);
                    if (position == i) {
                        view.setRoundColor(DisplayConstants.COLOR_ACCENT);//设置当前页面的圆点状态
                    } else {
                        view.setRoundColor(context.getResources().getColor(R.color.color_dedede));//设置当前页面的圆点状态
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * When doneButton has not been found yet, the call does nothing. Both states use the same
     * bordered background with 4 dp corners: accent colors and primary text when enabled, gray
     * background and text when disabled.
     */
    private void setDoneEnabled(boolean enabled) {//修改完成按钮的状态
        if (doneButton != null) {
            if (enabled) {
                doneButton.setEnabled(true);
                doneButton.setClickable(true);
                UiUtils.setBorderBackground(doneButton, 1, DisplayConstants.COLOR_ACCENT, DisplayConstants.COLOR_ACCENT,
                        context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.white), UiUtils.dipToPx(context, 4f));
                doneButton.setTextColor(DisplayConstants.COLOR_PRIMARY);
            } else {
                doneButton.setEnabled(false);
                doneButton.setClickable(true);
                UiUtils.setBorderBackground(doneButton, 1, context.getResources().getColor(R.color.color_999999), context.getResources().getColor(R.color.color_999999),
                        context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.white), UiUtils.dipToPx(context, 4f));
                doneButton.setTextColor(context.getResources().getColor(R.color.color_999999));
            }
        }
    }

    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_life_focus_indicator, null);
        loadingView = (LoadingView) rootView.findViewById(R.id.loading);
        // Starts in the content state. Retry returns to content and requests the list again with
        // the same false argument as the constructor.
        loadingView.showContent();
        loadingView.setClicklistener(new LoadingView.LoadingRetryListener() {
            @Override
            public void onRetry() {
                loadingView.showContent();
                recommendLoader.requestPeopleList(false);
            }
        });

        progressDialog = new LoadingProgressDialog(activity);

        viewPager = (ViewPager) rootView.findViewById(R.id.vp_recommend_focus);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        // Side margins are sidePadding; the top margin is 10 dp and the bottom 40 dp.
        params.setMargins(sidePadding, UiUtils.dipToPx(context, 10.0f), sidePadding, UiUtils.dipToPx(context, 40.0f));
        viewPager.setLayoutParams(params);

        indicatorLayout = (LinearLayout) rootView.findViewById(R.id.ll_indicator);

        doneButton = (TextView) rootView.findViewById(R.id.tv_done);
        doneButton.setText(String.format(activity.getString(R.string.focus_on_selected), "" + selectedItems.size()));
        setDoneEnabled(false);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection is never submitted.
                if (selectedItems.size() == 0) {
                    return;
                }
                PeacockEventLogger.logEvent("click", -22, 7, 0, "", "");
                // Without an account the login screen opens and the picks are kept, so they can
                // still be submitted after login.
                if (TextUtils.isEmpty(SyncSettings.getInstance(context).getAccount())) {
                    RegistAndLoginActivity.start2(activity, context.getString(R.string.please_login));
                } else {
                    progressDialog.show();

                    // Only the userKey of each pick is sent, in the order they were picked.
                    ArrayList<String> selectedStrings = new ArrayList<>();
                    for (int i = 0; i < selectedItems.size(); i++) {
                        selectedStrings.add(selectedItems.get(i).userKey);
                    }
                    followSubmitter.requestAttentionForKeys(context, selectedStrings, new ApiCallbacks.BaseListener() {
                        @Override
                        public void onSuccess(Object data) {
                            progressDialog.dismiss();
                            // On success the picks are cleared before onDone runs. On failure they
                            // stay, so the user can try again.
                            clearSelected();
                            if (focusCallback != null) {
                                focusCallback.onDone();
                            }
                        }

                        @Override
                        public void onFailure(Object data) {
                            UiUtils.showToast(context, R.string.net_error);
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * While the loading view is visible the list is requested again; otherwise the tab listener
     * gets onPageRefresh(1).
     */
    public void handleBack() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            recommendLoader.requestPeopleList(false);
        } else {
            pageRefreshListener.onPageRefresh(1);
        }
    }

    public class FocusPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Returns 0 until the first non-empty load creates pageViews.
            return pageViews == null ? 0 : pageViews.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page's View itself as the key, so comparing identity is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecommendFocusView focusView;
            // Item height is the pager's measured height minus 13 dp, split into three rows, e.g.
            // (700 − 39) / 3 = 220 px at 3x density. Item width is 60 dp plus both side paddings.
            if (pageViews[position] == null) {
                focusView = new RecommendFocusView(activity);
                pageViews[position] = focusView;
                pageViews[position].setSelectListener(itemSelectionListener);
                pageViews[position].setItemSize(UiUtils.dipToPx(context, 60f) + sidePadding * 2, (viewPager.getMeasuredHeight() - UiUtils.dipToPx(context, 13f)) / 3);
                pageViews[position].addItems(pageItems[position]);
            }
            focusView = pageViews[position];
            // destroyItem leaves page views attached, so a page can still have a parent when it is
            // instantiated again, and addView then throws. The view is removed and added again.
            try {
                container.addView(focusView.getView());
            } catch (Exception ex) {
                container.removeView(focusView.getView());
                container.addView(focusView.getView());
            }
            return focusView.getView();
        }
    }

    /**
     * Called after a follow submission succeeds and the picks are cleared.
     */
    interface OnDoneListener {
        void onDone();
    }
}
