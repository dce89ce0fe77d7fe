/*
 * Shows the signed-in user's usage statistics screen and lets the user trigger a sync from it.
 * Statistics are read from a local history cache and drawn at once if present, then refetched from
 * the stats URL on a background thread. The thread parses the reply into StatsData and runs
 * computeStats under the activity lock, then posts message 1000 so the main-thread handler caches
 * the JSON and calls refreshViews. Sync goes through a bound SynService: requests carry
 * replyMessenger, so progress and result replies arrive as messages 1001 and 1002 on the same
 * handler. Scrolling fades in the title bar and starts the histogram animation once.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.ShowNotSyncDataActivity;
import cn.ralvitor.ecalendar.event.LoggedOutEvent;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.ScreenshotUtil;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.sync.AccountPreferences;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.sync.SynService;
import cn.ralvitor.ecalendar.tools.astro.ObservableScrollView;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.eloader.image.ETImageView;
import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, pull-to-refresh and scroll listener; the handler field is the single
 * point where background fetches and service replies touch the views.
 */
public class UserInfoCenterActivity extends EFragmentActivity implements View.OnClickListener, PullToRefreshRelativeLayout.OnRefreshListener, ObservableScrollView.ScrollViewListener {
    /**
     * Key under which the last successful stats JSON is stored in and read from
     * HistoryCacheManager.
     */
    private final String cacheKey = "UserInfoCenterActivity_Info";
    private TextView tvTimeMinute;
    private TextView tvTimeMinutePre;
    private TextView tvTimeMinuteBelow;
    private TextView tvTimeBusyPre;
    private TextView tvTimeBusyBelow;
    private PercentageView percentageView;
    private HistogramView histogramView;
    private TimeMindView timeMindView;
    private ETIconButtonTextView btnBack;
    private ETIconButtonTextView btnShare;
    private RelativeLayout rlShare;
    private RelativeLayout rlTitle;
    private RelativeLayout rlNull;
    private RelativeLayout rlFirst;
    private RelativeLayout rlTitleBackground;
    private LinearLayout llContent;
    private LoadingView loadingView;
    private PullToRefreshRelativeLayout pullRefreshLayout;
    private AccountPreferences userPrefs;
    private ETNetworkImageView ivUserAvatar;
    private TextView tvUserName;
    private TextView tvYunduanNum;
    /**
     * Starts at 0 and decides in initViews whether tvYunduanNum is shown; a value of 0 or less
     * hides it.
     */
    private int yunduanCount = 0;
    private TextView tvLastTimeSyn;
    private TextView tvTimeMind;
    private TextView tvTimeTongji;
    private TextView tvTimeTongjiPre;
    private TextView tvTimeTongjiBelow;
    private TextView tvTimeBusy;
    private TextView tvLastTimeUpdate;
    private SyncSettings syncPrefs;
    private String[] mostStrings;
    private String[] timeStrings;
    private ObservableScrollView scrollView;
    private ProgressBar progressBar;
    private ClockView clockView;
    private FrameLayout flContent;
    private TextView tvTitle;
    private TextView tvJishiNum;
    private TextView tvEventNum;
    private TextView tvFestivalNum;
    private TextView tvAlarmNum;
    private TextView tvTodoNum;
    /**
     * Sum of the five counts; refreshViews shows the empty layout and onClick refuses to share
     * when this is 0 or less.
     */
    private int totalCount;
    /**
     * Largest single entry of counts, kept only to find maxIndex while computeStats loops.
     */
    private int maxCount;
    /**
     * Index into counts and into mostStrings naming the category with the most items.
     */
    private int maxIndex;
    private int[] counts = new int[5];
    /**
     * Twelve two-hour slots, slot i covering hours 2i and 2i+1, so slot 7 holds hours 14 and 15.
     */
    private int[] hourlyCounts = new int[12];
    /**
     * Highest slot total; 0 means no hourly activity and hides the busy-time texts.
     */
    private int maxBusyValue;
    /**
     * Slot of the busiest period, used as an index into timeStrings.
     */
    private int maxBusyIndex;
    private TextView tvWhichUser;
    /**
     * Holds the last successfully parsed server reply; both the cache load and every fetch write
     * into this one instance.
     */
    private StatsData statsData;
    private FrameLayout flPercentageView;
    private FrameLayout flHistogramView;
    /**
     * Set when SynService connects; requestSync and onStop only talk to the service while it is
     * non-null.
     */
    private Messenger serviceMessenger = null;
    /**
     * Wraps handler so the service can reply through Message.replyTo into this activity's
     * handleMessage.
     */
    private Messenger replyMessenger = null;
    /**
     * True from a bind request that bindService accepted until onStop unbinds; onStart binds only
     * while it is false.
     */
    private boolean serviceBound;
    private ServiceConnection serviceConnection = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName name, IBinder service){
            // Both messengers are built only after the binder is available, so sync requests
            // before this point skip the service send.
            serviceMessenger = new Messenger(service);
            replyMessenger = new Messenger(handler);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name){
            // Only the messengers are cleared here; serviceBound stays true so onStop still
            // unbinds.
            serviceMessenger = null;
            replyMessenger = null;
        }
    };
    private ShareDialog shareDialog;
    private HistoryCacheManager cacheManager;
    /**
     * JSON of the last fetch, or an empty string when the reply did not have status 1000 or the
     * fetch failed; message 1000 caches it only when non-empty.
     */
    private String statsJson;
    /**
     * Runs on the main thread and is the only place that changes views for background work: 1 and
     * 2 show and hide the loading view, 3 stretches the content area during a first load, 1000
     * caches and redraws, and 1001 and 1002 report sync progress and result.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){

            switch(msg.what){
                case 1 :
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case 2 :
                    loadingView.setVisibility(View.GONE);
                    break;
                case 3:
                    // While loading with nothing to show, the content frame is made to fill the
                    // screen below rlFirst and painted white; refreshViews undoes both.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)flContent.getLayoutParams();
                    if (lp != null){
                        // Screen height minus the header and the status bar; for a 1920 px screen,
                        // 600 px header and 60 px status bar this gives 1260 px.
                        lp.height = AppPaths.screenHeight - rlFirst.getHeight() - UiUtils.getStatusBarHeight(getApplicationContext());
                        flContent.setLayoutParams(lp);
                        flContent.setBackgroundColor(Color.WHITE);
                    }
                    break;
                case 1000:
                    // statsJson is null or empty when the redraw comes from the cache path or a
                    // non-1000 reply, so only fresh successful replies overwrite the cache entry.
                    if(!TextUtils.isEmpty(statsJson)) {
                        cacheManager.saveHistory(cacheKey, statsJson, System.currentTimeMillis());
                    }
                    refreshViews();
                    break;
                case 1001 :
                    // arg1 is the current item and arg2 the total, as read by this handler.
                    int sumSize = msg.arg2;
                    int index = msg.arg1;
                    progressBar.setVisibility(View.VISIBLE);
                    int progress;
                    // A total of zero is shown as complete instead of dividing by zero.
                    if(sumSize == 0){
                        progress = 100;
                    }else {
                        // Integer percentage rounded down: item 3 of 8 gives 300 / 8 = 37.
                        progress = (index * 100) / sumSize;
                    }
                    progressBar.setProgress(progress);

                    break;
                case 1002 :
                    progressBar.setVisibility(View.GONE);
                    Bundle bundle = msg.getData();
                    String result = bundle.getString("resultCode");
                    int failCount = 0;
                    int uploadCount = 0;
                    int downloadCount = 0;
                    String message_content = "";
                    // Result "1000" carries fail, upload and download counts in the bundle; the
                    // other codes only pick a message text, and "2003" leaves it empty so nothing
                    // is shown.
                    if(result.equals("1000")){
                        failCount = bundle.getInt("fail");
                        uploadCount = bundle.getInt("upload");
                        downloadCount = bundle.getInt("download");
                        // No failures with some transfers shows both counts, no failures and no
                        // transfers shows a plain success text, and any failures use the
                        // three-count text.
                        if(failCount <= 0){
                            if(uploadCount + downloadCount> 0){
                                message_content = String.format(UserInfoCenterActivity.this.getResources().getString(R.string.tongbuSuccess_2),uploadCount ,downloadCount);
                            }else{
                                message_content = UserInfoCenterActivity.this.getResources().getString(R.string.tongbuSuccess_3);
                            }
                        }else{
                            message_content = String.format(UserInfoCenterActivity.this.getResources().getString(R.string.tongbuSuccess_1),uploadCount ,downloadCount, failCount);
                        }
                        // The upload time is stored only on result "1000", and showLastSyncTime
                        // below reads it back.
                        syncPrefs.setUploadTime(System.currentTimeMillis());
                    }else if(result.equals("2001")){
                        message_content = UserInfoCenterActivity.this.getResources().getString(R.string.syn_nonetwork);
                    }else if(result.equals("2002")){
                        message_content = UserInfoCenterActivity.this.getResources().getString(R.string.syn_readdataerror);
                    }else if(result.equals("2003")){
                        // no message is shown for this result
                    }else{
                        message_content = UserInfoCenterActivity.this.getResources().getString(R.string.syn_fail);
                    }
                    // Failures on a successful run get a dialog whose negative button opens the
                    // list of unsynced data; every other case uses a toast, skipped for an empty
                    // text.
                    if(failCount > 0 && result.equals("1000")){
                        NoticeDialog nd = new NoticeDialog(UserInfoCenterActivity.this);
                        nd.setTitle(R.string.notice);
                        nd.setMessageText(message_content);
                        nd.setPositiveButtonRes(R.string.btn_ok,null);
                        nd.setNegativeButtonRes(R.string.syn_viewfaildata,new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getApplicationContext(), ShowNotSyncDataActivity.class);
                                startActivity(intent);
                            }
                        });
                        nd.show();
                    }else {
                        if(!TextUtils.isEmpty(message_content)) {
                            UiUtils.showToast(getApplicationContext(), message_content);
                        }
                    }
                    // Downloaded items cause a broadcast of this action so receivers can react to
                    // changed data.
                    if(downloadCount > 0){
                        sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ALARMWEATHER_SYNSUCCESS_OR_ClEARDATA"));
                    }
                    // Also collapses the pull-to-refresh header if a pull started this sync.
                    showLastSyncTime();
                    break;
            }
        }
    };
    /**
     * Title-bar fade values: alpha runs from minAlpha just past titleThreshold up to maxAlpha over
     * titleFadeRange pixels of scroll.
     */
    private int maxAlpha = 255;
    private int minAlpha = 50;
    /**
     * Scroll distance, in pixels, over which the title alpha gains the full 255.
     */
    private int titleFadeRange;
    private int titleRed;
    private int titleGreen;
    private int titleBlue;
    /**
     * Scroll offset below which the title bar stays fully transparent.
     */
    private int titleThreshold;
    private RelativeLayout llRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_center);
        // Both preference helpers are fetched before initViews, which reads the upload time and
        // starts the cache load.
        userPrefs = AccountPreferences.getInstance(this.getApplicationContext());
        syncPrefs = SyncSettings.getInstance(this.getApplicationContext());
        mostStrings = getResources().getStringArray(R.array.str_array_user_center_most);
        timeStrings = getResources().getStringArray(R.array.str_array_user_center_time);
        // 60 dp and 120 dp are converted once here so onScrollChanged2 works in pixels.
        titleThreshold = UiUtils.dipToPx(this, 60);
        titleFadeRange = UiUtils.dipToPx(this, 120);
        initViews();
        // Registration makes onEvent receive LoggedOutEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Binds every view, wires listeners, shows the stored sync time and finally calls
     * loadCachedStats, so the views must exist before any stats message reaches the handler.
     */
    private void initViews() {
        titleRed = Color.red(AppPaths.COLOR_ACCENT);
        titleGreen = Color.green(AppPaths.COLOR_ACCENT);
        titleBlue = Color.blue(AppPaths.COLOR_ACCENT);
        cacheManager = HistoryCacheManager.getInstance(this);
        statsData = new StatsData();
        llRoot = (RelativeLayout) findViewById(R.id.ll_root);
        rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        rlTitleBackground = (RelativeLayout) findViewById(R.id.rl_title_background);
        rlFirst = (RelativeLayout) findViewById(R.id.rl_first);
        flContent = (FrameLayout) findViewById(R.id.fl_content);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        rlNull = (RelativeLayout) findViewById(R.id.rl_null);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        pullRefreshLayout = (PullToRefreshRelativeLayout) findViewById(R.id.pull_to_refresh_layout);
        scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
        loadingView = (LoadingView) findViewById(R.id.loadingView);

        flPercentageView = (FrameLayout) findViewById(R.id.fl_percentageView);
        flHistogramView = (FrameLayout) findViewById(R.id.fl_histogramView);

        ivUserAvatar = (ETNetworkImageView) findViewById(R.id.iv_user_avatar);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvJishiNum = (TextView) findViewById(R.id.tv_jishi_num);
        tvEventNum = (TextView) findViewById(R.id.tv_event_num);
        tvFestivalNum = (TextView) findViewById(R.id.tv_festival_num);
        tvAlarmNum = (TextView) findViewById(R.id.tv_alarm_num);
        tvTodoNum = (TextView) findViewById(R.id.tv_todo_num);

        clockView = (ClockView) findViewById(R.id.clockView);
        timeMindView = (TimeMindView) findViewById(R.id.timeMindView);

        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvYunduanNum = (TextView) findViewById(R.id.tv_yunduan_num);
        tvLastTimeSyn = (TextView) findViewById(R.id.tv_last_time_syn);

        tvTimeMind = (TextView) findViewById(R.id.tv_time_mind);
        tvWhichUser = (TextView) findViewById(R.id.tv_which_user);
        tvTimeTongji = (TextView) findViewById(R.id.tv_time_tongji);
        tvTimeTongjiPre = (TextView) findViewById(R.id.tv_time_tongji_pre);
        tvTimeTongjiBelow = (TextView) findViewById(R.id.tv_time_tongji_below);
        tvTimeMinute = (TextView) findViewById(R.id.tv_time_minute);
        tvTimeMinutePre = (TextView) findViewById(R.id.tv_time_minute_pre);
        tvTimeMinuteBelow = (TextView) findViewById(R.id.tv_time_minute_below);
        tvTimeBusy = (TextView) findViewById(R.id.tv_time_busy);
        tvTimeBusyPre = (TextView) findViewById(R.id.tv_time_busy_pre);
        tvTimeBusyBelow = (TextView) findViewById(R.id.tv_time_busy_below);

        tvLastTimeUpdate = (TextView) findViewById(R.id.tv_last_time_update);
        rlShare = (RelativeLayout) findViewById(R.id.rl_share);
        btnBack = (ETIconButtonTextView) findViewById(R.id.btn_back);
        btnShare = (ETIconButtonTextView) findViewById(R.id.btn_share);

        ivUserAvatar.setOnClickListener(this);
        tvUserName.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        rlShare.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        tvLastTimeSyn.setOnClickListener(this);

        // Both the empty layout and the content stay hidden until refreshViews picks one.
        rlNull.setVisibility(View.GONE);
        llContent.setVisibility(View.GONE);

        // View.setAlpha exists only from API 11, so older devices hide the title instead of fading
        // it.
        if (android.os.Build.VERSION.SDK_INT < 11) {
            tvTitle.setVisibility(View.GONE);
        }else {
            tvTitle.setAlpha(0f);
        }

        // With a translucent status bar, the title and its background are made taller by the
        // status bar height on top of 46 dp so the title row sits below it.
        if(statusBarTranslucent) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppPaths.screenWidth, UiUtils.getStatusBarHeight(this) + UiUtils.dipToPx(this, 46));
            rlTitle.setLayoutParams(layoutParams);
            rlTitleBackground.setLayoutParams(layoutParams);
        }

        UiUtils.applyPressedEffect(rlShare);

        // Pull-to-refresh tracks the scroll view, and a completed pull calls onRefresh, which
        // starts a sync.
        pullRefreshLayout.setScrollView(scrollView);
        scrollView.setScrollViewListener(this);
        pullRefreshLayout.setHeaderLabels(getResources().getString(R.string.refresh_release_syn), getResources().getString(R.string.refresh_pull_syn), getResources().getString(R.string.refresh_syning));

        pullRefreshLayout.setTextColorType(1);
        pullRefreshLayout.setOnRefreshListener(this);

        setTheme(llRoot);

        ivUserAvatar.setDisplayMode(ETImageView.DisplayMode.CIRCLE);

        if(yunduanCount <= 0){
            tvYunduanNum.setVisibility(View.GONE);
        }else{
            tvYunduanNum.setVisibility(View.VISIBLE);
            tvYunduanNum.setText(String.format(getResources().getString(R.string.user_center_message_num_yunduan), yunduanCount + ""));
        }
        // An upload time of 0 means no sync has been recorded; otherwise both labels show it as
        // year-month-day hour:minute.
        long upTime = syncPrefs.getUploadTime();
        if (upTime == 0) {
            tvLastTimeSyn.setText(getResources().getString(R.string.noTongbu));
            tvLastTimeUpdate.setText(getResources().getString(R.string.noTongbu));
        } else {
            Date date = new Date(upTime);
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm");
            tvLastTimeSyn.setText(getResources().getString(R.string.lastTongbuTime)
                    + sdf.format(date));
            tvLastTimeUpdate.setText(sdf.format(date) + " " + getResources().getString(R.string.str_user_center_update));
        }
        // Runs last because it may post message 1000, whose redraw uses the views bound above.
        loadCachedStats();
    }

    /**
     * With a cached entry the screen is drawn from it and a quiet refetch follows; with no entry
     * or any error the fetch shows the loading view instead.
     */
    private void loadCachedStats(){
        Cursor cursor = null;
        try{
            cursor = cacheManager.queryHistory(cacheKey);
            // Only the first row is read.
            if(cursor!=null&&cursor.moveToNext()){
                // Column index 2 is where this code reads the stored JSON from.
                String json = cursor.getString(2);
                statsData.parse(json);
                computeStats();
                // Posted rather than called, so the redraw happens on a later main-loop turn.
                handler.sendEmptyMessage(1000);
                // false keeps the loading view hidden because cached data is already on screen.
                fetchStats(false);
            }else{
                fetchStats(true);
            }
        }catch(Exception e){
            e.printStackTrace();
            fetchStats(true);
        }finally{
            // The cursor is closed on every path, including after the fallback fetch has started.
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Does the network request on a new thread and hands back to the main thread only through
     * handler messages.
     */
    private void fetchStats(final boolean showLoading){
        new Thread(){
            @Override
            public void run() {
                try {
                    // Message 3 is queued before 1, so the content area is stretched before the
                    // loading view appears.
                    if(showLoading) {
                        handler.sendEmptyMessage(3);
                        handler.sendEmptyMessage(1);
                    }

                    // Account, device and password come from SyncSettings, and HttpRequestManager
                    // then adds its common parameters to the same table.
                    Hashtable<String, String> requestParams = new Hashtable<String, String>();
                    requestParams.put("app_key", "YOUR_APP_KEY");
                    requestParams.put("uid", syncPrefs.getAccount());
                    requestParams.put("up", "ANDROID");
                    requestParams.put("device", syncPrefs.getDeviceId());
                    requestParams.put("acctk", syncPrefs.getPassword());

                    HttpRequestManager.addCommonParams(ApplicationManager.appContext, requestParams);

                    HttpRequestManager httpManager = HttpRequestManager.getInstance();

                    // statsData.parse and computeStats run together under the activity lock, which
                    // computeStats and refreshViews also hold, so a parse cannot overlap them.
                    String json = httpManager.getWithParamMap(ApiUrls.authV2UgcStatsUrl, requestParams);
                    synchronized (UserInfoCenterActivity.this) {
                        statsData.parse(json);
                        computeStats();
                        // Only a reply with status 1000 is kept for caching, matching
                        // StatsData.parse, which also ignores other statuses.
                        statsJson = new JSONObject(json).optInt("status") == 1000 ? json : "";
                    }

                    // Reached only when request and parse succeed; on any exception the screen
                    // keeps whatever it showed before.
                    handler.sendEmptyMessage(1000);
                }catch (Exception e){
                    // Clears the pending cache text so a failed fetch never stores an old reply.
                    statsJson = "";
                    e.printStackTrace();
                }finally {
                    // The loading view is hidden one second after the fetch ends, success or not.
                    if(showLoading) {
                        handler.sendEmptyMessageDelayed(2, 1000);
                    }
                }
            }
        }.start();
    }

    /**
     * Turns statsData into the category counts and the twelve two-hour slots plus their maxima;
     * synchronized on the activity so refreshViews never reads half-updated arrays.
     */
    private synchronized void computeStats(){
        totalCount = 0;
        maxCount = 0;
        maxIndex = 0;
        // Each category is read by its key from ugcStats and unboxed into counts.
        counts[0] = statsData.ugcStats.get("NOTE");
        counts[1] = statsData.ugcStats.get("EVENT");
        counts[2] = statsData.ugcStats.get("FESTIVAL");
        counts[3] = statsData.ugcStats.get("TODO");
        counts[4] = statsData.ugcStats.get("ALERT");
        // A strictly larger count takes the lead, and EVENT also wins a tie with NOTE: counts {3,
        // 3, 1, 0, 0} give maxIndex 1; all zeros also end on index 1.
        for(int i = 0; i < counts.length; i++){
            totalCount += counts[i];
            if(counts[i] > maxCount){
                maxCount = counts[i];
                maxIndex = i;
            }else if(counts[i] == maxCount && i == 1){
                maxCount = counts[1];
                maxIndex = 1;
            }
        }
        // The slots are zeroed first because the loop below adds into them.
        maxBusyValue = 0;
        maxBusyIndex = 0;
        // Hour keys outside 0 to 23 match no case and are dropped.
        for (int i = 0; i < hourlyCounts.length; i++) {
            hourlyCounts[i] = 0;
        }
        // group the 24 hourly values into 12 two-hour slots
        for(HashMap.Entry<Integer, Integer> entry: statsData.hourStats.entrySet()){
            switch(entry.getKey()){
                case 0:
                case 1:
                    hourlyCounts[0] += entry.getValue();
                    break;
                case 2:
                case 3:
                    hourlyCounts[1] += entry.getValue();
                    break;
                case 4:
                case 5:
                    hourlyCounts[2] += entry.getValue();
                    break;
                case 6:
                case 7:
                    hourlyCounts[3] += entry.getValue();
                    break;
                case 8:
                case 9:
                    hourlyCounts[4] += entry.getValue();
                    break;
                case 10:
                case 11:
                    hourlyCounts[5] += entry.getValue();
                    break;
                case 12:
                case 13:
                    hourlyCounts[6] += entry.getValue();
                    break;
                case 14:
                case 15:
                    hourlyCounts[7] += entry.getValue();
                    break;
                case 16:
                case 17:
                    hourlyCounts[8] += entry.getValue();
                    break;
                case 18:
                case 19:
                    hourlyCounts[9] += entry.getValue();
                    break;
                case 20:
                case 21:
                    hourlyCounts[10] += entry.getValue();
                    break;
                case 22:
                case 23:
                    hourlyCounts[11] += entry.getValue();
                    break;
            }
        }
        // Strict comparison keeps the earliest slot on ties; all zeros leave index 0 with value 0.
        for (int i = 0; i < hourlyCounts.length; i++){
            if(hourlyCounts[i] > maxBusyValue){
                maxBusyIndex = i;
                maxBusyValue = hourlyCounts[i];
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!TextUtils.isEmpty(syncPrefs.getAccount())){
            // A logo URL is loaded with a fallback drawable; without one, a chosen random avatar
            // resource is used, or the default head icon when it is -1.
            if(TextUtils.isEmpty(userPrefs.getUserLogo())){
                if(userPrefs.getRandomLogoResId() != -1) {
                    ivUserAvatar.setImageResource(userPrefs.getRandomLogoResId());
                }else {
                    ivUserAvatar.setImageResource(R.drawable.login_head_icon);
                }
            }else{
                ivUserAvatar.loadImage(userPrefs.getUserLogo(), R.drawable.home_touxiang);
            }
            tvUserName.setText(userPrefs.getUserNick());
        }
    }

    /**
     * Redraws every stat from the fields computeStats filled; synchronized so a background parse
     * and compute cannot run while it reads them.
     */
    private synchronized void refreshViews(){

        // Undoes message 3: the content frame goes back to wrap content and a transparent
        // background once data is shown.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)flContent.getLayoutParams();
        if (lp != null && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT){
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            flContent.setLayoutParams(lp);
            flContent.setBackgroundColor(Color.TRANSPARENT);
        }
        // No items at all shows the empty layout sized to fill the screen below the header;
        // otherwise the statistics content is shown.
        if(totalCount <= 0){
            FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams)rlNull.getLayoutParams();
            lp1.height = AppPaths.screenHeight - rlFirst.getHeight() - UiUtils.getStatusBarHeight(getApplicationContext());
            rlNull.setLayoutParams(lp1);

            rlNull.setVisibility(View.VISIBLE);
            llContent.setVisibility(View.GONE);
        }else{
            rlNull.setVisibility(View.GONE);
            llContent.setVisibility(View.VISIBLE);

            clockView.start();
            tvWhichUser.setText(mostStrings[maxIndex]);

            // The chart views are created once and added to their frames only when the frame is
            // empty, so later refreshes just pass new data.
            if(percentageView == null){
                percentageView = new PercentageView(getApplicationContext());
                percentageView.setSize(UiUtils.dipToPx(getApplicationContext(),160),UiUtils.dipToPx(getApplicationContext(),208));
            }
            percentageView.setData(counts,totalCount);
            if(flPercentageView.getChildCount() == 0) {
                flPercentageView.addView(percentageView);
            }

            if(histogramView == null) {
                histogramView = new HistogramView(getApplicationContext());
                histogramView.setSize(AppPaths.screenWidth, UiUtils.dipToPx(getApplicationContext(), 180));
            }
            // false draws the histogram without animation; onScrollChanged2 replays it animated
            // the first time it scrolls into view.
            histogramView.setValues(hourlyCounts, maxBusyValue, false);
            if(flHistogramView.getChildCount() == 0) {
                flHistogramView.addView(histogramView);
            }

            tvJishiNum.setText(counts[0] + "");
            tvEventNum.setText(counts[1] + "");
            tvFestivalNum.setText(counts[2] + "");
            tvTodoNum.setText(counts[3] + "");
            tvAlarmNum.setText(counts[4] + "");

            tvTimeMind.setText(statsData.timeIndex);
            // timeIndex is parsed as an integer for the gauge; a non-numeric value leaves the
            // gauge unset and the rest of the screen still updates.
            try {
                timeMindView.setData(Integer.parseInt(statsData.timeIndex));
                timeMindView.start();
            }catch(Exception e){
                e.printStackTrace();
            }

            // An empty or "0" index hides the ranking line and uses the empty-state text.
            if (!statsData.timeIndex.equals("") && !statsData.timeIndex.equals("0")) {
                tvTimeTongji.setVisibility(View.VISIBLE);
                tvTimeTongjiBelow.setVisibility(View.VISIBLE);
                tvTimeTongjiPre.setText(String.format(getString(R.string.str_time_mind_pre), statsData.timeDesc));
                tvTimeTongji.setText(statsData.timeOrder);
            }else{
                tvTimeTongji.setVisibility(View.GONE);
                tvTimeTongjiBelow.setVisibility(View.GONE);
                tvTimeTongjiPre.setText(String.format(getString(R.string.str_time_mind_null), statsData.timeDesc));
            }

            // Total time, ranking and busy period each switch between a filled text with the value
            // and an empty-state text, each formatted with timeDesc.
            if(statsData.sumTime == 0){
                tvTimeMinute.setVisibility(View.GONE);
                tvTimeMinuteBelow.setVisibility(View.GONE);
                tvTimeMinutePre.setText(String.format(getString(R.string.str_total_time_null), statsData.timeDesc));
            }else{
                tvTimeMinute.setVisibility(View.VISIBLE);
                tvTimeMinuteBelow.setVisibility(View.VISIBLE);
                tvTimeMinutePre.setText(String.format(getString(R.string.str_total_time_pre), statsData.timeDesc));
                tvTimeMinute.setText(statsData.sumTime + "");
            }

            // maxBusyValue of 0 means every slot was empty, so no busy period is named.
            if(maxBusyValue == 0){
                tvTimeBusy.setVisibility(View.GONE);
                tvTimeBusyBelow.setVisibility(View.GONE);
                tvTimeBusyPre.setText(String.format(getString(R.string.str_busy_time_null), statsData.timeDesc));
            }else{
                tvTimeBusy.setVisibility(View.VISIBLE);
                tvTimeBusyBelow.setVisibility(View.VISIBLE);
                tvTimeBusyPre.setText(String.format(getString(R.string.str_busy_time_pre), statsData.timeDesc));
                tvTimeBusy.setText(timeStrings[maxBusyIndex]);
            }
        }
    }

    /**
     * Called after a sync result: it ends a pull refresh in progress and redraws both last-sync
     * labels from the stored upload time.
     */
    public void showLastSyncTime() {
        if(pullRefreshLayout.isRefreshing()) {
            pullRefreshLayout.collapse();
        }
        long upTime = syncPrefs.getUploadTime();
        if (upTime == 0) {
            tvLastTimeSyn.setText(getResources().getString(R.string.noTongbu));
            tvLastTimeUpdate.setText(getResources().getString(R.string.noTongbu));
        } else {
            Date date = new Date(upTime);
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm");
            tvLastTimeSyn.setText(getResources().getString(R.string.lastTongbuTime)
                    + sdf.format(date));
            tvLastTimeUpdate.setText(sdf.format(date) + " " + getResources().getString(R.string.str_user_center_update));
        }
    }

    /**
     * Sends the service a what = -1 message with replyMessenger attached, then refetches stats
     * without the loading view; the service send is skipped when not connected, but the refetch
     * still runs.
     */
    public void requestSync(){
        if(serviceMessenger != null){
            Message msg = Message.obtain(null, -1, 0, 0);
            msg.replyTo = replyMessenger;
            try{
                serviceMessenger.send(msg);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        fetchStats(false);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_user_avatar:
            case R.id.tv_user_name:
                intent = new Intent(getApplicationContext(),UserInfoSettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_last_time_syn:
                requestSync();
                break;
            case R.id.rl_share:
            case R.id.btn_share:
                // An empty account has nothing to share, so only a toast is shown.
                if(totalCount<=0){
                    UiUtils.showToast(getApplicationContext(),R.string.str_can_not_share);
                    return;
                }

                // The dialog is built once, and its text is set from the current timeOrder value
                // on every share. The screenshot path is fixed under TEMP_DIR.
                if(shareDialog == null) {
                    shareDialog = new ShareDialog(this);
                    shareDialog.enableAllChannels();
                    shareDialog.setLifeCircleMode(true);
                }
                String shareString = String.format(getString(R.string.into_share_to_sina), statsData.timeOrder);
                // The text is filled with timeOrder, and the image path points at the file the
                // delayed capture below writes.
                shareDialog.shareText("", shareString, AppPaths.TEMP_DIR + "shot.jpg", "");
                shareDialog.show();

                // The capture waits 100 ms after the dialog is shown; the header is painted in the
                // accent colour just for the capture and returned to transparent right after.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rlFirst.setBackgroundColor(AppPaths.COLOR_ACCENT);
                        ScreenshotUtil.captureViewGroup(scrollView);
                        rlFirst.setBackgroundColor(Color.TRANSPARENT);
                    }
                }, 100);
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        requestSync();
    }

    @Override
    public void onRelease() {

    }


    /**
     * Binds to SynService each time the screen becomes visible, paired with the unbind in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // serviceBound becomes true as soon as the bind request is accepted, so onStop unbinds
        // even before the connection completes.
        if(!serviceBound) {
            Intent intent = new Intent(getApplicationContext(), SynService.class);
            serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onStop() {
        // When connected, the service is sent a what = -2 message before unbinding.
        if(serviceMessenger != null) {
            try {
                Message msg = Message.obtain(null, -2, 0, 0);
                serviceMessenger.send(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }else {
            Intent intent = new Intent(getApplicationContext(), SynService.class);
            stopService(intent);
        }
        super.onStop();
    }

    @Override
    public void onScrollChanged2(View v, int l, int t, int oldl, int oldt) {
        if (t <= titleThreshold) {
            if (android.os.Build.VERSION.SDK_INT < 11) {
                tvTitle.setVisibility(View.GONE);
            }else {
                tvTitle.setAlpha(0f);
            }
            rlTitleBackground.setBackgroundColor(Color.argb(0, titleRed, titleGreen, titleBlue));
        } else {
            // Alpha grows linearly past the threshold: with a 240 px range, 120 px past the
            // threshold gives 127, plus minAlpha 50 makes 177.
            int moreAlpha = (int) (maxAlpha / (titleFadeRange * 1.0f) * (t - titleThreshold));
            int newAlpha = minAlpha + moreAlpha;
            // Capped at 255, which happens once moreAlpha reaches 205, about four fifths of the
            // range past the threshold.
            if (newAlpha > maxAlpha) {
                newAlpha = maxAlpha;
            }
            if (android.os.Build.VERSION.SDK_INT < 11) {
                tvTitle.setVisibility(View.GONE);
            }else if(newAlpha == 0){
                tvTitle.setAlpha(0f);
            } else {
                float alpha = newAlpha * 1.0f / 255;
                tvTitle.setAlpha(alpha);
            }
            rlTitleBackground.setBackgroundColor(Color.argb(newAlpha, titleRed, titleGreen, titleBlue));
        }
        // Once the histogram's top edge is above the bottom of the screen, its values are set
        // again with animation, at most once per activity.
        if(flHistogramView.getChildCount() > 0 ) {
            int[] location = new int[2];
            flHistogramView.getLocationOnScreen(location);
            if(location[1] < AppPaths.screenHeight && !histogramAnimated){
                histogramAnimated = true;
                histogramView.setValues(hourlyCounts, maxBusyValue, true);
            }
        }
    }

    /**
     * Set by onScrollChanged2 after the first animated histogram draw and never reset here.
     */
    private boolean histogramAnimated = false;

    @Override
    public void onScrollStateChanged(boolean isTop, int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);


        clockView.stop();
        timeMindView.stop();
    }

    /**
     * Any LoggedOutEvent posted on the EventBus closes this screen.
     */
    public void onEvent(LoggedOutEvent event) {
        finish();
    }

    @Override
    public boolean isSkinEnabled() {
        return false;
    }

    /**
     * Parsed server reply: hourStats maps hour to count, ugcStats maps category key to count, and
     * the remaining fields are shown as text.
     */
    private class StatsData{
        public HashMap<Integer, Integer> hourStats = new HashMap<>();
        public HashMap<String, Integer> ugcStats = new HashMap<>();
        public int sumTime;
        public String timeIndex;
        public String timeDesc;
        public String timeOrder;

        /**
         * Replaces the data only for a reply with status 1000; any other status keeps the previous
         * values, and malformed JSON throws to the caller.
         */
        public synchronized void parse(String json) throws JSONException {
            JSONObject jsonObject = new JSONObject(json);
            if(jsonObject.optInt("status") == 1000){
                // Both maps are cleared before reading, so with no data object they end empty
                // while the scalar fields keep their old values.
                hourStats.clear();
                ugcStats.clear();
                JSONObject statsObject = jsonObject.optJSONObject("data");
                if(statsObject != null){
                    // Missing fields become 0 or an empty string through optInt and optString.
                    sumTime = statsObject.optInt("sumTime");
                    timeIndex = statsObject.optString("timeIndex");
                    timeDesc = statsObject.optString("timeDesc");
                    timeOrder = statsObject.optString("timeOrder");
                    JSONObject hourObject = statsObject.optJSONObject("timeStats");
                    if(hourObject != null){
                        Iterator<String> iterator = hourObject.keys();
                        while (iterator.hasNext()){
                            String key = iterator.next();
                            int value = hourObject.optInt(key);
                            // Hour keys are parsed as integers, so a non-numeric key throws
                            // NumberFormatException, which callers catch as a general Exception.
                            hourStats.put(Integer.parseInt(key), value);
                        }
                    }
                    JSONObject ugcObject = statsObject.optJSONObject("ugcStats");
                    if(ugcObject != null){
                        Iterator<String> iterator = ugcObject.keys();
                        while (iterator.hasNext()){
                            String key = iterator.next();
                            int value = ugcObject.optInt(key);
                            ugcStats.put(key, value);
                        }
                    }
                }
            }
        }
    }
}
