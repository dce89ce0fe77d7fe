/*
 * Timeline card for a single notice-type feed item, which lets the user add or cancel a local
 * calendar reminder for it. bindData fills the views from the section's first item and stores that
 * item, its tracking key and its extra JSON, which onClick later reuses. Tapping the card opens
 * the item. Tapping remind logs ad events, sends the follow state to the server on a background
 * thread, inserts a calendar event and keeps the inserted id in item.cacheTime, which decides
 * which reminder button shows. Cancelling deletes that event, resets cacheTime to -1 and lowers
 * the follow count.
 */
package cn.ralvitor.ecalendar.tools.life;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.RepeatCalc;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.event.TimeRange;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.PlaceItem;
import cn.ralvitor.ecalendar.refactoring.bean.data.ReferItem;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;
import cn.ralvitor.ecalendar.tools.life.bean.FeedSection;
import cn.psea.sdk.ADEventBean;
import cn.psea.sdk.PeacockManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class TimelineNoticeCard extends TimelineCard implements View.OnClickListener {
    /**
     * When true, a remind tap plays the fly animation and saves only once the animation ends.
     * Otherwise the reminder is saved at once.
     */
    private boolean                       animating       = false;
    private ETADLayout                    adLayout;
    private LinearLayout                  overlayLayout;
    private TextView                      titleView;
    private ETNetworkImageView            imageView;
    private TextView                      followView;
    private TextView                      addrView;
    private TextView                      timeView;
    private LinearLayout                  remindView;
    private LinearLayout                  alreadyRemindView;
    /**
     * Last bound section. bindData compares against it by reference to skip rebinding the same
     * object.
     */
    private FeedSection                   bean;
    /**
     * First item of bean. onClick and saveReminder read and update it, including cacheTime (the
     * inserted event id, or -1 when there is none) and showNum.
     */
    private FeedItem item;
    private SimpleDateFormat              timeFormat      = new SimpleDateFormat("HH:mm");
    /**
     * trackKey, extraJson and trackUrl are set in bindData and reused when a remind tap logs its
     * event.
     */
    private String                        trackKey        = "";
    private String                        extraJson       = "";
    private String                        trackUrl        = "";
    private int                           itemId;
    private PeacockManager                peacock;
    private SyncSettings userAccount;

    public TimelineNoticeCard(Activity activity) {
        super(activity);
    }

    @Override
    protected View createContent() {
        // Called from the base constructor, before this class's field initializers run. initViews
        // therefore assigns only fields that have no initializer.
        View root = inflater.inflate(R.layout.life_timeline_normal_notice, null);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        userAccount = SyncSettings.getInstance(activity);
        peacock = PeacockManager.getInstance(activity, AppPaths.EXIT_PAGE_DIR);
        adLayout = root.findViewById(R.id.layout);
        titleView = root.findViewById(R.id.tv_title_1);
        imageView = root.findViewById(R.id.imageView);
        timeView = root.findViewById(R.id.tv_time);
        followView = root.findViewById(R.id.tv_follow);
        addrView = root.findViewById(R.id.tv_addr);
        remindView = root.findViewById(R.id.ll_remind);
        alreadyRemindView = root.findViewById(R.id.ll_already_remind);

        // The image takes a third of the screen width minus 36dp and keeps a 113:74 ratio. On a
        // 1080px screen at density 3, (1080 - 108) / 3 = 324 wide and 324 * 74 / 113 = 212 high,
        // using integer division.
        int width = (AppPaths.screenWidth - UiUtils.dipToPx(activity, 36.0F)) / 3;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        lp.width = width;
        lp.height = width * 74 / 113;
        // 监听
        adLayout.setOnClickListener(this);
        remindView.setOnClickListener(this);
        alreadyRemindView.setOnClickListener(this);

        // Both reminder buttons are styled by the same call and differ only in the color passed
        // twice.
        UiUtils.setViewBackground(remindView,
                1,
                activity.getResources().getColor(R.color.color_596ba0),
                activity.getResources().getColor(R.color.color_596ba0),
                activity.getResources().getColor(R.color.trans),
                activity.getResources().getColor(R.color.trans),
                UiUtils.dipToPx(activity, 2.0F));
        UiUtils.setViewBackground(alreadyRemindView,
                1,
                activity.getResources().getColor(R.color.color_f0f0f0),
                activity.getResources().getColor(R.color.color_f0f0f0),
                activity.getResources().getColor(R.color.trans),
                activity.getResources().getColor(R.color.trans),
                UiUtils.dipToPx(activity, 2.0F));
    }


    /**
     * Text color and outer visibility are reset on every call. The views are refilled only when a
     * different section object arrives, so changing a bound bean and passing the same object again
     * changes nothing. Any exception, such as get(0) on an empty items list, hides the whole card.
     */
    public void bindData(FeedSection bean) {
        try {
            timeView.setTextColor(AppPaths.COLOR_PRIMARY);
            setOuterVisibility(View.VISIBLE);

            if (this.bean != bean) {
                this.bean = bean;
                // 只使用第一条数据
                item = bean.items.get(0);

                itemId = item.itemId;
                trackUrl = item.contentModel;
                // For extra "a" and order 3 the key is "-1.a.3.0". card_id goes into a one-field
                // JSON string.
                trackKey = "-1." + bean.extra + "." + bean.order + "." + "0";
                JSONObject extra = new JSONObject();
                extra.put("card_id", bean.id);
                extraJson = extra.toString();

                adLayout.setAdParams(itemId, 1, item.isAnchor);
                adLayout.setAdPosition(trackUrl, trackKey, extraJson);

                titleView.setText(item.title);

                if (item.imageUrls != null && item.imageUrls.size() > 0) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.loadImage(item.imageUrls.get(0), -1);
                } else {
                    // INVISIBLE keeps the image slot's space, so the text layout stays the same
                    // with or without a picture.
                    imageView.setVisibility(View.INVISIBLE);
                }

                // Without a notice, the time line is removed while the address line keeps its
                // space. With a notice, the address line shows the address if set, otherwise the
                // notice URL, each with its own icon, and stays blank if neither is set.
                if (item.notice != null) {
                    timeView.setVisibility(View.VISIBLE);
                    // startTime is in epoch milliseconds and is formatted in the device's default
                    // time zone.
                    timeView.setText(timeFormat.format(new Date(item.notice.startTime)));
                    if (!TextUtils.isEmpty(item.notice.addr)) {
                        addrView.setVisibility(View.VISIBLE);
                        Drawable drawable = activity.getResources().getDrawable(R.drawable.img_icon_dizhi);
                        addrView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        addrView.setCompoundDrawablePadding(UiUtils.dipToPx(activity, 6.0F));
                        addrView.setText(item.notice.addr);
                    } else if (!TextUtils.isEmpty(item.notice.url)) {
                        addrView.setVisibility(View.VISIBLE);
                        Drawable drawable = activity.getResources().getDrawable(R.drawable.img_icon_lianjie);
                        addrView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        addrView.setCompoundDrawablePadding(UiUtils.dipToPx(activity, 6.0F));
                        addrView.setText(item.notice.url);
                    } else {
                        addrView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    timeView.setVisibility(View.GONE);
                    addrView.setVisibility(View.INVISIBLE);
                }

                // The subtitle wins over the follow count. The count shows only when it is
                // positive, formatted through str_tag_focus_num.
                if (!TextUtils.isEmpty(item.subTitle)) {
                    followView.setVisibility(View.VISIBLE);
                    followView.setText(item.subTitle);
                } else if (item.showNum > 0) {
                    followView.setVisibility(View.VISIBLE);
                    followView.setText(String.format(activity.getString(R.string.str_tag_focus_num), UiUtils.formatTwoDigits(item.showNum)));
                } else {
                    followView.setVisibility(View.GONE);
                }

                // Button state comes from item.cacheTime, which a saved reminder sets to its event
                // id.
                updateReminderButtons();
            }
        } catch (Exception e) {
            e.printStackTrace();
            setOuterVisibility(View.GONE);
        }
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // A tap on the card body opens the bound item, so it depends on bindData having set item.
        if (view == adLayout) {
            StatisticsHelper.trackFeedInfinite(activity, "read", "reminderClick");
            adLayout.openLifeItem(item);
        } else if (view == remindView) {
            // Events are logged and the focus request is sent before the save, so the server is
            // told about the follow even if the local insert then fails.
            PeacockEventLogger.logEvent("remind", itemId, 1, 0, trackKey, extraJson, trackUrl);
            StatisticsHelper.trackFeedInfinite(activity, "read", "addReminder");
            ADEventBean adEventBean = new ADEventBean("remind", System.currentTimeMillis(), item.itemId,
                    1, item.isAnchor);
            peacock.addAdEventUGC(ApplicationManager.appContext, adEventBean);
            postFocusRequest(1);
            // With animating set, saving moves to the animation's end callback. The icon flies
            // from the button's screen position to 10dp left of the horizontal center and 50dp
            // above the bottom of the screen.
            if (animating) {
                int[] location = new int[2];
                remindView.getLocationOnScreen(location);
                playFlyAnimation(activity, location, AppPaths.screenWidth / 2.0F - UiUtils.dipToPx(activity, 10.0F),
                        AppPaths.screenHeight - UiUtils.dipToPx(activity, 50.0F));
            } else {
                // saveReminder returns -1 when the notice is missing or its numbers do not parse,
                // and otherwise whatever insertEvent returns. Only a positive id counts as saved.
                long id = saveReminder();
                if (id > 0) {
                    // cacheTime keeps the event id, so a later cancel can delete that exact row
                    // and the buttons switch to the already-reminded state.
                    item.cacheTime = id;
                    RefreshManager.getInstance(activity).notifyChangeWithType((int) id, 5, 8, 8001, 1);
                    updateReminderButtons();
                    // The follow count is raised locally without waiting for the server request.
                    item.showNum++;
                    if (item.showNum > 0) {
                        followView.setVisibility(View.VISIBLE);
                        followView.setText(String.format(activity.getString(R.string.str_tag_focus_num),
                                UiUtils.formatTwoDigits(item.showNum)));
                    } else {
                        followView.setVisibility(View.GONE);
                    }
                    // The posted TimeRange carries the new event id in startTime and the item id
                    // in gapIndex, for EventBus subscribers.
                    TimeRange range = new TimeRange();
                    range.startTime = id;
                    range.gapIndex = item.itemId;
                    EventBus.getDefault().post(range);
                } else {
                    UiUtils.showToast(activity, "未保存成功，请重试");
                }
            }
        } else if (view == alreadyRemindView) {
            StatisticsHelper.trackFeedInfinite(activity, "read", "removeReminder");
            ADEventBean adEventBean = new ADEventBean("remind_cancel", System.currentTimeMillis(), item.itemId,
                    1, item.isAnchor);
            peacock.addAdEventUGC(ApplicationManager.appContext, adEventBean);
            postFocusRequest(0);
            // The delete must run before cacheTime is reset, because it uses cacheTime as the row
            // id. A result of 0 or less means nothing was deleted, and then no refresh or event is
            // posted.
            int count = getReminderState();
            item.cacheTime = -1;
            updateReminderButtons();
            if (count > 0) {
                RefreshManager.getInstance(activity).notifyChangeWithType(-1, 7, 8, 8001, 1);
                TimeRange range = new TimeRange();
                // A startTime of -1 marks the removal for subscribers, matching the -1 now in
                // cacheTime.
                range.startTime = -1;
                range.gapIndex = item.itemId;
                EventBus.getDefault().post(range);
            }
            // The count drops even when no local event was deleted. When it reaches zero or below,
            // the label is hidden.
            item.showNum--;
            if (item.showNum > 0) {
                followView.setVisibility(View.VISIBLE);
                followView.setText(String.format(activity.getString(R.string.str_tag_focus_num),
                        UiUtils.formatTwoDigits(item.showNum)));
            } else {
                followView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a fresh icon on an oval filled with the accent color for each fly animation.
     */
    private ImageView createIconView() {
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.ic_tixing_anim);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(AppPaths.COLOR_ACCENT);
        drawable.setShape(GradientDrawable.OVAL);
        // setBackground is used above API 16, and the older setBackgroundDrawable otherwise.
        if (Build.VERSION.SDK_INT > 16) {
            imageView.setBackground(drawable);
        } else {
            imageView.setBackgroundDrawable(drawable);
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    /**
     * Adds a full-window layer to the decor view so the icon can move over any content. Making
     * this card its click listener lets the layer take taps while it is shown, and onClick has no
     * branch for it, so those taps do nothing.
     */
    private LinearLayout createOverlay(Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        LinearLayout layout = new LinearLayout(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layout.setBackgroundColor(Color.parseColor("#44000000"));
        layout.setOnClickListener(this);
        rootView.addView(layout, lp);
        return layout;
    }

    /**
     * The overlay is created on first use and reused afterwards, and each call adds one more icon
     * to it. Over 1000ms the icon moves from location to (transX, transY), linearly across and
     * accelerating downward, while it shrinks to 40%, fades to half opacity and turns one full
     * turn. At the end all icons are removed, the overlay is hidden, and the reminder is saved the
     * same way as in onClick's immediate path.
     */
    public void playFlyAnimation(Activity activity, int[] location, float transX, float transY) {
        if (overlayLayout == null) {
            overlayLayout = createOverlay(activity);
        }
        overlayLayout.setVisibility(View.VISIBLE);
        ImageView iconView = createIconView();
        overlayLayout.addView(iconView);
        // location comes from getLocationOnScreen and is applied as translation inside the
        // full-window overlay.
        int startX = location[0];
        int startY = location[1];
        com.nineoldandroids.animation.ObjectAnimator transXAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(iconView, "translationX", new float[]{startX, transX});
        transXAnim.setInterpolator(new LinearInterpolator());
        com.nineoldandroids.animation.ObjectAnimator transYAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(iconView, "translationY", new float[]{startY, transY});
        transYAnim.setInterpolator(new AccelerateInterpolator());
        com.nineoldandroids.animation.ObjectAnimator scaleXAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(iconView, "scaleX", new float[]{1f, 0.4f});
        com.nineoldandroids.animation.ObjectAnimator scaleYAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(iconView, "scaleY", new float[]{1f, 0.4f});
        com.nineoldandroids.animation.ObjectAnimator alphaAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(iconView, "alpha", new float[]{1f, 0.5f});
        com.nineoldandroids.animation.ObjectAnimator rotateAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(iconView, "rotation", new float[]{360f, 0f});
        com.nineoldandroids.animation.AnimatorSet set = new com.nineoldandroids.animation.AnimatorSet();
        set.playTogether(transXAnim, transYAnim, scaleXAnim, scaleYAnim, alphaAnim, rotateAnim);
        set.setDuration(1000L);
        set.start();
        set.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                super.onAnimationEnd(animator);
                overlayLayout.removeAllViews();
                overlayLayout.setVisibility(View.GONE);
                long id = saveReminder();
                if(id>0){
                    item.cacheTime = id;
                    RefreshManager.getInstance(TimelineNoticeCard.this.activity).notifyChange((int)id,5,8,8001);
                    updateReminderButtons();
                    item.showNum++;
                    if (item.showNum > 0) {
                        followView.setVisibility(View.VISIBLE);
                        followView.setText(String.format(TimelineNoticeCard.this.activity.getString(R.string.str_tag_focus_num),UiUtils.formatTwoDigits(item.showNum)));
                    } else {
                        followView.setVisibility(View.GONE);
                    }

                    TimeRange timeRange=new TimeRange();
                    timeRange.startTime=id;
                    timeRange.gapIndex=item.itemId;
                    EventBus.getDefault().post(timeRange);
                }else {
                    UiUtils.showToast(TimelineNoticeCard.this.activity,"未保存成功，请重试");
                }
            }
        });
    }

    /**
     * Builds and inserts a local calendar event from item.notice; returns -1 when there is no
     * notice. advance and cycle are parsed from strings, and non-numeric values also return
     * -1.
     */
    private long saveReminder() {
        if (item == null || item.notice == null) {
            return -1;
        }
        RecordItemBean old = new RecordItemBean();

        DataRecordBean recordBean = new DataRecordBean();

        CalendarDatabase myDataBase = CalendarDatabase.getInstance(activity);

        Calendar calendar = Calendar.getInstance();

        // The numbers 5, 8 and 8001 set below for flag, lineType and subCatId are the same numbers
        // passed to RefreshManager after a save.
        old.lineType = 8;
        old.note = "";
        old.catId = -1;
        old.subCatId = 8001;
        old.title = item.notice.title;
        old.isRing = 2;
        try {
            // advance is in seconds, since it is multiplied by 1000 below.
            old.advance = Long.parseLong(item.notice.advance);
        } catch (NumberFormatException e) {
            return -1;
        }
        JSONObject jsonObject = new JSONObject();
        // If a JSONException occurs, the keys already put are kept and otherData is still written.
        try {
            jsonObject.put("uuid", item.itemId);
            jsonObject.put("url", item.notice.url);
        } catch (JSONException e) {
        }
        old.otherData = jsonObject.toString();

        // The s fields split the start instant into calendar fields, with the month turned
        // 1-based.
        calendar.setTimeInMillis(item.notice.startTime);
        old.syear = calendar.get(Calendar.YEAR);
        old.smonth = calendar.get(Calendar.MONTH) + 1;
        old.sdate = calendar.get(Calendar.DAY_OF_MONTH);
        old.shour = calendar.get(Calendar.HOUR_OF_DAY);
        old.sminute = calendar.get(Calendar.MINUTE);

        calendar.setTimeInMillis(item.notice.startTime);
        // The n fields hold the start minus advance. For example, a start of 10:00 with advance
        // "600" gives 09:50, and the date moves back a day when the subtraction crosses midnight.
        calendar.setTimeInMillis(calendar.getTimeInMillis() - old.advance * 1000);
        old.nyear = calendar.get(Calendar.YEAR);
        old.nmonth = calendar.get(Calendar.MONTH) + 1;
        old.ndate = calendar.get(Calendar.DAY_OF_MONTH);
        old.nhour = calendar.get(Calendar.HOUR_OF_DAY);
        old.nminute = calendar.get(Calendar.MINUTE);
        try {
            // A non-numeric cycle also aborts here, after the fields above are filled but before
            // anything is inserted.
            old.cycle = Integer.parseInt(item.notice.cycle);
        } catch (NumberFormatException e) {
            return -1;
        }
        old.cycleWeek = item.notice.cycleWeek;

        recordBean.end_date = item.notice.endTime;
        recordBean.is_allday = 0;
        recordBean.medias = null;
        recordBean.peoples = null;
        PlaceItem placeItem = new PlaceItem();
        placeItem.x = "";
        placeItem.y = "";
        placeItem.name = item.notice.addr;
        placeItem.address = "";
        recordBean.place = placeItem;
        ReferItem referItem = new ReferItem();
        referItem.name = item.title;
        // The refer link prefers the notice URL and falls back to the item's click URL. The
        // picture prefers the notice's picUrl, then the first item image, and otherwise stays
        // unset.
        if (TextUtils.isEmpty(item.notice.url)) {
            referItem.url = item.clickUrl;
        } else {
            referItem.url = item.notice.url;
        }
        referItem.postid = item.postId + "";
        if (!TextUtils.isEmpty(item.notice.picUrl)) {
            referItem.picurl = item.notice.picUrl;
        } else {
            if (item.imageUrls != null && item.imageUrls.size() > 0) {
                referItem.picurl = item.imageUrls.get(0);
            }
        }
        recordBean.refer = referItem;

        old.recordBean = recordBean;

        // last_happen_date is computed from the filled fields only when stop_date is nonzero.
        if (recordBean.stop_date != 0) {
            old.recordBean.last_happen_date = RepeatCalc.getEventMillis(old);
        }
        old.recordBean.advances = null;
        // data is serialized from recordBean here, so any change to recordBean must come before
        // this line.
        old.data = old.getRecordDataStr();
        old.updateTime = System.currentTimeMillis();

        // remindTime is rebuilt from the s fields, so it points at the event's start minute rather
        // than the advanced notify time.
        calendar.set(old.syear, old.smonth - 1, old.sdate, old.shour, old.sminute);
        old.remindTime = calendar.getTimeInMillis();
        old.isSyn = 0;
        old.flag = 5;
        // Callers store this row id in item.cacheTime when it is positive.
        long insertId = myDataBase.insertEvent(old);
        return insertId;
    }

    /**
     * 已取消提醒时被调用，返回值小于等于0则为删除失败或本地不存在这条数据
     */
    private int getReminderState() {
        // cacheTime is cast to int and used as the row id to delete.
        return CalendarDatabase.getInstance(activity).deleteEvent((int) item.cacheTime);
    }

    /**
     * Runs on a new thread so the network call stays off the UI thread. Failures are only printed,
     * and the tap flow neither waits for nor checks the result.
     */
    private void postFocusRequest(final int is_focus) {
        new Thread() {

            @Override
            public void run() {
                try {
                    // Hashtable rejects null values, so a null account, password, token or device
                    // id throws here and the request is skipped.
                    Hashtable<String, String> params = new Hashtable<String, String>();
                    params.put("app_key", "YOUR_APP_KEY");
                    params.put("app_ts", System.currentTimeMillis() + "");
                    params.put("uid", userAccount.getAccount());
                    params.put("acctk", userAccount.getPassword());
                    params.put("up", "android");
                    params.put("auth_token", UiUtils.getAuthToken());
                    params.put("device", userAccount.getDeviceId());
                    params.put("item_id", item.itemId + "");
                    params.put("is_focus", is_focus + "");
                    params.put("local_svc_version", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode+"");

                    // buildSign receives the full table, including the common parameters, and
                    // app_sign is put only afterwards, so it is not among the values passed in.
                    HttpRequestManager.addCommonParams(ApplicationManager.appContext,params);
                    String secretKey = UiUtils.buildSign(params);
                    params.put("app_sign", secretKey);
                    HttpRequestManager.getInstance().requestGet(ApiUrls.itemFocusUrl, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * A positive cacheTime means a saved event exists. Exactly one of the two buttons is visible:
     * already-reminded in that case, remind otherwise.
     */
    private void updateReminderButtons() {
        if (item.cacheTime > 0) {
            remindView.setVisibility(View.GONE);
            alreadyRemindView.setVisibility(View.VISIBLE);
        } else {
            remindView.setVisibility(View.VISIBLE);
            alreadyRemindView.setVisibility(View.GONE);
        }
    }
}
