/*
 * Runs a user-profile screen in two modes, chosen by the "fromType" extra. Mode 0 shows the
 * signed-in account with its avatar, bindings and a cloud-sync panel. Any other value shows a
 * shorter profile form with a save button, and that form also works for a visitor who is not
 * signed in. Signed-in edits go into userProfile, are pushed by saveUserInfo on a worker thread
 * and are then written back to AccountPreferences; visitor edits go into guestInfo and are stored
 * as JSON by saveGuestInfo. Worker threads and callbacks report back by posting message codes to
 * the handler, and handlerMessage turns those codes into UI changes. Sync runs in SynService
 * through a Messenger pair that is bound in onStart and released in onStop.
 */
package cn.ralvitor.ecalendar.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.ShowNotSyncDataActivity;
import cn.ralvitor.ecalendar.event.LoggedOutEvent;
import cn.ralvitor.ecalendar.event.FlagState;
import cn.ralvitor.ecalendar.event.UserInfoSyncedEvent;
import cn.ralvitor.ecalendar.event.LoginSucceededEvent;
import cn.ralvitor.ecalendar.bean.SyncResult3;
import cn.ralvitor.ecalendar.bean.UserInfo;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.device.AppInfo;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.EditDialog;
import cn.ralvitor.ecalendar.common.libs.LoadingProgressDialog;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.ImageUploader;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.sync.BindPhoneActivity;
import cn.ralvitor.ecalendar.sync.ChangePwdActivity;
import cn.ralvitor.ecalendar.sync.MyBindingWXActivity;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SelectTradeActivity;
import cn.ralvitor.ecalendar.sync.SetPwdActivity;
import cn.ralvitor.ecalendar.sync.SynService;
import cn.ralvitor.ecalendar.sync.SyncCallbacks;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.sync.AccountPreferences;
import cn.ralvitor.ecalendar.sync.account.LoginStateChecker;
import cn.ralvitor.ecalendar.sync.account.AccountHelper;
import cn.ralvitor.ecalendar.sync.account2.BaiduAuth;
import cn.ralvitor.ecalendar.sync.account2.QqAuth;
import cn.ralvitor.ecalendar.sync.account2.RenrenAuth;
import cn.ralvitor.ecalendar.sync.account2.SinaAccount;
import cn.ralvitor.ecalendar.sync.account2.WeChatAccount;
import cn.ralvitor.ecalendar.sync.account2.XiaoMiAccount;
import cn.ralvitor.ecalendar.sync.model.WeChatAuthEvent;
import cn.ralvitor.ecalendar.sync.model.SyncRequestId;
import cn.ralvitor.ecalendar.tools.almanac.UserProfile;
import cn.ralvitor.ecalendar.tools.astro.ObservableScrollView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.DealImageActivity;
import cn.ralvitor.ecalendar.tools.notebook.NotebookTextUtil;
import cn.ralvitor.ecalendar.tools.weather.ChooseCityActivity;
import cn.ralvitor.ecalendar.tools.wheel.DatePickerDialog;
import cn.ralvitor.ecalendar.weather.FortuneQuery;
import cn.ralvitor.ecalendar.push.PushHelper;
import cn.ralvitor.eloader.image.ETImageView;

import de.greenrobot.event.EventBus;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick dispatches every tap by comparing the clicked view against the stored layout fields.
 * handlerMessage receives the codes that worker threads, account callbacks and the sync service
 * post to the WeakHandler.
 */
