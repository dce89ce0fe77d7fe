/*
 * Renders one almanac card in a home feed: a date and lunar header with its yi and ji lists, a
 * below ad, a right ad and a fortune strip. setData fills the card from one JSON object, doing the
 * almanac part first, then the ads, then, for today only, the fortune. The fortune is loaded on a
 * worker thread, stored in fortuneResult, and handed to the main thread through messageHandler,
 * where handlerMessage draws it. The rightAdShown flag is set while the ads are bound and is read
 * later when the fortune arrives, so a shown right ad keeps the fortune strip hidden. A rotation
 * of fortune texts runs as a chain of delayed MSG_SWITCH_TEXT messages that refresh() and
 * stopSwitchTimer() remove.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainDataListController;
import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.FortuneBean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.GuidePrefs;
import cn.ralvitor.ecalendar.common.JieqiNoticeHelper;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.HuangliDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.settings.ConfigSyncManager;
import cn.ralvitor.ecalendar.tools.almanac.AlmanacActivity;
import cn.ralvitor.ecalendar.tools.almanac.AlmanacIcons;
import cn.ralvitor.ecalendar.tools.almanac.ETAlmanacTextView;
import cn.ralvitor.ecalendar.tools.almanac.UserProfile;
import cn.ralvitor.ecalendar.tools.life.adloader.AdManager;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;
import cn.ralvitor.ecalendar.tools.life.bean.FeedSection;
import cn.ralvitor.ecalendar.tools.life.bean.TouchableItem;
import cn.ralvitor.ecalendar.tools.notebook.NotebookTextUtil;
import cn.ralvitor.ecalendar.tools.notice.festival.FestivalDetailWebActivity;
import cn.ralvitor.ecalendar.weather.FortuneQuery;
import cn.psea.sdk.PeacockManager;

import java.util.Calendar;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 首页信息流中的黄历卡片
 */
public class AlmanacCardView extends LinearLayout implements View.OnClickListener, HandlerUtils.MessageListener, AdManager.AdCallback, RefreshCallback {

    /**
     * Clickable almanac header; it also carries the card id and position string used for click
     * tracking.
     */
    private ETADLayout almanacLayout;
    private ETADLayout belowAdLayout;
    private ETADLayout rightAdLayout;
    private ETNetworkCustomView belowAdImage;
    private ETNetworkCustomView fortuneImageView;
    private RelativeLayout deleteLayout;
    private ETAlmanacTextView problemTv;
    private ETNetworkCustomView rightAdImage;
    private ImageView gdtIcon;
    private TextView belowAdTitleView;
    private TextView belowAdCountView;
    private TextView lunarTextView;
    private TextView yiView;
    private TextView jiView;
    private TextView fortuneScoreView;
    private TextView weekView;
    private TextView belowAdTypeView;
    private TextView jieQiView;
    private TextView fortunePositionView;
    private TextView arrowView;
    private TextSwitcher fortuneSwitcher;
    /**
     * Fortune strip; it shows either the user's scores or a default prompt, text or image, and is
     * hidden whenever the right ad is shown.
     */
    private ETADLayout fortuneLayout;
    private ImageView guideView;
    private View dividerLine;
    private LinearLayout fortuneTextLayout;

    /**
     * Reused across setData calls; setRightAdViewData parses new JSON into the same instance
     * instead of creating a new one.
     */
    private FeedItem rightAdItem;
    /**
     * Item behind the below ad; for the "gdt" action type its touchItem is filled in later by
     * onAdLoaded.
     */
    private FeedItem belowAdItem;

    /**
     * True only while a non-"gdt" right ad is visible; both fortune message branches hide the
     * fortune strip when it is set.
     */
    private boolean rightAdShown = false;
    private Activity activity;
    private AdManager gdtAdManager;
    private NoticeDialog downloadDialog;
    private CalendarPreferences userPrefs;
    private GradientDrawable roundBorderDrawable;
    private CnNongLiManager lunarManager;
    private View rootView;

    /**
     * Index of the next text the rotation shows; it starts at 1 because entry 0 is set directly
     * when the fortune data is drawn.
     */
    private int switchIndex = 1;
    /**
     * Today's date, with a 1-based month, taken once in initViews and used as the default for a
     * missing almanac date.
     */
    private int todayYear, todayMonth, todayDay;
    /**
     * Date the card shows, with a 1-based month; it feeds the week label, the lunar lookup, the
     * position strings and every Intent extra.
     */
    private int almanacYear, almanacMonth, almanacDay;
    /**
     * Birth date parsed from the stored profile; loadFortuneFromServer converts it from lunar to
     * solar when normalFlag is not 1.
     */
    private int birthYear, birthMonth, birthDay;
    private int almanacId;
    /**
     * Tracking position of the form "-1.<yyyyMMdd>.<cardPosition>", built in setAlmanacViewData
     * and passed to AlmanacActivity on click.
     */
    private String cardPositionStr;
    private int cardPosition;

    private UserProfile userInfo = new UserProfile();
    private boolean hasBirthInfo;

    private String[] fortuneTexts;
    /**
     * Written on the worker thread in getYunShiInfo or loadFortuneFromServer, and read on the main
     * thread once MSG_FORTUNE_DATA arrives.
     */
    private FortuneBean fortuneResult;

    /**
     * Messages are delivered to handlerMessage; this is the only route the worker thread uses to
     * reach the views.
     */
    private HandlerUtils.WeakHandler messageHandler = new HandlerUtils.WeakHandler(this);
    private final int MSG_FORTUNE_DATA = 100;
    private final int MSG_DEFAULT_FORTUNE = 101;
    private final int MSG_SWITCH_TEXT = 102;

    public AlmanacCardView(Activity context) {
        super(context);
        this.activity = context;
        // Inflated with no parent, so the layout's own root params are dropped and new ones with
        // margins are set below.
        rootView = LayoutInflater.from(context).inflate(R.layout.life_timeline_almanac_card, null);
        addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Card margins are 6dp on each side and 8dp below; at density 3 that is 18px, 18px and
        // 24px.
        MarginLayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.rightMargin = UiUtils.dipToPx(context, 6);
        ll.leftMargin = UiUtils.dipToPx(context, 6);
        ll.bottomMargin = UiUtils.dipToPx(context, 8);
        rootView.setLayoutParams(ll);
        initViews(rootView);
    }

