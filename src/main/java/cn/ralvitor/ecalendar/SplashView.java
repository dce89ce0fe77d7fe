/*
 * Runs the launch splash screen. On construction it updates launch counters and version-tracking
 * preferences, sizes the splash area, picks a splash ad from a cached or freshly fetched list, and
 * hands it to an AdDisplay implementation. It then navigates to the next screen. Timing runs
 * through mHandler: message 3 forces jumpToMain after a timeout, 4 starts a weather load, and 6
 * records that an ad was displayed. The display reports back through onAdReady, onReadyToJump and
 * onAdFinished. The jumped flag lets only the first jump trigger navigate. Ad rotation state lives
 * in preferences (last shown id and index) and in CalendarDatabase (per-ad show times).
 */
package cn.ralvitor.ecalendar;

import com.analytics.agent.AnalyticsTracker;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.CityLocator;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.common.WeatherLoader;
import cn.ralvitor.ecalendar.common.device.AppInfo;
import cn.ralvitor.ecalendar.common.splash.AdCallback;
import cn.ralvitor.ecalendar.common.splash.AdDisplay;
import cn.ralvitor.ecalendar.manager.AdManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.manager.FileHelper;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HolidayManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.push.PushIntentHelper;
import cn.ralvitor.ecalendar.settings.ConfigSyncManager;
import cn.ralvitor.ecalendar.settings.UserInfoSync;
import cn.ralvitor.ecalendar.settings.WeatherNotificationSettingActivity;
import cn.ralvitor.ecalendar.settings.skin.BgFileManager;
import cn.ralvitor.ecalendar.sign.TodayTaskActivity;
import cn.ralvitor.ecalendar.sync.AccountPreferences;
import cn.ralvitor.ecalendar.sync.CompleteInfoActivity;
import cn.ralvitor.ecalendar.sync.PhoneRegistActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.sync.account.LoginStateChecker;
import cn.ralvitor.ecalendar.tools.almanac.AlmanacActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.main.PublicNoticeMainActivity;
import cn.ralvitor.ecalendar.tools.weather.AddCityActivity;
import cn.ralvitor.ecalendar.tools.weather.WeatherMainActivity;
import cn.psea.sdk.ADEventBean;
import cn.psea.sdk.PeacockManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashView extends RelativeLayout implements AdCallback, HandlerUtils.MessageListener {
    /**
     * Intent extra key read in initSplash to choose the destination in jumpToMain's switch; when
     * the extra is absent the value is 0, which falls to the default MainActivity branch.
     */
    public static String startActivityKey = "startActivityWhenFinish";
    /**
     * Version code stored in preferences before this launch; 0 means none was recorded, which init
     * treats as a first install and reportAppUpgrade treats as a version change.
     */
    private int lastVersionCode = 0;
    public int startAction = 0;
    private int currentTabPosition = 0;
    private int jumpToTab = 0;
    private String tabId = "";
    private String text = "";
    private ApplicationManager appManager;
    private CalendarSettings settings;
    private ImageView logoView;
    private ETNetworkCustomView adContentView;
    private CalendarPreferences prefs;
    private RelativeLayout.LayoutParams splashLayoutParams;
    private RelativeLayout splashLayout;
    private RelativeLayout skipLayout;
    private long splashStartTime = 0;
    private Handler handler;
    private PeacockManager peacock;
    /**
     * Position, in the sorted ad list, of the ad picked by findAvailableAd; saved to preferences
     * when the ad is shown so the next launch continues the rotation from there.
     */
    private int adIndex;
    /**
     * Delay in milliseconds before message 3 forces the jump; showAd raises it to 3000 once an ad
     * view is created.
     */
    private long adTimeout = 800;

    /**
     * Set by onAdReady; once true, getSplashAD, showAd and initSplash's error path queue no
     * further timeout messages.
     */
    public boolean adSkipped = false;
    /**
     * Set through setIsExit; while true, onReadyToJump defers the jump instead of navigating.
     */
    boolean exiting = false;
    /**
     * True only after showAd creates an image (non-dsp) ad; keeps initSplash from overwriting the
     * content with the default drawable and makes message 6 report "content" instead of "ad".
     */
    public boolean localContentShown = false;

    /**
     * launchTime is taken in init and adShownTime in message 6; their difference is reported as
     * display latency in milliseconds.
     */
    private long launchTime, adShownTime;

    /**
     * The view inflates itself into the given activity, which also serves as its context. All
     * setup happens in init, whose finally block always calls initSplash, so the splash is built
     * even if a preference or package lookup throws.
     */
    public SplashView(Context context, EFragmentActivity activity) {
        super(activity);
        this.activity = activity;
        init();
    }

    /**
     * Counts app starts per day. On the first start of a new day (the yyyyMMdd string differs from
     * the stored one) it resets the count to 1, stores today, and fetches type-5 ad data in the
     * background, passing the next holiday event time as a string. Otherwise it increments the
     * count.
     */
    private void getRecentFesTime() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String nowRecordDate = sdf.format(date);
        if (!nowRecordDate.equals(prefs.getRecentFesRecordDate())) {
            prefs.setAppStartNum(1);
            prefs.setRecentFesRecordDate(nowRecordDate);
            // The executor is initialised before cachedThreadPool is used so the pool exists when
            // the task is submitted.
            appManager.initCachedExecutor();
            appManager.cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on a pool thread so the holiday lookup and network fetch do not block
                    // the splash.
                    long businessTime = HolidayManager.getNextEventTime(activity.getApplicationContext());
                    if (peacock != null) {
                        peacock.getCommonADJSONDataNet(activity,
                                5,
                                "", businessTime + "");
                    }
                }
            });
        } else {
            prefs.setAppStartNum(prefs.getAppStartNum() + 1);
        }
    }

    /**
     * True when more than seven days have passed since the stored install or update time;
     * initSplash then hides the logo for every channel.
     */
    private boolean logoHidden = false;

    private void init() {
        activity.getLayoutInflater().inflate(R.layout.loading_activity_zhwnl, this, true);
        FileHelper.initInfoFile();
        appManager = ApplicationManager.getInstance();
        peacock = PeacockManager.getInstance(activity.getApplicationContext(), AppPaths.EXIT_PAGE_DIR);
        // Test mode switches the ad manager to its test endpoints and logging before any ad
        // request is made.
        if (UiUtils.isTestMode) {
            PeacockManager.setLocalTestMode(true);
            peacock.setApiTestURL(true);
            peacock.setEnableLog(true);
        }
        try {
            prefs = CalendarPreferences.getInstance(activity.getApplicationContext());
            int appOpenCount = prefs.getAppOpenCount();
            prefs.setAppOpenCount(appOpenCount + 1);
            getRecentFesTime();
            prefs.setGradeNum(prefs.getGradeNum() + 1);
            launchTime = System.currentTimeMillis();

            settings = CalendarSettings.getInstance(activity);
            // An empty theme key means no theme has been chosen yet, so the default theme is
            // applied.
            if (TextUtils.isEmpty(settings.getCityKey())) {
                setDefaultTheme();
            }
            lastVersionCode = prefs.getNowVersionCode();
            // AdManager receives the previous version code, and ad disabling is reset to false on
            // every launch.
            AdManager.lastVersionCode = lastVersionCode;
            AdManager.getInstance().setAdDisabled(false);
            int nowVersionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;

            long lastUpdateTime = prefs.getLastUpdateOrInstallTime();
            if (lastUpdateTime != 0) {
                // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which fits in an int. A stored time of
                // 0 means none was recorded, so logoHidden stays false and the channel alone
                // decides the logo.
                logoHidden = System.currentTimeMillis() - lastUpdateTime > 7 * 24 * 60 * 60 * 1000;
            }

            // Runs on a first install (stored code 0) and on every upgrade, then stores the new
            // version code so the block runs once per version.
            if (lastVersionCode != nowVersionCode) {
                // After an upgrade, server-supplied skin themes are flagged so their files are
                // checked for updates.
                if (CalendarSettings.getInstance(activity).getCityKey()
                        .startsWith("bg_skin_")) {
                    CalendarPreferences.getInstance(activity).setNeedCheckUpdateTheme(true);
                }
                prefs.setLastUpdateOrInstallTime(System.currentTimeMillis());
                prefs.setNowVersionCode(nowVersionCode);
                // One-time migration flag: if a specific festival theme is active it is replaced
                // by the default, and the flag is then cleared so this never repeats.
                if (prefs.isInstallOrUpdateTo690()) {
                    if ("bg_spring_festival_2017".equals(settings.getCityKey().toLowerCase())) {
                        setDefaultTheme();
                    }
                    prefs.setInstallOrUpdateTo690(false);
                }
                if (lastVersionCode == 0) {//判断是不是第一次安装应用
                    // A first install fetches remote config and sets both first-install flags. An
                    // upgrade clears the first-install flag and may refresh user info once through
                    // another one-time flag.
                    ConfigSyncManager.getInstance().fetchConfig();
                    prefs.setAppFirstInstall(true);
                    prefs.setAppFirstInstall698(true);
                } else {
                    prefs.setAppFirstInstall(false);
                    if (prefs.isInstallOrUpdateTo706()) {
                        prefs.setInstallOrUpdateTo706(false);
                        UserInfoSync.getInstance().refresh(activity, true);
                    }
                }
            }
            BgFileManager.checkBgUpdate(activity);
            UiUtils.initScreenInfo(activity);
        } catch (Exception e) {
            // Failures are only logged; the finally block still builds the splash.
            e.printStackTrace();
        } finally {
            initSplash();
        }
    }

    /**
     * Applies entry 11 of three parallel resource arrays (theme names, text colors, icons). The
     * arrays must hold at least 12 entries in matching order. It then resets the wallpaper and
     * copies the resulting colors into the global AppPaths color fields.
     */
    private void setDefaultTheme() {
        String[] themeList = activity.getResources().getStringArray(R.array.themes_name);
        String[] colorList = activity.getResources().getStringArray(R.array.themes_text);
        String[] iconList = activity.getResources().getStringArray(R.array.themes_icon);
        settings.setCityKey(themeList[11]);
        settings.setThemeColors(colorList[11], iconList[11]);
        appManager.setWallpaper(null, settings.getThemeColorAlt());
        AppPaths.COLOR_PRIMARY = settings.getThemeColor();
        AppPaths.COLOR_ACCENT = settings.getThemeColorAlt();
    }

    /**
     * Assigned in the constructor before init runs, because init and everything after it reads it.
     */
    private EFragmentActivity activity;
    private final int finishWhat = 6;

    private void initSplash() {
        String channel = AppInfo.getChannel(ApplicationManager.appContext);
        // The application's message handler is later passed to the ad manager in initPeacockAd.
        // mHandler is registered as the callback handler and is unregistered in
        // onDetachedFromWindow.
        handler = appManager.getMessageHandler();
        appManager.setCallbackHandler(mHandler);
        startAction = activity.getIntent().getIntExtra(startActivityKey, 0);
        currentTabPosition = activity.getIntent().getIntExtra("currentTabPosition", 0);
        jumpToTab = activity.getIntent().getIntExtra("jumpToTab", 0);
        // tabId and text are null when the extras are absent; jumpToMain forwards them only when
        // non-empty.
        tabId = activity.getIntent().getStringExtra("tab_id");
        text = activity.getIntent().getStringExtra("text");

        splashLayout = (RelativeLayout) findViewById(R.id.rl_splash);
        adContentView = (ETNetworkCustomView) findViewById(R.id.et_img_content);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        skipLayout = (RelativeLayout) findViewById(R.id.rl_skip);

        // The logo image is set only for one channel and hidden for all others; logoHidden then
        // hides it for every channel.
        if ("baidu".equals(channel)) {
            logoView.setImageResource(R.drawable.logo_baidu);
        } else {
            logoView.setVisibility(GONE);
        }
        if (logoHidden)
            logoView.setVisibility(GONE);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        splashLayoutParams = (RelativeLayout.LayoutParams) splashLayout.getLayoutParams();
        // Height depends on the height/width ratio. Above 1.7 (for example 1080x2340, ratio 2.17)
        // the height is 1080 * 1.4 = 1512. For ratios just above 1.3 up to about 1.56 (for example
        // 1.5, where 1.3 / 0.2 = 6.5 > 5) it is 5/6 of the screen height. Otherwise (for example
        // 1.6, giving 4.33, or any ratio below 1.3, giving a negative value) it is width * 1.3.
        float heightScale = displayMetrics.heightPixels * 1.0f / displayMetrics.widthPixels;
        if (heightScale > 1.7f) {
            splashLayoutParams.height = (int) (displayMetrics.widthPixels * 1.4f);
        } else if (1.3f / (heightScale - 1.3f) > 5) {//考虑小屏幕机型
            splashLayoutParams.height = (displayMetrics.heightPixels * 5 / 6);
        } else {
            splashLayoutParams.height = (int) (displayMetrics.widthPixels * 1.3f);
        }
        splashLayout.setLayoutParams(splashLayoutParams);

        // onAdFinished measures against this time to keep the splash on screen for at least 800
        // ms.
        splashStartTime = System.currentTimeMillis();
        try {
            this.setBackgroundColor(Color.WHITE);
            // getSplashAD either shows a cached ad at once or starts a background fetch; each path
            // queues a timeout so the splash always has a way out.
            getSplashAD();
            CityLocator.getInstance(activity.getApplicationContext()).registerCallback(getClass().getName(), appManager.currentActivity);
            initPeacockAd();
            Calendar calendar = Calendar.getInstance();
            appManager.preloadMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        } catch (Exception e) {
            e.printStackTrace();
            // If setup throws, this fallback timeout still moves the user on unless an ad already
            // reported ready.
            if (!adSkipped)
                mHandler.sendEmptyMessageDelayed(3, adTimeout);
        }

        //如果没有待展示的图片则设置本地图片
        mHandler.sendEmptyMessage(4);
        // localContentShown is true only if showAd already built an image ad; otherwise the
        // default drawable fills the content area. Message 4, queued just before, starts the
        // weather load on the next handler pass.
        if (!localContentShown) {
            adContentView.setImageResource(R.drawable.loading_default);
        }
        AnalyticsTracker.trackEvent(activity.getApplicationContext(), "ad", "loading");
        // Both launch counters are incremented on every splash build.
        prefs.setAppLunchTime(prefs.getAppLunchTime() + 1);
        prefs.setAppLunchTimeForContactCard(prefs.getAppLunchTimeForContactCard() + 1);
        reportSkinTheme();
    }

    /**
     * The ad currently being shown; set by showAd and read by onAdFinished and message 6, which
     * rely on showAd having run first.
     */
    private cn.ralvitor.ecalendar.bean.AdDex24Bean adItem;

    /**
     * Reads cached type-9 ad data first. If the cache yields no items, it fetches from the network
     * at most once per day (last request time 0 or not today) unless ads are disabled; otherwise
     * it only queues the timeout. A cached list goes straight to selectAd without the time-window
     * check.
     */
    private void getSplashAD() {

        String msg = peacock.getCommonADJSONData(ApplicationManager.appContext,
                9,
                "");
        ActionList actionList = ActionList.parseList(msg, prefs);
        if (actionList == null || actionList.items.size() <= 0) {
            long lastRequestTime = prefs.getSplashGetNetDataTime();
            if ((lastRequestTime == 0 || UiUtils.isNotToday(lastRequestTime)) && !AdManager.getInstance().isAdDisabled()) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The request time is stored before the request, so a failed fetch still
                        // counts as today's attempt.
                        prefs.setSplashGetNetDataTime(System.currentTimeMillis());
                        // While this flag is true, showAd queues no timeout of its own; the 1500
                        // ms timeout queued next bounds the whole fetch and fires the jump if no
                        // ad is picked in time.
                        waitingForNetworkAd = true;
                        mHandler.sendEmptyMessageDelayed(3, 1500);
                        String msg = peacock.getCommonADJSONDataNet(ApplicationManager.appContext,
                                9,
                                "");
                        final ActionList actionList1 = ActionList.parseList(msg, prefs);
                        if (actionList1 != null && actionList1.items.size() > 0) {
                            // Network results are also filtered by each ad's start/stop time
                            // window.
                            final cn.ralvitor.ecalendar.bean.AdDex24Bean ad = selectAd(actionList1.items, true);
                            if (ad != null) {
                                // The fetch timeout is removed and the flag cleared before showAd
                                // runs on the UI thread, so showAd queues its own longer timeout
                                // instead.
                                mHandler.removeMessages(3);
                                waitingForNetworkAd = false;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAd(ad);
                                    }
                                });
                            }
                        }
                    }
                }).start();
            } else {
                if (!adSkipped) {
                    mHandler.sendEmptyMessageDelayed(3, adTimeout);
                }
            }
        } else {
            cn.ralvitor.ecalendar.bean.AdDex24Bean ad = selectAd(actionList.items, false);
            if (ad != null) {
                showAd(ad);
            } else {
                mHandler.sendEmptyMessageDelayed(3, adTimeout);
            }
        }
    }

    /**
     * Orders the list by descending order value, then sets adIndex as the starting point for
     * findAvailableAd. With no stored id or index (-1), or no recorded show time, it starts at 0.
     * If the latest show was today, it starts one past the last shown id, wrapping: sorted ids
     * [7,3,5] with last id 3 give 2, and last id 5 wraps to 0. If that id is gone, it uses the
     * stored index + 1, wrapping to 0 at the end. If the latest show was on an earlier day, every
     * show time is deleted and the start is 0.
     */
    private cn.ralvitor.ecalendar.bean.AdDex24Bean selectAd(ArrayList<cn.ralvitor.ecalendar.bean.AdDex24Bean> list, boolean needCheckTime) {
        if (list == null || list.size() == 0) {
            return null;
        }
        if (list.size() > 1) {
            // The sort reorders the caller's list in place; higher order values come first.
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    cn.ralvitor.ecalendar.bean.AdDex24Bean e1 = (cn.ralvitor.ecalendar.bean.AdDex24Bean) o1;
                    cn.ralvitor.ecalendar.bean.AdDex24Bean e2 = (cn.ralvitor.ecalendar.bean.AdDex24Bean) o2;
                    return e2.order - e1.order;
                }
            });
        }

        int axiumSplashId = prefs.getLastShowSplashSuccessId();
        int axiumSplashIndex = prefs.getSplashLastIndex();
        if (axiumSplashId == -1 || axiumSplashIndex == -1) {
            adIndex = 0;
            return findAvailableAd(list, needCheckTime);
        }
        CalendarDatabase db = CalendarDatabase.getInstance(activity);
        long recentStartTime = db.queryLatestSplashTime();
        if (recentStartTime == 0) {
            adIndex = 0;
            return findAvailableAd(list, needCheckTime);
        } else if (!UiUtils.isNotToday(recentStartTime)) {
            boolean esixt = false;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id == axiumSplashId) {
                    if (i == list.size() - 1) {
                        adIndex = 0;
                    } else {
                        adIndex = i + 1;
                    }
                    esixt = true;
                    break;
                }
            }
            if (!esixt) {
                if (axiumSplashIndex >= list.size() - 1) {
                    adIndex = 0;
                } else {
                    adIndex = axiumSplashIndex + 1;
                }
            }
            return findAvailableAd(list, needCheckTime);
        } else {
            db.deleteSplashTimes();
            adIndex = 0;
            return findAvailableAd(list, needCheckTime);
        }
    }

    /**
     * Tries each position once, starting at adIndex and wrapping. With size 3 and adIndex 2 it
     * checks 2, 0, 1. It returns the first ad that passes isAdDisplayable (and, when
     * needCheckTime, whose start/stop window contains now) and stores its index. It returns null
     * if none qualify, leaving adIndex unchanged.
     */
    private cn.ralvitor.ecalendar.bean.AdDex24Bean findAvailableAd(ArrayList<cn.ralvitor.ecalendar.bean.AdDex24Bean> list, boolean needCheckTime) {
        for (int i = 0; i < list.size(); i++) {
            int index = adIndex + i;
            if (index >= list.size()) {
                // A single subtraction is enough because adIndex is always below the list size.
                index -= list.size();
            }
            if (isAdDisplayable(list.get(index))) {
                if (!needCheckTime) {
                    adIndex = index;
                    return list.get(index);
                } else {
                    if (list.get(index).startTime <= System.currentTimeMillis()
                            && System.currentTimeMillis() <= list.get(index).stopTime) {
                        adIndex = index;
                        return list.get(index);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Chooses the display for the ad. For key "dsp", the first comma-separated sdkType entry with
     * a specific prefix picks SplashAdView when shape is "frame" and SplashKuaimaView otherwise.
     * If no entry matches, adDisplay stays null and the timeout stays at its default. Any other
     * key gets an ImageAdView and marks local content as shown.
     */
    private void showAd(cn.ralvitor.ecalendar.bean.AdDex24Bean ad) {
        adItem = ad;
        if (TextUtils.equals(adItem.key, "dsp")) {
            if (!TextUtils.isEmpty(adItem.sdkType)) {
                if (adItem.sdkType.contains(",")) {
                    try {
                        String[] keyArray = TextUtils.split(adItem.sdkType, ",");
                        for (int i = 0; i < keyArray.length; i++) {
                            if (!TextUtils.isEmpty(keyArray[i]) && keyArray[i].startsWith("kuaima")) {
                                adTimeout = 3000;
                                if (TextUtils.equals(adItem.shape, "frame")) {
                                    adDisplay = new cn.ralvitor.ecalendar.common.splash.SplashAdView(this.activity, splashLayout, skipLayout, adItem, peacock, keyArray[i], this);
                                } else {
                                    adDisplay = new cn.ralvitor.ecalendar.common.splash.SplashKuaimaView(this.activity, keyArray[i], adItem, peacock, splashLayout, skipLayout, this);
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (adItem.sdkType.startsWith("kuaima")) {
                    adTimeout = 3000;
                    if (TextUtils.equals(adItem.shape, "frame")) {
                        adDisplay = new cn.ralvitor.ecalendar.common.splash.SplashAdView(this.activity, splashLayout, skipLayout, adItem, peacock, adItem.sdkType, this);
                    } else {
                        adDisplay = new cn.ralvitor.ecalendar.common.splash.SplashKuaimaView(this.activity, adItem.sdkType, adItem, peacock, splashLayout, skipLayout, this);
                    }
                }
            }
        } else {
            adTimeout = 3000;
            localContentShown = true;
            adDisplay = new cn.ralvitor.ecalendar.common.splash.ImageAdView(this.activity, splashLayout, skipLayout, adItem, peacock, this);
        }
        // No timeout is queued while the network fetch is pending, since the fetch already queued
        // one.
        if (!adSkipped && !waitingForNetworkAd) {
            mHandler.sendEmptyMessageDelayed(3, adTimeout);
        }
    }

    /**
     * Frequency cap: an ad may show unless it has already appeared limitView times within the last
     * limitHour milliseconds. A dsp ad with neither limit set gets 6 h (21,600,000 ms) and 1 view,
     * written onto the item. A zero in either limit means unlimited.
     */
    private boolean isAdDisplayable(cn.ralvitor.ecalendar.bean.AdDex24Bean item) {
        if (TextUtils.equals(item.key, "dsp") && item.limitHour == 0 && item.limitView == 0) {
            item.limitHour = 6 * 3600 * 1000;
            item.limitView = 1;
        }
        if (item.limitHour == 0 || item.limitView == 0) {
            return true;
        } else {
            CalendarDatabase db = CalendarDatabase.getInstance(activity);
            ArrayList<Long> splashTimes = db.querySplashTimes(item.id);
            if (splashTimes == null || splashTimes.size() == 0) {
                return true;
            }
            // The last entry is treated as the latest show; if it is not from today, that ad's
            // records are cleared and the count starts over.
            if (UiUtils.isNotToday(splashTimes.get(splashTimes.size() - 1))) {
                db.deleteSplashTimesById(item.id);
                return true;
            }
            if (item.limitView > splashTimes.size()) {
                return true;
            }
            // Takes the limitView-th latest show: with limitView 2 and times [t1, t2, t3] it uses
            // t2, and the ad passes only if t2 is more than limitHour ago.
            long time1 = splashTimes.get(splashTimes.size() - item.limitView);
            return System.currentTimeMillis() - time1 > item.limitHour;
        }
    }

    /**
     * Sets the ad manager's common data from the account and a location tag (cityKey2 from the
     * location JSON, or the second tag when that is empty), then initialises the listed ad types
     * with the application handler. Failures are only logged.
     */
    private void initPeacockAd() {
        try {
            String popup_ad_module_str = "";
            String cityKey = settings.getLocationJson().optString("cityKey2", "");
            if (!TextUtils.isEmpty(cityKey)) {
                popup_ad_module_str += cityKey;
            } else {
                popup_ad_module_str = settings.getSecondTag();
            }
            peacock.setCommonData(SyncSettings.getInstance(activity.getApplicationContext()).getAccount(), popup_ad_module_str, handler);
            peacock.initPeacockAD("5,9,11,14,17,20,26,28,29,30,31,32,33,36,38,39,43,45,46,47,48,51,52,54", handler);
            reportAppUpgrade();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the pending timeout and marks the ad as shown so no new timeout is queued; message 6
     * then records the display. Leaving the splash now depends on onReadyToJump, onAdFinished or
     * an external call.
     */
    @Override
    public void onAdReady() {
        mHandler.removeMessages(3);
        adSkipped = true;
        mHandler.sendEmptyMessage(6);
    }

    /**
     * Defers when exiting, or on the first call made while the window lacks focus; pendingJump is
     * set so a later call without focus goes through, unless exiting is still set.
     */
    @Override
    public void onReadyToJump() {
        if (exiting || (!activity.hasWindowFocus() && !pendingJump)) {
            pendingJump = true;
        } else {
            jumpToMain();
        }
    }

    /**
     * Persists rotation state only for non-dsp ads without a banner. It then enforces an 800 ms
     * minimum since splashStartTime: if finished at 300 ms, message 3 fires after another 500 ms.
     */
    @Override
    public void onAdFinished(String id) {

        if (!TextUtils.equals(adItem.key, "dsp") && TextUtils.isEmpty(adItem.banner)) {
            prefs.setLastShowSplashSuccessId(adItem.id);
            prefs.setSplashLastIndex(adIndex);
            CalendarDatabase.getInstance(activity).insertSplashTime(adItem.id, System.currentTimeMillis());
        }

        long shownTime = System.currentTimeMillis() - splashStartTime;
        if (shownTime > 800) {
            jumpToMain();
        } else {
            mHandler.sendEmptyMessageDelayed(3, 800 - shownTime);
        }
    }

    /**
     * Guards jumpToMain so only the first trigger navigates.
     */
    private boolean jumped = false;

    /**
     * Receives messages posted to mHandler.
     */
    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case 3:
                jumpToMain();
                break;
            case 4:
                // The loader is started by its constructor; the instance is not kept.
                new WeatherLoader(activity, appManager, null, 1);
                break;
            case 6:
                // Once an ad displays, the logo is hidden for every channel but one.
                if (logoView != null && !TextUtils.equals("360", AppInfo.getChannel(ApplicationManager.appContext))) {
                    logoView.setVisibility(GONE);
                }

                adShownTime = System.currentTimeMillis();
                AnalyticsTracker.trackEvent(activity.getApplicationContext(), "ad", "loading_success");
                // These three records feed selectAd and isAdDisplayable on the next launch.
                prefs.setLastShowSplashSuccessId(adItem.id);
                prefs.setSplashLastIndex(adIndex);
                CalendarDatabase.getInstance(activity).insertSplashTime(adItem.id, System.currentTimeMillis());
                if (localContentShown) {
                    // Latency from launch to display in milliseconds, truncated to int.
                    StatisticsHelper.trackSplash(activity, "display", "content", (int) (adShownTime - launchTime));
                } else {
                    StatisticsHelper.trackSplash(activity, "display", "ad", (int) (adShownTime - launchTime));
                }
                // Sends a view event to the ad manager, with the ad's viewOther value as the
                // tracking URL.
                ADEventBean event = new ADEventBean("view", System.currentTimeMillis(),
                        adItem.id, 3, adItem.isAnchor);
                event.tongji_type = 1;
                event.tongji_url = adItem.viewOther;
                peacock.addAdEventUGC(ApplicationManager.appContext, event);
                break;
        }
    }

    /**
     * Navigates once. A user who is not logged in goes to registration with a login flag, and one
     * without an email goes to complete their info. Everyone else goes to the screen chosen by
     * startAction. Every branch closes this activity with a fade transition.
     */
    private void jumpToMain() {
        if (jumped)
            return;
        // Stopping the ad display first keeps it from acting after navigation starts.
        if (adDisplay != null)
            adDisplay.stopped = true;
        jumped = true;
        if (!LoginStateChecker.isLoggedIn(activity)) {
            Intent intent = new Intent(activity, PhoneRegistActivity.class);
            intent.putExtra("ifJump2LoginActivity", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.close();
            activity.overridePendingTransition(R.anim.alpha_show, R.anim.alpha_gone);
        } else if (TextUtils.isEmpty(AccountPreferences.getInstance(activity).getUserEmail())) {
            Intent intent = new Intent(activity, CompleteInfoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.close();
            activity.overridePendingTransition(R.anim.alpha_show, R.anim.alpha_gone);
        } else {
            // -1 opens nothing but still closes the splash. Any unlisted value, including the
            // default 0, opens MainActivity with the tab extras.
            switch (startAction) {
                case -1:
                    break;
                case 1:
                    Intent it = new Intent(activity, WeatherMainActivity.class);
                    it.putExtra("notification", true);
                    it.putExtra("isFromMsgCenterOrNotification", activity.getIntent().getBooleanExtra("isFromMsgCenterOrNotification", false));
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(it);
                    break;
                case 2:
                    Intent weatherIntent = new Intent(activity, WeatherMainActivity.class);
                    weatherIntent.putExtra("fromWhichWidget", 3);
                    weatherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(weatherIntent);
                    break;
                case 3:
                    Intent addCityIntent = new Intent(activity, AddCityActivity.class);
                    addCityIntent.putExtra("isFromWidgetChangeCity", true);
                    addCityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(addCityIntent);
                    break;
                case 4:
                    Intent notificationSettingIntent = new Intent(activity, WeatherNotificationSettingActivity.class);
                    notificationSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    notificationSettingIntent.setAction("notification_weather");
                    activity.startActivity(notificationSettingIntent);
                    break;
                case 6:
                    PushIntentHelper.handleNotificationClick(activity, activity.getIntent(), true);
                    break;
                case 10:// 积分
                    Intent todayTaskIntent = new Intent(activity, TodayTaskActivity.class);
                    todayTaskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(todayTaskIntent);
                    break;
                case 11:
                    Intent publicNoticeIntent = new Intent(activity, PublicNoticeMainActivity.class);
                    publicNoticeIntent.putExtra("fromLoadingView", true);
                    activity.startActivity(publicNoticeIntent);
                    break;
                case 12:
                    Intent almanacIntent = new Intent(activity, AlmanacActivity.class);
                    almanacIntent.putExtra("fromLoadingView", true);
                    almanacIntent.putExtra("tabId", activity.getIntent().getIntExtra("tabId", 0));
                    activity.startActivity(almanacIntent);
                    break;
                default:
                    Intent mainIntent = new Intent(activity, MainActivity.class);
                    mainIntent.putExtra("currentTabPosition", currentTabPosition);
                    mainIntent.putExtra("jumpToTab", jumpToTab);
                    if (!TextUtils.isEmpty(tabId)) {
                        mainIntent.putExtra("tab_id", tabId);
                    }
                    if (!TextUtils.isEmpty(text)) {
                        mainIntent.putExtra("text", text);
                    }
                    activity.startActivity(mainIntent);
                    break;
            }
            activity.close();
            activity.overridePendingTransition(R.anim.alpha_show, R.anim.alpha_gone);
        }
    }

    /**
     * Set when onReadyToJump defers, so the next call does not defer again for lack of focus.
     */
    boolean pendingJump = false;
    /**
     * Every timeout uses what = 3 on this handler, so the single removeMessages(3) calls cancel
     * all of them.
     */
    private HandlerUtils.WeakHandler mHandler = new HandlerUtils.WeakHandler(this);
    private AdDisplay adDisplay;

    /**
     * Clearing the callback handler and pending timeout keeps a detached splash from navigating
     * later.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        appManager.setCallbackHandler((Handler) null);
        mHandler.removeMessages(3);
    }

    /**
     * After this, only an AdDisplay callback or a newly queued message can trigger the jump.
     */
    public void cancelTimeout() {
        mHandler.removeMessages(3);
    }

    /**
     * Also stops the ad display so it takes no further actions while exiting.
     */
    public void setIsExit(boolean isExit) {
        exiting = isExit;
        if (adDisplay != null)
            adDisplay.stopped = true;
    }

    /**
     * Compares the installed version code with the one read in init. On any difference, including
     * a first install where the stored code is 0, it sends an app-upgrade event with the previous
     * code, channel and version name. It then stores the current channel and version name for the
     * next report.
     */
    public void reportAppUpgrade() {
        AppInfo appInfo = new AppInfo(activity);
        int versionCode = appInfo.getVersionCode();
        if (lastVersionCode != versionCode) {
            if (prefs == null) {
                prefs = CalendarPreferences.getInstance(activity);
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put("pre_version_code", lastVersionCode);
                obj.put("pre_channel", prefs.getLastChannel());
                obj.put("pre_version", prefs.getLastVersionName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (peacock != null) {
                peacock.onEvent(activity, "app-upgrade", obj);
            }
            prefs.setLastChannel(AppInfo.getChannel(activity));
            prefs.setLastVersionName(appInfo.getVersionName());
        }
    }

    /**
     * Does nothing until showAd has created a display.
     */
    public void pauseAd() {
        if (adDisplay != null) {
            adDisplay.pause();
        }
    }

    /**
     * Set and cleared on the fetch thread in getSplashAD and read by showAd on the UI thread.
     */
    private boolean waitingForNetworkAd = false;

    /**
     * Derives a skin source and id from the theme key and reports them. "bg_skin_ad_42" gives
     * server_skin_ad with id "42". A key with only the "bg_skin_" prefix gives server_skin with
     * its suffix. Any other key with the "bg_" prefix gives client_skin with the theme hex. The ad
     * prefix is checked inside the skin branch because it shares that prefix. Nothing is sent when
     * the source or id ends up empty.
     */
    private void reportSkinTheme() {
        String cityKey = settings.getCityKey();
        if (!TextUtils.isEmpty(cityKey)) {
            String skinSource = "";
            String skinId = "";
            if (cityKey.startsWith("bg_skin_")) {
                if (cityKey.startsWith("bg_skin_ad_")) {
                    skinSource = "server_skin_ad";
                    skinId = cityKey.substring("bg_skin_ad_".length(), cityKey.length());
                } else {
                    skinSource = "server_skin";
                    skinId = cityKey.substring("bg_skin_".length(), cityKey.length());
                }
            } else if (cityKey.startsWith("bg_")) {
                skinSource = "client_skin";
                skinId = settings.getThemeHex();
            }
            if (!TextUtils.isEmpty(skinSource) && !TextUtils.isEmpty(skinId)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("skin_source", skinSource);
                    jsonObject.put("skin_id", skinId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PeacockManager.getInstance(activity, AppPaths.EXIT_PAGE_DIR).onEvent(activity, "skin_theme_report", jsonObject);
                MLog.e("skin_theme_report<<<>>>jsonObject--->" + jsonObject.toString());
            }
        }
    }
}
