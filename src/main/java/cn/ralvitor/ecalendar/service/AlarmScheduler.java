/*
 * Schedules one wake-up broadcast that refreshes the widget at the time of today's event.
 * refreshWidgetAlarm first cancels any pending refresh broadcast, then loads events around the
 * current month through a MonthEventLoader. It picks the first event dated today and hands its
 * hour and minute to setDailyAlarm. The loader is created on first use and reset on later calls,
 * and the single instance keeps only the application context.
 */
package cn.ralvitor.ecalendar.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.record.MonthEventLoader;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmScheduler {

	private static AlarmScheduler instance = null;
	private Context context;
	private MonthEventLoader recordManager;
	
	public static AlarmScheduler getInstance(Context context) {
		if(instance == null) {
			// Storing the application context keeps the long-lived singleton from holding on to
			// the calling activity.
			instance = new AlarmScheduler(context.getApplicationContext());
		}
		return instance;
	}
	
	private AlarmScheduler(Context context) {
		this.context = context;
	}
	
	public void refreshWidgetAlarm() {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("cn.ralvitor.ecalendar.play_ACTION_WIDGET_NEED_REFRESH_TASK");
		// The action and request code -20000 match those in setDailyAlarm, so this cancel clears
		// the alarm set there. If no event is found below, the widget is left with no refresh
		// alarm.
		PendingIntent pi = PendingIntent.getBroadcast(context, -20000, intent, 0);
		am.cancel(pi);
		
		if(recordManager == null) {
			recordManager = new MonthEventLoader(context);
		}else {
			recordManager.reset();
		}
		recordManager.setLoadLimits(2, 2);
		int[] date = UiUtils.getCurrentDate();
		ArrayList<CalendarEvent> monthList = new ArrayList<>();

		ArrayList<CalendarEvent> list = recordManager.loadMonth(date[0], date[1], -2, 1, false, true, false);
		if(list != null)
			monthList.addAll(list);
		CalendarEvent data = null;
		if(monthList.size()>0) {
			for(int i=0;i<monthList.size();i++) {
				CalendarEvent temp = monthList.get(i);
				// An event must match year, month and day from getCurrentDate. The first match in
				// list order wins, and later events on the same day are ignored.
				if(temp != null && temp.nyear == date[0] && temp.nmonth == date[1] && temp.ndate == date[2]) {
					data = temp;
					break;
				}
			}
		}
		
		if(data != null) {
			setDailyAlarm(context, data.nhour, data.nminute);
		}
	}
	
	private void setDailyAlarm(Context context,int hour,int minute){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("cn.ralvitor.ecalendar.play_ACTION_WIDGET_NEED_REFRESH_TASK");
		// FLAG_CANCEL_CURRENT drops any existing matching PendingIntent before a new one is made.
		PendingIntent pi = PendingIntent.getBroadcast(context, -20000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		Calendar calendar = Calendar.getInstance();
		// Only hour, minute and second are overwritten on the current time. If that time has
		// already passed today, the trigger lies in the past.
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		UiUtils.setAlarm(am, AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), pi);
	}
	
}
