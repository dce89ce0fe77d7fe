/*
 * A RelativeLayout that wraps one ad or feed card, reports its view and click events to the
 * PeacockManager event store, and opens the screen a click leads to. Callers first set the event
 * fields (setAdParams or setAdParamsWithView, then setAdPosition, setTongjiInfo, setThirdStats and
 * optionally setCardInfo or setCardData). As the list scrolls they call checkAndTrackView. Clicks
 * go through openAd or openLifeItem, which both log a click via trackClick before starting an
 * activity. View events are throttled to one per key per 10 seconds, using timestamp maps kept in
 * ExposureUtils rather than in this instance, so every layout showing the same key shares one
 * throttle window.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.RequestParams;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.settings.AppsAndGameActivity;
import cn.ralvitor.ecalendar.settings.CustomCalendarSettingActivity;
import cn.ralvitor.ecalendar.settings.skin.DiySkinActivity;
import cn.ralvitor.ecalendar.sign.TodayTaskActivity;
import cn.ralvitor.ecalendar.sign.SignManager;
import cn.ralvitor.ecalendar.tools.almanac.AlmanacActivity;
import cn.ralvitor.ecalendar.tools.almanac.QueryYiJiActivity;
import cn.ralvitor.ecalendar.tools.astro.AstroActivity;
import cn.ralvitor.ecalendar.tools.calculate.CalculateActivity;
import cn.ralvitor.ecalendar.tools.copper.MyAccountActivity;
import cn.ralvitor.ecalendar.tools.dream.DreamActivity;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;
import cn.ralvitor.ecalendar.tools.life.bean.TouchableItem;
import cn.ralvitor.ecalendar.tools.life.topic.TopicDetailActivity;
import cn.ralvitor.ecalendar.tools.mc.MCActivity;
import cn.ralvitor.ecalendar.tools.mc.MCResult;
import cn.ralvitor.ecalendar.tools.todo.TodoActivity;
import cn.ralvitor.ecalendar.tools.wongtaisin.WongTaiSinActivity;
import cn.psea.sdk.ADEventBean;
import cn.psea.sdk.PeacockManager;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the event fields as plain mutable state, read at the moment an event is built, so setters
 * must run before the tracking calls they should affect.
 */
public class ETADLayout extends RelativeLayout {
    private Context context;
    private View selfView;
    /**
     * Obtained in init and fetched again on demand by each sender if it is null, so events are not
     * lost when it is missing.
     */
    private PeacockManager peacockManager;

    /**
     * Stays -1 until setAdParams assigns an ad; checkAndTrackView skips view events for three
     * other reserved negative ids.
     */
    private int adId = -1;
    private int moduleType = 1;
    private int isAnchor = 0;
    private String categoryMark = "";
    private String position = "";
    private String args = "";
    private String tongjiUrl = "";
    private int tongjiType = 0;
    private int storeType = 0;
    private String thirdStatsView = "";
    private String thirdStatsClick = "";

    private boolean needTongji = false;
    /**
     * -1000 means no card: checkAndTrackView sends card views only when cardId differs from it,
     * and both setAdParams variants reset it to this value.
     */
    private int cardId = -1000;
    private String cardPos = "";
    private String cardArgs = "";
    /**
     * Defaults used by setAdParams; setAdParamsWithView replaces them with caller-chosen event
     * type names.
     */
    private String viewEventType = "view";
    private String clickEventType = "click";

    /**
     * Optional exposure handler run by trackRunnable; it is public, so callers assign it after
     * setAdParams, because setAdParams clears it.
     */
    public TouchableItem adTrack;
    private boolean showShareBtn = true;

    /**
     * Screen bounds saved by scheduleTrack so the posted trackRunnable can later recheck
     * visibility against the same range.
     */
    private int rangeTop;
    private int rangeBottom;
    /**
     * Held weakly so that this view does not keep the listener alive; onDetachedFromWindow calls
     * it only if it still exists.
     */
    private WeakReference<RefreshCallback> destroyListener;
    private String eventName;

    public ETADLayout(Context context) {
        super(context);
        init(context);
    }

    public ETADLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ETADLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors, so a layout inflated from XML gets the same context, self
     * reference and manager as one built in code.
     */
    private void init(Context context) {
        this.context = context;
        selfView = this;
        peacockManager = PeacockManager.getInstance(
            this.context.getApplicationContext(), AppPaths.EXIT_PAGE_DIR);
    }

