/*
 * Builds and drives a post feed list. It inflates a list with two header rows and a footer spinner
 * added on demand, fetches pages through FocusListRequest into a LifeFocusListBean shared with the
 * loader, and rebinds a TopicAdapter to that bean's data from the loader callbacks. When the list
 * comes to rest at its end, the next page is requested while hasMore is true. EventBus events
 * either flag a full reload for the next onResume or patch and remove posts in place, with adapter
 * refreshes sent through a WeakHandler message. Owners must forward onResume, onPause and
 * onDestroy, the last of which unregisters from EventBus. redDotView and callback are set from
 * outside and may be null.
 */
package cn.ralvitor.ecalendar.tools.life.focus;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.net.LifeFocusListBean;
import cn.ralvitor.ecalendar.event.ItemUpdateEvent;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.ClickGuard;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.customviews.ETListView;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.LifeFragment;
import cn.ralvitor.ecalendar.tools.life.bean.PostBean;
import cn.ralvitor.ecalendar.tools.life.network.FocusListRequest;
import cn.ralvitor.ecalendar.tools.life.topic.TopicAdapter;

public class FocusListPresenter implements HandlerUtils.MessageListener{
    private View rootView;
    public ETListView listView;
    public CustomCircleView redDotView;
    private LoadingView loadingView;
    private ImageView backTopView;
    private ETADLayout headerAdLayout;
    private LoadingViewBottom footerLoading;
    private LifeFocusListBean listBean = new LifeFocusListBean();
    private FragmentActivity activity;
    private Context context;
    private FocusListRequest listLoader;
    private TopicAdapter topicAdapter;
    /**
     * Last first-visible index from onScroll, read when scrolling stops to decide whether the
     * back-to-top button shows.
     */
    private int firstVisibleItem = 0;
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
    private View headerView;
    /**
     * Set by a FocusEvent and consumed by onResume or loadData, so a change elsewhere triggers at
     * most one reload.
     */
    private boolean hasPendingUpdate = false;
    /**
     * Set true in onResume and false in onPause and onDestroy; onDataChanged reads it to choose
     * between clearing and showing the red dot.
     */
    private boolean paused = false;
    private boolean hasMore = true;
    /**
     * Message codes for handlerMessage: 7 reruns exposure reporting and 8 notifies the adapter.
     */
    private final int refreshMessage = 7;
    private final int notifyMessage = 8;
    private static int listType = 1;
    private LifeFragment.OnPageRefreshListener resultListener;
    private FocusListPresenter.RedDotListener callback;
    /**
     * The list has two header rows, so the raw position is shifted. For example, position 2
     * becomes item 0. Only PostBean entries that are not forbidden open the detail page, and
     * double clicks are dropped.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!ClickGuard.isDoubleClick()) {
                int itemPosition = position - listView.getHeaderViewsCount();
                if (itemPosition >= 0 && itemPosition < listBean.data.size()) {
                    Object o = listBean.data.get(itemPosition);
                    if (o instanceof PostBean) {
                        PostBean item = (PostBean) o;
                        // Records a click on the row's ETADLayout before launching details. The id
                        // is passed as a string, together with the post's raw JSON.
                        if (!item.forbidden) {
                            ((ETADLayout) view.findViewById(R.id.linear)).trackClick();
                            Intent intent = new Intent(activity, LifeDetailsActivity.class);
                            intent.putExtra("tid", "" + item.postId);
                            intent.putExtra("isFromLifeCircle", true);
                            intent.putExtra("objstring", item.rawJson.toString());
                            intent.putExtra("isForbiden", item.forbidden);
                            activity.startActivity(intent);
                        }
                    }
                }
            }
        }
    };

    /**
     * initViews must run before initLoader, because the loader callbacks use loadingView, listView
     * and footerLoading.
     */
    public FocusListPresenter(FragmentActivity activity, LifeFragment.OnPageRefreshListener listener) {
        this.activity = activity;
        context = activity.getApplicationContext();
        this.resultListener = listener;
        initViews();
        initLoader();
        EventBus.getDefault().register(this);
    }

