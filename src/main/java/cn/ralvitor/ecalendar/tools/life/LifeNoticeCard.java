/*
 * Renders one feed item as a notice card that shows a title, an optional image, a start time, an
 * address or link, a follower count and a remind or already-reminded button, and turns button taps
 * into local calendar records. bindData fills the views from a FeedItem and keeps it in
 * noticeItem, and every click handler, saveReminder and updateButtons then read and change that
 * same item. Adding a reminder logs an ad event, sends an asynchronous focus request and inserts a
 * record through CalendarDatabase. The value returned by that insert is stored in
 * noticeItem.cacheTime, and updateButtons uses it to choose which button shows. On success the
 * card also notifies RefreshManager and posts a TimeRange on the EventBus, and removing a reminder
 * undoes each of these steps.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.event.TimeRange;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.RepeatCalc;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.PlaceItem;
import cn.ralvitor.ecalendar.refactoring.bean.data.ReferItem;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;
import cn.psea.sdk.ADEventBean;
import cn.psea.sdk.PeacockManager;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A card object wraps one inflated layout and is meant to be reused: each bindData call overwrites
 * every view state it touches so that nothing from the previous item carries over.
 */
public class LifeNoticeCard extends LifeNewsItem implements View.OnClickListener {
    public LifeNoticeCard(Activity activity) {
        this(activity, 0);
    }

    /**
     * The type is stored as mCardStyle, and only the value 3 changes behaviour here: the title
     * turns grey once the item has been read. The one-argument constructor passes 0.
     */
    public LifeNoticeCard(Activity activity, int type) {
        super(activity);
        mCardStyle = type;
        rootView = inflater.inflate(R.layout.life_normal_notice_card, null);
        initViews();
    }

