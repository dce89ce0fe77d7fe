/*
 * Shows the user's alarms as a list and counts down to the next one that will ring. loadData hands
 * queryAlarms to a background pool. queryAlarms reads every alarm row, works out each next ring
 * time and its day gap from today, and posts the list as message 2. The handler fills two shared
 * lists: alarmList in time-of-day order for the rows, and sortedList in next-alarm order for
 * choosing the count-down. updateView picks the first active alarm and feeds updateCountDown, and
 * a ticker thread posting message 3 each second keeps that display current.
 */
package cn.ralvitor.ecalendar.tools.alarm;

import com.analytics.agent.AnalyticsTracker;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.LazyLoadFragment;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.MultiButtonDialog;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.ScreenshotUtil;
import cn.ralvitor.ecalendar.manager.AlarmCalculator;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.AlarmItemBean;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.notebook.NotebookTextUtil;
import cn.ralvitor.ecalendar.tools.notice.CountDownNumberView;
import cn.ralvitor.ecalendar.tools.life.MyListView;
import cn.ralvitor.ecalendar.tools.notice.NoticeDetailActivity;
import cn.ralvitor.ecalendar.tools.record.RecordListener;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.common.RepeatCalc;
import cn.ralvitor.ecalendar.event.ReminderItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

/**
 * The fragment is also the Runnable body of the ticker thread that startCountDown creates.
 */
public class AlarmListFragment extends LazyLoadFragment implements View.OnClickListener, Runnable {
	private View rootView;
	private TextView distanceTitle, hourLabel, minuteLabel;
	private CountDownNumberView hourCountDown, minuteCountDown;
	private LinearLayout loginArea;
	private RecordListener host;
	private FragmentActivity activity;
	private MyListView listView;
	private LinearLayout distanceArea, tipArea, countDownArea;
	/**
	 * Rows in the time-of-day order queryAlarms produced; the adapter, item clicks and toggleAlarm
	 * positions all index into this list.
	 */
	private ArrayList<AlarmItemBean> alarmList = new ArrayList<AlarmItemBean>();
	/**
	 * The same items ordered by NextAlarmComparator; only updateView reads it, to choose which
	 * alarm drives the count-down.
	 */
	private ArrayList<AlarmItemBean> sortedList = new ArrayList<AlarmItemBean>();
	private AlarmAdapter adapter;
	/**
	 * Today's calendar date, set only by initDate from initView, and used as the start date for
	 * every calcRepeatDate call in queryAlarms.
	 */
	private int year, month, day;
	/**
	 * True while the ticker thread should keep posting ticks; startCountDown sets it and
	 * stopCountDown clears it.
	 */
	private boolean running = false;
	/**
	 * Units last written to the count-down views; -1 never matches a real value, so the first
	 * update always writes text.
	 */
	private long lastDays = -1, lastHours = -1, lastMinutes = -1,
			lastSeconds = -1;

