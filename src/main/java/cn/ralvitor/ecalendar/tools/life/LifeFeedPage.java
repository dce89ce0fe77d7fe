/*
 * Builds one ViewPager page that shows a feed of posts and ad rows under a header holding topics,
 * pinned posts and an optional banner. fetchData works on a background thread: it may first post
 * banner or cached rows, then requests a page from the server, caches page 1, and parses the reply
 * with parseItems. Results reach the views only as Handler messages, which replace or extend the
 * shared items list and refresh the adapter. parseItems writes the paging fields (currentPage,
 * hasNext, lastTimeline), and the scroll listener reads them to decide when to ask for the next
 * page. The owner calls onShow and onHide as the page changes visibility, and onDestroy to stop
 * EventBus delivery of post, follow and sync events.
 */
package cn.ralvitor.ecalendar.tools.life;

import de.greenrobot.event.EventBus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AdItem;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.ClickGuard;
import cn.ralvitor.ecalendar.common.CryptoUtil;
import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETListView;
import cn.ralvitor.ecalendar.common.device.AppInfo;
import cn.ralvitor.ecalendar.eventbus.life.PostUpdateEvent;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.sync.model.SyncRequestId;
import cn.ralvitor.ecalendar.tools.life.bean.PostBean;
import cn.ralvitor.ecalendar.tools.life.bean.pure.TopicItem;
import cn.ralvitor.ecalendar.tools.life.focus.FocusEvent;
import cn.ralvitor.ecalendar.tools.life.topic.TopicAdapter;
import cn.psea.sdk.PeacockManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生活圈 - 社区热门 feed 流子页面
 */
public class LifeFeedPage {
    private Activity activity;
    private View rootView;
    private ViewPager viewPager;
    private LifeFragment.OnPageRefreshListener pageListener;

    private ETListView feedList;
    private LinearLayout noDataLayout;
    private LoadingView loadingView;
    private ImageView backTopButton;
    private LoadingViewBottom bottomLoading;

    private LifeHeaderView topicPanel;
    private LifeHeadView bannerView;
    private TopicAdapter adapter;

    private CalendarSettings settings;
    private SyncSettings account;

    /**
     * Key under which the raw page-1 response is stored in HistoryCacheManager. It is read back so
     * rows can be shown before the network reply arrives.
     */
    private String cacheKey = "shequ_hot_list";
    /**
     * Rows shown by the adapter. Ad rows are AdItem objects and posts are PostBean objects. This
     * same list object is handed to the adapter and is changed in place by the handler and the
     * event callbacks.
     */
    private ArrayList<Object> items = new ArrayList<Object>();

    /**
     * Header-panel data, replaced whole by msgTopics. msgEmpty also checks it to decide whether
     * the page counts as empty.
     */
    public ArrayList<TopicItem> topics = new ArrayList<TopicItem>();
    public ArrayList<PostBean> topItems = new ArrayList<PostBean>();

    /**
     * Set to 1 when the last parsed page reported more pages. The scroll trigger and footer
     * visibility test for exactly 1, so any other value means no more pages.
     */
    private int hasNext = 0;
    /**
     * True while a fetch thread is running. The scroll listener starts no next-page fetch while it
     * is set.
     */
    private boolean loading = false;
    /**
     * Server timestamp from the last parsed page, sent back as last_timeline. A page-1 request
     * resets it to 0.
     */
    private long lastTimeline = 0L;
    /**
     * Page number the server reported last. The next-page request asks for currentPage + 1.
     */
    private int currentPage;

    /**
     * Written on every scroll callback in list positions, header views included. lastVisibleItem
     * is one past the last visible position: first 3 with 5 rows visible gives 8.
     */
    private int firstVisibleItem = 0;
    private int lastVisibleItem = 0;

    /**
     * Both stay empty strings if AppInfo throws in the constructor, and are then sent as empty
     * request parameters.
     */
    private String localSvcVersion = "";
    private String channel = "";

    // Lazy loading
    private boolean dataRequested = false;
    /**
     * Set by onShow and onHide. While true, a matching FocusEvent changes the rows but posts no
     * adapter refresh.
     */
    public boolean visible = false;

    protected PeacockManager peacock;

