/*
 * Shows a full-screen reminder over the lock screen for either a calendar event or a public
 * notice, chosen by the id and flag in the launching intent. onCreate broadcasts a close request
 * so another open reminder window for the same item can finish. It then loads the item on a
 * background thread through RemindController, which calls back into onRemindLoaded or
 * onRemindEmpty and later into onAdLoaded or onAdEmpty. A second thread picks a cover image and
 * posts it to the WeakHandler. Once the item is loaded, the activity posts a notification, starts
 * RingService unless it was opened from that notification, and fills the views. The user leaves by
 * sliding or tapping, which snoozes through AlarmManager, opens a detail screen, or just closes.
 */
package cn.ralvitor.ecalendar.remind;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.Item;
import cn.ralvitor.ecalendar.bean.RemindTime;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.SharedData;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;
import cn.ralvitor.ecalendar.service.RingService;
import cn.ralvitor.ecalendar.service.SnoozeNotifier;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.notebook.RecordsDetialsActivity;
import cn.ralvitor.ecalendar.tools.notice.FestivalDetailActivity;
import cn.ralvitor.ecalendar.tools.notice.festival.FestivalDetailWebActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.detail.PublicNoticeDetailActivity;
import cn.ralvitor.ecalendar.tools.todo.TodoEditActivity;
import cn.ralvitor.eloader.image.ETNetCustomView;
import cn.psea.sdk.PeacockManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmRemindActivity extends EFragmentActivity
    implements View.OnClickListener, HandlerUtils.MessageListener, RemindCallback {
    private TextView tipsView;
    private TextView titleView;
    private TextView timeView;
    private TextView remarkView;
    private ETNetworkCustomView coverView;
    /**
     * Registered in onRemindLoaded and unregistered in onDestroy only when non-null, so a reminder
     * that never loaded has nothing to unregister.
     */
    private CloseReceiver receiver;
    private TextView closeView;
    private TextView snoozeView;
    private TextView dateView;
    private LinearLayout alarmLayout;
    private ImageView closeImage;
    private RemindScrollView remindScrollView;
    private TextView countdownView;
    /**
     * Same object as this, set first in onCreate; used as the Context for intents, request codes
     * and dip conversions.
     */
    private Activity activity;

    /**
     * Id read from the "festvial_id" extra, -1 when absent. It is the CalendarEvent id or the
     * public notice parentId, depending on isPublicNotice.
     */
    private int festivalId = -1;
    /**
     * Null until onRemindLoaded runs for a non-public reminder, so the click, snap and snooze
     * paths check it before use.
     */
    private CalendarEvent alarmData = null;
    private Item publicNotice = null;
    /**
     * Snooze length in seconds, read from the "interval" key of the event data for subCatId 5001;
     * 0 means the 10-minute default. For example, 300 gives 300 / 60 = 5 minutes.
     */
    private int snoozeInterval = 0;
    private boolean isPublicNotice = false;
    /**
     * True when the reminder was reopened by tapping its own notification; in that case
     * showAlarmInfo and showPublicNotice neither post the notification again nor restart
     * RingService.
     */
    private boolean isFromNotification = false;
    /**
     * Set together with noticeBean by onAdLoaded; openDetail uses both to open the notice instead
     * of the festival page for subCatId 999 or 998.
     */
    private boolean hasNotice = false;
    private AdDex24Bean noticeBean;

    private RemindController dataLoader;

    /**
     * Written only by the image-load success callback in onAdLoaded.
     */
    private boolean coverLoaded = false;

    /**
     * True after MSG_STOP_ANIMATION has run. onScroll uses it to send only one stop message per
     * drag, and onResume uses it to decide whether to restart the bounce.
     */
    private boolean animationStopped = false;
    /**
     * Translates the slide gesture into actions: one snap position dismisses, another closes, and
     * the middle one restores the idle state.
     */
    RemindScrollView.ScrollListener scrollListener = new RemindScrollView.ScrollListener() {

        @Override
        public void onSnap(int position) {
            // Position -1 opens the detail screen through dismissAlarm. Position 1 only stops the
            // ring, cancels the notification and closes, with no snooze scheduled.
            if (position == -1) {
                dismissAlarm();
            } else if (position == 1) {
                stopRingSound("向下滑动关闭");
                cancelNotice();
                close();
            } else if (position == 0) {
                handler.sendEmptyMessageDelayed(MSG_START_ANIMATION, 10);
                if (!isPublicNotice && alarmData != null && (alarmData.subCatId == 999 || alarmData.subCatId == 998)) {
                    snoozeView.setVisibility(View.GONE);
                } else {
                    snoozeView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onScroll(float percent) {
            if (!animationStopped)
                handler.sendEmptyMessage(MSG_STOP_ANIMATION);
            if (snoozeView.getVisibility() == View.VISIBLE) {
                snoozeView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Message codes handled by handlerMessage; all are posted to the same handler, so they run one
     * at a time there.
     */
    private static final int MSG_AUTO_SNOOZE = 1001;
    private static final int MSG_STOP_ANIMATION = 1002;
    private static final int MSG_START_ANIMATION = 1003;
    private static final int MSG_COVER_UPDATE = 1004;

    /**
     * Background threads reach the views only through this handler, by posting MSG_COVER_UPDATE.
     */
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);

    /**
     * Set in onPause and cleared in onResume; MSG_START_ANIMATION is ignored while it is true, so
     * the bounce does not run in the background.
     */
    private boolean paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Window window = this.getWindow();
        // These flags let the reminder appear above the keyguard and wake the screen when the
        // activity is launched by an alarm.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        Bundle mBundle = getIntent().getExtras();
        try {
            if (mBundle != null) {
                isPublicNotice = mBundle.getBoolean("isPublicNotice", false);
                festivalId = mBundle.getInt("festvial_id", -1);
                // Every running instance registered for this action compares the id and type with
                // its own reminder and closes on a match. This instance only registers its
                // receiver in onRemindLoaded, so it does not close itself.
                Intent closeIntent = new Intent("Action_closeCurrentActivity");
                closeIntent.putExtra("noticeId", festivalId);
                closeIntent.putExtra("isPublicNotice", isPublicNotice);
                sendBroadcast(closeIntent);

                // The extra key is spelled "isFromNotifycation"; it must match the key written by
                // showNotification.
                isFromNotification = mBundle.getBoolean("isFromNotifycation", false);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Views must be bound before loadRemindInfo and the controller threads start, because
        // their results are applied to these views.
        setContentView(R.layout.activity_alarm_remind);
        initViews();
        loadRemindInfo();

        // The loader gets this activity as its RemindCallback, so the result comes back through
        // onRemindLoaded or onRemindEmpty. Which load runs depends on whether the id belongs to a
        // public notice or to an event.
        dataLoader = new RemindController(this, activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isPublicNotice) {
                    dataLoader.loadEvent(festivalId);
                } else {
                    dataLoader.loadRemind(festivalId);
                }
            }
        }).start();
    }

    /**
     * Binds the views and wires listeners. The cover starts with the default background until a
     * cover or notice image replaces it.
     */
    private void initViews() {
        setThemeAttr((RelativeLayout) findViewById(R.id.rl_root_2));
        remindScrollView = (RemindScrollView) findViewById(R.id.remind_scroll);
        remindScrollView.setScrollOnListener(scrollListener);

        alarmLayout = (LinearLayout) findViewById(R.id.ll_alarm_remind);
        titleView = (TextView) findViewById(R.id.text_title);
        timeView = (TextView) findViewById(R.id.text_time);
        remarkView = (TextView) findViewById(R.id.text_remark);
        snoozeView = (TextView) findViewById(R.id.text_snooze);
        snoozeView.setOnClickListener(this);
        coverView = (ETNetworkCustomView) findViewById(R.id.iv_cover);
        coverView.setImageResource(R.drawable.remind_default_bg);
        tipsView = (TextView) findViewById(R.id.text_tips);
        closeView = (TextView) findViewById(R.id.text_close);
        dateView = (TextView) findViewById(R.id.text_time_2);
        countdownView = (TextView) findViewById(R.id.text_Countdown);
        closeImage = (ImageView) findViewById(R.id.image_close);
        closeImage.setOnClickListener(this);

        UiUtils.applyTextShadow(countdownView, UiUtils.dipToPx(activity, 1), AppPaths.COLOR_ACCENT, AppPaths.COLOR_ACCENT);
    }

    /**
     * The isFinishing check drops messages that arrive after close, such as a delayed auto-snooze
     * or a cover posted by a slow background thread.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void handlerMessage(Message msg) {
        if (isFinishing()) {
            return;
        }
        switch (msg.what) {
            // Posted 60 seconds after an event with a non-zero interval is shown; it snoozes
            // without user action unless snoozeAlarm or dismissAlarm removed it first.
            case MSG_AUTO_SNOOZE:
                snoozeAlarm();
                break;
            case MSG_STOP_ANIMATION:
                // 停止动画
                alarmLayout.clearAnimation();
                animationStopped = true;
                break;
            case MSG_START_ANIMATION:
                if (!paused) {
                    MLog.d("alarmRemind-- " + "MSG_START_ANIMATION");
                    animationStopped = false;
                    startTranslateAnimation();
                }
                break;
            case MSG_COVER_UPDATE:
                // coverLoaded is set once the notice image has loaded, in onAdLoaded. After that,
                // the drop_screen cover from loadRemindInfo must not overwrite it, even if it
                // arrives later.
                if (!coverLoaded) {
                    AdDex24Bean ecadBean = (AdDex24Bean) msg.obj;
                    if (ecadBean != null) {
                        coverView.loadImage(ecadBean.banner, R.drawable.remind_default_bg);
                    }
                }
                break;
        }
    }

    /**
     * Runs on its own thread. It reads the "drop_screen" JSON through PeacockManager and expands
     * each post into one entry per remind time, keeping only the first entry for any timeMillis.
     * The entries are sorted by time and the latest is posted to the handler as the cover.
     */
    private void loadRemindInfo() {
        final PeacockManager peacockManager =
            PeacockManager.getInstance(getApplicationContext(), AppPaths.EXIT_PAGE_DIR);

        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<AdDex24Bean> list = new ArrayList<>();
                ArrayList<Long> timeMStamps = new ArrayList<>();
                String peacockContent = peacockManager.getCommonADJSONData(ApplicationManager.appContext,
                    28,"drop_screen", false);
                ActionList actions = ActionList.parseList(peacockContent,
                        CalendarPreferences.getInstance(activity));

                if (actions != null && actions.items.size() > 0) {
                    // The cutoff is today at 23:59 with the current seconds, so posts starting
                    // later today still count. For example, at 08:00 a post starting at 20:00
                    // today is kept, while one starting tomorrow is skipped.
                    Calendar now = Calendar.getInstance();
                    now.set(Calendar.HOUR_OF_DAY, 23);
                    now.set(Calendar.MINUTE, 59);
                    for (int i = 0; i < actions.items.size(); i++) {
                        AdDex24Bean post = actions.items.get(i);
                        if (post.startTime <= now.getTimeInMillis()) {
                            ArrayList<RemindTime> remindTimes = UiUtils.getRemindTimes(post.startTime, post.stopTime);
                            // A post with several remind times is copied once per time; a single
                            // remind time reuses the post object itself.
                            if (remindTimes.size() > 1) {
                                for (int j = 0; j < remindTimes.size(); j++) {
                                    // Each remind time gets its own parsed copy of the post, so
                                    // every entry added here keeps its own shareInfo.
                                    AdDex24Bean copy = new AdDex24Bean();
                                    copy.parseJson(post.toJson());
                                    copy.shareInfo = remindTimes.get(j);
                                    // If two entries share a timeMillis, the one reached first
                                    // wins and later ones are skipped by continue, so the sort
                                    // never sees equal times from different posts.
                                    if (!timeMStamps.contains(copy.shareInfo.timeMillis)) {
                                        timeMStamps.add(copy.shareInfo.timeMillis);
                                    } else {
                                        continue;
                                    }

                                    // Insertion at the front does not matter for the result,
                                    // because the sort below fixes the order.
                                    list.add(0, copy);
                                }
                            } else {
                                post.shareInfo = remindTimes.get(0);
                                if (!timeMStamps.contains(post.shareInfo.timeMillis)) {
                                    timeMStamps.add(post.shareInfo.timeMillis);
                                } else {
                                    continue;
                                }

                                list.add(0, post);
                            }
                        }
                    }
                    if (list.size() > 0) {
                        // Ascending sort, so the last element has the latest remind time. With
                        // times 09:00, 12:00 and 18:00, the 18:00 entry becomes the cover.
                        Collections.sort(list, new TimeComparator());
                        AdDex24Bean remind = list.get(list.size() - 1);
                        // Hands the chosen entry to the UI thread; MSG_COVER_UPDATE ignores it if
                        // the notice image is already shown.
                        handler.obtainMessage(MSG_COVER_UPDATE, remind).sendToTarget();
                    }
                }
            }
        }).start();
    }

    /** 按时间先后顺序排序 **/
    class TimeComparator implements Comparator {

        /**
         * Raw Comparator; every element must be an AdDex24Bean or the cast throws.
         */
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByTime((AdDex24Bean) lhs, (AdDex24Bean) rhs);
        }

        /**
         * Orders by shareInfo.timeMillis ascending. If either side has no shareInfo, the method
         * returns 0 and the pair counts as equal.
         */
        public int compareByTime(AdDex24Bean lhs, AdDex24Bean rhs) {
            int bigger = 0;
            if (lhs.shareInfo != null && rhs.shareInfo != null) {
                if (lhs.shareInfo.timeMillis < rhs.shareInfo.timeMillis) {
                    bigger = -1;
                } else if (lhs.shareInfo.timeMillis > rhs.shareInfo.timeMillis) {
                    bigger = 1;
                }
            }
            return bigger;
        }

    }

    /**
     * Closes this reminder when another instance announces the same item. Events match on
     * alarmData.id and notices on publicNotice.parentId, so nothing matches before the item has
     * loaded.
     */
    class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("Action_closeCurrentActivity".equals(intent.getAction())) {
                int noticeId = intent.getIntExtra("noticeId", -1);
                boolean isPublic = intent.getBooleanExtra("isPublicNotice", false);
                if (!isPublic) {
                    if (alarmData != null && alarmData.id == noticeId) {
                        AlarmRemindActivity.this.close();
                    }
                } else {
                    if (publicNotice != null && publicNotice.parentId == noticeId) {
                        AlarmRemindActivity.this.close();
                    }
                }
            }
        }
    }

    /**
     * Stopping RingService ends the sound; the argument is only written to the log to show which
     * path stopped it.
     */
    private void stopRingSound(String where) {
        Intent intent = new Intent(this, RingService.class);
        stopService(intent);
        MLog.e("关闭提醒声音---->" + where);
    }

    /**
     * Moves the card up 10 dp over 500 ms and back, repeating without end, for one bob per second.
     * Clearing first keeps a restart from stacking a second animation on the layout.
     */
    private void startTranslateAnimation() {
        TranslateAnimation mAnimation =
            new TranslateAnimation(0f, 0f, 0f, -UiUtils.dipToPx(activity, 10f));
        mAnimation.setDuration(500);
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(Animation.REVERSE);

        alarmLayout.clearAnimation();
        alarmLayout.setAnimation(mAnimation);
        mAnimation.start();
    }

    /**
     * The countdown is recomputed on every resume because time has passed while paused. The bounce
     * restarts only if a pause or drag stopped it earlier.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        updateCountdown();
        if (animationStopped && handler != null) {
            handler.sendEmptyMessage(MSG_START_ANIMATION);
        }
        MLog.d("alarmRemind-- " + "onResume");
    }

    /**
     * Setting paused before posting the stop message means a start message still queued will be
     * ignored.
     */
    @Override
    protected void onPause() {
        paused = true;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_STOP_ANIMATION);
        }
        super.onPause();
        MLog.d("alarmRemind-- " + "onPause");
    }

    /**
     * The receiver exists only if onRemindLoaded ran.
     */
    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        MLog.d("alarmRemind-- " + "onDestroy");
        super.onDestroy();
    }

    /**
     * The close image and the snooze text are the only views given this listener in initViews.
     */
    @Override
    public void onClick(View v) {
        if (v == closeImage) {
            stopRingSound("点击关闭按钮");
            cancelNotice();
            close();
        } else if (v == snoozeView) {
            snoozeAlarm();
        }
    }

    @Override
    public boolean isUseGestureView() {
        return false;
    }

    /**
     * The back press is consumed on ACTION_DOWN, so the reminder can only be left by sliding,
     * tapping a control, or a close broadcast.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean openActivityPeacock() {
        return false;
    }

    /**
     * No notice is available: the tips line falls back to the app label, and the remark shows the
     * event note. updateRemarkView reads alarmData, so it must already be set.
     */
    @Override
    public void onAdEmpty() {
        hasNotice = false;
        tipsView.setText(getResources().getString(R.string.app_name3) + getResources().getString(R.string.notice_u));
        updateRemarkView();
    }

    /**
     * Shows the first of the comma-separated images as the cover and the advertiser name in the
     * tips line. The notice title goes in the remark, falling back to the event note when the
     * title is empty.
     */
    @Override
    public void onAdLoaded(final AdDex24Bean bean) {
        if (bean != null) {
            noticeBean = bean;
            hasNotice = true;
            if (!TextUtils.isEmpty(bean.images)) {
                String[] images = bean.images.split(",");
                if (images.length > 0) {
                    coverView.loadImage(images[0], R.drawable.remind_default_bg,
                        new ETNetCustomView.OnImageLoadListener() {

                            @Override
                            public void onLoadSuccess(ETNetCustomView view) {
                                // This flag marks that the notice image has
                                // loaded. It blocks later cover updates and logs a single view
                                // event.
                                coverLoaded = true;
                                PeacockEventLogger.logEvent("view", noticeBean.id, 6, noticeBean.isAnchor, "","");
                            }

                            @Override
                            public void onLoadFailed(ETNetCustomView view, String error) {

                            }
                        });
                }
            }

            if (!TextUtils.isEmpty(bean.advertiser)) {
                tipsView.setText(bean.advertiser + getResources().getString(R.string.notice_u));
            } else {
                tipsView.setText(getResources().getString(R.string.app_name3) + getResources().getString(R.string.notice_u));
            }
            if (!TextUtils.isEmpty(bean.title)) {
                remarkView.setVisibility(View.VISIBLE);
                remarkView.setText(bean.title);
            } else {
                updateRemarkView();
            }
        } else {
            hasNotice = false;
            tipsView.setText(getResources().getString(R.string.app_name3) + getResources().getString(R.string.notice_u));
        }
    }

    /**
     * Registers the close receiver only now that the id can be matched. It then casts the loaded
     * object by isPublicNotice, fills the views, and starts the bounce unless the activity is
     * paused.
     */
    @Override
    public void onRemindLoaded(Object remind) {
        receiver = new CloseReceiver();
        IntentFilter filter = new IntentFilter("Action_closeCurrentActivity");
        registerReceiver(receiver, filter);

        if (isPublicNotice) {
            publicNotice = (Item) remind;
            showPublicNotice();
        } else {
            alarmData = (CalendarEvent) remind;
            showAlarmInfo();
        }

        updateCountdown();
        if (!paused) {
            handler.sendEmptyMessage(MSG_START_ANIMATION);
        }
    }

    /**
     * Removes any pending auto-snooze so the alarm is not scheduled twice. It then sets a
     * broadcast alarm, shows a snooze notification and a toast with the next time, and closes.
     */
    public void snoozeAlarm() {
        if (handler != null) {
            handler.removeMessages(MSG_AUTO_SNOOZE);
        }
        stopRingSound("延迟5分钟导致铃声关闭");
        if (isPublicNotice) {
            if (publicNotice != null) {
                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                Intent intent = new Intent();
                intent.setAction("cn.ralvitor.ecalendar.play_ACTION_PUBLIC_NOTICE_SHOW");
                intent.putExtra("id", publicNotice.parentId);
                intent.putExtra("isDelay", true);
                // The request code is built from the parentId with type 2, the same one
                // cancelNotice and openDetail use for notices. FLAG_CANCEL_CURRENT replaces an
                // earlier snooze for the same notice.
                PendingIntent operation =
                    PendingIntent.getBroadcast(activity, UiUtils.buildRequestCode(activity, publicNotice.parentId, 2),
                        intent, PendingIntent.FLAG_CANCEL_CURRENT);

                // Seconds are zeroed before adding, so the alarm fires at the start of a minute.
                // For example, snoozing at 14:03:45 gives 14:13:00.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.SECOND, 0);
                c.add(Calendar.MINUTE, 10);
                UiUtils.setAlarm(am, 0, c.getTimeInMillis(), operation);
                // The notification text is the location if present, otherwise the note, otherwise
                // empty; showPublicNotice uses the same choice.
                String notification = "";
                if (!TextUtils.isEmpty(publicNotice.location)) {
                    notification = publicNotice.location;
                } else if (!TextUtils.isEmpty(publicNotice.note)) {
                    notification = publicNotice.note;
                }
                SnoozeNotifier.getInstance().showPublicNotification(this.getApplicationContext(), c.getTimeInMillis(),
                        publicNotice.parentId, notification);

                UiUtils.showToast(ApplicationManager.appContext,
                        ApplicationManager.appContext.getString(R.string.next_noticetime_is)
                                + UiUtils.formatDate(ApplicationManager.appContext, c.get(Calendar.YEAR),
                                        c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), true)
                                + UiUtils.formatTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
            }
        } else {
            if (alarmData != null) {
                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                Intent intent = new Intent();
                // subCatId 5001 events are re-raised through a different broadcast, which carries
                // the id under "alarmId" rather than "id".
                if (alarmData.subCatId == 5001) {
                    intent.setAction("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_GETNEEDREMINDID");
                    intent.putExtra("alarmId", alarmData.id);
                    intent.putExtra("isDelay", true);
                } else {
                    intent.setAction("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_ShowNotice");
                    intent.putExtra("id", alarmData.id);
                    intent.putExtra("isDelay", true);
                }
                PendingIntent operation = PendingIntent.getBroadcast(activity,
                    UiUtils.buildRequestCode(activity, alarmData.id, 1), intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

                Calendar c = Calendar.getInstance();
                c.set(Calendar.SECOND, 0);
                // The interval is in seconds and truncated to whole minutes. For example, 300
                // gives 5 minutes and 90 gives 1, while 0 falls back to 10 minutes.
                if (this.snoozeInterval != 0) {
                    c.add(Calendar.MINUTE, snoozeInterval / 60);
                } else {
                    c.add(Calendar.MINUTE, 10);
                }
                // For 5001 events the snooze time is also written into the stored record as
                // "snoozeAtTime".
                if (alarmData.subCatId == 5001) {
                    CalendarDatabase mgr = CalendarDatabase.getInstance(activity);
                    JSONObject otherData = new JSONObject();
                    try {
                        otherData.put("snoozeAtTime", c.getTimeInMillis());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mgr.updateOtherData(alarmData.id, otherData.toString());
                }
                UiUtils.setAlarm(am, 0, c.getTimeInMillis(), operation);
                SnoozeNotifier.getInstance().showSnoozeNotification(c.getTimeInMillis(), alarmData, this.getApplicationContext());
                UiUtils.showToast(ApplicationManager.appContext,
                        ApplicationManager.appContext.getString(R.string.next_noticetime_is)
                                + UiUtils.formatDate(ApplicationManager.appContext, c.get(Calendar.YEAR),
                                        c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), true)
                                + UiUtils.formatTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));

            }
        }
        close();
    }

    /**
     * Opens the matching detail screen before closing, so the new activity is launched while this
     * one is still running.
     */
    public void dismissAlarm() {
        if (handler != null) {
            handler.removeMessages(MSG_AUTO_SNOOZE);
        }
        stopRingSound("关闭提醒导致铃声关闭");
        openDetail();
        close();
    }

    /**
     * The item no longer exists: the activity shows a toast and closes without posting a
     * notification or starting the ring.
     */
    @Override
    public void onRemindEmpty() {
        UiUtils.showToast(ApplicationManager.appContext,
                ApplicationManager.appContext.getString(R.string.data_has_been_del));
        close();
    }

    /**
     * Chooses the screen to open for the loaded item and removes its notification. For a public
     * notice, itemTitle must parse as a long, because it is passed as the detail id.
     */
    private void openDetail() {
        if (isPublicNotice) {
            if (publicNotice != null) {
                SnoozeNotifier.getInstance().cancelNotification(this.getApplicationContext(), UiUtils.buildRequestCode(activity, publicNotice.parentId, 2));

                Intent mIntent = new Intent(activity, PublicNoticeDetailActivity.class);
                mIntent.putExtra("id", Long.parseLong(publicNotice.itemTitle));
                mIntent.putExtra("isComeRemind", true);
                mIntent.putExtra(ECalendar.fromClassNameKey, AlarmRemindActivity.class.getName() + "_ugc");
                activity.startActivity(mIntent);
            }
        } else if (alarmData != null) {
            // subCatId 5001 events open no screen, but their notification is still cancelled
            // below.
            if (alarmData.subCatId != 5001) {
                if (alarmData.subCatId == 999 || alarmData.subCatId == 998) {
                    // When a notice was loaded, it is opened first through ETADLayout. If openAd
                    // returns false, the festival web page opens instead; if it succeeds, a click
                    // event is logged.
                    if (hasNotice && noticeBean != null) {
                        ETADLayout adLayout = new ETADLayout(activity);
                        boolean ret = adLayout.openAd(noticeBean);
                        if (!ret) {
                            Intent mIntent = new Intent(activity, FestivalDetailWebActivity.class);
                            mIntent.putExtra("year", alarmData.syear);
                            mIntent.putExtra("month", alarmData.smonth);
                            mIntent.putExtra("date", alarmData.sdate);
                            mIntent.putExtra("dataId", alarmData.id);
                            mIntent.putExtra("isComeRemind", true);
                            mIntent.putExtra(ECalendar.fromClassNameKey,
                                AlarmRemindActivity.class.getName() + "_festival");
                            activity.startActivity(mIntent);
                        } else {
                            PeacockEventLogger.logEvent("click", noticeBean.id, 6, noticeBean.isAnchor, "","");
                        }
                    } else {
                        Intent mIntent = new Intent(activity, FestivalDetailWebActivity.class);
                        mIntent.putExtra("year", alarmData.syear);
                        mIntent.putExtra("month", alarmData.smonth);
                        mIntent.putExtra("date", alarmData.sdate);
                        mIntent.putExtra("dataId", alarmData.id);
                        mIntent.putExtra("isComeRemind", true);
                        mIntent.putExtra(ECalendar.fromClassNameKey,
                            AlarmRemindActivity.class.getName() + "_festival");
                        activity.startActivity(mIntent);
                    }
                } else if (alarmData.lineType == 2 && (alarmData.subCatId == 1003
                            || alarmData.subCatId == 1005 || alarmData.subCatId == 1004)) {
                    Intent mIntent = new Intent(activity, FestivalDetailActivity.class);
                    mIntent.putExtra("dataId", alarmData.id);
                    mIntent.putExtra("sub_catid", alarmData.subCatId);
                    mIntent.putExtra("isComeRemind", true);
                    mIntent.putExtra(ECalendar.fromClassNameKey, AlarmRemindActivity.class.getName() + "_ugc");
                    activity.startActivity(mIntent);
                } else if (alarmData.lineType == 4) {
                    Intent mIntent = new Intent(activity, TodoEditActivity.class);
                    mIntent.putExtra("id", alarmData.id);
                    activity.startActivity(mIntent);
                } else {
                    Intent mIntent = new Intent(activity, RecordsDetialsActivity.class);
                    mIntent.putExtra("noteId", alarmData.id);
                    mIntent.putExtra("isSysCalendar", alarmData.isSysCalendar);
                    mIntent.putExtra("sub_catid", alarmData.subCatId);
                    mIntent.putExtra("line_type", alarmData.lineType);
                    mIntent.putExtra("isComeRemind", true);
                    mIntent.putExtra(ECalendar.fromClassNameKey, AlarmRemindActivity.class.getName() + "_ugc");
                    // The system calendar bean is handed over through a static field rather than
                    // the intent. The cast assumes that any system-calendar event is a
                    // RecordItemBean.
                    if (alarmData.isSysCalendar) {
                        SharedData.systemCalendarHelper = ((RecordItemBean) alarmData).systemCalendarBean;
                    }
                    activity.startActivity(mIntent);
                }
            }
            // 取消提醒通知
            if (alarmData.id < 0) {
                SnoozeNotifier.getInstance().cancelNotification(this.getApplicationContext(), alarmData.id);
            } else {
                SnoozeNotifier.getInstance().cancelNotification(this.getApplicationContext(), UiUtils.buildRequestCode(activity, alarmData.id, 1));
            }
        }
    }

    /**
     * Removes the reminder's notification using the same id rules as openDetail, without opening
     * any screen.
     */
    private void cancelNotice() {
        if (isPublicNotice) {
            if (publicNotice != null) {
                SnoozeNotifier.getInstance().cancelNotification(this.getApplicationContext(), UiUtils.buildRequestCode(activity, publicNotice.parentId, 2));
            }
        } else {
            if (alarmData != null) {
                if (alarmData.id < 0) {
                    SnoozeNotifier.getInstance().cancelNotification(this.getApplicationContext(), alarmData.id);
                } else {
                    SnoozeNotifier.getInstance().cancelNotification(this.getApplicationContext(), UiUtils.buildRequestCode(activity, alarmData.id, 1));
                }
            }
        }
    }

    /**
     * Posts a notification that reopens this activity for the same id. For 5001 events the reopen
     * flag is false, so the ring starts again; every other reminder reopens silently.
     * notificationId doubles as the PendingIntent request code.
     */
    private void showNotification(int id, String title, Context context) {
        Intent notificationIntent = new Intent(context, AlarmRemindActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("festvial_id", id);
        notificationIntent.putExtra("isPublicNotice", isPublicNotice);
        if (!isPublicNotice && alarmData != null && alarmData.subCatId == 5001) {
            notificationIntent.putExtra("isFromNotifycation", false);
        } else {
            notificationIntent.putExtra("isFromNotifycation", true);
        }

        notificationIntent.putExtras(mBundle);

        int notificationId;
        if (isPublicNotice) {
            notificationId = UiUtils.buildRequestCode(activity, id, 2);
        } else {
            // Only positive event ids go through buildRequestCode here, while cancelNotice and
            // openDetail do so for every id that is not negative.
            if (id > 0) {
                notificationId = UiUtils.buildRequestCode(activity, id, 1);
            } else {
                notificationId = id;
            }
        }
        PendingIntent contentIntent =
            PendingIntent.getActivity(context, notificationId, notificationIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // setOngoing keeps the notification from being swiped away, and setAutoCancel removes it
        // when it is tapped.
        builder.setContentTitle(title).setContentText(context.getString(R.string.notice_notify_text))
            .setSmallIcon(UiUtils.getNotificationIcon()).setAutoCancel(true).setTicker(title)
            .setOngoing(true).setContentIntent(contentIntent);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);

        Notification mNotification = builder.build();

        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        manager.notify(notificationId, mNotification);
    }

    /**
     * Unless the notice was reopened from its notification, this posts the notification and starts
     * the notice sound. The snooze label shows the fixed 10 minutes that snoozeAlarm uses for
     * notices.
     */
    private void showPublicNotice() {
        if (!isFromNotification) {
            String notification = "";
            if (!TextUtils.isEmpty(publicNotice.location)) {
                notification = publicNotice.location;
            } else if (!TextUtils.isEmpty(publicNotice.note)) {
                notification = publicNotice.note;
            }
            showNotification(publicNotice.parentId, notification, this.getApplicationContext());

            Intent i = new Intent(activity, RingService.class);
            i.putExtra("isNotice", true);
            try {
                startService(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Resets the interval so a value left from an earlier event cannot change the label or the
        // snooze length.
        snoozeInterval = 0;
        snoozeView.setVisibility(View.VISIBLE);
        snoozeView.setText(getString(R.string.delaysomemin, 10));
        titleView.setText(publicNotice.location);
        timeView.setText(publicNotice.tag);
        dateView.setText(UiUtils.formatTime(publicNotice.endYear, publicNotice.endMonth));
        closeView.setText(getResources().getString(R.string.remind_tips_3));
        tipsView.setText(getResources().getString(R.string.app_name3) + getResources().getString(R.string.notice_u));
    }

    /**
     * The notification title falls back from the event title to its note and then to the
     * subcategory name.
     */
    private void showAlarmInfo() {
        MLog.d("alarmRemind-- " + "showUGCView");

        if (!isFromNotification) {
            String notifyString = "";
            if (!TextUtils.isEmpty(alarmData.title)) {
                notifyString = alarmData.title;
            } else if (!TextUtils.isEmpty(alarmData.note)) {
                notifyString = alarmData.note;
            } else {
                notifyString = UiUtils.getSubCatName(this, alarmData.subCatId);
            }
            showNotification(alarmData.id, notifyString, this.getApplicationContext());

            Intent i = new Intent(activity, RingService.class);
            // 5001 events play their own ring path and state; every other event uses the notice
            // sound.
            if (alarmData.subCatId == 5001) {
                i.putExtra("isNotice", false);
                i.putExtra("ringPath", alarmData.ringPath);
                i.putExtra("ringState", alarmData.isRing);
            } else {
                i.putExtra("isNotice", true);
            }
            try {
                startService(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The interval comes from the event's JSON data; optInt yields 0 when the key is missing.
        // A non-zero value sets the label in minutes and schedules the auto-snooze after one
        // minute, so 600 shows 10.
        if (alarmData.subCatId == 5001) {
            try {
                JSONObject jso = new JSONObject(alarmData.data);
                snoozeInterval = jso.optInt("interval");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            snoozeView.setVisibility(View.VISIBLE);
            if (snoozeInterval != 0) {
                snoozeView.setText(getString(R.string.snoozesomemin, snoozeInterval / 60));
                handler.sendEmptyMessageDelayed(MSG_AUTO_SNOOZE, 60 * 1000);
            } else {
                snoozeView.setText(getString(R.string.snoozesomemin, 10));
            }
            closeView.setText(getResources().getString(R.string.remind_tips_2));
            tipsView.setText(
                    getResources().getString(R.string.app_name3) + getResources().getString(R.string.notice_u));
        } else {
            // For these three subCatIds the notice loads in the background, and onAdLoaded or
            // onAdEmpty sets the tips line. Every other event sets the default tips right away.
            if (alarmData.subCatId != 999 && alarmData.subCatId != 998) {
                if (alarmData.subCatId == 1003 || alarmData.subCatId == 1005
                        || alarmData.subCatId == 1004) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            dataLoader.loadUgcAd(alarmData.subCatId);
                        }
                    }).start();
                    closeView.setText(getResources().getString(R.string.remind_tips_1));

                    snoozeView.setVisibility(View.VISIBLE);
                    snoozeView.setText(getString(R.string.delaysomemin, 10));
                } else {
                    closeView.setText(getResources().getString(R.string.remind_tips_1));
                    tipsView.setText(
                            getResources().getString(R.string.app_name3) + getResources().getString(R.string.notice_u));

                    snoozeView.setVisibility(View.VISIBLE);
                    snoozeView.setText(getString(R.string.delaysomemin, 10));
                }
            } else {
                // For subCatId 999 and 998 the event date is turned into a Calendar for loadAd.
                // When isNormal is 0 the date is converted with nongliToGongli; otherwise it is
                // used as stored. Months are reduced by one for Calendar, and the time of day
                // stays at the current time.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Calendar mCal = Calendar.getInstance();
                        if (alarmData.isNormal == 0) {
                            long[] result =
                                    new CnNongLiManager().nongliToGongli(alarmData.nyear, alarmData.nmonth,
                                            alarmData.ndate, alarmData.isLeap == 1);
                            mCal.set((int) result[0], (int) result[1] - 1, (int) result[2]);
                        } else {
                            mCal.set(alarmData.nyear, alarmData.nmonth - 1, alarmData.ndate);
                        }

                        dataLoader.loadAd(mCal.getTimeInMillis());
                    }
                }).start();
                closeView.setText(getResources().getString(R.string.remind_tips_1));

                // No snooze is offered here, matching the check in onSnap.
                snoozeView.setVisibility(View.GONE);
            }
        }

        // 设置标题
        titleView.setText(alarmData.title);
        timeView.setText(alarmData.lunarText);
        dateView.setText(UiUtils.formatTime(alarmData.shour, alarmData.sminute));
    }

    /**
     * Shows the event note as the remark only for subCatIds 1003, 1004 and 1005 when the note is
     * not empty; otherwise the remark is hidden. alarmData must be set.
     */
    private void updateRemarkView() {
        if (alarmData.subCatId == 1003 || alarmData.subCatId == 1005
            || alarmData.subCatId == 1004) {
            if (!TextUtils.isEmpty(alarmData.note)) {
                remarkView.setText(alarmData.note);
                remarkView.setVisibility(View.VISIBLE);
            } else {
                remarkView.setVisibility(View.GONE);
            }
        } else {
            remarkView.setVisibility(View.GONE);
        }
    }

    /**
     * Before the item loads, and for 5001 events, the text stays empty and the countdown view is
     * hidden. Otherwise RemindLoader builds the text from the item's fields.
     */
    private void updateCountdown() {
        // 设置剩余时间
        String countdownText = "";
        if (isPublicNotice) {
            if (publicNotice != null) {
                countdownText = RemindLoader.formatTimeUntil(publicNotice.endDay, publicNotice.remindOffset,
                        publicNotice.repeatCount, publicNotice.endYear, publicNotice.endMonth);
            }
        } else if (alarmData != null && alarmData.subCatId != 5001) {
            countdownText = RemindLoader.formatTimeUntil(alarmData.nyear, alarmData.nmonth,
                alarmData.ndate, alarmData.shour, alarmData.sminute);
        }

        if (!TextUtils.isEmpty(countdownText)) {
            countdownView.setVisibility(View.VISIBLE);
            countdownView.setText(countdownText);
        } else {
            countdownView.setVisibility(View.GONE);
        }
    }
}
