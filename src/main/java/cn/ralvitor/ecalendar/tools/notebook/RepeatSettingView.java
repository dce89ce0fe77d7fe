/*
 * Builds a panel for choosing how a notebook entry repeats and when the repeat stops, and reports
 * the choice through a callback. setRepeatData seeds it: the stored repeat values go through
 * NotebookTextUtil.getPreviousRepeat, a start moment and a default stop date are derived, and a
 * week picker (solar) or interval picker (lunar) is placed in a shared container. Picker
 * listeners, the Handler and onClick all write the same fields: repeatType, repeatSub, the
 * selected stop date, stopSummary and repeatStopped. submit turns the selected date into millis,
 * shows a dialog if the stop is before the start, and otherwise hands getNextRepeat's values to
 * onConfirm.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.tools.picker.DatePickerFragment;
import cn.ralvitor.ecalendar.tools.picker.IntervalFragment;
import cn.ralvitor.ecalendar.tools.picker.WeekCycleFragment;

import java.util.Calendar;

/**
 * Acts as the click listener for every row and button found in initViews, dispatching on the view
 * id.
 */
public class RepeatSettingView implements View.OnClickListener {

	private Activity activity;
	private RepeatSettingCallback callback;

	private FragmentManager fragmentManager;

	private LayoutInflater inflater;

	private CnNongLiManager nongliManager;

	private Button backButton;
	private Button submitButton;

	private TextView titleText;
	private TextView repeatText;
	private TextView repeatStopText;
	private LinearLayout repeatSettingLayout;
	private LinearLayout stopRepeatLayout;
	private LinearLayout alawsLayout;

	private RelativeLayout noRepeatLayout;
	private CheckBox noRepeatCheckBox;

	private DatePickerFragment wheelFragment;
	private WeekCycleFragment weekFragment;

	private View rootView;

	private String[] cycleNames;
	/**
	 * Index into cycleNames, except that 7 has no label of its own and is shown with
	 * cycleNames[3]; 0 means no repeat.
	 */
	private int repeatType;
	/**
	 * Comes from the week picker; the interval picker always resets it to 0.
	 */
	private int repeatSub;
	/**
	 * Start date as year, 1-based month and day in the calendar chosen by calendarType, so lunar
	 * values when that is not 1.
	 */
	private int startYear;
	private int startMonth;
	private int startDay;
	/**
	 * Stop date the user is working on, in the same calendar as the start date.
	 */
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;

	// 1 = solar (gongli), otherwise lunar (nongli)
	private int calendarType;
	/**
	 * When true, interval type 4 is stored and shown as type 2.
	 */
	private boolean skipTypeFour;
	/**
	 * Local midnight of the start day in the solar calendar; each stop date is converted to solar
	 * before being compared with it.
	 */
	private long startTimeMillis;
	/**
	 * Decides whether submit computes a stop time; while false the callback gets 0.
	 */
	private boolean repeatStopped;
	/**
	 * Formatted stop date with the "前" suffix; kept current even while the "never stop" text is
	 * shown, so unchecking can show it at once.
	 */
	private String stopSummary;

	/**
	 * Weekday flags derived from repeatSub and handed to the week picker.
	 */
	private boolean[] weekSelection;

	/**
	 * Message code that makes the handler swap the date picker into the container.
	 */
	private final int refreshWhat = 1000;

	/**
	 * Whether the stop row has been opened or came enabled from setRepeatData; only then does a
	 * repeat change make the stop text visible.
	 */
	private boolean stopRepeatEnabled;

	/**
	 * Type 0 clears the stop and makes the stop row unclickable, so a stop date can only be set
	 * while something repeats. For any other type, with the stop enabled and "never stop"
	 * unchecked, repeatStopped turns on and the summary is shown.
	 */
	private WeekCycleFragment.OnCycleChangeListener repeatListener = new WeekCycleFragment.OnCycleChangeListener() {
		@Override
		public void onCycleChanged(int type, int sub) {
			repeatType = type;
			repeatSub = sub;
			if (type == 7) {
				repeatText.setText(cycleNames[3]);
			} else {
				repeatText.setText(cycleNames[type]);
			}
			if (repeatType == 0) {
				repeatStopped = false;
				repeatStopText.setVisibility(View.INVISIBLE);
				stopRepeatLayout.setClickable(false);
			} else {
				if (stopRepeatEnabled) {
					repeatStopText.setVisibility(View.VISIBLE);
					if (noRepeatCheckBox.isChecked()) {
						repeatStopText.setText(activity.getResources().getString(R.string.repeat_time_no));
					} else {
						repeatStopped = true;
						repeatStopText.setText(stopSummary);
					}
				} else {
					repeatStopText.setVisibility(View.INVISIBLE);
				}
				stopRepeatLayout.setClickable(true);
			}
		}
	};

