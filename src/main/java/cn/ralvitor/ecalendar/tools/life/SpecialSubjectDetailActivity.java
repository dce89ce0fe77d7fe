/*
 * Shows a subject detail page: a header with image, title and description, a block of head cards,
 * and a paged list of related items fetched from the server. loadData runs the HTTP request on a
 * background thread. parseData turns the JSON into subjectDetail, listItems (the head cards) and a
 * list of relation rows, then posts the result to messageHandler, whose handlerMessage updates the
 * views and the adapter. requestRunning allows one request at a time, and pageNumber decides
 * whether a response replaces or extends items. EventBus events remove rows and move a playing
 * video between its list parent and fullScreenLayout.
 */
package cn.ralvitor.ecalendar.tools.life;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.event.ReadSource;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.life.video.ETMediaView;
import cn.ralvitor.ecalendar.life.video.MediaPlayerManager;
import cn.ralvitor.ecalendar.life.video.ScreenModeEvent;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题详情页面
 */
public class SpecialSubjectDetailActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageListener {
    /**
     * Same object as this, kept so anonymous listeners and holders can use it as the Context.
     */
    private Activity activity;
    private ETBaseListView listView;
    private LoadingView loadingView;
    private LinearLayout noDataLayout;
    private TextView noDataText;
    private TextView noDataButton;

    private PullToRefreshRelativeLayout refreshLayout;
    private LoadingViewBottom bottomLoadingView;
    private ImageView backTopView;

    private ETIconButtonTextView backButton;


    private Animation rotateAnimation;

    private View headView;
    private ETNetworkImageView headImage;
    private LinearLayout detailLayout;
    private TextView headTitleText;
    private TextView headDesText;

    private FrameLayout fullScreenLayout;

    private SpecialSubjectListAdapter adapter;

    /**
     * Rows shown by the adapter, built from the response's "relations" array. Message 1 replaces
     * them, message 2 appends to them, and a matching ReadSource event removes one.
     */
    private ArrayList<ListItem> items = new ArrayList<ListItem>();

    private HandlerUtils.WeakHandler messageHandler;


    /**
     * Set before the request thread starts and cleared at the end of that thread on both success
     * and failure. While it is true, loadData returns without doing anything, so at most one
     * request is in flight.
     */
    private boolean requestRunning = false;
    /**
     * Current page of relation rows, starting at 1. Scrolling to the end increments it before
     * loading, and a failed load-more steps it back so the same page is asked for again.
     */
    private int pageNumber = 1;

    private SyncSettings syncHelper;

    /**
     * Source name passed to the adapter and to every head card holder. onEvent(ReadSource) also
     * compares it with the event's url, so only removals raised from this page are applied.
     */
    private String tag = "SpecialSubjectDetailActivity";

    private boolean isScrolling = false;
    /**
     * Both indexes are adapter positions written by onScroll, so they count the two header views
     * and the footer as well.
     */
    protected int firstVisibleItem = 0;
    protected int lastVisibleIndex = 0;

    private LinearLayout headItemLayout;

    private LinearLayout headTitleLayout;//顶部第一个item的标题
    private ETNetworkImageView titleImage;//顶部第一个item的标题前的竖条

    private LinearLayout headNoDataLayout;
    private TextView headNoDataText;

    /**
     * stateInit is 1, which is both the page asked for by a fresh load and the what code of the
     * "replace the list" message in handlerMessage.
     */
    private final int stateInit = 1;
    private final int stateRefresh = 2;
    private final int stateLoadMore = 3;
    private final int stateFailed = 4;

    /**
     * Taken from the intent extra "id". It forms part of the request URL path and the subject_id
     * value in logged extras.
     */
    private String subjectId = "";
    /**
     * Head cards parsed from the response's "list" array. They are rebuilt only when pageNumber is
     * 1 and are drawn into headItemLayout, not into the adapter.
     */
    private ArrayList<ListItem> listItems = new ArrayList<ListItem>();

    private int hasMore = 1;//是否有下一页数据(0/1)

