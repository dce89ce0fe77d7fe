/*
 * Builds and posts a once-a-day notification that joins the saved city's weather summary with the
 * lunar date, weekday, almanac lines and a cached fortune score. scheduleDailyNotice picks the
 * push time and registers an AlarmManager broadcast under request code -90200, which cancelAlarm
 * rebuilds to remove. postWeatherSummary gathers the data on a worker thread and passes the text
 * to the caller's Handler. showNotification then stores today's date in preferences, so both it
 * and scheduleAlarm do nothing for the rest of that day. applyRemoteConfig can switch the feature
 * and choose the push minute while the user has not set a time.
 */
package cn.ralvitor.ecalendar.common;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.FortuneBean;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.manager.HuangliDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.weather.FortuneQuery;
import cn.ralvitor.ecalendar.weather.WeatherLoader;

import java.util.Calendar;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**天气通知管理*/
public class WeatherNoticeManager {
	/**
	 * Lazily created process-wide instance; getInstance stores the application context, not the
	 * caller's context.
	 */
	private static WeatherNoticeManager instance = null;
	private Context context;
	public WeatherNoticeManager(Context context){
		this.context = context;
	}
	
	public static WeatherNoticeManager getInstance(Context context){
		if(instance == null){
			instance = new WeatherNoticeManager(context.getApplicationContext());
		}
		return instance;
	}
	
