/*
 * Runs weather refreshes for one city or a list of cities one at a time on a single-worker
 * executor and reports start, success, error and finish through LoadCallback on the thread that
 * queued the work. Each task calls fetchImageResult, which returns null when cancelled, offline or
 * when WeatherLoader throws; a null result or status 1 is reported as an error. getInstance resets
 * the cancelled flag, so setCancelled(true) lasts only until the next getInstance call.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.os.Handler;

import cn.ralvitor.ecalendar.bean.City;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.weather.WeatherLoader;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageBatchLoader {
	public ThreadPoolExecutor executor;
	private static ImageBatchLoader instance;
	/**
	 * Read at the start of each loadImages task and inside fetchImageResult; it does not stop a
	 * refresh already running.
	 */
	private boolean cancelled = false;
	private BlockingQueue<Runnable> taskQueue;
	private Context context;
	private CalendarSettings settings;
	
	private ImageBatchLoader(Context context){
		this.context=context;
		settings = CalendarSettings.getInstance(context);
		taskQueue=new LinkedBlockingQueue<Runnable>();
		if(executor==null)
		{
			// One core and one maximum thread over an unbounded queue means tasks run strictly in
			// the order they were submitted, never in parallel.
			executor=new ThreadPoolExecutor(1,1,60L, TimeUnit.SECONDS,taskQueue);
		}
	}
	
	public static ImageBatchLoader getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the long-lived singleton does not hold the
			// caller's Activity.
			instance = new ImageBatchLoader(context.getApplicationContext());
		}
		instance.cancelled=false;
		return instance;
	}
	
	public interface LoadCallback{
		public void onLoadStart(final String id, final int index);
		public void onLoadSuccess(final String id, final int index, final WeatherBean result);
		public void onLoadError(final String id, final int index);
		public void onLoadFinished(final String id, final int index);
	}
	
	/**
	 * The url argument is passed to the weather loader as the city name. onLoadFinished follows
	 * every outcome with the same index, and all callbacks run on the calling thread, which needs
	 * a Looper for the new Handler.
	 */
	public synchronized void loadImage(final String id,final String url,final int index, final LoadCallback callback){
		final Handler handler = new Handler();
		if(executor==null)
		{
			executor=new ThreadPoolExecutor(1,1,60L, TimeUnit.SECONDS,taskQueue);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onLoadStart(id, index);
					}
				});
				
				final WeatherBean result = fetchImageResult(context, url, id);
				if(result==null){
					UiUtils.log("获取出现异常");
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onLoadError(id, index);
							callback.onLoadFinished(id, index);
						}
					});
					return;
				}
				if(result.status==1){
					UiUtils.log("服务器返回错误");
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onLoadError(id, index);
							callback.onLoadFinished(id, index);
						}
					});
					return;
				}
				// An empty, "null" or "NULL" city name from the server is replaced by the url
				// argument.
				if(result.city.equals("")||result.city.equals("null")||result.city.equals("NULL")){
					result.city=url;
				}
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onLoadSuccess(id, index, result);
						callback.onLoadFinished(id, index);
					}
				});
			}
		});
	}
	
	/**
	 * Queues one task per city. The batch-level onLoadFinished, with index -1, is posted by the
	 * task at the last index after its success or error, or by the first task that starts after
	 * cancellation; an empty list posts nothing.
	 */
	public void loadImages(final ArrayList<City> cities, final LoadCallback callback){
		final Handler handler = new Handler();
		final int count=cities.size();
		if(executor==null)
		{
			executor=new ThreadPoolExecutor(1,1,60L, TimeUnit.SECONDS,taskQueue);
		}
		for (int i = 0; i < count; i++) {
			final int index=i;
			executor.execute(new Runnable() {
				@Override
				public void run() {
					if(cancelled){
						// Clearing the queue drops the tasks not yet started, so the remaining
						// cities get no callbacks.
						executor.getQueue().clear();
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.onLoadFinished(cities.get(index).cityId, -1);
							}
						});
						return;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onLoadStart(cities.get(index).cityId, index);
						}
					});
					
					final WeatherBean result = fetchImageResult(context, cities.get(index).name, cities.get(index).cityId);
					if(result==null){
						UiUtils.log("获取出现异常");
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.onLoadError(cities.get(index).cityId, index);
								// Index -1 marks the end of the whole batch rather than one city.
								if(index==count-1){
									callback.onLoadFinished(cities.get(index).cityId, -1);
								}
							}
						});
						return;
					}
					if(result.status==1){
						UiUtils.log("服务器返回错误");
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.onLoadError(cities.get(index).cityId, index);
								if(index==count-1){
									callback.onLoadFinished(cities.get(index).cityId, -1);
								}
							}
						});
						return;
					}
					
					if(result.city.equals("")||result.city.equals("null")||result.city.equals("NULL")){
						result.city=cities.get(index).name;
					}
					
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onLoadSuccess(cities.get(index).cityId, index, result);
							if(index==count-1){
								callback.onLoadFinished(cities.get(index).cityId, -1);
							}
						}
					});
				}
			});
		}
	}
	
	/**
	 * Returns null without a network call when cancelled or when there is no connection, and also
	 * when the refresh throws.
	 */
	private WeatherBean fetchImageResult(Context context, String cityName,String cityId) {
		WeatherBean weatherBean = null;
		if (cancelled) {
			return weatherBean;
		}
		if (HttpRequestManager.isNetworkConnected(context)) {
			try {
				weatherBean = WeatherLoader.refreshWeather(context, cityName, cityId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return weatherBean;
	}
	
	/**
	 * Affects only tasks that have not yet checked the flag; a refresh already inside
	 * WeatherLoader runs to its end.
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
}
