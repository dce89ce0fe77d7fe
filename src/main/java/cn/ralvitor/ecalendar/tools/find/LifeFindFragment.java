/*
 * Drives a tab screen made of a list of sections with a header on top and a history footer below.
 * The header shows the avatar, user name, badge icons, total credits and a life circle entry. The
 * list gets its rows from FindDataManager through FindAdapter, and is rebuilt when a
 * FindSectionsChangedEvent arrives on EventBus. Background threads fetch the credit total, the
 * common ad JSON and the history count, then post messages to a WeakHandler so that handlerMessage
 * updates views on the main thread. onCreateView inflates the layout once and reuses it later, and
 * initViews must finish before any refresh method touches a view. The hidden flag decides which
 * lifecycle callback logs the page start and exit.
 */
package cn.ralvitor.ecalendar.tools.find;

import com.analytics.agent.AnalyticsTracker;
import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.event.FindSectionsChangedEvent;
import cn.ralvitor.ecalendar.event.NewMessageClearedEvent;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.common.ETDropDownListView;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.settings.SettingsActivity;
import cn.ralvitor.ecalendar.settings.UserInfoSettingsActivity;
import cn.ralvitor.ecalendar.settings.skin.DiySkinActivity;
import cn.ralvitor.ecalendar.settings.skin.SkinImageCache;
import cn.ralvitor.ecalendar.sign.TodayTaskActivity;
import cn.ralvitor.ecalendar.sign.SignBean;
import cn.ralvitor.ecalendar.sign.SignManager;
import cn.ralvitor.ecalendar.sync.AccountPreferences;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.sync.account.LoginStateChecker;
import cn.ralvitor.ecalendar.tools.expert.ExpertVipStatusLoader;
import cn.ralvitor.ecalendar.tools.life.BitmapUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.life.LifeListActivity;
import cn.ralvitor.ecalendar.tools.life.message.LifeMessageActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.LoginPromptDialog;
import cn.ralvitor.eloader.image.ETImageView;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.psea.sdk.PeacockManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * onClick handles every tappable header and nav view by comparing the clicked view with the stored
 * fields. handlerMessage receives the messages that background threads send through the handler
 * field.
 */
public class LifeFindFragment extends Fragment implements View.OnClickListener, HandlerUtils.MessageListener {
    /**
     * Set by setMainCallback. If it is null, a pull-to-refresh shows the login prompt even for a
     * signed-in user instead of starting a sync.
     */
    private MainActivity.ActivityCallback mainCallback;
    private Activity activity;

    private TextView titleText;
    private ImageView skinButton;
    private ETIconButtonTextView settingButton;

    private ETDropDownListView listView;
    private FindAdapter adapter;
    private FindDataManager dataManager;

    private RelativeLayout navBarBg;

    private ETNetworkImageView topBg;
    private ETADLayout footerRoot;

    private ETADLayout msgAd;
    private CustomCircleView msgRedPoint;

    private ImageView darenIcon;
    private ImageView syncRedDot;

    private ETADLayout avatarLayout;
    private ETNetworkImageView userAvatar;

    private ETNetworkImageView defaultAvatar;
    private TextView userName;
    private GifImageView vipIcon;
    private TextView jifenText;

    private ETADLayout jifenAd;
    private ETADLayout lifeCircleAd;
    private CustomCircleView lifeCircleRedPoint;

    private ETNetworkImageView circleImage;
    private TextView circleText;

    private View headerView;

    /**
     * Set the first time refreshOnShow runs. After that, refreshOnShow does not post its delayed
     * exposure pass again.
     */
    private boolean scrollScheduled = false;
    /**
     * Mirrors the last onHiddenChanged value. onResume and onPause check it so that page start and
     * exit are logged only while the tab is showing.
     */
    private boolean hidden = false;
    /**
     * Holds the sync account from the previous refreshOnShow. It starts empty, so the first show
     * always loads the avatar.
     */
    private String lastUid = "";
    /**
     * Despite its name, this holds the user logo URL seen at the previous refreshOnShow. A change
     * in it triggers an avatar reload.
     */
    private String lastAccount = "";
    /**
     * Set when the network avatar fails to load, so the next refreshOnShow tries again.
     * refreshAvatar clears it at the start of each attempt.
     */
    private boolean avatarLoadFailed = false;

