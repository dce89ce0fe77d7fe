/*
 * Drives a home-screen widget that shows the clock, the solar and lunar date, upcoming notices,
 * current weather and six shortcut buttons, either as a standard layout or as a skin image drawn
 * from files. onReceive maps each broadcast to refreshData or refreshAll. These run a background
 * thread that fills the static weatherInfo in a fixed order (time, then date and notices, then
 * weather) and posts message 5 to the handler. On the handler's thread, message 5 either builds
 * one RemoteViews per widget through updateAllWidgets or pushes the rendered PNG and digit images
 * through updateWidgetViews. An alarm set for the next minute boundary sends a check broadcast,
 * and refreshIfNeeded then decides how much to redo. State that must last across broadcasts lives
 * in static fields, while context and settings belong to one instance and must be set before any
 * other method runs.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.SearchAllDataActivityNew;
import cn.ralvitor.ecalendar.SplashView;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarDataManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.EventDataLoader;
import cn.ralvitor.ecalendar.common.WeatherIconHelper;
import cn.ralvitor.ecalendar.manager.AsyncImageLoader;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.ShareIconHelper;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnJieQiManager;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;
import cn.ralvitor.ecalendar.service.MyService;
import cn.ralvitor.ecalendar.settings.skin.WidgetSettingsLoader;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;
import cn.ralvitor.ecalendar.tools.notebook.AddRecordActivity;
import cn.ralvitor.ecalendar.tools.notebook.AddRichNoteActivity;
import cn.ralvitor.ecalendar.tools.notice.AddFestivalActivity;
import cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarEvent;
import cn.ralvitor.ecalendar.tools.todo.TodoEditActivity;
import cn.ralvitor.ecalendar.weather.WeatherLoader;
import cn.ralvitor.ecalendar.widget.weather.WeatherInfo;
import cn.ralvitor.ecalendar.widget.weather.WidgetLayout;
import cn.ralvitor.ecalendar.widget.weather.WidgetRenderer;
import cn.psea.sdk.ADEventBean;
import cn.psea.sdk.PeacockManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class myWidget_weather extends AppWidgetProvider {
	/**
	 * Set by updateLunarDate and read by buildEventText to turn a stored start year into an age;
	 * the initial values only matter before the first date refresh.
	 */
	private static int solarYear = 2012;
	private static int lunarYear = 2012;
	/**
	 * Formatted with dateFormat ("yyyy-MM-dd") and compared by string in refreshIfNeeded; any
	 * change of day triggers a full refresh.
	 */
	private static String lastDate = "";
	/**
	 * Formatted with timeFormat ("HH:mm"); a differing value in refreshIfNeeded means the minute
	 * has rolled over and only the time needs redrawing.
	 */
	private static String lastTime = "";
	/**
	 * Wall-clock millis of the last weather load; refreshIfNeeded reloads weather once more than
	 * three hours have passed since it.
	 */
	private static long lastWeatherUpdate = 0;
	/**
	 * Skin description used by the rendered layout; an empty anchor is the signal for refreshAll
	 * to reload it from the skin directory, which the skin-change broadcast uses.
	 */
	private static WidgetLayout skinInfo = new WidgetLayout();
	/**
	 * Single model shared by all widget instances and threads; the refresh thread writes it and
	 * the handler-side methods read it to fill the views.
	 */
	private static WeatherInfo weatherInfo = new WeatherInfo();
	/**
	 * Path of the most recent rendered PNG; it is resent when no skin key is set and, once
	 * non-empty, enables removal of older PNGs.
	 */
	private static String lastBgPath = "";
	/**
	 * SystemClock.elapsedRealtime of the last handled check broadcast; checks arriving less than
	 * 58 seconds later are ignored, and zero lets the next one through at once.
	 */
	private static long lastCheckTime = 0;
	/**
	 * True after the screen-off broadcast; check broadcasts are then ignored unless
	 * UiUtils.isScreenOn reports the screen on again.
	 */
	private static boolean screenOff = false;

	/**
	 * Assigned at the top of onReceive; every other method reads it, so none of them may run on an
	 * instance that has not received a broadcast.
	 */
	private Context context;

	/**
	 * Last rendered skin bitmap; updateWidgetViews prefers it to decoding the saved file.
	 */
	private Bitmap weatherBitmap;

	/**
	 * Null means ads were never loaded, which makes refreshAll request a load; it is static so
	 * entries and their asynchronously filled image paths survive later broadcasts.
	 */
	private static ArrayList<WeatherAdItem> adItems;

	/**
	 * Created lazily on the first ad with an icon URL and then reused by all receiver instances.
	 */
	private static AsyncImageLoader imageLoader;

	private PeacockManager peacockManager;

	/**
	 * Filled lazily in several methods, because the receiver instance has no other initialisation
	 * point that sees a Context.
	 */
	CalendarPreferences settings;

	/**
	 * The twelve two-hour periods, indexed by (hour + 1) / 2 % 12 in updateTime, so 23:00 wraps
	 * back to the first entry.
	 */
	String[] shiChenNames = new String[] { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1, since Calendar counts Sunday as 1.
	 */
	String[] weekNames = new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	private String amPm = "";

	/**
	 * Created with no Looper argument, so it runs on the thread that builds the receiver; the
	 * refresh thread uses it to hand view updates and ad loading back to that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 1 and 2 show toasts, 3 rebroadcasts the weather-updated action that onReceive
			// answers with a full refresh, 4 and 6 open the main screen with
			// startActivityWhenFinish 2, 5 pushes the views and 7 loads ads.
			switch (msg.what) {
			case 1:
				UiUtils.showToast(context, context.getString(R.string.getweathering));
				break;
			case 2:
				UiUtils.showToast(context, context.getString(R.string.getweathererror));
				break;
			case 3:
				Intent weatherIntent = new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE");
				context.sendBroadcast(weatherIntent);
				break;
			case 4: {
				Intent startIntent = new Intent(context, ECalendar.class);
				startIntent.putExtra(ECalendar.fromClassNameKey, getClass().getName());
				startIntent.putExtra("startActivityWhenFinish", 2);
				// The time-based action keeps each launch intent distinct from earlier ones.
				startIntent.setAction("action_weather4_" + System.currentTimeMillis());
				startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(startIntent);
				break;
			}
			case 5:
				// An empty skin key means the standard layout, whose views are rebuilt from
				// weatherInfo; otherwise msg.obj carries the path of the freshly rendered PNG.
				if (TextUtils.isEmpty(CalendarSettings.getInstance(context).getSearchKeyOrEmpty().trim())) {
					updateAllWidgets(context);
				} else {
					updateWidgetViews(context, (String) msg.obj);
				}
				break;
			case 6: {
				Intent startIntent = new Intent(context, ECalendar.class);
				startIntent.putExtra(ECalendar.fromClassNameKey, getClass().getName());
				startIntent.putExtra("startActivityWhenFinish", 2);
				startIntent.setAction("action_weather5_" + System.currentTimeMillis());
				startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(startIntent);
				break;
			}
			case 7:
				// msg.obj is the refreshAds flag from refreshAll; true also reports a view event
				// for each ad.
				boolean reportView = (Boolean) msg.obj;
				loadAdItems(reportView);
				break;
			}
		}
	};

	@Override
	public void onReceive(Context context_0, Intent intent) {
		// Every later call on this instance reads this.context, so it must be stored before any
		// branch runs.
		context = context_0;
		String action = intent.getAction();
		// Removes only the per-widget background preference; other widgets and the alarm are left
		// as they are.
		if (action.equals("android.appwidget.action.APPWIDGET_DELETED")) {
			// The id is read through toString, so the extra may be any boxed type whose text is an
			// integer.
			int widgetId = Integer.valueOf(intent.getExtras().get("appWidgetId").toString());
			if (settings == null) {
				settings = CalendarPreferences.getInstance(context);
			}
			settings.removePreference("widget" + widgetId);
		} else if (action.equals("android.appwidget.action.APPWIDGET_DISABLED")) {
			// Resetting both flags lets the first check after a new widget is added go straight
			// through.
			lastCheckTime = 0;
			screenOff = false;
			cancelAlarm(context_0);
		} else {

			// Every remaining action is ignored while no instance of this widget is on the home
			// screen.
			AppWidgetManager man = AppWidgetManager.getInstance(this.context);
			int[] ids = man.getAppWidgetIds(new ComponentName(this.context, myWidget_weather.class));
			if (ids.length > 0) {
				if (action.equals("android.appwidget.action.APPWIDGET_UPDATE")) {
					// A full refresh, recording today's date so refreshIfNeeded does not start a
					// second full refresh, then arming the minute alarm.
					refreshData(true, true, true);
					lastDate = dateFormat.format(new Date());
					scheduleAlarm(context_0);
				} else if (action.equals("android.intent.action.DATE_CHANGED")
						|| action.equals("cn.ralvitor.ecalendar.play_ACTION_ETOUCH_CHANGE_TIME_SET_24HOUR")
						|| action.equals("cn.ralvitor.ecalendar.play_CC_ETOUC_CALENDAR_WIDGET_UPDATE")
						|| action.equals("android.intent.action.TIME_SET")
						|| action.equals("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ALARMWEATHER_SYNSUCCESS_OR_ClEARDATA")
						|| action.equals("cn.ralvitor.ecalendar.play_ACTION_WIDGET_NEED_REFRESH_TASK")) {
					refreshData(true, true, true);
					lastDate = dateFormat.format(new Date());
				} else if (action.equals("android.intent.action.PHONE_STATE")
						|| action.equals("cn.ralvitor.ecalendar.play_ACTION_ETOUCH_WIDGET_SCREEN_ON")) {
					// Clears the screen-off flag before refreshing so later check broadcasts are
					// honoured, and rearms the alarm that screen-off cancelled.
					screenOff = false;
					refreshData(true, true, true);
					scheduleAlarm(context_0);
					lastDate = dateFormat.format(new Date());
				} else if (action.equals("cn.ralvitor.ecalendar.play_ACTION_ETOUCH_WIDGETNOTE4X2_STARDIALOG")) {
					refreshData(true, true, true);
					lastDate = dateFormat.format(new Date());
				} else if (action.equals("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE")
						|| action.equals("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.AUTO_LOCATION_CHANGED")) {
					refreshData(true, true, true);
				} else if (action.equals("cn.ralvitor.ecalendar.play_CN_ETOUCH_ECALENDAR_WIDGET_SKIN_CHANGE")) {
					// Blanking the anchor makes the refresh thread reload the skin; weather is
					// skipped because only the look has changed.
					if (skinInfo != null)
						skinInfo.anchor = "";
					refreshData(true, true, false);
				} else if (action.equals("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHERWIDGET.CHECK")) {
					// Runs while the screen was never reported off, or when it has come back on
					// without the screen-on broadcast being seen.
					if (screenOff == false || UiUtils.isScreenOn(context_0)) {
						screenOff = false;
						// Throttles duplicate checks: one handled at elapsed time 120000 makes any
						// check before 178000 a no-op, which also skips rearming.
						if (SystemClock.elapsedRealtime() - lastCheckTime >= 58000) {
							lastCheckTime = SystemClock.elapsedRealtime();
							refreshIfNeeded();
							// scheduleAlarm sets a single trigger at the next minute boundary, so
							// each handled check arms the one after it.
							scheduleAlarm(context_0);
						}
					}
				} else if (action.equals("cn.ralvitor.ecalendar.play_CN_ETOUCH_ECALENDAR_WEATHERWIDGET_SDCARD_CHANGE")) {
					// Without mounted external storage the skin files cannot be read, so sync is
					// turned off and a prompt replaces the skin images.
					if (!ShareIconHelper.isSdCardMounted()) {
						CalendarSettings.getInstance(context).setSyncEnabled(false);
						showPrompt(context_0);
					} else {
						CalendarSettings.getInstance(context).setSyncEnabled(true);
						refreshData(true, true, true);
					}

				} else if (action.equals("cn.ralvitor.ecalendar.play_ACTION_ETOUCH_WIDGET_SCREEN_OFF")) {
					// The alarm stops while the screen is off, and zeroing lastCheckTime keeps the
					// first check after screen-on from being throttled.
					lastCheckTime = 0;
					screenOff = true;
					cancelAlarm(context_0);
				} else if (action.equals("cn.ralvitor.ecalendar.play_CC_ETOUC_CALENDAR_WIDGET_AD_UPDATE")) {
					// Refreshes the clock and reloads ads with view reporting, leaving date and
					// weather as they are.
					refreshAll(true, false, false, true);
				}
			}
		}
	}

	/**
	 * Starts the update service, replaces any pending check alarm and aims the new one at the next
	 * wall-clock minute boundary.
	 */
	public void scheduleAlarm(Context context) {
		try {
			startUpdateService();
			cancelAlarm(context);
			AlarmManager radioManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Request code 0 and the same action as cancelAlarm, so both calls address the same
			// PendingIntent and the cancel removes what was set here.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(
					"cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHERWIDGET.CHECK"), 0);
			long firstTime = SystemClock.elapsedRealtime();
			// fire at the start of the next minute
			firstTime += 60 * 1000 - System.currentTimeMillis() % (60 * 1000);
			// ELAPSED_REALTIME does not wake the device, so the check waits until the device is
			// awake.
			UiUtils.setAlarm(radioManager, AlarmManager.ELAPSED_REALTIME, firstTime, pendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelAlarm(Context context) {
		try {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHERWIDGET.CHECK");
			// Built with the same action and request code as in scheduleAlarm, which is what makes
			// the cancel match.
			PendingIntent removeIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			alarmManager.cancel(removeIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startUpdateService() {
		try {
			// Failures to start the service are printed and ignored, so the alarm is still set.
			context.startService(new Intent(context, MyService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the least work that is still correct: a new day gives a full refresh, a city change or
	 * weather older than three hours (10,800,000 ms) refreshes time and weather, and otherwise
	 * only a changed minute redraws the time.
	 */
	public void refreshIfNeeded() {
		String date = dateFormat.format(System.currentTimeMillis());

		if (!lastDate.equals(date)) {
			lastDate = date;
			refreshData(true, true, true);
		} else if (!CalendarSettings.getInstance(context).getSecondTag().equals(weatherInfo.cityId)
				|| System.currentTimeMillis() - lastWeatherUpdate > 3 * 3600 * 1000) {
			lastWeatherUpdate = System.currentTimeMillis();
			refreshData(true, false, true);
		} else {
			// With the same minute nothing is refreshed, so a check inside one minute posts no
			// update.
			if (!lastTime.equals(timeFormat.format(System.currentTimeMillis()))) {
				lastTime = timeFormat.format(System.currentTimeMillis());
				refreshData(true, false, false);
			}
		}
	}

	/**
	 * Fills shiChen, amPm, hour, minute and amPmFlag from the current wall clock; it is
	 * synchronized because the refresh thread and handler-side readers share weatherInfo.
	 */
	public synchronized void updateTime() {
		Date mydate = new Date(System.currentTimeMillis());
		int h = mydate.getHours();
		int m = mydate.getMinutes();
		// For hour 0 the index is 1/2 = 0, for hour 1 it is 2/2 = 1, and for hour 23 it is 24/2 %
		// 12 = 0.
		weatherInfo.shiChen = shiChenNames[(h + 1) / 2 % 12] + context.getString(R.string.shijian_shi);
		amPm = UiUtils.getAmPmText(ApplicationManager.appContext, h);
		if (DateFormat.is24HourFormat(ApplicationManager.appContext)) {
			weatherInfo.hour = h;
			weatherInfo.minute = m;
			// amPmFlag is 1 before noon and 2 from noon on, whichever clock format is set.
			if (h < 12)
				weatherInfo.amPmFlag = 1;
			else
				weatherInfo.amPmFlag = 2;
		} else {

			if (h < 12)
				weatherInfo.amPmFlag = 1;
			else
				weatherInfo.amPmFlag = 2;
			// Hours up to 12 pass unchanged and later ones are taken mod 12, so 12 stays 12, 0
			// stays 0 and 15 becomes 3.
			if (h < 13)
				weatherInfo.hour = h;
			else
				weatherInfo.hour = h % 12;
			weatherInfo.minute = m;

		}
	}

	/**
	 * Converts today's solar date with CnNongLiManager and fills the solar, lunar, cyclical and
	 * notice fields of weatherInfo. It also sets solarYear and lunarYear, which buildEventText
	 * reads while the notice is built a few lines later.
	 */
	public synchronized void updateLunarDate() {
		CnNongLiManager mCnNongLiManager = new CnNongLiManager();
		Calendar c = Calendar.getInstance();

		int nian = c.get(Calendar.YEAR);
		int yue = c.get(Calendar.MONTH) + 1;
		int ri = c.get(Calendar.DAY_OF_MONTH);
		// The result is read by index: 0 is the lunar year, 1 and 2 are the 1-based lunar month
		// and day, 3 to 5 feed cyclicalm, and 6 equal to 1 adds the run prefix.
		long[] nongli = mCnNongLiManager.calGongliToNongli(nian, yue, ri);
		weatherInfo.year = nian;
		weatherInfo.month = yue;
		weatherInfo.day = ri;
		weatherInfo.weekName = weekNames[c.get(Calendar.DAY_OF_WEEK) - 1];
		solarYear = nian;
		// Both years must be set before buildNotice runs, because its age text reads them.
		lunarYear = (int) nongli[0];

		String LunarMonth = CnNongLiManager.lunarMonth[(int) nongli[1] - 1];
		if (nongli[6] == 1)
			LunarMonth = context.getString(R.string.run) + LunarMonth;
		String LunarDate = CnNongLiManager.lunarDate[(int) nongli[2] - 1];

		weatherInfo.lunarMonth = LunarMonth;
		weatherInfo.lunarDay = LunarDate;
		weatherInfo.cyclicalYear = mCnNongLiManager.cyclicalm((int) nongli[3]);
		weatherInfo.cyclicalMonth = mCnNongLiManager.cyclicalm((int) nongli[4]);
		weatherInfo.cyclicalDay = mCnNongLiManager.cyclicalm((int) nongli[5]);

		// The notice text costs event queries for three days, so it is rebuilt only with the date.
		weatherInfo.notice = buildNotice(nian, yue, ri);

		long[] gongli;
		// Passes the solar year, month and day with false, and the returned array's first three
		// values feed getYearName for yearText.
		gongli = mCnNongLiManager.nongliToGongli(weatherInfo.year, weatherInfo.month, weatherInfo.day, false);
		weatherInfo.yearText = UiUtils.getYearName((int) gongli[0], (int) gongli[1], (int) gongli[2], 1) + "年";

	}

	/**
	 * Builds the notice line for today, tomorrow and the day after from app events and solar
	 * terms, plus system calendar events for today when the setting is on. A term goes first;
	 * events follow without a second day label when a term exists, and with one otherwise. If
	 * nothing at all is found, the no-notice string is returned.
	 */
	public String buildNotice(int nian, int yue, int ri) {
		StringBuilder buffer = new StringBuilder();
		EventDataLoader mLoader = new EventDataLoader();
		CnJieQiManager m = new CnJieQiManager(nian, yue);
		ArrayList<CalendarEvent> eventList = mLoader.getEventsForDayFiltered(context, nian, yue, ri, true, false);
		if (CalendarPreferences.getInstance(context).isNeedShowSystemCalendar()) {
			ArrayList<SystemCalendarEvent> events = CalendarDataManager.getInstance(context).getDayEvents(nian, yue, ri);
			if (events != null && events.size() > 0) {
				for (SystemCalendarEvent sysEvent : events) {
					CalendarEvent event = UiUtils.convertToCalendarEvent(sysEvent, context);
					// System events with status 0 or flag 7 are dropped; the rest join the app's
					// events for today.
					if (event.status != 0 && event.flag != 7)
						eventList.add(event);
				}
			}
		}

		// getJieQi returns the solar term for the day; trimmed empty text means there is none.
		String Hline = m.getJieQi(ri).trim();
		if (eventList.isEmpty() && Hline.equals("")) {
			// When today has neither events nor a term, the second element of getShuJiuOrShufu is
			// shown instead if it is non-empty; tomorrow and the day after get no such fallback.
			String[] s = m.getShuJiuOrShufu(ri);
			if (s != null && s.length > 1 && !s[1].equals("")) {
				buffer.append("今天:").append(s[1]).append(" ");
			}
		} else {
			String eventline = buildEventText(eventList);
			eventline = eventline.trim();
			if (!TextUtils.isEmpty(Hline)) {
				buffer.append("今天:").append(Hline).append(" ");
			}
			if (!eventline.equals("") && eventline.length() > 0) {
				if (!TextUtils.isEmpty(Hline)) {
					buffer.append(eventline).append(" ");
				} else {
					buffer.append("今天:").append(eventline).append(" ");
				}
			}
		}

		// 明天节日和纪念日
		Calendar c = Calendar.getInstance();

		// Setting the fields and then adding a day lets Calendar roll over month and year ends, so
		// the last day of December becomes January 1 of the next year.
		c.set(nian, yue - 1, ri);
		c.add(Calendar.DAY_OF_MONTH, 1);
		eventList = mLoader.getEventsForDayFiltered(context, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), true, false);

		// CnJieQiManager serves one month, so a new one is needed when the next day falls in
		// another month.
		if ((c.get(Calendar.MONTH) + 1) != yue)
			m = new CnJieQiManager(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
		Hline = m.getJieQi(c.get(Calendar.DAY_OF_MONTH)).trim();
		if (!eventList.isEmpty() || !Hline.equals("")) {
			String eventline = buildEventText(eventList);
			eventline = eventline.trim();

			if (!Hline.equals("") && Hline.length() > 0) {
				buffer.append("明天:" + Hline + " ");
			}
			if (!eventline.equals("") && eventline.length() > 0) {
				if (!Hline.equals("") && Hline.length() > 0) {
					buffer.append(eventline + " ");
				} else {
					buffer.append(context.getString(R.string.tomorrow) + ":" + eventline + " ");
				}
			}
		}

		// 后天节日和纪念日
		int m2 = c.get(Calendar.MONTH) + 1;
		c.add(Calendar.DAY_OF_MONTH, 1);
		eventList = mLoader.getEventsForDayFiltered(context, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), true, false);

		if ((c.get(Calendar.MONTH) + 1) != m2)
			m = new CnJieQiManager(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
		Hline = m.getJieQi(c.get(Calendar.DAY_OF_MONTH)).trim();
		if (!eventList.isEmpty() || !Hline.equals("")) {
			String eventline = buildEventText(eventList);
			eventline = eventline.trim();
			if (!Hline.equals("") && Hline.length() > 0) {
				buffer.append(context.getString(R.string.thedayaftertomorrow) + ":" + Hline + " ");
			}
			if (!eventline.equals("") && eventline.length() > 0) {
				if (!Hline.equals("") && Hline.length() > 0) {
					buffer.append(eventline + " ");
				} else {
					buffer.append(context.getString(R.string.thedayaftertomorrow) + ":" + eventline + " ");
				}
			}
		}

		if (buffer.length() == 0) {
			buffer.append(context.getString(R.string.no_notice_no_task));
		}
		return buffer.toString();
	}

	/**
	 * Joins event texts in reverse list order. Codes 1003 and 1004 add an age from the solar or
	 * lunar year, picked by isNormal; 1000 and 8001 put a two-digit start time before timed
	 * entries; 8002 is skipped; and every other code shows only its title.
	 */
	public String buildEventText(ArrayList<CalendarEvent> events) {
		StringBuilder buffer = new StringBuilder();
		int size = events.size();
		int i;
		for (i = size - 1; i >= 0; i--) {
			CalendarEvent e = events.get(i);
			if (e.lineType == 1003 || e.lineType == 1004 || e.lineType == 1005) {

				if (e.lineType == 1003) {
					int y = 0;
					if (e.isNormal == 1) {
						y = solarYear;
					} else {
						y = lunarYear;
					}
					buffer.append(e.title);
					// The age passed on is the display year minus the start year, so a syear of
					// 1990 against a solarYear of 2024 gives 34; a syear of 0 or less means no age
					// is known.
					if (e.syear > 0)
						buffer.append(UiUtils.getAgeText(y - e.syear, e.lineType));
					else
						buffer.append(" ");
				} else if (e.lineType == 1004) {
					int y = 0;
					if (e.isNormal == 1) {
						y = solarYear;
					} else {
						y = lunarYear;
					}
					if (TextUtils.isEmpty(e.title)) {
						// A 1004 entry with an empty title gets a fixed string resource; this
						// changes the event object itself, not just the text.
						e.title = context.getString(R.string.catid_name5);
					}
					if (e.syear > 0)
						buffer.append(e.title + UiUtils.getAgeText(y - e.syear, e.lineType));
					else {
						buffer.append(e.title);
					}
				} else {
					buffer.append(e.title + " ");
				}
			} else {
				if (e.lineType == 1000) {
					boolean isAllDay = false;
					try {
						// The all-day flag sits in the event's JSON data; data that fails to parse
						// is printed and treated as timed.
						JSONObject object = new JSONObject(e.data);
						if (object.has("isAllDayTask")) {
							isAllDay = object.getBoolean("isAllDayTask");
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (isAllDay)
						buffer.append(e.title + " ");
					else
						buffer.append(UiUtils.formatTwoDigits(e.shour) + ":" + UiUtils.formatTwoDigits(e.sminute) + "-" + e.title + " ");
				} else if (e.lineType == 8001) {
					// Code 8001 entries are cast to RecordItemBean, so that code must only be used
					// on that type; an empty title falls back to the note.
					RecordItemBean bean = (RecordItemBean) e;
					if (bean.recordBean != null && bean.recordBean.is_allday == 1) {
						buffer.append((TextUtils.isEmpty(e.title) ? e.note : e.title) + " ");
					} else {
						buffer.append(UiUtils.formatTwoDigits(e.shour) + ":" + UiUtils.formatTwoDigits(e.sminute) + "-"
								+ (TextUtils.isEmpty(e.title) ? e.note : e.title) + " ");
					}
				} else if (e.lineType != 8002) {
					buffer.append(e.title + " ");
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * Loads weather for the given city into weatherInfo, reading from the cache if the live load
	 * throws. A missing city, or a failed load of both, leaves an empty WeatherBean, which shows
	 * the update-weather prompt with the no-weather icon. If the today index is out of range,
	 * every field except the city stays as it was.
	 */
	public synchronized void loadWeather(String city, String cityid) {
		weatherInfo.cityName = city;
		weatherInfo.cityId = cityid;
		WeatherBean weather_info = null;
		if (!weatherInfo.cityName.equals("") && !weatherInfo.cityId.equals("")) {
			try {
				weather_info = WeatherLoader.loadWeather(context, city, cityid);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					weather_info = WeatherLoader.loadCachedWeather(context, cityid);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		// With an empty bean the weathers list is empty, so the else branch below sets the prompt.
		if (weather_info == null)
			weather_info = new WeatherBean();
		if (weather_info.weathers.size() > 0) {
			int index = weather_info.findTodayWeatherIndex();
			if (index < weather_info.weathers.size()) {
				DailyWeather day = weather_info.weathers.get(index);
				boolean isDay = UiUtils.isDaytime(day);
				if (isDay) {
					weatherInfo.windText = weather_info.windDirection + weather_info.wind;
				} else {
					weatherInfo.windText = weather_info.windDirection + weather_info.wind;
				}
				weatherInfo.publishTime = weather_info.time;
				weatherInfo.tip = weather_info.description;
				if (weather_info.environment != null)
					weatherInfo.aqi = weather_info.environment.aqi;
				else
					weatherInfo.aqi = "";
				// Drops both forms of the Celsius suffix, so "28°C" and "28℃" both store "28", and
				// the views add their own degree sign.
				weatherInfo.highTemp = day.high.replace("°C", "").replace("\u2103", "");
				weatherInfo.lowTemp = day.low.replace("°C", "").replace("\u2103", "");
				weatherInfo.currentTemp = weather_info.temperature;
				if (weather_info.environment != null)
					weatherInfo.aqiText = weather_info.environment.quality;
				else
					weatherInfo.aqiText = "";
				// Takes the second element of getUvInfo as the detail text.
				weatherInfo.detailText = weather_info.getUvInfo()[1];
				weatherInfo.extraText = weather_info.humidity;
				weatherInfo.isDay = isDay;
				int iconIndex = 0;
				// A current observation, when present, sets the text and both icon codes,
				// overriding the day/night forecast values.
				if (!TextUtils.isEmpty(weather_info.observeType)) {
					weatherInfo.weatherText = weather_info.observeType;
					weatherInfo.dayCode = weather_info.observeIcon;
					weatherInfo.nightCode = weather_info.observeIcon;
					iconIndex = WeatherIconHelper.getWeatherIconRes(weather_info.observeIcon, weather_info.observeType,
							isDay);
				} else {
					weatherInfo.dayCode = day.dayIcon;
					weatherInfo.nightCode = day.nightIcon;
					if (isDay) {
						weatherInfo.weatherText = day.dayType;
					} else {
						weatherInfo.weatherText = day.nightType;
					}
					// The icon code follows isDay, matching the choice of dayType or nightType
					// above.
					iconIndex = WeatherIconHelper.getWeatherIconRes(isDay ? weatherInfo.dayCode : weatherInfo.nightCode,
							weatherInfo.weatherText, isDay);
				}
				// getWeatherIconRes returns an index into weatherIcons, not a resource id.
				weatherInfo.iconRes = WeatherIconHelper.weatherIcons[iconIndex];
			}
		} else {
			weatherInfo.weatherText = "请更新天气";
			weatherInfo.iconRes = R.drawable.weather_no;
		}
	}

	/**
	 * Refresh without forced ad loading; ads still load if none have been loaded yet.
	 */
	public synchronized void refreshData(final boolean refreshTime, final boolean refreshDate,
			final boolean refreshWeather) {
		refreshAll(refreshTime, refreshDate, refreshWeather, false);
	}

	/**
	 * Does the chosen refresh steps on a new thread and posts the results to the handler. The lock
	 * on the class object makes overlapping refreshes from several broadcasts run one after
	 * another over the shared static state.
	 */
	public synchronized void refreshAll(final boolean refreshTime, final boolean refreshDate,
			final boolean refreshWeather, final boolean refreshAds) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (myWidget_weather.class) {
				UiUtils.log("update................" + refreshTime + "  " + refreshDate + "  " + refreshWeather);
				// A value still at zero forces its step, so the first refresh fills every part
				// even when a flag is false; an hour of 0 also forces the time step.
				if (refreshTime || weatherInfo.hour == 0) {
					lastTime = timeFormat.format(System.currentTimeMillis());
					updateTime();
				}
				if (refreshDate || weatherInfo.day == 0) {
					lastDate = dateFormat.format(System.currentTimeMillis());
					updateLunarDate();
				}
				if (refreshWeather || weatherInfo.weatherText == null || weatherInfo.weatherText.equals("")) {
					lastWeatherUpdate = System.currentTimeMillis();
					loadWeather(CalendarSettings.getInstance(context).getFirstTag(), CalendarSettings
							.getInstance(context).getSecondTag());
				}
				// Ad loading is posted to the handler rather than run on this thread; the flag
				// travels in msg.obj.
				if (refreshAds || adItems == null) {
					Message m = handler.obtainMessage();
					m.what = 7;
					m.obj = refreshAds;
					handler.sendMessage(m);
				}
				String searchKey = CalendarSettings.getInstance(context).getSearchKeyOrEmpty();
				if (!searchKey.equals("")) {
					String name = System.currentTimeMillis() + ".png";
					String temp = searchKey + ".temp/" + name;
					DisplayMetrics metrics = context.getResources().getDisplayMetrics();
					// The skin is loaded only when nothing is cached or the anchor was blanked,
					// using portrait dimensions: width and height are swapped whenever the screen
					// is wider than it is tall.
					if (skinInfo == null || "".equals(skinInfo.anchor)) {
						int width = metrics.widthPixels;
						int height = metrics.heightPixels;
						if (width > height) {
							int temp1 = width;
							width = height;
							height = temp1;
						}
						WidgetSettingsLoader loader = new WidgetSettingsLoader(context, searchKey, width, height);
						skinInfo = loader.loadWidgetSettings();
					}
					// Old renders are removed only after one has been written, and listFiles
					// returning null ends the thread without posting any update.
					if (lastBgPath != null && !lastBgPath.equals("")) {
						File dir = new File(searchKey + ".temp/");
						File[] files = dir.listFiles();
						if (files == null)
							return;
						for (File f : files) {
							// Render names are millis plus ".png", about 17 characters, so the
							// equal-length test removes earlier renders while shorter files such
							// as the digit images are kept.
							if (f.getName().length() == name.length() && !f.getName().equals(name))
								f.delete();
						}
					}
					try {
						WidgetRenderer renderer = new WidgetRenderer();
						weatherBitmap = renderer.renderWidget(context, searchKey, skinInfo, weatherInfo);
						File dir = new File(searchKey + ".temp/");
						if (!dir.exists()) {
							dir.mkdirs();
						}
						File file = new File(temp);
						OutputStream outStream = new FileOutputStream(file);
						int count = 0;
						// Compresses and flushes again while the file does not yet exist, trying
						// at most 10 times; failures are printed and the path is still posted.
						do {

							weatherBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
							outStream.flush();
							count++;
						} while (!file.exists() && count < 10);
						outStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message m = new Message();
					m.what = 5;
					m.obj = temp;
					handler.sendMessage(m);
					// The path posted here becomes the one that later cleanups spare and that is
					// resent when no skin key is set.
					lastBgPath = temp;
				} else {
					Message m = new Message();
					m.what = 5;
					// Without a skin key, case 5 of the handler rebuilds the standard layout, so
					// this path is not read.
					m.obj = lastBgPath;
					handler.sendMessage(m);
				}
				}
			}
		}).start();
	}

	/**
	 * Replaces the skin images of every instance with the widget prompt text, and only while a
	 * skin key is set; 8 and 0 are the View.GONE and View.VISIBLE values.
	 */
	public synchronized void showPrompt(Context context) {
		String searchKey = CalendarSettings.getInstance(context).getSearchKey();
		if (!searchKey.equals("")) {
			RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_weather_custom);
			view.setViewVisibility(R.id.imageView_widget_weather_bg, 8);
			view.setViewVisibility(R.id.imageView1, 8);
			view.setViewVisibility(R.id.imageView2, 8);
			view.setViewVisibility(R.id.imageView3, 8);
			view.setViewVisibility(R.id.imageView4, 8);
			view.setViewVisibility(R.id.linearLayout_widget_prompt, 0);
			view.setTextViewText(R.id.textView_prompt, this.context.getText(R.string.widget_prompt));
			AppWidgetManager man = AppWidgetManager.getInstance(context);
			ComponentName name = new ComponentName(context, myWidget_weather.class);
			man.updateAppWidget(name, view);
		}
	}

	/**
	 * Rebuilds the standard layout for every instance from weatherInfo: background by per-widget
	 * preference, date and time texts, weather block, and click intents for each area and
	 * shortcut.
	 */
	public synchronized void updateAllWidgets(Context context) {
		if (this.settings == null)
			this.settings = CalendarPreferences.getInstance(context);
		AppWidgetManager man = AppWidgetManager.getInstance(context);
		int[] widgetIds = man.getAppWidgetIds(new ComponentName(context, myWidget_weather.class));
		// 更新多个widget
		String str ;
		for (int i = 0; i < widgetIds.length; i++) {
			int widgetId = widgetIds[i];

			RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_weather);
			// The preference is a type character followed by a 0 to 255 alpha, for example "0128".
			str = this.settings.getStringByKey("widget" + widgetId);
			if(!TextUtils.isEmpty(str))
			{
				String type = str.substring(0, 1);
				String alpha = "";
				if (str.length() > 1) alpha = str.substring(1, str.length());			
	
				int alphaSection = 0;
				try {
					// Scales alpha to a percentage with integer division: 128 * 100 / 255 = 50,
					// which picks band 5; text that is not a number leaves 0 and the plain
					// background.
					alphaSection = Integer.valueOf(alpha) * 100 / 255;
				} catch (Exception e) {
				}
	
				// Type "0" picks the widget_w images and type "1" the widget_b images, in bands of
				// ten from 15 up, with 1 to 14 giving the first and 95 and above the tenth; any
				// other type leaves the background unset.
				if (type.equals("0")) {
					if (alphaSection == 0) {
						view.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_0);
					} else if (alphaSection > 0 && alphaSection < 15) {
						view.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_w_1);
					} else if (alphaSection < 25 && alphaSection > 14) {
						view.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_w_2);
					} else if (alphaSection > 24 && alphaSection < 35) {
						view.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_w_3);
					} else if (alphaSection > 34 && alphaSection < 45) {
						view.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_w_4);
					} else if (alphaSection > 44 && alphaSection < 55) {
						view.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_w_5);
					} else if (alphaSection > 54 && alphaSection < 65) {
						view.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_w_6);
					} else if (alphaSection > 64 && alphaSection < 75) {
						view.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_w_7);
					} else if (alphaSection < 85 && alphaSection > 74) {
						view.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_w_8);
					} else if (alphaSection > 84 && alphaSection < 95) {
						view.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_w_9);
					} else {
						view.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_w_10);
					}
				} else if (type.equals("1")) {
					if (alphaSection == 0) {
						view.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_0);
					} else if (alphaSection > 0 && alphaSection < 15) {
						view.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_b_1);
					} else if (alphaSection < 25 && alphaSection > 14) {
						view.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_b_2);
					} else if (alphaSection > 24 && alphaSection < 35) {
						view.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_b_3);
					} else if (alphaSection > 34 && alphaSection < 45) {
						view.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_b_4);
					} else if (alphaSection > 44 && alphaSection < 55) {
						view.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_b_5);
					} else if (alphaSection > 54 && alphaSection < 65) {
						view.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_b_6);
					} else if (alphaSection > 64 && alphaSection < 75) {
						view.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_b_7);
					} else if (alphaSection < 85 && alphaSection > 74) {
						view.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_b_8);
					} else if (alphaSection > 84 && alphaSection < 95) {
						view.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_b_9);
					} else {
						view.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_b_10);
					}
				}
			}else
			{
				// A widget without a stored value gets the plain background and "00" is saved, so
				// later passes read type 0 with alpha 0.
				view.setImageViewResource(R.id.imageView_widget_weather_bg, R.drawable.widget_0);
				this.settings.setStringValue("widget" + widgetId, "00");
			}
			String[] enviromentLevels = this.context.getResources().getStringArray(
					R.array.time_line_weather_enviroment_level);
			view.setTextViewText(R.id.tv_date, weatherInfo.month + "月" + weatherInfo.day + "日");
			view.setTextViewText(R.id.tv_nl_date, weatherInfo.lunarMonth + weatherInfo.lunarDay);
			view.setTextViewText(R.id.tv_notice, weatherInfo.notice);
			view.setTextViewText(R.id.tv_week, weatherInfo.weekName);
			view.setTextViewText(R.id.tv_now_time, UiUtils.formatTwoDigits(weatherInfo.hour) + ":" + UiUtils.formatTwoDigits(weatherInfo.minute));
			view.setTextViewText(R.id.tv_amorpm,
					DateFormat.is24HourFormat(ApplicationManager.appContext) ? "" : amPm);
			view.setTextViewText(R.id.tv_shichen, weatherInfo.shiChen);
			if (!weatherInfo.cityName.equals("") && !weatherInfo.cityId.equals("")) {
				view.setTextViewText(R.id.tv_city, weatherInfo.cityName);
				// The location marker shows when the database has a row for this city id with "1";
				// the cursor is closed either way.
				Cursor cursor = CalendarDatabase.getInstance(context).queryWeatherByIdKeyAndLocation(weatherInfo.cityId, "1");
				if (cursor != null && cursor.moveToNext()) {
					view.setViewVisibility(R.id.img_local, View.VISIBLE);
				} else {
					view.setViewVisibility(R.id.img_local, View.GONE);
				}
				if (cursor != null) {
					cursor.close();
				}
				view.setViewVisibility(R.id.tv_wendu, View.VISIBLE);
				view.setViewVisibility(R.id.tv_aqi, View.VISIBLE);
				view.setViewVisibility(R.id.tv_tianqi, View.VISIBLE);
				view.setViewVisibility(R.id.tv_fengli, View.VISIBLE);
				try {
					// A non-numeric AQI, including the empty value set when there is no
					// environment data, throws and clears the text.
					view.setTextViewText(R.id.tv_aqi,
							enviromentLevels[aqiLevel(Integer.parseInt(weatherInfo.aqi))] + "[" + weatherInfo.aqi + "]");
				} catch (Exception e) {
					e.printStackTrace();
					view.setTextViewText(R.id.tv_aqi, "");
				}
				view.setTextViewText(R.id.tv_tianqi, weatherInfo.currentTemp + "° " + weatherInfo.weatherText);
				view.setTextViewText(R.id.tv_fengli, weatherInfo.windText);
				view.setTextViewText(R.id.tv_wendu, weatherInfo.lowTemp + "/" + weatherInfo.highTemp + "°");
				view.setImageViewResource(R.id.iv_weather, weatherInfo.iconRes);
			} else {
				view.setTextViewText(R.id.tv_city, "添加城市");
				view.setViewVisibility(R.id.img_local, View.GONE);
				view.setViewVisibility(R.id.tv_wendu, View.INVISIBLE);
				view.setViewVisibility(R.id.tv_aqi, View.INVISIBLE);
				view.setViewVisibility(R.id.tv_tianqi, View.INVISIBLE);
				view.setViewVisibility(R.id.tv_fengli, View.INVISIBLE);
			}
			Intent intent = new Intent(context, ECalendar.class);
			intent.putExtra(ECalendar.fromClassNameKey, getClass().getName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Each intent gets an action with the current time, so the PendingIntents made with
			// request code 0 are not merged with one another or with earlier ones.
			intent.setAction("widget_weather" + System.currentTimeMillis());
			view.setOnClickPendingIntent(R.id.rl_date, PendingIntent.getActivity(context, 0, intent, 0));

			Intent openWeatherIntent = new Intent(context, ECalendar.class);
			openWeatherIntent.putExtra(SplashView.startActivityKey, 2);
			openWeatherIntent.putExtra(ECalendar.fromClassNameKey, getClass().getName());
			openWeatherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			openWeatherIntent.setAction("widget_weather1" + System.currentTimeMillis());
			view.setOnClickPendingIntent(R.id.rl_weather, PendingIntent.getActivity(context, 0, openWeatherIntent, 0));

			Intent taskIntent;
			taskIntent = new Intent(context, ECalendar.class);
			taskIntent.putExtra("currentTabPosition", 1);
			taskIntent.setAction("widget_weather2" + System.currentTimeMillis());
			taskIntent.putExtra(ECalendar.fromClassNameKey, getClass().getName());
			taskIntent.putExtra(SplashView.startActivityKey, 100);
			taskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			view.setOnClickPendingIntent(R.id.ll_task, PendingIntent.getActivity(context, 0, taskIntent, 0));

			// buildAdIntent also sets the button icon and red dot; when it returns null, the
			// button opens the default screen for that slot.
			Intent noteIntent = buildAdIntent(view, R.id.bt_widget_note, R.id.red_point1, 1);
			if (noteIntent == null) {
				noteIntent = new Intent(context, AddRichNoteActivity.class);
			}
			noteIntent.putExtra("widget_value", "note_widget_4");
			noteIntent.setAction("widgte_weather" + System.currentTimeMillis());

			view.setOnClickPendingIntent(R.id.rl_widget_note, PendingIntent.getActivity(context, 0, noteIntent, 0));

			Intent remindIntent = buildAdIntent(view, R.id.bt_widget_remind, R.id.red_point2, 2);
			if (remindIntent == null) {
				remindIntent = new Intent(context, AddRecordActivity.class);
			}
			remindIntent.putExtra("widget_value", "schedule_widget_4");
			remindIntent.putExtra("type", 1);
			remindIntent.setAction("widgte_weather_" + System.currentTimeMillis());

			view.setOnClickPendingIntent(R.id.rl_widget_remind, PendingIntent.getActivity(context, 0, remindIntent, 0));

			Intent todoIntent = buildAdIntent(view, R.id.bt_widget_todo, R.id.red_point3, 3);
			if (todoIntent == null) {
				todoIntent = new Intent(context, TodoEditActivity.class);
			}
			todoIntent.putExtra("widget_value", "todo_widget_4");
			view.setOnClickPendingIntent(R.id.rl_widget_todo, PendingIntent.getActivity(context, 0, todoIntent, 0));

			Intent festivalIntent = buildAdIntent(view, R.id.bt_widget_fes, R.id.red_point4, 4);
			if (festivalIntent == null) {
				festivalIntent = new Intent(context, AddFestivalActivity.class);
			}
			festivalIntent.putExtra("widget_value", "birthday_widget_4");
			view.setOnClickPendingIntent(R.id.rl_widget_fes, PendingIntent.getActivity(context, 0, festivalIntent, 0));

			Intent publishIntent = buildAdIntent(view, R.id.bt_widget_cam, R.id.red_point5, 5);
			if (publishIntent == null) {
				publishIntent = new Intent(context, LifePublishActivity.class);
			}
			view.setOnClickPendingIntent(R.id.rl_widget_cam, PendingIntent.getActivity(context, 0, publishIntent, 0));

			Intent searchIntent = buildAdIntent(view, R.id.bt_widget_search, R.id.red_point6, 6);
			if (searchIntent == null) {
				searchIntent = new Intent(context, SearchAllDataActivityNew.class);
			}
			searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			view.setOnClickPendingIntent(R.id.rl_widget_search, PendingIntent.getActivity(context, 0, searchIntent, 0));

			try {
				// Update failures for one widget are ignored so the remaining ids are still
				// updated.
				man.updateAppWidget(widgetId, view);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Pushes the skin rendering to every instance: the background from the in-memory bitmap or the
	 * saved file, plus four digit images for the time. Without a city it shows a prompt that opens
	 * the main screen instead. An empty file name leaves the widgets unchanged.
	 */
	public synchronized void updateWidgetViews(Context context, String fileName) {
		if (this.settings == null)
			this.settings = CalendarPreferences.getInstance(context);
		AppWidgetManager man = AppWidgetManager.getInstance(context);
		ComponentName name = new ComponentName(context, myWidget_weather.class);
		if (!TextUtils.isEmpty(fileName)) {
			RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_weather_custom);
			if (!weatherInfo.cityName.equals("") && !weatherInfo.cityId.equals("")) {
				view.setViewVisibility(R.id.linearLayout_widget_prompt, 8);
				File file = new File(fileName);
				Bitmap bitmap;
				if (weatherBitmap == null)
					bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				else
					bitmap = weatherBitmap;
				view.setViewVisibility(R.id.imageView_widget_weather_bg, View.VISIBLE);
				// If neither the bitmap nor the file decodes, the view is left to load the file
				// URI itself.
				if (bitmap == null)
					view.setUri(R.id.imageView_widget_weather_bg, "setImageURI", Uri.fromFile(file));
				else
					view.setImageViewBitmap(R.id.imageView_widget_weather_bg, bitmap);
				String path = CalendarSettings.getInstance(this.context).getSearchKey() + ".temp/";
				// Digit files are named by place and digit: hour 9 gives h10.png and h09.png, and
				// minute 45 gives m14.png and m05.png, all in the skin key's .temp directory.
				file = new File(path + "h1" + weatherInfo.hour / 10 + ".png");
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				view.setViewVisibility(R.id.imageView1, View.VISIBLE);
				if (bitmap == null)
					view.setUri(R.id.imageView1, "setImageURI", Uri.fromFile(file));
				else
					view.setImageViewBitmap(R.id.imageView1, bitmap);
				file = new File(path + "h0" + weatherInfo.hour % 10 + ".png");
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				view.setViewVisibility(R.id.imageView2, View.VISIBLE);
				if (bitmap == null)
					view.setUri(R.id.imageView2, "setImageURI", Uri.fromFile(file));
				else
					view.setImageViewBitmap(R.id.imageView2, bitmap);
				file = new File(path + "m1" + weatherInfo.minute / 10 + ".png");
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				view.setViewVisibility(R.id.imageView3, View.VISIBLE);
				if (bitmap == null)
					view.setUri(R.id.imageView3, "setImageURI", Uri.fromFile(file));
				else
					view.setImageViewBitmap(R.id.imageView3, bitmap);
				file = new File(path + "m0" + weatherInfo.minute % 10 + ".png");
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				view.setViewVisibility(R.id.imageView4, View.VISIBLE);
				if (bitmap == null)
					view.setUri(R.id.imageView4, "setImageURI", Uri.fromFile(file));
				else
					view.setImageViewBitmap(R.id.imageView4, bitmap);

			} else {
				view.setViewVisibility(R.id.linearLayout_widget_prompt, View.VISIBLE);
				view.setTextViewText(R.id.textView_prompt, this.context.getText(R.string.widget_noCity));
				Intent intent0 = new Intent(context, ECalendar.class);
				intent0.putExtra(ECalendar.fromClassNameKey, getClass().getName());
				intent0.putExtra("startActivityWhenFinish", 2);
				intent0.setAction("action_weather0_" + System.currentTimeMillis());
				intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				view.setOnClickPendingIntent(R.id.textView_prompt, PendingIntent.getActivity(context, 0, intent0, 0));
				view.setViewVisibility(R.id.imageView_widget_weather_bg, View.GONE);
				view.setViewVisibility(R.id.imageView1, View.GONE);
				view.setViewVisibility(R.id.imageView2, View.GONE);
				view.setViewVisibility(R.id.imageView3, View.GONE);
				view.setViewVisibility(R.id.imageView4, View.GONE);
			}

			Intent intent = new Intent(context, ECalendar.class);
			intent.putExtra(ECalendar.fromClassNameKey, getClass().getName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("action_weather1_" + System.currentTimeMillis());
			view.setOnClickPendingIntent(R.id.textView1, PendingIntent.getActivity(context, 0, intent, 0));

			Intent intent2 = new Intent(context, ECalendar.class);
			intent2.putExtra(ECalendar.fromClassNameKey, getClass().getName());
			intent2.putExtra("startActivityWhenFinish", 2);
			intent2.setAction("action_weather2_" + System.currentTimeMillis());
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			view.setOnClickPendingIntent(R.id.textView2, PendingIntent.getActivity(context, 0, intent2, 0));

			Intent intent5 = new Intent(context, ECalendar.class);
			intent5.putExtra(ECalendar.fromClassNameKey, getClass().getName());
			intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent5.setAction("action_weather3_" + System.currentTimeMillis());
			view.setOnClickPendingIntent(R.id.textView3, PendingIntent.getActivity(context, 0, intent5, 0));

			Intent intent6 = new Intent(context, AddRecordActivity.class);
			intent6.putExtra("type", 1);
			intent6.setAction("action_weather_" + System.currentTimeMillis());
			intent6.putExtra("widget_value", "schedule_widget_4");
			view.setOnClickPendingIntent(R.id.textView4, PendingIntent.getActivity(context, 0, intent6, 0));

			try {
				man.updateAppWidget(name, view);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * One ad shortcut: its data, the local path of its icon (set later by the loader callback),
	 * and whether the red dot should show.
	 */
	class WeatherAdItem {
		public AdDex24Bean adData;

		public String imagePath;

		public boolean needsDisplay = false;
	}

	/**
	 * Fetches the ad list and rebuilds adItems, reporting a view event per ad when reportView is
	 * set and starting icon downloads. With an empty result, reportView drops the list and
	 * anything else only recomputes red dots for the existing items. All failures are printed and
	 * leave adItems as it was.
	 */
	private void loadAdItems(boolean reportView) {
		try {
			if (peacockManager == null) {
				peacockManager = PeacockManager.getInstance(context, AppPaths.EXIT_PAGE_DIR);
			}
			String result = peacockManager.getCommonADJSONData(ApplicationManager.appContext, 32, "widgetLink");

			if (settings == null) {
				settings = CalendarPreferences.getInstance(context);
			}
			ActionList actionList = ActionList.parseList(result, settings);
			if (actionList != null && actionList.items != null && actionList.items.size() > 0) {
				adItems = new ArrayList<WeatherAdItem>();

				for (int i = 0; i < actionList.items.size(); i++) {
					WeatherAdItem item = new WeatherAdItem();
					adItems.add(item);
					final WeatherAdItem adItem = item;

					AdDex24Bean adData = actionList.items.get(i);
					item.adData = adData;
					if (reportView) {
						ADEventBean adEvent = new ADEventBean("view", System.currentTimeMillis(),
								adData.id, 31, adData.isAnchor);
						// The position string uses the 1-based list index.
						adEvent.pos = "-31.1." + (i + 1);
						peacockManager.addAdEventUGC(context, adEvent);
					}

					// The preference keyed by "id,startTime" holds the same pair once the ad was
					// opened; a match marks it seen, and a stored value that splits into fewer
					// than two parts throws, is caught and counts as unseen.
					String lastDisplay = CalendarPreferences.getInstance(context).getWidgetValue(
							adData.id + "," + adData.startTime);
					boolean isAdDisplay = false;

					if (!TextUtils.isEmpty(lastDisplay)) {
						try {
							String[] resultArray = TextUtils.split(lastDisplay, ",");
							if (TextUtils.equals(resultArray[0], String.valueOf(adData.id))
									&& TextUtils.equals(resultArray[1], String.valueOf(adData.startTime))) {
								isAdDisplay = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The red dot shows only for an ad that has started, has not been seen and has
					// an http or https action URL.
					if (System.currentTimeMillis() < adData.startTime || isAdDisplay || TextUtils.isEmpty(adData.actionUrl)
							|| !adData.actionUrl.startsWith("http"))
						item.needsDisplay = false;
					else
						item.needsDisplay = true;

					if (imageLoader == null)
						imageLoader = new AsyncImageLoader(context);

					if (!TextUtils.isEmpty(adData.iconUrl)) {
						// The path arrives asynchronously, so views built before the callback
						// fires show the default icon for this slot.
						imageLoader.loadLocalPathAsync(adData.iconUrl, new AsyncImageLoader.LocalPathCallback() {
							@Override
							public void onLoaded(String localFile) {
								adItem.imagePath = localFile;
							}
						});
					}

				}

			} else {
				if (adItems != null) {
					if (reportView) {
						adItems.clear();
						adItems = null;
					} else {
						for (int i = 0; i < adItems.size(); i++) {
							WeatherAdItem item = adItems.get(i);
							if (item == null || item.adData == null) {
								continue;
							}
							String lastDisplay = CalendarPreferences.getInstance(context).getWidgetValue(
									item.adData.id + "," + item.adData.startTime);
							boolean isAdDisplay = false;

							if (!TextUtils.isEmpty(lastDisplay)) {
								try {
									String[] resultArray = TextUtils.split(lastDisplay, ",");
									if (TextUtils.equals(resultArray[0], String.valueOf(item.adData.id))
											&& TextUtils.equals(resultArray[1], String.valueOf(item.adData.startTime))) {
										isAdDisplay = true;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// This recheck omits the URL test, so only start time and seen state
							// decide the dot.
							if (System.currentTimeMillis() < item.adData.startTime || isAdDisplay)
								item.needsDisplay = false;
							else
								item.needsDisplay = true;
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first loaded ad whose fixOrder equals the slot number, or null when ads are
	 * unloaded or none matches.
	 */
	private WeatherAdItem findAdItem(int fixOrder) {
		if (adItems != null && adItems.size() > 0) {
			for (int i = 0; i < adItems.size(); i++) {
				if (adItems.get(i).adData != null && adItems.get(i).adData.fixOrder == fixOrder) {
					return adItems.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * Default icons for slots 1 to 6, indexed by orderId - 1 in buildAdIntent.
	 */
	private int[] funIcons = new int[] { R.drawable.ic_fun_note, R.drawable.ic_fun_remind, R.drawable.ic_fun_todo,
			R.drawable.ic_fun_birthday, R.drawable.ic_fun_sns, R.drawable.ic_fun_search };

	/**
	 * Returns the ad's launch intent for shortcut slot orderId and sets the button icon and red
	 * dot, or falls back to the default icon with no dot and returns null. An ad with an empty URL
	 * that is not a post still swaps the icon but returns null, so the caller's default screen is
	 * opened.
	 */
	private Intent buildAdIntent(RemoteViews view, int btId, int pointId, int orderId) {
		Intent result = null;
		try {
			WeatherAdItem item = findAdItem(orderId);
			if (item == null || TextUtils.isEmpty(item.imagePath) || item.adData == null) {
				view.setImageViewResource(btId, funIcons[orderId - 1]);
				view.setViewVisibility(pointId, View.INVISIBLE);
				return result;
			}
			File image = new File(item.imagePath);
			if (!image.exists()) {
				view.setViewVisibility(pointId, View.INVISIBLE);
				view.setImageViewResource(btId, funIcons[orderId - 1]);
				return result;
			}
			view.setUri(btId, "setImageURI", Uri.fromFile(image));
			if (item.needsDisplay)
				view.setViewVisibility(pointId, View.VISIBLE);
			else
				view.setViewVisibility(pointId, View.INVISIBLE);
			// Post ads open the post details screen with tracking extras; the action includes the
			// ad id and time to keep the PendingIntent distinct.
			if (TextUtils.equals(item.adData.actionType, "post")) {
				result = new Intent(context, LifeDetailsActivity.class);
				result.putExtra("tid", String.valueOf(item.adData.postId));
				result.putExtra("md", 31);
				result.putExtra("ad_item_id", item.adData.id);
				result.putExtra("is_anchor", item.adData.isAnchor);
				result.putExtra("pos", "-31.1." + (orderId + 1));
				result.putExtra("from_weather_widget", true);
				result.setAction("widgetIdAndTime" + item.adData.id + System.currentTimeMillis());
			} else {
				String url = item.adData.actionUrl;
				// Feed links open the main screen on tab 3, passing the tabid and text query
				// parameters when they are present.
				if (item.adData.actionUrl.startsWith("zhwnl://tools/feed")) {
					result = new Intent();
					String tabId = "";
					String text = "";
					try {
						Uri uri = Uri.parse(url);
						if (url.contains("?") && url.contains("=")) {
							tabId = uri.getQueryParameter("tabid");
							text = uri.getQueryParameter("text");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					result.setClass(myWidget_weather.this.context, ECalendar.class);
					result.putExtra(SplashView.startActivityKey, 0);
					result.setAction("widgetIdAndTime" + item.adData.id + System.currentTimeMillis());
					result.putExtra("currentTabPosition", 3);
					result.putExtra("jumpToTab", 3);
					if (!TextUtils.isEmpty(tabId))
						result.putExtra("tab_id", tabId);
					if (!TextUtils.isEmpty(text))
						result.putExtra("text", text);
				} else {
					if (!TextUtils.isEmpty(item.adData.actionUrl)) {
						result = new Intent();
						// resolveSchemeIntent fills result and returns true when it can handle the
						// URL; otherwise the link opens in the web view screen.
						if (!UiUtils.resolveSchemeIntent(myWidget_weather.this.context, item.adData.actionUrl, result)) {
							result.setClass(myWidget_weather.this.context, WebViewActivity.class);
							result.putExtra("webUrl", item.adData.actionUrl);
							result.putExtra("webTitle", item.adData.title);
							result.putExtra("md", 31);
							result.putExtra("ad_item_id", item.adData.id);
							result.putExtra("is_anchor", item.adData.isAnchor);
							result.putExtra("pos", "-31.1." + (orderId + 1));
							result.putExtra("from_weather_widget", true);
							result.setAction("widgetIdAndTime" + item.adData.id + System.currentTimeMillis());
						}
					}
				}
			}

			if (item.needsDisplay && result != null) {
				// Passes the same id,startTime pair that loadAdItems looks up in preferences to
				// decide whether an ad was already seen.
				result.putExtra("widgetIdAndTime", item.adData.id + "," + item.adData.startTime);
			}

		} catch (Exception e) {
			// Any failure resets the slot to its default icon with no dot; result may still hold a
			// partly built intent.
			e.printStackTrace();
			view.setImageViewResource(btId, funIcons[orderId - 1]);
			view.setViewVisibility(pointId, View.INVISIBLE);
		}

		return result;
	}

	// Maps an AQI value to its index in the environment level names.
	private int aqiLevel(int aqi) {
		// Bands are 0 to 50, 51 to 100, 101 to 150, 151 to 200, 201 to 300 and above 300, giving
		// indices 0 to 5.
		int index = 0;
		// For example 75 gives index 1, 150 gives 2 and 151 gives 3; values of 50 or less,
		// including negatives, stay at 0.
		if (aqi > 50) {
			if (aqi <= 100) {
				index = 1;
			} else if (aqi <= 150) {
				index = 2;
			} else if (aqi <= 200) {
				index = 3;
			} else if (aqi <= 300) {
				index = 4;
			} else {
				index = 5;
			}
		}
		return index;
	}
}