    /**
     * Message codes for handler; each what value selects one case in handleMessage.
     */
    private final int msgRefresh = 1;
    private final int msgAppend = 2;
    private final int msgEmpty = 3;
    private final int msgNotifyItems = 4;
    private final int msgBanner = 6;
    private final int msgCheckScroll = 7;
    private final int msgTopics = 8;

    /**
     * Inflates the page, registers for EventBus events and builds the list with its headers. The
     * first fetch runs here only when loadOnCreate is set. Otherwise it waits for onShow, which
     * goes through ensureLoaded.
     */
    public LifeFeedPage(Activity activity, ViewPager viewPager, LifeFragment.OnPageRefreshListener pageListener, boolean loadOnCreate) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.pageListener = pageListener;
        rootView = activity.getLayoutInflater().inflate(R.layout.life_fragment_view1, null);

        settings = CalendarSettings.getInstance(activity);
        account = SyncSettings.getInstance(activity);
        peacock = PeacockManager.getInstance(this.activity.getApplicationContext(), AppPaths.EXIT_PAGE_DIR);

        // Failures reading version or channel are ignored, so construction goes on with empty
        // values.
        try {
            localSvcVersion = new AppInfo(activity).getVersionCode() + "";
            channel = AppInfo.getChannel(activity);
        } catch (Exception e) {
        }

        // Must be paired with onDestroy's unregister. EventBus finds the onEvent and
        // onEventMainThread methods below by their names.
        EventBus.getDefault().register(this);
        initViews();

