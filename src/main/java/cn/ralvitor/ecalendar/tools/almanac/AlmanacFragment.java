/*
 * Builds and drives one almanac day page inside an EFragmentActivity. The constructor builds
 * everything at once: a day header for the chosen date, ad cards grouped by key prefix, and a news
 * feed. The feed is drawn first from a cached response and then from a signed network request.
 * Both feed sources go through handleZixunResponse, which fills shared fields under the object
 * lock. The UI work is posted to ResultHandler, which copies those fields under the same lock
 * before binding them. The host activity must forward onResume, onPause, onBackPressed and share
 * so that stay time, page events and sharing work.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import com.analytics.agent.AnalyticsTracker;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.CryptoUtil;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.manager.ActivityReleaser;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.astro.ObservableScrollView;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;
import cn.psea.sdk.PeacockManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlmanacFragment {

    private EFragmentActivity activity;
    private PeacockManager peacockManager;
    private View rootView;
    private ObservableScrollView scrollView;
    private FrameLayout almanacContainer;
    private AlmanacDayView header;

    /**
     * Date shown by the header, with month counted from 1. It comes from intent extras when a
     * "year" extra is present, otherwise from today.
     */
    private int year;
    private int month;
    private int date;

    /**
     * Cache of raw responses keyed by name. The feed response is stored under
     * "AlmanacView_Zi_Xun".
     */
    private HistoryCacheManager dbManager;
    private SyncSettings syncManager;
    private CalendarPreferences settings;

    private LinearLayout zixunContainer;
    private LinearLayout hotContainer;
    private LinearLayout bigContainer;

    private AlmanacNewsCardView zixunView;

    /**
     * Set from the "isFromHome" extra. Only when true are stay time accumulated and the return
     * events sent on back press.
     */
    private boolean isFromHome = false;
    /**
     * Feed state written by handleZixunResponse, possibly on the worker thread, and read by the
     * handler. Every access holds the fragment's lock.
     */
    private int hasMore = 1;
    private String tabId = "";
    private ArrayList<FeedItem> zixunList = new ArrayList<FeedItem>();
    /**
     * A LinkedHashMap, so ad groups are laid out in the order their keys first appear in the ad
     * list.
     */
    private LinkedHashMap<String, ArrayList<AdDex24Bean>> hotAdGroups = new LinkedHashMap<String, ArrayList<AdDex24Bean>>();

    /**
     * Milliseconds accumulated over resume/pause pairs. resumeTime holds the elapsedRealtime of
     * the latest onResume.
     */
    private int totalStayTime = 0;
    private long resumeTime;

    /**
     * The whole view tree is inflated and filled here, so getView can be called straight after
     * construction.
     */
    public AlmanacFragment(EFragmentActivity activity) {
        this.activity = activity;
        initViews();
    }

    public View getView() {
        return rootView;
    }

    private void initViews() {
        settings = CalendarPreferences.getInstance(activity);
        peacockManager = PeacockManager.getInstance(activity, AppPaths.EXIT_PAGE_DIR);
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_almanac, null);
        syncManager = SyncSettings.getInstance(activity);
        dbManager = HistoryCacheManager.getInstance(activity.getApplicationContext());
        Calendar c = Calendar.getInstance();
        final int currentYear = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives January as 1, matching the 1-based month
        // passed to loadDate.
        final int currentMonth = c.get(Calendar.MONTH) + 1;
        final int currentDate = c.get(Calendar.DAY_OF_MONTH);
        isFromHome = activity.getIntent().getBooleanExtra("isFromHome", false);
        // Only the presence of "year" is checked. Missing "month" or "date" extras then read as 0
        // through Bundle.getInt.
        if (activity.getIntent().hasExtra("year")) {
            year = activity.getIntent().getExtras().getInt("year");
            month = activity.getIntent().getExtras().getInt("month");
            date = activity.getIntent().getExtras().getInt("date");
        } else {
            year = currentYear;
            month = currentMonth;
            date = currentDate;
        }
        scrollView = (ObservableScrollView) rootView.findViewById(R.id.scrollView);
        // Scroll offsets are ignored. Exposure is recomputed each time the scrolling state
        // changes.
        scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged2(View scrollView, int x, int y, int oldx, int oldy) {
            }

            @Override
            public void onScrollStateChanged(boolean isScrolling, int currentY) {
                updateStickyHeader();
            }
        });
        almanacContainer = (FrameLayout) rootView.findViewById(R.id.ll_almanac_view);
        zixunContainer = (LinearLayout) rootView.findViewById(R.id.ll_huangli_zixun);
        hotContainer = (LinearLayout) rootView.findViewById(R.id.ll_hot);
        bigContainer = (LinearLayout) rootView.findViewById(R.id.ll_big);
        // Sections come first because the feed messages bind into zixunView. The cache is parsed
        // synchronously before the request thread starts, so cached items are parsed ahead of the
        // network response.
        initSections();
        refreshHotAds();
        loadZixunCache();
        requestZixun();
        // Clears any pending refresh so only one exposure report is queued, then runs it 300 ms
        // later without waiting for a scroll.
        if (handler.hasMessages(msgRefreshScroll)) {
            handler.removeMessages(msgRefreshScroll);
        }
        handler.sendEmptyMessageDelayed(msgRefreshScroll, 300);
    }

    /**
     * Works in two passes. The first pass groups ads whose key starts with "hot_" or "big_" by
     * exact key and drops all other keys. The second pass turns each group into a card. For
     * example, keys hot_a, big_b, hot_a give one HotAdCard holding two ads and one
     * AlmanacOneCardView holding one ad.
     */
    private void refreshHotAds() {
        try {
            hotAdGroups.clear();
            // Both containers start hidden and are shown only when a card of their kind is added.
            hotContainer.setVisibility(View.GONE);
            bigContainer.setVisibility(View.GONE);
            String data = peacockManager.getCommonADJSONData(activity, 31, "");
            ActionList adList = ActionList.parseList(data, settings);
            if (adList != null) {
                for (int i = 0; i < adList.items.size(); i++) {
                    AdDex24Bean item = adList.items.get(i);
                    if (item.key.startsWith("hot_") || item.key.startsWith("big_")) {
                        if (hotAdGroups.containsKey(item.key)) {
                            hotAdGroups.get(item.key).add(item);
                        } else {
                            ArrayList<AdDex24Bean> group = new ArrayList<AdDex24Bean>();
                            group.add(item);
                            hotAdGroups.put(item.key, group);
                        }
                    }
                }
                for (Map.Entry<String, ArrayList<AdDex24Bean>> entry : hotAdGroups.entrySet()) {
                    if (entry.getKey().startsWith("hot_")) {
                        ActionList group = new ActionList();
                        group.items.addAll(entry.getValue());
                        hotContainer.setVisibility(View.VISIBLE);
                        HotAdCard hotAdView = new HotAdCard(activity);
                        // The index passed is the card's position in its container, 0 for the
                        // first card and 1 for the next. HotAdCard uses it in its ad position
                        // strings.
                        hotAdView.bindGroup(group, hotContainer.getChildCount());
                        hotContainer.addView(hotAdView.getView());
                    } else if (entry.getKey().startsWith("big_")) {
                        ActionList group = new ActionList();
                        group.items.addAll(entry.getValue());
                        bigContainer.setVisibility(View.VISIBLE);
                        AlmanacOneCardView bigAdView = new AlmanacOneCardView(activity);
                        bigAdView.bindData(group, bigContainer.getChildCount());
                        bigContainer.addView(bigAdView.getCardView());
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a null or unparsable ad list, leaves whatever containers were
            // set visible before it.
            e.printStackTrace();
        }

    }

    public void initSections() {
        header = new AlmanacDayView(activity);
        header.loadDate(year, month, date);
        almanacContainer.addView(header);

        //资讯
        zixunView = new AlmanacNewsCardView(activity);
        zixunContainer.addView(zixunView.getCardView());
    }

    /**
     * Column 2 of the first cached row holds the raw feed response. It is parsed with saveToCache
     * false, so the cache is not rewritten with its own content.
     */
    private void loadZixunCache() {
        Cursor cursor = dbManager.queryHistory("AlmanacView_Zi_Xun");
        if (cursor != null) {
            if (cursor.moveToNext()) {
                handleZixunResponse(cursor.getString(2), false);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Runs on a new thread. The result is handled on that same thread, and only the handler
     * touches views.
     */
    private void requestZixun() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("acctk", syncManager.getPassword());
                    jsonObject.put("up", "ANDROID");
                    jsonObject.put("device", syncManager.getDeviceId());
                    // The token is the CryptoUtil encoding of a small JSON object holding the
                    // account password, the platform and the device id.
                    String auth_token = CryptoUtil.encode(jsonObject.toString().getBytes());
                    PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    String localVersion = pi.versionCode + "";
                    Hashtable<String, String> params = new Hashtable<String, String>();
                    params.put("app_key", "YOUR_APP_KEY");
                    params.put("app_ts", System.currentTimeMillis() + "");
                    params.put("local_svc_version", localVersion);
                    params.put("auth_token", auth_token);
                    params.put("os_version", UiUtils.getOsVersion() + "");
                    params.put("uid", syncManager.getAccount());
                    params.put("platform", "ANDROID");
                    // Falls back to an empty city key when the saved location JSON has no
                    // "cityKey1".
                    params.put("city_key", CalendarSettings.getInstance(activity.getApplicationContext()).getLocationJson().optString("cityKey1", ""));
                    params.put("locale", "zh_CN");
                    // Common parameters are added before signing so the signature covers them.
                    // app_sign is put in after buildSign, so it is not part of its own input.
                    HttpRequestManager.addCommonParams(ApplicationManager.appContext, params);
                    String sign = UiUtils.buildSign(params);
                    params.put("app_sign", sign);
                    String result = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.huangLiFeedUrl, params);
                    handleZixunResponse(result, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Synchronized with the copy block in ResultHandler so the handler never sees a half-filled
     * list. Only status 1000 with a "data" object is used. Any other response posts nothing and
     * leaves the feed container as it is, while a parse exception hides it. A network response is
     * cached before its list is parsed.
     */
    private synchronized void handleZixunResponse(String result, boolean saveToCache) {
        try {
            JSONObject json = new JSONObject(result);
            int status = json.optInt("status");
            if (status == 1000) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    if (saveToCache) {
                        dbManager.saveHistory("AlmanacView_Zi_Xun", result, System.currentTimeMillis());
                    }
                    // The list is cleared before parsing, so each response replaces the previous
                    // items rather than adding to them.
                    zixunList.clear();
                    hasMore = data.optInt("hasMore");
                    tabId = data.optString("tab_id", "");
                    JSONArray array = data.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.optJSONObject(i);
                            FeedItem item = new FeedItem();
                            item.parseJson(o);
                            item.closeEnable = 0;
                            // Items are kept by layout, and each kept layout gets a fixed
                            // priority. For example, layouts 100, 101 and 105 give priorities 11
                            // and 7, and the item with layout 105 is dropped.
                            switch (item.layout) {
                                case 100:
                                case 111:
                                case 112:
                                    item.priority = 11;
                                    break;
                                case 101:
                                    item.priority = 7;
                                    break;
                                case 102:
                                    item.priority = 8;
                                    break;
                                default:
                                    // Inside a switch, continue moves the enclosing for loop to
                                    // the next item, so an unknown layout is never added.
                                    continue;
                            }
                            if (item.actionType.equals("gdt")) {
                                zixunList.add(item);
                            } else {
                                zixunList.add(item);
                            }
                        }
                    }
                    // Sent even when no item survived. The handler then hides the container.
                    handler.sendEmptyMessage(msgShowZixun);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(msgHideZixun);
        }
    }

    private final int msgShowZixun = 1;
    private final int msgHideZixun = 2;
    private final int msgRefreshScroll = 3;
    private ResultHandler handler = new ResultHandler();

    /**
     * Created in a field initializer, so it runs on the looper of the thread that constructs the
     * fragment. Messages that arrive once the activity is finishing are ignored.
     */
    private class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activity.isFinishing()) return;
            switch (msg.what) {
                case msgShowZixun: {
                    ArrayList<FeedItem> shownList;
                    int shownHasMore;
                    String shownTabId;
                    // Copies the list and its paging fields under the fragment's lock. A network
                    // parse running at the same time then cannot change what is being bound.
                    synchronized (AlmanacFragment.this) {
                        shownList = new ArrayList<FeedItem>(zixunList);
                        shownHasMore = hasMore;
                        shownTabId = tabId;
                    }
                    // Binding happens only when there is at least one item. An empty copy hides
                    // the feed.
                    if (shownList.size() > 0) {
                        zixunContainer.setVisibility(View.VISIBLE);
                        zixunView.bindData(shownList, shownHasMore, shownTabId);
                    } else {
                        zixunContainer.setVisibility(View.GONE);
                    }
                    break;
                }
                case msgHideZixun:
                    zixunContainer.setVisibility(View.GONE);
                    break;
                case msgRefreshScroll:
                    updateStickyHeader();
                    break;
                default:
                    break;
            }
        }
    }

    public void share() {
        header.share();
    }

    public void onPause() {
        if (isFromHome) {
            // Adds the time since onResume. For example, a resume at 10000 ms and a pause at 25000
            // ms adds 15000 ms.
            totalStayTime += SystemClock.elapsedRealtime() - resumeTime;
        }
        header.releaseShare();
        AnalyticsTracker.onPageEnd("almanac.huangli");
    }

    /**
     * Releases the activity first. The stay time and the return event go out only when the page
     * was opened from home. When extras are missing, md defaults to 1, c_id to -1 and pos to an
     * empty string.
     */
    public void onBackPressed() {
        ActivityReleaser.release(activity);
        try {
            if (isFromHome) {
                //发送统计
                StatisticsHelper.trackFeed(activity, "huangli", "click2Stay", totalStayTime);
                int md = activity.getIntent().getIntExtra("md", 1);
                int c_id = activity.getIntent().getIntExtra("c_id", -1);
                String p = activity.getIntent().getStringExtra("pos");
                PeacockEventLogger.logEvent("return", c_id, md, 0, TextUtils.isEmpty(p) ? "" : p, "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onResume() {
        if (isFromHome) {
            resumeTime = SystemClock.elapsedRealtime();
        }
        AnalyticsTracker.onPageStart("almanac.huangli");
        PeacockEventLogger.logEvent("page_view", -1, 4, 0, "", "");
    }

    /**
     * Reports exposure for the scroll view's content within the screen band below the status bar
     * and a 48 dp title bar. For example, a 72 px status bar at density 3 gives a band that starts
     * at 72 + 144 = 216 px and ends at AppPaths.screenHeight.
     */
    public void updateStickyHeader() {
        try {
            int topHeight = UiUtils.getStatusBarHeight(activity);
            int titleBarHeight = UiUtils.dipToPx(activity, 48);
            int start = topHeight + titleBarHeight;
            int stop = AppPaths.screenHeight;
            ExposureUtils.reportExposure(scrollView, start, stop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
