/*
 * Shows a full-screen month calendar for picking a date and returns the chosen year, month and
 * date as the activity result. The starting date comes from the intent extras and falls back to
 * today. dateSelectListener tracks each selection and closes on a day tap. An accelerometer
 * listener, active between onResume and onPause, also closes the screen once the device is tilted
 * away and then back to upright. A month listener registered with the app manager keeps the
 * calendar's selection in step with month changes until onDestroy removes it.
 */
package cn.ralvitor.ecalendar;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.WindowManager;

import cn.ralvitor.ecalendar.bean.DayInfo;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;

import java.util.Calendar;

public class WeekActivity extends EFragmentActivity {
	private MonthViewController calendarView;
	
	private int currentYear = 0;
	private int currentMonth = 0;
	private int currentDay = 0;
	private int selectedYear = 0;
	private int selectedMonth = 0;
	private int selectedDay = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flag is set before super.onCreate, ahead of any content view being attached.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		
		appManager.addMonthListener(themeListener);
		
		Calendar cal = Calendar.getInstance();
		currentYear = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to store months as 1 to 12.
		currentMonth = cal.get(Calendar.MONTH) + 1;
		currentDay = cal.get(Calendar.DAY_OF_MONTH);
		
		selectedYear = getIntent().getIntExtra("nowView_year", 0);
		selectedMonth = getIntent().getIntExtra("nowView_month", 0);
		selectedDay = getIntent().getIntExtra("nowView_date", 0);
		// If any extra is missing or 0, all three fall back to today, so a partial date is never
		// used.
		if (selectedDay == 0 || selectedMonth == 0 || selectedYear == 0) {
			selectedYear = currentYear;
			selectedMonth = currentMonth;
			selectedDay = currentDay;
		}
		
		calendarView = new MonthViewController(this, true, dateSelectListener, selectedYear, selectedMonth, selectedDay);
		setContentView(calendarView.getView());
	}
	
	/**
	 * Reacts to month changes by moving the calendar's selection to the given year and month.
	 */
	private ApplicationManager.MonthChangeListener themeListener = new ApplicationManager.MonthChangeListener() {
		@Override
		public void onMonthChanged(boolean bFromToday, int year, int month) {
			if (calendarView != null)
				calendarView.refreshSelection(year, month);
		}
	};
	
	private OnDateSelectListener dateSelectListener = new OnDateSelectListener(){
		@Override
		public void onDateSelected(int eType, int type, int year, int month, int day, String gregorianDateStr, String lunarDateStr, String holiday) {
			selectedYear = year;
			selectedMonth = month;
			selectedDay = day;
			
			// A tap on a day (the month view's eType 1 with type 1) closes and returns the date.
			// Other selections just update the stored date.
			if (eType == 1 && type == 1) {
				Intent in = new Intent();
				in.putExtra("year", selectedYear);
				in.putExtra("month", selectedMonth);
				in.putExtra("date", selectedDay);
				setResult(RESULT_OK, in);
				close();
			}
		}
		
		@Override
		public void onViewReady()
		{}

		
		@Override
		public void onMonthChanged()
		{}
		
		@Override
		public void onSwipeLeft() {}

		@Override
		public void onSwipeRight() {}
		
		@Override
		public void onRefresh() {}

		@Override
		public void onEventSelected(DayInfo info) {}

		@Override
		public void onItemSelected(int flagID) {}
		
		@Override
		public void onPageScrolled(int position) {}
		
	};
	
	@Override
	protected boolean useTransparentStatusBar() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume and removed in onPause, so the sensor runs only while this
		// screen is in front.
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(mSensorListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	@Override
	public boolean isUseGestureView() {
		return false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mSensorManager != null && mSensorListener != null)
			mSensorManager.unregisterListener(mSensorListener);
	}
	
	@Override
	protected void onDestroy() {
		appManager.removeMonthListener(themeListener);
		if (calendarView != null)
			calendarView.release();
		
		super.onDestroy();
	}
	
	private long lastSensorTime;
	private SensorManager mSensorManager;
	/**
	 * 1 means upright, 0 any other tilt, and -1 means no usable reading yet.
	 */
	private int orientationState = -1;
	
	private SensorEventListener mSensorListener = new SensorEventListener() {
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}

		@Override
		public void onSensorChanged(SensorEvent event) {
			long currentTime = System.currentTimeMillis();
			// Readings that arrive less than 80 ms after the last handled one are dropped.
			if (currentTime - lastSensorTime >= 80) {
				lastSensorTime = currentTime;
				float x = -event.values[0];
				float y = -event.values[1];
				float z = -event.values[2];
				float magnitude = x*x + y*y;
				// Don't trust the angle if the magnitude is small compared to the z value
				if (magnitude * 4 >= z*z) {
					float oneEightyOverPi = 57.29577957855f;
					float angle = (float) Math.atan2(-y, x) * oneEightyOverPi;
					// Example: held upright in portrait, values[1] is about 9.8, so y is -9.8 and
					// x is about 0; atan2 gives 90 and orientation 0. Turned so that values[0] is
					// about 9.8 gives an angle of 180 and orientation -90, which is normalized to
					// 270.
					int orientation = 90 - Math.round(angle);
					
					// normalize to 0 - 359 range
					while (orientation >= 360) {
						orientation -= 360;
					}
					while (orientation < 0) {
						orientation += 360;
					}
					// Upright means within 10° of 0, including exactly 0. Returning to upright from
					// another tilt sends back the selected date. The first reading (state -1)
					// never closes the screen.
					if ((orientation > 350 && orientation < 360) || (orientation >= 0 && orientation < 10)) {
						if (orientationState != 1 && orientationState != -1) {
							Intent in = new Intent();
							in.putExtra("year", selectedYear);
							in.putExtra("month", selectedMonth);
							in.putExtra("date", selectedDay);
							setResult(RESULT_OK, in);
							close();
						}
						orientationState = 1;
					}else{
						orientationState=0;
					}
				}
			}
		}
	};
}
