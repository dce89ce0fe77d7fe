/*
 * Turns the hourly forecasts of a WeatherBean into a horizontal row of cells showing time, icon,
 * temperature and an optional air-quality tag. bindWeather is the entry point: it rebuilds the
 * items list, using today's sunrise and sunset from the same bean to pick day or night icons. The
 * adapter is created once and holds the same items list, which later binds clear and refill before
 * notifying it. Empty or missing data hides the ll_content layout instead. Tapping a cell that has
 * a forecast URL opens it in WebViewActivity.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.CurrentWeather;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.WeatherIconHelper;
import cn.ralvitor.ecalendar.common.customviews.WeatherRecyclerView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 24小时天气view
 */
public class WeatherHourPanel {
	/**
	 * Forecast list of the most recent successful bind.
	 */
	private ArrayList<CurrentWeather> hourList;
	/**
	 * The adapter holds this same list object, so it is refilled in place rather than replaced.
	 */
	private ArrayList<HourWeatherItem> items = new ArrayList<>();

	private View view;
	private WeatherRecyclerView recyclerView;
	private HourAdapter adapter;
	private WeatherBean weather;
	private Context context;
	private ETADLayout adLayout;

	/**
	 * Labels indexed by air-quality level 0 to 5; reloaded from resources at the start of every
	 * bind.
	 */
	private String[] environmentLevels = new String[6];
	/**
	 * Recomputed on each successful bind and read by the adapter only when it creates a holder.
	 */
	private int itemWidth = 0;
	
	public WeatherHourPanel(Context context) {
		this.context = context;
		initViews();
	}

	public View getView() {
		return view;
	}

