/*
 * Shows a weather alarm taken from the launching Intent as a list header and fills the list below
 * it with paged feed items fetched from a web service. onCreate parses the "alarmData" JSON and
 * the "city" extra into the header, wires the scroll listeners and asks for the first page.
 * loadPage runs each request on a new thread and posts the parsed items to AlarmHandler, which
 * updates items, page, the adapter and the footer spinner. hasMore, isLoading, page and visibleEnd
 * are shared by the scroll listener, the worker thread and the handler, and together they decide
 * when the next page is requested.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AlarmInfo;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.CryptoUtil;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.almanac.LifeAdapter;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.psea.sdk.PeacockManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks only on the back button and the back-to-top button; onClick tells them apart
 * by view id.
 */
public class WeatherAlarmActivity extends EFragmentActivity implements View.OnClickListener {
    private RelativeLayout rootLayout;
    private ETIconButtonTextView backButton;
    private ETNetworkImageView alarmImage;
    private TextView alarmNameTv;
    private TextView alarmCityTv;
    private TextView alarmTimeTv;
    private TextView alarmDescTv;
    private TextView zixunBgTv;
    private ETBaseListView relatedLv;
    private LifeAdapter adapter;
    private ImageView backTopBtn;

    private LoadingViewBottom loadingView;
    private View headerView;
    private SyncSettings accountManager;

    /**
     * Copy of the server's hasMore flag, where 1 means another page exists. It starts at 1 so that
     * the first scroll to the end may request a page, and each successful response overwrites it,
     * even one with an empty list.
     */
    private int hasMore = 1;
    /**
     * Set and cleared by the worker thread in loadPage. A loadPage call made while a request is
     * running does nothing and posts no message.
     */
    private boolean isLoading = false;
    /**
     * Index one past the last visible list row, header and footer included, refreshed by every
     * onScroll call.
     */
    private int visibleEnd = 0;
    /**
     * Number of pages shown so far. It is 0 until the first page arrives, so the first
     * loadPage(page + 1) asks for page 1.
     */
    private int page = 0;
    /**
     * Feed rows shown under the header. Only the handler changes this list, and the same list is
     * passed to the adapter.
     */
    private ArrayList<FeedItem> items = new ArrayList<>();