    public View getRoot() {
        return this;
    }

    /**
     * Looks up every child view once and wires the click listeners, the text switcher factory and
     * the below ad image size; it must run before setData.
     */
    private void initViews(View mHeaderView) {
        userPrefs = CalendarPreferences.getInstance(activity);
        lunarManager = new CnNongLiManager();
        // Today's date is read once here, so a card that stays alive past midnight keeps the
        // earlier day as its default.
        Calendar calendar = Calendar.getInstance();
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH) + 1;
        todayDay = calendar.get(Calendar.DATE);

        almanacLayout = (ETADLayout) mHeaderView.findViewById(R.id.layout_almanac);
        problemTv = (ETAlmanacTextView) mHeaderView.findViewById(R.id.tv_time_nong);
        yiView = (TextView) mHeaderView.findViewById(R.id.tx_yi);
        jiView = (TextView) mHeaderView.findViewById(R.id.tx_ji);
        weekView = (TextView) mHeaderView.findViewById(R.id.tv_week);
        lunarTextView = (TextView) mHeaderView.findViewById(R.id.tv_nongli);
        almanacLayout.setOnClickListener(this);

        rightAdLayout = (ETADLayout) mHeaderView.findViewById(R.id.layout_right);
        rightAdImage = (ETNetworkCustomView) mHeaderView.findViewById(R.id.img_right);
        rightAdLayout.setOnClickListener(this);

        // Shared 2dp rounded white box with a 1px border; it is reused as the background of the
        // download tag and of short subtitle tags.
        roundBorderDrawable = new GradientDrawable();
        roundBorderDrawable.setCornerRadius(UiUtils.dipToPx(activity, 2));
        roundBorderDrawable.setStroke(1, activity.getResources().getColor(R.color.color_bcccf3));
        roundBorderDrawable.setColor(Color.WHITE);

