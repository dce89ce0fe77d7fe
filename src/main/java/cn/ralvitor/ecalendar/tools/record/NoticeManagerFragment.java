/*
 * Shows a page of seven notice categories with counts, a banner header, a search bar and
 * pull-to-refresh that starts an account sync. initView builds the views and the shared NoticeItem
 * list, and it must run before loadData and the listeners, which use the managers, items and
 * adapter it creates. loadData rebuilds the banner and runs seven count queries on a background
 * pool. Each query result is written into one NoticeItem, and a redraw is scheduled through
 * UpdateHandler. onResume, onPause and onHiddenChanged send enter and exit reports, and the
 * pageEntered/pageExited flags let the once-per-visit work run only once per visit.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.NoticeItem;
import cn.ralvitor.ecalendar.bean.ExtraInfoBean;
import cn.ralvitor.ecalendar.event.ReminderItem;
import cn.ralvitor.ecalendar.event.HolidaysUpdatedEvent;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.LazyLoadFragment;
import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.search.SearchBarView;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.pubnotice.LoginPromptDialog;
import cn.ralvitor.ecalendar.tools.pubnotice.main.PublicNoticeMainActivity;
import cn.psea.sdk.PeacockManager;
import com.analytics.agent.AnalyticsTracker;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeManagerFragment extends LazyLoadFragment implements View.OnClickListener {

	/**
	 * Inflated once in initView and kept, so the same view is handed back every time onCreateView
	 * is called.
	 */
	private View rootView;
	protected ApplicationManager appManager = null;

	private TextView titleView;
	private RelativeLayout topBar;

	private ETBaseListView listView;

	private NoticeManagerAdapter noticeAdapter;
	private LoginPromptDialog publicNoticeDialog;
	/**
	 * Account seen at the last enter; reportEnter compares it with the current account to decide
	 * whether to start a sync.
	 */
	private String lastAccountId = "";
	/**
	 * pageExited and pageEntered flip together, so repeated enter calls without an exit in between
	 * skip the once-per-visit work.
	 */
	private boolean pageExited = false;
	private boolean pageEntered = false;
	/**
	 * Mirrors the last onHiddenChanged value, so onResume and onPause do not report while the
	 * fragment is hidden.
	 */
	private boolean hidden = false;

	private SearchBarView searchBar;
	private PullToRefreshRelativeLayout refreshLayout;
	/**
	 * Kept as fields so the count callbacks can update these objects in place; the adapter shows
	 * the same objects through noticeItems.
	 */
	private NoticeItem publicNoticeItem, recordItem, calendarItem, birthdayItem, alarmItem, scheduleItem, festivalItem;
	private RecordManager noticeManager;
	private ArrayList<NoticeItem> noticeItems = new ArrayList<>();
	private NoticeBannerView headerHelper;
	private UpdateHandler updateHandler = new UpdateHandler();
	/**
	 * The only message code UpdateHandler handles; being a final constant lets it serve as a
	 * switch case label.
	 */
	private final int updateMessage = 7;

	/**
	 * The flag travels in the fragment arguments under the key "isSelect", so it is kept when the
	 * fragment is recreated.
	 */
	public static NoticeManagerFragment newInstance(boolean isSelect) {
		NoticeManagerFragment fragment = new NoticeManagerFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isSelect", isSelect);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view can have only one parent, so the cached view is detached from its old container
		// before it is returned again; before initView has run, no view is returned.
		if (rootView != null) {
			if (rootView.getParent() != null) {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				parent.removeView(rootView);
			}
			return rootView;
		}
		return null;
	}

	@Override
	public void onDestroy() {
		// Unregisters the search bar before the base teardown; the null check covers a fragment
		// whose views were never built.
		if (searchBar != null)
			searchBar.unregister();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment still goes through resume and pause, so enter and exit are reported
		// only while it is shown.
		if (!hidden) {
			reportEnter();
		}
	}

	@Override
	public void onPause() {
		if (!hidden) {
			reportExit();
		}
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		// Hiding and showing among sibling fragments counts as leaving and entering the page.
		if (this.hidden) {
			reportExit();
		} else {
			reportEnter();
		}
	}

	/**
	 * Sends the exit access event, resets the visit flags, stops the banner, ends the analytics
	 * page and clears the selected state.
	 */
	private void reportExit() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("path", "cn.ralvitor.ecalendar.tools.record.NoticeManagerFragment");
			jo.put("action", "exit");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UiUtils.log("peacock---->args:" + jo);
		PeacockManager.getInstance(getActivity(), AppPaths.EXIT_PAGE_DIR).onEvent(getActivity(), "act-access", jo);
		// Clearing pageEntered lets the next reportEnter repeat its once-per-visit work.
		if (!pageExited) {
			pageExited = true;
			pageEntered = false;
		}
		if (headerHelper != null) {
			headerHelper.stopBanner();
		}
		AnalyticsTracker.onPageEnd("main.recordView");
		setSelectedState(false);
	}

	/**
	 * Sends the enter access event every time, but page_view logging, the account check and
	 * starting the banner happen only once until reportExit runs.
	 */
	private void reportEnter() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("path", "cn.ralvitor.ecalendar.tools.record.NoticeManagerFragment");
			jo.put("action", "enter");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UiUtils.log("peacock---->args:" + jo);
		PeacockManager.getInstance(getActivity(), AppPaths.EXIT_PAGE_DIR).onEvent(getActivity(), "act-access", jo);
		// For example, onResume followed by onHiddenChanged(false) with no exit between them logs
		// a single page_view.
		if (!pageEntered) {
			PeacockEventLogger.logEvent("page_view", -1, 22, 0, "", "");
			pageExited = false;
			pageEntered = true;
			// A sync starts only if the account changed and is non-empty and a callback is set;
			// lastAccountId is updated even when the account became empty, so a logout is not
			// checked again on the next enter.
			if (!lastAccountId.equals(SyncSettings.getInstance(getActivity()).getAccount())) {
				if (!TextUtils.isEmpty(SyncSettings.getInstance(getActivity()).getAccount()) && mainCallback != null) {
					mainCallback.startSync();
				}
				lastAccountId = SyncSettings.getInstance(getActivity()).getAccount();
			}
			if (headerHelper != null) {
				headerHelper.startBanner();
			}
		}
		AnalyticsTracker.onPageStart("main.recordView");
		setSelectedState(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Set by setActivityCallback and possibly null; every use below checks for null first.
	 */
	private MainActivity.ActivityCallback mainCallback;

	@Override
	public void setActivityCallback(MainActivity.ActivityCallback callback) {
		mainCallback = callback;
	}

	// Event types this page reacts to
	@Override
	public boolean filterEvent(ReminderItem item) {
		// Accepts the same types that handleEvent reloads for (0, 1, 2, 3, 5, 6, 8, 9), so the two
		// lists must be changed together.
		return item.type == 0 || item.type == 1 || item.type == 3 || item.type == 8 || item.type == 9
				|| item.type == 5 || item.type == 6 || item.type == 2;
	}

	@Override
	public void initView() {
		this.appManager = ApplicationManager.getInstance();
		// Inflated with no parent; onCreateView attaches it later.
		this.rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_notice_manager, null);

		titleView = (TextView) rootView.findViewById(R.id.tv_title);

		noticeManager = RecordManager.getInstance();
		lastAccountId = SyncSettings.getInstance(getActivity()).getAccount();

		refreshLayout = (PullToRefreshRelativeLayout) rootView.findViewById(R.id.refresh_rl);
		refreshLayout.setHeaderLabels(getResources().getString(R.string.refresh_release_syn), getResources()
				.getString(R.string.refresh_pull_syn), getResources().getString(R.string.refresh_syning));
		refreshLayout.setTextColorType(0);
		refreshLayout.setOnRefreshListener(refreshListener);

		RelativeLayout rl1 = (RelativeLayout) rootView.findViewById(R.id.rl_1);
		int statusBarHeight = 0;
		// Below SDK 19 the top margin stays 0.
		if (Build.VERSION.SDK_INT >= 19) {
			statusBarHeight = UiUtils.getStatusBarHeight(getActivity());
		}
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) rl1.getLayoutParams();
		params1.topMargin = statusBarHeight;
		params1.height = 0;
		topBar = (RelativeLayout) rootView.findViewById(R.id.ll_record_topbar);
		// Setting a click listener, even a null one, makes the bar clickable, so taps on it are
		// consumed and do not reach views beneath it.
		topBar.setOnClickListener(null);
		searchBar = (SearchBarView) rootView.findViewById(R.id.search_bar_view);
		searchBar.init(getActivity(), 1);
		searchBar.setSearchBarCallBack(searchListener);

		listView = (ETBaseListView) rootView.findViewById(R.id.lv_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions include the two header views, so the adapter index is the
				// position minus the header count; taps on headers or the footer fall outside that
				// range and are ignored. Example: with 2 headers, position 2 maps to index 0, the
				// public notice item.
				int headerCount = listView.getHeaderViewsCount();
				if (position - headerCount < 0 || position - headerCount >= noticeAdapter.getItems().size()) {
					return;
				}
				NoticeItem item = (NoticeItem) noticeAdapter.getItems().get(position - headerCount);
				// The item with id 6 opens the public notice screen and clears its new-content
				// mark, redrawing only when the mark was set; every other id opens
				// UGCDataListActivity with the id passed as intent_pos.
				if (item.id == 6) {
					startActivity(new Intent(getActivity(), PublicNoticeMainActivity.class));
					if (item.hasNew) {
						item.hasNew = false;
						noticeAdapter.notifyDataSetChanged();
					}
				} else {
					Intent intent = new Intent(getActivity(), UGCDataListActivity.class);
					intent.putExtra("intent_pos", item.id);
					startActivity(intent);
				}
				// The position string is the 1-based row among the items; for example, position 3
				// with 2 headers gives "-1.2.2".
				switch (item.id) {
				case 0:
					PeacockEventLogger.logEvent("click", -1205, 22, 0, "-1.2." + (position - headerCount + 1), "");
					break;
				case 1:
					PeacockEventLogger.logEvent("click", -1202, 22, 0, "-1.2." + (position - headerCount + 1), "");
					break;
				case 2:
					PeacockEventLogger.logEvent("click", -1201, 22, 0, "-1.2." + (position - headerCount + 1), "");
					break;
				case 3:
					PeacockEventLogger.logEvent("click", -1206, 22, 0, "-1.2." + (position - headerCount + 1), "");
					break;
				case 4:
					PeacockEventLogger.logEvent("click", -1204, 22, 0, "-1.2." + (position - headerCount + 1), "");
					break;
				case 5:
					PeacockEventLogger.logEvent("click", -1203, 22, 0, "-1.2." + (position - headerCount + 1), "");
					break;
				case 6:
					PeacockEventLogger.logEvent("click", -1209, 22, 0, "-1.2." + (position - headerCount + 1), "");
					break;
				default:
					break;
				}
			}
		});

		listView.setOnUpDownScrollListener(new ETBaseListView.OnUpDownScrollListener() {
			@Override
			public void onUpDownScroll(int status) {
				JSONObject jo = new JSONObject();
				try {
					jo.put("path", "cn.ralvitor.ecalendar.tools.record.NoticeManagerFragment");
					// Scroll status 0 is reported as orient 4, and any other status as 3.
					jo.put("orient", status == 0 ? 4 : 3);
					jo.put("components", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				UiUtils.log("peacock---->args:" + jo);
				PeacockManager.getInstance(getActivity(), AppPaths.EXIT_PAGE_DIR).onEvent(getActivity(), "scr-swipe",
						jo);
			}
		});
		// A 1px header goes in first, so the banner becomes the second header; both are counted by
		// getHeaderViewsCount.
		TextView tempHeader = new TextView(getActivity());
		tempHeader.setHeight(1);
		listView.addHeaderView(tempHeader);
		refreshLayout.setListView(listView);
		// The banner helper is created and added as a header only once, even if this code runs
		// again.
		if (headerHelper == null) {
			headerHelper = new NoticeBannerView(getActivity());
			headerHelper.bindTo(null, listView);
			listView.addHeaderView(headerHelper.getBannerView());
		}

		// The footer is a blank 49dp spacer whose clicks go to this fragment's onClick, which does
		// nothing.
		addFooterView(ApplicationManager.appContext, listView, this);
		refreshHeader();

		// Items must exist before the adapter is built, because the adapter is given this same
		// list.
		initNoticeItems();
		noticeAdapter = new NoticeManagerAdapter(ApplicationManager.appContext, noticeItems);
		listView.setAdapter(noticeAdapter);
	}

	/**
	 * Builds the banner list with the pinned record first, if there is one, then the RecordManager
	 * info items; when both are empty the banner is hidden.
	 */
	private void refreshHeader() {
		if (headerHelper != null) {
			if (noticeManager == null) {
				noticeManager = RecordManager.getInstance();
			}
			ArrayList<AdDex24Bean> dataList = new ArrayList<>();
			AdDex24Bean recordItem = buildRecordInfo();
			if (recordItem != null) {
				dataList.add(recordItem);
			}
			if (noticeManager.getInfo() != null && noticeManager.getInfo().items.size() > 0) {
				dataList.addAll(noticeManager.getInfo().items);
			}
			if (dataList.size() > 0) {
				headerHelper.setBannerVisible(true);
				headerHelper.setItems(dataList);
			} else {
				headerHelper.setBannerVisible(false);
			}
		}
	}

	@Override
	public void loadData() {
		// The banner is rebuilt here only when currentType equals 2; the counts are queried in
		// every case.
		if (currentType == 2) {
			refreshHeader();
		}

		// The executor is initialized before it is used. Each query reports through syncListener,
		// and the redraw goes through updateHandler, so notifyDataSetChanged runs on the handler's
		// thread rather than the pool thread.
		appManager.initCachedExecutor();
		appManager.cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				noticeManager.queryNoteCount(syncListener);
				noticeManager.queryTaskCount(syncListener);
				noticeManager.queryExpiredCount(syncListener);
				noticeManager.queryEventCount(syncListener);
				noticeManager.queryFavoriteCount(syncListener);
				noticeManager.queryBirthdayCount(syncListener);
				noticeManager.queryFinishedCount(syncListener);
			}
		});
	}

	@Override
	public void handleEvent(ReminderItem item) {
		// These are the same types that filterEvent accepts; other types are ignored.
		switch (item.type) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 5:
		case 6:
		case 8:
		case 9:
			loadData();
			break;
		default:
			break;
		}
	}

	public void onEvent(HolidaysUpdatedEvent event) {
		if (event != null) {
			// While the page is not selected, the reload is deferred by setting pendingRefresh
			// instead of loading now.
			if (selected) {
				pendingRefresh = false;
				loadData();
			} else {
				pendingRefresh = true;
			}
		}
	}

	public void onEvent(ActionListChangedEvent event) {
		// Changes to the action list only affect the banner, so the counts are not queried again.
		refreshHeader();
	}

	/**
	 * Display order is public notice, 记事, 日程, 待办事项, 闹钟, 生日-纪念日-倒数日, 节日与节气, which differs from the
	 * order in which the fields are created.
	 */
	private void initNoticeItems() {
		publicNoticeItem = new NoticeItem(getActivity().getString(R.string.public_notice), "",
				R.drawable.skin_ico_remind_public_remind, 6, -1, true,
				"skin_ico_remind_public_remind.png");
		recordItem = new NoticeItem("记事", "", R.drawable.skin_ico_remind_record, 2, 0, true,
				"skin_ico_remind_record.png");
		calendarItem = new NoticeItem("日程", "", R.drawable.skin_ico_remind_calendar, 1, 1, false,
				"skin_ico_remind_calendar.png");
		birthdayItem = new NoticeItem("生日-纪念日-倒数日", "", R.drawable.skin_ico_remind_birthday, 5, 2,
				false, "skin_ico_remind_birthday.png");
		alarmItem = new NoticeItem("闹钟", "", R.drawable.skin_ico_remind_alarm, 4, 3, true,
				"skin_ico_remind_alarm.png");
		scheduleItem = new NoticeItem("待办事项", "", R.drawable.skin_ico_remind_schedule, 0, 4, false,
				"skin_ico_remind_schedule.png");
		festivalItem = new NoticeItem("节日与节气", "", R.drawable.skin_ico_remind_festival, 3, -1, false,
				"skin_ico_remind_festival.png");

		// Clearing first means a second call replaces the entries instead of adding duplicates.
		noticeItems.clear();
		noticeItems.add(publicNoticeItem);
		noticeItems.add(recordItem);
		noticeItems.add(calendarItem);
		noticeItems.add(scheduleItem);
		noticeItems.add(alarmItem);
		noticeItems.add(birthdayItem);
		noticeItems.add(festivalItem);

		updateTitle();
	}

	private void updateTitle() {
		UiUtils.applyTitleTheme(titleView, getContext());
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns true only when an open search was closed; otherwise the caller handles the back
	 * press.
	 */
	public boolean handleBackPressed() {
		boolean hasHandled = false;
		if (searchBar != null && searchBar.getIsNeedQuitSearch()) {
			searchBar.exitSearch();
			hasHandled = true;
		}
		return hasHandled;
	}

	public void stopRefreshing(boolean delay) {
		// Collapses only while a refresh is showing; the delay argument does not change this.
		if (refreshLayout.isRefreshing()) {
			refreshLayout.collapse();
		}
	}

	/**
	 * With no account, the header collapses and a login prompt is shown; the dialog is built once
	 * and reused. With an account, the main activity's sync starts; with no callback set, the
	 * header simply collapses. Every pull logs a refresh access event.
	 */
	private PullToRefreshRelativeLayout.OnRefreshListener refreshListener = new PullToRefreshRelativeLayout.OnRefreshListener() {
		@Override
		public void onRelease() {
		}

		@Override
		public void onRefresh() {
			if (TextUtils.isEmpty(SyncSettings.getInstance(getActivity().getApplicationContext()).getAccount())) {
				refreshLayout.collapse();
				if (publicNoticeDialog == null) {
					publicNoticeDialog = new LoginPromptDialog(getActivity());
					publicNoticeDialog.setConfirmListener(new LoginPromptDialog.ConfirmCallback() {
						@Override
						public void onConfirm() {
							StatisticsHelper.trackAccount(getActivity(), "login", "fromSyncLoginClick");
							// Checks the account again, because the user may have logged in while
							// the dialog was open.
							if (TextUtils.isEmpty(SyncSettings.getInstance(getActivity()).getAccount())) {
								startActivity(new Intent(getActivity(), RegistAndLoginActivity.class));
							}
						}
					});
					publicNoticeDialog.setCancelListener(new LoginPromptDialog.CancelCallback() {
						@Override
						public void onCancel() {
							StatisticsHelper.trackAccount(getActivity(), "login", "fromSyncCancelClick");
						}
					});
				}
				publicNoticeDialog.setContentType(0);
				publicNoticeDialog.show();
			} else if (mainCallback != null) {
				mainCallback.startSync();
			} else {
				refreshLayout.collapse();
			}
			JSONObject jo = new JSONObject();
			try {
				jo.put("path", "cn.ralvitor.ecalendar.tools.record.NoticeManagerFragment");
				jo.put("action", "refresh");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UiUtils.log("peacock---->args:" + jo);
			PeacockManager.getInstance(getActivity(), AppPaths.EXIT_PAGE_DIR)
					.onEvent(getActivity(), "act-access", jo);
		}
	};

	private SearchBarView.SearchBarCallback searchListener = new SearchBarView.SearchBarCallback() {
		@Override
		public void onSearchOpened() {
			// The top bar is hidden and pulling is disabled while searching; onClear undoes both.
			topBar.setVisibility(View.INVISIBLE);
			refreshLayout.setIsCanPullToRefresh(false);
			StatisticsHelper.trackEvents(ApplicationManager.appContext, "search", "iconClick");
			PeacockEventLogger.logEvent("click", -1101, 22, 0, "", "");
		}

		@Override
		public void onClear() {
			topBar.setVisibility(View.VISIBLE);
			refreshLayout.setIsCanPullToRefresh(true);
		}

		@Override
		public void onAddClicked() {
			// Nothing is logged or opened when no activity callback is set.
			if (mainCallback != null) {
				PeacockEventLogger.logEvent("click", -1102, 22, 0, "-1", "");
				mainCallback.onAddClick();
			}
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * The spacer is wrapped in a LinearLayout, and the layout is what gets added to the list as
	 * the footer and receives the click listener.
	 */
	private View addFooterView(Context context, ListView listView, View.OnClickListener listener) {
		LinearLayout layout = new LinearLayout(ApplicationManager.appContext);
		TextView view = new TextView(context);
		view.setHeight(UiUtils.dipToPx(context, 49f));
		layout.addView(view);
		listView.addFooterView(layout);
		layout.setOnClickListener(listener);
		return view;
	}

	/**
	 * Writes each count and its display text into one item: notes to recordItem, tasks to
	 * calendarItem, expired to birthdayItem, events to festivalItem, birthday to scheduleItem,
	 * favorite to alarmItem and finished to publicNoticeItem. Each callback cancels any pending
	 * redraw and posts a new one 500 ms later, so results arriving at 0, 100 and 200 ms give one
	 * redraw at 700 ms.
	 */
	private RecordCountListener syncListener = new RecordCountListener() {
		@Override
		public void onNoteCount(int unreadCount, String unreadDisplay) {
			// The items exist only after initNoticeItems, so a result arriving earlier skips the
			// update but still schedules a redraw.
			if (recordItem != null) {
				recordItem.count = unreadCount;
				recordItem.countText = unreadDisplay;
			}
			updateHandler.removeMessages(updateMessage);
			updateHandler.sendEmptyMessageDelayed(updateMessage, 500L);
		}

		@Override
		public void onTaskCount(int unreadCount, String unreadDisplay) {
			if (calendarItem != null) {
				calendarItem.count = unreadCount;
				calendarItem.countText = unreadDisplay;
			}
			updateHandler.removeMessages(updateMessage);
			updateHandler.sendEmptyMessageDelayed(updateMessage, 500L);
		}

		@Override
		public void onExpiredCount(int unreadCount, String unreadDisplay) {
			if (birthdayItem != null) {
				birthdayItem.count = unreadCount;
				birthdayItem.countText = unreadDisplay;
			}
			updateHandler.removeMessages(updateMessage);
			updateHandler.sendEmptyMessageDelayed(updateMessage, 500L);
		}

		@Override
		public void onEventCount(int unreadCount, String unreadDisplay) {
			if (festivalItem != null) {
				festivalItem.count = unreadCount;
				festivalItem.countText = unreadDisplay;
			}
			updateHandler.removeMessages(updateMessage);
			updateHandler.sendEmptyMessageDelayed(updateMessage, 500L);
		}

		@Override
		public void onBirthdayCount(int unreadCount, String unreadDisplay) {
			if (scheduleItem != null) {
				scheduleItem.count = unreadCount;
				scheduleItem.countText = unreadDisplay;
			}
			updateHandler.removeMessages(updateMessage);
			updateHandler.sendEmptyMessageDelayed(updateMessage, 500L);
		}

		@Override
		public void onFavoriteCount(int unreadCount, String unreadDisplay) {
			if (alarmItem != null) {
				alarmItem.count = unreadCount;
				alarmItem.countText = unreadDisplay;
			}
			updateHandler.removeMessages(updateMessage);
			updateHandler.sendEmptyMessageDelayed(updateMessage, 500L);
		}

		@Override
		public void onFinishedCount(int unreadCount, String unreadDisplay) {
			if (publicNoticeItem != null) {
				publicNoticeItem.count = unreadCount;
				publicNoticeItem.countText = unreadDisplay;
			}
			updateHandler.removeMessages(updateMessage);
			updateHandler.sendEmptyMessageDelayed(updateMessage, 500l);
		}
	};

	/**
	 * Wraps the pinned record in a banner bean flagged isRecord; returns null when there is no
	 * pinned record, and the banner then leaves it out.
	 */
	private AdDex24Bean buildRecordInfo() {
		AdDex24Bean recordItem = null;
		ExtraInfoBean record = new PinnedRecordLoader().loadRecord(getActivity());
		if (record != null) {
			recordItem = new AdDex24Bean();
			recordItem.isRecord = true;
			recordItem.recordBean = record;
		}
		return recordItem;
	}

	/**
	 * Bound to the thread that constructs the fragment, so adapter redraws run there no matter
	 * which thread sent the message.
	 */
	class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case updateMessage:
				noticeAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	public void setAddButtonVisible(int visible) {
		// Ignored until initView has built the search bar.
		if (searchBar != null) {
			searchBar.setAddVisible(visible);
		}
	}

	/**
	 * Reapplies the title theme and search icon fonts and redraws the list immediately, without
	 * the 500 ms delay.
	 */
	public void refreshData() {
		updateTitle();
		updateHandler.sendEmptyMessage(updateMessage);
		if (searchBar != null) {
			searchBar.applyIconFonts();
		}
	}
}
