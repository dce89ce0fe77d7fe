/*
 * Shows one topic: a header with the topic's details, and a paged list of its posts that can be
 * pulled down to refresh and scrolled to load more. onCreate reads the intent, builds the views
 * and asks for page 1. loadPosts starts the requests on a worker thread, and page 1 also fetches
 * the topic info. The two callbacks fill the shared items list and send messages to TopicHandler,
 * which updates the adapter, the empty-state footer and the loading footer. EventBus events patch
 * or remove posts in place, and a TextHolder event makes the next onResume reload from the top.
 */
package cn.ralvitor.ecalendar.tools.life.topic;

import de.greenrobot.event.EventBus;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.event.ItemUpdateEvent;
import cn.ralvitor.ecalendar.event.RangePair;
import cn.ralvitor.ecalendar.event.TextHolder;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETListView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.remind.ResultCallback;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.life.bean.PostBean;
import cn.ralvitor.ecalendar.tools.life.topic.model.TopicDetailResponse;
import cn.ralvitor.ecalendar.tools.life.topic.model.TopicInfo;
import cn.ralvitor.ecalendar.tools.life.topic.model.TopicListResponse;
import cn.ralvitor.ecalendar.tools.pull.PullToRefreshBase;
import cn.ralvitor.ecalendar.tools.pull.PullToRefreshListView;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.view.CycleView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailActivity extends EFragmentActivity implements View.OnClickListener {
    /**
     * Intent extra keys that putTopicExtras writes and readExtras reads; both sides must use the
     * same strings.
     */
    private static String TOPIC_ID_KEY = "topic_id";
    private static String TOPIC_NAME_KEY = "topic_name";
    private Context appContext;
    private ECalendarHeaderView headerView;
    private ETIconButtonTextView backButton;
    private ETIconButtonTextView shareButton;
    private TextView publishView;
    private CycleView cycleView;
    private LoadingView loadingView;
    private ETListView listView;
    private PullToRefreshListView refreshListView;
    private ImageView backTopView;
    private FrameLayout addPostLayout;
    private LinearLayout noPostArea;
    private View noPostView;

    /**
     * Status bar height in pixels, set in onCreate and used by reportExposure as part of the top
     * edge of the visible band.
     */
    private int basePadding = 0;
    private int firstVisibleItem = 0;
    /**
     * One past the last visible adapter position, header included. The scroll listener compares it
     * with items.size() to decide when to load the next page.
     */
    private int visibleEnd = 0;
    /**
     * Set when a post request starts and cleared by listCallback, so only one page request runs at
     * a time.
     */
    private boolean isLoading = false;
    private LoadingViewBottom bottomLoading;
    /**
     * Page currently being requested. It is set before the request starts, so listCallback and the
     * failure handler use it to choose between replacing and appending items.
     */
    private int currentPage;
    /**
     * Page count from the last successful list response. It starts at 0, so scrolling cannot ask
     * for more pages until a first page has loaded.
     */
    private int totalPages;
    private boolean isScrolling = false;
    private TopicAdapter adapter;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place. Click handling
     * and the events act only on its PostBean entries.
     */
    private ArrayList<Object> items = new ArrayList<Object>();
    private String position = "";
    private String sourceTag = "";
    private String extraArgs = "";
    private String topicId = "";
    private String topicName = "";
    /**
     * Message codes for TopicHandler. Code 9 is also used as a literal, for the delayed exposure
     * report.
     */
    private final int MSG_REFRESH_LIST = 1;
    private final int MSG_APPEND_LIST = 2;
    private final int MSG_LOAD_FAILED = 3;
    private final int MSG_TOPIC_LOADED = 4;
    private TopicHandler handler = new TopicHandler();
    private TopicDetailResponse topicDetail;
    private TopicRequester requester;
    private int categoryId;
    /**
     * Set by a TextHolder event. The next onResume reloads page 1, and listCallback then jumps the
     * list back to the top.
     */
    private boolean needScrollToTop = false;
    private ShareDialog shareDialog;
    /**
     * Last theme colour applied. It starts at 0, so onResume recolours the views whenever
     * AppPaths.COLOR_PRIMARY differs from it.
     */
    private int themeColor = 0;
    /**
     * Copied from the topic info. When true, item clicks are ignored and the add-post button is
     * made invisible.
     */
    private boolean forbidden = false;
    private boolean fromHome;
    private int replyCount = 0;

    /**
     * Whether the last list result had posts. After a failure it is false, and the scroll listener
     * then retries currentPage instead of moving on to the next page.
     */
    private boolean hasItems = false;

    /**
     * Puts the topic id and name under the keys that readExtras reads back when this screen is
     * started.
     */
    public static void putTopicExtras(Intent intent, String topicId,
                                      String topicName) {
        intent.putExtra(TOPIC_ID_KEY, topicId);
        intent.putExtra(TOPIC_NAME_KEY, topicName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the views are built, because initViews passes topicName to the
        // adapter.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null)
                readExtras(extras);
        }
        setContentView(R.layout.activty_topic_detail);
        appContext = getApplicationContext();
        basePadding = UiUtils.getStatusBarHeight(getApplicationContext());
        initViews();

        // The first page load starts here; page 1 also fetches the topic info for the header.
        loadPosts(1);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Reads the tracking values from getIntent() and the topic keys from the given bundle.
     * getStringExtra returns null for a missing key, so those fields can end up null, and later
     * code checks them with TextUtils.isEmpty.
     */
    public void readExtras(Bundle extras) {
        position = getIntent().getStringExtra("pos");
        sourceTag = getIntent().getStringExtra("c_m");
        categoryId = getIntent().getIntExtra("c_id", 0);
        extraArgs = getIntent().getStringExtra("args");
        fromHome = getIntent().getBooleanExtra("isFromHome", false);
        topicId = UiUtils.getBundleString(extras, TOPIC_ID_KEY);
        topicName = UiUtils.getBundleString(extras, TOPIC_NAME_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (themeColor != AppPaths.COLOR_PRIMARY) {
            themeColor = AppPaths.COLOR_PRIMARY;
            cycleView.setColor(AppPaths.COLOR_ACCENT);
            UiUtils.applyTitleTheme(publishView, getApplicationContext());
        }
        setTheme((RelativeLayout) findViewById(R.id.rl_root));
        // A TextHolder event arrived while this screen was away, so reload from page 1.
        if (needScrollToTop) {
            loadPosts(1);
        }
        if (!TextUtils.isEmpty(topicId)) {
            JSONObject extra = new JSONObject();
            try {
                extra.put("topic_id", topicId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Logs a page view with the topic id packed into a JSON string.
            PeacockEventLogger.logEvent("page_view", -121, 7, 0, "", extra + "");
        }
        // View events are logged only for the buttons that are visible at this moment.
        if (addPostLayout.getVisibility() == View.VISIBLE) {
            PeacockEventLogger.logEvent("view", -103, 7, 0, "", "");
        }
        if (shareButton.getVisibility() == View.VISIBLE) {
            PeacockEventLogger.logEvent("view", -1211, 7, 0, "", "");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no further events reach this finished activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (!TextUtils.isEmpty(topicId)) {
            int id = 0;
            try {
                // Integer.valueOf throws for an id that is not numeric; the catch then skips the
                // return log.
                id = Integer.valueOf(topicId);
                PeacockEventLogger.logEvent("return", id, 7, 0, TextUtils.isEmpty(position) ? "" : position, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (fromHome) {
            PeacockEventLogger.logEvent("return", categoryId, 1, 0, TextUtils.isEmpty(position) ? "" : position, TextUtils.isEmpty(extraArgs) ? "" : extraArgs, TextUtils.isEmpty(sourceTag) ? "" : sourceTag);
        }
        super.onDestroy();
    }

    /**
     * Finds and wires the views, then builds the list. On older Android versions, headers and
     * footers must be added before setAdapter, so the order below matters.
     */
    private void initViews() {
        backButton = (ETIconButtonTextView) findViewById(R.id.button_back);
        backButton.setOnClickListener(this);
        publishView = (TextView) findViewById(R.id.tv_publish);
        shareButton = (ETIconButtonTextView) findViewById(R.id.tv_share);
        shareButton.setOnClickListener(this);
        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme(shareButton, this);
        UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
        cycleView = (CycleView) findViewById(R.id.cv);
        loadingView = (LoadingView) findViewById(R.id.loadingView1);
        backTopView = (ImageView) findViewById(R.id.imageView_backTop);
        addPostLayout = (FrameLayout) findViewById(R.id.fl_add_post);
        backTopView.setOnClickListener(this);
        addPostLayout.setOnClickListener(this);
        refreshListView = (PullToRefreshListView) findViewById(R.id.prl);
        listView = (ETListView) refreshListView.getRefreshableView();
        headerView = new ECalendarHeaderView(this);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setItemsCanFocus(false);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setScrollingCacheEnabled(false);
        listView.addHeaderView(headerView.getView());
        // Pulling down reloads page 1. Pulling up does nothing, because further pages load from
        // the scroll listener.
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                    @Override
                    public void onPullUpToRefresh() {
                    }

                    @Override
                    public void onPullDownToRefresh() {
                        loadPosts(1);
                    }

                });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, report exposure and check for paging. Example: 10 items
                // give header position 0 and items 1 to 10; visibleEnd reaches 10 once position 9
                // (the ninth item) is on screen, so the next page loads a little before the end.
                if (scrollState == SCROLL_STATE_IDLE) {
                    reportExposure();
                    isScrolling = false;
                    if (visibleEnd >= items.size()
                            && currentPage < totalPages && !isLoading) { // 获取更多
                        // After a failed load, hasItems is false, so the same page is requested
                        // again.
                        if (hasItems) {

                            loadPosts(currentPage + 1);
                        } else {
                            loadPosts(currentPage);
                        }
                    }
                } else {
                    isScrolling = true;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                TopicDetailActivity.this.firstVisibleItem = firstVisibleItem;
                visibleEnd = firstVisibleItem + visibleItemCount;
                // The back-to-top button appears once more than 5 positions, header included, have
                // scrolled off the top.
                if (TopicDetailActivity.this.firstVisibleItem > 5) {
                    backTopView.setVisibility(View.VISIBLE);
                } else {
                    backTopView.setVisibility(View.INVISIBLE);
                }

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (forbidden)
                    return;
                // Item positions include the header, so subtract it. Clicks on the header or
                // footers give an index out of range and are ignored.
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0 && index < items.size()) {
                    Object obj = items.get(index);
                    if (obj instanceof PostBean) {
                        PostBean bean = (PostBean) obj;
                        if (!bean.forbidden) {
                            // Records the click on the row's ETADLayout before the details screen
                            // opens.
                            ETADLayout linear = (ETADLayout) view
                                    .findViewById(R.id.linear);
                            linear.trackClick();
                            Intent intent = new Intent(
                                    TopicDetailActivity.this,
                                    LifeDetailsActivity.class);
                            intent.putExtra("tid", "" + bean.postId);
                            intent.putExtra("isFromLifeCircle", true);
                            // The post's raw JSON goes with the intent so the details screen has
                            // the whole object.
                            intent.putExtra("objstring", bean.rawJson.toString());
                            intent.putExtra("isForbiden", bean.forbidden);
                            startActivity(intent);
                        }
                    }
                }

            }
        });
        LayoutInflater mInflater = LayoutInflater
                .from(ApplicationManager.appContext);
        // The empty-state footer stays inflated and added at all times; only its inner area is
        // shown or hidden.
        noPostView = mInflater.inflate(R.layout.view_topic_nopost, null);
        noPostArea = (LinearLayout) noPostView.findViewById(R.id.ll_area);
        noPostArea.setVisibility(View.GONE);
        // The bottom loading footer stays hidden until a response shows that more pages exist.
        bottomLoading = new LoadingViewBottom(appContext);
        bottomLoading.setDialogVisibility(View.GONE);
        bottomLoading.setBackground(R.drawable.blank);
        listView.addFooterView(noPostView);
        listView.addFooterView(bottomLoading);
        // The adapter wraps the same items list that the callbacks change.
        adapter = new TopicAdapter(this, appContext, items, topicName);
        adapter.setRefreshed(false);
        adapter.isTopicDetail = true;
        listView.setAdapter(adapter);

    }

    /**
     * Creates the shared requester if needed and asks for the topic details; the result goes to
     * topicCallback.
     */
    private void loadTopicInfo() {
        if (requester == null) {
            requester = new TopicRequester(appContext);
        }
        requester.requestTopicInfo(topicCallback, topicId, topicName);
    }

    /**
     * Starts loading the given page. If a request is already running, the call is dropped; for
     * page 1 the pull-to-refresh spinner is still completed so it does not stay stuck.
     */
    private void loadPosts(final int page) {

        if (isLoading) {
            if (page == 1) {
                refreshListView.onRefreshComplete();
            }
            return;
        }
        // Set before the network check, so the offline failure message sees the page that was
        // asked for.
        currentPage = page;

        // With no network, a failure message is sent with arg1 of -1, so the handler shows the
        // toast; isLoading is not set on this path.
        if (!HttpRequestManager.isNetworkConnected(appContext)) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_LOAD_FAILED;
            msg.arg1 = -1;
            handler.sendMessage(msg);
            return;
        } else {
            isLoading = true;
            if (requester == null) {
                requester = new TopicRequester(appContext);
            }

            // Both requests start from one worker thread. Page 1 first asks for the topic info,
            // then for the posts.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (page == 1) {
                        loadTopicInfo();
                    }
                    requester.requestPosts(listCallback, topicId, topicName, page);
                }
            }).start();
        }
    }

    @Override
    @TargetApi(21)
    public void onClick(View v) {
        if (v == backButton) {
            close();
        } else if (v == backTopView) {
            // Taps during a scroll are ignored.
            if (isScrolling) {
                return;
            }
            // Uses setSelectionFromTop when AppPaths.state is at least 21, and setSelection
            // otherwise.
            if (AppPaths.state >= 21) {
                listView.setSelectionFromTop(0, 0);
            } else {
                listView.setSelection(0);
            }
            // Hidden right away; the next onScroll sets it back to VISIBLE or INVISIBLE.
            backTopView.setVisibility(View.GONE);
        } else if (v == addPostLayout) {
            Intent intent = new Intent(this, LifePublishActivity.class);
            LifePublishActivity.putTopicExtras(intent, topicId, topicName);
            // Circle extras are passed only when the loaded topic has a non-empty circle id.
            if (topicDetail != null && topicDetail.info != null
                    && !TextUtils.isEmpty(topicDetail.info.circleId)) {
                intent.putExtra("circle_id", topicDetail.info.circleId);
                intent.putExtra("circle_name", topicDetail.info.circleName);
                intent.putExtra("is_city_circle", topicDetail.info.isCityCircle);
            }
            startActivity(intent);
            PeacockEventLogger.logEvent("click", -103, 7, 0, "", "");
        } else if (v == shareButton) {
            if (shareDialog == null) {
                shareDialog = new ShareDialog(TopicDetailActivity.this);
            }
            // Sharing happens only after the topic info has loaded. The shared text has the form
            // "#name#description", with the cover and url from the info.
            if (topicDetail != null && topicDetail.info != null) {

                String shareDescription = getString(R.string.topic_share_title);
                String shareTitle = "";
                if (topicDetail != null) {
                    if (topicDetail.info != null) {
                        shareTitle = "#" + topicDetail.info.name + "#" + topicDetail.info.description;
                    }
                    shareDialog.shareText(shareDescription, shareTitle,
                            topicDetail.info.cover, topicDetail.info.url);
                } else {
                    shareDialog.shareText(shareDescription, "", "", "");
                }
                shareDialog.setShareDescription(shareDescription);
                shareDialog
                        .setShareEventParams("click", -1211, 7);
                shareDialog.show();
            }
        }
    }

    /**
     * Ignores events without a positive post id. Type 1 copies the like, unlike, comment and
     * collect values into the matching post. Type 2 removes that post. Only the first match is
     * changed, and the inner break leaves the loop at once, so removing while iterating does not
     * skip elements.
     */
    public void onEvent(ItemUpdateEvent event) {
        if (event == null || event.postId <= 0)
            return;
        switch (event.type) {
            case 1:// 点赞和评论更新
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    Object object = items.get(i);
                    if (object instanceof PostBean) {
                        PostBean postBean = (PostBean) object;
                        if (postBean.postId == event.postId) {
                            postBean.likeState = event.likeState;
                            postBean.unlikeState = event.unlikeState;
                            postBean.likeCount = event.likeCount;
                            postBean.unlikeCount = event.unlikeCount;
                            postBean.commentCount = event.commentCount;
                            postBean.collectNum = event.collectNum;
                            postBean.isCollect = event.isCollect;
                            adapter.setData(items);
                            break;
                        }

                    }
                }
                break;
            case 2:
                int count = items.size();
                for (int i = 0; i < count; i++) {
                    Object object = items.get(i);
                    if (object instanceof PostBean) {
                        PostBean postBean = (PostBean) object;
                        if (postBean.postId == event.postId) {
                            items.remove(i);
                            adapter.setData(items);
                            break;
                        }

                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only sets a flag; the reload waits for onResume.
     */
    public void onEvent(TextHolder textHolder) {
        needScrollToTop = true;
    }

    /**
     * Created as a field while the activity is built on the main thread, so it runs its messages
     * there; the callbacks use it to reach the views.
     */
    class TopicHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_REFRESH_LIST:
                    // Stops the refresh spinner 300 ms later.
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            refreshListView.onRefreshComplete();
                        }
                    }, 300);
                    loadingView.setVisibility(View.GONE);
                    if (adapter == null) {
                        adapter = new TopicAdapter(TopicDetailActivity.this,
                                ApplicationManager.appContext, items, topicName);
                        adapter.isTopicDetail = true;
                        adapter.setRefreshed(true);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setData(items);
                    }
                    // An empty page 1 shows the empty-state area. Otherwise the loading footer
                    // shows only while currentPage is below totalPages.
                    if (items == null || items.size() == 0) {
                        noPostArea.setVisibility(View.VISIBLE);
                        bottomLoading.setDialogVisibility(View.GONE);
                        hasItems = false;
                    } else {
                        hasItems = true;
                        noPostArea.setVisibility(View.GONE);
                        if (currentPage < totalPages) {
                            bottomLoading.setDialogVisibility(View.VISIBLE);
                        } else {
                            bottomLoading.setDialogVisibility(View.GONE);
                        }
                    }
                    // Any pending exposure report is dropped before a new one is queued, so quick
                    // refreshes lead to a single report 300 ms after the last one.
                    if (handler.hasMessages(9)) {
                        handler.removeMessages(9);
                    }
                    handler.sendEmptyMessageDelayed(9, 300);

                    break;
                case MSG_APPEND_LIST:
                    // The new posts are already in items, so this only refreshes the adapter and
                    // the footers.
                    adapter.setData(items);
                    if (noPostArea.getVisibility() == View.VISIBLE) {
                        noPostArea.setVisibility(View.GONE);
                    }
                    if (currentPage < totalPages) {
                        bottomLoading.setDialogVisibility(View.VISIBLE);
                    } else {
                        bottomLoading.setDialogVisibility(View.GONE);
                    }
                    hasItems = true;
                    break;
                // arg1 of 1000 skips the toast; both senders here use -1. A successful response
                // with no posts also arrives here through listCallback.onEmpty.
                case MSG_LOAD_FAILED:
                    if (message.arg1 != 1000)
                        UiUtils.showToast(ApplicationManager.appContext, "加载失败，请检查网络后重试");

                    if (adapter == null) {
                        adapter = new TopicAdapter(TopicDetailActivity.this,
                                ApplicationManager.appContext, items, topicName);
                        adapter.isTopicDetail = true;
                        listView.setAdapter(adapter);
                    }
                    // On page 1 the empty-state area is shown. On later pages the loading footer
                    // stays visible, so the next idle scroll can retry.
                    if (currentPage == 1) {
                        adapter.setData(items);
                        noPostArea.setVisibility(View.VISIBLE);
                        bottomLoading.setDialogVisibility(View.GONE);
                    } else {
                        noPostArea.setVisibility(View.GONE);
                        bottomLoading.setDialogVisibility(View.VISIBLE);
                    }
                    hasItems = false;
                    refreshListView.onRefreshComplete();
                    loadingView.setVisibility(View.GONE);
                    break;
                // Posts a RangePair with the numeric topic id and reply count; an id that does not
                // parse skips the post. The header and the add-post button are then updated.
                case MSG_TOPIC_LOADED:
                    try {
                        EventBus.getDefault().post(new RangePair(Integer.parseInt(topicId.trim()), replyCount));
                    } catch (Exception ac) {
                    }
                    headerView.setTopicDetail(topicDetail);
                    loadingView.setVisibility(View.GONE);
                    addPostLayout.setVisibility(forbidden ? View.INVISIBLE : View.VISIBLE);
                    break;
                case 9:
                    reportExposure();
                    break;
            }
        }
    }

    /**
     * Reports exposure for list rows inside a band that starts below the status bar plus 46dp and
     * ends at the screen height. Any exception is printed and ignored.
     */
    public void reportExposure() {
        try {
            int startY = basePadding + UiUtils.dipToPx(this, 46.0F);
            int endY = AppPaths.screenHeight;
            ExposureUtils.reportExposure(listView, startY, endY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles the topic info. With status 1000, an id of 0 is filled from topicId; a non-zero id
     * replaces topicId and topicName with the server's values. Without info, a TopicInfo is built
     * from topicName so the header has a name. Any other status calls onEmpty, which does nothing,
     * so the header keeps its current state.
     */
    private ResultCallback topicCallback = new ResultCallback() {

        @Override
        public void onResult(Object obj) {
            topicDetail = (TopicDetailResponse) obj;
            if (topicDetail.status == 1000) {
                topicDetail = (TopicDetailResponse) obj;
                if (topicDetail.info != null) {
                    replyCount = topicDetail.info.replyCount;
                    forbidden = topicDetail.info.forbidden;
                    if (topicDetail.info.id == 0) {
                        if (!TextUtils.isEmpty(topicId)) {
                            try {
                                topicDetail.info.id = Integer.parseInt(topicId);
                            } catch (Exception ac) {

                            }

                        }
                    } else {
                        topicId = topicDetail.info.id + "";
                        topicName = topicDetail.info.name;
                        if (!TextUtils.isEmpty(topicName)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }
                    // The adapter gets the topic name only if it has none yet.
                    if (adapter != null && TextUtils.isEmpty(adapter.getTopicName())) {
                        adapter.setTopicName(topicName);
                    }

                } else if (!TextUtils.isEmpty(topicName)) {
                    topicDetail.info = new TopicInfo();
                    topicDetail.info.name = topicName;
                }
                handler.sendEmptyMessage(MSG_TOPIC_LOADED);
            } else {
                onEmpty();
            }
        }

        @Override
        public void onEmpty() {

        }
    };


    /**
     * Handles a page of posts. Page 1 clears items first, then posts are appended and totalPages
     * updated. The handler gets REFRESH for page 1 and APPEND for later pages. A non-1000 status
     * or an empty page goes to onEmpty, which reports a failure.
     */
    private ResultCallback listCallback = new ResultCallback() {

        @Override
        public void onResult(Object obj) {
            TopicListResponse response = (TopicListResponse) obj;
            if (response.status == 1000) {
                if (items == null) {
                    items = new ArrayList<Object>();
                }
                if (currentPage == 1) {
                    items.clear();
                }
                totalPages = response.totalPages;
                if (response.posts != null && response.posts.size() > 0) {
                    items.addAll(response.posts);
                    Message msg = handler.obtainMessage();
                    msg.what = currentPage == 1 ? MSG_REFRESH_LIST
                            : MSG_APPEND_LIST;
                    handler.sendMessage(msg);
                } else {
                    onEmpty();
                }
                isLoading = false;
            } else {
                onEmpty();
            }
            // Clearing the flag before posting makes the jump to the top happen once, after the
            // reload that onResume started.
            if (needScrollToTop) {
                needScrollToTop = false;
                handler.post(new Runnable() {
                    @TargetApi(21)
                    @Override
                    public void run() {

                        if (AppPaths.state >= 21) {
                            listView.setSelectionFromTop(0, 0);
                        } else {
                            listView.setSelection(0);
                        }
                    }
                });
            }
        }

        // Clears the scroll-to-top flag and isLoading, and sends a failure message with arg1 of
        // -1.
        @Override
        public void onEmpty() {
            needScrollToTop = false;
            Message msg = handler.obtainMessage();
            msg.what = MSG_LOAD_FAILED;
            msg.arg1 = -1;
            handler.sendMessage(msg);
            isLoading = false;
        }
    };

}
