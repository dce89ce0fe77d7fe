/*
 * Shows a paged list of stored messages, keeps it in step with the server, and lets the user reply
 * to, open, mark read or delete them, one at a time or in batches in an edit mode. Pages are read
 * from CalendarDatabase on plain background threads and handed to messageHandler as code 3, which
 * fills the shared messages list that MessageAdapter reads by reference. Server fetches run on a
 * single-thread executor, write new rows into the database, then send code 7, which reloads page 1
 * from the database. Every screen change goes through messageHandler, so worker threads only post
 * codes and never touch views. Scroll-idle and delayed code 18 drive per-row "view" statistics,
 * throttled per message id.
 */
package cn.ralvitor.ecalendar.tools.life.message;

import de.greenrobot.event.EventBus;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.event.ThreadsChangedEvent;
import cn.ralvitor.ecalendar.event.MessageRefreshEvent;
import cn.ralvitor.ecalendar.bean.CommentItem;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.KeyboardListenRelativeLayout;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.settings.UserInfoCenterActivity;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.AccountPreferences;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.LifeMyThreadActivity;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.life.LifeContentHelper;
import cn.ralvitor.ecalendar.tools.notebook.NotebookDataFetcher;
import cn.ralvitor.ecalendar.tools.pubnotice.detail.PublicNoticeDetailActivity;
import cn.ralvitor.ecalendar.tools.weather.WeatherMainActivity;
import cn.ralvitor.ecalendar.push.PushIntentHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All click targets route through onClick; list rows get their own listener objects built in
 * MessageAdapter.getView.
 */
public class LifeMessageActivity extends EFragmentActivity implements View.OnClickListener{
	private RelativeLayout rootLayout;
	private PullToRefreshRelativeLayout refreshLayout;
	private TextView titleText,noDataText,headerSpacer;
	private ETIconButtonTextView backButton;
	private LinearLayout noDataLayout, commentLayout, focusLayout;
	private ListView listView;
	private MessageAdapter adapter;
	/**
	 * Exclusive end position from onScroll, counted in list rows, including the two header rows
	 * added in initViews.
	 */
	private int lastVisibleIndex = 0;
	private View footView;
	private Context context;
	private ArrayList<CommentItem> messages = new ArrayList<>();
	private boolean refreshing = false;
	private LoadingViewBottom bottomLoading;
	private NotebookDataFetcher noteHelper;
	private boolean loading = false;
	private KeyboardListenRelativeLayout replyLayout;
	private EditText replyEdit;
	private Button sendButton, editButton, readButton, deleteButton, allCheckButton;
	private LoadingView loadingView;
	/**
	 * The message the reply box answers; set by handler code 2, and its postId, commentId and
	 * baseCommentId are read when sendButton is pressed.
	 */
	private CommentItem currentItem = new CommentItem();
	private boolean replying = false;
	/**
	 * One-based database page; page 1 replaces the list in code 3, while higher pages append to
	 * it.
	 */
	private int page = 1;
	/**
	 * Set from the row count of the last page read; while true the bottom spinner shows and
	 * scrolling to the end loads the next page.
	 */
	private boolean hasMore = true;
	/**
	 * Lets the very first empty local read stay silent, because init starts a server request right
	 * after it.
	 */
	private boolean firstLoad = true;
	/**
	 * False only after page 1 came back empty; requestMessages then shows the full-screen loading
	 * view (code 10).
	 */
	private boolean hasCache = true;
	/**
	 * Collects server batches across chained requestMessages calls until a batch under 30 arrives;
	 * then everything is written and the list is cleared.
	 */
	private ArrayList<CommentItem> pendingMessages = new ArrayList<>();
	private LinearLayout footContainer;
	private boolean editMode = false;
	private RelativeLayout editContent;
	private boolean allSelected = false;
	/**
	 * Number of rows with selected set; kept in step by ItemClickListener, selectAll and
	 * toggleEditMode, and shown in the title by code 16.
	 */
	private int selectedCount = 0;
	private NoticeDialog confirmDialog;
	/**
	 * Counts rows deleted since page 1 was last loaded; it is passed with page to queryMessagePage
	 * and reset to 0 whenever page 1 is read.
	 */
	private int deleteOffset = 0;
	private CalendarDatabase messageDb;
	private ImageView commentPoint, focusPoint;
	private ExecutorService executor;
	/**
	 * True only until the first onResume, so that resume does not schedule the code 18 exposure
	 * pass.
	 */
	private boolean skipResumeRefresh = true;

	/**
	 * Each code equals the literal case label of the same number in messageHandler; there is no
	 * code 12.
	 */
	public LifeMessageActivity() {
		msgCodeOne = 1;
		msgCodeTwo = 2;
		msgCodeThree = 3;
		msgCodeFour = 4;
		msgCodeFive = 5;
		msgCodeSix = 6;
		msgCodeSeven = 7;
		msgCodeEight = 8;
		msgCodeNine = 9;
		msgCodeTen = 10;
		msgCodeEleven = 11;
		msgCodeThirteen = 13;
		msgCodeFourteen = 14;
		msgCodeFifteen = 15;
		msgCodeSixteen = 16;
		msgCodeSeventeen = 17;
	}

	private final int msgCodeOne;
	private final int msgCodeTwo;
	private final int msgCodeThree;
	private final int msgCodeFour;
	private final int msgCodeFive;
	private final int msgCodeSix;
	private final int msgCodeSeven;
	private final int msgCodeEight;
	private final int msgCodeNine;
	private final int msgCodeTen;
	private final int msgCodeEleven;
	private final int msgCodeThirteen;
	private final int msgCodeFourteen;
	private final int msgCodeFifteen;
	private final int msgCodeSixteen;
	private final int msgCodeSeventeen;

