package cn.ralvitor.ecalendar;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AstroBean;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.DayInfo;
import cn.ralvitor.ecalendar.bean.Item;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.FlipWeekView;
import cn.ralvitor.ecalendar.common.device.AppInfo;
import cn.ralvitor.ecalendar.event.FlagState;
import cn.ralvitor.ecalendar.event.ReadSource;
import cn.ralvitor.ecalendar.event.SelectionState;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.TodoItemBean;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.life.ListItem;
import cn.ralvitor.ecalendar.tools.life.LifeTagsView;
import cn.ralvitor.ecalendar.tools.life.adloader.AdManager;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;
import cn.ralvitor.ecalendar.tools.life.bean.FeedSection;
import cn.ralvitor.ecalendar.weather.HoroscopeQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered on EventBus for FlagState, SelectionState and ReadSource events; as a message
 * listener it also receives its own handler's messages in handlerMessage.
 */
public class MainDataListController implements HandlerUtils.MessageListener{
    /**
     * Callbacks that LifeTagsView reports for its inner pager; the anonymous instance in
     * initListView forwards them to detailListener and runs the same idle steps as the outer list.
     */
    public static interface OnPageListener {
        public void onStateChanged(RecyclerView view, int state);
        public void onScrolled(int dx, int dy);
        public void onFling(int state);
    }

    // 曝光统计区域的上边界
    public static int scrollOffsetTop = 0;
    // 曝光统计区域的下边界
    public static int scrollOffsetBottom = 0;

    /**
     * Row key under which the raw card JSON is saved after a status-1000 fetch and read back by
     * loadCachedCards and reloadCachedData.
     */
    private final String cacheKey = "MainDataPagerView";

    private View view;
    private OuterListView listView;
    private LifeItemAdapter adapter;
    private LifeTagsView scrollHelper;

    private ApplicationManager appManager = null;
    private CalendarPreferences appConfig;
    private SyncSettings userInfo;
    private CalendarSettings settings;

    /**
     * Today's date, captured once in initListView; month is 1-based. buildItems compares against
     * it for isToday, and addTodayBlock always reports this date rather than the selected one.
     */
    private int year, month, day;
    /**
     * The day being shown; loadDate updates it only after the year passes validation, and
     * loadConstellation derives the star sign from it.
     */
    private int selectedYear, selectedMonth, selectedDay;
    /**
     * Server cards kept between rebuilds; parseCards swaps in a whole new list, while the event
     * handlers remove entries from it in place. buildItems appends it after the local blocks.
     */
    private volatile ArrayList<ListItem> cardList = new ArrayList<ListItem>();

    // 当前滚动状态
    public boolean isScrolling = false;
    /**
     * Set by the touch listener and passed to onItemSelected each time scrolling goes idle; it
     * stays 0 until the first move.
     */
    private int scrollDirection = 0; // 1 手指上滑, 2 手指下滑
    private int topOffset = 0;        // 状态栏高度
    private int bottomOffset = 0;     // 状态栏高度 + 46dp
    private int headerHeight = 0;     // 282dp + 28dp
    // 曝光区域的计算模式（0 或 1）
    private int scrollMode = 0;

    /**
     * Lets the ad SDK refresh in parseCards run at most once per controller, on the first cached
     * big-ad card whose action type is gdt.
     */
    private boolean firstAdShown = true;
    /**
     * Set before the fetch thread starts and cleared in its finally block, so isLoading is true
     * from the call until the thread ends, whatever the outcome.
     */
    private volatile boolean loading = false;

    private FlipWeekView headerBar;
    private Activity activity = null;

    /**
     * Remembers which side of zero getLastItemLocationOnScreen was on at the last
     * updateScrollState call, so onViewReady and onSwipeRight fire only on the change to zero.
     */
    private boolean atTop = true;

    /**
     * Layout-9 feature items from the latest parse, handed to scrollHelper through
     * MSG_SHOW_FEATURES.
     */
    private volatile ArrayList<ListItem> featureList = new ArrayList<ListItem>();
    /**
     * Collects almanac-related ad data across cards: layout-6 sections set almanac_id and
     * almanac_right_ad, and a layout-1 card whose first item has layout 101 in section 77 sets the
     * below-ad keys. Each status-1000 parse removes those four keys before refilling them, and
     * addAlmanacBlock attaches the object to the almanac row.
     */
    private JSONObject almanacAd = null;

    private OnDateSelectListener detailListener;

