/*
 * Shows one notice fetched by id and lets the user subscribe, punch in, restart a challenge, edit
 * the remind time, share, comment and unsubscribe. onCreate reads the launch extras and builds the
 * views. loadDetail then asks PublicNoticeManager for the notice. Its callback posts a message to
 * the main-thread Handler, which binds the header and starts the rank and comment loads, whose
 * callbacks post further messages. The steps share state through noticeDetail, the comments and
 * hotComments lists, and the flags hasDetail, isLoadingDetail, isLoadingComments, isPunching and
 * pendingSave. punchIn either saves a local subscription and prompts for login, or calls the
 * server and then patches noticeDetail in place or reloads it.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.detail;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.Comment;
import cn.ralvitor.ecalendar.event.ChallengePunchedEvent;
import cn.ralvitor.ecalendar.event.LinkItem;
import cn.ralvitor.ecalendar.event.ReminderItem;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarEventHelper;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.MenuPopup;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.ImageCacheManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.life.LifeHotCommentView;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;
import cn.ralvitor.ecalendar.tools.life.LifeThreadAdapter;
import cn.ralvitor.ecalendar.tools.life.MyListView;
import cn.ralvitor.ecalendar.tools.pubnotice.LoginPromptDialog;
import cn.ralvitor.ecalendar.tools.pubnotice.PublicNoticeAllRankActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.ShareResultDialog;
import cn.ralvitor.ecalendar.tools.pubnotice.control.NoticeDialogs;
import cn.ralvitor.ecalendar.tools.pubnotice.control.PublicNoticeManager;
import cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeInfo;
import cn.ralvitor.ecalendar.tools.pubnotice.data.PointInfo;
import cn.ralvitor.ecalendar.tools.pubnotice.data.RankUser;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.tools.wheel.NumericWheelAdapter;
import cn.ralvitor.ecalendar.tools.wheel.TimeWheelDialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks in onClick, dispatched by view id. The back button and the hardware back
 * key may first start a home screen when appManager.getTopActivityIndex() returns 0.
 */
public class PublicNoticeDetailActivity extends EFragmentActivity implements View.OnClickListener {

    private Activity activity;

    /**
     * Comes from the "id" extra and is -1 when that extra is absent. Detail and rank requests use
     * this id, while comment requests use noticeDetail.postId.
     */
    private long noticeId;

    /**
     * The "" defaults are replaced in onCreate by getStringExtra, which returns null for a missing
     * extra. These three are only passed to the return event logged in onDestroy.
     */
    private String sourcePos = "";
    private String sourceArgs = "";
    private String channelCode = "";
    /**
     * Together these two flags choose the back button style in initViews and the delayed check,
     * and where back navigation goes.
     */
    private boolean isFromRemind = false;
    private boolean isFromLoadingView = false;
    /**
     * onDestroy logs a return event with these two values only when adItemId is above zero, so the
     * -1 default suppresses it.
     */
    private int adItemId;
    private int mdCode;

    /**
     * Every network request in this screen goes through this shared manager and reports back
     * through a callback.
     */
    private PublicNoticeManager noticeRepository;

    private RelativeLayout shadowLayout;
    private RelativeLayout titleLayout;
    private RelativeLayout commentLayout;

    private TextView addCommentText;
    private ETIconButtonTextView refreshButton;
    private ETIconButtonTextView shareButton;
    private Animation rotateAnim;

    private ImageView bottomLine;

    private LinearLayout emptyLayout;

    private MyListView listView;
    private LoadingView loadingView;

    private LoadingViewBottom footerLoading;

    private View headView;

    private RelativeLayout coverLayout;
    private ETNetworkImageView coverImage;
    private Animation toastShowAnim;
    private Animation toastHideAnim;

    private ETIconButtonTextView backButton;
    private ETIconButtonTextView moreButton;

    /**
     * Starts as an empty NoticeInfo rather than null and is replaced whole on each successful
     * load. Between loads, punchIn, unsubscribe and the time picker change its fields in place and
     * then rebind the views.
     */
    private NoticeInfo noticeDetail = new NoticeInfo();

    private TextView bannerPlayText;
    private TextView bannerDescText;

    private TextView subtitleText;
    private TextView noticeTitleText;

    private RelativeLayout doLayout;
    private TextView doText;

    private LinearLayout descLayout;

    private TextView descText;
    private TextView joinNumberText;

    private LinearLayout rankLayout;
    private LinearLayout todayRankLayout;
    private LinearLayout totalRankLayout;

    private TextView rankSeeAllText;
    private TextView actText;

    private LinearLayout settingTimeLayout;
    private TextView settingTimeText;

    private LinearLayout adLayout;

    private LinearLayout introduceLayout;
    private NoticeIntroView introView;

    private LinearLayout allCommentLayout;
    private ImageView allCommentHead;

    private LinearLayout otherLayout;
    private LinearLayout hotCommentLayout;
    private LifeHotCommentView hotCommentView;
    /**
     * Created on first use and re-added to otherLayout on each bind, after the earlier copy has
     * been removed.
     */
    private CheckinRecordView avatarStripView;

    private RelativeLayout beatPeopleLayout;
    private TextView completeTimesText;
    private TextView centerText;
    private TextView percentText;
    private TextView peopleText;

    private TextView aniToastText;
    private PublicNoticePunchAnimationView punchAnimView;

    private MenuPopup moreMenu;
    private String[] moreMenuItems;

    /**
     * Once true, a later load failure keeps the shown content instead of switching to the empty
     * layout, and onResume logs page views.
     */
    private boolean hasDetail = false;
    private boolean isLoadingDetail = false;
    /**
     * Page numbers for the full comment list. The scroll listener advances currentPage before
     * requesting a page, and loadComments rolls it back if that request fails.
     */
    private int currentPage = 1;
    private int totalPages = 1;
    private boolean isLoadingComments = false;

    /**
     * Passed as the type argument to getPosts. Results for loadTypeRefresh fill hotComments;
     * results for loadTypeMore fill comments.
     */
    private final int loadTypeRefresh = 4;
    private final int loadTypeMore = 1;
    /**
     * Set when the hot-comment response reports more pages than the one returned. It controls the
     * "see all" entry of the hot comment view.
     */
    private boolean hasMoreHot = false;
    private ArrayList<Comment> hotComments = new ArrayList<>();
    private ArrayList<Comment> comments = new ArrayList<>();

    /**
     * Holds firstVisibleItem plus visibleItemCount from the last scroll event, counted over list
     * rows that include the header and footer.
     */
    private int lastVisibleItem;

    /**
     * Network callbacks send these codes to handler instead of touching views themselves, so all
     * view changes for loads happen in handleMessage.
     */
    private final int msgShowContent = 100;
    private final int msgShowRank = 101;
    private final int msgShowComments = 102;
    private final int msgLoadFailed = 103;
    private final int msgShowLoading = 104;
    private final int msgHideLoading = 105;
    private final int msgRefreshHot = 106;
    private final int msgRefreshComments = 107;
    private final int msgShowHot = 108;

    private LifeThreadAdapter commentAdapter;

    private boolean isSubscribed;

    private TextView calendarText;