	/**
	 * Runs on the main thread and is the only place most views change; codes 1003, 3001, 3002 and
	 * 18 are sent as literals.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Code 1: sent when the keyboard listener reports the keyboard hidden, so the
				// reply bar disappears with it.
				case 1:
					replyLayout.setVisibility(View.GONE);
					break;
				case 2:
					// Code 2: opens the reply bar for the tapped message; the hint is the reply
					// prefix followed by that message's nick.
					currentItem = (CommentItem) msg.obj;
					replyEdit.setHint(getResources().getString(R.string.life_msg_reply) + currentItem.nick);
					replyLayout.setVisibility(View.VISIBLE);
					UiUtils.showKeyboard(replyEdit);
					// Replying to an unread message (readStatus 1) marks it read (2) in the
					// database and in memory, and the rows are redrawn.
					if (currentItem.readStatus == 1) {
						messageDb.markMessageRead(currentItem.id);
						currentItem.readStatus = 2;
						adapter.setMessages(messages);
						adapter.notifyDataSetChanged();
					}
					break;
				case 3:
					editButton.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
					// Code 3: msg.obj holds the rows to show and arg1 the raw cursor row count,
					// including rows skipped by category.
					ArrayList<CommentItem> newMessages = (ArrayList<CommentItem>) msg.obj;
					if (page == 1) {
						messages.clear();
						// A fresh page 1 schedules an exposure pass after 500 ms, once the new
						// rows are laid out, and rechecks the header red dots.
						sendEmptyMessageDelayed(18, 500);
						refreshRedDots();
					}
					if (firstLoad) {
						firstLoad = false;
					}

					// Paging goes by raw rows read: for example 20 rows with 3 skipped shows 17
					// yet keeps hasMore true, while 19 rows ends paging.
					if (msg.arg1>=20) {
						hasMore = true;
					} else {
						hasMore = false;
					}
					if (hasMore) {
						bottomLoading.setDialogVisibility(View.VISIBLE);
					} else {
						bottomLoading.setDialogVisibility(View.GONE);
					}

					messages.addAll(newMessages);
					if (adapter == null) {
						adapter = new MessageAdapter();
						adapter.setMessages(messages);
						listView.setAdapter(adapter);
					} else {
						adapter.setMessages(messages);
						adapter.notifyDataSetChanged();
					}
					// While editing, the new rows change the total, so code 16 re-evaluates the
					// select-all label and the title count.
					if (editMode) {
						sendEmptyMessage(msgCodeSixteen);
					}
					break;
				case 4:
					if (editMode) {
						toggleEditMode();
					}
					editButton.setVisibility(View.GONE);
					bottomLoading.setDialogVisibility(View.GONE);
					showEmptyState(false, getResources().getString(R.string.life_msgget_nodata));
					break;
				case 5: {
					// Code 5: msg.obj is an index into messages, taken from
					// DeleteLongClickListener's adapter position.
					int index = (int) msg.obj;
					int posId = messages.get(index).id;
					CommentItem item = messages.get(index);
					reportClickStat(item, "delete");
					// Each deletion bumps deleteOffset before the row goes, so the next page query
					// is made with the updated count.
					deleteOffset++;
					messageDb.deleteMessage(posId);
					messages.remove(index);
					if (adapter == null) {
						adapter = new MessageAdapter();
						adapter.setMessages(messages);
						listView.setAdapter(adapter);
					} else {
						adapter.setMessages(messages);
						adapter.notifyDataSetChanged();
					}
					UiUtils.showToast(context, getString(R.string.delete_my_thread_success));
					// An emptied list reloads from page 1; otherwise, if the footer row is on
					// screen and more exist, the next page is fetched to refill the view.
					if(messages.size() == 0) {
						page = 1;
						loadLocalMessages();
					} else if (listView.getLastVisiblePosition() - 1 >= messages.size() && hasMore) {// 加载更多
						page++;
						loadLocalMessages();
					}
				}
				break;
				case 6:
					// Code 6: a reply succeeded; the box is cleared and replying is released so
					// another send is allowed.
					replying = false;
					UiUtils.showToast(context, getResources().getString(R.string.life_msg_reply_success));
					UiUtils.hideKeyboard(replyEdit);
					replyEdit.setText("");
					break;
				case 7:
					// Code 7: a server fetch stored new rows; loading state and pull-to-refresh
					// are reset, the list reloads from page 1, and any edit mode is left because
					// selections refer to the old rows.
					loading = false;
					loadingView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.GONE);
					if (refreshing) {
						refreshing = false;
						refreshLayout.collapse();
					}
					page = 1;
					loadLocalMessages();
					if (editMode) {
						toggleEditMode();
					}
					break;
				// Code 9: no network; showEmptyState(true, …) sets loading so a tap on the empty
				// view retries.
				case 9:
					if (refreshing) {
						refreshing = false;
						refreshLayout.collapse();
					}
					showEmptyState(true, getResources().getString(R.string.net_error));
					UiUtils.showToast(context, getResources().getString(R.string.net_error));
					break;
				// Code 10: full-screen loading, sent only when no cached page exists.
				case 10:
					loadingView.setVisibility(View.VISIBLE);
					break;
				case 11:
					// Code 11: msg.obj is the task name and arg1 the credits earned for the reply.
					UiUtils.showToast(context, msg.obj + getString(R.string.sign_task_complete) + msg.arg1 + getString(R.string.sign_coins));
					break;
				// Code 8: a later page came back empty; the footer spinner hides, and the empty
				// view shows only if memory and database are both empty.
				case 8:
					bottomLoading.setDialogVisibility(View.GONE);
					showEmptyState(true, getResources().getString(R.string.life_msgget_nodata));
					break;
				case 13: {
					// Code 13: marks the tapped row read in memory and database; posted before the
					// item opens its target screen.
					CommentItem readItem = (CommentItem) msg.obj;
					readItem.readStatus = 2;
					messageDb.markMessageRead(readItem.id);
					if (adapter == null) {
						adapter = new MessageAdapter();
						adapter.setMessages(messages);
						listView.setAdapter(adapter);
					} else {
						adapter.setMessages(messages);
						adapter.notifyDataSetChanged();
					}
				}
				break;
				// Code 18: delayed exposure pass, scheduled by code 3 on page 1 and by onResume.
				case 18:
					trackVisibleAds();
					break;
				// Code 1003: the fetcher returned null; the pull-to-refresh state is cleared and a
				// retryable empty view is shown.
				case 1003:
					loadingView.setVisibility(View.GONE);
					if (refreshing) {
						refreshing = false;
						refreshLayout.collapse();
					}
					showEmptyState(true, getResources().getString(R.string.life_msgget_fail));
					UiUtils.showToast(context, getResources().getString(R.string.life_msgget_fail));
					break;
				case 3001:
					replying = false;
					String strError = getResources().getString(R.string.life_msg_reply_fail);
					// a failed JSON parse sends no status code
					int status = msg.obj instanceof Integer ? (Integer) msg.obj : 0;
					// Known server codes get a specific message; any other status, including the 0
					// above, keeps the generic failure text.
					switch (status) {
						case 4000:
							strError = context.getString(R.string.life_publish_error_5);
							break;
						case 4001:
							strError = context.getString(R.string.life_publish_error_2);
							break;
						case 4002:
							strError = context.getString(R.string.life_publish_error_3);
							break;
						case 4010:
							strError = context.getString(R.string.life_publish_error_6);
							break;
						case 4011:
							strError = context.getString(R.string.life_publish_error_7);
							break;
					}
					UiUtils.showToast(LifeMessageActivity.this, strError);
					break;
				case 3002:
					replying = false;
					UiUtils.showToast(context, getResources().getString(R.string.net_error));
					break;
				// Code 14: batch mark-read finished; leaving edit mode also resets the title and
				// redraws the rows.
				case 14:
					toggleEditMode();
					UiUtils.showToast(context, getString(R.string.msg_update_2read_success));
					break;
				case 15:
					// Code 15: the list is trimmed on the main thread, by object identity, using
					// the items the worker deleted.
					messages.removeAll((ArrayList<CommentItem>) msg.obj);
					toggleEditMode();
					UiUtils.showToast(context, getString(R.string.delete_my_thread_success));
					if (messages.size() == 0) {
						page = 1;
						loadLocalMessages();
					} else if (listView.getLastVisiblePosition() - 2 >= messages.size() && hasMore) {// 加载更多
						page++;
						loadLocalMessages();
					}
					break;
				// Code 16: refreshes the edit bar; with nothing selected both actions show the
				// dimmed color, and the toggle reads "select none" only when every row is
				// selected.
				case 16:
					if (editMode) {
						titleText.setText(getString(R.string.msg_had_chosen, selectedCount));
						if (selectedCount == 0) {
							readButton.setTextColor(getResources().getColor(R.color.gray4_40));
							deleteButton.setTextColor(getResources().getColor(R.color.gray4_40));
						} else {
							readButton.setTextColor(getResources().getColor(R.color.gray2));
							deleteButton.setTextColor(getResources().getColor(R.color.color_ff3322));
						}
						if (selectedCount == messages.size()) {
							allSelected = true;
							allCheckButton.setText(getString(R.string.msg_select_none));
						} else {
							allSelected = false;
							allCheckButton.setText(getString(R.string.msg_select_all));
						}
					}
					break;
				// Code 17: the fetch finished without any rows to store.
				case 17:
					loadingView.setVisibility(View.GONE);
					if (refreshing) {
						refreshing = false;
						refreshLayout.collapse();
					}
					showEmptyState(true, getResources().getString(R.string.life_msgget_nodata));
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		// The feedback broadcast triggers requestMessages(true); the receiver and the EventBus
		// registration are both undone in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.ralvitor.ecalendar.play_ACTION_RECEIVE_SYS_FEEDBACK_MSG");
		registerReceiver(feedbackReceiver, intentFilter);
		EventBus.getDefault().register(this);
	}

	/**
	 * This builds the whole screen. It then loads cached rows first and only
	 * then starts the server request, so cached data can show before the network answers.
	 */
	private void init() {
		setContentView(R.layout.activity_life_message);
		context = this;
		messageDb = CalendarDatabase.getInstance(context.getApplicationContext());
		// A single thread runs server fetches and red-dot reads one at a time in submission order,
		// which keeps the shared pendingMessages consistent between chained fetches.
		executor = Executors.newSingleThreadExecutor();
		initViews();
		loadLocalMessages();
		requestMessages(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PeacockEventLogger.logEvent("page_view", -111, 15, 0, "", "");
		// Set by a TYPE_REFRESH_LIST event while away, so returning to the screen rereads page 1.
		if (needRefresh) {
			needRefresh = false;
			page = 1;
			loadLocalMessages();
		}
		// The first resume follows init, whose page 1 load already schedules code 18.
		if (skipResumeRefresh) {
			skipResumeRefresh = false;
		} else {
			messageHandler.sendEmptyMessageDelayed(18, 500);
		}
	}

	private void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.ll_root);
		setTheme(rootLayout);
		refreshLayout = (PullToRefreshRelativeLayout) findViewById(R.id.rl_refresh_layout);
		titleText = (TextView) findViewById(R.id.tv_title);
		backButton = (ETIconButtonTextView) findViewById(R.id.tv_back);
		backButton.setOnClickListener(this);