    /**
     * Background threads post here, and the messages reach handlerMessage on the thread that
     * created this fragment.
     */
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);

    /**
     * These three codes must stay distinct final ints with constant values, because handlerMessage
     * uses them as switch case labels.
     */
    private final int msgCreditUpdate = 300;
    private final int msgRefresh = 0;
    private final int msgFootState = 1000;

    /**
     * Bitmap of the currently shown user avatar, used as the source for the blurred header
     * background. Null makes refreshBackground fall back to a default image.
     */
    private Bitmap avatarBitmap = null;

    /**
     * Always 0 or 1, picked in initViews, so it must index within defaultBackgrounds. That array
     * needs at least two entries.
     */
    private int bgIndex;
    private int[] defaultBackgrounds = {R.drawable.find_default_background, R.drawable.find_default_background2};
    private ApplicationManager appManager = null;
    private PeacockManager mPeacockManager;
    private CalendarSettings skinManager;
    private CalendarPreferences settingsPrefs;
    private CalendarPreferences preferences;

    private SignManager signManager;

    private LoginPromptDialog pubNoticeDialog;
    /**
     * Once the user taps the avatar while the sync dot is visible, this stays true for the life of
     * the fragment, so refreshRedDots keeps the dot hidden.
     */
    private boolean syncDotDismissed = false;

    public LifeFindFragment() {
        super();
    }

    public void setMainCallback(MainActivity.ActivityCallback callback) {
        this.mainCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later method reads this activity field as its context, so it is captured before
        // anything else runs.
        activity = getActivity();
        preferences = CalendarPreferences.getInstance(activity.getApplicationContext());
        // The check keeps the fragment registered only once, even if onCreate runs again on the
        // same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Sets up the check-in callback here, before any view exists. It only uses the activity,
        // not the views.
        initSignCheckIn();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // When the earlier view is still attached to a parent, it is detached and returned as
            // it is, keeping its scroll position and loaded images. If rootView is missing or has
            // no parent, a fresh layout is inflated.
            if (rootView != null && rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            } else {
                rootView = inflater.inflate(R.layout.fragment_life_find, null);
                // The adapter is cleared so that refreshSkinStyle builds a new one bound to the
                // newly inflated list.
                adapter = null;
                initViews();

            }
        } catch (Exception e) {
            // If inflation throws, the exception is only printed and whatever rootView held before
            // is returned, which may be null.
            e.printStackTrace();
        }
        return rootView;
    }

    private View rootView;

    private void initViews() {
        // refreshLifeCircle and refreshSkinStyle, both called at the end of this method, read
        // dataManager, so it must exist before them.
        if (dataManager == null) {
            dataManager = FindDataManager.getInstance(activity);
        }

        Random rand = new Random();
        bgIndex = rand.nextInt(2);
        appManager = ApplicationManager.getInstance();
        skinManager = CalendarSettings.getInstance(activity);
        settingsPrefs = CalendarPreferences.getInstance(activity);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        settingButton = (ETIconButtonTextView) rootView.findViewById(R.id.tv_setting);
        settingButton.setOnClickListener(this);
        skinButton = (ImageView) rootView.findViewById(R.id.tv_pifu);
        skinButton.setOnClickListener(this);

        RelativeLayout navBar;
        navBar = (RelativeLayout) rootView.findViewById(R.id.rl_navbar);
        navBarBg = (RelativeLayout) rootView.findViewById(R.id.rl_navbar_bg);
        msgAd = (ETADLayout) rootView.findViewById(R.id.rl_msg);
        msgAd.setOnClickListener(this);
        msgRedPoint = (CustomCircleView) rootView.findViewById(R.id.msg_red_point);
        listView = (ETDropDownListView) rootView.findViewById(R.id.lv);

        // The header is filled and added before refreshSkinStyle calls setAdapter. Older ListView
        // versions require headers and footers to be added before an adapter is set.
        headerView = LayoutInflater.from(activity).inflate(R.layout.layout_life_find_header, null);
        initHeaderViews();
        listView.addHeaderView(headerView);

        // The nav bar background and title start fully transparent. The scroll listener fades them
        // in as the header moves up.
        com.nineoldandroids.view.ViewHelper.setAlpha(navBarBg, 0);
        com.nineoldandroids.view.ViewHelper.setAlpha(titleText, 0);

        // On API 19 and up, the 46dp bar is pushed down by the status bar height, and its
        // background view grows by the same height so it covers both.
        if (Build.VERSION.SDK_INT >= 19) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UiUtils.dipToPx(activity, 46));
            lp.topMargin = UiUtils.getStatusBarHeight(activity);
            navBar.setLayoutParams(lp);
            RelativeLayout.LayoutParams navBarLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UiUtils.dipToPx(activity, 46) + UiUtils.getStatusBarHeight(activity));
            navBarBg.setLayoutParams(navBarLp);
        }

        View footerView = LayoutInflater.from(activity).inflate(R.layout.view_life_find_history, null);
        footerRoot = (ETADLayout) footerView.findViewById(R.id.ll_foot_root);
        // The history footer stays hidden until refreshHistoryFooter reports at least one stored
        // row.
        footerRoot.setVisibility(View.GONE);
        footerRoot.setAdParams(-107, 2, 0);
        historyText = (TextView) footerView.findViewById(R.id.text_history);
        historyText.setOnClickListener(this);
        listView.addFooterView(footerView);

        // Invisible 50dp spacer at the very end of the list. adjustListOffset subtracts the same
        // 50dp from the screen height when it measures exposure.
        TextView blankFooter = new TextView(activity);
        blankFooter.setHeight(UiUtils.dipToPx(activity, 50));
        blankFooter.setVisibility(View.INVISIBLE);
        listView.addFooterView(blankFooter);
        listView.setOnScrollListener(scrollListener);
        // Runs once after the first layout, when the list can take the header image as its
        // parallax view. The listener then removes itself so later layouts skip it.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (topBg != null) {
                    listView.setParallaxImageView(topBg);
                }
                listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        listView.setOnFindRefreshListener(new ETDropDownListView.OnFindRefreshListener() {
            @Override
            public void onFindRefresh() {
                // Sync starts only for a signed-in user when the host callback is set. Otherwise
                // the login prompt is shown.
                if (LoginStateChecker.isLoggedIn(activity) && mainCallback != null) {
                    mainCallback.startSync();
                } else {
                    // The dialog and its listeners are created on the first prompt and reused
                    // afterwards.
                    if (pubNoticeDialog == null) {
                        pubNoticeDialog = new LoginPromptDialog(activity);
                        pubNoticeDialog.setConfirmListener(new LoginPromptDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                StatisticsHelper.trackAccount(activity, "login", "fromSyncLoginClick");
                                // The account is read when the user confirms, not when the dialog
                                // was built, so a login made in the meantime skips the login
                                // screen.
                                String account = SyncSettings.getInstance(activity).getAccount();
                                // 没有登录则去登录
                                if (TextUtils.isEmpty(account)) {
                                    startActivity(new Intent(activity, RegistAndLoginActivity.class));
                                }
                            }
                        });

                        pubNoticeDialog.setCancelListener(new LoginPromptDialog.CancelCallback() {
                            @Override
                            public void onCancel() {
                                StatisticsHelper.trackAccount(activity, "login", "fromSyncCancelClick");
                            }
                        });
                    }
                    // The content type is set again before every show because the dialog instance
                    // is shared.
                    pubNoticeDialog.setContentType(0);
                    pubNoticeDialog.show();
                }

                // Whatever happened with the sync or the prompt, each pull also requests the ad
                // data again and logs a refresh event.
                fetchCommonAd();

                //peacock
                JSONObject peacock = new JSONObject();
                try {
                    peacock.put("path", "cn.ralvitor.ecalendar.tools.find.LifeFindFragment");
                    peacock.put("action", "refresh");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                PeacockManager.getInstance(getActivity(), AppPaths.EXIT_PAGE_DIR).onEvent(getActivity(), "act-access", peacock);
            }
        });

        listView.setOnUpDownScrollListener(new ETBaseListView.OnUpDownScrollListener() {
            @Override
            public void onUpDownScroll(int position) {
                JSONObject peacock = new JSONObject();
                try {
                    peacock.put("path", "cn.ralvitor.ecalendar.tools.find.LifeFindFragment");
                    // A position of 0 logs orient 4, and any other value logs 3.
                    peacock.put("orient", (position == 0) ? 4 : 3);
                    peacock.put("components", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PeacockManager.getInstance(getActivity(), AppPaths.EXIT_PAGE_DIR).onEvent(getActivity(), "scr-swipe", peacock);
            }
        });

        // Order matters here. refreshSkinStyle creates the adapter and sets it on the list,
        // refreshLifeCircle fills the header entry, and refreshHistoryFooter starts its background
        // query.
        refreshSkinStyle();
        refreshLifeCircle();
        refreshHistoryFooter();
        // The tab's tools come with the ad service's list, asked for once the data manager is set.
        fetchCommonAd();

    }

    private TextView historyText;

    private void initHeaderViews() {
        // Must run after headerView is inflated, because every lookup here searches that header.
        avatarLayout = (ETADLayout) headerView.findViewById(R.id.rl_user_avatar);
        topBg = (ETNetworkImageView) headerView.findViewById(R.id.img_top_bg);
        avatarLayout.setOnClickListener(this);
        userAvatar = (ETNetworkImageView) headerView.findViewById(R.id.iv_user_avatar);
        userAvatar.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        defaultAvatar = (ETNetworkImageView) headerView.findViewById(R.id.iv_default_avatar);
        syncRedDot = (ImageView) headerView.findViewById(R.id.sync_data_red);
        userName = (TextView) headerView.findViewById(R.id.tv_user_name);
        darenIcon = (ImageView) headerView.findViewById(R.id.iv_daren);
        vipIcon = (GifImageView) headerView.findViewById(R.id.iv_header_vip);
        jifenText = (TextView) headerView.findViewById(R.id.tv_jifen);
        jifenAd = (ETADLayout) headerView.findViewById(R.id.et_ad_jifen);
        lifeCircleAd = (ETADLayout) headerView.findViewById(R.id.et_ad_life_circle);
        lifeCircleRedPoint = (CustomCircleView) headerView.findViewById(R.id.life_circle_red_point);
        circleImage = (ETNetworkImageView) headerView.findViewById(R.id.image_circle);
        circleText = (TextView) headerView.findViewById(R.id.text_circle);

        avatarLayout.setOnClickListener(this);
        userName.setOnClickListener(this);
        jifenAd.setOnClickListener(this);
        lifeCircleAd.setOnClickListener(this);

        UiUtils.setBorderBackground(lifeCircleAd, 0, getResources().getColor(R.color.color_222222_30), getResources().getColor(R.color.color_222222_30), getResources().getColor(R.color.color_222222_30), getResources().getColor(R.color.color_222222_30), UiUtils.dipToPx(activity, 17.5f), 0, 0, UiUtils.dipToPx(activity, 17.5f));
        UiUtils.setRoundBackground(jifenText, 0, getResources().getColor(R.color.color_222222_30), getResources().getColor(R.color.color_222222_30), getResources().getColor(R.color.color_222222_30), getResources().getColor(R.color.color_222222_30), UiUtils.dipToPx(activity, 14f));
    }

    private void refreshLifeCircle() {
        // Only the first life circle item is shown. An empty or null list uses the built-in icon
        // and text, and hides the red point.
        ArrayList<AdDex24Bean> lifeCircleItems = dataManager.getLifeCircleItems();

        if (lifeCircleItems != null && lifeCircleItems.size() > 0) {
            AdDex24Bean item = lifeCircleItems.get(0);
            // The built-in icon is used as the placeholder while the item's icon URL loads.
            circleImage.loadImage(item.iconUrl, R.drawable.life_mine_life);
            if (!TextUtils.isEmpty(item.title)) {
                circleText.setText(item.title);
            } else {
                circleText.setText(getResources().getText(R.string.tool_life));
            }
            // The red point shows only while FindUtils says this item's reminder is due. onClick
            // hides it again when the entry is tapped.
            if (FindUtils.isReminderDue(item)) {
                lifeCircleRedPoint.setVisibility(View.VISIBLE);
            } else {
                lifeCircleRedPoint.setVisibility(View.GONE);
            }

            JSONObject tongjiObj = new JSONObject();
            try {
                tongjiObj.put("key", "life_circle");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Binds the item's id and anchor flag to the layout so that a later openAd or tracking
            // call refers to this item.
            lifeCircleAd.setAdParams(item.id, 15, item.isAnchor);

        } else {
            circleImage.setImageResource(R.drawable.life_mine_life);
            circleText.setText(getResources().getText(R.string.tool_life));
            lifeCircleRedPoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab fragment still gets onResume. In that case onHiddenChanged handles the show
        // instead, so the page start is not logged twice.
        if (!hidden) {
            refreshOnShow();
        }
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Exposure is reported only when scrolling stops, so items passed during a fling are
            // not counted.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                adjustListOffset();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Alpha grows with how far the header top is above the window: distance over 100dp,
            // capped at 1, and values under 0.15 snap to 0. At 2x density, a header top at -60px
            // gives 60/200 = 0.3, and -20px gives 0.1, which becomes 0. Once the header is no
            // longer the first visible item, alpha stays 1. A header below the window top gives 0.
            float alpha = 1;
            if (headerView != null) {
                int[] posi = new int[2];
                headerView.getLocationInWindow(posi);
                if (posi[1] <= 0) {
                    int len = Math.abs(posi[1]);
                    if (firstVisibleItem <= 0) {
                        alpha = len * 1.0f / UiUtils.dipToPx(activity, 100);
                        if (alpha > 1)
                            alpha = 1;

                        if (alpha < 0.15f)
                            alpha = 0;
                    }
                } else {
                    alpha = 0;
                }
                com.nineoldandroids.view.ViewHelper.setAlpha(navBarBg, alpha);
                com.nineoldandroids.view.ViewHelper.setAlpha(titleText, alpha);
            }
        }
    };

    public void adjustListOffset() {
        try {
            // The band counted as visible starts under the nav bar (status bar plus 46dp) and ends
            // 50dp above the bottom of the screen.
            int offset = UiUtils.getStatusBarHeight(activity) + UiUtils.dipToPx(activity, 46);
            int screenEdge = AppPaths.screenHeight - UiUtils.dipToPx(activity, 50);
            ExposureUtils.reportExposure(listView, offset, screenEdge);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here matches the register call in onCreate, so a destroyed fragment
        // receives no more section events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Rebuilds the list from the data manager's user sections whenever a non-null FindSectionsChangedEvent
     * arrives. This relies on adapter having been created in refreshSkinStyle during initViews.
     */
    public void onEvent(FindSectionsChangedEvent item) {
        if (item != null) {
            if (dataManager == null) {
                dataManager = FindDataManager.getInstance(activity);
            }

            // The adapter is used without a null check, so the event must arrive after
            // onCreateView. refreshLifeCircle follows because the life circle items come from the
            // same data manager.
            adapter.setItems(dataManager.userSections);
            adapter.notifyDataSetChanged();
            refreshLifeCircle();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The flag is stored before branching, so the later onPause and onResume calls see the new
        // visibility.
        this.hidden = hidden;
        if (this.hidden) {
            // Hiding the tab counts as leaving the page. Showing it runs the same refresh as
            // onResume.
            reportExitEvent();
        } else {
            refreshOnShow();

        }
    }

    @Override
    public void onPause() {
        // When the tab is already hidden, onHiddenChanged has already logged the exit, so it is
        // skipped here to avoid a second one.
        if (!hidden) {
            reportExitEvent();
        }
        super.onPause();
    }

    private void reportExitEvent() {
        AnalyticsTracker.onPageEnd("main.lifeView");

        //peacock
        JSONObject peacock = new JSONObject();
        try {
            peacock.put("path", "cn.ralvitor.ecalendar.tools.find.LifeFindFragment");
            peacock.put("action", "exit");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PeacockManager.getInstance(getActivity(), AppPaths.EXIT_PAGE_DIR).onEvent(getActivity(), "act-access", peacock);
    }

    private void refreshOnShow() {
        if (!scrollScheduled) {
            scrollScheduled = true;
            // The 500ms delay gives the list time to lay out before exposure is measured.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adjustListOffset();
                }
            }, 500);
        }
        AnalyticsTracker.onPageStart("main.lifeView");
        PeacockEventLogger.logEvent("page_view", -1, 2, 0, "", "");

        //peacock
        JSONObject peacock = new JSONObject();
        try {
            peacock.put("path", "cn.ralvitor.ecalendar.tools.find.LifeFindFragment");
            peacock.put("action", "exit");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PeacockManager.getInstance(getActivity(), AppPaths.EXIT_PAGE_DIR).onEvent(getActivity(), "act-access", peacock);

        AccountPreferences accountPrefs = AccountPreferences.getInstance(activity);
        // The member and expert states the badges below read, asked of the server for a signed-in user.
        new ExpertVipStatusLoader().loadVipStatus(activity, null);
        // The avatar reloads on the first show, when the account or logo URL has changed, or after
        // a failed load. While logged out, lastUid stays empty, so every show reloads it.
        if (TextUtils.isEmpty(lastUid) || TextUtils.isEmpty(lastAccount)
                || !TextUtils.equals(SyncSettings.getInstance(activity).getAccount(), lastUid)
                || !TextUtils.equals(accountPrefs.getUserLogo(), lastAccount)
                || avatarLoadFailed) {
            refreshAvatar();
        }
        // The snapshot is taken after the comparison, so the next show compares against what this
        // show saw.
        lastUid = SyncSettings.getInstance(activity).getAccount();
        lastAccount = accountPrefs.getUserLogo();
        refreshRedDots();

        // Only a stored status of exactly 1 counts as set. Both values drive the badge icons
        // below.
        int isVip = accountPrefs.getVipStatus() == 1 ? 1 : 0;
        int isExpert = accountPrefs.getExpertStatus() == 1 ? 1 : 0;
        // With a badge showing, the name is limited to five characters to leave room for the icon.
        // The filter is set before setText so it applies to the nickname written next.
        if (isVip == 0 && isExpert == 0) {
            userName.setFilters(new InputFilter[]{});
        } else {
            userName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        }


        //根据昵称设置登录按钮状态
        userName.setText(LoginStateChecker.isLoggedIn(activity) ? accountPrefs.getUserNick() : activity.getResources().getString(R.string.notice_loginNow));
        vipIcon.setVisibility(isVip != 0 ? View.VISIBLE : View.GONE);
        darenIcon.setVisibility(isExpert != 0 ? View.VISIBLE : View.GONE);

        // The cached total is shown at once. fetchCredits then replaces it through msgCreditUpdate
        // when the server answers.
        jifenText.setText(String.format(activity.getResources().getString(R.string.str_jifen_num), preferences.getUserTotalCredits()));
        // The history footer is queried again only while it is hidden. Once it is shown, it stays
        // until a query finds no rows.
        if (footerRoot.getVisibility() == View.GONE) {
            refreshHistoryFooter();
        }
        fetchCredits();
        // Runs last because the background choice can depend on the avatar state set above.
        refreshBackground();

    }

    private void initSignCheckIn() {
        if (signManager == null) {
            signManager = SignManager.getInstance(activity);
        }

        // The callback is registered only when SignManager allows this task, so otherwise no
        // check-in toast can appear.
        if (signManager.canDoTask("ZHWNL_CHECKIN")) {
            signManager.setCheckInCallback(new SignManager.CheckInCallback() {
                @Override
                public boolean checkIn(boolean success, final SignBean signBean) {
                    // The callback may arrive off the main thread, so the view work moves to the
                    // UI thread, and only while the activity is alive.
                    if (success && activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The task is recorded only for a result with non-zero credits.
                                // The toast is skipped when the fragment is detached, but the task
                                // is still recorded.
                                if (signBean != null && signBean.credits != 0) {
                                    signManager.recordTask("ZHWNL_CHECKIN", System.currentTimeMillis());
                                    if (!isDetached()) {
                                        UiUtils.showToast(activity, activity.getResources().getString(R.string.sign_success) + signBean.credits + activity.getResources().getString(R.string.sign_coins));
                                    }
                                }
                            }
                        });
                    }
                    return false;
                }
            });
        }
    }

    public void fetchCredits() {
        // Each call starts its own thread. The credits preference is written from that thread, and
        // the views are touched only after the handler message.
        new Thread() {
            @Override
            public void run() {
                try {
                    Hashtable<String, String> ht = new Hashtable<>();
                    ht.put("ssy_uid", SyncSettings.getInstance(activity).getAccount());
                    HttpRequestManager.addCommonParams(ApplicationManager.appContext, ht);
                    // The signature is computed last, after the common parameters are added, so it
                    // covers every value in the table.
                    ht.put("app_sign", UiUtils.buildSign(ht));
                    String json = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.creditSumUrl, ht);

                    if (!TextUtils.isEmpty(json)) {
                        JSONObject jsonObj = new JSONObject(json);
                        int status = jsonObj.optInt("status", 0);
                        // Only status 1000 is handled. A total_credits value missing from the data
                        // falls back to -1, which leaves the stored total untouched, but the
                        // display message is still sent.
                        if (status == 1000) {
                            JSONObject jsonData = jsonObj.optJSONObject("data");
                            int sum = jsonData.optInt("total_credits", -1);
                            if (sum != -1) {
                                preferences.setUserTotalCredits(sum);
                            }
                            handler.sendEmptyMessage(msgCreditUpdate);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void fetchCommonAd() {
        // The manager is created on the first call and reused afterwards.
        if (mPeacockManager == null) {
            mPeacockManager = PeacockManager.getInstance(ApplicationManager.appContext, AppPaths.EXIT_PAGE_DIR);
        }

        boolean isNetOk = HttpRequestManager.isNetworkConnected(ApplicationManager.appContext);
        // With no network connection, no request is made and the list keeps its current data.
        if (isNetOk) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String commonADJSONDataNet = null;
                    commonADJSONDataNet = mPeacockManager.getCommonADJSONDataNet(ApplicationManager.appContext, 48, "", "");
                    // The reply, possibly null, goes to handlerMessage, which ignores an empty
                    // string.
                    handler.obtainMessage(msgRefresh, commonADJSONDataNet).sendToTarget();
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {

        if (v == settingButton) {
            startActivity(new Intent(activity, SettingsActivity.class));
            PeacockEventLogger.logEvent("click", -115, 15, 0, "", "");
        } else if (v == avatarLayout) {

            PeacockEventLogger.logEvent("click", -999, 15, 0, "", "");

            // A signed-in user goes to the profile screen, and anyone else goes to login.
            if (LoginStateChecker.isLoggedIn(activity)) {
                Intent intent = new Intent(activity, UserInfoSettingsActivity.class);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, RegistAndLoginActivity.class);
                activity.startActivity(intent);
            }
            // The dismissal is remembered in syncDotDismissed so refreshRedDots keeps the dot off,
            // and the host activity, assumed to be MainActivity, updates its own badge.
            if (syncRedDot.getVisibility() == View.VISIBLE) { //讓紅點消失
                syncDotDismissed = true;
                syncRedDot.setVisibility(View.GONE);
                ((MainActivity) activity).updateRedPoint();
            }

        } else if (v == skinButton) {

            PeacockEventLogger.logEvent("click", -113, 15, 0, "", "");

            Intent intent = new Intent(activity, DiySkinActivity.class);
            intent.putExtra("type", 0);
            startActivity(intent);
        } else if (v == msgAd) {

            PeacockEventLogger.logEvent("click", -111, 15, 0, "", "");

            Intent intent = new Intent(activity, LifeMessageActivity.class);
            startActivity(intent);
            // The flag is cleared and the event is posted only when a new message was pending, so
            // repeated taps post nothing.
            if (preferences.hasNewMsg()) {
                preferences.setHaveNewMsg(false);
                EventBus.getDefault().post(new NewMessageClearedEvent());
            }

        } else if (v == lifeCircleAd) {
            // The red point is hidden right away, before the stored reminder state is updated.
            lifeCircleRedPoint.setVisibility(View.GONE);
            ArrayList<AdDex24Bean> lifeCircleItems = dataManager.getLifeCircleItems();
            if (lifeCircleItems != null && lifeCircleItems.size() > 0) {
                AdDex24Bean item = lifeCircleItems.get(0);
                FindUtils.saveItemAsync(item);

                lifeCircleAd.openAd(item);

                // For a due reminder, the item's redTime is saved under its id, and the host's
                // badge is refreshed so it reflects the new state.
                if (FindUtils.isReminderDue(item)) {
                    CalendarPreferences.getInstance(activity).setToolsRed(item.id, item.redTime);
                    ((MainActivity) activity).updateRedPoint();
                }
            } else {
                // With no life circle item from the data manager, the tap falls back to the full
                // life list screen.
                Intent intent6 = new Intent(activity, LifeListActivity.class);
                startActivity(intent6);
            }
        } else if (v == jifenAd) {
            PeacockEventLogger.logEvent("click", -116, 15, 0, "", "");
            startActivity(new Intent(activity, TodayTaskActivity.class));
        } else if (v == historyText) {
            // The click is logged on the footer layout before the history screen opens.
            footerRoot.trackClick();
            Intent intent;
            intent = new Intent(activity, HistoryToolsRecordActivity.class);
            activity.startActivity(intent);
        }
    }

    public void refreshSkinStyle() {
        UiUtils.applyTitleTheme(settingButton, getContext());
        UiUtils.applyTitleTheme(titleText, getContext());
        // Skin keys are compared in lower case, and the first branch matches only one exact
        // festival key.
        String currCityKey = CalendarSettings.getInstance(activity).getCityKey().toLowerCase();
        String account = SyncSettings.getInstance(activity).getAccount();
        // A custom default avatar is shown only to logged-out users. Signed-in users always get
        // the standard placeholder behind their own avatar.
        if (TextUtils.isEmpty(account)) {
            if (currCityKey.equals("bg_spring_festival_2017")) {
                defaultAvatar.setImageResource(R.drawable.avatar_titlebar_fu);
            } else if (currCityKey.startsWith("bg_skin_")) {
                defaultAvatar.loadImageRefresh(SkinImageCache.getSkinFilePath(getActivity(),
                        "skin_img_titlebar_avatar.png"), R.drawable.home_touxiang);
            } else {
                defaultAvatar.setImageResource(R.drawable.home_touxiang);
            }
        } else {
            defaultAvatar.setImageResource(R.drawable.home_touxiang);
        }

        // Both festival keys switch the three red markers to the blue variant. Every other skin
        // uses the alert color.
        if (currCityKey.equals("bg_spring_festival_2017") || currCityKey.equals("bg_spring_festival_2017_single")) {
            if (syncRedDot != null) syncRedDot.setImageResource(R.drawable.icon_life_dian_blue);
            if (lifeCircleRedPoint != null) lifeCircleRedPoint.setRoundColor(activity.getResources().getColor(R.color.color_7FAEF8));
            if (msgRedPoint != null) msgRedPoint.setRoundColor(activity.getResources().getColor(R.color.color_7FAEF8));
        } else {
            if (lifeCircleRedPoint != null) lifeCircleRedPoint.setRoundColor(AppPaths.COLOR_ALERT);
            if (msgRedPoint != null) msgRedPoint.setRoundColor(AppPaths.COLOR_ALERT);
            if (syncRedDot != null) syncRedDot.setImageResource(R.drawable.icon_life_dian);
        }
        historyText.setTextColor(AppPaths.COLOR_PRIMARY);
        UiUtils.setRoundBackground(historyText, UiUtils.dipToPx(activity, 1), AppPaths.COLOR_PRIMARY, AppPaths.COLOR_PRIMARY, activity.getResources().getColor(R.color.color_f7f7f7), activity.getResources().getColor(R.color.color_efefef), UiUtils.dipToPx(activity, 4));
        // The first call builds the adapter and attaches it to the list. Later calls only redraw
        // the rows with the new skin colors.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new FindAdapter(activity, listView);
            // Items are set only when the data manager already holds sections. Otherwise the
            // adapter starts empty until a section event arrives.
            if (dataManager.userSections.size() > 0)
                adapter.setItems(dataManager.userSections);
            listView.setAdapter(adapter);
        }
    }

    private void refreshAvatar() {
        // Cleared first, so the flag is set again only when this attempt fails.
        avatarLoadFailed = false;
        // Logged out: the user avatar is hidden and cleared, and its bitmap is dropped so the
        // background stops using it.
        if (TextUtils.isEmpty(SyncSettings.getInstance(activity).getAccount())) {
            userAvatar.setVisibility(View.GONE);
            userAvatar.setImageResource(R.drawable.trans);
            avatarBitmap = null;
            String currCityKey = CalendarSettings.getInstance(activity).getCityKey().toLowerCase();
            if (currCityKey.equals("bg_spring_festival_2017")) {
                defaultAvatar.setImageResource(R.drawable.avatar_titlebar_fu);
            } else if (currCityKey.startsWith("bg_skin_")) {
                defaultAvatar.loadImageRefresh(SkinImageCache.getSkinFilePath(getActivity(),
                        "skin_img_titlebar_avatar.png"), R.drawable.home_touxiang);
            } else {
                defaultAvatar.setImageResource(R.drawable.home_touxiang);
            }
        } else {
            defaultAvatar.setImageResource(R.drawable.home_touxiang);
            // Signed in without a logo URL: a stored random avatar resource is used if one exists
            // (a value other than -1), otherwise the generic head icon. Only the random avatar
            // feeds the blurred background.
            if (TextUtils.isEmpty(AccountPreferences.getInstance(activity).getUserLogo())) {
                userAvatar.setVisibility(View.VISIBLE);
                if (AccountPreferences.getInstance(activity).getRandomLogoResId() != -1) {
                    userAvatar.setImageResource(AccountPreferences.getInstance(activity).getRandomLogoResId());
                    avatarBitmap = userAvatar.getImageBitmap();
                } else {
                    userAvatar.setImageResource(R.drawable.login_head_icon);
                    avatarBitmap = null;
                }
            } else {
                userAvatar.setVisibility(View.VISIBLE);
                userAvatar.loadImage(AccountPreferences.getInstance(activity).getUserLogo(), R.drawable.home_touxiang, new ETNetImageView.OnImageLoadListener() {
                    @Override
                    public void onLoadSuccess(ETNetImageView iv) {
                        // The background is redrawn only after the bitmap is available, because
                        // the blurred header depends on it.
                        avatarBitmap = userAvatar.getImageBitmap();
                        refreshBackground();
                    }

                    @Override
                    public void onLoadFailed(ETNetImageView iv, String url) {
                        // Marks the failure so the next refreshOnShow retries the load.
                        avatarLoadFailed = true;
                        avatarBitmap = null;
                    }

                });
            }
        }
    }

    private void refreshBackground() {
        try {
            // Type 1 means no app background bitmap is in use. The header then prefers a skin
            // image, then a blurred avatar for a signed-in user, then a random default.
            if (getBackgroundType() == 1) {
                String currCityKey = CalendarSettings.getInstance(activity).getCityKey().toLowerCase();
                if (currCityKey.startsWith("bg_skin_")) {
                    String skinImage = SkinImageCache.getSkinFilePath(activity, "skin_img_avatar_bg.jpg");
                    if (!TextUtils.isEmpty(skinImage)) {
                        topBg.loadImageRefresh(skinImage, defaultBackgrounds[bgIndex]);
                    } else if (LoginStateChecker.isLoggedIn(activity) && avatarBitmap != null) {
                        setBlurredAvatarBackground();
                    } else {
                        topBg.setImageResource(defaultBackgrounds[bgIndex]);
                    }
                } else if (LoginStateChecker.isLoggedIn(activity) && avatarBitmap != null) {
                    setBlurredAvatarBackground();
                } else {
                    topBg.setImageResource(defaultBackgrounds[bgIndex]);
                }
            } else {
                // For other types, the app's background bitmap is reused, falling back to a
                // default image when it is null.
                Bitmap b = appManager.getBackgroundBitmap();
                if (b != null) {
                    topBg.setImageBitmap(b);
                } else {
                    topBg.setImageResource(defaultBackgrounds[bgIndex]);
                }
            }


            // The nav bar background gets the accent color on every successful pass.
            navBarBg.setBackgroundColor(AppPaths.COLOR_ACCENT);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the steps above leaves a default image in the header.
            topBg.setImageResource(defaultBackgrounds[bgIndex]);
        }

    }

    private void setBlurredAvatarBackground() {
        try {
            // The avatar is shrunk before blurring. Any failure falls back to the default image.
            Bitmap blurBitmap = BitmapUtils.scaleDown(avatarBitmap, 10);
            blurBitmap = BitmapUtils.fastBlur(blurBitmap, 8, true);
            topBg.setImageBitmap(blurBitmap);
        } catch (Exception e) {
            e.printStackTrace();
            topBg.setImageResource(defaultBackgrounds[bgIndex]);
        }
    }

    public int getBackgroundType() {
        // Starts at 1 and stays 1 if anything throws.
        int result = 1;
        try {
            Bitmap bg = appManager.getBackgroundBitmap();
            // With an app bitmap, the result is the app's view type. With neither a bitmap nor a
            // background color, the checks below look for an image file.
            int mtype = appManager.getBackgroundColor();
            if (bg == null) {
                result = 1;
            } else {
                if (bg != null) {
                    result = appManager.getViewType();
                }
            }
            if (bg == null && mtype == 0) {
                Drawable defaultDrawable = null;
                // The default background file is used only if the user never changed the default
                // and the file exists.
                if (!settingsPrefs.isUserChangeDefaultBg() && new File(AppPaths.DEFAULT_BG).exists()) {
                    defaultDrawable = Drawable.createFromPath(AppPaths.DEFAULT_BG);
                }
                String bgPath = skinManager.getCityKey();
                boolean setByPath = false;
                // A skin key that is empty or starts with "bg_", or a default file that was
                // already found, skips the alternate image file.
                if (TextUtils.isEmpty(bgPath) || defaultDrawable != null || bgPath.startsWith("bg_")) {
                } else {
                    setByPath = true;
                    if (new File(AppPaths.FENG_IMAGE_ALT).exists()) {
                        defaultDrawable = Drawable.createFromPath(AppPaths.FENG_IMAGE_ALT);
                    }
                }
                if (defaultDrawable != null) {
                    // Assumes the decoded file is a BitmapDrawable. If the cast fails, the
                    // exception is caught and the result stays 1.
                    bg = ((BitmapDrawable) defaultDrawable).getBitmap();
                }
                if (bg != null) {
                    // Trace: no app bitmap, color 0, the default file exists and was untouched,
                    // giving setByPath false and a result of 2. The alternate file found through a
                    // skin key gives 0 instead.
                    result = setByPath ? 0 : 2;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void refreshRedDots() {
        // The sync dot needs at least one unsynced event and no earlier dismissal. The null checks
        // allow a call before the header exists.
        if (CalendarDatabase.getInstance(activity).countUnsyncedEvents() > 0 && syncDotDismissed == false) {

            if (syncRedDot != null) {
                syncRedDot.setVisibility(View.VISIBLE);
            }
        } else {
            if (syncRedDot != null) {
                syncRedDot.setVisibility(View.GONE);
            }
        }

        if (msgRedPoint != null) {
            // The message dot follows the stored new-message flag, which onClick clears.
            if (CalendarPreferences.getInstance(activity).hasNewMsg()) {
                msgRedPoint.setVisibility(View.VISIBLE);
            } else {
                msgRedPoint.setVisibility(View.GONE);
            }
        }
    }

    private void refreshHistoryFooter() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The database query runs on a worker thread. Only the yes or no answer goes
                    // to the handler, as 1 or 0.
                    Cursor cursor = CalendarDatabase.getInstance(getActivity()).queryToolsViewHistory();
                    if (cursor != null && cursor.getCount() > 0) {
                        handler.obtainMessage(msgFootState, Integer.valueOf(1)).sendToTarget();
                    } else {
                        handler.obtainMessage(msgFootState, Integer.valueOf(0)).sendToTarget();
                    }
                    // The cursor is closed after the answer is posted, whether it had rows or not.
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    // If the query throws, no message is sent and the footer keeps its current
                    // visibility.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void handlerMessage(Message msg) {
        // Messages that arrive after the fragment is detached are dropped, so a late reply touches
        // no views.
        if (!isDetached()) {
            switch (msg.what) {
                case msgRefresh:
                    String json = (String) msg.obj;
                    if (!TextUtils.isEmpty(json)) {
                        // Parses the ad JSON with the preferences and hands the list to the data
                        // manager. Sections change on screen only when a FindSectionsChangedEvent
                        // follows.
                        ActionList list = ActionList.parseList(json, preferences);
                        dataManager.refresh(list);
                    }
                    break;
                case msgCreditUpdate:
                    jifenText.setText(String.format(activity.getResources().getString(R.string.str_jifen_num), preferences.getUserTotalCredits()));
                    break;

                case msgFootState:
                    // The object is the Integer 1 or 0 sent by refreshHistoryFooter, unboxed here.
                    int state = (int) msg.obj;
                    if (state == 1) {
                        footerRoot.setVisibility(View.VISIBLE);
                    } else {
                        footerRoot.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Lets callers outside this class check whether the user has dismissed the sync dot here.
     */
    public boolean isSyncDotDismissed() {
        return syncDotDismissed;
    }

}
