/*
 * A search bar view that, once init has been called with an activity and a mode, inflates its own
 * layout, debounces typed text through a handler and runs paged searches on worker threads. On
 * page 1, doSearch collects matching system calendar events, holidays for twelve months and
 * database records into tempResults. It then posts message 4, and the handler merges tempResults
 * into searchResults and refreshes the list, with message 2 for a first page and 3 for later ones.
 * Scrolling to the end loads the next page while hasMoreResults holds and the shared searching
 * flag is clear. Header buttons, result items, the web-search footer and the ad area are handled
 * here and reported through the callback and analytics. init registers with EventBus, and
 * unregister releases that registration.
 */
package cn.ralvitor.ecalendar.search;

import de.greenrobot.event.EventBus;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.event.ReminderItem;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.ExtraInfoBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.CalendarDataManager;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.RepeatCalc;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.manager.HolidayManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarItemActionHandler;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.MyListView;
import cn.ralvitor.ecalendar.tools.record.EventListAdapter;
import cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarEvent;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;
import cn.psea.sdk.PeacockManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchBarView extends LinearLayout implements OnClickListener {
	private LinearLayout searchTabLayout;
	private MyListView resultListView;
	private ETIconButtonTextView addButton, searchIconButton, backButton;
	public EditText searchInput;
	private TextView webSearchHint;
	private Activity activity;
	/**
	 * Holds the full latest text from afterTextChanged, so the scroll listener can search the next
	 * page with the current keyword.
	 */
	private StringBuffer keywordBuffer = new StringBuffer();
	/**
	 * Created with no looper argument, so it is bound to the thread that builds the view; worker
	 * threads reach the list and footer only through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// While a search runs, the same keyword is reposted 300 ms later instead of
				// starting a second search, so searches never overlap.
				if (searching) {
					Message m = obtainMessage(1);
					m.obj = msg.obj;
					handler.sendMessageDelayed(m, 300);
				} else {
					search(msg.obj.toString());
				}
				break;
			case 2:
				// Full refresh after a first page or an empty query: the footer shows a hint built
				// from the query, and its tag keeps the trimmed text for the web URL.
				if (!TextUtils.isEmpty(searchInput.getText())) {
					webSearchHint.setVisibility(View.VISIBLE);
					webSearchHint.setText("\u5728\u7f51\u7edc\u4e2d\u641c\u7d22\u201c" + searchInput.getText() + "\u201d");
					webSearchHint.setTag(searchInput.getText().toString().trim());
				} else {
					webSearchHint.setVisibility(View.GONE);
					webSearchHint.setText("");
				}
				// Set while the result list is shown and cleared when it is hidden or search
				// exits; onEvent reads it to decide whether to search again.
				ApplicationManager.isDebugMode = true;
				resultListView.setVisibility(View.VISIBLE);
				if (resultAdapter == null) {
					resultAdapter = new EventListAdapter(resultListView, searchResults, activity);
					resultListView.setAdapter(resultAdapter);
				} else {
					resultAdapter.replaceItems(searchResults);
				}
				// The list is hidden only when there are no results and no web hint, so an empty
				// query leaves nothing on screen.
				if (searchResults.size() == 0 && webSearchHint.getVisibility() == View.GONE) {
					resultListView.setVisibility(View.GONE);
					ApplicationManager.isDebugMode = false;
				}
				break;
			// Appends a later page; page 1 already created the adapter through message 2.
			case 3:
				if (resultAdapter != null) {
					resultAdapter.replaceItems(searchResults);
				}
				break;
			// Posted at the end of doSearch with the page in arg1. Page 1 replaces searchResults
			// and page 2 appends its rows after page 1's.
			case 4:
				int currentpage = msg.arg1;
				if (tempResults != null) {
					if (currentpage <= 1) {
						searchResults.clear();
					}
					searchResults.addAll(tempResults);
					tempResults.clear();
				}
				// Clearing the flag on the handler thread lets deferred message-1 retries and
				// scroll paging start again.
				searching = false;
				if (currentpage <= 1) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(3);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Filled by doSearch on a worker thread and drained into searchResults by message 4.
	 */
	private ArrayList<CalendarEvent> tempResults = new ArrayList<CalendarEvent>();

	public SearchBarView(Context context) {
		super(context);
	}

	public SearchBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public SearchBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private AdDex24Bean adBean;

	/**
	 * Appends a blank footer 49 dp tall to the list and routes its clicks to the given listener.
	 */
	private void addClickableFooter(Context context, ListView list, OnClickListener listener) {
		LinearLayout footer = new LinearLayout(ApplicationManager.appContext);
		TextView layout = new TextView(context);
		layout.setHeight(UiUtils.dipToPx(context, 49));
		footer.addView(layout);
		list.addFooterView(footer);
		footer.setOnClickListener(listener);
	}

	/**
	 * posType is read by init for mode 3 and by each doSearch, so it must be set before init for
	 * the layout choice to use it.
	 */
	public void setPOS_TYPE(int posType) {
		this.posType = posType;
	}

	/**
	 * Must be called once before any other method, because every view field and
	 * resultActionManager is assigned here.
	 */
	public void init(final Activity context, int searchMode) {
		// 注册eventbus
		EventBus.getDefault().register(this);
		resultActionManager = new CalendarItemActionHandler(context);

		activity = context;
		this.searchMode = searchMode;
		LayoutInflater inflater = context.getLayoutInflater();
		View searchBar = inflater.inflate(R.layout.view_searchbar, null);
		searchTabLayout = (LinearLayout) searchBar.findViewById(R.id.ll_search_tab);
		backButton = (ETIconButtonTextView) searchBar.findViewById(R.id.tv_back);
		searchIconButton = (ETIconButtonTextView) searchBar.findViewById(R.id.iv_sb_search);
		searchInput = (EditText) searchBar.findViewById(R.id.editText_search);
		searchInput.addTextChangedListener(new SearchTextWatcher());
		addButton = (ETIconButtonTextView) searchBar.findViewById(R.id.tv_add);
		adLayout = (ETADLayout) searchBar.findViewById(R.id.rl_img);
		adLayout.setOnClickListener(this);
		adImageView = (ETNetworkCustomView) searchBar.findViewById(R.id.iv_img);
		pointCircleView = (CustomCircleView) searchBar.findViewById(R.id.ccv_point);
		searchInput.setOnClickListener(this);

		resultListView = (MyListView) searchBar.findViewById(R.id.lv_searchAllData);
		resultListView.setDividerHeight(0);
		resultListView.setFastScrollEnabled(false);

		// The web-search footer stays hidden until message 2 sees non-empty input.
		View fv = inflater.inflate(R.layout.fv_searchbar_baidu, null);
		webSearchHint = (TextView) fv.findViewById(R.id.tv_fv_searchbar);
		resultListView.addFooterView(fv);
		webSearchHint.setVisibility(View.GONE);

		fv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UiUtils.hideKeyboard(searchInput);
				String url;

				try {
					// The tag holds the trimmed query set by message 2 and is encoded as gb2312.
					// If UiUtils.handleUrl returns false, the URL opens in WebViewActivity
					// instead.
					url = "https://m.so.com/s?q=" + URLEncoder.encode((String) webSearchHint.getTag(), "gb2312")
							+ "&src=home&srcg=YOUR_PARTNER_ID";
					if (!UiUtils.handleUrl(activity, url)) {
						Intent searchintent = new Intent(activity, WebViewActivity.class);
						searchintent.putExtra("webUrl", url);
						activity.startActivity(searchintent);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// Reported as type 2 for a web-search click; result-item clicks report type 1.
				JSONObject object = new JSONObject();
				try {
					object.put("s_content", "" + searchInput.getText().toString());
					object.put("type", "2");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (peacockManager != null) {
					peacockManager.onEvent(activity, "remind-search", object);
				}

			}
		});

		addClickableFooter(ApplicationManager.appContext, resultListView, this);

		resultListView.setVisibility(View.GONE);
		backButton.setOnClickListener(this);
		searchIconButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		searchInput.setOnClickListener(this);
		// The IME search action on blank text closes the search. Otherwise it returns false so the
		// editor's default handling runs.
		searchInput.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_SEARCH)
						&& TextUtils.isEmpty(searchInput.getText().toString().trim())) {
					exitSearch();
					return true;
				}
				return false;
			}
		});

		bindListListeners();

		// Mode 2 opens the search tab at once. Mode 1 shows the search icon, and mode 3 shows it
		// to the left of the add button unless posType is 3, which hides both.
		if (searchMode == 2) {
			backButton.setVisibility(GONE);
			searchTabLayout.setVisibility(VISIBLE);
			searchIconButton.setVisibility(GONE);
			addButton.setVisibility(GONE);
		} else {
			searchTabLayout.setVisibility(GONE);
			if (searchMode == 1) {
				searchIconButton.setVisibility(VISIBLE);
			} else {
				searchIconButton.setVisibility(GONE);
			}
			if (searchMode == 3) {
				if (posType == 3) {
					searchIconButton.setVisibility(View.GONE);
					addButton.setVisibility(View.GONE);
				} else {
					((RelativeLayout.LayoutParams) searchIconButton.getLayoutParams())
							.addRule(RelativeLayout.LEFT_OF, R.id.tv_add);
					searchIconButton.setVisibility(View.VISIBLE);
				}
			}
		}

		addView(searchBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		applyIconFonts();
	}

	private void bindListListeners() {
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 先收起键盘
				((InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
				// The list also has two footers. With 3 results, positions 3 and 4 are footers and
				// are ignored here.
				if (position < 0 || position >= searchResults.size()) {
					return;
				}
				// 统计从搜索结果项(点击)的次数
				if (searchMode == 1) {
					StatisticsHelper.trackEvents(activity, "search", "resultClick");
				} else {
					StatisticsHelper.trackHome(activity, "search", "resultClick");
				}
				CalendarEvent bean = searchResults.get(position);
				resultActionManager.onItemClick(bean);

				JSONObject object = new JSONObject();
				try {
					object.put("s_content", "" + searchInput.getText().toString());
					object.put("type", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (peacockManager != null) {
					peacockManager.onEvent(activity, "remind-search", object);
				}

			}
		});

		resultListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// 先收起键盘
				((InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

				if (position < 0 || position >= searchResults.size()) {
					return true;
				}
				CalendarEvent bean = searchResults.get(position);
				resultActionManager.showActions(bean, new CalendarItemActionHandler.OnItemActionListener() {
					@Override
					public void onSelected(CalendarEvent bean) {
						// Once the action handler reports a selection, the item is removed from
						// the adapter's own list and the view is redrawn.
						resultAdapter.items.remove(bean);
						resultAdapter.notifyDataSetChanged();
					}
				}, "");
				return true;
			}
		});
		resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// 收起键盘
					((InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// 收起键盘
					((InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int itemCount = 0;
				if (resultAdapter != null) {
					itemCount = resultAdapter.getCount();
				}
				// Footer positions are counted by the list but not by the adapter. With 20
				// results, the first footer sits at position 20, so seeing it as the last visible
				// row loads page 2.
				if (itemCount == resultListView.getLastVisiblePosition() && hasMoreResults && !searching) {
					// Set before the thread starts so the next onScroll callbacks do not start a
					// duplicate page load.
					searching = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							doSearch(activity, keywordBuffer.toString(), currentPage + 1);
						}
					}).start();
				}
			}
		});
	}

	/**
	 * 延迟搜索，避免持续搜索
	 */
	public void searchDelayed() {
		// Unlike the text watcher, this does not remove pending message-1 searches first.
		Message m = new Message();
		m.what = 1;
		m.obj = searchInput.getText().toString().trim();
		handler.sendMessageDelayed(m, 300);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			exitSearch();
			break;
		case R.id.iv_sb_search:
			searchTabLayout.setVisibility(VISIBLE);
			searchIconButton.setVisibility(GONE);
			addButton.setVisibility(GONE);
			if (callback != null) {
				callback.onSearchOpened();
			}
			UiUtils.showKeyboard(searchInput);
			break;
		case R.id.tv_add:
			if (callback != null) {
				callback.onAddClicked();
			}
			break;
		case R.id.editText_search:
			UiUtils.showKeyboard(searchInput);

			break;
		case R.id.rl_img:
			// Hides the red dot and stores the ad's id and red-remind time in preferences.
			pointCircleView.setVisibility(GONE);
			if (adBean != null) {
				adLayout.openAd(adBean);
				CalendarPreferences.getInstance(activity)
						.setMainPageRedPointIdAndTime(adBean.id + "," + adBean.redRemindTime);
				StatisticsHelper.trackHome(activity, "promoteBtn", "click");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * True while the search tab is open, so the caller should exit search before leaving.
	 */
	public boolean getIsNeedQuitSearch() {
		return searchTabLayout.getVisibility() == VISIBLE;
	}

	public void exitSearch() {
		UiUtils.hideKeyboard(searchInput);
		// Runs 20 ms after the keyboard is hidden. The ACTION_CANCEL ends any touch in progress on
		// the list, and clearing the text makes the watcher post an empty search, which hides the
		// list.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ApplicationManager.isDebugMode = false;
				if (resultListView != null) {
					resultListView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
											SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
				}
				searchInput.setText("");
				if (webSearchHint != null) {
					webSearchHint.setVisibility(View.GONE);
				}
				searchActive = false;
				if (callback != null) {
					callback.onClear();
				}
				searchTabLayout.setVisibility(GONE);
				searchIconButton.setVisibility(VISIBLE);
				addButton.setVisibility(VISIBLE);
			}
		}, 20);
	}

	public void search(String keyWord) {
		// A blank keyword is handled at once on the caller's thread: results and paging are reset,
		// and message 2 hides the list because the hint is also gone.
		if (keyWord.trim().equals("")) {
			searchResults.clear();
			hasMoreResults = false;
			currentPage = 1;
			handler.sendEmptyMessage(2);
		} else {
			final String tempKeyWord = keyWord;
			new Thread(new Runnable() {
				@Override
				public void run() {
					doSearch(activity, tempKeyWord, 1);
				}
			}).start();
		}
	}

	private boolean searching = false;
	private int currentPage = 1;
	private boolean hasMoreResults = false;
	private ArrayList<CalendarEvent> searchResults = new ArrayList<CalendarEvent>();
	private EventListAdapter resultAdapter = null;
	public boolean searchActive = false;

	/**
	 * Synchronized, so worker threads from typing and paging run one at a time. Holidays and
	 * system events are added only on page 1, and database rows are added on every page.
	 */
	private synchronized void doSearch(Context context, String keyWord, int page) {
		searching = true;
		keyWord = keyWord.trim();
		int searchPosType = posType;
		CalendarDatabase db = CalendarDatabase.getInstance(context);
		Cursor cursor = null;
		int result = 0;
		tempResults.clear();
		if (page == 1) {
			if (searchMode != 3 || searchPosType == 1) {
				ArrayList<SystemCalendarEvent> systemCalendarEvents = CalendarDataManager
						.getInstance(context).getEventsByDate(keyWord.trim());
				for (int i = 0; i < systemCalendarEvents.size(); i++) {
					SystemCalendarEvent systemCalendarEvent = systemCalendarEvents.get(i);
					RecordItemBean record = UiUtils.toRecordBean(systemCalendarEvent, context);
					record.fromType = 1;
					tempResults.add(record);
				}
			}
			if (searchMode != 3) {
				calendarEvents.clear();
				// Starts at day 1 of the current month and steps 11 more months. Starting in
				// November covers November through the next October, and Calendar rolls the year
				// over.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.DAY_OF_MONTH, 1);
				ArrayList<ExtraInfoBean> temp = HolidayManager.getSpecialDays(
						ApplicationManager.appContext, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
				if (temp != null) {
					calendarEvents.addAll(temp);
				}
				for (int i = 0; i < 11; i++) {
					c.add(Calendar.MONTH, 1);
					temp = HolidayManager.getSpecialDays(ApplicationManager.appContext, c.get(Calendar.YEAR),
							c.get(Calendar.MONTH) + 1);
					if (temp != null) {
						calendarEvents.addAll(temp);
					}
				}
				for (CalendarEvent bean : calendarEvents) {
					// Matching holiday beans are changed in place: the next-occurrence fields are
					// copied from their start date.
					if (bean.title.contains(keyWord)) {
						bean.nextYear = bean.syear;
						bean.nextMonth = bean.smonth;
						bean.nextDate = bean.sdate;
						bean.itemType = 1;
						bean.isMatched = true;
						bean.fromType = 1;
						tempResults.add(bean);
					}
				}
			}
		}
		cursor = db.searchEvents(keyWord.trim(), page, searchPosType);
		ApplicationManager app = ApplicationManager.getInstance();
		boolean isLockOn = ApplicationManager.getInstance().getLockedManager().isLockEnabled();
		// Locked records are filtered only when the lock is enabled and app.needsRefresh is true;
		// otherwise this is false.
		boolean isNeedFilterLockRecord = isLockOn ? app.needsRefresh : isLockOn;
		if (cursor != null) {
			result = cursor.getCount();
			if (cursor.moveToFirst()) {
				do {
					// Columns are read by position: 5 is the type and 28 the sub-category, so the
					// query's column order must not change.
					int type = cursor.getInt(5);
					int typeTemp = cursor.getInt(28);
					// 加锁时过滤私密记录
					if (isNeedFilterLockRecord && (8002 == typeTemp || 1 == type)) {
						continue;
					}
					CalendarEvent record1 = RepeatCalc.createBean(type, typeTemp);
					record1.subCatId = typeTemp;
					record1.id = cursor.getInt(0);
					record1.sid = cursor.getString(1);
					record1.flag = cursor.getInt(2);
					record1.isSyn = cursor.getInt(3);
					record1.lineType = cursor.getInt(5);
					record1.title = cursor.getString(6);
					// A blank title is replaced by the sub-category name for display and matching,
					// while rawTitle keeps the stored text.
					if (TextUtils.isEmpty(record1.title.trim())) {
						record1.title = UiUtils.getSubCatName(context, record1.subCatId);
					}
					record1.rawTitle = cursor.getString(6);
					record1.note = cursor.getString(7);
					// Only rows whose title or note contains the keyword are kept. Because &&
					// binds tighter than ||, notes are not checked for sub-categories 998 and 999.
					if (record1.title.contains(keyWord)
							|| typeTemp != 998 && typeTemp != 999 && record1.note.contains(keyWord)) {
						record1.catId = cursor.getInt(8);
						record1.isRing = cursor.getInt(9);

						record1.isNormal = cursor.getInt(11);
						record1.syear = cursor.getInt(12);
						record1.smonth = cursor.getInt(13);
						record1.sdate = cursor.getInt(14);
						record1.shour = cursor.getInt(15);
						record1.sminute = cursor.getInt(16);
						record1.cycle = cursor.getInt(23);
						record1.cycleWeek = cursor.getInt(24);
						record1.data = cursor.getString(25);
						record1.otherData = cursor.getString(26);
						// lineType 4 gives itemType 0; every other lineType gives 1.
						if (record1.lineType == 4) {
							record1.itemType = 0;
						} else {
							record1.itemType = 1;
						}
						if (type == 1 || type == 8) {
							((RecordItemBean) record1).formatNoteText();
						}
						record1.onRingChanged(record1.data);
						record1.fromType = 1;
						record1.isMatched = true;
						tempResults.add(record1);
					}
				} while (cursor.moveToNext());
			}
			currentPage = page;
			// Based on raw row count before filtering. 20 rows lead to another page attempt even
			// if some were dropped, while 19 rows stop paging.
			hasMoreResults = result >= 20;
			cursor.close();
		} else {
			hasMoreResults = false;
		}
		// Posted after both cursor branches, so message 4 resets searching and shows this page.
		Message m = handler.obtainMessage();
		m.what = 4;
		m.arg1 = page;
		handler.sendMessage(m);
	}

	public void setSearchBarCallBack(SearchBarCallback callback) {
		this.callback = callback;
	}

	public interface SearchBarCallback {
		void onClear();

		void onSearchOpened();

		void onAddClicked();
	}

	private SearchBarCallback callback;

	public void setAddVisible(int visibility) {
		if (addButton != null) {
			addButton.setVisibility(visibility);
		}
	}

	/**
	 * Each edit cancels the pending message 1 and schedules a new one 300 ms later, so only text
	 * left unchanged for 300 ms is searched. obj is the live Editable, so its text is read when
	 * the message runs.
	 */
	class SearchTextWatcher implements TextWatcher {

		public void afterTextChanged(Editable s) {
			keywordBuffer.delete(0, keywordBuffer.length());
			keywordBuffer.append(s.toString());
			handler.removeMessages(1);
			Message m = new Message();
			m.what = 1;
			m.obj = s;
			handler.sendMessageDelayed(m, 300);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

	}

	/**
	 * 搜索栏打开时收到事件则重新搜索
	 */
	public void onEvent(ReminderItem item) {
		// Searches again only while results are showing and the search tab is open.
		if (ApplicationManager.isDebugMode && searchTabLayout != null && searchTabLayout.getVisibility() == VISIBLE) {
			searchDelayed();
		}
	}

	/**
	 * 注销eventbus
	 */
	public void unregister() {
		EventBus.getDefault().unregister(this);
	}

	private ETADLayout adLayout;
	private ETNetworkCustomView adImageView;
	private CustomCircleView pointCircleView;

	private CalendarItemActionHandler resultActionManager;
	private PeacockManager peacockManager;

	/**
	 * The PeacockManager kept here is also used for the search analytics events.
	 */
	public void setAdInfo(PeacockManager peacockManager, AdDex24Bean mData) {
		this.adBean = mData;
		this.peacockManager = peacockManager;
		refreshAdView();
	}

	private int searchMode = 0;
	private int posType = -1;

	/**
	 * The ad area is hidden when there is no bean or its icon URL is empty.
	 */
	private void refreshAdView() {
		if (adBean != null) {
			if (!TextUtils.isEmpty(adBean.iconUrl)) {
				setMainAdViewData(adBean.iconUrl);
			} else {
				adLayout.setVisibility(View.GONE);
			}
		} else {
			adLayout.setVisibility(View.GONE);
		}
	}

	private ArrayList<CalendarEvent> calendarEvents = new ArrayList<CalendarEvent>();

	private void setMainAdViewData(String iconBg) {
		adImageView.loadImage(iconBg, R.drawable.blank);
		adLayout.setVisibility(View.VISIBLE);
		// A view event is logged every time refreshAdView shows the ad, with the same constant
		// given to setAdParams.
		adLayout.setAdParams(adBean.id, 11, adBean.isAnchor);
		adLayout.setTongjiInfo("", 1, 0);
		PeacockEventLogger.logEvent("view", adBean.id, 11, adBean.isAnchor, "", "");
	}

	/**
	 * The tracked window runs from below the status bar to the screen height minus a 49 dp bottom
	 * area.
	 */
	public void updateAdLayoutPosition() {
		if (adLayout.getVisibility() == VISIBLE) {
			int res = UiUtils.getStatusBarHeight(activity);
			int bottomHeight = AppPaths.screenHeight - UiUtils.dipToPx(activity, 49);
			adLayout.checkAndTrackView(res, bottomHeight);
		}
	}

	public void applyIconFonts() {
		UiUtils.applyTitleTheme(addButton, activity);
		UiUtils.applyTitleTheme(searchIconButton, activity);
		UiUtils.applyTitleTheme(backButton, activity);
	}

	/**
	 * Unlike setAddVisible, there is no null check, so this must only be called after init.
	 */
	public void setAddSearchVisibility(int visibility) {
		addButton.setVisibility(visibility);
		searchIconButton.setVisibility(visibility);
	}

}