    /**
     * Turns on event reporting and clears adTrack, cardId and cardPos, so a card or exposure
     * handler left by an earlier bind stops sending events. Card fields must be set again
     * afterwards. cardArgs and eventName are not cleared here.
     */
    public void setAdParams(int adId, int md, int isAnchor) {
        this.adId = adId;
        this.moduleType = md;
        this.isAnchor = isAnchor;
        needTongji = true;
        adTrack = null;
        cardId = -1000;
        cardPos = "";
    }

    /**
     * Same reset as setAdParams, but also replaces the event type names that checkAndTrackView and
     * trackClick put into their events.
     */
    public void setAdParamsWithView(int adId, int md, int isAnchor, String viewEventType,
        String clickEventType) {
        this.adId = adId;
        this.moduleType = md;
        this.isAnchor = isAnchor;
        this.viewEventType = viewEventType;
        this.clickEventType = clickEventType;
        needTongji = true;
        adTrack = null;
        cardId = -1000;
        cardPos = "";
    }

    public void setCardInfo(int cardId, String cardPos) {
        this.cardId = cardId;
        this.cardPos = cardPos;
    }

    /**
     * Unlike setCardInfo it also sets eventName, which trackCardView uses in place of the default
     * card view type when it is non-empty.
     */
    public void setCardData(String eventName, int cardId, String cardPos, String cardArgs) {
        this.eventName = eventName;
        this.cardId = cardId;
        this.cardPos = cardPos;
        this.cardArgs = cardArgs;
    }

    /**
     * Can switch off both view and click reporting after setAdParams has switched them on.
     */
    public void setIsNeedTongji(boolean isNeedTongji) {
        this.needTongji = isNeedTongji;
    }

    public void setAdPosition(String categoryMark, String position, String args) {
        this.categoryMark = categoryMark;
        this.position = position;
        this.args = args;
    }

    public void setTongjiInfo(String tongjiUrl, int tongjiType, int storeType) {
        this.tongjiUrl = tongjiUrl;
        this.tongjiType = tongjiType;
        this.storeType = storeType;
    }

    public void setThirdStats(String thirdStatsView, String thirdStatsClick) {
        this.thirdStatsView = thirdStatsView;
        this.thirdStatsClick = thirdStatsClick;
    }

