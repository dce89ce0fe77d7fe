package cn.ralvitor.ecalendar.tools.todo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.event.ReminderItem;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.LazyLoadFragment;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.TodoItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataTodoBean;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.MyListView;
import cn.ralvitor.ecalendar.tools.record.RecordListener;

import com.analytics.agent.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements MessageListener so the weak handler below can deliver load results and edit results
 * back into handlerMessage.
 */
public class TodoFragment extends LazyLoadFragment implements View.OnClickListener,
		HandlerUtils.MessageListener {
	CalendarSettings settingsManager;
	private Activity activity;
	private LayoutInflater inflater;
	public EditText inputText;
	private LinearLayout noDataLayout;
	private MyListView listView;
	private LinearLayout loginLayout;
	NoticeDialog confirmDialog;

	/**
	 * Current undone and done items, each sorted by comparator; message 0 replaces them wholesale,
	 * and otherwise only saveTodo and the message 2 handling change them.
	 */
	private ArrayList<TodoItemBean> undoneList = new ArrayList<TodoItemBean>();
	private ArrayList<TodoItemBean> doneList = new ArrayList<TodoItemBean>();
	private TodoAdapter adapter;

	/**
	 * Builds the fragment with the flag stored in its arguments bundle under the key "isSelect".
	 */
	public static TodoFragment newInstance(boolean isSelect) {
		TodoFragment todoFragment = new TodoFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isSelect", isSelect);
		todoFragment.setArguments(bundle);

		return todoFragment;
	}
	private RecordListener recordActivity;
	/**
	 * Keeps the host activity as a RecordListener when it implements one; a failed cast is
	 * swallowed and leaves recordActivity null, which makes initView skip onListReady.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			recordActivity = (RecordListener)getActivity();
		} catch (Exception e) {
		}
		super.onCreate(savedInstanceState);
	}
	/**
	 * Hides the soft keyboard only on a change from selected to unselected, and only once
	 * inputText exists; selected is compared before super updates it.
	 */
	@Override
	public void setSelectedState(boolean isSelect) {
		if(selected!=isSelect){
			if(!isSelect&&inputText!=null){
				UiUtils.hideKeyboard(inputText);
			}
		}
		super.setSelectedState(isSelect);
	}

	/**
	 * Returns the view built in initView, which is null until initView has run; a cached view
	 * still attached to an old parent is detached first, because Android refuses to add a view
	 * that already has a parent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView != null) {
			if (rootView.getParent() != null) {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	private View rootView;
	/**
	 * Inflates the layout and wires the input, list and login views; handlerMessage skips all view
	 * work while rootView is still null.
	 */
	@Override
	public void initView() {
		activity = getActivity();
		inflater = activity.getLayoutInflater();
		settingsManager = CalendarSettings.getInstance(activity);
		rootView = inflater.inflate(R.layout.view_todo_main, null);
		inputText = (EditText) rootView.findViewById(R.id.et_add);
		// Both the IME Done action and a hardware Enter key release submit the text; returning
		// true marks the event as handled.
		inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					submitInput();
					return true;
				}
				return false;
			}
		});
		inputText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					submitInput();
					return true;
				}
				return false;
			}
		});
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.iv_nodata);
		listView = (MyListView) rootView.findViewById(R.id.listView);
		listView.setDividerHeight(0);
		listView.setFastScrollEnabled(false);
		// The 1-pixel invisible header is added as not selectable, and it shifts every list
		// position by one, which the click handlers undo with getHeaderViewsCount.
		TextView topHeaderView = new TextView(ApplicationManager.appContext);
		topHeaderView.setHeight(1);
		topHeaderView.setVisibility(View.INVISIBLE);
		listView.addHeaderView(topHeaderView, null, false);
		// A 1-pixel coloured footer closes the list with a thin line.
		TextView footView = new TextView(ApplicationManager.appContext);
		footView.setHeight(1);
		footView.setBackgroundColor(ApplicationManager.appContext
				.getResources().getColor(R.color.color_efefef));
		listView.addFooterView(footView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Adapter positions run undone items first, the separator at undoneList.size(),
				// then done items; with 3 undone and 2 done, position 4 maps to doneList index 4 -
				// 3 - 1 = 0. Type 1 is the separator and is ignored. The fragment's lists match
				// the adapter's copies once a message 0 refresh has run.
				position = position - listView.getHeaderViewsCount();
				int type = adapter.getItemViewType(position);
				if (type != 1) {
					TodoItemBean todoItemBean = null;
					if (position >= undoneList.size()) {
						todoItemBean = doneList.get(position - undoneList.size()
								- 1);
					} else {
						todoItemBean = undoneList.get(position);
					}
					// Opens the editor with the row id under request code 3, started from the host
					// activity so the result goes there.
					Intent it = new Intent(activity, TodoEditActivity.class);
					it.putExtra("id", todoItemBean.id);
					activity.startActivityForResult(it, 3);
				}
			}
		});
		listView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> adapterView,
							View view, int pos, long id) {
						// Same position mapping as the click handler; a long press on an item asks
						// to delete it, and the event is consumed even on the separator.
						pos = pos - listView.getHeaderViewsCount();
						int type = adapter.getItemViewType(pos);
						if (type != 1) {
							TodoItemBean todoItemBean = null;
							if (pos >= undoneList.size()) {
								todoItemBean = doneList.get(pos
										- undoneList.size() - 1);
							} else {
								todoItemBean = undoneList.get(pos);
							}
							confirmDelete(todoItemBean);
						}
						return true;
					}
				});
		// The accent colour is split into channels so the login strip can reuse it with alpha 128
		// (about half opaque) for the bottom line and 26 (about a tenth) for the background.
		int r = Color.red(AppPaths.COLOR_ACCENT);
		int b = Color.blue(AppPaths.COLOR_ACCENT);
		int g = Color.green(AppPaths.COLOR_ACCENT);
		loginLayout = (LinearLayout) rootView.findViewById(R.id.ll_login);
		RelativeLayout rlLogin = (RelativeLayout) rootView
				.findViewById(R.id.rl_login);
		ImageView ivBottom = (ImageView) rootView.findViewById(R.id.iv_bottom_line);
		TextView tvLoginBtn = (TextView) rootView
				.findViewById(R.id.tv_login);
		ivBottom.setBackgroundColor(Color.argb(128, r, g, b));
		rlLogin.setBackgroundColor(Color.argb(26, r, g, b));
		UiUtils.applyButtonStyle(tvLoginBtn, 25);
		tvLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().startActivity(
						new Intent(getActivity(), RegistAndLoginActivity.class));
			}
		});
		// Hands the finished list to the host once it exists.
		if(recordActivity!=null){
			recordActivity.onListReady(listView);
		}
	}

	@Override
	public void loadData() {
		loadTodosAsync();
	}
	/**
	 * Reloads from the database for event type 0 with year 4, and for types 1, 3 and 9; all other
	 * events are ignored. filterEvent accepts the same set, so the two must be changed together.
	 */
	@Override
	public void handleEvent(ReminderItem ev) {
		switch (ev.type) {
		case 0:
			if(ev.year==4){
				loadData();
			}
			break;
		case 1:
		case 3:
		case 9:
			loadData();
			break;
		}
		
	}

	@Override
	public boolean filterEvent(ReminderItem ev) {
		if(ev.type==0){
			return (ev.year==4);
		}else{
			return (ev.type==1||ev.type==3||ev.type==9);
		}
	}

	/**
	 * Ensures the shared cached pool exists before queueing the query, so loadData returns at once
	 * and the result arrives later as message 0.
	 */
	private void loadTodosAsync() {
		ApplicationManager.getInstance().initCachedExecutor();
		ApplicationManager.getInstance().cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				queryTodos();
			}
		});
	}

	/**
	 * 查询办单
	 */
	private synchronized void queryTodos() {
		// synchronized serialises overlapping loads on the pool, so two queries never fill lists
		// at the same time; each still posts its own message 0, and the last one handled decides
		// what is shown.
		Cursor cursor = null;
		CalendarDatabase calendarDatabase = CalendarDatabase
				.getInstance(activity);
		// Only entries of sub-category 4001 are read, the same value saveTodo writes for its rows.
		cursor = calendarDatabase.queryEventsBySubCat(4001);
		ArrayList<TodoItemBean> undones = null;
		ArrayList<TodoItemBean> dones = null;
		if (cursor != null) {
			undones = new ArrayList<TodoItemBean>();
			dones = new ArrayList<TodoItemBean>();
			// Column indexes for the first group of fields are resolved once before the loop, so
			// each row only reads values.
			int bId = cursor.getColumnIndex("id");
			int b_sId = cursor.getColumnIndex("sid");
			int b_flag = cursor.getColumnIndex("flag");
			int b_isSyn = cursor.getColumnIndex("isSyn");
			int b_ring = cursor.getColumnIndex("isRing");
			int b_title = cursor.getColumnIndex("title");
			int b_type = cursor.getColumnIndex("catId");
			int b_content = cursor.getColumnIndex("data");
			int b_s_time = cursor.getColumnIndex("time");
			int b_s_year = cursor.getColumnIndex("syear");
			int b_s_month = cursor.getColumnIndex("smonth");
			int b_s_day = cursor.getColumnIndex("sdate");
			int b_s_hour = cursor.getColumnIndex("shour");
			int b_s_minute = cursor.getColumnIndex("sminute");
			while (cursor.moveToNext()) {
				TodoItemBean b = new TodoItemBean();
				b.id = cursor.getInt(bId);
				b.sid = cursor.getString(b_sId);
				b.catId = cursor.getInt(b_type);
				b.flag = cursor.getInt(b_flag);
				b.isSyn = cursor.getInt(b_isSyn);
				b.isRing = cursor.getInt(b_ring);
				b.title = cursor.getString(b_title);
				b.data = cursor.getString(b_content);
				b.remindTime = cursor.getLong(b_s_time);
				b.syear = cursor.getInt(b_s_year);
				b.smonth = cursor.getInt(b_s_month);
				b.sdate = cursor.getInt(b_s_day);
				b.shour = cursor.getInt(b_s_hour);
				b.sminute = cursor.getInt(b_s_minute);

				b.nyear = cursor.getInt(cursor.getColumnIndex("nyear"));
				b.nmonth = cursor.getInt(cursor.getColumnIndex("nmonth"));
				b.ndate = cursor.getInt(cursor.getColumnIndex("ndate"));
				b.nhour = cursor.getInt(cursor.getColumnIndex("nhour"));
				b.nminute = cursor.getInt(cursor.getColumnIndex("nminute"));
				b.isNormal = cursor.getInt(cursor.getColumnIndex("isNormal"));
				b.subCatId = cursor.getInt(cursor.getColumnIndex("sub_catid"));
				b.onRingChanged(b.data);
				if (b.todoBean.isDone == 0) {
					undones.add(b);
				} else {
					dones.add(b);
				}
			}
			// Both groups are sorted before hand-off so the handler receives ready lists; the
			// cursor is closed only on this non-null path.
			Collections.sort(undones, comparator);
			Collections.sort(dones, comparator);
			cursor.close();
		}
		// List views and the lists may only be touched on the UI thread. The handler hands the
		// new lists and the refresh back there.
		Message msg = Message.obtain();
		msg.what = 0;
		// A null cursor posts message 0 with a null obj, which makes handlerMessage keep the
		// current lists and only refresh the views.
		msg.obj = undones == null ? null : new Object[] { undones, dones };
		handler.sendMessage(msg);
	}

	/**
	 * Weak handler bound to this fragment; handlerMessage receives every message sent through it.
	 */
	private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		// Message 0 installs new lists when obj carries them and otherwise reuses the current
		// ones, then switches between the list and the empty layout and feeds copies to the
		// adapter, creating it on first use.
		case 0:
			if (msg.obj instanceof Object[]) {
				Object[] lists = (Object[]) msg.obj;
				undoneList = (ArrayList<TodoItemBean>) lists[0];
				doneList = (ArrayList<TodoItemBean>) lists[1];
			}
			if (rootView != null) {
				if (undoneList.size() == 0 && doneList.size() == 0) {
					listView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
				}
				if (adapter == null) {
					adapter = new TodoAdapter(undoneList, doneList);
					listView.setAdapter(adapter);
				} else {
					adapter.setItems(undoneList, doneList);
					adapter.notifyDataSetChanged();
				}

				// The login prompt appears only when there are items and no sync account is set;
				// with no items it stays hidden.
				if (undoneList.size() > 0 || doneList.size() > 0) {
					if (TextUtils.isEmpty(SyncSettings.getInstance(activity)
							.getAccount())) {
						loginLayout.setVisibility(View.VISIBLE);
					} else {
						loginLayout.setVisibility(View.GONE);
					}
				} else {
					loginLayout.setVisibility(View.GONE);
				}
			}
			break;
		// Message 1 moves focus back to the input after an add.
		case 1:
			if (rootView != null) {
				inputText.requestFocus();
			}
			break;
		// Message 2 is posted by saveTodo with the bean, the operation in arg1 (0 add, 1 done
		// state, 2 star, 3 delete) and its value in arg2; each branch queues a message 0 refresh
		// and marks the activity result as OK.
		case 2:
			TodoItemBean b = (TodoItemBean) msg.obj;
			int type = msg.arg1;
			int arg2 = msg.arg2;
			if (type == 0) {
				// The new bean goes to the top of the adapter's own copy; the queued message 0
				// then copies undoneList into the adapter again.
				adapter.addItem(b);
				inputText.setText("");
				handler.sendEmptyMessage(0);
				handler.sendEmptyMessage(1);
				activity.setResult(Activity.RESULT_OK);
			} else if (type == 1) {
				// saveTodo has already moved the bean between the lists, so only the flag is set
				// again here.
				b.todoBean.isDone = arg2;
				handler.sendEmptyMessage(0);
				activity.setResult(Activity.RESULT_OK);
			} else if (type == 2) {
				b.todoBean.star = arg2;
				// Only the group that holds the bean is resorted, since star ordering applies
				// within each group.
				if (b.todoBean.isDone != 0) {
					Collections.sort(doneList, comparator);
				} else {
					Collections.sort(undoneList, comparator);
				}
				handler.sendEmptyMessage(0);
				activity.setResult(Activity.RESULT_OK);
			} else if (type == 3) {
				// isDone picks which list held the deleted bean.
				if (b.todoBean.isDone == 0) {
					undoneList.remove(b);
				} else {
					doneList.remove(b);
				}
				handler.sendEmptyMessage(0);
				activity.setResult(Activity.RESULT_OK);
			}
			break;
		}
	}

	Comparator<TodoItemBean> comparator = new Comparator<TodoItemBean>() {
		@Override
		public int compare(TodoItemBean lhs, TodoItemBean rhs) {
			return compareItems(lhs, rhs);
		}

		public int compareItems(TodoItemBean lhs, TodoItemBean rhs) {
			if (lhs.todoBean != null && rhs.todoBean != null) {
				if (lhs.todoBean.star < rhs.todoBean.star) {
					return 1;
				}
				if (lhs.todoBean.star > rhs.todoBean.star) {
					return -1;
				}
			}
			long gap = lhs.remindTime - rhs.remindTime;
			if (gap < 0) {
				return 1;
			} else if (gap == 0) {
				return 0;
			} else {
				return -1;
			}
		}
	};

	/**
	 * Trims the input; blank or whitespace-only text just clears the field and returns false.
	 * Otherwise a bean with id -1 is saved as a new entry and a full reload is started.
	 */
	private boolean submitInput() {
		String todoTitle = inputText.getText().toString().trim();
		if (!TextUtils.isEmpty(todoTitle)) {
			TodoItemBean b = new TodoItemBean();
			b.id = -1;
			b.title = todoTitle;
			saveTodo(b, 0, 0);
			loadData();
			StatisticsHelper.trackEvents(ApplicationManager.appContext, "todo", "inputClick");
			return true;
		}else{
			inputText.setText("");
		}
		return false;
	}

	/**
	 * Back hides the keyboard before finishing the activity; add submits the same way as the Enter
	 * key.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			hideKeyboard();
			activity.finish();
			break;
		case R.id.btn_add:
			submitInput();
			break;
		}
	}

	/**
	 * Writes one bean and reports it as message 2: type 0 with id -1 inserts, type 1 sets the done
	 * state to arg2, type 2 sets the star to arg2, type 3 deletes. Every write clears isSyn, and
	 * RefreshManager is told about the change with this class name as the sender.
	 */
	private void saveTodo(TodoItemBean b, int type, int arg2) {
		CalendarDatabase calendarDatabase = CalendarDatabase
				.getInstance(activity);
		b.isSyn = 0;
		if (b.id == -1) {
			// A new entry gets its data string built from the bean, and both the s and n date
			// fields are set to the current year, month (1-based, hence + 1), day, hour and
			// minute.
			b.data = b.getTodoDataStr();
			b.lineType = 4;
			b.subCatId = 4001;
			b.isRing = 0;
			b.updateTime = System.currentTimeMillis();
			Calendar mCalendar = Calendar.getInstance();
			int year = mCalendar.get(Calendar.YEAR);
			int month = mCalendar.get(Calendar.MONTH) + 1;
			int day = mCalendar.get(Calendar.DAY_OF_MONTH);
			int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
			int minute = mCalendar.get(Calendar.MINUTE);
			b.syear = year;
			b.smonth = month;
			b.sdate = day;
			b.shour = hour;
			b.sminute = minute;

			b.nyear = year;
			b.nmonth = month;
			b.ndate = day;
			b.nhour = hour;
			b.nminute = minute;
			// set() leaves the current seconds and milliseconds in place, so remindTime is the
			// present instant; flag 5 is written with the insert and the returned row id is
			// narrowed to int.
			mCalendar.set(year, month - 1, day, hour, minute);
			b.remindTime = mCalendar.getTimeInMillis();

			b.flag = 5;

			long lId = calendarDatabase.insertEvent(b);
			b.id = (int) lId;
		} else {
			// An existing entry gets flag 6 and a remindTime rebuilt from its stored s fields;
			// smonth is 1-based, so 1 is taken off for Calendar.
			b.flag = 6;
			b.lineType = 4;
			b.subCatId = 4001;
			b.updateTime = System.currentTimeMillis();
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.set(b.syear, b.smonth - 1, b.sdate, b.shour, b.sminute);
			b.remindTime = mCalendar.getTimeInMillis();
			if (type == 1) {
				b.todoBean.isDone = arg2;
				// Reopening clears every sub-item and moves the bean to the undone group;
				// finishing ticks every sub-item, clears isRing and moves it to done. Each target
				// list is resorted after the move.
				if (b.todoBean.isDone == 0) {
					for (DataTodoBean.DataSubToDoBean subBean : b.todoBean.list) {
						subBean.done = 0;
					}
					doneList.remove(b);
					undoneList.add(b);
					Collections.sort(undoneList, comparator);
				} else {
					for (DataTodoBean.DataSubToDoBean subBean : b.todoBean.list) {
						subBean.done = 1;
					}
					b.isRing = 0;
					undoneList.remove(b);
					doneList.add(b);
					Collections.sort(doneList, comparator);
				}
			} else if (type == 2) {
				b.todoBean.star = arg2;
			} else if (type == 3) {
				b.flag = 7;
			}
			// Delete removes the row outright when it has no sid; with a sid it keeps the row and
			// stores flag 7 with the sync state set to 0.
			if (type == 3) {
				if (TextUtils.isEmpty(b.sid)) {
					calendarDatabase.deleteEvent(b.id);
				} else {
					calendarDatabase.updateEventFlagSyncById(b.id, b.flag, 0);
				}
			} else {
				// Other updates rebuild the data string so the new done or star value is stored
				// with the row.
				b.isSyn = 0;
				b.data = b.getTodoDataStr();
				calendarDatabase.updateEvent(b);
			}
		}
		// The handler applies the in-memory change and the refresh only after the database write
		// above has returned.
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = b;
		msg.arg1 = type;
		msg.arg2 = arg2;
		handler.sendMessage(msg);
		RefreshManager.getInstance(activity).notifyChangeWithText(b.id,b.flag,b.lineType,b.subCatId,false,TodoFragment.class.getName());
	}

	/**
	 * 收起键盘
	 */
	public void hideKeyboard() {
		// Uses the list's window token, so initView must have run first.
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);
		}
	}

	/**
	 * The dialog is built once and reused; both buttons are set again on every call so the delete
	 * action captures the bean passed this time.
	 */
	private void confirmDelete(final TodoItemBean b) {
		if (confirmDialog == null) {
			confirmDialog = new NoticeDialog(activity);
			confirmDialog.setTitle(R.string.notice);
			confirmDialog.setMessageText(getResources().getString(
					R.string.note_deletenote));
		}
		confirmDialog.setPositiveButton(activity.getString(R.string.delete),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveTodo(b, 3, 0);
						confirmDialog.dismiss();
					}
				});
		confirmDialog.setNegativeButton(
				getResources().getString(R.string.btn_cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
					}
				});
		confirmDialog.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsTracker.onPageEnd("main.recordView.todo");
	}

	/**
	 * Only hides the login strip once an account exists; showing it is left to the message 0
	 * refresh.
	 */
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.onPageStart("main.recordView.todo");
		if (!TextUtils.isEmpty(SyncSettings.getInstance(activity).getAccount())) {
			loginLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds its own copies of both lists, filled by the constructor and setItems, so changes to
	 * the fragment's lists reach the rows only through setItems.
	 */
	private class TodoAdapter extends BaseAdapter {
		private ArrayList<TodoItemBean> undoneItems = new ArrayList<TodoItemBean>();
		private ArrayList<TodoItemBean> doneItems = new ArrayList<TodoItemBean>();
		public TodoAdapter(ArrayList<TodoItemBean> undones,
				ArrayList<TodoItemBean> dones) {
			this.undoneItems.clear();
			this.doneItems.clear();
			undoneItems.addAll(undones);
			doneItems.addAll(dones);
		}

		/**
		 * Inserts at the top of the undone copy and notifies through the outer adapter field,
		 * which must already be set.
		 */
		public void addItem(TodoItemBean b) {
			undoneItems.add(0, b);
			adapter.notifyDataSetChanged();
		}
		public void setItems(ArrayList<TodoItemBean> undones,
				ArrayList<TodoItemBean> dones) {
			this.undoneItems.clear();
			this.doneItems.clear();
			undoneItems.addAll(undones);
			doneItems.addAll(dones);
			adapter.notifyDataSetChanged();
		}

		/**
		 * With 3 undone and 2 done this gives 6 rows: 3 items, the separator, then 2 items.
		 */
		@Override
		public int getCount() {
			if (doneItems.size() == 0) {
				return undoneItems.size();
			}
			// one extra row separates the undone items from the done items
			return undoneItems.size() + doneItems.size() + 1;
		}

		/**
		 * Rows are resolved by position, not through getItem or ids.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Type 1 is the separator at undoneItems.size(); when the done list is empty getCount
		 * stops before that position, so it is never requested.
		 */
		@Override
		public int getItemViewType(int position) {
			if (position == undoneItems.size()) {
				return 1;
			}
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int count = 0;
			// Separator rows carry no tag, so a recycled view is reused as a separator only when
			// its tag is null; item rows hold a ViewHolder tag.
			if (position == undoneItems.size()) {
				View view = null;
				if (convertView == null || convertView.getTag() != null) {
					view = inflater.inflate(R.layout.adapter_todo_list_done,
							null);
				} else {
					view = convertView;
				}

				return view;
			} else {
				ViewHolder holder = null;
				TodoItemBean b = null;
				if (position > undoneItems.size()) {
					b = doneItems.get(position - undoneItems.size() - 1);
				} else {
					b = undoneItems.get(position);
				}
				View view = null;
				if (convertView != null && convertView.getTag() != null) {
					holder = (ViewHolder) convertView.getTag();
					view = convertView;
				} else {
					view = inflater.inflate(R.layout.adapter_todo_list, null);
					holder = new ViewHolder();
					holder.selectedView = (ImageView) view
							.findViewById(R.id.iv_selected);
					holder.selectedView.setOnClickListener(selectClickListener);
					holder.importantView = (ImageView) view
							.findViewById(R.id.iv_important);
					holder.titleView = (TextView) view
							.findViewById(R.id.tv_title);
					holder.timeView = (TextView) view.findViewById(R.id.tv_time);
					holder.doneCountView = (TextView) view
							.findViewById(R.id.tv_doneCount);
					holder.importantLayout = (LinearLayout) view
							.findViewById(R.id.ll_important);
					holder.importantLayout.setOnClickListener(starClickListener);
					view.setTag(holder);
				}

				// Positions are stored on the tappable views so the shared listeners can find the
				// bean.
				holder.selectedView.setTag(position);
				holder.importantLayout.setTag(position);
				holder.titleView.setText(b.title);
				if (b.todoBean.isDone == 0) {
					holder.selectedView.setImageResource(R.drawable.check_box_bg);
					// setFlags replaces all paint flags, so anti-aliasing is switched back on
					// afterwards; clearing to 0 also removes a strike-through left on a recycled
					// view.
					holder.titleView.getPaint().setFlags(0);
					holder.titleView.getPaint().setAntiAlias(true);
				} else {
					holder.selectedView.setImageResource(R.drawable.check_box_sel);
					holder.titleView.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);
					holder.titleView.getPaint().setAntiAlias(true);
				}
				if (b.todoBean.star == 0) {
					holder.importantView
							.setImageResource(R.drawable.todo_star_off);
				} else {
					holder.importantView
							.setImageResource(R.drawable.todo_star_on);
				}

				if (b.isRing == 0) {
					holder.timeView.setVisibility(View.GONE);
				} else {
					holder.timeView.setVisibility(View.VISIBLE);
					holder.timeView.setText(UiUtils.formatBirthday(b.syear,
							b.smonth, b.sdate, b.isNormal)
							+ " "
							+ UiUtils.formatTime(b.shour, b.sminute));
				}

				// Shows ticked sub-items over all sub-items, for example 2/3 when two of three are
				// done.
				if (b.todoBean.list.size() == 0) {
					holder.doneCountView.setVisibility(View.GONE);
				} else {
					holder.doneCountView.setVisibility(View.VISIBLE);
					for (DataTodoBean.DataSubToDoBean subBean : b.todoBean.list) {
						if (subBean.done > 0) {
							count += 1;
						}
					}
					holder.doneCountView.setText(count + "/"
							+ b.todoBean.list.size());
				}
				return view;
			}

		}

		/**
		 * Toggles the done state: 0 becomes 1, any other value becomes 0. A computed index outside
		 * the done list leaves b null and nothing is saved.
		 */
		private View.OnClickListener selectClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				TodoItemBean b = null;
				if (pos >= undoneItems.size()) {
					int index = pos - undoneItems.size() - 1;
					if (index >= 0 && index < doneItems.size()) {
						b = doneItems.get(index);
					}
				} else {
					b = undoneItems.get(pos);
				}
				if (b != null)
					saveTodo(b, 1, b.todoBean.isDone == 0 ? 1 : 0);
			}
		};
		/**
		 * Toggles the star the same way, 0 to 1 and any other value to 0.
		 */
		private View.OnClickListener starClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				TodoItemBean b = null;
				if (pos >= undoneItems.size()) {
					b = doneItems.get(pos - undoneItems.size() - 1);
				} else {
					b = undoneItems.get(pos);
				}
				saveTodo(b, 2, b.todoBean.star == 0 ? 1 : 0);
			}
		};
	}

	/**
	 * Cached child views of one item row, stored as that row's tag.
	 */
	class ViewHolder {
		ImageView selectedView;
		ImageView importantView;
		TextView titleView;
		TextView timeView;
		TextView doneCountView;
		LinearLayout importantLayout;
	}
}
