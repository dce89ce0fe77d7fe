/*
 * Shows a paged list of calendar events selected by the lineType and lineTypeTemp intent extras,
 * and lets the user open them or act on them. loadDataInThread runs loadData on a new thread,
 * which reads one page from the database, builds event beans and posts them to the handler as
 * message 4. On the main thread that message merges the page into dataList, then sends message 2
 * for a first page or 3 for later ones to refresh the adapter and footer. Scrolling onto the
 * footer fetches the next page, and starting another activity makes onResume reload page 1.
 */
package cn.ralvitor.ecalendar;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.RepeatCalc;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarItemActionHandler;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;
import cn.ralvitor.ecalendar.tools.record.EventListAdapter;

import java.util.ArrayList;

public class ShowNotSyncDataActivity extends EFragmentActivity{
	
	private ListView listView = null;
	private View footerView = null;
	/**
	 * Page most recently loaded; loadData sets it from its page argument, and the scroll listener
	 * asks for pageIndex + 1.
	 */
	private int pageIndex = 1;
	/**
	 * True when the last page read held 20 or more rows; it controls both the footer and further
	 * paging.
	 */
	private boolean hasMoreData = false;
	private CalendarItemActionHandler dataOperator;
	/**
	 * Set whenever another activity is started so that onResume reloads page 1; cleared only once
	 * a reload changes the list size.
	 */
	private boolean needReload = false;
	/**
	 * Size of dataList at the moment another activity was started, compared with currentCount
	 * after the reload.
	 */
	private int savedCount = 0;
	private int currentCount = 0;
	private ArrayList<CalendarEvent> dataList = new ArrayList<CalendarEvent>();
	private EventListAdapter adapter = null;
	private int lineType=-1;
	private int lineTypeTemp=-1;
	/**
	 * Prevents a second page load from starting while one is pending; the scroll listener and
	 * loadData set it, and loadData clears it at the end.
	 */
	private boolean isLoading=false;
	private LinearLayout rootLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shownotsyncdata_activity);
		
		lineType=getIntent().getIntExtra("lineType", -1);
		lineTypeTemp=getIntent().getIntExtra("lineTypeTemp", -1);
		
		dataOperator = new CalendarItemActionHandler(this);
		initViews();
		// Page numbering starts at 1, and a page 1 result clears dataList before its rows are
		// added.
		loadDataInThread(lineType, lineTypeTemp, 1);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(needReload){
			loadDataInThread(lineType, lineTypeTemp, 1);
		}
	}

	private void initViews(){
		rootLayout=(LinearLayout)findViewById(R.id.linearLayout_root);
		setTheme(rootLayout);
		listView = (ListView)findViewById(R.id.lv_searchAllData);
	    footerView = new LoadingViewBottom(this);
	    
	    
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long itemId) {
				// Taps on the footer row land beyond dataList and are ignored.
				if (position >= dataList.size()) {
					return;
				}
				CalendarEvent event = dataList.get(position);
				// Events with flag 7 do not open on tap, though they still get the long-press
				// actions.
				if (event.flag != 7) {
					dataOperator.onItemClick(event);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long id) {
				if (position >= dataList.size()) {
					return false;
				}
				CalendarEvent event = dataList.get(position);
				dataOperator.showActions(event, new CalendarItemActionHandler.OnItemActionListener() {
					@Override
					public void onSelected(CalendarEvent calEvent) {
						// Drops the entry at the position captured at long-press time and hands
						// the shortened list to the adapter.
						dataList.remove(position);
						adapter.replaceItems(dataList);
					}
				}, ShowNotSyncDataActivity.class.getName());	
				return true;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				int items = adapter == null ? 0 : adapter.getCount(); 
				// When the footer is attached it sits at index getCount(), so this holds once the
				// footer row becomes visible; with 20 events the footer is position 20. Without a
				// footer the last index is getCount() - 1, and no load starts.
				if (items == listView.getLastVisiblePosition() && hasMoreData && !isLoading) {
					isLoading = true;
					loadDataInThread(lineType, lineTypeTemp, pageIndex + 1);
				}
			}
		});
		adapter = new EventListAdapter(listView, dataList, this);
		// Adding a footer before setAdapter makes ListView wrap the adapter with footer support,
		// so footers can be added and removed later; it is removed at once because no page has
		// loaded yet.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.removeFooterView(footerView);
	}
	
	@Override
	protected void onBeforeClose() {
		super.onBeforeClose();
	}
	
	@Override
	public boolean isUseGestureView() {
		return false;
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so messages from the loader
	 * thread are handled there, where the views and dataList are changed.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Message 2 follows a first page: the footer is shown only while more data is
			// expected, and the adapter is either created or given the new list.
			case 2:
				if (hasMoreData && listView.getFooterViewsCount() < 1) {
					listView.addFooterView(footerView);
                } else if (!hasMoreData && listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerView);
				}
                
                if (adapter == null) {
					adapter = new EventListAdapter(listView,dataList, ShowNotSyncDataActivity.this);
					listView.setAdapter(adapter);
				} else {
					adapter.replaceItems(dataList);
				}
				break;
			// Message 3 follows a later page: the adapter gets the grown list, and the footer is
			// removed once no more data is expected.
			case 3:
				if (adapter != null) 
					adapter.replaceItems(dataList);
				
				if (!hasMoreData && listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerView);
				}
				break;
			// Message 4 carries a loaded page in obj and its page number in arg1.
			case 4:
				int pageNumber = msg.arg1;
				ArrayList<CalendarEvent> list = (ArrayList<CalendarEvent>) msg.obj;
				if (list != null) {
					if (pageNumber <= 1)
						dataList.clear();

					dataList.addAll(list);
				}
				currentCount = dataList.size();
				// A reload that leaves the count unchanged keeps needReload set, so the next
				// onResume loads page 1 again. Example: 15 events before leaving and 14 after
				// deleting one clears it.
				if (currentCount != savedCount && needReload) 
					needReload = false;
				
				if (pageNumber <= 1) 
					handler.sendEmptyMessage(2);
				else 
					handler.sendEmptyMessage(3);
				
				break;
			}
		}
	};
	
	/**
	 * Runs on a worker thread and is synchronized, so overlapping loads run one after another;
	 * each one posts its own message 4 instead of touching views.
	 */
	private synchronized void loadData(Context context, int lineType,int lineTypeTemp, int page) {
		isLoading = true;
		CalendarDatabase mDb = CalendarDatabase.getInstance(context);
		ArrayList<CalendarEvent> list = new ArrayList<CalendarEvent>();
		Cursor cursor = mDb.queryEventsByLineType(lineType, lineTypeTemp, page);
		if (cursor != null) {
			int count = cursor.getCount();
			ApplicationManager appManager = ApplicationManager.getInstance();
			boolean needToRefresh = false;
			// When locking is on and the app is flagged for refresh, a request for lineType 1
			// skips every row, giving an empty page that still counts toward hasMoreData.
			if (ApplicationManager.getInstance().getLockedManager().isLockEnabled()) {
				needToRefresh = appManager.needsRefresh;
			}
			if (cursor.moveToFirst()) {
				do {
					// Columns are read by index, so they must follow the column order of the
					// cursor from queryEventsByLineType; column 5, together with the category in
					// column 8, picks the bean class.
					int flag = cursor.getInt(5);
					int catId = cursor.getInt(8);
					if (!needToRefresh || lineType != 1) {
						CalendarEvent calendarEvent = RepeatCalc.createBean(flag, catId);
						calendarEvent.id = cursor.getInt(0);
						calendarEvent.sid = cursor.getString(1);
						calendarEvent.flag = cursor.getInt(2);
						calendarEvent.isSyn = cursor.getInt(3);
						calendarEvent.lineType = cursor.getInt(5);
						calendarEvent.title = cursor.getString(6);
						calendarEvent.rawTitle = cursor.getString(6);
						calendarEvent.note = cursor.getString(7);
						calendarEvent.catId = cursor.getInt(8);
						// Untitled events show their subcategory name, while rawTitle keeps the
						// stored value.
						calendarEvent.title = TextUtils.isEmpty(calendarEvent.title) ?UiUtils.getSubCatName(context, calendarEvent.catId): calendarEvent.title;
						calendarEvent.isRing = cursor.getInt(9);
						calendarEvent.isNormal = cursor.getInt(11);
						calendarEvent.syear = cursor.getInt(12);
						calendarEvent.smonth = cursor.getInt(13);
						calendarEvent.sdate = cursor.getInt(14);
						calendarEvent.shour = cursor.getInt(15);
						calendarEvent.sminute = cursor.getInt(16);
						calendarEvent.cycle = cursor.getInt(23);
						calendarEvent.cycleWeek = cursor.getInt(24);
						calendarEvent.data = cursor.getString(25);
						
						// Events with lineType 4 get itemType 0, and every other lineType gets 1.
						if(calendarEvent.lineType==4){
							calendarEvent.itemType=0;
						}else{
							calendarEvent.itemType=1;
						}

						// Flags 1 and 8 rely on createBean returning a RecordItemBean; otherwise
						// this cast throws.
						if (flag == 1
								|| flag == 8)
							((RecordItemBean) calendarEvent).formatNoteTextWithTitle();

						calendarEvent.onRingChanged(calendarEvent.data);
						
						calendarEvent.subCatId=1;
						list.add(calendarEvent);
					}

				} while (cursor.moveToNext()); // 循环游标
			}

			// 每页20条，不足20条说明没有更多数据
			pageIndex = page;
			hasMoreData = count >= 20 ? true : false;
			cursor.close();
		} else {
			// A null cursor ends paging but still posts an empty page, so a page 1 request clears
			// the list.
			hasMoreData = false;
		}
		isLoading = false;
		// Posting to the handler hands the page to the main thread; this worker never touches
		// dataList.
		Message msg = handler.obtainMessage();
		msg.what = 4;
		msg.obj = list;
		msg.arg1 = page;
		handler.sendMessage(msg);
	}
	
	private void loadDataInThread(final int lineType, final int lineTypeTemp, final int page) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadData(ShowNotSyncDataActivity.this, lineType,lineTypeTemp, page);
			}
		}).start();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		this.needReload = true;
		savedCount = dataList.size();
		currentCount = 0;
	}
	
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		this.needReload = true;
		savedCount = dataList.size();
		currentCount = 0;
	}
	

}
