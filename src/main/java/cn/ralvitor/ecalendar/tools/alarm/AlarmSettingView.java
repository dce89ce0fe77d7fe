/*
 * Builds and drives an alarm editing screen: hour and minute wheels, a title field, and rows for
 * repeat, ring, snooze and vibration, all reading and writing one shared AlarmItemBean. The
 * constructor must run initData, initViews and loadAlarm in that order, because loading fills
 * views that initViews creates. The alarm is filled from preload data, from a database row, or
 * from defaults, and refreshViews then pushes the bean into the widgets. Wheel changes and repeat
 * choices recompute a countdown to the next ring. trySave turns the wheel positions into a 24-hour
 * time, picks the start date, stores the alarm in CalendarDatabase and notifies RefreshManager.
 */
package cn.ralvitor.ecalendar.tools.alarm;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.event.StateFlag;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.manager.AlarmCalculator;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.AlarmItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataAlarmBean;
import cn.ralvitor.ecalendar.refactoring.gson.bean.RecordGuideNetBean;
import cn.ralvitor.ecalendar.settings.NewChooseRingActivity;
import cn.ralvitor.ecalendar.tools.wheel.NumericWheelAdapter;
import cn.ralvitor.ecalendar.tools.wheel.OnWheelChangedListener;
import cn.ralvitor.ecalendar.tools.wheel.WheelView;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmSettingView implements View.OnClickListener {
	private View rootView = null;
	private Activity activity = null;
	private TextView timingText;
	private TextView ringText;
	private TextView sleepText;
	private EditText titleEdit;
	private LinearLayout ringLayout;
	private LinearLayout sleepLayout;
	private LinearLayout repeatLayout;
	private LinearLayout vibrationLayout;
	private TextView repeatText;
	private CheckBox vibrationCheck;

	private WheelView hourWheel;
	private WheelView minuteWheel;
	/**
	 * -1 marks a new alarm: loadAlarm then uses defaults and saveAlarm inserts instead of
	 * updating.
	 */
	private int alarmId = -1;
	/**
	 * amLabel is compared with the hour wheel's left label to decide whether a 12-hour position
	 * means morning.
	 */
	private String amLabel = "";
	private String pmLabel = "";
	private boolean is24Hour = true;
	/**
	 * ringManager supplies the temporary ring path after the chooser returns, while alarmCache
	 * keeps the last used ring and snooze interval as JSON.
	 */
	private CalendarPreferences ringManager;
	/**
	 * Set by trySave and left true after a successful save, so any later trySave call returns
	 * false; only the title error path clears it.
	 */
	private boolean saving = false;
	private AlarmItemBean alarmData;
	private CalendarPreferences alarmCache;
	/**
	 * -1 means no snooze, 0 to 11 mean (index + 1) * 5 minutes, and 12 means an interval shown as
	 * raw minutes.
	 */
	private int snoozeIndex = 0;
	/**
	 * Set when the ring chooser is launched so onRingSelected only takes the temporary path for a
	 * choice started here.
	 */
	private boolean ringPending = false;
	private boolean fromPreload = false;
	private RecordGuideNetBean.PreloadData preloadData;
	private int sourceId;

	public AlarmSettingView(Activity activity, int alarmId, boolean preload, RecordGuideNetBean.PreloadData data, int sourceId) {
		this.activity = activity;
		this.alarmId = alarmId;
		this.fromPreload = preload;
		this.preloadData = data;
		this.sourceId = sourceId;

		initData();
		initViews();
		loadAlarm();
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Defaults are 08:00 and a 300-second snooze, which refreshViews maps to snoozeIndex 0, shown
	 * as 5 minutes.
	 */
	private void initData() {
		ringManager = CalendarPreferences.getInstance(activity);
		amLabel = activity.getString(R.string.am);
		pmLabel = activity.getString(R.string.pm);
		is24Hour = DateFormat.is24HourFormat(activity);
		alarmCache = CalendarPreferences.getInstance(activity);

		alarmData = new AlarmItemBean();
		alarmData.dataAlarmBean = new DataAlarmBean();
		alarmData.shour = 8;
		alarmData.sminute = 0;
		alarmData.dataAlarmBean.interval = 5 * 60;
	}

	private void initViews() {
		rootView = activity.getLayoutInflater().inflate(R.layout.fragment_add_normal_alarm, null);
		hourWheel = (WheelView) rootView.findViewById(R.id.wv_alarmsetting_hour);
		// Both wheels wrap around, so scrolling past 59 minutes returns to 00.
		hourWheel.setCyclic(true);
		hourWheel.setVisibleItems(3);
		hourWheel.is24Hour = is24Hour;
		// In 24-hour mode the wheel position equals the hour; in 12-hour mode positions 0 to 11
		// stand for hours 1 to 12, so later code adds 1 to the position.
		if (is24Hour) {
			hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		} else {
			hourWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		}

		minuteWheel = (WheelView) rootView.findViewById(R.id.wv_alarmsetting_min);
		minuteWheel.setCyclic(true);
		minuteWheel.setVisibleItems(3);
		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));

		// Unit labels are set only in 24-hour mode; in 12-hour mode the hour wheel's left label
		// carries the AM or PM text.
		if (is24Hour) {
			hourWheel.setLabel(activity.getString(R.string.shijian_shi));
			minuteWheel.setLabel(activity.getString(R.string.shijian_fen));
		}

		bindWheelListeners();

		timingText = (TextView) rootView.findViewById(R.id.tv_alarmsetting_timeing);
		ringText = (TextView) rootView.findViewById(R.id.tv_alarmsetting_ringchose);
		sleepText = (TextView) rootView.findViewById(R.id.tv_alarmsetting_sleeptime);
		titleEdit = (EditText) rootView.findViewById(R.id.edt_alarmsetting_title);

		ringLayout = (LinearLayout) rootView.findViewById(R.id.ll_alarmsetting_ringchose);
		ringLayout.setOnClickListener(this);
		sleepLayout = (LinearLayout) rootView.findViewById(R.id.ll_alarmsetting_sleeptime);
		sleepLayout.setOnClickListener(this);
		repeatLayout = (LinearLayout) rootView.findViewById(R.id.ll_repeat);
		repeatLayout.setOnClickListener(this);
		vibrationLayout = (LinearLayout) rootView.findViewById(R.id.ll_vibration);
		vibrationLayout.setOnClickListener(this);
		repeatText = (TextView) rootView.findViewById(R.id.tv_alarmsetting_repeat);
		vibrationCheck = (CheckBox) rootView.findViewById(R.id.checkBox_vibration);
		// The checkbox only mirrors alarmData.isRing; taps reach the ll_vibration row and are
		// handled in onClick.
		vibrationCheck.setClickable(false);
	}

	/**
	 * Preload data wins when it is present, a new alarm shows the defaults, and any other id is
	 * read from the database.
	 */
	private void loadAlarm() {
		if (fromPreload && preloadData != null) {
			loadFromPreload();
		} else if (alarmId == -1) {
			refreshViews();
		} else {
			loadFromDatabase();
		}
	}

	/**
	 * Both listeners do the same work: any scroll of either wheel recomputes the countdown text.
	 */
	private void bindWheelListeners() {
		OnWheelChangedListener hourListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateTimingText();
			}
		};
		OnWheelChangedListener minListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateTimingText();
			}
		};
		hourWheel.addChangingListener(hourListener);
		minuteWheel.addChangingListener(minListener);
	}

	private void updateTimingText() {
		int hour = hourWheel.getCurrentItem();
		// Convert the 12-hour wheel position into a 24-hour value
		if (!is24Hour) {
			hour = hour + 1;
			// Both branches run identical code, so only the left label decides the result: with
			// the AM label hour 12 becomes 0, and otherwise hours 1 to 11 gain 12 while 12 stays.
			// Example: position 6 gives 7, which becomes 19 under the PM label; position 11 gives
			// 12, which becomes 0 under the AM label.
			if (hourWheel.isAmSelected()) {
				if (amLabel.equals(hourWheel.getLeftLabel())) {
					if (hour + 12 == 24) {
						hour = 0;
					}
				} else if (hour != 12) {
					hour += 12;
				}
			} else {
				if (amLabel.equals(hourWheel.getLeftLabel())) {
					if (hour + 12 == 24) {
						hour = 0;
					}
				} else if (hour != 12) {
					hour += 12;
				}
			}
		}
		int minute = minuteWheel.getCurrentItem();
		String time = hour + ":" + minute;

		int[] now = UiUtils.getCurrentDateTime();
		long remindTime = 0;

		// An alarm counts as repeating only when both cycle and cycleWeek are non-zero; anything
		// else is handled as one-time.
		if (alarmData.cycle != 0 && alarmData.cycleWeek != 0) {
			if (alarmData.dataAlarmBean.skip_holiday == 1) {
				// When the holiday calculator returns no date, the code falls back to today if the
				// chosen time has not passed yet (the current minute still counts as today) and to
				// tomorrow otherwise, then computes a date-based time with type 1.
				String date = AlarmCalculator.getInstance(activity).calculateHolidayDate(now[0], now[1], now[2], hour, minute);
				if (TextUtils.isEmpty(date)) {
					if (hour >= now[3] && (hour != now[3] || minute >= now[4])) {
						date = now[0] + "-" + now[1] + "-" + now[2];
					} else {
						int[] next = UiUtils.getTomorrow();
						date = next[0] + "-" + next[1] + "-" + next[2];
					}
				}
				remindTime = AlarmCalculator.calculateAlarmTime(1, date, time, false);
			} else {
				// Without holiday skipping, the weekday list from weekBitsToText is passed with
				// type 2.
				remindTime = AlarmCalculator.calculateAlarmTime(2, weekBitsToText(alarmData.cycleWeek), time, false);
			}
		} else {
			String date;
			// A one-time alarm stays on today only when it is strictly later than now. Example: at
			// 14:30, a wheel time of 14:30 moves to tomorrow, while 14:31 stays today.
			if (hour >= now[3] && (hour != now[3] || minute > now[4])) {
				date = now[0] + "-" + (now[1] + "") + "-" + (now[2] + "");
			} else {
				int[] next = UiUtils.getTomorrow();
				date = next[0] + "-" + (next[1] + "") + "-" + (next[2] + "");
			}
			remindTime = AlarmCalculator.calculateAlarmTime(1, date, time, false);
		}

		long between = remindTime - System.currentTimeMillis();
		// formatDuration truncates to whole minutes, so adding a minute shows one more than the
		// truncated count. Example: 90 s left truncates to 1 minute, but 150000 ms is shown as 2
		// minutes.
		between += 60000;
		String timeStr = formatDuration(between);
		timingText.setText(timeStr + activity.getResources().getString(R.string.alarmsetting_timeing_title));
	}

	/**
	 * The type markers lineType 5, subCatId 5001 and isNormal 1 are fixed for every alarm saved
	 * here, and the start date begins as today.
	 */
	private void saveAlarm() {
		alarmData.lineType = 5;
		alarmData.subCatId = 5001;
		alarmData.isNormal = 1;
		int[] now = UiUtils.getCurrentDateTime();
		alarmData.syear = now[0];
		alarmData.smonth = now[1];
		alarmData.sdate = now[2];

		// This repeats the 12-hour conversion in updateTimingText; if one copy is changed, the
		// other must match or the countdown and the saved time will differ.
		int hour = hourWheel.getCurrentItem();
		if (!is24Hour) {
			hour += 1;
			if (hourWheel.isAmSelected()) {
				if (amLabel.equals(hourWheel.getLeftLabel())) {
					if (hour + 12 == 24) {
						hour = 0;
					}
				} else if (hour != 12) {
					hour += 12;
				}
			} else {
				if (amLabel.equals(hourWheel.getLeftLabel())) {
					if (hour + 12 == 24) {
						hour = 0;
					}
				} else if (hour != 12) {
					hour += 12;
				}
			}
		}

		alarmData.shour = hour;
		alarmData.sminute = minuteWheel.getCurrentItem();
		// The next-occurrence time starts equal to the chosen time.
		alarmData.nhour = alarmData.shour;
		alarmData.nminute = alarmData.sminute;

		// resolveDate must run after shour is set and before the data string and remindTime are
		// built, because it can move the start date to tomorrow.
		resolveDate();
		alarmData.data = alarmData.getAlarmDataStr();
		alarmData.title = titleEdit.getText().toString().trim();
		if (alarmData.title.length() > 100) {
			alarmData.title = alarmData.title.substring(0, 99);
		}

		// Remember the last used ring and snooze interval
		JSONObject o = new JSONObject();
		try {
			o.put("type", 0);
			o.put("ring", alarmData.ring);
			// The interval is stored in seconds; refreshViews reads this JSON back to supply the
			// ring and a snooze interval that is not positive. A JSONException only skips the
			// cache write.
			o.put("time", alarmData.dataAlarmBean.interval);
			alarmCache.setAlarmSetDate(o.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		CalendarDatabase calendarDatabase = CalendarDatabase.getInstance(activity);
		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, hence smonth - 1; seconds and milliseconds keep the
		// current time's values because set does not clear them.
		calendar.set(alarmData.syear, alarmData.smonth - 1, alarmData.sdate, alarmData.shour, alarmData.sminute);
		alarmData.remindTime = calendar.getTimeInMillis();

		// A new alarm is inserted with flag 5; an existing one is updated with flag 6 and its
		// otherData cleared, and both are marked unsynced.
		if (alarmId == -1) {
			alarmData.updateTime = System.currentTimeMillis();
			alarmData.flag = 5;
			alarmData.isSyn = 0;
			calendarDatabase.insertEvent(alarmData);
		} else {
			alarmData.updateTime = System.currentTimeMillis();
			alarmData.flag = 6;
			alarmData.isSyn = 0;
			alarmData.otherData = "";
			calendarDatabase.updateEvent(alarmData);
		}

		// Listeners receive the bean's id, flag and type after the database write.
		RefreshManager.getInstance(activity).notifyChange(alarmData.id, alarmData.flag, alarmData.lineType, alarmData.subCatId);
	}

	// A one-time alarm whose time has already passed today starts tomorrow
	private void resolveDate() {
		int[] now = UiUtils.getCurrentDateTime();
		int hour = alarmData.shour;
		int minute = minuteWheel.getCurrentItem();

		// Repeating alarms keep today as the next date. A one-time alarm uses the same strict
		// later-than-now rule as the countdown, with the minute read from the wheel; otherwise
		// both the next and start dates become tomorrow.
		if (alarmData.cycle != 0 && alarmData.cycleWeek != 0 || hour >= now[3] && (hour != now[3] || minute > now[4])) {
			alarmData.nyear = alarmData.syear;
			alarmData.nmonth = alarmData.smonth;
			alarmData.ndate = alarmData.sdate;
		} else {
			int[] next = UiUtils.getTomorrow();
			alarmData.nyear = next[0];
			alarmData.nmonth = next[1];
			alarmData.ndate = next[2];
			alarmData.syear = alarmData.nyear;
			alarmData.smonth = alarmData.nmonth;
			alarmData.sdate = alarmData.ndate;
		}
	}

	private void showSnoozeDialog() {
		SnoozeDialog dialog = new SnoozeDialog(activity);
		dialog.setSnoozeMinutes(snoozeIndex);
		dialog.setListener(new SnoozeDialog.OnSnoozeSelectedListener() {
			@Override
			public void onSnoozeSelected(int index) {
				snoozeIndex = index;
				// Index to seconds: index 2 gives (2 + 1) * 5 * 60 = 900 s, shown as 15 minutes.
				alarmData.dataAlarmBean.interval = (snoozeIndex + 1) * 5 * 60;
				updateSnoozeText();
			}
		});
		dialog.show();
	}

	private void showRepeatDialog() {
		RepeatDialog dialog = new RepeatDialog(activity);
		dialog.setRepeatState(alarmData.cycle, alarmData.cycleWeek, alarmData.dataAlarmBean.skip_holiday);
		dialog.setListener(new RepeatDialog.OnRepeatSelectedListener() {
			@Override
			public void onRepeatSelected(int cycle, int weekBits, int skipHoliday) {
				// All three repeat fields feed updateTimingText's choice of date calculation, so
				// the countdown is refreshed along with the repeat text.
				alarmData.cycle = cycle;
				alarmData.cycleWeek = weekBits;
				alarmData.dataAlarmBean.skip_holiday = skipHoliday;

				updateRepeatText();
				updateTimingText();
			}
		});
		dialog.show();
	}

	private void loadFromDatabase() {
		CalendarDatabase calendarDatabase = CalendarDatabase.getInstance(activity);
		Cursor c = calendarDatabase.queryEventById(alarmId);
		// Columns are read by fixed position, and column 9 is skipped. If several rows match, the
		// loop keeps overwriting the bean, so the last row wins.
		if (c != null && c.moveToFirst()) {
			do {
				alarmData.id = c.getInt(0);
				alarmData.sid = c.getString(1);
				alarmData.flag = c.getInt(2);
				alarmData.isSyn = c.getInt(3);
				alarmData.tx = c.getLong(4);
				alarmData.lineType = c.getInt(5);
				alarmData.title = c.getString(6);
				alarmData.note = c.getString(7);
				alarmData.catId = c.getInt(8);
				alarmData.ring = c.getString(10);
				alarmData.isNormal = c.getInt(11);
				alarmData.syear = c.getInt(12);
				alarmData.smonth = c.getInt(13);
				alarmData.sdate = c.getInt(14);
				alarmData.shour = c.getInt(15);
				alarmData.sminute = c.getInt(16);
				alarmData.nyear = c.getInt(17);
				alarmData.nmonth = c.getInt(18);
				alarmData.ndate = c.getInt(19);
				alarmData.nhour = c.getInt(20);
				alarmData.nminute = c.getInt(21);
				alarmData.advance = c.getLong(22);
				alarmData.cycle = c.getInt(23);
				alarmData.cycleWeek = c.getInt(24);
				// A weekday mask of 0 forces cycle to 0, so the alarm is treated as one-time.
				if (alarmData.cycleWeek == 0) {
					alarmData.cycle = 0;
				}
				alarmData.data = c.getString(25);
				alarmData.otherData = c.getString(26);
				alarmData.remindTime = c.getLong(27);
				alarmData.subCatId = c.getInt(28);
				alarmData.formatVersionCode = c.getInt(29);
				alarmData.updateTime = c.getLong(30);
			} while (c.moveToNext());
		}
		if (c != null) {
			c.close();
		}

		alarmData.onRingChanged(alarmData.data);
		refreshViews();
	}

	/**
	 * start_time is parsed as epoch milliseconds and only its local hour and minute are kept. A
	 * missing cycle_week defaults to 124, which weekBitsToText turns into "1,2,3,4,5", while a
	 * missing cycle_type leaves cycle unchanged. A parse failure keeps the earlier value.
	 */
	private void loadFromPreload() {
		if (!TextUtils.isEmpty(preloadData.title)) {
			alarmData.title = preloadData.title;
		}
		Calendar calendar = Calendar.getInstance();
		if (!TextUtils.isEmpty(preloadData.start_time)) {
			try {
				calendar.setTimeInMillis(Long.parseLong(preloadData.start_time));
				alarmData.shour = calendar.get(Calendar.HOUR_OF_DAY);
				alarmData.sminute = calendar.get(Calendar.MINUTE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(preloadData.cycle_week)) {
			try {
				alarmData.cycleWeek = Integer.parseInt(preloadData.cycle_week);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			alarmData.cycleWeek = 124;
		}
		if (!TextUtils.isEmpty(preloadData.cycle_type)) {
			try {
				alarmData.cycle = Integer.parseInt(preloadData.cycle_type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (alarmData.cycleWeek == 0) {
			alarmData.cycle = 0;
		}
		refreshViews();
	}

	private void refreshViews() {
		if (!TextUtils.isEmpty(alarmData.title)) {
			titleEdit.setText(alarmData.title);
			titleEdit.setSelection(alarmData.title.length());
		}
		if (!is24Hour) {
			// 24-hour value to a 12-hour position: hours 0 to 11 get the AM label, with 0 shown as
			// 12; hours 12 to 23 get the PM label after subtracting 12, with 12 kept as 12.
			// Example: 0 gives AM position 11, 13 gives PM position 0, and 12 gives PM position
			// 11.
			int current = alarmData.shour;
			int overPlus = 12 - current;
			if (overPlus > 0) {
				if (current == 0) {
					current = 12;
				}
				hourWheel.setLeftLabel(amLabel);
			} else {
				current = Math.abs(12 - current);
				if (current == 0) {
					current = 12;
				}
				hourWheel.setLeftLabel(pmLabel);
			}
			hourWheel.setCurrentItem(current - 1);
		} else {
			hourWheel.setCurrentItem(alarmData.shour);
		}

		minuteWheel.setCurrentItem(alarmData.sminute);

		String setDateStr = alarmCache.getAlarmSetDate();
		int time = 0;
		if (!TextUtils.isEmpty(setDateStr)) {
			try {
				JSONObject o = new JSONObject(setDateStr);
				time = o.getInt("time");
				if (TextUtils.isEmpty(alarmData.ring)) {
					alarmData.ring = o.getString("ring");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The cached interval applies only when the bean's interval is not positive; the cached
		// ring fills in only an empty ring.
		if (time != 0 && alarmData.dataAlarmBean.interval <= 0) {
			alarmData.dataAlarmBean.interval = time;
		}

		// Interval to index: over 60 minutes gives 12, a non-positive interval gives -1, and a
		// multiple of 5 minutes gives minutes / 5 - 1. Example: 600 s gives index 1, while 420 s
		// (7 minutes) gives 12 and is shown as 7 minutes. Division truncates, so 330 s counts as 5
		// minutes.
		if (alarmData.dataAlarmBean.interval / 60 > 60) {
			snoozeIndex = 12;
		} else if (alarmData.dataAlarmBean.interval <= 0) {
			snoozeIndex = -1;
		} else if ((alarmData.dataAlarmBean.interval / 60) % 5 == 0) {
			snoozeIndex = (alarmData.dataAlarmBean.interval / 60 / 5) - 1;
		} else {
			snoozeIndex = 12;
		}

		updateSnoozeText();
		updateRingText();
		updateTimingText();

		// isRing 2 means vibration is on, matching the toggle in onClick.
		vibrationCheck.setChecked(alarmData.isRing == 2);
		updateRepeatText();
	}

	private void updateRepeatText() {
		repeatText.setText(alarmData.getRepeatText());
	}

	/**
	 * A ring that exists as a file is shown by its file name without extension, cut to 15
	 * characters plus ".."; an empty or missing path shows the default ring text. An existing path
	 * of length 1 leaves the text unchanged.
	 */
	private void updateRingText() {
		if (TextUtils.isEmpty(alarmData.ring)) {
			ringText.setText(activity.getResources().getString(R.string.defaultRing));
		} else {
			File ringFile = new File(alarmData.ring);
			if (ringFile.exists()) {
				int size = alarmData.ring.length();
				if (size > 1) {
					String path = alarmData.ring.substring(alarmData.ring.lastIndexOf("/") + 1);
					String title = path.lastIndexOf(".") >= 0 ? path.substring(0, path.lastIndexOf(".")) : path;
					if (title.length() > 15) {
						title = title.substring(0, 15);
						title = title + "..";
					}

					ringText.setText(title);
				}
			} else {
				ringText.setText(activity.getResources().getString(R.string.defaultRing));
			}
		}
	}

	private void updateSnoozeText() {
		if (snoozeIndex < 0) {
			sleepText.setText(activity.getResources().getString(R.string.alarmsetting_snooze_no));
		} else if (snoozeIndex > 11) {
			// Index 12 shows the raw interval in whole minutes rather than a 5-minute step.
			sleepText.setText((alarmData.dataAlarmBean.interval / 60) + activity.getResources().getString(R.string.min));
		} else {
			sleepText.setText((snoozeIndex + 1) * 5 + activity.getResources().getString(R.string.min));
		}
	}

	/**
	 * The host calls this after the ring chooser returns; it does nothing unless a ring row click
	 * set ringPending, and then it consumes the flag.
	 */
	public void onRingSelected() {
		if (ringPending) {
			alarmData.ring = ringManager.getTempAlarmRingPath();
			updateRingText();
			ringPending = false;
		}
	}

	@Override
	public void onClick(View v) {
		hideInput();
		switch (v.getId()) {
			case R.id.ll_repeat:
				showRepeatDialog();
				break;

			case R.id.ll_alarmsetting_ringchose:

				Intent chooseRing = new Intent(activity, NewChooseRingActivity.class);
				// The chooser receives the current ring so it can preselect it, plus a marker
				// naming the caller.
				chooseRing.putExtra("selectedPath", alarmData.ring);
				chooseRing.putExtra("activityComeFrom", "AlarmSettingActivity");
				ringPending = true;
				activity.startActivity(chooseRing);
				break;
			case R.id.ll_alarmsetting_sleeptime:
				showSnoozeDialog();
				break;
			case R.id.ll_vibration:
				// Toggles between 1 and 2; any other starting value becomes 2, meaning vibration
				// on.
				alarmData.isRing = (alarmData.isRing == 2 ? 1 : 2);
				vibrationCheck.setChecked(alarmData.isRing == 2);
				break;
		}
	}

	/**
	 * The untrimmed title length is checked, so 100 or more characters shows an error, clears the
	 * saving flag and returns false. On success, a preloaded alarm also posts an enabled StateFlag
	 * for sourceId on the default EventBus.
	 */
	public boolean trySave() {
		if (saving) {
			return false;
		}

		saving = true;
		if (titleEdit.getText().toString().length() >= 100) {
			titleEdit.setError(UiUtils.getString(activity, R.string.notice_title_err));
			titleEdit.requestFocus();
			saving = false;
			return false;
		} else {
			saveAlarm();
			if (fromPreload && preloadData != null) {
				StateFlag stateFlag = new StateFlag(sourceId);
				stateFlag.enabled = true;
				EventBus.getDefault().post(stateFlag);
			}
			return true;
		}
	}

	/**
	 * 124 and 127 map directly to weekday and all-day lists. Any other mask is expanded by UiUtils
	 * into flags, where a true flag at position i adds day i + 1, and the trailing comma is
	 * removed.
	 */
	public String weekBitsToText(int weekBits) {
		boolean[] daysOfWeek = UiUtils.binaryStringToBooleans(UiUtils.intToBinary(weekBits));

		String result = null;
		switch (weekBits) {
			case 124:
				result = "1,2,3,4,5";
				break;
			case 127:
				result = "1,2,3,4,5,6,7";
				break;
			default:
				StringBuffer weekNames = new StringBuffer();
				for (int i = 0; i < daysOfWeek.length; i++) {
					if (daysOfWeek[i] == true) {
						weekNames.append(i + 1 + ",");
					}
				}

				result = weekNames.toString().trim().substring(0, weekNames.toString().trim().length() - 1);
		}

		return result;
	}

	/**
	 * Days and hours are appended only when at least 1, while minutes are always appended.
	 * Example: 3700000 ms gives 0 days, 1 hour and 61 - 60 = 1 minute.
	 */
	public String formatDuration(long between) {
		StringBuffer sb = new StringBuffer();
		long day = between / (24 * 60 * 60 * 1000);
		if (day >= 1) {
			sb.append(day + ApplicationManager.appContext.getString(R.string.day));
		}
		long hour = (between / (60 * 60 * 1000) - day * 24);
		if (hour >= 1) {
			sb.append((hour) + ApplicationManager.appContext.getString(R.string.hour));
		}
		long min = ((between / (60 * 1000)) - day * 24 * 60 - hour * 60);
		sb.append((min) + ApplicationManager.appContext.getString(R.string.min));

		return sb.toString();
	}

	/**
	 * Every row click hides the keyboard first, so the title field's keyboard does not stay over a
	 * dialog or the ring chooser.
	 */
	public void hideInput() {
		UiUtils.hideKeyboard(titleEdit);
	}
}