    public View getView() {
        return rootView;
    }

    public void setCallback(RedDotListener callback) {
        this.callback = callback;
    }

    private void initLoader() {
        // The loader gets the same listBean instance that refreshList, the click handler and the
        // event handlers read.
        listLoader = new FocusListRequest(activity, listBean);
        listLoader.setCallback(new ApiCallbacks.RequestListener() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onError(Object data) {
                // This path marks more pages as available, rebuilds the list, and schedules
                // exposure reporting after 100 ms. Any earlier pending report is removed first, so
                // only one runs.
                hasMore = true;
                loadingView.hide();
                refreshList();
                resultListener.onPageRefresh(1);
                if (handler.hasMessages(refreshMessage)) {
                    handler.removeMessages(refreshMessage);
                }
                handler.sendEmptyMessageDelayed(refreshMessage, 100);
            }

            @Override
            public void onCancel(Object data) {
                // The full-screen error view is shown only when no rows are displayed yet;
                // otherwise only the toast appears.
                if (topicAdapter == null || topicAdapter.getCount() == 0) {
                    loadingView.showError();
                }
                UiUtils.showToast(context, R.string.net_error);
                resultListener.onPageRefresh(1);
            }

            @Override
            public void onRetry(Object data) {
                // This path marks the feed as exhausted, so scrolling to the end stops requesting
                // pages. It also notifies the red-dot callback if one is set.
                hasMore = false;
                if (topicAdapter != null && topicAdapter.getCount() > 0) {
                    loadingView.hide();
                } else {
                    loadingView.hide();
                }
                refreshList();
                resultListener.onPageRefresh(1);
                if (callback != null) {
                    callback.onRedDotChanged();
                }
            }

            @Override
            public void onTimeout(Object data) {
                hasMore = false;
                // 4 is the value of View.INVISIBLE, so the footer spinner is hidden while the
                // footer row itself stays in the list.
                footerLoading.setDialogVisibility(4);
            }

            @Override
            public void onProgress(Object data) {
                // Re-enables paging and rebuilds the list from the current listBean data.
                hasMore = true;
                refreshList();
            }

            @Override
            public void onComplete(Object data) {
                UiUtils.showToast(context, R.string.net_error);
            }

            @Override
            public void onFinish(Object data) {
                UiUtils.showToast(context, R.string.net_error);
                if (topicAdapter == null || topicAdapter.getCount() == 0) {
                    loadingView.showError();
                }
                resultListener.onPageRefresh(1);
            }
        });
        listLoader.setListener(new FocusListRequest.ChangeListener() {
            @Override
            public void onDataChanged() {
                // When paused is true the red dot is cleared both in preferences and on screen;
                // that branch does not null-check redDotView, unlike the other branch.
                if (paused) {

                    CalendarPreferences.getInstance(context).setLifeFocusRedPointShowStatus(false);
                    redDotView.setVisibility(View.GONE);
                } else {
                    MLog.e("显示小红点");
                    if (redDotView != null) {
                        redDotView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void initViews() {
        //关注页面
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_life_focus_content, null);
        // Header order matters: the 1-px TextView is header 0 and headerView is header 1, which
        // gives the getHeaderViewsCount of 2 used by the click handler.
        listView = (ETListView) rootView.findViewById(R.id.lv_content);
        listView.setOnItemClickListener(itemClickListener);
        //虚拟头部
        TextView headV = new TextView(activity);
        headV.setHeight(1);
        listView.addHeaderView(headV);
        backTopView = (ImageView) rootView.findViewById(R.id.iv_backTop);
        backTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setSelectionFromTop is used on API 21 and above; older releases fall back to
                // setSelection.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    listView.setSelectionFromTop(0, 0);
                } else {
                    listView.setSelection(0);
                }
                backTopView.setVisibility(View.GONE);
            }
        });
        footerLoading = new LoadingViewBottom(activity);
        // The footer starts with its spinner hidden. It is attached to the list only later by
        // refreshList.
        footerLoading.setDialogVisibility(4);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // getCount includes the headers and footer, so the request fires once the last
                    // row, usually the footer, is visible. The next page is keyed by
                    // listBean.last_timeline.
                    if (listView.getLastVisiblePosition() == listView.getCount() - 1 && hasMore) {
                        listLoader.requestFocusList(context, listBean.last_timeline, false);
                    }
                    // The back-to-top button appears once more than 5 rows have scrolled past the
                    // top, for example with firstVisibleItem at 6.
                    if (firstVisibleItem > 5) {
                        backTopView.setVisibility(View.VISIBLE);
                    } else {
                        backTopView.setVisibility(View.GONE);
                    }
                    // Exposure is reported each time scrolling comes to rest.
                    updateListPadding();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                FocusListPresenter.this.firstVisibleItem = firstVisibleItem;
            }
        });
        headerView = LayoutInflater.from(activity).inflate(R.layout.view_life_focus_header, null);
        headerAdLayout = (ETADLayout) headerView.findViewById(R.id.et_root);
        // The header is a tracked ad slot; its click both opens FocusPersonActivity and records
        // the click.
        headerAdLayout.setAdParams(-21, 7, 0);
        listView.addHeaderView(headerView);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, FocusPersonActivity.class));
                headerAdLayout.trackClick();
            }
        });
        // The list stays hidden until refreshList first creates the adapter.
        listView.setVisibility(View.GONE);
        loadingView = (LoadingView) rootView.findViewById(R.id.loading);
        loadingView.setClicklistener(new LoadingView.LoadingRetryListener() {
            @Override
            public void onRetry() {
                // Retry restarts from the first page, with timeline 0 and the flag false.
                loadingView.showContent();
                listLoader.requestFocusList(context, 0, false);
            }
        });
    }

    private void refreshList() {
        if (topicAdapter == null) {
            // The adapter is created lazily on the first refresh, bound to listBean.data with
            // topics hidden; later refreshes only push the same list through setData.
            topicAdapter = new TopicAdapter(activity, ApplicationManager.appContext, listBean.data, "", listType);
            topicAdapter.setShowTopic(false);
            listView.setAdapter(topicAdapter);
            listView.setVisibility(View.VISIBLE);
        } else {
            topicAdapter.setData(listBean.data);
        }
        // The footer is added at most once and only while hasMore is true. If the first result
        // already reports no more pages, the footer is never attached.
        if (hasMore && listView.getFooterViewsCount() < 1) {
            listView.addFooterView(footerLoading);
        }
        if (listView.getFooterViewsCount() > 0) {
            // The spinner shows only when there are rows and more pages; 0 and 4 are View.VISIBLE
            // and View.INVISIBLE.
            footerLoading.setDialogVisibility(topicAdapter.getCount() > 0 && hasMore ? 0 : 4);
        }
    }

    public void loadData(boolean loadCache) {
        if (loadCache) {
            // The cached copy is drawn first so the list fills before the network reply. Column
            // index 2 of the first history row holds the JSON.
            Cursor mCursor = HistoryCacheManager.getInstance(activity).queryHistory(FocusTable.FOCUS_TAG);
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    String historyData = mCursor.getString(2);
                    if (!TextUtils.isEmpty(historyData)) {
                        LifeFocusListBean data = listLoader.parseFocusList(historyData);
                        listBean.data.clear();
                        // The contents of the existing data list are replaced rather than the list
                        // itself, so the adapter and loader keep seeing the same list.
                        listBean.data.addAll(data.data);
                        listBean.status = data.status;
                        refreshList();
                        loadingView.hide();
                    }
                }
                // The cursor is closed whether or not it had a row or usable data.
                mCursor.close();
            }
        }
        // A first-page request always follows, cache or not, with the flag true. Any pending
        // FocusEvent is then treated as handled.
        listLoader.requestFocusList(context, 0, true);
        this.hasPendingUpdate = false;
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {

            // Exposure reporting runs from the handler so it happens after the list has laid out
            // the new rows.
            case refreshMessage:
                updateListPadding();
                break;
            // The in-place edits from ItemUpdateEvent end here, rather than notifying the adapter
            // from the event handler.
            case notifyMessage:
                if (topicAdapter != null) {
                    topicAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    public void onEvent(FocusEvent e) {
        // The event only sets a flag; the reload waits for the next onResume, so several events
        // cause a single request.
        hasPendingUpdate = true;
    }


    public void onResume() {
        // Setting paused here makes later data changes clear the red dot instead of showing it.
        paused = true;
        if (hasPendingUpdate) {
            loadData(false);
            hasPendingUpdate = false;
        }
        // Resuming always clears the stored red-dot state and hides the dot.
        CalendarPreferences.getInstance(context).setLifeFocusRedPointShowStatus(false);
        if (redDotView != null) {
            redDotView.setVisibility(View.GONE);
        }
        if (handler.hasMessages(refreshMessage)) {
            handler.removeMessages(refreshMessage);
        }
        // Exposure is re-reported 500 ms after resume, replacing any report still queued.
        handler.sendEmptyMessageDelayed(refreshMessage, 500);
    }

    public void onPause() {
        paused = false;
    }

    public void onDestroy() {
        paused = false;
        EventBus.getDefault().unregister(this);
    }

    public void updateListPadding() {
        try {
            // The bounds passed on are the status bar height plus 86 dp and the full screen
            // height.
            int adHeightMax = UiUtils.getStatusBarHeight(activity) + UiUtils.dipToPx(activity, 86f);
            int adHeightMin = AppPaths.screenHeight;
            // Failures during reporting are printed and swallowed, so a bad measurement never
            // breaks scrolling or resume.
            ExposureUtils.reportExposure(listView, adHeightMax, adHeightMin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEvent(ItemUpdateEvent event) {
        // Events are ignored when there is no data or the post id is not positive.
        if (event != null && listBean != null && listBean.data != null && listBean.data.size() > 0 && event.postId > 0) {
            switch (event.type) {
                //点赞 评论 收藏更新
                case 1:
                    // Type 1 copies like, unlike, comment, collect and praise state into the first
                    // PostBean with the matching id. saveToJson keeps rawJson in step, since
                    // rawJson is what the detail page receives.
                    int size = listBean.data.size();
                    for (int i = 0; i < size; i++) {
                        Object o = listBean.data.get(i);
                        if (o instanceof PostBean) {
                            PostBean postData = (PostBean) o;
                            if (postData.postId == event.postId) {
                                postData.likeState = event.likeState;
                                postData.unlikeState = event.unlikeState;
                                postData.likeCount = event.likeCount;
                                postData.unlikeCount = event.unlikeCount;
                                postData.commentCount = event.commentCount;
                                postData.collectNum = event.collectNum;
                                postData.isCollect = event.isCollect;
                                postData.praiseList = event.praiseList;
                                postData.saveToJson();
                                handler.sendEmptyMessage(notifyMessage);
                                // Stops at the first match, so duplicate post ids beyond the first
                                // are left unchanged.
                                break;
                            }
                        }
                    }
                    break;
                // Type 2 removes the first matching post. Breaking right after the removal keeps
                // the cached size from running the loop past the shortened list. Other types are
                // ignored.
                case 2:
                    size = listBean.data.size();
                    for (int i = 0; i < size; i++) {
                        Object o = listBean.data.get(i);
                        if (o instanceof PostBean) {
                            PostBean postData = (PostBean) o;
                            if (postData.postId == event.postId) {
                                listBean.data.remove(i);
                                handler.sendEmptyMessage(notifyMessage);
                                break;
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Package-private hook, fired from the loader callback that ends paging.
     */
    interface RedDotListener {
        void onRedDotChanged();
    }
}