	/**
	 * Creates the fragment with the isSelect flag stored in its argument bundle.
	 */
	public static AlarmListFragment newInstance(boolean isSelect) {
		AlarmListFragment f = new AlarmListFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isSelect", isSelect);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// If the activity does not implement RecordListener, host stays null and onListReady is
		// skipped.
		try {
			host = (RecordListener) getActivity();
		} catch (Exception e) {
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsTracker.onPageEnd("main.recordView.alarm");
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.onPageStart("main.recordView.alarm");
		// Hides the login prompt once an account is set; handler message 2 and the delete path
		// decide when it shows again.
		if (!TextUtils.isEmpty(SyncSettings.getInstance(activity).getAccount()))
			loginArea.setVisibility(View.GONE);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		// Visibility drives the ticker: it runs only while the fragment is shown, and hiding also
		// dismisses any share progress.
		if (visible) {
			startCountDown();
		} else {
			if (shareDialog != null)
				shareDialog.dismissProgress();
			stopCountDown();
		}
	}

	@Override
	public void initView() {
		// The activity is cached here; all later methods use this field, so initView must run
		// before them.
		activity = getActivity();
		initDate();
		// Inflated once with no parent; onCreateView hands back this same view every time.
		rootView = LayoutInflater.from(activity).inflate(
				R.layout.fragment_clock, null);
		hourCountDown = (CountDownNumberView) rootView
				.findViewById(R.id.tv_alarm_distanceTime_hour);
		minuteCountDown = (CountDownNumberView) rootView
				.findViewById(R.id.tv_alarm_distanceTime_min);
		hourLabel = (TextView) rootView.findViewById(R.id.tv_hour_str);
		minuteLabel = (TextView) rootView.findViewById(R.id.tv_min_str);
		distanceTitle = (TextView) rootView
				.findViewById(R.id.tv_alarm_distanceTimeTitle);
		countDownArea = (LinearLayout) rootView
				.findViewById(R.id.ll_daojishiArea);
		tipArea = (LinearLayout) rootView.findViewById(R.id.img_alarm_tip);
		distanceArea = (LinearLayout) rootView.findViewById(R.id.ll_distance);
		listView = (MyListView) rootView.findViewById(R.id.lv_alarm);
		listView.setFastScrollEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Positions count the hidden header added below, so the header count is
				// subtracted; the range check also rejects the header row itself.
				int newpos = position - listView.getHeaderViewsCount();
				if (newpos < 0 || newpos >= alarmList.size()) {
					return;
				}
				AlarmItemBean ai = alarmList.get(newpos);
				Intent in = new Intent (activity,
						NoticeDetailActivity.class);
				in.putExtra("dataId", ai.id);
				activity.startActivity(in);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Only the index is captured; the alarm is looked up in alarmList again when a
				// dialog button is pressed.
				final int index = position - listView.getHeaderViewsCount();
				if (index < 0 || index >= alarmList.size()) {
					return false;
				}
				final MultiButtonDialog dialog = new MultiButtonDialog(activity);
				dialog.setButtonsVisible(true, true);
				dialog.setOnButtonClickListener(new MultiButtonDialog.OnButtonClickListener() {
					public void onButtonClick(int buttonIndex) {
						final AlarmItemBean ai = alarmList.get(index);
						switch (buttonIndex) {
						// 分享
							case 1:
								// Sharing builds its text with describeAlarm, uses otherData as
								// the image path, then asks ScreenshotUtil to capture the activity
								// and report to this fragment's handler with code 12.
								shareDialog = new ShareDialog(
										activity);
								MLog.d(describeAlarm(ai));
								shareDialog.shareWithType(
										describeAlarm(ai),
										getString(R.string.share_ugc_desc),
										R.drawable.share_alarm,"");
								shareDialog.setShareDescription(describeAlarm(ai));
								shareDialog.setImagePath(ai.otherData);
								shareDialog.show();

								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ScreenshotUtil.captureActivityWithCallback(activity, handler, 12);
									}
								});
								dialog.cancel();
								break;
							// 编辑
							case 2:
								Intent intent = new Intent(activity, AlarmSettingActivity.class);
								intent.putExtra("alarmId", ai.id);
								// Polling alarms open the editor with tabId 1.
								if (ai.dataAlarmBean != null && ai.dataAlarmBean.is_polling == 1){
									intent.putExtra("tabId", 1);
								}
								activity.startActivity(intent);
								dialog.cancel();
								break;
							// 删除
							case 3:
								dialog.cancel();
								NoticeDialog noticeDialog = new NoticeDialog(activity);
								noticeDialog.setTitle(R.string.notice);
								noticeDialog.setMessageRes(R.string.alarm_delete);
								noticeDialog.setPositiveButtonRes(R.string.btn_ok, new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Deletes from the database, then updates the lists in
										// place instead of reloading: the row leaves alarmList at
										// the captured index, and sortedList is rebuilt from
										// alarmList and re-sorted before updateView. The login
										// prompt follows the same rule as handler message 2.
										deleteAlarm(ai);
										alarmList.remove(index);
										adapter.notifyDataSetChanged();
										sortedList.clear();
										sortedList.addAll(alarmList);
										NextAlarmComparator comp = new NextAlarmComparator();
										Collections.sort(sortedList, comp);
										updateView();
										if (alarmList.size() > 0 && TextUtils.isEmpty(SyncSettings.getInstance(activity).getAccount())){
											loginArea.setVisibility(View.VISIBLE);
										}else{
											loginArea.setVisibility(View.GONE);
										}
									}
								});
								noticeDialog.setNegativeButtonRes(R.string.btn_cancel, null);
								noticeDialog.show();
								break;
							// 详情
							case 4:
								Intent detailIntent = new Intent(activity,
										NoticeDetailActivity.class);
								detailIntent.putExtra("dataId", ai.id);
								activity.startActivity(detailIntent);
								dialog.cancel();
								break;
						}
					}
				});
				dialog.show();
				return true;
			}
		});
		// A one-pixel, hidden, non-selectable header; it is the reason both click handlers
		// subtract getHeaderViewsCount.
		TextView tv = new TextView(getActivity());
		tv.setHeight(1);
		tv.setVisibility(View.GONE);
		listView.addHeaderView(tv, null, false);
		// The accent colour's channels are reused with alpha 0x80 (about half opacity) for the
		// line and 0x1a (about a tenth) for the login background.
		int red = Color.red(AppPaths.COLOR_ACCENT);
		int blue = Color.blue(AppPaths.COLOR_ACCENT);
		int green = Color.green(AppPaths.COLOR_ACCENT);
		loginArea = (LinearLayout) rootView.findViewById(R.id.ll_login);
		RelativeLayout rl_loginArea = (RelativeLayout) rootView
				.findViewById(R.id.rl_login);
		ImageView iv_line = (ImageView) rootView
				.findViewById(R.id.iv_bottom_line);
		TextView tv_login = (TextView) rootView.findViewById(R.id.tv_login);
		iv_line.setBackgroundColor(Color.argb(0x80, red, green, blue));
		rl_loginArea.setBackgroundColor(Color.argb(0x1a, red, green, blue));
		UiUtils.applyButtonStyle(tv_login, 25);
		tv_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), RegistAndLoginActivity.class));
			}
		});
		// The host gets the list only after it is fully set up; if host is null this is skipped.
		if (host != null) {
			host.onListReady(listView);
		}
	}

	@Override
	public void loadData() {
		// Only queues the query; the list updates later when message 2 reaches the handler.
		loadAlarms();
	}

	@Override
	public void handleEvent(ReminderItem event) {
		// Reloads for event types 1, 3, 8 and 9, and for type 0 only when day is 5001; every other
		// event is ignored.
		switch (event.type) {
			case 0:
				if (event.day == 5001) {
					loadData();
				}
				break;
			case 1:
			case 3:
			case 8:
			case 9:
				loadData();
				break;
		}
	}

	@Override
	public boolean filterEvent(ReminderItem event) {
		// Accepts the same events handleEvent reacts to, except that a type 0 event with day 5001
		// passes only while selected is false.
		boolean ret = false;
		if (event.type == 0) {
			if (!selected) {
				ret = event.day == 5001;
			}
		} else if (event.type == 1
				|| event.type == 3
				|| event.type == 8
				|| event.type == 9) {
			ret = true;
		}
		return ret;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is reused each time the view is created, and Android rejects adding a view that
		// still has a parent, so it is detached from its old container first.
		if (rootView != null && rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Rows with empty otherData are removed outright; others are marked with flag 7 and sync state
	 * 0, which queryAlarms skips, so either way the alarm leaves the list. RefreshManager is then
	 * told with flag 7 and this class's name.
	 */
	private void deleteAlarm(AlarmItemBean item) {
		CalendarDatabase cdb = CalendarDatabase.getInstance(activity);
		if (TextUtils.isEmpty(item.otherData)) {
			cdb.deleteEvent(item.id);
		} else {
			cdb.updateEventFlagSyncById(item.id, 7, 0);
		}
		RefreshManager.getInstance(activity).notifyChangeWithText(item.id, 7, item.lineType, item.subCatId,
				false, AlarmListFragment.class.getName());
	}

	/**
	 * Date.getYear counts from 1900 and getMonth from 0, so both are shifted to calendar values;
	 * the day of month is used as is.
	 */
	private void initDate() {
		Date d = new Date();
		year = d.getYear() + 1900;
		month = d.getMonth() + 1;
		day = d.getDate();
	}

	private void loadAlarms() {
		// The executor is set up before use; queryAlarms is synchronized, so overlapping loads run
		// one after another.
		appManager.initCachedExecutor();
		appManager.cachedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				queryAlarms();
			}
		});
	}

	/**
	 * Reads each cursor column by fixed index 0 to 28, so the column order of queryAlarmEvents
	 * must match. For each alarm it fills the next ring time, the day gap jiangeDays, the split
	 * next-date fields and nextString. It touches no views and hands the sorted list to the main
	 * thread as message 2.
	 */
	private synchronized void queryAlarms() {
		ArrayList<AlarmItemBean> list = new ArrayList<AlarmItemBean>();
		CalendarDatabase cdb = CalendarDatabase.getInstance(activity);
		Cursor cursor = cdb.queryAlarmEvents();

		Date today = new Date();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					AlarmItemBean ai = new AlarmItemBean();
					ai.id = cursor.getInt(0);
					ai.otherData = cursor.getString(1);

					ai.flag = cursor.getInt(2);
					// In a do-while, continue jumps to the while test, so the cursor still
					// advances past a flag 7 row.
					if (ai.flag == 7) {
						continue;
					}

					ai.isSyn = cursor.getInt(3);
					ai.tx = cursor.getLong(4);
					ai.lineType = cursor.getInt(5);
					ai.title = cursor.getString(6);
					ai.content = cursor.getString(7);
					ai.catId = cursor.getInt(8);
					ai.isRing = cursor.getInt(9);
					ai.ring = cursor.getString(10);
					ai.isNormal = cursor.getInt(11);

					ai.syear = cursor.getInt(12);
					ai.smonth = cursor.getInt(13);
					ai.sdate = cursor.getInt(14);
					ai.shour = cursor.getInt(15);
					ai.sminute = cursor.getInt(16);

					ai.nyear = cursor.getInt(17);
					ai.nmonth = cursor.getInt(18);
					ai.ndate = cursor.getInt(19);
					ai.nhour = cursor.getInt(20);
					ai.nminute = cursor.getInt(21);

					ai.advance = cursor.getLong(22);
					ai.cycle = cursor.getInt(23);
					ai.cycleWeek = cursor.getInt(24);

					// A zero weekday mask forces cycle 0, so the row is treated below as
					// non-repeating.
					if (ai.cycleWeek == 0) {
						ai.cycle = 0;
					}

					ai.data = cursor.getString(25);
					ai.otherData = cursor.getString(26);
					ai.updateTime = cursor.getLong(27);
					ai.subCatId = cursor.getInt(28);

					ai.parseSnoozeTime();
					ai.onRingChanged(ai.data);

					int[] repeatData = null;

					// Polling alarms with at least one entry get their next time from
					// computeNextRemindTime. shour and sminute are then overwritten with that
					// time's hour and minute, so the row shows the next poll time.
					if (ai.dataAlarmBean != null && ai.dataAlarmBean.is_polling == 1 && ai.dataAlarmBean.pollAlarmBeans.size() > 0) {
						ai.nextRemindTimeMills = AlarmCalculator.computeNextRemindTime(ai);
						Date nextDate = new Date(ai.nextRemindTimeMills);
						repeatData = RepeatCalc.calcRepeatDate(true, year, month, day,
								false, nextDate.getYear() + 1900, nextDate.getMonth() + 1, nextDate.getDate(),
								0, 0);
						ai.shour = nextDate.getHours();
						ai.sminute = nextDate.getMinutes();
					} else {
						// The start date is built at midnight, and after() compares it with the
						// current moment; a start day equal to today is therefore not after today
						// and falls through to the later branches.
						Date d = new Date(ai.syear - 1900, ai.smonth - 1, ai.sdate);
						if (d.after(today)) {
							repeatData = RepeatCalc.calcRepeatDate(true, year, month, day,
									false, d.getYear() + 1900, d.getMonth() + 1, d.getDate(),
									ai.cycle, ai.cycleWeek);
							// A start date still in the future rings on that date at the stored
							// hour and minute.
							ai.nextRemindTimeMills = AlarmCalculator.calculateAlarmTime(1, ai.syear + "-" + ai.smonth + "-" + ai.sdate,
									ai.shour + ":" + ai.sminute, false);
						} else if (ai.cycle == 0) {
							// 无重复但提醒时间已经超过了，仍然显示
							Date startDate = new Date(ai.nyear - 1900, ai.nmonth - 1, ai.ndate, ai.nhour, ai.nminute);
							long startTime = startDate.getTime();
							long nowTime = System.currentTimeMillis();
							if (startTime <= nowTime) {
								// A one-off alarm whose full date and time has already gone is
								// flagged as passed and keeps its place in the list; otherwise it
								// rings at its stored date.
								ai.isTodayAlarmButPassed = true;
							} else {
								ai.nextRemindTimeMills = AlarmCalculator.calculateAlarmTime(1,
										ai.nyear + "-" + ai.nmonth + "-" + ai.ndate, ai.shour + ":" + ai.sminute, false);
							}
							repeatData = RepeatCalc.calcRepeatDate(true, year, month, day, false,
									ai.nyear, ai.nmonth, ai.ndate, ai.cycle, ai.cycleWeek);
						} else {
							// Repeating alarms with skip_holiday take their date from
							// calculateHolidayDate, starting at today; the rest use mode 2 with
							// the weekday text built from cycleWeek.
							if (ai.dataAlarmBean != null && ai.dataAlarmBean.skip_holiday == 1){
							    ai.nextRemindTimeMills = AlarmCalculator.calculateAlarmTime(
							        1, AlarmCalculator.getInstance(activity).calculateHolidayDate(year, month, day, ai.shour, ai.sminute),
									ai.shour + ":" + ai.sminute, false);
							}else{
							    ai.nextRemindTimeMills = AlarmCalculator.calculateAlarmTime(
										2, repeatText(ai.cycleWeek),
										ai.shour + ":" + ai.sminute, false);
							}
							Date nextDate = new Date(ai.nextRemindTimeMills);
							repeatData = RepeatCalc.calcRepeatDate(true, year, month, day,
									false, nextDate.getYear() + 1900, nextDate.getMonth() + 1, nextDate.getDate(),
									ai.cycle, ai.cycleWeek);
						}
					}

					// Every branch above assigns repeatData, and its first element becomes the day
					// gap that NextAlarmComparator ranks by.
					ai.jiangeDays = repeatData[0];

					// The next time is split into fields here; both comparators and the row text
					// read these fields, not the millisecond value.
					Date nextDate = new Date(ai.nextRemindTimeMills);
					ai.nextYear = nextDate.getYear() + 1900;
					ai.nextMonth = nextDate.getMonth() + 1;
					ai.nextDate = nextDate.getDate();
					ai.nextHour = nextDate.getHours();
					ai.nextMinute = nextDate.getMinutes();

					ai.nextString = NotebookTextUtil.formatDateLabel(ai.nextYear,
							ai.nextMonth, ai.nextDate, true, true);

					list.add(ai);
				} while (cursor.moveToNext());
			}
		}
		if (cursor != null) {
			cursor.close();
		}

		// The posted list is in time-of-day order; the next-alarm order is built separately by the
		// handler.
		Collections.sort(list, new TimeOfDayComparator());

		handler.obtainMessage(2, list)
				.sendToTarget();
	}

	private String repeatText(int repeatBits) {
		// Integer.toBinaryString drops leading zeros (5 gives "101"), so the bits are padded
		// before being turned into weekday text.
		return UiUtils.weekBitsToText(UiUtils.padWeekBits(Integer.toBinaryString(repeatBits)));
	}

	/**
	 * Orders alarms only by nextHour and then nextMinute, ignoring the date, so a 07:30 alarm days
	 * away still sorts before an 08:05 alarm today.
	 */
	class TimeOfDayComparator implements Comparator {
		public int compare(Object object1, Object object2) {
			return compareAlarms((AlarmItemBean) object1, (AlarmItemBean) object2);
		}

		public int compareAlarms(AlarmItemBean ai1, AlarmItemBean ai2) {
			int hr1 = ai1.nextHour;
			int hr2 = ai2.nextHour;
			if (hr1 < hr2) {
				return -1;
			} else if (hr1 == hr2) {
				int min1 = ai1.nextMinute;
				int min2 = ai2.nextMinute;
				if (min1 < min2) {
					return -1;
				} else if (min1 == min2) {
					return 0;
				} else {
					return 1;
				}
			}
			// Reached only when the first hour is later.
			return 1;
		}
	}

	/**
	 * With an empty sortedList it shows the tip and stops. Otherwise it skips alarms that are off
	 * or already passed, setting the no-alarm title for each. The first remaining alarm sets the
	 * title and count-down, and the loop ends there. If none remain, the count-down is hidden and
	 * the no-alarm title stays. Runs on every tick, and any exception is swallowed.
	 */
	private synchronized void updateView() {
		try {
			if (sortedList.size() > 0) {
				distanceArea.setVisibility(View.VISIBLE);
				tipArea.setVisibility(View.GONE);
			} else {
				distanceArea.setVisibility(View.GONE);
				tipArea.setVisibility(View.VISIBLE);
				return;
			}

			boolean hideCountDown = true;
			for (AlarmItemBean ai : sortedList) {
				if (ai.isRing == 0 || ai.isTodayAlarmButPassed) {
					distanceTitle.setText(activity.getResources().getString(
							R.string.error_noalarmtonotice));
					continue;
				}

				// An alarm whose time has arrived triggers a fresh load, which works out its next
				// time, instead of showing a count-down that is zero or negative.
				if (ai.nextRemindTimeMills <= System.currentTimeMillis()) {
					loadAlarms();
				} else {
					updateCountDown(ai.nextRemindTimeMills - System.currentTimeMillis());

				}
				if (TextUtils.isEmpty(ai.title)) {
					distanceTitle.setText(activity.getResources().getString(
							R.string.juli_next_alarm));
				} else {
					String shortTitle = ai.title;
					// Titles over 8 characters are cut: a 10-character title shows its first 8
					// followed by "..".
					if (shortTitle.length() > 8) {
						shortTitle = shortTitle.substring(0, 8) + "..";
					}
					distanceTitle.setText(activity.getResources().getString(
							R.string.notice_time)
							+ shortTitle);
				}
				hideCountDown = false;
				break;
			}
			countDownArea.setVisibility(hideCountDown ? View.GONE : View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Toggles the ring state of the row at this alarmList position. The loading flag blocks
	 * another toggle until handler message 2 clears it after the reload started at the end.
	 * Out-of-range positions and exceptions end the call with no change.
	 */
	public synchronized void toggleAlarm(int position) {
		try {
			if (alarmList == null || alarmList.size() == 0
					|| position >= alarmList.size()) {
				return;
			}
			if (loading)
				return;
			loading = true;
			CalendarDatabase cdb = CalendarDatabase.getInstance(activity);
			AlarmItemBean ai = alarmList.get(position);
			ai.flag = 6;
			ai.isSyn = 0;
			// An alarm that is off or passed becomes 2 (on); an active one becomes 0. For example,
			// isRing 2 and not passed becomes 0.
			ai.isRing = (ai.isRing == 0 || ai.isTodayAlarmButPassed)? 2 : 0;
			// A passed alarm being turned on is moved to today at its stored hour and minute, and
			// the whole row is rewritten. Otherwise only the flag, sync and ring columns change.
			if (ai.isTodayAlarmButPassed) {
				int[] date = UiUtils.getCurrentDate();
				ai.syear = date[0];
				ai.nyear = date[0];
				ai.smonth = date[1];
				ai.nmonth = date[1];
				ai.sdate = date[2];
				ai.ndate = date[2];
				ai.nextRemindTimeMills = AlarmCalculator.calculateAlarmTime(
						1, ai.nyear + "-" + ai.nmonth + "-"
								+ ai.ndate, ai.shour + ":" + ai.sminute, false);
				cdb.updateEvent(ai);
			} else {
				cdb.updateEventFlagSyncRing(ai.id, ai.flag,
						ai.isSyn, ai.isRing);
			}
			cdb.refreshOtherData(ai.id);
			adapter.notifyDataSetChanged();
			RefreshManager.getInstance(activity).notifyChangeWithText(ai.id, ai.flag, ai.lineType, ai.subCatId, false,
					AlarmListFragment.class.getName());
			loadAlarms();
		} catch (Exception e) {
		}
	}

	/**
	 * Ranks alarms by day gap. Non-negative gaps come before negative ones. Equal gaps keep passed
	 * alarms after the rest on day 0, then go by time of day. Between different non-negative gaps
	 * the smaller wins, except that a passed day-0 alarm loses. Example: a passed day-0 alarm at
	 * 09:00 against a day-1 alarm at 07:00 returns 1, so the day-1 alarm comes first.
	 */
	class NextAlarmComparator implements Comparator {
		public int compare(Object object1, Object object2) {
			return compareAlarms((AlarmItemBean) object1, (AlarmItemBean) object2);
		}

		public int compareAlarms(AlarmItemBean ai1, AlarmItemBean ai2) {
			// Exactly one gap is negative; the non-negative one ranks first.
			if ((ai1.jiangeDays < 0 && ai2.jiangeDays >= 0)
					|| (ai1.jiangeDays >= 0 && ai2.jiangeDays < 0)) {
				if (ai1.jiangeDays >= 0) {
					return -1;
				} else {
					return 1;
				}
			} else if (ai1.jiangeDays == ai2.jiangeDays) {
				if (ai1.jiangeDays == 0) {
					if (ai1.isTodayAlarmButPassed && !ai2.isTodayAlarmButPassed) {
						return 1;
					}
					if (ai2.isTodayAlarmButPassed && !ai1.isTodayAlarmButPassed) {
						return -1;
					}
				}
				int hr1 = ai1.nextHour;
				int hr2 = ai2.nextHour;
				if (hr1 < hr2) {
					return -1;
				} else if (hr1 == hr2) {
					int min1 = ai1.nextMinute;
					int min2 = ai2.nextMinute;
					if (min1 < min2) {
						return -1;
					} else if (min1 == min2) {
						return 0;
					} else {
						return 1;
					}
				}
				return 1;
			} else {
				if (ai1.jiangeDays >= 0 && ai2.jiangeDays >= 0) {
					if (ai1.jiangeDays == 0) {
						if (ai1.isTodayAlarmButPassed) {
							return 1;
						}
					}
					if (ai2.jiangeDays == 0) {
						if (ai2.isTodayAlarmButPassed) {
							return -1;
						}
					}
					return ai1.jiangeDays < ai2.jiangeDays ? -1 : 1;
				} else {
					// Only two negative gaps reach here, and the one closer to zero ranks first:
					// -1 comes before -3.
					return ai1.jiangeDays >= ai2.jiangeDays ? -1 : 1;
				}
			}
		}
	}

	/**
	 * Reads alarmList directly, so it must be notified after every change to that list; item ids
	 * are just positions.
	 */
	class AlarmAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		/**
		 * One holder field is reused across calls and is set to the holder of whichever row is
		 * being bound.
		 */
		private ItemHolder holder;

		public AlarmAdapter() {
			inflater = LayoutInflater.from(activity);
		}

		public int getCount() {
			return alarmList == null ? 0 : alarmList.size();
		}

		public Object getItem(int position) {
			return alarmList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// New rows are inflated and their views cached in an ItemHolder tag; recycled rows
			// reuse that tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.alarm_lv_item, null);
				holder = new ItemHolder();
				holder.titleText = (TextView) convertView.findViewById(R.id.tv_title_cycle);
				holder.pollText = (TextView) convertView.findViewById(R.id.tv_poll_alarm);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_alarmItem_time);
				holder.ringButton = (ImageButton) convertView.findViewById(R.id.ibtn_alarmItem_ring);
				holder.ringArea = (LinearLayout) convertView.findViewById(R.id.ll_alarm_ring);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			if (alarmList.size() != 0) {
				AlarmItemBean ai = alarmList.get(position);
				String content;
				// The label is the title if there is one, then a polling label with the count of
				// poll entries, then a generic string.
				if (!TextUtils.isEmpty(ai.title)) {
					content = ai.title;
				} else if (ai.dataAlarmBean != null && ai.dataAlarmBean.is_polling == 1){
					if (ai.dataAlarmBean.pollAlarmBeans.size() > 0){
						content = "周期" + ai.dataAlarmBean.pollAlarmBeans.size()
								+ activity.getString(R.string.day);
					}else{
						content = activity.getString(R.string.alarm_poll);
					}
				} else {
					content = activity.getString(R.string.icon18);
				}

				// Labels over 12 characters keep their first 12 followed by "..".
				if (content.length() > 12) {
					content = content.substring(0, 12) + "..";
				}

				// For polling alarms shour and sminute already hold the next poll time that
				// queryAlarms computed.
				holder.timeText.setText(NotebookTextUtil.formatTime(ai.shour, ai.sminute));
				// Polling rows show the poll badge with a color_999999 border and text when off or
				// passed, and color_e14d31 otherwise; other rows hide it and show the repeat text.
				if (ai.dataAlarmBean != null && ai.dataAlarmBean.is_polling == 1){
					holder.titleText.setText(content + "," + ai.nextString);
					holder.pollText.setVisibility(View.VISIBLE);
					if ((ai.isRing == 0 || ai.isTodayAlarmButPassed)) {
						UiUtils.setBorderBackground(holder.pollText, 1,
								getResources().getColor(R.color.color_999999),
								getResources().getColor(R.color.color_999999),
								getResources().getColor(R.color.white),
								getResources().getColor(R.color.white),
								UiUtils.dipToPx(getActivity(), 3));
						holder.pollText.setTextColor(getResources().getColor(R.color.color_999999));
					} else {
						UiUtils.setBorderBackground(holder.pollText, 1,
								getResources().getColor(R.color.color_e14d31),
								getResources().getColor(R.color.color_e14d31),
								getResources().getColor(R.color.white),
								getResources().getColor(R.color.white),
								UiUtils.dipToPx(getActivity(), 3));
						holder.pollText.setTextColor(getResources().getColor(R.color.color_e14d31));
					}
				}else{
					holder.pollText.setVisibility(View.GONE);
					holder.titleText.setText(content + "," + ai.getRepeatText());
				}

				// Passed alarms are drawn as off even when isRing is non-zero, matching the rule
				// toggleAlarm uses.
				if (ai.isRing == 0 || ai.isTodayAlarmButPassed) {
					holder.ringButton.setImageResource(R.drawable.btn_ic_remind_off);
					holder.timeText.setTextColor(getActivity().getResources()
							.getColor(R.color.color_999999));
				} else {
					holder.ringButton.setImageResource(R.drawable.btn_ic_remind_on);
					holder.timeText.setTextColor(getActivity().getResources()
							.getColor(R.color.gray5));
				}
			}
			// The listener is set on each bind so the position stays correct when the row view is
			// recycled.
			holder.ringArea.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toggleAlarm(position);
				}
			});
			return convertView;
		}

		class ItemHolder {
			TextView titleText, timeText, pollText;
			ImageButton ringButton;
			LinearLayout ringArea;
		}
	}

	/**
	 * Splits the gap into whole days, hours, minutes and seconds. For example, 90061000 ms gives 1
	 * day, 1 hour, 1 minute and 1 second. A gap of a day or more shows days and hours, one of an
	 * hour or more shows hours and minutes, and anything shorter shows minutes and seconds. Text
	 * is rewritten only when a unit shown in that mode has changed since the last write.
	 */
	public void updateCountDown(long gapMillis) {
		long days = gapMillis / (3600 * 24 * 1000);
		long hours = (gapMillis - days * 3600 * 24 * 1000) / (3600 * 1000);
		long minutes = (gapMillis - days * 3600 * 24 * 1000 - hours * 3600
				* 1000)
				/ (60000);
		long seconds = (gapMillis - days * 3600 * 24 * 1000 - hours * 3600
				* 1000 - minutes * 60 * 1000)
				/ 1000;

		UiUtils.log("alarm : days:" + days + " hours:" + hours + " minutes:"
				+ minutes);
		if (days != 0) {
			if (lastDays != days || lastHours != hours) {
				hourLabel.setText(getActivity().getString(R.string.day));
				minuteLabel.setText(getActivity().getString(R.string.hour));
				hourCountDown.setText(UiUtils.formatTwoDigits((int) days));
				minuteCountDown.setText(UiUtils.formatTwoDigits((int) hours));
				lastDays = days;
				lastHours = hours;
				lastMinutes = minutes;
				lastSeconds = seconds;
			}
			// In day mode each call flips the ticker: a call while it runs stops it, and a call
			// while it is stopped starts it.
			if (running) {
				stopCountDown();
			} else {
				startCountDown();
			}
		} else if (hours != 0) {
			if (lastDays != days || lastHours != hours
					|| lastMinutes != minutes) {
				hourLabel.setText(getActivity().getString(R.string.hour));
				minuteLabel.setText(getActivity().getString(R.string.min));
				hourCountDown.setText(UiUtils.formatTwoDigits((int) hours));
				lastDays = days;
				lastHours = hours;
				lastMinutes = minutes;
				lastSeconds = seconds;
				minuteCountDown.setText(UiUtils.formatTwoDigits((int) minutes));
			}
			// Hour and minute modes keep the ticker running.
			if (!running) {
				startCountDown();
			}
		} else {
			if (lastMinutes != minutes || lastSeconds != seconds) {
				hourLabel.setText(getActivity().getString(R.string.min));
				minuteLabel.setText(getActivity().getString(R.string.sec));
				hourCountDown.setText(UiUtils.formatTwoDigits((int) minutes));
				minuteCountDown.setText(UiUtils.formatTwoDigits((int) seconds));
				lastDays = days;
				lastHours = hours;
				lastMinutes = minutes;
				lastSeconds = seconds;
			}
			if (!running) {
				startCountDown();
			}
		}
	}

	/**
	 * Starts a new thread only when none is meant to be running; the thread checks that it is
	 * still the current tickerThread.
	 */
	private void startCountDown() {
		if (!running) {
			running = true;
			tickerThread = new Thread(this);
			tickerThread.start();
		}
	}

	private void stopCountDown() {
		// Only clears the flag, so the thread exits after its current sleep, up to a second later.
		// A restart within that time replaces tickerThread, and the old thread then stops on the
		// identity check.
		if (running) {
			running = false;
		}
	}

	// Ticks once a second to refresh the count-down while running
	@Override
	public void run() {
		// Posts message 3 once a second until running is cleared or a newer ticker replaces it.
		while (running && Thread.currentThread() == tickerThread) {
			handler.sendEmptyMessage(3);
			try {
				// An interrupted sleep is ignored, and the loop just checks its conditions again.
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A no-argument Handler is tied to the Looper of the thread that creates it. Message 2 carries
	 * queryAlarms results, and message 3 is the ticker's per-second refresh.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message m) {
			super.handleMessage(m);

			switch (m.what) {
				case 2: {
					// Both lists are cleared and refilled from the posted list. Only sortedList is
					// re-sorted, so alarmList keeps the time-of-day order.
					alarmList.clear();
					sortedList.clear();
					@SuppressWarnings("unchecked")
					ArrayList<AlarmItemBean> list = (ArrayList<AlarmItemBean>) m.obj;
					if (list != null) {
						alarmList.addAll(list);
						sortedList.addAll(list);
						NextAlarmComparator comp = new NextAlarmComparator();
						Collections.sort(sortedList, comp);
					}
					// The adapter is created on the first result; later results only notify it.
					if (adapter == null) {
						adapter = new AlarmAdapter();
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					updateView();
					// Releases the guard that toggleAlarm sets.
					loading = false;
					// The login prompt shows only when there are alarms and no account is set.
					if (alarmList.size() > 0 && TextUtils.isEmpty(SyncSettings.getInstance(activity).getAccount())){
						loginArea.setVisibility(View.VISIBLE);
					}else{
						loginArea.setVisibility(View.GONE);
					}
				}
					break;
				case 3: {
					updateView();
				}
					break;
			}
		}
	};

	/**
	 * Uses the title, or the ring name for catId when the title is empty. Titles over 20
	 * characters keep only their first 19, since subSequence excludes its end index, while a title
	 * of exactly 20 is kept whole. The next-date label, two spaces and the stored time follow.
	 */
	private String describeAlarm(AlarmItemBean alarm) {
		StringBuilder builder = new StringBuilder();

		String title = "";

		if (!TextUtils.isEmpty(alarm.title)) {
			title = alarm.title;
		} else {
			title = UiUtils.getRingName(activity, alarm.catId);
		}

		if (title.length() > 20) {
			builder.append((String) title.subSequence(0, 19));
		} else {
			builder.append(title);
		}

		builder.append(alarm.nextString
				+ "  "
				+ (NotebookTextUtil.formatTime(alarm.shour, alarm.sminute)));
		return builder.toString();
	}

	/**
	 * Kept so onVisibilityChanged can dismiss its progress when the fragment is hidden.
	 */
	ShareDialog shareDialog;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Set by toggleAlarm and cleared when handler message 2 is processed.
	 */
	private boolean loading = false;
	/**
	 * Volatile so a running ticker thread sees when it has been replaced.
	 */
	private volatile Thread tickerThread;
}