        if (loadOnCreate) {
            dataRequested = true;
            fetchData(1, false);
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * One-shot guard: through this path the first page load starts at most once. refresh and
     * SyncRequestId still fetch regardless of the flag.
     */
    private void ensureLoaded() {
        if (!dataRequested) {
            dataRequested = true;
            fetchData(1, false);
        }
    }

    /**
     * Binds the views, wires scroll and click handling, and adds two list headers: a 1-pixel
     * spacer, then the topic panel that contains the banner.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initViews() {
        feedList = (ETListView) rootView.findViewById(R.id.listView1);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_nodata);
        loadingView = (LoadingView) rootView.findViewById(R.id.loadingView1);
        backTopButton = (ImageView) rootView.findViewById(R.id.imageView_backTop);
        backTopButton.setOnClickListener(scrollTopListener);
        feedList.setOnItemClickListener(itemClickListener);

        // Footer created hidden. It is added to the list only when msgRefresh sees hasNext == 1.
        // Its click goes to scrollTopListener, which acts only for backTopButton, so tapping the
        // footer does nothing.
        bottomLoading = new LoadingViewBottom(activity);
        bottomLoading.setDialogVisibility(View.GONE);
        bottomLoading.setOnClickListener(scrollTopListener);

        feedList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Everything here waits until scrolling stops: the exposure report, the next-page
                // check and the back-to-top toggle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    adjustListOffset();
                    // lastVisibleItem counts header positions but items.size() does not, so this
                    // fires a little before the true end. With 20 items at positions 2–21, a first
                    // visible of 12 with 8 rows gives 20 >= 20. The fetch then starts while the
                    // last two items are still below the screen.
                    if (lastVisibleItem >= items.size() && hasNext == 1 && !loading) {
                        bottomLoading.setDialogVisibility(View.VISIBLE);
                        fetchData(currentPage + 1, true);
                    }
                    // The back-to-top button appears once more than five list positions, headers
                    // included, have scrolled off the top.
                    if (firstVisibleItem > 5) {
                        backTopButton.setVisibility(View.VISIBLE);
                    } else {
                        backTopButton.setVisibility(View.GONE);
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalItem) {
                firstVisibleItem = firstVisible;
                lastVisibleItem = firstVisible + visibleCount;
            }
        });
        // Each up or down swipe is logged as a "scr-swipe" event. orient is 4 when scrollState is
        // 0 and 3 otherwise.
        feedList.setOnUpDownScrollListener(new ETBaseListView.OnUpDownScrollListener() {

            @Override
            public void onUpDownScroll(int scrollState) {
                JSONObject eobj = new JSONObject();
                try {
                    eobj.put("path", "cn.ralvitor.ecalendar.tools.life.LifeFragmentView1");
                    eobj.put("orient", scrollState == 0 ? 4 : 3);
                    eobj.put("components", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UiUtils.log("peacock---->args:" + eobj);
                PeacockManager.getInstance(activity, AppPaths.EXIT_PAGE_DIR).onEvent(activity, "scr-swipe", eobj);
            }

        });
        // Software rendering is forced only from API 11 up to API 17 inclusive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            feedList.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Header
        TextView headerSpace = new TextView(activity);
        // The spacer is the first header, so getHeaderViewsCount() is 2 once the topic panel is
        // added. Click handling subtracts this count.
        headerSpace.setHeight(1);
        feedList.addHeaderView(headerSpace);
        topicPanel = new LifeHeaderView(activity);
        bannerView = new LifeHeadView(activity, peacock);
        // The banner stays hidden until a msgBanner message loads items into it.
        bannerView.bindListView(viewPager, feedList);
        bannerView.getHeadView().setVisibility(View.GONE);
        // The banner sits inside the topic panel, so only the panel view is a list header.
        topicPanel.addBanner(bannerView.getHeadView());
        feedList.addHeaderView(topicPanel.getView());
    }

    public ListView getFeedList() {
        return feedList;
    }

    /**
     * Passes true, which in fetchData skips the cached response and reads the banner from the
     * network.
     */
    public void refresh() {
        fetchData(1, true);
    }

    /**
     * Starts a worker thread for one page. hasCache == false reads the banner through
     * getCommonADJSONData and shows the cached page-1 response first. hasCache == true loads the
     * banner with getCommonADJSONDataNet and reads no cache. Both then request the page from
     * ApiUrls.hotUrl and post msgRefresh, msgAppend or msgEmpty.
     */
    private void fetchData(final int page, final boolean hasCache) {
        loading = true;
        new Thread() {
            public void run() {
                // The flag is set before start(), so a scroll event arriving before the worker
                // runs sees true and starts no second fetch. The flag is cleared at
                // the end even if an exception is thrown, so paging can resume.
                loading = true;
                String json = "";
                try {
                    // The cache is read for any page number on this path. Only page 1 is ever
                    // stored, so this always shows page-1 rows.
                    if (!hasCache) {
                        if (page < 2) {
                            String bannerJson = peacock.getCommonADJSONData(activity.getApplicationContext(), 20, "wnl_top_banner");
                            if (!TextUtils.isEmpty(bannerJson)) {
                                Message msg = handler.obtainMessage();
                                msg.what = msgBanner;
                                msg.obj = bannerJson;
                                handler.sendMessage(msg);
                            }
                        }
                        Cursor c = HistoryCacheManager.getInstance(activity).queryHistory(cacheKey);
                        if (c != null) {
                            if (c.moveToFirst()) {
                                // Column 2 of the history row is read as the stored response text.
                                json = c.getString(2);
                            }
                            c.close();
                        }
                        if (!TextUtils.isEmpty(json)) {
                            // Parsing the cache also sets the paging fields and posts the cached
                            // topics. The network reply parsed later overwrites both.
                            ArrayList<Object> cacheItems = parseItems(json, page <= 1);
                            if (cacheItems.size() > 0) {
                                Message msg = handler.obtainMessage();
                                msg.what = msgRefresh;
                                msg.obj = cacheItems;
                                // arg1 0 marks cached rows. msgRefresh then schedules no exposure
                                // check for them.
                                msg.arg1 = 0;
                                handler.sendMessage(msg);
                            }
                        }
                    } else {
                        if (page < 2) {
                            String bannerJson = peacock.getCommonADJSONDataNet(activity, 20);
                            if (!TextUtils.isEmpty(bannerJson)) {
                                Message msg = handler.obtainMessage();
                                msg.what = msgBanner;
                                msg.obj = bannerJson;
                                handler.sendMessage(msg);
                            }
                        }
                    }

                    // auth_token is the CryptoUtil encoding of a JSON object holding the account
                    // password, the platform string and the device id.
                    JSONObject accountjson = new JSONObject();
                    accountjson.put("acctk", account.getPassword());
                    accountjson.put("up", "ANDROID");
                    accountjson.put("device", account.getDeviceId());
                    String authToken = CryptoUtil.encode(accountjson.toString().getBytes());
                    // devid is the MD5 of IMEI, MAC address and IMSI concatenated in that order.
                    String deviceId = UiUtils.md5((settings.getImei() + settings.getMacAddress() + settings.getImsi()).getBytes());
                    JSONObject location = settings.getLocationJson();

                    // Page 1 always goes out with last_timeline 0. Later pages send the timestamp
                    // that parseItems stored from the previous reply.
                    if (page < 2) {
                        lastTimeline = 0L;
                    }

                    Hashtable<String, String> params = new Hashtable<String, String>();
                    params.put("app_key", "YOUR_APP_KEY");
                    params.put("app_ts", System.currentTimeMillis() + "");
                    params.put("devid", deviceId);
                    params.put("local_svc_version", localSvcVersion);
                    params.put("auth_token", authToken);
                    params.put("uid", account.getAccount());
                    params.put("lat", location.optString("lat", ""));
                    params.put("lon", location.optString("lon", ""));
                    params.put("citykey", location.optString("cityKey2", ""));
                    params.put("last_timeline", lastTimeline + "");
                    params.put("page", page + "");
                    params.put("channel", channel);
                    params.put("locale", UiUtils.getLocale());
                    params.put("vercode", new AppInfo(activity).getVersionCode() + "");
                    // The common parameters must be added before app_sign. The signature is built
                    // over the map as it stands, so entries added afterwards would not be covered.
                    HttpRequestManager.addCommonParams(ApplicationManager.appContext, (Map) params);
                    params.put("app_sign", UiUtils.buildSign(params));

                    json = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.hotUrl, params);

                    // Only page 1 is cached, so the stored response is always the top of the feed.
                    if (page == 1 && !TextUtils.isEmpty(json)) {
                        HistoryCacheManager.getInstance(activity).saveHistory(cacheKey, json, System.currentTimeMillis());
                    }

                    // Stays 0 when the reply is empty, and msgEmpty treats 0 as a failure and
                    // shows the toast.
                    int resultStatus = 0;
                    ArrayList<Object> list = new ArrayList<Object>();
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject root = new JSONObject(json);
                        resultStatus = root.optInt("status", 0);
                        list = parseItems(json, page <= 1);
                    }

                    // A status-1000 reply with no rows sends arg1 1000, and no toast appears. An
                    // empty reply sends 0, and the toast is shown.
                    if (list.size() < 1) {
                        Message msg = handler.obtainMessage();
                        msg.what = msgEmpty;
                        msg.arg1 = resultStatus;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage();
                        // Page 1 replaces the list and later pages append. arg1 1 marks network
                        // rows, so msgRefresh schedules an exposure check.
                        msg.what = page == 1 ? msgRefresh : msgAppend;
                        msg.obj = list;
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a JSON parse failure, ends in msgEmpty with arg1 0,
                    // so the failure toast appears.
                    handler.sendEmptyMessage(msgEmpty);
                }
                loading = false;
            }
        }.start();
    }

