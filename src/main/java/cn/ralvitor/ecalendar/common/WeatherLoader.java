/*
 * Loads weather on a background thread, stores it in ApplicationManager, and passes today's entry
 * to a callback on the handler's thread. The first constructor reads the city from
 * CalendarSettings. Depending on type, it reuses in-memory data, then cached data, and fetches
 * fresh data only when both are missing or older than the refresh interval. The second constructor
 * always fetches for the given id and name. A fresh fetch broadcasts an update intent 300 ms
 * later; the callback fires only from loadWeather, when data exists.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.WeatherBean;

/**
 * 天气信息加载器，提供回调。
 */
public class WeatherLoader {
	private Context context;
	protected ApplicationManager appManager = null;
	private CalendarSettings prefs;
	private WeatherCallback callback = null;
	private WeatherBean weatherData;
	
	/**
	 * No handler case matches this value, so a failed load produces no callback.
	 */
	private final int MSG_FAILED = 1;
	private final int MSG_SHOW = 2;
	private final int MSG_UPDATED = 3;
	
	public interface WeatherCallback {
		void onWeatherLoaded(DailyWeather weather);
	}
	
	public WeatherLoader(Context ctx, ApplicationManager amgr, WeatherCallback cb, int type) {
		super();
		context = ctx;
		appManager = amgr;
		callback = cb;
		initAndLoad(type);
	}
	
	/**
	 * 选择城市时使用
	 */
	public WeatherLoader(Context ctx, ApplicationManager amgr, WeatherCallback cb, String id, String name) {
		super();
		context = ctx;
		appManager = amgr;
		callback = cb;
		prefs = CalendarSettings.getInstance(ctx);
		loadWeatherFromCity(id, name);
	}

	/**
	 * prefs must be set before loadWeather, because its worker reads prefs at once.
	 */
	private void initAndLoad(int type) {
		prefs = CalendarSettings.getInstance(context);
		loadWeather(type);
	}

	// 加载天气信息
	public synchronized void loadWeather(final int type) {
		new Thread() {
			@Override
			public void run() {
				String id = prefs.getSecondTag();
				String name = prefs.getFirstTag();
				// An empty id means no city is saved, so the load ends with MSG_FAILED.
				if (TextUtils.isEmpty(id)) {
					weatherData = null;
				} else {
					try {
						boolean refresh = true;
						// Type 0 tries memory first. For example, with a 3,600,000 ms interval and
						// data 1,000,000 ms old, refresh stays false, and both the cache and the
						// network are skipped.
						if (type == 0) {
							weatherData = appManager.getWeatherData();
							if (weatherData != null) {
								long interval = System.currentTimeMillis() - weatherData.updateTime;
								if(interval < prefs.getRefreshInterval())
									refresh = false;
							}
						}
						
						if (refresh) {
							weatherData = cn.ralvitor.ecalendar.weather.WeatherLoader
									.loadCachedWeather(context, id);
							if (weatherData != null) {
								long interval = System.currentTimeMillis() - weatherData.updateTime;
								if(interval < prefs.getRefreshInterval())
									refresh = false;
							}
							// The cache result is stored even when it is null or stale; the flag
							// is true only for type 1.
							appManager.setWeatherData(weatherData, type==1);
						}
						
						// The network is used only when neither memory nor cache had fresh data.
						if (refresh) {
							weatherData = cn.ralvitor.ecalendar.weather.WeatherLoader
									.refreshWeather(context, name, id);
							appManager.setWeatherData(weatherData, type==1);
							handler.sendEmptyMessage(MSG_UPDATED);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure falls back to the cache, whatever its age.
						try {
							weatherData = cn.ralvitor.ecalendar.weather.WeatherLoader
									.loadCachedWeather(context, id);
							appManager.setWeatherData(weatherData, type==1);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
				// MSG_SHOW is sent even when the data came from memory or cache.
				if (weatherData == null)
					handler.sendEmptyMessage(MSG_FAILED);
				else
					handler.sendEmptyMessage(MSG_SHOW);
			}
		}.start();
	}
	
	/**
	 * Sends no MSG_SHOW, so the callback is never invoked. On an exception, weatherData keeps its
	 * earlier value.
	 */
	public synchronized void loadWeatherFromCity(final String id, final String name) {
		new Thread() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(id)) {
					weatherData = null;
				} else {
					try {
						weatherData = cn.ralvitor.ecalendar.weather.WeatherLoader
								.refreshWeather(context, name, id);
						appManager.setWeatherData(weatherData, true);
						handler.sendEmptyMessage(MSG_UPDATED);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATED:
				// Sends the broadcast 300 ms later through the application context.
				postDelayed(new Runnable(){
					public void run(){
						Intent intent = new Intent(
								"cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE");
						ApplicationManager.appContext.sendBroadcast(intent);
					}
				}, 300);
				break;
			
			case MSG_SHOW:
				notifyCallback();
				break;

			default:
				break;
			}
		}
	};
	
	private void notifyCallback() {
		if (callback == null || weatherData == null)
			return;
		// −1 means no entry matches today, so the first entry is used. An index beyond the list
		// (say 7 with 7 entries) skips the callback.
		int index = weatherData.findTodayWeatherIndex();
		if (index == -1)
			index = 0;
		if (weatherData.weathers != null && index < weatherData.weathers.size()) {
			DailyWeather weather = weatherData.weathers.get(index);
			callback.onWeatherLoaded(weather);
		}
	}
}
