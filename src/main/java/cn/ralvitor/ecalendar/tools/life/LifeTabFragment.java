/*
 * Shows one tab of a paged feed in a RecyclerView, fetching pages from a remote headline endpoint
 * on a background thread, or showing a supplied tools list, or parsing a JSON string handed in
 * through setKeyword. Loading is lazy: loadIfVisible runs from both setUserVisibleHint and
 * onCreateView and starts work only once the view exists, the tab is visible and no rows are held.
 * Worker threads build the request, call parseResponse and post the rows to TabHandler, which
 * replaces or appends them in items and refreshes the adapter. Scrolling to the last row fetches
 * the next page, isLoading keeps one request in flight, and page is stepped back when a later page
 * fails. EventBus events delete rows and update like, comment and collect counts.
 */
package cn.ralvitor.ecalendar.tools.life;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.DividerItemDecoration;
import cn.ralvitor.ecalendar.event.ItemUpdateEvent;
import cn.ralvitor.ecalendar.event.NoteItem;
import cn.ralvitor.ecalendar.event.ReadSource;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.MainDataListController.OnPageListener;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeTabFragment extends Fragment implements View.OnClickListener {
    protected Activity activity;
    protected View rootView;
    protected RecyclerView recyclerView;
    /**
     * Rows on screen; the same list object is handed to the adapter through setItems, so it must
     * be changed only together with a notify call.
     */
    protected ArrayList<ListItem> items = new ArrayList<>();
    protected LifeListAdapter adapter;
    /**
     * Server "hasMore" flag from the latest parsed page; 1 shows the footer and allows the
     * next-page request on scroll, any other value stops paging.
     */
    protected int hasMore = 0;
    /**
     * Server "incrby" count from the latest page, shown in the header after a requested refresh
     * and deciding whether that refresh replaces the rows.
     */
    protected int incrementBy = 0;
    private LinearLayout noDataLayout;
    private LoadingView loadingView;
    private TextView noDataText;
    /**
     * Set before the worker thread starts and cleared when it ends, so requestPage and search
     * ignore calls while a request is running.
     */
    protected boolean isLoading = false;
    /**
     * Cached in onScrolled and compared with the row count when scrolling stops.
     */
    protected int lastVisiblePosition = 0;
    /**
     * One-based page number; reloadFirstPage resets it to 1, scrolling to the end raises it, and a
     * failed later page lowers it again.
     */
    protected int page = 1;

    protected SyncSettings accountInfo;
    protected CalendarSettings settingsManager;
    /**
     * Message codes for TabHandler, sent from worker threads and delayed runnables through
     * obtainMessage or sendEmptyMessageDelayed.
     */
    protected final int msgFirstPage = 1;
    protected final int msgNextPage = 2;
    protected final int msgLoadFailed = 3;
    protected final int msgScrollCheck = 4;
    protected final int msgNoData = 5;
    protected final int msgToolsRefresh = 6;
    protected final int msgSearch = 7;
    protected final int msgRemote = 8;
    protected TabHandler messageHandler = new TabHandler();
    /**
     * When non-empty, loadIfVisible parses this text as a server response instead of making a
     * request.
     */
    private String keyword;
    /**
     * Stays -1 until arguments are read, and -1 blocks every load in loadIfVisible; -200 makes the
     * tab show the failure text instead of loading.
     */
    private int tabId = -1;
    private int tabIndex;
    private OnPageListener scrollCallback;
    /**
     * ReadSource.KEY_PREFIX followed by tabId; compared with ReadSource.url so deletions reach
     * only this tab, and handed to the adapter.
     */
    private String cacheKey;
    private boolean isViewCreated = false;
    private boolean isVisibleToUser = false;
    /**
     * Set by search so the next first page is treated as a refresh: header update, and rows
     * replaced only when incrementBy is positive.
     */
    private boolean refreshRequested = false;
    private boolean isLocalTab = false;
    /**
     * Rows for a tools tab, shown in place of network data and kept separate from items.
     */
    private ArrayList<ListItem> toolsList;
    /**
     * Sent as the "text" parameter when non-empty, and cleared when a first page arrives.
     */
    private String searchText = "";
    private boolean isToolsTab = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Arguments stored here are read back by readArguments during onCreate.
     */
    public static LifeTabFragment newInstance(int tabId, int index, boolean isLocal, boolean isToolsTab) {
        LifeTabFragment fragment = new LifeTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tab_id", tabId);
        bundle.putInt("tab_index", index);
        bundle.putBoolean("isLocalTab", isLocal);
        bundle.putBoolean("isToolsTab", isToolsTab);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setKeyword(String s) {
        this.keyword = s;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is inflated once in onCreate rather than onCreateView, so the same view
        // and its rows survive view recreation.
        rootView = LayoutInflater.from(activity).inflate(R.layout.more_tags_main_data_view, null);
        accountInfo = SyncSettings.getInstance(activity);
        settingsManager = CalendarSettings.getInstance(activity);
        // Arguments must be read before initViews, because createAdapter uses cacheKey, tabIndex
        // and tabId.
        readArguments();
        initViews();
        // Balanced by the unregister call in onDestroy; onEvent and onEventMainThread receive
        // events while registered.
        EventBus.getDefault().register(this);
    }

    private void readArguments() {
        Bundle args = getArguments();
        // Without arguments tabId stays -1 and cacheKey null, so loadIfVisible never starts a
        // load.
        if (args != null) {
            tabId = args.getInt("tab_id");
            cacheKey = ReadSource.KEY_PREFIX + tabId;
            tabIndex = args.getInt("tab_index");
            isToolsTab = args.getBoolean("isToolsTab", false);
            isLocalTab = args.getBoolean("isLocalTab", false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            this.isVisibleToUser = true;
            // This can run before onCreateView; loadIfVisible then returns at once because
            // isViewCreated is false, and onCreateView retries.
            loadIfVisible();
        } else {
            this.isVisibleToUser = false;
        }
    }

    /**
     * Does nothing once items holds rows, so returning to a loaded tab does not fetch again;
     * otherwise picks the -200 failure screen, the tools list, a delayed first-page request, or
     * parsing of keyword.
     */
    protected void loadIfVisible() {
        if (isViewCreated && isVisibleToUser && items.size() <= 0 && tabId != -1) {
            if (tabId == -200) {
                messageHandler.obtainMessage(msgSearch).sendToTarget();
            } else if (isToolsTab) {
                showToolsList();
            } else if (TextUtils.isEmpty(keyword)) {
                loadingView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                // The first request starts 500 ms after the loading view is shown.
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadFirstPage();
                    }
                }, 500);
            } else {
                loadingView.setVisibility(View.GONE);
                try {
                    // Parsed on the calling thread; page is still 1 here, so the rows arrive
                    // through msgFirstPage exactly as a network first page would.
                    parseResponse(keyword);
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.obtainMessage(msgLoadFailed).sendToTarget();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same rootView is returned on every call, and Android refuses to add a view that
        // still has a parent, so it is detached from the old container first.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        isViewCreated = true;
        loadIfVisible();
        return rootView;
    }

    public boolean isViewCreated() {
        return isViewCreated;
    }

    protected void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Rows are separated by the recycler_list_divider drawable in a vertical list.
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL, R.drawable.recycler_list_divider));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Runs the exposure report whenever scrolling settles.
                    preloadImages();
                    // Asks for the next page once scrolling stops with the last row visible and
                    // the server reported hasMore == 1. Nothing is asked while a load is running.
                    if (lastVisiblePosition >= items.size() - 1 && hasMore == 1 && !isLoading) {
                        // Raised before the request; if that page fails, msgLoadFailed lowers it
                        // so the same page is asked for on the next scroll.
                        page++;
                        requestPage(page);
                    }
                }

                // Scroll state and offsets are forwarded to scrollCallback, which may be unset.
                if (scrollCallback != null) {
                    scrollCallback.onStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Kept here because onScrollStateChanged has no layout manager call of its own for
                // the last visible row.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                if (scrollCallback != null) {
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    scrollCallback.onScrolled(firstVisibleItem, dy);
                }
            }
        });

        noDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_data);
        noDataLayout.setOnClickListener(this);
        noDataText = (TextView) rootView.findViewById(R.id.tv_nodata);
        loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        // createAdapter is public, so a subclass can supply a different adapter; the result is
        // also kept for TabHandler.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
    }

    public LifeListAdapter createAdapter() {
        return new LifeListAdapter(activity, cacheKey, tabIndex, tabId + "");
    }

    /**
     * Sends the supplied tools rows through msgRemote; with none supplied an empty list is sent,
     * which shows the no-data text.
     */
    private void showToolsList() {
        if (toolsList == null) {
            toolsList = new ArrayList<>();
        }
        messageHandler.obtainMessage(msgRemote, toolsList).sendToTarget();
    }

    /**
     * Copies the given rows into this fragment's own list, so later changes to the caller's list
     * do not reach it.
     */
    public void setToolsList(ArrayList<ListItem> toolsList) {
        if (this.toolsList == null) {
            this.toolsList = new ArrayList<>();
        }
        this.toolsList.clear();
        this.toolsList.addAll(toolsList);
    }

    /**
     * Ignored while isLoading is true; otherwise fetches the given page on a new thread and always
     * ends by posting either rows or msgLoadFailed to the handler.
     */
    public void requestPage(int page) {
        if (!isLoading) {
            if (page == 1) {
                // A first page clears this tab's entry in LifeTagsView.loadedTabs, letting
                // parseResponse pin one read-history row again.
                LifeTagsView.loadedTabs.put(tabId + "", false);
            }
            // Set on the calling thread before the thread starts, so a second call made right away
            // already sees it.
            isLoading = true;
            new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject location = settingsManager.getLocationJson();
                        String localCity = settingsManager.getSecondTag();

                        // Hashtable throws NullPointerException for a null value, so a null from
                        // any of these getters ends in the catch and reports a load failure.
                        Hashtable<String, String> hashtable = new Hashtable<>();
                        hashtable.put("app_key", "YOUR_APP_KEY");
                        hashtable.put("app_ts", System.currentTimeMillis() + "");
                        hashtable.put("acctk", accountInfo.getPassword());
                        hashtable.put("up", "android");
                        hashtable.put("auth_token", UiUtils.getAuthToken());
                        hashtable.put("uid", accountInfo.getAccount());
                        hashtable.put("device", accountInfo.getDeviceId());

                        // The city key is sent only for tabs created as local.
                        if (isLocalTab) {
                            hashtable.put("city_key", localCity);
                        }
                        // Missing coordinates are sent as empty strings.
                        hashtable.put("lat", location.optString("lat", ""));
                        hashtable.put("lon", location.optString("lon", ""));
                        hashtable.put("platform", "android");
                        hashtable.put("page", page + "");
                        hashtable.put("tab_id", tabId + "");
                        if (!TextUtils.isEmpty(searchText)) {
                            hashtable.put("text", searchText);
                        }
                        hashtable.put("is_all_tab", 0 + "");// 是否是全部频道
                        hashtable.put("timeline_version", "v3");
                        hashtable.put("local_svc_version", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode + "");
                        // "full" only when the location status is 1, "half" otherwise.
                        hashtable.put("cal", (settingsManager.getLocationStatus() == 1) ? "full" : "half");

                        // comma-separated list of enabled "my day" cards, "0" when none
                        StringBuffer sb = new StringBuffer();
                        CalendarPreferences prefs = CalendarPreferences.getInstance(activity);
                        boolean almanac = prefs.isShowAlmanacInMyday();
                        boolean day_history = prefs.isShowDayHistoryInMyday();
                        if (almanac) {
                            sb.append(1);
                            sb.append(",");
                        }
                        if (day_history) {
                            sb.append(4);
                            sb.append(",");
                        }
                        // Example: both cards enabled give "1,4," and the last comma is removed to
                        // give "1,4"; only day history gives "4"; neither gives "0".
                        if (sb.length() <= 0) {
                            sb.append(0);
                        } else {
                            sb.deleteCharAt(sb.lastIndexOf(","));
                        }
                        hashtable.put("nc", sb.toString());
                        // Common parameters are added before signing, and app_sign is computed
                        // last over every entry so the signature covers all of them.
                        HttpRequestManager.addCommonParams(ApplicationManager.appContext, hashtable);
                        hashtable.put("app_sign", UiUtils.buildSign(hashtable));

                        String result = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.headlineUrl, hashtable);
                        // NoteItem is posted once the request returns, before parsing, and again
                        // from the catch, so listeners hear of both success and failure.
                        EventBus.getDefault().post(new NoteItem());
                        parseResponse(result);
                        // Cleared only after parsing, so a scroll cannot request another page
                        // while rows are still being built.
                        isLoading = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        messageHandler.obtainMessage(msgLoadFailed).sendToTarget();
                        isLoading = false;
                        EventBus.getDefault().post(new NoteItem());
                    }
                }
            }.start();
        }
    }

    /**
     * Turns a response into rows: only status 1000 with a "data" object yields rows, and every
     * other case, including empty text or a null data object, posts msgLoadFailed; hasMore and
     * incrementBy are stored here for the handler.
     */
    private synchronized void parseResponse(String json) throws Exception {
        if (!TextUtils.isEmpty(json)) {
            JSONObject root = new JSONObject(json);
            if (root.optInt("status") == 1000) {
                ArrayList<ListItem> datas = new ArrayList<>();
                JSONObject data = root.optJSONObject("data");
                if (data != null) {
                    JSONArray feedArray = data.optJSONArray("list");
                    hasMore = data.optInt("hasMore");
                    incrementBy = data.optInt("incrby", 0);

                    if (feedArray != null) {
                        FeedItem feed;
                        ListItem listItem;
                        for (int i = 0; i < feedArray.length(); i++) {
                            feed = new FeedItem();
                            feed.parseJson(feedArray.optJSONObject(i));
                            listItem = new ListItem();
                            listItem.data = feed;
                            // The first row with readHistory 1 and a non-zero readTime is pinned,
                            // and the tab's flag is then set so no further row is pinned until a
                            // first-page request clears it.
                            if (feed.readHistory == 1 && feed.readTime != 0
                                    && !TextUtils.isEmpty(tabId + "")
                                    && !LifeTagsView.loadedTabs.get(tabId + "")) {
                                feed.pinned = true;
                                LifeTagsView.loadedTabs.put(tabId + "", true);
                            }
                            // Maps the server layout to an adapter view type; 100, 111 and 112
                            // share type 11, and a layout not listed is skipped by continue and
                            // never added.
                            switch (feed.layout) {
                                case 100:
                                case 111:
                                case 112:
                                    listItem.type = 11;
                                    break;
                                case 101:
                                    listItem.type = 7;
                                    break;
                                case 102:
                                    listItem.type = 8;
                                    break;
                                case 105:
                                    listItem.type = 9;
                                    // Layout 105 rows also take a count from the local calendar
                                    // database.
                                    applyLocalCount(feed);
                                    break;
                                case 114:
                                    listItem.type = 17;
                                    break;
                                case 115:
                                    listItem.type = 15;
                                    break;
                                case 116:
                                    listItem.type = 10;
                                    break;
                                case 117:
                                    listItem.type = 18;
                                    break;
                                default:
                                    continue;
                            }
                            if (feed.actionType.equals("gdt")) {
                                datas.add(listItem);
                            } else {
                                datas.add(listItem);
                            }
                        }
                    }
                    // page at parse time decides the message: page 1 replaces the rows and any
                    // later page appends them.
                    if (page == 1) {
                        messageHandler.obtainMessage(msgFirstPage, datas).sendToTarget();
                    } else {
                        messageHandler.obtainMessage(msgNextPage, datas).sendToTarget();
                    }
                } else {
                    messageHandler.obtainMessage(msgLoadFailed).sendToTarget();
                }
            } else {
                messageHandler.obtainMessage(msgLoadFailed).sendToTarget();
            }
        } else {
            messageHandler.obtainMessage(msgLoadFailed).sendToTarget();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == noDataLayout) {
            if (!isToolsTab) {
                loadingView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                reloadFirstPage();
            }
        }
    }

    /**
     * Reports exposure for the band from the status bar height plus 86 dp down to the screen
     * height; any exception is printed and ignored so scrolling is not interrupted.
     */
    protected void preloadImages() {
        try {
            int top = UiUtils.getStatusBarHeight(activity) + UiUtils.dipToPx(activity, 86f);
            int bottom = AppPaths.screenHeight;
            ExposureUtils.reportExposure(recyclerView, top, bottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a count in the calendar database by the feed's itemId and stores it in cacheTime
     * only when positive; otherwise the parsed cacheTime is kept.
     */
    private void applyLocalCount(FeedItem feed) {
        CalendarDatabase database = CalendarDatabase.getInstance(activity);
        int count = database.getEventIdByOtherData(feed.itemId + "");
        if (count > 0) {
            feed.cacheTime = count;
        }
    }

    /**
     * Built in a field initializer with the no-argument Handler constructor, so messages run on
     * the looper of the thread that created the fragment, where the views are touched.
     */
    protected class TabHandler extends Handler {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean isInsertTopic;
            switch (msg.what) {
                case msgFirstPage:
                    searchText = "";
                    loadingView.setVisibility(View.GONE);
                    isInsertTopic = true;
                    // After a search or refresh, the header shows incrementBy and the rows are
                    // replaced only if it is positive; with incrby 0 the old rows stay. A pending
                    // header hide is dropped and rescheduled 1500 ms out, so repeated refreshes
                    // restart the timer.
                    if (refreshRequested) {
                        refreshRequested = false;
                        isInsertTopic = incrementBy > 0;
                        adapter.updateHeaderText(incrementBy);
                        if (hasMessages(msgToolsRefresh)) {
                            removeMessages(msgToolsRefresh);
                        }
                        sendEmptyMessageDelayed(msgToolsRefresh, 1500);
                    }

                    if (isInsertTopic) {
                        ArrayList<ListItem> data = (ArrayList<ListItem>) msg.obj;
                        items.clear();
                        items.addAll(data);
                        if (items.size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                            // The footer is shown only while the server reports more pages.
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                            if (hasMore == 1) {
                                adapter.setFooterVisibility(View.VISIBLE);
                            } else {
                                adapter.setFooterVisibility(View.GONE);
                            }
                        } else {
                            noDataText.setText(ApplicationManager.appContext.getString(R.string.noData));
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    // Reports exposure 500 ms after the first page, once the rows have been laid
                    // out.
                    sendEmptyMessageDelayed(msgScrollCheck, 500);
                    break;

                // Later pages are appended to the existing rows.
                case msgNextPage:
                    ArrayList<ListItem> data = (ArrayList<ListItem>) msg.obj;
                    items.addAll(data);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    if (hasMore == 1) {
                        adapter.setFooterVisibility(View.VISIBLE);
                    } else {
                        adapter.setFooterVisibility(View.GONE);
                    }
                    loadingView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.GONE);
                    break;

                case msgToolsRefresh:
                    // Hides the refresh header that msgFirstPage showed 1500 ms earlier.
                    adapter.hideHeader();
                    break;

                // Tools rows replace items, and the footer stays hidden since this list has no
                // further pages.
                case msgRemote:
                    data = (ArrayList<ListItem>) msg.obj;
                    items.clear();
                    items.addAll(data);
                    loadingView.setVisibility(View.GONE);
                    if (items.size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        adapter.setFooterVisibility(View.GONE);
                    } else {
                        noDataText.setText(ApplicationManager.appContext.getString(R.string.noData));
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    sendEmptyMessageDelayed(msgScrollCheck, 500);
                    break;

                // Used for tab -200, which shows the failure text without loading anything.
                case msgSearch:
                    loadingView.setVisibility(View.GONE);
                    noDataText.setText(ApplicationManager.appContext.getString(R.string.getDataFailed2));
                    noDataLayout.setVisibility(View.VISIBLE);
                    break;

                // With rows on screen a failure shows a toast and steps page back, so a failed
                // page 3 becomes 2 and the next scroll asks for 3 again; with none it shows the
                // failure text. refreshRequested is cleared so the next first page is not treated
                // as a refresh.
                case msgLoadFailed:
                    loadingView.setVisibility(View.GONE);
                    refreshRequested = false;
                    if (items.size() > 0) {
                        UiUtils.showToast(activity, ApplicationManager.appContext.getString(R.string.load_failed));
                        noDataLayout.setVisibility(View.GONE);
                        if (page > 1) {
                            page--;
                        }
                    } else {
                        noDataText.setText(ApplicationManager.appContext.getString(R.string.getDataFailed2));
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                case msgScrollCheck:
                    preloadImages();
                    break;
            }
        }
    }

    /**
     * Always fetches from page 1, which makes parseResponse replace the rows.
     */
    private void reloadFirstPage() {
        page = 1;
        requestPage(page);
    }

    /**
     * A refresh is a search with empty text, which also drops any earlier search text from the
     * next request.
     */
    public void refresh() {
        search("");
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Ignored while a request runs; tools tabs only post NoteItem after 200 ms, while other tabs
     * mark a refresh, store the text and reload page 1 after 20 ms. Any exception, such as a call
     * before the views exist, is printed and ignored.
     */
    public void search(String text) {
        try {
            if (!isLoading) {
                recyclerView.scrollToPosition(0);
                if (isToolsTab) {
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new NoteItem());
                        }
                    }, 200);
                } else {
                    refreshRequested = true;
                    searchText = text;
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloadFirstPage();
                        }
                    }, 20);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Under EventBus's onEvent naming this runs on the posting thread. Only events whose url
     * equals cacheKey apply, and the position must be within range; for a tools tab the row is
     * removed from toolsList and from items.
     */
    public void onEvent(ReadSource event) {
        if (event.url.equals(cacheKey)) {
            if (isToolsTab) {
                if (toolsList != null && event.position > -1 && toolsList.size() > event.position) {
                    toolsList.remove(event.position);
                    if (toolsList.size() <= 0) {
                        noDataText.setText(ApplicationManager.appContext.getString(R.string.noData));
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (event.position > -1 && items.size() > event.position) {
                items.remove(event.position);
                adapter.notifyDataSetChanged();
                UiUtils.showToast(activity, R.string.str_del_item_toast);
            }
        }
    }

    /**
     * Runs on the main thread; only type 1 events with a positive postId apply, and only the first
     * row with that postId is updated before the adapter is refreshed.
     */
    public void onEventMainThread(ItemUpdateEvent event) {
        try {
            if (event != null && event.postId > 0) {
                if (event.type == 1) {
                    int size = items.size();
                    for (int i = 0; i < size; i++) {
                        FeedItem feed = (FeedItem) items.get(i).data;
                        if (feed.postId == event.postId) {
                            feed.isLike = event.isLike;
                            feed.likeCount = event.likeCount;
                            feed.unlikeCount = event.unlikeCount;
                            feed.commentCount = event.commentCount;
                            feed.collectCount = event.collectCount;
                            feed.isCollect = event.isCollect;
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery to this fragment, matching the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * May be null; both scroll callbacks check it before each use.
     */
    public void setScrollCallback(OnPageListener scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

}