public class UserInfoSettingsActivity extends EFragmentActivity
        implements View.OnClickListener, HandlerUtils.MessageListener {
    private ETIconButtonTextView backButton;
    private LinearLayout avatarLayout;
    private LinearLayout nickNameLayout;
    private LinearLayout addressLayout;
    private TextView nickNameText;
    private TextView addressText;
    private ETNetworkImageView avatarImage;
    private SyncSettings syncSettings;
    private AccountPreferences userStore;
    private LinearLayout sexLayout;
    private TextView sexText;
    private Activity activity;
    /**
     * Created on first use in showGenderPicker and reused after that, so only one gender list
     * dialog exists per activity.
     */
    private ListDialog sexDialog;
    private RelativeLayout emailLayout;
    private TextView emailText;
    /**
     * Request code for SelectTradeActivity; onActivityResult matches it as the literal case 1003.
     */
    private final int selectTradeRequest = 1003;
    /**
     * Target file for the cropped avatar. cropPhoto asks the crop activity to write here, and
     * saveUserInfo uploads from here. After a successful upload the name is rebuilt from the
     * current time, so the next crop writes a new file.
     */
    private String photoPath = "";
    private LoadingProgressDialog loadingDialog = null;
    /**
     * Limits the recovery from error "1004" in MSG_USER_INFO_READ_FAIL to one attempt per activity
     * instance; a later 1004 failure is silently ignored.
     */
    private boolean reloginRequested = false;
    /**
     * Working birth date shared by both modes and by the date picker. birthMonth is 1-based, and
     * birthHour -1 (or any value outside 0..23) means the hour is unknown.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;
    private int birthHour;
    /**
     * Set false after a signed-in non-avatar save succeeds and true after one fails. In mode 0,
     * handleBack reads it to decide whether to warn before leaving.
     */
    private boolean unsavedChanges = false;
    private LinearLayout birthdayLayout;
    /**
     * Read from the "fromType" extra. 0 selects the full account page; every other value gets the
     * short form, and some checks test for 1 specifically.
     */
    private int fromType;
    private TextView calendarTypeText;
    private LinearLayout changePwdLayout;
    private TextView changePwdText;
    private TextView nowLoginText;
    private ImageView nowLoginImage;
    /**
     * Receives every message posted from worker threads and from the sync service (through
     * mMessenger), and hands it to handlerMessage.
     */
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
    private TextView birthdayText;
    private DatePickerDialog datePicker;
    /**
     * Visitor profile. loadLocalInfo fills it from the JSON in CalendarPreferences, and
     * saveGuestInfo writes it back there. saveUserInfo also copies signed-in fields into it, so
     * both copies match after a save.
     */
    private UserProfile guestInfo = new UserProfile();
    /**
     * Set only by saveGuestInfo(false), that is, by edits made through this screen. handleBack and
     * onBeforeClose use it to decide whether to check the profile for completeness.
     */
    private boolean infoEdited = false;
    /**
     * One-shot flag set by result code 1001. The next loadUserInfo clears it and skips its
     * UserInfoSync refresh for that one call.
     */
    private boolean skipSaveOnce = false;
    /**
     * In-memory account record. loadUserInfo overwrites every field from AccountPreferences. Each
     * edit sets a has* flag, which saveUserInfo reads before resetFlags clears it.
     */
    private UserInfo userProfile;
    private LinearLayout realNameLayout;
    private TextView realNameText;
    private ETADLayout loginAdLayout;
    private EditDialog editDialog;
    private ImageView refreshIcon;
    private TextView loginText;
    private ImageView lineAboveSave;
    private TextView saveInfoText;
    private LinearLayout birthAddressLayout;
    private TextView birthAddressText;
    /**
     * Sum of the six cloud item counts, computed in updateSyncStatus. syncCallback.onProgress uses
     * it as the denominator for the progress percentage.
     */
    private int syncTotal = 0;
    /**
     * Number of local events not yet synced, as counted by CalendarDatabase in loadPendingCount.
     */
    private int pendingCount = 0;
    private RelativeLayout bindPhoneLayout;
    private RelativeLayout bindWeixinLayout;
    private TextView bindPhoneStateText;
    private TextView bindWeixinStateText;
    private ImageView bindPhoneIcon;
    private ImageView bindWeixinIcon;
    private LinearLayout bindInfoLayout;
    private LinearLayout tradeLayout;
    private LinearLayout companyLayout;
    private TextView tradeText;
    private TextView companyText;
    /**
     * Entries of the form id-label. showAccountInfo splits each one on "-" to find the label whose
     * id matches userProfile.profession.
     */
    private String[] trades;
    private TextView withoutSynCountText;
    private TextView synRateText;
    private TextView ugcNumTimeText;
    private PullToRefreshRelativeLayout pullRefreshLayout;
    private ObservableScrollView scrollView;
    /**
     * Mirrors the last value passed to setIsCanPullToRefresh, so the scroll listener calls the
     * layout only when the state actually flips.
     */
    private boolean canPullToRefresh = true;
    private RotateAnimation rotateAnimation;
    /**
     * Written by the fetchSyncData worker before it posts MSG_UGC_STATS_SUCCESS. The handler reads
     * it afterwards, when it handles that message.
     */
    private SyncResult3 syncResult;
    /**
     * Outgoing messenger to SynService. It stays null until the connection is made, and startSync
     * treats null as an immediate failure.
     */
    private Messenger mService = null;
    /**
     * Set as replyTo on each start request, so the service's replies arrive in this activity's
     * handler.
     */
    private Messenger mMessenger = null;
    private boolean mIsBound;
    /**
     * Both messengers are built only once the service is connected. Sending before that point goes
     * through startSync's null branch.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            // Wrapping the WeakHandler means replies from the service are queued like any other
            // local message and end up in handlerMessage.
            mMessenger = new Messenger(handler);
            mIsBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mService = null;
            mMessenger = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are created before anything that touches them. EventBus registration comes last so
        // that no event handler can run against null views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfo_setting_activity);
        activity = this;
        // A missing extra yields 0, so starting this screen with a plain intent shows the full
        // account page.
        fromType = getIntent().getIntExtra("fromType", 0);
        syncSettings = SyncSettings.getInstance(activity);
        userStore = AccountPreferences.getInstance(activity);
        userProfile = new UserInfo();
        // The file name is the current time in milliseconds, so each activity instance crops into
        // its own file under AppPaths.ROOT_DIR.
        photoPath = AppPaths.ROOT_DIR + System.currentTimeMillis() + ".jpg";
        // Until a stored birthday is loaded, the birth fields default to today's date with an
        // unknown hour. Calendar.MONTH is zero-based, so March gives 2 and is stored as 3.
        Calendar d = Calendar.getInstance();
        birthYear = d.get(Calendar.YEAR);
        birthMonth = d.get(Calendar.MONTH) + 1;
        birthDay = d.get(Calendar.DAY_OF_MONTH);
        birthHour = -1;
        initViews();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        // Loaded before anything else because updateViewVisibility, called at the end of this
        // method, can reach showAccountInfo, which walks this array.
        trades = getResources().getStringArray(R.array.str_trade_list);
        setTheme((LinearLayout)findViewById(R.id.ll_root));
        backButton = (ETIconButtonTextView)findViewById(R.id.btn_back);
        avatarLayout = (LinearLayout)findViewById(R.id.ll_touxiang);
        nickNameLayout = (LinearLayout)findViewById(R.id.ll_nickName);
        addressLayout = (LinearLayout)findViewById(R.id.ll_address);
        nickNameText = (TextView)findViewById(R.id.tv_nickName);
        avatarImage = (ETNetworkImageView)findViewById(R.id.img_touxiang);
        avatarImage.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        addressText = (TextView)findViewById(R.id.tv_address);
        sexLayout = (LinearLayout)findViewById(R.id.ll_sex);
        sexLayout.setOnClickListener(this);
        sexText = (TextView)findViewById(R.id.text_sex);
        backButton.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        emailLayout = (RelativeLayout)findViewById(R.id.ll_email);
        emailText = (TextView)findViewById(R.id.text_email);
        changePwdLayout = (LinearLayout)findViewById(R.id.ll_change_pwd);
        changePwdLayout.setOnClickListener(this);
        changePwdText = (TextView)findViewById(R.id.text_set_change_pwd);
        birthdayLayout = (LinearLayout)findViewById(R.id.ll_birthday);
        birthdayLayout.setOnClickListener(this);
        birthdayText = (TextView)findViewById(R.id.text_birthday);
        calendarTypeText = (TextView)findViewById(R.id.text_normal);
        nowLoginText = (TextView)findViewById(R.id.text_now_login);
        nowLoginImage = (ImageView)findViewById(R.id.image_now_login);
        realNameLayout = (LinearLayout)findViewById(R.id.ll_real_name);
        realNameLayout.setOnClickListener(this);
        realNameText = (TextView)findViewById(R.id.tv_real_name);
        lineAboveSave = (ImageView)findViewById(R.id.iv_line_above_save);
        saveInfoText = (TextView)findViewById(R.id.tv_save_info);
        saveInfoText.setOnClickListener(this);
        birthAddressLayout = (LinearLayout)findViewById(R.id.ll_birth_address);
        birthAddressText = (TextView)findViewById(R.id.tv_birth_address);
        birthAddressLayout.setOnClickListener(this);
        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme((TextView)findViewById(R.id.tv_title),this);
        bindPhoneLayout = (RelativeLayout)findViewById(R.id.layout_bind_phone);
        bindPhoneLayout.setOnClickListener(this);
        bindPhoneStateText = (TextView)findViewById(R.id.tv_bind_phone_state);
        bindWeixinLayout = (RelativeLayout)findViewById(R.id.layout_bind_weixin);
        bindWeixinLayout.setOnClickListener(this);
        bindWeixinStateText = (TextView)findViewById(R.id.tv_bind_weixin_state);
        bindInfoLayout = (LinearLayout)findViewById(R.id.ll_bind_info);
        bindPhoneIcon = (ImageView)findViewById(R.id.img_bind_phone);
        bindWeixinIcon = (ImageView)findViewById(R.id.img_bind_weixin);
        tradeLayout = (LinearLayout)findViewById(R.id.ll_trade);
        tradeLayout.setOnClickListener(this);
        tradeText = (TextView)findViewById(R.id.tv_trade);
        companyLayout = (LinearLayout)findViewById(R.id.ll_company);
        companyLayout.setOnClickListener(this);
        companyText = (TextView)findViewById(R.id.tv_company);
        loginAdLayout = (ETADLayout)findViewById(R.id.rl_login);
        // Gives the login/sync block a one-dip border, converted to pixels for the current screen
        // density.
        UiUtils.setBorderWidth(loginAdLayout, UiUtils.dipToPx(activity, 1f));
        loginAdLayout.setOnClickListener(this);
        refreshIcon = (ImageView)findViewById(R.id.iv_refresh);
        loginText = (TextView)findViewById(R.id.tv_login);
        withoutSynCountText = (TextView)findViewById(R.id.tv_without_syn_count);
        // Draws the unsynced-count badge as a white rounded shape with an 8-dip radius and
        // accent-coloured digits.
        UiUtils.setRoundBackground(withoutSynCountText, UiUtils.dipToPx(activity, 8f),
                activity.getResources().getColor(R.color.white),
                activity.getResources().getColor(R.color.white));
        withoutSynCountText.setTextColor(AppPaths.COLOR_ACCENT);
        synRateText = (TextView)findViewById(R.id.tv_syn_rate);
        ugcNumTimeText = (TextView)findViewById(R.id.tv_ugc_num_time);
        pullRefreshLayout = (PullToRefreshRelativeLayout)findViewById(R.id.pull_to_refresh_layout);
        scrollView = (ObservableScrollView)findViewById(R.id.scrollview);
        // The pull layout needs the scroll view so that it can tell whether the content sits at
        // its top before starting a pull.
        pullRefreshLayout.setScrollView(scrollView);
        pullRefreshLayout.setHeaderLabels(getResources().getString(R.string.refresh_release_syn),
                getResources().getString(R.string.refresh_pull_syn),
                getResources().getString(R.string.refresh_syning));
        pullRefreshLayout.setTextColorType(0);
        // Releasing a pull starts a sync directly. Unlike the sync button, this path does not call
        // showSyncing, so the spinner and percentage stay hidden.
        pullRefreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                startSync();
            }

            @Override
            public void onRelease() {
            }
        });
        // Only the full account page gets pull-to-refresh. The listener lets a pull begin only
        // while the content is scrolled to the very top.
        if (fromType == 0) {
            scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
                @Override
                public void onScrollStateChanged(boolean scrollX, int scrollY) {

                }

                @Override
                public void onScrollChanged2(View view, int x, int y, int oldx, int oldy) {
                    // For example, scrolling down by 1 px gives y = 1 and turns pulling off.
                    // Returning to y = 0 turns it back on, and each change reaches the layout only
                    // once.
                    if (y > 0) {
                        if (canPullToRefresh) {
                            canPullToRefresh = false;
                            pullRefreshLayout.setIsCanPullToRefresh(canPullToRefresh);
                        }
                    } else {
                        if (!canPullToRefresh) {
                            canPullToRefresh = true;
                            pullRefreshLayout.setIsCanPullToRefresh(canPullToRefresh);
                        }
                    }
                }
            });
        } else {
            // The short form has no sync panel, so pulling is switched off for good.
            pullRefreshLayout.setIsCanPullToRefresh(false);
        }
        // The cloud item counts appear only on the full page, so the other modes skip this network
        // request.
        if (fromType == 0)
            fetchSyncData();
        // Runs last because it fills labels and may start a delayed handler message, and both need
        // every view field assigned first.
        updateViewVisibility();
    }

    private void updateViewVisibility() {
        // Mode 0 shows avatar, sync block and counts, and hides the save button. Its data comes
        // first from the local store (refreshUserInfo) and then from the server (fetchUserInfo).
        if (fromType == 0) {
            avatarLayout.setVisibility(View.VISIBLE);
            lineAboveSave.setVisibility(View.GONE);
            saveInfoText.setVisibility(View.GONE);
            loginAdLayout.setVisibility(View.VISIBLE);
            refreshIcon.setVisibility(View.GONE);
            ugcNumTimeText.setVisibility(View.VISIBLE);
            refreshUserInfo();
            fetchUserInfo();
        } else {
            // The short form hides the account-only rows (avatar, nickname, login type, email and
            // password) and shows the save button instead.
            avatarLayout.setVisibility(View.GONE);
            nickNameLayout.setVisibility(View.GONE);
            findViewById(R.id.rl_now_login).setVisibility(View.GONE);
            emailLayout.setVisibility(View.GONE);
            changePwdLayout.setVisibility(View.GONE);
            lineAboveSave.setVisibility(View.VISIBLE);
            saveInfoText.setVisibility(View.VISIBLE);
            ugcNumTimeText.setVisibility(View.GONE);
            // A visitor sees the login button plus whatever profile was stored locally.
            // MSG_SHOW_LOGIN_BUTTON is delayed because the layout must be measured before the
            // button can be placed.
            if (!LoginStateChecker.isLoggedIn(activity)) {
                handler.sendEmptyMessageDelayed(MSG_SHOW_LOGIN_BUTTON, 200);
                loginAdLayout.setVisibility(View.VISIBLE);
                refreshIcon.setVisibility(View.GONE);
                loginText.setText(getString(R.string.login_account));
                loadLocalInfo();
            } else {
                // A signed-in user on the short form gets no login button but gets the same
                // load-then-fetch sequence as mode 0.
                loginAdLayout.setVisibility(View.GONE);
                refreshUserInfo();
                fetchUserInfo();
            }
        }
    }

    /**
     * Does nothing for a visitor. Otherwise it reloads userProfile from AccountPreferences without
     * triggering a server refresh and then redraws every account label.
     */
    private void refreshUserInfo() {
        if (LoginStateChecker.isLoggedIn(activity)) {
            loadUserInfo(false);
            showAccountInfo();
        }
    }

    private void fetchUserInfo() {
        // Revalidates the stored uid and token with the server. Both outcomes are posted to the
        // handler instead of being handled inside the callback, so the resulting UI work runs on
        // the handler's thread.
        AccountHelper.loginWithToken(userStore.getUserUid(), userStore.getUserAccessToken(),
                new AccountHelper.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        // MSG_USER_INFO_RECEIVED reloads the store with willsync true and redraws.
                        // The broadcast tells other components that user info changed.
                        handler.sendEmptyMessage(MSG_USER_INFO_RECEIVED);
                        sendBroadcast(
                                new Intent("cn.ralvitor.ecalendar.play_CN_ETOUCH_USERINFO_CHANGED"));
                    }

                    @Override
                    public void onError(String errorCode) {

                        // The server error code travels in msg.obj, and MSG_USER_INFO_READ_FAIL
                        // checks it for "1004".
                        handler.obtainMessage(MSG_USER_INFO_READ_FAIL, errorCode)
                                .sendToTarget();
                    }
                }, activity);
    }

    /**
     * Asks SynService to run a sync. The result comes back asynchronously through the replyTo
     * messenger, and this method gives no return value.
     */
    public void startSync() {
        if (mService != null) {
            // MSG_START_SYNC is negative, so it cannot collide with any of the positive codes this
            // activity handles.
            Message msg = Message.obtain(null, MSG_START_SYNC, 0, 0);
            msg.replyTo = mMessenger;
            try {
                mService.send(msg);
            } catch (Exception e) {
                // finishSync cancels a ValueAnimator, a class that needs API 11. Older devices
                // only reset the button.
                if (Build.VERSION.SDK_INT >= 11)
                    finishSync(false);
                else
                    resetSyncButton(false);
                e.printStackTrace();
            }
        } else {
            // If the service is not connected yet, the attempt is reported as failed straight away
            // rather than queued.
            if (Build.VERSION.SDK_INT >= 11)
                finishSync(false);
            else
                resetSyncButton(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!mIsBound)
            mIsBound = bindService(new Intent(getApplicationContext(), SynService.class), mConnection,
                    BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        // The service is notified while mService is still usable; once unbindService runs, the
        // connection object is gone.
        if (mService != null) {
            try {
                Message thismsg = Message.obtain(null, MSG_UNBIND_CLIENT, 0, 0);
                mService.send(thismsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
        } else {
            stopService(new Intent(getApplicationContext(), SynService.class));
        }
        super.onStop();
    }

    private void fetchSyncData() {
        // Requests the cloud item counts on a plain thread, because the HTTP call blocks. Every
        // outcome is posted to the handler as one of the two MSG_UGC_STATS codes.
        new Thread() {
            @Override
            public void run() {
                // Without a network the request is skipped and reported as a failure, which the
                // handler ignores.
                if (!HttpRequestManager.isNetworkConnected(getApplicationContext())) {
                    handler.sendEmptyMessage(MSG_UGC_STATS_FAIL);
                    return;
                }
                Hashtable<String, String> param = new Hashtable<String, String>();
                // A fresh result object replaces the previous one before each request, so a failed
                // request cannot leave an older status in place.
                syncResult = new SyncResult3();
                param.put("app_key", "YOUR_APP_KEY");
                param.put("uid", syncSettings.getAccount());
                param.put("acctk", syncSettings.getPassword());
                param.put("up", "ANDROID");
                param.put("device", syncSettings.getDeviceId());
                // HttpRequestManager adds its common request parameters to the same table before
                // the request is sent.
                HttpRequestManager.addCommonParams(ApplicationManager.appContext, param);
                String result = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.authUgcStatsUrl,
                        param);
                // An empty response and a status other than 1000 are both treated as failures.
                if (!TextUtils.isEmpty(result)) {
                    syncResult.fromJson(result);
                    if (syncResult.status == 1000) {
                        handler.sendEmptyMessage(MSG_UGC_STATS_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(MSG_UGC_STATS_FAIL);
                    }
                } else {
                    handler.sendEmptyMessage(MSG_UGC_STATS_FAIL);
                }
            }
        }.start();
    }

    private void loadLocalInfo() {
        // Only visitors read the local profile. An empty stored value leaves guestInfo and the
        // labels as they were.
        if (!LoginStateChecker.isLoggedIn(activity)) {
            String huangliFeedInfo = CalendarPreferences.getInstance(this)
                    .getHuangLiFeedInfoNew();
            if (!TextUtils.isEmpty(huangliFeedInfo)) {
                guestInfo.fromJson(huangliFeedInfo);
                showLocalInfo();
            }
        }
    }

    private void showLocalInfo() {
        // An empty avatar value falls back to the default person drawable through the loader's
        // placeholder argument.
        avatarImage.loadImage(guestInfo.avatar, R.drawable.person_default);
        if (!TextUtils.isEmpty(guestInfo.name)) {
            realNameText.setText(guestInfo.name);
        }
        // sex 1 shows the boy label and 0 the girl label; any other value, such as -1 for unset,
        // leaves the label untouched.
        if (guestInfo.sex == 1) {
            sexText.setText(getString(R.string.boy));
        } else if (guestInfo.sex == 0) {
            sexText.setText(getString(R.string.girl));
        }
        if (!TextUtils.isEmpty(guestInfo.birthDate)) {
            // parseDate returns {year, month, day}. A null result keeps the defaults, which is
            // today's date from onCreate.
            int[] data = UiUtils.parseDate(guestInfo.birthDate);
            if (data != null) {
                birthYear = data[0];
                birthMonth = data[1];
                birthDay = data[2];
            }
        }
        // "-1" is the stored marker for an unknown hour, so it is never parsed. The first parsed
        // element becomes the hour.
        if (!TextUtils.isEmpty(guestInfo.birthTime) && !TextUtils.equals(guestInfo.birthTime, "-1")) {
            int[] data = UiUtils.parseTime(guestInfo.birthTime);
            if (data != null) {
                birthHour = data[0];
            }
        }
        if (TextUtils.isEmpty(guestInfo.address)) {
            addressText.setText("");
        } else {
            addressText.setText(guestInfo.address);
        }
        if (TextUtils.isEmpty(guestInfo.birthAddress)) {
            birthAddressText.setText("");
        } else {
            birthAddressText.setText(guestInfo.birthAddress);
        }
        // Redraws the birthday and calendar-type labels from the birth fields set above.
        showBirthday();
    }

    private void loadUserInfo(boolean willsync) {
        // A pending skipSaveOnce swallows exactly one refresh. The server refresh happens only on
        // the short form, and only when the caller asks for it.
        if (skipSaveOnce) {
            skipSaveOnce = false;
        } else if (willsync && fromType == 1) {
            UserInfoSync.getInstance().refresh(this, true);
        }
        // Every field is overwritten from the store, so unsaved in-memory edits are lost on each
        // call.
        userProfile.uid = userStore.getUserUid();
        userProfile.token = userStore.getUserAccessToken();
        userProfile.nickName = userStore.getUserNick();
        userProfile.avatar = userStore.getUserLogo();
        userProfile.sex = userStore.getUserSex();
        userProfile.birth = userStore.getUserBirth();
        userProfile.email = userStore.getUserEmail();
        userProfile.mobilePhone = userStore.getUserPhone();
        userProfile.addr = userStore.getUserAddress();
        userProfile.address = userStore.getNewUserAddress();
        userProfile.isNormal = userStore.getUserNormal();
        userProfile.mobilePhoneVerified = userStore.getMobilePhoneVerified();
        userProfile.pwdExists = userStore.getPwdExists();
        userProfile.realName = userStore.getUserName();
        userProfile.birthTime = userStore.getBirthTime();
        userProfile.birthAddress = userStore.getBirthAddress();
        userProfile.vipStatus = userStore.getVipStatus();
        userProfile.vipExpireDate = userStore.getVipExpireDate();
        userProfile.company = userStore.getCompany();
        userProfile.isSubscribe = userStore.getSubscribe();
        userProfile.profession = userStore.getProfession();
    }

    /**
     * Runs on the main thread (onEventMainThread), so views may be touched directly.
     */
    public void onEventMainThread(UserInfoSyncedEvent item) {
        refreshUserInfo();
    }

    public void onEvent(WeChatAuthEvent event) {
        // Only a WeChat auth (oauthType 4, set in loginWithWeixin) turns this event into a
        // bind request with the stored WeChat tokens.
        if (event != null && ApplicationManager.oauthType == 4) {
            handler.sendEmptyMessage(MSG_CANCLE_LOGIN_BACK);
            // The stored WeChat openid and access token become the bind request. WeChat sends no
            // token secret, so an empty one is passed.
            WeChatAccount account = WeChatAccount.getInstance(this);
            loginThirdParty("WEIXIN", (String) account.getTokenMap().get("openid"),
                    (String) account.getTokenMap().get("access_token"), "");
        }
    }

    public void onEventMainThread(LoginSucceededEvent item) {
        refreshUserInfo();
    }

    private void showAccountInfo() {
        // Labels are refreshed from userProfile as it stands. loadUserInfo is expected to have
        // filled it just before this call.
        nickNameText.setText(userProfile.nickName);
        realNameText.setText(userProfile.realName);
        // Any value other than 1 shows the girl label, including -1 for an unset sex, whereas the
        // visitor path leaves the label alone.
        if (userProfile.sex == 1) {
            sexText.setText(getResources().getString(R.string.boy));
        } else {
            sexText.setText(getResources().getString(R.string.girl));
        }
        // The newer address field wins. The older addr field is shown only when the newer one is
        // empty.
        if (!TextUtils.isEmpty(userProfile.address)) {
            addressText.setText(userProfile.address);
        } else {
            addressText.setText(userProfile.addr);
        }
        if (!TextUtils.isEmpty(userProfile.birthAddress)) {
            birthAddressText.setText(userProfile.birthAddress);
        } else {
            birthAddressText.setText("");
        }
        // Avatar fallback order: the remote logo URL, then a stored random logo resource, then the
        // default person drawable.
        if (!TextUtils.isEmpty(userProfile.avatar)) {
            avatarImage.loadImage(userProfile.avatar, R.drawable.person_default);
        } else if (userStore.getRandomLogoResId() != -1) {
            avatarImage.setImageResource(userStore.getRandomLogoResId());
        } else {
            avatarImage.setImageResource(R.drawable.person_default);
        }
        // Email appears only outside the short form and only when one is stored.
        if (!TextUtils.isEmpty(userProfile.email) && fromType != 1) {
            emailLayout.setVisibility(View.VISIBLE);
            emailText.setText(userProfile.email);
        } else {
            emailLayout.setVisibility(View.GONE);
        }
        try {
            // After parse, the formatter's calendar holds the parsed fields. For example,
            // "1990-03-07" gives birthYear 1990, birthMonth 3 and birthDay 7.
            if (!TextUtils.isEmpty(userProfile.birth)) {
                SimpleDateFormat tempSdf = new SimpleDateFormat("yyyy-MM-dd");
                tempSdf.parse(userProfile.birth);
                Calendar d = tempSdf.getCalendar();
                birthYear = d.get(Calendar.YEAR);
                birthMonth = d.get(Calendar.MONTH) + 1;
                birthDay = d.get(Calendar.DAY_OF_MONTH);
                if (!TextUtils.isEmpty(userProfile.birthTime) && !TextUtils.equals(userProfile.birthTime, "-1")) {
                    // The first two characters are the hour, so "0900" gives 9 and "2300" gives
                    // 23; "-1" or empty means unknown.
                    birthHour = Integer.parseInt(userProfile.birthTime.substring(0, 2));
                } else {
                    birthHour = -1;
                }
                showBirthday();
            } else {
                // With no stored birth date, or one that fails to parse, the calendar type is
                // forced to 1 (the gongli label).
                userProfile.isNormal = 1;
            }
        } catch (Exception e) {
            userProfile.isNormal = 1;
            e.printStackTrace();
        }
        try {
            // For each entry, the id before "-" is compared with the profession number, and the
            // first match's label is shown. A malformed entry without "-" throws, and the catch
            // leaves the label unchanged.
            for (int i = 0; i < trades.length; i++) {
                String[] sz = trades[i].split("-");
                if (sz[0].equals("" + userProfile.profession)) {
                    tradeText.setText(sz[1]);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(userProfile.company)) {
            companyText.setText(userProfile.company);
        }
        // The password row shows on the full page when region is "0" or the phone is verified.
        // pwdExists 0 labels it "set password" rather than "change password".
        if ((syncSettings.getRegion().equals("0") || userProfile.mobilePhoneVerified == 1) && fromType == 0) {
            changePwdLayout.setVisibility(View.VISIBLE);
            if (userProfile.pwdExists == 0) {
                changePwdText.setText(
                        getResources().getString(R.string.set_pwd_title));
            } else {
                changePwdText.setText(
                        getResources().getString(R.string.change_pwd_title));
            }
        } else {
            changePwdLayout.setVisibility(View.GONE);
        }
        // Binding rows are filled only for a signed-in user on the full page. The arrow icon stays
        // visible only while WeChat is unbound, because a bound account opens a details screen
        // instead.
        if (LoginStateChecker.isLoggedIn(activity) && fromType == 0) {
            if (userStore.getMobilePhoneVerified() == 1) {
                bindPhoneStateText.setTextColor(getResources().getColor(R.color.color_999999));
                bindPhoneStateText.setText(userStore.getUserPhone());
            } else {
                bindPhoneStateText.setTextColor(getResources().getColor(R.color.color_4bc91e));
                bindPhoneStateText.setText(R.string.noBind);
            }
            if (userStore.isWxBind()) {
                bindWeixinStateText.setTextColor(getResources().getColor(R.color.color_999999));
                bindWeixinStateText.setText(userStore.getWxName());
                bindWeixinIcon.setVisibility(View.INVISIBLE);
            } else {
                bindWeixinStateText.setTextColor(getResources().getColor(R.color.color_4bc91e));
                bindWeixinStateText.setText(R.string.noBind);
                bindWeixinIcon.setVisibility(View.VISIBLE);
            }
        }
        if (fromType == 0) {
            // Recomputes the pending count first, because the badge below depends on it. For
            // example, 5 unsynced events show "5", and 0 hides the badge.
            updateSyncStatus();
            if (pendingCount > 0) {
                withoutSynCountText.setVisibility(View.VISIBLE);
                withoutSynCountText.setText("" + pendingCount);
            } else {
                withoutSynCountText.setVisibility(View.GONE);
            }
            showLoginType();
        }
    }

    private void showBirthday() {
        // Clamps the day to the month length for the chosen calendar type. For example, day 31 in
        // a 30-day month becomes 30 before it is shown.
        if (birthDay > UiUtils.getMonthDays(userProfile.isNormal != 0,
                birthYear, birthMonth, 0)) {
            birthDay = UiUtils.getMonthDays(userProfile.isNormal != 0,
                    birthYear, birthMonth, 0);
        }
        // A signed-in user's calendar type comes from userProfile.isNormal, and a visitor's from
        // guestInfo.normalFlag: 0 gives the nongli label and 1 gives the gongli label.
        if (LoginStateChecker.isLoggedIn(activity)) {
            if (userProfile.isNormal == 0) {
                calendarTypeText.setText(getString(R.string.nongli));
            } else if (userProfile.isNormal == 1) {
                calendarTypeText.setText(getString(R.string.gongli));
            }
            birthdayText.setText(NotebookTextUtil.formatDate(birthYear, birthMonth, birthDay,
                    userProfile.isNormal != 0));
        } else {
            if (guestInfo.normalFlag == 0) {
                calendarTypeText.setText(getString(R.string.nongli));
            } else if (guestInfo.normalFlag == 1) {
                calendarTypeText.setText(getString(R.string.gongli));
            }
            // A visitor with no stored birth date keeps the existing birthday text, and the hour
            // suffix below is appended to it.
            if (!TextUtils.isEmpty(guestInfo.birthDate)) {
                birthdayText.setText(NotebookTextUtil.formatDate(birthYear, birthMonth, birthDay,
                        guestInfo.normalFlag != 0));
            }
        }
        // An hour outside 0..23 appends the unknown label. Otherwise, for example, hour 7 appends
        // " 07" followed by the shijian_shi label.
        if (birthHour < 0 || birthHour > 23) {
            birthdayText.append(" " + getString(R.string.unknown));
        } else {
            birthdayText.append(" " + UiUtils.formatTwoDigits(birthHour)
                    + getString(R.string.shijian_shi));
        }
    }

    private void showLoginType() {
        try {
            // The region setting holds the login type as a number. The empty catch below swallows
            // a non-numeric value and leaves both views unchanged.
            String thirdType = syncSettings.getRegion();
            if (!TextUtils.isEmpty(thirdType))
            {
                int type = Integer.valueOf(thirdType);
                nowLoginImage.setVisibility(View.VISIBLE);
                // Cases 1 to 6 each read a display name from a different account class and pick
                // that provider's icon. When the name is empty, a fixed login_activity string is
                // shown instead.
                switch (type) {
                case 1:// 新浪
                    String uName = SinaAccount.getInstance(activity).getUserName();
                    nowLoginImage.setImageResource(R.drawable.ic_weibo_big);
                    nowLoginText
                            .setText(TextUtils.isEmpty(uName) ? getString(R.string.login_activity_3)
                                    : uName);
                    break;
                case 2:// qq
                    uName = QqAuth.getInstance(activity).getUserName();
                    nowLoginImage.setImageResource(R.drawable.ic_qq_big);
                    nowLoginText
                            .setText(TextUtils.isEmpty(uName) ? getString(R.string.login_activity_2)
                                    : uName);

                    break;
                case 3:// renren
                    uName = RenrenAuth.getInstance(activity).getUserName();
                    nowLoginImage.setImageResource(R.drawable.ic_renren_big);
                    nowLoginText
                            .setText(TextUtils.isEmpty(uName) ? getString(R.string.login_activity_1)
                                    : uName);

                    break;
                case 4:// 百度
                    uName = BaiduAuth.getInstance(activity).getUserName();
                    nowLoginImage.setImageResource(R.drawable.ic_baidu_big);
                    nowLoginText
                            .setText(TextUtils.isEmpty(uName) ? getString(R.string.login_activity_0)
                                    : uName);

                    break;
                case 5:// 微信
                    uName = WeChatAccount.getInstance(activity).getNickname();
                    nowLoginImage.setImageResource(R.drawable.ic_weixin_big);
                    nowLoginText.setText(
                            TextUtils.isEmpty(uName) ? getString(R.string.login_activity_14)
                                    : uName);
                    break;
                case 6:// 小米
                    uName = XiaoMiAccount.getInstance(activity).getNickname();
                    nowLoginImage.setImageResource(R.drawable.ic_mi_big);
                    nowLoginText.setText(
                            TextUtils.isEmpty(uName) ? getString(R.string.login_activity_15)
                                    : uName);
                    break;
                // An unrecognised type is treated like an empty one: no icon, and the stored token
                // text or a generic label.
                default:
                    String sUstk = syncSettings.getToken();
                    nowLoginImage.setVisibility(View.GONE);
                    nowLoginText.setText(
                            TextUtils.isEmpty(sUstk) ? getString(R.string.login_activity_11)
                                    : sUstk);
                    break;
                }
            } else {
                String sUstk = syncSettings.getToken();
                nowLoginImage.setVisibility(View.GONE);
                nowLoginText.setText(TextUtils.isEmpty(sUstk) ? getString(R.string.login_activity_11)
                        : sUstk);
            }
        } catch (Exception e) {

        }
    }

    public void clearDataAndLogout() {
        // Logs out on a worker thread. The loading dialog is driven through the handler, and the
        // screen change happens only when MSG_USER_CLEARDATA_SUCCESS arrives.
        new Thread() {
            @Override
            public void run() {
                handler.obtainMessage(MSG_UPDATE_LOADING_DIALOG_TIP,
                        getString(R.string.clearDataing))
                        .sendToTarget();
                // AccountHelper.logout runs synchronously on this thread, so the broadcast and
                // push refresh below happen after it returns.
                AccountHelper.logout(UserInfoSettingsActivity.this);
                activity.sendBroadcast(new Intent(
                        "cn.ralvitor.ecalendar.play_ACTION_SUISENT_ALARMWEATHER_SYNSUCCESS_OR_ClEARDATA"));
                PushHelper.getInstance(getApplicationContext()).refreshAliasIfDue();
                // Posted last, so the handler moves to the login screen only after logout and the
                // push-alias refresh have finished.
                handler.sendEmptyMessage(MSG_USER_CLEARDATA_SUCCESS);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // The decoded avatar bitmap, if any, is recycled and dropped. Unregistering stops events
        // from reaching a destroyed activity.
        super.onDestroy();
        if (userProfile.avatarBitmap != null) {
            userProfile.avatarBitmap.recycle();
            userProfile.avatarBitmap = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than RESULT_OK is ignored for every request.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case REQUEST_PICK_PHOTO:
                if (data != null) {
                    // The picker returns file paths under "pictures"; only the first one is
                    // cropped.
                    ArrayList<String> pathList = data.getStringArrayListExtra("pictures");
                    if (pathList != null && pathList.size() > 0) {
                        cropPhoto(pathList.get(0));
                    }
                }
                break;
            case REQUEST_CROP_PHOTO:
                // The crop has already been written to photoPath. hasAvatar marks the change, and
                // the save runs with upUsrPic true so the file is uploaded first.
                userProfile.hasAvatar = true;
                saveUserInfo(false, true);
                break;
            case 2:
                // After the set-password screen returns, the store is reloaded and redrawn so that
                // pwdExists switches the row label.
                handler.sendEmptyMessage(MSG_USER_INFO_RECEIVED);
                break;
            case 3:
                // Returning successfully from the change-password screen clears local data and
                // signs the user out.
                clearDataAndLogout();
                break;
            case 1000: {
                // The city and province are joined unless they are equal. For example, "A" in
                // province "B" becomes "B A", and city "C" in province "C" stays "C".
                String name = data.getStringExtra("cityname");
                String province = data.getStringExtra("province");
                if (!TextUtils.isEmpty(province) && !TextUtils.equals(province, name)) {
                    name = province + " " + name;
                }
                // Visitors, and any blank name, go to guestInfo. Signed-in users update
                // userProfile. Either way a save happens only when the trimmed name differs from
                // the current one.
                if (!LoginStateChecker.isLoggedIn(activity) || TextUtils.isEmpty(name.trim())) {
                    if (!TextUtils.equals(guestInfo.address, name.trim())) {
                        guestInfo.address = name.trim();
                        addressText.setText(guestInfo.address);
                        saveGuestInfo(true);
                    }
                } else {
                    if (!TextUtils.equals(userProfile.address, name.trim())) {
                        userProfile.hasAddress = true;
                        userProfile.address = name.trim();
                        addressText.setText(userProfile.address);
                        saveUserInfo(false, false);
                    }
                }
                break;
            }
            case 1001:
                // Clears the edit state and redraws the whole screen. skipSaveOnce stops the next
                // loadUserInfo from asking UserInfoSync to refresh.
                infoEdited = false;
                skipSaveOnce = true;
                updateViewVisibility();
                break;
            case 1002: {
                // Handled like the address case, but the name goes to the birth-address field and
                // label.
                String name = data.getStringExtra("cityname");
                String province = data.getStringExtra("province");
                if (!TextUtils.isEmpty(province) && !TextUtils.equals(province, name)) {
                    name = province + " " + name;
                }
                if (!LoginStateChecker.isLoggedIn(activity) || TextUtils.isEmpty(name.trim())) {
                    if (!TextUtils.equals(guestInfo.birthAddress, name.trim())) {
                        guestInfo.birthAddress = name.trim();
                        birthAddressText.setText(guestInfo.birthAddress);
                        saveGuestInfo(true);
                    }
                } else {
                    if (!TextUtils.equals(userProfile.birthAddress, name.trim())) {
                        // Birth-address changes reuse the hasAddress flag, which saveUserInfo also
                        // checks for address changes.
                        userProfile.hasAddress = true;
                        userProfile.birthAddress = name.trim();
                        birthAddressText.setText(userProfile.birthAddress);
                        saveUserInfo(false, false);
                    }
                }
                break;
            }
            case 1003:
                try {
                    String id = data.getStringExtra("id");
                    String name = data.getStringExtra("name");
                    // The profession is saved only when a non-empty id differs from the current
                    // one. A non-numeric id throws in parseInt after the label has changed, and
                    // the catch leaves userProfile unchanged.
                    if (!TextUtils.isEmpty(id) && !id.equals("" + userProfile.profession)) {
                        tradeText.setText(name);
                        userProfile.profession = Integer.parseInt(id);
                        saveUserInfo(false, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void saveUserInfo(final boolean isClose, final boolean upUsrPic) {
        // The upload and account update block, so they run on a new thread. isClose closes the
        // screen after a successful non-avatar save, and upUsrPic uploads photoPath first.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Cleared when the avatar upload fails in any way, which stops the account update
                // below.
                boolean needsave = true;
                try {
                    if (upUsrPic) {
                        handler.obtainMessage(MSG_UPDATE_LOADING_DIALOG_TIP,
                                getString(R.string.uploading_photo))
                                .sendToTarget();
                        File file = new File(photoPath);
                        if (file.exists()) {
                            ImageUploader uploader = new ImageUploader(activity);
                            JSONObject json = uploader.upload(photoPath);
                            // Only a "status" of "1000" counts as success. An empty "url" leaves
                            // the previous avatar value in place.
                            if (json != null && json.has("status")
                                    && TextUtils.equals(json.optString("status"), "1000")) {
                                String remotePath = json.optString("url");
                                if (!TextUtils.isEmpty(remotePath)) {
                                    userProfile.avatar = remotePath;
                                }
                            } else {
                                needsave = false;
                                handler.sendEmptyMessage(MSG_USER_INFO_UPDATE_FAIL);
                            }
                        } else {
                            needsave = false;
                            handler.sendEmptyMessage(MSG_USER_INFO_UPDATE_FAIL);
                        }
                    }
                } catch (Exception e) {
                    needsave = false;
                    handler.sendEmptyMessage(MSG_USER_INFO_UPDATE_FAIL);
                    e.printStackTrace();
                }

                // Visitors get no server update here; their data goes through saveGuestInfo
                // instead.
                if (needsave && LoginStateChecker.isLoggedIn(activity)) {
                    AccountHelper.updateUserInfo(userProfile, new AccountHelper.LoginCallback() {
                        @Override
                        public void onSuccess() {
                            // The has* flags are read before resetFlags runs. Name, sex or birth
                            // changes store the visitor copy with sync false, which also sets
                            // infoEdited; avatar or address changes store it with sync true.
                            if (userProfile.hasRealName || userProfile.hasSex
                                    || userProfile.hasBirth) {
                                if (guestInfo == null) {
                                    guestInfo = new UserProfile();
                                }
                                guestInfo.avatar = userProfile.avatar;
                                guestInfo.sex = userProfile.sex;
                                guestInfo.name = userProfile.realName;
                                guestInfo.normalFlag = userProfile.isNormal;
                                // The visitor date has no dashes. For example, "1990-03-07"
                                // becomes "19900307".
                                guestInfo.birthDate = userProfile.birth.replace("-", "");
                                guestInfo.birthTime = userProfile.birthTime;
                                guestInfo.address = userProfile.address;
                                guestInfo.birthAddress = userProfile.birthAddress;
                                saveGuestInfo(false);
                            } else if (userProfile.hasAvatar || userProfile.hasAddress) {
                                if (guestInfo == null) {
                                    guestInfo = new UserProfile();
                                }
                                guestInfo.avatar = userProfile.avatar;
                                guestInfo.sex = userProfile.sex;
                                guestInfo.name = userProfile.realName;
                                guestInfo.normalFlag = userProfile.isNormal;
                                guestInfo.birthDate = userProfile.birth.replace("-", "");
                                guestInfo.birthTime = userProfile.birthTime;
                                guestInfo.address = userProfile.address;
                                guestInfo.birthAddress = userProfile.birthAddress;
                                saveGuestInfo(true);
                            }
                            // Flags are cleared only after success, so a failed save keeps them
                            // for the next attempt. Every field is then written back to
                            // AccountPreferences.
                            userProfile.resetFlags();
                            userStore.setUserAccessToken(userProfile.token);
                            userStore.setUserUid(userProfile.uid);
                            userStore.setUserPhone(userProfile.mobilePhone);
                            userStore.setUserSex(userProfile.sex);
                            userStore.setUserEmail(userProfile.email);
                            userStore.setUserNick(userProfile.nickName);
                            userStore.setUserLogo(userProfile.avatar);
                            userStore.setUserBirth(userProfile.birth);
                            userStore.setUserNormal(userProfile.isNormal);
                            userStore.setUserAddress(userProfile.addr);
                            userStore.setNewUserAddress(userProfile.address);
                            userStore.setUserName(userProfile.realName);
                            userStore.setBirthTime(userProfile.birthTime);
                            userStore.setBirthAddress(userProfile.birthAddress);
                            userStore.setProfession(userProfile.profession);
                            userStore.setCompany(userProfile.company);
                            // An avatar save always reports through MSG_USER_INFO_UPDATE_SUCCESS.
                            // Other saves clear unsavedChanges and report only when the screen
                            // should close.
                            if (upUsrPic) {
                                handler.sendEmptyMessage(MSG_USER_INFO_UPDATE_SUCCESS);
                            } else {
                                unsavedChanges = false;
                                if (isClose) {
                                    handler.sendEmptyMessage(MSG_UPDATE_AND_CLOSE_SUCCESS);
                                }
                            }
                            sendBroadcast(new Intent(
                                    "cn.ralvitor.ecalendar.play_CN_ETOUCH_USERINFO_CHANGED"));
                            EventBus.getDefault().post(new SyncRequestId(2));
                        }

                        @Override
                        public void onError(String errorCode) {
                            // An avatar failure shows the upload error. Other failures mark
                            // unsaved changes, so mode 0's back button warns the user.
                            if (upUsrPic) {
                                handler.sendEmptyMessage(MSG_USER_INFO_UPDATE_FAIL);
                            } else {
                                unsavedChanges = true;
                                if (isClose) {
                                    handler.sendEmptyMessage(MSG_UPDATE_AND_CLOSE_FAIL);
                                }
                            }
                            // Error "1004" also shows the re-login dialog, in addition to the
                            // messages above.
                            if (errorCode.equals("1004")) {
                                handler.sendEmptyMessage(MSG_USER_RELOGIN);
                            }
                        }
                    }, activity);
                }
            }
        }.start();
    }

    private void showEditDialog(final int type, String defaultText) {
        // One EditDialog is reused for all three fields. Its title, text and callback are replaced
        // on every call.
        if (editDialog == null)
            editDialog = new EditDialog(activity);
        editDialog.setInputType(0);
        editDialog.setText(defaultText);
        editDialog.setTitle(getEditTitle(type));
        editDialog.setCallback(new EditDialog.EditCallback() {
            @Override
            public void onConfirm(String editText) {
                // If the GBK encoding is unavailable, the byte count stays 0, the byte check is
                // skipped and the character-count check applies instead.
                int textLength = 0;
                try {
                    textLength = editText.getBytes("gbk").length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                switch (type) {
                case EDIT_USER_NICK: {
                    // A name may use at most 16 GBK bytes. For example, 16 ASCII letters pass, but
                    // 9 Chinese characters take 18 bytes and are rejected. Empty text has 0 bytes
                    // and falls through to the empty check.
                    if (textLength != 0 && textLength > 16) {
                        editDialog.setErrorText(getString(R.string.too_long_nick_name));
                        // keepOpen is set true together with each error text and false once the
                        // value is accepted.
                        EditDialog.keepOpen = true;
                        break;
                    } else if (editText.length() >= 20) {
                        editDialog.setErrorText(
                                getResources().getString(R.string.wrongName));
                        EditDialog.keepOpen = true;
                        break;
                    } else if (TextUtils.isEmpty(editText)) {
                        editDialog.setErrorText(
                                getResources().getString(R.string.canNotNull));
                        EditDialog.keepOpen = true;
                        break;
                    } else {
                        // An unchanged nickname skips the network save. The dialog still closes.
                        if (!TextUtils.equals(userProfile.nickName, editText)) {
                            userProfile.hasNickName = true;
                            userProfile.nickName = editText;
                            nickNameText.setText(editText);
                            saveUserInfo(false, false);
                        }
                        EditDialog.keepOpen = false;
                    }
                    break;
                }
                case EDIT_REAL_NAME: {
                    if (textLength != 0 && textLength > 16) {
                        editDialog.setErrorText(getString(R.string.too_long_nick_name));
                        EditDialog.keepOpen = true;
                        break;
                    } else if (editText.length() >= 20) {
                        editDialog.setErrorText(
                                getResources().getString(R.string.wrongName));
                        EditDialog.keepOpen = true;
                        break;
                    } else if (TextUtils.isEmpty(editText)) {
                        editDialog.setErrorText(
                                getResources().getString(R.string.canNotNull));
                        EditDialog.keepOpen = true;
                        break;
                    } else {
                        // The real name is saved to the account when signed in, or to the local
                        // visitor profile otherwise. Only a changed value is saved.
                        if (LoginStateChecker.isLoggedIn(activity)) {
                            if (!TextUtils.equals(userProfile.realName, editText)) {
                                userProfile.hasRealName = true;
                                userProfile.realName = editText;
                                realNameText.setText(editText);
                                saveUserInfo(false, false);
                            }
                        } else {
                            if (!TextUtils.equals(guestInfo.name, editText)) {
                                guestInfo.name = editText;
                                realNameText.setText(editText);
                                saveGuestInfo(false);
                            }
                        }
                        EditDialog.keepOpen = false;
                    }
                    break;
                }
                case EDIT_COMPANY: {
                    // The company field has no length limit, only an empty check.
                    if (TextUtils.isEmpty(editText)) {
                        editDialog.setErrorText(
                                getResources().getString(R.string.canNotNull));
                        EditDialog.keepOpen = true;
                        break;
                    } else {
                        if (!TextUtils.equals(userProfile.company, editText)) {
                            userProfile.company = editText;
                            companyText.setText(editText);
                            saveUserInfo(false, false);
                        }
                        EditDialog.keepOpen = false;
                    }
                    break;
                }
                }
            }

            @Override
            public void onCancel() {

            }
        });
        editDialog.show();
    }

    private int getEditTitle(int type) {
        // Types without a case, such as EDIT_COMPANY, get the generic settings title.
        int title = R.string.menu_settings;
        switch (type) {
        case EDIT_USER_NICK:
            title = R.string.user_nick;
            break;
        case EDIT_REAL_NAME:
            title = R.string.real_name;
            break;
        }
        return title;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // The back key goes through the same path as the title-bar back button, so the unsaved and
        // incomplete checks apply to both.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onClick(backButton);
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    private void handleBack() {
        // In short mode, finishing is set before each close so onBeforeClose skips its own
        // handling. RESULT_OK is returned only when the edited profile is complete.
        if (fromType == 1) {
            if (!infoEdited) {
                finishing = true;
                close();
            } else {
                // If the edited profile is incomplete, a dialog asks before leaving. Confirming
                // closes without RESULT_OK, and cancelling keeps the screen open.
                if (!isInfoComplete()) {
                    NoticeDialog dialog = new NoticeDialog(activity);
                    dialog.setTitleText(getResources().getString(R.string.warn));
                    dialog.setMessageText(getString(R.string.fortune_info_not_completed));
                    dialog.setPositiveButton(getResources().getString(R.string.btn_ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finishing = true;
                                    close();
                                }
                            });
                    dialog.setNegativeButton(getResources().getString(R.string.btn_cancel), null);
                    dialog.show();
                    return;
                } else {
                    setResult(Activity.RESULT_OK);
                    finishing = true;
                    close();
                }
            }
        } else {
            // In mode 0, failed saves trigger a prompt. Continuing retries the save with isClose
            // true, so the screen closes only when that save succeeds, and giving up closes at
            // once.
            if (!unsavedChanges) {
                close();
            } else {
                NoticeDialog dialog = new NoticeDialog(activity);
                dialog.setTitleText(getResources().getString(R.string.warn));
                dialog.setMessageText(getResources().getString(R.string.unsave_setting_warming));
                dialog.setPositiveButton(getResources().getString(R.string.syn_go_on),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                saveUserInfo(true, false);
                            }
                        });
                dialog.setNegativeButton(getResources().getString(R.string.giveUp),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                close();
                            }
                        });
                dialog.show();
            }
        }
    }

    /**
     * Set true by the short-form close paths in handleBack. It makes onBeforeClose skip its
     * completeness handling.
     */
    private boolean finishing = false;

    @Override
    protected void onBeforeClose() {
        super.onBeforeClose();
        if (!finishing) {
            if (infoEdited) {
                if (isInfoComplete()) {
                    if (fromType == 0) {
                        FortuneQuery.loading = true;
                        FlagState flagState = new FlagState();
                        EventBus.getDefault().post(flagState);
                        sendBroadcast(new Intent(
                                "cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_viewHideAlmanacNotification"));
                    } else {
                        setResult(Activity.RESULT_OK);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The save button and the back button share handleBack.
        if (v == backButton) {
            handleBack();
        } else if (v == nickNameLayout) {
            showEditDialog(EDIT_USER_NICK, userProfile.nickName);
        } else if (v == realNameLayout) {
            if (LoginStateChecker.isLoggedIn(activity)) {
                showEditDialog(EDIT_REAL_NAME, userProfile.realName);
            } else {
                showEditDialog(EDIT_REAL_NAME, guestInfo.name);
            }
        } else if (v == avatarLayout) {
            pickPhoto();
        } else if (v == addressLayout) {
            // The address and birth-address rows open the same city chooser. The request code
            // (1000 or 1002) decides which field the result updates.
            Intent i = new Intent(this, ChooseCityActivity.class);
            i.putExtra("fromType", 2);
            startActivityForResult(i, 1000);
        } else if (v == birthAddressLayout) {
            Intent i = new Intent(this, ChooseCityActivity.class);
            i.putExtra("fromType", 2);
            startActivityForResult(i, 1002);
        } else if (v == sexLayout) {
            showGenderPicker();
        } else if (v == changePwdLayout) {
            // pwdExists 0 opens SetPwdActivity with request 2; otherwise ChangePwdActivity opens
            // with request 3, whose success signs the user out.
            if (userProfile.pwdExists == 0) {
                startActivityForResult(new Intent(getApplicationContext(), SetPwdActivity.class), 2);
            } else {
                startActivityForResult(new Intent(getApplicationContext(), ChangePwdActivity.class),
                        3);
            }
        } else if (v == birthdayLayout) {
            showBirthdayPicker();
        } else if (v == saveInfoText) {
            handleBack();
        } else if (v == bindPhoneLayout) {
            // A verified phone opens the binding details screen with the number; otherwise the
            // bind-phone flow opens.
            if (userStore.getMobilePhoneVerified() == 1) {
                Intent intent = new Intent(this, MyBindingPhone.class);
                intent.putExtra("phone", userStore.getUserPhone());
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, BindPhoneActivity.class);
                intent.putExtra("fromBind", true);
                startActivity(intent);
            }
        } else if (v == bindWeixinLayout) {
            if (userStore.isWxBind()) {
                Intent intent = new Intent(this, MyBindingWXActivity.class);
                startActivity(intent);
            } else {
                loginWithWeixin();
            }
        } else if (v == loginAdLayout) {
            // On the full page this block is the sync button. On the short form it opens login.
            if (fromType == 0) {
                showSyncing();
                startSync();
            } else if (fromType == 1) {
                startActivity(new Intent(this, RegistAndLoginActivity.class));
            }
        } else if (v == companyLayout) {
            showEditDialog(EDIT_COMPANY, userProfile.company);
        } else if (v == tradeLayout) {
            Intent intent = new Intent(this, SelectTradeActivity.class);
            intent.putExtra("id", userProfile.profession);
            startActivityForResult(intent, selectTradeRequest);
        }
    }

    public void loginWithWeixin() {
        // oauthType is set to 4 before the auth request goes out, so onEvent(WeChatAuthEvent)
        // treats the returning authorization as a bind request. Without the WeChat app, a toast is
        // shown instead.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        if (api.isWXAppInstalled()) {
            ApplicationManager.oauthType = 4;
            api.registerApp("YOUR_WECHAT_APP_ID");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "qweqweqwe";
            api.sendReq(req);
        } else {
            UiUtils.showToast(this, R.string.WXNotInstalled);
        }
    }

    private void showBirthdayPicker() {
        // A new picker is built only when none is showing, so repeated taps cannot stack dialogs.
        // It starts from the current birth fields in the current calendar type.
        if (datePicker == null || !datePicker.isShowing()) {
            if (LoginStateChecker.isLoggedIn(activity)) {
                datePicker = new DatePickerDialog(activity, userProfile.isNormal == 1, birthYear, birthMonth,
                        birthDay, birthHour);
                datePicker.setTitle(getString(R.string.select_date_title));
                datePicker.setPositiveButton("\t" + getResources().getString(R.string.btn_ok)
                        + "\t", new View.OnClickListener() {
                            @Override
                            public void onClick(View v2) {
                                birthYear = datePicker.year;
                                birthMonth = datePicker.month;
                                birthDay = datePicker.day;
                                birthHour = datePicker.hour;
                                // The picker's solar flag maps to isNormal 1 and its other mode to
                                // 0. Saving goes through MSG_SAVE_BIRTHDAY instead of running
                                // here.
                                userProfile.isNormal = datePicker.solar ? 1 : 0;
                                datePicker.cancel();
                                handler.sendEmptyMessage(MSG_SAVE_BIRTHDAY);
                            }
                        });
            } else {
                datePicker = new DatePickerDialog(activity, guestInfo.normalFlag == 1,
                        birthYear, birthMonth, birthDay, birthHour);
                datePicker.setTitle(getString(R.string.select_date_title));
                datePicker.setPositiveButton("\t" + getResources().getString(R.string.btn_ok)
                        + "\t", new View.OnClickListener() {
                            @Override
                            public void onClick(View v2) {
                                birthYear = datePicker.year;
                                birthMonth = datePicker.month;
                                birthDay = datePicker.day;
                                birthHour = datePicker.hour;
                                guestInfo.normalFlag = datePicker.solar ? 1 : 0;
                                datePicker.cancel();
                                handler.sendEmptyMessage(MSG_SAVE_BIRTHDAY);
                            }
                        });
            }
            datePicker.setNegativeButton(getResources().getString(R.string.btn_cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v2) {
                            datePicker.cancel();
                        }
                    });
            datePicker.show();
        }
    }

    /**
     * 从相册获取图片
     */
    protected void pickPhoto() {
        // The parent folder of photoPath is created first, so the crop step has somewhere to write
        // its output.
        try {
            File file = new File(photoPath);
            File parentPath = file.getParentFile();
            if (!parentPath.exists()) {
                parentPath.mkdirs();
            }
            Intent i =new Intent(this, DealImageActivity.class);
            i.putExtra("actionType", 2);
            i.putExtra("only", true);
            startActivityForResult(i, REQUEST_PICK_PHOTO);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cropPhoto(String source) {
        try {
            // Asks the system crop activity for a square 400×400 image written to photoPath.
            // return-data false keeps the bitmap out of the result intent, and the result is read
            // from the file.
            final Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.parse("file://" + source), "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 400);
            intent.putExtra("outputY", 400);
            intent.putExtra("output", Uri.parse("file://" + photoPath));
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("return-data", false);
            startActivityForResult(intent, REQUEST_CROP_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a login from the short form, the login button is hidden on return.
        if (fromType == 1 && LoginStateChecker.isLoggedIn(activity)) {
            loginAdLayout.setVisibility(View.GONE);
        }
        PeacockEventLogger.logEvent("page_view", -112, 15, 0, "", "");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A reused instance reloads from the store and revalidates with the server, as on first
        // display.
        super.onNewIntent(intent);
        refreshUserInfo();
        fetchUserInfo();
    }

    /**
     * 说明:接收相应消息，进行相应处理
     *
     * @param msg
     */
    @Override
    public void handlerMessage(Message msg) {
        // Handles every message code posted by this activity's threads, callbacks and the sync
        // service. Cases with no matching code do nothing.
        String remoteErrorMsg = "";
        switch (msg.what) {
        case MSG_UPDATE_LOADING_DIALOG_TIP:
            // The dialog is created once with the upload label, and each message then replaces the
            // tip with the text in msg.obj.
            if (loadingDialog == null) {
                loadingDialog = UiUtils.createLoadingDialog(activity,
                        getString(R.string.uploading_photo), false);
            }
            String text = (String)msg.obj;
            loadingDialog.setTipText(text);
            loadingDialog.show();
            break;
        case MSG_DISMISS_LOADING_DIALOG:
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            break;
        case MSG_USER_INFO_UPDATE_SUCCESS:
            // Dismissal is posted, not done directly, so it runs after this case. photoPath is
            // rebuilt so the next avatar crop uses a new file.
            handler.sendEmptyMessage(MSG_DISMISS_LOADING_DIALOG);
            avatarImage.loadImage(userProfile.avatar, R.drawable.person_default);
            photoPath = AppPaths.ROOT_DIR + System.currentTimeMillis() + ".jpg";
            UiUtils.showToast(activity, getString(R.string.uploadsuccess_photo));
            break;
        case MSG_USER_INFO_UPDATE_FAIL:
            handler.sendEmptyMessage(MSG_DISMISS_LOADING_DIALOG);
            UiUtils.showToast(activity, getString(R.string.uploadlogoerr));
            break;
        case MSG_USER_INFO_RECEIVED:
            loadUserInfo(true);
            showAccountInfo();
            break;
        case MSG_USER_INFO_READ_FAIL:
            // A failed account read also resets the sync button, which may be waiting on this
            // result.
            if (Build.VERSION.SDK_INT >= 11)
                finishSync(false);
            else
                resetSyncButton(false);
            remoteErrorMsg = (String)msg.obj;
            if (TextUtils.equals(remoteErrorMsg, "1004")) {
                // For "1004", the remote user id is checked once on a worker thread. A result of
                // "1000" retries fetchUserInfo, and anything else shows the re-login dialog.
                if (!reloginRequested) {
                    reloginRequested = true;
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            String result = "" + AccountHelper.getRemoteUserId(activity);
                            if (TextUtils.equals(result, "1000")) {
                                fetchUserInfo();
                            } else {
                                handler.sendEmptyMessage(MSG_USER_RELOGIN);
                            }
                        }
                    }.start();
                }
            } else {
                UiUtils.showToast(activity, getString(R.string.read_fail));
            }
            break;
        case MSG_USER_RELOGIN:
            AccountHelper.showReloginDialog(activity);
            break;
        case MSG_USER_CLEARDATA_SUCCESS:
            handler.sendEmptyMessage(MSG_DISMISS_LOADING_DIALOG);
            sendBroadcast(
                    new Intent("cn.ralvitor.ecalendar.play_CN_ETOUCH_USERINFO_CHANGED"));
            sendBroadcast(
                    new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ALARMWEATHER_SYNSUCCESS_OR_ClEARDATA"));
            // The login screen replaces the whole task on API above 10, and "isForcedLogin" is
            // passed to it. LoggedOutEvent then tells subscribers the account is gone.
            Intent intent = new Intent(activity, RegistAndLoginActivity.class);
            if (android.os.Build.VERSION.SDK_INT > 10) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("isForcedLogin", true);
            startActivity(intent);
            EventBus.getDefault().post(new LoggedOutEvent());
            break;
        case MSG_SHOW_LOGIN_BUTTON:
            RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl_content);
            // The button can be placed only after the content is measured, so a zero height
            // retries every 200 ms. For example, screen 1920 minus status bar 60, minus 46 dip
            // (138 px at 3×), minus content 1200 gives a top margin of 522.
            if (rl.getHeight() > 0) {
                int margin = AppPaths.screenHeight
                        - UiUtils.getStatusBarHeight(activity) - UiUtils.dipToPx(activity, 46f)
                        - rl.getHeight();
                if (margin < 0)
                    margin = 0;
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)loginAdLayout
                        .getLayoutParams();
                param.topMargin = margin;
                loginAdLayout.requestLayout();
                loginAdLayout.setVisibility(View.VISIBLE);
            } else {
                handler.sendEmptyMessageDelayed(MSG_SHOW_LOGIN_BUTTON, 200);
            }
            break;
        case MSG_UPDATE_AND_CLOSE_SUCCESS:
            UiUtils.showToast(activity, "上传成功");
            close();
            break;
        case MSG_UPDATE_AND_CLOSE_FAIL:
            UiUtils.showToast(activity, getString(R.string.uploaderr));
            break;
        case MSG_SAVE_BIRTHDAY:
            // The signed-in date becomes "yyyy-MM-dd", for example "1990-03-07". The hour becomes
            // "HHmm", for example 9 → "0900" and 0 → "0000", and an unknown hour becomes "-1".
            if (LoginStateChecker.isLoggedIn(activity)) {
                userProfile.birth = birthYear + "-" + UiUtils.formatTwoDigits(birthMonth) + "-"
                        + UiUtils.formatTwoDigits(birthDay);
                if (birthHour == 0) {
                    userProfile.birthTime = "0000";
                } else if (birthHour > 0) {
                    userProfile.birthTime = UiUtils.formatTwoDigits(birthHour) + "00";
                } else {
                    userProfile.birthTime = "-1";
                }
                userProfile.hasBirth = true;
                saveUserInfo(false, false);
            } else {
                // The visitor date is the same parts joined without separators, so only local
                // storage is updated.
                guestInfo.birthDate = UiUtils.formatTwoDigits(birthYear) + UiUtils.formatTwoDigits(birthMonth)
                        + UiUtils.formatTwoDigits(birthDay);
                if (birthHour == 0) {
                    guestInfo.birthTime = "0000";
                } else if (birthHour > 0) {
                    guestInfo.birthTime = UiUtils.formatTwoDigits(birthHour) + "00";
                } else {
                    guestInfo.birthTime = "-1";
                }
                saveGuestInfo(false);
            }
            showBirthday();
            break;
        case MSG_BIND_SUCCESS:
            // A bind success records the WeChat nickname as bound in the store and updates the
            // row.
            String nickName = (String)msg.obj;
            userStore.setWxBind(true);
            userStore.setWxName(nickName);
            UiUtils.showToast(this, R.string.bindSuccess);
            bindWeixinStateText.setText(nickName);
            bindWeixinIcon.setVisibility(View.INVISIBLE);
            sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CN_ETOUCH_USERINFO_CHANGED"));
            break;
        case MSG_BIND_FAIL:
            int status = msg.arg1;
            // Status 1015 shows the already-bound message. Every other status, including 1 for an
            // exception in loginThirdParty, shows the general failure.
            if (status == 1015) {
                UiUtils.showToast(this, R.string.user_center_weixin_has_binding);
            } else {
                UiUtils.showToast(this, R.string.binding_fail);
            }
            break;
        case MSG_MERGE_WEIXIN_SUCCESS:
            String nickName1 = (String)msg.obj;
            userStore.setWxBind(true);
            userStore.setWxName(nickName1);
            UiUtils.showToast(this, R.string.oauth_merge_success);
            bindWeixinStateText.setText(nickName1);
            bindWeixinIcon.setVisibility(View.INVISIBLE);
            sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CN_ETOUCH_USERINFO_CHANGED"));
            break;
        case MSG_MERGE_WEIXIN_FAIL:
            UiUtils.showToast(this, R.string.oauth_merge_failed);
            break;
        case MSG_UGC_STATS_FAIL:
            break;
        case MSG_UGC_STATS_SUCCESS:
            if (syncResult != null) {
                JSONObject json = new JSONObject();
                try {
                    json.put("note", syncResult.note);
                    json.put("festival", syncResult.festival);
                    json.put("event", syncResult.event);
                    json.put("notice", syncResult.notice);
                    json.put("todo", syncResult.todo);
                    json.put("rec", syncResult.rec);
                    SyncSettings.getInstance(getApplicationContext())
                            .setYunNum(json.toString());
                    updateSyncStatus();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
        case MSG_SYNC_PROGRESS_CHANGE:
            withoutSynCountText.setVisibility(View.GONE);
            // Percentage of items done. For example, 3 of 12 gives 25, and a total of 0 counts as
            // 100. A new animation starts only when none is running; a running one picks up the
            // latest value when it ends.
            syncProgress = (msg.arg2 == 0) ? 100 : msg.arg1 * 100 / msg.arg2;
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                if (!progressAnimating) {
                    animateSyncProgress(syncProgress);
                }
            } else {
                synRateText.setText(syncProgress + "");
            }
            break;
        case MSG_SYNC_END:
            // A pull-started sync collapses its header here, whatever the result.
            if (pullRefreshLayout.isRefreshing())
                pullRefreshLayout.collapse();
            String resultInfo = "";
            Bundle data = msg.getData();
            int count = 0;
            int download = 0;
            int fail = 0;
            String res = data.getString("resultCode");
            // Success stores the sync time. If items moved with no failures, the counts are
            // fetched again. If nothing moved, the status is simply redrawn. If some items failed,
            // a dialog with a link to the failed items is shown instead of a toast.
            if ("1000".equals(res)) {
                syncSettings.setUploadTime(System.currentTimeMillis());
                fail = data.getInt("fail");
                count = data.getInt("upload");
                download = data.getInt("download");
                if (fail <= 0) {
                    if ((count + download) > 0) {
                        fetchSyncData();
                        resultInfo = String
                                .format(getResources().getString(R.string.tongbuSuccess_2), count,
                                        download);
                    } else {
                        updateSyncStatus();
                        resultInfo = getResources().getString(R.string.tongbuSuccess_3);
                    }
                } else {
                    resultInfo = String
                            .format(getResources().getString(R.string.tongbuSuccess_1), count,
                                    download, fail);
                }
                userProfile.vipStatus = userStore.getVipStatus();
                userProfile.vipExpireDate = userStore.getVipExpireDate();
            } else if (TextUtils.equals(res, "2002")) {
                resultInfo = getResources().getString(R.string.syn_readdataerror);

            } else if (TextUtils.equals(res, "2003")) {

            } else if (TextUtils.equals(res, "2001")) {
                resultInfo = getResources().getString(R.string.syn_nonetwork);
            } else {
                resultInfo = getResources().getString(R.string.syn_fail);
            }
            // Successful syncs reset the button when the progress animation reaches 100. Every
            // other result resets it here.
            if (!TextUtils.equals(res, "1000")) {
                if (Build.VERSION.SDK_INT >= 11)
                    finishSync(false);
                else
                    resetSyncButton(false);
            }
            if (fail > 0 && TextUtils.equals(res, "1000")) {
                NoticeDialog syndialog = new NoticeDialog(this);
                syndialog.setTitle(R.string.notice);
                syndialog.setMessageText(resultInfo);
                syndialog.setPositiveButtonRes(R.string.btn_ok, null);
                syndialog.setNegativeButtonRes(R.string.syn_viewfaildata,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(getApplicationContext(),
                                        ShowNotSyncDataActivity.class));
                            }
                        });
                syndialog.show();
            } else if (!TextUtils.isEmpty(resultInfo)) {
                UiUtils.showToast(getApplicationContext(), resultInfo);
            }
            // Downloaded items trigger the same broadcast used after clearing data.
            if (download > 0) {
                sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ALARMWEATHER_SYNSUCCESS_OR_ClEARDATA"));
            }
            break;
        }
    }

    private void showGenderPicker() {
        // Row 0 maps to sex 1 and row 1 to sex 0. The preselected row is 0 for sex 1, 1 for sex 0,
        // and -1 (none) for anything else.
        String[] entrys = new String[] { getResources().getString(R.string.boy),
                getResources().getString(R.string.girl) };
        if (sexDialog == null) {
            sexDialog = new ListDialog(this);
        }
        if (LoginStateChecker.isLoggedIn(activity)) {
            sexDialog.showList(entrys, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    int gender = -1;
                    switch (arg2) {
                    case 0:
                        gender = 1;
                        break;
                    case 1:
                        gender = 0;
                        break;
                    default:
                        break;
                    }
                    // Only a changed value is saved. Signed-in users go through saveUserInfo with
                    // hasSex, and visitors through saveGuestInfo.
                    if (gender != userProfile.sex) {
                        userProfile.sex = gender;
                        if (userProfile.sex == 1) {
                            sexText.setText(getResources().getString(R.string.boy));
                        } else {
                            sexText.setText(getResources().getString(R.string.girl));
                        }
                        userProfile.hasSex = true;
                        saveUserInfo(false, false);
                    }
                    sexDialog.cancel();
                }
            }, userProfile.sex == 1 ? 0 : (userProfile.sex == 0 ? 1 : -1));
        } else {
            sexDialog.showList(entrys, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    int gender = -1;
                    switch (arg2) {
                    case 0:
                        gender = 1;
                        break;
                    case 1:
                        gender = 0;
                        break;
                    default:
                        break;
                    }
                    if (gender != guestInfo.sex) {
                        guestInfo.sex = gender;
                        if (guestInfo.sex == 1) {
                            sexText.setText(getResources().getString(R.string.boy));
                        } else {
                            sexText.setText(getResources().getString(R.string.girl));
                        }
                        saveGuestInfo(false);
                    }
                    sexDialog.cancel();
                }
            }, guestInfo.sex == 1 ? 0 : (guestInfo.sex == 0 ? 1 : -1));
        }
        sexDialog.show();
    }

    private void saveGuestInfo(boolean sync) {
        // sync false marks the profile as edited on this screen. The JSON is always stored locally
        // and also uploaded with uploadConfig, on the UI thread, while no one is signed in.
        if (guestInfo != null) {
            if (!sync) {
                infoEdited = true;
            }
            final String value = guestInfo.toJson();
            CalendarPreferences.getInstance(this).setHuangLiFeedInfoNew(value);
            if (!LoginStateChecker.isLoggedIn(this)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ConfigSyncManager.getInstance().uploadConfig("huangli", value);
                    }
                });
            }
        }
    }

    private boolean isInfoComplete() {
        // A profile counts as complete when it has a name, a sex of 0 or more, a non-negative
        // calendar type and a birth date. The birth hour is not required.
        boolean result = true;
        if (LoginStateChecker.isLoggedIn(activity)) {
            if (TextUtils.isEmpty(userProfile.realName)
                    || userProfile.sex <= -1
                    || userProfile.isNormal < 0
                    || TextUtils.isEmpty(userProfile.birth)) {
                result = false;
            }
        } else {
            if (TextUtils.isEmpty(guestInfo.name)
                    || guestInfo.sex <= -1
                    || guestInfo.normalFlag < 0
                    || TextUtils.isEmpty(guestInfo.birthDate)) {
                result = false;
            }
        }
        return result;
    }

    public void loginThirdParty(final String type, final String openId, final String token,
            final String secret) {
        // Binds the third-party account on a worker thread. Status 1000 posts the returned
        // nickName. Any other status goes out in arg1, and an exception posts arg1 = 1.
        new Thread() {
            @Override
            public void run() {
                String result = "";
                try {
                    Hashtable<String, String> param = new Hashtable<String, String>();
                    param.put("app_key", "YOUR_APP_KEY");
                    param.put("channel", "" + AppInfo.getChannel(UserInfoSettingsActivity.this));
                    param.put("acctk", syncSettings.getPassword());
                    param.put("uid", syncSettings.getAccount());
                    param.put("up", "ANDROID");
                    param.put("type", type);
                    param.put("open_id", openId);
                    param.put("access_token", token);
                    param.put("token_secret", secret);
                    param.put("device", syncSettings.getDeviceId());
                    result = HttpRequestManager.getInstance()
                            .requestGet(ApiUrls.oauthBindUrl, param);
                    JSONObject json = new JSONObject(result);
                    if (json.optInt("status", 0) == 1000) {
                        JSONObject data = json.optJSONObject("data");
                        Message msg = Message.obtain();
                        msg.what = MSG_BIND_SUCCESS;
                        msg.obj = data.optString("nickName", "");
                        handler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = MSG_BIND_FAIL;
                        msg.arg1 = json.optInt("status", 0);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = MSG_BIND_FAIL;
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Message codes understood by handlerMessage. The negative pair below goes to the sync
     * service, not to this handler.
     */
    protected static final int MSG_UGC_STATS_FAIL = 4006;
    protected static final int MSG_UGC_STATS_SUCCESS = 4005;
    private static final int MSG_MERGE_WEIXIN_FAIL = 4004;
    private static final int MSG_MERGE_WEIXIN_SUCCESS = 4003;
    private static final int MSG_BIND_FAIL = 4002;
    private static final int MSG_BIND_SUCCESS = 4001;
    private static final int MSG_SYNC_END = 1002;
    private static final int MSG_SYNC_PROGRESS_CHANGE = 1001;
    private static final int MSG_UPDATE_AND_CLOSE_SUCCESS = 18;
    private static final int MSG_UPDATE_AND_CLOSE_FAIL = 17;
    private static final int MSG_CANCLE_LOGIN_BACK = 0;
    // messages sent to the sync service
    private static final int MSG_START_SYNC = -1;
    private static final int MSG_UNBIND_CLIENT = -2;
    /**
     * Request codes 0 and 1 cover the photo pick and crop steps. 2, 3 and 1000 to 1003 appear as
     * literals in onActivityResult.
     */
    private static final int REQUEST_PICK_PHOTO = 0;
    private static final int REQUEST_CROP_PHOTO = 1;
    private final int TYPE_DEFAULT = 0;
    private final int TYPE_ONE = 1;
    private final int TYPE_TWO = 2;
    private final int TYPE_THREE = 3;
    /**
     * Field selectors for showEditDialog and getEditTitle.
     */
    private static final int EDIT_USER_NICK = 333;
    private final int EDIT_REAL_NAME = 444;
    private final int EDIT_COMPANY = 555;
    private static final int MSG_USER_CLEARDATA_SUCCESS = 16;
    private final static int MSG_USER_RELOGIN = 12;
    // 提交数据成功
    private final static int MSG_USER_INFO_UPDATE_SUCCESS = 4;
    private static final int MSG_DISMISS_LOADING_DIALOG = 2;
    private static final int MSG_UPDATE_LOADING_DIALOG_TIP = 1;
    private final static int MSG_USER_INFO_UPDATE_FAIL = 6;
    private static final int MSG_USER_INFO_READ_FAIL = 8;
    private static final int MSG_USER_INFO_RECEIVED = 7;
    private final int MSG_SAVE_BIRTHDAY = 100;
    private final int MSG_SHOW_LOGIN_BUTTON = 101;
    /**
     * Turns sync results into handler messages. Success packs upload, download and fail counts
     * into MSG_SYNC_END, and errors pass their code as resultCode.
     */
    private SyncCallbacks.SyncCallback syncCallback = new SyncCallbacks.SyncCallback() {
        @Override
        public void onPreStart() {

        }

        @Override
        public void onSuccess(String[] resultInfo) {
            Message msg = Message.obtain();
            msg.what = MSG_SYNC_END;
            Bundle data = new Bundle();
            data.putString("resultCode", "1000");
            // resultInfo is read as upload, download and fail in that order; a non-numeric entry
            // throws.
            data.putInt("upload", Integer.parseInt(resultInfo[0]));
            data.putInt("download", Integer.parseInt(resultInfo[1]));
            data.putInt("fail", Integer.parseInt(resultInfo[2]));
            msg.setData(data);
            handler.sendMessage(msg);
        }

        @Override
        public void onLocalFail(int failType) {
            Message msg = Message.obtain();
            msg.what = MSG_SYNC_END;
            Bundle data = new Bundle();
            // Only failType 0 maps to "2002". Other types send no code, which the handler shows as
            // a general failure.
            if (failType == 0) {
                data.putString("resultCode", "2002");
            }
            msg.setData(data);
            handler.sendMessage(msg);
        }

        @Override
        public void onError(String remoteError) {
            Message msg = Message.obtain();
            msg.what = MSG_SYNC_END;
            Bundle data = new Bundle();
            data.putString("resultCode", remoteError);
            msg.setData(data);
            handler.sendMessage(msg);
        }

        @Override
        public void onProgress(int count) {
            Message msg = Message.obtain();
            msg.what = MSG_SYNC_PROGRESS_CHANGE;
            msg.arg1 = count;
            msg.arg2 = syncTotal;
            // Progress is put at the front of the queue so the percentage updates ahead of other
            // pending messages.
            handler.sendMessageAtFrontOfQueue(msg);
        }
    };
    /**
     * syncProgress is the latest target percentage, lastSyncProgress is where the last animation
     * ended, and progressAnimating prevents overlapping animations.
     */
    private int syncProgress = 0;
    private int lastSyncProgress = 0;
    private boolean progressAnimating = false;
    private ValueAnimator progressAnimator;
    /**
     * Posted three seconds after a reset to put the default label back. showSyncing removes it so
     * it cannot overwrite "syncing".
     */
    private Runnable resetSyncTextTask = new Runnable() {

        @Override
        public void run() {
            loginText.setText(activity.getResources().getString(R.string.syn_now));
        }
    };

    private void animateSyncProgress(final int dst) {
        // Runs 10 ms per percentage point. For example, going from 20 to 50 takes 300 ms.
        progressAnimator = ValueAnimator.ofInt(lastSyncProgress, dst);
        int delay = (dst - lastSyncProgress) * 10;
        progressAnimator.setTarget(synRateText);
        progressAnimator.setDuration(delay).start();
        progressAnimating = true;
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator aniamtion) {
                synRateText.setText("%" + aniamtion.getAnimatedValue());
            }
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // At 100 the sync is finished as a success. If a newer target arrived meanwhile,
                // the next animation chains from this end value.
                super.onAnimationEnd(animation);
                lastSyncProgress = dst;
                if (lastSyncProgress >= 100) {
                    finishSync(true);
                } else if (lastSyncProgress == syncProgress) {
                    progressAnimating = false;
                } else {
                    animateSyncProgress(syncProgress);
                }
            }
        });
    }

    private void finishSync(boolean success) {
        // Clears the progress state and stops any running animation so the next sync starts from
        // 0.
        resetSyncButton(success);
        progressAnimating = false;
        syncProgress = 0;
        lastSyncProgress = 0;
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
    }

    private void showSyncing() {
        // Disables the button so a second tap cannot send another start request while this sync
        // runs.
        loginAdLayout.setEnabled(false);
        loginText.setText(activity.getResources().getString(R.string.syning));
        handler.removeCallbacks(resetSyncTextTask);
        refreshIcon.setVisibility(View.VISIBLE);
        refreshIcon.clearAnimation();
        refreshIcon.setAnimation(getRotateAnimation());
        synRateText.setVisibility(View.VISIBLE);
    }

    private void resetSyncButton(boolean success) {
        // Undoes showSyncing. The success or failure label stays for three seconds before
        // resetSyncTextTask restores the default.
        pullRefreshLayout.collapse();
        loginAdLayout.setEnabled(true);
        refreshIcon.clearAnimation();
        refreshIcon.setVisibility(View.GONE);
        synRateText.setVisibility(View.GONE);
        synRateText.setText("%0");
        if (success) {
            loginText.setText(
                    activity.getResources().getString(R.string.syn_login_success));
        } else {
            loginText.setText(activity.getResources().getString(R.string.syn_login_fail));
        }
        handler.postDelayed(resetSyncTextTask, 3000);
    }

    private RotateAnimation getRotateAnimation() {
        // Built once and reused. It turns 0 to 359 degrees around the icon's centre in one second
        // and restarts itself on end, so the spin keeps going until clearAnimation is called.
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rotateAnimation.start();
                }
            });
        }
        return rotateAnimation;
    }

    private void updateSyncStatus() {
        // With nothing pending, a signed-in user sees the cloud total and the last sync time
        // ("MM-dd HH:mm", or the never-synced label when the time is 0). Otherwise the unsynced
        // count is shown.
        loadPendingCount();
        if (pendingCount <= 0) {
            if (LoginStateChecker.isLoggedIn(activity)) {
                long time = syncSettings.getUploadTime();
                String timeShow = "";
                if (time == 0) {
                    timeShow = getResources().getString(R.string.noTongbu);
                } else {
                    Date now = new Date(time);
                    SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
                    timeShow = formatter.format(now)
                            + getResources().getString(R.string.str_syn);
                }
                ugcNumTimeText.setVisibility(View.VISIBLE);
                String yunnum_str = syncSettings.getYunNum(getApplicationContext());
                if (!TextUtils.isEmpty(yunnum_str)) {
                    JSONObject json;
                    try {
                        // Sums the six stored counts. Broken JSON leaves syncTotal at its previous
                        // value.
                        json = new JSONObject(yunnum_str);
                        syncTotal = json.optInt("festival") + json.optInt("notice")
                                + json.optInt("note") + json.optInt("event")
                                + json.optInt("todo") + json.optInt("rec");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ugcNumTimeText.setText(String
                        .format(getResources().getString(R.string.user_center_message_num_yunduan),
                                syncTotal + "") + "，"
                        + timeShow);
            } else {
                ugcNumTimeText.setVisibility(View.GONE);
            }
        } else {
            if (!LoginStateChecker.isLoggedIn(activity)) {
                ugcNumTimeText.setText(String
                        .format(getResources().getString(R.string.personal_syn_num_no1),
                                pendingCount + ""));
            } else {
                ugcNumTimeText.setText(String
                        .format(getResources().getString(R.string.user_center_message_unsyn_num),
                                pendingCount + ""));
            }
        }
    }

    private void loadPendingCount() {
        // Count of local events still waiting to be synced, read from CalendarDatabase on the
        // calling thread.
        pendingCount = CalendarDatabase.getInstance(getApplicationContext())
                .countUnsyncedEvents();
    }

}