	private void initViews() {

		this.view = View.inflate(context, R.layout.view_weather_hour,null);
		recyclerView = view.findViewById(R.id.rv);
		recyclerView.setPeacockArgs("cn.ralvitor.ecalendar.tools.weather.WeatherHourView","hour");
		LinearLayoutManager layoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
		recyclerView.setLayoutManager(layoutManager);
		
		if (AppPaths.state >= 9) {
			recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		adLayout = view.findViewById(R.id.ll_content);
		adLayout.setAdParamsWithView(-1041, 13, 0,"view","");
	}

	public void bindWeather(WeatherBean weatherBean) {
		this.environmentLevels = context.getResources().getStringArray(R.array.time_line_weather_enviroment_level);
		// A null bean or a null or empty hourly list hides the panel; the bean is still stored
		// before returning.
		if (weatherBean == null || weatherBean.hourlyForecasts == null || weatherBean.hourlyForecasts.size() == 0) {
			this.onLoadFailed();
			this.weather = weatherBean;
			return;
		}
		// Re-shows the panel in case an earlier failed bind hid it.
		adLayout.setVisibility(View.VISIBLE);
		this.weather = weatherBean;
		hourList = weatherBean.hourlyForecasts;
		items.clear();
		itemWidth = this.calcItemWidth();
		
		int length = hourList.size();
		boolean hasEnv = false;
		for (int i = 0; i < length; i++) {
			CurrentWeather hour = hourList.get(i);
			HourWeatherItem item = new HourWeatherItem();

			//  第一个时间
			if (i == 0 && isCurrentHour(hour.time)) {
				item.time = context.getString(R.string.now);
			} else {
				item.time = formatHourLabel(hour.time);
			}
			
			boolean isDay = isWithinTimeRange(parseHour(hour.time));
			item.icon = WeatherIconHelper.fifteenDayWeatherIcons[WeatherIconHelper.getWeatherIconRes(hour.type, "", isDay)];
			// A weather value of "23" becomes "  23°", with two leading spaces.
			item.temperature = "  " + hour.weather + "°";
			
			if(hour.airQuality != null){
				item.environment = UiUtils.getAqiLevel(hour.airQuality.aqi);
			}else{
				// Level 6 marks an hour with no air data and lies outside the 0 to 5 label range,
				// so bind shows no tag for it.
				item.environment = 6;
			}
			
			// One hour with a real level is enough to make every cell keep room for the tag, so
			// the rows stay aligned.
			if(item.environment < 6){
				hasEnv = true;
			}
			
			item.url = hour.hourForecastUrl;
			
			items.add(item);
		}

		// The first bind attaches a new adapter; later binds reuse it and refresh with
		// notifyDataSetChanged after items was changed in place.
		if (adapter == null) {
			adapter = new HourAdapter(context);
			adapter.setItems(items);
			adapter.setKeepEnvSpace(hasEnv);
			recyclerView.setAdapter(adapter);
		} else {
			adapter.setItems(items);
			adapter.setKeepEnvSpace(hasEnv);
			adapter.notifyDataSetChanged();
		}
	}

	private int parseHour(String time) {
		// Reads the two characters before the last two; a time ending in "1430" gives 14.
		return Integer.parseInt(time.substring(time.length() - 4, time.length() - 2));
	}

	private String formatHourLabel(String time) {
		// The same substring keeps any leading zero, so "0930" is labelled "09时".
		return time.substring(time.length() - 4, time.length() - 2) + "时";
	}

	private boolean isWithinTimeRange(int hour) {
		boolean result = false;
		// Uses only the hour part of sunrise and sunset. With "06:12" and "18:40", hours 6 to 17
		// count as day. When no today entry is found the method returns false and the night icon
		// is chosen.
		DailyWeather today = this.getCurrentDayInfo(weather);
		if (today != null) {
			String sunrise = today.sunrise.split(":")[0];
			String sunset = today.sunset.split(":")[0];
			int sunrises = Integer.parseInt(sunrise);
			int sunset_s = Integer.parseInt(sunset);
			if (hour >= sunrises && hour < sunset_s) {
				return true;
			} else {
				return false;
			}
		} else {
			return result;
		}
	}

	private boolean isCurrentHour(String time) {
		int hour = parseHour(time);
		// Compared with the device clock's hour of day, not with any time from the forecast data.
		int hourCurrent = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		UiUtils.log("hourCurrent::"+hourCurrent);
		if (hourCurrent == hour) {
			return true;
		}
		return false;
	}

	private DailyWeather getCurrentDayInfo(WeatherBean data) {
		// A negative index or one past the end of weathers gives null.
		int todayIndex = data.findTodayWeatherIndex();

		if (todayIndex > -1 && todayIndex < data.weathers.size()) {
			return data.weathers.get(todayIndex);
		} else {
			return null;
		}
	}

	private void onLoadFailed() {
		UiUtils.log("获取24时天气失败");
		this.adLayout.setVisibility(View.GONE);
	}

	/**
	 * Reports exposure regardless of visibility, with the top margin set to the status bar height
	 * plus 44dp.
	 */
	public void adjustAdPosition() {
		int statusBarHeight = UiUtils.getStatusBarHeight(context);
		int globalMargin = UiUtils.dipToPx(context,44);
		int topMargin = statusBarHeight + globalMargin;
		ExposureUtils.reportExposure(adLayout,topMargin,AppPaths.screenHeight);
	}
	
	//适配屏幕宽度
	private int calcItemWidth() {
		// Screen width minus 5dp on each side, divided by six cells. For example, a 1080px screen
		// at density 3 gives (1080 - 30) / 6 = 175px.
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenWidth -= (UiUtils.dipToPx(context,5)*2);
		return screenWidth/6;
	}
	
	/**
	 * Shows the panel's items list. setItems must be called before the adapter is attached,
	 * because getItemCount reads the list directly.
	 */
	class HourAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private Context context;
		private ArrayList<HourWeatherItem> items;
		private boolean keepEnvSpace = false;
		
		public HourAdapter(Context context){
			this.context = context;
		}
		
		public void setItems(ArrayList<HourWeatherItem> items){
			this.items = items;
		}
		
		public void setKeepEnvSpace(boolean keepEnvSpace){
			this.keepEnvSpace = keepEnvSpace;
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg,int vt){
			View view = LayoutInflater.from(this.context).inflate(R.layout.weather_element,null);
			// The minimum width is set only at creation, so recycled holders keep the width in
			// effect when they were made.
			view.setMinimumWidth(itemWidth);
			return new HourViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
			HourWeatherItem item = this.items.get(i);
			HourViewHolder hvh = (HourViewHolder) vh;
			hvh.bind(item.time, item.icon, item.temperature, item.environment, item.url);
		}
		
		@Override
		public int getItemCount(){
			return this.items.size();
		}
		
		private class HourViewHolder extends RecyclerView.ViewHolder{
			public TextView topText;
			public ImageView iconView;
			public TextView bottomText;
			public TextView envText;
			/**
			 * URL of the bound item; empty means a tap does nothing except log.
			 */
			private String link = "";
	
			public HourViewHolder(View view){
				super(view);
				topText = view.findViewById(R.id.tv_top);
				iconView = view.findViewById(R.id.iv);
				bottomText = view.findViewById(R.id.tv_btm);
				envText = view.findViewById(R.id.tv_environment);
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Logs the click with the same -1041, 13, 0 values given to the panel's ad
						// layout, then opens the link.
						if(!TextUtils.isEmpty(link)){
							PeacockEventLogger.logEvent("click",-1041,13,0,"","");
							Intent intent = new Intent(context,WebViewActivity.class);
							intent.putExtra("webUrl", link);
							intent.putExtra("webTitle", "");
							// NEW_TASK lets the activity start even when the context is not an
							// Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
							MLog.d("webView:show weather hour webView");

					}
				});
			}
			