    /**
     * Built with the no-argument constructor while the activity is being created on the main
     * thread, so it is bound to the main looper. Every case below therefore runs on the UI thread,
     * whatever thread sent the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgShowContent:
                    // hasDetail is set before binding so the scroll listener switches to its
                    // gradient and alpha logic from now on.
                    hasDetail = true;
                    headView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    bindNotice();
                    // The refresh spinner is stopped 300 ms later rather than at once.
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            refreshButton.clearAnimation();
                            refreshButton.setVisibility(View.GONE);
                        }
                    }, 300);

                    // The dateType passed here comes back as msg.arg1 in msgShowRank, where 1
                    // fills the today layout and 0 fills the total layout.
                    loadRank(0);
                    loadRank(1);
                    // The order here matters. The refresh call does not set isLoadingComments but
                    // the more call does. Called the other way round, the hot-comment refresh
                    // would return early at the guard.
                    currentPage = 1;
                    loadComments(loadTypeRefresh);
                    loadComments(loadTypeMore);

                    // Page-view logging, ad exposure and the intro check wait 500 ms so they run
                    // after the bound header has been laid out.
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            reportEvent("page_view");
                            refreshAdLayout();
                            playIntroAnimation();
                        }
                    }, 500);

                    break;
                case msgShowRank:
                    // msg.obj holds the rank list, arg1 the dateType and arg2 the check-in style,
                    // all set in loadRank.
                    ArrayList<RankUser> list = (ArrayList<RankUser>) msg.obj;
                    // An empty or missing list returns without showing rankLayout, so a notice
                    // with no ranks keeps that section hidden.
                    if (list == null || list.size() == 0)
                        return;
                    rankLayout.setVisibility(View.VISIBLE);
                    int type = msg.arg1;
                    int checkStyle = msg.arg2;
                    // A fresh rank view is built per message. The target layout is cleared first,
                    // so the rank reload after a punch replaces the old rows instead of stacking
                    // them.
                    PublicNoticeRankView rankView = new PublicNoticeRankView(activity);
                    rankView.bindData(list, type, noticeDetail.id, noticeDetail.type, checkStyle);
                    if (type == 1) {
                        todayRankLayout.removeAllViews();
                        todayRankLayout.setVisibility(View.VISIBLE);
                        todayRankLayout.addView(rankView.getView());
                    } else {
                        totalRankLayout.removeAllViews();
                        totalRankLayout.setVisibility(View.VISIBLE);
                        totalRankLayout.addView(rankView.getView());
                    }
                    break;
                case msgShowComments:
                    // The footer spinner stays only while pages remain. For example, page 2 of 3
                    // keeps it visible, and page 3 of 3 hides it.
                    allCommentLayout.setVisibility(comments.size() == 0 ? View.GONE : View.VISIBLE);
                    commentAdapter.setThreads(comments);
                    commentAdapter.notifyDataSetChanged();
                    footerLoading.setDialogVisibility(totalPages <= currentPage ? View.GONE : View.VISIBLE);
                    break;
                // Fires when a detail load fails, whether from the first load, a pull-to-refresh,
                // a retry or a reload after login.
                case msgLoadFailed:
                    loadingView.setVisibility(View.GONE);
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            refreshButton.clearAnimation();
                            refreshButton.setVisibility(View.GONE);
                        }
                    }, 300);
                    // The error layout is used only before any detail has been shown. A later
                    // failure just stops the spinner and keeps the old content.
                    if (!hasDetail) {
                        shareButton.setVisibility(View.INVISIBLE);
                        descLayout.setVisibility(View.GONE);
                        allCommentLayout.setVisibility(View.GONE);
                        commentLayout.setVisibility(View.GONE);
                        bottomLine.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        titleLayout.setBackgroundColor(AppPaths.COLOR_ACCENT);
                        listView.setVisibility(View.GONE);
                        UiUtils.showToast(activity, getString(R.string.click2_reload));
                    }
                    break;
                case msgShowLoading:
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case msgHideLoading:
                    loadingView.setVisibility(View.GONE);
                    break;
                // Sent by commentListener after it edits hotComments locally, so the hot view is
                // rebound without a network call.
                case msgRefreshHot:
                    hotCommentView.setData(hotComments, noticeDetail.postId);
                    break;
                case msgRefreshComments:
                    commentAdapter.setThreads(comments);
                    commentAdapter.notifyDataSetChanged();
                    break;
                // The hot view is created once with request code 100, so replies started from it
                // end in onActivityResult's comment reload. Its old view is removed before
                // re-adding so it never appears twice.
                case msgShowHot:
                    hotCommentLayout.removeAllViews();
                    if (hotCommentView == null) {
                        hotCommentView = new LifeHotCommentView(activity);
                        hotCommentView.setRequestCode(100);
                        hotCommentView.setActionListener(hotCommentListener);
                    }
                    hotCommentView.setSeeAllVisible(hasMoreHot);
                    hotCommentView.setData(hotComments, noticeDetail.postId);
                    hotCommentLayout.setVisibility(View.VISIBLE);
                    hotCommentLayout.addView(hotCommentView.getView());
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Guards punchIn against a second request while the server call is in flight. It is cleared at
     * the end of the callback on every path.
     */
    private boolean isPunching = false;
    /**
     * The login screen is started with this code, and onActivityResult reloads the detail for the
     * matching literal 101.
     */
    public final int requestLoginCode = 101;
    /**
     * Result of the last successful punch. The reward dialog, the restart check and the punch
     * toasts read it after the callback returns.
     */
    private PointInfo punchResult;
    /**
     * Set when a punch needs a full reload. The next successful loadDetail then saves the fresh
     * notice locally and clears the flag.
     */
    private boolean pendingSave;
    /**
     * Keeps the intro fold animation to a single play per screen, even when content is reloaded.
     */
    private boolean introPlayed = false;

