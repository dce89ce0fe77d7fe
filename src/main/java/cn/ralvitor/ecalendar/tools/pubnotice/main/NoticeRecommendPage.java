/*
 * Shows recommended notice sections, fetched through PublicNoticeManager.getCards, inside a header
 * view placed above a list. The constructor inflates the views and starts loading; the callback
 * stores the sections and posts a message. The handler passes the sections to the header and
 * updates the loading, empty and refresh views. A reply of type 3 skips that update and only
 * schedules an exposure report. Exposure is also reported when scrolling stops and when the page
 * becomes visible, and a reload requested through markNeedsRefresh while hidden runs the next time
 * the page is shown.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.tools.pubnotice.NoticeListAdapter;
import cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeSection;
import cn.ralvitor.ecalendar.tools.pubnotice.control.PublicNoticeManager;

import java.util.ArrayList;

public class NoticeRecommendPage extends NoticeBasePage {
    private View rootView;
    private PublicNoticeRecommendHeader recommendHeader;
    private ListView listView;
    private NoticeListAdapter adapter;
    private LoadingView loadingView;
    private RelativeLayout emptyLayout;
    /**
     * The latest sections; each accepted reply replaces the whole list, and the handler reads it.
     */
    private ArrayList<NoticeSection> items = new ArrayList();
    /**
     * Set after the first successful load; later failures keep the content on screen instead of
     * showing the empty layout.
     */
    private boolean dataLoaded = false;
    private boolean needsRefresh = false;
    private PullToRefreshRelativeLayout.OnRefreshListener refreshListener = new PullToRefreshRelativeLayout.OnRefreshListener() {
        public void onRefresh() {
            loadRecommend();
        }

        public void onRelease() {
        }
    };
    /**
     * Allows one request at a time: loadRecommend does nothing while this is set, and the callback
     * clears it whatever the outcome.
     */
    private boolean loading = false;
    private final int msgLoadOk = 100;
    private final int msgLoadFailed = 101;
    /**
     * Bound to the constructing thread's looper, so the header and view updates run there whatever
     * thread delivers the callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case msgLoadOk:
                    dataLoaded = true;
                    listView.setVisibility(View.VISIBLE);
                    // The sections go to the header view, not to the list adapter.
                    recommendHeader.setTopics(items);
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.collapse();
                    }
                    loadingView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    break;
                case msgLoadFailed:
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.collapse();
                    }
                    loadingView.setVisibility(View.GONE);
                    if (!dataLoaded) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public NoticeRecommendPage(Activity activity) {
        super(activity);
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_recommend, null);
        listView = (ListView) rootView.findViewById(R.id.listView);
        loadingView = (LoadingView) rootView.findViewById(R.id.loading);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_empty);
        TextView headerSplitView = new TextView(activity);
        headerSplitView.setHeight(1);
        // Two headers sit above the adapter rows: the 1 px spacer first, then the recommend
        // header.
        listView.addHeaderView(headerSplitView);
        recommendHeader = new PublicNoticeRecommendHeader(activity);
        listView.addHeaderView(recommendHeader.getHeaderView());
        adapter = new NoticeListAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    refreshHeader();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        refreshLayout = (PullToRefreshRelativeLayout) rootView.findViewById(R.id.pull_to_refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setListView(listView);
        // Runs after refreshLayout is assigned, because the handler collapses it on every result.
        loadRecommend();
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        if (visibleToUser && needsRefresh) {
            needsRefresh = false;
            loadRecommend();
        }
        if (visibleToUser) {
            // -1 identifies this page; if data is already shown, the header's exposure is reported
            // 500 ms later.
            PeacockEventLogger.logEvent("page_view", -1, 24, 0, "", "");
            if (dataLoaded) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshHeader();
                    }
                }, 500L);
            }
        }
    }

    public void markNeedsRefresh() {
        // Only flags a reload while the page is hidden; while it is visible the call has no
        // effect.
        if (!visibleToUser) {
            needsRefresh = true;
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Hands a container and the list to the header through attachToList.
     */
    public void attachHeader(ViewGroup parent) {
        recommendHeader.attachToList(parent, listView);
    }

    /**
     * Delegates exposure reporting to the recommend header.
     */
    public void refreshHeader() {
        if (recommendHeader != null) {
            recommendHeader.reportExposure();
        }
    }

    private void loadRecommend() {
        if (!loading) {
            loading = true;
            dataManager.getCards(new PublicNoticeManager.CardListCallback() {
                @Override
                public void onCards(boolean succ, ArrayList<NoticeSection> data, int type) {
                    if (succ) {
                        // A type 3 reply leaves items and the views untouched, even when it
                        // succeeds.
                        if (type != 3) {
                            items = data;
                            handler.sendEmptyMessage(msgLoadOk);
                        }
                    } else {
                        handler.sendEmptyMessage(msgLoadFailed);
                    }
                    // Type 3 schedules a header exposure report 500 ms later, whether or not the
                    // call succeeded.
                    if (type == 3) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshHeader();
                            }
                        }, 500L);
                    }
                    // Cleared on every outcome, so pull-to-refresh and later reloads can run
                    // again.
                    loading = false;
                }
            });
        }
    }
}
