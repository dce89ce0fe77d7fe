/*
 * Shows a paged list of copper trade records with pull-to-refresh and load-more when scrolling
 * stops at the end. loadPage asks CopperRepository for a page, and the callback posts a cache
 * message or a finished message to the handler. A cached page is shown without ending the load,
 * while a finished result updates the footer and empty state and clears loadingPage. applyDetails
 * merges pages into detailsData: page 1 replaces the list and later pages append. firstPage and
 * refreshing record what the current request was for, so the handler can choose between the empty
 * layout, a toast or silence on failure.
 */
package cn.ralvitor.ecalendar.tools.copper;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.copper.data.CopperRepository;
import cn.ralvitor.ecalendar.tools.copper.model.TradePage;
import cn.ralvitor.ecalendar.tools.copper.view.TradeAdapter;

public class TBDetailsActivity extends EFragmentActivity implements View.OnClickListener {
    public static String EXTRA_DETAILS_BEAN = "TBDetailsBean";
    private Activity activity;
    private CopperRepository copperManager;
    private TradeAdapter adapter;
    private ListView listView;
    private LoadingView loadingView;
    /**
     * Holds every page loaded so far; its items list is the one handed to the adapter, so merging
     * into it changes what the list shows.
     */
    private TradePage detailsData = new TradePage();
    private LinearLayout emptyLayout;
    private TextView emptyTipsView;
    /**
     * Position just past the last visible row, as given by onScroll, so the hidden header and any
     * footer are counted too.
     */
    private int lastVisibleItem;
    private boolean loadingPage = false;
    private boolean firstPage = true;
    /**
     * Becomes true after the first cached page is shown; after that, a failed first load shows a
     * toast instead of the empty layout.
     */
    private boolean hasLoadedOnce = false;
    private PullToRefreshRelativeLayout pullToRefreshLayout;
    private boolean refreshing = false;
    private LoadingViewBottom footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tb_details);
        activity = this;
        initViews();
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int sState) {
            // Loads the next page when scrolling stops at the end. Here total is compared with
            // page, so it works as a page count: with 20 items, first visible 12 and 9 visible
            // rows, lastVisibleItem is 21 >= 20, and with page 2 of total 5, page 3 is requested.
            if (sState == SCROLL_STATE_IDLE) {
                if (lastVisibleItem >= detailsData.items.size()) {
                    if (detailsData.total > detailsData.page) {
                        loadPage(detailsData.page + 1, false, false);
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            lastVisibleItem = firstVisibleItem + visibleItemCount;
        }
    };

    private void initViews() {
        RelativeLayout ll_root = (RelativeLayout) findViewById(R.id.ll_root);
        setTheme(ll_root);
        findViewById(R.id.button_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnScrollListener(scrollListener);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        emptyLayout.setOnClickListener(this);
        emptyTipsView = (TextView) findViewById(R.id.tv_empty_tips);
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        footerView = new LoadingViewBottom(activity);
        footerView.setBackground(R.drawable.blank);
        footerView.setDialogVisibility(View.GONE);

        copperManager = CopperRepository.getInstance(activity);
        // hidden 1px header that is not selectable
        TextView view = new TextView(activity);
        view.setHeight(1);
        view.setVisibility(View.GONE);
        listView.addHeaderView(view, null, false);

        pullToRefreshLayout = (PullToRefreshRelativeLayout) findViewById(R.id.pull_to_refresh_layout);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRelease() {
            }

            @Override
            public void onRefresh() {
                // A pull reloads page 1 with refresh set, so the full-screen loading view is
                // skipped and no cache is read.
                loadPage(1, true, false);
            }
        });
        pullToRefreshLayout.setListView(listView);
        // The first load reads the cache as well and shows the loading view.
        loadPage(1, false, true);
        UiUtils.applyTitleTheme((ETIconButtonTextView) findViewById(R.id.button_back), this);
        UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
    }

    /**
     * Ignored while another page load is pending, and loadingPage is cleared only in the handler's
     * finished case.
     */
    private void loadPage(int page, boolean refresh, boolean loadCache) {
        if (!loadingPage) {
            loadingPage = true;
            refreshing = refresh;
            if (page <= 1) {
                firstPage = true;
            } else {
                firstPage = false;
            }
            // Only a non-refresh load of page 1 shows the full-screen loading view; load-more
            // relies on the footer.
            if (!refresh && page == 1) {
                handler.sendEmptyMessage(msgStartLoading);
            }
            copperManager.loadDetails(new CopperRepository.TradePageCallback() {
                @Override
                public void onPageLoaded(boolean success, boolean isCache, TradePage p) {
                    // A failed cache read posts nothing. A failed network read posts null, which
                    // the handler needs to end the load and choose a failure message.
                    if (!success || p == null) {
                        if (!isCache) {
                            handler.obtainMessage(msgLoadFinished, null).sendToTarget();
                        }
                        return;
                    }

                    if (isCache) {
                        handler.obtainMessage(msgLoadedFromNetworkAndCache, p).sendToTarget();
                    } else {
                        handler.obtainMessage(msgLoadFinished, p).sendToTarget();
                    }
                }
            }, page, loadCache);
        }
    }

    /**
     * Page 1 or lower clears the list before appending. Example: page 1 gives 20 items, page 2
     * adds 20 for 40, then a refresh of page 1 leaves 20.
     */
    private synchronized void applyDetails(TradePage p) {
        detailsData.total = p.total;
        detailsData.page = p.page;
        if (p.page <= 1) {
            detailsData.items.clear();
        }
        detailsData.items.addAll(p.items);
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgLoadedFromNetworkAndCache:
                    // cached result: shown without ending the current load
                    TradePage page = (TradePage)msg.obj;
                    if (page != null) {
                        hasLoadedOnce = true;
                        emptyLayout.setVisibility(View.GONE);
                        applyDetails(page);
                        refreshList();
                    }
                    break;
                case msgLoadFinished:
                    loadingView.setVisibility(View.GONE);
                    if (pullToRefreshLayout.isRefreshing()) {
                        pullToRefreshLayout.collapse();
                    }
                    page = (TradePage) msg.obj;
                    if (page != null) {
                        emptyLayout.setVisibility(View.GONE);
                        applyDetails(page);
                        // Adds the footer at most once, checked by the footer count, while more
                        // pages remain; the next line shows or hides its spinner accordingly.
                        if (detailsData.page < detailsData.total && listView.getFooterViewsCount() < 1) {
                            listView.addFooterView(footerView);
                        }
                        footerView.setDialogVisibility(detailsData.page < detailsData.total ? View.VISIBLE : View.GONE);
                        // When a first-page result carries status 1020, the no-data tip is shown
                        // even though the page was applied.
                        if (page.status == 1020 && firstPage) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyTipsView.setText(getResources().getString(R.string.noData));
                        }
                    } else {
                        // A null result is reported only for a first-page, non-refresh load.
                        // Load-more and refresh failures just end the load.
                        if (firstPage && !refreshing) {
                            if (!hasLoadedOnce) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                emptyTipsView.setText(getResources().getString(R.string.getDataFailed2));
                            } else {
                                UiUtils.showToast(activity, getResources().getString(R.string.get_copper_details_error));
                            }
                        }
                    }
                    refreshList();
                    loadingPage = false;
                    break;
                case msgStartLoading:
                    loadingView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    /**
     * These are constant variables, since they are final and initialised with constants, which
     * lets the handler's switch use them as case labels even though they are declared after it.
     */
    private final int msgStartLoading = 1003;
    private final int msgLoadedFromNetworkAndCache = 1001;
    private final int msgLoadFinished = 1002;

    /**
     * Creates and attaches the adapter on the first result; later calls hand the same list again
     * and notify a change.
     */
    private void refreshList() {
        if (adapter == null) {
            adapter = new TradeAdapter(activity);
            adapter.setItems(detailsData.items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(detailsData.items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                close();
                break;
            case R.id.ll_empty:
                // Tapping the empty layout retries page 1 without the cache and shows the loading
                // view again.
                loadPage(1, false, false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume of this page.
        PeacockEventLogger.logEvent("page_view", -3, 17, 0, "", "");
    }
}