    /**
     * Builds one event from the current ad fields and the current time and hands it to
     * PeacockManager. If thirdStatsUrl is non-empty it also fires a GET to it. Any exception is
     * printed and swallowed, so a failed report never breaks the click or scroll that caused it.
     */
    private void sendAdEvent(String eventType, String thirdStatsUrl) {
        try {
            ADEventBean bean = new ADEventBean(eventType, System.currentTimeMillis(), adId,
                moduleType,
                isAnchor);
            bean.c_m = categoryMark;
            bean.pos = position;
            bean.args = args;
            bean.tongji_url = tongjiUrl;
            bean.tongji_type = tongjiType;
            bean.store_type = storeType;
            // Fetches the manager again if it is null instead of failing.
            if (peacockManager == null) {
                peacockManager = PeacockManager.getInstance(
                    context.getApplicationContext(), AppPaths.EXIT_PAGE_DIR);
            }
            peacockManager.addAdEventUGC(ApplicationManager.appContext, bean);
            if (!TextUtils.isEmpty(thirdStatsUrl)) {
                sendTongjiRequest(thirdStatsUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the GET on a new thread so the network call stays off the UI thread; no result or
     * failure is reported back.
     */
    private void sendTongjiRequest(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpRequestManager.getInstance().getWithParams(url, new RequestParams());
            }
        }).start();
    }

    /**
     * Treats the view as on screen when at least half its height lies between top and bottom and
     * half its width lies inside the screen width. For example, with height 200, top 100 and
     * bottom 1800, the view's screen y must be above 0 and below 1700.
     */
    public boolean isInsideScreen(int top, int bottom) {
        try {
            int[] location = new int[2];
            getLocationOnScreen(location);
            // location[1] is the view's top edge on screen; subtracting half the height moves each
            // bound by that much, which is where the half-visible rule comes from.
            if (location[1] > top - getHeight() / 2
                && location[1] < bottom - getHeight() / 2
                && location[0] > -getWidth() / 2
                && location[0] < AppPaths.screenWidth - getWidth() / 2) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also returned when locating the view throws, so an error counts as off screen.
        return false;
    }

    /**
     * Throttles view events per ad id, module type and position string, using a timestamp map
     * shared through ExposureUtils. The first call stores the time and returns true. A call 5000
     * ms later returns false and keeps the old time. A call more than 10000 ms after the stored
     * time returns true and stores the new time.
     */
    public boolean canTrackView() {
        String viewKey = adId + "#" + moduleType + "#" + position;
        // Tests the key's presence before reading it, because unboxing a missing entry would
        // throw.
        if (ExposureUtils.getStringTimes().containsKey(viewKey)) {
            long track_view_time = ExposureUtils.getStringTimes().get(viewKey);
            if (System.currentTimeMillis() - track_view_time > 10000) {
                ExposureUtils.getStringTimes().put(viewKey, System.currentTimeMillis());
                return true;
            } else {
                return false;
            }
        } else {
            ExposureUtils.getStringTimes().put(viewKey, System.currentTimeMillis());
            return true;
        }
    }

    /**
     * Applies the same 10 second rule as canTrackView, but keyed only by cardId in ExposureUtils'
     * integer-keyed map. Cards with the same id therefore share a window even across different ad
     * ids or positions.
     */
    public boolean canTrackCard() {
        if (ExposureUtils.getIntTimes().containsKey(cardId)) {
            long track_card_view_time = ExposureUtils.getIntTimes().get(cardId);
            if (System.currentTimeMillis() - track_card_view_time > 10000) {
                ExposureUtils.getIntTimes().put(cardId, System.currentTimeMillis());
                return true;
            } else {
                return false;
            }
        } else {
            ExposureUtils.getIntTimes().put(cardId, System.currentTimeMillis());
            return true;
        }
    }

    /**
     * Logs a click and then opens a target chosen by returnType. "inner" picks a built-in screen
     * by innerType. "post" opens a post's details. "native" with npath "17" opens the apps screen.
     * Any other returnType goes through the URL path. Returns true when an activity was started or
     * the URL handler took the link, and false otherwise or when an exception is caught.
     */
    public boolean openAd(AdDex24Bean b) {
        boolean result = false;
        try {
            boolean isSign = false;
            // The click is recorded before any target is resolved, so it is counted even when
            // nothing opens.
            trackClick();
            Intent intent = null;
            if ("inner".equals(b.returnType)) {
                if ("ETLizhi".equals(b.innerType)) {
                    intent = new Intent(context, LifeListActivity.class);
                    intent.putExtra("title", b.title);
                } else if ("ETPersonalize"
                    .equals(b.innerType)) {
                    intent = new Intent(context, CustomCalendarSettingActivity.class);
                    intent.putExtra("personlize_num", "0");
                } else if ("ETStream"
                    .equals(b.innerType)) {
                    intent = new Intent(context, DreamActivity.class);
                } else if ("ETMeli".equals(b.innerType)) {
                    // A saved avatar URL selects the result screen over the entry screen for this
                    // type.
                    if (!TextUtils.isEmpty(CalendarSettings.getInstance(context)
                        .getAvatarUrl())) {
                        intent = new Intent(context, MCResult.class);
                    } else {
                        intent = new Intent(context, MCActivity.class);
                    }
                } else if ("ETConstellation"
                    .equals(b.innerType)) {
                    intent = new Intent(context, AstroActivity.class);
                } else if ("ETHuangDaXian"
                    .equals(b.innerType)) {
                    intent = new Intent(context, WongTaiSinActivity.class);
                    intent.putExtra("title", b.title);
                } else if ("ETHuangLi".equals(b.innerType)) {
                    intent = new Intent(context, AlmanacActivity.class);
                } else if ("ETNaNianJinRi"
                    .equals(b.innerType)) {
                    // Marks this as the one target that also submits the sign task after the
                    // activity starts.
                    isSign = true;
                    intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("webTitle", context.getString(R.string.todayHistory));
                    // The date comes from getNowDateStr as month-day with no zero padding.
                    String requestUrl = "http://todayinhistory.calendar.example/re?date="
                        + getNowDateStr() + "&platform=android";
                    intent.putExtra("webUrl", requestUrl);
                } else if ("ETGetDays"
                    .equals(b.innerType)) {
                    intent = new Intent(context, CalculateActivity.class);
                } else if ("ETZeRi".equals(b.innerType)) {
                    intent = new Intent(context, QueryYiJiActivity.class);
                } else if ("ETTodo".equals(b.innerType)) {
                    intent = new Intent(context, TodoActivity.class);
                } else if ("ETJiFenGou"
                    .equals(b.innerType)) {
                    intent = new Intent(context, TodayTaskActivity.class);
                } else if ("ETTheme".equals(b.innerType)) {
                    intent = new Intent(context, DiySkinActivity.class);
                    intent.putExtra("type", 0);
                } else if ("ETHot".equals(b.innerType)) {
                    intent = new Intent(context, LifeListActivity.class);
                    intent.putExtra("firstShowPos", 0);
                } else if ("ETNearby".equals(b.innerType)) {
                    intent = new Intent(context, LifeListActivity.class);
                    intent.putExtra("firstShowPos", 0);
                } else if ("ETPost".equals(b.innerType)) {
                    intent = new Intent(context, LifePublishActivity.class);
                } else if ("ETLive".equals(b.innerType)) {
                } else if ("ETMyMoney".equals(b.innerType)) {
                    intent = new Intent(context, MyAccountActivity.class);
                }
            } else if ("post".equals(b.returnType)) {
                intent = new Intent(context, LifeDetailsActivity.class);
                // The post id is turned into a string because the details screen reads tid as
                // text.
                intent.putExtra("tid", "" + b.postId);
                intent.putExtra("title", b.title);
                intent.putExtra("md", moduleType);
                intent.putExtra("ad_item_id", adId);
                intent.putExtra("is_anchor", isAnchor);
            } else if ("native".equals(b.returnType)
                && "17".equals(b.npath)) {
                intent = new Intent(context, AppsAndGameActivity.class);
                intent.putExtra("title", b.title);
            } else {
                // let the url handler try first, otherwise open the url in the web view
                boolean handled = UiUtils.handleUrl(context, b.actionUrl);
                if (!handled) {
                    String url = b.actionUrl;
                    if (TextUtils.isEmpty(url)) {
                        // Without a URL there is nothing to show, so it returns false before any
                        // intent is started or the sign task is submitted.
                        return false;
                    }
                    intent = new Intent(context, WebViewActivity.class);
                    // For URLs containing this host, the stored location's lon and lat are
                    // appended, or empty strings if either is missing. The separator is "&" if the
                    // URL already has a query and "?" if not. For example, "x/a?b=1" becomes
                    // "x/a?b=1&lon=…&lat=…".
                    if (url.contains("58.com")) {
                        JSONObject objLoc = CalendarSettings.getInstance(context)
                            .getLocationJson();
                        String lon = objLoc.optString("lon", "");
                        String lat = objLoc.optString("lat", "");
                        StringBuilder sb = new StringBuilder();
                        sb.append(url);
                        sb.append(url.contains("?") ? "&lon=" : "?lon=");
                        sb.append(lon);
                        sb.append("&lat=");
                        sb.append(lat);
                        url = sb.toString();
                    }
                    intent.putExtra("webUrl", url);
                    intent.putExtra("requireUserid", b.requireUserid);
                    if (!showShareBtn) {
                        intent.putExtra("isNeedHideShareBtn", true);
                    }
                    // b.id is boxed to Long, so the web screen must read adId as a long extra.
                    intent.putExtra("adId", Long.valueOf(b.id));
                    intent.putExtra("md", moduleType);
                    intent.putExtra("ad_item_id", adId);
                    intent.putExtra("is_anchor", isAnchor);
                    intent.putExtra("domain", b.domain);
                }
                result = handled;
            }
            if (null != intent) {
                // NEW_TASK is set because context may not be an Activity, and starting an activity
                // from another context needs this flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                result = true;
            }
            if (isSign) {
                final SignManager signManager = SignManager.getInstance(context);
                // Submits only when the sign manager allows the task. The callback shows a toast
                // 3000 ms later if credits is above zero, and records the task time only when
                // status equals 1000. A JSON parse error is printed and skipped.
                if (signManager.canDoTask("ZHWNL_LIFE_SERVICE")) {
                    signManager.submitTask("ZHWNL_LIFE_SERVICE",
                        new SignManager.TaskCallback() {
                            @Override
                            public void onTaskResult(String jsonStr, boolean success) {
                                if (success) {
                                    try {
                                        JSONObject object = new JSONObject(jsonStr);
                                        JSONObject data = object.optJSONObject("data");
                                        if (null != data) {
                                            final int coins = data.optInt("credits");
                                            final String taskName = data.optString("task_name");
                                            if (coins > 0) {
                                                // The delayed post runs on this view's handler, so
                                                // the toast is shown on the UI thread and after the
                                                // new activity has had time to appear.
                                                selfView.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        UiUtils.showToast(
                                                            ApplicationManager.appContext,
                                                            taskName + ApplicationManager
                                                                .appContext.getString(
                                                                    R.string.sign_task_complete)
                                                                + coins
                                                                + ApplicationManager
                                                                .appContext.getString(
                                                                    R.string.sign_coins));
                                                    }
                                                }, 3000);
                                            }
                                        }
                                        int status = object.optInt("status");
                                        if (status == 1000) {
                                            signManager.recordTask("ZHWNL_LIFE_SERVICE",
                                                System.currentTimeMillis());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, String.valueOf(b.id));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Date.getMonth is zero-based, hence the +1; the result is not padded, so 5 March gives "3-5".
     */
    private String getNowDateStr() {
        Date date = new Date();
        return (date.getMonth() + 1) + "-" + date.getDate();
    }

    /**
     * Logs a click, then opens a feed item. A non-empty subjectName takes priority over
     * actionType. Otherwise "webview", "post", "topic" and any type ending in "novelView" each
     * start a screen with the layout's module, ad, position and args extras. A null item does
     * nothing, and an exception, such as one from a null actionType, is printed and nothing opens.
     */
    public void openLifeItem(FeedItem item) {
        if (item != null) {
            try {
                trackClick();
                if (!TextUtils.isEmpty(item.subjectName)) {
                    Intent intent = new Intent(context, SpecialSubjectDetailActivity.class);
                    intent.putExtra("id", "" + item.itemId);
                    context.startActivity(intent);
                } else if (item.actionType.equals("webview")) {
                    // The web view opens only when a URL exists and the URL handler did not take
                    // it first.
                    if (!TextUtils.isEmpty(item.clickUrl)
                        && !UiUtils.handleUrl(context, item.clickUrl)) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("webUrl", item.clickUrl);
                        intent.putExtra("requireUserid", item.requireUserId);
                        intent.putExtra("requireLoc", item.requireLoc);
                        if (!showShareBtn) {
                            intent.putExtra("isNeedHideShareBtn", true);
                        }
                        intent.putExtra("webTitle", item.title);
                        intent.putExtra("md", moduleType);
                        intent.putExtra("domain", item.domain);
                        intent.putExtra("ad_item_id", adId);
                        intent.putExtra("is_anchor", isAnchor);
                        intent.putExtra("pos", position);
                        intent.putExtra("args", args);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } else if (item.actionType.equals("post")) {
                    Intent intent = new Intent(context, LifeDetailsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("md", moduleType);
                    intent.putExtra("ad_item_id", adId);
                    intent.putExtra("is_anchor", isAnchor);
                    intent.putExtra("tid", "" + item.postId);
                    intent.putExtra("pos", position);
                    intent.putExtra("args", args);
                    intent.putExtra("title", item.title);
                    intent.putExtra("c_m", categoryMark);
                    // A positive cacheTime sets the hasAdded flag on the details screen.
                    if (item.cacheTime > 0) {
                        intent.putExtra("hasAdded", true);
                    }
                    context.startActivity(intent);
                } else if (item.actionType.equals("topic")) {
                    Intent intent = new Intent(context, TopicDetailActivity.class);
                    TopicDetailActivity.putTopicExtras(
                        intent, item.topicId + "", item.title);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (item.actionType.endsWith("novelView")) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("webTitle", item.title);
                    intent.putExtra("webUrl", item.clickUrl);
                    intent.putExtra("more_url", item.moreUrl);
                    intent.putExtra("nid", item.itemId);
                    intent.putExtra("md", moduleType);
                    intent.putExtra("ad_item_id", adId);
                    intent.putExtra("is_anchor", isAnchor);
                    intent.putExtra("pos", position);
                    intent.putExtra("args", args);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called while the list scrolls with the visible range. It runs only when reporting is on and
     * the window has focus. It posts the adTrack exposure check at once, then sends an ad view
     * event and a card view event if the view is half on screen and the per-key 10 second throttle
     * allows.
     */
    public void checkAndTrackView(final int top, final int bottom) {
        if (needTongji && hasWindowFocus()) {
            scheduleTrack(top, bottom, false);
            // canTrackView is evaluated only when the view is on screen, because it stamps the
            // time as a side effect.
            if (isInsideScreen(top, bottom) && canTrackView()) {
                // These three ids still pass the throttle and still allow the card view below, but
                // send no ad view event.
                if (adId != -10000
                    && adId != -10001
                    && adId != -10002) {
                    UiUtils.log("peacock---->event_type:" + viewEventType
                        + "---c_id:" + adId + "---md:" + moduleType + "---pos:" + position
                        + "---args:"
                        + args + "---c_m:" + categoryMark + "----third_stats_view:"
                        + thirdStatsView);
                    sendAdEvent(viewEventType, thirdStatsView);
                }
                if (cardId != -1000) {
                    trackCardView();
                }
            }
        }
    }

    /**
     * Sends a card view event once per cardId per 10 seconds. It uses eventName as the event type
     * when one was set by setCardData, otherwise the default card view type, with anchor 0 and an
     * empty c_m.
     */
    private void trackCardView() {
        try {
            if (canTrackCard()) {
                UiUtils.log("jdoe tongji view card_id " + cardId + "----pos " + cardPos);
                ADEventBean bean;
                if (TextUtils.isEmpty(eventName)) {
                    bean = new ADEventBean("card_view", System.currentTimeMillis(), cardId,
                        moduleType, 0);
                } else {
                    bean =
                        new ADEventBean(eventName, System.currentTimeMillis(), cardId, moduleType,
                            0);
                }
                bean.c_m = "";
                bean.pos = cardPos;
                bean.args = cardArgs;
                if (peacockManager == null) {
                    peacockManager = PeacockManager.getInstance(
                        context.getApplicationContext(), AppPaths.EXIT_PAGE_DIR);
                }
                peacockManager.addAdEventUGC(ApplicationManager.appContext, bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not throttled and not gated by needTongji, so each call sends one card click event; args are
     * always empty here, unlike card views.
     */
    public void trackCardClick() {
        try {
            ADEventBean bean;
            bean =
                new ADEventBean("card_click", System.currentTimeMillis(), cardId, moduleType, 0);
            bean.c_m = "";
            bean.pos = cardPos;
            bean.args = "";
            if (peacockManager == null) {
                peacockManager = PeacockManager.getInstance(
                    context.getApplicationContext(), AppPaths.EXIT_PAGE_DIR);
            }
            peacockManager.addAdEventUGC(ApplicationManager.appContext, bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the range and replaces any pending exposure check with a new one, so rapid scrolling
     * leaves at most one queued run. The delayed variant waits 1500 ms. It does nothing while
     * adTrack is null.
     */
    public void scheduleTrack(int top, int bottom, boolean delay) {
        if (adTrack != null) {
            rangeTop = top;
            rangeBottom = bottom;
            removeCallbacks(trackRunnable);
            if (delay) {
                postDelayed(trackRunnable, 1500L);
            } else {
                post(trackRunnable);
            }
        }
    }

    /**
     * Runs on the UI thread through post. It calls adTrack.onExposure only if the view is visible,
     * still half inside the saved range, and more than 10000 ms have passed since that tracker's
     * last exposure. The time is stamped after the call, so if onExposure throws, the time is not
     * updated and a later run tries again.
     */
    private Runnable trackRunnable = new Runnable() {
        @Override
        public void run() {
            if (getVisibility() == View.VISIBLE
                && isInsideScreen(rangeTop, rangeBottom)) {
                try {
                    if (adTrack != null
                        && System.currentTimeMillis() - adTrack.lastExposureTime > 10000) {
                        adTrack.onExposure(selfView);
                        adTrack.lastExposureTime = System.currentTimeMillis();
                        UiUtils.log("jdoe tongji ad " + adId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Sends the click event with the current click type and third-party click URL; nothing is sent
     * while reporting is off.
     */
    public void trackClick() {
        if (needTongji) {
            UiUtils
                .log("peacock---->event_type:" + clickEventType + "---c_id:" + adId + "---md:"
                    + moduleType + "---pos:" + position + "---args:"
                    + args + "---c_m:" + categoryMark + "----third_stats_click"
                    + thirdStatsClick);
            sendAdEvent(clickEventType, thirdStatsClick);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (destroyListener != null && destroyListener.get() != null) {
            destroyListener.get().refresh();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Each call replaces the previous listener, so only one is kept.
     */
    public void setOnDestroyListener(RefreshCallback listener) {
        destroyListener = new WeakReference<>(listener);
    }

    /**
     * Returns the module type last set by setAdParams, or 1 if none was set.
     */
    public int getMd() {
        return moduleType;
    }

    /**
     * When false, web screens opened by openAd and by openLifeItem's webview branch get the hide
     * share button extra.
     */
    public void setShowShare(boolean show) {
        showShareBtn = show;
    }
}