    /**
     * Receives edits made in the full comment list and mirrors them into hotComments, matching on
     * commentId equal to basePostId, so both lists agree without refetching.
     */
    private LifeThreadAdapter.ThreadActionListener commentListener = new LifeThreadAdapter.ThreadActionListener() {
        @Override
        public void onThreadDeleted(int threadId, int basePostId) {
            // Nothing is mirrored when there are no hot comments.
            if (hotComments == null || hotComments.size() <= 0)
                return;
            // Only the first matching hot comment is removed. When no match is found, no refresh
            // message is sent.
            int pos = -1;
            for (int i = 0; i < hotComments.size(); i++) {
                if (hotComments.get(i).commentId == basePostId) {
                    pos = i;
                    break;
                }
            }
            if (pos > -1) {
                hotComments.remove(pos);
                handler.sendEmptyMessage(msgRefreshHot);
            }
        }

        @Override
        public void onListEmpty() {
            // The list adapter reports that its last comment is gone, so the "all comments" header
            // is hidden.
            allCommentLayout.setVisibility(View.GONE);
        }

        @Override
        public void onPraiseChanged(int threadId, int basePostId, boolean praise) {
            if (hotComments == null || hotComments.size() <= 0)
                return;
            for (int i = 0; i < hotComments.size(); i++) {
                Comment comment = hotComments.get(i);
                if (comment.commentId == basePostId) {
                    // Mirrors a praise toggle. For example, praising a comment with praiseNum 7
                    // sets hasPraised to 1 and the count to 8, and unpraising sets them back to 0
                    // and 7.
                    if (praise) {
                        comment.hasPraised = 1;
                        comment.praiseNum++;
                    } else {
                        comment.hasPraised = 0;
                        comment.praiseNum--;
                    }
                    handler.sendEmptyMessage(msgRefreshHot);
                    return;
                }
            }
        }

        @Override
        public void onCommentDeleted(int basePostId, int commentId) {
            if (hotComments == null || hotComments.size() <= 0)
                return;
            for (int i = 0; i < hotComments.size(); i++) {
                Comment comment = hotComments.get(i);
                if (comment.commentId == basePostId) {
                    for (int j = 0; j < comment.subList.size(); j++) {
                        if (comment.subList.get(j).commentId == commentId) {
                            comment.subList.remove(j);
                            handler.sendEmptyMessage(msgRefreshHot);
                            return;
                        }
                    }
                }

            }
        }
    };
    /**
     * Mirrors edits made in the hot comment view back into comments and rebinds the adapter
     * through msgRefreshComments. It is the counterpart of commentListener.
     */
    private LifeHotCommentView.OnCommentActionListener hotCommentListener = new LifeHotCommentView.OnCommentActionListener() {

        @Override
        public void onCommentDeleted(int basePostId) {
            if (comments == null || comments.size() <= 0)
                return;
            int pos = -1;
            for (int i = 0; i < comments.size(); i++) {
                if (comments.get(i).commentId == basePostId) {
                    pos = i;
                    break;
                }
            }
            if (pos > -1) {
                comments.remove(pos);
                handler.sendEmptyMessage(msgRefreshComments);
            }
        }

        @Override
        public void onPraiseChanged(int basePostId, boolean praise) {
            if (comments == null || comments.size() <= 0)
                return;
            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment.commentId == basePostId) {
                    if (praise) {
                        comment.hasPraised = 1;
                        comment.praiseNum++;
                    } else {
                        comment.hasPraised = 0;
                        comment.praiseNum--;
                    }
                    handler.sendEmptyMessage(msgRefreshComments);
                    return;
                }
            }
        }

        // Handled like a reply deletion: the reply with commentId is removed from the subList of
        // the matching comment in the full list.
        @Override
        public void onCommentAction(int basePostId, int commentId) {
            if (comments == null || comments.size() <= 0)
                return;
            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment.commentId == basePostId) {
                    for (int j = 0; j < comment.subList.size(); j++) {
                        if (comment.subList.get(j).commentId == commentId) {
                            comment.subList.remove(j);
                            handler.sendEmptyMessage(msgRefreshComments);
                            return;
                        }
                    }
                }

            }
        }

    };

    /**
     * Read once in onCreate. It sizes the title bar under a translucent status bar and is part of
     * the scroll alpha denominator.
     */
    private int statusBarHeight = 0;

    private LoginPromptDialog loginDialog;
    private TimeWheelDialog timeWheelDialog;
    /**
     * Minute bounds for the hour currently chosen in the time picker. The wheel listener and the
     * OK button share it.
     */
    private int[] timeRange;

    private ShareResultDialog rewardDialog;
    private ShareDialog shareDialog;

    /**
     * A value of 1 makes the title bar use setThemeOnly; any other value uses the accent color.
     */
    private int backgroundType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_notice_detail);
        activity = this;
        statusBarHeight = UiUtils.getStatusBarHeight(getApplicationContext());
        noticeRepository = PublicNoticeManager.getInstance(activity);
        // The launch extras are read before initViews, since initViews and its first loadDetail
        // depend on isFromRemind, isFromLoadingView and noticeId.
        noticeId = getIntent().getLongExtra("id", -1);
        adItemId = getIntent().getIntExtra("ad_item_id", -1);
        mdCode = getIntent().getIntExtra("md", 0);
        sourcePos = getIntent().getStringExtra("pos");
        sourceArgs = getIntent().getStringExtra("args");
        channelCode = getIntent().getStringExtra("c_m");
        isFromRemind = getIntent().getBooleanExtra("isComeRemind", false);
        isFromLoadingView = getIntent().getBooleanExtra("fromLoadingView",false);
        backgroundType = getBackgoundImage();
        initViews();
        scheduleGestureDisable();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again one second after creation, since the activity count may have
                // changed since initViews ran. Button type 13 with the calendar
                // text is used only when opened from a reminder or the loading view with no other
                // activity.
                if (!(isFromRemind || isFromLoadingView) || appManager.getTopActivityIndex() != 0) {
                    calendarText.setVisibility(View.GONE);
                    backButton.setButtonType(2);
                } else {
                    // Uses the device's current day of month for the calendar-style back button.
                    int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    calendarText.setVisibility(View.VISIBLE);
                    calendarText.setText(UiUtils.formatTwoDigits(date));
                    backButton.setButtonType(13);
                }
            }
        },1000);
    }

    /**
     * Finds and wires every view, adds the header and footer to the list, then starts the first
     * load. loadDetail comes last because its callback uses the views set up here.
     */
    private void initViews() {
        backButton = findViewById(R.id.btn_back);
        calendarText = findViewById(R.id.text_calendar);
        // Picks the first back button style. The delayed check in onCreate may switch it one
        // second later.
        if (isFromRemind || isFromLoadingView) {
            if (appManager.getTopActivityIndex() > 0) {
                calendarText.setVisibility(View.GONE);
                backButton.setButtonType(2);
            } else {
                int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                calendarText.setVisibility(View.VISIBLE);
                calendarText.setText(UiUtils.formatTwoDigits(date));
                backButton.setButtonType(13);
            }
        } else {
            calendarText.setVisibility(View.GONE);
            backButton.setButtonType(2);
        }
        backButton.setOnClickListener(this);
        refreshButton = findViewById(R.id.btn_refresh);
        shareButton = findViewById(R.id.btn_share);

        shareButton.setOnClickListener(this);

        // The rotation repeats forever with a linear interpolator. The handler's delayed runnables
        // stop it by clearing the animation.
        rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_cycle);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnim.setInterpolator(lin);
        rotateAnim.setRepeatCount(Animation.INFINITE);

        moreButton = findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);

        shadowLayout = findViewById(R.id.rl_shadow);
        titleLayout = findViewById(R.id.rl_title);
        RelativeLayout rl_1 = findViewById(R.id.rl_1);
        // With a translucent status bar, the title bar becomes the status bar height plus 46 dp.
        // The same params object is given to both layouts so they stay the same size.
        if (statusBarTranslucent) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AppPaths.screenWidth, statusBarHeight + UiUtils.dipToPx(activity, 46));
            titleLayout.setLayoutParams(lp);
            rl_1.setLayoutParams(lp);
        }
        emptyLayout = findViewById(R.id.ll_empty);
        emptyLayout.setOnClickListener(this);

        bottomLine = findViewById(R.id.iv_bottom_line);

        commentLayout = findViewById(R.id.rl_add_comment);
        addCommentText = findViewById(R.id.tv_add_comment);
        addCommentText.setOnClickListener(this);

        listView = findViewById(R.id.listView);
        loadingView = findViewById(R.id.loading);
        // The header is inflated without a parent and kept invisible until msgShowContent makes it
        // visible.
        headView = LayoutInflater.from(activity).inflate(R.layout.activity_public_notice_detail_headview, null);
        coverLayout = headView.findViewById(R.id.rl_cover);
        coverLayout.setOnClickListener(this);

        coverImage = headView.findViewById(R.id.iv_cover);
        coverImage.setIsAnimationShow(true);

        bannerPlayText = headView.findViewById(R.id.tv_banner_play);
        bannerDescText = headView.findViewById(R.id.tv_banner_desc);
        subtitleText = headView.findViewById(R.id.tv_subtitle);
        noticeTitleText = headView.findViewById(R.id.tv_notice_title);

        doLayout = headView.findViewById(R.id.rl_do);
        doLayout.setOnClickListener(this);
        doText = headView.findViewById(R.id.tv_do);

        descLayout = headView.findViewById(R.id.ll_desc);

        descText = headView.findViewById(R.id.tv_desc);
        joinNumberText = headView.findViewById(R.id.tv_join_number);

        rankLayout = headView.findViewById(R.id.ll_rank);
        ImageView rankHeader = headView.findViewById(R.id.iv_rank_head);
        rankHeader.setBackgroundColor(AppPaths.COLOR_ACCENT);
        rankSeeAllText = headView.findViewById(R.id.tv_rank_see_all);
        rankSeeAllText.setOnClickListener(this);

        todayRankLayout = headView.findViewById(R.id.ll_today_rank);
        totalRankLayout = headView.findViewById(R.id.ll_total_rank);

        actText = headView.findViewById(R.id.tv_act_text);

        settingTimeLayout = headView.findViewById(R.id.ll_setting_time);

        settingTimeText = headView.findViewById(R.id.tv_setting_time);

        adLayout = headView.findViewById(R.id.ll_ad);

        introduceLayout = headView.findViewById(R.id.ll_introduce);

        allCommentLayout = headView.findViewById(R.id.ll_all_comment);

        allCommentHead = headView.findViewById(R.id.iv_all_comment_head);
        allCommentHead.setBackgroundColor(AppPaths.COLOR_ACCENT);

        otherLayout = headView.findViewById(R.id.ll_other);
        hotCommentLayout = headView.findViewById(R.id.ll_hot_comment);
        beatPeopleLayout = headView.findViewById(R.id.rl_beat_people);
        completeTimesText = headView.findViewById(R.id.tv_complete_times);
        centerText = headView.findViewById(R.id.tv_center);
        percentText = headView.findViewById(R.id.tv_percent);
        peopleText = headView.findViewById(R.id.tv_people);
        aniToastText = headView.findViewById(R.id.tv_ani_toast);
        punchAnimView = headView.findViewById(R.id.mav);

        // The header is added before setAdapter is called, which older Android versions require
        // for list headers.
        listView.addHeaderView(headView);
        headView.setVisibility(View.INVISIBLE);
        // The cover is handed to the list as its parallax image only after the first layout pass,
        // when the view has been measured.
        coverImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (coverImage != null) {
                    listView.setParallaxImageView(coverImage);
                }
                listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Work is done only when scrolling stops, not on every frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // For example, with 10 comments loaded, a first visible row of 5 and 6 visible
                    // rows, lastVisibleItem is 11, which is at least 10. If pages remain, the next
                    // page is requested.
                    if (lastVisibleItem >= comments.size()) {
                        if (totalPages > currentPage && !isLoadingComments) {
                            currentPage++;
                            loadComments(loadTypeMore);
                        }
                    }
                    // Ad exposure is re-evaluated each time the list comes to rest.
                    refreshAdLayout();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                lastVisibleItem = firstVisibleItem + visibleItemCount;
                // Until a detail has loaded, the title bar is a solid background with no fading.
                if (!hasDetail) {
                    if (backgroundType == 1) {
                        setThemeOnly(titleLayout);
                    } else {
                        titleLayout.setBackgroundColor(AppPaths.COLOR_ACCENT);
                    }
                } else {
                    // The header's window y position measures how far the list has scrolled past
                    // its top.
                    int[] location = new int[2];
                    headView.getLocationInWindow(location);
                    float offset = Math.abs(location[1]);
                    // Within 40 dp of the top, the title bar shows the gradient drawable at full
                    // alpha over the cover image.
                    if (offset <= UiUtils.dipToPx(activity, 40) && firstVisibleItem == 0) {
                        titleLayout.setBackgroundResource(R.drawable.jianbian);
                        if (titleLayout.getBackground() != null) {
                            titleLayout.getBackground().setAlpha(255);
                        }

                    } else {
                        if (backgroundType == 1) {
                            setThemeOnly(titleLayout);
                        } else {
                            titleLayout.setBackgroundColor(AppPaths.COLOR_ACCENT);
                        }
                        // Past 40 dp, the solid background fades in. For example, at 2 px per dp
                        // and a 48 px status bar, the denominator is 400 - 48 - 160 = 192, so an
                        // offset of 96 gives alpha 0.5, or 127. The result is capped at 1.
                        float alpha = offset / ((UiUtils.dipToPx(activity, 200) - statusBarHeight - UiUtils.dipToPx(activity, 80)));
                        if (alpha > 1) {
                            alpha = 1;
                        }
                        // Once the header row has scrolled out, the bar is fully opaque regardless
                        // of the computed offset.
                        if (firstVisibleItem > 0) {
                            alpha = 1;
                        }
                        if (titleLayout.getBackground() != null) {
                            titleLayout.getBackground().setAlpha((int) (alpha * 255));
                        }
                    }
                }

            }
        });
        // Pull-to-refresh starts the spinner and then reloads. If a load is already running, the
        // guard returns, and that earlier load's message stops the spinner.
        listView.setOnRefreshListener(new MyListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshButton.setVisibility(View.VISIBLE);
                refreshButton.startAnimation(rotateAnim);
                loadDetail();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position includes the header row, so it is shifted to a comment index.
                // Header and footer taps fall outside 0 to size-1 and are ignored.
                position = position - listView.getHeaderViewsCount();
                if (position < 0 || position >= comments.size())
                    return;
                Comment post = comments.get(position);
                // Opens the reply composer for the tapped comment with request code 100, so a
                // successful reply reloads the comments in onActivityResult.
                Intent intent = new Intent(activity, LifePublishActivity.class);
                intent.putExtra("flag", 3);
                intent.putExtra("post_id", "" + noticeDetail.postId);
                intent.putExtra("reply_to_comment_id", "" + post.commentId);
                intent.putExtra("reply_to_nick", post.nick);
                intent.putExtra("base_comment_id", "" + post.commentId);
                startActivityForResult(intent, 100);
            }
        });
        // The footer spinner starts hidden; msgShowComments shows it only while more pages remain.
        footerLoading = new LoadingViewBottom(activity);
        footerLoading.setDialogVisibility(View.GONE);
        listView.addFooterView(footerLoading);
        // The adapter uses request code 100 and commentListener, which ties its edits and replies
        // to the hot list and the comment reload.
        commentAdapter = new LifeThreadAdapter(activity, true);
        commentAdapter.setRequestCode(100);
        commentAdapter.setActionListener(commentListener);
        listView.setAdapter(commentAdapter);
        loadDetail();
    }


    /**
     * After the first successful load, each return to this screen logs another page view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (hasDetail) {
            reportEvent("page_view");
        }
    }

    /**
     * Sends an analytics event carrying the notice id and type, plus the content model as text or
     * "" when it is null.
     */
    private void reportEvent(String event) {
        JSONObject data = new JSONObject();
        try {
            data.put("remind_id", noticeDetail.id);
            data.put("remind_type", noticeDetail.type);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        PeacockEventLogger.logEvent(event, -6, 24, 0, "", data + "", noticeDetail.contentModel == null ? "" : noticeDetail.contentModel + "");
    }

    /**
     * Loads the notice detail from the server. The
     * isLoadingDetail guard means pull-to-refresh, retry and post-login reloads never overlap.
     */
    private void loadDetail() {
        if (isLoadingDetail)
            return;
        isLoadingDetail = true;
        // The callback's result decides between msgShowContent and msgLoadFailed; it also performs
        // a pending local save.
        noticeRepository.getReminderDetail(noticeId, new PublicNoticeManager.DetailCallback() {
            @Override
            public void onDetail(boolean success, NoticeInfo info) {
                if (success) {
                    // checkSubscribed runs before the content message so bindNotice and the action
                    // button see the up-to-date isSubscribed.
                    noticeDetail = info;
                    checkSubscribed();
                    handler.sendEmptyMessage(msgShowContent);
                    // A punch that joined or restarted, or that got error 1007, asked for this
                    // save. The freshly loaded notice is written locally, a change broadcast is
                    // sent, and a ReminderItem is posted on the UI thread.
                    if (pendingSave) {
                        pendingSave = false;
                        CalendarDatabase.getInstance(activity).saveNoticeInfo(noticeDetail, 1);
                        Intent intent = new Intent("cn.ralvitor.ecalendar.play_ACTION_PUBLIC_NOTICE_DB_CHANGE");
                        activity.sendBroadcast(intent);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ReminderItem reminderItem = new ReminderItem(0);
                                EventBus.getDefault().post(reminderItem);
                            }
                        });
                    }
                } else {
                    handler.sendEmptyMessage(msgLoadFailed);
                }
                // The guard is cleared on both success and failure, so a later retry or refresh
                // can run.
                isLoadingDetail = false;
            }
        });
    }

    /**
     * Sets isSubscribed from the local database. Only a user without an account can be marked
     * subscribed here, because the database scan is skipped when an account exists.
     */
    private void checkSubscribed() {
        // Reset first, so a user with an account always ends with false.
        isSubscribed = false;
        String userKey = SyncSettings.getInstance(activity).getAccount();
        if (TextUtils.isEmpty(userKey)) {
            Cursor cursor = CalendarDatabase.getInstance(activity).queryPublicNoticeCount();
            // getCount is checked before moveToFirst so the do-while loop never reads from an
            // empty cursor.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // Column 1 is compared with the notice id. On a match, the remind times are
                    // read from the JSON in column 28, and a parse error leaves them unchanged.
                    if (cursor.getLong(1) == noticeDetail.id) {
                        isSubscribed = true;
                        String remindData = cursor.getString(28);
                        try {
                            noticeDetail.remind.setRemindTimes(new JSONArray(remindData));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Fetches the page at currentPage. type selects whether the hot list or the full list is
     * filled. Only loadTypeMore holds the isLoadingComments guard, but both types are refused
     * while a more-load is running.
     */
    private void loadComments(final int type) {
        if (isLoadingComments)
            return;
        if (type == loadTypeMore) {
            isLoadingComments = true;
        }
        noticeRepository.getPosts(noticeDetail.postId, currentPage, type, new PublicNoticeManager.PostListCallback() {
            @Override
            public void onPosts(boolean success, int page, int totalPage, ArrayList<Comment> list) {
                if (success) {
                    if (type == loadTypeRefresh) {
                        hotComments.clear();
                        hotComments.addAll(list);
                        // For example, a hot response with page 1 of 2 sets hasMoreHot, which
                        // shows the "see all" entry.
                        hasMoreHot = totalPage > page;
                        handler.sendEmptyMessage(msgShowHot);
                    } else {
                        // The server's page and total replace the local values, so the footer and
                        // scroll checks follow what was actually returned.
                        PublicNoticeDetailActivity.this.totalPages = totalPage;
                        PublicNoticeDetailActivity.this.currentPage = page;
                        // Page 1 replaces the full list, so a reload after posting a reply drops
                        // stale rows. Later pages are appended.
                        if (page == 1) {
                            comments.clear();
                            comments.addAll(list);
                        } else {
                            comments.addAll(list);
                        }
                        handler.sendEmptyMessage(msgShowComments);
                    }
                } else if (type == loadTypeMore && PublicNoticeDetailActivity.this.currentPage > 1) {
                    PublicNoticeDetailActivity.this.currentPage--;
                }
                if (type == loadTypeMore) {
                    isLoadingComments = false;
                }
            }
        });
    }

    /**
     * Requests the first page of ranks for dateType 0 (total) or 1 (today). Failures are dropped
     * and leave the rank section as it was.
     */
    private void loadRank(final int dateType) {
        noticeRepository.getRanks(noticeId, 1, dateType, new PublicNoticeManager.RankListCallback() {
            @Override
            public void onRanks(boolean success, int totalCount, int pageCount, int checkinStyle, ArrayList<RankUser> list) {
                if (success) {
                    Message msg = handler.obtainMessage();
                    msg.what = msgShowRank;
                    msg.obj = list;
                    msg.arg1 = dateType;
                    msg.arg2 = checkinStyle;
                    msg.sendToTarget();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // When not opened from a push and appManager.getTopActivityIndex() returns 0, a
                // home screen is started before closing. It is MainActivity when opened from the
                // loading view, and otherwise ECalendar with the caller's class name passed on.
                if (!isIntentFromPush && appManager.getTopActivityIndex() == 0) {
                    Intent it;
                    if (!isFromLoadingView) {
                        it = new Intent(this, ECalendar.class);
                        it.putExtra(ECalendar.fromClassNameKey, getIntent().getStringExtra(ECalendar.fromClassNameKey));
                    } else {
                        it = new Intent(this, MainActivity.class);
                    }
                    startActivity(it);
                }
                close();
                break;
            case R.id.btn_share:
                // The share dialog is created once and reused, including by the reward dialog.
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(activity);
                }
                if (noticeDetail != null) {
                    // A cover not yet measured reports 0, so the screen width is used to build the
                    // image URL instead.
                    int coverWidth = coverImage.getViewWidth();
                    if (coverWidth <= 0) {
                        coverWidth = AppPaths.screenWidth;
                    }
                    String target = ImageCacheManager.getInstance(getApplicationContext()).buildUrl(noticeDetail.img, coverWidth);
                    // The share title is the fixed title string followed by the notice title, and
                    // the text is the introduction; either part is skipped when empty.
                    String project = getString(R.string.public_notice_share_title);
                    String text = "";
                    if (!TextUtils.isEmpty(noticeDetail.title)) {
                        project += noticeDetail.title;
                    }
                    if (!TextUtils.isEmpty(noticeDetail.introduction)) {
                        text += noticeDetail.introduction;
                    }
                    shareDialog.shareText(project, text, target, noticeDetail.shareUrl);
                    shareDialog.setShareDescription(project);
                    if (!TextUtils.isEmpty(noticeDetail.img)) {
                        ShareDialog.shareState.setImageUrl(noticeDetail.img);
                    }
                }
                shareDialog.show();
                reportEvent("share");
                break;
            case R.id.btn_more:
                // The menu is built once with a single entry, so position 0 is the only one that
                // acts.
                if (moreMenu == null) {
                    moreMenuItems = new String[]{getString(R.string.unsubscribe)};
                    moreMenu = new MenuPopup(activity, moreMenuItems, new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == 0) {
                                unsubscribe();
                            }
                        }
                    });
                }
                moreMenu.showAt(moreButton);
                break;
            // Tapping the empty layout shows the loading view and retries the detail load.
            case R.id.ll_empty:
                handler.sendEmptyMessage(msgShowLoading);
                loadDetail();
                break;
            case R.id.tv_add_comment:
                openPublish();
                break;
            case R.id.rl_cover:
                // The banner URL is first given to UiUtils.handleUrl, and a web view opens only
                // when that returns false. The click is then logged, and any exception from
                // building the log data is ignored.
                if (!TextUtils.isEmpty(noticeDetail.bannerClickUrl)) {
                    if (!UiUtils.handleUrl(activity, noticeDetail.bannerClickUrl)) {
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("webUrl", noticeDetail.bannerClickUrl);
                        startActivity(intent);
                    }
                    try {
                        JSONObject data = new JSONObject();
                        if (noticeDetail.contentModel != null) {
                            data.put("project", noticeDetail.contentModel.optString("project"));
                            data.put("table", noticeDetail.contentModel.optString("table"));
                            data.put("md", noticeDetail.contentModel.optString("md"));
                        }
                        PeacockEventLogger.logEvent("image_click", (int) noticeDetail.id, 24, 0, "", "", data + "");
                    } catch (Exception e) {
                    }
                }
                break;
            case R.id.ll_setting_time:
                showTimePicker();
                break;
            case R.id.rl_do:
                // Taps are ignored while the punch toast animates, which lasts 2.8 s from its
                // start.
                if (isToastAnimating)
                    return;
                // For types 3 and 4, state 2 does nothing. An unjoined, unsubscribed notice is
                // punched or subscribed, and otherwise the notice's click URL opens.
                if (noticeDetail.type == 3 || noticeDetail.type == 4) {
                    if (noticeDetail.state == 2)
                        return;
                    if (noticeDetail.state == 0 && !isSubscribed) {
                        punchIn();
                    } else {
                        if (!TextUtils.isEmpty(noticeDetail.clickUrl)) {
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("webUrl", noticeDetail.clickUrl);
                            startActivity(intent);
                        }
                    }
                    reportEvent("click");
                } else if (noticeDetail.type == 1 || noticeDetail.type == 2) {
                    if (noticeDetail.state == 0) {
                        punchIn();
                        reportEvent("subscribe");
                    }
                    if (noticeDetail.state == 1) {
                        if (noticeDetail.newChallenge == 1) {
                            punchIn();
                        } else {
                            if (noticeDetail.taskState == 1) {
                                punchIn();
                                reportEvent("click");
                            } else if (noticeDetail.taskState == 2) {
                                openPublish();
                            }
                        }
                    }
                }
                break;
            // Opens the full rank list for this notice.
            case R.id.tv_rank_see_all: {
                Intent intent = new Intent(activity, PublicNoticeAllRankActivity.class);
                intent.putExtra("id", noticeDetail.id);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Opens the comment composer with request code 100, so a successful post reloads both comment
     * lists in onActivityResult.
     */
    private void openPublish() {
        Intent intent = new Intent(activity, LifePublishActivity.class);
        intent.putExtra("flag", 3);
        intent.putExtra("post_id", String.valueOf(noticeDetail.postId));
        startActivityForResult(intent, 100);
    }

    private void unsubscribe() {
        // The confirmation dialog sends the unsubscribe request; its result arrives in this
        // callback.
        NoticeDialogs.showUnsubscribeConfirm(activity, noticeDetail.id, noticeDetail.title, noticeRepository, new PublicNoticeManager.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    showToast(getString(R.string.unsubscribe_success));
                    // A local-only subscription is cleared and the views are rebound on the UI
                    // thread. Otherwise the server-side state is refreshed by reloading the
                    // detail.
                    if (isSubscribed) {
                        isSubscribed = false;
                        if (noticeDetail.remind != null) {
                            noticeDetail.remind.setRemindTimes(noticeDetail.remind.remindTimes);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bindNotice();
                            }
                        });
                    } else {
                        loadDetail();
                    }
                } else {
                    showToast(getString(R.string.unsubscribe_failed_retry));
                }
            }
        });
    }

    /**
     * Fills the header from noticeDetail. It runs on the main thread each time the notice changes,
     * either from the handler or through runOnUiThread.
     */
    private void bindNotice() {
        descLayout.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(View.VISIBLE);
        commentLayout.setVisibility(View.VISIBLE);

        emptyLayout.setVisibility(View.GONE);
        shareButton.setVisibility(View.VISIBLE);
        // Placed before the action button and sections so the share and more buttons match the
        // current subscription at once.
        updateMoreButton();
        coverImage.loadImage(noticeDetail.img, -1);

        if (TextUtils.isEmpty(noticeDetail.bannerShowText)) {
            bannerPlayText.setVisibility(View.GONE);
        } else {
            bannerPlayText.setVisibility(View.VISIBLE);
            bannerPlayText.setText(noticeDetail.bannerShowText);
        }
        if (TextUtils.isEmpty(noticeDetail.bannerShowDesc)) {
            bannerDescText.setVisibility(View.GONE);
        } else {
            bannerDescText.setVisibility(View.VISIBLE);
            bannerDescText.setText(noticeDetail.bannerShowDesc);
        }
        noticeTitleText.setText(noticeDetail.title);
        if (!TextUtils.isEmpty(noticeDetail.timeText)) {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(noticeDetail.timeText);
        } else {
            subtitleText.setVisibility(View.GONE);
        }

        descText.setText(noticeDetail.summary);
        actText.setText(noticeDetail.actText);
        bindTimeSetting();

        // The intro view is created once; its old content is removed and re-added only when an
        // introduction exists.
        introduceLayout.removeAllViews();
        if (!TextUtils.isEmpty(noticeDetail.introduction)) {
            introduceLayout.setVisibility(View.VISIBLE);
            if (introView == null) {
                introView = new NoticeIntroView(activity);
            }
            introView.setContent(noticeDetail.introduction.trim());
            introduceLayout.addView(introView.getView());
        }
        // The participant count is followed by a fixed suffix.
        joinNumberText.setText(noticeDetail.ptcpCount + "人参与");

        // Ad views are rebuilt on each bind, each receiving its index in the ads list.
        adLayout.removeAllViews();
        if (noticeDetail.ads != null && noticeDetail.ads.size() > 0) {
            adLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < noticeDetail.ads.size(); i++) {
                NoticeAdView adView = new NoticeAdView(activity);
                adView.bind(noticeDetail.ads.get(i), i);
                adLayout.addView(adView.getView());
            }
        } else {
            // The ad layout is hidden when there are no ads.
            adLayout.setVisibility(View.GONE);
        }

        updateDoButton();
        // The record section depends on type: type 1 joined shows the punch-record strip, and type
        // 2 joined with at least one completion shows the count and beaten share. All other cases
        // hide it.
        if (noticeDetail.type == 1) {
            if (noticeDetail.state == 1) {
                otherLayout.setVisibility(View.VISIBLE);
                // Child 0 is kept, and everything after it, such as a strip added by an earlier
                // bind, is removed so rebinding does not stack strips.
                otherLayout.removeViews(1, otherLayout.getChildCount() - 1);
                beatPeopleLayout.setVisibility(View.GONE);
                if (avatarStripView == null) {
                    avatarStripView = new CheckinRecordView(activity);
                }
                otherLayout.addView(avatarStripView.getView());
                // Punch records are drawn against the round's start time (ms), with 21 days passed
                // as the last argument.
                avatarStripView.render(noticeDetail.punchRecords, noticeDetail.eachRoundActStime, 21);
            } else {
                otherLayout.setVisibility(View.GONE);
            }
        } else if (noticeDetail.type == 2) {
            if (noticeDetail.state == 1 && noticeDetail.times > 0) {
                otherLayout.setVisibility(View.VISIBLE);
                beatPeopleLayout.setVisibility(View.VISIBLE);
                completeTimesText.setText(noticeDetail.times + "");
                // When loserCount is present, the beat text, percentage and people label are
                // shown; otherwise only the plain count text remains.
                if (!TextUtils.isEmpty(noticeDetail.loserCount)) {
                    centerText.setText(getString(R.string.ci_beat));
                    percentText.setVisibility(View.VISIBLE);
                    peopleText.setVisibility(View.VISIBLE);
                    percentText.setText(noticeDetail.loserCount);
                } else {
                    centerText.setText(getString(R.string.ci));
                    percentText.setVisibility(View.GONE);
                    peopleText.setVisibility(View.GONE);
                }
            } else {
                otherLayout.setVisibility(View.GONE);
            }
        } else {
            otherLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the remind times under the header and makes them tappable only when editing is
     * allowed.
     */
    private void bindTimeSetting() {
        // The row is hidden when there is no remind, no time strings, or a remind type outside 0
        // to 5.
        if (noticeDetail.remind == null || noticeDetail.remind.remindTimeStrings == null || noticeDetail.remind.remindTimeStrings.size() <= 0 || noticeDetail.remind.type < 0 || noticeDetail.remind.type > 5) {
            settingTimeLayout.setVisibility(View.GONE);
        } else {
            settingTimeText.setText(getString(R.string.festival_tixing));

            // Appends one "hour:minute " group per time string after the prefix, each part passed
            // through UiUtils.formatTwoDigits. It reads hours[i] and minutes[i], so those arrays
            // must be at least as long as remindTimeStrings.
            for (int i = 0; i < noticeDetail.remind.remindTimeStrings.size(); i++) {
                settingTimeText.append(UiUtils.formatTwoDigits(noticeDetail.remind.hours[i]) + ":" + UiUtils.formatTwoDigits(noticeDetail.remind.minutes[i]) + " ");
            }
            // Editing needs allowEdit 1 and either a local subscription or a joined state. Only
            // then are the arrow and the click listener attached; otherwise both are removed.
            if (noticeDetail.allowEdit == 1 && (isSubscribed || noticeDetail.state == 1)) {
                settingTimeText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_gray), null);
                settingTimeLayout.setOnClickListener(this);
            } else {
                settingTimeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                settingTimeLayout.setOnClickListener(null);
            }
        }
    }

    /**
     * Sets the action button's background, text and color from the notice state, in the same order
     * of checks that onClick uses for rl_do.
     */
    private void updateDoButton() {
        doLayout.setVisibility(View.VISIBLE);
        // A pending new challenge takes precedence over every type and state and shows the restart
        // label.
        if (noticeDetail.newChallenge == 1) {
            doLayout.setBackgroundResource(R.drawable.selector_bg_notice_do);
            doText.setText(getString(R.string.restart));
            doText.setTextColor(getResources().getColor(R.color.color_4bc91e));
        } else if (noticeDetail.type == 3
                || noticeDetail.type == 4) {
            if (noticeDetail.state == 2) {
                doLayout.setBackgroundResource(R.drawable.bg_notice_checkin_miss);
                doText.setText(getString(R.string.already_off_line));
                doText.setTextColor(getResources().getColor(R.color.gray4));
            } else {
                doLayout.setBackgroundResource(R.drawable.selector_bg_notice_do);
                // For types 3 and 4, an unjoined, unsubscribed notice offers the first action,
                // while any other live state offers the latest content.
                if (noticeDetail.state == 0 && !isSubscribed) {
                    doText.setText(getString(R.string.do_right_now));
                } else {
                    doText.setText(getString(R.string.play_the_latest));
                }
                doText.setTextColor(getResources().getColor(R.color.color_4bc91e));
            }
        } else if (noticeDetail.type == 1
                || noticeDetail.type == 2) {
            if (noticeDetail.state == 0) {
                doLayout.setBackgroundResource(R.drawable.selector_bg_notice_do);
                doText.setText(getString(R.string.do_right_now));
                doText.setTextColor(getResources().getColor(R.color.color_4bc91e));
            } else if (noticeDetail.state == 1) {
                // For a joined type 1 or 2 notice, taskState 0 to 4 map in turn to about to start,
                // punch now, complete, missed and start tomorrow.
                if (noticeDetail.taskState == 0) {
                    doLayout.setBackgroundResource(R.drawable.bg_notice_checkin_wait);
                    doText.setText(getString(R.string.about_to_start));
                    doText.setTextColor(getResources().getColor(R.color.color_ff8600));
                } else if (noticeDetail.taskState == 1) {
                    doLayout.setBackgroundResource(R.drawable.selector_bg_notice_do);
                    doText.setText(getString(R.string.punch_right_now));
                    doText.setTextColor(getResources().getColor(R.color.color_4bc91e));
                } else if (noticeDetail.taskState == 2) {
                    doLayout.setBackgroundResource(R.drawable.bg_notice_done);
                    doText.setText(getString(R.string.punch_complete));
                    doText.setTextColor(getResources().getColor(R.color.white));
                } else if (noticeDetail.taskState == 3) {
                    doLayout.setBackgroundResource(R.drawable.bg_notice_checkin_miss);
                    doText.setText(getString(R.string.already_missed));
                    doText.setTextColor(getResources().getColor(R.color.gray4));
                } else if (noticeDetail.taskState == 4) {
                    doLayout.setBackgroundResource(R.drawable.bg_notice_checkin_miss);
                    doText.setText(getString(R.string.start_tomorrow));
                    doText.setTextColor(getResources().getColor(R.color.gray4));
                }
            } else if (noticeDetail.state == 2) {
                doLayout.setBackgroundResource(R.drawable.bg_notice_checkin_miss);
                doText.setText(getString(R.string.already_off_line));
                doText.setTextColor(getResources().getColor(R.color.gray4));
            }
        }
    }

    /**
     * The more button is hidden unless the notice is joined or locally subscribed. When it is
     * hidden, the share button's LEFT_OF rule is cleared with 0 and it aligns to the parent's
     * right edge; otherwise the reverse.
     */
    private void updateMoreButton() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shareButton.getLayoutParams();
        if (noticeDetail.state != 1
                && !isSubscribed) {
            moreButton.setVisibility(View.GONE);
            params.addRule(RelativeLayout.LEFT_OF, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            params.addRule(RelativeLayout.LEFT_OF, R.id.btn_more);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        }
    }

    /**
     * Subscribes, joins, punches or restarts, depending on the state. Without an account it works
     * only locally and asks for login. With an account it calls fetchChallenge and then updates or
     * reloads the notice.
     */
    private void punchIn() {
        if (isPunching)
            return;
        String userKey = SyncSettings.getInstance(activity).getAccount();
        if (TextUtils.isEmpty(userKey)) {//没登录
            // An already subscribed user without an account can only be asked to log in.
            if (isSubscribed) {
                showLoginDialog();
            } else {
                // A local subscription is saved only when the notice carries remind times. After
                // saving, link and reminder events are posted, the id is reported to the server
                // without login, and the more button is updated.
                if (noticeDetail.remind != null && noticeDetail.remind.remindTimes != null && noticeDetail.remind.remindTimes.length() > 0) {
                    CalendarDatabase.getInstance(activity).saveNoticeInfo(noticeDetail, 0);
                    EventBus.getDefault().post(new LinkItem());
                    ReminderItem reminderItem = new ReminderItem(0);
                    EventBus.getDefault().post(reminderItem);
                    UiUtils.showToast(activity, getString(R.string.subscribe_success));
                    isSubscribed = true;
                    noticeRepository.addNoticeNoLogin("" + noticeDetail.id);
                    updateMoreButton();
                }
                // The login prompt is shown whether or not the local save happened.
                showLoginDialog();
                // For types 3 and 4 the button is refreshed, since isSubscribed may now have
                // changed its label.
                if (noticeDetail.type == 3
                        || noticeDetail.type == 4) {
                    updateDoButton();
                }
            }
            return;
        }
        handler.sendEmptyMessage(msgShowLoading);
        isPunching = true;
        // The current newChallenge value is sent with the request, so a punch started from the
        // restart dialog asks for a new round.
        noticeRepository.fetchChallenge(noticeDetail.id, noticeDetail.newChallenge, new PublicNoticeManager.ChallengeCallback() {
            @Override
            public void onChallenge(boolean success, PointInfo info, int errorCode) {
                handler.sendEmptyMessage(msgHideLoading);
                if (success) {
                    punchResult = info;
                    EventBus.getDefault().post(new LinkItem());
                    EventBus.getDefault().post(new ChallengePunchedEvent());
                    // Alarms for this notice are cancelled after any successful punch.
                    CalendarEventHelper.cancelEventAlarms(activity, noticeDetail.id);
                    // Joining or restarting changes too much to patch in place, so the detail is
                    // reloaded with pendingSave set, and the local save happens when it arrives.
                    if (noticeDetail.state == 0
                            || noticeDetail.newChallenge == 1) {
                        pendingSave = true;
                        loadDetail();
                    } else {
                        // Only a positive timestamp is added to the records, creating the array if
                        // needed.
                        if (punchResult.timestamp > 0) {
                            if (noticeDetail.punchRecords == null) {
                                noticeDetail.punchRecords = new JSONArray();
                            }
                            noticeDetail.punchRecords.put(punchResult.timestamp);
                        }
                        noticeDetail.times = punchResult.times;
                        if (!TextUtils.isEmpty(punchResult.actText)) {
                            noticeDetail.actText = punchResult.actText;
                        }
                        if (!TextUtils.isEmpty(punchResult.countText)) {
                            noticeDetail.summary = punchResult.countText;
                        }
                        // taskState 2 makes updateDoButton show the completed label, and makes
                        // rl_do open the composer instead of punching again.
                        noticeDetail.taskState = 2;

                        noticeDetail.loserCount = punchResult.loserCount;
                        noticeDetail.newChallenge = punchResult.newChallenge;
                        // The patched record, text and count are written locally and announced by
                        // broadcast. Both rank lists are then reloaded and the views rebound on
                        // the UI thread.
                        CalendarDatabase.getInstance(activity).updatePunchRecords(noticeDetail.id, noticeDetail.actText, noticeDetail.punchRecords, punchResult.times);

                        Intent intent = new Intent("cn.ralvitor.ecalendar.play_ACTION_PUBLIC_NOTICE_DB_CHANGE");
                        activity.sendBroadcast(intent);
                        loadRank(0);
                        loadRank(1);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                bindNotice();
                                ReminderItem reminderItem = new ReminderItem(0);
                                EventBus.getDefault().post(reminderItem);
                            }
                        });
                    }
                    // The feedback runs on the UI thread after either branch above, and reads
                    // punchResult saved at the start.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            StringBuilder punchInfo = new StringBuilder();
                            if (punchResult.todayPoint > 0) {
                                punchInfo.append(String.format(getString(R.string.punch_success_get_score), punchResult.todayPoint));
                            }
                            // For type 1 with todayPoint 5 and tomorrowPoint 6, the animated toast
                            // shows only the today text, while the system toast shows the today
                            // and tomorrow texts. With no points, both use the fixed success and
                            // limited-score strings.
                            if (noticeDetail.type == 1) {
                                if (!TextUtils.isEmpty(punchInfo.toString())) {
                                    showPunchToast(punchInfo.toString());
                                    if (punchResult.tomorrowPoint > 0) {
                                        punchInfo.append(String.format(getString(R.string.punch_tomorrow_score), punchResult.tomorrowPoint));
                                    }
                                } else {
                                    showPunchToast(getString(R.string.punch_success));
                                    punchInfo.append(activity.getString(R.string.get_score_limited));
                                }
                                UiUtils.showToast(activity, punchInfo.toString());
                                // A reward takes precedence. The restart dialog then comes from
                                // the reward dialog's dismissal instead of here.
                                if (hasRewardScore()) {
                                    showRewardDialog();
                                } else if (canRestart()) {
                                    showRestartDialog();
                                }
                            } else if (noticeDetail.type == 2) {
                                if (!TextUtils.isEmpty(punchInfo.toString())) {
                                    showPunchToast(punchInfo.toString());
                                } else {
                                    showPunchToast(getString(R.string.punch_success));
                                    punchInfo.append(activity.getString(R.string.get_score_limited));
                                }

                                UiUtils.showToast(activity, punchInfo.toString());
                                if (hasRewardScore()) {
                                    showRewardDialog();
                                }
                            }

                        }
                    });
                } else {
                    // Error 1007 on a join or restart is handled like success: the detail is
                    // reloaded and saved locally.
                    if ((noticeDetail.state == 0 || noticeDetail.newChallenge == 1) && errorCode == 1007) {
                        pendingSave = true;
                        loadDetail();
                        EventBus.getDefault().post(new LinkItem());
                    } else if (errorCode == 1004) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                NoticeDialogs.showReloginDialog(activity, new NoticeDialogs.ReloginCallback() {
                                    @Override
                                    public void onResult(int code) {
                                        if (code == 1000) {
                                            showToast(getString(R.string.login_success));
                                        } else {
                                            showToast(getString(R.string.login_error));
                                        }
                                    }
                                });
                            }
                        });
                    } else if (noticeDetail.type == 1
                            || noticeDetail.type == 2) {
                        showToast(getString(R.string.punch_failed));
                    }
                }
                isPunching = false;
            }
        });
    }

    /**
     * Lets network callbacks show a toast by moving the call onto the UI thread.
     */
    private void showToast(final String text) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                UiUtils.showToast(activity, text);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 comes from the reply composer and reloads the hot list and page 1 of the full
        // list. Code 101 comes from the login screen and reloads the detail. Cancelled results are
        // ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                currentPage = 1;
                loadComments(loadTypeRefresh);
                loadComments(loadTypeMore);
            } else if (requestCode == 101) {
                loadDetail();
            }
        }

    }

    /**
     * Edits the first remind time. It is reachable only through the row listener that
     * bindTimeSetting attaches when remind and its time strings exist. Hours are limited to the
     * action window, and minutes to the part of each hour inside that window.
     */
    private void showTimePicker() {
        final int hour = noticeDetail.remind.hours[0];
        final int minute = noticeDetail.remind.minutes[0];
        Calendar calendar = Calendar.getInstance();
        // The window ends are epoch milliseconds, read as hour and minute in the device's default
        // time zone.
        calendar.setTimeInMillis(noticeDetail.actionStime);
        final int startHour = calendar.get(Calendar.HOUR_OF_DAY);
        final int startMinute = calendar.get(Calendar.MINUTE);
        calendar.setTimeInMillis(noticeDetail.actionEtime);
        final int endHour = calendar.get(Calendar.HOUR_OF_DAY);
        final int endMinute = calendar.get(Calendar.MINUTE);
        timeWheelDialog = new TimeWheelDialog(activity, true);
        // The hour wheel runs from startHour to endHour, so its index is the hour minus startHour.
        // For example, a 08 to 10 window with a stored hour of 9 gives index 1.
        timeWheelDialog.setHourAdapter(new NumericWheelAdapter(startHour, endHour, "%02d"));
        timeWheelDialog.setHourIndex(hour - startHour);
        timeRange = calcTimeRange(startHour, startMinute, endHour, endMinute, hour);
        timeWheelDialog.setMinuteAdapter(new NumericWheelAdapter(timeRange[0], timeRange[1], "%02d"));
        timeWheelDialog.setMinuteIndex(minute - timeRange[0]);
        // A change of hour rebuilds the minute wheel only when the minute bounds change, keeping
        // the chosen minute where possible.
        timeWheelDialog.setWheelChangeListener(new TimeWheelDialog.WheelChangeListener() {
            @Override
            public void onChanged(int hourIndex, int minuteIndex) {
                int[] oldRange = timeRange;
                timeRange = calcTimeRange(startHour, startMinute, endHour, endMinute, startHour + hourIndex);
                if (oldRange[0] != timeRange[0] || oldRange[1] != timeRange[1]) {
                    timeWheelDialog.setMinuteAdapter(new NumericWheelAdapter(timeRange[0], timeRange[1], "%02d"));
                    // Keeps the chosen minute within the new bounds. For example, minute 35 in
                    // range [30,59] moving to range [0,15] is above 15, so the index becomes 15
                    // and the minute 15. Minute 10 moving to range [30,59] snaps to index 0, which
                    // is minute 30.
                    if (timeWheelDialog.minuteOffset + oldRange[0] < timeRange[0]) {
                        timeWheelDialog.setMinuteIndex(0);
                    } else if (timeWheelDialog.minuteOffset + oldRange[0] > timeRange[1]) {
                        timeWheelDialog.setMinuteIndex(timeRange[1] - timeRange[0]);
                    } else {
                        timeWheelDialog.setMinuteIndex(timeWheelDialog.minuteOffset + oldRange[0] - timeRange[0]);
                    }
                    // A range holding one minute is made non-cyclic; wider ranges wrap around.
                    if (timeRange[0] == timeRange[1]) {
                        timeWheelDialog.getMinuteWheel().setCyclic(false);
                    } else {
                        timeWheelDialog.getMinuteWheel().setCyclic(true);
                    }
                }
            }
        });

        // The wheels are initialised after both adapters and their starting indexes are set.
        timeWheelDialog.initWheels();
        timeWheelDialog.setTitle(activity.getResources().getString(R.string.select_time_title));
        timeWheelDialog.setPositiveButton(activity.getResources().getString(R.string.btn_ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The offsets are turned back into clock values. For example, hourOffset 1 with
                // startHour 8 gives 9, and minuteOffset 5 with range start 30 gives 35.
                noticeDetail.remind.hours[0] = timeWheelDialog.hourOffset + startHour;
                noticeDetail.remind.minutes[0] = timeWheelDialog.minuteOffset + timeRange[0];
                timeWheelDialog.cancel();
                // A local subscription is updated right away: alarms are cancelled, the setting is
                // stored, and a broadcast and a reminder event are sent. Otherwise the change goes
                // to the server, and the row is rebound only after success.
                if (isSubscribed) {
                    CalendarEventHelper.cancelEventAlarms(activity, noticeDetail.id);
                    CalendarDatabase.getInstance(activity).updateNoticeSetting(noticeDetail.id, noticeDetail.remind.toJson());

                    Intent intent = new Intent("cn.ralvitor.ecalendar.play_ACTION_PUBLIC_NOTICE_DB_CHANGE");
                    sendBroadcast(intent);

                    ReminderItem reminderItem = new ReminderItem(0);
                    EventBus.getDefault().post(reminderItem);
                    UiUtils.showToast(activity, getString(R.string.set_time_success));
                    bindTimeSetting();
                } else {
                    noticeRepository.updateNoticeSettings(noticeDetail.id, activity, noticeDetail.remind.toJson(), new PublicNoticeManager.ResultCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UiUtils.showToast(activity, getString(R.string.set_time_success));
                                        bindTimeSetting();
                                    }
                                });
                            } else {
                                showToast(getString(R.string.set_time_failed));
                            }
                        }
                    });
                }
            }
        });
        timeWheelDialog.setNegativeButton(activity.getResources().getString(R.string.btn_cancel), null);
        timeWheelDialog.show();
    }

    /**
     * Returns the minute bounds for checkHour inside a start-to-end window. For a 08:30 to 10:15
     * window, hour 8 gives [30,59], hour 9 gives [0,59], hour 10 gives [0,15], and hour 11 gives
     * [-1,-1]. A window within one hour gives its own start and end minutes.
     */
    private int[] calcTimeRange(int startHour, int startMinute, int endHour, int endMinute, int checkHour) {
        int[] range = new int[2];
        if (startHour <= checkHour && checkHour <= endHour) {
            if (startHour == endHour) {
                range[0] = startMinute;
                range[1] = endMinute;
            } else {
                if (checkHour == startHour) {
                    range[0] = startMinute;
                    range[1] = 59;
                } else if (checkHour == endHour) {
                    range[0] = 0;
                    range[1] = endMinute;
                } else {
                    range[0] = 0;
                    range[1] = 59;
                }
            }
        } else {
            range[0] = -1;
            range[1] = -1;
        }
        return range;
    }

    /**
     * The prompt is built once. Its confirm button starts the login screen with requestLoginCode,
     * so a successful login reloads the detail in onActivityResult.
     */
    private void showLoginDialog() {
        if (loginDialog == null) {
            loginDialog = new LoginPromptDialog(activity);
            loginDialog.setConfirmListener(new LoginPromptDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    activity.startActivityForResult(new Intent(activity, RegistAndLoginActivity.class), requestLoginCode);
                }
            });
        }
        loginDialog.setContentType(1);
        loginDialog.show();
    }

    /**
     * Offers a new round after a challenge ends. The positive button calls punchIn again. On the
     * in-place update path, noticeDetail.newChallenge was copied from punchResult, so that call
     * requests a restart.
     */
    private void showRestartDialog() {
        final NoticeDialog dialog = new NoticeDialog(activity);
        dialog.setTitleText(getString(R.string.punch_end));
        dialog.setMessageText(getString(R.string.start_new_period));
        dialog.setNegativeButton(getString(R.string.give_up), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setPositiveButton(getString(R.string.start_challenge), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                punchIn();
            }
        });
        // Dialogs are not shown once the activity is finishing, because a late callback can get
        // here after the user has left.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shows the reward for the last punch. Choosing to share opens the share dialog, and a restart
     * prompt follows it 400 ms after it closes. Declining goes straight to the restart prompt,
     * when a new challenge is available.
     */
    private void showRewardDialog() {
        if (punchResult == null)
            return;
        if (rewardDialog == null) {
            rewardDialog = new ShareResultDialog(activity);
        }
        rewardDialog.bindData(punchResult);
        rewardDialog.setOnDismissListener(new ShareResultDialog.OnShareDismissListener() {

            @Override
            public void onDismiss(boolean share, int type) {
                if (share) {
                    if (shareDialog == null) {
                        shareDialog = new ShareDialog(activity);
                    }
                    shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (canRestart()) {
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        showRestartDialog();
                                    }
                                }, 400);
                            }
                        }
                    });
                    String text = "";
                    // The share text needs both the reward text and loserCount, and is otherwise
                    // empty. The typed share is set up only when a reward text exists, but the
                    // dialog is shown either way.
                    if (punchResult != null && !TextUtils.isEmpty(punchResult.rewardTxt)) {
                        if (!TextUtils.isEmpty(noticeDetail.loserCount)) {
                            text = String.format(getString(R.string.share_public_notice_reward), punchResult.rewardTxt, noticeDetail.loserCount);
                        }
                        shareDialog.shareWithType(text, getString(R.string.share_public_notice_reward_desc), type, punchResult.shareUrl);
                    }
                    shareDialog.show();
                } else {
                    if (canRestart()) {
                        showRestartDialog();
                    }
                }
            }
        });
        if (!activity.isFinishing()) {
            rewardDialog.show();
        }
    }

    /**
     * A reward of 0 still counts, so only a negative reward skips the dialog.
     */
    private boolean hasRewardScore() {
        return punchResult != null && punchResult.reward >= 0;
    }

    private boolean canRestart() {
        return punchResult != null ? punchResult.newChallenge == 1 : false;
    }

    /**
     * Reports leaving the screen only for launches that carried a positive ad item id.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adItemId > 0) {
            PeacockEventLogger.logEvent("return", adItemId, mdCode, 0, sourcePos, sourceArgs, channelCode);
        }
    }

    /**
     * Reports ad exposure for adLayout against the current status bar and screen height. It is
     * called when scrolling stops and after content is shown.
     */
    private void refreshAdLayout() {
        int statusBarHeight = UiUtils.getStatusBarHeight(activity);
        int screenHeight = AppPaths.screenHeight;
        ExposureUtils.reportExposure(adLayout, statusBarHeight, screenHeight);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Like the back button, but a launch from a reminder never starts a home screen here,
            // and ECalendar is started without the caller's class name.
            if (!isFromRemind && !isIntentFromPush && appManager.getTopActivityIndex() == 0) {
                Intent it;
                if (!isFromLoadingView) {
                    it = new Intent(this, ECalendar.class);
                } else {
                    it = new Intent(this, MainActivity.class);
                }
                startActivity(it);
            }
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Unfolds the introduction once, and only when nothing else fills the page: no today ranks, no
     * hot or full comments and no ads. It runs 500 ms after content is shown.
     */
    private void playIntroAnimation() {
        if (todayRankLayout.getVisibility() == View.GONE
                && hotComments.size() == 0
                && comments.size() == 0
                && adLayout.getVisibility() == View.GONE && introView != null && !introPlayed) {
            introView.toggleFold();
            introPlayed = true;
        }
    }

    /**
     * True from the start of the show animation until the hide animation ends; rl_do clicks are
     * ignored meanwhile.
     */
    private boolean isToastAnimating = false;

    // Text shown once the expand animation ends; the animation is created once and reused.
    private String punchToastText;

    /**
     * Plays the punch banner: it grows to 68 dp over 400 ms, fills in its text and starts the
     * punch animation, then shrinks back over 400 ms starting 2400 ms after the call. Both
     * animations are built on first use and reused.
     */
    private void showPunchToast(final String text) {
        punchToastText = text;
        final int height = UiUtils.dipToPx(activity, 68);
        if (toastShowAnim == null) {
            // Scales the banner height with interpolated time, from 0 to the full 68 dp, and
            // requests layout on each frame.
            toastShowAnim = new Animation() {

                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    aniToastText.getLayoutParams().height = (int) (height * interpolatedTime);
                    aniToastText.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            toastShowAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    aniToastText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The latest text is read from the field when the expand ends, so a reused
                    // animation shows the current message.
                    aniToastText.setText(punchToastText);
                    punchAnimView.setVisibility(View.VISIBLE);
                    punchAnimView.startPunch();
                }
            });
            toastShowAnim.setDuration(400);
        }
        if (toastHideAnim == null) {
            toastHideAnim = new Animation() {

                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Mirrors the show animation, shrinking the height from 68 dp back to 0.
                    aniToastText.getLayoutParams().height = (int) (height * (1 - interpolatedTime));
                    aniToastText.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            toastHideAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // The text and punch animation are cleared as soon as shrinking starts; the
                    // banner is hidden and the click guard released only when it ends.
                    punchAnimView.setVisibility(View.INVISIBLE);
                    aniToastText.setText("");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    aniToastText.setVisibility(View.INVISIBLE);
                    isToastAnimating = false;
                }
            });
            toastHideAnim.setDuration(400);
        }
        isToastAnimating = true;
        aniToastText.startAnimation(toastShowAnim);
        // The hide starts 2400 ms after the show began, so the banner stays fully open for about 2
        // seconds.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                aniToastText.startAnimation(toastHideAnim);
            }
        }, 2400);
    }

}
