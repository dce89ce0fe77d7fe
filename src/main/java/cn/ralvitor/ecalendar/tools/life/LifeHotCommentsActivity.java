/*
 * Shows a paged list of comments for one post. Requests run one at a time on a background
 * executor, and the results are applied on the main thread through a Handler. loadPage builds a
 * signed parameter table, parses the JSON reply into Comment objects, and posts either a success
 * message carrying the server's page number or a failure message. Pull-to-refresh, tapping the
 * empty view and a successful publish all reset page to 1, while scrolling onto the footer
 * increments it. The fields page, totalPages, loading and comments carry the paging state between
 * the worker, the scroll listener and the handler.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CryptoUtil;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.bean.Comment;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeHotCommentsActivity extends EFragmentActivity implements View.OnClickListener {
    private Activity mActivity;
    private ListView listView;
    private PullToRefreshRelativeLayout pullToRefreshLayout;
    private LoadingView loadingView;
    private RelativeLayout emptyLayout;
    private LifeThreadAdapter adapter;
    /**
     * Every row shown, in page order. The adapter is handed this same list on each successful
     * load.
     */
    private ArrayList<Comment> comments = new ArrayList<>();
    /**
     * Set by the first successful page 1 load. After that, a failed refresh leaves the existing
     * rows on screen instead of showing the empty layout.
     */
    private boolean hasLoaded = false;
    /**
     * Written on every onScroll call and read when the scroll state changes.
     */
    private int lastVisibleItem;
    private SyncSettings syncSettings;
    private String postId;
    private Executor executor;
    private LoadingViewBottom footerView;
    private final int MSG_LOAD_SUCCESS = 1000;
    private final int MSG_LOAD_FAILED = 1001;
    private final int MSG_LOADING = 1002;
    /**
     * Runs on the main thread. arg1 of a success message is the page the server reported, so page
     * 1 replaces the rows and later pages append. The footer spinner stays visible while more
     * pages remain: with totalPages 3 and page 2 it shows, and with 3 and 3 it hides. Both
     * outcomes collapse an active pull-to-refresh and hide the loading view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    ArrayList<Comment> threads = (ArrayList<Comment>) msg.obj;
                    if (msg.arg1 == 1) {
                        comments.clear();
                        hasLoaded = true;
                        listView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                    comments.addAll(threads);
                    adapter.setThreads(comments);
                    adapter.notifyDataSetChanged();
                    footerView.setDialogVisibility(totalPages > page ? View.VISIBLE : View.GONE);
                    if (pullToRefreshLayout.isRefreshing()) {
                        pullToRefreshLayout.collapse();
                    }
                    loadingView.setVisibility(View.GONE);
                    break;

                case MSG_LOAD_FAILED:
                    // The empty layout replaces the list only when a first-page load fails and
                    // nothing has ever been shown.
                    if (page == 1 && !hasLoaded) {
                        listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    if (pullToRefreshLayout.isRefreshing()) {
                        pullToRefreshLayout.collapse();
                    }
                    loadingView.setVisibility(View.GONE);
                    break;

                case MSG_LOADING:
                    loadingView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    /**
     * Set on the main thread, cleared on the worker thread and read on the main thread. It keeps
     * paging and refreshes from queuing a second request while one is running.
     */
    private volatile boolean loading = false;
    /**
     * One-based page of the last request. The worker overwrites it with the page in the server
     * reply.
     */
    private int page = 1;
    /**
     * Page count from the reply's "total" field. It defaults to 1, which stops paging.
     */
    private int totalPages = 1;
    private String userKey;

    public LifeHotCommentsActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_life_hot_comments);
        mActivity = this;
        syncSettings = SyncSettings.getInstance(mActivity);
        // The post id is sent with every request and passed on to replies. userKey is handed to
        // the adapter.
        postId = getIntent().getStringExtra("tid");
        userKey = getIntent().getStringExtra("userKey");
        // A single thread keeps requests in order, so their results reach the handler in order.
        executor = Executors.newSingleThreadExecutor();
        initViews();
    }

    /**
     * Also given to the adapter, so publish screens it opens report back through onActivityResult
     * as well.
     */
    private final int REQUEST_PUBLISH = 2000;

    private void initViews() {
        setTheme((LinearLayout) findViewById(R.id.ll_root));

        findViewById(R.id.button_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_comments);
        pullToRefreshLayout = (PullToRefreshRelativeLayout) findViewById(R.id.pull_to_refresh_layout);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadPage();
            }

            @Override
            public void onRelease() {
            }
        });
        pullToRefreshLayout.setListView(listView);
        loadingView = (LoadingView) findViewById(R.id.loading);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
        emptyLayout.setOnClickListener(this);
        footerView = new LoadingViewBottom(mActivity);
        footerView.setDialogVisibility(View.GONE);
        listView.addFooterView(footerView);
        // A one-pixel header makes getHeaderViewsCount() return 1. That is why the click and
        // scroll code subtract it.
        TextView place = new TextView(mActivity);
        place.setHeight(1);
        listView.addHeaderView(place);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With one header, position 3 maps to comment 2. The header maps to -1 and the
                // footer to comments.size(), and both are ignored.
                int relativePos = position - listView.getHeaderViewsCount();
                if (relativePos >= 0 && relativePos < comments.size()) {
                    Comment comment = comments.get(relativePos);

                    Intent publish = new Intent(mActivity, LifePublishActivity.class);
                    // Flag 3, with both the reply target and the base comment set to the tapped
                    // comment, opens the publish screen as a direct reply.
                    publish.putExtra("flag", 3);
                    publish.putExtra("post_id", postId);
                    publish.putExtra("reply_to_comment_id", comment.commentId + "");
                    publish.putExtra("reply_to_nick", comment.nick);
                    publish.putExtra("base_comment_id", comment.commentId + "");

                    startActivityForResult(publish, REQUEST_PUBLISH);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (loading) return;
                // lastVisibleItem is the adapter index of the last visible row, so it reaches
                // past the data rows only once the footer shows. The next page is requested then
                // while more pages remain. Example: 1 header and 20 comments with the footer shown
                // gives 21 - 1 = 20 >= 20.
                if (totalPages > page && lastVisibleItem - listView.getHeaderViewsCount() >= comments.size()) {
                    page++;
                    loadPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, a first item of 5 with 8 visible rows gives 12.
                lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
            }
        });

        adapter = new LifeThreadAdapter(mActivity, true);
        adapter.setRequestCode(REQUEST_PUBLISH);
        adapter.setCurrentUserKey(userKey);
        adapter.setActionListener(new LifeThreadAdapter.ThreadActionListener() {
            // Adapter-side deletions and praise changes only mark the result as changed for the
            // caller. The list here is not reloaded.
            @Override
            public void onThreadDeleted(int postId, int position) {
                setResult(RESULT_OK);
            }

            @Override
            public void onCommentDeleted(int postId, int position) {
                setResult(RESULT_OK);
            }

            @Override
            public void onPraiseChanged(int postId, int position, boolean add) {
                setResult(RESULT_OK);
            }

            @Override
            public void onListEmpty() {
            }
        });
        listView.setAdapter(adapter);

        // The first page is requested as soon as the views are set up.
        loadPage();
        UiUtils.applyTitleTheme((ETIconButtonTextView) findViewById(R.id.button_back), this);
        UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;

            case R.id.rl_empty:
                // A tap on the empty view hides it, shows the loading view and reloads from page
                // 1.
                emptyLayout.setVisibility(View.GONE);
                handler.sendEmptyMessage(MSG_LOADING);
                page = 1;
                loadPage();
                break;
        }
    }

    private void loadPage() {
        // Setting the flag on the caller's thread before queuing means a second call made before
        // the worker starts returns immediately.
        if (loading) return;
        loading = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean succeed = false;
                loading = true;
                ArrayList<Comment> comments = new ArrayList<>();
                try {
                    JSONObject params = new JSONObject();
                    // The auth token is this JSON, holding the account password, the platform and
                    // the device id, encoded by CryptoUtil.
                    params.put("acctk", syncSettings.getPassword());
                    params.put("up", "ANDROID");
                    params.put("device", syncSettings.getDeviceId());
                    String token = params.toString();
                    token = CryptoUtil.encode(token.getBytes());

                    // The device id is the MD5 of the IMEI, MAC address and IMSI strings
                    // concatenated.
                    String devId = UiUtils.md5((calendarSettings.getImei() + calendarSettings.getMacAddress() + calendarSettings.getImsi()).getBytes());
                    String version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode + "";

                    Hashtable<String, String> valuePairs = new Hashtable<>();
                    valuePairs.put("app_key", "YOUR_APP_KEY");
                    valuePairs.put("app_ts", "" + System.currentTimeMillis());
                    valuePairs.put("auth_token", token);
                    valuePairs.put("uid", syncSettings.getAccount());
                    valuePairs.put("devid", devId);
                    valuePairs.put("local_svc_version", version);
                    valuePairs.put("post_id", postId);
                    valuePairs.put("order_type", "3");
                    valuePairs.put("page", "" + page);
                    valuePairs.put("locale", "zh_CN");

                    // Common parameters are added before signing so the signature covers them.
                    // app_sign is added afterwards, so it is not part of its own input.
                    HttpRequestManager.addCommonParams(ApplicationManager.appContext, valuePairs);
                    String appSign = UiUtils.buildSign(valuePairs);
                    valuePairs.put("app_sign", appSign);

                    String request = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.commentListUrl, valuePairs);
                    JSONObject json = new JSONObject(request);
                    // Only status 1000 counts as success. Any other status falls through to the
                    // finally block, which posts a failure.
                    if (json.optInt("status") == 1000) {
                        // The server's page replaces the local one, defaulting to 1. It becomes
                        // arg1 of the success message.
                        page = json.optInt("page", 1);
                        totalPages = json.optInt("total", 1);
                        JSONArray array = json.optJSONArray("data");
                        // A reply without a data array still counts as success, with zero new
                        // rows.
                        int length = array != null ? array.length() : 0;
                        for (int i = 0; i < length; i++) {
                            JSONObject item = array.getJSONObject(i);
                            Comment comment = new Comment();
                            comment.parseJson(item);
                            comments.add(comment);
                        }
                        succeed = true;
                        // This local list shadows the field. It is handed to the handler whole,
                        // and the worker does not touch it afterwards.
                        handler.obtainMessage(MSG_LOAD_SUCCESS, page, 0, comments).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The flag is cleared whatever happens. A non-1000 status, a parse error or a
                    // network exception all post the failure message.
                    loading = false;
                    if (!succeed) {
                        handler.sendEmptyMessage(MSG_LOAD_FAILED);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful publish is passed on to the caller, and the list reloads from page 1 with
        // the loading view shown.
        if (requestCode == REQUEST_PUBLISH && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            handler.sendEmptyMessage(MSG_LOADING);
            page = 1;
            loadPage();
        }
    }
}