	/**根据设定的时间推送天气概要和老黄历信息**/
	public void scheduleDailyNotice(){
		// Push times are minutes since midnight. A local value of -1 falls back to the remote
		// minute, and -1 there as well means 08:00. Example: 510 gives hour 8 and minute 30.
		CalendarPreferences pre = CalendarPreferences.getInstance(context);
		if (pre.isEverydayPush()) {
			int start_time = pre.getEverydayPushTime();
			if (start_time == -1) {
				start_time = pre.getEverydayPushTimeFromNet();
			}
			int hour = start_time == -1 ? 8 : start_time / 60;
			int min = start_time == -1 ? 0 : start_time % 60;
			scheduleAlarm(-90200,hour,min);
		}
	}
	/**用AlarmManger开启闹钟*/
	private  void scheduleAlarm(int id,int hour,int minute){
		int[] b = UiUtils.getCurrentDateTime();
		// Schedules only when the target time is still ahead today; a time equal to the current
		// minute counts as passed. In that case no alarm is set here.
		if(hour >b[3] || (hour == b[3] && minute >b[4])){
			// The date key is the first three fields of getCurrentDateTime joined by dashes, the
			// same key showNotification writes after posting.
			if(CalendarPreferences.getInstance(context).getEverydayPushDate().equals(b[0]+"-"+b[1]+"-"+b[2])){
				//已经推送，则只在第二天推送
			}else{
				AlarmManager  alarmManat =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				Intent alarmIntent  =new Intent("cn.ralvitor.ecalendar.play_ACTION_CHECK_WEATHER_NOTICE");
				alarmIntent.putExtra("id", id);
				// FLAG_CANCEL_CURRENT replaces any pending broadcast with the same action and
				// code, so repeated scheduling leaves one alarm. Extras take no part in that
				// match.
				PendingIntent pi = PendingIntent.getBroadcast(context,id , alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				// Starts from now and overrides hour, minute and second; the check above
				// guarantees the result is later today.
				Calendar cal =Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY,hour);
				cal.set(Calendar.MINUTE,minute);
				cal.set(Calendar.SECOND,0);
				UiUtils.setAlarm(alarmManat, AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
				MLog.d(PrefKeys.KEY_NOTICE_IN_BACKGROUND, "★开启每日推送提醒★id-->"+id+"时间--->"+UiUtils.formatTwoDigits(hour)+":"+UiUtils.formatTwoDigits(minute));
			}
		}
	}
	/**取消每日推送**/
	public void cancelAlarm(){
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent("cn.ralvitor.ecalendar.play_ACTION_CHECK_WEATHER_NOTICE");
		// Same action and request code as scheduleAlarm, so this matches and cancels that alarm.
		PendingIntent pi = PendingIntent.getBroadcast(context, -90200, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.cancel(pi);
	}
	
	/**在后台线程获取数据并弹出通知*/
	public synchronized void postWeatherSummary(final boolean refresh,final Handler handler){
		// Network and database work run on a new thread. Only the finished strings are posted to
		// the handler, whose thread builds the notification.
		new Thread(){
			@Override
			public void run() {
				String contentString = "";
				String cityName = CalendarSettings.getInstance(context).getFirstTag();
				String cityKey = CalendarSettings.getInstance(context).getSecondTag();
				// Without a saved city and key, the weather part stays empty and the content is
				// just " >>".
				if(!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(cityKey)){
					WeatherBean mWeatherBean = null;
					try {
						if(UiUtils.isNetworkAvailable(context)){
							if (refresh) {
								mWeatherBean = WeatherLoader.refreshWeather(context,cityName,cityKey);
							}else {
								mWeatherBean = WeatherLoader.loadWeather(context,cityName,cityKey);
							}
						}else{
							mWeatherBean = WeatherLoader.loadCachedWeather(context,cityKey);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A failed load or a non-zero status falls back to the cache. A still-null
					// result becomes a new WeatherBean before its weathers list is read.
					if(mWeatherBean == null || mWeatherBean.status !=0){
						mWeatherBean = WeatherLoader.loadCachedWeather(context,cityKey);
					}
					if(mWeatherBean == null){
						mWeatherBean = new WeatherBean();
					}
					int count = mWeatherBean.weathers.size();
					if(count>0){
						int todayIndex = mWeatherBean.findTodayWeatherIndex();
						// If today's index is past the list, only the weather text is skipped; the
						// almanac title is still posted.
						if(todayIndex<count){
							DailyWeather dailyWeather = mWeatherBean.weathers.get(todayIndex);
							String weatherType;
							if (UiUtils.isDaytime(dailyWeather)) {
								//白天
								weatherType = dailyWeather.dayType;
							}else{
								//晚上
								weatherType = dailyWeather.nightType;
							}
							String hight = dailyWeather.high;
							// The unit is removed from the low value only, because the content
							// string appends ℃ once after the high value.
							String low = dailyWeather.low.replace("°C", "").replace("℃", "");
							String enviroment ="";
							if(mWeatherBean.environment !=null){
								// environment.aqi must be an integer string; anything else
								// throws NumberFormatException and ends this thread without a
								// notification.
								enviroment = mWeatherBean.environment.aqi +getEnvironmentLevel(Integer.parseInt(mWeatherBean.environment.aqi));
							}
							contentString = cityName+","+weatherType+","+low+"/"+hight+"℃";
							if(!TextUtils.isEmpty(enviroment)){
								// Stripping non-digits leaves one character per digit in the AQI,
								// so the substring drops the number and keeps the level name.
								// Example: "85" plus level L gives a suffix of air, L and "[85]".
								Pattern p = Pattern.compile("[^0-9]");
								String str = p.matcher(enviroment).replaceAll("");
								contentString = contentString+","+context.getString(R.string.air)+enviroment.substring(str.trim().length())+"["+mWeatherBean.environment.aqi+"]";
							}
						}
					}
				}
				StringBuilder title = new StringBuilder();
				final int today[] = UiUtils.getCurrentDateTime();
				// l[1] and l[2] are 1-based indexes into the month and day name arrays, a non-zero
				// l[6] adds the 闰 prefix, and l[4] and l[5] go to the almanac lookup.
				long l[] = new CnNongLiManager().calGongliToNongli(today[0], today[1], today[2]);
				title.append(((int) l[6] == 0 ? CnNongLiManager.lunarMonth[(int) l[1] - 1] : "闰"
						+ CnNongLiManager.lunarMonth[(int) l[1] - 1])
						+ CnNongLiManager.lunarDate[(int) l[2] - 1]).append(",")
						.append(UiUtils.getWeekString(today[0], today[1], today[2], 0));
				String[] yj = HuangliDatabase.getInstance(context).getHuangliDetail((int) l[4], (int) l[5]);
				FortuneQuery fortuneQuery = new FortuneQuery(context);
				FortuneBean fortuneBean = fortuneQuery.loadCached(true);
				// With a fortune score, only one almanac line is added: the 宜 list at a score of
				// 50 or more, otherwise the 忌 list. Without a score, both are added. Either line
				// is skipped unless the lookup returned exactly two entries.
				if (fortuneBean != null && fortuneBean.user!= null) {
					title.append(",").append("运势").append(fortuneBean.user.score).append("分");
					if(yj.length  == 2){
						if (fortuneBean.user.score >= 50) {
							if(!TextUtils.isEmpty(yj[0]))
								title.append(",").append("宜:").append(yj[0]);
						}else{
							if(!TextUtils.isEmpty(yj[1]))
								title.append(",").append("忌:").append(yj[1]);
						}
					}
				}else{
					if(yj.length == 2){
						if(!TextUtils.isEmpty(yj[0]))
							title.append(",").append("宜:").append(yj[0]);
						if(!TextUtils.isEmpty(yj[1]))
							title.append(",").append("忌:").append(yj[1]);
					}
				}
				final String contentStr = contentString+" >>";
				final String titleStr = title.toString();
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						showNotification(context,titleStr,contentStr);
					}
				});
			}
		}.start();
	}
	
	private void showNotification(Context context,String title,String content){
		int[] b = UiUtils.getCurrentDateTime();
		// Writing the date key after notify makes any later call on the same day show nothing.
		if(CalendarPreferences.getInstance(context).getEverydayPushDate().equals(b[0]+"-"+b[1]+"-"+b[2])){
			//今天已经推送过，不再推送
		}else{
			NotificationManager mNotificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent =new Intent(context,ECalendar.class); 
			intent.putExtra(ECalendar.fromClassNameKey, WeatherNoticeManager.class.getName());
			// A unique action makes each Intent distinct. Because of that, getActivity with
			// request code 0 and no flags cannot hand back an earlier PendingIntent.
			intent.setAction("action"+System.currentTimeMillis());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pi=PendingIntent.getActivity(context, 0, intent, 0);
			NotificationCompat.Builder iBuilder = new NotificationCompat.Builder(context);
			iBuilder.setContentTitle(title).setContentText(content)
					.setSmallIcon(R.drawable.icon).setTicker(content)
					.setContentIntent(pi).setDefaults(Notification.DEFAULT_LIGHTS)
					.setAutoCancel(true).setLights(0xff0000ff, 1000, 300);
			// The fixed id -90200 makes each post replace the previous notification with that id.
			mNotificationManager.notify(-90200, iBuilder.build());
			//记录今天已经推送天气和老黄历
			CalendarPreferences.getInstance(context).setEverydayPushDate(b[0]+"-"+b[1]+"-"+b[2]);
		}
	}
	
	/**
	 * Maps an AQI to one of six level names: up to 50 (negatives included), 51 to 100, 101 to 150,
	 * 151 to 200, 201 to 300, and 301 to 500. Above 500 it returns an empty string. The string
	 * array needs at least six items.
	 */
	private String getEnvironmentLevel(int value){
		String[] arrays = context.getResources().getStringArray(R.array.weather_enviroment_level);
		String s = "";
		if(value <= 50){
			s=arrays[0];
		} else if (value > 50 && value <= 100) {
			s=arrays[1];
		} else if (value > 100 && value <= 150) {
			s=arrays[2];
		} else if (value > 150 && value <= 200) {
			s=arrays[3];
		} else if (value > 200 && value <= 300) {
			s=arrays[4];
		} else if (value > 300 && value <= 500) {
			s=arrays[5];
		}		
		return s;
	}
	
	public void applyRemoteConfig(JSONObject jsonObj) {
		if (jsonObj != null) {
			boolean update = false;
			CalendarPreferences mMLPre = CalendarPreferences.getInstance(context);
			// A user-chosen time means the remote block is ignored entirely, including its open
			// flag.
			if (mMLPre.getEverydayPushTime() != -1) {
				return;
			}
			JSONObject json_config = jsonObj.optJSONObject("client_local_alert");
			if (json_config != null) {
				boolean is_open = false;
				is_open = json_config.optBoolean("open", false);
				// open_new_user counts only when open is false and the user is new.
				if (!is_open && mMLPre.isNewUser()) {
					is_open = json_config.optBoolean("open_new_user", false);
				}
				if (mMLPre.isEverydayPush() != is_open) {
					mMLPre.setEverydayPush(is_open);
					update = true;
				}
				int start = json_config.optInt("start", -1);
				int end = json_config.optInt("end", -1);
				// A new window is taken only when it differs from the stored one and has 0 < start
				// <= end; a missing start or end reads as -1 and is rejected.
				if ((mMLPre.getEverydayPushTimeFromNetStart() != start || mMLPre.getEverydayPushTimeFromNetEnd() != end) && start > 0 && end > 0 && end >= start) {
					mMLPre.setEverydayPushTimeFromNetRange(start, end);
					// Draws a minute uniformly from start to end inclusive. Example: 480 and 540
					// give a push time between 08:00 and 09:00. Because the draw only happens when
					// the window changes, the chosen minute stays fixed between configs.
					int random = start + new Random().nextInt((end - start + 1));
					mMLPre.setEverydayPushTimeFromNet(random);
					update = true;
				}
				// The alarm is touched only when something changed: closing cancels it, and
				// opening reschedules, which does nothing if today's time has passed.
				if (update) {
					if (!is_open) {
						cancelAlarm();
					} else {
						scheduleDailyNotice();
					}
				}
			}
		}
	}
}