    /**
     * Starts as time-of-day only, so an item whose start time falls on another day shows no date
     * unless setTimeFormat asks for one.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    /**
     * Type 0 gives "HH:mm", 1 adds month and day, 2 adds the full date, and any other value keeps
     * the current pattern. Call it before bindData, because the format is applied only when the
     * time text is set.
     */
    public void setTimeFormat(int type) {
        if (type == 0) {
            sdf = new SimpleDateFormat("HH:mm");
        } else if (type == 1) {
            sdf = new SimpleDateFormat("MM-dd HH:mm");
        } else if (type == 2) {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
    }

    private View rootView;
    private ETADLayout mADLayout;
    private LinearLayout animLayout;
    private TextView titleView4;
    private ETNetworkImageView pictureView;
    private TextView timeView, addressView, typeView, countView;
    private RelativeLayout deleteLayout;
    private Button remindButton, alreadyRemindButton;
    /**
     * The item that was last bound; every click handler and saveReminder read and change this same
     * object, including its cacheTime and showNum.
     */
    private FeedItem noticeItem;
    private int cardWidth;
    /**
     * -1 means no custom colour was set. Because -1 is also the int value of opaque white, a
     * custom white text or stroke colour counts as unset and falls back to the default colours.
     */
    private int textColor = -0x1, strokeColor = -0x1;
    /**
     * When this is true, the remind tap runs the flying-icon animation and saves only when it
     * ends; when false, the save happens at once inside onClick.
     */
    private boolean animdateRemind = false;
    private int mCardStyle;
    private PeacockManager mPeacockManager;

    /**
     * Looks up the child views in rootView, sizes the picture and registers this card as the click
     * listener for the four clickable views, which onClick tells apart by reference.
     */
    private void initViews() {
        mPeacockManager = PeacockManager.getInstance(activity, AppPaths.EXIT_PAGE_DIR);
        mADLayout = rootView.findViewById(R.id.layout);
        titleView4 = rootView.findViewById(R.id.tv_title);
        pictureView = rootView.findViewById(R.id.imageView);
        timeView = rootView.findViewById(R.id.tv_time);
        addressView = rootView.findViewById(R.id.tv_addr);
        typeView = rootView.findViewById(R.id.tv_type);
        countView = rootView.findViewById(R.id.tv_count);
        deleteLayout = rootView.findViewById(R.id.rl_del);
        remindButton = rootView.findViewById(R.id.btn_remind);
        alreadyRemindButton = rootView.findViewById(R.id.btn_already_remind);

        // Three thumbnails share the screen width minus 36dp. For example, with a 1080px screen at
        // density 3, (1080 - 108) / 3 = 324px.
        cardWidth = (AppPaths.screenWidth - UiUtils.dipToPx(activity, 36)) / 3;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pictureView.getLayoutParams();
        lp.width = cardWidth;
        // Keeps a 113:74 aspect ratio with integer division: 324 * 74 / 113 = 212px.
        lp.height = cardWidth * 74 / 113;

        mADLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        remindButton.setOnClickListener(this);
        alreadyRemindButton.setOnClickListener(this);
    }

    public void setAdInfo(String adPositionId, String admId, String adCreativeId) {
        mADLayout.setAdPosition(adPositionId, admId, adCreativeId);
    }

    public void setTongjiEnabled(boolean enabled) {
        mADLayout.setIsNeedTongji(enabled);
    }

    /**
     * Resets the title colour, the visibility of each section and the button colours before
     * filling them, so a recycled card never shows leftovers from the previous item.
     * relavitePosition is passed on to the ad layout for its tracking.
     */
    public void bindData(FeedItem item, int itemType, int relavitePosition) {
        titleView4.setTextColor(activity.getResources().getColor(R.color.gray1));
        // Only style 3 greys out titles of recently cached items, using the id string that
        // cacheItem stores when the card is tapped.
        if (mCardStyle == 3) {
            if (isRecentlyCached(item.itemId + "")) {
                titleView4.setTextColor(activity.getResources().getColor(R.color.color_919191));
            }
        }
        this.itemType = itemType;
        noticeItem = item;
        mADLayout.setAdParams(item.itemId, relavitePosition, item.isAnchor);
        mADLayout.setThirdStats(item.thirdStatsView, item.thirdStatsClick);
        pictureView.setIsRecyclerView(loading);

        // closeEnable 0 hides the delete area with INVISIBLE, not GONE, so the rest of the layout
        // keeps its positions.
        deleteLayout.setVisibility(noticeItem.closeEnable == 0 ? View.INVISIBLE : View.VISIBLE);
        titleView4.setText(item.title);

        // Only the first URL is shown. With no images the view becomes INVISIBLE, so the text
        // column keeps its place.
        if (item.imageUrls != null && item.imageUrls.size() > 0) {
            pictureView.setVisibility(View.VISIBLE);
            String imagePath = item.imageUrls.get(0);
            pictureView.loadImage(imagePath, -1);
        } else {
            pictureView.setVisibility(View.INVISIBLE);
        }

        // startTime is used as epoch milliseconds. A missing notice hides the time with GONE and
        // the address with INVISIBLE.
        if (item.notice != null) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(sdf.format(new Date(item.notice.startTime)));
            timeView.setTextColor(AppPaths.COLOR_PRIMARY);

            // A non-empty address takes priority over a link, and each gets its own leading icon
            // with a 6dp gap. With neither one, the row stays reserved but blank.
            if (!TextUtils.isEmpty(item.notice.addr)) {
                addressView.setVisibility(View.VISIBLE);
                Drawable draw = activity.getResources().getDrawable(R.drawable.img_icon_dizhi);
                addressView.setCompoundDrawablesWithIntrinsicBounds(draw, null, null, null);
                addressView.setCompoundDrawablePadding(UiUtils.dipToPx(activity, 6));
                addressView.setText(item.notice.addr);
            } else if (!TextUtils.isEmpty(item.notice.url)) {
                addressView.setVisibility(View.VISIBLE);
                Drawable draw = activity.getResources().getDrawable(R.drawable.img_icon_lianjie);
                addressView.setCompoundDrawablesWithIntrinsicBounds(draw, null, null, null);
                addressView.setCompoundDrawablePadding(UiUtils.dipToPx(activity, 6));
                addressView.setText(item.notice.url);
            } else {
                addressView.setVisibility(View.INVISIBLE);
            }

        } else {
            timeView.setVisibility(View.GONE);
            addressView.setVisibility(View.INVISIBLE);
        }

        typeView.setVisibility(View.GONE);

        // A subtitle wins over the count. The follower count is shown only when showNum is above
        // zero, so 0 or a negative value hides the view.
        if (!TextUtils.isEmpty(item.subTitle)) {
            countView.setVisibility(View.VISIBLE);
            countView.setText(item.subTitle);
        } else if (item.showNum > 0) {
            countView.setVisibility(View.VISIBLE);
            countView.setText(String.format(activity.getString(R.string.str_tag_focus_num), UiUtils.formatTwoDigits(item.showNum)));
        } else {
            countView.setVisibility(View.GONE);
        }
        // Colours saved by an earlier non-default setButtonColors call are applied again.
        // Otherwise the app's primary and accent colours are used, passed as defaults so that they
        // are not stored.
        if (textColor != -1 && strokeColor != -1) {
            setButtonColors(textColor, strokeColor, false);
        } else {
            setButtonColors(AppPaths.COLOR_PRIMARY, AppPaths.COLOR_ACCENT, true);
        }
        setAlreadyButtonStyle();
        // Runs last, since cacheTime decides whether the remind or the already-reminded button is
        // visible.
        updateButtons();
    }

