/*
 * Hosts the settings screen: each row opens a sub-settings activity and logs a click event, while
 * the update check, cache clearing and logout run on background threads. Those threads never touch
 * views directly; they post numbered messages (10 to 18) to the handler field, which shows,
 * cancels and replaces the progress and loading dialogs on the UI thread. The update check stores
 * its result in updatePrefs and updateInfo, and refreshVersionInfo redraws the version row from
 * those stored values. Logout is a chain: confirm dialog, clear the matching third-party login,
 * account logout, then redirect to the login screen.
 */
package cn.ralvitor.ecalendar.settings;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.event.LoggedOutEvent;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.FileHelper;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.push.PushHelper;
import cn.ralvitor.ecalendar.settings.cover.CoverStoryActivity;
import cn.ralvitor.ecalendar.sync.AccountPreferences;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.sync.account.AccountHelper;
import cn.ralvitor.ecalendar.sync.account2.BaiduAuth;
import cn.ralvitor.ecalendar.sync.account2.QqAuth;
import cn.ralvitor.ecalendar.sync.account2.RenrenAuth;
import cn.ralvitor.ecalendar.sync.account2.SinaAccount;
import cn.ralvitor.ecalendar.sync.account2.WeChatAccount;
import cn.ralvitor.ecalendar.sync.account2.XiaoMiAccount;
import cn.ralvitor.ecalendar.tools.history.HelpActivity;
import cn.ralvitor.ecalendar.update.UpdateChecker;
import cn.ralvitor.ecalendar.update.UpdateDialog;
import cn.ralvitor.ecalendar.update.UpdateInfo;
import cn.ralvitor.ecalendar.update.UpdateManager;
import cn.ralvitor.ecalendar.update.UpdatePrefs;

import java.io.File;

/**
 * <h3>Android 版设置中心</h3>
 */
