/*
 * Shows a paged list of one message category from the local message database: comment replies when
 * showType is 0, follows and likes when it is 1. Each page is read on a worker thread and handed
 * to the main-thread handler as a message code, and the handler then updates the shared messages
 * list and the adapter. Paging uses pageIndex together with loadOffset, which counts rows deleted
 * locally so that later page queries are shifted. Edit mode adds selection with bulk mark-as-read
 * and delete, and a reply bar posts comments through LifeContentHelper. Clicks, deletions and
 * on-screen rows are reported to statistics.
 */
package cn.ralvitor.ecalendar.tools.life.message;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.CommentItem;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.KeyboardListenRelativeLayout;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.event.MessageRefreshEvent;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.push.PushIntentHelper;
import cn.ralvitor.ecalendar.settings.UserInfoCenterActivity;
import cn.ralvitor.ecalendar.sync.AccountPreferences;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.life.LifeContentHelper;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.LifeMyThreadActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.detail.PublicNoticeDetailActivity;
import cn.ralvitor.ecalendar.tools.weather.WeatherMainActivity;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own back, empty-state, send, edit, read, delete and
 * select-all views, and onClick tells them apart by identity comparison.
 */
public class LifeMessageSecondActivity extends EFragmentActivity implements OnClickListener {
    private ETIconButtonTextView backButton;
    private TextView titleView;
    private ListView listView;
    private MessageAdapter adapter;
    private LinearLayout noDataLayout;
    private TextView noDataTextView;
    private LoadingViewBottom loadMoreView;
    private View footView;
    private LinearLayout footLayout;
    private KeyboardListenRelativeLayout replyLayout;
    private Button sendButton;
    private EditText replyEditText;
    private CalendarDatabase messageDb;
    // 0 : 评论回复，1 : 关注点赞
    private int showType;

    /**
     * One past the index of the last visible list row, header and footers included, refreshed on
     * every scroll callback; the idle-scroll check compares it with the message count to decide
     * whether to fetch the next page.
     */
    private int lastVisibleIndex = 0;
    /**
     * The one list instance the adapter displays; handler cases, item clicks and the edit actions
     * all change this same list, so the adapter is handed it again and notified after each change.
     */
    private ArrayList<CommentItem> messages = new ArrayList<>();
    private boolean refreshing = false;
    /**
     * Set by showNoData; it is true only after a later page came back empty, and only then does a
     * tap on the empty view call loadMessages again.
     */
    private boolean noDataClickable = false;
    // 回复数据
    private CommentItem replyTarget = new CommentItem();

    private LoadingView loadingView;

    /**
     * True from the moment sendReply starts until the handler receives success, 3001 or 3002;
     * while set, the send button does nothing and long-press delete is refused.
     */
    private boolean replying = false;

    /**
     * One-based page number read by the worker in loadMessages when it runs; callers reset it to 1
     * for a refresh, an event or an emptied list, and increment it before fetching a further page.
     */
    private int pageIndex = 1;
    /**
     * Whether the most recent page was full (20 rows); it gates every request for a further page,
     * from scrolling and after deletions alike, and an empty cursor clears it.
     */
    private boolean hasMore = true;
    private boolean firstPage = true;

    /**
     * While true, rows show selection state, item clicks toggle selection instead of navigating,
     * long press is refused, and back leaves edit mode instead of closing.
     */
    private boolean editMode = false;
    private Button editButton;

    private RelativeLayout editContentLayout;
    private Button readButton;
    private Button deleteButton;
    private Button selectAllButton;

    private boolean allSelected = false;
    /**
     * Count of selected rows, changed by one on each edit-mode click and set to all or none by
     * selectAll; MSG_UPDATE_SELECTION turns it into the title text and the button colours.
     */
    private int selectedCount = 0;
    /**
     * One dialog reused for bulk mark-read, bulk delete and single delete; each use overwrites its
     * title, message and positive action before showing, while the cancel button set at creation
     * is kept.
     */
    private NoticeDialog actionDialog;

    // 删除一条消息时偏移增量，重新加载时根据这个值设置偏移量
    // 只在第一页加载时重置为0
    private int loadOffset = 0;
    /**
     * Created lazily on the first expand and then reused; the anonymous animation keeps the view
     * it was first built with.
     */
    private Animation showAnimation;
    private Animation hideAnimation;
    private TextView bottomSpacer;