        dividerLine = mHeaderView.findViewById(R.id.line);
        gdtIcon = (ImageView) mHeaderView.findViewById(R.id.img_gdt);
        belowAdLayout = (ETADLayout) mHeaderView.findViewById(R.id.layout);
        belowAdTitleView = (TextView) mHeaderView.findViewById(R.id.tv_title);
        belowAdImage = (ETNetworkCustomView) mHeaderView.findViewById(R.id.imageView);
        belowAdTypeView = (TextView) mHeaderView.findViewById(R.id.tv_type);
        belowAdCountView = (TextView) mHeaderView.findViewById(R.id.tv_count);
        deleteLayout = (RelativeLayout) mHeaderView.findViewById(R.id.rl_del);
        fortuneLayout = (ETADLayout) mHeaderView.findViewById(R.id.ll_yunshi);
        fortuneLayout.setOnClickListener(this);
        fortuneScoreView = (TextView) mHeaderView.findViewById(R.id.tv_yunshi_score);
        fortunePositionView = (TextView) mHeaderView.findViewById(R.id.tv_yunshi_position);
        fortuneSwitcher = (TextSwitcher) mHeaderView.findViewById(R.id.ts_switcher);
        // The switcher asks the factory for its two child TextViews, each styled as white 11dp
        // text with 4dp side padding.
        fortuneSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView t = new TextView(activity);
                t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                t.setTextColor(activity.getResources().getColor(R.color.white));
                t.setPadding(UiUtils.dipToPx(activity, 4), 0, UiUtils.dipToPx(activity, 4), UiUtils.dipToPx(activity, 1));
                return t;
            }
        });
        UiUtils.setRoundBackground(fortuneSwitcher, 2, activity.getResources().getColor(R.color.color_EB3C3C), activity.getResources().getColor(R.color.color_EB3C3C));
        fortuneSwitcher.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.ani_top_in));
        fortuneSwitcher.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.ani_bottom_out));

        // Three images fit across the screen after 36dp of total spacing, at a 7:3 aspect. For
        // example, a 1080px screen at density 3 gives (1080 - 108) / 3 = 324px wide and 324 * 3 /
        // 7 = 138px high.
        int adImageWidth = (AppPaths.screenWidth - UiUtils.dipToPx(activity, 36)) / 3;
        RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) belowAdImage.getLayoutParams();
        bottomLayoutParams.width = adImageWidth;
        bottomLayoutParams.height = adImageWidth * 3 / 7;

        belowAdLayout.setOnClickListener(this);
        // The below ad layout also reports its own destruction to this view through its destroy
        // listener.
        belowAdLayout.setOnDestroyListener(this);
        deleteLayout.setOnClickListener(this);
        guideView = (ImageView) mHeaderView.findViewById(R.id.iv_guide);
        fortuneTextLayout = (LinearLayout) mHeaderView.findViewById(R.id.layout2);
        arrowView = (TextView) mHeaderView.findViewById(R.id.tv_arrow_gray);
        fortuneImageView = (ETNetworkCustomView) mHeaderView.findViewById(R.id.iv_yunshi_image);
        jieQiView = (TextView) mHeaderView.findViewById(R.id.tv_jieqi);
    }

    /**
     * Entry point for each bind. A missing "isToday" counts as true and a missing "almanac_id" as
     * -1; any exception that escapes the two helpers hides the whole card.
     */
    public void setData(JSONObject jsonObject, int cardPosition) {
        try {
            rootView.setVisibility(View.VISIBLE);
            this.cardPosition = cardPosition;
            boolean isToday = jsonObject.optBoolean("isToday", true);
            almanacId = jsonObject.optInt("almanac_id", -1);
            setAlmanacViewData(jsonObject.optJSONObject("almanac"));
            setAdViews(jsonObject.optJSONObject("ad"), isToday);
        } catch (Exception e) {
            e.printStackTrace();
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header from the "almanac" object, hiding the header when the object is null or
     * when any step throws. Missing year, month or date fields fall back to today.
     */
    private void setAlmanacViewData(JSONObject adObject) {
        try {
            if (adObject != null) {
                almanacLayout.setVisibility(View.VISIBLE);
                almanacYear = adObject.optInt("year", todayYear);
                almanacMonth = adObject.optInt("month", todayMonth);
                almanacDay = adObject.optInt("date", todayDay);
                // For example, year Y, month 3, day 7 and card position 4 give "-1.Y0307.4".
                cardPositionStr = "-1." + almanacYear + UiUtils.formatTwoDigits(almanacMonth) + UiUtils.formatTwoDigits(almanacDay) + "." + cardPosition;

                // -10000 is the fixed ad id this header registers with the tracking layout.
                almanacLayout.setAdParams(-10000, 1, 0);
                almanacLayout.setCardInfo(almanacId, cardPositionStr);
                JSONObject statisticsSdJson = new JSONObject();
                statisticsSdJson.put("card_id", almanacId);
                fortuneLayout.setAdPosition("", cardPositionStr, statisticsSdJson.toString());

                // The returned array is indexed directly below: [0] is passed to AnimalsYear, [3],
                // [4] and [5] are passed to cyclicalm for the year, month and day strings, [6]
                // equal to 1 marks a leap month, and [1] and [2] are 1-based glyph indexes.
                long[] lunarPerDay = lunarManager.calGongliToNongli(almanacYear, almanacMonth, almanacDay);
                String mHuangjuFuri = adObject.optString("jiuOrFu", "");
                String mJieri = adObject.optString("jieQi", "");
                int mWeekOfYear = getWeekOfYear(almanacYear, almanacMonth, almanacDay);
                String jiuOrFuri = "";
                if (!TextUtils.isEmpty(mHuangjuFuri)) {
                    jiuOrFuri = " " + mHuangjuFuri;
                }
                // The true argument is passed through to getWeekdayName as given.
                String liFestivalStr = NotebookTextUtil.getWeekdayName(almanacYear, almanacMonth, almanacDay, true);
                // Week label is built as the two-digit week number, the week string, then the
                // weekday name, then the optional jiu/fu text with a leading space. For example,
                // week 5 gives "05" followed by the rest.
                String weekStr = activity.getString(R.string.str_week) + " " + liFestivalStr + jiuOrFuri;
                weekStr = UiUtils.formatTwoDigits(mWeekOfYear) + weekStr;
                weekView.setText(weekStr);
                // The solar term label appears only when "jieQi" is non-empty; its Integer tag is
                // what sends a click on it to the festival detail page in onClick.
                if (!TextUtils.isEmpty(mJieri)) {
                    jieQiView.setVisibility(View.VISIBLE);
                    jieQiView.setText(" " + mJieri + " ");
                    jieQiView.setTag(JieqiNoticeHelper.getJieqiIndex(almanacYear, almanacMonth, almanacDay));
                    jieQiView.setOnClickListener(this);
                } else {
                    jieQiView.setVisibility(View.GONE);
                }

                lunarTextView.setVisibility(View.VISIBLE);
                boolean isLeapMonth = lunarPerDay[6] == 1;
                String gz = lunarManager.AnimalsYear((int) lunarPerDay[0]);
                String monthStr = lunarManager.cyclicalm((int) lunarPerDay[4]) + activity.getString(R.string.str_month);
                String dayStr = lunarManager.cyclicalm((int) lunarPerDay[5]) + activity.getString(R.string.str_day);
                String yearStr = lunarManager.cyclicalm((int) lunarPerDay[3]) + gz + activity.getString(R.string.str_year);

                // The lunar line reads as the year, month and day strings separated by single
                // spaces.
                StringBuffer detailBuffer = new StringBuffer();
                detailBuffer.append(yearStr).append(" ").append(monthStr).append(" ").append(dayStr);
                lunarTextView.setText(detailBuffer.toString());

                // Screens up to 500px wide use a smaller glyph size, which shrinks again from 25
                // to 22 when a leap month adds an extra glyph in front; wider screens use 35.
                if (AppPaths.screenWidth <= 500) {
                    if (lunarPerDay[6] == 1) {
                        problemTv.setTextSize(22);
                    } else {
                        problemTv.setTextSize(25);
                    }
                } else {
                    problemTv.setTextSize(35);
                }

                // The glyph string is the optional leap month glyph followed by one entry from
                // each AlmanacIcons table, indexed by lunar values [1] and [2] minus one.
                String icon = "";
                if (isLeapMonth) {
                    icon = "\ue699";
                }
                icon += (AlmanacIcons.glyphPairs[(int) lunarPerDay[1] - 1] + AlmanacIcons.glyphCombos[(int) lunarPerDay[2] - 1]);
                problemTv.setText(icon);

                // Yi and ji lists are looked up by the month and day values [4] and [5]; anything
                // other than a two-element result shows the placeholder string in both views.
                String[] yiji = HuangliDatabase.getInstance(activity).getHuangliDetail((int) lunarPerDay[4], (int) lunarPerDay[5]);

                if (yiji.length == 2) {
                    // A blank entry, even one made only of whitespace, is replaced by the
                    // placeholder text.
                    yiView.setText(yiji[0].trim().equals("") ? activity.getString(R.string.zanwu) : yiji[0]);
                    jiView.setText(yiji[1].trim().equals("") ? activity.getString(R.string.zanwu) : yiji[1]);
                } else {
                    yiView.setText(activity.getString(R.string.zanwu));
                    jiView.setText(activity.getString(R.string.zanwu));
                }
            } else {
                almanacLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            almanacLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds both ads from the "ad" object, hiding both when it is null, and only then starts the
     * fortune load. This order matters because the fortune handlers read rightAdShown, which
     * setRightAdViewData sets here.
     */
    private void setAdViews(JSONObject adObject, boolean isToday) {
        try {
            if (adObject != null) {
                String almanacBelowAdItemId = adObject.optString("almanac_below_ad_item_id");
                boolean canShowAlmanacBelowAd = true;
                // A below ad the user closed stays hidden for 12 hours. Column 3 of the row is the
                // close time in milliseconds, so an ad closed at time T is skipped while the
                // current time is at or before T + 43,200,000 ms.
                Cursor cursor = HistoryCacheManager.getInstance(activity).queryCloseAd(almanacBelowAdItemId, "HuangliAd");
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        long time = cursor.getLong(3);
                        if (!(System.currentTimeMillis() > time + 12 * AlarmManager.INTERVAL_HOUR)) {
                            canShowAlmanacBelowAd = false;
                        } else {
                            // Once the 12 hours have passed, the close record is deleted so the ad
                            // shows again and the check does not repeat.
                            HistoryCacheManager.getInstance(activity).deleteCloseAd(almanacBelowAdItemId, "HuangliAd");
                        }
                    }
                    // The cursor is closed whether or not a row was found.
                    cursor.close();
                }
                if (canShowAlmanacBelowAd) {
                    setBelowAdViewData(adObject.optJSONObject("almanac_below_ad"));
                } else {
                    setBelowAdViewData(null);
                }
                setRightAdViewData(adObject.optJSONObject("almanac_right_ad"));

            } else {
                setBelowAdViewData(null);
                setRightAdViewData(null);
            }

            // Only today's card migrates the profile and loads a fortune; other days always hide
            // the fortune strip.
            if (isToday) {
                syncUserProfile();
                getYunShiInfo();
            } else {
                fortuneLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the below ad from a feed section whose first item is the ad. A null object hides the
     * ad and its divider, and so does an empty item list, because get(0) throws into the catch.
     */
    private void setBelowAdViewData(JSONObject belowAdObject) {
        try {
            if (belowAdObject != null) {
                dividerLine.setVisibility(View.VISIBLE);
                belowAdLayout.setVisibility(View.VISIBLE);
                FeedSection section = new FeedSection();
                section.parseJson(belowAdObject);
                // The section date is the almanac date written as yyyyMMdd with two-digit month
                // and day, for example "Y0307".
                section.dateStr = almanacYear + UiUtils.formatTwoDigits(almanacMonth) + UiUtils.formatTwoDigits(almanacDay);
                // The "gdt" icon is hidden until refreshBelowAd confirms the loaded ad's SDK type.
                gdtIcon.setVisibility(View.GONE);
                belowAdItem = section.items.get(0);
                int channelId = belowAdItem.itemId;
                // Ad position strings add ".0" to the card's position string, for example
                // "-1.Y0307.4.0".
                String pos = "-1." + section.dateStr + "." + cardPosition + ".0";
                JSONObject statisticsSdJson = new JSONObject();
                statisticsSdJson.put("card_id", section.id);
                if (belowAdItem.touchItem != null) {
                    statisticsSdJson.put("sdk_type", belowAdItem.touchItem.getSdkType());
                }
                String statisticsSd = statisticsSdJson.toString();

                belowAdLayout.setAdParams(channelId, 1, belowAdItem.isAnchor);
                belowAdLayout.setAdPosition(belowAdItem.contentModel, pos, statisticsSd);
                belowAdLayout.setCardInfo(section.id, "-1." + section.dateStr + "." + cardPosition);
                // INVISIBLE rather than GONE keeps the close button's space in the layout when
                // closing is turned off.
                deleteLayout.setVisibility(belowAdItem.closeEnable == 0 ? View.INVISIBLE : View.VISIBLE);

                // A "gdt" item has no content of its own here; the request is asynchronous and the
                // views are filled by onAdLoaded and then refreshBelowAd.
                if (belowAdItem.actionType.equals("gdt")) {
                    // The ad manager is fetched once and kept, so refresh() and the click handler
                    // can reach it later.
                    if (gdtAdManager == null)
                        gdtAdManager = AdManager.getInstance(activity);
                    gdtAdManager.request(belowAdItem.touchItem, this, belowAdItem.gdtSdk, belowAdItem.sdkTypes);
                } else {
                    if (belowAdItem.isDownload == 1) {
                        belowAdTypeView.setVisibility(View.VISIBLE);
                        belowAdTypeView.setText(activity.getString(R.string.app_download));
                        belowAdTypeView.setTextColor(activity.getResources().getColor(R.color.color_bcccf3));
                        belowAdTypeView.setBackgroundDrawable(roundBorderDrawable);
                    } else {
                        belowAdTypeView.setVisibility(View.GONE);
                    }
                    belowAdTitleView.setText(belowAdItem.title);
                    // Without an image URL the image becomes INVISIBLE, which keeps its space so
                    // the title stays in place.
                    if (belowAdItem.imageUrls != null && belowAdItem.imageUrls.size() > 0) {
                        belowAdImage.setVisibility(VISIBLE);
                        belowAdImage.loadImage(belowAdItem.imageUrls.get(0), -1);
                    } else {
                        belowAdImage.setVisibility(View.INVISIBLE);
                    }
                }

                // A subtitle takes priority over the view count; the view count is used only when
                // the subtitle is empty and showNum is positive.
                if (!TextUtils.isEmpty(belowAdItem.subTitle)) {
                    belowAdCountView.setVisibility(View.VISIBLE);
                    belowAdCountView.setText(belowAdItem.subTitle);
                    // Subtitles of up to two characters are drawn as a small bordered tag, 9sp and
                    // 12dp high with 2dp side padding; longer ones are plain grey 11sp text with
                    // no border.
                    if (belowAdItem.subTitle.length() <= 2) {
                        belowAdCountView.setTextColor(activity.getResources().getColor(R.color.color_bcccf3));
                        belowAdCountView.setBackgroundDrawable(roundBorderDrawable);
                        belowAdCountView.setTextSize(9);
                        ((LinearLayout.LayoutParams) belowAdCountView.getLayoutParams()).height = UiUtils.dipToPx(activity, 12);
                        belowAdCountView.setPadding(UiUtils.dipToPx(activity, 2), 0, UiUtils.dipToPx(activity, 2), 0);
                    } else {
                        belowAdCountView.setTextColor(activity.getResources().getColor(R.color.color_cecece));
                        belowAdCountView.setBackgroundDrawable(null);
                        belowAdCountView.setTextSize(11);
                        ((LinearLayout.LayoutParams) belowAdCountView.getLayoutParams()).height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        belowAdCountView.setPadding(0, 0, 0, 0);
                    }
                } else if (belowAdItem.showNum > 0) {
                    belowAdCountView.setVisibility(View.VISIBLE);
                    belowAdCountView.setText(String.format(activity.getString(R.string.str_tag_see_num), UiUtils.formatCount(belowAdItem.showNum)));
                } else {
                    belowAdCountView.setVisibility(View.GONE);
                }
            } else {
                dividerLine.setVisibility(View.GONE);
                belowAdLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            dividerLine.setVisibility(View.GONE);
            belowAdLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Binds the right ad image. It hides the ad and clears rightAdShown for a null object, for a
     * "gdt" action type, or for any exception.
     */
    private void setRightAdViewData(JSONObject rightAdObject) {
        try {
            if (rightAdObject != null) {
                if (rightAdItem == null) {
                    rightAdItem = new FeedItem();
                }
                // The right image is capped at 105dp wide and 45dp high; otherwise it follows the
                // below ad sizing. At 1080px and density 3, 324px is more than 315px, so the
                // result is 315 by 135px.
                int rightAdImageMaxWidth = UiUtils.dipToPx(activity, 105);
                int adImageWidth = (AppPaths.screenWidth - UiUtils.dipToPx(activity, 36)) / 3;
                RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) rightAdImage.getLayoutParams();
                if (adImageWidth > rightAdImageMaxWidth) {
                    rightLayoutParams.width = rightAdImageMaxWidth;
                    rightLayoutParams.height = UiUtils.dipToPx(activity, 45);
                } else {
                    rightLayoutParams.width = adImageWidth;
                    rightLayoutParams.height = adImageWidth * 3 / 7;
                }
                rightAdItem.parseJson(rightAdObject);
                if (!rightAdItem.actionType.equals("gdt")) {
                    rightAdLayout.setVisibility(VISIBLE);
                    if (rightAdItem.imageUrls != null && rightAdItem.imageUrls.size() > 0) {
                        rightAdImage.loadImage(rightAdItem.imageUrls.get(0), -1);
                        rightAdImage.setVisibility(VISIBLE);
                    } else {
                        rightAdImage.setVisibility(INVISIBLE);
                    }
                    // Unlike the below ad, the right ad tracks with the almanac card id, with the
                    // position strings built from the same yyyyMMdd date.
                    String sectionTime = almanacYear + UiUtils.formatTwoDigits(almanacMonth) + UiUtils.formatTwoDigits(almanacDay);
                    int channelId = rightAdItem.itemId;
                    String pos = "-1." + sectionTime + "." + cardPosition + ".0";
                    JSONObject statisticsSdJson = new JSONObject();
                    statisticsSdJson.put("card_id", almanacId);
                    String statisticsSd = statisticsSdJson.toString();

                    rightAdLayout.setAdParams(channelId, 1, rightAdItem.isAnchor);
                    rightAdLayout.setAdPosition(rightAdItem.contentModel, pos, statisticsSd);
                    rightAdLayout.setCardInfo(almanacId, "-1." + sectionTime + "." + cardPosition);
                    rightAdShown = true;
                } else {
                    rightAdLayout.setVisibility(View.GONE);
                    rightAdShown = false;
                }
            } else {
                rightAdLayout.setVisibility(View.GONE);
                rightAdShown = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            rightAdShown = false;
            rightAdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loaded third-party ad in the below slot after onAdLoaded; it uses gdtAdManager,
     * which setBelowAdViewData created before making the request.
     */
    private void refreshBelowAd() {
        try {
            if (belowAdItem.touchItem != null) {
                belowAdLayout.setVisibility(View.VISIBLE);
                dividerLine.setVisibility(View.VISIBLE);
                // The feed's current scroll offsets are passed through to showAd together with the
                // layout to draw into.
                gdtAdManager.showAd(belowAdItem.touchItem, belowAdLayout, MainDataListController.scrollOffsetTop, MainDataListController.scrollOffsetBottom);
                // An empty title falls back to the ad's description text.
                if (TextUtils.isEmpty(belowAdItem.touchItem.getTitle())) {
                    belowAdTitleView.setText(belowAdItem.touchItem.getDesc());
                } else {
                    belowAdTitleView.setText(belowAdItem.touchItem.getTitle());
                }
                if (belowAdItem.touchItem.getSdkType().equals("gdt")) {
                    gdtIcon.setVisibility(View.VISIBLE);
                } else {
                    gdtIcon.setVisibility(View.GONE);
                }
                belowAdImage.setVisibility(View.VISIBLE);
                belowAdImage.loadImage(belowAdItem.touchItem.getImageUrl(), -1);
                if (belowAdItem.touchItem.isDownloadApp()) {
                    belowAdTypeView.setVisibility(View.VISIBLE);
                    belowAdTypeView.setText(activity.getString(R.string.app_download));
                    belowAdTypeView.setTextColor(activity.getResources().getColor(R.color.color_bcccf3));
                    belowAdTypeView.setBackgroundDrawable(roundBorderDrawable);
                } else {
                    belowAdTypeView.setVisibility(View.GONE);
                }
            } else {
                dividerLine.setVisibility(View.GONE);
                belowAdLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dividerLine.setVisibility(View.GONE);
            belowAdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches every click this view listens for. The tag check comes first: jieQiView is the
     * view given an Integer tag in this file, and a tagged view opens the festival detail page for
     * the almanac date.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            int tag = (Integer) v.getTag();
            Intent intent = new Intent(activity, FestivalDetailWebActivity.class);
            intent.putExtra("year", almanacYear);
            intent.putExtra("month", almanacMonth);
            intent.putExtra("date", almanacDay);
            intent.putExtra("dataId", tag);
            activity.startActivity(intent);
        } else if (v.getId() == R.id.layout_almanac) {
            almanacLayout.trackClick();
            Intent intent = new Intent(activity, AlmanacActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("year", almanacYear);
            intent.putExtra("month", almanacMonth);
            intent.putExtra("date", almanacDay);
            intent.putExtra("isFromHome", true);
            intent.putExtra("md", 1);
            intent.putExtra("c_id", almanacId);
            intent.putExtra("pos", cardPositionStr);
            activity.startActivity(intent);
        } else if (v.getId() == R.id.layout) {
            if (belowAdItem.actionType.equals("gdt")) {
                if (gdtAdManager != null) {
                    if (belowAdItem.touchItem != null)
                        gdtAdManager.bindAd(belowAdItem.touchItem, belowAdLayout);
                }
            } else {
                if (belowAdItem.isDownload == 1) {
                    String netState = UiUtils.getNetworkType(activity);
                    if (netState.equals("WIFI")) {
                        StatisticsHelper.trackFeedInfinite(activity, "read", "postClick");
                        belowAdLayout.openLifeItem(belowAdItem);
                    } else {
                        showDownloadDialog();
                    }
                } else {
                    StatisticsHelper.trackFeedInfinite(activity, "read", "postClick");
                    belowAdLayout.openLifeItem(belowAdItem);
                }
            }
        } else if (v.getId() == R.id.rl_del) {
            StatisticsHelper.trackFeedInfinite(activity, "tag", "damnClick");
            if (belowAdItem != null) {
                HistoryCacheManager.getInstance(activity).saveCloseAd("" + belowAdItem.itemId, "HuangliAd", System.currentTimeMillis());
                belowAdLayout.setVisibility(View.GONE);
                dividerLine.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.layout_right) {
            rightAdLayout.openLifeItem(rightAdItem);
        } else if (v.getId() == R.id.ll_yunshi || v.getId() == R.id.iv_guide) {
            fortuneLayout.trackClick();
            Intent intent = new Intent(activity, AlmanacActivity.class);
            intent.putExtra("tabId", 1);
            intent.putExtra("year", almanacYear);
            intent.putExtra("month", almanacMonth);
            intent.putExtra("date", almanacDay);
            activity.startActivity(intent);
            guideView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the week number of the given date, or 0 if the lookup throws.
     */
    private int getWeekOfYear(int year, int month, int day) {
        int mWeekOfYear = 0;
        try {
            // 周的首天根据TimeMode确定
            Calendar mCalendar = Calendar.getInstance();
            CalendarSettings ct = CalendarSettings.getInstance(activity);
            int timeMode = ct.getTimeMode();
            if (timeMode != 0)
                mCalendar.setFirstDayOfWeek(Calendar.MONDAY);
            else
                mCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
            // With a minimum of 1 day, week 1 is the week that contains January 1, however few of
            // its days fall in the new year.
            mCalendar.setMinimalDaysInFirstWeek(1);
            // The month is converted from 1-based to the 0-based form Calendar expects.
            mCalendar.set(year, month - 1, day);
            mWeekOfYear = mCalendar.get(Calendar.WEEK_OF_YEAR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mWeekOfYear;
    }

    /**
     * Cancels this view's pending ad requests and stops the fortune text rotation; it leaves the
     * views as they are.
     */
    @Override
    public void refresh() {
        if (gdtAdManager != null) {
            gdtAdManager.cancelAll(this);
        }
        stopSwitchTimer();
    }

    /**
     * The dialog is built once and then reused. Its confirm button reads belowAdItem when pressed,
     * so it always opens the item currently bound, not the one bound when the dialog was first
     * built.
     */
    private void showDownloadDialog() {
        if (downloadDialog == null) {
            downloadDialog = new NoticeDialog(activity);
            downloadDialog.setTitle(R.string.notice2);
            downloadDialog.setMessageRes(R.string.str_downlod_dialog_msg);
            downloadDialog.setPositiveButton(activity.getString(R.string.str_downlod), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatisticsHelper.trackFeedInfinite(activity, "read", "postClick");
                    belowAdLayout.openLifeItem(belowAdItem);
                }
            });
            downloadDialog.setNegativeButton(activity.getString(R.string.btn_cancel), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    downloadDialog.dismiss();
                }
            });
        }
        downloadDialog.show();
    }

    /**
     * Called by the ad manager when a requested ad loads; the result is attached to the current
     * below item and the slot is redrawn. The null check skips the redraw if no below item has
     * been bound.
     */
    @Override
    public void onAdLoaded(String type, String icon_type, TouchableItem adItem) {
        if (belowAdItem != null) {
            belowAdItem.touchItem = adItem;
            belowAdItem.gdtSdk = type;
            belowAdItem.sdkTypes = icon_type;
            refreshBelowAd();
        }
    }

    /**
     * Runs the profile check and the cache or network lookup off the main thread. Every outcome
     * that has data reaches the views only through messageHandler.
     */
    private void getYunShiInfo() {
        final FortuneQuery query = new FortuneQuery(activity);
        new Thread(new Runnable() {

            @Override
            public void run() {
                checkBirthInfo();
                // Without a complete profile, the default prompt is shown instead of a personal
                // fortune.
                if (!hasBirthInfo) {
                    messageHandler.sendEmptyMessage(MSG_DEFAULT_FORTUNE);
                    return;
                }
                // When FortuneQuery.loading is set, the cache is skipped and the server is asked
                // directly.
                if (FortuneQuery.loading) {
                    loadFortuneFromServer(query);
                    return;
                }
                // The cached result is used first; the server is asked only when the cache gives
                // null.
                fortuneResult = query.loadCached(true);
                if (fortuneResult != null) {
                    messageHandler.sendEmptyMessage(MSG_FORTUNE_DATA);
                } else {
                    loadFortuneFromServer(query);
                }
            }
        }).start();
    }

    /**
     * Builds the request from the stored profile and fetches a fortune. A result counts only when
     * its status is 1000; otherwise loadCached(false) is tried, and if that is also null no
     * message is sent, so the fortune strip stays as it was.
     */
    private void loadFortuneFromServer(FortuneQuery fortuneQuery) {
        try {
            Hashtable<String, String> params = new Hashtable<>();
            params.put("name", userInfo.name);
            params.put("gender", "" + userInfo.sex);
            // When normalFlag is not 1, the stored birth date is treated as lunar and converted to
            // a solar yyyyMMdd string; for example a solar result {Y, 3, 7} gives "Y0307".
            if (userInfo.normalFlag == 1) {
                params.put("birthDate", userInfo.birthDate);
            } else {
                long[] gongli = lunarManager.nongliToGongli(birthYear, birthMonth, birthDay, false);
                params.put("birthDate", "" + gongli[0] + UiUtils.formatTwoDigits((int) gongli[1]) + UiUtils.formatTwoDigits((int) gongli[2]));
            }
            // A missing birth time, or the value "-1", is sent as "0000".
            if (TextUtils.isEmpty(userInfo.birthTime) || TextUtils.equals(userInfo.birthTime, "-1")) {
                params.put("birthTime", "0000");
            } else {
                params.put("birthTime", userInfo.birthTime);
            }
            fortuneResult = fortuneQuery.fetch(params);
            if (fortuneResult != null && fortuneResult.status == 1000) {
                messageHandler.sendEmptyMessage(MSG_FORTUNE_DATA);
            } else {
                fortuneResult = fortuneQuery.loadCached(false);
                if (fortuneResult != null) {
                    messageHandler.sendEmptyMessage(MSG_FORTUNE_DATA);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Main-thread side of the fortune flow and the text rotation. It draws either the user's
     * scores or a default prompt and moves the switcher one step on each timer tick.
     */
    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case MSG_FORTUNE_DATA:
                try {
                    // Personal scores are drawn only when there is a result with a user section
                    // and no right ad is shown; every other case hides the strip.
                    if (fortuneResult != null && !rightAdShown) {
                        fortuneLayout.setVisibility(View.VISIBLE);
                        fortuneLayout.setAdParams(-1, 1, 0);
                        if (fortuneResult.user != null) {
                            fortuneTextLayout.setVisibility(View.VISIBLE);
                            arrowView.setVisibility(View.VISIBLE);
                            fortuneImageView.setVisibility(View.GONE);
                            fortuneSwitcher.setVisibility(View.VISIBLE);
                            // The score badge is styled only while it is still visible; the first
                            // rotation tick hides it, and from then on the switcher alone shows
                            // the scores.
                            if (fortuneScoreView.getVisibility() == View.VISIBLE) {
                                fortuneScoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                                fortuneScoreView.setTextColor(activity.getResources().getColor(R.color.white));
                                fortuneScoreView.setPadding(UiUtils.dipToPx(activity, 4), 0, UiUtils.dipToPx(activity, 4), UiUtils.dipToPx(activity, 1));
                                fortuneScoreView.setText("\u7efc\u5408" + fortuneResult.user.score + activity.getString(R.string.shijian_fen));
                                UiUtils.setRoundBackground(fortuneScoreView, 2, activity.getResources().getColor(R.color.color_EB3C3C), activity.getResources().getColor(R.color.color_EB3C3C));
                            }
                            int aiqing = fortuneResult.user.love.score;
                            int shiye = fortuneResult.user.cause.score;
                            int caiyun = fortuneResult.user.money.score;
                            // Four rotation texts: the overall score and then the love, career and
                            // money scores, each followed by the points suffix string.
                            fortuneTexts = new String[]{"\u7efc\u5408" + fortuneResult.user.score + activity.getString(R.string.shijian_fen),
                                    activity.getString(R.string.str_aiqing) + aiqing + activity.getString(R.string.shijian_fen),
                                    activity.getString(R.string.str_shiye) + shiye + activity.getString(R.string.shijian_fen),
                                    activity.getString(R.string.str_caiyun) + caiyun + activity.getString(R.string.shijian_fen)};
                            // Entry 0 is shown at once and switchIndex is set to 1, so the first
                            // tick after 1500 ms shows entry 1.
                            fortuneSwitcher.setText(fortuneTexts[0]);
                            switchIndex = 1;
                            startSwitchTimer();
                            // Picks the best area from the three scores. Each later check
                            // overrides an earlier one on a tie, so equal love and career scores
                            // pick career, and three equal scores pick money.
                            String todayJoy = "";
                            if (aiqing >= shiye && aiqing >= caiyun) {
                                todayJoy = activity.getString(R.string.str_aiqing);
                            }
                            if (shiye >= aiqing && shiye >= caiyun) {
                                todayJoy = activity.getString(R.string.str_shiye);
                            }
                            if (caiyun >= aiqing && caiyun >= shiye) {
                                todayJoy = activity.getString(R.string.str_caiyun);
                            }
                            fortunePositionView.setText(activity.getString(R.string.str_today_jinri) + todayJoy + activity.getString(R.string.str_best));

                            // The guide image appears at most once: both preference flags are
                            // cleared as soon as it shows, and it hides itself after 5 seconds.
                            if (GuidePrefs.obtain(activity).isCanShowAlmanacFortune() && GuidePrefs.obtain(activity).isFirstShowAlmanacFortune()) {
                                guideView.setVisibility(View.VISIBLE);
                                guideView.setOnClickListener(this);
                                GuidePrefs.obtain(activity).setCanShowAlmanacFortune(false);
                                GuidePrefs.obtain(activity).setFirstShowAlmanacFortune(false);
                                messageHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        guideView.setVisibility(View.GONE);
                                    }
                                }, 5 * 1000);
                            }
                        } else {
                            fortuneLayout.setVisibility(View.GONE);
                        }
                    } else {
                        fortuneLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fortuneLayout.setVisibility(View.GONE);
                }
                break;
            case MSG_SWITCH_TEXT:
                // A tick before any texts exist ends the chain, because no further message is
                // scheduled.
                if (fortuneTexts == null || fortuneTexts.length == 0) {
                    return;
                }
                fortuneScoreView.setVisibility(GONE);
                // The index wraps over the four texts, so after entry 0 the order is 1, 2, 3, 0, 1
                // and so on. A new tick is queued 2100 ms later, which keeps the chain running
                // until the messages are removed.
                fortuneSwitcher.setText(fortuneTexts[(switchIndex++) % (fortuneTexts.length)]);
                messageHandler.sendEmptyMessageDelayed(MSG_SWITCH_TEXT, 1400 + 700);
                break;
            case MSG_DEFAULT_FORTUNE:
                // With a right ad shown, the default prompt is also suppressed.
                if (rightAdShown) {
                    fortuneLayout.setVisibility(View.GONE);
                    return;
                }
                String imageUrl = "";
                PeacockManager pm = PeacockManager.getInstance(activity, AppPaths.EXIT_PAGE_DIR);
                // Default fortune content comes from the common ad JSON data requested with 31 and
                // "put_text"; only the first parsed item is used.
                String jsonData2 = pm.getCommonADJSONData(activity, 31, "put_text");
                ActionList actionList = ActionList.parseList(jsonData2, userPrefs);
                AdDex24Bean adBean = null;
                String headline = "";
                String subline = "";
                if (actionList != null && actionList.items != null && actionList.items.size() > 0) {
                    adBean = actionList.items.get(0);
                    imageUrl = adBean.iconUrl;
                    try {
                        String title = adBean.title;
                        // A title is read as headline "&" subline. If there is no "&", the
                        // exception is swallowed, leaving the headline set and the subline empty,
                        // so the built-in copy is used below.
                        String[] titles = title.split("&");
                        headline = titles[0];
                        subline = titles[1];
                    } catch (Exception e) {
                    }
                }
                fortuneLayout.setVisibility(View.VISIBLE);
                fortuneSwitcher.setVisibility(View.GONE);
                // An icon URL switches the strip to image mode, which hides the text, the arrow
                // and the switcher.
                if (!TextUtils.isEmpty(imageUrl)) {
                    fortuneTextLayout.setVisibility(View.GONE);
                    arrowView.setVisibility(View.GONE);
                    fortuneImageView.setVisibility(View.VISIBLE);
                    fortuneImageView.loadImage(imageUrl, -1);
                    if (adBean != null) {
                        fortuneLayout.setAdParams(adBean.id, 1, adBean.statsFlag);
                    }
                } else {
                    fortuneTextLayout.setVisibility(View.VISIBLE);
                    arrowView.setVisibility(View.VISIBLE);
                    fortuneImageView.setVisibility(View.GONE);
                    // The text mode restyles the score view as plain dark 13dp text with no badge
                    // background, undoing the styling the scores branch applies.
                    fortuneScoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    fortuneScoreView.setTextColor(activity.getResources().getColor(R.color.color_222222));
                    fortuneScoreView.setBackgroundDrawable(null);
                    fortuneScoreView.setPadding(0, 0, 0, 0);
                    if (!TextUtils.isEmpty(headline) && !TextUtils.isEmpty(subline)) {
                        fortuneScoreView.setText(headline);
                        fortunePositionView.setText(subline);
                        if (adBean != null) {
                            fortuneLayout.setAdParams(adBean.id, 1, adBean.statsFlag);
                        }
                    } else {
                        String[] copies1 = activity.getResources().getStringArray(R.array.almanac_fortune_copy_card_1);
                        String[] copies2 = activity.getResources().getStringArray(R.array.almanac_fortune_copy_card_2);
                        // The stored copy index picks matching entries from the two string arrays;
                        // an index outside either array falls back to the fixed prompt strings.
                        int index = userPrefs.getAlmanacFortuneCopyIndex();
                        if (index >= 0 && index < copies1.length && index < copies2.length) {
                            fortuneScoreView.setText(copies1[index]);
                            fortunePositionView.setText(copies2[index]);
                        } else {
                            fortuneScoreView.setText(R.string.input_info);
                            fortunePositionView.setText(activity.getString(R.string.see_yunshi));
                        }
                        // -2 is the ad id this strip registers when it shows the built-in copy.
                        fortuneLayout.setAdParams(-2, 1, 0);
                    }
                }

                if (GuidePrefs.obtain(activity).isCanShowAlmanacFortune() && GuidePrefs.obtain(activity).isFirstShowAlmanacFortune()) {
                    guideView.setVisibility(View.VISIBLE);
                    guideView.setOnClickListener(this);
                    GuidePrefs.obtain(activity).setCanShowAlmanacFortune(false);
                    GuidePrefs.obtain(activity).setFirstShowAlmanacFortune(false);
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            guideView.setVisibility(View.GONE);
                        }
                    }, 5 * 1000);
                }
                break;
        }
    }

    /**
     * Sets hasBirthInfo from the new-format profile. A profile needs a name, a sex and a normal
     * flag other than -1, and a non-empty birth date. If the date does not parse, the earlier
     * birth fields stay but hasBirthInfo is still set to true.
     */
    private void checkBirthInfo() {
        try {
            String mFeedInfo = userPrefs.getHuangLiFeedInfoNew();
            if (TextUtils.isEmpty(mFeedInfo)) {
                hasBirthInfo = false;
                return;
            }
            userInfo.fromJson(mFeedInfo);
            //校验用户信息是否含有必备数据，比如生日,如果没有让引导用户输入
            if (TextUtils.isEmpty(userInfo.name) || userInfo.sex == -1 ||
                    userInfo.normalFlag == -1 || TextUtils.isEmpty(userInfo.birthDate)) {
                hasBirthInfo = false;
                return;
            }
            int[] birth_date = UiUtils.parseDate(userInfo.birthDate);
            if (birth_date != null) {
                birthYear = birth_date[0];
                birthMonth = birth_date[1];
                birthDay = birth_date[2];
            }
            hasBirthInfo = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves an old-format profile into the new format: the old value is cleared, the date loses
     * its dashes and the time loses its colons, and the new value is uploaded under "huangli".
     * Because the old value is cleared, this runs only once.
     */
    private void syncUserProfile() {
        try {
            String huangli = userPrefs.getHuangLiFeedInfo();
            if (!TextUtils.isEmpty(huangli)) {
                JSONObject json = new JSONObject(huangli);
                String name = json.optString("name", "");
                // A missing sex defaults to 1; it and "normal", which is always "0" here, are
                // stored as strings.
                int sex = json.optInt("sex", 1);
                String birthday_date = json.optString("birthday_date", "");
                String birthday_time = json.optString("birthday_time", "");
                userPrefs.setHuangLiFeedInfo("");
                JSONObject newConfig = new JSONObject();
                newConfig.put("avatar", "");
                newConfig.put("name", name);
                newConfig.put("sex", "" + sex);
                newConfig.put("normal", "0");
                newConfig.put("birthDate", birthday_date.replaceAll("-", ""));
                newConfig.put("birthTime", birthday_time.replaceAll(":", ""));
                userPrefs.setHuangLiFeedInfoNew(newConfig.toString());
                ConfigSyncManager.getInstance().uploadConfig("huangli", userPrefs.getHuangLiFeedInfoNew());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes any queued rotation tick, which ends the chain because each tick schedules the next.
     */
    public void stopSwitchTimer() {
        if (messageHandler != null && messageHandler.hasMessages(MSG_SWITCH_TEXT)) {
            messageHandler.removeMessages(MSG_SWITCH_TEXT);
        }
    }

    /**
     * The guard keeps a single rotation chain; a second call while a tick is queued changes
     * nothing.
     */
    public void startSwitchTimer() {
        if (!messageHandler.hasMessages(MSG_SWITCH_TEXT)) {
            messageHandler.sendEmptyMessageDelayed(MSG_SWITCH_TEXT, 1500);
        }
    }
}
