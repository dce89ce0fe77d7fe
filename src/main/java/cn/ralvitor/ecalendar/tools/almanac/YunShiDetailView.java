/*
 * Builds and drives a scrollable fortune page around one inflated root view. The constructor wires
 * the widgets and fills the ad slots from locally stored ad JSON. It then binds cached fortune
 * data, or fixed sample values when nothing is cached, and starts a background fetch. Work on the
 * cached thread pool reports back only through uiHandler messages (data, show or hide loading,
 * scroll check, and 4001/4002 for the destined-people request), so widget updates run in
 * handlerMessage. almanacData is the shared state: a fetch result replaces it, bindAlmanacData and
 * switchTab read it, and a successful fetch chains into requestDestinedAd, which needs its user
 * score. The host must forward onActivityResult, FlagState events and the page start/end calls.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import com.analytics.agent.AnalyticsTracker;
import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.Fortune;
import cn.ralvitor.ecalendar.bean.FortuneBean;
import cn.ralvitor.ecalendar.event.FlagState;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.ScreenshotUtil;
import cn.ralvitor.ecalendar.common.customviews.GridViewInScrollView;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.settings.UserInfoSettingsActivity;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginStateChecker;
import cn.ralvitor.ecalendar.tools.astro.wishing.RiseNumberTextView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.view.ETScrollView;
import cn.ralvitor.ecalendar.weather.FortuneQuery;
import cn.ralvitor.eloader.image.ETImageView;
import cn.psea.sdk.PeacockManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Serves as the click listener for the input, login, profile and product views and as the message
 * target of uiHandler. Every result from the pool threads is turned into a message and handled in
 * handlerMessage.
 */
public class YunShiDetailView implements View.OnClickListener, HandlerUtils.MessageListener {

    /**
     * Source of the ad JSON read in loadAdData, always by slot 31 plus a key. It is assigned in
     * initViews, so the constructor must call initViews before loadAdData.
     */
    private PeacockManager peacockManager;

    private Activity activity;
    private ETScrollView scrollView;
    private View rootView;
    private YunShiDetailShareView shareView;
    private LinearLayout shareContainer;
    private LoadingView loadingView;
    //Top Score 顶部分数模块
    private UserProfile userProfile = new UserProfile();
    private RiseNumberTextView scoreText;
    private LinearLayout inputInfoLayout; //用户未输入状态
    private TextView noInfoTipText; //未输入状态，提示文案
    private RelativeLayout exampleLayout;
    private ETADLayout inputLayout,loginLayout; //用户输入生辰八字按钮
    private TextView inputButton, loginButton; //用户登录按钮
    private TextView nameText, birthdayText;
    private LinearLayout userInfoLayout, colorLayout;
    private ETNetworkImageView avatarImage, colorImageView; //头像+幸运色图
    private AlmanacScoreView scoreView;
    //Tem_Score_LAY 温度运势
    private LinearLayout taohuaLayout, todayDescLayout, todayCommentLayout;
    private ImageView taohuaIcon;
    private TextView tempScoreText, tempDescText, taohuaDescText, todayDescText, todayCommentText;
    //Product_Lay 桃花运建议
    private ETADLayout productLayout, centerAdLayout;
    private ETNetworkImageView productImage;
    private TextView productTitleText, productDescText;
    //LUCK_NUM_LAY 上方广告运营位
    private LinearLayout topAdLayout;
    private GridViewInScrollView adGridView;
    private TextView luckyFoodText, wealthDirectionText, luckyNumText, jiseText, foodText;
    private ImageView navLine0, navLine1, navLine2, navLine4;
    //PROGRESS_LAY 运势指数
    private TextView describeText;
    private AlmanacYunShiTrendView trendView;
    private LinearLayout trendTagLayout, loveTagLayout, wealthTagLayout, careerTagLayout;
    private TextView loveTagText, careerTagText, wealthTagText, centerAdText;
    private ImageView trendTag1Icon, trendTag2Icon;
    /**
     * Today's date taken from Calendar in initViews, with month 1-based (Calendar.MONTH + 1). It
     * is only used there to pick the weekday highlighted in the trend view.
     */
    private int year, month, day;
    /**
     * Hold the three numbers parsed from userProfile.birthDate by refreshUserState. getBirthText
     * prints them as a plain date when normalFlag is 1, and requestNetworkData converts them with
     * nongliToGongli when it is not. If parsing returns null, they keep their earlier values.
     */
    private int lunarYear, lunarMonth, lunarDay;
    /**
     * Written only by refreshUserState. It is true when name, sex, normalFlag and birthDate are
     * all present, and it decides between the profile block and the input prompt.
     */
    private boolean hasUserInfo = false;

    //分享相关
    private ShareDialog shareDialog;
    private RelativeLayout trendLayout;
    private FortuneBean almanacData;
    /**
     * Zero means no scroll check is pending; any other value is the scroll position seen at the
     * last check. It is read by the scroll listener and updated in handlerMessage.
     */
    private int lastScrollY = 0;
    /**
     * Message codes handled in handlerMessage. The destined-people results use the literal codes
     * 4001 and 4002, so new codes must not reuse those values.
     */
    private final int msgData = 0x00;
    private final int msgShowLoading = 0x02;
    private final int msgHideLoading = 0x03;
    private final int msgScrollCheck = 0x04;
    /**
     * Static, so the last selected tab is shared by every instance. switchTab writes it, and the
     * center-ad click reads it to open the ad matching the visible tab.
     */
    private static int selectedTab = 0;
    /**
     * Unbounded cached pool created in the constructor. It runs both the fortune fetch and the
     * destined-people request, so two tasks can run at the same time.
     */
    private Executor executor;
    private YunShiProgressView loveProgress;
    private YunShiProgressView careerProgress;
    private YunShiProgressView wealthProgress;
    /**
     * Score sent with the destined-people request; -1 means no score is known yet. It is refreshed
     * whenever almanacData is replaced, and requestDestinedAd falls back to almanacData.user.score
     * when it is -1.
     */
    private int lastScore = -1;

    //缘分人
    private DestinedPeopleView destinedView;
    private Fortune destinedBean;
    private ETADLayout destinedAdLayout;

    /**
     * Volatile because pool threads and handlerMessage both write it. While it is true, the
     * refresh button of the destined view does not start another request.
     */
    private volatile boolean requesting = false;
    private CalendarPreferences configManager;

    /**
     * Routes every sendEmptyMessage, sendMessage and postDelayed in this class to handlerMessage
     * or the posted Runnable, so pool threads never touch views directly.
     */
    private HandlerUtils.WeakHandler uiHandler = new HandlerUtils.WeakHandler(this);

    /**
     * Items of the center ad slot. Item 0 is the fallback, and item index+1 belongs to tab index
     * (0 love, 1 career, 2 wealth). loadAdData replaces this empty list with the parsed result,
     * which can be null.
     */
    ActionList adBundle = new ActionList(); // 三个tab数据的广告位

    /**
     * The order matters: views and peacockManager must exist before loadAdData, and the cached
     * data is bound before the network request so that the page shows something while the fetch
     * runs.
     */
    public YunShiDetailView(Activity activity) {
        this.activity = activity;
        configManager = CalendarPreferences.getInstance(this.activity);
        executor = Executors.newCachedThreadPool();
        initViews();
        loadAdData();

        //显示数据库存储的缓存数据
        loadAlmanacData(false);
        //去拉取新数据
        requestNetworkData();
    }

    /**
     * Returns the root inflated in initViews; the host attaches it to its own layout.
     */
    public View getView() {
        return rootView;
    }