    /**
     * Codes for the handler below; reply failures use the literal codes 3001 and 3002, and
     * MSG_CHECK_EXPOSURE is declared further down with the exposure logic.
     */
    private final int MSG_HIDE_REPLY = 1;
    private final int MSG_SHOW_REPLY = 2;
    private final int MSG_DATA_LOADED = 3;
    private final int MSG_NO_DATA = 4;
    private final int MSG_DELETE_ONE = 5;
    private final int MSG_REPLY_OK = 6;
    private final int MSG_LOAD_EMPTY = 8;
    private final int MSG_SHOW_LOADING = 10;
    private final int MSG_CREDIT_TOAST = 11;
    private final int MSG_MARK_ONE_READ = 13;
    private final int MSG_MARK_ALL_READ_OK = 14;
    private final int MSG_DELETE_DONE = 15;
    private final int MSG_UPDATE_SELECTION = 16;
    private RelativeLayout rootLayout;
    private PullToRefreshRelativeLayout refreshLayout;
    /**
     * Created on the main thread with the activity, so every worker result posted here runs on the
     * UI thread, and all list and view changes happen in these cases.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDE_REPLY:
                    replyLayout.setVisibility(View.GONE);
                    break;
                case MSG_SHOW_REPLY:
                    // The tapped row becomes the reply target whose post, comment and base-comment
                    // ids the send button uses; an unread target (status 1) is also marked read
                    // (status 2) in the database and the list is redrawn.
                    replyTarget = (CommentItem) msg.obj;
                    replyEditText.setHint(
                            getResources().getString(cn.ralvitor.calendar.play.R.string.life_msg_reply) + replyTarget.nick);
                    replyLayout.setVisibility(View.VISIBLE);
                    UiUtils.showKeyboard(replyEditText);
                    if (replyTarget.readStatus == 1) {
                        messageDb.markMessageRead(replyTarget.id);
                        replyTarget.readStatus = 2;
                        adapter.setData(messages);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_DATA_LOADED:
                    editButton.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    // loadMessages posts this code only when the cursor returned at least one row,
                    // so newMessages.get(0) below always has an element.
                    ArrayList<CommentItem> newMessages = (ArrayList<CommentItem>) msg.obj;
                    // Page 1 replaces the list instead of appending, schedules an exposure check
                    // 500 ms later, closes the pull-to-refresh header and stores the first row's
                    // time as the latest time for this category.
                    if (pageIndex == 1) {
                        messages.clear();
                        // 最新一页加载完成，开始检查曝光
                        sendEmptyMessageDelayed(MSG_CHECK_EXPOSURE, 500);
                        // 收起下拉刷新
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.collapse();
                        }
                        if (showType == 0) {
                            skinHelper.setLatestMsgTime4CommentAndReply(newMessages.get(0).time);
                        } else if (showType == 1) {
                            skinHelper.setLatestMsgTime4FocusAndPraise(newMessages.get(0).time);
                        }
                    }
                    if (firstPage) {
                        firstPage = false;
                    }
                    // A full page of 20 rows means more may follow; for example 20 rows keeps the
                    // footer spinner visible, while 13 hides it and stops further paging.
                    if (newMessages.size() >= 20) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                    if (hasMore) {
                        loadMoreView.setDialogVisibility(View.VISIBLE);
                    } else {
                        loadMoreView.setDialogVisibility(View.GONE);
                    }
                    messages.addAll(newMessages);

                    // The adapter is created lazily by whichever path first has data; later
                    // updates only rebind the list and notify it.
                    if (adapter == null) {
                        adapter = new MessageAdapter();
                        adapter.setData(messages);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setData(messages);
                        adapter.notifyDataSetChanged();
                    }
                    // Rows appended while editing arrive unselected, so the title count and the
                    // select-all label are recomputed.
                    if (editMode) {
                        sendEmptyMessage(MSG_UPDATE_SELECTION);
                    }

                    break;
                case MSG_NO_DATA:
                    // An empty first page ends edit mode, hides the edit button and the spinner,
                    // and shows a non-clickable empty view.
                    if (editMode) {
                        toggleEditMode();
                    }
                    editButton.setVisibility(View.GONE);
                    loadMoreView.setDialogVisibility(View.GONE);
                    showNoData(false,
                            getResources().getString(cn.ralvitor.calendar.play.R.string.life_msgget_nodata));
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.collapse();
                    }
                    break;
                case MSG_DELETE_ONE:
                    // The position was captured when the row was bound, and adapter positions
                    // index messages directly because the ListView accounts for its header itself.
                    int deletePos = (Integer) msg.obj;
                    int msgId = messages.get(deletePos).id;
                    CommentItem message = messages.get(deletePos);
                    trackAction(message, "delete");
                    // Each local deletion moves the rows behind it up by one, so the offset passed
                    // to later page queries grows by one and is reset only when page 1 reloads.
                    loadOffset++;
                    messageDb.deleteMessage(msgId);
                    messages.remove(deletePos);
                    if (adapter == null) {
                        adapter = new MessageAdapter();
                        adapter.setData(messages);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setData(messages);
                        adapter.notifyDataSetChanged();
                    }
                    UiUtils.showToast(context, getString(cn.ralvitor.calendar.play.R.string.delete_my_thread_success));

                    // 删除后列表为空时重新加载第一页，否则在可见区域不足时加载下一页
                    if (messages.size() == 0) {
                        pageIndex = 1;
                        loadMessages();
                    } else if ((listView.getLastVisiblePosition() - 1) >= messages.size() && hasMore) {
                        pageIndex++;
                        loadMessages();
                    }
                    break;
                case MSG_REPLY_OK:
                    // Success clears the in-flight flag, hides the keyboard and empties the input;
                    // the reply bar is then hidden by the keyboard-state listener.
                    replying = false;
                    UiUtils.showToast(context,
                            getResources().getString(cn.ralvitor.calendar.play.R.string.life_msg_reply_success));
                    UiUtils.hideKeyboard(replyEditText);
                    replyEditText.setText("");
                    break;
                case MSG_LOAD_EMPTY:
                    loadMoreView.setDialogVisibility(View.GONE);
                    showNoData(true,
                            getResources().getString(cn.ralvitor.calendar.play.R.string.life_msgget_nodata));
                    break;
                case MSG_SHOW_LOADING:
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case MSG_CREDIT_TOAST:
                    // sendReply puts the credit count in arg1 and the task name in obj.
                    UiUtils.showToast(context, msg.obj + getString(cn.ralvitor.calendar.play.R.string.sign_task_complete)
                            + msg.arg1 + getString(cn.ralvitor.calendar.play.R.string.sign_coins));
                    break;

                case MSG_MARK_ONE_READ:
                    CommentItem clickedItem = (CommentItem) msg.obj;
                    // Marks the clicked row read in memory and in the database, then redraws the
                    // list so the row loses its unread style.
                    clickedItem.readStatus = 2;
                    messageDb.markMessageRead(clickedItem.id);
                    if (adapter == null) {
                        adapter = new MessageAdapter();
                        adapter.setData(messages);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setData(messages);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_MARK_ALL_READ_OK:
                    // Sent after the worker has written every mark; leaving edit mode here also
                    // clears selections and redraws the rows with their new read state.
                    toggleEditMode();
                    UiUtils.showToast(context, getString(cn.ralvitor.calendar.play.R.string.msg_update_2read_success));
                    break;
                case MSG_DELETE_DONE:
                    // The rows were already removed from the list before the worker ran; this
                    // leaves edit mode and applies the same refill rules as a single delete.
                    toggleEditMode();
                    UiUtils.showToast(context, getString(cn.ralvitor.calendar.play.R.string.delete_my_thread_success));
                    if (messages.size() == 0) {
                        pageIndex = 1;
                        loadMessages();
                    } else if ((listView.getLastVisiblePosition() - 1) >= messages.size() && hasMore) {
                        pageIndex++;
                        loadMessages();
                    }
                    break;
                case MSG_UPDATE_SELECTION:
                    if (editMode) {
                        // Outside edit mode this case does nothing, so posting it after leaving
                        // edit mode leaves the title from updateTitle.
                        titleView.setText(getString(cn.ralvitor.calendar.play.R.string.msg_had_chosen, selectedCount));
                        if (selectedCount == 0) {
                            readButton.setTextColor(getResources().getColor(cn.ralvitor.calendar.play.R.color.gray4_40));
                            deleteButton
                                    .setTextColor(getResources().getColor(cn.ralvitor.calendar.play.R.color.gray4_40));
                        } else {
                            readButton.setTextColor(getResources().getColor(cn.ralvitor.calendar.play.R.color.gray2));
                            deleteButton
                                    .setTextColor(
                                            getResources().getColor(cn.ralvitor.calendar.play.R.color.color_ff3322));
                        }
                        // When every loaded row is selected, the button offers "select none" and
                        // allSelected is set so that the next tap deselects everything.
                        if (selectedCount == messages.size()) {
                            allSelected = true;
                            selectAllButton
                                    .setText(getString(cn.ralvitor.calendar.play.R.string.msg_select_none));
                        } else {
                            allSelected = false;
                            selectAllButton.setText(getString(cn.ralvitor.calendar.play.R.string.msg_select_all));
                        }
                    }
                    break;
                // Posted 500 ms after page 1 arrives, so rows have been laid out before exposure
                // is measured.
                case MSG_CHECK_EXPOSURE:
                    checkVisibleExposure();
                    break;
                // Reply rejected or unparsable; clearing replying lets the user press send again,
                // and obj holds the server status only when the response parsed.
                case 3001:
                    replying = false;
                    String pushErrorMsg;
                    // 解析失败时没有状态码，按默认失败提示处理
                    switch (msg.obj instanceof Integer ? (Integer) msg.obj : 0) {
                        case 4000:
                            pushErrorMsg = context.getString(cn.ralvitor.calendar.play.R.string.life_publish_error_5);
                            break;
                        case 4001:
                            pushErrorMsg = context.getString(cn.ralvitor.calendar.play.R.string.life_publish_error_2);
                            break;
                        case 4002:
                            pushErrorMsg = context.getString(cn.ralvitor.calendar.play.R.string.life_publish_error_3);
                            break;
                        case 4010:
                            pushErrorMsg = context.getString(cn.ralvitor.calendar.play.R.string.life_publish_error_6);
                            break;
                        case 4011:
                            pushErrorMsg = context.getString(cn.ralvitor.calendar.play.R.string.life_publish_error_7);
                            break;
                        default:
                            pushErrorMsg = getResources().getString(cn.ralvitor.calendar.play.R.string.life_msg_reply_fail);
                            break;
                    }
                    UiUtils.showToast(LifeMessageSecondActivity.this, pushErrorMsg);
                    break;
                // sendComment returned an empty string, which is shown as a network error.
                case 3002:
                    replying = false;
                    UiUtils.showToast(context, getResources().getString(cn.ralvitor.calendar.play.R.string.net_error));
                    break;
            }
        }
    };
    /**
     * Set to this activity at the start of init, before the database, views or any listener use
     * it.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before init, because initViews sets the title from it and loadMessages
        // picks its query from it.
        showType = getIntent().getIntExtra("showType", 0);
        init();
        // Registers onEvent for MessageRefreshEvent delivery; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    private void init() {
        setContentView(cn.ralvitor.calendar.play.R.layout.activity_life_message_second);
        context = this;
        // The database singleton receives the application context, so it does not hold this
        // activity.
        messageDb = CalendarDatabase.getInstance(context.getApplicationContext());
        initViews();

        // First load; pageIndex starts at 1, so this fetches the newest page.
        loadMessages();

    }

    @Override
    protected void onResume() {
        super.onResume();
        PeacockEventLogger.logEvent("page_view", -101,15, 0, "", "");
    }

    private void initViews() {

        rootLayout = (RelativeLayout) findViewById(cn.ralvitor.calendar.play.R.id.ll_root);

        setTheme(rootLayout);
        refreshLayout = (PullToRefreshRelativeLayout) findViewById(cn.ralvitor.calendar.play.R.id.rl_refresh_layout);

        titleView = (TextView) findViewById(cn.ralvitor.calendar.play.R.id.tv_title);
        updateTitle();
        backButton = (ETIconButtonTextView) findViewById(cn.ralvitor.calendar.play.R.id.tv_back);
        backButton.setOnClickListener(this);
        // The load-more spinner lives in the list footer and stays GONE until a full page of 20
        // arrives.
        loadMoreView = new LoadingViewBottom(context);
        loadMoreView.setBackground(cn.ralvitor.calendar.play.R.drawable.blank);
        loadMoreView.setDialogVisibility(View.GONE);
        footView = LayoutInflater.from(context).inflate(cn.ralvitor.calendar.play.R.layout.footview_life, null);
        footLayout = (LinearLayout) footView.findViewById(cn.ralvitor.calendar.play.R.id.ll_footview_life);
        footLayout.addView(loadMoreView);

        footView.setOnClickListener(this);

        listView = (ListView) findViewById(cn.ralvitor.calendar.play.R.id.list_life_msg);
        listView.addFooterView(footView);
        // Zero-height footer that init leaves empty; toggleEditMode gives it 44dp so the last rows
        // can scroll above the edit bar.
        bottomSpacer = new TextView(context);
        bottomSpacer.setHeight(0);
        listView.addFooterView(bottomSpacer);
        // The 1px header occupies list position 0, which is why the scroll and deletion checks
        // subtract from visible positions.
        TextView headerSpacer = new TextView(context);
        headerSpacer.setHeight(1);
        listView.addHeaderView(headerSpacer);
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRelease() {

            }

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1; MSG_DATA_LOADED or MSG_NO_DATA collapses the
                // header once the result arrives.
                refreshing = true;
                pageIndex = 1;
                loadMessages();
            }
        });
        refreshLayout.setListView(listView);
        refreshLayout.setTextColorType(0);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is AbsListView.SCROLL_STATE_IDLE, so paging and exposure checks run only when
                // scrolling stops.
                if (scrollState == 0) {
                    // Subtracting one for the header and one because the value is one past the
                    // last row gives a message index; for example, with 20 messages the rows are
                    // header 0, messages 1–20 and footer 21, so showing the footer gives 22 − 2 =
                    // 20 ≥ 20 and the next page loads.
                    if (lastVisibleIndex - 2 >= messages.size() && hasMore) {
                        pageIndex++;
                        loadMessages();
                    }
                    // 曝光上报 (ListView 滑动结束时)
                    checkVisibleExposure();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Stored only here; the idle callback reads it later because onScrollStateChanged
                // does not receive visible positions.
                lastVisibleIndex = firstVisibleItem + visibleItemCount;
            }
        });
        noDataLayout = (LinearLayout) findViewById(cn.ralvitor.calendar.play.R.id.ll_nodata);
        noDataLayout.setOnClickListener(this);
        noDataTextView = (TextView) findViewById(cn.ralvitor.calendar.play.R.id.text_nodata);

        // The reply bar stays hidden until a row's reply action posts MSG_SHOW_REPLY.
        replyLayout = (KeyboardListenRelativeLayout) findViewById(cn.ralvitor.calendar.play.R.id.rl_reply);
        replyLayout.setVisibility(View.GONE);
        replyLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                    // State -2 hides the reply bar through the handler; every other keyboard state
                    // is ignored.
                    case -2:
                        handler.sendEmptyMessage(MSG_HIDE_REPLY);
                        break;
                }

            }
        });

        sendButton = (Button) findViewById(cn.ralvitor.calendar.play.R.id.btn_send);
        sendButton.setOnClickListener(this);
        replyEditText = (EditText) findViewById(cn.ralvitor.calendar.play.R.id.editText_reply);
        loadingView = (LoadingView) findViewById(cn.ralvitor.calendar.play.R.id.loadingView);
        editButton = (Button) findViewById(cn.ralvitor.calendar.play.R.id.btn_edit);
        editButton.setOnClickListener(this);
        editContentLayout = (RelativeLayout) findViewById(cn.ralvitor.calendar.play.R.id.rl_edit_content);
        readButton = (Button) findViewById(cn.ralvitor.calendar.play.R.id.btn_read);
        readButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(cn.ralvitor.calendar.play.R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        selectAllButton = (Button) findViewById(cn.ralvitor.calendar.play.R.id.btn_all_check);
        selectAllButton.setOnClickListener(this);

        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme(titleView, this);
        UiUtils.applyTitleTheme(editButton, this);
    }

    @Override
    public void onClick(View v) {
        // Back in the title bar leaves edit mode first and closes the screen only from normal
        // mode, matching onKeyDown.
        if (v == backButton) {
            if (!editMode) {
                close();
            } else {
                toggleEditMode();
            }
        } else if (v == noDataLayout) {
            // Retry is allowed only from the clickable empty state that an empty later page
            // produced.
            if (noDataClickable) {
                loadMessages();
            }
        } else if (v == sendButton) {
            // 发送回复
            if (!replying) {
                // Input that is empty after trimming shows a hint toast and sends nothing.
                if (TextUtils.isEmpty(replyEditText.getText().toString().trim())) {
                    UiUtils.showToast(context,
                            getResources().getString(cn.ralvitor.calendar.play.R.string.life_msg_reply_temp));
                } else {

                    // The fourth argument is the base comment id as text, or an empty string when
                    // the target's base id is 0 or below.
                    String bundle = "";
                    if (replyTarget.baseCommentId > 0) {
                        bundle = replyTarget.baseCommentId + "";
                    }
                    // sendReply's second and third parameters receive the target's post id and
                    // comment id as text, in that order.
                    sendReply(replyEditText.getText().toString().trim(), replyTarget.postId + "",
                            replyTarget.commentId + "", bundle);

                }
            }
        } else if (v == editButton) {
            toggleEditMode();
        } else if (v == readButton) {
            // Nothing happens with no selection, which matches the greyed-out button colour set by
            // MSG_UPDATE_SELECTION.
            if (selectedCount != 0) {
                showActionDialog(0);
            }
        } else if (v == deleteButton) {
            if (selectedCount != 0) {
                showActionDialog(1);
            }
        } else if (v == selectAllButton) {
            // allSelected is flipped first, so one tap selects all and the next clears all;
            // MSG_UPDATE_SELECTION then recomputes it from the count.
            allSelected = !allSelected;
            if (allSelected) {
                selectAll(true);
            } else {
                selectAll(false);
            }
        }
    }


    /**
     * Type 0 prepares the mark-selected-as-read confirmation and type 1 the delete-selected
     * confirmation; the positive action runs only after the user confirms.
     */
    private void showActionDialog(int type) {
        if (actionDialog == null) {
            actionDialog = new NoticeDialog(context);
            actionDialog.setNegativeButton(getString(cn.ralvitor.calendar.play.R.string.btn_cancel), null);
        }
        if (type == 0) {
            actionDialog.setTitleText(getString(cn.ralvitor.calendar.play.R.string.msg_mark_2read2));
            actionDialog.setMessageText(getString(cn.ralvitor.calendar.play.R.string.msg_2read_selected));
            actionDialog.setPositiveButton(getString(cn.ralvitor.calendar.play.R.string.btn_ok), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    markAllAsRead();
                }
            });
        } else if (type == 1) {
            actionDialog.setTitleText(getString(cn.ralvitor.calendar.play.R.string.btn_delete));
            actionDialog.setMessageText(getString(cn.ralvitor.calendar.play.R.string.msg_2delete_selected));
            actionDialog.setPositiveButton(getString(cn.ralvitor.calendar.play.R.string.btn_ok), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSelected();
                }
            });
        }
        actionDialog.show();
    }

    /**
     * Marks each selected unread row read in memory at once and clears every row's selection, then
     * writes the database and reports on a worker thread before MSG_MARK_ALL_READ_OK ends edit
     * mode.
     */
    private void markAllAsRead() {
        final ArrayList<CommentItem> toMark = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            CommentItem item = messages.get(i);
            if (item.selected) {
                if (item.readStatus == 1) {
                    item.readStatus = 2;
                    toMark.add(item);
                }
            }
            // Cleared for every row, selected or not; selectedCount itself is reset later when
            // toggleEditMode calls selectAll(false).
            item.selected = false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < toMark.size(); i++) {
                    CommentItem item = toMark.get(i);
                    messageDb.markMessageRead(item.id);
                    trackAction(item, "markAsRead");
                }
                handler.sendEmptyMessage(MSG_MARK_ALL_READ_OK);
            }
        }).start();
    }

    /**
     * Loops over a shallow copy so that removing from messages does not shift the loop index; each
     * removed row adds one to loadOffset, like a single delete.
     */
    private void deleteSelected() {
        @SuppressWarnings("unchecked")
        ArrayList<CommentItem> clone = (ArrayList<CommentItem>) messages.clone();
        final ArrayList<CommentItem> removed = new ArrayList<>();
        for (int i = 0; i < clone.size(); i++) {
            CommentItem item = clone.get(i);
            if (item.selected) {
                loadOffset++;
                messages.remove(messages.indexOf(item));
                removed.add(item);
            }
        }
        // The list changes on screen at once, while database deletes and delete reports run
        // afterwards on a worker, which then posts MSG_DELETE_DONE.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < removed.size(); i++) {
                    CommentItem item = removed.get(i);
                    messageDb.deleteMessage(item.id);
                    trackAction(item, "delete");
                }
                handler.sendEmptyMessage(MSG_DELETE_DONE);
            }
        }).start();

    }

    /**
     * Sets every loaded row's selected flag, sets the count to all or none, refreshes the title
     * and buttons, and redraws the rows.
     */
    private void selectAll(boolean bl) {
        for (int i = 0; i < messages.size(); i++) {
            messages.get(i).selected = bl;
        }
        if (bl) {
            selectedCount = messages.size();
        } else {
            selectedCount = 0;
        }
        handler.sendEmptyMessage(MSG_UPDATE_SELECTION);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs the network call on a new thread and reports through the handler: status 1000 posts
     * MSG_REPLY_OK, plus a credit toast when credits are above 0; any other status posts 3001 with
     * the status; a JSON error posts 3001 without one; an empty response posts 3002.
     */
    private void sendReply(final String content, final String commentId, final String username,
                           final String bundle) {
        replying = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    String localTemp = LifeContentHelper.getInstance().sendComment(context, content, commentId, username,
                            bundle, "");
                    if (!TextUtils.isEmpty(localTemp)) {
                        JSONObject replyJsonObject = new JSONObject(localTemp);
                        if (replyJsonObject.optInt("status") == 1000) {
                            handler.sendEmptyMessage(MSG_REPLY_OK);
                            JSONObject taskObj = replyJsonObject.optJSONObject("data");
                            if (taskObj != null) {
                                String name = taskObj.optString("task_name");
                                int coins = taskObj.optInt("credits");
                                if (coins > 0) {
                                    // Both arg1 and arg2 carry the credit count, and the handler
                                    // reads arg1.
                                    handler.obtainMessage(MSG_CREDIT_TOAST, coins, coins, name).sendToTarget();
                                }
                            }
                        } else {
                            handler.obtainMessage(3001,
                                    replyJsonObject.optInt("status")).sendToTarget();
                        }
                    } else {
                        handler.sendEmptyMessage(3002);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3001);
                }
            }
        }.start();
    }

    /**
     * The empty view appears only when nothing is loaded; if earlier pages exist, an empty later
     * page hides it and keeps the list on screen.
     */
    private void showNoData(boolean clickAble, String hint) {
        noDataClickable = clickAble;
        if (messages.size() <= 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            noDataTextView.setText(hint);
            editButton.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
        if (adapter == null) {
            adapter = new MessageAdapter();
            adapter.setData(messages);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(messages);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads one page on a worker thread and posts MSG_DATA_LOADED with its rows, or MSG_NO_DATA
     * for an empty page 1 and MSG_LOAD_EMPTY for an empty later page; pageIndex is read when the
     * thread runs, so callers set it first.
     */
    private void loadMessages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (pageIndex == 1) {
                    // Reloading from page 1 starts over, so deletions counted against the old list
                    // no longer shift the query.
                    loadOffset = 0;
                }
                Cursor cursor = null;
                // A showType other than 0 or 1 leaves the cursor null, which is handled like an
                // empty page 1.
                if (showType == 0) {
                    cursor = messageDb.queryReplyMessages(pageIndex, loadOffset);
                } else if (showType == 1) {
                    cursor = messageDb.queryLikeMessages(pageIndex, loadOffset);
                }

                try {
                    ArrayList<CommentItem> newData = new ArrayList<>();
                    if (cursor != null && cursor.moveToFirst()) {
                        do {

                            CommentItem message = new CommentItem();
                            // Columns are read by position: id, item id stored as text, message
                            // type, time, read status, JSON body, content type and action type.
                            message.id = cursor.getInt(0);
                            message.itemId = Long.parseLong(cursor.getString(1));
                            message.msgType = cursor.getInt(2);
                            message.time = cursor.getLong(3);
                            message.readStatus = cursor.getInt(4);
                            String temp = cursor.getString(5);
                            message.contentType = cursor.getInt(6);
                            message.actionType = cursor.getString(7);
                            // The JSON text from column 5 is handed to fromJson to fill the
                            // remaining fields that the views and click handling use.
                            message.fromJson(temp);
                            message.timeText = UiUtils.formatTime(message.time);
                            newData.add(message);
                        } while (cursor.moveToNext());
                        handler.obtainMessage(MSG_DATA_LOADED, newData).sendToTarget();
                    } else {
                        // hasMore is cleared here on the worker thread; the handler then hides the
                        // footer spinner.
                        hasMore = false;
                        if (pageIndex == 1) {
                            handler.sendEmptyMessage(MSG_NO_DATA);
                        } else {
                            handler.sendEmptyMessage(MSG_LOAD_EMPTY);
                        }
                    }
                } finally {
                    // The cursor is closed in every outcome, including when the query returned
                    // nothing or a row failed to parse.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }).start();
    }

    /**
     * Consumes the hardware back key: it leaves edit mode first, and closes the screen only from
     * normal mode.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 处理编辑状态
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editMode) {
                toggleEditMode();
            } else {
                close();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard and unregisters from EventBus before the activity's own teardown
        // runs.
        UiUtils.hideKeyboard(replyEditText);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Adapter over the shared messages list given by setData, with two row kinds: content types 8
     * and 10 use OtherMessageItemView (view type 0), and all others use LifeMessageItemView (view
     * type 1).
     */
    public class MessageAdapter extends BaseAdapter {
        private ArrayList<CommentItem> messages;

        public void setData(ArrayList<CommentItem> messages) {
            this.messages = messages;
        }

        @Override
        public int getCount() {
            return messages == null ? 0 : messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row id, so ids change whenever rows are removed.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // ListView keeps separate recycle pools per view type, so a recycled view's tag always
            // matches the holder class expected for that row.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (messages.size() <= position) {
                return -1;
            }
            CommentItem item = messages.get(position);
            if (item.contentType == 8 || item.contentType == 10) {
                return 0;
            }
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each holder is stored as its row view's tag and recovered on recycle; listeners are
            // rebuilt on every bind so they capture the current position and item.
            if (messages.size() > position) {
                CommentItem item = messages.get(position);
                if (getItemViewType(position) == 1) {
                    LifeMessageItemView lifeItemView;
                    if (convertView == null) {
                        lifeItemView = new LifeMessageItemView(
                                context);
                        convertView = lifeItemView.getRootView();
                        convertView.setTag(lifeItemView);
                    } else {
                        lifeItemView = (LifeMessageItemView) convertView.getTag();
                    }
                    // editMode is passed on each bind, so notifyDataSetChanged after a toggle
                    // redraws the selection state of every row.
                    lifeItemView.bind(item, editMode);
                    lifeItemView.setReplyClickListener(new ReplyClickListener(position, item));
                    lifeItemView.setItemClickListeners(new ItemClickListener(item),
                            new ItemLongClickListener(position));
                } else if (getItemViewType(position) == 0) {
                    OtherMessageItemView otherItemView;
                    if (convertView == null) {
                        otherItemView = new OtherMessageItemView(
                                context);
                        convertView = otherItemView.getRootView();
                        convertView.setTag(otherItemView);
                    } else {
                        otherItemView = (OtherMessageItemView) convertView.getTag();
                    }
                    otherItemView.bind(item, editMode);
                    otherItemView.setItemClickListeners(new ItemClickListener(item),
                            new ItemLongClickListener(position));
                }
            }
            return convertView;
        }

    }

    /**
     * Time of the last view report per message id; shouldTrackClick uses it to limit view reports
     * to one per ten seconds for each id.
     */
    private Hashtable<Integer, Long> clickTimes = new Hashtable<>();

    /**
     * Reply action for a row: it opens the reply bar aimed at that item and reports a reply event.
     */
    public class ReplyClickListener implements OnClickListener {
        private int position;
        private CommentItem message;

        ReplyClickListener(int pos, CommentItem msg) {
            position = pos;
            message = msg;
        }

        @Override
        public void onClick(View v) {
            // arg1 carries the position, but the MSG_SHOW_REPLY case reads only obj.
            Message msg = new Message();
            msg.arg1 = position;
            msg.obj = message;
            msg.what = MSG_SHOW_REPLY;
            handler.sendMessage(msg);
            // 评论回复事件上报
            trackAction(message, "reply");
        }
    }

    /**
     * Row click: in normal mode it marks the row read, navigates according to the item's jump
     * fields and reports a click; in edit mode it toggles the row's selection.
     */
    public class ItemClickListener implements OnClickListener {
        private CommentItem message;

        public ItemClickListener(CommentItem msg) {
            message = msg;
        }

        @Override
        public void onClick(View v) {
            if (!editMode) {
                // 点击后改为已读
                if (message.readStatus == 1) {
                    // Marking read goes through the handler, which writes the database and redraws
                    // the list.
                    handler.obtainMessage(MSG_MARK_ONE_READ, message).sendToTarget();
                }
                // 处理跳转

                Intent intent = new Intent();
                // 支持login跳转
                if (message.jumpMode == 2) {
                    // For jump mode 2, message type 3 opens login when no user uid is stored and
                    // the user info page otherwise, type 4 opens weather, and other message types
                    // start nothing.
                    if (message.msgType == 3) {
                        if (TextUtils.isEmpty(AccountPreferences.getInstance(context).getUserUid())) {
                            intent.setClass(context, RegistAndLoginActivity.class);
                            intent.putExtra("isFromSignNotice", true);
                        } else {
                            intent = new Intent(context,
                                    UserInfoCenterActivity.class);
                        }
                        startActivity(intent);
                    } else if (message.msgType == 4) {
                        intent.setClass(context, WeatherMainActivity.class);
                        intent.putExtra("isFromHome", true);
                        intent.putExtra("isFromMsgCenterOrNotification", true);
                        startActivity(intent);
                    }
                } else {
                    // Items other than content type 8 open the post detail page, or the public
                    // notice page when noticeId is above 0.
                    if (message.contentType != 8) {
                        if (message.noticeId <= 0) {
                            intent.setClass(context, LifeDetailsActivity.class);
                            intent.putExtra("md", 8);
                            intent.putExtra("tid", message.postId + "");
                            startActivity(intent);
                        } else {
                            intent.setClass(context, PublicNoticeDetailActivity.class);
                            intent.putExtra("id", message.noticeId);
                            startActivity(intent);
                        }
                    } else {
                        // Type 8 with no actionType builds the target from pushData. Otherwise
                        // post, personal and webview each need their own field to be set.
                        if (TextUtils.isEmpty(message.actionType)) {
                            PushIntentHelper.setIntentTarget(context, intent, message.pushData,
                                    "");
                            startActivity(intent);

                        } else {
                            if (TextUtils.equals(message.actionType, "post")
                                    && !TextUtils.isEmpty(message.jumpValue)) {
                                // A post action needs a non-empty jumpValue, which becomes the
                                // post id; the item id is passed as an int.
                                intent.setClass(context, LifeDetailsActivity.class);
                                intent.putExtra("tid", message.jumpValue);
                                intent.putExtra("md", 8);
                                intent.putExtra("ad_item_id", (int) message.itemId);
                                startActivity(intent);

                            } else if (TextUtils.equals(message.actionType, "personal")
                                    && !TextUtils.isEmpty(message.userKey)) {
                                // A personal action needs a non-empty userKey and opens that
                                // user's thread list.
                                intent.setClass(context, LifeMyThreadActivity.class);
                                intent.putExtra("userKey", message.userKey);
                                startActivity(intent);
                            } else if (TextUtils.equals(message.actionType, "webview")
                                    && !UiUtils.handleUrl(context,
                                    message.jumpValue)) {
                                // Reached only for a webview action when UiUtils.handleUrl
                                // returned false for jumpValue; an action matching no branch
                                // starts nothing but is still reported as a click.
                                intent.setClass(context, WebViewActivity.class);
                                intent.putExtra("webUrl", message.jumpValue);
                                intent.putExtra("webTitle", message.title);
                                intent.putExtra("md", 8);
                                intent.putExtra("ad_item_id", (int) message.itemId);
                                startActivity(intent);
                            }
                        }
                    }
                }
                // 点击事件上报
                trackAction(message, "click");
            } else {
                // In edit mode a click flips the row's selection and changes selectedCount by
                // exactly one, keeping it equal to the number of selected rows.
                message.selected = !message.selected;
                if (message.selected) {
                    selectedCount++;
                } else {
                    selectedCount--;
                }
                handler.sendEmptyMessage(MSG_UPDATE_SELECTION);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Long press offers deleting one row; it is refused while a reply is being sent or in edit
     * mode, and returning false then lets the press continue as usual.
     */
    public class ItemLongClickListener implements OnLongClickListener {
        private int position;

        public ItemLongClickListener(int pos) {
            position = pos;
        }

        @Override
        public boolean onLongClick(View v) {

            if (replying || editMode) {
                return false;
            }

            if (actionDialog == null) {
                actionDialog = new NoticeDialog(context);
                actionDialog.setNegativeButton(getResources().getString(cn.ralvitor.calendar.play.R.string.btn_cancel), null);
            }
            actionDialog.setTitleText(getResources().getString(cn.ralvitor.calendar.play.R.string.btn_delete));
            actionDialog.setMessageText(getResources().getString(cn.ralvitor.calendar.play.R.string.life_msgdel_dialog1));
            // Confirming posts MSG_DELETE_ONE with the position captured at bind time, and the
            // handler deletes that index.
            actionDialog.setPositiveButton(getResources().getString(cn.ralvitor.calendar.play.R.string.btn_ok),
                    new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // 删除该消息
                            handler.obtainMessage(MSG_DELETE_ONE, position).sendToTarget();
                        }
                    });
            actionDialog.show();
            return true;
        }
    }

    /**
     * Grows the view's height from 0 to 44dp plus 1px over 300 ms and makes it visible on the
     * first frame; for example, if 44dp is 88px the target is 89px and the half-way height is
     * (int) 44.5 = 44.
     */
    private void expandView(final View view) {
        final int height = UiUtils.dipToPx(context, 44.0F) + 1;
        if (showAnimation == null) {
            showAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // At time 0 the height is forced to 0 before the view is shown, so a GONE view
                    // does not flash at full height.
                    if (interpolatedTime == 0) {
                        view.getLayoutParams().height = 0;
                        view.setVisibility(View.VISIBLE);
                        view.requestLayout();
                    } else {
                        view.getLayoutParams().height = (int) (height * interpolatedTime);
                        view.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            showAnimation.setDuration(300);
        }
        view.startAnimation(showAnimation);
    }

    /**
     * Shrinks the height linearly from 44dp plus 1px toward 0 over 300 ms and sets the view GONE
     * on the final frame.
     */
    private void collapseView(final View view) {
        final int height = UiUtils.dipToPx(context, 44.0F) + 1;
        if (hideAnimation == null) {
            hideAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if (interpolatedTime == 1) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.getLayoutParams().height =
                                (int) (height - height * interpolatedTime);
                        view.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            hideAnimation.setDuration(300);
        }
        view.startAnimation(hideAnimation);
    }

    /**
     * Entering edit mode hides the keyboard, slides in the edit bar, pads the list bottom and
     * shows "finish"; leaving clears all selections, collapses the bar, removes the padding and
     * restores the title. Both directions redraw the rows and post MSG_UPDATE_SELECTION.
     */
    private void toggleEditMode() {
        editMode = !editMode;
        if (editMode) {
            UiUtils.hideKeyboard(replyEditText);
            expandView(editContentLayout);
            bottomSpacer.setHeight(UiUtils.dipToPx(context, 44.0F));
            editButton.setText(context.getString(cn.ralvitor.calendar.play.R.string.finish));
        } else {
            selectAll(false);
            collapseView(editContentLayout);
            bottomSpacer.setHeight(0);
            editButton.setText(context.getString(cn.ralvitor.calendar.play.R.string.btn_edit));
            selectedCount = 0;
            updateTitle();
        }
        if (adapter != null) {
            adapter.setData(messages);
            adapter.notifyDataSetChanged();
        }
        handler.sendEmptyMessage(MSG_UPDATE_SELECTION);
    }

    /**
     * 根据显示类型设置标题
     */
    private void updateTitle() {
        if (showType == 0) {
            titleView.setText("评论回复");
        } else if (showType == 1) {
            titleView.setText("关注点赞");
        }
    }

    // 以下Feed流曝光上报相关逻辑
    private static final int MSG_CHECK_EXPOSURE = 18;

    /**
     * The visible band runs from below the status bar and a 48dp title bar to the screen bottom,
     * minus the 44dp edit bar in edit mode; rows inside the band get exposure and view reports,
     * and any exception is printed and ignored.
     */
    private void checkVisibleExposure() {
        try {
            int statusBarHeight = UiUtils.getStatusBarHeight(context);
            int visibleTop = statusBarHeight + UiUtils.dipToPx(context, 48.0F);
            int visibleBottom;
            if (editMode) {
                visibleBottom = AppPaths.screenHeight - UiUtils.dipToPx(context, 44.0F);
            } else {
                visibleBottom = AppPaths.screenHeight;
            }
            ExposureUtils.reportExposure(listView, visibleTop, visibleBottom);
            trackVisibleItems(listView, visibleTop, visibleBottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the report category: reply is always lifeCircle; otherwise jump mode 2 splits message
     * type 3 into login or unsync by login state and type 4 into weather, with other types
     * unreported, and the remaining items are lifeCircle unless their content type is 8, which is
     * promote.
     */
    private void trackAction(CommentItem item, String action) {
        if (item != null) {
            // 此处用action区分是回复事件还是其他
            if (TextUtils.equals(action, "reply")) {
                StatisticsHelper.trackMessage(context, "lifeCircle", action);
            } else {
                // 未读点击标记和点击使用相同的区分
                if (item.jumpMode == 2) {
                    // 目前只做login和weather区分上报
                    if (item.msgType == 3) {
                        if (TextUtils.isEmpty(AccountPreferences.getInstance(context).getUserUid())) {
                            StatisticsHelper.trackMessage(context, "login", action);
                        } else {
                            StatisticsHelper.trackMessage(context, "unsync", action);
                        }
                    } else if (item.msgType == 4) {
                        StatisticsHelper.trackMessage(context, "weather", action);
                    }
                } else {
                    if (item.contentType != 8) {
                        StatisticsHelper.trackMessage(context, "lifeCircle", action);
                    } else {
                        StatisticsHelper.trackMessage(context, "promote", action);
                    }
                }
            }
        }
    }

    /**
     * Walks only the list's direct children; a view report is sent for a child that is visible, is
     * an ETADLayout, has a MessageItemBase tag and lies inside l to r, and only when
     * shouldTrackClick allows it.
     */
    private void trackVisibleItems(ViewGroup parent, int l, int r) {
        if (parent != null) {
            int count;
            try {
                count = parent.getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = parent.getChildAt(i);
                    if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
                        if (view.getTag() != null
                                && view.getTag() instanceof MessageItemBase) {
                            CommentItem item = ((MessageItemBase) view.getTag()).getItem();
                            if (view instanceof ETADLayout) {
                                if (((ETADLayout) view).isInsideScreen(l, r)) {
                                    if (shouldTrackClick(item.id)) {
                                        trackAction(item, "view");
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first sighting of an id reports and records the time, and later sightings report only
     * when more than 10000 ms have passed; for example, sightings at 0 s, 4 s and 12 s report at 0
     * s and 12 s, and the stored time becomes 12 s.
     */
    private boolean shouldTrackClick(int id) {
        if (!clickTimes.containsKey(id)) {
            clickTimes.put(id, System.currentTimeMillis());
            // 不存在时直接上报
            return true;
        } else {
            long lastTime = clickTimes.get(id);
            if (System.currentTimeMillis() - lastTime > 10000) {
                // 距离上次上报超过十秒，重置上报时间，可以上报
                clickTimes.put(id, System.currentTimeMillis());
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onBeforeClose() {
        super.onBeforeClose();
        if (replyEditText != null) {
            UiUtils.hideKeyboard(replyEditText);
        }
    }

    /**
     * Reloads page 1 when the event matches this screen's category or is TYPE_ALL; an event for
     * the other category is ignored.
     */
    public void onEvent(MessageRefreshEvent event) {
        if (showType == 0 && event.type == MessageRefreshEvent.TYPE_COMMENT_REPLY) {
            pageIndex = 1;
            loadMessages();
        } else if (showType == 1 && event.type == MessageRefreshEvent.TYPE_FOLLOW_LIKE) {
            pageIndex = 1;
            loadMessages();
        } else if (event.type == MessageRefreshEvent.TYPE_ALL) {
            pageIndex = 1;
            loadMessages();
        }
    }
}
