/*
 * Edits and saves the menstrual-cycle settings: cycle length, period length, the last period start
 * date, whether the month view is shown, and which alarm lead times are used. onCreate finds the
 * views, then loadSettings fills the fields and widgets from stored values, then bindListeners
 * attaches the pickers and the save action, which read the option arrays loadSettings filled. The
 * cycle, period and date settings are kept as a JSON string read and written through getAvatarUrl
 * and setAvatarUrl. The display flags and lead times go through skinHelper. Saving stores, uploads
 * and broadcasts the result, then closes the screen.
 */
package cn.ralvitor.ecalendar.tools.mc;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.event.MenstrualCycleChangedEvent;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.settings.ConfigSyncManager;
import cn.ralvitor.ecalendar.tools.wheel.TimeWheelDialog;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MCActivity extends EFragmentActivity implements View.OnClickListener {

	private CalendarSettings settings;
	private LinearLayout cycleLayout;
	private LinearLayout periodLayout;
	private LinearLayout lastDateLayout;
	/**
	 * Positions in cycleOptions and periodOptions, not day counts; the saved upload adds
	 * CYCLE_PADDING and PERIOD_PADDING back to get the counts.
	 */
	private int cycleIndex;
	private int periodIndex;
	private TextView cycleText;
	private TextView periodText;
	private TextView lastDateText;
	private String[] cycleOptions;
	private String[] periodOptions;
	private Button saveButton;
	private Activity activity;
	/**
	 * selectedMonth is 1-based (January is 1), unlike Calendar.MONTH.
	 */
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;
	private TimeWheelDialog datePicker;
	private ChooseNumberDialog optionPicker;
	/**
	 * When true the screen was opened for a result, so saving returns RESULT_OK instead of opening
	 * MCResult.
	 */
	private boolean fromResult = false;
	private LinearLayout showMonthLayout;
	private LinearLayout alarmAdvanceLayout;
	private LinearLayout advanceItemLayout;
	private CheckBox showMonthCheck;
	private CheckBox advanceCheck;
	/**
	 * One TextView per advance option, filled in initViews in the same order as
	 * advanceMillis.
	 */
	private TextView[] advanceTexts = new TextView[4];
	/**
	 * Parallel to advanceTexts and advanceMillis; by default only the first lead time (0) is
	 * selected.
	 */
	private boolean[] advanceSelected = new boolean[] { true, false, false, false };
	/**
	 * Lead times of 0 to 3 days, each day written as 24*60*60 = 86400; these values are what get
	 * stored and matched when reading stored data.
	 */
	private long[] advanceMillis = new long[] { 0, 1 * 24 * 60 * 60, 2 * 24 * 60 * 60, 3 * 24 * 60 * 60 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mc);
		fromResult = getIntent().getBooleanExtra("fromResult", false);
		activity = this;
		settings = CalendarSettings.getInstance(this);
		initViews();
		loadSettings();
		// Must run after loadSettings, which fills the option arrays that the pickers read.
		bindListeners();
	}

	private void initViews() {
		setTheme((LinearLayout) findViewById(R.id.root_layout));
		cycleLayout = (LinearLayout) findViewById(R.id.ll_layout1);
		periodLayout = (LinearLayout) findViewById(R.id.ll_layout2);
		lastDateLayout = (LinearLayout) findViewById(R.id.ll_lastdate);
		cycleText = (TextView) findViewById(R.id.tv_textview1);
		periodText = (TextView) findViewById(R.id.tv_textview2);
		lastDateText = (TextView) findViewById(R.id.mc_d);
		saveButton = (Button) findViewById(R.id.mc_save);

		UiUtils.applyButtonStyle(saveButton);

		ETIconButtonTextView btnBack = (ETIconButtonTextView) findViewById(R.id.button_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		UiUtils.applyTitleTheme(btnBack, this);
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		UiUtils.applyTitleTheme(titleTextView, this);

		showMonthLayout = (LinearLayout) findViewById(R.id.ll_show_month);
		alarmAdvanceLayout = (LinearLayout) findViewById(R.id.ll_alarm_advance);
		advanceItemLayout = (LinearLayout) findViewById(R.id.ll_advance_item_1);
		showMonthCheck = (CheckBox) findViewById(R.id.cb_show_month);
		advanceCheck = (CheckBox) findViewById(R.id.cb_advance);
		advanceTexts[0] = (TextView) findViewById(R.id.tv_advance_1);
		advanceTexts[1] = (TextView) findViewById(R.id.tv_advance_2);
		advanceTexts[2] = (TextView) findViewById(R.id.tv_advance_3);
		advanceTexts[3] = (TextView) findViewById(R.id.tv_advance_4);
	}

	private void loadSettings() {
		// Defaults used when nothing is stored or the stored JSON fails to parse; each index is a
		// length minus its padding.
		cycleIndex = MenstrualCycleManager.DEFAULT_CYCLE_LENGTH - MenstrualCycleManager.CYCLE_PADDING;
		periodIndex = MenstrualCycleManager.OVULATION_MARK_LENGTH - MenstrualCycleManager.PERIOD_PADDING;
		Calendar cal = Calendar.getInstance();
		// The stored object has keys cycle, period and lastDate, written by the save button below.
		String periodParam = settings.getAvatarUrl();
		if (!TextUtils.isEmpty(periodParam)) {
			try {
				JSONObject json = new JSONObject(periodParam);
				cycleIndex = json.optInt("cycle");
				periodIndex = json.optInt("period");
				// optInt and optLong return 0 for a missing key, so a stored object lacking a key
				// gives index 0 or a date at epoch time 0, not the defaults.
				cal.setTimeInMillis(json.optLong("lastDate"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		selectedYear = cal.get(Calendar.YEAR);
		selectedMonth = cal.get(Calendar.MONTH) + 1;
		selectedDay = cal.get(Calendar.DAY_OF_MONTH);
		lastDateText.setText(selectedYear + "-" + UiUtils.formatTwoDigits(selectedMonth) + "-"
				+ UiUtils.formatTwoDigits(selectedDay));
		cycleOptions = getResources().getStringArray(R.array.mc_a);
		periodOptions = getResources().getStringArray(R.array.mc_b);

		// The index must be within the string array or this throws.
		cycleText.setText(cycleOptions[cycleIndex]);
		periodText.setText(periodOptions[periodIndex]);

		showMonthCheck.setChecked(skinHelper.isMcShowMonth());
		advanceCheck.setChecked(skinHelper.isMcAlarmAdvance());
		if (advanceCheck.isChecked()) {
			advanceItemLayout.setVisibility(View.VISIBLE);
		} else {
			advanceItemLayout.setVisibility(View.GONE);
		}
		String advanceParam = skinHelper.getMcAlarmAdvanceData();
		if (!TextUtils.isEmpty(advanceParam)) {
			try {
				JSONArray json = new JSONArray(advanceParam);
				// A non-empty stored array replaces the default selection entirely; an empty array
				// keeps the default first option.
				if (json.length() > 0) {
					advanceSelected = new boolean[] { false, false, false, false };
				}
				// Each stored value turns on the option with the same lead time; values matching
				// none of advanceMillis are ignored.
				for (int i = 0; i < json.length(); i++) {
					if (json.optLong(i) == advanceMillis[0]) {
						advanceSelected[0] = true;
					} else if (json.optLong(i) == advanceMillis[1]) {
						advanceSelected[1] = true;
					} else if (json.optLong(i) == advanceMillis[2]) {
						advanceSelected[2] = true;
					} else if (json.optLong(i) == advanceMillis[3]) {
						advanceSelected[3] = true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Each option routes clicks to this activity's onClick and is styled as selected, or
		// gray-bordered when unselected.
		for (int i = 0; i < advanceTexts.length; i++) {
			advanceTexts[i].setOnClickListener(this);
			if (advanceSelected[i]) {
				UiUtils.setSelectedStyle(advanceTexts[i]);
			} else {
				advanceTexts[i].setTextColor(getResources().getColor(R.color.gray2));
				UiUtils.setBorderBackground(advanceTexts[i], 1, getResources().getColor(R.color.gray2), getResources().getColor(R.color.gray2), -1, -1,
						UiUtils.dipToPx(ApplicationManager.appContext, 2), UiUtils.dipToPx(ApplicationManager.appContext, 2), UiUtils.dipToPx(ApplicationManager.appContext, 2),
						UiUtils.dipToPx(ApplicationManager.appContext, 2));
			}
		}
	}

	private void bindListeners() {
		lastDateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a new picker only when none is showing, so repeated taps do not stack
				// dialogs.
				if (datePicker == null || !datePicker.isShowing()) {
					datePicker = new TimeWheelDialog(activity, true, selectedYear, selectedMonth, selectedDay, 0);
					datePicker.initWheels();
					datePicker.setPositiveButton(activity.getString(R.string.btn_ok), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Dates after the current moment are refused with a toast, and the
							// dialog stays open for another choice.
							if (isValidDate(datePicker.year, datePicker.month, datePicker.day)) {
								selectedYear = datePicker.year;
								selectedMonth = datePicker.month;
								selectedDay = datePicker.day;
								lastDateText.setText(selectedYear + "-" + UiUtils.formatTwoDigits(selectedMonth) + "-"
										+ UiUtils.formatTwoDigits(selectedDay));
								// The dialog is closed only after an accepted date.
								datePicker.cancel();
							} else {
								UiUtils.showToast(activity, R.string.mc_tips);
							}
						}
					});
					datePicker.setNegativeButton(activity.getString(R.string.btn_cancel), null);
					datePicker.show();
				}
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				try {
					Calendar cal = Calendar.getInstance();
					// Converts back to the 0-based Calendar month; the hour and minute of the
					// current time are kept in lastDate.
					cal.set(selectedYear, selectedMonth - 1, selectedDay);
					JSONObject json = new JSONObject();
					json.put("cycle", cycleIndex);
					json.put("period", periodIndex);
					json.put("lastDate", cal.getTimeInMillis());
					// Only when the JSON differs from the stored string is it saved, the change
					// event posted and the config uploaded.
					if (!settings.getAvatarUrl().equals(json.toString())) {
						settings.setAvatarUrl(json.toString());
						EventBus.getDefault().post(new MenstrualCycleChangedEvent());
						JSONObject js = new JSONObject();
						// The upload sends day counts, not indices: index plus padding.
						js.put("circle", cycleIndex + MenstrualCycleManager.CYCLE_PADDING);
						js.put("ldays", periodIndex + MenstrualCycleManager.PERIOD_PADDING);
						// ldate is the year followed by two-digit month and day, so month 3, day 5
						// gives the year then "0305".
						js.put("ldate", selectedYear + UiUtils.formatTwoDigits(selectedMonth) + UiUtils.formatTwoDigits(selectedDay));
						ConfigSyncManager.getInstance().uploadConfig("period", js.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				skinHelper.setMcShowMonth(showMonthCheck.isChecked());
				skinHelper.setMcAlarmAdvance(advanceCheck.isChecked());
				// Lead times are saved in option order, only those selected; turning the alarm off
				// stores an empty string.
				if (advanceCheck.isChecked()) {
					JSONArray json = new JSONArray();
					for (int i = 0; i < advanceSelected.length; i++) {
						if (advanceSelected[i]) {
							json.put(advanceMillis[i]);
						}
					}
					skinHelper.setMcAlarmAdvanceData(json + "");
				} else {
					skinHelper.setMcAlarmAdvanceData("");
				}

				// Either hands a result back to the caller or opens the result screen.
				if (fromResult) {
					MCActivity.this.setResult(Activity.RESULT_OK);
				} else {
					startActivity(new Intent(getApplicationContext(), MCResult.class));
				}
				// Sent on every save, whether or not the cycle data changed.
				sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_PeriodCheck"));
				close();
			}
		});

		cycleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new dialog is built on each tap, bound to the option list and the text view it
				// updates.
				optionPicker = new ChooseNumberDialog(activity, cycleOptions, cycleText);
				optionPicker.syncSelection();
				optionPicker.setNumberSelectedListener(new ChooseNumberDialog.OnNumberSelectedListener() {

					@Override
					public void onNumberSelected(int check) {
						// Updates both the label and the index that save writes.
						cycleText.setText(cycleOptions[check]);
						cycleIndex = check;
					}
				});
				optionPicker.show();
			}
		});

		periodLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				optionPicker = new ChooseNumberDialog(activity, periodOptions, periodText);
				optionPicker.syncSelection();
				optionPicker.setNumberSelectedListener(new ChooseNumberDialog.OnNumberSelectedListener() {

					@Override
					public void onNumberSelected(int check) {
						periodText.setText(periodOptions[check]);
						periodIndex = check;
					}
				});
				optionPicker.show();
			}
		});

		showMonthLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the whole row flips the checkbox.
				showMonthCheck.setChecked(!showMonthCheck.isChecked());
			}
		});

		alarmAdvanceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The lead-time choices are shown only while the alarm checkbox is on, matching
				// loadSettings.
				advanceCheck.setChecked(!advanceCheck.isChecked());
				if (advanceCheck.isChecked()) {
					advanceItemLayout.setVisibility(View.VISIBLE);
				} else {
					advanceItemLayout.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Moves a copy of the current time to the given day, keeping the time of day, so today
	 * compares equal and passes while any later day fails.
	 */
	private boolean isValidDate(int year, int month, int day) {
		Calendar now = Calendar.getInstance();
		long nowMillis = now.getTimeInMillis();
		now.set(Calendar.YEAR, year);
		now.set(Calendar.MONTH, month - 1);
		now.set(Calendar.DAY_OF_MONTH, day);
		long selectedMillis = now.getTimeInMillis();
		return nowMillis >= selectedMillis;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < advanceTexts.length; i++) {
			if (v == advanceTexts[i]) {
				// Refuses to deselect the last selected lead time, so at least one always stays
				// selected.
				if (advanceSelected[i] && !hasOtherAdvanceSelected(i)) {
					UiUtils.showToast(getApplicationContext(), R.string.mc_advance_time_limited);
					break;
				} else {
					advanceSelected[i] = !advanceSelected[i];
					if (advanceSelected[i]) {
						UiUtils.setSelectedStyle(advanceTexts[i]);
					} else {
						advanceTexts[i].setTextColor(getResources().getColor(R.color.gray2));
						UiUtils.setBorderBackground(advanceTexts[i], 1, getResources().getColor(R.color.gray2), getResources().getColor(R.color.gray2), -1, -1,
								UiUtils.dipToPx(ApplicationManager.appContext, 2), UiUtils.dipToPx(ApplicationManager.appContext, 2), UiUtils.dipToPx(ApplicationManager.appContext, 2),
								UiUtils.dipToPx(ApplicationManager.appContext, 2));
					}
				}
				break;
			}
		}
	}

	/**
	 * True when any option other than index is selected.
	 */
	private boolean hasOtherAdvanceSelected(int index) {
		boolean found = false;
		for (int i = 0; i < advanceSelected.length; i++) {
			if (index != i && advanceSelected[i]) {
				found = true;
				break;
			}
		}
		return found;
	}

	@Override
	protected void onResume() {
		super.onResume();
		PeacockEventLogger.logEvent("page_view", -1522, 2, 0, "", "");
	}

}
