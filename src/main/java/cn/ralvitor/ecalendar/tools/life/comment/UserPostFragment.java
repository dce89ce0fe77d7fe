/*
 * Shows a paged list of posts inside a scrollable header pager: the signed-in user's own posts
 * when userKey is empty, or another user's posts when a userKey is passed in the arguments.
 * onCreate inflates the root view once, builds the list with a header divider, an empty view and a
 * footer spinner, and then fetches page 1 on a background thread. That thread sends numbered
 * messages to a weak handler, and handlerMessage applies them to the shared items list and the
 * adapter. When scrolling stops near the end, the next page is requested while curPage is below
 * totalPages. EventBus events either edit items in place and trigger a redisplay, or set
 * needRefresh so that onResume reloads page 1.
 */
package cn.ralvitor.ecalendar.tools.life.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.event.ItemUpdateEvent;
import cn.ralvitor.ecalendar.event.TextHolder;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.view.headerviewpager.HeaderPagerCallback;
import cn.ralvitor.ecalendar.common.view.headerviewpager.InnerListView;
import cn.ralvitor.ecalendar.common.view.headerviewpager.ListHostView;
import cn.ralvitor.ecalendar.common.view.headerviewpager.ScrollablePage;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.sync.model.SyncRequestId;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.LifeMyThreadActivity;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.life.bean.PostBean;
import cn.ralvitor.ecalendar.tools.life.focus.FocusEvent;
import cn.ralvitor.ecalendar.tools.life.topic.TopicAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPostFragment extends Fragment implements View.OnClickListener, ScrollablePage, HandlerUtils.MessageListener {
    protected Activity activity;
    /**
     * Becomes true once page 1 succeeds, with or without posts. While it is false, tapping the
     * empty view or calling reloadIfEmpty retries page 1, and a page-1 failure shows the failure
     * text.
     */
    private boolean dataLoaded;
    private View noDataView;
    private LinearLayout noDataLayout;
    private TextView noDataText;
    private LoadingView loadingView;
    protected InnerListView listView;
    /**
     * curPage and totalPages are overwritten from the response's "page" and "total" fields on
     * every response, each defaulting to 1. A response without them therefore stops further
     * paging.
     */
    private int curPage;
    private int totalPages;
    private TopicAdapter adapter;
    private LifeMyThreadActivity.OnActionListener actionListener;
    /**
     * Set in onScroll to one past the last visible adapter position. That position count includes
     * the header divider and the footer. With 10 posts at positions 1 to 10, the test scrollEnd >=
     * 10 already passes when position 9 (the ninth post) is the last visible row.
     */
    private int scrollEnd = 0;

    /**
     * Keeps a scroll-triggered next-page load from starting twice. The scroll listener sets it,
     * and messages 2 and 3 clear it.
     */
    private boolean loadingMore;
    protected LoadingViewBottom loadingBottom;
    /**
     * Receives the loader thread's messages and delivers them to handlerMessage on this fragment;
     * it also runs the delayed exposure report.
     */
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
    // 是否为个人主页
    private String userKey = "";
    // 是否需要更新数据
    private boolean needRefresh;
    /**
     * Backs the adapter. It is replaced on page 1, appended to on later pages, and edited in place
     * by the ItemUpdateEvent and FocusEvent handlers.
     */
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * bindCallback may set these before onCreate; initView then applies them to the newly found
     * list.
     */
    protected HeaderPagerCallback listConfig;
    protected int listConfigMode;
    protected View rootView;

    public UserPostFragment() {
        dataLoaded = false;
        loadingMore = false;
        needRefresh = false;
    }

    /**
     * The key is stored under "userKey", which loadArguments reads back in onCreate.
     */
    public static UserPostFragment newInstance(String userkey) {
        UserPostFragment fragment = new UserPostFragment();
        Bundle b = new Bundle();
        b.putString("userKey", userkey);
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        activity = getActivity();
        // Inflated here with no parent, so onCreateView can return this same view each time the
        // fragment's view is recreated, keeping the list and its loaded items.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_life_user_post, null);
        // loadArguments must run before initView, because refreshAdapter picks the adapter mode
        // from userKey.
        loadArguments();
        initView();
        // The request starts before the view is attached; its results arrive later through the
        // handler.
        loadPage(1);
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the key is absent this yields null, and every userKey check uses
            // TextUtils.isEmpty, which treats null the same as an empty string.
            userKey = bundle.getString("userKey");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            // A view that still has a parent cannot be added to another container
            // (ViewGroup.addView throws IllegalStateException), so it is detached from the
            // previous container first.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    protected void initView() {
        listView = rootView.findViewById(R.id.listView);
        listView.setListConfig(listConfig, listConfigMode);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging and exposure reporting happen only when scrolling stops, not on every
                // scroll frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断滚动到底部
                    if (scrollEnd >= items.size() && curPage < totalPages && !loadingMore) {
                        loadingMore = true;
                        loadPage(curPage + 1);
                    }
                    // Reports which rows are on screen each time the list settles.
                    adjustListLayout();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrollEnd = firstVisibleItem + visibleItemCount;
            }
        });

        listView.setOnItemClickListener(itemClickListener);

        ImageView divider = new ImageView(activity);
        divider.setBackgroundColor(activity.getResources().getColor(R.color.color_f7f7f7));
        divider.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtils.dipToPx(activity, 8f)));
        // This header shifts every adapter position by one, which onItemClick subtracts back.
        listView.addHeaderView(divider);

        noDataView = LayoutInflater.from(activity).inflate(R.layout.view_life_user_tabs_nodata, null);
        RelativeLayout rl_root = noDataView.findViewById(R.id.rl_root);
        // The empty view's height is the screen height minus 94dp and the status bar. The same
        // value is used as the empty-view offset below.
        int Hei = AppPaths.screenHeight - UiUtils.dipToPx(activity, 94f) - UiUtils.getStatusBarHeight(activity);
        ((RelativeLayout.LayoutParams) rl_root.getLayoutParams()).height = Hei;
        noDataLayout = noDataView.findViewById(R.id.ll_no_data);
        noDataLayout.setOnClickListener(this);
        noDataText = noDataView.findViewById(R.id.tv_nodata);

        loadingView = noDataView.findViewById(R.id.loadingView);
        // The loading indicator stays until message 1, 3 or 4 calls hide().
        loadingView.showContent();

        if (getListView() != null) {
            getListView().setCustomEmptyView(noDataView);
            getListView().setEmptyViewOffset(Hei, 0);
        }

        // 底部加载更多loadingView
        loadingBottom = new LoadingViewBottom(activity);
        loadingBottom.setBackground(R.drawable.blank);
        loadingBottom.setDialogVisibility(View.GONE);
        LinearLayout bottomLayout = new LinearLayout(activity);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        bottomLayout.setLayoutParams(layoutParams);
        bottomLayout.setGravity(Gravity.CENTER);
        bottomLayout.addView(loadingBottom);
        // The footer spinner stays hidden until message 1 or 2 finds more pages to fetch.
        listView.addFooterView(bottomLayout);

        refreshAdapter();
    }

    private void refreshAdapter() {
        if (adapter == null) {
            // The adapter is created once, with mode 4 for the own list and 5 for another user.
            // Later calls hand it the same items list again through setData.
            adapter = new TopicAdapter(getActivity(), activity.getApplicationContext(), items, "", TextUtils.isEmpty(userKey) ? 4 : 5);
            adapter.setShowTopicName(false);
            adapter.setEditable(false);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(items);
        }
    }

    public void setActionListener(LifeMyThreadActivity.OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Runs the request on a new thread and reports only through handler messages, so nothing here
     * touches views.
     */
    private void loadPage(final int page) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    ArrayList<Object> postArray = new ArrayList<>();
                    Hashtable<String, String> params = new Hashtable<>();
                    String version = "";
                    try {
                        // If the version lookup fails, the version parameter is sent as an empty
                        // string.
                        version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode + "";
                    } catch (Exception e) {
                    }
                    params.put("local_svc_version", version);
                    params.put("locale", "zh_CN");
                    params.put("page", page + "");
                    if (!TextUtils.isEmpty(userKey)) {
                        params.put("userKey", userKey);
                    }
                    HttpRequestManager.addCommonParams(ApplicationManager.appContext, (Map) params);
                    // The sign is computed after every other parameter is added, so buildSign sees
                    // the complete map; a parameter added after this line would not be included.
                    params.put("app_sign", UiUtils.buildSign(params));
                    String result;
                    // An empty userKey selects the own-list URL. Otherwise the user-list URL is
                    // used, with userKey added as a parameter.
                    if (TextUtils.isEmpty(userKey)) {
                        result = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.postMyListUrl, params);
                    } else {
                        result = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.postUserListUrl, params);
                    }
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        // page and total are read before the status check, so even a non-1000
                        // status updates them.
                        curPage = json.optInt("page", 1);
                        totalPages = json.optInt("total", 1);
                        int status = json.optInt("status", 0);
                        // Data entries are parsed only when status is 1000; any other status
                        // leaves postArray empty.
                        if (status == 1000) {
                            JSONArray dataArray = json.optJSONArray("data");
                            if (dataArray != null) {
                                for (int i = 0, len = dataArray.length(); i < len; ++i) {
                                    JSONObject jsonObject = dataArray.optJSONObject(i);
                                    if (jsonObject == null)
                                        continue;
                                    // Entries with type "GUANGDIANTONG" are skipped, as are
                                    // non-object entries and any entry PostBean.fromJson turns
                                    // into null.
                                    if (TextUtils.equals(jsonObject.optString("type", ""), "GUANGDIANTONG")) {
                                        continue;
                                    }
                                    PostBean post = PostBean.fromJson(jsonObject);
                                    if (post != null) {
                                        postArray.add(post);
                                    }
                                }
                            }
                        }
                        // Page 1 with posts sends message 1 (replace the list). Page 1 with no
                        // posts sends 4 if status was 1000, otherwise 3. A later page always sends
                        // 2, even with an empty list or a non-1000 status; that clears loadingMore
                        // and appends nothing.
                        if (page == 1) {
                            if (postArray.size() <= 0) {
                                if (status == 1000)
                                    handler.sendEmptyMessage(4);
                                else
                                    handler.obtainMessage(3, page).sendToTarget();
                            } else {
                                Message message = handler.obtainMessage();
                                message.what = 1;
                                message.obj = postArray;
                                handler.sendMessage(message);
                            }
                        } else {
                            Message message = handler.obtainMessage();
                            message.what = 2;
                            message.obj = postArray;
                            handler.sendMessage(message);
                        }
                    } else {
                        // An empty body, or any exception such as a JSON parse error, sends
                        // message 3 with the page number as its payload.
                        handler.obtainMessage(3, page).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(3, page).sendToTarget();
                }
            }
        };
        thread.start();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handlerMessage(Message msg) {
        // Messages that arrive after the fragment is detached are dropped without touching the
        // views.
        if (isDetached()) {
            return;
        }
        switch (msg.what) {
            case 1:
                dataLoaded = true;
                try {
                    ArrayList<Object> postArray = (ArrayList<Object>) msg.obj;
                    items.clear();
                    items.addAll(postArray);
                    refreshAdapter();
                    // The footer spinner is visible only while pages remain after the current one.
                    loadingBottom.setDialogVisibility(curPage >= totalPages ? View.GONE : View.VISIBLE);
                    loadingView.hide();
                    noDataLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                loadingMore = false;
                try {
                    ArrayList<Object> postArray = (ArrayList<Object>) msg.obj;
                    items.addAll(postArray);
                    refreshAdapter();
                    loadingBottom.setDialogVisibility(curPage < totalPages ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                loadingMore = false;
                // Every failure shows a toast, including failures of later pages.
                UiUtils.showToast(activity, activity.getResources().getString(R.string.getDataFailed2));
                loadingView.hide();
                // msg.obj is the boxed page number. The failure text in the empty view is shown
                // only for page 1 before any successful load, so an already-shown list is not
                // covered by it.
                if (msg.obj != null && (Integer) msg.obj == 1 && !dataLoaded) {
                    noDataText.setText(activity.getResources().getString(R.string.getDataFailed2));
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                // A successful empty result counts as loaded, so a later tap on the empty view
                // opens login or publish instead of retrying.
                dataLoaded = true;
                items.clear();
                refreshAdapter();
                loadingView.hide();
                if (!TextUtils.isEmpty(userKey)) {
                    noDataText.setText(activity.getResources().getString(R.string.hislife_nodata));
                } else {
                    noDataText.setText(activity.getResources().getString(R.string.mylife_nodata));
                }
                noDataLayout.setVisibility(View.VISIBLE);
                break;
            case 5:
                // Message 5 redisplays after in-place edits. It shows or hides the empty view from
                // the current size of items and picks the text by whose list this is.
                if (items != null && items.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(userKey)) {
                        noDataText.setText(activity.getResources().getString(R.string.hislife_nodata));
                    } else {
                        noDataText.setText(activity.getResources().getString(R.string.mylife_nodata));
                    }
                }
                refreshAdapter();
                break;
        }
    }

    /**
     * 列表点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Converts to an index into items. A result below zero is the header, and one at
            // items.size() or above is the footer; both are ignored.
            position = position - listView.getHeaderViewsCount();
            if (position < 0 || position >= items.size())
                return;
            Object obj = items.get(position);
            if (obj instanceof PostBean) {
                PostBean item = (PostBean) obj;
                // Forbidden posts ignore clicks entirely, with no click tracking and no details
                // screen.
                if (item.forbidden) {
                    return;
                }
                ETADLayout v = view.findViewById(R.id.linear);
                if (v != null)
                    v.trackClick();
                Intent topicIntent = new Intent(getActivity(), LifeDetailsActivity.class);
                // The details screen receives the post id as a string, along with the post's raw
                // JSON.
                topicIntent.putExtra("tid", item.postId + "");
                topicIntent.putExtra("isFromLifeCircle", true);
                topicIntent.putExtra("objstring", item.rawJson.toString());
                topicIntent.putExtra("isForbiden", item.forbidden);
                startActivity(topicIntent);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // A tap on the empty view retries page 1 if nothing has loaded yet. Once loaded, on the
        // own list it asks for login when no account is set, and otherwise opens the publish
        // screen. On another user's list it does nothing.
        if (v == noDataLayout) {
            if (!dataLoaded) {
                noDataLayout.setVisibility(View.GONE);
                loadingView.showContent();
                loadPage(1);
            } else if (TextUtils.isEmpty(userKey)) {
                if (TextUtils.isEmpty(SyncSettings.getInstance(activity).getAccount())) {
                    RegistAndLoginActivity.start2(getActivity(), activity.getResources().getString(R.string.please_login));
                } else {
                    Intent intent = new Intent(getContext(), LifePublishActivity.class);
                    startActivity(intent);
                }
            }
        }
        // The action listener is notified on every click handled here, whichever branch ran.
        if (actionListener != null)
            actionListener.onAction();
    }

    /**
     * Does nothing once a page-1 response has succeeded. Otherwise it hides the empty view and
     * refetches page 1.
     */
    public void reloadIfEmpty() {
        if (!dataLoaded) {
            noDataLayout.setVisibility(View.GONE);
            loadingView.showContent();
            loadPage(1);
        }
    }

    @Override
    public void bindCallback(HeaderPagerCallback config, int mode) {
        // The config is reapplied only when it changes. Before onCreate the list is still null, so
        // the values are only stored and initView applies them later.
        if ((config != listConfig || mode != listConfigMode)) {
            listConfig = config;
            listConfigMode = mode;
            if (getListView() != null) {
                getListView().setListConfig(listConfig, listConfigMode);
            }
        }
    }

    public ListHostView getListView() {
        return listView;
    }

    /**
     * 列表展现item上报
     */
    protected void adjustListLayout() {
        try {
            // The visible area for exposure starts below the status bar plus 86dp and ends at the
            // screen height.
            int headerTop = UiUtils.getStatusBarHeight(activity) + UiUtils.dipToPx(activity, 86f);
            int screenHei = AppPaths.screenHeight;
            ExposureUtils.reportExposure(listView, headerTop, screenHei);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void adjustLayoutDelayed() {
        // Waits 500 ms before reporting, giving the list time to lay out.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adjustListLayout();
            }
        }, 500);
    }

    /**
     * The event's content is not used. Any non-null event only marks the list stale, and onResume
     * does the reload.
     */
    public void onEvent(SyncRequestId bean) {
        if (bean != null) {
            needRefresh = true;
        }
    }


    public void onEvent(TextHolder event) {
        if (event != null) {
            needRefresh = true;
        }
    }

    /**
     * 列表item事件
     *
     * @param event 1 更新 2 删除
     */
    public void onEvent(ItemUpdateEvent event) {
        // Events with no positive post id are ignored.
        if (event == null || event.postId <= 0) {
            return;
        }
        switch (event.action) {
            case 1: // 更新
                // Copies the counters and states into the first post with a matching id. Message 5
                // is sent only if a match was found.
                for (int i = 0, len = items.size(); i < len; i++) {
                    Object obj = items.get(i);
                    if (obj instanceof PostBean) {
                        PostBean post = (PostBean) obj;
                        if (post.postId == event.postId) {
                            post.likeCount = event.likeCount;
                            post.likeState = event.likeState;
                            post.commentCount = event.commentCount;
                            post.shareCount = event.shareCount;
                            post.viewCount = event.viewCount;
                            post.rewardCount = event.rewardCount;
                            post.rewardState = event.rewardState;
                            handler.sendEmptyMessage(5);
                            break;
                        }
                    }
                }
                break;
            case 2: // 删除
                for (int i = 0, len = items.size(); i < len; i++) {
                    Object obj = items.get(i);
                    if (obj instanceof PostBean && ((PostBean) obj).postId == event.postId) {
                        // The break right after remove is required: len was cached, so continuing
                        // the loop would read past the end of the shrunk list.
                        items.remove(i);
                        handler.sendEmptyMessage(5);
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    // 关注事件回调
    public void onEvent(FocusEvent event) {
        // Applies only when the event's tag equals this fragment's userKey, so the own list (empty
        // key) never matches. Every post in the list then gets event.kind.
        if (event != null && !TextUtils.isEmpty(event.tag) && TextUtils.equals(userKey, event.tag) && items != null && items.size() > 0) {
            for (int i = 0, len = items.size(); i < len; i++) {
                Object obj = items.get(i);
                if (obj instanceof PostBean) {
                    PostBean post = (PostBean) obj;
                    post.setUserStatus(event.kind);
                }
            }
            handler.sendEmptyMessage(5);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events stop once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            // The flag is cleared before reloading, so any number of events since the last resume
            // cause a single page-1 reload.
            needRefresh = false;
            loadingView.showContent();
            loadPage(1);
        }
    }
}
