/*
 * Runs a home-screen widget that shows the clock, the solar and lunar date, notices for the next
 * three days and the weather of a chosen city. Broadcasts arrive in onReceive, which decides how
 * much to refresh. refreshData then collects time, calendar and weather data on a worker thread
 * into the shared static WeatherInfo and posts message 5 to the handler, which runs
 * updateWidgetViews to push RemoteViews to every instance. A self-renewing alarm fires the CHECK2
 * broadcast near each wall-clock minute, and refreshIfStale uses the cached day, minute and
 * weather age to choose what to reload. The caches are static because Android creates a new
 * provider object for each broadcast.
 */
package cn.ralvitor.ecalendar.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.CalendarFragment;
import cn.ralvitor.ecalendar.SplashView;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarDataManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.EventDataLoader;
import cn.ralvitor.ecalendar.common.WeatherIconHelper;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnJieQiManager;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;
import cn.ralvitor.ecalendar.service.MyService;
import cn.ralvitor.ecalendar.settings.ChooseAppActivity;
import cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarEvent;
import cn.ralvitor.ecalendar.weather.WeatherLoader;
import cn.ralvitor.ecalendar.widget.weather.WeatherInfo;

import com.analytics.agent.AnalyticsTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class myWidget_weather2 extends AppWidgetProvider {

	/**
	 * Fetched lazily. It holds each instance's background setting under the key "widget" plus the
	 * widget id.
	 */
	CalendarPreferences prefs;
	/**
	 * Replaced on every onReceive. The worker threads, the handler and updateWidgetViews all read
	 * it.
	 */
	private Context context;
	/**
	 * Shared by every provider object. updateTimeInfo, updateCalendarInfo and loadWeather write
	 * it, and updateWidgetViews reads it when drawing.
	 */
	private static WeatherInfo info = new WeatherInfo();
	
	//以下为缓存数据
	private static int solarYear = 2012;
	/**
	 * updateCalendarInfo sets solarYear and lunarYear before it calls getDayNotice, so getTaskText
	 * always computes year counts from the current date.
	 */
	private static int lunarYear = 2012;
	/**
	 * The yyyy-MM-dd text of the last date refresh. It starts empty, so the first refreshIfStale
	 * always does a full refresh.
	 */
	private static String dayDate = "";
	/**
	 * The HH:mm text of the last time refresh. refreshIfStale compares it so that it redraws at
	 * most once per minute.
	 */
	private static String hourMinute = "";
	/**
	 * The wall-clock time in ms of the last weather load. Cached weather counts as fresh for three
	 * hours after it.
	 */
	private static long lastWeatherUpdate = 0;
	
	/**
	 * The elapsedRealtime of the last CHECK2 that was handled. Resetting it to 0 lets the next
	 * check through at once.
	 */
	private static long lastCheckTime = 0;
	/**
	 * Set by the screen-off broadcast. While it is true, a CHECK2 is only handled if the network
	 * is available.
	 */
	private static boolean screenOff = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String action = intent.getAction();
		// Deleting one instance drops only that instance's background setting from the
		// preferences.
		if (action.equals("android.appwidget.action.APPWIDGET_DELETED")) {
			// The id is read as a generic extra and parsed from its string form.
			int appWidgetId = Integer.valueOf(intent.getExtras().get("appWidgetId").toString());
			if (prefs == null)
				prefs = CalendarPreferences.getInstance(context);
			prefs.removePreference("widget" + appWidgetId);
		} else if (action.equals("android.appwidget.action.APPWIDGET_DISABLED")) {
			// Disabled means the last instance is gone. The throttle is reset and the minute alarm
			// is cancelled so that nothing keeps waking the provider.
			lastCheckTime = 0;
			screenOff = false;
			cancelCheck(context);
		} else {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.context);
			int[] mAppWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this.context, myWidget_weather2.class)); // 获得本widget所有实例的ID
			// Every other action is ignored when no instance of this widget exists.
			if (mAppWidgetIds.length > 0) {
				// A system update asks for a full refresh of time, date and weather, then starts
				// the minute alarm chain.
				if (action.equals("android.appwidget.action.APPWIDGET_UPDATE")) {
					refreshData(true, true, true);
                    dayDate = dateFormat.format(new Date());
                    scheduleCheck(context);
				} else if (action.equals("android.intent.action.PHONE_STATE") || action.equals("cn.ralvitor.ecalendar.play_ACTION_ETOUCH_WIDGET_SCREEN_ON")) {
                    // Screen-on and phone-state broadcasts end the screen-off mode before the full
                    // refresh and restart the alarm.
                    screenOff = false;
					refreshData(true, true, true);
                    dayDate = dateFormat.format(new Date());
                    scheduleCheck(context);
				} else if (action.equals("android.intent.action.DATE_CHANGED") || action.equals("cn.ralvitor.ecalendar.play_ACTION_ETOUCH_CHANGE_TIME_SET_24HOUR") || action.equals("android.intent.action.TIME_SET") || action.equals("cn.ralvitor.ecalendar.play_CC_ETOUC_CALENDAR_WIDGET_UPDATE")
						|| action.equals("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ALARMWEATHER_SYNSUCCESS_OR_ClEARDATA") || action.equals("cn.ralvitor.ecalendar.play_ACTION_WIDGET_NEED_REFRESH_TASK")) {
                    // Date, time, format and data changes need a full redraw but no new alarm,
                    // because any running alarm chain keeps going.
                    refreshData(true, true, true);
                    dayDate = dateFormat.format(new Date());
				} else if (action.equals("cn.ralvitor.ecalendar.play_ACTION_ETOUCH_WIDGETWEATHER2_STARDIALOG")) {
                    refreshData(true, true, true);
                    dayDate = dateFormat.format(new Date());
					// Also records an analytics event for this widget.
					AnalyticsTracker.trackEvent(context, "ss_widget", "classic_weather");
				} else if (action.equals("cn.ralvitor.ecalendar.play_CN_ETOUCH_ECALENDAR_WEATHERWIDGET_CHANGECITY")) {
					// A tap on the city area cycles to the next saved city.
					changeCity();
				} else if (action.equals("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE") || action.equals("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.AUTO_LOCATION_CHANGED")){
					// New weather or a new location reloads time and weather but keeps the cached
					// lunar date and notices.
					refreshData(true, false, true); 
				}else if (action.equals("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHERWIDGET.CHECK2")) {
					// With the screen off, the check runs only when the network is available, and
					// handling it clears screenOff again.
					if (!screenOff || UiUtils.isNetworkAvailable(context)) {
                        screenOff = false;
                        // Checks less than 58 s after the last handled one are dropped entirely,
                        // and no new alarm is scheduled for them. This stops duplicate alarms from
                        // refreshing twice in one minute.
                        if (SystemClock.elapsedRealtime() - lastCheckTime >= 58000) {
                            lastCheckTime = SystemClock.elapsedRealtime();
                            refreshIfStale();
                            scheduleCheck(context);
                        }
                    }
				} else if (action.equals("cn.ralvitor.ecalendar.play_CN_ETOUCH_ECALENDAR_WEATHERWIDGET_STARTCUSTOMAPP2")) {
					// Both tags from CalendarSettings are passed as the package and class to
					// launch.
					clickOnTimeView(context, CalendarSettings.getInstance(context).getFirstTag(), CalendarSettings.getInstance(context).getSecondTag());
				} else if (action.equals("cn.ralvitor.ecalendar.play_ACTION_ETOUCH_WIDGET_SCREEN_OFF")) {
					lastCheckTime = 0;
					screenOff = true;
					cancelCheck(context);
				}
			}
		}
	}
	
	/**
	 * Keeps MyService running and replaces any pending CHECK2 alarm with one that fires at the
	 * next whole minute on the wall clock.
	 */
	public void scheduleCheck(Context context) {
		try {
			startUpdateService();
			// An equal PendingIntent is cancelled first, so at most one CHECK2 alarm is pending.
			cancelCheck(context);
			AlarmManager m = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHERWIDGET.CHECK2");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			// The delay is measured on the wall clock but the alarm is set on elapsed time. For
			// example, if currentTimeMillis % 60000 is 42500, the delay is 17500 ms after the
			// current elapsedRealtime.
			long startTS = SystemClock.elapsedRealtime();
			//fix to 1 min
			long mSchedule = (60 * 1000L) - (System.currentTimeMillis() % (60 * 1000L));
			UiUtils.setAlarm(m, AlarmManager.ELAPSED_REALTIME, mSchedule + startTS, pendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the same action and request code 0 as scheduleCheck, so the system matches the
	 * PendingIntent and cancel removes that alarm.
	 */
	public void cancelCheck(Context context) {
		try {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHERWIDGET.CHECK2");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			am.cancel(pendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any failure to start the service is logged and otherwise ignored.
	 */
	private void startUpdateService() {
		try {
			context.startService(new Intent(context, MyService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decides the cheapest refresh that keeps the widget current. It is called from the minute
	 * alarm.
	 */
	public void refreshIfStale() {
		String date = dateFormat.format(System.currentTimeMillis());
		// A new day needs the lunar date, the notices and the weather, so everything is reloaded.
		if (!dayDate.equals(date)) {
			dayDate = date;
			refreshData(true, true, true);
		} else if (CalendarSettings.getInstance(context).getSecondTag().equals(info.cityId) && System.currentTimeMillis() - lastWeatherUpdate <= 60000*60*3) {
			if (!hourMinute.equals(timeFormat.format(System.currentTimeMillis()))) {
				hourMinute = timeFormat.format(System.currentTimeMillis());
				refreshData(true, false, false);
			}
		} else {
			// A city change or weather older than three hours reloads time and weather but not the
			// date.
			lastWeatherUpdate = System.currentTimeMillis();
			refreshData(true, false, true);
		}
	}
	
	/**
	 * Launches what the user assigned to the time area. A null one or "default" opens
	 * ChooseAppActivity.
	 */
	public void clickOnTimeView(Context context, String one, String two) {
		if (one != null && !(one != null && one.equals("default"))) {
			// The "baidu" choice opens a web URL in a browser, with a query value from a string
			// resource.
			if(one.equals("baidu")){
				Uri uri = Uri.parse("http://m.baidu.com?from="+context.getString(R.string.baiduTradeId));
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    context.startActivity(intent);
				return;
			}
			// Any other pair is treated as a package and activity name and launched as a main
			// launcher activity. A failed launch is ignored without notice.
			if((!one.equals("")) && (!two.equals(""))){
				try {
					Intent intent = new Intent();
					ComponentName name = new ComponentName(one, two);
					intent.setComponent(name);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);

					context.startActivity(intent);
				} catch (Exception e) {
					
				}
			}
		} else {
			Intent i = new Intent(context, ChooseAppActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
	
	/**
	 * Instance formatters. refreshData copies their patterns into new formatters on its worker
	 * thread instead of sharing these.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	/**
	 * The twelve traditional two-hour period names, indexed by updateTimeInfo.
	 */
	String[] shiChenNames = new String[] { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
	String[] weekNames = new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	private String amPm = "";
	
	/**
	 * Fills the clock fields of info in local time and sets the amPm label from UiUtils.
	 */
	public synchronized void updateTimeInfo() {
		Date date = new Date(System.currentTimeMillis());
		int hour = date.getHours();
		int min = date.getMinutes();
		// Each name covers two hours, starting from 23:00. For example, hour 23 gives (24/2)%12 =
		// 0, hour 0 gives 0, hour 1 gives 1 and hour 12 gives 6.
		info.shiChen = shiChenNames[(hour + 1) / 2 % 12] + context.getString(R.string.shijian_shi);
		amPm = UiUtils.getAmPmText(ApplicationManager.appContext, hour);
		
		// amPmFlag is 1 before noon and 2 from noon on, in both modes.
		if(DateFormat.is24HourFormat(ApplicationManager.appContext)){
			if (hour < 12) {
				info.amPmFlag = 1;
			} else {
				info.amPmFlag = 2;
			}
			info.hour = hour;
			info.minute = min;
		}else{
			if (hour < 12) {
				info.amPmFlag = 1;
			} else {
				info.amPmFlag = 2;
			}
			// In 12-hour mode hours 13 to 23 become 1 to 11, while hours 0 to 12 are kept as they
			// are.
			if(hour < 13){
				info.hour = hour;
			}else{
				info.hour =  hour % 12;
			}
			info.minute = min;
		}
	}

	/**
	 * Converts today's date to the lunar calendar, stores both in info and caches the years for
	 * getTaskText, then builds the notice text.
	 */
	public synchronized void updateCalendarInfo(){
		CnNongLiManager cnNongLi = new CnNongLiManager();
		Calendar calendar = Calendar.getInstance();
		int actualYear = calendar.get(Calendar.YEAR);
		int actualMonth = calendar.get(Calendar.MONTH)+1;
		int actualDay = calendar.get(Calendar.DAY_OF_MONTH);
		// Elements 0, 1 and 2 of the returned array are the lunar year, month and day. The month
		// and day are 1-based, hence the "- 1" in the table lookups.
		long[] nongliArray = cnNongLi.calGongliToNongli(actualYear,
				actualMonth, actualDay);
		info.year = actualYear;
		info.month = actualMonth;
		info.day = actualDay;
		info.weekName = weekNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		solarYear = actualYear;
		lunarYear = (int) nongliArray[0];
		String lunarMonth = CnNongLiManager.lunarMonth[(int) nongliArray[1] - 1];
		// When element 6 is 1, the month text gets the R.string.run prefix.
		if (nongliArray[6] == 1) {
			lunarMonth = context.getString(R.string.run) + lunarMonth;
		}
		String lunarDate = CnNongLiManager.lunarDate[(int) nongliArray[2] - 1];
		info.lunarMonth = lunarMonth;
		info.lunarDay = lunarDate;
		// This must run after lunarYear and solarYear are set, because getTaskText reads them.
		info.notice = getDayNotice(actualYear, actualMonth,
				actualDay);
	}
	
	

	

	/**
	 * Builds one line of notices for today, tomorrow and the day after. Each day gets its label
	 * once, either before its solar term or before its task text. If nothing is found for any of
	 * the three days, a fixed string is returned.
	 */
	public String getDayNotice(int year, int month, int day) {
		StringBuffer tonSB = new StringBuffer();

		// 提醒、任务、纪念日
		EventDataLoader EventDataLoader = new EventDataLoader();
		CnJieQiManager newJieQi = new CnJieQiManager(year, month);
		// Today's events come from EventDataLoader. System calendar events are added when the
		// preference allows it.
		ArrayList<CalendarEvent> notifyArray = EventDataLoader.getEventsForDayFiltered(context, year,
				month, day, true, false);
		if (CalendarPreferences.getInstance(context).isNeedShowSystemCalendar()) {
			ArrayList<SystemCalendarEvent> systeventlist = CalendarDataManager.getInstance(context)
					.getDayEvents(year, month, day);
			if (systeventlist != null && systeventlist.size() > 0)
				for (SystemCalendarEvent se : systeventlist) {
					CalendarEvent ce = UiUtils.convertToCalendarEvent(se, context);
					// System events with isRing 0 or flag 7 are left out of the notice.
					if (ce.isRing == 0 || ce.flag == 7) {
						continue;
					}
					notifyArray.add(ce);
				}
		}
		String jieqiNotice = newJieQi.getJieQi(day).trim();
		// With no events and no solar term, today falls back to the second element of the
		// shujiu/shufu result, if there is one.
		if (notifyArray.isEmpty() && jieqiNotice.equals("")) {
			// 没有节气的话显示数九 
			String[] shujiu = newJieQi.getShuJiuOrShufu(day);
			if (shujiu != null && shujiu.length > 1 && !shujiu[1].equals("")) {
				tonSB.append("今天:" + shujiu[1] + " ");
			}
		} else {
			// The task text is built from the list in reverse order and trimmed, so a list that
			// yields only spaces adds nothing.
			String todayNoticeArray = getTaskText(notifyArray).trim();
			if (!jieqiNotice.equals("") && jieqiNotice.length() > 0) {
				tonSB.append("今天:" + jieqiNotice + " ");
			}
			if (!todayNoticeArray.equals("") && todayNoticeArray.length() > 0) {
				if (!jieqiNotice.equals("") && jieqiNotice.length() > 0) {
					tonSB.append(todayNoticeArray + " ");
				} else {
					tonSB.append("今天:" + todayNoticeArray + " ");
				}
			}
		}
		// 明天
		Calendar c = Calendar.getInstance();
		// set keeps the current time of day, and add rolls the month and year over. For example,
		// day 31 of month 12 becomes day 1 of month 1 of the next year.
		c.set(year, month - 1, day);
		c.add(Calendar.DAY_OF_MONTH, 1);
		ArrayList<CalendarEvent> tommNoticeArray = EventDataLoader.getEventsForDayFiltered(context,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), true, false);

		// CnJieQiManager is built for one year and month, so it is rebuilt when tomorrow falls in
		// another month.
		if (c.get(Calendar.MONTH) + 1 != month) {
			newJieQi = new CnJieQiManager(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
		}
		jieqiNotice = newJieQi.getJieQi(c.get(Calendar.DAY_OF_MONTH)).trim();
		if (!tommNoticeArray.isEmpty() || !jieqiNotice.equals("")) {
			String tommTaskText = getTaskText(tommNoticeArray).trim();
			if (!jieqiNotice.equals("") && jieqiNotice.length() > 0) {
				tonSB.append("明天:" + jieqiNotice + " ");
			}
			if (!tommTaskText.equals("") && tommTaskText.length() > 0) {
				if (!jieqiNotice.equals("") && jieqiNotice.length() > 0) {
					tonSB.append(tommTaskText + " ");
				} else {
					tonSB.append("明天:" + tommTaskText + " ");
				}
			}
		}

		// 后天
		int tmpMonth = c.get(Calendar.MONTH) + 1;
		// tmpMonth holds tomorrow's month, so the manager is rebuilt again only if the day after
		// tomorrow crosses into yet another month.
		c.add(Calendar.DAY_OF_MONTH, 1);
		ArrayList<CalendarEvent> afTommNoticeArray = EventDataLoader
				.getEventsForDayFiltered(context, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
						c.get(Calendar.DAY_OF_MONTH), true, false);
		if (c.get(Calendar.MONTH) + 1 != tmpMonth) {
			newJieQi = new CnJieQiManager(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
		}
		jieqiNotice = newJieQi.getJieQi(c.get(Calendar.DAY_OF_MONTH)).trim();
		if (!afTommNoticeArray.isEmpty() || !jieqiNotice.equals("")) {
			String afTommTaskText = getTaskText(afTommNoticeArray).trim();
			if (!jieqiNotice.equals("") && jieqiNotice.length() > 0) {
				tonSB.append(context.getString(R.string.thedayaftertomorrow) + ":" + jieqiNotice + " ");
			}
			if (!afTommTaskText.equals("") && afTommTaskText.length() > 0) {
				if (!jieqiNotice.equals("") && jieqiNotice.length() > 0)
					tonSB.append(afTommTaskText + " ");
				else {
					tonSB.append(context.getString(R.string.thedayaftertomorrow) + ":" + afTommTaskText + " ");
				}
			}
		}
		// An empty result shows the no-notice text rather than a blank line.
		if (tonSB.length() == 0) {
			tonSB.append(context.getString( R.string.no_notice_no_task));
		}
		return tonSB.toString();
	}

	/**
	 * Concatenates event labels, last event first, and formats each one by its catId and subCatId.
	 */
	public String getTaskText(ArrayList<CalendarEvent> mNotifyArray) {
		StringBuffer taskSB = new StringBuffer();
		for (int i = mNotifyArray.size() - 1; i >= 0; i--) {
			CalendarEvent mNotify = mNotifyArray.get(i);
			if (mNotify.catId == 1003 || mNotify.catId == 1004 || mNotify.catId == 1005) {
				if (mNotify.catId == 1003) {
					// Categories 1003 and 1004 append a year count from formatYearsText. It uses
					// the lunar year unless isNormal is 1. For example, a solar year 30 above
					// syear gives formatYearsText(30, catId). Events with syear 0 or less get no
					// count.
					int mYear = solarYear;
					if (mNotify.isNormal != 1) {
						mYear = lunarYear;
					}
					taskSB.append(mNotify.title);
					if (mNotify.syear > 0) {
						taskSB.append(UiUtils.formatYearsText(mYear - mNotify.syear, mNotify.catId));
					} else {
						taskSB.append(" ");
					}
				} else if (mNotify.catId == 1004) {
					int mYear = solarYear;
					if (mNotify.isNormal != 1) {
						mYear = lunarYear;
					}
					// An empty 1004 title is replaced on the event object itself with the
					// catid_name5 string. Unlike the other cases, a 1004 label is appended without
					// a trailing space.
					if (mNotify.title.length() < 1) {
						mNotify.title = context.getString(R.string.catid_name5);
					}
					if (mNotify.syear > 0) {
						taskSB.append(mNotify.title + UiUtils.formatYearsText(mYear - mNotify.syear, mNotify.catId));
					} else {
						taskSB.append(mNotify.title);
					}
				} else {
					taskSB.append(mNotify.title + " ");
				}
			} else {
				// Category 1000 shows only the title for all-day tasks. It shows HH:mm- before the
				// title otherwise, including when the JSON data cannot be parsed.
				if (mNotify.catId == 1000) {
					boolean b = false;
			        try {
			            JSONObject ob = new JSONObject(mNotify.data);
			            if(ob.has("isAllDayTask") && ob.getBoolean("isAllDayTask")){
			                b = true;
			            }
			        } catch (JSONException e) {
			            e.printStackTrace();
			        }
			        if(b){
			            // All-day events in category 1000 show only their title. Other
			            // events show their start time as HH:mm followed by a dash.
			            taskSB.append(mNotify.title + " ");
			        }else{
                        taskSB.append(UiUtils.formatTwoDigits(mNotify.shour) + ":" + UiUtils.formatTwoDigits(mNotify.sminute) + "-" + mNotify.title + " ");
			        }
				} else if(mNotify.subCatId == 8001){
                    RecordItemBean mRecord = (RecordItemBean)mNotify;
                    if(mRecord.recordBean != null && mRecord.recordBean.is_allday == 1){
                        taskSB.append((TextUtils.isEmpty(mNotify.title) ? mNotify.note : mNotify.title) + " ");
                    }else{
                        taskSB.append(UiUtils.formatTwoDigits(mNotify.shour) + ":" + UiUtils.formatTwoDigits(mNotify.sminute) + "-" + (TextUtils.isEmpty(mNotify.title) ? mNotify.note : mNotify.title) + " ");
                    }
			    } else if(mNotify.subCatId == 8002){
                    
                } else {
					taskSB.append(mNotify.title + " ");
				}
			}
		}
		return taskSB.toString();
	}

	

	/**
	 * Stores the city in info and loads its forecast, then copies today's values into info for
	 * display.
	 */
	public synchronized void loadWeather(String city, String cityKey){
		info.cityName= city;
		info.cityId = cityKey;
		WeatherBean weatherBean = null;
		// An empty name or key skips loading, and the later steps then see an empty WeatherBean.
		if(!info.cityName.equals("") && !info.cityId.equals("")){
			try{
				weatherBean = WeatherLoader.loadWeather(context, city, cityKey);
			}catch(Exception e){
				e.printStackTrace();
				try {
					// If the live load throws, the cached weather for the key is used instead, and
					// a failure there is only logged.
					weatherBean = WeatherLoader.loadCachedWeather(context, cityKey);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		
		if(null == weatherBean){
			weatherBean = new WeatherBean();
		}
		if (weatherBean.weathers.size() > 0) {
			// If the index is not below the list size, info keeps the weather values from the last
			// successful load.
			int todayIndex = weatherBean.findTodayWeatherIndex();
			if (todayIndex < weatherBean.weathers.size()) {
				DailyWeather today = weatherBean.weathers.get(todayIndex);
				boolean isDay = UiUtils.isDaytime(today);

				info.dayCode = today.dayIcon;
				info.nightCode = today.nightIcon;
				if (isDay) {
					// For the first two list positions the bean's current wind is shown. Later
					// positions use that day's daytime or night wind.
					if (todayIndex < 2) {
						info.windText = weatherBean.windDirection + weatherBean.wind;
					} else {
						info.windText = today.dayWindFx + today.dayWindFl;
					}
				} else {
					if (todayIndex < 2) {
						info.windText = weatherBean.windDirection + weatherBean.wind;
					} else {
						info.windText = today.nightWindFx + today.nightWindFl;
					}
				}
				info.publishTime = weatherBean.time;
				info.updateTime = weatherBean.updateTime;
				if (weatherBean.environment != null) {
					info.aqi = weatherBean.environment.aqi;
				} else {
					info.aqi = "";
				}
				// Temperatures are stored without a °C or ℃ unit, because updateWidgetViews adds
				// its own degree sign.
				info.highTemp = today.high.replace("°C", "").replace("℃", "");
				info.lowTemp = today.low.replace("°C", "").replace("℃", "");
				info.currentTemp = weatherBean.temperature;
				// The detail text is the value of the third life index, or empty when there are
				// fewer than three.
				info.detailText = weatherBean.lifeIndices.size() > 2 ? weatherBean.lifeIndices.get(2).value : "";
				info.extraText = weatherBean.humidity.replace("%", "");
				if (weatherBean.environment != null) {
					info.aqiText = weatherBean.environment.quality;
				} else {
					info.aqiText = "";
				}
				int weatherIconRes = 0;
				// An observed weather type takes priority over the forecast. Otherwise the daytime
				// or night type and code are used, depending on isDay.
				if (!TextUtils.isEmpty(weatherBean.observeType)) {
					info.weatherText = weatherBean.observeType;
					weatherIconRes = WeatherIconHelper.getWeatherIconRes(weatherBean.observeIcon, weatherBean.observeType, isDay);
				} else {
					if (isDay) {
						info.weatherText = today.dayType;
					} else {
						info.weatherText = today.nightType;
					}
					weatherIconRes = WeatherIconHelper.getWeatherIconRes(isDay ? info.dayCode : info.nightCode, info.weatherText, isDay);
				}
				// getWeatherIconRes returns an index into weatherIcons, not a resource id.
				info.iconRes =  WeatherIconHelper.weatherIcons[weatherIconRes];
			}
		}
		// The push alias follows the loaded bean's city. For an empty bean, that is whatever value
		// the bean holds by default.
		CalendarSettings.getInstance(context).setPushAlias(weatherBean.wCity);
	}

	/**
	 * Returns at once. The work runs on a new thread, so synchronized here covers only starting
	 * the thread. The update methods it calls lock the instance on their own.
	 */
	public synchronized void refreshData(final boolean refreshTime, final boolean refreshDate, final boolean refreshWeather) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				UiUtils.log("update................"+refreshTime+"  "+refreshDate+"  "+refreshWeather );
				// Each part is also forced when its cached data is missing: hour 0 for the time,
				// day 0 for the date, and empty or null weather text for the weather.
				if(refreshTime || info.hour==0){
					// A new formatter from the same pattern is used on this thread, because
					// SimpleDateFormat instances are not thread-safe.
					hourMinute = new SimpleDateFormat(timeFormat.toPattern()).format(System.currentTimeMillis());
					updateTimeInfo();
				}
				if(refreshDate || info.day==0){
					dayDate = new SimpleDateFormat(dateFormat.toPattern()).format(System.currentTimeMillis());
					updateCalendarInfo();
				}
				// A weather load also moves lastWeatherUpdate, which restarts the three-hour
				// window used by refreshIfStale.
				if(refreshWeather || info.weatherText==null || (info.weatherText!=null && info.weatherText.equals(""))){
					lastWeatherUpdate = System.currentTimeMillis();
					loadWeather(CalendarSettings.getInstance(context).getFirstTag(), CalendarSettings.getInstance(context).getSecondTag());
				}
				// RemoteViews are pushed from the handler's thread, not from this worker.
				Message msg = new Message();
				msg.what = 5;
				handler.sendMessage(msg);
				
			}
		}).start();
	}

	/**
	 * Switches the widget to the saved city after the current one, wrapping to the first row. The
	 * result is passed to the handler by message code.
	 */
	public void changeCity() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String cityKey = CalendarSettings.getInstance(context).getSecondTag();
				// With no current city key, the app is opened via message 6.
				if (cityKey.equals("")) {
					handler.sendEmptyMessage(6);
				} else {
					Cursor c = CalendarDatabase.getInstance(context).queryAllWeather();
					if (c != null && c.moveToFirst()) {
						if (c.getCount() > 1) {
							do {
								// Column 1 holds the city key, column 2 the name and column 0 the
								// id stored as the chosen city.
								if (c.getString(1).equals(cityKey)) {
									// For example, with saved cities A, B and C, the current A
									// moves to B, and the current C moves back to A.
									if (c.moveToNext()) {
										CalendarSettings.getInstance(context).setTags(c.getString(2),
												c.getString(1));
										CalendarPreferences.getInstance(context).setChooseCityId(c.getInt(0));
									} else {
										if (c.moveToFirst()) {
											CalendarSettings.getInstance(context).setTags(c.getString(2),
													c.getString(1));
											CalendarPreferences.getInstance(context).setChooseCityId(c.getInt(0));
										}
									}
									// The push alias is cleared so that the next loadWeather sets
									// it from the new city.
									CalendarSettings.getInstance(context).setPushAlias("");
									break;
								}
							} while (c.moveToNext());
							// Message 3 is sent even if the current key was not found and the tags
							// were not changed.
							handler.sendEmptyMessage(3);
						} else {
							c.close();
							// A single saved city cannot be cycled, so message 4 opens the app
							// instead.
							handler.sendEmptyMessage(4);
						}
					} else {
						handler.sendEmptyMessage(6);
					}
					if (c != null) {
						c.close();
					}
				}
			}
		}).start();
	}

	
	/**
	 * Runs on the thread that created this provider object. Codes 1 and 2 show toasts, 3 announces
	 * new weather, 4 and 6 open the app with different startActivityWhenFinish values, and 5
	 * redraws.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Intent i;
			switch (msg.what) {
			case 1:
				UiUtils.showToast(context, context.getString(R.string.getweathering));
				break;
			case 2:
				UiUtils.showToast(context, context.getString(R.string.getweathererror));
				break;
			// The WEATHER_HAS_UPDATE broadcast comes back to onReceive, which reloads time and
			// weather for the new city.
			case 3:
				context.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE"));
				CalendarFragment.isGuideShown = true;
				break;
			// A timestamped action makes each launch intent distinct from earlier ones.
			case 4:
				i  = new Intent(context, ECalendar.class);
				i.putExtra(ECalendar.fromClassNameKey, myWidget_weather2.class.getName());
				i.putExtra("startActivityWhenFinish", 3);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setAction("action_weather2_"+System.currentTimeMillis());
				context.startActivity(i);
				break;
			case 6:
				i = new Intent(context, ECalendar.class);
				i.putExtra(ECalendar.fromClassNameKey, myWidget_weather2.class.getName());
				i.putExtra("startActivityWhenFinish", 2);
				i.setAction("action_weather2_"+System.currentTimeMillis());
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				break;
			case 5:
				updateWidgetViews(context);
				break;
			default:
				break;
			}
		}
	};

	
	/**
	 * Draws every instance with the same RemoteViews object, filled from info and each instance's
	 * background setting.
	 */
	public synchronized void updateWidgetViews(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget_weather2);
		
		if (prefs == null)
			prefs = CalendarPreferences.getInstance(context);
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] widgetID = appWidgetManager.getAppWidgetIds(new ComponentName(context, myWidget_weather2.class)); // 获得本widget所有实例的ID
		for (int i = 0; i < widgetID.length; i++) {
			String setting = prefs.getStringByKey("widget" + widgetID[i]);
			if (!TextUtils.isEmpty(setting)) {
				// The first character picks the background set ("0" for the w images, "1" for the
				// b images). The rest is an opacity from 0 to 255 that is scaled to a percent. For
				// example, "1128" gives 128*100/255 = 50, which selects widget_b_5.
				String bgId = setting.substring(0, 1);
				String bgAlpha="";
				if (setting.length() > 1) {
					bgAlpha = setting.substring(1, setting.length());
				}
				int alpha = 0;
				try {
					// A missing or non-numeric opacity leaves alpha at 0, which shows the widget_0
					// image. Percents of 95 and above select the _10 images, and a first character
					// other than 0 or 1 sets no background.
					alpha = Integer.valueOf(bgAlpha) * 100 / 255;
				} catch (Exception e) {
				}
				if (bgId.equals("0")) {
					if (alpha == 0) {
						views.setImageViewResource(R.id.imageView_widget_weather_bg,
								R.drawable.widget_0);
					} else if (0 < alpha && alpha < 15) {
						views.setImageViewResource(R.id.imageView_widget_weather_bg,
								R.drawable.widget_w_1);
					} else if (14 < alpha && alpha < 25) {
						views.setImageViewResource(R.id.imageView_widget_weather_bg,
								R.drawable.widget_w_2);
					} else if (24 < alpha && alpha < 35) {
						views.setImageViewResource(R.id.imageView_widget_weather_bg,
								R.drawable.widget_w_3);
					} else if (34 < alpha && alpha < 45) {
						views.setImageViewResource(R.id.imageView_widget_weather_bg,
								R.drawable.widget_w_4);
					} else if (44 < alpha && alpha < 55) {
						views.setImageViewResource(R.id.imageView_widget_weather_bg,
								R.drawable.widget_w_5);
					} else if (54 < alpha && alpha < 65) {
						views.setImageViewResource(R.id.imageView_widget_weather_bg,
								R.drawable.widget_w_6);
					} else if (64 < alpha && alpha < 75) {
						views.setImageViewResource(R.id.imageView_widget_weather_bg,
								R.drawable.widget_w_7);
					} else if (74 < alpha && alpha < 85) {
						views.setImageViewResource(R.id.imageView_widget_weather_bg,
								R.drawable.widget_w_8);
					} else if (84 < alpha && alpha < 95) {
						views.setImageViewResource(R.id.imageView_widget_weather_bg,
								R.drawable.widget_w_9);
					} else {
						views.setImageViewResource(R.id.imageView_widget_weather_bg,
								R.drawable.widget_w_10);
					}
				} else if (bgId.equals("1")) {
					if (alpha == 0) {
						views.setImageViewResource(R.id.imageView_widget_weather_bg,
								R.drawable.widget_0);
					} else if (0 < alpha && alpha < 15) {
						views.setImageViewResource(R.id.imageView_widget_weather_bg,
								R.drawable.widget_b_1);
					} else if (14 < alpha && alpha < 25) {
						views.setImageViewResource(R.id.imageView_widget_weather_bg,
								R.drawable.widget_b_2);
					} else if (24 < alpha && alpha < 35) {
						views.setImageViewResource(R.id.imageView_widget_weather_bg,
								R.drawable.widget_b_3);
					} else if (34 < alpha && alpha < 45) {
						views.setImageViewResource(R.id.imageView_widget_weather_bg,
								R.drawable.widget_b_4);
					} else if (44 < alpha && alpha < 55) {
						views.setImageViewResource(R.id.imageView_widget_weather_bg,
								R.drawable.widget_b_5);
					} else if (54 < alpha && alpha < 65) {
						views.setImageViewResource(R.id.imageView_widget_weather_bg,
								R.drawable.widget_b_6);
					} else if (64 < alpha && alpha < 75) {
						views.setImageViewResource(R.id.imageView_widget_weather_bg,
								R.drawable.widget_b_7);
					} else if (74 < alpha && alpha < 85) {
						views.setImageViewResource(R.id.imageView_widget_weather_bg,
								R.drawable.widget_b_8);
					} else if (84 < alpha && alpha < 95) {
						views.setImageViewResource(R.id.imageView_widget_weather_bg,
								R.drawable.widget_b_9);
					} else {
						views.setImageViewResource(R.id.imageView_widget_weather_bg,
								R.drawable.widget_b_10);
					}
				}
			} else {
				// An instance with no setting gets the widget_0 background, and "00" is saved for
				// it, which draws the same image later.
				views.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_0);
				prefs.setStringValue("widget" + widgetID[i], "00");
			}

			

			views.setTextViewText(R.id.tv_date, info.month + "月" + info.day + "日");
			views.setTextViewText(R.id.tv_nl_date, info.lunarMonth + info.lunarDay);
			views.setTextViewText(R.id.tv_task, info.notice);
			views.setTextViewText(R.id.tv_week, info.weekName);

			// Both fields are zero-padded, so 9:05 is shown as "09:05". The am/pm label is hidden
			// in 24-hour mode.
			views.setTextViewText(R.id.tv_now_time, UiUtils.formatTwoDigits(info.hour)+":"+UiUtils.formatTwoDigits(info.minute));
			views.setTextViewText(R.id.tv_amorpm, DateFormat.is24HourFormat(ApplicationManager.appContext)?"":amPm);
			views.setTextViewText(R.id.tv_shichen, info.shiChen);
			
			String[] airLevels = this.context.getResources().getStringArray(R.array.time_line_weather_enviroment_level);

			// When no city is set, "添加城市" is shown and the weather fields are hidden rather than
			// left with stale values.
			if (!info.cityName.equals("") && !info.cityId.equals("")) {
				views.setTextViewText(R.id.tv_city,  info.cityName);
				// The location marker is shown only if the database has a row for this city key
				// with location "1".
				Cursor c = CalendarDatabase.getInstance(context).queryWeatherByIdKeyAndLocation(info.cityId,
						"1");
				if (c != null && c.moveToNext()) {
					views.setViewVisibility(R.id.img_local, View.VISIBLE);
				} else {
					views.setViewVisibility(R.id.img_local, View.GONE);
				}
				if (c != null)
					c.close();
				views.setViewVisibility(R.id.tv_wendu, View.VISIBLE);
				views.setViewVisibility(R.id.tv_aqi, View.VISIBLE);
				views.setViewVisibility(R.id.tv_tianqi, View.VISIBLE);
				views.setViewVisibility(R.id.tv_fengli, View.VISIBLE);
				try {
					// The AQI label comes from the resource array at the level index from
					// getAqiLevel. A non-numeric AQI leaves the field blank.
					views.setTextViewText(R.id.tv_aqi, airLevels[getAqiLevel(Integer.parseInt(info.aqi))] + "["+info.aqi+"]");
				} catch(Exception e) {
					e.printStackTrace();
					views.setTextViewText(R.id.tv_aqi, "");
				}
				views.setTextViewText(R.id.tv_tianqi, info.currentTemp + "° "+info.weatherText);
				views.setTextViewText(R.id.tv_fengli, info.windText);
				views.setTextViewText(R.id.tv_wendu, info.lowTemp+"/"+info.highTemp+"°");
				views.setImageViewResource(R.id.iv_weather, info.iconRes);
			} else {
				views.setTextViewText(R.id.tv_city, "添加城市");
				views.setViewVisibility(R.id.img_local, View.GONE);
				views.setViewVisibility(R.id.tv_wendu, View.INVISIBLE);
				views.setViewVisibility(R.id.tv_aqi, View.INVISIBLE);
				views.setViewVisibility(R.id.tv_tianqi, View.INVISIBLE);
				views.setViewVisibility(R.id.tv_fengli, View.INVISIBLE);
			}

			// Every launch intent gets an action with a timestamp. With request code 0 and no
			// flags, an equal intent would otherwise reuse an existing PendingIntent that carries
			// older extras.
			Intent tonSetAlarmIntent = new Intent(context, ECalendar.class);
			tonSetAlarmIntent.putExtra(ECalendar.fromClassNameKey, this.getClass().getName());
			tonSetAlarmIntent.setAction("widgte_weather"+System.currentTimeMillis());
			tonSetAlarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent tonSetAlarmPend = PendingIntent.getActivity(context,
					0, tonSetAlarmIntent, 0);
			views.setOnClickPendingIntent(R.id.ll_date, tonSetAlarmPend);

			// The weather area opens the app with start key 2.
			Intent todayIntent1 = new Intent(context, ECalendar.class);
			todayIntent1.putExtra(ECalendar.fromClassNameKey, this.getClass().getName());
			todayIntent1.putExtra(SplashView.startActivityKey, 2);
			todayIntent1.setAction("action_weather2_"+System.currentTimeMillis());
			todayIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent1 = PendingIntent.getActivity(context, 0,
					todayIntent1, 0);
			views.setOnClickPendingIntent(R.id.rl_weather, pendingIntent1);

			// The city area sends the change-city broadcast back to this provider.
			Intent tonIntent3 = new Intent("cn.ralvitor.ecalendar.play_CN_ETOUCH_ECALENDAR_WEATHERWIDGET_CHANGECITY");
			PendingIntent tonPending3 = PendingIntent.getBroadcast(context, 0,
					tonIntent3, 0);
			views.setOnClickPendingIntent(R.id.textView_click_3, tonPending3);

			// The fourth area opens the app on tab position 1 with start key 100.
			Intent tonSetIntent4 = new Intent(context, ECalendar.class);
			tonSetIntent4.putExtra(ECalendar.fromClassNameKey, this.getClass().getName());
			tonSetIntent4.putExtra("currentTabPosition", 1);
			tonSetIntent4.setAction("widgte_weather_"+System.currentTimeMillis());
			tonSetIntent4.putExtra(SplashView.startActivityKey, 100);
			PendingIntent tonSetPend4 = PendingIntent.getActivity(context, 0,
					tonSetIntent4, 0);
			views.setOnClickPendingIntent(R.id.textView_click_4, tonSetPend4);
			
			// The time area sends the custom-app broadcast, which onReceive passes to
			// clickOnTimeView.
			Intent tonIntent5 = new Intent("cn.ralvitor.ecalendar.play_CN_ETOUCH_ECALENDAR_WEATHERWIDGET_STARTCUSTOMAPP2");
			PendingIntent tonPending5 = PendingIntent.getBroadcast(context, 0,
					tonIntent5, 0);
			views.setOnClickPendingIntent(R.id.textView_click_5, tonPending5);

			// 更新 widget 的视图
			try {
				// A failed update for one instance is ignored, so the loop goes on to the
				// remaining instances.
				appWidgetManager.updateAppWidget(widgetID[i], views);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Maps the AQI to a level index from 0 to 5 using the bands up to 50, 100, 150, 200, 300 and
	 * above 300.
	 */
	private int getAqiLevel(int value) {
		// For example, an AQI of 120 falls in the band up to 150 and gives level 2, while 301
		// gives level 5.
		int result = 0;
		if (value <= 50) {
			result = 0;
		} else if (value <= 100) {
			result = 1;
		} else if (value <= 150) {
			result = 2;
		} else if (value <= 200) {
			result = 3;
		} else if (value <= 300) {
			result = 4;
		} else {
			result = 5;
		}
		return result;
	}
}
