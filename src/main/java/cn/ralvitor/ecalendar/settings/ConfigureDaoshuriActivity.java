/*
 * Lets the user pick one stored event for the home-screen widget whose id comes in the launching
 * intent, then completes that widget's setup. loadEvents reads rows from CalendarDatabase, and
 * prepareEvents adds HolidayManager special days for the rest of the year. calcNextDate fills each
 * entry's next occurrence and labels, then the list is sorted and trimmed before handler message 2
 * shows it through DaoshuriAdapter. Tapping a row saves the event id under the widget id and opens
 * ConfigureDaoshuriBackground; an OK result there binds the widget's click to
 * DaoshuriWidgetService, sends two broadcasts and finishes. The list reloads on the widget-update
 * broadcast and on every resume after the first.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.ExtraInfoBean;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.EventDataLoader;
import cn.ralvitor.ecalendar.common.RepeatCalc;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HolidayManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.service.DaoshuriWidgetService;
import cn.ralvitor.ecalendar.tools.notice.AddFestivalActivity;
import cn.ralvitor.ecalendar.tools.notice.EventComparator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigureDaoshuriActivity extends Activity implements
		View.OnClickListener {
	private ListView listView;
	private ImageView tipImage;
	private Button addButton;
	/**
	 * Replaced by a new list on each completed load; the adapter and the item click listener read
	 * this field on every call, so they see the newest list.
	 */
	private ArrayList<ExtraInfoBean> eventList = new ArrayList<ExtraInfoBean>();
	private DaoshuriAdapter adapter;
	private int appWidgetId;
	/**
	 * Today's solar date (month 1-based), filled by initToday and used as the reference "now" for
	 * every next-date calculation.
	 */
	int year = 0;
	int month = 0;
	int day = 0;
	/**
	 * Today's lunar date and leap-month flag, derived from the solar fields by initToday.
	 */
	int nongliYear = 0;
	int nongliMonth = 0;
	int nongliDay = 0;
	private boolean isNongliLeap = false;
	/**
	 * Set when loadEvents starts and cleared only in the handler, so a load request arriving
	 * before the handler has run is dropped.
	 */
	boolean isLoading = false;
	private String yearUnit, monthUnit, dayUnit;
	/**
	 * initViews sets this to 1 and each onResume adds 1, so the reload in onResume runs from the
	 * second resume on.
	 */
	private int resumeCount = 0;
	private boolean showGuide = true;
	private CnNongLiManager nongLiManager = new CnNongLiManager();
	private EventDataLoader dataLoader = new EventDataLoader();
	/**
	 * Counts database rows with subCatId up to 999 during loadEvents; prepareEvents uses it to
	 * decide on trimming and resets it to 0.
	 */
	private int eventCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configure_daoshuri_activity);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Result code 0 is RESULT_CANCELED, so leaving without finishing setup reports a
			// cancelled configuration for this widget id.
			setResult(0, resultValue);
		}
		
		// Without extras appWidgetId keeps its default 0, which equals INVALID_APPWIDGET_ID;
		// finish() does not return, so initViews still runs.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		initViews();
	}

	private void initToday() {
		Date now = new Date();
		// Date.getYear counts from 1900 and getMonth is 0-based, hence the offsets.
		year = now.getYear() + 1900;
		month = now.getMonth() + 1;
		day = now.getDate();

		CnNongLiManager cnNongLiManager = new CnNongLiManager();
		// Index 0 to 2 of the result are lunar year, month and day, and index 6 is 1 for a leap
		// month.
		long[] nongliArr = cnNongLiManager.calGongliToNongli(year, month, day);
		nongliYear = (int) nongliArr[0];
		nongliMonth = (int) nongliArr[1];
		nongliDay = (int) nongliArr[2];
		isNongliLeap = (nongliArr[6] == 1);
	}

	private void initViews() {
		initToday();
		yearUnit = getResources().getString(R.string.str_year);
		monthUnit = getResources().getString(R.string.str_month);
		dayUnit = getResources().getString(R.string.str_day);

		listView = (ListView) findViewById(R.id.lv_daoshuriconf);
		tipImage = (ImageView) findViewById(R.id.iv_daoshuriconf_tishi);
		addButton = (Button) findViewById(R.id.btn_daoshuriconf_add);
		addButton.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {

				// The chosen event id is stored under the widget id before the background screen
				// opens.
				CalendarPreferences.getInstance(getApplicationContext()).setDaoShuriValue(appWidgetId, eventList.get(position).id);
				Intent intent = new Intent(ConfigureDaoshuriActivity.this,
						ConfigureDaoshuriBackground.class);
				intent.putExtra("mAppWidgetId", appWidgetId);
				// Request code 44; onActivityResult checks only the result code, not this value.
				startActivityForResult(intent, 44);
			}
		});
		resumeCount = 1;
		// The argument -2 is handed unchanged to queryFestivalsByType.
		loadEvents(getApplicationContext(), -2);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.ralvitor.ecalendar.play_CC_ETOUC_CALENDAR_WIDGET_UPDATE");
		// The widget-update action reaches this receiver while the activity lives; it is
		// unregistered in onDestroy.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(updateReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(updateReceiver);
		super.onDestroy();
	}

	/**
	 * Builds a fresh list from the cursor, derives display fields, hands it to prepareEvents,
	 * swaps it into eventList and posts message 2 for the UI; nothing happens while a previous
	 * load is still pending.
	 */
	public void loadEvents(Context context, int index) {

		ArrayList<ExtraInfoBean> events = new ArrayList<ExtraInfoBean>();
		if (!isLoading) {
			CalendarSettings settings = CalendarSettings.getInstance(context);
			isLoading = true;
			boolean tempGuide = settings.isShowGuide();
			showGuide = tempGuide;
			// The variable is reused: from here on it holds the location-support flag, which gates
			// isRing for the non-998/999 categories below.
			tempGuide = settings.isLocationSupported();

			Cursor dbCursor = CalendarDatabase.getInstance(context)
					.queryFestivalsByType(index);
			if (dbCursor != null && dbCursor.moveToFirst()) {
				do {
					ExtraInfoBean eventEntity = new ExtraInfoBean();
					eventEntity.id = dbCursor.getInt(0);
					eventEntity.sid = dbCursor.getString(1);
					eventEntity.title = dbCursor.getString(2);
					eventEntity.note = dbCursor.getString(3);
					eventEntity.catId = dbCursor.getInt(4);
					eventEntity.isNormal = dbCursor.getInt(6);
					eventEntity.syear = dbCursor.getInt(7);
					eventEntity.smonth = dbCursor.getInt(8);
					eventEntity.sdate = dbCursor.getInt(9);
					eventEntity.shour = dbCursor.getInt(10);
					eventEntity.sminute = dbCursor.getInt(11);
					eventEntity.nyear = dbCursor.getInt(12);
					eventEntity.nmonth = dbCursor.getInt(13);
					eventEntity.ndate = dbCursor.getInt(14);
					eventEntity.nhour = dbCursor.getInt(15);
					eventEntity.nminute = dbCursor.getInt(16);
					eventEntity.cycle = dbCursor.getInt(17);
					eventEntity.cycleWeek = dbCursor.getInt(18);
					eventEntity.otherData = dbCursor.getString(20);
					eventEntity.subCatId = dbCursor.getInt(21);
					eventEntity.formatVersionCode = dbCursor.getInt(22);
					eventEntity.remindTime = dbCursor.getLong(23);
					// Lunar entries (isNormal 0) have their day capped at 30.
					if (eventEntity.isNormal == 0 && eventEntity.sdate > 30) {
						eventEntity.sdate = 30;
					}

					eventEntity.data = dbCursor.getString(19);
					// For subCatId 1003 a zero month or day is replaced by today's, and otherData
					// is taken from data's "peoples" object "icon" field; if the JSON fails,
					// otherData keeps column 20's value.
					if (eventEntity.subCatId == 1003) {
						if (eventEntity.smonth == 0) {
							eventEntity.smonth = month;
						}
						if (eventEntity.sdate == 0) {
							eventEntity.sdate = day;
						}

						try {
							JSONObject mettingObj = new JSONObject(
									eventEntity.data);
							JSONObject peoplesObj = mettingObj
									.getJSONObject("peoples");
							eventEntity.otherData = peoplesObj.getString("icon");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					eventEntity.isRing = dbCursor.getInt(5);

					// Long titles are cut: 1003 and 1004 keep 8 characters, others 12, plus "...",
					// so a 15-character title becomes its first 12 characters followed by "...".
					if (eventEntity.title.length() > 12) {
						if (eventEntity.subCatId == 1003
								|| eventEntity.subCatId == 1004) {
							eventEntity.title = eventEntity.title.substring(0, 8)
									+ "...";
						} else {
							eventEntity.title = eventEntity.title.substring(0, 12)
									+ "...";
						}

					}

					// Categories 998 and 999 lose isRing when the guide setting is off; others
					// lose it when location is unsupported, except 5001.
					if (eventEntity.subCatId == 998
							|| eventEntity.subCatId == 999) {
						if (!showGuide) {
							eventEntity.isRing = 0;
						}
					} else {
						if (!tempGuide && eventEntity.subCatId != 5001) {
							eventEntity.isRing = 0;
						}
					}

					if (eventEntity.subCatId <= 999) {
						eventCount++;
					}

					events.add(eventEntity);
				} while (dbCursor.moveToNext());
			}
			if (dbCursor != null) {
				dbCursor.close();
			}
			events.trimToSize();
			prepareEvents(events, context);
			eventList.clear();
			// Reassignment, not copy: the cleared old list is discarded and the adapter reads the
			// new one through the field.
			eventList = events;
			// The handler ignores the message code; any message triggers the UI refresh.
			handler.sendEmptyMessage(2);
		}
	}
	/**
	 * Completes the list in place: next dates for database rows, special days from the current
	 * month through December, a tomorrow shift for occurrences already passed today, sorting and a
	 * cap of six entries with subCatId up to 999.
	 */
	private void prepareEvents(ArrayList<ExtraInfoBean> events, Context context) {
		Date now = new Date();
		int nowHour = now.getHours();
		int nowMin = now.getMinutes();
		try {
			for (int i = 0; i < events.size(); i++) {
				calcNextDate(events.get(i), year, this.month, day, nongliYear, nongliMonth,
						nongliDay, isNongliLeap, false, context);
			}
		} catch (Exception e) {
			// Any exception in this first pass ends preparation, so the list is shown without
			// special days, tomorrow shift or sorting.
			return;
		}

		for (int curMonth = month; curMonth < 13; curMonth++) {
			ArrayList<ExtraInfoBean> array = HolidayManager
					.getSpecialDays(context, year, curMonth);
			if (array != null) {
				for (ExtraInfoBean entity : array) {
					entity.title2 = UiUtils.getSubCatName(context, entity.subCatId);
					entity.subtitle = formatDate(entity.isNormal == 1, entity.syear, entity.smonth, entity.sdate, entity.selected);
					calcNextDate(entity, year, month, day, nongliYear, nongliMonth, nongliDay, isNongliLeap, false,
							context);
				}
				events.addAll(array);
			}
		}

		/**
		 * 将所有今日已过的事件设置到明天
		 */
		int currentHour = nowHour;
		int currentMin = nowMin;
		// width holds days left, so width 0 means due today; level and count are its hour and
		// minute. At 09:30, an entry due today at 09:30 counts as passed (count <= minute) and is
		// recomputed from tomorrow.
		for (ExtraInfoBean eventEntity2 : events) {
			boolean passedToday = false;
			if (eventEntity2.width == 0) {
				if (eventEntity2.level < currentHour
						|| (eventEntity2.level == currentHour && eventEntity2.count <= currentMin)) {
					passedToday = true;
				}
			}
			if (passedToday) {
				int tempCalendar[] = getTomorrow();
				long[] nonglis = nongLiManager.calGongliToNongli(tempCalendar[0],
						tempCalendar[1], tempCalendar[2]);
				calcNextDate(eventEntity2, tempCalendar[0], tempCalendar[1],
						tempCalendar[2], (int) nonglis[0],
						(int) nonglis[1], (int) nonglis[2], nonglis[6] == 1,
						true, context);
			}
		}

		/**
		 * 将所有的事件进行排序
		 */
		Collections.sort(events, new EventComparator(0));
		
		/**
		 * 类型不大于999的事件最多保留6个
		 */
		if(eventCount>6){
			eventCount = 0;
			for(int i=0;i<events.size();++i){
				if(events.get(i).subCatId <= 999){
					if(eventCount<6){
						eventCount++;
					}else{
						events.remove(i);
						i--;
					}
				}
			}
		}
		eventCount = 0;
	}
	/**
	 * Fills width (days left), colorIndex/sortOrder/priority (next date) and level/count (time) from
	 * the given solar or lunar "today"; with isTomorrow, width gets 1 more to count from the real today.
	 */
	private void calcNextDate(ExtraInfoBean entity, int thisYear, int thisMonth, int nowDay,
			int lunarYear, int lunarMon, int lunarDay, boolean isLeap, boolean isTomorrow, Context ctx) {
		if (entity.isNormal == 1) {
			// Solar path: RepeatCalc returns {days left, year, month, day} of the next occurrence
			// from the given reference date.
			int[] dates = RepeatCalc.calcRepeatDate(true, thisYear, thisMonth, nowDay,
					false, entity.syear, entity.smonth, entity.sdate,
					entity.cycle, entity.cycleWeek);
			// Cycle 6 due today takes its time from the "times" list in data. A -1 marker means no
			// time remains today, so it moves to tomorrow with width 1. Minutes split into hour
			// and minute, so 570 gives level 9 and count 30.
			if (entity.cycle == 6 && dates[0] == 0) {
				int[] times = getNextTime(entity);
				if (times[0] == -1) {
					int[] tomorrows = getTomorrow();
					entity.width = 1;
					entity.colorIndex = tomorrows[0];
					entity.sortOrder = tomorrows[1];
					entity.priority = tomorrows[2];
					entity.level = times[1] / 60;
					entity.count = times[1] % 60;

				} else {
					entity.width = 0;
					entity.colorIndex = thisYear;
					entity.sortOrder = thisMonth;
					entity.priority = nowDay;
					entity.level = times[1] / 60;
					entity.count = times[1] % 60;
				}
			} else {
				entity.width = dates[0];
				entity.colorIndex = dates[1];
				entity.sortOrder = dates[2];
				entity.priority = dates[3];
				entity.level = entity.shour;
				entity.count = entity.sminute;
			}
		} else {

			// Lunar path: the same four values from the lunar reference date; a year of 0 is
			// replaced by the current lunar year.
			int dates[] = RepeatCalc.calcRepeatDate(false, lunarYear, lunarMon,
					lunarDay, isLeap, entity.syear, entity.smonth,
					entity.sdate, entity.cycle, entity.cycleWeek);
			entity.width = dates[0];
			entity.colorIndex = dates[1];
			entity.sortOrder = dates[2];
			entity.priority = dates[3];
			entity.level = entity.shour;
			entity.count = entity.sminute;
			if (entity.colorIndex == 0) {
				entity.colorIndex = lunarYear;
			}

		}
		entity.title2 = UiUtils.getSubCatName(ctx, entity.subCatId);
		// Subcategories 5017 and 5018 show their time list as subtitle; all others show the
		// formatted next date.
		switch (entity.subCatId) {
		case 5017:
		case 5018:
			entity.subtitle = dataLoader.formatTimeList(entity.data);
			break;
		default:
			entity.subtitle = formatDate(entity.isNormal == 1, entity.colorIndex, entity.sortOrder, entity.priority,
					entity.selected);
			break;
		}
		// Results computed from tomorrow are enabled only for cycle 0, and width gains 1 so it
		// counts days from today.
		if(isTomorrow){
			if(entity.cycle == 0){
				entity.enabled = true;
			}else{
				entity.enabled = false;
			}
			entity.width++;
		}
	}
	
	/**
	 * Calendar.add rolls over month and year ends, so the last day of a month gives the first of
	 * the next; month is returned 1-based.
	 */
	public static int[] getTomorrow() {

		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, 1);
		return new int[] { calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DATE) };
	}
	/**
	 * Reads comma-separated minutes since midnight from data's "times". It returns {0, t} for the
	 * first listed t later than now, or {-1, first listed time} if none is later, and {0, 0} if
	 * the JSON cannot be read. With "480,1080" at 10:00 (600) it returns {0, 1080}; at 19:00 it
	 * returns {-1, 480}.
	 */
	private int[] getNextTime(ExtraInfoBean eventEntity) {
		Date current_c = Calendar.getInstance().getTime();
		int curTotalMin = current_c.getHours() * 60 + current_c.getMinutes();
		int[] total_times = { 0, 0 };
		String[] earlier_times = null;
		try {
			JSONObject rcObj = new JSONObject(eventEntity.data);
			String times_c = rcObj.getString("times");
			earlier_times = times_c.split(",");
			for (String earlier_time : earlier_times) {
				int parsedTime = Integer.parseInt(earlier_time);
				if (parsedTime > curTotalMin) {
					total_times[1] = parsedTime;
					return total_times;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (earlier_times != null) {
			total_times[0] = -1;
			total_times[1] = Integer.parseInt(earlier_times[0]);
		}
		return total_times;
	}
	/**
	 * Solar output is year, month and day numbers each followed by its unit string; lunar output
	 * is year plus unit, an optional leap prefix, then names from CnNongLiManager's month and day
	 * tables indexed from 0, with day 31 mapped to 30.
	 */
	private String formatDate(boolean isSolar, int thisYear, int thisMonth,
			int thisDay, boolean isLeapM) {
		if (!isSolar && thisDay == 31) {
			thisDay = 30;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(String.valueOf(thisYear)).append(yearUnit);
		if (isSolar) {
			sb.append(String.valueOf(thisMonth) + monthUnit);
		} else {
			String temp = "";
			if (isLeapM) {
				temp = getResources().getString(R.string.run);
			}
			sb.append(temp).append(
					cn.ralvitor.ecalendar.nongliManager.CnNongLiManager.lunarMonth[thisMonth - 1]);
		}

		if (isSolar) {
			sb.append(String.valueOf(thisDay) + dayUnit);
		} else {
			sb.append(CnNongLiManager.lunarDate[thisDay - 1]);
		}
		return sb.toString();
	}
	/**
	 * Runs on the main thread after each load: it clears isLoading, shows the tip image when the
	 * list is empty, and otherwise creates the adapter once and later only notifies it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isLoading = false;
			if (eventList.size() == 0) {
				listView.setVisibility(View.GONE);
				tipImage.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				tipImage.setVisibility(View.GONE);
				if (adapter == null) {
					adapter = new DaoshuriAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		};
	};

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is matched with endsWith against the registered action string.
			if (intent.getAction().endsWith(
					"cn.ralvitor.ecalendar.play_CC_ETOUC_CALENDAR_WIDGET_UPDATE")) {
				loadEvents(context, -2);
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_daoshuriconf_add:
			// A newly added event appears after returning, through the reload in onResume.
			startActivity(new Intent(this, AddFestivalActivity.class));
			break;
		default:
			break;
		}

	}

	/**
	 * Shows each event's title, or the subcategory name for catId when the title is empty, above
	 * title2; getItem returns the position, not the bean.
	 */
	class DaoshuriAdapter extends BaseAdapter {
		ViewHolder holder;

		@Override
		public int getCount() {
			return eventList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.daoshuri_item, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
				holder.catView = (TextView) convertView.findViewById(R.id.tv_cat);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (eventList.get(position).title.length() > 0) {
				holder.titleView.setText(eventList.get(position).title);
			} else {
				holder.titleView.setText(UiUtils.getSubCatName(
						ConfigureDaoshuriActivity.this,
						eventList.get(position).catId));
			}
			holder.catView.setText(eventList.get(position).title2);
			return convertView;
		}

		class ViewHolder {
			TextView titleView;
			TextView catView;
		}
	}

	@Override
	protected void onResume() {

		if (resumeCount > 1) {
			loadEvents(getApplicationContext(), -2);
		}
		resumeCount++;
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ConfigureDaoshuriBackground returns -1, which is RESULT_OK, only when saving.
		if (resultCode == RESULT_OK) {
			AppWidgetManager appManager = AppWidgetManager
					.getInstance(getApplicationContext());
			RemoteViews remoteViews = new RemoteViews(getApplicationContext()
					.getPackageName(), R.layout.widget_daoshuri);

			Intent newHeartIntent = new Intent(this,
					DaoshuriWidgetService.class);
			// An action that includes the widget id keeps the PendingIntents of separate widgets
			// distinct, since Intent matching ignores extras.
			newHeartIntent.setAction("daoshuri" + appWidgetId);
			newHeartIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			remoteViews.setOnClickPendingIntent(R.id.ll_daoshuri_main,
					PendingIntent.getService(getApplicationContext(), 0,
							newHeartIntent, 0));

			appManager.updateAppWidget(appWidgetId, remoteViews);
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

			Intent updateIntent = new Intent(
					"cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.DAOSHURI.UPDATE");
			updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			sendBroadcast(updateIntent);
			// RESULT_OK with the widget id marks configuration done before finish().
			setResult(RESULT_OK, resultValue);
			Intent configIntent = new Intent(
					"cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.DAOSHURI.DIALOG");
			configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			sendBroadcast(configIntent);
			finish();
		}
	}
}
