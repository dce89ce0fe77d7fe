/*
 * Shows a share sheet pinned to the bottom of the screen. Its buttons send the content held in a
 * ShareState to numbered channel slots, and channel callbacks come back as handler messages. The
 * constructor puts this dialog's handler into the ShareState kept in a static field, builds the
 * views and sets every channel switch to 0. Callers then set content, switches and flags. show()
 * registers for EventBus events, binds one share object per slot from the switches, and sets the
 * link or login text. A click shares to a slot, logs statistics and dismisses the sheet. Channel
 * success can also submit a sign task that awards credits.
 */
package cn.ralvitor.ecalendar.tools.share;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.event.ReminderItem;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sign.SignManager;
import cn.ralvitor.ecalendar.sync.AccountPreferences;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SynService;
import cn.ralvitor.ecalendar.tools.share.channel.ClipboardShare;
import cn.ralvitor.ecalendar.tools.share.channel.LifeShare;
import cn.ralvitor.ecalendar.tools.share.channel.OtherAppShare;
import cn.ralvitor.ecalendar.tools.share.channel.QqFriendShare;
import cn.ralvitor.ecalendar.tools.share.channel.QqShare;
import cn.ralvitor.ecalendar.tools.share.channel.QqZoneShare;
import cn.ralvitor.ecalendar.tools.share.channel.ShareListener;
import cn.ralvitor.ecalendar.tools.share.channel.SmsShare;
import cn.ralvitor.ecalendar.tools.share.channel.WeChatShare;
import cn.ralvitor.ecalendar.tools.share.channel.WeiboShare;
import cn.ralvitor.ecalendar.tools.share.channel.WeixinMomentsShare;