    /**
     * Codes handled by handlerMessage. MSG_SCROLL_RESET recomputes the exposure bounds;
     * MSG_NETWORK_DONE rebuilds the rows and replaces any pending reset with an immediate one.
     */
    private final int MSG_UPDATE_LIST = 1;
    private final int MSG_SHOW_FEATURES = 2;
    private final int MSG_NETWORK_DONE = 3;
    private final int MSG_SCROLL_RESET = 4;
    /**
     * Built with this controller as its listener, so messages sent here arrive in handlerMessage;
     * it is also passed to loadDayAsync.
     */
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);

    /**
     * Order matters: initManagers must run before loadInitialData because fetchRemoteCards reads
     * settings and userInfo, and initListView must create adapter and scrollHelper before
     * loadInitialData uses them. The EventBus registration made here is undone only by onDestroy.
     */
    public MainDataListController(Activity act, OnDateSelectListener listener, FlipWeekView bar) {
        activity = act;
        detailListener = listener;
        headerBar = bar;
        EventBus.getDefault().register(this);
        initManagers();
        initListView();
        loadInitialData();
    }

    public View getView() {
        return view;
    }

    private void initManagers() {
        userInfo = SyncSettings.getInstance(activity);
        settings = CalendarSettings.getInstance(activity);
        appConfig = CalendarPreferences.getInstance(activity);

        // 状态栏高度
        topOffset = UiUtils.getStatusBarHeight(activity);
        // 状态栏高度 + 46dp
        bottomOffset = topOffset + UiUtils.dipToPx(activity, 46.0F);
        // 282dp + 28dp
        headerHeight = UiUtils.dipToPx(activity, 282.0F) + UiUtils.dipToPx(activity, 28.0F);
    }

    private void initListView() {
        // Month is stored 1-based by adding 1 to Calendar.MONTH, matching the month values
        // compared against DayInfo.
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);

        view = activity.getLayoutInflater().inflate(R.layout.main_data_list_view, null);
        listView = (OuterListView) view.findViewById(R.id.list);

        // A 1-pixel header row placed before the week bar, so the list has a header even when
        // headerBar is null.
        TextView emptyView = new TextView(activity);
        emptyView.setHeight(1);
        listView.addHeaderView(emptyView);

        if (headerBar != null) {
            listView.addHeaderView(headerBar.getView());
            headerBar.setShadow(8, activity.getResources().getColor(R.color.color_f7f7f7));
        }

        // The pager's listener mirrors the outer list: scroll deltas go to onPageScrolled, and
        // while getLastItemLocationOnScreen returns 0 a vertical delta of 15 or more is reported
        // as a right swipe and -15 or less as a left swipe; deltas in between count as neither.
        scrollHelper = new LifeTagsView(activity, new OnPageListener() {
            @Override
            public void onScrolled(int dx, int dy) {
                if (detailListener != null) {
                    detailListener.onPageScrolled(dx);
                }

                if (listView.getLastItemLocationOnScreen() == 0) {
                    if (detailListener == null) {
                        return;
                    }

                    if (dy >= 15){
                        detailListener.onSwipeRight();
                    }else if(dy <= -15){
                        detailListener.onSwipeLeft();
                    }
                }
            }

            @Override
            public void onStateChanged(RecyclerView view, int state) {
                // Idle sends MSG_SCROLL_RESET to recompute the exposure bounds, clears
                // isScrolling, reports the last direction and runs scrollBackIfPartial; any other
                // state marks scrolling.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    handler.sendEmptyMessage(MSG_SCROLL_RESET);
                    isScrolling = false;
                    if (detailListener != null) {
                        detailListener.onItemSelected(scrollDirection);
                    }

                    // 滚动回弹
                    scrollBackIfPartial();
                } else {
                    isScrolling = true;
                }
            }

            @Override
            public void onFling(int state) {
                if (detailListener != null) {
                    detailListener.onPageScrolled(0);
                }

                // A fling scrolls by the full positive offset, without the 120dp limit that
                // scrollBackIfPartial applies. Duration is itemTop * 500 / px(120dp), clamped to
                // 300..500 ms: with 120dp = 360 px, itemTop 180 gives 250 and becomes 300, and
                // itemTop 600 gives 833 and becomes 500.
                int itemTop = listView.getLastItemLocationOnScreen();
                if (itemTop > 0) {
                    int time = (itemTop * 500 / UiUtils.dipToPx(activity, 120.0F));
                    if (time < 300) {
                        time = 300;
                    } else if (time > 500) {
                        time = 500;
                    }
                    listView.smoothScrollBy(itemTop, time);
                }
            }
        });
        // 初始高度: 屏幕高度 - 46dp - 状态栏高度
        int decorViewSize = activity.getResources().getDisplayMetrics().heightPixels - UiUtils.dipToPx(activity, 46.0F) - UiUtils.getStatusBarHeight(activity);
        
        // Footer height is the screen height less 46dp and the status bar, e.g. 1920 - 138 - 72 =
        // 1710 px at density 3 with a 72 px status bar.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, decorViewSize);
        
        scrollHelper.getRootView().setLayoutParams(layoutParams);
        // The pager view is added as footer only when no footer exists yet, so the list keeps a
        // single footer.
        if(listView.getFooterViewsCount() <= 0 && null != scrollHelper) {
            listView.addFooterView(scrollHelper.getRootView());
        }

        adapter = new LifeItemAdapter(activity);
        listView.setAdapter(adapter);
        listView.setInnerViewScrollListener(scrollHelper.getViewPager());

        // Only records the vertical direction for onItemSelected; it returns false in every case
        // so the list still handles the touch itself.
        listView.setOnTouchListener(new View.OnTouchListener() {
            float lastY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A lastY of 0 means no reference point yet: the first move of a gesture
                        // only records it, and UP or CANCEL reset it.
                        if (lastY == 0) {
                            lastY = event.getY();
                            return false;
                        }

                        // A positive difference means the finger moved down (direction 2), a
                        // negative one up (direction 1); an equal position leaves both the
                        // direction and the reference unchanged.
                        float result = event.getY() - lastY;
                        if (Math.abs(result) > 0) {
                            if (result > 0) {
                                scrollDirection = 2;
                            } else {
                                scrollDirection = 1;
                            }

                            lastY = event.getY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        lastY = 0;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // While the list reports vertical nested-scroll axes, the idle handling here is
                // skipped; the pager listener performs the same steps.
                if ((listView.getNestedScrollAxes() & ViewCompat.SCROLL_AXIS_VERTICAL) != 0) {
                    return;
                }

                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    handler.sendEmptyMessage(MSG_SCROLL_RESET);
                    isScrolling = false;
                    if (detailListener != null) {
                        detailListener.onItemSelected(scrollDirection);
                    }
                    scrollBackIfPartial();
                } else {
                    isScrolling = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Runs on every scroll frame, so detailListener sees onMonthChanged and
                // onSwipeLeft on each call while the offset is non-zero.
                updateScrollState(false);
            }
        });
    }

    /**
     * Selects today, shows cached cards at once, requests today's rows, then starts the network
     * fetch whose result later rebuilds the rows.
     */
    private void loadInitialData() {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        loadCachedCards();
        loadDate(selectedYear, selectedMonth, selectedDay);
        fetchRemoteCards();

        scrollHelper.loadInitialData();
    }

    public void refresh(boolean animate) {
        loadDate(selectedYear, selectedMonth, selectedDay);
    }

    /**
     * Reloads when permission was just granted, also refreshing scrollHelper's local tab, or when
     * the given year and month are the ones shown; e.g. with month 5 selected, a change in month 6
     * without permission does nothing.
     */
    public void refreshIfChanged(boolean hasPermission, int year, int month) {
        if (hasPermission || (selectedYear == year && selectedMonth == month)) {
            if (hasPermission && scrollHelper != null) {
                scrollHelper.refreshLocalTab();
            }
            refresh(false);
        }
    }

    /**
     * The parameters shadow the fields; the reload is skipped only when animate is false and the
     * date equals the current selection.
     */
    public void setDateAndRefresh(int selectedYear, int selectedMonth, int selectedDay, boolean animate) {
        if (animate || selectedDay != this.selectedDay || selectedMonth != this.selectedMonth || selectedYear != this.selectedYear) {
            loadDate(selectedYear, selectedMonth, selectedDay);
        }
    }

    /**
     * 数据变化时刷新列表
     */
    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // ==================== 缓存加载 ====================

    private void loadCachedCards() {
        // Reads column 2 of the first cached row. A non-empty payload is parsed as not from the
        // network, and the exposure reset is delayed 2000 ms; a later MSG_NETWORK_DONE removes
        // that pending reset and sends an immediate one. Any failure is printed and ignored.
        try {
            String cacheData = "";
            HistoryCacheManager cacheManager = HistoryCacheManager.getInstance(activity);
            Cursor cursor = cacheManager.queryHistory(cacheKey);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cacheData = cursor.getString(2);
                }
                cursor.close();
            }

            if (!TextUtils.isEmpty(cacheData)) {
                parseCards(cacheData, false);
                handler.sendEmptyMessageDelayed(MSG_SCROLL_RESET, 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== 日期加载 ====================

    private void loadDate(int year, int month, int day) {
        // An invalid year shows a toast and leaves the previous selection and rows in place.
        if (!UiUtils.isValidYear(year)) {
            UiUtils.showToast(activity, R.string.year_area);
            return;
        }

        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;

        if (appManager == null) {
            appManager = ApplicationManager.getInstance();
        }
        // The listener rebuilds the whole row list from the loaded DayInfo, so changes to cardList
        // appear only after a call that reaches here.
        appManager.loadDayAsync(selectedYear, selectedMonth, selectedDay, false,
                new ApplicationManager.DayDataListener() {
                    @Override
                    public void onDayLoaded(DayInfo dayInfo, boolean isUpdate) {
                        ArrayList<ListItem> items = buildItems(dayInfo);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                }, handler);
    }

    // ==================== 远程卡片获取 ====================

    public void fetchRemoteCards() {
        loading = true;
        // Each call starts its own thread; parseCards is synchronized, so two parses never run at
        // the same time.
        new Thread() {
            public void run() {
                try {
                    // devid is the MD5 of IMEI, MAC address and IMSI concatenated in that order.
                    StringBuilder deviceInfo = new StringBuilder();
                    deviceInfo.append(settings.getImei());
                    deviceInfo.append(settings.getMacAddress());
                    deviceInfo.append(settings.getImsi());
                    String devid = UiUtils.md5(deviceInfo.toString().getBytes());
                    JSONObject cityObj = settings.getLocationJson();
                    String cityKey = cityObj.optString("cityKey1", "");
                    String lat = cityObj.optString("lat", "");
                    String lon = cityObj.optString("lon", "");

                    // Every value must be non-null because Hashtable.put throws
                    // NullPointerException on null, which the outer catch turns into an aborted
                    // fetch.
                    Hashtable<String, String> map = new Hashtable<String, String>();
                    map.put("app_key", "YOUR_APP_KEY");
                    map.put("app_ts", "" + System.currentTimeMillis());
                    map.put("acctk", userInfo.getPassword());
                    map.put("os_version", "" + UiUtils.getOsVersion());
                    map.put("up", "android");
                    map.put("auth_token", UiUtils.getAuthToken());
                    map.put("uid", userInfo.getAccount());
                    map.put("device", userInfo.getDeviceId());
                    map.put("city_key", cityKey);
                    map.put("lat", lat);
                    map.put("lon", lon);
                    map.put("platform", "android");

                    String channel = "";
                    String version = "";
                    // A failure reading the channel or version leaves empty strings rather than
                    // aborting the request.
                    try {
                        channel = AppInfo.getChannel(activity);
                        AppInfo appInfo = new AppInfo(activity);
                        version = appInfo.getVersionCode() + "";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    map.put("local_svc_version", version);
                    map.put("channel", channel);
                    map.put("devid", devid);
                    // cal is full when getLocationStatus returns 1, otherwise half.
                    String calendarType = "half";
                    if (settings.getLocationStatus() == 1) {
                        calendarType = "full";
                    }
                    map.put("cal", calendarType);
                    // nc ends up as 1,2 once the trailing comma is removed.
                    StringBuffer sb = new StringBuffer();
                    sb.append("1");
                    sb.append(",");
                    sb.append("2");
                    sb.append(",");
                    if (sb.length() <= 0) {
                        sb.append("0");
                    } else {
                        sb.deleteCharAt(sb.lastIndexOf(","));
                    }
                    map.put("nc", sb.toString());
                    // Common parameters are added before signing and app_sign after it, so the
                    // signature covers every other entry; anything put into the map after this
                    // point would be sent outside the signature.
                    HttpRequestManager.addCommonParams(ApplicationManager.appContext, map);
                    String sign = UiUtils.buildSign(map);
                    map.put("app_sign", sign);

                    String result = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.cardsUrl, map);
                    boolean parsed = false;

                    // Only status 1000 is cached, but every non-empty response is parsed. A parse
                    // returning false (no cards, or an exception) ends the thread without
                    // MSG_NETWORK_DONE, while a non-1000 status still parses as true and triggers
                    // the rebuild.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        int status = json.optInt("status");
                        if (status == 1000) {
                            // 保存到缓存
                            HistoryCacheManager cacheManager = HistoryCacheManager.getInstance(activity);
                            cacheManager.saveHistory(cacheKey, result, System.currentTimeMillis());
                        }
                        parsed = parseCards(result, true);
                    }

                    if (!parsed) {
                        return;
                    }

                    handler.sendEmptyMessage(MSG_NETWORK_DONE);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    loading = false;
                }
            }
        }.start();
    }

    /** True while fetchRemoteCards is fetching. */
    public boolean isLoading() {
        return loading;
    }

    /**
     * 解析卡片数据
     */
    private synchronized boolean parseCards(String result, boolean isFromNet) {
        boolean parsed = false;
        try {
            JSONObject mainJson = new JSONObject(result);
            int status = mainJson.optInt("status");
            if (status == 1000) {
                // 清除旧数据
                ArrayList<ListItem> newFeatures = new ArrayList<ListItem>();
                ArrayList<ListItem> newCards = new ArrayList<ListItem>();
                // Only the four ad keys are removed, so the cards below can refill them; the
                // object itself is kept.
                if (almanacAd != null) {
                    almanacAd.remove("almanac_below_ad");
                    almanacAd.remove("almanac_below_ad_item_id");
                    almanacAd.remove("almanac_id");
                    almanacAd.remove("almanac_right_ad");
                }

                JSONObject dataJson = mainJson.optJSONObject("data");
                JSONArray cardJsonList = dataJson.optJSONArray("cards");
                int len = 0;
                if (cardJsonList != null) {
                    len = cardJsonList.length();
                }
                if (len == 0) {
                    featureList = newFeatures;
                    cardList = newCards;
                    return false;
                }

                // 遍历解析
                for (int i = 0; i < len; i++) {
                    // A non-object entry throws and ends the loop. The previous cardList is kept,
                    // and the method returns false.
                    JSONObject cardJson = cardJsonList.getJSONObject(i);
                    if (cardJson == null) {
                        continue;
                    }

                    ListItem listItem = new ListItem();
                    FeedSection feedSection = new FeedSection();
                    feedSection.parseJson(cardJson);
                    listItem.data = feedSection;

                    // extra holds the section's timePoint as the year plus two-digit month and
                    // day, so month 3, day 5 yields a string ending in 0305.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(feedSection.timePoint);
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH) + 1;
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    feedSection.extra = year + UiUtils.formatTwoDigits(month) + UiUtils.formatTwoDigits(day);

                    // Inside this switch, break keeps the card (it is added after the switch) and
                    // continue drops it; only layout 1 and layout 5 sections can reach newCards.
                    switch (feedSection.layout) {
                        case 1:
                            if (feedSection.items != null && feedSection.items.size() > 0) {
                                FeedItem feedItem = feedSection.items.get(0);
                                // The ad SDK refresh happens only for cached data, never for a
                                // network parse, and at most once per controller through
                                // firstAdShown.
                                if (!isFromNet) {
                                    if (feedItem.actionType.equals("gdt")
                                            && firstAdShown) {
                                        AdManager.getInstance(activity).refresh(feedItem.gdtSdk, feedItem.sdkTypes);
                                        firstAdShown = false;
                                    }
                                }

                                // 检查广告是否已关闭
                                boolean show = false;
                                // A close record for this item under MainBigAd hides the card
                                // until the recorded time is more than 12 hours past; then the
                                // record is deleted and the card shows again. A null cursor or no
                                // matching row means show.
                                String adItemId = feedItem.itemId + "";
                                Cursor cursor = HistoryCacheManager.getInstance(activity).queryCloseAd(adItemId, "MainBigAd");
                                if (cursor == null) {
                                    show = true;
                                } else {
                                    if (cursor.moveToNext()) {
                                        long lastTime = cursor.getLong(3);
                                        if (System.currentTimeMillis() > lastTime + 43200000L) {
                                            // 广告关闭超过12小时才清除
                                            HistoryCacheManager.getInstance(activity).deleteCloseAd(adItemId, "MainBigAd");
                                            show = true;
                                        }
                                    } else {
                                        show = true;
                                    }

                                    cursor.close();
                                }

                                if (show) {
                                    // Item layout 111 becomes row type 14 and layouts 112 or 100
                                    // become type 13; 101 in section 77 is moved into almanacAd
                                    // instead of the list, and every other layout is dropped.
                                    if (feedItem.layout == 111) {
                                        listItem.type = 14;
                                        break;
                                    } else if (feedItem.layout == 112 ||
                                            feedItem.layout == 100) {
                                        listItem.type = 13;
                                        break;
                                    } else if (feedItem.layout == 101 &&
                                            feedSection.id == 77) {
                                        if (almanacAd == null) {
                                            almanacAd = new JSONObject();
                                        }
                                        almanacAd.put("almanac_below_ad", cardJson);
                                        almanacAd.put("almanac_below_ad_item_id", feedItem.itemId);
                                        continue;
                                    } else {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                            }
                            continue;
                        case 5:
                            // Star-sign cards need the preference enabled and at least one item.
                            // The bean is fetched from the network only on a network parse;
                            // otherwise a stale or missing cache leaves it null.
                            if (appConfig.isShowAstroCard()) {
                                listItem.type = 5;
                                if (feedSection.items != null && feedSection.items.size() > 0) {
                                    feedSection.items.get(0).bean = loadConstellation(activity, isFromNet);
                                    break;
                                }
                            }
                            continue;
                        case 6:
                            // Layout 6 is never shown as a card; its id and first item's raw JSON
                            // are stored for the almanac row.
                            if (almanacAd == null) {
                                almanacAd = new JSONObject();
                            }
                            almanacAd.put("almanac_id", feedSection.id);
                            if (feedSection.items != null && feedSection.items.size() > 0) {
                                FeedItem item = feedSection.items.get(0);
                                almanacAd.put("almanac_right_ad", item.getRawJson());
                            }
                            continue;
                        case 9:
                            // Layout 9 goes to the feature list, not the cards, and only when it
                            // has an item.
                            ListItem featureItem = new ListItem();
                            featureItem.type = 9;
                            if (feedSection.items != null && feedSection.items.size() > 0) {
                                FeedItem feedItem = feedSection.items.get(0);
                                featureItem.data = feedItem;
                                applyViewCount(feedItem);
                                newFeatures.add(featureItem);
                            }
                            continue;
                        default:
                            continue;
                    }

                    newCards.add(listItem);
                }

                featureList = newFeatures;
                cardList = newCards;

                // The features go through the handler, which gives them to scrollHelper in
                // handlerMessage.
                if (featureList != null && featureList.size() > 0) {
                    handler.sendEmptyMessage(MSG_SHOW_FEATURES);
                }
            }
            parsed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return parsed;
    }

    /**
     * Looks up the item id in the calendar database and stores a positive result in cacheTime;
     * zero or a negative result leaves cacheTime as it was.
     */
    private void applyViewCount(FeedItem feedItem) {
        int eventCount = CalendarDatabase.getInstance(activity).getEventIdByOtherData("" + feedItem.itemId);
        if (eventCount > 0) {
            feedItem.cacheTime = eventCount;
        }
    }

    // ==================== 数据构建 ====================

    /**
     * 构建所有数据项
     */
    private ArrayList<ListItem> buildItems(DayInfo dayInfo) {
        ArrayList<ListItem> dataList = new ArrayList<ListItem>();
        boolean isToday = (dayInfo.year == year && dayInfo.month == month && dayInfo.day == day);

        // 构建头部区域数据
        addTopBlocks(dataList, dayInfo, isToday);
        // 消息
        addMessageBlock(dataList, dayInfo);

        // 老黄历
        addAlmanacBlock(dataList, dayInfo, isToday);

        // 今日/天气卡片
        addTodayBlock(dataList, isToday);

        if (cardList != null && cardList.size() > 0) {
            dataList.addAll(cardList);
        }

        if (dataList.size() <= 0) {
            ListItem item = new ListItem();
            item.type = 0;
            item.data = new CalendarEvent();
            dataList.add(item);
        }

        return dataList;
    }

    private void addTopBlocks(ArrayList<ListItem> dataList, DayInfo dayInfo, boolean isToday) {
        // 今日显示待办事项块
        if (isToday) {
            addEventBlock(dataList, dayInfo);
        }

        // 顶部 - 节日
        ArrayList<CalendarEvent> tmpCal = dayInfo.events;

        if (tmpCal != null && tmpCal.size() > 0) {
            // Iterates under the list's lock; every event is stamped and collected into a single
            // type-12 row, so the row holds the same event objects as DayInfo.
            synchronized (tmpCal) {
                ArrayList<CalendarEvent> festivalList = new ArrayList<CalendarEvent>();
                for (int i = 0; i < tmpCal.size(); i++) {
                    CalendarEvent event = tmpCal.get(i);
                    boolean solar = event.isNormal == 1; // the day a festival's detail shows, in its own calendar
                    event.originYear = solar ? dayInfo.year : dayInfo.nongliYear;
                    event.originMonth = solar ? dayInfo.month : dayInfo.nongliMonth;
                    event.originDay = solar ? dayInfo.day : dayInfo.lunarDay;
                    festivalList.add(event);
                }
                ListItem listItem = new ListItem();
                listItem.type = 12;
                listItem.data = festivalList;
                dataList.add(listItem);
            }
        }
    }

    /**
     * 添加事件块
     */
    private boolean addEventBlock(ArrayList<ListItem> dataList, DayInfo dayInfo) {
        boolean showEvent = true;
        ArrayList<TodoItemBean> eventList = queryEvents();

        int eventSize = eventList.size();
        if (eventSize > 0) {
            ListItem listItem = new ListItem();
            listItem.type = 4;

            if (eventSize > 4) {
                ArrayList<TodoItemBean> subList = new ArrayList<TodoItemBean>();
                for (int i = 0; i < 4; i++) {
                    subList.add(eventList.get(i));
                }
                listItem.data = subList;
                listItem.selected = true;
            } else {
                listItem.data = eventList;
                listItem.selected = false;
            }
            dataList.add(listItem);
        }

        if (eventSize <= 0) {
            showEvent = false;
        }

        return showEvent;
    }

    /**
     * 查询待办事项列表
     */
    private ArrayList<TodoItemBean> queryEvents() {
        ArrayList<TodoItemBean> eventList = new ArrayList<TodoItemBean>();
        // Reads category -2 rows by fixed column index, so the indices here must match the column
        // order of that query.
        Cursor cursor = CalendarDatabase.getInstance(activity).queryEventsByCategory(-2);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    TodoItemBean bean = new TodoItemBean();
                    bean.id = cursor.getInt(0);
                    bean.title = cursor.getString(1);
                    bean.flag = cursor.getInt(2);
                    bean.status = cursor.getInt(3);
                    bean.lineType = cursor.getInt(5);
                    bean.title = cursor.getString(6);
                    bean.title = cursor.getString(6);
                    bean.location = cursor.getString(7);
                    bean.priority = cursor.getInt(8);
                    // A blank title falls back to the sub-category name from column 28.
                    bean.title = TextUtils.isEmpty(bean.title.trim()) ?
                            UiUtils.getSubCatName(activity, cursor.getInt(28)) : bean.title;
                    bean.colorIndex = cursor.getInt(9);
                    bean.isNormal = cursor.getInt(11);
                    bean.syear = cursor.getInt(12);
                    bean.smonth = cursor.getInt(13);
                    bean.sdate = cursor.getInt(14);
                    bean.shour = cursor.getInt(15);
                    bean.sminute = cursor.getInt(16);
                    bean.cycle = cursor.getInt(23);
                    bean.cycleWeek = cursor.getInt(24);
                    bean.ring = cursor.getString(25);
                    bean.otherData = cursor.getString(26);
                    bean.remindTime = cursor.getLong(27);
                    bean.subCatId = cursor.getInt(28);
                    bean.onRingChanged(bean.ring);
                    bean.countDoneItems();
                    bean.sortOrder = 0;

                    eventList.add(bean);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        if (eventList.size() > 1) {
            Collections.sort(eventList, new EventDateComparator());
        }

        return eventList;
    }

    /**
     * 添加消息块
     */
    private void addMessageBlock(ArrayList<ListItem> dataList, DayInfo dayInfo) {
        // 中部 - 消息
        ArrayList<Item> messages = dayInfo.items;
        if (messages != null && messages.size() > 0) {
            // Each message becomes its own type-16 row in list order; a failure on one entry is
            // printed and the rest are still added.
            synchronized (messages) {
                for (int i = 0; i < messages.size(); i++) {
                    try {
                        Item item = messages.get(i);
                        ListItem listItem = new ListItem();
                        listItem.type = 16;
                        listItem.data = item;
                        dataList.add(listItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // 加载星座数据
    public AstroBean loadConstellation(Context context, boolean isNetWorkAvailable) {
        // Returns the cached star-sign bean when it has status 1 and matches the selected date and
        // sign; otherwise it fetches and caches a fresh one if isNetWorkAvailable is true, or
        // returns null. Any exception also yields null.
        HoroscopeQuery query = new HoroscopeQuery();
        AstroBean bean = null;

        try {
            String type = "";
            // The stored preset is an index into R.array.astro_key; an empty, unparsable or
            // out-of-range value falls through to the sign computed from the selected month and
            // day, which is then saved as the new preset.
            String choseKey = settings.getThirdPreset();
            if (!TextUtils.isEmpty(choseKey)) {
                try {
                    type = context.getResources().getStringArray(R.array.astro_key)[Integer.valueOf(choseKey).intValue()];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (TextUtils.isEmpty(type)) {
                int resId = UiUtils.getAstroIndex(selectedMonth, selectedDay);
                String[] keys = context.getResources().getStringArray(R.array.astro_key);
                type = keys[resId];
                settings.setThirdPreset(resId + "");
            }

            // The selected date as year plus two-digit month and day, compared with the cached
            // bean's date.
            String queryDate = selectedYear + UiUtils.formatTwoDigits(selectedMonth) +
                    UiUtils.formatTwoDigits(selectedDay);

            bean = new AstroBean();
            HistoryCacheManager cacheManager = HistoryCacheManager.getInstance(context);
            Cursor history = cacheManager.queryHistory(bean.getCacheKey());
            // The bean's own getCacheKey names the cache row, and its JSON is in column 2; the
            // cursor is closed whether or not a row was found.
            if (history != null && history.moveToFirst()) {
                bean.fromJson(history.getString(2));
            }

            if (history != null) {
                history.close();
                history = null;
            }

            // The sign comparison ignores case.
            if (bean.status != 1 || !bean.date.equals(queryDate) ||
                    !bean.type.toLowerCase().equals(type.toLowerCase())) {
                if (isNetWorkAvailable) {
                    AstroBean astro = query.fetch(context, queryDate, type, "day");
                    bean = astro;
                    // The fresh result is written under its own cache key with the current time.
                    cacheManager.saveHistory(astro.getCacheKey(), astro.toJson(), new Date().getTime());
                } else {
                    bean = null;
                }
            }
        } catch (Exception e) {
            bean = null;
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * 添加老黄历块
     */
    private void addAlmanacBlock(ArrayList<ListItem> dataList, DayInfo dayInfo, boolean isToday) {
        // Builds a type-2 row whose data is a JSON object holding an almanac sub-object (date,
        // jiuOrFu text, jieQi from dayInfo.title) and isToday; almanac_id and ad are added only
        // once a parse has created almanacAd. A JSONException leaves the object partly filled.
        ListItem listItem = new ListItem();
        listItem.type = 2;
        JSONObject jo = new JSONObject();
        try {
            JSONObject almanac = new JSONObject();
            almanac.put("year", dayInfo.year);
            almanac.put("month", dayInfo.month);
            almanac.put("date", dayInfo.day);
            String jiu = buildJiuFuText(dayInfo);
            almanac.put("jiuOrFu", jiu);
            almanac.put("jieQi", dayInfo.title);
            jo.put("almanac", almanac);
            jo.put("isToday", isToday);
            if (almanacAd != null) {
                jo.put("almanac_id", almanacAd.optInt("almanac_id", 0));
                jo.put("ad", almanacAd);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listItem.data = jo;
        dataList.add(listItem);
    }

    /**
     * Uses dayInfo.detail when non-empty, else subtitle, else an empty string; a null dayInfo also
     * gives an empty string.
     */
    private String buildJiuFuText(DayInfo dayInfo) {
        StringBuffer jiuFuBuffer = new StringBuffer();
        if (dayInfo != null) {
            if (!TextUtils.isEmpty(dayInfo.detail)) {
                if (jiuFuBuffer.length() > 0) {
                    jiuFuBuffer.append(" ");
                }
                jiuFuBuffer.append(dayInfo.detail);
            } else if (!TextUtils.isEmpty(dayInfo.subtitle)) {
                if (jiuFuBuffer.length() > 0) {
                    jiuFuBuffer.append(" ");
                }
                jiuFuBuffer.append(dayInfo.subtitle);
            }
        }
        return jiuFuBuffer.toString();
    }

    /**
     * 添加今日/天气卡片
     */
    private void addTodayBlock(ArrayList<ListItem> dataList, boolean isToday) {
        // Row type 1 when the weather card show type is 1, and type 3 for any other value. The
        // JSON carries today's date, not the selected one, plus isToday.
        ListItem listItem = new ListItem();
        if (appConfig.getWeatherCardShowType() == 1) {
            listItem.type = 1;
        } else {
            listItem.type = 3;
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("year", year);
            jo.put("month", month);
            jo.put("date", day);
            jo.put("isToday", isToday);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listItem.data = jo;
        dataList.add(listItem);
    }


    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_LIST:
                // MSG_UPDATE_LIST carries a row list in obj; a null obj still notifies the
                // adapter. The scroll state is checked again 200 ms later, with snap-back.
                ArrayList<ListItem> items = (ArrayList<ListItem>) msg.obj;
                if (items != null) {
                    adapter.setItems(items);
                }
                adapter.notifyDataSetChanged();
                // 延迟更新滚动状态
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateScrollState(true);
                    }
                }, 200);
                break;

            case MSG_SHOW_FEATURES:
                // Reads featureList when the message is handled, so it hands over the latest
                // parsed list, not the one present when the message was sent.
                if (scrollHelper != null && featureList != null && featureList.size() > 0) {
                    scrollHelper.setExtraItems(featureList);
                }
                break;

            case MSG_NETWORK_DONE:
                // Rebuilds the rows with the new cards, then drops any delayed reset, such as the
                // 2000 ms one from the cache load, and recomputes the exposure bounds at once.
                refresh(true);
                if (handler.hasMessages(MSG_SCROLL_RESET)) {
                    handler.removeMessages(MSG_SCROLL_RESET);
                }
                handler.sendEmptyMessage(MSG_SCROLL_RESET);
                break;

            case MSG_SCROLL_RESET:
                adjustListPosition();
                break;
        }
    }

    /**
     * 更新滚动状态，需要时回弹
     */
    private void updateScrollState(boolean isForceBack) {
        // A zero value calls onViewReady and onSwipeRight once, on the change from non-zero; a
        // non-zero value calls onMonthChanged and onSwipeLeft on every call. isForceBack adds the
        // snap-back.
        int topOffset = listView.getLastItemLocationOnScreen();
        if (topOffset == 0) {
            if (atTop) {
                if (detailListener != null) {
                    detailListener.onViewReady();
                    detailListener.onSwipeRight();
                }
            }
            atTop = false;
        } else {
            if (detailListener != null) {
                detailListener.onMonthChanged();
                detailListener.onSwipeLeft();
            }
            atTop = true;
        }

        if (isForceBack) {
            scrollBackIfPartial();
        }
    }

    /**
     * 如果部分可见则回弹
     */
    private void scrollBackIfPartial() {
        // Snaps only when the offset is positive and below 120dp; larger offsets stay put.
        // Duration is offset * 500 / px(120dp), raised to at least 300 ms: at 360 px per 120dp, an
        // offset of 90 gives 125, raised to 300, and 300 gives 416.
        int topOffset = listView.getLastItemLocationOnScreen();
        if (topOffset > 0) {
            int parentHeight = UiUtils.dipToPx(activity, 120.0F);
            if (topOffset < parentHeight) {
                int time = (topOffset * 500 / UiUtils.dipToPx(activity, 120.0F));
                if (time < 300) {
                    time = 300;
                } else if (time > 500) {
                    time = 500;
                }
                listView.smoothScrollBy(topOffset, time);
            }
        }
    }

    public void setScrollEnabled(boolean enable) {
        listView.setCanScroll(enable);
    }

    public boolean isScrollEnabled() {
        return listView.isCanScroll();
    }

    /**
     * Checks the first visible position, independent of the atTop field, which follows
     * getLastItemLocationOnScreen.
     */
    public boolean isAtTop() {
        return listView.getFirstVisiblePosition() == 0;
    }

    private class EventDateComparator implements Comparator {
        private long createdTime = System.currentTimeMillis();

        @Override
        public int compare(Object object1, Object object2) {
            return compareStarThenDistance((TodoItemBean) object1, (TodoItemBean) object2);
        }

        public int compareStarThenDistance(TodoItemBean data1, TodoItemBean data2) {
            if (data1.todoBean != null && data2.todoBean != null) {
                if (data1.todoBean.star == 0 && data2.todoBean.star != 0) {
                    return 1;
                }

                if (data2.todoBean.star == 0 && data1.todoBean.star != 0) {
                    return -1;
                }
            }

            // Example with createdTime 1000: reminders at 900 and 1300 give distances 100 and 300,
            // so the first sorts ahead; reminders 200 before and 200 after compare equal.
            long l1 = Math.abs(data1.remindTime - createdTime);
            long l2 = Math.abs(data2.remindTime - createdTime);
            return (l1 > l2) ? 1 : ((l1 < l2) ? -1 : 0);
        }

    }

    /**
     * 按当前模式计算曝光统计区域的上下边界，并上报列表曝光
     */
    private void adjustListPosition() {
        // Example at density 3 with a 72 px status bar and a 1920 px screen: bottomOffset is 210
        // and headerHeight 930, so mode 0 spans 1140 to 1770 and mode 1 spans 210 to 1920. Mode 0
        // reports only when getLocationStatus is not 1, and any other mode leaves the bounds
        // unchanged.
        try {
            if (scrollMode == 0) {
                scrollOffsetTop = bottomOffset + headerHeight;
                scrollOffsetBottom = AppPaths.screenHeight - UiUtils.dipToPx(activity, 50.0F);
                if (settings.getLocationStatus() != 1) {
                    ExposureUtils.reportExposureEvent(listView, scrollOffsetTop, scrollOffsetBottom);
                }
            } else if (scrollMode == 1) {
                scrollOffsetTop = bottomOffset;
                scrollOffsetBottom = AppPaths.screenHeight;
                ExposureUtils.reportExposureEvent(listView, scrollOffsetTop, scrollOffsetBottom);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置滚动模式
     * @param mode 0 或 1
     * @param refreshNow 是否立即重新计算
     */
    public void setMode(int mode, boolean refreshNow) {
        // The mode takes effect at the next MSG_SCROLL_RESET; refreshNow sends one immediately.
        this.scrollMode = mode;
        if (refreshNow) {
            handler.sendEmptyMessage(MSG_SCROLL_RESET);
        }
    }

    /**
     * 滚动到顶部
     */
    public void scrollToTop(int time) {
        // Ignored while a scroll is in progress. The smooth scroll is followed by setSelection(0)
        // 200 ms later, which ends it exactly at the first row.
        if (isScrolling) {
            return;
        }

        if (scrollHelper != null) {
            scrollHelper.resumeCurrentPage();
        }

        listView.smoothScrollToPosition(0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
            }
        }, 200);
    }

    /**
     * 延迟滚动到顶部
     * @param delay 延迟时间（毫秒）
     */
    public void scrollToTopDelayed(int delay) {
        // Jumps without animation after delay milliseconds, resuming the pager's current page
        // first; unlike scrollToTop it does not check isScrolling.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollHelper != null) {
                    scrollHelper.resumeCurrentPage();
                }
                listView.setSelection(0);
            }
        }, delay);
    }

    public boolean isScrolling() {
        return isScrolling;
    }

    /**
     * 是否可以加载更多
     */
    public boolean canLoadMore() {
        return false;
    }

    /**
     * 滚动到指定卡片
     */
    public void scrollToCard(final String cardId, final String tabId) {
        // Targets position adapter count plus header count, which is the first footer row, the one
        // holding the pager. setSelection pins that position 200 ms later, and the tab selection
        // also runs after 200 ms, even when the list or adapter is missing.
        try {
            if (listView != null && adapter != null) {
                final int itemCount = adapter.getCount();
                final int position = itemCount + listView.getHeaderViewsCount();
                listView.smoothScrollToPosition(position);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(position);
                    }
                }, 200);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (scrollHelper != null) {
                        scrollHelper.selectTab(cardId, tabId);
                    }
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停刷新
     */
    public void pauseRefresh() {
        if (scrollHelper != null) {
            scrollHelper.refreshCurrentPage();
        }
    }

    /**
     * 监听标记状态改变事件
     */
    public void onEventMainThread(FlagState flagState) {
        // EventBus delivers this on the main thread because of the method name; the rows are only
        // redrawn, not rebuilt.
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 处理星座卡片的移除、重新加载和缓存刷新
     */
    public void onEvent(SelectionState selectionState) {
        // Index 2 removes the star-sign card, index 1 reparses the cached cards and rebuilds, and
        // index 0 reloads the star-sign data when that card is enabled; any other index, or an
        // unselected state, does nothing. Under EventBus's onEvent naming this runs on the posting
        // thread, and indexes 2 and 0 move their work to new threads.
        if (selectionState.selected) {
            if (selectionState.selectedIndex == 2) {
                // 删除卡片
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Works on a copy of the adapter's rows and sends it to MSG_UPDATE_LIST;
                        // the first type-5 entry is also taken out of cardList, so the next
                        // rebuild does not bring the card back.
                        int itemCount = adapter.getCount();
                        ArrayList<ListItem> items = new ArrayList<ListItem>(adapter.getItems());
                        for (int i = 0; i < itemCount; i++) {
                            if (items.get(i).type == 5) {
                                items.remove(i);
                                handler.obtainMessage(MSG_UPDATE_LIST, items).sendToTarget();
                                break;
                            }
                        }

                        int cardCount = cardList.size();
                        for (int i = 0; i < cardCount; i++) {
                            if (cardList.get(i).type == 5) {
                                cardList.remove(i);
                                break;
                            }
                        }
                    }
                }).start();
            } else if (selectionState.selectedIndex == 1) {
                // reloadCachedData runs on the posting thread; the scroll state is checked again
                // 200 ms later on the handler.
                reloadCachedData();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateScrollState(true);
                    }
                }, 200);
            } else if (selectionState.selectedIndex == 0 && appConfig.isShowAstroCard()) {
                // 重新加载星座
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Updates the bean inside the adapter's own list rather than a copy,
                        // fetching from the network, then posts that same list for redisplay.
                        int itemCount = adapter.getCount();
                        ArrayList<ListItem> items = adapter.getItems();
                        for (int i = 0; i < itemCount; i++) {
                            if (items.get(i).type == 5) {
                                FeedSection feedSection = (FeedSection) items.get(i).data;
                                feedSection.items.get(0).bean = loadConstellation(activity, true);
                                handler.obtainMessage(MSG_UPDATE_LIST, items).sendToTarget();
                                break;
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Reads the cache the same way as loadCachedCards, but parses the data as if from the network,
     * so the ad SDK is not refreshed and the star-sign card may be fetched. It then rebuilds the
     * rows immediately.
     */
    private void reloadCachedData() {
        try {
            String cacheData = "";
            HistoryCacheManager cacheManager = HistoryCacheManager.getInstance(activity);
            Cursor cursor = cacheManager.queryHistory(cacheKey);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cacheData = cursor.getString(2);
                }
                cursor.close();
            }

            if (!TextUtils.isEmpty(cacheData)) {
                parseCards(cacheData, true);
                refresh(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 视图恢复
     */
    public void onViewResumed() {
        if (scrollHelper != null) {
            scrollHelper.refreshSkin();
        }
    }

    /**
     * 销毁
     */
    public void onDestroy() {
        // Must be called when the screen goes away; it ends the EventBus registration made in the
        // constructor and scrollHelper's own registration.
        EventBus.getDefault().unregister(this);
        if (scrollHelper != null) {
            scrollHelper.unregister();
        }
    }

    /**
     * 页面暂停
     */
    public void onPause() {
        if (scrollHelper != null) {
            scrollHelper.reportPageView();
        }
    }

    /**
     * 页面启动
     */
    public void onStart() {
    }

    /**
     * Handles closing of the big ad: finds the first card whose first item's itemId equals the
     * event's type, removes it from cardList, records the close time that parseCards checks
     * against its 12-hour window, rebuilds and shows a toast. Other sources and unmatched ids are
     * ignored, and any exception is printed.
     */
    public void onEvent(ReadSource closeAdSource) {
        try {
            if (closeAdSource.url.equals(ReadSource.SOURCE_MAIN_BIG_AD)) {
                int count = cardList.size();
                ListItem bigItem = null;
                boolean isFind = false;
                for (int i = 0; i < count; i++) {
                    ListItem listItem = cardList.get(i);
                    if (listItem.data instanceof FeedSection) {
                        FeedSection feedSection = (FeedSection) listItem.data;
                        if (feedSection.items.size() > 0) {
                            FeedItem item = feedSection.items.get(0);
                            if (item.itemId == closeAdSource.type) {
                                bigItem = listItem;
                                isFind = true;
                                cardList.remove(bigItem);
                                HistoryCacheManager.getInstance(activity).saveCloseAd(item.itemId + "",
                                        "MainBigAd", System.currentTimeMillis());
                                refresh(false);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateScrollState(true);
                                    }
                                }, 200);
                                break;
                            }
                        }
                    }
                }

                if (isFind) {
                    int del_toast = R.string.str_del_item_toast;
                    UiUtils.showToast(activity, del_toast);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
