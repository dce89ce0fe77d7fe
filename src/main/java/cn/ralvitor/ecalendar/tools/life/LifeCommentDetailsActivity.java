/*
 * Shows one comment and its paged replies: the comment sits in a list header, its replies fill the
 * rows, and a footer spinner shows while more pages remain. loadComments fetches a page on a
 * single background thread, then either replaces the held Comment (page 1 or 0) or appends that
 * page's replies. It then posts a message to the handler, which makes every view change on the
 * main thread. Scrolling near the end bumps currentPage and loads again. Praise, delete, report
 * and reply actions go through LifeDataManager, and changes set RESULT_OK so the caller can
 * refresh.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.Comment;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;

import java.util.Hashtable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeCommentDetailsActivity extends EFragmentActivity implements View.OnClickListener {

    /**
     * Message codes sent from background callbacks and handled by the handler below; each case
     * touches views only there.
     */
    private final int MSG_DELETE_SUCCESS = 100;
    private final int MSG_REFRESH_DETAIL = 101;
    private final int MSG_SHOW_LIST = 102;
    private final int MSG_SHOW_EMPTY = 103;
    private final int MSG_SHOW_LOADING = 104;

    private Activity activity;
    private LifeThreadAdapter adapter;
    private LifeThreadItemHolder headerView;
    private ListView listView;
    private LoadingViewBottom footerLoading;
    private RelativeLayout emptyLayout;
    private RelativeLayout bottomLayout;
    private LoadingView loadingView;

    private int commentId;
    private Executor executor;
    private LifeDataManager commentManager;
    private cn.ralvitor.ecalendar.common.LifeItemPopupMenu moreMenu;
    /**
     * Starts as an empty Comment rather than null, and is replaced whole when page 1 or 0 arrives;
     * later pages only grow its subList.
     */
    private Comment detail = new Comment();
    /**
     * Set once a first page has been shown, so a later empty result does not swap the list for the
     * empty screen.
     */
    private boolean contentLoaded = false;

    /**
     * First visible position plus visible count, written by onScroll and read when scrolling
     * stops.
     */
    private int lastVisibleIndex;
    /**
     * Created with the no-argument constructor during activity construction, so it runs on the
     * main thread's Looper; the executor's runnable and manager callbacks reach the views only
     * through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELETE_SUCCESS:
                    showToast(getString(R.string.delete_my_thread_success));
                    // The result is set before finish so the caller sees RESULT_OK and can drop
                    // the deleted comment.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case MSG_REFRESH_DETAIL:
                    setResult(RESULT_OK);
                    bindHeader();
                    break;
                case MSG_SHOW_LIST:
                    listView.setVisibility(View.VISIBLE);
                    // Page 1 or 0 means a first page: reveal the bottom reply bar, hide the empty
                    // and loading views, and rebind the header with the fresh detail.
                    if (currentPage == 1 || currentPage == 0) {
                        contentLoaded = true;
                        bottomLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        bindHeader();
                    }

                    // The adapter always gets the whole accumulated subList, so appended pages
                    // show below earlier ones.
                    adapter.setThreads(detail.subList);
                    adapter.notifyDataSetChanged();
                    // The response's total is compared with the page number, so it works as a page
                    // count: with total 3, page 2 keeps the spinner and page 3 hides it.
                    footerLoading.setDialogVisibility(totalCount > currentPage ? View.VISIBLE : View.GONE);
                    break;
                case MSG_SHOW_EMPTY:
                    // An empty result counts as an empty screen only before any content loaded; a
                    // failed later page just hides the footer spinner and keeps the list.
                    if ((currentPage == 1 || currentPage == 0) && !contentLoaded) {
                        listView.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    loadingView.setVisibility(View.GONE);
                    footerLoading.setDialogVisibility(View.GONE);
                    break;
                case MSG_SHOW_LOADING:
                    loadingView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    private String userKey;
    /**
     * Both start at 1, so no further page is requested by scrolling until a response sets a larger
     * total.
     */
    private int totalCount = 1;
    private int currentPage = 1;
    private boolean isLoading = false;
    private final int REQUEST_PUBLISH = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);

        activity = this;
        // Defaults to -1 when the extra is absent; this id is sent as base_comment_id for every
        // page.
        commentId = getIntent().getIntExtra("comment_id", -1);
        userKey = getIntent().getStringExtra("userKey");
        // A single thread runs queued loads one after another, in call order.
        executor = Executors.newSingleThreadExecutor();
        commentManager = LifeDataManager.getInstance();

        initViews();
    }

    private void initViews() {
        setTheme((LinearLayout) findViewById(R.id.ll_root));
        findViewById(R.id.button_back).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_reply);
        loadingView = (LoadingView) findViewById(R.id.loading);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
        emptyLayout.setOnClickListener(this);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        findViewById(R.id.rl_add_comment).setOnClickListener(this);

        // Footer spinner is added before the spacer footer, so it sits directly below the last
        // reply.
        footerLoading = new LoadingViewBottom(activity);
        footerLoading.setDialogVisibility(View.GONE);
        listView.addFooterView(footerLoading);
        adapter = new LifeThreadAdapter(activity, true);
        adapter.setOwnerId(commentId);
        adapter.setCurrentUserKey(userKey);
        adapter.setActionListener(new LifeThreadAdapter.ThreadActionListener() {
            @Override
            public void onThreadDeleted(int position, int threadId) {
                // Deleting a reply only marks the result; the list is not reloaded here.
                setResult(RESULT_OK);
            }

            @Override
            public void onListEmpty() {
            }

            @Override
            public void onPraiseChanged(int position, int threadId, boolean hasPraised) {

            }

            @Override
            public void onCommentDeleted(int position, int threadId) {

            }
        });
        listView.setAdapter(adapter);
        headerView = new LifeThreadItemHolder(activity);
        headerView.setShowReplies(false);
        headerView.setShowBottomLine(true);
        headerView.setCurrentUserKey(userKey);
        // Two headers precede the replies: the comment itself, then the title row; the click and
        // scroll math below depend on this header count.
        listView.addHeaderView(headerView.getRootView());

        View title = LayoutInflater.from(activity).inflate(R.layout.view_comment_detail_head, null);
        listView.addHeaderView(title);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // lastVisibleIndex counts header rows too. With 2 headers and 10 replies it
                // exceeds 10 once list position 10, the ninth reply, is on screen, so the next
                // page starts loading just before the end.
                if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex > detail.subList.size()) {
                    // The page is bumped before loading so the request asks for the next page;
                    // loadComments steps it back if that page fails.
                    if (!isLoading && totalCount > currentPage) {
                        currentPage++;
                        loadComments();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                lastVisibleIndex = i + i1;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Header rows are subtracted, so list position 2 maps to reply 0; footer rows give
                // an index past the end and are ignored.
                int index = i - listView.getHeaderViewsCount();
                if (index >= 0 && index < detail.subList.size()) {
                    Comment comment = detail.subList.get(index);
                    Intent intent = new Intent(activity, LifePublishActivity.class);
                    // Flag 3 with reply_to_comment_id set to the tapped reply, while
                    // base_comment_id stays the outer comment so the new reply lands in this
                    // thread.
                    intent.putExtra("flag", 3);
                    intent.putExtra("post_id", "" + detail.postId);
                    intent.putExtra("reply_to_comment_id", "" + comment.commentId);
                    intent.putExtra("reply_to_nick", comment.nick);
                    intent.putExtra("base_comment_id", "" + detail.commentId);
                    startActivityForResult(intent, REQUEST_PUBLISH);
                }
            }
        });

        TextView extraHeight = new TextView(activity);
        extraHeight.setHeight(cn.ralvitor.ecalendar.manager.UiUtils.dipToPx(activity, 48f));
        listView.addFooterView(extraHeight);

        loadComments();

        cn.ralvitor.ecalendar.manager.UiUtils.applyTitleTheme((ETIconButtonTextView) findViewById(R.id.button_back), this);
        cn.ralvitor.ecalendar.manager.UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
    }

    private void bindHeader() {
        headerView.bind(detail, -1, LifeCommentDetailsActivity.this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // ll_zan and imageView_more are not wired in initViews; bindHeader hands this activity
            // to the header holder, and those clicks arrive here too.
            case R.id.button_back:
                finish();
                break;
            case R.id.rl_empty:
                // Retry from the empty screen reuses the current page number.
                loadComments();
                break;
            case R.id.rl_add_comment:
                Intent intent = new Intent(activity, LifePublishActivity.class);
                intent.putExtra("flag", 3);
                intent.putExtra("post_id", "" + detail.postId);
                // Replying to the main comment uses its own id as both the reply target and the
                // base.
                intent.putExtra("reply_to_comment_id", "" + detail.commentId);
                intent.putExtra("reply_to_nick", detail.nick);
                intent.putExtra("base_comment_id", "" + detail.commentId);
                startActivityForResult(intent, REQUEST_PUBLISH);
                break;
            case R.id.ll_zan:
                togglePraise();
                break;
            case R.id.imageView_more:
                // The menu is built once; its listener reads detail at click time, so it acts on
                // the latest loaded comment.
                if (moreMenu == null) {
                    moreMenu = new cn.ralvitor.ecalendar.common.LifeItemPopupMenu(activity, new cn.ralvitor.ecalendar.common.LifeItemPopupMenu.OnMenuItemClickListener() {
                        @Override
                        public void onItemClick(int viewId, int position) {
                            // Position 0 passes the comment id to copyComment, which calls
                            // commentManager.report and toasts the returned message.
                            if (position == 0)
                                copyComment("" + detail.commentId);
                            else if (position == 1) {
                                cn.ralvitor.ecalendar.common.NoticeDialog dialog = new cn.ralvitor.ecalendar.common.NoticeDialog(activity);
                                dialog.setMessageRes(R.string.delete_my_comment_notice);
                                dialog.setPositiveButtonRes(R.string.btn_delete, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Position -1 is only carried in arg1; the handler's
                                        // delete case does not read it.
                                        deleteComment(detail.commentId, -1);
                                    }
                                });
                                dialog.setNegativeButtonRes(R.string.btn_cancel, null);
                                dialog.show();
                            }
                        }
                    });
                }
                // The extra menu items show only when the comment's own flag is 1.
                moreMenu.setItemsVisible(detail.own == 1);
                moreMenu.showAt(view, -1);
                break;
        }
    }

    private void copyComment(String threadId) {
        commentManager.report(activity, threadId, new LifeDataManager.MessageListener() {
            @Override
            public void onMessage(String msg) {
                showToast(msg);
            }
        });
    }

    private void deleteComment(int commentId, final int position) {
        commentManager.deleteThread(activity, commentId, new LifeDataManager.SuccessListener() {
            @Override
            public void onSuccess(boolean isSuccess) {
                // Success goes through the handler so the toast, result and finish happen on the
                // main thread; failure toasts directly, since showToast posts to the UI thread
                // itself.
                Message msg = handler.obtainMessage();
                if (isSuccess) {
                    msg.what = MSG_DELETE_SUCCESS;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                } else {
                    showToast(activity.getString(R.string.delete_my_thread_failed));
                }
            }
        });
    }

    private void togglePraise() {
        commentManager.togglePraise(activity, detail, new LifeDataManager.PraiseListener() {
            @Override
            public void onPraiseResult(boolean success, boolean isPraise) {
                if (success) {
                    // isPraise gives the new state; the count changes locally instead of
                    // reloading, and MSG_REFRESH_DETAIL rebinds the header and sets RESULT_OK.
                    if (isPraise) {
                        detail.hasPraised = 1;
                        detail.praiseNum++;
                    } else {
                        detail.hasPraised = 0;
                        detail.praiseNum--;
                    }
                    handler.sendEmptyMessage(MSG_REFRESH_DETAIL);
                } else {
                    // On failure, isPraise picks which message to show, praise or unpraise.
                    showToast(isPraise ? activity.getString(R.string.praise_failed) : activity.getString(R.string.unpraise_failed));
                }
            }
        });
    }

    private void showToast(final String msg) {
        // Skipped once finishing; runOnUiThread lets this be called from any thread.
        if (!isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cn.ralvitor.ecalendar.manager.UiUtils.showToast(activity, msg);
                }
            });
        }
    }

    /*加载回复*/
    private void loadComments() {
        // isLoading is set before the task is queued, so a second call made before it starts
        // does not queue another load.
        if (isLoading) {
            return;
        }
        isLoading = true;

        // Only the first page shows the full loading view; later pages rely on the footer spinner.
        if (currentPage == 1) {
            handler.sendEmptyMessage(MSG_SHOW_LOADING);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean isDataOk = false;
                // Request parameters are the base comment id, the page and the common params; the
                // signature is computed over all of them and added last.
                Hashtable<String, String> postData = new Hashtable<>();
                postData.put("base_comment_id", "" + commentId);
                postData.put("page", "" + currentPage);
                cn.ralvitor.ecalendar.manager.HttpRequestManager.addCommonParams(activity, postData);
                postData.put("app_sign", cn.ralvitor.ecalendar.manager.UiUtils.buildSign(postData));

                String json = cn.ralvitor.ecalendar.manager.HttpRequestManager.getInstance().requestGet(ApiUrls.commentMoreUrl, postData);
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject object = new JSONObject(json);
                        // Only status 1000 counts as success; total and page from the response
                        // overwrite the local values before the data is used.
                        if (object.optInt("status") == 1000) {
                            totalCount = object.optInt("total");
                            currentPage = object.optInt("page");

                            JSONArray array = object.optJSONArray("data");
                            if (array != null && array.length() > 0) {
                                // Only the first element of data is read; its subList holds this
                                // page's replies.
                                JSONObject item = array.optJSONObject(0);
                                if (item != null) {
                                    Comment c = new Comment();
                                    c.parseJson(item);
                                    isDataOk = true;
                                    // Page 1 or 0 replaces detail with header data and first
                                    // replies; any other page appends only its replies to the
                                    // existing list.
                                    if (currentPage == 1 || currentPage == 0) {
                                        detail = c;
                                    } else {
                                        detail.subList.addAll(c.subList);
                                    }
                                    handler.sendEmptyMessage(MSG_SHOW_LIST);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // a malformed response is treated as an empty result
                    }
                }

                if (!isDataOk) {
                    // A failed page is undone, so the next scroll asks for the same page again:
                    // page 3 failing steps back to 2; page 1 is never lowered.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    handler.sendEmptyMessage(MSG_SHOW_EMPTY);
                }
                // Cleared after the result message is sent, on success and failure alike, so
                // scrolling or retry can start another load.
                isLoading = false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // newSingleThreadExecutor returns an ExecutorService; shutdownNow interrupts a running
        // load and drops queued ones.
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdownNow();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PUBLISH && resultCode == RESULT_OK) {
            // Going back to page 1 makes the reload replace detail, so the newly published reply
            // shows; RESULT_OK passes the change on to the caller.
            currentPage = 1;
            loadComments();
            setResult(RESULT_OK);
        }
    }
}
