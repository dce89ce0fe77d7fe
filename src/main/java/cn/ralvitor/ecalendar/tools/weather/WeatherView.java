/*
 * Shows a city's weather as a pull-to-refresh list whose rows are prebuilt module views: heading
 * with speech, banner, forecast, optional almanac, life indices, bottom ad, sunrise and data
 * source. setCity creates the modules, either at once or after a short random delay, and reads
 * cached weather. Pull-to-refresh and the five-minute staleness check run when the view becomes
 * visible, and they start a network load on a worker thread that falls back to the cache. Both
 * paths end in a msgLoadCache message on the handler, which rebuilds the row list, rebinds the
 * adapter and passes results to the WeatherListener. weatherData is written by the worker thread
 * and read on the handler's thread.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.AppGlobals;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.weather.WeatherLoader;
import cn.psea.sdk.PeacockManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天气详情页面
 */
public class WeatherView extends PullToRefreshRelativeLayout {
    /**
     * Set in init and used by every module constructor, the broadcast and the empty-row fallback
     * in getView.
     */
    public Context context;
    private ETBaseListView listView2;
    /**
     * Gates listener callbacks in refreshList, checkUpdate and notifyWeatherShown; only setVisible
     * changes it.
     */
    private boolean visible = false;
    private CalendarSettings configManager;
    private ETIconButtonTextView refreshButton;
    private SunriseView sunriseView;
    private LinearLayout sunriseLayout;
    private TextView sunriseText;
    private AlmanacView almanacView;
    /**
     * Passed only to the network refresh, while cityId is used for both the cache and the network.
     */
    private String cityKey;
    private String cityId;

    /**
     * Written by loadWeather on the caller's thread for cache loads and on a worker thread for
     * network loads, then read on the handler's thread when rows are built and bound. It is null
     * before any load and whenever cityId is empty.
     */
    private WeatherBean weatherData;

    /**
     * Set true only by createModules. Until then msgLoadCache re-posts itself every 100 ms instead
     * of building rows, because the module views are still null.
     */
    private boolean dataLoaded = false;
    /**
     * False only for the first buildItems call, so notifyWeatherShown is skipped on the first
     * build and fired on every later one.
     */
    private boolean itemsBuilt = false;
    private long startTime = 0;
    /**
     * Returned as the adapter's view type count, so it must stay larger than the highest viewType
     * that buildItems assigns (7).
     */
    private final int viewTypeCount = 9;
    private ArrayList<WeatherItem> items = new ArrayList<WeatherItem>();
    private WeatherAdapter adapter;
    /**
     * Comes from setCity. While true, binding the heading row schedules msgStartSpeech.
     */
    private boolean speechEnabled = false;
    private boolean showAlmanac = false;
    /**
     * Set true by the network worker thread and cleared when msgLoadCache is handled. onRefresh
     * skips a new network load while it is true.
     */
    private boolean refreshing = false;
    private WeatherSourceView sourceView;

    private TodayWeatherView speechView; // 天气广播
    private WeatherHourPanel forecastView; // 天气预报
    private WeatherTemperatureView bannerView; // 天气轮廓，包含顶部广告
    private WeatherIndexView lifeView;    // 生活指数
    private WeatherBottomAd bottomAdView; // 底部广告

    /**
     * Forwards almanac clicks and logs a click event, both only when a WeatherListener is set.
     */
    private AlmanacView.OnContainerClickListener almanacListener = new AlmanacView.OnContainerClickListener() {
        @Override
        public void onContainerClick() {
            if (null != weatherListener) {
                weatherListener.onAlmanacClick();
                PeacockEventLogger.logEvent("click", -106, 13, 0, "", "");
            }
        }
    };

    /**
     * Relays speech start and stop from the heading module to the WeatherListener, if one is set.
     */
    private TodayWeatherView.SpeechCallback speechListener = new TodayWeatherView.SpeechCallback() {
        @Override
        public void speak(String desc) {
            if (null != weatherListener) {
                weatherListener.onSpeak(desc);
            }
        }

        @Override
        public void stop() {
            if (null != weatherListener) {
                weatherListener.onStop();
            }
        }
    };