public class SettingsActivity extends EFragmentActivity implements
        View.OnClickListener {
    /**
     * Always this activity; held so the anonymous listeners and the handler can pass it as a
     * Context.
     */
    private Activity activity;
    private TextView statusBarText;
    private TextView calendarText;
    private TextView ringText;
    private TextView accountDataText;
    private TextView aboutUsText;
    private TextView weatherText;
    private LinearLayout rootLayout;
    private LinearLayout clearCacheLayout;
    private LinearLayout checkUpdateLayout;
    private ETIconButtonTextView backButton;
    /**
     * Shared by the update check (created on message 11) and cache clearing (created on message
     * 14); messages 10, 12, 13 and 15 close it.
     */
    private ProgressDialog progressDialog;
    private PackageInfo packageInfo;
    private UpdatePrefs updatePrefs;
    private TextView newVersionTagText;
    private TextView versionCodeText;
    /**
     * Written on the update-check thread before message 10 is sent, so showUpdateDialog reads the
     * latest result.
     */
    private UpdateInfo updateInfo;
    /**
     * True from onCreate until onDestroy; both result dialogs return early when it is false, so no
     * dialog opens after the activity is destroyed.
     */
    private boolean isActive = false;
    private LinearLayout logoutLayout;
    /**
     * Logout progress dialog: message 17 creates it, and messages 16 and 18 cancel it if it is
     * still showing.
     */
    private Dialog loadingDialog = null;

    private TextView timeManagerText;
    private RelativeLayout feedLayout;
    private TextView feedbackHotText;
    /**
     * An empty account from this object means nobody is logged in; the logout row, the
     * time-manager target and icon-cache deletion all depend on that.
     */
    private SyncSettings syncSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.settingsactivity);
        syncSettings = SyncSettings.getInstance(activity);
        isActive = true;
        initViews();
    }

    /**
     * Binds every row to this activity as one click listener, routed by view id in onClick, then
     * draws the version row and applies the title theme.
     */
    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.LinearLayout01);
        backButton = (ETIconButtonTextView) findViewById(R.id.button_back);
        statusBarText = (TextView) findViewById(R.id.text_setting_statusbar);
        calendarText = (TextView) findViewById(R.id.text_settings_calendar);
        ringText = (TextView) findViewById(R.id.text_settings_ring);
        weatherText = (TextView) findViewById(R.id.text_settings_weather);
        accountDataText = (TextView) findViewById(R.id.text_settings_account_data);
        aboutUsText = (TextView) findViewById(R.id.text_about_us);
        clearCacheLayout = (LinearLayout) findViewById(R.id.linearLayout_settings_clear_cache);
        checkUpdateLayout = (LinearLayout) findViewById(R.id.linearLayout_settings_checkUpdate);
        newVersionTagText = (TextView) findViewById(R.id.tv_more_isnewversion);
        versionCodeText = (TextView) findViewById(R.id.tv_more_isnewversion_code);

        backButton.setOnClickListener(this);
        statusBarText.setOnClickListener(this);
        calendarText.setOnClickListener(this);
        ringText.setOnClickListener(this);
        weatherText.setOnClickListener(this);
        accountDataText.setOnClickListener(this);
        aboutUsText.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_cover_story)).setOnClickListener(this);

        logoutLayout = (LinearLayout) findViewById(R.id.ll_logout);
        TextView logoutText = (TextView) findViewById(R.id.text_logout);
        UiUtils.applyStrokeStyle(logoutText, 2,
                getResources().getColor(R.color.color_e14d31),
                getResources().getColor(R.color.color_d44429));
        logoutText.setOnClickListener(this);

        updatePrefs = UpdatePrefs.getInstance(this);
        // If the lookup fails, packageInfo stays null; checkUpdate fetches it again before using
        // it.
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Runs after packageInfo is fetched, because the no-update branch reads
        // packageInfo.versionName.
        refreshVersionInfo();

        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);

        timeManagerText = (TextView) findViewById(R.id.tv_time_manager);
        timeManagerText.setOnClickListener(this);
        feedLayout = (RelativeLayout) findViewById(R.id.layout_feed);
        feedLayout.setOnClickListener(this);
        feedbackHotText = (TextView) findViewById(R.id.tv_feed_back_hot);
        // The feedback badge shows only while skinHelper's flag is set; tapping the feedback row
        // clears the flag.
        feedbackHotText.setVisibility(skinHelper.isFeedBackIconShow()?View.VISIBLE:View.GONE);
    }

    /**
     * A non-empty stored update code means a newer version was found earlier: show the "new" tag
     * and that version in red. Otherwise show the installed versionName in grey after the "current
     * version" text.
     */
    private void refreshVersionInfo() {
        String newVersion = updatePrefs.getUpdateCode();

        if (!TextUtils.isEmpty(newVersion)) {
            newVersionTagText.setVisibility(View.VISIBLE);
            versionCodeText.setTextColor(getResources().getColor(R.color.red));
            versionCodeText.setText(newVersion);
        } else {
            newVersionTagText.setVisibility(View.GONE);
            versionCodeText.setTextColor(getResources().getColor(R.color.color_999999));
            versionCodeText.setText(getResources().getString(R.string.visioncode_now)
                    + packageInfo.versionName);
        }
    }

    @Override
    public void onClick(View v) {
        // Most rows only start a sub-screen and log a click event; the update check, cache
        // clearing and logout go through their own methods and the handler.
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.text_setting_statusbar:
                Intent intent1 = new Intent(this, WeatherNotificationSettingActivity.class);
                startActivity(intent1);
                PeacockEventLogger.logEvent("click", -401, 15, 0, "", "");
                break;
            case R.id.text_settings_calendar:
                Intent i = new Intent(this, CalendarSettingActivity.class);
                startActivity(i);
                PeacockEventLogger.logEvent("click", -402, 15, 0, "", "");
                break;
            case R.id.text_settings_ring:
                startActivity(new Intent(this, RemindSettingActivity.class));
                PeacockEventLogger.logEvent("click", -403, 15, 0, "", "");
                break;
            case R.id.text_settings_weather:
                startActivity(new Intent(this, WeatherSettingActivity.class));
                PeacockEventLogger.logEvent("click", -404, 15, 0, "", "");
                break;
            case R.id.text_settings_account_data:
                startActivity(new Intent(this, AccountAndDataActivity.class));
                PeacockEventLogger.logEvent("click", -405, 15, 0, "", "");
                break;
            case R.id.tv_cover_story:
                startActivity(new Intent(this, CoverStoryActivity.class));
                PeacockEventLogger.logEvent("click", -407, 15, 0, "", "");
                break;
            case R.id.tv_time_manager:
                // An empty account sends the user to register/login; otherwise the user info
                // center opens.
                if (TextUtils.isEmpty(syncSettings.getAccount())) {
                    Intent i2 = new Intent(this, RegistAndLoginActivity.class);
                    startActivity(i2);
                } else {
                    Intent i3 = new Intent(getApplicationContext(),
                            UserInfoCenterActivity.class);
                    startActivity(i3);
                }
                break;
            case R.id.layout_feed:
                // The flag is cleared before leaving, so the badge stays hidden on later visits.
                skinHelper.setFeedBackIconShow(false);
                Intent helpIntent = new Intent(this, HelpActivity.class);
                startActivity(helpIntent);
                break;
            case R.id.linearLayout_settings_checkUpdate:
                // Without a network the check is not started at all, so no progress dialog
                // appears; only a toast is shown.
                if (!HttpRequestManager.isNetworkConnected(this)) {
                    UiUtils.showToast(this, getString(R.string.netException));
                    return;
                }
                checkUpdate(getApplicationContext());
                break;
            case R.id.linearLayout_settings_clear_cache:
                clearCache();
                PeacockEventLogger.logEvent("click", -406, 15, 0, "", "");
                break;
            case R.id.text_about_us:
                startActivity(new Intent(this, AboutActivity.class));
                PeacockEventLogger.logEvent("click", -409, 15, 0, "", "");
                break;
            case R.id.text_logout:
                // Nothing happens unless someone is logged in and a login type is stored. Only the
                // click event is logged in every case.
                if (!TextUtils.isEmpty(syncSettings.getAccount())) {
                    // The region holds the login type as a numeric string. Values 0 to 6 each
                    // append a matching provider phrase to the user's nickname; any other number
                    // appends nothing but still opens the dialog.
                    String typeText = syncSettings.getRegion();
                    if (!TextUtils.isEmpty(typeText)) {
                        String loginNote = AccountPreferences.getInstance(activity)
                                .getUserNick();
                        int type = Integer.valueOf(typeText);
                        switch (type) {
                            case 0:
                                loginNote += getResources().getString(
                                        R.string.loginNote_zhwnl);
                                break;
                            case 1:
                                loginNote += getResources().getString(
                                        R.string.loginNote_sina);
                                break;
                            case 2:
                                loginNote += getResources().getString(
                                        R.string.loginNote_qq);
                                break;
                            case 3:
                                loginNote += getResources().getString(
                                        R.string.loginNote_renren);
                                break;
                            case 4:
                                loginNote += getResources().getString(
                                        R.string.loginNote_baidu);
                                break;
                            case 5:
                                loginNote += getResources().getString(
                                        R.string.loginNote_weixin);
                                break;
                            case 6:
                                loginNote += getResources().getString(
                                        R.string.loginNote_xiaomi);
                                break;
                        }

                        // The type travels as msg.obj so the confirm button can clear the right
                        // third-party login; the note text travels in the message bundle.
                        Message msg=handler.obtainMessage(16, type);
                        msg.getData().putString("msg", loginNote);
                        handler.sendMessage(msg);
                    }
                }
                PeacockEventLogger.logEvent("click", -410, 15, 0, "", "");
                break;
        }
    }


    /**
     * Runs the update check on a new thread and reports to the handler: 10 newer version, 12 none,
     * 13 failure. Message 11 is sent first; the handler processes messages in order, so the
     * progress dialog exists before any result cancels it.
     */
    public void checkUpdate(Context context) {

        Thread t = new Thread() {
            public void run() {

                handler.sendEmptyMessage(11);

                // The check time is stored before the network call, so it is recorded even when
                // the check then fails.
                updatePrefs.setUpdateTime(System.currentTimeMillis());

                // 检测是否有新版本
                try {
                    PackageManager pManager = context.getPackageManager();

                    // Fetched again here because the fetch in initViews may have failed and left
                    // it null.
                    if (packageInfo == null) {
                        packageInfo = pManager.getPackageInfo(context.getPackageName(), 0);
                    }
                    UpdateChecker checker = new UpdateChecker();
                    checker.checkUpdate(context, packageInfo.packageName);
                    updateInfo = checker.getUpdateInfo();

                    // Version names are compared as integers after removing dots, e.g. "5.1.2"
                    // becomes 512. An empty or unparsable name leaves 0.
                    int localVersion = 0;
                    int serviceVersion = 0;
                    try {
                        localVersion = !TextUtils.isEmpty(packageInfo.versionName) ? Integer.parseInt(packageInfo.versionName
                                .trim().replaceAll("\\.", "")) : 0;
                    }catch (Exception e){}
                    try{
                        serviceVersion = !TextUtils.isEmpty(updateInfo.versionName) ? Integer.parseInt(updateInfo.versionName.trim()
                                .replaceAll("\\.", "")) : 0;
                    }catch (Exception e){}

                    // No update when the server versionCode is lower, or equal with the same name
                    // or a numeric name no higher than the local one. Example: both codes 50,
                    // local "5.1" (51) against server "5.0" (50) gives 51 >= 50, so there is no
                    // update; server "5.2" (52) would take the else branch.
                    if (updateInfo.versionCode < packageInfo.versionCode || (updateInfo.versionCode == packageInfo.versionCode && (TextUtils.equals(updateInfo.versionName,packageInfo.versionName) || localVersion >= serviceVersion))) {

                        // A server versionCode of 0 means no real version came back. resultCode
                        // 1000 is reported as "no new version", and anything else as a failed
                        // check.
                        if (updateInfo.versionCode == 0) {

                            if (updateInfo.resultCode == 1000) {

                                handler.sendEmptyMessage(12);
                            } else {

                                handler.sendEmptyMessage(13);
                            }

                        } else {

                            // The app is current: clear the stored newer-version state so
                            // refreshVersionInfo shows the installed version, and delete any
                            // previously downloaded APK.
                            updatePrefs.setNeedCheckUpdate(false);
                            updatePrefs.setUpdateCode("");
                            File file = new File(
                                    UpdatePrefs.getInstance(context)
                                            .getDownApkPath());
                            if (file.exists()) {
                                file.delete();
                            }

                            handler.sendEmptyMessage(12);
                        }

                    } else {
                        // updateFlag 1 stores needCheckUpdate as true. The server versionName is
                        // saved so refreshVersionInfo shows it in red.
                        updatePrefs.setNeedCheckUpdate(updateInfo.updateFlag == 1 ? true : false);
                        updatePrefs.setUpdateCode(updateInfo.versionName);

                        handler.sendEmptyMessage(10);
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();

                    // 当前应用程序信息不存在
                    handler.sendEmptyMessage(13);

                }

            }
        };

        t.start();
    }

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper; every dialog and view change from the worker threads in this class goes through
     * here.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10: // 检查到新版本
                    // Cancels the dialog created by message 11, then redraws the version row from
                    // the values checkUpdate just stored before opening the update dialog.
                    progressDialog.cancel();
                    refreshVersionInfo();
                    showUpdateDialog();
                    break;

                case 11: // 正在检查最新版本
                    progressDialog = new ProgressDialog(SettingsActivity.this);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage(getResources().getString(
                            R.string.settings_checking));
                    progressDialog.show();

                    break;

                case 12: // 未检查到版本
                    progressDialog.cancel();
                    refreshVersionInfo();
                    showCheckResultDialog(1);
                    break;

                case 13: // 检查失败
                    progressDialog.cancel();
                    showCheckResultDialog(2);
                    break;

                case 14:
                    // Clearing may be triggered again while the previous progress dialog is still
                    // showing; in that case no second dialog is created.
                    if (progressDialog != null && progressDialog.isShowing()) {

                    } else {
                        progressDialog = new ProgressDialog(SettingsActivity.this);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage(getResources().getString(
                                R.string.clearDataing));
                        progressDialog.show();
                    }
                    break;
                case 15:

                    UiUtils.showToast(SettingsActivity.this, getResources()
                            .getString(R.string.setting_clear_cache_tips));
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    break;

                case 16:

                    // The login type sent with msg.obj when the logout row was tapped.
                    final int type = (Integer) msg.obj;

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }

                    NoticeDialog dialog = new NoticeDialog(activity);
                    dialog.setTitleText(getResources().getString(R.string.warn));
                    dialog.setMessageText(msg.getData().getString("msg")
                            + getResources().getString(
                            R.string.manager_login_user_dialogMsg));

                    dialog.setPositiveButton(getResources().getString(
                            R.string.manager_continue), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Only the provider matching the login type has its stored login
                            // cleared; type 0 clears none before the common logout.
                            if (type == 2) {
                                QqAuth.getInstance(getApplicationContext()).clear();
                            } else if (type == 1) {
                                SinaAccount.getInstance(getApplicationContext()).clear();
                            } else if (type == 3) {
                                RenrenAuth.getInstance(getApplicationContext()).clear();
                            } else if (type == 4) {
                                BaiduAuth.getInstance(getApplicationContext()).clear();
                            } else if (type == 5) {
                                WeChatAccount.getInstance(getApplicationContext()).clear();
                            } else if (type == 6) {
                                XiaoMiAccount.getInstance(getApplicationContext()).clear();
                            }
                            logout();
                        }
                    });
                    dialog.setNegativeButton(getResources().getString(
                            R.string.btn_cancel), null);
                    dialog.show();

                    break;

                case 17:

                    // As with message 14, an already-showing loading dialog is reused rather than
                    // stacked.
                    if (loadingDialog != null && loadingDialog.isShowing()) {

                    } else {
                        loadingDialog = UiUtils.createLoadingDialog(activity, getResources().getString(
                                R.string.clearDataing), false);
                        loadingDialog.show();
                    }

                    break;
                case 18:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }

                    // Hides the logout row and broadcasts the user-info and data-cleared actions
                    // so other components refresh, then opens the login screen.
                    logoutLayout.setVisibility(View.GONE);
                    activity.sendBroadcast(new Intent(
                            "cn.ralvitor.ecalendar.play_CN_ETOUCH_USERINFO_CHANGED"));
                    activity.sendBroadcast(new Intent(
                            "cn.ralvitor.ecalendar.play_ACTION_SUISENT_ALARMWEATHER_SYNSUCCESS_OR_ClEARDATA"));

                    Intent intent = new Intent(activity, RegistAndLoginActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so older devices start the
                    // login screen without clearing the task.
                    if (Build.VERSION.SDK_INT > 10) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    intent.putExtra("isForcedLogin", true);
                    startActivity(intent);
                    // Posted on the default EventBus so subscribers elsewhere can react to the
                    // logout.
                    EventBus.getDefault().post(new LoggedOutEvent());
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Asks for confirmation, then deletes the cache directories on a worker thread, framed by
     * message 14 (progress) and message 15 (toast and dismiss).
     */
    private void clearCache() {
        NoticeDialog dialog = new NoticeDialog(this);
        dialog.setTitleText(getString(R.string.setting_clear_cache));
        dialog.setMessageText(getString(R.string.settings_clear_content));
        dialog.setPositiveButton(getString(R.string.btn_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(14);

                                FileHelper.deleteRecursively(AppPaths.TEMP_DIR);

                                FileHelper.deleteRecursively(AppPaths.RECORD_DIR);

                                FileHelper.deleteRecursively(AppPaths.DELAY_DIR);
                                // The icon directory is deleted only while an account is logged
                                // in; the other three directories are always deleted.
                                if (!TextUtils.isEmpty(syncSettings.getAccount())) {
                                    FileHelper.deleteRecursively(AppPaths.ICON_DIR);
                                }

                                handler.sendEmptyMessage(15);
                            }
                        }).start();
                    }
                });
        // Cancel only closes the dialog; the empty listener does nothing.
        dialog.setNegativeButton(getString(R.string.btn_cancel),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
        dialog.show();
    }

    /**
     * Runs the account logout on a worker thread; message 17 shows the loading dialog first and
     * message 18 finishes the redirect on the UI thread.
     */
    public void logout() {
        Thread t = new Thread() {
            @Override
            public void run() {
                handler.sendEmptyMessage(17);
                AccountHelper.logout(activity);

                activity.sendBroadcast(new Intent(
                        "cn.ralvitor.ecalendar.play_ACTION_SUISENT_ALARMWEATHER_SYNSUCCESS_OR_ClEARDATA"));
                // Called after the account is logged out, so the push alias refresh sees the
                // logged-out state.
                PushHelper.getInstance(getApplicationContext())
                        .refreshAliasIfDue();
                handler.sendEmptyMessage(18);
            }
        };
        t.start();
    }

    /**
     * Skipped when the activity is destroyed or no check result exists; otherwise the update
     * dialog is shown for updateInfo.
     */
    private void showUpdateDialog() {
        if (!isActive)
            return;

        if (updateInfo == null) {
            return;
        }
        new UpdateManager().showUpdateDialog(activity, updateInfo);

    }

    /**
     * Type 1 is "no new version" with a single OK button. Type 2 is "check failed" with a retry
     * button that runs checkUpdate again. Any exception from building or showing the dialog is
     * only printed.
     */
    private void showCheckResultDialog(final int type) {
        if (!isActive)
            return;

        try {
            UpdateDialog dialog = new UpdateDialog(this);
            dialog.setExitAppOnDismiss(false);
            dialog.setAutoDownload(false);
            if (type == 1) {
                dialog.setTitle(getResources().getString(R.string.settingsActivity_9));
                dialog.setMessage(getResources().getString(R.string.settingsActivity_7));
                dialog.setNegativeButton(getResources().getString(R.string.btn_ok),
                        null);
            } else if (type == 2) {
                dialog.setTitle(getResources().getString(R.string.notice));
                dialog.setMessage(getResources().getString(R.string.settingsActivity_8));
                dialog.setNegativeButton(
                        getResources().getString(R.string.settingsActivity_6),
                        null);
                dialog.setPositiveButton(
                        getResources().getString(R.string.settingsActivity_10),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The retry passes through checkUpdate again, so a new progress
                                // dialog is created by message 11.
                                checkUpdate(getApplicationContext());
                            }
                        });
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redoes theme and login-dependent state each time the screen returns, since settings or the
     * login may have changed in the sub-screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PeacockEventLogger.logEvent("page_view", -115, 15, 0, "", "");
        this.setTheme(rootLayout);
        if (MainActivity.needRefreshTheme) {
            UiUtils.applyTitleTheme(backButton, this);
            UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
        }

        // The logout row is visible only while an account is logged in.
        if (TextUtils.isEmpty(syncSettings.getAccount())) {
            logoutLayout.setVisibility(View.GONE);
        } else {
            logoutLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag stops showUpdateDialog and showCheckResultDialog from opening dialogs
        // when a background check finishes late.
        isActive = false;
    }

}