import java.io.File;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享弹出对话框
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    private LinearLayout mainLayout;
    public LinearLayout copyLayout, wxFriendLayout, wxMomentsLayout, cancelLayout, weiboLayout, qqLayout, qzoneLayout,
            otherLayout, smsLifeLayout;
    private RelativeLayout rootLayout;
    private Context appContext;
    private Activity activity;
    private ImageView smsLifeIcon;
    private TextView smsLifeText;
    public TextView fetchShareText;
    /**
     * Static, so every dialog uses whichever instance ShareState.getInstance returned to the most
     * recent constructor.
     */
    public static ShareState shareState;
    public Button loginButton;
    /**
     * Switch values keyed by channel name. For wx, pyq, qq and qq_zone the value picks which share
     * class bindShareChannels creates. For sms and cpty_2_clip, a value of 1 makes the button show
     * a not-supported toast instead of sharing.
     */
    private Hashtable<String, Integer> shareSwitches;
    /**
     * Created by message 3 and hidden by message 4.
     */
    private Dialog progressDialog = null;
    public static String sharePath;
    /**
     * -1 means plain content with no reminder. Any other value is a reminder id: onEvent uses it
     * to look up the sid, prepareShow starts the sync service for it, and refreshUi may ask for
     * login.
     */
    private int shareType = -1;
    /**
     * Makes EventBus register and unregister run at most once per show/dismiss cycle, however
     * often show or dismiss are called.
     */
    private boolean eventRegistered = false;
    private boolean signEnabled = false;
    /**
     * Set true only by taps on WeChat, Moments, Weibo, QQ or Qzone. requestSignCredit needs it, so
     * copy, other-app, SMS and life-circle shares never submit the sign task.
     */
    private boolean shareClicked = false;
    /**
     * Read by both bindShareChannels and refreshUi, so it must be set before show to take effect.
     */
    private boolean lifeCircleMode = false;
    private String sourceType;
    /**
     * Empty means no detail statistics are sent on a tap.
     */
    private String detailId = "";
    private String sourceId;
    /**
     * statsKey and statsValue reach ShareState.setStats only in the WeChat, Moments and Weibo
     * branches of onClick.
     */
    private String statsKey = "";
    private String statsValue = "";
    /**
     * Empty means onClick logs no PeacockEventLogger event.
     */
    private String shareEventType = "";
    private ShareStateListener shareListener = null;
    private final int maxRetry = 12;
    private int shareContentId;
    private int shareModule;
    private SignManager signManager;

    /**
     * Uses the looper of the thread that constructs the dialog. Codes: 0 success, 1 channel
     * success, 2 failure, 3 show progress, 4 hide progress, 6 and 8 fixed toasts, 10 toast of the
     * "msg" string, 11 credits toast, 12 plain success toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (shareListener != null) {
                        shareListener.onShareSuccess();
                    }
                    break;
                // On channel success the listener's onShareStart is called. requestSignCredit then
                // picks between the credits toast (11) and the plain success toast (12).
                case 1:
                    if (shareListener != null) {
                        shareListener.onShareStart();
                    }
                    requestSignCredit();
                    break;
                case 2:
                    UiUtils.showToast(activity, appContext.getResources().getString(R.string.share_fail));
                    if (shareListener != null) {
                        shareListener.onShareFailed();
                    }
                    break;
                case 6:
                    Toast.makeText(appContext, appContext.getResources().getString(R.string.more_share_23),
                            Toast.LENGTH_SHORT).show();
                    break;
                // There is no break, so after the no-app toast this also runs case 10. That case
                // shows nothing more when the message carries no "msg" string.
                case 8:
                    UiUtils.showToast(appContext, R.string.no_app_can_use);
                case 10:
                    String msgTxt = msg.getData().getString("msg");
                    if (!TextUtils.isEmpty(msgTxt)) {
                        UiUtils.showToast(activity, msgTxt);
                    }
                    break;
                case 3:
                    progressDialog = UiUtils.showProgressDialog(activity, appContext.getResources().getString(R.string.share_now), true);
                    progressDialog.setCanceledOnTouchOutside(true);
                    // Cancelling stops the running share and drops the activity reference held by
                    // shareState.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (shareState != null) {
                                UiUtils.log("share progress cancel");
                                shareState.cancelShare();
                                shareState.activity = null;
                            }
                        }
                    });
                    // The progress dialog is always created, but it is shown only while the
                    // activity is alive and the sheet itself is still showing.
                    if (!activity.isFinishing() && ShareDialog.this.isShowing()) {
                        progressDialog.show();
                    }
                    break;
                case 4:
                    // If the sheet has already been dismissed, the progress dialog is left as it
                    // is.
                    if (progressDialog != null && progressDialog.isShowing() && ShareDialog.this.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                case 11:
                    // obj is the task name and arg1 the credit count. For example, obj "X" and
                    // arg1 5 show "X", then the task-complete text, then "5", then the coins text.
                    UiUtils.showToast(activity, msg.obj + activity.getString(R.string.sign_task_complete)
                            + msg.arg1 + activity.getString(R.string.sign_coins));
                    break;
                case 12:
                    UiUtils.showToast(activity, appContext.getResources().getString(R.string.share_success));
                    break;
            }
        }
    };

    public ShareDialog(final Activity context) {
        super(context, R.style.Theme_Translucent);
        appContext = context.getApplicationContext();
        activity = context;
        setContentView(R.layout.share_popwindow);
        // Creates the temporary directory, with its parents, when it does not exist yet.
        File file = new File(AppPaths.TEMP_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        shareState = ShareState.getInstance(context);
        // Clears the switches held in the shared state, then replaces any handler already stored
        // there with this dialog's handler.
        shareState.switches.clear();
        shareState.handler = handler;
        shareType = -1;
        initViews();
        initSwitches();
        signManager = SignManager.getInstance(context);
    }

    /**
     * 是否用于社区，分享到社区
     */
    public void setLifeCircleMode(boolean lifeCircleMode) {
        // Also moves SMS from slot 8 to slot 9 in bindShareChannels, which leaves slot 8 for
        // LifeShare.
        this.lifeCircleMode = lifeCircleMode;
    }

    public void setSource(String sourceType, String sourceId) {
        this.sourceType = sourceType;
        this.sourceId = sourceId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public void markStatsPrimary() {
        shareState.statsPrimary = true;
    }

    public void markStatsSecondary() {
        shareState.statsSecondary = true;
    }

    /**
     * Sets wx, pyq, qq and qq_zone to 1, which selects WeChatShare or QqShare in
     * bindShareChannels. It also enables weibo and life_circle and marks the clipboard as
     * supported; sms keeps its current value. Channels are bound in show, so this must be called
     * before show.
     */
    public void enableAllChannels() {
        if (shareSwitches != null) {
            shareSwitches.put("wx", 1);
            shareSwitches.put("pyq", 1);
            shareSwitches.put("qq", 1);
            shareSwitches.put("qq_zone", 1);
            shareSwitches.put("weibo", 1);
            shareSwitches.put("life_circle", 1);
            shareSwitches.put("cpty_2_clip", 0);
        }
    }

    public void setSignEnabled(boolean signEnabled) {
        this.signEnabled = signEnabled;
    }

    public void setStatsKeyValue(String key, String value) {
        statsKey = key;
        statsValue = value;
    }

    public void setShareEventParams(String eventType, int contentId, int module) {
        shareEventType = eventType;
        shareContentId = contentId;
        shareModule = module;
    }

    /**
     * Every key starts at 0, so the unboxing reads in bindShareChannels and onClick always find a
     * value.
     */
    private void initSwitches() {
        if (shareSwitches == null) {
            shareSwitches = new Hashtable<>();
        }
        shareSwitches.put("wx", 0);
        shareSwitches.put("pyq", 0);
        shareSwitches.put("qq", 0);
        shareSwitches.put("qq_zone", 0);
        shareSwitches.put("weibo", 0);
        shareSwitches.put("life_circle", 0);
        shareSwitches.put("sms", 0);
        shareSwitches.put("cpty_2_clip", 0);
    }

    /**
     * Null or empty input changes nothing. Only the seven listed keys are copied, and cpty_2_clip
     * is never taken from the argument. For example, {"wx":2} changes only wx, and the next
     * binding puts WeixinMomentsShare(2, ...) in slot 1.
     */
    public void updateSwitches(Hashtable<String, Integer> switches) {
        if (switches == null || switches.size() == 0) {
            return;
        }
        if (switches.containsKey("wx")) {
            shareSwitches.put("wx", switches.get("wx"));
        }
        if (switches.containsKey("pyq")) {
            shareSwitches.put("pyq", switches.get("pyq"));
        }
        if (switches.containsKey("qq")) {
            shareSwitches.put("qq", switches.get("qq"));
        }
        if (switches.containsKey("qq_zone")) {
            shareSwitches.put("qq_zone", switches.get("qq_zone"));
        }
        if (switches.containsKey("weibo")) {
            shareSwitches.put("weibo", switches.get("weibo"));
        }
        if (switches.containsKey("life_circle")) {
            shareSwitches.put("life_circle", switches.get("life_circle"));
        }
        if (switches.containsKey("sms")) {
            shareSwitches.put("sms", switches.get("sms"));
        }
    }

    /**
     * 设置Dialog样式，底部显示
     */
    public void setupWindow() {
        // show calls this after super.show. Bottom gravity combined with y set to the full display
        // height keeps the sheet at the bottom edge.
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.y = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        attrs.gravity = Gravity.BOTTOM;
        window.setAttributes(attrs);
    }

    /**
     * 设置提醒对象shareType返回id
     *
     * @param shareType int
     */
    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    /**
     * EventBus delivers this only between prepareShow and dismiss. For a type-1 item with no link
     * yet, it looks up the sid using shareType as the id and then refreshes the text. shareType is
     * reset to -1 after every type-1 event, so later refreshUi calls treat the content as
     * non-reminder.
     */
    public void onEvent(ReminderItem reminderItem) {
        if (reminderItem.type == 1) {
            if (TextUtils.isEmpty(shareState.sid) & TextUtils.isEmpty(shareState.contentUrl)) {
                shareState.sid = CalendarDatabase.getInstance(activity).getSidById(shareType);
                refreshUi();
            }
            shareType = -1;
        }
    }

    /**
     * The root and main layouts also call onClick, and onClick ends with dismiss, so a tap on
     * either closes the sheet. The login button gets its listener only in refreshUi.
     */
    private void initViews() {
        mainLayout = (LinearLayout) findViewById(R.id.layout_main);
        copyLayout = (LinearLayout) findViewById(R.id.ll_copy2clip);
        wxFriendLayout = (LinearLayout) findViewById(R.id.ll_wxpy);
        wxMomentsLayout = (LinearLayout) findViewById(R.id.ll_wx_pyq);
        cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
        weiboLayout = (LinearLayout) findViewById(R.id.ll_sina);
        qqLayout = (LinearLayout) findViewById(R.id.ll_qq);
        qzoneLayout = (LinearLayout) findViewById(R.id.ll_qzone);
        otherLayout = (LinearLayout) findViewById(R.id.ll_other);
        smsLifeLayout = (LinearLayout) findViewById(R.id.ll_sms_life);

        copyLayout.setOnClickListener(this);
        wxFriendLayout.setOnClickListener(this);
        wxMomentsLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
        qzoneLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        smsLifeLayout.setOnClickListener(this);

        smsLifeIcon = (ImageView) findViewById(R.id.iv_sms_life);
        smsLifeText = (TextView) findViewById(R.id.tv_sms_life);

        rootLayout = (RelativeLayout) findViewById(R.id.linearLayout_root);
        rootLayout.setOnClickListener(this);

        loginButton = (Button) findViewById(R.id.btn_login);
        fetchShareText = (TextView) findViewById(R.id.tv_fetch_share_share);
    }

    /**
     * 调整Ui
     */
    private void refreshUi() {
        // A link counts as present when either contentUrl or sid is set; then no login is needed.
        if (!TextUtils.isEmpty(shareState.contentUrl) || !TextUtils.isEmpty(shareState.sid)) {
            fetchShareText.setText(R.string.fetch_url_success);
            loginButton.setVisibility(View.GONE);
        } else {
            // 直接分享非提醒，不需登录
            if (shareType == -1) {
                fetchShareText.setText(R.string.fetch_url_success);
                loginButton.setVisibility(View.GONE);
            } else {
                // 已登陆账户，显示正在获取，不显示登录按钮
                if (!TextUtils.isEmpty(AccountPreferences.getInstance(appContext).getUserUid())) {
                    fetchShareText.setText(R.string.fetch_url_ing);
                    loginButton.setVisibility(View.GONE);
                } else {
                    // 未登陆账户，显示登录，跳转
                    fetchShareText.setText(R.string.can_not_get_shareurl);
                    loginButton.setVisibility(View.VISIBLE);
                    // Opens the login screen and closes the sheet. The reminder link must be
                    // fetched again after login.
                    loginButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            activity.startActivity(new Intent(activity, RegistAndLoginActivity.class));
                            dismiss();
                        }
                    });
                }
            }
        }

        // In life-circle mode the fourth button becomes the life-circle post button instead of
        // SMS.
        if (lifeCircleMode) {
            smsLifeIcon.setImageResource(R.drawable.main_add_post);
            smsLifeText.setText(activity.getString(R.string.tool_life));
        } else {
            smsLifeIcon.setImageResource(R.drawable.icon_information);
            smsLifeText.setText(activity.getString(R.string.duanxin));
        }
    }

    @Override
    public void show() {
        // prepareShow runs even when the activity is finishing, because it checks that case
        // itself. The window is styled only after super.show.
        prepareShow();
        if (!activity.isFinishing()) {
            super.show();
            setupWindow();
            setCanceledOnTouchOutside(true);
        }
    }

    public void prepareShow() {
        if (!eventRegistered) {
            EventBus.getDefault().register(this);
            eventRegistered = true;
        }
        // Link fetching through the sync service starts only for a reminder (shareType not -1)
        // that has no link yet.
        if (TextUtils.isEmpty(shareState.contentUrl) && TextUtils.isEmpty(shareState.sid)) {
            if (shareType != -1) {
                //如果需要分享提醒,则启动链接获取流程
                SynService.startIfNeeded(appContext);
            }
        }
        // Channels are rebound on every show, so switch or mode changes made between shows take
        // effect.
        if (!activity.isFinishing()) {
            shareState.activity = activity;
            bindShareChannels();
            refreshUi();
        }
    }

    public void dismiss() {
        // Unregistering first stops ReminderItem events from reaching a closed sheet.
        // super.dismiss runs only while showing, so a second call does nothing more.
        unregisterEventBus();
        if (isShowing()) {
            super.dismiss();
        }
    }

    public void unregisterEventBus() {
        if (eventRegistered) {
            EventBus.getDefault().unregister(this);
            eventRegistered = false;
        }
    }

    /**
     * Clears earlier content before setting the new content. The four values go to setContent in
     * the order title, body, image, link.
     */
    public void shareText(String title, String body, String imagePath, String legacyTitle) {
        shareState.resetContent();
        shareState.setContent(title, body, imagePath, legacyTitle);
    }

    /**
     * Clears what an earlier share left in the shared state.
     */
    public void resetShareState() {
        shareState.resetContent();
    }

    public void shareWithType(String title, String body, int sourceType, String imagePath) {
        shareState.resetContent();
        // The last argument, named imagePath, is the share link that every caller passes (a URL
        // or ""), so it goes to the link slot that shareText fills with legacyTitle, and the image
        // slot stays empty; sourceType is the caller's share icon, a drawable id.
        shareState.setContent(title, body, "", imagePath);
        shareState.sourceType = sourceType;
    }

    /**
     * @param url String
     */
    public void setShareLink(String url) {
        // A non-empty link makes prepareShow skip the sync start and makes refreshUi hide the
        // login button.
        shareState.contentUrl = url;
    }

    public void setImagePath(String imagePath) {
        shareState.setImagePath(imagePath);
    }

    @Deprecated
    public void setLegacyTitle(String legacyTitle) {
        // Writes the same field as setShareLink.
        shareState.contentUrl = legacyTitle;
    }

    /**
     * 设置分享内容
     *
     * @param shareTitle String
     */
    public void setShareDescription(String shareTitle) {
        shareState.oneMsg = shareTitle;
    }

    /**
     * @param title 分享标题
     */
    @Deprecated
    public void setTitle(CharSequence title) {
        // Overrides Dialog.setTitle, so it stores the share title instead of setting a window
        // title. Appending "" turns a null title into "null".
        shareState.contentTitle = title + "";
    }

    /**
     * 设置分享标题
     *
     * @param title 分享标题
     */
    public void setShareTitle(String title) {
        shareState.contentTitle = title;
    }

    /**
     * 绑定分享渠道
     */
    public void bindShareChannels() {
        // Used for QQ, Qzone and Weibo. Start shows progress. Success hides progress and posts 1.
        // A result hides progress and posts 0 for status 0, otherwise 2.
        ShareListener normalListener = new ShareListener() {
            @Override
            public void onStart() {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onSuccess() {
                handler.sendEmptyMessage(4);
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResult(int status, String msg) {
                handler.sendEmptyMessage(4);
                if (status == 0) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        };
        // Used for the WeChat slots. Start shows no progress. A result shows its message text
        // through code 10 instead of posting 0 or 2, so these shares never reach onShareSuccess or
        // onShareFailed.
        ShareListener msgListener = new ShareListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                handler.sendEmptyMessage(4);
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResult(int status, String msg) {
                // getData creates the message's Bundle when it has none, so putString has a
                // target.
                Message msgObj = handler.obtainMessage(10);
                msgObj.getData().putString("msg", msg);
                handler.sendMessage(msgObj);
            }
        };
        // Slot 1 mapping: 2 gives WeixinMomentsShare(2), 1 gives WeChatShare(0), 0 gives
        // WeixinMomentsShare(0). Any other value binds nothing here.
        int wxType = shareSwitches.get("wx");
        if (wxType == 2) {
            shareState.putChannel(1, new WeixinMomentsShare(2, shareState, wxType).setListener(msgListener));
        } else if (wxType == 1) {
            shareState.putChannel(1, new WeChatShare(0, shareState, wxType).setListener(msgListener));
        } else if (wxType == 0) {
            shareState.putChannel(1, new WeixinMomentsShare(0, shareState, wxType).setListener(msgListener));
        }
        // Slot 2: 1 gives WeChatShare(1), 0 gives WeixinMomentsShare(1), and other values bind
        // nothing.
        int pyqType = shareSwitches.get("pyq");
        if (pyqType == 1) {
            shareState.putChannel(2, new WeChatShare(1, shareState, pyqType).setListener(msgListener));
        } else if (pyqType == 0) {
            shareState.putChannel(2, new WeixinMomentsShare(1, shareState, pyqType).setListener(msgListener));
        }
        // Slot 4: 1 gives QqShare(0), 0 gives QqFriendShare, and other values bind nothing.
        int qqType = shareSwitches.get("qq");
        if (qqType == 1) {
            shareState.putChannel(4, new QqShare(0, shareState, qqType).setListener(normalListener));
        } else if (qqType == 0) {
            shareState.putChannel(4, new QqFriendShare(shareState, qqType).setListener(normalListener));
        }
        // Slot 5: 1 gives QqShare(1), 0 gives QqZoneShare, and other values bind nothing.
        int qzoneType = shareSwitches.get("qq_zone");
        if (qzoneType == 1) {
            shareState.putChannel(5, new QqShare(1, shareState, qzoneType).setListener(normalListener));
        } else if (qzoneType == 0) {
            shareState.putChannel(5, new QqZoneShare(shareState, qzoneType).setListener(normalListener));
        }

        // LifeShare goes into slot 8 only when its switch is 1 and life-circle mode is on. It gets
        // no listener, so it posts no progress or result messages.
        int circleType = shareSwitches.get("life_circle");
        if (circleType == 1 && lifeCircleMode) {
            shareState.putChannel(8, new LifeShare(shareState));
        }

        int weiboType = shareSwitches.get("weibo");
        // Weibo is bound whatever its switch value; the value is passed into WeiboShare.
        shareState.putChannel(3, new WeiboShare(shareState, weiboType).setListener(normalListener));

        shareState.putChannel(6, new ClipboardShare(shareState));

        shareState.putChannel(7, new OtherAppShare(shareState));

        // onClick only ever shares to slot 8, so in life-circle mode the SMS channel in slot 9 is
        // bound but never reached from this sheet.
        if (!lifeCircleMode) {
            shareState.putChannel(8, new SmsShare(shareState));
        } else {
            shareState.putChannel(9, new SmsShare(shareState));
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Each branch shares to one slot and sends statistics. The sheet is dismissed after every
        // click, including cancel and background taps.
        if (v == wxFriendLayout) {
            shareClicked = true;
            ShareState.setStats(statsKey, statsValue);
            shareState.shareTo(1);
            if (!TextUtils.isEmpty(detailId)) {
                StatisticsHelper.trackEventWithSuffix(appContext, "detail", detailId,
                        "Sharewx");
            }
            if (!TextUtils.isEmpty(sourceType) && sourceType.equals("home")) {
                StatisticsHelper.trackHome(appContext, sourceId, "Sharewx");
            }
            if (!TextUtils.isEmpty(shareEventType)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("share_to", "weixin");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PeacockEventLogger.logEvent(shareEventType, shareContentId, shareModule, 0, "", jsonObject + "");
            }
        } else if (v == wxMomentsLayout) {
            shareClicked = true;
            ShareState.setStats(statsKey, statsValue);
            shareState.shareTo(2);
            if (!TextUtils.isEmpty(detailId)) {
                StatisticsHelper.trackEventWithSuffix(appContext, "detail", detailId,
                        "Sharepyq");
            }
            if (!TextUtils.isEmpty(sourceType) && sourceType.equals("home")) {
                StatisticsHelper.trackHome(appContext, sourceId, "Sharepyq");
            }

            if (!TextUtils.isEmpty(shareEventType)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("share_to", "weixin_moments");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PeacockEventLogger.logEvent(shareEventType, shareContentId, shareModule, 0, "", jsonObject + "");
            }

        } else if (v == weiboLayout) {
            // When Weibo is missing, this returns before sharing and before dismiss, so the sheet
            // stays open.
            if (!UiUtils.isAppInstalled(activity, "com.sina.weibo")) {
                UiUtils.showToast(activity, R.string.weibo_not_installed);
                return;
            }
            shareClicked = true;
            ShareState.setStats(statsKey, statsValue);
            shareState.shareTo(3);
            if (!TextUtils.isEmpty(detailId)) {
                StatisticsHelper.trackEventWithSuffix(appContext, "detail", detailId,
                        "Sharewb");
            }
            if (!TextUtils.isEmpty(sourceType) && sourceType.equals("home")) {
                StatisticsHelper.trackHome(appContext, sourceId, "Sharewb");
            }

            if (!TextUtils.isEmpty(shareEventType)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("share_to", "weibo");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PeacockEventLogger.logEvent(shareEventType, shareContentId, shareModule, 0, "", jsonObject + "");
            }

        } else if (v == qqLayout) {
            shareClicked = true;
            shareState.shareTo(4);
            if (!TextUtils.isEmpty(detailId)) {
                StatisticsHelper.trackEventWithSuffix(appContext, "detail", detailId,
                        "Shareqqf");
            }
            if (!TextUtils.isEmpty(sourceType) && sourceType.equals("home")) {
                StatisticsHelper.trackHome(appContext, sourceId, "Shareqqf");
            }

            if (!TextUtils.isEmpty(shareEventType)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("share_to", "QQ_friend");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PeacockEventLogger.logEvent(shareEventType, shareContentId, shareModule, 0, "", jsonObject + "");
            }

        } else if (v == qzoneLayout) {
            shareClicked = true;
            shareState.shareTo(5);
            if (!TextUtils.isEmpty(detailId)) {
                StatisticsHelper.trackEventWithSuffix(appContext, "detail", detailId,
                        "Shareqqz");
            }
            if (!TextUtils.isEmpty(sourceType) && sourceType.equals("home")) {
                StatisticsHelper.trackHome(appContext, sourceId, "Shareqqz");
            }

            if (!TextUtils.isEmpty(shareEventType)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("share_to", "QQ_zone");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PeacockEventLogger.logEvent(shareEventType, shareContentId, shareModule, 0, "", jsonObject + "");
            }

        } else if (v == copyLayout) {
            // For the clipboard, a value of 1 means unsupported and only a toast is shown. The
            // share event is logged in both cases.
            shareClicked = false;
            int type = shareSwitches.get("cpty_2_clip");
            if (type == 1) {
                UiUtils.showToast(appContext, R.string.share_not_support);
            } else {
                shareState.shareTo(6);
            }

            if (!TextUtils.isEmpty(shareEventType)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("share_to", "link");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PeacockEventLogger.logEvent(shareEventType, shareContentId, shareModule, 0, "", jsonObject + "");
            }

        } else if (v == otherLayout) {
            shareClicked = false;
            shareState.shareTo(7);

            if (!TextUtils.isEmpty(shareEventType)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("share_to", "other");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PeacockEventLogger.logEvent(shareEventType, shareContentId, shareModule, 0, "", jsonObject + "");
            }

        } else if (v == smsLifeLayout) {
            shareClicked = false;
            // In life-circle mode, slot 8 holds LifeShare only when life_circle is 1, which
            // matches the check here; no share event is logged in this mode. Otherwise, sms 1
            // shows a toast and any other value shares to slot 8, which holds SmsShare.
            if (lifeCircleMode) {
                int type = shareSwitches.get("life_circle");
                if (type == 1) {
                    shareState.shareTo(8);
                } else {
                    UiUtils.showToast(appContext, R.string.share_not_support);
                }
            } else {
                int type = shareSwitches.get("sms");
                if (type == 1) {
                    UiUtils.showToast(appContext, R.string.share_not_support);
                } else {
                    shareState.shareTo(8);
                }

                if (!TextUtils.isEmpty(shareEventType)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("share_to", "message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PeacockEventLogger.logEvent(shareEventType, shareContentId, shareModule, 0, "", jsonObject + "");
                }
            }
        }
        dismiss();
    }

    /**
     * onShareStart is called on message 1 (channel success), onShareSuccess on 0 and onShareFailed
     * on 2. The last two come only from the QQ, Qzone and Weibo listener.
     */
    public interface ShareStateListener {
        void onShareStart();

        void onShareSuccess();

        void onShareFailed();
    }

    public void setShareStateListener(ShareStateListener shareStateListener) {
        shareListener = shareStateListener;
    }

    public void dismissProgress() {
        // Hides the progress dialog only if the sheet is still showing.
        handler.sendEmptyMessage(4);
    }

    /**
     * Runs on message 1. Without a share tap, sign enabled and an available task, only the success
     * toast appears. Example: a reply {"status":1000,"data":{"credits":5,"task_name":"X"}} posts
     * 11 with 5 and "X" and records the task with the current time.
     */
    private void requestSignCredit() {
        if (shareClicked && signEnabled && signManager.canDoTask("ZHWNL_SHARE")) {
            signManager.submitTask("ZHWNL_SHARE", new SignManager.TaskCallback() {
                @Override
                public void onTaskResult(String result, boolean succeed) {
                    if (succeed) {
                        try {
                            JSONObject json = new JSONObject(result);
                            JSONObject data = json.optJSONObject("data");
                            // A reply without a data object shows no toast at all. The status
                            // check below still runs.
                            if (data != null) {
                                int credits = data.optInt("credits");
                                String taskName = data.optString("task_name");
                                if (credits > 0) {
                                    // arg1 and arg2 both carry the credits; only arg1 is read by
                                    // the handler.
                                    handler.obtainMessage(11, credits, credits, taskName).sendToTarget();
                                } else {
                                    handler.sendEmptyMessage(12);//分享成功
                                }
                            }
                            // Status 1000 records completion whether or not credits were awarded.
                            // A JSON parse failure skips both the toast and the record.
                            if (json.optInt("status") == 1000) {
                                signManager.recordTask("ZHWNL_SHARE", System.currentTimeMillis());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {

                        handler.sendEmptyMessage(12);//分享成功
                    }
                }
            }, "");
        } else {
            handler.sendEmptyMessage(12);//分享成功
        }
    }

    public void setShareFlag(boolean shareFlag) {
        shareState.shareFlag = shareFlag;
    }

    public void setShareIndex(int index) {
        shareState.shareIndex = index;
    }
}
