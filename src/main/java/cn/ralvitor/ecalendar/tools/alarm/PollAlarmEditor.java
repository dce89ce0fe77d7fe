/*
 * Runs the edit form for a shift-rotation alarm inside a host activity that shows getRootView. The
 * constructor sets defaults on a new AlarmItemBean (today, 08:00, polling on, a 5-minute snooze).
 * It then builds a list whose header holds the day count and whose footer holds the start date,
 * snooze, ring, vibration and title. Finally it fills the form from saved preferences for a new
 * alarm, or from the database row for an existing one, and binds the daily entries to
 * PollAlarmAdapter. Clicks open dialogs that write straight into alarmData. trySave checks the
 * input, saveAlarm inserts or updates the row and then notifies RefreshManager, and the host must
 * call refreshRingAfterChoose when it regains focus after the ring picker.
 */
package cn.ralvitor.ecalendar.tools.alarm;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.AlarmItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataAlarmBean;
import cn.ralvitor.ecalendar.settings.NewChooseRingActivity;
import cn.ralvitor.ecalendar.tools.notebook.NotebookTextUtil;
import cn.ralvitor.ecalendar.tools.wheel.TimeWheelDialog;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PollAlarmEditor implements View.OnClickListener, HandlerUtils.MessageListener {

	private View rootView = null;
	private LinearLayout ringLayout;
	private LinearLayout vibrationLayout;
	private LinearLayout sleepTimeLayout;
	private TextView sleepTimeText;
	private TextView ringNameText;
	private Activity activity = null;
	private int alarmId;
	private boolean saving = false;

	private CheckBox vibrationCheck;
	private EditText titleEdit;
	private int cycleIndex = 0;
	private CalendarPreferences alarmHelper;
	private CalendarPreferences ringHelper;
	private AlarmItemBean alarmData;
	private View headView;
	private View footView;
	private ListView pollListView;
	private LinearLayout cycleLayout;
	private TextView cycleText;
	private PollAlarmAdapter pollAdapter;
	private LinearLayout startTimeLayout;
	private TextView startTimeText;
	private TimeWheelDialog timePicker;
	private boolean ringPending = false;

	public PollAlarmEditor(Activity activity, int alarmId) {
		this.activity = activity;
		this.alarmId = alarmId;

		// initData must come first so that alarmData exists, and initViews must come before
		// initAlarm because binding the form and the list writes into those views.
		initData();
		initViews();
		initAlarm();
	}

	public View getRootView() {
		return rootView;
	}

	private void initViews() {
		rootView = activity.getLayoutInflater().inflate(R.layout.fragment_add_poll_alarm, null);
		headView = activity.getLayoutInflater().inflate(R.layout.view_add_poll_alarm_head, null);
		footView = activity.getLayoutInflater().inflate(R.layout.view_add_poll_alarm_foot, null);
		ringNameText = (TextView) footView.findViewById(R.id.tv_alarmsetting_ringchose);
		sleepTimeText = (TextView) footView.findViewById(R.id.tv_alarmsetting_sleeptime);
		titleEdit = (EditText) footView.findViewById(R.id.edt_alarmsetting_title);
		titleEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				UiUtils.showKeyboard(titleEdit);
				titleEdit.requestFocus();
				// Returning false lets the EditText still handle the touch itself, for example to
				// place the cursor.
				return false;
			}
		});
		ringLayout = (LinearLayout) footView.findViewById(R.id.ll_alarmsetting_ringchose);
		ringLayout.setOnClickListener(this);
		sleepTimeLayout = (LinearLayout) footView.findViewById(R.id.ll_alarmsetting_sleeptime);
		sleepTimeLayout.setOnClickListener(this);
		vibrationLayout = (LinearLayout) footView.findViewById(R.id.ll_vibration);
		vibrationLayout.setOnClickListener(this);
		vibrationCheck = (CheckBox) footView.findViewById(R.id.checkBox_vibration);
		// The checkbox ignores clicks and only mirrors alarmData.isRing; the row's click handler
		// does the toggling.
		vibrationCheck.setClickable(false);

		cycleLayout = (LinearLayout) headView.findViewById(R.id.ll_cycle);
		cycleLayout.setOnClickListener(this);
		cycleText = (TextView) headView.findViewById(R.id.text_cycle);

		pollListView = (ListView) rootView.findViewById(R.id.list_poll);

		startTimeLayout = (LinearLayout) footView.findViewById(R.id.ll_start_time);
		startTimeLayout.setOnClickListener(this);
		startTimeText = (TextView) footView.findViewById(R.id.text_start_time);
		// The start-date label is set through the handler rather than directly, so it shows
		// alarmData's date when the message is handled, not at this point.
		mHandler.sendEmptyMessage(MSG_START_TIME_CHANGE);
		// Header and footer are added here, before refreshPollList calls setAdapter.
		pollListView.addHeaderView(headView);
		pollListView.addFooterView(footView);
	}

	private void initData() {
		ringHelper = CalendarPreferences.getInstance(activity);
		alarmHelper = CalendarPreferences.getInstance(activity);
		alarmData = new AlarmItemBean();
		alarmData.id = alarmId;
		int[] date = UiUtils.getCurrentDate();

		alarmData.syear = date[0];
		alarmData.smonth = date[1];
		alarmData.sdate = date[2];

		alarmData.shour = 8;
		alarmData.sminute = 0;

		alarmData.dataAlarmBean = new DataAlarmBean();
		alarmData.dataAlarmBean.is_polling = 1;
		// interval is in seconds: 5 * 60 means a 5-minute snooze.
		alarmData.dataAlarmBean.interval = 5 * 60;

	}

	private void initAlarm() {
		// An id of -1 marks a new alarm that has no database row yet.
		if (alarmId == -1) {
			bindFormFields();
		} else {
			loadAlarmFromDb();
		}
		initPollBeans();
	}

	private void initPollBeans() {
		// An alarm with no daily entries gets four default days, each type 0 at 07:30.
		if (alarmData.dataAlarmBean.pollAlarmBeans.size() <= 0) {
			for (int i = 0; i < 4; i++) {
				PollAlarmBean pollBean = new PollAlarmBean();
				alarmData.dataAlarmBean.pollAlarmBeans.add(pollBean);
			}
		}
		refreshPollList();
	}

	private void refreshPollList() {
		if (pollAdapter == null) {
			pollAdapter = new PollAlarmAdapter(activity);
			pollAdapter.setPollBeans(alarmData.dataAlarmBean.pollAlarmBeans);
			pollListView.setAdapter(pollAdapter);
		} else {
			pollAdapter.setPollBeans(alarmData.dataAlarmBean.pollAlarmBeans);
			pollAdapter.notifyDataSetChanged();
		}
		// The header shows the number of days, which is the size of the entry list.
		cycleText.setText(alarmData.dataAlarmBean.pollAlarmBeans.size() + activity.getResources().getString(R.string.tian));
	}

	private void bindFormFields() {
		if (!TextUtils.isEmpty(alarmData.title)) {
			titleEdit.setText(alarmData.title);
			titleEdit.setSelection(alarmData.title.length());
		}
		String alarmSetData = alarmHelper.getAlarmSetDate();
		int snoozeTime = 0;
		// The stored settings JSON is the one saveAlarm writes ("time" in seconds, "ring" as a
		// path). A missing "time" key throws and skips reading the ring as well.
		if (!TextUtils.isEmpty(alarmSetData)) {
			try {
				JSONObject sObj = new JSONObject(alarmSetData);
				snoozeTime = sObj.getInt("time");
				if (TextUtils.isEmpty(alarmData.ring)) {
					alarmData.ring = sObj.getString("ring");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The stored snooze is applied only when the alarm's own interval is not positive.
		if (snoozeTime != 0 && alarmData.dataAlarmBean.interval <= 0) {
			alarmData.dataAlarmBean.interval = snoozeTime;
		}

		// Snooze choices are steps of 5 minutes; anything else is shown as a custom value (index 12)
		if (alarmData.dataAlarmBean.interval / 60 > 60) {
			cycleIndex = 12;
		} else if (alarmData.dataAlarmBean.interval <= 0) {
			cycleIndex = -1;
		} else {
			// For example, 900 s is 15 minutes, and 15 % 5 == 0 gives index 15/5 - 1 = 2. 420 s is
			// 7 minutes, which becomes custom index 12. 3600 s is 60 minutes, which is not above
			// 60, so it gives index 11.
			if ((alarmData.dataAlarmBean.interval / 60) % 5 == 0) {
				cycleIndex = alarmData.dataAlarmBean.interval / 60 / 5 - 1;
			} else {
				cycleIndex = 12;
			}
		}

		refreshSnoozeText();
		refreshRingName();
		// isRing == 2 means vibration is on.
		vibrationCheck.setChecked(alarmData.isRing == 2 ? true : false);

	}

	/**
	 * Shows the ring file's name without its folders or extension, cut to 15 characters plus "..",
	 * so "tones/chime.ogg" shows "chime". An empty path or a file that does not exist shows the
	 * default ring label.
	 */
	private void refreshRingName() {
		if (TextUtils.isEmpty(alarmData.ring)) {
			ringNameText.setText(activity.getResources().getString(R.string.defaultRing));
		} else {
			File ringFile = new File(alarmData.ring);
			if (ringFile.exists()) {
				if (alarmData.ring.length() > 1) {
					String name = alarmData.ring.substring(alarmData.ring.lastIndexOf("/") + 1);
					int dotIndex = name.lastIndexOf(".");
					if (dotIndex >= 0) {
						name = name.substring(0, dotIndex);
					}
					if (name.length() > 15) {
						name = name.substring(0, 15) + "..";
					}
					ringNameText.setText(name);
				}
			} else {
				ringNameText.setText(activity.getResources().getString(R.string.defaultRing));
			}
		}
	}

	private void refreshSnoozeText() {
		// Index -1 shows no snooze, 12 shows the real minutes from interval, and other indexes
		// show (index + 1) * 5 minutes, so index 2 shows 15.
		if (cycleIndex < 0) {
			sleepTimeText.setText(activity.getResources().getString(R.string.alarmsetting_snooze_no));
		} else if (cycleIndex > 11) {
			sleepTimeText.setText(alarmData.dataAlarmBean.interval / 60 + activity.getResources().getString(R.string.min));
		} else {
			sleepTimeText.setText((cycleIndex + 1) * 5 + activity.getResources().getString(R.string.min));
		}
	}

	private void showSnoozeDialog() {
		SnoozeDialog snoozeDialog = new SnoozeDialog(activity);
		snoozeDialog.setSnoozeMinutes(cycleIndex);
		snoozeDialog.setListener(new SnoozeDialog.OnSnoozeSelectedListener() {

			@Override
			public void onSnoozeSelected(int snoozeIndex) {
				cycleIndex = snoozeIndex;
				// The index is turned back into seconds: index 2 gives 3 * 5 * 60 = 900.
				alarmData.dataAlarmBean.interval = (cycleIndex + 1) * 5 * 60;
				refreshSnoozeText();
			}
		});
		snoozeDialog.show();
	}

	/**
	 * Columns are read by position, and column 9 is not read. Each row overwrites the same fields,
	 * so if the cursor holds several rows the last one wins.
	 */
	private void loadAlarmFromDb() {
		Cursor c = CalendarDatabase.getInstance(activity).queryEventById(alarmId);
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
				// A cycleWeek of 0 forces cycle to 0.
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
		bindFormFields();
	}

	/**
	 * ringPending is set only when the ring picker was launched, so the temporary path is read
	 * only on a return from that picker.
	 */
	public void refreshRingAfterChoose() {
		if (ringPending) {
			alarmData.ring = ringHelper.getTempAlarmRingPath();
			refreshRingName();
			ringPending = false;
		}

	}

	@Override
	public void onClick(View v) {
		// Every click first drops the title's focus and keyboard.
		clearInputFocus();
		if (v == vibrationLayout) {
			// Toggles between 1 and 2; any other value becomes 2, which means vibration on.
			alarmData.isRing = alarmData.isRing == 2 ? 1 : 2;
			vibrationCheck.setChecked(alarmData.isRing == 2 ? true : false);
		} else if (v == sleepTimeLayout) {
			showSnoozeDialog();
		} else if (v == ringLayout) {
			Intent intent2 = new Intent(activity, NewChooseRingActivity.class);
			intent2.putExtra("selectedPath", alarmData.ring);
			intent2.putExtra("activityComeFrom", "AlarmSettingActivity");
			ringPending = true;
			activity.startActivity(intent2);
		} else if (v == startTimeLayout) {
			showDatePicker();
		} else if (v == cycleLayout) {
			showPollCountDialog();
		}
	}

	private void showPollCountDialog() {
		PollCycleDialog cycleDialog = new PollCycleDialog(activity);
		// The wheel shows 2 to 30 days, and its item index is the count minus 2, so 4 entries
		// preselect item 2. onSelected receives that index, and adding 2 turns it back into a
		// count.
		cycleDialog.setCycleRange(30, 2, alarmData.dataAlarmBean.pollAlarmBeans.size() - 2);
		cycleDialog.setSelectListener(new PollCycleDialog.CycleSelectListener() {

			@Override
			public void onSelected(int cycle) {
				int newPollCount = cycle + 2;
				int oldPollCount = alarmData.dataAlarmBean.pollAlarmBeans.size();
				if (newPollCount < oldPollCount) {
					// Entries are removed from the end so the days that remain keep their
					// settings; going from 6 to 4 removes index 5 and then index 4.
					for (int i = oldPollCount; i > newPollCount; i--) {
						alarmData.dataAlarmBean.pollAlarmBeans.remove(i - 1);
					}
					refreshPollList();
				} else if (newPollCount > oldPollCount) {
					for (int i = 0; i < newPollCount - oldPollCount; i++) {
						PollAlarmBean pollBean = new PollAlarmBean();
						alarmData.dataAlarmBean.pollAlarmBeans.add(pollBean);
					}
					refreshPollList();
				}
			}
		});
		cycleDialog.show();
	}

	private void showDatePicker() {

		// A second date picker is not opened while one is already showing.
		if (timePicker == null || !timePicker.isShowing()) {
			timePicker = new TimeWheelDialog(activity, true, alarmData.syear, alarmData.smonth, alarmData.sdate, 0);
			timePicker.initWheels();
			timePicker.setTitle(activity.getResources().getString(R.string.select_date_title));
			timePicker.setPositiveButton(activity.getResources().getString(R.string.btn_ok), new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Only the date changes here; the start hour and minute stay at their default
					// or loaded values.
					alarmData.syear = timePicker.year;
					alarmData.smonth = timePicker.month;
					alarmData.sdate = timePicker.day;
					timePicker.cancel();
					mHandler.sendEmptyMessage(MSG_START_TIME_CHANGE);
				}
			});
			timePicker.setNegativeButton(activity.getResources().getString(R.string.btn_cancel), null);
			timePicker.show();
		}
	}

	public boolean trySave() {
		boolean bool = false;
		// Saving is refused when every day has a negative pollTime. The saving flag is cleared
		// only after a title error, so once a save succeeds, later calls on this editor do
		// nothing.
		if (!hasEnabledPoll()) {
			UiUtils.showToast(activity, "轮班周期不能全为不提醒类型");
		} else if (!saving) {
			saving = true;
			String title = titleEdit.getText().toString();
			// The length check uses the untrimmed text, and 100 characters or more is rejected.
			if (title.length() >= 100) {
				titleEdit.setError(UiUtils.getString(activity, R.string.notice_title_err));
				titleEdit.requestFocus();
				saving = false;
			} else {
				saveAlarm();
				bool = true;
			}
		}
		return bool;
	}

	private void saveAlarm() {

		// Every alarm saved here gets lineType 5 and subCatId 5001, and its end time is copied
		// from its start time.
		alarmData.lineType = 5;
		alarmData.subCatId = 5001;
		alarmData.isNormal = 1;
		alarmData.nhour = alarmData.shour;
		alarmData.nminute = alarmData.sminute;
		alarmData.data = alarmData.getAlarmDataStr();
		alarmData.title = titleEdit.getText().toString().trim();
		if (alarmData.title.length() > 100) {
			alarmData.title = alarmData.title.substring(0, 99);
		}
		// The ring and snooze interval are stored as the defaults that bindFormFields reads for
		// the next new alarm.
		JSONObject json = new JSONObject();
		try {
			json.put("type", 0);
			json.put("ring", alarmData.ring);
			json.put("time", alarmData.dataAlarmBean.interval);
			alarmHelper.setAlarmSetDate(json.toString());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		CalendarDatabase c = CalendarDatabase.getInstance(activity);
		Calendar startCal = Calendar.getInstance();
		// Calendar months start at 0, hence the -1. Seconds and milliseconds are zeroed so
		// remindTime falls exactly on the minute.
		startCal.set(alarmData.syear, alarmData.smonth - 1, alarmData.sdate, alarmData.shour, alarmData.sminute);
		startCal.set(Calendar.SECOND, 0);
		startCal.set(Calendar.MILLISECOND, 0);
		alarmData.remindTime = startCal.getTimeInMillis();

		// An insert is marked with flag 5 and an update with flag 6. Both are marked unsynced, and
		// an update also clears otherData.
		if (alarmId == -1) {
			alarmData.updateTime = System.currentTimeMillis();
			alarmData.flag = 5;
			alarmData.isSyn = 0;
			c.insertEvent(alarmData);
		} else {
			alarmData.id = alarmId;
			alarmData.updateTime = System.currentTimeMillis();
			alarmData.flag = 6;
			alarmData.isSyn = 0;
			alarmData.otherData = "";
			c.updateEvent(alarmData);
		}

		RefreshManager tm = RefreshManager.getInstance(activity);
		tm.notifyChange(alarmData.id, alarmData.flag, alarmData.lineType, alarmData.subCatId);
	}

	private boolean hasEnabledPoll() {
		boolean hasEnabled = false;
		if (alarmData.dataAlarmBean != null && alarmData.dataAlarmBean.pollAlarmBeans.size() > 0) {
			int size = alarmData.dataAlarmBean.pollAlarmBeans.size();
			for (int i = 0; i < size; i++) {
				// A day counts as enabled when its pollTime is not negative.
				if (alarmData.dataAlarmBean.pollAlarmBeans.get(i).pollTime >= 0) {
					hasEnabled = true;
					break;
				}
			}
		}
		return hasEnabled;
	}

	public void clearInputFocus() {
		titleEdit.clearFocus();
		UiUtils.hideKeyboard(titleEdit);
	}

	protected static final int MSG_START_TIME_CHANGE = 1000;

	private HandlerUtils.WeakHandler mHandler = new HandlerUtils.WeakHandler(this);

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_START_TIME_CHANGE:
			startTimeText.setText(NotebookTextUtil.formatDate(alarmData.syear, alarmData.smonth, alarmData.sdate, true, true));
			break;
		default:
			break;
		}
	}

}
