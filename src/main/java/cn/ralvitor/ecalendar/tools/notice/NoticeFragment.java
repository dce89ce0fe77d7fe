/*
 * Shows reminder and festival entries in one list with an upcoming section, a toggle row and an
 * expired section. A pool thread runs loadFromDatabase, which reads festival rows from
 * CalendarDatabase and hands them to processNotices. processNotices adds special days from
 * HolidayManager for the next twelve months, computes each entry's next occurrence with
 * computeNoticeTime, sorts the list and trims it. The finished list goes to NoticeHandler as
 * message 2 on the main thread. The handler splits it into upcomingNotices and pastNotices and
 * hands both to NoticeAdapter. The volatile loadingInProgress flag is set when a load starts and
 * cleared by the handler, so a load requested meanwhile is skipped. Click and long-click handlers
 * map list rows back to the two lists to open, share, edit or delete an entry.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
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
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.tools.life.MyListView;
import cn.ralvitor.ecalendar.bean.ExtraInfoBean;
import cn.ralvitor.ecalendar.event.ReminderItem;
import cn.ralvitor.ecalendar.event.HolidaysUpdatedEvent;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.LazyLoadFragment;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.EditableBaseAdapter;
import cn.ralvitor.ecalendar.common.EventDataLoader;
import cn.ralvitor.ecalendar.common.MultiButtonDialog;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.RepeatCalc;
import cn.ralvitor.ecalendar.common.ScreenshotUtil;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarItemActionHandler;
import cn.ralvitor.ecalendar.manager.HolidayManager;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.tools.notebook.NoteBookFragment;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeFragment extends LazyLoadFragment {
	private FragmentActivity activity;
	CalendarSettings settings;
	/**
	 * Starts as now, but refreshEmptyTip replaces it with the date and time of the first upcoming
	 * entry.
	 */
	Calendar calendar = Calendar.getInstance();
	NoticeHandler handler;
	private ArrayList<ExtraInfoBean> allNotices = new ArrayList<ExtraInfoBean>();
	private ArrayList<ExtraInfoBean> pastNotices = new ArrayList<ExtraInfoBean>();
	private ArrayList<ExtraInfoBean> upcomingNotices = new ArrayList<ExtraInfoBean>();
	private boolean isLeapMonth = false;
	/**
	 * Today's solar and lunar date and the clock time, filled once by initCalendarDate in
	 * initView; processNotices measures every entry's next occurrence from these values.
	 */
	int year = 0, month = 0, day = 0, lunarYear = 0, lunarMonth = 0, lunarDay = 0, hour = 0, minute = 0;
	private NoticeAdapter adapter;
	private String yearSuffix;
	private String monthSuffix;
	private String daySuffix;
	CnNongLiManager nongliManager = new CnNongLiManager();
	EventDataLoader festivalParser = new EventDataLoader();
	ProgressDialog progressDialog;
	/** 是否正在加载 */
	volatile boolean loadingInProgress = false;
	/**
	 * Counts rows with subCatId at most 999 during a regular load; processNotices uses it to
	 * decide whether to cap those rows at four.
	 */
	int regularCount = 0;
	boolean showSpecialItems = true;
	private Typeface typeface;
	/**
	 * Whether expired rows are listed below the toggle row; tapping that row flips it.
	 */
	private boolean pastExpanded = true;
	/**
	 * -2 selects a regular load (regular == true); any other value, such as -4 from loadCategory,
	 * loads with regular == false.
	 */
	private int categoryId = -2;
	private MyListView listView;
	private RelativeLayout rootView;
	/**
	 * Set when loadCategory(-4) arrives before onCreate; onCreate then runs the load once the
	 * fragment is ready.
	 */
	private boolean pendingCategoryLoad = false;
	private boolean created = false;
	ShareDialog shareDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once in initView and returned again on later calls; an Android view
		// can have only one parent, so it is detached from the previous container first.
		if (rootView != null && rootView.getParent() != null) {
			ViewGroup group = (ViewGroup) rootView.getParent();
			group.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Only isSelect goes into the arguments bundle; categoryId is stored straight in the plain
	 * field.
	 */
	public static NoticeFragment newInstance(boolean isSelect, int categoryId) {
		NoticeFragment f = new NoticeFragment();
		Bundle b = new Bundle();
		b.putBoolean("isSelect", isSelect);
		f.setArguments(b);
		f.categoryId = categoryId;
		return f;
	}

	LayoutInflater inflater;

	@Override
	public void initView() {
		activity = getActivity();
		settings = CalendarSettings.getInstance(activity);
		handler = new NoticeHandler();
		typeface = Typeface.createFromAsset(activity.getAssets(), "etouch_cg.ttf");
		// Must run before any load, because processNotices and formatDate read the date fields it
		// sets.
		initCalendarDate();
		yearSuffix = getResources().getString(R.string.str_year);
		monthSuffix = getResources().getString(R.string.str_month);
		daySuffix = getResources().getString(R.string.str_day);
		inflater = LayoutInflater.from(getActivity());
		rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_festival_list, null);

		listView = (MyListView) rootView.findViewById(R.id.lv_notice_all_list);
		listView.setFastScrollEnabled(false);
		// A one-pixel, GONE header; the listeners subtract getHeaderViewsCount() so their
		// positions match the adapter's numbering.
		TextView dummyHeaderView = new TextView(getActivity());
		dummyHeaderView.setHeight(1);
		dummyHeaderView.setVisibility(View.GONE);
		listView.addHeaderView(dummyHeaderView, null, false);

		// When entries are already held, the same list is posted again so the adapter is rebuilt;
		// because msg.obj == allNotices, the handler does not clear it.
		if (allNotices.size() > 0) {
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.obj = allNotices;
			handler.sendMessage(msg);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// Adapter rows are upcoming entries 0..n-1, the toggle row at n, then expired
				// entries; with 3 upcoming entries, row 5 maps to pastNotices index 5 - 3 - 1 = 1.
				position -= listView.getHeaderViewsCount();
				int type = adapter.getItemViewType(position);
				if (type == 1) {
					pastExpanded = !pastExpanded;
					adapter.notifyDataSetChanged();
				} else {
					ExtraInfoBean data;
					if (position > upcomingNotices.size()) {
						data = pastNotices.get(position - upcomingNotices.size() - 1);
					} else {
						data = upcomingNotices.get(position);
					}
					// CalendarItemActionHandler receives the computed next-occurrence date (year,
					// month, day kept in colorIndex, sortOrder, priority) as the entry's origin
					// date.
					data.originYear = data.colorIndex;
					data.originMonth = data.sortOrder;
					data.originDay = data.priority;
					new CalendarItemActionHandler(getActivity()).onItemClick(data);
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int state) {
				// Edit mode is switched on only while the list flings; it is switched off with a
				// refresh when scrolling stops or follows a finger.
				if (adapter != null) {
					if (state == SCROLL_STATE_IDLE) {
						adapter.setEditMode(false);
						adapter.notifyDataSetChanged();
					} else if (state == SCROLL_STATE_FLING) {
						adapter.setEditMode(true);
					} else if (state == SCROLL_STATE_TOUCH_SCROLL) {
						adapter.setEditMode(false);
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
				final int index = position - listView.getHeaderViewsCount();
				int type = adapter.getItemViewType(index);
				// The toggle row has no entry behind it, so the long click is not consumed and no
				// dialog opens.
				if (type == 1) {
					return false;
				}

				final MultiButtonDialog longClickDialog = new MultiButtonDialog(activity);

				ExtraInfoBean data;
				if (index > upcomingNotices.size()) {
					data = pastNotices.get(index - upcomingNotices.size() - 1);
				} else {
					data = upcomingNotices.get(index);
				}
				// Entries above 999 get both optional dialog buttons; lower ones get neither.
				if (data.subCatId > 999) {
					longClickDialog.setButtonsVisible(true, true);
				} else {
					longClickDialog.setButtonsVisible(false, false);
				}
				final ExtraInfoBean target = data;
				longClickDialog.setOnButtonClickListener(new MultiButtonDialog.OnButtonClickListener() {

					@Override
					public void onButtonClick(int which) {
						switch (which) {
						case 1:
							// Shares the text from buildShareText with a fixed image path under
							// TEMP_DIR; 100 ms later ScreenshotUtil captures the activity and
							// reports to this handler with code 12.
							shareDialog = new ShareDialog(activity);
							shareDialog.shareText(buildShareText(target),
									getString(R.string.share_ugc_desc), AppPaths.TEMP_DIR
											+ "wnlIcon4shareN.jpg","");
							shareDialog.setShareDescription(buildShareText(target));
							shareDialog.setImagePath(AppPaths.TEMP_DIR + "wnlIcon4shareN.jpg");
							shareDialog.show();
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									ScreenshotUtil.captureActivityWithCallback(activity, handler, 12);
								}
							}, 100);
							longClickDialog.cancel();
							break;
						case 2:
							// Only subCatId 1003, 1004 and 1005 open AddFestivalActivity with the
							// entry's id and subCatId; for other values the dialog just closes.
							switch (target.subCatId) {
							case 1003:
							case 1004:
							case 1005:
								Intent intent = new Intent(activity, AddFestivalActivity.class);
								intent.putExtra("catid", target.id);
								intent.putExtra("sub_catid", target.subCatId);
								activity.startActivity(intent);
								break;
							}
							longClickDialog.cancel();
							break;
						case 3:
							longClickDialog.cancel();
							final NoticeDialog dialogNotice = new NoticeDialog(activity);
							dialogNotice.setTitle(R.string.notice);
							dialogNotice.setMessageRes(R.string.festival_delete);
							// index was captured at long-click time and uses the same row
							// numbering as the click handlers, so removeNotice drops the row that
							// was pressed.
							dialogNotice.setPositiveButtonRes(R.string.btn_ok, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									deleteNotice(target);
									adapter.removeNotice(index);
									adapter.notifyDataSetChanged();
									// Every removal rechecks the empty tip.
									refreshEmptyTip();
								}
							});
							dialogNotice.setNegativeButtonRes(R.string.btn_cancel, null);
							dialogNotice.show();
							break;
						case 4:
							target.originYear = target.colorIndex;
							target.originMonth = target.sortOrder;
							target.originDay = target.priority;
							new CalendarItemActionHandler(getActivity()).onItemClick(target);
							longClickDialog.cancel();
							break;
						}
					}
				});
				longClickDialog.show();
				return true;
			}
		});

		emptyTipView = (LinearLayout) rootView.findViewById(R.id.img_notice_tip);
	}

	private LinearLayout emptyTipView;

	@Override
	public void loadData() {
		// The query runs off the main thread; only categoryId -2 loads with regular == true.
		appManager.initCachedExecutor();
		appManager.cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				boolean regular = true;
				if (categoryId != -2)
					regular = false;
				if (regular) {
					loadFromDatabase(activity, categoryId, true);
				} else {
					loadFromDatabase(activity, categoryId, false);
				}

			}
		});
	}

	/**
	 * Told by FestivalJieqiFragment whether this is the visible tab; becoming visible again
	 * reloads the list so it shows edits made on the other tabs.
	 */
	public void setPageSelected(boolean selected) {
		if (selected && created) {
			loadData();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView runs here, so the view tree and handler exist before onCreateView returns
		// rootView; created then lets loadCategory start loads directly.
		initView();
		super.onCreate(savedInstanceState);
		created = true;
		// Replays a -4 category load that was requested before the fragment existed.
		if (pendingCategoryLoad) {
			pendingCategoryLoad = false;
			loadCategory(-4);
		}
	}

	@Override
	public void handleEvent(ReminderItem event) {
		// Type 0 reloads only when event.year is 2; types 1, 3, 5, 6, 8 and 9 always reload, and
		// other types are ignored.
		switch (event.type) {
		case 0:
			if (event.year == 2) {
				loadData();
			}
			break;
		case 1:
		case 3:
		case 5:
		case 6:
		case 8:
		case 9:
			loadData();
			break;
		}
	}

	@Override
	public boolean filterEvent(ReminderItem event) {
		// For type 0, an unselected fragment accepts only events whose year field is 2, while a
		// selected one accepts any event whose month field is not 7.
		if (event.type == 0) {
			if (!selected)
				return event.year == 2;
			else
				return event.month != 7;
		} else if (event.type == 1 || event.type == 3 || event.type == 8 || event.type == 9
				|| event.type == 5 || event.type == 6) {
			return true;
		}
		return false;
	}

	/**
	 * A row with no sid is deleted outright; a row with a sid stays in the database and gets flag
	 * 7 through updateEventFlagSyncById. In both cases RefreshManager is told of change 7, tagged
	 * with NoteBookFragment's class name.
	 */
	private void deleteNotice(CalendarEvent event) {
		CalendarDatabase db = CalendarDatabase.getInstance(activity);
		if (TextUtils.isEmpty(event.sid))
			db.deleteEvent(event.id);
		else
			db.updateEventFlagSyncById(event.id, 7, 0);
		RefreshManager.getInstance(activity).notifyChangeWithText(
				event.id,
				7,
				event.lineType,
				event.subCatId,
				false,
				NoteBookFragment.class.getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the share dialog's progress indicator when the fragment leaves the foreground.
		if (shareDialog != null)
			shareDialog.dismissProgress();
	}

	class NoticeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity starts finishing are dropped, so no dialog
			// or adapter work touches a closing screen.
			if (activity.isFinishing())
				return;
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Message 1 shows a modal loading dialog that does not close on an outside touch.
				progressDialog = new ProgressDialog(activity);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage(getResources().getString(R.string.loading));
				progressDialog.show();
				break;
			case 2:
				@SuppressWarnings("unchecked")
				ArrayList<ExtraInfoBean> list = (ArrayList<ExtraInfoBean>) msg.obj;
				if (list != allNotices) {
					allNotices.clear();
				}
				// The list object is replaced by the one from the message, so a different earlier
				// list is cleared first and allNotices then shares the loader's list.
				allNotices = list;
				// width is the day offset of the next occurrence. Above zero is upcoming, below
				// zero is expired, and for zero the hour and minute (level, count) decide: at
				// 14:30, an entry at 14:30 counts as expired and one at 14:31 as upcoming.
				upcomingNotices.clear();
				pastNotices.clear();
				Date today = new Date();
				int level = today.getHours();
				int count = today.getMinutes();
				for (int i = 0; i < allNotices.size(); i++) {
					if (allNotices.get(i).width > 0) {
						upcomingNotices.add(allNotices.get(i));
					} else if (allNotices.get(i).width == 0) {
						if (allNotices.get(i).level < level
								|| (allNotices.get(i).level == level && allNotices.get(i).count <= count)) {
							pastNotices.add(allNotices.get(i));
						} else {
							upcomingNotices.add(allNotices.get(i));
						}
					} else {
						pastNotices.add(allNotices.get(i));
					}
				}

				// The tip is rechecked before the adapter is built, because it depends only on the
				// two freshly filled lists.
				refreshEmptyTip();

				// The first result creates the adapter; later results reuse it with the new lists.
				if (adapter == null) {
					adapter = new NoticeAdapter();
					adapter.setData(upcomingNotices, pastNotices);
					listView.setAdapter(adapter);
				} else {
					adapter.setData(upcomingNotices, pastNotices);
					adapter.notifyDataSetChanged();
				}
				// Clearing the flag here, on the main thread after the list is shown, is what lets
				// the next loadFromDatabase call run.
				loadingInProgress = false;
				break;
			case 4:
				// Message 4 redraws the current lists without new data and also ends the loading
				// state.
				refreshEmptyTip();
				if (adapter == null) {
					adapter = new NoticeAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				loadingInProgress = false;
				break;
			default:
				break;

			}
		}
	}

	/**
	 * Before onCreate only -4 is kept, as a pending load; any other id requested that early is
	 * dropped. After onCreate the id is stored and loaded on a pool thread.
	 */
	public void loadCategory(int categoryId) {
		if (created) {
			this.categoryId = categoryId;
			appManager.initCachedExecutor();
			appManager.cachedThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					boolean regular = true;
					if (NoticeFragment.this.categoryId != -2)
						regular = false;
					// categoryId here is the method parameter; regular comes from the field, which
					// was just set to the same value.
					loadFromDatabase(activity, categoryId, regular);
				}
			});
		} else {
			if (categoryId == -4) {
				pendingCategoryLoad = true;
				this.categoryId = -4;
			}
		}
	}

	private void initCalendarDate() {
		Date d = new Date();
		// Date's deprecated getters count years from 1900 and months from 0, so both are shifted
		// to calendar values.
		year = d.getYear() + 1900;
		month = d.getMonth() + 1;
		day = d.getDate();
		hour = d.getHours();
		minute = d.getMinutes();
		// The lunar result holds year, month and day at indexes 0 to 2, and index 6 equals 1 for a
		// leap month.
		long[] n = nongliManager.calGongliToNongli(year, month, day);
		lunarYear = (int) n[0];
		lunarMonth = (int) n[1];
		lunarDay = (int) n[2];
		isLeapMonth = n[6] == 1;
	}

	/**
	 * synchronized together with loadingInProgress: if a load is still waiting for the handler,
	 * the call returns without querying or posting anything.
	 */
	public synchronized void loadFromDatabase(Context context, int subCat, boolean regular) {
		ArrayList<ExtraInfoBean> list = new ArrayList<ExtraInfoBean>();
		if (!loadingInProgress) {
			loadingInProgress = true;
			regularCount = 0;
			try {
			// The sort mode and display switches are read fresh on each load, so a settings change
			// shows up on the next reload.
			sortType = CalendarSettings.getInstance(getActivity()).getIntervalIndex();
			showSpecialItems = settings.isShowGuide();
			boolean showWeather = settings.isLocationSupported();

			// The column indexes below follow the cursor layout returned by queryFestivalsByType;
			// column 19 is read later, after the sdate adjustment.
			Cursor c = CalendarDatabase.getInstance(context).queryFestivalsByType(subCat);
			try {
			if (c != null && c.moveToFirst()) {
				do {
					ExtraInfoBean item = new ExtraInfoBean();
					item.lineType = 2;
					item.id = c.getInt(0);
					item.sid = c.getString(1);
					item.title = c.getString(2);
					item.note = c.getString(3);
					item.catId = c.getInt(4);
					item.isNormal = c.getInt(6);

					item.syear = c.getInt(7);
					item.smonth = c.getInt(8);
					item.sdate = c.getInt(9);

					item.shour = c.getInt(10);
					item.sminute = c.getInt(11);

					item.nyear = c.getInt(12);
					item.nmonth = c.getInt(13);
					item.ndate = c.getInt(14);

					item.nhour = c.getInt(15);
					item.nminute = c.getInt(16);

					item.cycle = c.getInt(17);
					item.cycleWeek = c.getInt(18);
					item.otherData = c.getString(20);
					item.subCatId = c.getInt(21);
					item.formatVersionCode = c.getInt(22);
					item.remindTime = c.getLong(23);
					// Rows with isNormal 0 are lunar dates, and their day is capped at 30.
					if (item.isNormal == 0) {
						if (item.sdate > 30) {
							item.sdate = 30;
						}
					}
					item.data = c.getString(19);
					// A 1003 row with no month or day takes today's; its icon is read from the
					// peoples.icon field of the data JSON, and if that JSON fails the value from
					// column 20 stays.
					if (item.subCatId == 1003) {
						if (item.smonth == 0) {
							item.smonth = month;
						}
						if (item.sdate == 0) {
							item.sdate = day;
						}
						JSONObject data;
						try {
							data = new JSONObject(item.data);
							JSONObject data2 = data.getJSONObject("peoples");
							String iconUrl = data2.getString("icon");
							item.otherData = iconUrl;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					item.isRing = c.getInt(5);

					// Titles over 12 characters are cut, to 8 characters for 1003 and 1004 and to
					// 12 for others, with "..." added; a 15-character 1003 title becomes 11
					// characters.
					if (item.title.length() > 12) {
						if (item.subCatId == 1003 || item.subCatId == 1004) {
							item.title = item.title.substring(0, 8) + "...";
						} else {
							item.title = item.title.substring(0, 12) + "...";
						}
					}

					// isRing is zeroed for 998 and 999 when the guide setting is off, and for any
					// other subCatId except 5001 when location support is off.
					if (item.subCatId == 998 || item.subCatId == 999) {
						if (!showSpecialItems) {
							item.isRing = 0;
						}
					} else {
						if (!showWeather && item.subCatId != 5001) {
							item.isRing = 0;
						}
					}
					// Only regular loads count these rows, so the four-row cap in processNotices
					// applies to regular loads alone.
					if (regular && item.subCatId <= 999) {
						regularCount += 1;
					}
					list.add(item);
				} while (c.moveToNext());
			}
			} finally {
			if (c != null) {
				c.close();
			}
			}

			list.trimToSize();
			processNotices(list, regular);
			// From here the handler owns this list, since it becomes allNotices.
			handler.obtainMessage(2, list).sendToTarget();
			} catch (RuntimeException e) {
				// The flag is reset before rethrowing; otherwise every later load would be
				// skipped.
				loadingInProgress = false;
				throw e;
			}
		}
	}

	/**
	 * Changes list in place. If any next-occurrence calculation throws, it returns at once, and
	 * the list is posted without holidays, sorting or year headers.
	 */
	private void processNotices(ArrayList<ExtraInfoBean> list, boolean regular) {
		Date today = new Date();
		int level = today.getHours();
		int count = today.getMinutes();

		try {
			for (int i = 0; i < list.size(); i++) {
				computeNoticeTime(list.get(i), year, month, day, lunarYear, lunarMonth, lunarDay, isLeapMonth, false);
			}
		} catch (Exception e) {
			return;
		}

		// Covers twelve months starting at the current one: with month 10, months 10 to 12 of this
		// year, then months 1 to 9 of next year.
		for (int i = month; i < 13; i++) {
			ArrayList<ExtraInfoBean> holidays = HolidayManager.getSpecialDays(activity, year, i);
			if (holidays != null) {
				for (ExtraInfoBean h : holidays) {
					h.title2 = UiUtils.getSubCatName(activity, h.subCatId);
					h.subtitle = formatDate(h.isNormal == 1, h.syear, h.smonth, h.sdate, h.selected);
					computeNoticeTime(h, year, month, day, lunarYear, lunarMonth, lunarDay, isLeapMonth, false);
				}
				list.addAll(holidays);
			}
		}
		for (int i = 1; i < month; i++) {
			ArrayList<ExtraInfoBean> holidays = HolidayManager.getSpecialDays(activity, year + 1, i);
			if (holidays != null) {
				for (ExtraInfoBean h : holidays) {
					h.title2 = UiUtils.getSubCatName(activity, h.subCatId);
					h.subtitle = formatDate(h.isNormal == 1, h.syear, h.smonth, h.sdate, h.selected);
					computeNoticeTime(h, year, month, day, lunarYear, lunarMonth, lunarDay, isLeapMonth, false);
				}
				list.addAll(holidays);
			}
		}

		// Entries whose occurrence today has already passed are recomputed from tomorrow's solar
		// and lunar date. isMinOffsetOne then adds one to width, so a daily 09:00 entry seen at
		// 10:00 comes out as width 0 + 1 = 1.
		for (ExtraInfoBean n : list) {
			if (n.width == 0 && (n.level < level || (n.level == level && n.count <= count))) {
				int[] tomorrow = getTomorrowDate();
				long[] l = nongliManager.calGongliToNongli(tomorrow[0], tomorrow[1], tomorrow[2]);
				computeNoticeTime(n, tomorrow[0], tomorrow[1], tomorrow[2], (int) l[0], (int) l[1], (int) l[2], l[6] == 1,
						true);
			}
		}

		Collections.sort(list, new EventComparator(sortType));

		// The cap applies when more than four rows were counted, and keeps the first four rows
		// with subCatId at most 999 in sorted order. Holiday rows are not counted but are removed
		// too if their subCatId is in that range. The i-- keeps the index on the element that
		// moves into the removed slot.
		if (regularCount > 4) {
			regularCount = 0;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).subCatId <= 999) {
					if (regularCount < 4) {
						regularCount += 1;
					} else {
						list.remove(i);
						i--;
					}
				}
			}
			regularCount = 0;
		}

		// status, mode and scale hold the solar year, month and day of the next occurrence; lunar
		// dates are converted first, with selected as the leap flag.
		int temp = -1;
		for (ExtraInfoBean data : list) {
			if (data.isNormal == 1) {
				data.status = data.colorIndex;
				data.mode = data.sortOrder;
				data.scale = data.priority;
			} else {
				long[] lunar = nongliManager.nongliToGongli(data.colorIndex, data.sortOrder, data.priority, data.selected);
				data.status = (int) lunar[0];
				data.mode = (int) lunar[1];
				data.scale = (int) lunar[2];
			}
			// visible marks a row whose year equals the previous row's. Years A, A, B give header
			// shown, hidden, shown, so each year's header appears once above its first row.
			if (data.status == temp) {
				data.visible = true;
			} else {
				data.visible = false;
			}
			temp = data.status;
		}
	}

	/**
	 * Calendar.add carries over month and year ends, and the month is shifted to 1-based.
	 */
	public static int[] getTomorrowDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return new int[] { calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH) };
	}

	/**
	 * Writes the next occurrence into the entry: width is the day offset, colorIndex, sortOrder
	 * and priority are the date, and level and count are the hour and minute. The solar or lunar
	 * date arguments count as today.
	 */
	private void computeNoticeTime(ExtraInfoBean data, int year, int month, int day, int lunarYear, int lunarMonth,
			int lunarDay, boolean isLeepMonth, boolean isMinOffsetOne) {
		int[] time;
		if (data.isNormal == 1) {
			time = RepeatCalc.calcRepeatDate(true, year, month, day, false, data.syear,
					data.smonth, data.sdate, data.cycle, data.cycleWeek);
			// For cycle 6 with an occurrence today, the time comes from the entry's time list. If
			// no slot is left today (-1), the entry moves to tomorrow's first slot with width 1. A
			// slot of 510 minutes gives level 510 / 60 = 8 and count 510 % 60 = 30.
			if (data.cycle == 6 && time[0] == 0) {
				int[] nextAlarmTime = getNextTimeSlot(data);
				if (nextAlarmTime[0] == -1) {
					int[] tomorrow = getTomorrowDate();
					data.width = 1;
					data.colorIndex = tomorrow[0];
					data.sortOrder = tomorrow[1];
					data.priority = tomorrow[2];
					data.level = nextAlarmTime[1] / 60;
					data.count = nextAlarmTime[1] % 60;
				} else {
					data.width = 0;
					data.colorIndex = year;
					data.sortOrder = month;
					data.priority = day;
					data.level = nextAlarmTime[1] / 60;
					data.count = nextAlarmTime[1] % 60;
				}
			} else {
				data.width = time[0];
				data.colorIndex = time[1];
				data.sortOrder = time[2];
				data.priority = time[3];
				data.level = data.shour;
				data.count = data.sminute;
			}
		} else {
			time = RepeatCalc.calcRepeatDate(false, lunarYear, lunarMonth, lunarDay, isLeepMonth, data.syear,
					data.smonth, data.sdate, data.cycle, data.cycleWeek);
			data.width = time[0];
			data.colorIndex = time[1];
			data.sortOrder = time[2];
			data.priority = time[3];
			data.level = data.shour;
			data.count = data.sminute;
			// A lunar result with year 0 falls back to the current lunar year.
			if (data.colorIndex == 0) {
				data.colorIndex = lunarYear;
			}
		}
		data.title2 = UiUtils.getSubCatName(activity, data.subCatId);
		// 5017 and 5018 show their time list from the data JSON as the subtitle; all others show
		// the formatted next-occurrence date.
		switch (data.subCatId) {
		case 5017:
		case 5018:
			data.subtitle = festivalParser.formatTimeList(data.data);
			break;
		default:
			data.subtitle = formatDate(data.isNormal == 1, data.colorIndex, data.sortOrder, data.priority, data.selected);
			break;
		}
		// Only in the recompute-from-tomorrow pass: enabled is set only for cycle 0, and width is
		// shifted back so it counts from today.
		if (isMinOffsetOne) {
			if (data.cycle == 0) {
				data.enabled = true;
			} else {
				data.enabled = false;
			}
			data.width = data.width + 1;
		}
	}

	/**
	 * The data JSON's "times" value is a comma list of minutes since midnight. The first entry in
	 * list order later than now wins: at 14:30 (870), "480,900" gives {0, 900}. With none later,
	 * it gives {-1, first entry}; if the JSON fails before the split, it gives {0, 0}. A
	 * non-numeric entry throws NumberFormatException.
	 */
	private int[] getNextTimeSlot(ExtraInfoBean data) {
		Calendar calendar = Calendar.getInstance();
		Date today = calendar.getTime();
		int nowLevel = today.getHours();
		int nowCount = today.getMinutes();
		nowCount += nowLevel * 60;

		int[] dest = new int[2];
		dest[0] = 0;
		JSONObject jsonData;
		String[] times = null;
		try {
			jsonData = new JSONObject(data.data);
			times = jsonData.getString("times").split(",");
			for (String time : times) {
				int temp = Integer.parseInt(time);
				if (temp > nowCount) {
					dest[1] = temp;
					return dest;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (times != null) {
			dest[0] = -1;
			dest[1] = Integer.parseInt(times[0]);
		}
		return dest;
	}

	/**
	 * The empty tip is hidden whenever either list has entries. With upcoming entries present,
	 * calendar is also set to the first one's date and time, with lunar dates converted using no
	 * leap flag.
	 */
	public void refreshEmptyTip() {
		if (upcomingNotices != null && upcomingNotices.size() > 0) {
			emptyTipView.setVisibility(View.GONE);
			ExtraInfoBean temp = upcomingNotices.get(0);
			if (temp != null) {
				Calendar tempCalendar = Calendar.getInstance();
				if (temp.isNormal == 1) {
					tempCalendar.set(temp.colorIndex, temp.sortOrder - 1, temp.priority, temp.level, temp.count, 0);
				} else {
					long[] lunar = nongliManager.nongliToGongli(temp.colorIndex, temp.sortOrder, temp.priority, false);
					tempCalendar.set((int) lunar[0], (int) lunar[1] - 1, (int) lunar[2], temp.level, temp.count, 0);
				}
				calendar = tempCalendar;
			} else {
				if (pastNotices != null && pastNotices.size() > 0) {
					emptyTipView.setVisibility(View.GONE);
				} else {
					emptyTipView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (pastNotices != null && pastNotices.size() > 0) {
				emptyTipView.setVisibility(View.GONE);
			} else {
				emptyTipView.setVisibility(View.VISIBLE);
			}
		}
	}

	private int sortType = 0;

	/**
	 * Rows are laid out as upcoming entries, then a toggle row at index notices.size() if any
	 * expired entries exist, then the expired entries while pastExpanded is set. Three upcoming
	 * and two expired entries give 6 rows, or 4 when collapsed.
	 */
	class NoticeAdapter extends EditableBaseAdapter {
		private ArrayList<ExtraInfoBean> notices = new ArrayList<ExtraInfoBean>();
		public ArrayList<ExtraInfoBean> pastNotices = new ArrayList<ExtraInfoBean>();

		public void setData(ArrayList<ExtraInfoBean> notices, ArrayList<ExtraInfoBean> pastNotices) {
			this.notices = notices;
			this.pastNotices = pastNotices;
		}

		/**
		 * _id uses the combined row numbering. The upcoming list is the fragment's, and the past
		 * list is the one last given to setData.
		 */
		public void removeNotice(int _id) {
			if (_id > upcomingNotices.size()) {
				pastNotices.remove(_id - upcomingNotices.size() - 1);
			} else {
				upcomingNotices.remove(_id);
			}
		}

		@Override
		public int getCount() {
			if (pastExpanded) {
				return pastNotices.size() == 0 ? notices.size() : notices.size() + pastNotices.size() + 1;
			} else {
				return pastNotices.size() == 0 ? notices.size() : notices.size() + 1;
			}
		}

		@Override
		public Object getItem(int bigPosition) {
			return null;
		}

		@Override
		public long getItemId(int bigPosition) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Only the toggle row's position returns type 1; the click handlers rely on this to tell
		 * it from entries.
		 */
		@Override
		public int getItemViewType(int position) {
			int noticeSize = notices.size();
			return position == noticeSize ? 1 : 0;
		}

		@Override
		public View getView(int itemID, View view, ViewGroup parent) {
			int noticeSize = notices.size();
			if (itemID == noticeSize) {
				// Entry rows carry a ViewHolder tag, so a tagged view is inflated afresh instead
				// of reused. pastTitleView and pastArrowView are then set from the freshly
				// inflated toggle view.
				if (view == null || view.getTag() != null) {
					view = inflater.inflate(R.layout.adapter_notice_list_past, null);
					pastTitleView = (TextView) view.findViewById(R.id.tv_title);
					pastArrowView = (ImageView) view.findViewById(R.id.btn_isDoneShow);
				}
				pastTitleView.setTextColor(AppPaths.COLOR_PRIMARY);
				// The label and the arrow both follow pastExpanded: up arrow while expired rows
				// are shown, down arrow while hidden.
				pastTitleView.setText(pastExpanded ? "隐藏已过期提醒" : "显示已过期提醒");
				if(pastExpanded) {
					pastArrowView.setImageResource(R.drawable.ic_arrow_up_grey);
				}else {
					pastArrowView.setImageResource(R.drawable.ic_arrow_down_grey);
				}
				return view;
			}

			// With two view types, ListView passes back only a view of the same type, so a
			// non-null view here always carries a ViewHolder.
			if (view == null) {
				view = inflater.inflate(R.layout.fragment_festival_item, null);
				holder = new ViewHolder();
				holder.yearHeaderLayout = (LinearLayout) view.findViewById(R.id.ll_head);
				holder.yearView = (TextView) view.findViewById(R.id.tv_head_year);
				holder.dateView = (TextView) view.findViewById(R.id.tv_date);
				holder.weekdayView = (TextView) view.findViewById(R.id.tv_weekday);
				holder.nameView = (TextView) view.findViewById(R.id.tv_name);
				holder.nextTimeView = (TextView) view.findViewById(R.id.tv_next_time);
				holder.nextTimeView.setTypeface(typeface);
				holder.detailView = (TextView) view.findViewById(R.id.tv_detail_date);
				holder.lineView = (ImageView) view.findViewById(R.id.image_line);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			ExtraInfoBean n;
			if (itemID > noticeSize) {
				n = pastNotices.get(itemID - noticeSize - 1);
			} else {
				n = notices.get(itemID);
			}

			// The last upcoming row draws its divider full width to close the section; the others
			// are inset 15 dp on each side.
			if (itemID == noticeSize - 1) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.lineView
						.getLayoutParams();
				params.leftMargin = 0;
				params.rightMargin = 0;
			} else {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.lineView
						.getLayoutParams();
				params.leftMargin = UiUtils.dipToPx(activity, 15.0F);
				params.rightMargin = UiUtils.dipToPx(activity, 15.0F);
			}

			if (n.visible) {
				holder.yearHeaderLayout.setVisibility(View.GONE);
			} else {
				holder.yearHeaderLayout.setVisibility(View.VISIBLE);
				holder.yearView.setText(n.status + getString(R.string.str_year));
			}
			holder.dateView.setText(UiUtils.formatMonthDay(n.mode, n.scale, 1));
			holder.weekdayView.setText(UiUtils.getWeekdayText(getActivity(), n.colorIndex, n.sortOrder, n.priority, n.isNormal == 1));
			holder.nameView.setText(n.title);

			holder.detailView.setText(n.subtitle + "" + "  " + UiUtils.formatTime(n.shour, n.sminute));

			// Offset 0 and 1 get their own strings; larger offsets show the count with
			// R.string.day, and negative ones show the absolute count with R.string.tianqian.
			if (n.width == 0) {
				holder.nextTimeView.setText(getString(R.string.today));
			} else if (n.width == 1) {
				holder.nextTimeView.setText(getString(R.string.tomorrow));
			} else if (n.width > 0) {
				holder.nextTimeView.setText(n.width + getString(R.string.day));
			} else if (n.width < 0) {
				holder.nextTimeView.setText(Math.abs(n.width) + getString(R.string.tianqian));
			}
			return view;
		}
	}

	/**
	 * Solar dates join two-digit month and day with their suffixes. Lunar dates index lunarMonth
	 * and lunarDate, optionally prefixed with R.string.run; day 31 is clamped to 30, and month and
	 * day must be at least 1.
	 */
	private String formatDate(boolean isNormal, int year, int month, int day, boolean selected) {
		if (!isNormal && day == 31)
			day = 30;
		String monthString = (isNormal ? (UiUtils.formatTwoDigits(month) + monthSuffix)
				: ((selected ? (getResources().getString(R.string.run)) : "") + CnNongLiManager.lunarMonth[month - 1]))
				+ (isNormal ? (UiUtils.formatTwoDigits(day) + daySuffix) : (CnNongLiManager.lunarDate[day - 1]));
		return year + yearSuffix + monthString;
	}

	ViewHolder holder;
	private TextView pastTitleView;
	private ImageView pastArrowView;

	class ViewHolder {
		LinearLayout yearHeaderLayout;
		TextView yearView;
		TextView dateView;
		TextView weekdayView;
		TextView nameView;
		TextView detailView;
		ImageView lineView;
		TextView nextTimeView;
	}

	private String buildShareText(ExtraInfoBean data) {
		StringBuilder sb = new StringBuilder();
		sb.append(getString(R.string.records_detail_share_title));

		// Cycle 6 entries leave out the clock time, since their times come from a list.
		String dateStr = data.subtitle + "  ";
		if (data.cycle == 6) {
			dateStr = data.subtitle;
		} else {
			dateStr += UiUtils.formatTime(data.shour, data.sminute);
		}
		sb.append(dateStr + "是");

		String daytimeName = "";
		// For 1003 with a known start year, the years text uses the next-occurrence year minus the
		// start year, followed by the birth date and the star-sign name; lunar birth dates are
		// converted to solar before the sign is looked up.
		if (data.subCatId == 1003) {
			if (data.syear > 0) {
				String zodiac = "";
				zodiac = UiUtils.formatYearsText(data.colorIndex - data.syear, data.subCatId);
				String[] star_arr = getResources().getStringArray(R.array.astro_name);
				String star = "";
				if (data.isNormal == 1) {
					zodiac += "  (" + UiUtils.formatYearMonthDay(data.syear, data.smonth, data.sdate, 1);
					star = star_arr[(UiUtils.getAstroIndex(data.smonth, data.sdate))];
					daytimeName = zodiac + ")  " + star;
				} else {
					long iTemp[] = new CnNongLiManager().nongliToGongli(data.syear, data.smonth, data.sdate, false);
					int year = (int) iTemp[0];
					int month = (int) iTemp[1];
					int day = (int) iTemp[2];
					zodiac += "  " + UiUtils.formatYearMonthDay(year, month, day, 1);
					star = star_arr[(UiUtils.getAstroIndex(month, day))];
					daytimeName = zodiac + "  " + star;
				}
			}
		} else if (data.subCatId == 1004) {
			if (data.syear > 0) {
				String zodiac = "";
				zodiac = UiUtils.formatYearsText(data.colorIndex - data.syear, data.subCatId);
				daytimeName = zodiac;
			}
		} else if (data.subCatId == 5019) {
			daytimeName = "起飞";
		}
		String title = "";
		if (!TextUtils.isEmpty(data.title)) {
			title = daytimeName + data.title;
		} else {
			title = daytimeName + " " + UiUtils.getSubCatName(activity, data.subCatId);
		}
		// Titles over 20 characters are cut to their first 19 before the newline.
		if (title.length() > 20) {
			sb.append(title.substring(0, 19) + "\n");
		} else {
			sb.append(title + "\n");
		}
		return sb.toString();
	}

	/**
	 * A selected fragment reloads at once; otherwise pendingRefresh is set and no load runs.
	 */
	public void onEvent(HolidaysUpdatedEvent event) {
		if (selected) {
			pendingRefresh = false;
			loadData();
		} else {
			pendingRefresh = true;
		}
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
	}

}