    /**
     * Parses a feed response into list rows. As a side effect, this also updates the paging
     * fields and, when parseMeta is set, posts new topic and pinned lists that the UI thread swaps
     * in. It runs on the worker thread. Parse errors are swallowed and return whatever rows were
     * built so far.
     */
    private ArrayList<Object> parseItems(String json, boolean parseMeta) {
        ArrayList<Object> list = new ArrayList<Object>();
        try {
            JSONObject root = new JSONObject(json);
            JSONObject data = root.optJSONObject("data");
            // Rows come only from a status of 1000 with a data object. Otherwise the list is empty
            // and the paging fields keep their old values.
            if (root.optInt("status") == 1000 && data != null) {
                JSONObject post = data.optJSONObject("post");
                JSONArray postArray = null;

                if (post != null) {
                    postArray = post.optJSONArray("data");
                    // Missing keys fall back to page 1, hasNext 0 (no more pages) and timestamp 0.
                    currentPage = post.optInt("page", 1);
                    hasNext = post.optInt("hasNext", 0);
                    lastTimeline = post.optLong("timestamp", 0L);
                }

                if (postArray != null) {
                    for (int i = 0; i < postArray.length(); i++) {
                        JSONObject itemJson = postArray.getJSONObject(i);
                        AdItem item = new AdItem();
                        String type = itemJson.optString("type", "");
                        // The first sdk_type entry goes to sdkType and the rest are comma-joined
                        // into extraSdkTypes: ["a","b","c"] gives "a" and "b,c". If the key holds
                        // no array, extraSdkTypes is "" and sdkType is left unchanged.
                        if (itemJson.has("sdk_type")) {
                            item.extraSdkTypes = "";
                            JSONArray sdks = itemJson.optJSONArray("sdk_type");
                            if (sdks != null) {
                                for (int j = 0; j < sdks.length(); j++) {
                                    if (j == 0) {
                                        item.sdkType = sdks.optString(j, "");
                                    } else {
                                        item.extraSdkTypes += sdks.optString(j, "");
                                        if (j != sdks.length() - 1) {
                                            item.extraSdkTypes += ",";
                                        }
                                    }
                                }
                            }
                        }
                        // Rows of type "GUANGDIANTONG" stay AdItem objects carrying id and
                        // callbackData. Every other row must parse as a PostBean or it is dropped.
                        if (type.equals("GUANGDIANTONG")) {
                            item.id = itemJson.optInt("id", 0);
                            item.callbackData = itemJson.optString("callbackData", "");
                        } else {
                            item.post = PostBean.fromJson(itemJson);
                            if (item.post == null) continue;
                        }
                        // Posts are added as the PostBean itself, and the AdItem wrapper is
                        // discarded. Only ad rows stay AdItem.
                        if (item.post == null) {
                            list.add(item);
                        } else {
                            list.add(item.post);
                        }
                    }
                }

                if (parseMeta) {
                    // The lists are replaced whole. A page-1 response without topics therefore
                    // empties the header panel.
                    final ArrayList<TopicItem> newTopics = new ArrayList<TopicItem>();
                    final ArrayList<PostBean> newTopItems = new ArrayList<PostBean>();
                    JSONArray topicArray = data.optJSONArray("topic");
                    if (topicArray != null) {
                        for (int i = 0; i < topicArray.length(); i++) {
                            JSONObject topicJson = topicArray.getJSONObject(i);
                            TopicItem item = new TopicItem();
                            item.id = topicJson.optInt("id", 0);
                            item.cover = topicJson.optString("cover", "");
                            item.name = topicJson.optString("name", "");
                            item.foucusNum = topicJson.optInt("foucusNum", 0);
                            item.abst = topicJson.optString("abst", "");
                            // content_model fields are copied only when the object is present.
                            // Otherwise the TopicItem keeps its own default content_model.
                            JSONObject cm = topicJson.optJSONObject("content_model");
                            if (cm != null) {
                                item.content_model.id = cm.optString("id", "");
                                item.content_model.project = cm.optString("project", "");
                                item.content_model.md = cm.optString("md", "");
                                item.content_model.table = cm.optString("table", "");
                            }
                            newTopics.add(item);
                        }
                    }

                    JSONArray topArray = data.optJSONArray("top");
                    if (topArray != null) {
                        for (int i = 0; i < topArray.length(); i++) {
                            PostBean topPost = PostBean.fromJson(topArray.getJSONObject(i));
                            // Pinned entries that fail to parse are skipped, so newTopItems may
                            // hold fewer entries than topArray.
                            if (topPost != null) newTopItems.add(topPost);
                        }
                    }
                    // The array order, topics then pinned posts, is what msgTopics unpacks. The
                    // message is queued before fetchData sends its list message to the same
                    // handler, so the header updates first.
                    handler.obtainMessage(msgTopics, new Object[]{newTopics, newTopItems}).sendToTarget();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The adapter is created once over items and set on the list. Later calls pass items to it
     * again through setItems.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new TopicAdapter(activity, ApplicationManager.appContext, items, "", 0);
            adapter.setShowHeader(true);
            feedList.setAdapter(adapter);
        } else {
            adapter.setItems(items);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgRefresh:
                    try {
                        ArrayList<Object> list = (ArrayList<Object>) msg.obj;
                        // The list is rebuilt in place, so the adapter keeps the same list object.
                        items.clear();
                        items.addAll(list);
                        updateAdapter();
                        if (pageListener != null) pageListener.onPageRefresh(0);
                        // The footer is added at most once and never removed here. Afterwards only
                        // its loading indicator is shown or hidden.
                        if (hasNext == 1 && feedList.getFooterViewsCount() < 1) {
                            feedList.addFooterView(bottomLoading);
                        }
                        bottomLoading.setDialogVisibility(hasNext == 1 ? View.VISIBLE : View.GONE);
                        loadingView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.GONE);
                        if (msg.arg1 == 1) {
                            // Removing a pending check first means a quick run of refreshes yields
                            // one exposure report, 100 ms after the last.
                            if (handler.hasMessages(msgCheckScroll)) {
                                handler.removeMessages(msgCheckScroll);
                            }
                            handler.sendEmptyMessageDelayed(msgCheckScroll, 100);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case msgAppend:
                    try {
                        ArrayList<Object> newItems = (ArrayList<Object>) msg.obj;
                        // Appended rows keep the existing positions, so the scroll position is
                        // unchanged.
                        items.addAll(newItems);
                        updateAdapter();
                        bottomLoading.setDialogVisibility(hasNext == 1 ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case msgEmpty:
                    // 1000 means the server answered normally but sent no rows. Every other
                    // status, including 0 from a failure, shows the failure toast.
                    if (msg.arg1 != 1000) {
                        UiUtils.showToast(activity, "加载失败，请检查网络后重试");
                    }
                    if (pageListener != null) pageListener.onPageRefresh(0);
                    // Still called here, so the adapter exists even when the very first load is
                    // empty.
                    updateAdapter();
                    loadingView.setVisibility(View.GONE);
                    // The no-data layout shows only when the feed rows, topics and pinned posts
                    // are all empty.
                    if (items.size() <= 0 && topics.size() == 0 && topItems.size() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                    }
                    bottomLoading.setDialogVisibility(View.GONE);
                    break;
                case msgNotifyItems:
                    updateAdapter();
                    break;
                case msgBanner:
                    try {
                        String bannerJson = (String) msg.obj;
                        bannerView.loadData(bannerJson);
                        // The banner header is shown only when loadData produced at least one
                        // item.
                        if (bannerView.hasItems()) {
                            bannerView.getHeadView().setVisibility(View.VISIBLE);
                        } else {
                            bannerView.getHeadView().setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case msgCheckScroll:
                    adjustListOffset();
                    break;
                case msgTopics:
                    // Unpacked in the order parseItems built the array: index 0 holds topics,
                    // index 1 holds pinned posts.
                    Object[] meta = (Object[]) msg.obj;
                    topics.clear();
                    topics.addAll((ArrayList<TopicItem>) meta[0]);
                    topItems.clear();
                    topItems.addAll((ArrayList<PostBean>) meta[1]);
                    topicPanel.setData(topics, topItems);
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
            // Clicks that ClickGuard marks as repeated are dropped before any lookup.
            if (ClickGuard.isDoubleClick()) {
                return;
            }
            // Converts a list position to an items index. With two headers, position 2 becomes
            // index 0. Header and footer clicks give an out-of-range index and return.
            int index = i - feedList.getHeaderViewsCount();
            if (index < 0 || index >= items.size()) return;
            Object o = items.get(index);
            if (o instanceof PostBean) {
                PostBean bean = (PostBean) o;
                // Forbidden posts do not open the detail page, and ad rows fall through without
                // any action.
                if (bean.forbidden) return;
                // The row view must contain an ETADLayout with id linear. Its click is tracked
                // before the detail page starts.
                ETADLayout linear = (ETADLayout) view.findViewById(R.id.linear);
                linear.trackClick();
                Intent intent = new Intent(activity, LifeDetailsActivity.class);
                intent.putExtra("isFromLifeCircle", true);
                intent.putExtra("tid", bean.postId + "");
                // The detail page receives the post id as a string along with the post's raw JSON.
                intent.putExtra("objstring", bean.rawJson.toString());
                intent.putExtra("isForbiden", bean.forbidden);
                activity.startActivity(intent);
            }
        }
    };

    private View.OnClickListener scrollTopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only for the back-to-top button. On API 21 and later it uses
            // setSelectionFromTop(0, 0), and on older versions setSelection(0).
            if (v == backTopButton) {
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    feedList.setSelectionFromTop(0, 0);
                } else {
                    feedList.setSelection(0);
                }
                backTopButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Applies an update from another screen to the first row with the same postId. Type 1 copies
     * counts and like, collect and praise state, then calls saveToJson. Type 2 removes the row.
     * Other types and non-positive ids are ignored.
     */
    public void onEvent(PostUpdateEvent event) {
        if (event == null || event.postId <= 0) return;
        switch (event.type) {
            case 1: {
                int count = items.size();
                for (int j = 0; j < count; j++) {
                    Object o = items.get(j);
                    if (o instanceof PostBean) {
                        PostBean post = (PostBean) o;
                        if (post.postId == event.postId) {
                            post.likeState = event.likeState;
                            post.unlikeState = event.unlikeState;
                            post.likeCount = event.likeCount;
                            post.unlikeCount = event.unlikeCount;
                            post.commentCount = event.commentCount;
                            post.collectNum = event.collectNum;
                            post.isCollect = event.isCollect;
                            post.praiseList = event.praiseList;
                            post.saveToJson();
                            // The break stops at the first match. The refresh goes through the
                            // handler so the adapter is updated on its thread.
                            handler.sendEmptyMessage(msgNotifyItems);
                            break;
                        }
                    }
                }
                break;
            }
            case 2: {
                int count = items.size();
                for (int i2 = 0; i2 < count; i2++) {
                    Object o = items.get(i2);
                    if (o instanceof PostBean && ((PostBean) o).postId == event.postId) {
                        // Removing shifts later indices, which is harmless because the loop breaks
                        // right after.
                        items.remove(i2);
                        handler.sendEmptyMessage(msgNotifyItems);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Applies a follow-state change to every post whose userKey equals the event tag, not just the
     * first. No refresh is posted when the tag is empty, nothing matched, or the page is visible.
     */
    public void onEvent(FocusEvent event) {
        if (event == null || TextUtils.isEmpty(event.tag)) return;
        int count = items.size();
        boolean matchcount = false;
        for (int i = 0; i < count; i++) {
            Object o = items.get(i);
            if (o instanceof PostBean) {
                PostBean user = (PostBean) o;
                if (user.userKey.equals(event.tag)) {
                    user.setUserStatus(event.kind);
                    matchcount = true;
                }
            }
        }
        if (this.visible) {
            MLog.e("当前已经在listView里面操作了，不要再刷新了");
        } else {
            if (matchcount) handler.sendEmptyMessage(msgNotifyItems);
        }
    }

    /**
     * onEventMainThread makes EventBus deliver this on the main thread. A sync event reloads page
     * 1 through the cached path even when data is already shown.
     */
    public void onEventMainThread(SyncRequestId event) {
        fetchData(1, false);
    }

    /**
     * Marks the page visible and starts the deferred first load if it has not run. It calls
     * stopBanner while the banner is shown and schedules one exposure check 500 ms later,
     * replacing any pending check.
     */
    public void onShow() {
        this.visible = true;
        ensureLoaded();
        if (bannerView.getHeadView().getVisibility() == View.VISIBLE) {
            bannerView.stopBanner();
        }
        PeacockEventLogger.logEvent("page_view", -1, 7, 0, "", "");
        if (handler.hasMessages(msgCheckScroll)) handler.removeMessages(msgCheckScroll);
        handler.sendEmptyMessageDelayed(msgCheckScroll, 500);
    }

    /**
     * Marks the page hidden, calls startBanner while the banner is shown, and calls onPause on the
     * PeacockManager.
     */
    public void onHide() {
        this.visible = false;
        if (bannerView.getHeadView().getVisibility() == View.VISIBLE) {
            bannerView.startBanner();
        }
        if (peacock != null) peacock.onPause();
    }

    /**
     * Stops EventBus delivery. It must be called before the page is dropped, because registration
     * in the constructor keeps a reference to this page.
     */
    public void onDestroy() {
        this.visible = false;
        EventBus.getDefault().unregister(this);
    }

    public void notifyDataChanged() {
        updateAdapter();
    }

    /**
     * Reports which rows are on screen. The top inset is the status bar height plus 86 dp, and
     * screenHeight is passed as the bottom value. It runs when scrolling stops and after the
     * delayed check messages, and any exception is only printed.
     */
    public void adjustListOffset() {
        try {
            int titleHeight = UiUtils.getStatusBarHeight(activity) + UiUtils.dipToPx(activity, 86f);
            int paddingBottom = AppPaths.screenHeight;
            ExposureUtils.reportExposure(feedList, titleHeight, paddingBottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