    public View getView() {
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The card body marks the item as read (greying the title in style 3), records it in the
        // recent cache and opens it through the ad layout.
        if (v == mADLayout) {
            if (mCardStyle == 3)
                titleView4.setTextColor(activity.getResources().getColor(R.color.color_919191));
            this.cacheItem(noticeItem.itemId + "");

            StatisticsHelper.trackFeedInfinite(activity, "read", "reminderClick");
            mADLayout.openLifeItem(noticeItem);
        } else if (v == deleteLayout) {
            // The delete area only reports the item id to the inherited trackItemClick; this class
            // does not remove any view.
            trackItemClick(noticeItem.itemId);
        } else if (v == remindButton) {
            StatisticsHelper.trackFeedInfinite(activity, "read", "addReminder");
            // Each reminder tap logs a "remind" UGC ad event and sends an asynchronous focus
            // request with value 1, before the local record is saved.
            ADEventBean eBean = new ADEventBean("remind", System.currentTimeMillis(), noticeItem.itemId, 1, noticeItem.isAnchor);
            mPeacockManager.addAdEventUGC(ApplicationManager.appContext, eBean);
            sendFocusRequest(1);

            // The animation starts at the button's on-screen position and falls toward a point
            // 10dp left of the horizontal centre and 50dp above the bottom edge.
            if (animdateRemind) {
                int[] start_location = new int[2];
                remindButton.getLocationOnScreen(start_location);
                playReminderAnimation(activity, start_location,
                        (float) AppPaths.screenWidth / 2 - UiUtils.dipToPx(activity, 10),
                        AppPaths.screenHeight - UiUtils.dipToPx(activity, 50));
            } else {
                // A positive result means the insert succeeded, and that value becomes cacheTime.
                // Any value of zero or less (including -1 from saveReminder's early returns) shows
                // a retry toast and leaves the buttons unchanged.
                long result = saveReminder();
                if (result > 0) {
                    noticeItem.cacheTime = result;
                    // The insert result is cast to int for the refresh notification. Action code 5
                    // here and 7 on removal, both with 8 and 8001, match the record's lineType and
                    // subCatId.
                    RefreshManager.getInstance(activity).notifyChange((int) result, 5, 8, 8001);
                    updateButtons();

                    // The count goes up locally so the card reflects the new follower at once,
                    // without reloading the item.
                    noticeItem.showNum += 1;
                    if (noticeItem.showNum > 0) {
                        countView.setVisibility(View.VISIBLE);
                        countView.setText(String.format(activity.getString(R.string.str_tag_focus_num),
                                UiUtils.formatTwoDigits(noticeItem.showNum)));
                    } else {
                        countView.setVisibility(View.GONE);
                    }
                    // The posted TimeRange carries the saved value as startTime and the item id in
                    // gapIndex, so that subscribers can find the card's item.
                    TimeRange timeRage = new TimeRange();
                    timeRage.startTime = result;
                    timeRage.gapIndex = noticeItem.itemId;
                    EventBus.getDefault().post(timeRage);

                } else {
                    UiUtils.showToast(activity, "未保存成功，请重试");
                }
            }
        } else if (v == alreadyRemindButton) {
            // Removal logs "remind_cancel", sends focus 0 and deletes the record whose id is held
            // in cacheTime.
            StatisticsHelper.trackFeedInfinite(activity, "read", "removeReminder");
            ADEventBean eBean = new ADEventBean("remind_cancel", System.currentTimeMillis(), noticeItem.itemId, 1, noticeItem.isAnchor);
            mPeacockManager.addAdEventUGC(ApplicationManager.appContext, eBean);
            sendFocusRequest(0);

            int res = deleteReminderRecord();
            // cacheTime is cleared and the buttons switch back even when the delete reports no
            // row. Only the refresh and EventBus notices depend on res being positive.
            noticeItem.cacheTime = -1;
            updateButtons();
            if (res > 0) {
                RefreshManager.getInstance(activity).notifyChange(-1, 7, 8, 8001);
                TimeRange timeRage = new TimeRange();
                timeRage.startTime = -1;
                timeRage.gapIndex = noticeItem.itemId;
                EventBus.getDefault().post(timeRage);
            }

            // The count drops on every removal. At 0 or below the view is hidden: for example, a
            // count of 1 becomes 0 and the text disappears.
            noticeItem.showNum -= 1;
            if (noticeItem.showNum > 0) {
                countView.setVisibility(View.VISIBLE);
                countView.setText(String.format(activity.getString(R.string.str_tag_focus_num),
                        UiUtils.formatTwoDigits(noticeItem.showNum)));
            } else {
                countView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds the flying icon: a bell image on an oval in the accent colour, cropped to fill its
     * bounds.
     */
    private ImageView createReminderIcon() {
        ImageView iconView = new ImageView(activity);
        iconView.setImageResource(R.drawable.ic_tixing_anim);

        GradientDrawable gradient = new GradientDrawable();
        gradient.setColor(AppPaths.COLOR_ACCENT);
        gradient.setShape(GradientDrawable.OVAL);
        // API levels 17 and above use setBackground, and older ones use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT > 16) {
            iconView.setBackground(gradient);
        } else {
            iconView.setBackgroundDrawable(gradient);
        }

        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return iconView;
    }

    /**
     * Covers the whole window with a translucent dark layer that holds the flying icon.
     */
    private LinearLayout addOverlay(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        LinearLayout animContainer = new LinearLayout(activity);
        ViewGroup.LayoutParams frameParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        animContainer.setBackgroundColor(Color.parseColor("#44000000"));
        // The overlay's click listener is this card, but onClick matches none of its branches for
        // the overlay, so a tap on it does nothing except stop it from reaching views underneath.
        animContainer.setOnClickListener(this);
        decorView.addView(animContainer, frameParam);
        return animContainer;
    }

    /**
     * The translations take absolute screen coordinates, because the icon sits at the top-left of
     * a full-window overlay.
     */
    public void playReminderAnimation(Activity activity, int[] start_location, float endX, float endY) {
        // The overlay is created when needed and detached once the animation ends.
        if (null == animLayout) {
            animLayout = addOverlay(activity);
        }
        animLayout.setVisibility(View.VISIBLE);
        ImageView icon = createReminderIcon();
        animLayout.addView(icon);
        final View view = icon;
        int startX = start_location[0];
        int startY = start_location[1];
        // X moves linearly while Y accelerates, so the icon drops along a curve rather than a
        // straight line.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX", startX, endX);
        translationX.setInterpolator(new LinearInterpolator());
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", startY, endY);
        // 不匀速
        translationY.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.4f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.4f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.5f);
        // Over 1000 ms the icon spins one turn backward and shrinks to 40% size and 50% alpha, all
        // at the same time.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(view, "rotation", 360, 0);
        // 组合动画 可以同时播放
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationX, translationY, scaleX, scaleY, alpha, rotate);
        animatorSet.setDuration(1000);
        animatorSet.start();
        // The listener is added after start, which is still in time because the end callback fires
        // only after the 1000 ms run.
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // The overlay is detached from the decor view, so a later tap adds a new one.
                ViewGroup parent = (ViewGroup) animLayout.getParent();
                if (parent != null) {
                    parent.removeView(animLayout);
                }
                animLayout = null;

                // The save logic repeats onClick's immediate branch, so both paths update
                // cacheTime, the count and the subscribers in the same way.
                long result = saveReminder();
                if (result > 0) {
                    noticeItem.cacheTime = result;
                    RefreshManager.getInstance(LifeNoticeCard.this.activity).notifyChange((int) result, 5, 8, 8001);
                    updateButtons();

                    noticeItem.showNum += 1;
                    if (noticeItem.showNum > 0) {
                        countView.setVisibility(View.VISIBLE);
                        countView.setText(String.format(LifeNoticeCard.this.activity.getString(R.string.str_tag_focus_num),
                                UiUtils.formatTwoDigits(noticeItem.showNum)));
                    } else {
                        countView.setVisibility(View.GONE);
                    }

                    TimeRange timeRage = new TimeRange();
                    timeRage.startTime = result;
                    timeRage.gapIndex = noticeItem.itemId;
                    EventBus.getDefault().post(timeRage);

                } else {
                    UiUtils.showToast(LifeNoticeCard.this.activity, "未保存成功，请重试");
                }

            }
        });

    }

    // 添加提醒
    private long saveReminder() {
        // -1 is the failure value: it is returned when the notice is missing or when a numeric
        // field fails to parse, and the insert is never reached in those cases.
        long result = -1;
        // 提醒信息为空
        if (noticeItem == null || noticeItem.notice == null) {
            return result;
        }
        RecordItemBean record = new RecordItemBean();
        DataRecordBean dataRecord = new DataRecordBean();
        CalendarDatabase database = CalendarDatabase.getInstance(activity);
        Calendar startCalendar = Calendar.getInstance();

        // lineType 8 and subCatId 8001 tag the record, and the same codes are passed to
        // RefreshManager after a save.
        record.lineType = 8;
        record.content = "";
        record.id = -1;
        record.subCatId = 8001;
        record.title = noticeItem.notice.title;
        record.catId = 2;
        // advance and cycle are parsed as numbers. A null or non-numeric value makes saveReminder
        // return -1, which callers treat as a failed save.
        try {
            record.advance = Long.parseLong(noticeItem.notice.advance);
        } catch (NumberFormatException e) {
            return result;
        }
        // A JSONException while building the extra data is ignored, so extraJson may contain only
        // some of its keys.
        JSONObject extraO = new JSONObject();
        try {
            extraO.put("uuid", noticeItem.itemId);
            extraO.put("url", noticeItem.notice.url);
        } catch (JSONException e1) {
        }
        record.extraJson = extraO.toString();

        // The start fields hold calendar values, and the month gets +1 because Calendar months run
        // from 0 to 11.
        startCalendar.setTimeInMillis(noticeItem.notice.startTime);
        record.syear = startCalendar.get(Calendar.YEAR);
        record.smonth = startCalendar.get(Calendar.MONTH) + 1;
        record.sdate = startCalendar.get(Calendar.DATE);
        record.shour = startCalendar.get(Calendar.HOUR_OF_DAY);
        record.sminute = startCalendar.get(Calendar.MINUTE);

        startCalendar.setTimeInMillis(noticeItem.notice.startTime);
        // advance is in seconds. For example, a 10:00 start with an advance of 900 gives a
        // notification time of 09:45, and the date fields roll back across midnight if needed.
        startCalendar.setTimeInMillis(startCalendar.getTimeInMillis() - record.advance * 1000);
        record.nyear = startCalendar.get(Calendar.YEAR);
        record.nmonth = startCalendar.get(Calendar.MONTH) + 1;
        record.ndate = startCalendar.get(Calendar.DATE);
        record.nhour = startCalendar.get(Calendar.HOUR_OF_DAY);
        record.nminute = startCalendar.get(Calendar.MINUTE);

        try {
            record.cycle = Integer.parseInt(noticeItem.notice.cycle);
        } catch (NumberFormatException e) {
            return result;
        }
        record.cycleWeek = noticeItem.notice.cycleWeek;

        // endTime is copied as is; all-day is off, and media, people and place coordinates are
        // left empty.
        dataRecord.end_date = noticeItem.notice.endTime;
        dataRecord.is_allday = 0;
        dataRecord.medias = null;
        dataRecord.peoples = null;
        PlaceItem place = new PlaceItem();
        place.x = "";
        place.y = "";
        place.name = noticeItem.notice.addr;
        place.address = "";
        dataRecord.place = place; // 地点
        ReferItem refer = new ReferItem();
        refer.name = noticeItem.title;
        // The reference link falls back to the item's click URL when the notice has none, and the
        // picture falls back to the first feed image.
        if (TextUtils.isEmpty(noticeItem.notice.url)) {
            refer.url = noticeItem.clickUrl;
        } else {
            refer.url = noticeItem.notice.url;
        }
        refer.postid = noticeItem.postId + "";
        if (!TextUtils.isEmpty(noticeItem.notice.picUrl)) {
            refer.picurl = noticeItem.notice.picUrl;
        } else if (noticeItem.imageUrls != null && noticeItem.imageUrls.size() > 0) {
            refer.picurl = noticeItem.imageUrls.get(0);
        }

        dataRecord.refer = refer;
        record.recordBean = dataRecord;
        // stop_date is read after the record is fully set up, because RepeatCalc.getEventMillis is
        // given the whole record.
        if (dataRecord.stop_date != 0) {
            record.recordBean.last_happen_date = RepeatCalc.getEventMillis(record);
        }
        record.recordBean.advances = null;
        // The data string is serialised only after recordBean is complete, so any field changed
        // after this line would not be included in it.
        record.data = record.getRecordDataStr();
        record.createTime = System.currentTimeMillis();
        // set does not touch seconds or milliseconds, so those keep the values from the advanced
        // time computed above.
        startCalendar.set(record.syear, record.smonth - 1, record.sdate, record.shour,
                record.sminute);
        record.remindTime = startCalendar.getTimeInMillis();
        record.isSyn = 0;
        record.flag = 5;
        // The returned value becomes noticeItem.cacheTime and is later passed to deleteEvent as
        // the record id.
        result = database.insertEvent(record);
        return result;
    }

    /**
     * Casts cacheTime to int as the event id. The int result is treated as a success count, and
     * onClick checks that it is above zero.
     */
    private int deleteReminderRecord() {
        CalendarDatabase database = CalendarDatabase.getInstance(activity);
        return database.deleteEvent((int) noticeItem.cacheTime);
    }

    // 同步关注状态
    private void sendFocusRequest(final int focus) {
        // Runs on a new thread so the network call does not block the UI, and any exception is
        // only printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    Hashtable<String, String> hash = new Hashtable<>();
                    hash.put("app_key", "YOUR_APP_KEY");
                    hash.put("app_ts", System.currentTimeMillis() + "");
                    hash.put("uid", userAccount.getAccount());
                    hash.put("acctk", userAccount.getPassword());
                    hash.put("up", "android");
                    hash.put("auth_token", UiUtils.getAuthToken());
                    hash.put("device", userAccount.getDeviceId());
                    hash.put("item_id", noticeItem.itemId + "");
                    hash.put("is_focus", focus + ""); // 1为关注，0为取消关注
                    hash.put("local_svc_version", versionName);
                    HttpRequestManager.addCommonParams(ApplicationManager.appContext, hash);
                    // The signature is computed after every other parameter, including the common
                    // ones, has been added, so it covers all of them and must stay the last put.
                    hash.put("app_sign", UiUtils.buildSign(hash));
                    HttpRequestManager.getInstance().requestGet(ApiUrls.itemFocusUrl, hash);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * A positive cacheTime means a saved record exists; zero or -1 shows the remind button again.
     */
    private void updateButtons() {
        if (noticeItem.cacheTime > 0) {
            remindButton.setVisibility(View.GONE);
            alreadyRemindButton.setVisibility(View.VISIBLE);
        } else {
            remindButton.setVisibility(View.VISIBLE);
            alreadyRemindButton.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("deprecation")
    public void setButtonColors(int textColor, int strokeColor, boolean isDefault) {
        if (!isDefault) {
            this.textColor = textColor;
            this.strokeColor = strokeColor;
        }
        GradientDrawable gradient = new GradientDrawable();
        gradient.setColor(Color.WHITE);
        gradient.setStroke(1, strokeColor);
        remindButton.setTextColor(textColor);
        gradient.setCornerRadius(UiUtils.dipToPx(activity, 2));
        if (Build.VERSION.SDK_INT > 16) {
            remindButton.setBackground(gradient);
        } else {
            remindButton.setBackgroundDrawable(gradient);
        }
    }

    @SuppressWarnings("deprecation")
    private void setAlreadyButtonStyle() {
        GradientDrawable gradient = new GradientDrawable();
        gradient.setColor(Color.parseColor("#f5f5f5"));
        gradient.setStroke(1, Color.parseColor("#cccccc"));
        alreadyRemindButton.setTextColor(activity.getResources().getColor(R.color.gray4));
        gradient.setCornerRadius(UiUtils.dipToPx(activity, 2));
        if (Build.VERSION.SDK_INT > 16) {
            alreadyRemindButton.setBackground(gradient);
        } else {
            alreadyRemindButton.setBackgroundDrawable(gradient);
        }
    }

    @Override
    public void release() {
        try {
            pictureView.releaseImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
