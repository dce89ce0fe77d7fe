/*
 * Drives a 4x1 home-screen weather widget. Broadcasts reaching onReceive either drop a deleted
 * instance's background setting, rotate the selected city, or start a background weather load for
 * the city held in CalendarSettings. Loads and city switches run on their own threads and report
 * back through numbered messages to the handler, which shows toasts, rebroadcasts a weather
 * update, opens ECalendar or calls updateWidgets. updateWidgets redraws every placed instance from
 * the shared weather field and that instance's stored background preference. A city switch ends by
 * sending the weather-update action, which onReceive answers with a new load and then a redraw.
 */
package cn.ralvitor.ecalendar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.CalendarFragment;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.WeatherIconHelper;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.weather.WeatherLoader;

import java.util.ArrayList;
import java.util.Calendar;

public class myWidget_weather4x1 extends AppWidgetProvider{
	/**
	 * Set on every onReceive and read later by the handler and the worker threads, so it holds the
	 * context of the most recent broadcast.
	 */
	private Context context;
	/**
	 * Last weather that loaded; null makes updateWidgets show the add prompt instead of the
	 * forecast, and a failed load keeps the old value and only renames its city.
	 */
	WeatherBean weather = null;
	public static String dialogAction = "cn.ralvitor.ecalendar.play_com.example.android.weather4x1.DIALOG";
	/**
	 * Fired by tapping the first forecast column (wired in updateWidgets); onReceive answers by
	 * moving to the next stored city.
	 */
	public static String changeCityAction = "cn.ralvitor.ecalendar.play_CN_ETOUCH_ECALENDAR_WEATHERWIDGET4x1_CHANGECITY";
	/**
	 * Fetched lazily, both on deletion and in updateWidgets, since either can run first.
	 */
	CalendarPreferences prefs;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String action = intent.getAction();
		// Broadcasts other than a deletion are ignored while no instance of this widget is placed,
		// so no weather load starts for nothing.
		int N = AppWidgetManager.getInstance(this.context).getAppWidgetIds(new ComponentName(this.context, myWidget_weather4x1.class)).length; 
		if (N <= 0 && !action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
			return;
		}
		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
			// The deleted instance's id is parsed from the string form of the "appWidgetId" extra.
			int appWidgetId = Integer.valueOf(intent.getExtras().get("appWidgetId").toString());
			if (prefs == null) {
				prefs = CalendarPreferences.getInstance(context);
			}
			// Removes the "widget<id>" key that updateWidgets writes, so a later instance with the
			// same id starts again from the default background.
			prefs.removePreference("widget" + appWidgetId);
		} else if (action.equals("cn.ralvitor.ecalendar.play_ACTION_ETOUCH_WIDGET_SCREEN_ON")) {
			// The first tag is passed as the city name and the second as the city key, matching
			// the order switchCity stores them in.
			loadWeather(CalendarSettings.getInstance(this.context).getFirstTag(), CalendarSettings.getInstance(this.context).getSecondTag());
		} else if(action.equals(changeCityAction)){
			CalendarFragment.isGuideShown = true;
			switchCity();
		}else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			loadWeather(CalendarSettings.getInstance(this.context).getFirstTag(), CalendarSettings.getInstance(this.context).getSecondTag());
		}else if(action.equals("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE") 
				|| action.equals("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.AUTO_LOCATION_CHANGED")
				|| action.equals(Intent.ACTION_TIME_CHANGED)
				|| action.equals("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_TimeChanged")){
			loadWeather(CalendarSettings.getInstance(this.context).getFirstTag(), CalendarSettings.getInstance(this.context).getSecondTag());
		}else if(action.equals(dialogAction)){
			loadWeather(CalendarSettings.getInstance(this.context).getFirstTag(), CalendarSettings.getInstance(this.context).getSecondTag());
		}
	}
	/**
	 * Bound to the looper of the thread that builds this provider, so the worker threads' messages
	 * run here rather than on those threads. Code 5 redraws, 3 announces a changed city, 4 opens
	 * ECalendar when only one city is stored, and 6 opens it when there are none or no current
	 * key.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				UiUtils.showToast(context, context.getString(R.string.getweathering));
				break;
			case 2:
				UiUtils.showToast(context, context.getString(R.string.getweathererror));
				break;
			case 3:
				context.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE"));
				break;
			case 4:
				Intent intent = new Intent(context, ECalendar.class);
				intent.putExtra(ECalendar.fromClassNameKey, myWidget_weather4x1.class.getName());
				intent.putExtra("startActivityWhenFinish", 3);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The time-stamped action gives every launch a distinct action string.
				intent.setAction("action_weather2_" + System.currentTimeMillis());
				context.startActivity(intent);
				break;
			case 5:
				updateWidgets(context);
				break;
			case 6:
				intent = new Intent(context, ECalendar.class);
				intent.putExtra(ECalendar.fromClassNameKey, myWidget_weather4x1.class.getName());
				intent.putExtra("startActivityWhenFinish", 2);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("action_weather2_" + System.currentTimeMillis());
				context.startActivity(intent);

				break;
			}
		}
	};
	/**
	 * Only the thread start is synchronized; the load runs on the new thread. The result is chosen
	 * in order: network load, then the cached copy by key if that throws, then the cache again if
	 * still null, and a redraw is always posted at the end.
	 */
	public synchronized void loadWeather(final String cityName,final String cityKey){
		new Thread(new Runnable() {
			@Override
			public void run() {
                            WeatherBean tmpW=null;
                            // An empty name or key skips the network, but the cache below is still
                            // tried with the key.
                            if(cityName.equals("") || cityKey.equals("")){
                                tmpW=null;
                            }else{
                                try {
                                    tmpW = WeatherLoader.loadWeather(myWidget_weather4x1.this.context, cityName,cityKey);
                                } catch (Exception e) {
                                     e.printStackTrace();
                                     try {
                                         tmpW = WeatherLoader.loadCachedWeather(myWidget_weather4x1.this.context, cityKey);
                                     } catch (Exception e1) {
                                         e1.printStackTrace();
                                     }
                                 }
                            }
                            if(tmpW == null){
                                // This second cache lookup covers the empty-tag case and a loader
                                // that returns null without throwing.
                                tmpW=WeatherLoader.loadCachedWeather(myWidget_weather4x1.this.context,cityKey);
                            }
                            if(tmpW == null){
                                // With nothing new, the previous forecast stays on screen but is
                                // labelled with the requested city's name.
                                if(weather!=null){
                                    weather.city = cityName;
                                }
                            }else{
                                weather = tmpW;
                            }
                            // The redraw goes through the handler so updateWidgets runs on the
                            // handler's thread, including after a failed load.
                            handler.sendEmptyMessage(5);
			}
		}).start();
		
	}
	
	/**
	 * Rows from queryAllWeather are read as column 0 id, 1 key and 2 name, and the chosen row's
	 * name and key become the first and second tags. With rows A, B, C and current key B, C is
	 * chosen; with current C, moveToNext fails and A is chosen.
	 */
	public void switchCity() {
		new Thread(){
			@Override
			public void run() {
				String secondTag = CalendarSettings.getInstance(context)
						.getSecondTag();
				boolean isEmpty = false;
				if (secondTag.equals(""))
					isEmpty = true;
				if (!isEmpty) {
					Cursor cursor = CalendarDatabase.getInstance(context).queryAllWeather();
					if (cursor != null && cursor.moveToFirst()) {
						
						int cnt = cursor.getCount();
						// A single stored city leaves nothing to rotate to, so the app is opened
						// with message 4 instead.
						if (cnt > 1) {
							// select the city after the current one, wrapping around to the first
							do {
								// If the current key matches no row, the loop runs out, the tags
								// stay unchanged and message 3 is still sent.
								if (cursor.getString(1).equals(secondTag)) {
									if (cursor.moveToNext()) {
										CalendarSettings.getInstance(context).setTags(cursor.getString(2), cursor.getString(1));
										CalendarPreferences.getInstance(context).setChooseCityId(cursor.getInt(0));
									} else {
										if(cursor.moveToFirst()){
											CalendarSettings.getInstance(context).setTags(cursor.getString(2), cursor.getString(1));
											CalendarPreferences.getInstance(context).setChooseCityId(cursor.getInt(0));
										}
									}
									break;
								}
							} while (cursor.moveToNext());
						
							// Announces the update; the broadcast brings onReceive back, where it
							// loads the newly chosen city.
							handler.sendEmptyMessage(3);
						}else{
							cursor.close();
							handler.sendEmptyMessage(4);
						
						}
					}else{
						
						handler.sendEmptyMessage(6);
					}
					if (cursor != null) {
						cursor.close();
					}					
				}else{
					
					handler.sendEmptyMessage(6);
				}
			}
		}.start();
			
	}
	
	/**
	 * One RemoteViews object is built once and reused for every instance, and each pass overwrites
	 * the background, the content and the click targets before pushing it.
	 */
	public synchronized void updateWidgets(Context context){
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_weather4x1);
		if (prefs == null) {
			prefs = CalendarPreferences.getInstance(context);
		}
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, myWidget_weather4x1.class));
		for(int i=0;i<appWidgetIds.length;i++){
			// first character is the background color, the rest its alpha (0-255)
			String tmp = prefs.getStringByKey("widget"+appWidgetIds[i]);
			if(!TextUtils.isEmpty(tmp)){
				String color = tmp.substring(0, 1);
				String alpha = "";
				if(tmp.length()>1){
					alpha = tmp.substring(1, tmp.length());
				}
				int n = 0;
				try{
					// Alpha is scaled from 0-255 to a percentage: "200" gives 200*100/255 = 78,
					// which lands in the 75-84 band and picks the eighth drawable. An empty or
					// unparseable alpha leaves n at 0 and picks widget_0.
					n=Integer.valueOf(alpha)*100/255;
				} catch(Exception e){}
				// Color "0" uses the widget_w_ set and "1" the widget_b_ set; the bands are 1-14,
				// 15-24 and so on to 85-94, with 95 and up taking the tenth drawable. Any other
				// color sets no background, so the shared views keep whatever an earlier pass set.
				if(color.equals("0")){
					if(n==0){
						views.setImageViewResource(R.id.img_widgetweather4x1, R.drawable.widget_0);
					}else if(n>0&&n<15){
						views.setImageViewResource(R.id.img_widgetweather4x1, R.drawable.widget_w_1);
					}else if(14<n&&n<25){
						views.setImageViewResource(R.id.img_widgetweather4x1, R.drawable.widget_w_2);
					}else if(24<n&&n<35){
						views.setImageViewResource(R.id.img_widgetweather4x1, R.drawable.widget_w_3);
					}else if(34<n&&n<45){
						views.setImageViewResource(R.id.img_widgetweather4x1, R.drawable.widget_w_4);
					}else if(44<n&&n<55){
						views.setImageViewResource(R.id.img_widgetweather4x1, R.drawable.widget_w_5);
					}else if(54<n&&n<65){
						views.setImageViewResource(R.id.img_widgetweather4x1, R.drawable.widget_w_6);
					}else if(64<n&&n<75){
						views.setImageViewResource(R.id.img_widgetweather4x1, R.drawable.widget_w_7);
					}else if(74<n&&n<85){
						views.setImageViewResource(R.id.img_widgetweather4x1, R.drawable.widget_w_8);
					}else if(84<n&&n<95){
						views.setImageViewResource(R.id.img_widgetweather4x1, R.drawable.widget_w_9);
					}else{
						views.setImageViewResource(R.id.img_widgetweather4x1, R.drawable.widget_w_10);
					}
				}else if(color.equals("1")){
					if(n==0){
						views.setImageViewResource(R.id.img_widgetweather4x1, R.drawable.widget_0);
					}else if(n>0&&n<15){
						views.setImageViewResource(R.id.img_widgetweather4x1, R.drawable.widget_b_1);
					}else if(14<n&&n<25){
						views.setImageViewResource(R.id.img_widgetweather4x1, R.drawable.widget_b_2);
					}else if(24<n&&n<35){
						views.setImageViewResource(R.id.img_widgetweather4x1, R.drawable.widget_b_3);
					}else if(34<n&&n<45){
						views.setImageViewResource(R.id.img_widgetweather4x1, R.drawable.widget_b_4);
					}else if(44<n&&n<55){
						views.setImageViewResource(R.id.img_widgetweather4x1, R.drawable.widget_b_5);
					}else if(54<n&&n<65){
						views.setImageViewResource(R.id.img_widgetweather4x1, R.drawable.widget_b_6);
					}else if(64<n&&n<75){
						views.setImageViewResource(R.id.img_widgetweather4x1, R.drawable.widget_b_7);
					}else if(74<n&&n<85){
						views.setImageViewResource(R.id.img_widgetweather4x1, R.drawable.widget_b_8);
					}else if(84<n&&n<95){
						views.setImageViewResource(R.id.img_widgetweather4x1, R.drawable.widget_b_9);
					}else{
						views.setImageViewResource(R.id.img_widgetweather4x1, R.drawable.widget_b_10);
					}
				}
			}else{
				views.setImageViewResource(R.id.img_widgetweather4x1, R.drawable.widget_0);
				// Saves the default "00", color 0 with alpha 0, which maps to widget_0 on later
				// redraws as well.
				prefs.setStringValue("widget"+appWidgetIds[i], "00");
			}
			
			if (weather == null) {
				views.setViewVisibility(R.id.ll_weather4x1_content, View.GONE);
				views.setViewVisibility(R.id.tv_weather4x1_add, View.VISIBLE);
			} else {
				views.setViewVisibility(R.id.ll_weather4x1_content, View.VISIBLE);
				views.setViewVisibility(R.id.tv_weather4x1_add, View.GONE);
				if(weather.weathers.size()>0){
					int[] timeTvIds = new int[]{R.id.tv_weather4x1_one_time,R.id.tv_weather4x1_two_time,R.id.tv_weather4x1_three_time,R.id.tv_weather4x1_four_time,R.id.tv_weather4x1_five_time};
					int[] weatherIds = new int[]{R.id.tv_weather4x1_one_icon,R.id.tv_weather4x1_two_icon,R.id.tv_weather4x1_three_icon,R.id.tv_weather4x1_four_icon,R.id.tv_weather4x1_five_icon};
					int[] tempIds = new int[]{R.id.tv_weather4x1_one_temp,R.id.tv_weather4x1_two_temp,R.id.tv_weather4x1_three_temp,R.id.tv_weather4x1_four_temp,R.id.tv_weather4x1_five_temp};
					int[] moreweatherIds = new int[]{R.id.ll_weather4x1_one,R.id.ll_weather4x1_two,R.id.ll_weather4x1_three,R.id.ll_weather4x1_four,R.id.ll_weather4x1_five};
					int[] duIds = new int[]{R.id.tv_du_one,R.id.tv_du_two,R.id.tv_du_three,R.id.tv_du_four,R.id.tv_du_five};
					ArrayList<DailyWeather> dailyWeathers = new ArrayList<DailyWeather>();
					Calendar nowCalendar = Calendar.getInstance();
					int size = weather.weathers.size();
					// Holds the days from today onward; an index of -1 leaves it empty, so every
					// column shows weather_no.
					int todayIndex = weather.findTodayWeatherIndex();
					if (todayIndex != -1) {
						for (int k = todayIndex; k < size; k++) {
							dailyWeathers.add(weather.weathers.get(k));
						}
					}
					// Column 0 is titled with the city and columns 1-4 with tomorrow onward,
					// nowCalendar moving one day per column. The column count comes from the full
					// list size, capped at 5, not from the list starting today.
					for (int k = 0; k < size && k < 5; k++) {
						if (k == 0) {
							views.setTextViewText(timeTvIds[k], weather.city);
						} else {
							nowCalendar.add(Calendar.DATE, 1);
							views.setTextViewText(
									timeTvIds[k],
									UiUtils.formatBirthday(nowCalendar
											.get(Calendar.YEAR), nowCalendar
											.get(Calendar.MONTH) + 1,
											nowCalendar
													.get(Calendar.DATE), 1));
						}
					}
					DailyWeather dw = null;	
					// Day j of the today-onward list fills column j; for example a low of "12℃"
					// and a high of "20℃" become "12/20" once both units are stripped.
					for (int j = 0; j < size && j < 5; j++) {
						if(j==0){
							// Only the first column gets the city-switch broadcast, with request
							// code 0 and no flags, so all instances share this one PendingIntent.
							Intent clickIntent=new Intent(changeCityAction);   
							PendingIntent pendingIntent=PendingIntent.getBroadcast(context, 0, clickIntent, 0);   
							views.setOnClickPendingIntent(moreweatherIds[j],pendingIntent);
							if(dailyWeathers.size()>0){
								dw = dailyWeathers.get(j);
								views.setViewVisibility(duIds[j], View.VISIBLE);
								views.setTextViewText(tempIds[j], 
										dw.low.replace("°C", "").replace("℃", "")+"/"+
										dw.high.replace("°C", "").replace("℃", ""));
								// The helper returns an index into its weatherIcons table, chosen
								// from the icon code, the weather type and whether it is daytime.
								views.setImageViewResource(weatherIds[j], WeatherIconHelper.weatherIcons[WeatherIconHelper.getWeatherIconRes(dw.dayIcon,dw.dayType,UiUtils.isDaytime(dw))]);
							}else{
								views.setViewVisibility(duIds[j], View.GONE);
								views.setTextViewText(tempIds[j], "");
								views.setImageViewResource(weatherIds[j],
										R.drawable.weather_no);
							}
						}else{
							if(dailyWeathers.size()>j){
								dw = dailyWeathers.get(j);
								views.setViewVisibility(duIds[j], View.VISIBLE);
								views.setTextViewText(tempIds[j], 
										dw.low.replace("°C", "").replace("℃", "")+"/"+
										dw.high.replace("°C", "").replace("℃", ""));
								views.setImageViewResource(weatherIds[j], WeatherIconHelper.weatherIcons[WeatherIconHelper.getWeatherIconRes(dw.dayIcon,dw.dayType,UiUtils.isDaytime(dw))]);
							}else{
								views.setViewVisibility(duIds[j], View.GONE);
								views.setTextViewText(tempIds[j], "");
								views.setImageViewResource(weatherIds[j],
										R.drawable.weather_no);
							}
						}
					}
				}
			}
			
			// Tapping the background opens ECalendar with the same startActivityWhenFinish value 2
			// that handler message 6 uses.
			Intent appWidgetIntent = new Intent(context, ECalendar.class);
			appWidgetIntent.putExtra(ECalendar.fromClassNameKey, getClass().getName());
			appWidgetIntent.putExtra("startActivityWhenFinish", 2);
			// PendingIntent.getActivity matches intents by action among other fields, so the
			// unique action stops it handing back an older PendingIntent with request code 0 and
			// stale extras.
			appWidgetIntent.setAction("action_weather2_" + System.currentTimeMillis());
			appWidgetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			views.setOnClickPendingIntent(R.id.img_widgetweather4x1, PendingIntent.getActivity(context, 0, appWidgetIntent, 0));
			// Pushes this instance's views by id; the next pass starts from the same views object.
			appWidgetManager.updateAppWidget(appWidgetIds[i], views);
		}
	}
}