    /**
     * Message codes for AlarmHandler: 1 replaces the list with the first page, 2 appends a later
     * page, 3 reports a failed or empty response, and 4 triggers an exposure report.
     */
    private final int codeOne = 1;
    private final int codeTwo = 2;
    private final int codeThree = 3;
    private final int codeFour = 4;
    
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper and
     * handleMessage can touch views.
     */
    private AlarmHandler handler = new AlarmHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_alarm_activity);
        accountManager = SyncSettings.getInstance(getApplicationContext());
        rootLayout = findViewById(R.id.layout_root);
        setTheme(rootLayout);

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        Intent intent = getIntent();
        // The alarm JSON is parsed into an AlarmInfo whose fields fill the header views below.
        String alarmDataJson = intent.getStringExtra("alarmData");
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.parseJson(alarmDataJson);
        String city = intent.getStringExtra("city");
        
        // Inflated without a parent because it is attached to the list as a header view further
        // down, not placed in a layout.
        headerView = getLayoutInflater().inflate(R.layout.weather_alarm_header_view, null);
        alarmImage = headerView.findViewById(R.id.iv_alarm);
        alarmNameTv = headerView.findViewById(R.id.tv_alarm_name);
        alarmCityTv = headerView.findViewById(R.id.tv_alarm_city);
        alarmTimeTv = headerView.findViewById(R.id.tv_alarm_time);
        alarmDescTv = headerView.findViewById(R.id.tv_alarm_desc);
        zixunBgTv = headerView.findViewById(R.id.tv_zixun_bg);
        
        zixunBgTv.setBackgroundColor(AppPaths.COLOR_ACCENT);
        {
            alarmImage.loadImage(alarmInfo.iconBig, -1);
            // The title joins the alarm type, the degree and a fixed suffix string into one line.
            alarmNameTv.setText(alarmInfo.alarmType + alarmInfo.alarmDegree + getString(R.string.weather_alarm_yujing));
            
            // The city row is hidden when the extra is absent or empty.
            if(!TextUtils.isEmpty(city)) {
                alarmCityTv.setVisibility(View.VISIBLE);
                alarmCityTv.setText(city);
            }
            else {
                alarmCityTv.setVisibility(View.GONE);
            }
            
            try 
            {
                // Reformats the publish time from a full timestamp to month, day, hour and minute,
                // then appends the publish label.
                SimpleDateFormat sdfFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat sdfTo = new SimpleDateFormat("MM月dd日 HH:mm");
                
                Date date = sdfFrom.parse(alarmInfo.time);
                alarmTimeTv.setVisibility(View.VISIBLE);
                alarmTimeTv.setText(sdfTo.format(date) + getString(R.string.publish));
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
                alarmTimeTv.setVisibility(View.GONE);
            }
            
            if(!TextUtils.isEmpty(alarmInfo.desc)) {
                String content = alarmInfo.desc;
                // Turns each literal backslash-r pair in the text into a real line break.
                content = content.replace("\\r", "\n");
                alarmDescTv.setText(content);
            }
            else {
                alarmDescTv.setText("");
            }
            
            UiUtils.setTextStroke(alarmTimeTv, 2, getResources().getColor(R.color.black_10),
                    getResources().getColor(R.color.black_10));
            UiUtils.setTextStroke(alarmCityTv, 2, getResources().getColor(R.color.color_33c2c3c4), getResources().getColor(R.color.color_33c2c3c4));
        }
        
        backTopBtn = findViewById(R.id.iv_backTop);
        backTopBtn.setOnClickListener(this);
        
        relatedLv = (ETBaseListView) findViewById(R.id.lv_related);
        relatedLv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Exposure reporting and paging run only when scrolling comes to rest, not on
                // every scroll frame.
                if (scrollState == SCROLL_STATE_IDLE) 
                {
                    reportExposure();
                    // visibleEnd counts the header and footer views too, so this fires once the
                    // last data row is reached. With 10 items, the header and footer make 12 rows,
                    // and the end is reached at visibleEnd 12, which is at least 10. page counts
                    // the pages shown and moves on only when the handler adds one, so a request
                    // that is skipped or fails is asked for again on the next scroll.
                    if (visibleEnd >= items.size() && hasMore == 1) 
                    {
                        loadPage(page + 1);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleEnd = firstVisibleItem + visibleItemCount;

                // The back-to-top button appears once the first visible row index passes 10; the
                // header counts as row 0, so this is after about ten feed rows.
                if(firstVisibleItem > 10){
                    backTopBtn.setVisibility(View.VISIBLE);
                } else {
                    backTopBtn.setVisibility(View.GONE);
                }
            }
        });
        // Logs a swipe event each time the list reports a change of scroll direction; orient 0 is
        // sent as 4 and any other value as 3.
        relatedLv.setOnUpDownScrollListener(new ETBaseListView.OnUpDownScrollListener() {
            @Override
            public void onUpDownScroll(int orient) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("path", "cn.ralvitor.ecalendar.tools.weather.WeatherAlarmActivity");
                    jsonObject.put("orient", orient == 0 ? 4 : 3);
                    jsonObject.put("components", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UiUtils.log("peacock---->args:" + jsonObject);
                PeacockManager.getInstance(WeatherAlarmActivity.this, AppPaths.EXIT_PAGE_DIR).
                        onEvent(WeatherAlarmActivity.this, "scr-swipe", jsonObject);
            }
        });

        loadingView = new LoadingViewBottom(this);
        // The footer spinner stays hidden until a page says more items exist.
        loadingView.setDialogVisibility(View.GONE);
        // Header and footer are added before setAdapter, which older Android versions require for
        // addHeaderView.
        relatedLv.addFooterView(loadingView);
        relatedLv.addHeaderView(headerView);
        adapter = new LifeAdapter(this, 13);
        relatedLv.setAdapter(adapter);
        
        // page is still 0 here, so this asks for page 1, which the handler treats as a full
        // replace.
        loadPage(page + 1);

        UiUtils.applyTitleTheme(backButton, this);
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        UiUtils.applyTitleTheme(titleTv, this);
    }

    /**
     * Builds a signed parameter table, calls the weather feed URL on a new thread, turns the
     * response into FeedItems and posts the result to handler. Every path that passes the
     * isLoading guard ends by posting exactly one message: 1, 2 or 3.
     */
    private void loadPage(final int pageNum){
        new Thread(new Runnable() {
            @Override
            public void run() {
                
                try {
                    // Check and set of isLoading happen on the worker thread; a call that finds a
                    // request running returns without posting.
                    if (!isLoading) {
                        isLoading = true;
                        JSONObject jsonObject = new JSONObject();
                        // The account token and device id are packed into JSON, encoded with
                        // CryptoUtil and sent as auth_token.
                        jsonObject.put("acctk", accountManager.getPassword());
                        jsonObject.put("up", "ANDROID");
                        jsonObject.put("device", accountManager.getDeviceId());
                        byte[] eventData = jsonObject.toString().getBytes();
                        String password = CryptoUtil.encode(eventData);

                        PackageInfo packageInfo = null;
                        packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        String version = packageInfo.versionCode + "";

                        // Hashtable throws NullPointerException on a null value, so a null account
                        // or token ends in the catch block and posts message 3.
                        Hashtable<String, String> mapParams = new Hashtable<>();
                        mapParams.put("app_key", "YOUR_APP_KEY");
                        mapParams.put("app_ts", "" + System.currentTimeMillis());
                        mapParams.put("local_svc_version", version);
                        mapParams.put("auth_token", password);
                        mapParams.put("uid", accountManager.getAccount());
                        mapParams.put("page", "" + pageNum);
                        mapParams.put("platform", "ANDROID");
                        mapParams.put("city_key", CalendarSettings.getInstance(getApplicationContext()).getLocationJson().optString("cityKey1", ""));
                        mapParams.put("locale", "zh_CN");
                        // Common parameters are added before buildSign so the signature covers
                        // them; app_sign goes in afterwards and is not part of its own input.
                        HttpRequestManager.addCommonParams(ApplicationManager.appContext, mapParams);
                        String sign = UiUtils.buildSign(mapParams);
                        mapParams.put("app_sign", sign);
                        String jsonData = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.weatherFeedUrl, mapParams);
                        // An empty body, a status other than 1000 or a missing data object each
                        // post message 3 and change nothing else.
                        if (!TextUtils.isEmpty(jsonData)) {
                            JSONObject object = new JSONObject(jsonData);
                            if (object.optInt("status") == 1000) {
                                JSONObject data = object.optJSONObject("data");
                                if (data != null) {
                                    // A missing hasMore key reads as 0, which stops further paging
                                    // from the scroll listener.
                                    hasMore = data.optInt("hasMore");
                                    JSONArray jsonArray = data.optJSONArray("list");
                                    ArrayList<FeedItem> currentItems = new ArrayList<>();
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonItem = jsonArray.optJSONObject(i);
                                            FeedItem item = new FeedItem();
                                            item.parseJson(jsonItem);
                                            item.closeEnable = 0;
                                            // items with an unsupported layout are skipped
                                            switch (item.layout) {
                                                case 100:
                                                case 111:
                                                case 112:
                                                    // Priority follows the layout code, for example
                                                    // layout 101 gets 7 and 114 gets 17; other layouts
                                                    // leave the loop through continue.
                                                    item.priority = 11;
                                                    break;
                                                case 101:
                                                    item.priority = 7;
                                                    break;
                                                case 102:
                                                    item.priority = 8;
                                                    break;
                                                case 114:
                                                    item.priority = 17;
                                                    break;
                                                default:
                                                    continue;
                                            }
                                            if (item.actionType.equals("gdt")) {
                                                currentItems.add(item);
                                            } else {
                                                currentItems.add(item);
                                            }
                                        }
                                    }

                                    // Page 1 replaces the list and any other page appends, even
                                    // when currentItems is empty after filtering.
                                    if (pageNum == 1) {
                                        handler.obtainMessage(codeOne, currentItems).sendToTarget();
                                    } else {
                                        handler.obtainMessage(codeTwo, currentItems).sendToTarget();
                                    }
                                } else {
                                    handler.obtainMessage(codeThree).sendToTarget();
                                }
                            } else {
                                handler.obtainMessage(codeThree).sendToTarget();
                            }
                        } else {
                            handler.obtainMessage(codeThree).sendToTarget();
                        }
                        // isLoading is cleared only after the message is posted, so a scroll
                        // during parsing cannot start a second request.
                        isLoading = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(codeThree).sendToTarget();
                    isLoading = false;
                }
            }
        }).start();
    }

    /**
     * Runs on the activity's thread and is the only code that changes items, page and the adapter.
     */
    private class AlarmHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case codeOne:
                    ArrayList<FeedItem> firstPage = (ArrayList<FeedItem>) msg.obj;
                    // page is reset to 1 whatever its value was, since this case always replaces
                    // the whole list.
                    page = 1;
                    items.clear();
                    items.addAll(firstPage);
                    // An empty first page leaves the list and footer as they were, but exposure is
                    // still scheduled.
                    if (items.size() > 0) {
                        relatedLv.setVisibility(View.VISIBLE);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        if (hasMore == 1) {
                            loadingView.setDialogVisibility(View.VISIBLE);
                        } else {
                            loadingView.setDialogVisibility(View.GONE);
                        }
                    }
                    // The first page triggers one exposure report 500 ms later; later pages rely
                    // on the scroll listener instead.
                    sendEmptyMessageDelayed(codeFour, 500);
                    break;
                case codeTwo:
                    ArrayList<FeedItem> nextPage = (ArrayList<FeedItem>) msg.obj;
                    // With two pages shown, page becomes 3 here and the next scroll to the end
                    // asks for page 4.
                    page++;
                    items.addAll(nextPage);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    if (hasMore == 1) {
                        loadingView.setDialogVisibility(View.VISIBLE);
                    }else {
                        loadingView.setDialogVisibility(View.GONE);
                    }
                    break;
                case codeThree:
                    // A failure only hides the spinner; page and hasMore keep their values, so the
                    // same page is requested again.
                    loadingView.setDialogVisibility(View.GONE);
                    break;
                case codeFour:
                    reportExposure();
                    break;
                case 5:
                    // Redraws the current rows without changing items.
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_backTop:
                // cancel any touch in progress before jumping to the top
                relatedLv.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
                // Both branches bring row 0, the alarm header, back to the top; AppPaths.state
                // picks which list call is used.
                if(AppPaths.state >= 21){
                    relatedLv.setSelectionFromTop(0, 0);//滚动到顶部
                } else {
                    relatedLv.setSelection(0);//滚动到顶部
                }
                // Hidden at once rather than waiting for the next onScroll to hide it.
                backTopBtn.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PeacockEventLogger.logEvent("page_view", -102, 13, 0, "", "");
    }
    
    /**
     * Passes the list, the height of the top area and the screen height to ExposureUtils. The top
     * area is the status bar plus dipToPx(48): for example, a 75 px status bar and a result of 144
     * px give an offset of 219 px.
     */
    public void reportExposure() {
        try {
            int actionbarHeight = UiUtils.getStatusBarHeight(this) + UiUtils.dipToPx(this, 48);
            int screenH = AppPaths.screenHeight;
            ExposureUtils.reportExposure(relatedLv, actionbarHeight, screenH);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