    private void initViews() {
        //获取当前时间
        Calendar cal = Calendar.getInstance();
        // Month is shifted to 1-based here and shifted back when the same Calendar is set below.
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);
        // Inflated with a null parent, so the root's own layout params are not applied until the
        // host adds the view.
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_yunshi_detail, null);
        peacockManager = PeacockManager.getInstance(activity, AppPaths.EXIT_PAGE_DIR);
        //1.准备工作
        scrollView = (ETScrollView) rootView.findViewById(R.id.scrollView);
        // Starts the scroll-stop polling loop only when none is pending (lastScrollY == 0), so a
        // fling that fires many scroll callbacks queues one check instead of one per callback.
        scrollView.setScrollViewListener(new ETScrollView.ScrollListener() {
            @Override
            public void onScrollChanged4(int x, int y, int oldX, int oldY) {
                if (lastScrollY == 0 && y != oldY) {
                    uiHandler.sendEmptyMessage(msgScrollCheck);
                }
            }
        });
        //2.计算指数递增动画
        scoreText = (RiseNumberTextView) rootView.findViewById(R.id.tv_fenshu);
        //3.姓名赋值
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        //4.下方两个空格赋值
        wealthDirectionText = (TextView) rootView.findViewById(R.id.tv_caiwei);
        luckyNumText = (TextView) rootView.findViewById(R.id.tv_lucky_num);
        jiseText = (TextView) rootView.findViewById(R.id.tv_jise);
        luckyFoodText = (TextView) rootView.findViewById(R.id.tv_lucky_food);
        foodText = (TextView) rootView.findViewById(R.id.tx_food);
        //5.工具广告位
        adGridView = (GridViewInScrollView) rootView.findViewById(R.id.gv_ad);
        //6.用户未输入八字信息
        inputInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_input_info);
        noInfoTipText = (TextView) rootView.findViewById(R.id.tv_no_info_tip);
        inputLayout = (ETADLayout) rootView.findViewById(R.id.et_input);
        // The ad params given here are the ones used when trackClick and checkAndTrackView report
        // on this button. The login layout below gets its own values in the same way.
        inputLayout.setAdParams(-204, 4, 0);
        inputButton = (TextView) rootView.findViewById(R.id.btn_input);
        inputButton.setOnClickListener(this);
        UiUtils.setBorderBackground(inputButton, UiUtils.dipToPx(activity, 1.0f), activity.getResources().getColor(R.color.white), activity.getResources().getColor(R.color.white_80), activity.getResources().getColor(R.color.trans), activity.getResources().getColor(R.color.black_10), UiUtils.dipToPx(activity, 4.0f));
        loginLayout = (ETADLayout) rootView.findViewById(R.id.et_login);
        loginLayout.setAdParams(-205, 4, 0);
        loginButton = (TextView) rootView.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        UiUtils.setBorderBackground(loginButton, 0, activity.getResources().getColor(R.color.white), activity.getResources().getColor(R.color.white), activity.getResources().getColor(R.color.white), activity.getResources().getColor(R.color.color_f7f7f7), UiUtils.dipToPx(activity, 4.0f));
        exampleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_example);

        userInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_user_info);
        userInfoLayout.setOnClickListener(this);
        avatarImage = (ETNetworkImageView) rootView.findViewById(R.id.iv_avatar); //头像
        avatarImage.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        colorImageView = (ETNetworkImageView) rootView.findViewById(R.id.iv_color_img); //幸运色
        birthdayText = (TextView) rootView.findViewById(R.id.tv_birthday);
        //7.分数 控件  运势指数1.
        scoreView = (AlmanacScoreView) rootView.findViewById(R.id.score_view);
        colorLayout = (LinearLayout) rootView.findViewById(R.id.ll_color);

        //温度 运势2.
        topAdLayout = (LinearLayout) rootView.findViewById(R.id.ll_top_ad);
        taohuaLayout = (LinearLayout) rootView.findViewById(R.id.ll_taohua);
        taohuaIcon = (ImageView) rootView.findViewById(R.id.iv_taohua_icon);
        tempScoreText = (TextView) rootView.findViewById(R.id.tv_tem_score); // 分数
        tempDescText = (TextView) rootView.findViewById(R.id.tv_temp_desc); //温度描述  具体数值
        taohuaDescText = (TextView) rootView.findViewById(R.id.tv_taohua_desc);//桃花描述  数值
        todayDescLayout = (LinearLayout) rootView.findViewById(R.id.ll_today_desc);//运势描述
        todayDescText = (TextView) rootView.findViewById(R.id.tv_today_desc);
        todayCommentLayout = (LinearLayout) rootView.findViewById(R.id.ll_today_comment);//运势评论
        todayCommentText = (TextView) rootView.findViewById(R.id.tv_today_comment);
        //产品描述条目
        productLayout = (ETADLayout) rootView.findViewById(R.id.et_product);
        // The product layout is registered with -203, and onClick logs the same -203 when it is
        // tapped.
        productLayout.setAdParams(-203, 4, 0);
        productLayout.setOnClickListener(this);
        productImage = (ETNetworkImageView) rootView.findViewById(R.id.iv_product_img);
        productTitleText = (TextView) rootView.findViewById(R.id.tv_product_title);
        productDescText = (TextView) rootView.findViewById(R.id.tv_product_desc);

        navLine0 = (ImageView) rootView.findViewById(R.id.iv_nav_line0);
        navLine1 = (ImageView) rootView.findViewById(R.id.iv_nav_line1);
        navLine2 = (ImageView) rootView.findViewById(R.id.iv_nav_line2);
        navLine4 = (ImageView) rootView.findViewById(R.id.iv_nav_line4);
        loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        // The type passed to each progress bar (0 love, 1 career, 2 wealth) matches the tab index
        // used by switchTab and by trendView.setType.
        loveProgress = (YunShiProgressView) rootView.findViewById(R.id.progress_love);
        loveProgress.setType(0);
        careerProgress = (YunShiProgressView) rootView.findViewById(R.id.progress_career);
        careerProgress.setType(1);
        wealthProgress = (YunShiProgressView) rootView.findViewById(R.id.progress_wealth);
        wealthProgress.setType(2);
        describeText = (TextView) rootView.findViewById(R.id.tv_love_describe);
        trendView = (AlmanacYunShiTrendView) rootView.findViewById(R.id.trend_view_love);
        trendView.setType(0);
        // Kept hidden until switchTab or showDefaultData has scores to give it.
        trendView.setVisibility(View.GONE);
        int dayOfWeek;
        // year comes from the same Calendar read above, so this set keeps the current date and
        // only recomputes fields before DAY_OF_WEEK is read.
        if (year != 0) {
            cal.set(year, month - 1, day);
        }
        dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        // Converts Calendar's Sunday-first numbering (SUNDAY=1 … SATURDAY=7) to a Monday-first
        // index 0..6. For example, Wednesday (4) becomes 2, Monday (2) becomes 0, and Sunday (1)
        // becomes 6.
        if (dayOfWeek == 1) {
            dayOfWeek = 6;
        } else {
            dayOfWeek = dayOfWeek - 2;
        }
        trendView.setSelectItem(dayOfWeek);

        trendLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yunshi_trend);
        UiUtils.setBorderBackground(trendLayout, UiUtils.dipToPx(activity, 2.0f), activity.getResources().getColor(R.color.color_8f8f8f), activity.getResources().getColor(R.color.color_8f8f8f), activity.getResources().getColor(R.color.trans), activity.getResources().getColor(R.color.trans), 0);
        //缘分人
        destinedView = new DestinedPeopleView(activity, new DestinedPeopleView.RefreshListener() {
            // A tap on refresh logs the click and requests with mode 1, which shows the loading
            // view. The tap is ignored while a destined request is still in flight.
            @Override
            public void onRefresh(int index) {
                PeacockEventLogger.logEvent("click", -241, 4, 0, "", "");
                if (!requesting) {
                    requestDestinedAd(1);
                }
            }
        });
        //分享视图
        shareView = new YunShiDetailShareView(activity);
        // The share view is added to the page in a container that stays hidden except for the
        // moment showShareDialog captures it.
        shareContainer = (LinearLayout) rootView.findViewById(R.id.ll_share);
        shareContainer.addView(shareView.getView());

        // When a new score arrived while the counter was still running, playScoreAnimation only
        // set scorePending. Here the deferred animation runs from the value just reached to the
        // current almanacData score, which is read at the moment the animation ends.
        scoreText.setOnEndListener(new RiseNumberTextView.OnEndListener() {
            @Override
            public void onEnd() {
                if (scorePending) {
                    scorePending = false;
                    scoreText.setRange(lastDisplayedScore, almanacData.user.score);
                    lastDisplayedScore = almanacData.user.score;
                    scoreText.startAnimation();
                }
            }
        });
        scoreText.setDuration(800);
        //缘分人广告位..
        destinedAdLayout = (ETADLayout) rootView.findViewById(R.id.et_ad_destined);
        // Hidden until handlerMessage receives 4001. A later 4002 leaves it visible if it was
        // already shown.
        destinedAdLayout.setAdParams(-24, 4, 0);
        destinedAdLayout.addView(destinedView.getRootView());
        destinedAdLayout.setVisibility(View.GONE);
        //趋势
        trendTagLayout = (LinearLayout) rootView.findViewById(R.id.ll_trend_tag);
        // The border set here is replaced on each switchTab call with the colours of the selected
        // tab.
        UiUtils.setBorderBackground(trendTagLayout, UiUtils.dipToPx(activity, 2.0f), activity.getResources().getColor(R.color.color_f7f7f7), activity.getResources().getColor(R.color.color_f7f7f7), activity.getResources().getColor(R.color.trans), activity.getResources().getColor(R.color.trans), 0);
        loveTagText = (TextView) rootView.findViewById(R.id.tv_love_tag);
        careerTagText = (TextView) rootView.findViewById(R.id.tv_career_tag);
        wealthTagText = (TextView) rootView.findViewById(R.id.tv_wealth_tag);
        loveTagLayout = (LinearLayout) rootView.findViewById(R.id.ll_love_tag);
        // The three tags and the center ad share tagClickListener, which tells them apart by view
        // id.
        loveTagLayout.setOnClickListener(tagClickListener);
        wealthTagLayout = (LinearLayout) rootView.findViewById(R.id.ll_wealth_tag);
        wealthTagLayout.setOnClickListener(tagClickListener);
        careerTagLayout = (LinearLayout) rootView.findViewById(R.id.ll_career_tag);
        careerTagLayout.setOnClickListener(tagClickListener);
        centerAdText = (TextView) rootView.findViewById(R.id.tv_center_ad);
        centerAdLayout = (ETADLayout) rootView.findViewById(R.id.et_center_ad);
        centerAdLayout.setVisibility(View.GONE);
        centerAdLayout.setOnClickListener(tagClickListener);
        trendTag1Icon = (ImageView) rootView.findViewById(R.id.iv_trend_tag1);
        trendTag2Icon = (ImageView) rootView.findViewById(R.id.iv_trend_tag2);
    }

    /**
     * The value the counter last animated to, used as the start of the next animation. It starts
     * at 0, so the first animation counts up from zero.
     */
    private int lastDisplayedScore = 0;
    /**
     * Set when a score arrives mid-animation; it is consumed by the OnEndListener in initViews.
     */
    private boolean scorePending = false;

    /**
     * Example: the first bind animates from 0 to 85 and stores 85. If a fetched score of 72
     * arrives while that animation still runs, scorePending is set, and at the end the counter
     * animates from 85 to 72. The score view itself is updated at once in both cases.
     */
    private void playScoreAnimation() {
        //分数比重动画
        scoreView.setScore(almanacData.user.score);
        if (scoreText.isRunning()) {
            scorePending = true;
        } else {
            scoreText.setRange(lastDisplayedScore, almanacData.user.score);
            lastDisplayedScore = almanacData.user.score;
            scoreText.startAnimation();
        }

    }

    //绑定老黄历数据，展示顶部运势信息
    private void bindAlmanacData() {
        // Split into two try blocks so that a failure in the user, weather or info part still lets
        // the tabs, the share view and the divider colours be bound.
        try {
            refreshUserInfo();
            //用户运势 相关数据
            if (almanacData.user != null) {
                // Assumes love, cause and money are all present once user is; the score counter
                // starts one second later through the handler.
                loveProgress.setProgress(almanacData.user.love.score);
                careerProgress.setProgress(almanacData.user.cause.score);
                wealthProgress.setProgress(almanacData.user.money.score);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playScoreAnimation();
                    }
                }, 1000);
            }
            //天气相关数据
            if (almanacData.weather != null && almanacData.weather.errorCode == 0) {
                //天气 及 桃花运
                if (!TextUtils.isEmpty(almanacData.weather.temperatureDescription) && !TextUtils.isEmpty(almanacData.weather.weatherDescription)) {
                    // The weather block is shown only when errorCode is 0 and both description
                    // texts are non-empty; otherwise it is hidden.
                    taohuaLayout.setVisibility(View.VISIBLE);
                    tempScoreText.setText(almanacData.weather.temperatureScore + "");
                    tempDescText.setText(almanacData.weather.temperatureDescription);
                    taohuaDescText.setText(almanacData.weather.weatherDescription);

                    // Level 1 shows the level2 heart, level 2 shows the level3 heart, and any
                    // other value falls back to the level1 heart.
                    if (almanacData.weather.temperatureLevel == 1) {
                        taohuaIcon.setImageResource(R.drawable.luck_heart_level2);
                    } else if (almanacData.weather.temperatureLevel == 2) {
                        taohuaIcon.setImageResource(R.drawable.luck_heart_level3);
                    } else {
                        taohuaIcon.setImageResource(R.drawable.luck_heart_level1);
                    }
                } else {
                    taohuaLayout.setVisibility(View.GONE);
                }
            } else {
                taohuaLayout.setVisibility(View.GONE);
            }
            //用户信息相关数据
            if (almanacData.info != null) {
                // Wealth direction and lucky colour are always written when info exists. Lucky
                // numbers are written only when the list is non-empty, so an empty list keeps the
                // previous text.
                wealthDirectionText.setText(almanacData.info.wealthPosition);
                if (almanacData.info.luckyNumbers.size() > 0) {
                    // Joins the numbers with single spaces and no trailing space; for example,
                    // ["3", "8"] gives "3 8".
                    String nums = "";
                    for (int i = 0; i < almanacData.info.luckyNumbers.size(); i++) {
                        if (i == almanacData.info.luckyNumbers.size() - 1) {
                            nums += almanacData.info.luckyNumbers.get(i);
                        } else {
                            nums += almanacData.info.luckyNumbers.get(i) + " ";
                        }
                    }
                    // A result equal to the single string 无 is shown in normal weight at size 17;
                    // any other number text is shown bold at size 19.
                    if (TextUtils.equals(nums, "无")) {
                        setLuckyNumBold(false);
                    } else {
                        setLuckyNumBold(true);
                    }
                    luckyNumText.setText(nums);
                }
                // An empty colour URL hides the colour swatch image but still sets the colour name
                // text.
                if (!TextUtils.isEmpty(almanacData.info.luckyColorUrl)) {
                    colorImageView.setVisibility(View.VISIBLE);
                    colorImageView.loadImage(almanacData.info.luckyColorUrl, R.drawable.blank);
                } else {
                    colorImageView.setVisibility(View.GONE);
                }
                jiseText.setText(almanacData.info.luckyColor);
                //幸运食物，只展示第一个
                if (!TextUtils.isEmpty(almanacData.info.luckyFood)) {
                    // Only the part before the first "、" is shown; for example, "鱼、虾" shows "鱼". A
                    // separator at position 0 fails the > 0 test, so the whole string is shown.
                    String lfood;
                    if (almanacData.info.luckyFood.indexOf("、") > 0) {
                        lfood = almanacData.info.luckyFood.substring(0, almanacData.info.luckyFood.indexOf("、"));
                        luckyFoodText.setText(lfood);
                    } else {
                        luckyFoodText.setText(almanacData.info.luckyFood);
                    }
                } else {
                    luckyFoodText.setText("");
                }

                //今日运势相关数据，展示的是 comment
                if (TextUtils.isEmpty(almanacData.info.description)) {
                    // Each text block is hidden when its field is empty, so stale text from an
                    // earlier bind is not left visible.
                    todayDescLayout.setVisibility(View.GONE);
                } else {
                    todayDescLayout.setVisibility(View.VISIBLE);
                    todayDescText.setText(almanacData.info.description);
                }
                //今日建议相关数据
                if (TextUtils.isEmpty(almanacData.info.luckyAdvice)) {
                    // The product card is checked only when luckyAdvice is present. When the
                    // advice is empty, the card keeps whatever visibility it had before.
                    todayCommentLayout.setVisibility(View.GONE);
                } else {
                    todayCommentLayout.setVisibility(View.VISIBLE);
                    todayCommentText.setText(almanacData.info.luckyAdvice);
                    if (almanacData.info.product != null) {
                        productLayout.setVisibility(View.VISIBLE);
                        productImage.loadImage(almanacData.info.product.icon, R.drawable.blank);
                        productTitleText.setText(almanacData.info.product.title);
                        // Line breaks are removed from the product description so it renders on
                        // one flowing line.
                        productDescText.setText(almanacData.info.product.description.replace("\n", ""));
                    } else {
                        productLayout.setVisibility(View.GONE);
                    }
                }

                //幸运美食建议
                if (almanacData.info.luckyAdvices != null) {
                    // The food advice line is hidden when the advices object is missing or its
                    // text is empty.
                    if (!TextUtils.isEmpty(almanacData.info.luckyAdvices.all)) {
                        foodText.setVisibility(View.VISIBLE);
                        foodText.setText(almanacData.info.luckyAdvices.all);

                    } else {
                        foodText.setVisibility(View.GONE);
                    }
                } else {
                    foodText.setVisibility(View.GONE);
                }


            } else {
                // Without info, only the two text blocks are hidden; the lucky-number, colour and
                // food widgets keep their previous contents.
                todayDescLayout.setVisibility(View.GONE);
                todayCommentLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //分项运势相关数据
            if (almanacData.items != null) {
                // Each bind resets the trend section to the love tab, whatever tab was selected
                // before.
                switchTab(0);
            }
            if (shareView != null) {
                // The share view receives the same bean, so a later share capture matches what the
                // page shows.
                shareView.bindData(almanacData);
            }
            //分隔符线的颜色
            navLine0.setBackgroundColor(AppPaths.COLOR_ACCENT);
            // The four divider lines are recoloured on every bind with the accent colour from
            // AppPaths.
            navLine1.setBackgroundColor(AppPaths.COLOR_ACCENT);
            navLine2.setBackgroundColor(AppPaths.COLOR_ACCENT);
            navLine4.setBackgroundColor(AppPaths.COLOR_ACCENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //没有缓存数据时展示硬编码的数据
    private void showDefaultData() {
        // Fills every section with fixed sample values when nothing is cached. The counter
        // animation here does not touch lastDisplayedScore, so the next real score still animates
        // from 0.
        refreshUserInfo();
        scoreText.setRange(0, 80);
        scoreText.setDuration(800);
        scoreText.startAnimation();
        scoreView.setScore(80);
        loveProgress.setProgress(80);
        careerProgress.setProgress(70);
        wealthProgress.setProgress(90);

        luckyFoodText.setText("鱼");
        wealthDirectionText.setText("西南");
        jiseText.setText("红色");
        luckyNumText.setText("8");
        foodText.setText("今天的运势不错，神清气爽。奋斗吧骚年！");
        // Seven sample trend scores, one per weekday slot used by setSelectItem, paired with 70 as
        // the headline value of the trend view.
        ArrayList<Integer> scores = new ArrayList<Integer>();
        scores.add(3);
        scores.add(4);
        scores.add(2);
        scores.add(5);
        scores.add(3);
        scores.add(1);
        scores.add(4);
        trendView.setVisibility(View.VISIBLE);
        trendView.setScores(scores, 70);
        if (shareView != null) {
            shareView.showDefaultData();
        }
    }

    //设置幸运数字字体大小
    private void setLuckyNumBold(boolean bold) {
        // Only two looks exist: bold 19 for real numbers and plain 17 for the placeholder text.
        if (bold) {
            luckyNumText.setTextSize(19);
            luckyNumText.setTypeface(Typeface.DEFAULT_BOLD);

        } else {
            luckyNumText.setTextSize(17);
            luckyNumText.setTypeface(Typeface.DEFAULT);
        }
    }

    //刷新用户信息，本地没有用户信息则输入生辰八字，否则展示用户信息
    private synchronized void refreshUserInfo() {
        // Re-reads the stored profile before deciding which block to show. The method is
        // synchronized on this instance, like the parameter-building block in requestNetworkData,
        // so a render and a request do not read the profile while the other is rewriting it.
        refreshUserState();
        if (hasUserInfo) {
            userInfoLayout.setVisibility(View.VISIBLE);
            avatarImage.loadImage(userProfile.avatar, R.drawable.person_default);
            nameText.setText(userProfile.name);
            birthdayText.setText(getBirthText());
            inputInfoLayout.setVisibility(View.GONE);
            exampleLayout.setVisibility(View.GONE);

        } else {
            userInfoLayout.setVisibility(View.GONE);
            inputInfoLayout.setVisibility(View.VISIBLE);
            exampleLayout.setVisibility(View.VISIBLE);
            // The login button inside the input prompt is shown only when LoginStateChecker
            // reports no login.
            loginButton.setVisibility(!LoginStateChecker.isLoggedIn(activity) ? View.VISIBLE : View.GONE);
        }
    }

    //加载ad数据
    private void loadAdData() {
        //示例文案
        ActionList exampleAd = ActionList.parseList(peacockManager.getCommonADJSONData(activity, 31, "put_text"), configManager);
        // The prompt text comes from the description of the first item in the put_text ad slot,
        // with each "&" turned into a line break. Without such text it falls back to a pair of
        // string arrays and then to a default string.
        String tipText = "";
        if (exampleAd != null && exampleAd.items != null && exampleAd.items.size() > 0) {
            tipText = exampleAd.items.get(0).desc;
        }
        if (TextUtils.isEmpty(tipText)) {
            String[] str_detail_0 = activity.getResources().getStringArray(R.array.almanac_fortune_copy_detail_1);
            String[] str_detail_1 = activity.getResources().getStringArray(R.array.almanac_fortune_copy_detail_2);
            int index = configManager.getAlmanacFortuneCopyIndex();
            // The stored copy index must be valid for both arrays; for example, index 3 needs at
            // least four entries in each, otherwise the default tip is used.
            if (index >= 0 && index < str_detail_0.length && index < str_detail_1.length) {
                noInfoTipText.setText(str_detail_0[index] + "\n" + str_detail_1[index]);
            } else {
                noInfoTipText.setText(activity.getString(R.string.yunshi_no_info_tip));
            }
        } else {
            noInfoTipText.setText(tipText.replace("&", "\n"));
        }
        //1.Banner部分
        ActionList topAd = ActionList.parseList(peacockManager.getCommonADJSONData(activity, 31, "fortune_tools"), configManager);
        // A null top-ad list leaves the banner area as laid out; otherwise fillTopAds builds it
        // and the share view receives the same items.
        if (topAd != null) {
            fillTopAds(topAd.items);
            if (shareView != null) {
                shareView.setTopAds(topAd.items);
            }
        }
        //居中
        adBundle = ActionList.parseList(peacockManager.getCommonADJSONData(activity, 31, "fortune_trend"), configManager);
        //2.Adgrid部分
        ArrayList<AlmanacAdItem> itemList = new ArrayList<>();
        // Tool grid entries come from the almanac_mine slot, each passing the same ic_alman_zeri
        // drawable along with its title, icon URL and bean. When the slot is empty or missing, the
        // four built-in tools are used instead.
        AlmanacAdapter adapter = new AlmanacAdapter(activity, 2);
        ActionList tools = ActionList.parseList(peacockManager.getCommonADJSONData(activity, 31, "almanac_mine"), configManager);
        if (tools != null && tools.items != null && tools.items.size() > 0) {
            for (int i = 0; i < tools.items.size(); i++) {
                AdDex24Bean tool = tools.items.get(i);
                itemList.add(new AlmanacAdItem(tool.title, tool.iconUrl, tool, R.drawable.ic_alman_zeri));
            }
        } else {
            this.addDefaultTools(itemList);
        }
        adapter.setItems(itemList);
        adGridView.setAdapter(adapter);
        // The first exposure report is delayed 500 ms so that the grid and banner have been laid
        // out before their positions are measured.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adjustTopMargins();
            }
        }, 500);
    }

    /**
     * 主要用来进行列表中的曝光汇报上报
     * 和自身运营曝光上报
     */
    public void adjustTopMargins() {
        // The visible band runs from below the status bar and title bar down to
        // AppPaths.screenHeight. Each exposure helper and ad layout is given that band. It runs
        // after the initial layout and again each time scrolling stops. Any exception is printed
        // and swallowed so that reporting cannot break the page.
        try {
            int top = UiUtils.getStatusBarHeight(activity.getApplicationContext()) + (int) activity.getResources().getDimension(R.dimen.titlebar_height);
            int bottom = AppPaths.screenHeight;
            //曝光检测 上报
            ExposureUtils.reportExposure(topAdLayout, top, bottom);
            ExposureUtils.reportExposure(adGridView, top, bottom);

            ExposureUtils.reportExposure(productLayout, top, bottom);
            ExposureUtils.reportExposure(trendLayout, top, bottom);
            //运营条目上报曝光
            inputLayout.checkAndTrackView(top, bottom);
            loginLayout.checkAndTrackView(top, bottom);
            destinedAdLayout.checkAndTrackView(top, bottom);
            if (destinedView != null) {
                destinedView.updateAdLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 没有广告时候的默认数据
     */
    private void addDefaultTools(ArrayList<AlmanacAdItem> itemList) {
        // Fallback grid used only when the almanac_mine slot gives no items. Each entry pairs a
        // fixed key string with a drawable and a localized title.
        itemList.add(new AlmanacAdItem("ETZeRi", R.drawable.ic_alman_zeri, activity.getString(R.string.jirichaxun)));
        itemList.add(new AlmanacAdItem("ETHuangDaXian", R.drawable.ic_alman_qian, activity.getString(R.string.huangdaxian_qian)));
        itemList.add(new AlmanacAdItem("ETStream", R.drawable.ic_alman_dream, activity.getString(R.string.icon4)));
        itemList.add(new AlmanacAdItem("ETGetDays", R.drawable.ic_alman_calcul, activity.getString(R.string.icon12)));
    }


    /**
     * The input button and the profile block open the same settings screen with fromType 1. The
     * input and login buttons use request code 0, which onActivityResult handles.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_input:
                Intent intent = new Intent(activity, UserInfoSettingsActivity.class);
                intent.putExtra("fromType", 1);
                activity.startActivityForResult(intent, 0);
                inputLayout.trackClick();
                break;
            case R.id.btn_login:
                Intent intent2 = new Intent(activity, RegistAndLoginActivity.class);
                activity.startActivityForResult(intent2, 0);
                loginLayout.trackClick();
                break;
            case R.id.ll_user_info:
                intent = new Intent(activity, UserInfoSettingsActivity.class);
                intent.putExtra("fromType", 1);
                activity.startActivityForResult(intent, 0);
                PeacockEventLogger.logEvent("click", -202, 4, 0, "", "");
                break;
            case R.id.et_product:
                // The product link is first offered to UiUtils.handleUrl. Only when that returns
                // false is it opened in WebViewActivity. The click is logged in both cases, and
                // also when there is no product.
                if (almanacData != null && almanacData.info != null && almanacData.info.product != null && !UiUtils.handleUrl(activity, almanacData.info.product.link)) {
                    intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("webUrl", almanacData.info.product.link);
                    activity.startActivity(intent);
                }
                PeacockEventLogger.logEvent("click", -203, 4, 0, "", "");
                break;
        }
    }

    /**
     * Only RESULT_OK with request code 0 counts; the profile block is redrawn at once and the
     * fortune is fetched again with the new profile.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                refreshUserInfo();
                requestNetworkData();
            }
        }
    }

    /**
     * 加载缓存中的老黄历数据
     *
     * @param forceRefresh 是否强制刷新
     * @return 是否有缓存数据
     */
    private boolean loadAlmanacData(boolean forceRefresh) {
        // The forceRefresh flag is passed straight to FortuneQuery.loadCached. A non-null bean
        // replaces almanacData and is bound; a null bean leads to the sample data. The return
        // value tells the caller which of the two happened.
        FortuneQuery fq = new FortuneQuery(activity);
        FortuneBean fortuneBean = fq.loadCached(forceRefresh);
        if (fortuneBean != null) {
            almanacData = fortuneBean;
            // Cached data may lack user, as a fresh response may.
            lastScore = almanacData.user != null ? almanacData.user.score : -1;
            bindAlmanacData();
            return true;
        } else {
            //展示预置的默认数据
            showDefaultData();
            return false;
        }
    }

    /**
     * 从网络加载老黄历数据，并在获取到数据以后绑定数据
     */
    private void requestNetworkData() {
        // Without a connection, only a toast is shown. No loading view appears, and the cached or
        // sample data stays on screen.
        if (!HttpRequestManager.isNetworkConnected(activity)) {
            UiUtils.showToast(activity, activity.getString(R.string.netException));
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on a pool thread. Loading is shown through the handler, and the finally
                    // block hides it again whether the fetch succeeds, fails or throws.
                    uiHandler.sendEmptyMessage(msgShowLoading);
                    CnNongLiManager cm = new CnNongLiManager();
                    FortuneQuery fq = new FortuneQuery(activity);
                    try {
                        Hashtable<String, String> paramMap;
                        // Locks the same monitor as refreshUserInfo and onEvent while the profile
                        // is re-read and turned into request parameters.
                        synchronized (YunShiDetailView.this) {
                        refreshUserState();
                        if (hasUserInfo) {
                            paramMap = new Hashtable<>();
                            paramMap.put("name", userProfile.name);
                            paramMap.put("gender", userProfile.sex + "");
                            // normalFlag 1 sends the stored birth date as is. Any other value
                            // converts the parsed date with nongliToGongli and sends year, month
                            // and day concatenated, the last two through formatTwoDigits.
                            if (userProfile.normalFlag == 1) {
                                paramMap.put("birthDate", userProfile.birthDate);
                            } else {
                                long[] result_gl = cm.nongliToGongli(lunarYear, lunarMonth, lunarDay, false);
                                paramMap.put("birthDate", result_gl[0] + UiUtils.formatTwoDigits((int) result_gl[1]) + UiUtils.formatTwoDigits((int) result_gl[2]));
                            }
                            // A missing birth time or "-1" is sent as "0000".
                            if (!TextUtils.isEmpty(userProfile.birthTime) && !TextUtils.equals(userProfile.birthTime, "-1")) {
                                paramMap.put("birthTime", userProfile.birthTime);
                            } else {
                                paramMap.put("birthTime", "0000");
                            }
                        } else {
                            // Without a profile, the request uses a fixed name, gender "1", and
                            // the current date and hour-minute as the birth data.
                            Calendar calendar = Calendar.getInstance();
                            paramMap = new Hashtable<>();
                            paramMap.put("name", "万年历");
                            paramMap.put("gender", "1");
                            paramMap.put("birthDate", calendar.get(Calendar.YEAR) + UiUtils.formatTwoDigits(calendar.get(Calendar.MONTH) + 1) + UiUtils.formatTwoDigits(calendar.get(Calendar.DAY_OF_MONTH)));
                            paramMap.put("birthTime", UiUtils.formatTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + UiUtils.formatTwoDigits(calendar.get(Calendar.MINUTE)));
                        }
                        }
                        FortuneBean fortuneBean = fq.fetch(paramMap);
                        // Only status 1000 counts as success. The bean then goes to handlerMessage
                        // as msgData, a FlagState is posted on EventBus, and an app-specific
                        // broadcast is sent. Any other result leaves the current data in place.
                        if (fortuneBean != null && fortuneBean.status == 1000) {
                            Message msg = uiHandler.obtainMessage();
                            msg.what = msgData;
                            msg.obj = fortuneBean;
                            uiHandler.sendMessage(msg);
                            FlagState fState = new FlagState();
                            EventBus.getDefault().post(fState);
                            activity.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_viewHideAlmanacNotification"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        uiHandler.sendEmptyMessage(msgHideLoading);
                    }
                }
            });
        }
    }

    /**
     * 从网络加载缘分人数据
     */
    private void requestDestinedAd(final int mode) {
        // Set before the task is queued, so a second refresh tap in the meantime is ignored. Every
        // exit path clears it, either directly or through the 4001/4002 handlers.
        requesting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Mode 1 (a refresh tap) shows the loading view; mode 0 (the automatic call after
                // new data) stays silent. Both paths send msgHideLoading at the end.
                if (mode == 1) {
                    uiHandler.sendEmptyMessage(msgShowLoading);
                }
                Hashtable<String, String> paramsMap = new Hashtable<String, String>();
                // Without a known score, the request is abandoned before any network call when
                // there is no data or no user block. Loading is hidden and requesting is cleared
                // on that path.
                if (lastScore == -1) {
                    if (almanacData == null) {
                        uiHandler.sendEmptyMessage(msgHideLoading);
                        requesting = false;
                        return;
                    } else if (almanacData.user == null) {
                        uiHandler.sendEmptyMessage(msgHideLoading);
                        requesting = false;
                        return;
                    }
                    lastScore = almanacData.user.score;
                }
                paramsMap.put("score", String.valueOf(lastScore));
                // The common parameters are added before app_sign, because the signature is built
                // over the whole map as it stands at that point.
                HttpRequestManager.addCommonParams(activity, paramsMap);
                paramsMap.put("app_sign", UiUtils.buildSign(paramsMap));
                String response = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.fortuneRelationshipUrl, paramsMap);
                try {
                    // An empty response, a status other than 1000, a missing data object, a failed
                    // parse or an exception all end in message 4002.
                    if (TextUtils.isEmpty(response)) {
                        uiHandler.sendEmptyMessage(4002);
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("status") == 1000) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            if (destinedBean == null) {
                                destinedBean = new Fortune();
                            }
                            // The bean is reused across requests. A parse that returns false
                            // reports failure.
                            if (destinedBean.parseFortune(data)) {
                                uiHandler.sendEmptyMessage(4001);
                            } else {
                                uiHandler.sendEmptyMessage(4002);
                            }
                        } else {
                            uiHandler.sendEmptyMessage(4002);
                        }
                    } else {
                        uiHandler.sendEmptyMessage(4002);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(4002);
                }
            }
        });
    }

    /**
     * Called when an event of type FlagState is posted
     */
    public synchronized void onEvent(FlagState state) {
        // Acts only on active events. A new profile is parsed from preferences and compared with
        // the current one, and only a real change triggers a redraw and a new fetch, so repeated
        // events with the same profile cause no extra requests.
        if (state.isActive) {
            UserProfile profile = new UserProfile();
            profile.fromJson(configManager.getHuangLiFeedInfoNew());
            if (isUserInfoChanged(profile)) {
                userProfile = profile;
                refreshUserInfo();
                requestNetworkData();
            }
        }
    }

    //判断用户信息是否发生了变化
    private boolean isUserInfoChanged(UserProfile profile) {
        // Compares avatar, sex, normalFlag, name, birthDate and birthTime. TextUtils.equals treats
        // two nulls as equal, so a field missing from both profiles does not count as a change.
        return !TextUtils.equals(profile.avatar, userProfile.avatar) || profile.sex != userProfile.sex || profile.normalFlag != userProfile.normalFlag || !TextUtils.equals(profile.name, userProfile.name) || !TextUtils.equals(profile.birthDate, userProfile.birthDate) || !TextUtils.equals(profile.birthTime, userProfile.birthTime);
    }

    /**
     * Runs for every message sent through uiHandler, so all view changes triggered by pool threads
     * happen here.
     */
    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case msgData:
                // msg.obj is set only by requestNetworkData. Once almanacData is set, the score,
                // the full bind and a silent destined request (mode 0) all follow from it.
                FortuneBean fortuneBean = (FortuneBean) msg.obj;
                if (fortuneBean != null) {
                    // A null obj keeps the previous almanacData.
                    almanacData = fortuneBean;
                }
                lastScore = almanacData.user != null ? almanacData.user.score : -1;
                bindAlmanacData();
                requestDestinedAd(0);
                break;

            case msgShowLoading:
                loadingView.showContent();
                break;

            case msgHideLoading:
                loadingView.hide();
                break;

            case msgScrollCheck:
                // Example: a scroll starts with lastScrollY 0, and this check sees 300, so it
                // stores 300 and checks again in 500 ms. When the position is still 300, it resets
                // to 0 and reports exposure. A scroll that ends at the top (0) with nothing stored
                // reports on the first check.
                int scrollY = scrollView.getScrollY();
                if (scrollY == lastScrollY) {
                    lastScrollY = 0;
                    adjustTopMargins();
                    break;
                } else {
                    lastScrollY = scrollY;
                    uiHandler.sendEmptyMessageDelayed(msgScrollCheck, 500);
                }
                break;
            case 4001:
                // Shows the destined block, binds the parsed bean, hides loading, clears
                // requesting and copies the bean to the share view.
                destinedAdLayout.setVisibility(View.VISIBLE);
                destinedView.bindData(destinedBean);
                uiHandler.sendEmptyMessage(msgHideLoading);
                requesting = false;
                if (shareView != null) {
                    shareView.setDestinedData(destinedBean);
                }
                break;
            case 4002:
                // When the block is already visible, the old content stays and a network-error
                // toast appears. Otherwise the block stays hidden and no toast is shown.
                if (destinedAdLayout.getVisibility() == View.VISIBLE) {
                    UiUtils.showToast(activity, activity.getString(R.string.net_error));
                } else {
                    destinedAdLayout.setVisibility(View.GONE);
                }
                requesting = false;
                uiHandler.sendEmptyMessage(msgHideLoading);
                break;
        }
    }

    //顶部广告位区域填充
    private void fillTopAds(ArrayList<AdDex24Bean> adBeans) {

        // An empty or null list hides the banner area entirely and builds nothing.
        if (adBeans == null || adBeans.size() == 0) {
            topAdLayout.setVisibility(View.GONE);
            return;
        } else {
            topAdLayout.setVisibility(View.VISIBLE);
        }

        // Old rows are removed first so that each call rebuilds the grid from scratch.
        topAdLayout.removeAllViews();
        // Rows of four, rounded up; for example, 6 ads give 6 / 4 + 1 = 2 rows and 8 cells.
        int lineCount = adBeans.size() % 4 == 0 ? adBeans.size() / 4 : (adBeans.size() / 4 + 1);
        for (int i = 0; i < lineCount; i++) {
            LinearLayout llLine = new LinearLayout(activity);
            llLine.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < 4; j++) {
                int index = i * 4 + j;
                View view = LayoutInflater.from(activity).inflate(R.layout.view_almanac_item_ad, null);
                final ETADLayout adLayout = (ETADLayout) view.findViewById(R.id.layout);
                // Cells past the last ad are set INVISIBLE rather than GONE, so they keep their
                // weight and the last row's items stay the same width as the rows above. With 6
                // ads, cells 6 and 7 are such placeholders.
                if (index < adBeans.size()) {
                    final AdDex24Bean bean = adBeans.get(index);
                    adLayout.setAdParams(bean.id, 4, bean.isAnchor);
                    // The position string is built from the 1-based index of the ad; for example,
                    // index 5 gives "-2.1.6".
                    adLayout.setAdPosition("", "-2.1." + (index + 1), "");
                    ETNetworkImageView image = (ETNetworkImageView) adLayout.findViewById(R.id.etiv_ad_ic);
                    TextView btn = (TextView) adLayout.findViewById(R.id.tv_ad_title);
                    image.loadImage(bean.iconUrl, R.drawable.blank);
                    if (TextUtils.isEmpty(bean.title)) {
                        btn.setVisibility(View.GONE);
                    } else {
                        btn.setVisibility(View.VISIBLE);
                        btn.setText(bean.title);
                    }
                    adLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            adLayout.openAd(bean);
                        }
                    });
                } else {
                    adLayout.setVisibility(View.INVISIBLE);
                }
                LinearLayout.LayoutParams lpItem = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lpItem.weight = 1;
                llLine.addView(view, lpItem);
            }
            LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            topAdLayout.addView(llLine, lpLine);
        }

    }

    /**
     * 显示分享对话框
     */
    public void showShareDialog() {
        // The dialog is built once and reused on later shares.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(activity);
            shareDialog.setShareEventParams("share", -201, 4);
            shareDialog.enableAllChannels();
            shareDialog.setLifeCircleMode(true);
        }
        String shareTxt = "";
        if (almanacData != null && almanacData.user != null) {
            // The share text includes the score only when user data exists; otherwise it is empty.
            shareTxt = String.format(activity.getString(R.string.yunshi_share_title), almanacData.user.score + "");
        }
        shareDialog.shareText("", shareTxt, AppPaths.TEMP_DIR + "shot.jpg", "");
        shareDialog.show();
        // The hidden share container is made visible just before the capture, which runs 80 ms
        // later so the view can be laid out. The container is hidden again right after.
        shareContainer.setVisibility(View.VISIBLE);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Captures the share view when it exists and falls back to the whole scroll view
                // otherwise.
                if (shareView != null && shareView.getView() != null) {
                    ScreenshotUtil.captureWithHeaderImage(shareView.getView(), R.drawable.yunshi_share_bottom);
                } else {
                    ScreenshotUtil.captureWithHeaderImage(scrollView, R.drawable.yunshi_share_bottom);
                }
                shareContainer.setVisibility(View.GONE);
            }
        }, 80);
    }

    /**
     * Called by the host when the page leaves view; it pairs with onPageResume under the same page
     * name.
     */
    public void onPageEnd() {
        AnalyticsTracker.onPageEnd("almanac.yunshi");
    }

    public void onPageResume() {
        // Starts the page timer and logs a page view each time the host resumes the page.
        AnalyticsTracker.onPageStart("almanac.yunshi");
        PeacockEventLogger.logEvent("page_view", -2, 4, 0, "", "");
    }

    //用户信息查询
    private void refreshUserState() {
        // Parses the stored profile into the shared userProfile in place. Any exception is
        // swallowed, which leaves hasUserInfo and the parsed date at their previous values.
        try {
            userProfile.fromJson(configManager.getHuangLiFeedInfoNew());
            if (!TextUtils.isEmpty(userProfile.name) && userProfile.sex != -1 && userProfile.normalFlag != -1 && !TextUtils.isEmpty(userProfile.birthDate)) {
                hasUserInfo = true;
                int result[] = UiUtils.parseDate(userProfile.birthDate);
                if (result != null) {
                    lunarYear = result[0];
                    lunarMonth = result[1];
                    lunarDay = result[2];
                }
            } else {
                hasUserInfo = false;
            }
        } catch (Exception e) {
        }
    }

    //获取生日文案
    private String getBirthText() {
        String result = "";
        try {
            if (hasUserInfo && userProfile != null) {
                //公历展示成日
                if (userProfile.normalFlag == 1) {
                    // Example: normalFlag 1 with parts from a stored date gives "Y.MM.DD " with a
                    // trailing space. Adding a birth time "0930" then gives "Y.MM.DD  09:30" with
                    // two spaces.
                    result = lunarYear + "." + UiUtils.formatTwoDigits(lunarMonth) + "." + UiUtils.formatTwoDigits(lunarDay) + " ";
                } else {//农历展示成日
                    // Any other normalFlag uses the lunar date text built from the same three
                    // parsed numbers.
                    result = UiUtils.getNongliDateText(activity, lunarYear, lunarMonth, lunarDay, false);
                }
                if (!TextUtils.isEmpty(userProfile.birthTime) && !userProfile.birthTime.equals("-1")) {
                    // The birth time must have at least four characters (HHmm). A shorter value
                    // throws, and the catch then returns an empty string.
                    result = result + " " + userProfile.birthTime.substring(0, 2) + ":" + userProfile.birthTime.substring(2, 4);
                }
            }
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    //点击tab按钮发生的事情
    private void switchTab(int index) {
        // Each branch recolours the trend border, tags and connector icons. It then sets the trend
        // type, the scores and the advice text, and moves the progress-bar highlight to the chosen
        // item. Index 0 reads items[1] with the love score, index 1 reads items[3] with the cause
        // score, and index 2 reads items[2] with the money score.
        selectedTab = index;
        if (index == 0) {//爱情tab
            UiUtils.setBorderBackground(trendLayout, UiUtils.dipToPx(activity, 2.0f), activity.getResources().getColor(R.color.color_ffe5e5), activity.getResources().getColor(R.color.color_ffe5e5), activity.getResources().getColor(R.color.trans), activity.getResources().getColor(R.color.trans), 0);
            loveTagLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_ffe5e5));
            trendTag1Icon.setBackgroundColor(activity.getResources().getColor(R.color.color_ffe5e5));
            trendTag2Icon.setBackgroundColor(activity.getResources().getColor(R.color.color_f7f7f7));
            loveTagText.setTextColor(activity.getResources().getColor(R.color.color_222222));
            careerTagLayout.setBackgroundColor(activity.getResources().getColor(R.color.trans));
            careerTagText.setTextColor(activity.getResources().getColor(R.color.color_999999));
            wealthTagLayout.setBackgroundColor(activity.getResources().getColor(R.color.trans));
            wealthTagText.setTextColor(activity.getResources().getColor(R.color.color_999999));
            trendView.setType(0);
            if (almanacData != null && almanacData.items != null && almanacData.user != null) {
                trendView.setVisibility(View.VISIBLE);
                trendView.setScores(almanacData.items.get(1).values, almanacData.user.love.score);
            }
            if (almanacData != null && almanacData.info != null && almanacData.info.luckyAdvices != null) {
                describeText.setText(almanacData.info.luckyAdvices.love);
            }
            loveProgress.updateIcons(true);
            careerProgress.updateIcons(false);
            wealthProgress.updateIcons(false);
            UiUtils.setBorderBackground(centerAdLayout, UiUtils.dipToPx(activity, 1.0f), activity.getResources().getColor(R.color.color_e04d31), activity.getResources().getColor(R.color.color_e04d31), activity.getResources().getColor(R.color.trans), activity.getResources().getColor(R.color.trans), UiUtils.dipToPx(activity, 4.0f));
            centerAdText.setTextColor(activity.getResources().getColor(R.color.color_e04d31));
        } else if (index == 1) {//事业tab
            UiUtils.setBorderBackground(trendLayout, UiUtils.dipToPx(activity, 2.0f), activity.getResources().getColor(R.color.color_e5f0ff), activity.getResources().getColor(R.color.color_e5f0ff), activity.getResources().getColor(R.color.trans), activity.getResources().getColor(R.color.trans), 0);
            loveTagLayout.setBackgroundColor(activity.getResources().getColor(R.color.trans));
            loveTagText.setTextColor(activity.getResources().getColor(R.color.color_999999));
            careerTagLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_e5f0ff));
            trendTag1Icon.setBackgroundColor(activity.getResources().getColor(R.color.color_e5f0ff));
            trendTag2Icon.setBackgroundColor(activity.getResources().getColor(R.color.color_e5f0ff));
            careerTagText.setTextColor(activity.getResources().getColor(R.color.color_222222));
            wealthTagLayout.setBackgroundColor(activity.getResources().getColor(R.color.trans));
            wealthTagText.setTextColor(activity.getResources().getColor(R.color.color_999999));
            trendView.setType(1);
            if (almanacData != null && almanacData.items != null && almanacData.user != null) {
                trendView.setVisibility(View.VISIBLE);
                trendView.setScores(almanacData.items.get(3).values, almanacData.user.cause.score);
            }
            if (almanacData != null && almanacData.info != null && almanacData.info.luckyAdvices != null) {
                describeText.setText(almanacData.info.luckyAdvices.cause);
            }
            loveProgress.updateIcons(false);
            careerProgress.updateIcons(true);
            wealthProgress.updateIcons(false);
            UiUtils.setBorderBackground(centerAdLayout, UiUtils.dipToPx(activity, 1.0f), activity.getResources().getColor(R.color.color_5590ff), activity.getResources().getColor(R.color.color_5590ff), activity.getResources().getColor(R.color.trans), activity.getResources().getColor(R.color.trans), UiUtils.dipToPx(activity, 4.0f));
            centerAdText.setTextColor(activity.getResources().getColor(R.color.color_5590ff));
        } else if (index == 2) {//财运tab
            UiUtils.setBorderBackground(trendLayout, UiUtils.dipToPx(activity, 2.0f), activity.getResources().getColor(R.color.color_fcf1d5), activity.getResources().getColor(R.color.color_fcf1d5), activity.getResources().getColor(R.color.trans), activity.getResources().getColor(R.color.trans), 0);
            loveTagLayout.setBackgroundColor(activity.getResources().getColor(R.color.trans));
            trendTag1Icon.setBackgroundColor(activity.getResources().getColor(R.color.color_f7f7f7));
            trendTag2Icon.setBackgroundColor(activity.getResources().getColor(R.color.color_fcf1d5));
            loveTagText.setTextColor(activity.getResources().getColor(R.color.color_999999));
            careerTagLayout.setBackgroundColor(activity.getResources().getColor(R.color.trans));
            careerTagText.setTextColor(activity.getResources().getColor(R.color.color_999999));
            wealthTagLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_fcf1d5));
            wealthTagText.setTextColor(activity.getResources().getColor(R.color.color_222222));
            trendView.setType(2);
            if (almanacData != null && almanacData.items != null && almanacData.user != null) {
                trendView.setVisibility(View.VISIBLE);
                trendView.setScores(almanacData.items.get(2).values, almanacData.user.money.score);
            }
            if (almanacData != null && almanacData.info != null && almanacData.info.luckyAdvices != null) {
                describeText.setText(almanacData.info.luckyAdvices.money);
            }
            loveProgress.updateIcons(false);
            careerProgress.updateIcons(false);
            wealthProgress.updateIcons(true);
            UiUtils.setBorderBackground(centerAdLayout, UiUtils.dipToPx(activity, 1.0f), activity.getResources().getColor(R.color.color_e7a765), activity.getResources().getColor(R.color.color_e7a765), activity.getResources().getColor(R.color.trans), activity.getResources().getColor(R.color.trans), UiUtils.dipToPx(activity, 4.0f));
            centerAdText.setTextColor(activity.getResources().getColor(R.color.color_e7a765));
        }
        //居中广告位：按tab取对应条目，没有则取第一条
        if (adBundle != null && adBundle.items != null && adBundle.items.size() > 0) {
            // The tab's own item exists when the list holds at least index + 2 entries. For
            // example, with 3 items, tabs 0 and 1 use items[1] and items[2], while tab 2 needs 4
            // items and falls back to items[0]. An item with an empty title also falls back to
            // items[0], and an untitled items[0] hides the slot.
            if (adBundle.items.size() >= index + 2) {
                if (!TextUtils.isEmpty(adBundle.items.get(index + 1).title)) {
                    centerAdLayout.setVisibility(View.VISIBLE);
                    centerAdText.setText(adBundle.items.get(index + 1).title);
                    centerAdLayout.setAdParams(adBundle.items.get(index + 1).id, 4, 0);
                } else if (!TextUtils.isEmpty(adBundle.items.get(0).title)) {
                    centerAdLayout.setVisibility(View.VISIBLE);
                    centerAdText.setText(adBundle.items.get(0).title);
                    centerAdLayout.setAdParams(adBundle.items.get(0).id, 4, 0);
                } else {
                    centerAdLayout.setVisibility(View.GONE);
                }

            } else if (!TextUtils.isEmpty(adBundle.items.get(0).title)) {
                centerAdLayout.setVisibility(View.VISIBLE);
                centerAdText.setText(adBundle.items.get(0).title);
                centerAdLayout.setAdParams(adBundle.items.get(0).id, 4, 0);
            } else {
                centerAdLayout.setVisibility(View.GONE);
            }
        } else {
            centerAdLayout.setVisibility(View.GONE);
        }
        //重新计算曝光位置
        try {
            // Exposure of the trend block is reported again, because the center ad and trend
            // content may have changed its contents.
            int top = UiUtils.getStatusBarHeight(activity.getApplicationContext()) + (int) activity.getResources().getDimension(R.dimen.titlebar_height);
            int bottom = AppPaths.screenHeight;
            ExposureUtils.reportExposure(trendLayout, top, bottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared listener for the three tabs and the center ad. The ad click uses selectedTab to
     * repeat switchTab's choice: the tab's item when it exists and has a title, otherwise item 0.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_love_tag:
                    switchTab(0);
                    break;
                case R.id.ll_career_tag:
                    switchTab(1);
                    break;
                case R.id.ll_wealth_tag:
                    switchTab(2);
                    break;
                // Unlike switchTab, this path opens item 0 without checking its title, provided
                // the item is not null.
                case R.id.et_center_ad: //居中广告位
                    if (adBundle != null && adBundle.items != null) {
                        if (adBundle.items.size() >= selectedTab + 2) {
                            if (!TextUtils.isEmpty(adBundle.items.get(selectedTab + 1).title)) {
                                centerAdLayout.openAd(adBundle.items.get(selectedTab + 1));
                            } else {
                                if (adBundle.items.get(0) != null) {
                                    centerAdLayout.openAd(adBundle.items.get(0));
                                }
                            }

                        } else {
                            if (adBundle.items.get(0) != null) {
                                centerAdLayout.openAd(adBundle.items.get(0));
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
