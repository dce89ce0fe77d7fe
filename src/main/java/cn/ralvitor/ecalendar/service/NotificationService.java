/*
 * Runs as a started service that draws the ongoing weather notification and, in an evening window,
 * posts at most one weather warning per city per day. onStart copies the lunar date and reminder
 * text from the intent into fields, then loadWeather fetches weather on a worker thread and
 * condenses it into a NoticeData. That object goes to the main-thread handler twice: message 1
 * draws the ongoing notification through showNotification and fillForecast, and message 2 checks
 * tomorrow's forecast against the rain or snow, temperature drop, heat and frost rules and calls
 * sendNotification. The city fields set in loadWeather are read again by showNotification, and the
 * handlers call stopSelf once their work is done.
 */
package cn.ralvitor.ecalendar.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.SplashView;
import cn.ralvitor.ecalendar.bean.AlarmInfo;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.WeatherAlarmPrefs;
import cn.ralvitor.ecalendar.common.WeatherIconHelper;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.weather.WeatherLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 常驻通知
 */
public class NotificationService extends Service {

	/**
	 * Overwritten from CalendarSettings on every loadWeather run; showNotification uses their
	 * emptiness to choose between the weather layout and the no-city layout.
	 */
	private String cityName = "";// 城市名称
	private String cityKey = "";// 城市key
	private String lunarMonth = "";// 农历月
	private String lunarDay = "";// 农历日
	private String reminderText = "";// 提醒事项
	/**
	 * Extra key put on launch intents: false for the ongoing notification and true for warning
	 * notifications, so ECalendar can tell which one opened it.
	 */
	public static String weatherNoticeExtra = "isWeatherNotice";

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so there is no binder to return.
		return null;
	}

	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A null intent arrives when the system restarts the service without its original start
	 * intent; with nothing to render, the service stops.
	 */
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if(intent == null){
			stopSelf();
		}else{
			// Missing extras give null, which showNotification treats like empty text through
			// TextUtils.isEmpty.
			lunarMonth = intent.getStringExtra("nongliM");
			lunarDay = intent.getStringExtra("nongliD");
			reminderText = intent.getStringExtra("tixing");//获取提醒事项
			// True selects WeatherLoader.refreshWeather instead of loadWeather in the worker
			// thread.
			boolean isForecast = intent.getBooleanExtra("isQianzhi", false);
			boolean enableNotice = CalendarSettings.getInstance(this).isNotifyEnabled();
			// Weather is still loaded after cancelling so that the warning check in message 2 can
			// run even with the ongoing notification turned off.
			if(!enableNotice)
				cancelNotification();//关闭常驻通知
			try {
				loadWeather(isForecast, enableNotice);//获取天气	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * synchronized only covers reading the city and starting the thread; the loading itself runs
	 * on the new thread.
	 */
	private synchronized void loadWeather(final boolean isForecast, final boolean enableNotice) {
		cityName = CalendarSettings.getInstance(this).getFirstTag();
		cityKey = CalendarSettings.getInstance(this).getSecondTag();
		if (TextUtils.isEmpty(cityName) || TextUtils.isEmpty(cityKey)) {
			// Message 1 carries no object here, so the handler builds an empty NoticeData and
			// showNotification shows the no-city layout; showNotification checks the setting
			// itself because this path skips enableNotice.
			handler.sendEmptyMessage(1);
			return;
		} else{
			Thread thread = new Thread() {
				public void run() {
					NoticeData st = new NoticeData();
					try {
						// Online, a forecast request forces a refresh while a normal start uses
						// loadWeather; offline, only the cached copy is used.
						if(UiUtils.isNetworkAvailable(NotificationService.this)){
							if(isForecast)
								st.weather = WeatherLoader.refreshWeather(getApplicationContext(), cityName, cityKey);
							else
								st.weather = WeatherLoader.loadWeather(getApplicationContext(), cityName, cityKey);
						}else{
							st.weather = WeatherLoader.loadCachedWeather(getApplicationContext(), cityKey);					
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A failed load or a non-zero status falls back to the cache, and an empty
					// WeatherBean follows if there is no cache, so the code below has an object to
					// read.
					if (st.weather == null || st.weather.status != 0)
						st.weather = WeatherLoader.loadCachedWeather(getApplicationContext(), cityKey);
					if (st.weather == null)
						st.weather = new WeatherBean();

					// Any failure in this block leaves the NoticeData defaults (weather_no icon,
					// empty strings) for every field not yet set.
					try {
						int sum = st.weather.weathers.size();
						if (sum > 0) {
							int index = st.weather.findTodayWeatherIndex();
							// An index beyond the list means today's entry is absent, which shows
							// the noData text instead of weather.
							if(index < sum){
								DailyWeather nowDay = st.weather.weathers.get(index);
								boolean isDay = UiUtils.isDaytime(nowDay);
								int imgNum = -100;
								// Observed conditions take precedence over the daily forecast;
								// without them, day or night icon and type are chosen by
								// isDaytime.
								if (!TextUtils.isEmpty(st.weather.observeType)) {
									imgNum = WeatherIconHelper.getWeatherIconRes(st.weather.observeIcon, st.weather.observeType, isDay);
									st.weatherType = st.weather.observeType;
								} else {
									if (isDay) {
										imgNum = WeatherIconHelper.getWeatherIconRes(nowDay.dayIcon, nowDay.dayType, UiUtils.isDaytime(nowDay));
										st.weatherType = nowDay.dayType;
									} else {
										imgNum = WeatherIconHelper.getWeatherIconRes(nowDay.nightIcon, nowDay.nightType, false);
										st.weatherType = nowDay.nightType;
									}
								}
								st.statusIcon = WeatherIconHelper.weatherIcons[imgNum];
								st.weatherIcon = WeatherIconHelper.weatherIcons[imgNum];
								st.highTemp = nowDay.high;
								// Only the low value loses its unit, because showNotification
								// writes "low～high℃"; for low "12°C" and high "20" the line reads
								// "12～20℃".
								st.lowTemp = nowDay.low.replace("°C", "").replace("℃", "");
								
								if (st.weather.environment != null){
									// Joins the AQI number with its level text, e.g. aqi "85"
									// gives "85" plus the second level string; showNotification
									// later strips the leading digits to get the text back.
									st.airQuality = st.weather.environment.aqi + getAirLevelText(Integer.parseInt(st.weather.environment.aqi));
								}
								
								st.currentTemp = st.weather.temperature;
								
								// 获取预警信息
								if (st.weather.alarm != null) {
									st.alarm = st.weather.alarm;
								}
								
								// A nested try, so a bad temperature string only loses the
								// tomorrow values and keeps the icon and type already set;
								// tomorrow stays null in that case, which disables the evening
								// warning.
								try {
									st.todayHigh = Integer.valueOf(nowDay.high.replace("°C", "").replace("℃", ""));
									// Tomorrow exists only when the list has an entry after
									// today's index.
									if(index+1 < sum){
										st.tomorrow = st.weather.weathers.get(index+1);
										st.tomorrowWeather = st.tomorrow.dayType;
										st.tomorrowLow = Integer.valueOf(st.tomorrow.low.replace("°C", "").replace("℃", ""));
										st.tomorrowHigh = Integer.valueOf(st.tomorrow.high.replace("°C", "").replace("℃", ""));
									}else{
										st.tomorrow = null;
									}
									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else{
								st.statusIcon = R.drawable.weather_no;
								st.weatherIcon = R.drawable.weather_no;
								st.weatherType = getString(R.string.noData);
							}
							
						} else {
							st.statusIcon = R.drawable.weather_no;
							st.weatherIcon = R.drawable.weather_no;
							st.weatherType = getString(R.string.update_fail);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Both messages carry the same NoticeData and are handled in order on the main
					// thread; message 2 is posted whether or not the ongoing notification is
					// enabled.
					if(enableNotice)
						handler.obtainMessage(1, st).sendToTarget();//显示常驻通知
					handler.obtainMessage(2, st).sendToTarget();//获取天气预警信息
				}
			};
			thread.start();
		}
	}

	/**
	 * Created without a Looper argument, so it binds to the main thread that constructs the
	 * service, and all notification work runs there.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1://显示常驻通知
				try {
					NoticeData st = (NoticeData)msg.obj;
					// A null object comes from the no-city path in loadWeather.
					if(st == null){
						st = new NoticeData();
						st.weather = new WeatherBean();
					}
					showNotification(st);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Stops after message 1 whether or not showNotification succeeded.
				stopSelf();
				break;
			case 2://获取天气预警信息
				NoticeData st = (NoticeData)msg.obj;
				// The warning check runs only when the weather warning preference is on; stopSelf
				// is called inside this branch.
				if (CalendarPreferences.getInstance(NotificationService.this).isWeatherAlarmNotice()) {
					UiUtils.log("NotificationService 检测是否有预警");					
					CalendarSettings calendarSettings = CalendarSettings.getInstance(NotificationService.this);
					WeatherAlarmPrefs warnPref = WeatherAlarmPrefs.obtain(NotificationService.this);
					String cityKey = calendarSettings.getSecondTag();
					String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());						
					// The stored date marks which day the per-city records belong to; a new day
					// clears them all, so only today's keys are kept.
					if(!warnPref.getYearMonthDate().equals(date)){//日期变化后清除已保存的推送记录
						warnPref.clearAll();
						warnPref.setYearMonthDate(date);
					}
					// The key is the formatted date, a plus sign and the city key, so one warning
					// is allowed per city per day.
					String WarnKey = date+"+"+cityKey;				
					Calendar c = Calendar.getInstance();
					int nowhour = c.get(Calendar.HOUR_OF_DAY);//晚上18-20点  进行推送
					// Requires a tomorrow entry, a current hour of 18 or 19, and no warning
					// already recorded for this city today; the rules below are tried in order and
					// only the first match fires.
					if (st.tomorrow != null && (nowhour >= 18 && nowhour < 20) && !WarnKey.equals(warnPref.getLastNotificationWeather(cityKey))) {//当前城市一天推送一次								
						if(st.tomorrowWeather.contains("雨") || st.tomorrowWeather.contains("雪") ){
							// The record is written before sending, so a warning that
							// sendNotification suppresses still counts as sent for the day.
							warnPref.setLastNotificationWeather(cityKey, WarnKey);
							String msg1 = getResources().getString(R.string.ecalendar_notice);
							String msg2 = String.format(getResources().getString(R.string.weather_notice_1), calendarSettings.getFirstTag(), st.tomorrowWeather);
							sendNotification(2, msg1, msg2, st);///雨雪 ，显示天气预警信息
						}else if(st.todayHigh - st.tomorrowHigh > 10 && st.tomorrowHigh < 18){
							warnPref.setLastNotificationWeather(cityKey, WarnKey);
							String msg1 = getResources().getString(R.string.ecalendar_notice);
							String msg2 = String.format(getResources().getString(R.string.weather_notice_2), calendarSettings.getFirstTag(), st.tomorrowLow,st.tomorrowHigh);
							sendNotification(2, msg1, msg2, st);///温度骤降 ，显示天气预警信息
						}else if(st.tomorrowHigh > 35){
							warnPref.setLastNotificationWeather(cityKey, WarnKey);
							String msg1 = getResources().getString(R.string.ecalendar_notice);
							String msg2 = String.format(getResources().getString(R.string.weather_notice_3), calendarSettings.getFirstTag(), st.tomorrowHigh);
							sendNotification(2, msg1, msg2, st);///高温 ，显示天气预警信息
						}else if(st.tomorrowHigh < 0){
							warnPref.setLastNotificationWeather(cityKey, WarnKey);
							String msg1 = getResources().getString(R.string.ecalendar_notice);
							String msg2 = String.format(getResources().getString(R.string.weather_notice_4), calendarSettings.getFirstTag(), st.tomorrowHigh);
							sendNotification(2, msg1, msg2, st);///低温 ，显示天气预警信息
						}
																	
					}
					stopSelf();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 显示常驻通知
	 * @param st  天气数据
	 */
	private void showNotification(NoticeData st) {
		// Checked again because message 1 can arrive from the no-city path without the setting
		// having been checked.
		if(!CalendarSettings.getInstance(NotificationService.this).isNotifyEnabled()){
			stopSelf();
			return;
		}
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// The same RemoteViews serves as both the normal and the expanded content view.
		RemoteViews notification_view = new RemoteViews(this.getPackageName(), R.layout.notification);
		boolean showExtra = CalendarSettings.getInstance(this).isAutoUpdate();
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
		.setSmallIcon(st.statusIcon)
		.setContentTitle("中华万年历")
		.setContentText("中华万年历天气通知栏");

		mBuilder.setOngoing(true);
		mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		mBuilder.setGroup("cn.ralvitor.ecalendar Weather notification");
		mBuilder.setContent(notification_view);
		mBuilder.setCustomBigContentView(notification_view);
		mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
		// The forecast rows are filled before the layout branch, so they are set even on the
		// no-city layout.
		fillForecast(notification_view,st);
		
		Intent ms = new Intent(this, ECalendar.class);
		ms.putExtra(SplashView.startActivityKey, 1);
		ms.putExtra(ECalendar.fromClassNameKey, NotificationService.class.getName());
		ms.putExtra(weatherNoticeExtra, false);
		ms.setAction("notification_weather");
		ms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with a fixed action reuses one PendingIntent, and FLAG_UPDATE_CURRENT
		// refreshes its extras on each build.
		mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, ms, PendingIntent.FLAG_UPDATE_CURRENT));
		// The extra forecast section is shown only when isAutoUpdate is true.
		notification_view.setInt(R.id.layout_weather_extra, "setVisibility", showExtra ? View.VISIBLE : View.GONE);
		// Without a city, linearLayout6 replaces the weather block linearLayout2.
		if (TextUtils.isEmpty(cityName) || TextUtils.isEmpty(cityKey)) {
			notification_view.setViewVisibility(R.id.linearLayout2, View.GONE);
			notification_view.setViewVisibility(R.id.linearLayout6,
					View.VISIBLE);
		} else {

			notification_view.setViewVisibility(R.id.linearLayout2,
					View.VISIBLE);
			notification_view.setViewVisibility(R.id.linearLayout6, View.GONE);

			notification_view.setImageViewResource(R.id.imageView1, st.weatherIcon);

			// When this returns -100 the layout's own text colours are kept; otherwise every text
			// view takes the skin colour.
			int currentSkin = UiUtils.getSkinTextColor();
			if (currentSkin != -100) {
				notification_view.setTextColor(R.id.temper_tv, currentSkin);
				notification_view.setTextColor(R.id.nongli_tv, currentSkin);
				notification_view.setTextColor(R.id.city_tv, currentSkin);
				notification_view.setTextColor(R.id.weather_tv, currentSkin);
				notification_view.setTextColor(R.id.temper_day_tv, currentSkin);
				notification_view.setTextColor(R.id.other_content_tv,
						currentSkin);

				notification_view.setTextColor(R.id.textview_temp, currentSkin);
				notification_view.setTextColor(R.id.textView6, currentSkin);
			}

			if (TextUtils.isEmpty(st.lowTemp)) {
				notification_view.setTextViewText(R.id.temper_day_tv, "");
			} else {
				notification_view.setTextViewText(R.id.temper_day_tv, st.lowTemp
						+ "～" + st.highTemp + "℃");
			}
			notification_view.setTextViewText(R.id.city_tv, cityName);
			notification_view.setTextViewText(R.id.weather_tv, st.weatherType);
			notification_view.setTextViewText(R.id.temper_tv, st.currentTemp);
			// INVISIBLE keeps the lunar text's space in the layout when either part is missing.
			if (TextUtils.isEmpty(lunarMonth) || TextUtils.isEmpty(lunarDay))
				notification_view.setViewVisibility(R.id.nongli_tv, View.INVISIBLE);
			else
				notification_view.setViewVisibility(R.id.nongli_tv, View.VISIBLE);
			notification_view.setTextViewText(R.id.nongli_tv, lunarMonth
					+ lunarDay);

			DisplayMetrics displayMetrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			int screenWidth = displayMetrics.widthPixels;
			// Screens 480 px wide or narrower get the lunar text at size 14.
			if (screenWidth <= 480){
				notification_view.setFloat(R.id.nongli_tv,"setTextSize",14);
			}

			// The arrow image is hidden in both branches; only the reminder text changes
			// visibility.
			if (TextUtils.isEmpty(reminderText)) {// 没有提醒事项
				notification_view.setViewVisibility(R.id.other_content_tv, View.GONE);
				notification_view.setViewVisibility(R.id.img_jiantou, View.GONE);
			} else {
				notification_view.setViewVisibility(R.id.img_jiantou, View.GONE);
				notification_view.setViewVisibility(R.id.other_content_tv, View.VISIBLE);
				notification_view.setTextViewText(R.id.other_content_tv,reminderText);
				// Tapping the reminder opens ECalendar on tab position 1.
				PendingIntent pendingIntent = createTabIntent();
				notification_view.setOnClickPendingIntent(R.id.other_content_tv, pendingIntent);
			}
			
			if (!TextUtils.isEmpty(st.airQuality)) {
				// Strips every non-digit to recover the AQI number, and its length cuts that
				// prefix off: "85" plus level text gives substring(2), the level text alone.
				String airnum2air = Pattern.compile("[^0-9]").matcher(st.airQuality).replaceAll("").trim();
				notification_view.setTextViewText(R.id.airStr_tv, st.airQuality.substring(airnum2air.length()));
				notification_view.setViewVisibility(R.id.ll_air, View.VISIBLE);				
			}else{
				notification_view.setViewVisibility(R.id.ll_air, View.GONE);
			}
			
			//AQI对应的背景图
			if(st.weather.environment!=null){
				// The AQI number picks the background band through getAqiBackground; without
				// environment data only the number's text colour follows the skin.
				notification_view.setImageViewResource(R.id.air_color,getAqiBackground(Integer.parseInt(st.weather.environment.aqi)));
				notification_view.setTextViewText(R.id.airNum_tv, st.weather.environment.aqi);
			}else if(currentSkin != -100){
				notification_view.setTextColor(R.id.airNum_tv,currentSkin);
			}
		}
		// A fixed id, so each call replaces the same ongoing notification and cancelNotification
		// removes it.
		notificationManager.notify(-90000,mBuilder.build());
	}
	/**
	 * 根据字段名从资源ID类中获取响应的资源id值
	 */
	private int getResourceId(String ResName) {
		int id = -1;
		try {
			// Reads a public int field by name through reflection; an unknown name leaves -1.
			id = cn.ralvitor.calendar.play.ResourceIds.ViewIds.class.getField(ResName).getInt(
					new cn.ralvitor.calendar.play.ResourceIds.ViewIds());
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return id;
	}
	/**
	 * 点击提醒事项时打开主界面对应标签页
	 */
	private PendingIntent createTabIntent() {   
        Intent tabIntent = new Intent(this, ECalendar.class);
        tabIntent.putExtra("currentTabPosition", 1);
        // A per-call action makes each PendingIntent distinct, so it is not matched with an
        // earlier one carrying older extras.
        tabIntent.setAction("notification" + System.currentTimeMillis());
        tabIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,tabIntent, 0);   
        return pendingIntent;   
    } 
	
	/**
	 * 填充预报视图
	 */
	private void fillForecast(RemoteViews notification_view,NoticeData st){
		String[] zhouXStrArry = getResources().getStringArray(R.array.zhouX);
		int currentSkin = UiUtils.getSkinTextColor();
		int today = st.weather.findTodayWeatherIndex();
		// Four slots, 0 to 3; slot k shows the entry after today plus k, so slot 0 is labelled
		// tomorrow and the rest by weekday, and slots past the end of the list are hidden.
		for(int i = today; i < today + 4; i++){
			int ll_id = getResourceId("weather_extra_ly" + (i-today));
			int tv_id = getResourceId("date_tv" + (i-today));
			int img_id = getResourceId("weather_iv" + (i-today));
			int temper_id = getResourceId("temper_iv" + (i-today));
			if(i + 1 < st.weather.weathers.size()){
				DailyWeather nextDay = st.weather.weathers.get(i + 1);
				if(i == today){
					notification_view.setTextViewText(tv_id, getResources().getString(R.string.tomorrow));
				}else{
					notification_view.setTextViewText(tv_id, formatWeekday(zhouXStrArry, nextDay.date));
				}
				// The low value loses its unit while the high value is used as given, followed by
				// "℃".
				notification_view.setTextViewText(temper_id, nextDay.low.replace("°C", "").replace("℃", "")+"~"+nextDay.high+"℃");
				if(currentSkin != -100){
					notification_view.setTextColor(tv_id, currentSkin);
					notification_view.setTextColor(temper_id, currentSkin);
				}
				int imgNum = WeatherIconHelper.getWeatherIconRes(nextDay.dayIcon, nextDay.dayType, true);
				notification_view.setImageViewResource(img_id, WeatherIconHelper.weatherIcons[imgNum]);
				notification_view.setInt(ll_id, "setVisibility", View.VISIBLE);
			}else{
				notification_view.setInt(ll_id, "setVisibility", View.GONE);
			}
		}
	}
	
	/**
	 * The date string is an integer laid out as year, month, day; a value ending in 0506 gives
	 * month 5 and day 6, and month - 1 is passed because Calendar months start at 0.
	 */
	private String formatWeekday(String[] strings,String weatherWeekday){
		if(TextUtils.isEmpty(weatherWeekday)){
			return "";
		}
		String result = "";
		try {
			int w = Integer.parseInt(weatherWeekday);
			Calendar c = Calendar.getInstance();
			int year = w / 10000;
			int md = w - year * 10000;
			int month = md /100;
			int date = md - month*100;
			c.set(year,month-1,date);
			int week_index = c.get(Calendar.DAY_OF_WEEK);
			// DAY_OF_WEEK runs from 1 for Sunday to 7, so the index runs 0 to 6 with Sunday at
			// position 0 of the array.
			week_index = (week_index - 1) % 7;
			result = strings[week_index];
		} catch (NumberFormatException e) {
		}
		// A non-numeric date string yields an empty label.
		return result;
	}

	/**
	 * Removes the ongoing notification by its fixed id and stops the service.
	 */
	public void cancelNotification() {
		NotificationManager manager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(-90000);
		stopSelf();
	}

	/**
	 * 发送推送通知
	 * 
	 * @param event_id
	 *            通知ID偏移
	 * @param title
	 *            标题
	 * @param msg
	 *            消息
	 */
	private void sendNotification(int event_id, String title, String msg, NoticeData st) {
		// With an alarm attached, the warning is sent only when the alarm's publish time lies
		// within 24 hours either side of now; an unparsable time leaves sending on.
		boolean isSend = true;
		if(st.alarm != null){
			long msgTime = 0;
			long oneDay = 1000 * 60 * 60 * 24;
			long yestoday = System.currentTimeMillis() - oneDay;
			long tomorrow = System.currentTimeMillis() + oneDay;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date date = df.parse(st.alarm.publishTime);
				if(date != null){
					msgTime = date.getTime();
					if(msgTime < yestoday || msgTime > tomorrow){//告警信息的发布时间在规定日期以前或以后，则不发通知
						isSend = false;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if(isSend){
			Context context = getApplicationContext();
			
			CalendarDatabase db = CalendarDatabase.getInstance(context);
			// The message is saved as type 4 before the popup preference is checked, so it is
			// recorded even when the popup is turned off.
			db.saveSystemMessage("-1", 4, title, msg, System.currentTimeMillis());
			
			if (CalendarPreferences.getInstance(context).canReceiveMessageType(4)) {
				Intent ms = new Intent(this, ECalendar.class);
				ms.putExtra(ECalendar.fromClassNameKey, NotificationService.class.getName());
				ms.putExtra(weatherNoticeExtra, true);
				// A unique action per call keeps each warning's PendingIntent separate.
				ms.setAction("action" + System.currentTimeMillis());
				ms.putExtra(SplashView.startActivityKey, 1);
				ms.putExtra("isFromMsgCenterOrNotification", true);
				ms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, ms, 0);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
				mBuilder.setContentTitle(title).setContentText(msg)
						.setSmallIcon(UiUtils.getNotificationIcon()).setAutoCancel(true)
						.setTicker(msg).setContentIntent(contentIntent);
				Calendar c = Calendar.getInstance();
				int hour = c.get(Calendar.HOUR_OF_DAY);
						
	            // From 7:00 to 20:59 the warning uses all defaults (sound, vibration, lights);
	            // other hours use lights only.
	            if (hour >= 7 && hour < 21) {
	            	mBuilder.setDefaults(Notification.DEFAULT_ALL);
				} else {
					mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
				}
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// With event_id 2 the id is -90098, apart from the ongoing notification's -90000,
				// and each new warning replaces the previous one.
				notificationManager.notify(-90100 + event_id, mBuilder.build());			
			}
		}
		
	}

	/**
	 * Carries the condensed weather from the worker thread to the handler; the constructor
	 * defaults let a partly filled instance render with the weather_no icon and empty text.
	 */
	private class NoticeData {
		private int statusIcon;// 状态栏小图标ID
		private int weatherIcon;// 通知内天气图标ID
		private String highTemp;// 最高温度
		private String lowTemp;// 最低温度
		private String weatherType;// 天气类型
		private String currentTemp;// 当前温度
		private AlarmInfo alarm;// 预警信息
		private String tomorrowWeather;// 明天天气
		private int todayHigh ;// 今天最高气温
		private int tomorrowLow;// 明天最低气温
		private int tomorrowHigh ;// 明天最高气温
		private WeatherBean weather;// 天气数据
		private DailyWeather tomorrow;// 明天天气
		private String airQuality;//空气质量
		public NoticeData() {
			statusIcon = R.drawable.weather_no;
			weatherIcon = R.drawable.weather_no;
			highTemp = "";
			lowTemp = "";
			weatherType = "";
			currentTemp = "";
			alarm = null;
			tomorrowWeather = "";
			todayHigh = 0;
			tomorrowLow = 0;
			tomorrowHigh = 0;
			weather = null;
			tomorrow = null;
			airQuality = "";
		}
	}
	
	/**获取空气质量等级图标*/ 
	private int getAqiBackground(int aqi) {
		// Maps AQI to a background in bands of 50, 100, 150, 200 and 300, with everything above
		// 300 in the last band.
		int backgroundResource = R.drawable.aqi_bg_1;
		if (aqi <= 50) {
			backgroundResource = R.drawable.aqi_bg_1;
		} else if (aqi > 50 && aqi <= 100) {
			backgroundResource = R.drawable.aqi_bg_2;
		} else if (aqi > 100 && aqi <= 150) {
			backgroundResource = R.drawable.aqi_bg_3;
		} else if (aqi > 150 && aqi <= 200) {
			backgroundResource = R.drawable.aqi_bg_4;
		} else if (aqi > 200 && aqi <= 300) {
			backgroundResource = R.drawable.aqi_bg_5;
		} else if (aqi > 300) {
			backgroundResource = R.drawable.aqi_bg_6;
		}
		return backgroundResource;
	}
			
	/** 获取空气质量等级文本 */
	private String getAirLevelText(int airnum) {
		// Uses the same bands as getAqiBackground as array indexes 0 to 5; values above 500 return
		// an empty string and negative values take the first level.
		String[] airArry = getResources().getStringArray(R.array.weather_enviroment_level);
		String airString = "";
		if (airnum <= 50) {
			airString = airArry[0];
		} else if (airnum > 50 && airnum <= 100) {
			airString = airArry[1];
		} else if (airnum > 100 && airnum <= 150) {
			airString = airArry[2];
		} else if (airnum > 150 && airnum <= 200) {
			airString = airArry[3];
		} else if (airnum > 200 && airnum <= 300) {
			airString = airArry[4];
		} else if (airnum > 300 && airnum <= 500) {
			airString = airArry[5];
		}
		return airString;
	}
}