    /**
     * Builds the list that hosts all modules and hands it to the pull-to-refresh parent. Both
     * constructors call it; the modules themselves are created later by createModules.
     */
    private void init(Context context) {
        this.context = context;

        configManager = CalendarSettings.getInstance(this.context);
        startTime = System.currentTimeMillis();
        listView2 = new ETBaseListView(this.context);
        // Alpha is 0, so the 10 dp divider set below shows as an empty gap between modules rather
        // than a visible line.
        int randomBgColor = android.graphics.Color.argb(0, 255, 255, 255);
        InsetDrawable colorDrawable = new InsetDrawable(new ColorDrawable(randomBgColor), 0, 0, 0, 0);
        listView2.setDivider(colorDrawable);
        listView2.setDividerHeight(UiUtils.dipToPx(this.context, 10));
        listView2.setHeaderDividersEnabled(false);
        listView2.setCacheColorHint(0);
        listView2.setSelector(R.drawable.blank);
        addView(listView2, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The parent needs both the list and the refresh listener so that a pull can drive
        // loadWeather through refreshListener2.
        super.setListView(listView2);
        super.setOnRefreshListener(refreshListener2);
        setTextColorType(1);

        // One-pixel header row; with header dividers disabled, no 10 dp gap is drawn below it.
        TextView placeholder = new TextView(this.context);
        placeholder.setHeight(1);
        listView2.addHeaderView(placeholder);
        listView2.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Modules re-measure only when scrolling stops, not on every scroll frame.
                if (scrollState == SCROLL_STATE_IDLE) {
                    notifyModules();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView2.setOnUpDownScrollListener(new ETBaseListView.OnUpDownScrollListener() {
            @Override
            public void onUpDownScroll(int type) {
                // Logs a swipe event: scroll type 0 is reported as orient 4, and any other type as
                // orient 3.
                JSONObject args = new JSONObject();
                try {
                    args.put("path", WeatherView.class.getName());
                    args.put("orient", type == 0 ? 4 : 3);
                    args.put("components", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UiUtils.log("peacock---->args:" + args);
                PeacockManager.getInstance(context, AppPaths.EXIT_PAGE_DIR)
                        .onEvent(context, "scr-swipe", args);
            }
        });
        UiUtils.log("weatherView onCreate cost " + (System.currentTimeMillis() - startTime) + "ms");
    }

    public WeatherView(Context context) {
        super(context);
        init(context);
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * A pull starts a network load unless one is already running, and it always asks the listener
     * to stop speech.
     */
    private PullToRefreshRelativeLayout.OnRefreshListener refreshListener2 = new PullToRefreshRelativeLayout.OnRefreshListener() {
        @Override
        public void onRelease() {

        }

        @Override
        public void onRefresh() {
            if (!refreshing) {
                loadWeather(1, null);
            }
            if (null != weatherListener) {
                weatherListener.onStop();
            }
        }
    };

    /**
     * Message codes handled by the handler below; each value must stay distinct.
     */
    private final int msgLoadCache = 0;
    private final int msgDelayedCity = 10;
    private final int msgCheckUpdate = 11;
    private final int msgRefreshList = 12;
    private final int msgBroadcast = 13;
    private final int msgStartSpeech = 14;
    /**
     * Built with the no-argument constructor, so it runs on the thread that created the view. The
     * network worker posts msgLoadCache and msgBroadcast here, which keeps row building and
     * binding on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Until createModules has run, this message re-posts itself every 100 ms; after
                // that it rebuilds the rows when weather data exists. The finishing steps below
                // run on every pass, including the re-post passes.
                case msgLoadCache:
                    if (!dataLoaded) {
                        handler.sendEmptyMessageDelayed(msgLoadCache, 100);
                    } else {
                        if (weatherData != null) {
                            try {
                                buildItems();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (refreshButton != null) {
                        refreshButton.clearAnimation();
                    }
                    // During a pull-to-refresh the header is collapsed first and the list is
                    // refreshed 310 ms later; otherwise the list is refreshed at once.
                    if (isRefreshing()) {
                        collapse();
                        handler.sendEmptyMessageDelayed(msgRefreshList, 310);
                    } else {
                        refreshList();
                    }
                    refreshing = false;
                    // Runs notifyModules 500 ms after the rows have been handed to the list.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyModules();
                        }
                    }, 500);
                    break;
                // Delayed path from setCity for a city that is not the current one: the modules
                // are created only now, then cached weather is loaded.
                case msgDelayedCity:
                    createModules();
                    loadWeather(0, null);
                    break;
                case msgCheckUpdate:
                    checkUpdate();
                    break;
                case msgRefreshList:
                    refreshList();
                    break;
                case msgBroadcast:
                    // Sends the weather-updated broadcast one second after a network load
                    // finishes.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE");
                            context.sendBroadcast(intent);
                        }
                    }, 1000);
                    break;
                // This message starts speech; it is sent once from the heading
                // row and then clears speechEnabled so later refreshes do not start it again.
                case msgStartSpeech:
                    speechView.startSpeech();
                    speechEnabled = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Asks each module to report exposure or recompute its layout. Every call is null-guarded
     * because modules do not exist until createModules runs.
     */
    private void notifyModules() {
        if (null != speechView) {
            speechView.reportExposure();
        }
        if (null != bannerView) {
            bannerView.adjustLayoutHeights();
        }
        if (null != forecastView) {
            forecastView.adjustAdPosition();
        }
        if (null != lifeView) {
            lifeView.updateItemSizes();
        }
        if (null != bottomAdView) {
            bottomAdView.adjustLayout();
        }
        if (null != almanacView) {
            almanacView.adjustAdPosition();
        }
    }

    /**
     * 构建天气各模块控件
     */
    private void createModules() {
        // Set first so that a pending msgLoadCache poll stops re-posting and builds rows with the
        // modules created below.
        dataLoaded = true;

        speechView = new TodayWeatherView(context);
        speechView.setSpeechCallback(speechListener);
        forecastView = new WeatherHourPanel(context);
        bannerView = new WeatherTemperatureView(context);
        lifeView = new WeatherIndexView(context);
        bottomAdView = new WeatherBottomAd(context);
        // The sunrise section is a vertical layout made of a 33 dp title with 15 dp left padding,
        // a 1 px divider and the 180 dp SunriseView. The adapter returns this same layout for view
        // type 6.
        sunriseView = new SunriseView(context, null);
        almanacView = new AlmanacView(context);
        almanacView.setClickListener(almanacListener);
        almanacView.setAdVisibility(showAlmanac ? View.VISIBLE : View.GONE);

        LinearLayout.LayoutParams lpsv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dipToPx(context, 180));
        sunriseView.setLayoutParams(lpsv);
        sunriseLayout = new LinearLayout(context);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        sunriseLayout.setLayoutParams(lp);
        sunriseLayout.setBackgroundColor(context.getResources().getColor(R.color.black_5));
        sunriseLayout.setOrientation(LinearLayout.VERTICAL);
        sunriseText = new TextView(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dipToPx(context, 33));
        sunriseText.setLayoutParams(lp2);
        sunriseText.setText(context.getResources().getString(R.string.sun_rise));
        sunriseText.setTextSize(15);
        sunriseText.setTextColor(context.getResources().getColor(R.color.white));
        sunriseText.setGravity(Gravity.CENTER_VERTICAL);
        sunriseText.setPadding(UiUtils.dipToPx(context, 15), 0, 0, 0);
        View line = new View(context);
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundColor(context.getResources().getColor(R.color.white_20));
        sunriseLayout.addView(sunriseText);
        sunriseLayout.addView(line);
        sunriseLayout.addView(sunriseView);

        sourceView = new WeatherSourceView(context);
    }

    /**
     * Stores the city and flags, then loads cached weather. If city equals
     * configManager.getSecondTag(), the modules are created at once. For any other city,
     * first-time creation is deferred by a random 500–699 ms through msgDelayedCity, since
     * nextInt(200) gives 0–199. If the modules already exist, the cache load runs immediately in
     * both cases.
     */
    public void setCity(String cityKey, String city, boolean speech, boolean showAlmanac) {
        this.cityKey = cityKey;
        this.cityId = city;
        this.speechEnabled = speech;
        this.showAlmanac = showAlmanac;
        boolean currentCityWeather = configManager.getSecondTag().equals(city);
        if (!currentCityWeather) {
            if (!dataLoaded) {
                handler.sendEmptyMessageDelayed(msgDelayedCity, new Random().nextInt(200) + 500);
            } else {
                loadWeather(0, null);
            }
        } else {
            if (!dataLoaded) {
                createModules();
            }
            loadWeather(0, null);
        }
        // Applies showAlmanac to an existing almanacView. When the modules are not built yet,
        // createModules reads the same field instead.
        updateAlmanac();
    }

    private void updateAlmanac() {
        if (null != almanacView) {
            almanacView.setAdVisibility(showAlmanac ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Has no effect before the modules exist.
     */
    public void setSpeech(boolean show) {
        if (null != speechView) {
            speechView.setSpeechVisible(show);
        }
    }

    /**
     * 用于controller授权WeatherView在可见的情况下去检查更新天气
     */
    public void setVisible(boolean visible) {
        // Hiding cancels a pending update check, collapses the pull header and stops speech.
        // Showing schedules checkUpdate after 100 ms and re-lays out the modules.
        this.visible = visible;
        if (!visible) {
            handler.removeMessages(msgCheckUpdate);
            collapse();
            if (null != speechView) {
                speechView.stopSpeech();
            }
        } else {
            handler.sendEmptyMessageDelayed(msgCheckUpdate, 100);
            notifyModules();
        }
    }

    /**
     * Keys read from this map are weather_banner, bottomAd, weather_icon_up and weather_icon_down.
     * If the map is null when the heading, banner or bottom-ad row is bound, getView catches the
     * exception and returns the recycled view, or a 1 px empty row if there is none.
     */
    private HashMap<String, AdDex24Bean> adBeanMap;

    public void setAdBeanMap(HashMap<String, AdDex24Bean> adBeanMap) {
        this.adBeanMap = adBeanMap;
    }

    /**
     * Set by loadAds once the banner is bound, so the banner row's first bind skips binding it
     * again. Nothing in this class resets it.
     */
    private boolean bannerLoaded = false;

    /**
     * 刷新天气数据
     *
     * @param type 0from cache or 1from network
     */
    public synchronized void loadWeather(int type, ETIconButtonTextView refreshButton) {
        // The stored button lets msgLoadCache clear its animation; internal callers pass null.
        // Type 0 reads the cache on the calling thread, and any other value starts a network load
        // on a worker thread. Both paths post msgLoadCache.
        this.refreshButton = refreshButton;
        if (type == 0) {
            // An empty cityId yields null weather. msgLoadCache then skips building rows but still
            // refreshes the list.
            if (!TextUtils.isEmpty(cityId)) {
                try {
                    weatherData = WeatherLoader.loadCachedWeather(context, cityId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                weatherData = null;
            }
            handler.sendEmptyMessage(msgLoadCache);
        } else {
            new Thread() {
                public void run() {
                    refreshing = true;
                    if (!TextUtils.isEmpty(cityId)) {
                        try {
                            weatherData = WeatherLoader.refreshWeather(context, cityKey, cityId);
                            // A status other than 0 counts as failure and, like a null result or a
                            // thrown exception, falls back to the cached data. onCityLoaded fires
                            // only on success and runs on this worker thread.
                            if (null != weatherData && weatherData.status == 0) {
                                if (null != weatherListener) {
                                    weatherListener.onCityLoaded(weatherData.city);
                                }
                            } else {//当网络请求结果为非0异常情况下，则依然去加载缓存的天气数据
                                weatherData = WeatherLoader.loadCachedWeather(context, cityId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                weatherData = WeatherLoader.loadCachedWeather(context, cityId);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        weatherData = null;
                    }
                    // Set whatever the outcome, even when the fallback cache load also failed.
                    AppGlobals.weatherUpdated = true;
                    handler.sendEmptyMessage(msgLoadCache);
                    handler.sendEmptyMessage(msgBroadcast);
                }

                ;
            }.start();

        }
    }

    /**
     * Reports today's background image to the listener, only while the view is visible and has
     * data. A missing today (index -1) falls back to the first day. The bean-level day or night
     * picture takes priority, and the day's own picture is used when that is empty. For example,
     * at night with an empty weatherData.nightBgPic, weathers[index].nightBgPic is sent.
     */
    private void notifyWeatherShown() {
        if (null != weatherListener && visible && weatherData != null) {
            int index = weatherData.findTodayWeatherIndex();
            index = index == -1 ? 0 : index;
            if (index < weatherData.weathers.size()) {
                DailyWeather weather = weatherData.weathers.get(index);
                if (UiUtils.isDaytime(weather)) {
                    String dayBg = weatherData.dayBgPic;
                    if (TextUtils.isEmpty(dayBg))
                        dayBg = weather.dayBgPic;
                    weatherListener.onVisibleChanged(visible, dayBg);
                } else {
                    String nightBg = weatherData.nightBgPic;
                    if (TextUtils.isEmpty(nightBg)) {
                        nightBg = weather.nightBgPic;
                    }
                    weatherListener.onVisibleChanged(visible, nightBg);
                }
            }
        }
    }

    /**
     * 构建天气数据项，添加相应的模块
     */
    private void buildItems() {
        // Must run after createModules, because it uses sunriseView. Clearing the list means every
        // new item starts unbound, so each module rebinds on its next getView. Order: heading 0,
        // banner 1, forecast 2, almanac 3 when showAlmanac is set, life 4, bottom ad 5. Sunrise 6
        // and source 7 follow only when today's entry exists in weathers. For example, with
        // showAlmanac false, both sun times present and no source title, the types are
        // 0,1,2,4,5,6.
        items.clear();
        if (itemsBuilt) {
            notifyWeatherShown();
        }
        itemsBuilt = true;
        // heading
        WeatherItem item = new WeatherItem();
        item.loaded = false;
        item.viewType = 0;
        items.add(item);
        // banner
        item = new WeatherItem();
        item.loaded = false;
        item.viewType = 1;
        items.add(item);
        // forecast
        item = new WeatherItem();
        item.loaded = false;
        item.viewType = 2;
        items.add(item);
        // almanac
        if (showAlmanac) {
            item = new WeatherItem();
            item.loaded = false;
            item.viewType = 3;
            items.add(item);
        }
        // life
        item = new WeatherItem();
        item.loaded = false;
        item.viewType = 4;
        items.add(item);
        // bottom ad
        item = new WeatherItem();
        item.loaded = false;
        item.viewType = 5;
        items.add(item);
        int index = weatherData.findTodayWeatherIndex();
        index = index == -1 ? 0 : index;
        if (weatherData.weathers != null && index < weatherData.weathers.size()) {
            DailyWeather weatherInfo = weatherData.weathers.get(index);
            if (null != weatherInfo) {
                String sunriseStr = weatherInfo.sunrise;
                String sunsetStr = weatherInfo.sunset;
                if (!TextUtils.isEmpty(sunriseStr) && !TextUtils.isEmpty(sunsetStr)) {
                    // The sun times are pushed to the view here, which is why the sunrise item
                    // starts out already marked loaded.
                    sunriseView.setSunTimes(sunriseStr, sunsetStr);
                    item = new WeatherItem();
                    item.loaded = true;
                    item.viewType = 6;
                    items.add(item);
                }
            }
            if (!TextUtils.isEmpty(weatherData.sourceTitle)) {
                item = new WeatherItem();
                item.loaded = false;
                item.viewType = 7;
                items.add(item);
            }
        }
    }

    /**
     * 检查是否过了更新时间，更新天气
     */
    private void checkUpdate() {
        // Data is stale when it is missing or at least 5 × 60 × 1000 = 300000 ms past updateTime.
        // For example, data updated 4 minutes ago is only re-reported to the listener, while data
        // from 5 minutes ago triggers a network load.
        boolean needUpdate = weatherData == null || System.currentTimeMillis() - weatherData.updateTime >= 5 * 60 * 1000;
        if (needUpdate) {
            loadWeather(1, null);
        } else {
            notifyWeatherShown();
            if (null != weatherListener && visible) {
                weatherListener.onWeatherLoaded(weatherData);
            }
        }
    }

    /**
     * 获得当前天气数据
     */
    public WeatherBean getWeatherData() {
        return weatherData;
    }

    /**
     * Binds ads first, then creates the adapter on first use or notifies it, so getView sees the
     * freshly built items. The listener gets onWeatherLoaded only while the view is visible and
     * has data.
     */
    private void refreshList() {
        loadAds();
        // refresh items
        if (adapter == null) {
            adapter = new WeatherAdapter();
            listView2.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (null != weatherListener && visible && null != weatherData) {
            weatherListener.onWeatherLoaded(weatherData);
        }
    }

    /**
     * Runs only when the data has a non-empty city, the ad map is set and the modules exist. It
     * marks the banner as bound so that the banner row does not bind it again.
     */
    private void loadAds() {
        try {
            if (weatherData != null && !TextUtils.isEmpty(weatherData.city) && adBeanMap != null
                    && null != lifeView && null != bottomAdView) {
                // loading data
                bannerLoaded = true;
                bannerView.bindWeather(weatherData, adBeanMap.get("weather_banner"));
                bottomAdView.showAd(weatherData.getTitle(), adBeanMap.get("bottomAd"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * loaded records whether the module behind this row has been bound since the last buildItems.
     */
    private class WeatherItem {
        public int viewType = 0;
        public boolean loaded = false;
    }

    /**
     * Each row maps to the single module instance created in createModules. convertView matters
     * only as the fallback when binding throws.
     */
    private class WeatherAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return viewTypeCount;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Binds each module the first time its row is shown after a rebuild, except the bottom
            // ad, which is re-shown on every call, and the sunrise layout, which buildItems
            // already bound. If binding throws, the recycled view is returned. If no view is left,
            // the finally block substitutes a 1 px TextView.
            View view = convertView;
            try {
                WeatherItem item = items.get(position);
                switch (getItemViewType(position)) {
                    case 0:
                        if (!item.loaded) {
                            item.loaded = true;
                            speechView.updateWeather(weatherData, adBeanMap.get("weather_icon_up"), adBeanMap.get("weather_icon_down"));
                            // Speech starts 300 ms after the heading binds; the msgStartSpeech
                            // handler then clears speechEnabled.
                            if (speechEnabled) {
                                handler.sendEmptyMessageDelayed(msgStartSpeech, 300);
                            }
                        }
                        view = speechView.getView();
                        break;
                    case 1:
                        if (!item.loaded) {
                            item.loaded = true;
                            // Skips the bind when loadAds has already done it.
                            if (!bannerLoaded)
                                bannerView.bindWeather(weatherData, adBeanMap.get("weather_banner"));
                        }
                        view = bannerView.getView();
                        break;
                    case 2:
                        if (!item.loaded) {
                            item.loaded = true;
                            forecastView.bindWeather(weatherData);
                        }
                        view = forecastView.getView();
                        break;
                    case 3:
                        if (!item.loaded) {
                            item.loaded = true;
                            // The almanac shows the current date, taken from the first three
                            // values of getCurrentDate.
                            int[] ints = UiUtils.getCurrentDate();
                            almanacView.updateDate(ints[0], ints[1], ints[2]);
                        }
                        view = almanacView.getView();
                        break;
                    case 4:
                        if (!item.loaded) {
                            item.loaded = true;
                            lifeView.bindWeather(weatherData);
                        }
                        view = lifeView.getRootView();
                        break;
                    case 5:
                        bottomAdView.showAd(weatherData.getTitle(), adBeanMap.get("bottomAd"));
                        view = bottomAdView.getView();
                        break;
                    case 6:
                        view = sunriseLayout;
                        break;
                    case 7:
                        if (!item.loaded) {
                            item.loaded = true;
                            sourceView.bindSource(weatherData);
                        }
                        view = sourceView.getView();
                        break;
                }
                if (view != null) {
                    return view;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (view == null) {
                    TextView emptyView = new TextView(context);
                    emptyView.setHeight(1);
                    view = emptyView;
                }
            }
            return view;
        }
    }

    /**
     * Optional; every call site checks it for null.
     */
    private WeatherListener weatherListener;

    public void setRefreshWeatherListener(WeatherListener listener) {
        weatherListener = listener;
    }

    /**
     * Stops speech, but only once the modules exist.
     */
    public void onScrollFinished() {
        if (null != speechView) {
            speechView.stopSpeech();
        }
    }

    /**
     * onCityLoaded is called on the network worker thread. onWeatherLoaded and onVisibleChanged
     * come from handler messages, and onAlmanacClick comes from the almanac's click listener.
     */
    public interface WeatherListener {
        void onCityLoaded(String city);

        void onWeatherLoaded(WeatherBean weather);
        void onAlmanacClick();

        void onSpeak(String desc);
        void onStop();

        /**
         * Receives the current visibility and the chosen day or night background path.
         */
        void onVisibleChanged(Boolean bl, String path);
    }

}