		bottomLoading = new LoadingViewBottom(context);
		bottomLoading.setBackground(R.drawable.blank);
		bottomLoading.setDialogVisibility(View.GONE);
		// The footer row holds the bottom spinner; clicks on it land in onClick, which has no
		// branch for footView.
		footView = LayoutInflater.from(context).inflate(R.layout.footview_life, null);
		footContainer = (LinearLayout) footView.findViewById(R.id.ll_footview_life);
		footContainer.addView(bottomLoading);
		footView.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.list_life_msg);
		// List layout: row 0 is a 1 px spacer and row 1 the two-tab header, so message p sits at
		// list row p+2; footView and headerSpacer follow the last message.
		listView.addFooterView(footView);// 添加一个foot view
		headerSpacer = new TextView(context);
		headerSpacer.setHeight(0);
		listView.addFooterView(headerSpacer);
		TextView footspace = new TextView(context);
		footspace.setHeight(1);
		listView.addHeaderView(footspace);
		View headerView = LayoutInflater.from(context).inflate(R.layout.view_life_message_head, null);
		commentLayout = (LinearLayout) headerView.findViewById(R.id.ll_comment_and_reply);
		commentLayout.setOnClickListener(this);
		commentPoint = (ImageView) headerView.findViewById(R.id.iv_comment_point);
		focusLayout = (LinearLayout) headerView.findViewById(R.id.ll_focus_and_praise);
		focusLayout.setOnClickListener(this);
		focusPoint = (ImageView) headerView.findViewById(R.id.iv_focus_point);

		listView.addHeaderView(headerView);

		PullListener pullListener = new PullListener();
		refreshLayout.setOnRefreshListener(pullListener);
		refreshLayout.setListView(listView);

		refreshLayout.setTextColorType(0);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 拖动停止时加载更多
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Example: with 10 messages they occupy rows 2–11; when row 11 is the last
					// visible, lastVisibleIndex is 12 and 12−2 ≥ 10 loads the next page.
					if (lastVisibleIndex - 2 >= messages.size() && hasMore) {// 加载更多
						page++;
						loadLocalMessages();
					}
					trackVisibleAds();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Recorded on every scroll so the idle check above can read it.
				lastVisibleIndex = firstVisibleItem + visibleItemCount;
			}
		});

		noDataLayout = (LinearLayout) findViewById(R.id.ll_nodata);
		noDataLayout.setOnClickListener(this);
		noDataText = (TextView) findViewById(R.id.text_nodata);
		replyLayout = (KeyboardListenRelativeLayout) findViewById(R.id.rl_reply);
		replyLayout.setVisibility(View.GONE);
		replyLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.KeyboardStateListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				switch (state) {
					case -2:// keyboard hidden
						messageHandler.sendEmptyMessage(msgCodeOne);
						break;
				}
			}
		});
		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		replyEdit = (EditText) findViewById(R.id.editText_reply);
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		editButton = (Button) findViewById(R.id.btn_edit);
		editButton.setOnClickListener(this);
		editContent = (RelativeLayout) findViewById(R.id.rl_edit_content);
		readButton = (Button) findViewById(R.id.btn_read);
		readButton.setOnClickListener(this);
		deleteButton = (Button) findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(this);
		allCheckButton = (Button) findViewById(R.id.btn_all_check);
		allCheckButton.setOnClickListener(this);

		UiUtils.applyTitleTheme(backButton, this);
		UiUtils.applyTitleTheme(titleText, this);
		UiUtils.applyTitleTheme(editButton, this);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			if (!editMode) {
				// When the top activity index is 0 or less, MainActivity is started before
				// closing.
				if (appManager.getTopActivityIndex() > 0) {
					close();
				} else {
					startActivity(new Intent(this, MainActivity.class));
					close();
				}
			} else {
				toggleEditMode();
			}
		} else if (v == noDataLayout) {
			// Tapping the empty view retries only when showEmptyState last set loading to true,
			// that is after a network or fetch failure.
			if (loading) {
				requestMessages(false);
			}
		} else if (v == sendButton) {
			if (!replying) {
				if (TextUtils.isEmpty(replyEdit.getText().toString().trim())) {
					UiUtils.showToast(context, getResources().getString(R.string.life_msg_reply_temp));
				} else {
					String replyId = "";
					// A parent comment id is sent only when positive; otherwise the fourth
					// argument stays empty.
					if(currentItem.baseCommentId > 0)
						replyId = "" + currentItem.baseCommentId;
					sendReply(replyEdit.getText().toString().trim(), "" + currentItem.postId, "" + currentItem.commentId, replyId);
				}
			}
		} else if (v == editButton) {
			toggleEditMode();
		} else if (v == readButton) {
			if (selectedCount != 0) {
				showBatchDialog(0);
			}
		} else if (v == deleteButton) {
			if (selectedCount != 0) {
				showBatchDialog(1);
			}
		} else if (v == allCheckButton) {
			// Flips between selecting and clearing every row; selectAll posts code 16 to update
			// the labels.
			allSelected = !allSelected;
			if (allSelected) {
				selectAll(true);
			} else {
				selectAll(false);
			}
		} else if (v == commentLayout) {
			if (!editMode) {
				// showType 0 opens the comments-and-replies tab and 1 the focus-and-praise tab;
				// the matching red dot is hidden as the screen opens.
				Intent infoIntent = new Intent(context, LifeMessageSecondActivity.class);
				infoIntent.putExtra("showType", 0);
				startActivity(infoIntent);
				commentPoint.setVisibility(View.GONE);
			}
		} else if (v == focusLayout) {
			if (!editMode) {
				Intent infoIntent = new Intent(context, LifeMessageSecondActivity.class);
				infoIntent.putExtra("showType", 1);
				startActivity(infoIntent);
				focusPoint.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * One NoticeDialog is shared with DeleteLongClickListener; its title, text and positive action
	 * are replaced on each call. actionType 0 marks the selection read and 1 deletes it.
	 */
	private void showBatchDialog(int actionType) {
		if (confirmDialog == null) {
			confirmDialog = new NoticeDialog(context);
			confirmDialog.setNegativeButton(getString(R.string.btn_cancel),  null);
		}
		if (actionType == 0) {
			confirmDialog.setTitleText(getString(R.string.msg_mark_2read2));
			confirmDialog.setMessageText(getString(R.string.msg_2read_selected));
			confirmDialog.setPositiveButton(getString(R.string.btn_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					markSelectedRead();
				}
			});
		} else if (actionType == 1) {
			confirmDialog.setTitleText(getString(R.string.btn_delete));
			confirmDialog.setMessageText(getString(R.string.msg_2delete_selected));
			confirmDialog.setPositiveButton(getString(R.string.btn_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteSelected();
				}
			});
		}
		confirmDialog.show();
	}

	private void markSelectedRead() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; only selected unread rows are written, but every row's
				// selection is cleared, so code 14 can leave edit mode with a clean state.
				for (int i = 0; i < messages.size(); i++) {
					CommentItem item = messages.get(i);
					if (item.selected && item.readStatus == 1) {
						messageDb.markMessageRead(item.id);
						item.readStatus = 2;
						reportClickStat(item, "markAsRead");
					}
					item.selected = false;
				}
				messageHandler.sendEmptyMessage(msgCodeFourteen);
			}
		}).start();
	}

	private void deleteSelected() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Iterates a shallow copy. The selected items are collected and removed from
				// messages on the main thread by code 15.
				ArrayList<CommentItem> messagesTemp = (ArrayList<CommentItem>)messages.clone();
				// Collects the deleted items so code 15 can remove exactly those objects from
				// messages.
				ArrayList<CommentItem> removed = new ArrayList<>();
				for (int i = 0; i < messagesTemp.size(); i++) {
					CommentItem item = messagesTemp.get(i);
					if (item.selected) {
						deleteOffset++;
						messageDb.deleteMessage(item.id);
						removed.add(item);
						reportClickStat(item, "delete");
					}
				}
				messageHandler.obtainMessage(msgCodeFifteen, removed).sendToTarget();
			}
		}).start();
	}

	/**
	 * Sets selectedCount directly to the list size or 0 instead of counting, then redraws.
	 */
	private void selectAll(boolean select) {
		for (int i  = 0; i < messages.size(); i++) {
			messages.get(i).selected = select;
		}

		if (select) {
			selectedCount = messages.size();
		} else {
			selectedCount = 0;
		}
		messageHandler.sendEmptyMessage(msgCodeSixteen);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * tid is the post id, ruid the comment id and cppid the optional parent comment id. replying
	 * stays true until code 6, 3001 or 3002 clears it.
	 */
	private void sendReply(final String content, final String tid, final String ruid, final String cppid) {
		new Thread() {
			public void run() {
				try {
					replying = true;
					String json = LifeContentHelper.getInstance().sendComment(context, content, tid, ruid, cppid, "");
					if (!TextUtils.isEmpty(json)) {
						JSONObject obj = new JSONObject(json);
						// Status 1000 counts as success; credits above 0 in data also trigger the
						// reward toast (code 11).
						if (obj.optInt("status") == 1000) {
							messageHandler.sendEmptyMessage(msgCodeSix);
							JSONObject jsonObject = obj.optJSONObject("data");
							if(jsonObject != null) {
								String taskName = jsonObject.optString("task_name");
								int creditNum = jsonObject.optInt("credits");
								if(creditNum > 0) {
									messageHandler.obtainMessage(msgCodeEleven,creditNum,creditNum,taskName).sendToTarget();
								}
							}
						} else {
							// The server status goes to code 3001 as msg.obj; a JSON parse failure
							// sends 3001 without it.
							messageHandler.obtainMessage(3001, (int) obj.optInt("status")).sendToTarget();
						}
					} else {
						messageHandler.sendEmptyMessage(3002);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					messageHandler.sendEmptyMessage(3001);
				}
			}
		}.start();
	}


	/**
	 * Built per row in getView; arg1 carries the position, but code 2 reads only the item.
	 */
	public class ReplyClickListener implements View.OnClickListener {
		private int position;
		private CommentItem item;

		public ReplyClickListener(int pos, CommentItem item) {
			this.position = pos;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			Message msg = new Message();
			msg.arg1 = position;
			msg.obj = item;
			msg.what = msgCodeTwo;
			messageHandler.sendMessage(msg);
			reportClickStat(item, "reply");
		}
	}

	/**
	 * Holds the row's adapter position, which is also its index in messages; confirming sends code
	 * 5 with it.
	 */
	public class DeleteLongClickListener implements View.OnLongClickListener {
		private int position;

		public DeleteLongClickListener(int pos) {
			this.position = pos;
		}

		@Override
		public boolean onLongClick(View v) {
			// Returning false while a reply is in flight or in edit mode leaves the long press
			// unhandled and shows no dialog.
			if (replying || editMode) {
				return false;
			}

			if (confirmDialog == null) {
				confirmDialog = new NoticeDialog(context);
				confirmDialog.setNegativeButton(getResources().getString(R.string.btn_cancel), null);
			}
			confirmDialog.setTitleText(getResources().getString(R.string.btn_delete));
			confirmDialog.setMessageText(getResources().getString(R.string.life_msgdel_dialog1));
			confirmDialog.setPositiveButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					messageHandler.obtainMessage(msgCodeFive, position).sendToTarget();
				}
			});
			confirmDialog.show();
			return true;
		}
	}

	public class ItemClickListener implements View.OnClickListener {
		private CommentItem item;

		public ItemClickListener(CommentItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// Outside edit mode a tap marks the row read and opens a screen chosen by the row's
			// fields; in edit mode it only toggles selection.
			if (!editMode) {
				if (item.readStatus == 1) {
					messageHandler.obtainMessage(msgCodeThirteen, item).sendToTarget();
				}
				Intent intent = new Intent();
				// sourceType 2: category 3 opens login when no user uid is stored, otherwise the
				// user info screen, and category 4 opens weather; other categories start nothing.
				if (item.sourceType == 2) {
					if (item.category == 3) {
						if (TextUtils.isEmpty(AccountPreferences.getInstance(context).getUserUid())) {
							intent.setClass(context, RegistAndLoginActivity.class);
							intent.putExtra("isFromSignNotice", true);
						} else {
							intent = new Intent(context, UserInfoCenterActivity.class);
						}
						startActivity(intent);
					} else if (item.category == 4) {
						intent.setClass(context, WeatherMainActivity.class);
						intent.putExtra("isFromHome", true);
						intent.putExtra("isFromMsgCenterOrNotification", true);
						startActivity(intent);
					}
				} else {
					// Messages other than type 8 open the post detail, or the public notice detail
					// when noticeId is positive.
					if (item.msgType != 8) {
						if(item.noticeId<=0){
							intent.setClass(context, LifeDetailsActivity.class);
							intent.putExtra("md", 8);
							intent.putExtra("tid", "" + item.postId);
							startActivity(intent);
						}
						else{
							intent.setClass(context, PublicNoticeDetailActivity.class);
							intent.putExtra("id", item.noticeId);
							startActivity(intent);
						}
					} else {
						// Type 8 is routed by actionType: empty uses the stored push data, "post"
						// and "personal" need a non-empty value, and "webview" applies only to
						// non-native URLs. Any other case starts nothing.
						if (TextUtils.isEmpty(item.actionType)) {
							PushIntentHelper.setIntentTarget(context, intent, item.pushData, "");
							startActivity(intent);
						} else if(TextUtils.equals(item.actionType, "post") && !TextUtils.isEmpty(item.actionValue)) {
							intent.setClass(context, LifeDetailsActivity.class);
							intent.putExtra("tid", item.actionValue);
							intent.putExtra("md", 8);
							intent.putExtra("ad_item_id", (int) item.serverId);
							startActivity(intent);
						} else if(TextUtils.equals(item.actionType, "personal") && !TextUtils.isEmpty(item.userKey)) {
							intent.setClass(context, LifeMyThreadActivity.class);
							intent.putExtra("userKey", item.userKey);
							startActivity(intent);
						} else if(TextUtils.equals(item.actionType, "webview") && !UiUtils.isNativeUrl(item.actionValue)) {
							intent.setClass(context, WebViewActivity.class);
							intent.putExtra("webUrl", item.actionValue);
							intent.putExtra("webTitle", item.title);
							intent.putExtra("md", 8);
							intent.putExtra("ad_item_id", (int) item.serverId);
							startActivity(intent);
						}
					}
				}
				reportClickStat(item, "click");
			} else {
				// Flips the selection and keeps selectedCount in step, for example 3 selected
				// becomes 4, and code 16 then updates the title.
				item.selected = !item.selected;
				if (item.selected) {
					selectedCount++;
				} else {
					selectedCount--;
				}
				messageHandler.sendEmptyMessage(msgCodeSixteen);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private class PullListener implements PullToRefreshRelativeLayout.OnRefreshListener {
		@Override
		public void onRefresh() {
			refreshing = true;
			requestMessages(false);
		}

		@Override
		public void onRelease() {

		}
	}

	/**
	 * setMessages stores the activity's own list reference, so changes to messages appear after
	 * notifyDataSetChanged.
	 */
	public class MessageAdapter extends BaseAdapter {
		private ArrayList<CommentItem> messages;

		public void setMessages(ArrayList<CommentItem> msgs) {
			this.messages = msgs;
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
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Positions past the list get −1, which matches neither branch in getView.
			if (messages.size() <= position) {
				return -1;
			}
			CommentItem item = messages.get(position);
			// Types 8 and 10 use OtherMessageItemView, which has no reply button; all other types
			// use LifeMessageItemView.
			if (item.msgType == 8 || item.msgType == 10) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each view object is stored as the row tag for reuse and later read in trackExposure
			// as a MessageItemBase.
			if (messages.size() > position) {
				CommentItem item = messages.get(position);
				if (getItemViewType(position) == 1) {
					LifeMessageItemView itemView;
					if (convertView == null) {
						itemView = new LifeMessageItemView(context);
						convertView = itemView.getRootView();
						convertView.setTag(itemView);
					} else {
						itemView = (LifeMessageItemView) convertView.getTag();
					}
					itemView.bind(item, editMode);
					itemView.setReplyClickListener(new ReplyClickListener(position, item));
					itemView.setItemClickListeners(new ItemClickListener(item), new DeleteLongClickListener(position));
				} else if (getItemViewType(position) == 0) {
					OtherMessageItemView itemView;
					if (convertView == null) {
						itemView = new OtherMessageItemView(context);
						convertView = itemView.getRootView();
						convertView.setTag(itemView);
					} else {
						itemView = (OtherMessageItemView) convertView.getTag();
					}
					itemView.bind(item, editMode);
					itemView.setItemClickListeners(new ItemClickListener(item), new DeleteLongClickListener(position));
				}
			}

			return convertView;
		}
	}

	/**
	 * switchLoading is stored in loading, which decides whether a tap on the empty view retries
	 * the fetch.
	 */
	private void showEmptyState(boolean switchLoading, String text) {
		loading = switchLoading;
		// The empty view shows only when both the in-memory list and the database hold no
		// messages; otherwise it is hidden.
		if (messages.size() <= 0 && messageDb.countMessages() <= 0) {
			noDataLayout.setVisibility(View.VISIBLE);
			noDataText.setText(text);
			editButton.setVisibility(View.GONE);
		} else {
			noDataLayout.setVisibility(View.GONE);
		}
		if (adapter == null) {
			adapter = new MessageAdapter();
			adapter.setMessages(messages);
			listView.setAdapter(adapter);
		} else {
			adapter.setMessages(messages);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads one database page on a new thread and reports to the handler: code 3 with rows, code 4
	 * when page 1 is empty after the first load, or code 8 when a later page is empty.
	 */
	private void loadLocalMessages() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// When skinHelper flags it, every stored row is read and written back once,
				// category 8 through updateMessageRecord with its subject id and the others
				// through saveMessageRecord.
				if (skinHelper.isNeedUpdateMessageData()) {
					skinHelper.setNeedUpdateMessageData(false);
					ArrayList<CommentItem> localMessages = new ArrayList<CommentItem>();
					Cursor oldCursor = messageDb.queryMessages();
					if (oldCursor != null) {
						while (oldCursor.moveToNext()) {
							CommentItem item = new CommentItem();
							// Column order: 0 local id, 1 server id stored as text, 2 category, 3
							// time, 4 read status, 5 JSON body.
							item.id = oldCursor.getInt(0);
							item.serverId = Long.parseLong(oldCursor.getString(1));
							item.category = oldCursor.getInt(2);
							item.time = oldCursor.getLong(3);
							item.readStatus = oldCursor.getInt(4);
							item.fromJson(oldCursor.getString(5));
							localMessages.add(item);
						}
						oldCursor.close();
						for (CommentItem item : localMessages) {
							if (item.category == 8) {
								messageDb.updateMessageRecord(item.serverId, item.category, item.time, item.readStatus, item.toJson(), item.msgType, item.actionType, "" + item.subjectId);
							} else {
								messageDb.saveMessageRecord(item.serverId, item.category, item.time, item.readStatus, item.toJson(), item.msgType, item.actionType, "");
							}
						}
					}
				}
				if (page == 1) deleteOffset = 0;
				Cursor cursor = messageDb.queryMessagePage(page, deleteOffset);
				try {
					ArrayList<CommentItem> tempData = new ArrayList<>();
					if (cursor != null && cursor.moveToFirst()) {
						hasCache = true;
						int rowCount = 0;
						do {
							CommentItem item = new CommentItem();
							item.id = cursor.getInt(0);
							item.serverId = Long.parseLong(cursor.getString(1));
							item.category = cursor.getInt(2);
							item.time = cursor.getLong(3);
							item.readStatus = cursor.getInt(4);
							item.fromJson(cursor.getString(5));
							item.timeText = UiUtils.formatTime(item.time);
							rowCount++;

							// Rows with category above 7 are counted in rowCount but not shown.
							if (item.category > 7) {// 屏蔽掉其他类型的消息
								continue;
							}
							tempData.add(item);
						} while (cursor.moveToNext());
						messageHandler.obtainMessage(msgCodeThree, rowCount, 0, tempData).sendToTarget();
					} else {// 没有数据了
						hasMore = false;
						if (page == 1) {// 第一页就没有数据
							hasCache = false;
							// The first empty page 1 sends nothing, since init's server request
							// follows; any later empty page 1 sends code 4.
							if (firstLoad) {// 第一次加载，会尝试请求数据
								firstLoad = false;
							} else {
								messageHandler.sendEmptyMessage(msgCodeFour);
							}
						} else {// 没有更多数据了
							messageHandler.sendEmptyMessage(msgCodeEight);
						}
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}).start();
	}

	private boolean needRefresh = false;

	/**
	 * Fetches everything newer than the stored stop time, batch by batch, on the executor.
	 * isBroadcast marks calls from the feedback receiver, which alone decide the red-dot events.
	 */
	private void requestMessages(final boolean isBroadcast) {
		if (executor.isShutdown()) return;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!UiUtils.isNetworkAvailable(LifeMessageActivity.this)) {
					messageHandler.sendEmptyMessage(msgCodeNine);
				} else {
					// With no cached page 1 there is nothing to look at, so the full-screen
					// loading view is shown.
					if (!hasCache) {
						messageHandler.sendEmptyMessage(msgCodeTen);
					}
					if (noteHelper == null) {
						noteHelper = NotebookDataFetcher.getInstance();
					}
					String sessionKey = skinHelper.getLastGetMsgStopTime();
					ArrayList<CommentItem> mess = noteHelper.fetchMessages(LifeMessageActivity.this, sessionKey);
					if (mess != null) {
						if (mess.size() > 0) {
							// The newest time in the batch becomes the stop time stored for the
							// next sessionKey.
							long maxTime = 0;
							for (int i = 0; i < mess.size(); i++) {
								if (maxTime < mess.get(i).time) {
									maxTime = mess.get(i).time;
								}
							}
							skinHelper.setLastGetMsgStopTime(String.valueOf(maxTime));
						}
						pendingMessages.addAll(mess);
						// A batch of 30 or more queues another fetch with the new stop time.
						// Example: batches of 30 then 12 store all 42 rows only after the second.
						if (mess.size() >= 30) {
							requestMessages(isBroadcast);// 加载所有数据
						} else {// 解析完成
							if (pendingMessages.size() > 0) {
								int len = pendingMessages.size();
								boolean needFocusPoint = false, needCommentPoint = false;
								for (int i = 0; i < len; i++) {
									CommentItem item = pendingMessages.get(i);
									String subjectId = "";
									// Only category 8 carries a subject id, and a 0 id is stored
									// as empty.
									if (item.category == 8) {
										if (item.subjectId == 0) {
											subjectId = "";
										} else {
											subjectId = "" + item.subjectId;
										}
									}
									messageDb.insertMessageRecord("" + item.serverId, item.category, item.time, item.readStatus, item.toJson(), item.msgType, item.actionType, subjectId);
									if (isBroadcast) {
										// msgType 1 or 6 calls for the focus dot; msgType 2, or 8
										// with a "personal" action, calls for the comment dot.
										needFocusPoint = needFocusPoint || item.msgType == 1 || item.msgType == 6;
										needCommentPoint = needCommentPoint || (item.msgType == 2) || (item.msgType == 8 && TextUtils.equals(item.actionType, "personal"));
									}
								}
								pendingMessages.clear();
								// Code 7 goes out before the events, so the reload from page 1 is
								// queued first.
								messageHandler.sendEmptyMessage(msgCodeSeven);// 重载数据
								// Both dots post TYPE_UNREAD_BOTH, one dot posts its own type, and
								// neither posts nothing.
								if (needFocusPoint) {
									if (needCommentPoint) {
										EventBus.getDefault().post(new MessageRefreshEvent(MessageRefreshEvent.TYPE_UNREAD_BOTH));
									} else {
										EventBus.getDefault().post(new MessageRefreshEvent(MessageRefreshEvent.TYPE_UNREAD_FOCUS));
									}
								} else if (needCommentPoint) {
									EventBus.getDefault().post(new MessageRefreshEvent(MessageRefreshEvent.TYPE_UNREAD_COMMENT));
								}
							} else {
								messageHandler.sendEmptyMessage(msgCodeSeventeen);// 没有解析出数据
							}
						}
					} else {
						// A null result means the fetch failed; an empty list instead ends with
						// code 17.
						messageHandler.sendEmptyMessage(1003);
					}
				}
			}
		});


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed in both cases: edit mode is left, or the screen closes as the back
		// button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (editMode) {
				toggleEditMode();
			} else {
				if (appManager.getTopActivityIndex() > 0) {
					close();
				} else {
					startActivity(new Intent(this, MainActivity.class));
					close();
				}
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private BroadcastReceiver feedbackReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			requestMessages(true);
		}
	};

	@Override
	protected void onDestroy() {
		UiUtils.hideKeyboard(replyEdit);
		// Posts a ThreadsChangedEvent on the same event bus before this activity unregisters from it.
		EventBus.getDefault().post(new ThreadsChangedEvent());
		unregisterReceiver(feedbackReceiver);
		EventBus.getDefault().unregister(this);
		// After shutdown, requestMessages and refreshRedDots return at once instead of queueing
		// work.
		executor.shutdown();
		super.onDestroy();
	}

	/**
	 * Called by EventBus for MessageRefreshEvent; only the list-refresh type is kept, and it takes
	 * effect on the next onResume.
	 */
	public void onEvent(MessageRefreshEvent msgEvent) {
		if(msgEvent.type == MessageRefreshEvent.TYPE_REFRESH_LIST) {
			needRefresh = true;
		}
	}

	private Animation showAnimation, hideAnimation;

	/**
	 * Grows the view from 0 to 44 dp + 1 px over 300 ms; at half time the height is half the
	 * target. The animation is built once and keeps the view and height from the first call.
	 */
	private void expandView(final View view) {
		final int targtetHeight = UiUtils.dipToPx(context, 44) + 1;
		if (showAnimation == null) {
			showAnimation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					if (interpolatedTime == 0) {
						view.getLayoutParams().height = 0;
						view.setVisibility(View.VISIBLE);
						view.requestLayout();
					} else {
						view.getLayoutParams().height = (int) (targtetHeight * interpolatedTime);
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
	 * Shrinks from 44 dp + 1 px to 0 over 300 ms and hides the view at the end; like expandView,
	 * it keeps the view from its first call.
	 */
	private void collapseView(final View view) {
		final int initialHeight = UiUtils.dipToPx(context, 44) + 1;
		if (hideAnimation == null) {
			hideAnimation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					if (interpolatedTime == 1) {
						view.setVisibility(View.GONE);
					} else {
						view.getLayoutParams().height = (int) (initialHeight - initialHeight * interpolatedTime);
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
	 * Leaving edit mode calls selectAll(false) first, then resets the count and title. Either way
	 * rows are redrawn so they show or hide their selection state.
	 */
	private void toggleEditMode() {
		editMode = !editMode;
		if (editMode) {
			UiUtils.hideKeyboard(replyEdit);
			expandView(editContent);
			// The extra 44 dp at the list's end matches the 44 dp that the edit bar takes from the
			// visible area in trackVisibleAds.
			headerSpacer.setHeight(UiUtils.dipToPx(context, 44));
			editButton.setText(context.getString(R.string.finish));
		} else {
			selectAll(false);
			collapseView(editContent);
			headerSpacer.setHeight(0);
			editButton.setText(context.getString(R.string.btn_edit));
			selectedCount = 0;
			titleText.setText(getString(R.string.life_msg_title));
		}
		if (adapter != null) {
			adapter.setMessages(messages);
			adapter.notifyDataSetChanged();
		}
		messageHandler.sendEmptyMessage(msgCodeSixteen);
	}

	private void trackVisibleAds(){
		try {
			// The visible band starts below the status bar plus 48 dp and ends at the screen
			// bottom, less 44 dp while the edit bar shows.
			int topVisible = UiUtils.getStatusBarHeight(context) + UiUtils.dipToPx(context, 48);
			int bottomVisible = editMode ? AppPaths.screenHeight - UiUtils.dipToPx(context, 44) : AppPaths.screenHeight;
			ExposureUtils.reportExposure(listView, topVisible, bottomVisible);
			trackExposure(listView, topVisible, bottomVisible);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void reportClickStat(CommentItem item, String action) {
		if (item != null) {
			if (TextUtils.equals(action, "reply")) {
				StatisticsHelper.trackMessage(context, "lifeCircle", action);
			} else if (item.sourceType == 2) {
				if (item.category == 3) {
					if (TextUtils.isEmpty(AccountPreferences.getInstance(context).getUserUid())) {
						StatisticsHelper.trackMessage(context, "login", action);
					} else {
						StatisticsHelper.trackMessage(context, "unsync", action);
					}
				} else if (item.category == 4) {
					StatisticsHelper.trackMessage(context, "weather", action);
				}
			} else if (item.msgType != 8) {
				StatisticsHelper.trackMessage(context, "lifeCircle", action);
			} else {
				StatisticsHelper.trackMessage(context, "promote", action);
			}
		}
	}

	private void trackExposure(ViewGroup container, int visibleTop, int visibleBottom) {
		if (container != null) {
			try {
				int totalCount = container.getChildCount();
				View child;
				for (int i = 0; i < totalCount; i++) {
					child = container.getChildAt(i);
					if (child.getVisibility() != View.VISIBLE) continue;
					// Only visible ViewGroup rows tagged with a MessageItemBase count, and a
					// "view" is reported only for ETADLayout rows inside the band that
					// shouldTrackNow lets through.
					if (child instanceof ViewGroup && child.getTag() != null && child.getTag() instanceof MessageItemBase) {
						CommentItem item = ((MessageItemBase) child.getTag()).getItem();
						if (child instanceof ETADLayout && ((ETADLayout) child).isInsideScreen(visibleTop, visibleBottom) && shouldTrackNow(item.id)) {
							reportClickStat(item, "view");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Hashtable<Integer, Long> clickTimes = new Hashtable<>();

	/**
	 * Allows one report per id every 10 s: for example true at 0 s, false at 4 s, true at 12 s,
	 * and each true restarts the wait.
	 */
	private boolean shouldTrackNow(int adId) {
		if (clickTimes.containsKey(adId)) {
			long savedTime = clickTimes.get(adId);
			if (System.currentTimeMillis() - savedTime > 10 * 1000) {
				clickTimes.put(adId, System.currentTimeMillis());
				return true;
			} else {
				return false;
			}
		} else {
			clickTimes.put(adId, System.currentTimeMillis());
			return true;
		}
	}

	@Override
	protected void onBeforeClose() {
		super.onBeforeClose();
		if (replyEdit != null) {
			UiUtils.hideKeyboard(replyEdit);
		}
	}

	private long latestCommentTime = 0;
	private long latestFocusTime = 0;

	/**
	 * Reads the newest stored time on the executor, then on the main thread shows each header dot
	 * only when that time is non-zero and later than the time skinHelper stored for that tab.
	 */
	private void refreshRedDots() {
		if (executor.isShutdown()) return;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				long commentTime = 0;
				Cursor commentCursor = messageDb.queryNewestMessage(1, 0);
				if (commentCursor != null && commentCursor.moveToFirst()) {
					commentTime = commentCursor.getLong(3);
				}
				if (commentCursor != null) {
					commentCursor.close();
				}
				long focusTime = 0;
				Cursor focusCursor = messageDb.queryNewestMessage(1, 0);
				if (focusCursor != null && focusCursor.moveToFirst()) {
					focusTime = focusCursor.getLong(3);
				}
				if (focusCursor != null) {
					focusCursor.close();
				}
				// Both times are kept in fields so the main-thread runnable can read them after
				// the cursors are closed.
				latestCommentTime = commentTime;
				latestFocusTime = focusTime;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (latestCommentTime != 0) {
							if (skinHelper.getLatestMsgTime4CommentAndReply() < latestCommentTime) {
								commentPoint.setVisibility(View.VISIBLE);
							} else {
								commentPoint.setVisibility(View.GONE);
							}
						} else {
							commentPoint.setVisibility(View.GONE);
						}
						if (latestFocusTime != 0) {
							if (skinHelper.getLatestMsgTime4FocusAndPraise() < latestFocusTime) {
								focusPoint.setVisibility(View.VISIBLE);
							} else {
								focusPoint.setVisibility(View.GONE);
							}
						} else {
							focusPoint.setVisibility(View.GONE);
						}
					}
				});
			}
		});
	}

}