			public void bind(String top, int icon, String bottom, int environment, String url){
				topText.setText(top);
				iconView.setImageResource(icon);
				bottomText.setText(bottom);
				this.link = url;
				
				// Levels 0 to 5 show a coloured tag. Otherwise the tag is INVISIBLE when any item
				// has a level, keeping its space, or GONE when none do.
				if(environment < 6){
					envText.setVisibility(View.VISIBLE);
					envText.setText(environmentLevels[environment]);
					this.applyEnvironmentStyle(environment);
				}
				else{
					if(keepEnvSpace){
						envText.setVisibility(View.INVISIBLE);
					}else{
						envText.setVisibility(View.GONE);
					}
				}
			}
			
			private void applyEnvironmentStyle(int env){
				// Each level from 0 to 5 uses its own colour resource for both colour arguments;
				// any other value hides the tag but keeps its space.
				switch(env){
					case 0:
						envText.setVisibility(View.VISIBLE);
						UiUtils.applyStrokeStyle(envText, 2, context.getResources().getColor(R.color.environment_good), context.getResources().getColor(R.color.environment_good));
						break;
					case 1:
						envText.setVisibility(View.VISIBLE);
						UiUtils.applyStrokeStyle(envText, 2, context.getResources().getColor(R.color.environment_moderate), context.getResources().getColor(R.color.environment_moderate));
						break;
					case 2:
						envText.setVisibility(View.VISIBLE);
						UiUtils.applyStrokeStyle(envText, 2, context.getResources().getColor(R.color.environment_lightly), context.getResources().getColor(R.color.environment_lightly));
						break;
					case 3:
						envText.setVisibility(View.VISIBLE);
						UiUtils.applyStrokeStyle(envText, 2, context.getResources().getColor(R.color.environment_moderately), context.getResources().getColor(R.color.environment_moderately));
						break;
					case 4:
						envText.setVisibility(View.VISIBLE);
						UiUtils.applyStrokeStyle(envText, 2, context.getResources().getColor(R.color.environment_heavily), context.getResources().getColor(R.color.environment_heavily));
						break;
					case 5:
						envText.setVisibility(View.VISIBLE);
						UiUtils.applyStrokeStyle(envText, 2, context.getResources().getColor(R.color.environment_severely), context.getResources().getColor(R.color.environment_severely));
						break;
					default:
						envText.setVisibility(View.INVISIBLE);
						break;
				}
			}
		}
	}
}
