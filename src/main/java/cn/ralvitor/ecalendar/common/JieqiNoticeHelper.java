/*
 * Works out which solar terms fall on a date, month or year, and turns them into reminder alarms
 * and calendar events. scheduleSolarTermNotice first cancels the alarm whose id was last saved in
 * JieqiPrefs. Then, if reminders are on and the saved notice date differs from today, it checks
 * today against the month's two term days from CnNongLiManager and schedules a broadcast near
 * 10:00. Every term is identified by offset minus its index into CnNongLiManager.jieqi, and
 * getJieqiName reverses that to fetch the title shared by all the event builders.
 */
package cn.ralvitor.ecalendar.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.ExtraInfoBean;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.service.NoticesReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class JieqiNoticeHelper {
	// notice ids are this offset minus the solar term index
	public static int offset = -200;

	/**
	 * Month m holds term indices 2(m-1) and 2(m-1)+1, so in April (month 4) the candidates are
	 * indices 6 and 7; if today matches neither day, tipStr stays empty and nothing is scheduled.
	 */
	public static void scheduleSolarTermNotice(Context context){
		// The previously saved alarm is cancelled whether or not a new one is set below.
		showSavedNotice(context);
		if(isDateChanged(context)){
			int[] date = UiUtils.getCurrentDateTime();
			CnNongLiManager mCnNongLiManager = new CnNongLiManager();
			int firstTermDay = mCnNongLiManager.getJieqi(date[0], (date[1] - 1) * 2);
			int secondTermDay = mCnNongLiManager.getJieqi(date[0], (date[1] - 1) * 2 + 1);
			
			String tipStr = "";
			int i = -1;
			// When the day matches a term day, index 6 ends the method early without an alarm.
			if (date[2] == firstTermDay) {
				i = (date[1] - 1) * 2;
				if(i == 6)
					return;
				tipStr =  mCnNongLiManager.jieqi[i];
			} else if (date[2] == secondTermDay) {
				i = (date[1] - 1) * 2 + 1;
				if(i == 6)
					return;
				tipStr =  mCnNongLiManager.jieqi[i];
			}
			
			if(!TextUtils.isEmpty(tipStr)){
				// Example: index 7 gives id -200 - 7 = -207, which getJieqiName maps back to index
				// 7.
				int id = offset - i;
				scheduleAlarm(context, id);
			}
		}
	}

	/**
	 * True only when solar-term reminders are enabled and the saved notice date string, built as
	 * year-month-day with no zero padding, differs from today's.
	 */
	private static boolean isDateChanged(Context context) {
		JieqiPrefs prefs = new JieqiPrefs(context);
		boolean result = false;
		if (prefs.isJieQiRemind()) {
			int[] date = UiUtils.getCurrentDateTime();
			if (!prefs.getJieqiNoticeDate().equals(date[0] + "-" + date[1] + "-" + date[2]))
				result = true;
		}
		return result;
	}

	private static void scheduleAlarm(Context context, int id) {
		// The date check is repeated here, so a call on an unchanged date schedules nothing.
		if(isDateChanged(context)){
			JieqiPrefs prefs = new JieqiPrefs(context);
			prefs.setJieqiRunBackgroundId(id);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			Intent intentRunBG = new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_ShowNotice");
			intentRunBG.putExtra("id", id);
			// The term id doubles as the request code, so each term gets its own PendingIntent,
			// and FLAG_CANCEL_CURRENT replaces any earlier one with the same id.
			PendingIntent batchIntent = PendingIntent.getBroadcast(context, id, intentRunBG, PendingIntent.FLAG_CANCEL_CURRENT);

			int random = new Random().nextInt(15);
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 10);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);

			// nextInt(15) gives 0 to 14, so after subtracting 7 the alarm lands between 9:53 and
			// 10:07 on the current day.
			calendar.add(Calendar.MINUTE, random - 7);
			UiUtils.setAlarm(am, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), batchIntent);
		}
	}

	/**
	 * A stored id of -1 means no alarm is recorded, so nothing is cancelled.
	 */
	private static void showSavedNotice(Context context) {
		JieqiPrefs prefs = new JieqiPrefs(context);
		int id = prefs.getJieqiRunBackgroundId();
		if(id != -1){
			NoticesReceiver.cancelNoticeAlarm(context, id);
		}
	}

	/**
	 * Builds a one-off event stamped with the current date and time; date[3] and date[4] supply
	 * hour and minute, and the title comes from the term id.
	 */
	public static ExtraInfoBean buildCalendarInfo(Context context, int id) {
		int[] date = UiUtils.getCurrentDateTime();
		
		ExtraInfoBean eb = new ExtraInfoBean();
		eb.id = id;
		eb.isRing = 2;
		eb.cycle = 0;
		eb.lineType = 2;
		eb.subCatId = 999;
		eb.isNormal = 1;
		eb.shour = date[3];
		eb.nhour = eb.shour;
		eb.sminute = date[4];
		eb.nminute = eb.sminute;
		eb.title = getJieqiName(id);
		eb.syear = date[0];
		eb.smonth = date[1];
		eb.sdate = date[2];
		eb.nyear = eb.syear;
		eb.nmonth = eb.smonth;
		eb.ndate = eb.sdate;
		eb.calYear = eb.syear;
		eb.calMonth = eb.smonth;
		eb.calDate = eb.sdate;
		return eb;
	}

	private static String getJieqiName(int id) {
		String tipStr = "";
		try {
			CnNongLiManager mCnNongLiManager = new CnNongLiManager();
			// offset - id undoes offset - index: id -207 gives -200 - (-207) = 7. An id outside
			// the table throws, and the empty title is returned instead.
			tipStr = mCnNongLiManager.jieqi[offset - id];
		} catch (Exception e) {

		}
		return tipStr;
	}

	/**
	 * Finds the first term of the month on or after day: a day on or before the first term day
	 * picks that term, else one on or before the second; a day after both leaves tipStr empty and
	 * the method returns null.
	 */
	public static CalendarEvent getSolarTermDay(Context context,int year, int month, int day) {
		CnNongLiManager mCnNongLiManager = new CnNongLiManager();
		int firstTermDay = mCnNongLiManager.getJieqi(year, (month - 1) * 2);
		int secondTermDay = mCnNongLiManager.getJieqi(year, (month - 1) * 2 + 1);
		int termIndex = -1;
		int termDay = 1;
		String tipStr = "";
		if (day <= firstTermDay) {
			termIndex = (month - 1) * 2;
			termDay = firstTermDay;
			tipStr = mCnNongLiManager.jieqi[ (month - 1) * 2];
		} else if (day <= secondTermDay) {
			termIndex = (month - 1) * 2 + 1;
			termDay = secondTermDay;
			tipStr = mCnNongLiManager.jieqi[ (month - 1) * 2 + 1];
		}
		int tipId = -1;
		if(!TextUtils.isEmpty(tipStr))
			tipId = offset - termIndex;
		if(tipId != -1){
			return buildSolarTermDay(context, tipId, year, month, termDay);
		}else{
			return null;
		}
	}
	
	/**
	 * Same fields as buildCalendarInfo but with the given date and a fixed 10:00 time, matching
	 * the alarm's base hour.
	 */
	public static CalendarEvent buildSolarTermDay(Context context,int solarTermId, int year, int month, int day) {
		CalendarEvent eb = new ExtraInfoBean();
		eb.id = solarTermId;
		eb.isRing = 2;
		eb.cycle = 0;
		eb.lineType = 2;
		eb.subCatId = 999;
		eb.isNormal = 1;
		eb.shour = 10;
		eb.nhour = eb.shour;
		eb.sminute = 0;
		eb.nminute = eb.sminute;
		eb.title = getJieqiName(solarTermId);
		eb.syear = year;
		eb.smonth = month;
		eb.sdate = day;
		eb.nyear = eb.syear;
		eb.nmonth = eb.smonth;
		eb.ndate = eb.sdate;
		eb.calYear = eb.syear;
		eb.calMonth = eb.smonth;
		eb.calDate = eb.sdate;
		return eb;
	}
	
	/**
	 * Returns up to two events for the month, leaving out the term with index 6.
	 */
	public static ArrayList<CalendarEvent> getSolarTermDays(Context context,int year, int month) {
		ArrayList<CalendarEvent> solarTermDayList = new ArrayList<CalendarEvent>();
		CnNongLiManager mCnNongLiManager = new CnNongLiManager();
		int firstTermDay = mCnNongLiManager.getJieqi(year, (month - 1) * 2);
		int secondTermDay = mCnNongLiManager.getJieqi(year, (month - 1) * 2 + 1);
		if((month - 1) * 2 != 6)
			solarTermDayList.add(buildSolarTermDay(context,offset - ( (month - 1) * 2), year, month, firstTermDay));
		if((month - 1) * 2 + 1 != 6)
			solarTermDayList.add(buildSolarTermDay(context,offset - ( (month - 1) * 2 + 1), year, month, secondTermDay));
		return solarTermDayList;
	}
	
	public static ArrayList<CalendarEvent> getYearSolarTermDays(Context context) {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// In January the year is stepped back, so the twelve months still run from February to the
		// following January and include the current month.
		if(cal.get(Calendar.MONTH) == Calendar.JANUARY)
			year--;
		
		ArrayList<CalendarEvent> solarTermDayList = new ArrayList<CalendarEvent>();
		CnNongLiManager mCnNongLiManager = new CnNongLiManager();
		// months run from February of year to January of the following year
		for (int i = 0; i< 12; i++) {
			// i = 0 gives February; i = 10 gives December; i = 11 gives (12 % 12) + 1 = 1,
			// January, with newyear moved to year + 1. Each month adds both its terms, 24 events
			// in all.
			int newmonth = (1 + i) % 12 + 1;
			int newyear = (1 + i) >= 12 ? year+1 : year;
			
			int firstTermDay = mCnNongLiManager.getJieqi(newyear, (newmonth - 1) * 2);
			int secondTermDay = mCnNongLiManager.getJieqi(newyear, (newmonth - 1) * 2 + 1);
			solarTermDayList.add(buildSolarTermDay(context,offset - ((newmonth - 1) * 2), newyear ,newmonth, firstTermDay));
			solarTermDayList.add(buildSolarTermDay(context,offset - ( (newmonth - 1) * 2 + 1), newyear ,newmonth, secondTermDay));
		}
		return solarTermDayList;
	}
	
	/**
	 * Returns the first term's id when day equals its term day and otherwise the second term's id,
	 * without comparing day to the second term day.
	 */
	public static int getJieqiIndex(int year, int month, int day){
		CnNongLiManager mCnNongLiManager = new CnNongLiManager();
		int firstTermDay = mCnNongLiManager.getJieqi(year, (month - 1) * 2);
		int i;
		if (day == firstTermDay) {
			i = (month - 1) * 2;
		} else {
			i = (month - 1) * 2 + 1;
		}
		return offset - i;
	}
}