	/**
	 * Same stop handling as repeatListener, for the lunar interval picker. Example: type 4 with
	 * skipTypeFour true is relabelled cycleNames[2] and stored as repeatType 2.
	 */
	private IntervalFragment.OnIntervalChangeListener cycleListener = new IntervalFragment.OnIntervalChangeListener() {
		@Override
		public void onIntervalChanged(int type) {
			if (type == 4 && skipTypeFour) {
				type = 2;
			}
			repeatText.setText(cycleNames[type]);
			repeatType = type;
			if (repeatType == 0) {
				repeatStopped = false;
				repeatStopText.setVisibility(View.INVISIBLE);
				stopRepeatLayout.setClickable(false);
			} else {
				if (stopRepeatEnabled) {
					repeatStopText.setVisibility(View.VISIBLE);
					if (noRepeatCheckBox.isChecked()) {
						repeatStopText.setText(activity.getResources().getString(R.string.repeat_time_no));
					} else {
						repeatStopped = true;
						repeatStopText.setText(stopSummary);
					}
				} else {
					repeatStopText.setVisibility(View.INVISIBLE);
				}
				stopRepeatLayout.setClickable(true);
			}
			// The interval picker reports only a type, so any weekday sub value left from before
			// is cleared.
			repeatSub = 0;
		}
	};

