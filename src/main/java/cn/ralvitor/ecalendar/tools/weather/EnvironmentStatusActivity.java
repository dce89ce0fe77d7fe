/*
 * Shows a city's weather and environment details, read from the JSON string passed in the
 * launching intent, as a stack of non-clickable header views above a paged list of feed items
 * fetched from a server. onCreate parses the city data, initViews builds the headers, footer and
 * adapter and requests page 1, and bindData then fills the headers. loadPage runs each request on
 * a new thread and posts the outcome to the main-thread handler, which updates the shared item
 * list, the footer and the loading flag. When scrolling stops at the end of the list, the next
 * page is requested if the server reported more and no request is running. refreshLayout reports
 * which list rows are exposed and updates two headers.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.DisplayConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnvironmentStatusActivity extends EFragmentActivity implements View.OnClickListener {

    private Context appContext;
    private RelativeLayout rootLayout;
    private ETIconButtonTextView homeButton;

    private EnvironmentHeaderView currentWeatherView;
    private EnvironmentPollutionView airQualityView;
    private EnvironmentHourView forecastView;
    private EnvironmentDaysView lifeIndexView;
    private EnvironmentHealthSuggestView sunView;
    private TextView moreInfoView;
    private ETBaseListView listView;
    private LifeItemAdapter adapter;

    private LoadingViewBottom loadingFooter;
    /**
     * Every feed item shown so far, in page order; the adapter is handed this list on each result.
     */
    private ArrayList<FeedItem> dataList = new ArrayList<FeedItem>();
    /**
     * Last page requested, starting at 1; an idle scroll raises it before requesting, and message
     * 1003 steps it back.
     */
    private int pageNumber = 1;
    /**
     * One past the last visible row position from onScroll, so header and footer rows are counted
     * too.
     */
    private int lastVisibleEnd = 0;
    /**
     * 1 while the last response's hasMore field was 1; written on the worker thread and read on
     * the main thread to show the footer and allow the next page.
     */
    private int hasMore = 1;
    /**
     * True from the start of loadPage until the handler gets a result or failure message, so a
     * second idle scroll cannot start an overlapping request.
     */
    private boolean isLoading = false;
    private WeatherBean cityData;
    /**
     * Items of the most recent page only.
     */
    private ArrayList<FeedItem> pageList = new ArrayList<FeedItem>();
    /**
     * Built on the main thread, so messages posted by loadPage's worker thread are handled there.
     * 1001 replaces the list with page 1, 1002 appends a later page, 1003 hides the footer and
     * steps the page number back from a failed later page, and 1004 reruns refreshLayout.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1004 is the delayed layout refresh, not a request outcome, so it must not clear the
            // flag while a request may still be running.
            if (msg.what != 1004) {
                isLoading = false;
            }
            switch (msg.what) {
                case 1001:
                    pageList = (ArrayList<FeedItem>) msg.obj;
                    dataList.clear();
                    dataList.addAll(pageList);
                    // An empty first page still empties dataList, but the adapter, list visibility
                    // and footer are left as they were.
                    if (dataList.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        adapter.setItems(dataList);
                        adapter.notifyDataSetChanged();
                        if (hasMore == 1) {
                            loadingFooter.setDialogVisibility(View.VISIBLE);
                        } else {
                            loadingFooter.setDialogVisibility(View.GONE);
                        }
                    }
                    // Posted after every page-1 result, even an empty one, so exposure is reported
                    // half a second later.
                    handler.sendEmptyMessageDelayed(1004, 500);
                    break;
                case 1002:
                    pageList = (ArrayList<FeedItem>) msg.obj;
                    dataList.addAll(pageList);
                    adapter.setItems(dataList);
                    adapter.notifyDataSetChanged();
                    if (hasMore == 1) {
                        loadingFooter.setDialogVisibility(View.VISIBLE);
                    } else {
                        loadingFooter.setDialogVisibility(View.GONE);
                    }
                    break;
                case 1003:
                    // A failed first page keeps pageNumber unchanged; a failed page 3 sets it back
                    // to 2, so the next idle scroll asks for page 3 again.
                    if (msg.arg1 > 1) {
                        pageNumber = msg.arg1 - 1;
                    }
                    loadingFooter.setDialogVisibility(View.GONE);
                    break;
                case 1004:
                    refreshLayout();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_environment_status);
        appContext = getApplicationContext();
        cityData = new WeatherBean();
        // cityData must be parsed before initViews, because initViews starts loadPage and its
        // worker thread reads cityData.city.
        cityData.fromJson(getIntent().getStringExtra("data"));
        initViews();
        // Runs after initViews, since bindData fills header views that initViews creates.
        bindData(cityData);
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        setThemeAttr(rootLayout);
        initBackground();
        homeButton = (ETIconButtonTextView) findViewById(R.id.btn_home);
        homeButton.setOnClickListener(this);
        listView = (ETBaseListView) findViewById(R.id.lv_content);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The end-of-list check runs only when scrolling comes to rest, not on every
                // scroll frame.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (lastVisibleEnd >= dataList.size() && hasMore == 1 && !isLoading) {
                        // With pageNumber 1 this requests page 2; refreshLayout runs at once,
                        // before that page arrives.
                        pageNumber++;
                        loadPage(pageNumber);
                        refreshLayout();
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleEnd = firstVisibleItem + visibleItemCount;
            }
        });
        currentWeatherView = new EnvironmentHeaderView(appContext);
        airQualityView = new EnvironmentPollutionView(appContext);
        forecastView = new EnvironmentHourView(appContext);
        lifeIndexView = new EnvironmentDaysView(appContext);
        sunView = new EnvironmentHealthSuggestView(appContext);
        // Headers are added with isSelectable false, so taps on them are not list item clicks;
        // their order here is their order on screen.
        listView.addHeaderView(currentWeatherView.getRoot(),null,false);
        listView.addHeaderView(airQualityView.getRoot(),null,false);
        listView.addHeaderView(forecastView.getRoot(),null,false);
        listView.addHeaderView(lifeIndexView.getRootView(),null,false);
        listView.addHeaderView(sunView.getRoot(),null,false);

        // Fixed 30 dp white label row that heads the feed items, followed by a 1 px divider row.
        moreInfoView = new TextView(appContext);
        moreInfoView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtils.dipToPx(appContext,30f)));
        moreInfoView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        moreInfoView.setPadding(UiUtils.dipToPx(appContext, 15f),0,0,0);
        moreInfoView.setTextSize(15f);
        moreInfoView.setTextColor(appContext.getResources().getColor(R.color.white));
        moreInfoView.setText(appContext.getString(R.string.more_info));
        listView.addHeaderView(moreInfoView,null,false);

        View dotView = new View(appContext);
        dotView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,1));
        dotView.setBackgroundColor(appContext.getResources().getColor(R.color.white_20));
        listView.addHeaderView(dotView,null,false);
        // Headers and footer are all added before setAdapter is called; the footer shows the
        // loading indicator while hasMore is 1.
        loadingFooter = new LoadingViewBottom(appContext);
        loadingFooter.setTextColor(appContext.getResources().getColor(R.color.white));
        listView.addFooterView(loadingFooter,null,false);
        adapter = new LifeItemAdapter(this);
        listView.setAdapter(adapter);
        // First request, for page 1; its result replaces the list through message 1001.
        loadPage(pageNumber);
    }

    /**
     * Picks the root background from getBackgoundImage: 0 uses the app background bitmap; any
     * other value uses the stored city-name setting as a file path, falling back to the app bitmap
     * for 2 or the app colour otherwise when that path is empty or missing.
     */
    private void initBackground() {
        int backgrounId = getBackgoundImage();
        if (backgrounId == 0) {
            // DisplayConstants.state of 16 or more selects setBackground, below that the older
            // setBackgroundDrawable.
            if (DisplayConstants.state >= 16) {
                rootLayout.setBackground(new BitmapDrawable(appManager.getBackgroundBitmap()));
            } else {
                rootLayout.setBackgroundDrawable(new BitmapDrawable(appManager.getBackgroundBitmap()));
            }
        } else {
            String bfName = CalendarSettings.getInstance(getApplicationContext()).getCityName();
            if (TextUtils.isEmpty(bfName) || !new File(bfName).exists()) {
                if (backgrounId == 2) {
                    if (DisplayConstants.state >= 16) {
                        rootLayout.setBackground(new BitmapDrawable(appManager.getBackgroundBitmap()));
                    } else {
                        rootLayout.setBackgroundDrawable(new BitmapDrawable(appManager.getBackgroundBitmap()));
                    }
                } else {
                    rootLayout.setBackgroundColor(appManager.getBackgroundColor());
                }
            } else {
                Bitmap bit = appManager.getCustomBackground();
                // The file is decoded only when no skin bitmap is cached. The result, which may be null,
                // is cached.
                if (bit == null) {
                    Drawable d = Drawable.createFromPath(bfName);
                    if (d != null) {
                        bit = ((BitmapDrawable) d).getBitmap();
                    }
                    appManager.setCustomBackground(bit);
                }
                if (DisplayConstants.state >= 16) {
                    rootLayout.setBackground(new BitmapDrawable(bit));
                } else {
                    rootLayout.setBackgroundDrawable(new BitmapDrawable(bit));
                }
            }
        }
    }

    /**
     * A null argument leaves the current city data and headers untouched; an empty or null
     * gradual-hour URL is passed to the header as "".
     */
    private void bindData(WeatherBean cityData) {
        if (cityData != null) {
            this.cityData = cityData;
            currentWeatherView.setData(cityData.city,cityData.environment,cityData.updateTime,
                    !TextUtils.isEmpty(cityData.weatherUrls.gradualHourUrl)?cityData.weatherUrls.gradualHourUrl:"");
            airQualityView.setData(cityData.environment);
            forecastView.setData(cityData.hourlyForecasts);
            lifeIndexView.updateDays(cityData.weathers);
            sunView.setData(cityData.environment);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_home:
                finish();
                break;
        }
    }

    /**
     * Sets isLoading on the calling thread before the worker starts, so the flag is already set
     * when control returns to the scroll listener.
     */
    private void loadPage(final int pindex) {
        isLoading = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Request parameters: city key, platform, the app's version code, the page
                    // index, then the common parameters.
                    Hashtable<String, String> hashtable = new Hashtable<>();
                    hashtable.put("city_key", cityData.city);
                    hashtable.put("platform", "ANDROID");
                    PackageInfo p = null;
                    p = getPackageManager().getPackageInfo(EnvironmentStatusActivity.this.getPackageName(), 0);
                    hashtable.put("local_svc_version", p.versionCode + "");
                    hashtable.put("page", String.valueOf(pindex));
                    HttpRequestManager.addCommonParams(ApplicationManager.appContext, hashtable);
                    // The signature is computed over every parameter already in the table, so it
                    // has to be added last.
                    hashtable.put("app_sign", UiUtils.buildSign(hashtable));

                    String temp = null;
                    temp = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.weatherFeedUrl, hashtable);
                    if (!TextUtils.isEmpty(temp)) {
                        JSONObject obj = null;
                        obj = new JSONObject(temp);
                        // Only status 1000 with a "data" object counts as a result. An empty
                        // response, another status, or a missing data object posts 1003 with the
                        // page, so the page number is stepped back and the page asked for again.
                        if (obj.optInt("status") == 1000) {
                            obj = obj.optJSONObject("data");
                            if (obj != null) {
                                // Stored before the items are parsed, so the handler sees the new
                                // value when it decides whether to show the footer.
                                hasMore = obj.optInt("hasMore");
                                JSONArray array = obj.optJSONArray("list");
                                ArrayList<FeedItem> infoList = new ArrayList<>();
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject tempObj = array.optJSONObject(i);
                                        FeedItem feedItem = new FeedItem();
                                        feedItem.parseJson(tempObj);
                                        // Feed items on this screen get closeEnable 0.
                                        feedItem.closeEnable = 0;
                                        // Items with an unsupported layout are skipped
                                        switch (feedItem.layout) {
                                            // Layout maps to display priority: 100, 111 and 112
                                            // give 11, 101 gives 7, 102 gives 8 and 114 gives 17;
                                            // for example a layout-101 item gets priority 7.
                                            case 100:
                                            case 111:
                                            case 112:
                                                feedItem.priority = 11;
                                                break;
                                            case 101:
                                                feedItem.priority = 7;
                                                break;
                                            case 102:
                                                feedItem.priority = 8;
                                                break;
                                            case 114:
                                                feedItem.priority = 17;
                                                break;
                                            default:
                                                continue;
                                        }
                                        if (feedItem.actionType.equals("gdt")) {
                                            infoList.add(feedItem);
                                        } else {
                                            infoList.add(feedItem);
                                        }
                                    }
                                }
                                // Page 1 replaces the list and any later page is appended; a page
                                // whose items were all skipped still posts an empty list.
                                if (pindex == 1) {
                                    handler.obtainMessage(1001, infoList).sendToTarget();
                                } else {
                                    handler.obtainMessage(1002, infoList).sendToTarget();
                                }
                            } else {
                                handler.obtainMessage(1003, pindex, 0).sendToTarget();
                            }
                        } else {
                            handler.obtainMessage(1003, pindex, 0).sendToTarget();
                        }

                    } else {
                        handler.obtainMessage(1003, pindex, 0).sendToTarget();
                    }
                } catch (Exception e) {
                    // Failures in the package lookup, request or JSON parsing are logged, the
                    // footer is hidden and the page number is stepped back so the page is retried.
                    e.printStackTrace();
                    handler.obtainMessage(1003, pindex, 0).sendToTarget();
                }
            }
        });
        thread.start();
    }

    @Override
    protected boolean useTransparentStatusBar() {
        return true;
    }

    /**
     * Reports exposure for list rows between the bottom of the status bar plus a 48 dp title area
     * and the screen height; for a 72 px status bar at density 3 that top is 72 + 144 = 216 px.
     */
    public void refreshLayout() {
        try {
            int listTop = UiUtils.getStatusBarHeight(this)+UiUtils.dipToPx(this,48f);
            int listBottom = DisplayConstants.screenHeight;
            ExposureUtils.reportExposure(listView, listTop , listBottom);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        if(currentWeatherView!=null){
            currentWeatherView.updateJumpPosition();
        }
        if(lifeIndexView!=null){
            lifeIndexView.updateLayout();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a page view on every resume, not only on first creation.
        PeacockEventLogger.logEvent("page_view", -101, 13, 0, "", "");
    }
}