    /**
     * Parsed from "detail" on page 1 only. It stays null when the server sends no detail, and the
     * empty and failure layouts test it to choose what to show.
     */
    private FeedItem subjectDetail;//专题详情信息

    /**
     * videoIndex, parentView and videoLayoutParams record where the video view sat before it went
     * full screen, so it can be put back at the same index with the same params.
     */
    private int videoIndex;
    private ViewGroup parentView;
    private View videoView;
    private ViewGroup.LayoutParams videoLayoutParams;
    /**
     * True between onResume and onPause. The full-screen handler acts only while it is set.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an id the request URL would have no subject in it, so the page is closed.
        subjectId = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(subjectId)) {
            close();
        }
        activity = this;
        // Registered before any request starts so that events reach both onEvent methods; the
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.layout_special_subject_detail);

        initViews();
        loadData(stateInit);
    }

    private void initViews() {
        // Loaded with a linear interpolator and a repeat count of -1, so it spins at a steady
        // speed with no end.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_cycle);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setRepeatCount(-1);
        // The page is kept in portrait; only the full-screen video path switches it to landscape
        // and back.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Messages posted from the request thread arrive in handlerMessage through this handler.
        messageHandler = new HandlerUtils.WeakHandler(this);
        syncHelper = SyncSettings.getInstance(this);
        setTheme((RelativeLayout) findViewById(R.id.rl_root));
        noDataLayout = (LinearLayout) findViewById(R.id.rl_no_data);
        noDataButton = (TextView) findViewById(R.id.tv_nodata_btn);
        UiUtils.applyButtonStyle(noDataButton, 4);

        noDataText = (TextView) findViewById(R.id.tv_nodata);

        loadingView = (LoadingView) findViewById(R.id.loadingView);

        refreshLayout = (PullToRefreshRelativeLayout) findViewById(R.id.pull_to_refresh_layout);
        listView = (ETBaseListView) findViewById(R.id.listView);
        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        backTopView = (ImageView) findViewById(R.id.imageView_backTop);

        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);

        // Inflated with a null parent, which is why the image and no-data areas get their sizes
        // set by hand below.
        headView = getLayoutInflater().inflate(R.layout.layout_special_subject_detail_headview, null);

        headImage = (ETNetworkImageView) headView.findViewById(R.id.img_head);
        headImage.setIsAnimationShow(true);

        detailLayout = (LinearLayout) headView.findViewById(R.id.ll_detail);
        headItemLayout = (LinearLayout) headView.findViewById(R.id.ll_head_item);
        headTitleLayout = (LinearLayout) headView.findViewById(R.id.ll_head_title);
        titleImage = (ETNetworkImageView) headView.findViewById(R.id.img_title);
        titleImage.setBackgroundColor(AppPaths.COLOR_ACCENT);

        headNoDataLayout = (LinearLayout) headView.findViewById(R.id.rl_head_no_data);
        headNoDataText = (TextView) headView.findViewById(R.id.tv_head_nodata);
        LinearLayout.LayoutParams params = null;
        // Header image is full screen width with a 16:7 ratio, e.g. width 1080 gives 1080 * 7 / 16
        // = 472 pixels of height after integer division.
        int width = AppPaths.screenWidth;
        int height = width * 7 / 16;

        params = new LinearLayout.LayoutParams(width, height);

        headImage.setLayoutParams(params);

        // The header's no-data area fills what is left of the screen below the image, 130dp of
        // other content and the status bar. For example, a 1920 screen with a 472 image, 130dp =
        // 390px and a 75px status bar gives 983.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headNoDataLayout.getLayoutParams();
        layoutParams.height = AppPaths.screenHeight - height - UiUtils.dipToPx(activity, 130) - UiUtils.getStatusBarHeight(activity);

        headTitleText = (TextView) headView.findViewById(R.id.tv_head);
        headDesText = (TextView) headView.findViewById(R.id.tv_des);


        // Holds the video view only while it plays full screen; hidden otherwise.
        fullScreenLayout = (FrameLayout) findViewById(R.id.fl_full_screen);
        fullScreenLayout.setVisibility(View.GONE);

        // A 1-pixel text view goes in as the first header and headView as the second. Both shift
        // every adapter row down by two positions in the list.
        TextView tv = new TextView(activity);
        tv.setHeight(1);
        listView.addHeaderView(tv);
        listView.addHeaderView(headView);

        // Footer spinner, hidden until a page reports hasMore == 1.
        bottomLoadingView = new LoadingViewBottom(this);
        bottomLoadingView.setDialogVisibility(View.GONE);
        listView.addFooterView(bottomLoadingView);

        backTopView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        noDataButton.setOnClickListener(this);

        // Reacts once scrolling stops: it reports exposure, may load the next page, and toggles
        // the back-to-top button.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Exposure is reported only when the list comes to rest, not during every
                        // scroll frame.
                        checkListItems();
                        // lastVisibleIndex counts header positions, so this fires a little before
                        // the true end. For example, with 10 rows and first = 4, visible = 6, the
                        // index is 10 >= 10 and the next page is requested if hasMore is 1 and no
                        // request is running.
                        if (lastVisibleIndex >= items.size() && hasMore == 1 && !requestRunning) {
                            pageNumber++;
                            // The page number itself is passed as the state argument, so loadData
                            // sends it as the "page" parameter.
                            loadData(pageNumber);
                        }
                        // The back-to-top button appears once more than five positions, headers
                        // included, have scrolled off the top.
                        if (firstVisibleItem > 5) {
                            backTopView.setVisibility(View.VISIBLE);

                        } else {
                            backTopView.setVisibility(View.GONE);
                        }

                        isScrolling = false;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        isScrolling = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Both values feed the idle-state check above; visibleItemCount includes any
                // header or footer views on screen.
                SpecialSubjectDetailActivity.this.firstVisibleItem = firstVisibleItem;
                lastVisibleIndex = firstVisibleItem + visibleItemCount;
            }
        });
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {

            @Override
            public void onRelease() {
            }

            @Override
            public void onRefresh() {
                // A pull-to-refresh restarts from page 1 unless a request is already running, in
                // which case loadData below also does nothing.
                if (!requestRunning) {
                    pageNumber = 1;
                }
                loadData(stateInit);
            }
        });

        // The adapter gets the same tag and subjectId so rows it builds report the same source and
        // subject.
        adapter = new SpecialSubjectListAdapter(this, tag, subjectId);
        listView.setAdapter(adapter);

        // Links the pull layout to the list so it can tell when the list is at its top.
        refreshLayout.setListView(listView);
    }

    @Override
    public void onClick(View v) {
        // Jumps straight to position 0, the 1-pixel header. setSelectionFromTop is used when
        // AppPaths.state is 21 or more, otherwise setSelection.
        if (v.getId() == R.id.imageView_backTop) {
            if (AppPaths.state >= 21) {
                listView.setSelectionFromTop(0, 0);
            } else {
                listView.setSelection(0);
            }
            isScrolling = true;
            backTopView.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btn_back) {
            // When the application manager reports index 0 for the top activity, MainActivity is
            // started before this page closes.
            if (appManager.getTopActivityIndex() == 0) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
            close();
        } else if (v.getId() == R.id.tv_nodata_btn) {
            // Retry button on the full-page empty or failure view restarts from page 1.
            reload();
        }
    }

    /**
     * Builds a signed GET request for the subject's items on a new thread; state is sent as the
     * "page" parameter. The response goes to parseData, and any exception posts message 3. Calls
     * made while a request is running are dropped, not queued.
     */
    public void loadData(final int state) {
        if (!requestRunning) {
            // The full-page spinner appears only for a first load with nothing yet on screen;
            // refreshes and later pages rely on the pull layout or the footer instead.
            if (state == stateInit && items.size() <= 0) {
                loadingView.setVisibility(View.VISIBLE);
            }
            // Set on the calling thread before the new thread starts, so a second call made right
            // away is already blocked.
            requestRunning = true;
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Missing location keys are sent as empty strings because of optString's
                        // defaults.
                        JSONObject locationJson = calendarSettings.getLocationJson();
                        Hashtable<String, String> map = new Hashtable<String, String>();
                        map.put("app_key", "YOUR_APP_KEY");
                        map.put("app_ts", System.currentTimeMillis() + "");
                        map.put("acctk", syncHelper.getPassword());
                        map.put("up", "android");
                        map.put("auth_token", UiUtils.getAuthToken());
                        map.put("uid", syncHelper.getAccount());
                        map.put("device", syncHelper.getDeviceId());
                        map.put("city_key", locationJson.optString("cityKey1", ""));
                        map.put("lat", locationJson.optString("lat", ""));
                        map.put("lon", locationJson.optString("lon", ""));
                        map.put("platform", "android");
                        map.put("page", state + "");
                        map.put("timeline_version", "v3");

                        // The installed app's versionCode goes out as local_svc_version.
                        PackageManager pm = getPackageManager();
                        PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                        map.put("local_svc_version", pi.versionCode + "");

                        // Common parameters are added before the signature is built, so app_sign
                        // covers them too; app_sign itself is added last and is not part of what
                        // is signed.
                        HttpRequestManager.addCommonParams(ApplicationManager.appContext, map);
                        String str = UiUtils.buildSign(map);
                        map.put("app_sign", str);

                        // The subject id is placed in the URL path, and the parameter map supplies
                        // the query.
                        String serverUrl = ApiUrls.subjectsUrl + subjectId + "/items?";

                        String rev = HttpRequestManager.getInstance().getWithParamMap(serverUrl, map);
                        parseData(rev);
                        requestRunning = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        messageHandler.obtainMessage(3).sendToTarget();
                        requestRunning = false;
                    }

                }
            }.start();
        }
    }

    public void reload() {
        pageNumber = 1;
        loadData(stateInit);
    }

    /**
     * Runs on the request thread. It fills subjectDetail and listItems directly and posts the
     * relation rows as a new list, message 1 for page 1 or 2 for later pages. An empty body, a
     * status other than 1000 or no "data" object posts message 3 instead.
     */
    private void parseData(String rev) throws Exception {
        if (!TextUtils.isEmpty(rev)) {
            JSONObject json = new JSONObject(rev);
            // Only status 1000 is treated as success.
            if (json.optInt("status") == 1000) {
                JSONObject dataObject = json.optJSONObject("data");
                if (dataObject != null) {
                    // optInt returns 0 when hasMore is missing, so an absent field stops further
                    // paging.
                    hasMore = dataObject.optInt("hasMore");

                    JSONObject subjectDetailObject = dataObject.optJSONObject("detail");
                    // Detail is read only for page 1, so later pages leave the parsed header
                    // untouched even if they carry a detail object.
                    if (subjectDetailObject != null && pageNumber == 1) {
                        subjectDetail = new FeedItem();
                        subjectDetail.parseJson(subjectDetailObject);
                    }

                    JSONArray listJsonArray = dataObject.optJSONArray("list");
                    // Head cards are rebuilt only on page 1; the list is cleared first so a
                    // refresh does not duplicate them.
                    if (listJsonArray != null && pageNumber == 1) {
                        int len = listJsonArray.length();
                        listItems.clear();
                        JSONObject tempJson = null;
                        for (int i = 0; i < len; i++) {
                            FeedItem feedItem = new FeedItem();
                            tempJson = listJsonArray.optJSONObject(i);
                            feedItem.parseJson(tempJson);
                            // closeEnable is forced to 0 for every head card.
                            feedItem.closeEnable = 0;
                            ListItem listItem = new ListItem();
                            listItem.data = feedItem;
                            //按类型选择展示样式
                            switch (feedItem.layout) {
                                // Server layout codes map to display styles: 100 and 112 to 11,
                                // 101 to 7, 102 to 8, 111 to 6, 114 to 17, 115 to 15, 116 to 10.
                                // Any other code hits continue, so that item is dropped, e.g.
                                // layout 113 never reaches listItems.
                                case 100:
                                case 112:
                                    listItem.style = 11;
                                    break;
                                case 101:
                                    listItem.style = 7;
                                    break;
                                case 102:
                                    listItem.style = 8;
                                    break;
                                case 111:
                                    listItem.style = 6;
                                    break;
                                case 114:
                                    listItem.style = 17;
                                    break;
                                case 115:
                                    listItem.style = 15;
                                    break;
                                case 116:
                                    listItem.style = 10;
                                    break;
                                default:
                                    continue;
                            }
                            if (feedItem.actionType.equals("gdt")) {
                                listItems.add(listItem);
                            } else {
                                listItems.add(listItem);
                            }


                        }
                    }

                    // A fresh list for each response; handlerMessage either replaces or extends
                    // items with it.
                    ArrayList<ListItem> list = new ArrayList<ListItem>();
                    // This local name hides the items field within this block; it refers to the
                    // "relations" array.
                    JSONArray items = dataObject.optJSONArray("relations");
                    if (items != null) {
                        int len = items.length();
                        JSONObject tempJson = null;
                        for (int i = 0; i < len; i++) {

                            FeedItem feedItem = new FeedItem();
                            tempJson = items.optJSONObject(i);
                            feedItem.parseJson(tempJson);
                            feedItem.closeEnable = 0;
                            ListItem listItem = new ListItem();
                            listItem.data = feedItem;
                            //按类型选择展示样式
                            switch (feedItem.layout) {
                                // Same layout-to-style mapping as the head cards, with unknown
                                // layouts skipped.
                                case 100:
                                case 112:
                                    listItem.style = 11;
                                    break;
                                case 101:
                                    listItem.style = 7;
                                    break;
                                case 102:
                                    listItem.style = 8;
                                    break;
                                case 111:
                                    listItem.style = 6;
                                    break;
                                case 114:
                                    listItem.style = 17;
                                    break;
                                case 115:
                                    listItem.style = 15;
                                    break;
                                case 116:
                                    listItem.style = 10;
                                    break;
                                default:
                                    continue;
                            }
                            if (feedItem.actionType.equals("gdt")) {
                                list.add(listItem);
                            } else {
                                list.add(listItem);
                            }


                        }
                    }
                    // The message depends on pageNumber rather than on the state that was
                    // requested. A refresh from the pull layout resets pageNumber to 1, so its
                    // response is handled as a replacement.
                    if (pageNumber == 1)
                        messageHandler.obtainMessage(stateInit, list).sendToTarget();
                    else
                        messageHandler.obtainMessage(2, list).sendToTarget();

                } else {
                    // "data" missing from a success response is treated as a failure.
                    messageHandler.obtainMessage(3).sendToTarget();
                }
            } else {
                // Any status other than 1000 is treated as a failure.
                messageHandler.obtainMessage(3).sendToTarget();
            }
        } else {
            // An empty response body is treated as a failure.
            messageHandler.obtainMessage(3).sendToTarget();
        }

    }

    //删除item
    public void onEvent(ReadSource e) {
        // Applied only when the event came from this page's tag and its position lies within
        // items; otherwise it is ignored.
        if (e.url.equals(tag) && e.position > -1 && items.size() > e.position) {
            items.remove(e.position);
            adapter.notifyDataSetChanged();
            UiUtils.showToast((Context) this, R.string.str_del_item_toast);
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            // Full replace: the header, head cards and rows are redrawn, and the no-data views are
            // chosen from which of items, subjectDetail and listItems hold data.
            case stateInit:
                // Ends any pull-to-refresh animation whether or not rows arrived.
                refreshLayout.collapse();
                showSubjectDetail();
                showHeadItems();

                ArrayList<ListItem> itemList = (ArrayList<ListItem>) msg.obj;
                // Old rows are dropped before the new page-1 rows are added.
                items.clear();
                items.addAll(itemList);
                loadingView.setVisibility(View.GONE);
                //如果有数据
                if (items.size() > 0) {
                    headTitleLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    headNoDataLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.GONE);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    if (hasMore == 1) {
                        bottomLoadingView.setDialogVisibility(View.VISIBLE);
                    } else {
                        bottomLoadingView.setDialogVisibility(View.GONE);
                    }
                } else {
                    //如果没有数据
                    headTitleLayout.setVisibility(View.GONE);
                    // Nothing at all: the whole page is swapped for the no-data view, and the pull
                    // layout is hidden.
                    if (subjectDetail == null && listItems.size() == 0) {//列表都没有数据

                        noDataText.setText(ApplicationManager.appContext.getString(R.string.noData));
                        noDataLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else if (subjectDetail != null && listItems.size() == 0) {//有详情，没有数据
                        noDataLayout.setVisibility(View.GONE);
                        headNoDataLayout.setVisibility(View.VISIBLE);
                        headNoDataText.setText(ApplicationManager.appContext.getString(R.string.noData));
                        refreshLayout.setVisibility(View.VISIBLE);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        bottomLoadingView.setDialogVisibility(View.GONE);

                    } else if (listItems.size() > 0) {//有列表数据
                        noDataLayout.setVisibility(View.GONE);
                        headNoDataLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        bottomLoadingView.setDialogVisibility(View.GONE);
                    }
                }
                // Exposure is checked again half a second later, after the new rows have had time
                // to be laid out.
                messageHandler.sendEmptyMessageDelayed(4, 500L);
                break;
            // Appends the next page. Its list may be empty, in which case only the footer spinner
            // is updated from hasMore.
            case 2://加载更多
                ArrayList<ListItem> list = (ArrayList<ListItem>) msg.obj;
                items.addAll(list);
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                if (hasMore == 1) {
                    bottomLoadingView.setDialogVisibility(View.VISIBLE);
                } else {
                    bottomLoadingView.setDialogVisibility(View.GONE);
                }
                break;
            case 3://加载失败
                // Collapses the pull layout and hides the full-page spinner so neither stays up
                // after an error.
                refreshLayout.collapse();
                loadingView.setVisibility(View.GONE);
                // With rows already shown, a failure only shows a toast. pageNumber is stepped
                // back, e.g. a failed page 3 returns it to 2, so the next scroll asks for page 3
                // again.
                if (items.size() > 0) {
                    UiUtils.showToast(this, ApplicationManager.appContext.getString(R.string.load_failed));
                    noDataLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    if (pageNumber > 1) {
                        pageNumber--;
                    }
                } else {
                    //如果没有数据
                    headTitleLayout.setVisibility(View.GONE);
                    // With no rows, the same three cases as the empty result are used, but the
                    // failure text is shown.
                    if (subjectDetail == null && listItems.size() == 0) {//列表都没有数据

                        noDataText.setText(ApplicationManager.appContext.getString(R.string.getDataFailed2));
                        noDataLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else if (subjectDetail != null && listItems.size() == 0) {//有详情，没有数据
                        noDataLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        bottomLoadingView.setDialogVisibility(View.GONE);
                        headNoDataLayout.setVisibility(View.VISIBLE);
                        headNoDataText.setText(ApplicationManager.appContext.getString(R.string.getDataFailed2));
                    } else if (subjectDetail == null && listItems.size() > 0) {//有列表数据，没有详情数据
                        noDataLayout.setVisibility(View.GONE);
                        headNoDataLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        bottomLoadingView.setDialogVisibility(View.GONE);
                    }
                }
                break;
            case 4://检查列表中可见的条目
                checkListItems();
                break;
            default:
                break;
        }
    }

    /**
     * A plain view used as a 1-pixel divider; its size and margins come from the params passed in
     * showHeadItems.
     */
    private View createDivider() {
        ImageView view = new ImageView(activity);
        view.setBackgroundColor(Color.parseColor("#efefef"));
        return view;
    }


    /**
     * Fills the header from subjectDetail, hiding the title or description when it is empty. Only
     * the first image URL is shown.
     */
    private void showSubjectDetail() {
        if (subjectDetail != null) {
            detailLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(subjectDetail.title)) {
                headTitleText.setVisibility(View.GONE);
            } else {
                headTitleText.setVisibility(View.VISIBLE);
                headTitleText.setText(subjectDetail.title);
            }

            if (TextUtils.isEmpty(subjectDetail.desc)) {
                headDesText.setVisibility(View.GONE);
            } else {
                headDesText.setVisibility(View.VISIBLE);
                headDesText.setText(subjectDetail.desc);
            }
            if (subjectDetail.imageUrls != null && subjectDetail.imageUrls.size() > 0) {
                headImage.setVisibility(View.VISIBLE);
                headImage.loadImage(subjectDetail.imageUrls.get(0), -1);
            } else {
                // INVISIBLE rather than GONE keeps the 16:7 space reserved when there is no image.
                headImage.setVisibility(View.INVISIBLE);
            }

        } else {
            detailLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Rebuilds the header card block from listItems, one view per item with a divider between
     * neighbours. Each card is bound with index i and 25 and gets a position string "-2." + (i +
     * 1), e.g. the third card gets "-2.3". Styles without a case add nothing.
     */
    private void showHeadItems() {
        // Divider params: full width, 1 pixel high, inset 15dp on each side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        params.leftMargin = UiUtils.dipToPx(activity, 15);
        params.rightMargin = UiUtils.dipToPx(activity, 15);
        headItemLayout.setVisibility(listItems.size() > 0 ? View.VISIBLE : View.GONE);
        if (listItems.size() > 0) {
            // Old cards are removed first so a refresh does not stack a second copy.
            headItemLayout.removeAllViews();
            // Every card receives the same extras with subject_id, passed on as a JSON string.
            JSONObject extrasObject = new JSONObject();
            try {
                extrasObject.put("subject_id", subjectId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < listItems.size(); i++) {
                // No divider before the first card, so n cards get n - 1 dividers.
                if (i != 0) {
                    headItemLayout.addView(createDivider(), params);
                }
                ListItem listItem = listItems.get(i);
                switch (listItem.style) {
                    case 6:
                        FeedItem item = (FeedItem) listItem.data;
                        LifeCardHolder cardholder = new LifeCardHolder(activity, 0);
                        cardholder.setSource(tag);
                        cardholder.bind(item, i, 25);
                        cardholder.setAdPosition("" + item.itemId, "-2." + (i + 1), extrasObject + "");
                        headItemLayout.addView(cardholder.getView());
                        break;
                    case 7:
                        item = (FeedItem) listItem.data;
                        LifeOnePictureHolder holder = new LifeOnePictureHolder(activity);
                        holder.setSource(tag);
                        holder.bindItem(item, i, 25);
                        holder.setAdInfo("" + item.itemId, "-2." + (i + 1), extrasObject + "");
                        headItemLayout.addView(holder.getRoot());
                        break;
                    case 8:
                        item = (FeedItem) listItem.data;
                        PictureCardView nh = new PictureCardView(activity);
                        nh.setSource(tag);
                        nh.bind(item, i, 25);
                        nh.setAdData("" + item.itemId, "-2." + (i + 1), extrasObject + "");
                        headItemLayout.addView(nh.getCardView());
                        break;
                    case 9:
                        item = (FeedItem) listItem.data;
                        LifeVideoView view = new LifeVideoView(activity);
                        view.setSource(tag);
                        view.bind(item, i, 25);
                        view.setOpenInfo("" + item.itemId, "-2." + (i + 1), extrasObject + "");
                        headItemLayout.addView(view.getView());
                        break;
                    case 10:
                        item = (FeedItem) listItem.data;

                        // Style 10 (layout 116) is also shown with LifeVideoView, the same as
                        // style 9.
                        LifeVideoView weather = new LifeVideoView(activity);
                        weather.setSource(tag);
                        weather.bind(item, i, 25);
                        weather.setOpenInfo("" + item.itemId, "-2." + (i + 1), extrasObject + "");
                        headItemLayout.addView(weather.getView());

                        break;
                    case 11:
                        item = (FeedItem) listItem.data;
                        LifeCardHolder cardholder2 = new LifeCardHolder(activity, 1);
                        cardholder2.setSource(tag);
                        cardholder2.bind(item, i, 25);
                        cardholder2.setAdPosition("" + item.itemId, "-2." + (i + 1), extrasObject + "");
                        headItemLayout.addView(cardholder2.getView());
                        break;
                    case 15:
                        item = (FeedItem) listItem.data;
                        LifeNoticeCard notice = new LifeNoticeCard(activity);
                        notice.setSource(tag);
                        notice.bindData(item, i, 25);
                        notice.setAdInfo("" + item.itemId, "-2." + (i + 1), extrasObject + "");
                        headItemLayout.addView(notice.getView());
                        break;
                    case 17:
                        item = (FeedItem) listItem.data;
                        LifeFooterHolder gifHolder = new LifeFooterHolder(activity);
                        gifHolder.setSource(tag);
                        gifHolder.bind(item, i, 25);
                        gifHolder.setAdPosition("" + item.itemId, "-2." + (i + 1), extrasObject + "");
                        headItemLayout.addView(gifHolder.getView());
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Reports exposure of visible list rows, with the status bar plus a 48dp bar taken off the
     * top. Errors are printed and otherwise ignored, so a failed report never affects scrolling.
     */
    protected void checkListItems() {
        try {
            int otherHeight = UiUtils.getStatusBarHeight(this) + UiUtils.dipToPx(this, 48);
            int screenHeight = AppPaths.screenHeight;
            ExposureUtils.reportExposure(listView, otherHeight, screenHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Set before logging so full-screen events are handled as soon as the page is back in
        // front.
        super.onResume();
        // The resumed flag lets onEvent(ScreenModeEvent) ignore full-screen events that arrive
        // while this page is in the background.
        resumed = true;
        // Each resume logs a page_view with -2 and 25, the same values used in the head card
        // positions, plus the subject id.
        try {
            JSONObject extrasObject = new JSONObject();
            extrasObject.put("subject_id", subjectId);

            PeacockEventLogger.logEvent("page_view", -2, 25, 0, "", extrasObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so full-screen events that arrive while the page is hidden are ignored.
        resumed = false;
    }

    // 视频
    public void onEvent(ScreenModeEvent e) {
        // Any exception while moving the view is printed and swallowed, so a failed switch leaves
        // the page running.
        try {
            // The event's view is stored even when the page is not resumed, so the back key can
            // still act on it later.
            videoView = e.mediaView;
            if (videoView == null) {
                return;
            }


            if (resumed) {
                if (e.screenMode == 0) {//小屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    fullScreenLayout.removeAllViews();
                    fullScreenLayout.setVisibility(View.GONE);
                    // Returning to small size puts the view back at its saved index with its saved
                    // params. This needs an earlier mode 1 event to have filled parentView;
                    // otherwise the resulting exception is caught above.
                    parentView.addView(videoView, videoIndex, videoLayoutParams);
                } else if (e.screenMode == 1) {//大屏
                    // 获得父控件，横屏设置，全屏显示
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                    // 记录videoView原父
                    parentView = (ViewGroup) videoView.getParent();
                    // Parent, params and index must be read before removeView, since after removal
                    // the view has no parent and its index can no longer be found.
                    videoLayoutParams = videoView.getLayoutParams();
                    videoIndex = parentView.indexOfChild(videoView);

                    parentView.removeView(videoView);
                    // 把视频试图（小屏的）,加进过全屏布局
                    fullScreenLayout.removeAllViews();
                    fullScreenLayout.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    // The full-screen copy fills fullScreenLayout; the original params are kept
                    // aside for restoring.
                    fullScreenLayout.addView(videoView, p);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down half of a back press is checked here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    //全屏播放时返回键退回小屏
                    if (MediaPlayerManager.getInstance().getScreenMode() == 1) {
                        // In full-screen mode with no stored video view, the key is still consumed
                        // so the page does not close.
                        if (videoView == null) {
                            return true;
                        }
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        fullScreenLayout.removeAllViews();
                        fullScreenLayout.setVisibility(View.GONE);
                        // Restores the view the same way as a mode 0 event, then resets the
                        // player's screen mode and tells the view to leave full screen. Returning
                        // true stops the back press from closing the page.
                        parentView.addView(videoView, videoIndex,
                                videoLayoutParams);
                        MediaPlayerManager.getInstance().setScreenMode(0);
                        ((ETMediaView) videoView).exitFullScreen();
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Any other key, or back when not in full screen, gets the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so a destroyed page no longer receives ReadSource or
        // ScreenModeEvent events.
        EventBus.getDefault().unregister(this);
    }


}