	/**
	 * Runs the refreshWhat message posted by onClick: highlights the stop row and replaces the
	 * repeat picker with a date picker seeded from the selected stop date, solar when calendarType
	 * is 1.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case refreshWhat:
				repeatSettingLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
				stopRepeatLayout.setBackgroundColor(activity.getResources().getColor(R.color.light_blue));
				wheelFragment = DatePickerFragment.newInstance(calendarType == 1, false, false, false,
						selectedYear, selectedMonth, selectedDay, 0, false);
				wheelFragment.setDatePickerListener(new DatePickerFragment.DatePickerListener() {
					@Override
					public void onDateStringChanged(String text) {
					}

					// Stores the picked date and converts a lunar pick to solar so it can be
					// compared with startTimeMillis. A stop day earlier than the start turns the
					// texts red, which submit later refuses. The picker's solar flag also becomes
					// calendarType, so switching calendars in the picker changes how submit reads
					// the stored date.
					@Override
					public void onDateSelected(int year, int month, int day, boolean isSolar, boolean isLunarLeap,
							int timeIndex) {
						selectedYear = year;
						selectedMonth = month;
						selectedDay = day;

						Calendar calendar = Calendar.getInstance();
						if (isSolar) {
							calendar.set(selectedYear, selectedMonth - 1, selectedDay, 0, 0, 0);
						} else {
							long[] gongliValue = nongliManager.nongliToGongli(selectedYear, selectedMonth,
									selectedDay, false);
							calendar.set((int) gongliValue[0], (int) gongliValue[1] - 1, (int) gongliValue[2], 0, 0, 0);
						}
						if (startTimeMillis > calendar.getTimeInMillis()) {
							repeatStopText.setTextColor(activity.getResources().getColor(R.color.red_light));
							titleText.setTextColor(activity.getResources().getColor(R.color.red_light));
						} else {
							repeatStopText.setTextColor(activity.getResources().getColor(R.color.grey));
							titleText.setTextColor(activity.getResources().getColor(R.color.black));
						}
						calendarType = isSolar ? 1 : 0;
						stopSummary = NotebookTextUtil.formatDate(selectedYear, selectedMonth, selectedDay, isSolar)
								+ "前";
						// With "never stop" checked the red warning is undone and the "no" text
						// stays, since no stop will be sent.
						if (noRepeatCheckBox.isChecked()) {
							repeatStopText.setTextColor(activity.getResources().getColor(R.color.grey));
							titleText.setTextColor(activity.getResources().getColor(R.color.black));
							repeatStopText.setText(activity.getResources().getString(R.string.repeat_time_no));
						} else {
							repeatStopText.setText(stopSummary);
						}
					}
				});
				// commitAllowingStateLoss lets the swap happen even after the activity saved its
				// state, at the cost that the change can be lost on restore.
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.replace(R.id.ll_contains_repeat_selected, wheelFragment);
				ft.commitAllowingStateLoss();
				break;
			}
		}
	};

	/**
	 * The activity must be a FragmentActivity or the cast throws ClassCastException. The layout is
	 * inflated with no parent, so the caller attaches getView's result. Defaults are solar, no
	 * stop and an empty summary.
	 */
	public RepeatSettingView(Activity activity) {
		this.activity = activity;
		fragmentManager = ((FragmentActivity) this.activity).getSupportFragmentManager();
		inflater = LayoutInflater.from(this.activity);
		nongliManager = new CnNongLiManager();

		rootView = inflater.inflate(R.layout.repeat_selected_view, null);

		skipTypeFour = false;

		calendarType = 1;
		startTimeMillis = 0;
		stopSummary = "";
		repeatStopped = false;
		stopRepeatEnabled = false;

		initViews();
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Loads the cycle labels and finds the views, registering this object for their clicks.
	 */
	private void initViews() {
		cycleNames = activity.getResources().getStringArray(R.array.noticeCycles2);

		backButton = (Button) rootView.findViewById(R.id.btn_repeat_back);
		backButton.setOnClickListener(this);
		submitButton = (Button) rootView.findViewById(R.id.btn_repeat_submit);
		submitButton.setOnClickListener(this);
		repeatSettingLayout = (LinearLayout) rootView.findViewById(R.id.ll_setting_repeat);
		repeatSettingLayout.setOnClickListener(this);
		stopRepeatLayout = (LinearLayout) rootView.findViewById(R.id.ll_setting_stop_repeat);
		stopRepeatLayout.setOnClickListener(this);
		repeatText = (TextView) rootView.findViewById(R.id.text_repeat_str);
		repeatStopText = (TextView) rootView.findViewById(R.id.text_repeat_stop_str);

		noRepeatLayout = (RelativeLayout) rootView.findViewById(R.id.rl_repeat_no);
		noRepeatLayout.setOnClickListener(this);
		noRepeatCheckBox = (CheckBox) rootView.findViewById(R.id.ckb_repeat_no);
		titleText = (TextView) rootView.findViewById(R.id.tv_wheel_1_title);
		alawsLayout = (LinearLayout) rootView.findViewById(R.id.ll_alaws);
		alawsLayout.setOnClickListener(this);
	}

	/**
	 * Call before the panel is used. endTimeMillis 0 means no stored stop date; repeatType and
	 * repeatSub arrive in stored form and are mapped back by getNextRepeat in submit.
	 */
	public void setRepeatData(int startYear, int startMonth, int startDay, long endTimeMillis, int calendarType,
			int repeatType, int repeatSub, boolean stopEnabled) {
		int[] repeatData = NotebookTextUtil.getPreviousRepeat(repeatType, repeatSub);
		this.repeatType = repeatData[0];
		this.repeatSub = repeatData[1];
		if (this.repeatType == 0) {
			repeatStopText.setVisibility(View.INVISIBLE);
			stopRepeatLayout.setClickable(false);
			stopRepeatLayout.setBackgroundColor(activity.getResources().getColor(R.color.light_grey));
		} else {
			if (stopEnabled) {
				repeatStopText.setVisibility(View.VISIBLE);
			} else {
				repeatStopText.setVisibility(View.INVISIBLE);
			}
			stopRepeatLayout.setClickable(true);
			stopRepeatLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
		}
		weekSelection = UiUtils.getWeekFlags(UiUtils.getWeekMask(this.repeatSub));

		this.calendarType = calendarType;
		// Setting repeatStopped from stopEnabled means confirming without edits sends the existing
		// stop date again.
		repeatStopped = stopEnabled;
		stopRepeatEnabled = stopEnabled;
		this.startYear = startYear;
		this.startMonth = startMonth;
		this.startDay = startDay;

		Calendar calendar = Calendar.getInstance();
		if (calendarType == 1) {
			calendar.set(this.startYear, this.startMonth - 1, this.startDay, 0, 0, 0);
			startTimeMillis = calendar.getTimeInMillis();
			// With no stored stop the default is the day after the start. Example: solar start
			// month 3 day 31 becomes month 4 day 1 through Calendar.add.
			if (endTimeMillis == 0) {
				// Adding one calendar day keeps the result on the next date even across a
				// daylight-saving change.
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				selectedYear = calendar.get(Calendar.YEAR);
				selectedMonth = calendar.get(Calendar.MONTH) + 1;
				selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
			} else {
				calendar.setTimeInMillis(endTimeMillis);
				selectedYear = calendar.get(Calendar.YEAR);
				selectedMonth = calendar.get(Calendar.MONTH) + 1;
				selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
			}
		} else {
			long[] gongliValue = nongliManager.nongliToGongli(this.startYear, this.startMonth, this.startDay, false);
			calendar.set((int) gongliValue[0], (int) gongliValue[1] - 1, (int) gongliValue[2], 0, 0, 0);
			startTimeMillis = calendar.getTimeInMillis();
			if (endTimeMillis == 0) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				long[] nongliValue = nongliManager.calGongliToNongli(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
				selectedYear = (int) nongliValue[0];
				selectedMonth = (int) nongliValue[1];
				selectedDay = (int) nongliValue[2];
			} else {
				calendar.setTimeInMillis(endTimeMillis);
				long[] nongliValue = nongliManager.calGongliToNongli(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
				selectedYear = (int) nongliValue[0];
				selectedMonth = (int) nongliValue[1];
				selectedDay = (int) nongliValue[2];
			}
		}
		repeatText.setText(this.repeatType == 7 ? cycleNames[3] : cycleNames[this.repeatType]);
		stopSummary = NotebookTextUtil.formatDate(selectedYear, selectedMonth, selectedDay,
				calendarType == 1 ? true : false)
				+ "前";
		repeatStopText.setText(stopSummary);

		// Solar entries get the weekday picker, lunar entries the interval picker.
		if (calendarType == 1) {
			showWeekRepeat();
		} else {
			showCycleRepeat();
		}
	}

	@Override
	public void onClick(View v) {
		Calendar calendar = null;
		switch (v.getId()) {
		case R.id.btn_repeat_back:
			dismiss();
			break;
		// Hides the "never stop" rows and brings back the repeat picker matching the calendar
		// type.
		case R.id.ll_setting_repeat:
			noRepeatLayout.setVisibility(View.GONE);
			alawsLayout.setVisibility(View.GONE);
			if (calendarType == 1) {
				showWeekRepeat();
			} else {
				showCycleRepeat();
			}
			break;
		// The first open turns the stop display on. The checkbox decides repeatStopped: checked
		// means no stop date is sent. The date picker is added through the handler message.
		case R.id.ll_setting_stop_repeat:
			if (!stopRepeatEnabled) {
				stopRepeatEnabled = true;
				repeatStopText.setVisibility(View.VISIBLE);
				repeatStopText.setText(stopSummary);
			}
			noRepeatLayout.setVisibility(View.VISIBLE);
			if (noRepeatCheckBox.isChecked()) {
				repeatStopped = false;
				alawsLayout.setVisibility(View.VISIBLE);
			} else {
				repeatStopped = true;
				alawsLayout.setVisibility(View.GONE);
			}
			handler.sendEmptyMessage(refreshWhat);
			break;
		case R.id.btn_repeat_submit:
			submit(true);
			break;

		// Toggling "never stop" resets the selection to the day after the start, in the current
		// calendar type, and the stop summary follows it.
		case R.id.rl_repeat_no:
			repeatStopText.setTextColor(activity.getResources().getColor(R.color.grey));
			titleText.setTextColor(activity.getResources().getColor(R.color.black));
			// startTimeMillis is the solar start, so the lunar branch converts the next day back
			// to lunar.
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(startTimeMillis);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			if (calendarType == 1) {
				selectedYear = calendar.get(Calendar.YEAR);
				selectedMonth = calendar.get(Calendar.MONTH) + 1;
				selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
			} else {
				long[] nongliValue = nongliManager.calGongliToNongli(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
				selectedYear = (int) nongliValue[0];
				selectedMonth = (int) nongliValue[1];
				selectedDay = (int) nongliValue[2];
			}
			stopSummary = NotebookTextUtil.formatDate(selectedYear, selectedMonth, selectedDay,
					calendarType == 1 ? true : false)
					+ "前";
			// The row, not the checkbox, takes the click, so the checkbox is flipped here.
			// Unchecking turns the stop on with the reset date; checking turns it off and shows
			// the "no" text.
			if (noRepeatCheckBox.isChecked()) {
				repeatStopped = true;
				noRepeatCheckBox.setChecked(false);
				repeatStopText.setVisibility(View.VISIBLE);
				repeatStopText.setText(stopSummary);
				alawsLayout.setVisibility(View.GONE);
			} else {
				repeatStopped = false;
				noRepeatCheckBox.setChecked(true);
				repeatStopText.setVisibility(View.VISIBLE);
				repeatStopText.setText(activity.getResources().getString(R.string.repeat_time_no));
				alawsLayout.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * enable decides whether the panel also closes after confirming. With a stop set, the stop is
	 * local midnight of the selected day in solar time; if it is before startTimeMillis a dialog
	 * names the start date and nothing is reported.
	 */
	public void submit(boolean enable) {
		Calendar calendar = null;
		long stopMillis = 0;
		if (repeatStopped) {
			calendar = Calendar.getInstance();
			if (calendarType == 1) {
				calendar.set(selectedYear, selectedMonth - 1, selectedDay, 0, 0, 0);
			} else {
				long[] gongliValue = nongliManager.nongliToGongli(selectedYear, selectedMonth, selectedDay, false);
				calendar.set((int) gongliValue[0], (int) gongliValue[1] - 1, (int) gongliValue[2], 0, 0, 0);
			}
			stopMillis = calendar.getTimeInMillis();
			if (startTimeMillis > stopMillis) {
				showTipDialog(NotebookTextUtil.formatDate(startYear, startMonth, startDay,
						calendarType == 1 ? true : false));
				return;
			}
		}
		// Maps the panel's repeat values back to stored form, also passing the calendar type.
		int[] repeatData = NotebookTextUtil.getNextRepeat(repeatType, repeatSub, calendarType);
		if (callback != null) {
			callback.onConfirm(stopMillis, repeatData[0], repeatData[1]);
		}
		if (enable) {
			dismiss();
		}
	}

	/**
	 * Only notifies onClose; hiding or detaching the view is left to the callback's owner.
	 */
	private void dismiss() {
		if (callback != null) {
			callback.onClose();
		}
	}

	/**
	 * One week picker is created and reused, so its listener is set once, while its selection is
	 * refreshed from the current fields each time it is shown.
	 */
	private void showWeekRepeat() {
		repeatSettingLayout.setBackgroundColor(activity.getResources().getColor(R.color.light_blue));
		stopRepeatLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
		if (weekFragment == null) {
			weekFragment = WeekCycleFragment.newInstance("new");
			weekFragment.setOnCycleChangeListener(repeatListener);
			weekFragment.setSelection(repeatType, repeatSub, weekSelection);
		} else {
			weekFragment.setSelection(repeatType, repeatSub, weekSelection);
		}
		fragmentManager.beginTransaction().replace(R.id.ll_contains_repeat_selected, weekFragment)
				.commitAllowingStateLoss();
	}

	/**
	 * A new interval picker is created each time, seeded only with repeatType.
	 */
	private void showCycleRepeat() {
		repeatSettingLayout.setBackgroundColor(activity.getResources().getColor(R.color.light_blue));
		stopRepeatLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
		IntervalFragment intervalFragment = IntervalFragment.newInstance(repeatType);
		intervalFragment.setOnIntervalChangeListener(cycleListener);
		fragmentManager.beginTransaction().replace(R.id.ll_contains_repeat_selected, intervalFragment)
				.commitAllowingStateLoss();
	}

	public void setCallback(RepeatSettingCallback callback) {
		this.callback = callback;
	}

	/**
	 * Message is the repeat_time_sorry text followed by the formatted start date; the single
	 * button just closes the dialog.
	 */
	private void showTipDialog(String content) {
		final NoticeDialog dialog = new NoticeDialog(activity);
		dialog.setTitle(R.string.notice);
		dialog.setMessageText(activity.getResources().getString(R.string.repeat_time_sorry) + content);
		dialog.setPositiveButtonRes(R.string.affirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * onConfirm receives stopMillis 0 when no stop is set, with repeat values already mapped by
	 * getNextRepeat.
	 */
	public interface RepeatSettingCallback {
		public void onClose();

		public void onConfirm(long stopMillis, int repeatType, int repeatSub);
	}

}
