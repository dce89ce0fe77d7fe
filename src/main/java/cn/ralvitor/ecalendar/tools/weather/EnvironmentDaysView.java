/*
 * Shows a horizontal strip of up to seven daily air-quality entries. Each entry has a weekday or
 * today/yesterday/tomorrow label, an MM/dd date, a coloured AQI level badge and a holiday marker.
 * updateDays picks a window of the incoming DailyWeather list starting one day before today, trims
 * trailing days with no aqi value, and hands the same ArrayList to DaysAdapter, which recomputes
 * today's index inside that window. Dates arrive as yyyyMMdd strings and are split by integer
 * arithmetic in getWeekName, formatDate and parseDate. Tapping a day opens its forecastAirUrl in
 * WebViewActivity, and updateLayout reports the content layout's exposure.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.WeatherRecyclerView;
import cn.ralvitor.ecalendar.manager.HolidayManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EnvironmentDaysView {
	
	private View rootView;
	private Context context;
	private DaysAdapter adapter;
	private WeatherRecyclerView daysList;
	/**
	 * Replaced in initViews by the resource array of level names; DayViewHolder.bind indexes it by
	 * AQI level.
	 */
	private String[] levels = new String[6];
	/**
	 * The one list shared with DaysAdapter: updateDays clears and refills it in place, so the
	 * adapter sees the new contents once notified.
	 */
	private ArrayList<DailyWeather> days = new ArrayList<>();
	private ETADLayout contentLayout;
	
	public EnvironmentDaysView(Context context) {
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.view_environment_days, null);
		initViews(rootView);
	}

	/**
	 * Loads levels here, before any row can be bound and read it.
	 */
	private void initViews(View rootView) {
		daysList = (WeatherRecyclerView) rootView.findViewById(R.id.lv_days_environment);
		contentLayout = (ETADLayout) rootView.findViewById(R.id.ll_content);
		contentLayout.setAdParamsWithView(-1012, 13, 0, "view", "");
		LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        daysList.setLayoutManager(layoutManager);
        if(AppPaths.state >= 9) {
        	daysList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
		levels = context.getResources().getStringArray(R.array.time_line_weather_enviroment_level);
	}

	/**
	 * A null or empty list hides the whole section.
	 */
	public void updateDays(ArrayList<DailyWeather> his) {
		if(his == null) {
			contentLayout.setVisibility(View.GONE);
		} else if(his.size() > 0) {
			contentLayout.setVisibility(View.VISIBLE);
			// Without today in the list, the window is the first seven entries; with today at
			// index t it is up to seven entries from t-1, clamped to 0. For example, 15 entries
			// with today at 5 give indices 4 to 10, and 5 entries with today at 3 give indices 2
			// to 4.
			int todayIndex  = findTodayIndex(his);
			if(todayIndex == -1) {
				days.clear();
				try {
					if(his.size() >= 7) {
						days.addAll(his.subList(0, 7));
					} else {
						days.addAll(his);
					}                                         
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else {
				days.clear();
				todayIndex--;
				if(todayIndex < 0) {
					todayIndex = 0;
				}
				try {
					if(his.size() - todayIndex >= 7) {
						days.addAll(his.subList(todayIndex,  todayIndex + 7));
					} else  {
						days.addAll(his.subList(todayIndex, his.size()));
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			// Drop trailing days without air quality data
			boolean show = false;
			// If no entry has an aqi value, the loop empties days and show stays false, so the
			// section is hidden below.
			for(int i=days.size()-1;i>=0;i--) {
					if(!TextUtils.isEmpty(days.get(i).aqi)) {
						show = true;
						break;
					}
					days.remove(i);
				
			}
			// The adapter is created and attached only once; later calls refresh its today index
			// and notify.
			if(adapter == null) {
				adapter = new DaysAdapter(context);
				adapter.updateData(days);
		        daysList.setAdapter(adapter);
			} else {
				adapter.updateData(days);
		        adapter.notifyDataSetChanged();
			}
			if(show) {
				contentLayout.setVisibility(View.VISIBLE);			
			} else {
				contentLayout.setVisibility(View.GONE);			
			}
		} else {
			contentLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads levels and the date helpers of the enclosing view, so it is a non-static inner class.
	 */
	public class DaysAdapter extends RecyclerView.Adapter{

		private ArrayList<DailyWeather> days;
		/**
		 * Index of today within the trimmed window, or -1; bindDay labels neighbouring positions
		 * relative to it.
		 */
		private int todayIndex = -1;
		private Context context;
		
		public DaysAdapter(Context context) {
			this.context = context;
		}

	
		
		/**
		 * Stores the list by reference and must run before the adapter is attached, since
		 * getItemCount reads it.
		 */
		private void updateData(ArrayList<DailyWeather> days) {
			this.days = days;
			todayIndex = findTodayIndex(days);
		}

		/**
		 * 天气展示的适配器的ViewHolder
		 */
		class DayViewHolder extends RecyclerView.ViewHolder{
			
			private TextView weekText;
			private TextView dateText;
			private TextView levelText;
			private TextView holidayText;
			/**
			 * Stays empty until bind; an empty url makes a click only log.
			 */
			private String url = "";

			public DayViewHolder(View itemView) {
				super(itemView);
				weekText = (TextView) itemView.findViewById(R.id.tv_week);
				dateText = (TextView) itemView.findViewById(R.id.tv_date);
				levelText = (TextView) itemView.findViewById(R.id.tv_level);
				holidayText = (TextView) itemView.findViewById(R.id.tv_banjia);
				itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						if(!TextUtils.isEmpty(url)) {
							PeacockEventLogger.logEvent("click", -1021, 13, 0, "", "");
							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("webUrl", url);
							intent.putExtra("webTitle", "");
							// The new-task flag lets startActivity run from a Context that is not
							// an Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
						MLog.d("webView:show env days webView");
					}
				});
			}
			
			/**
			 * Level names exist for 0 to 5 only; for any other level the old text is kept but
			 * setLevelColor makes it invisible.
			 */
			public void bind(String week, String date, int level, String url) {
				weekText.setText(week);
				dateText.setText(date);
				if(level < 6) {
					levelText.setText(levels[level]);
				}
				this.url = url;
				setLevelColor(level);
			}
			
			/**
			 * 0 shows fang_jia in environment_lightly, 1 shows jia_ban in environment_moderate,
			 * and -1 or any other value hides the marker.
			 */
			public void setHolidayType(int type) {
				switch(type) {
				case -1:
					holidayText.setVisibility(View.GONE);
					break;
				case 0:
					holidayText.setVisibility(View.VISIBLE);
					holidayText.setTextColor(context.getResources().getColor(R.color.environment_lightly));
					holidayText.setText(context.getString(R.string.fang_jia));
					break;
				case 1:
					holidayText.setVisibility(View.VISIBLE);
					holidayText.setText(context.getString(R.string.jia_ban));
					holidayText.setTextColor(context.getResources().getColor(R.color.environment_moderate));
					break;
				default:
					holidayText.setVisibility(View.GONE);
					break;
				}
			}
			
			/**
			 * Unlike the city list, an unknown level uses INVISIBLE, so the badge keeps its space
			 * in the cell.
			 */
			private void setLevelColor(int level) {
				switch(level) {
				case 0: 
					levelText.setVisibility(View.VISIBLE);
					UiUtils.setRoundBackground(levelText, 2, context.getResources().getColor(R.color.environment_good), 
							context.getResources().getColor(R.color.environment_good));
					break;
				case 1:
					levelText.setVisibility(View.VISIBLE);
					UiUtils.setRoundBackground(levelText, 2, context.getResources().getColor(R.color.environment_moderate), 
							context.getResources().getColor(R.color.environment_moderate));
					break;
				case 2:
					levelText.setVisibility(View.VISIBLE);
					UiUtils.setRoundBackground(levelText, 2, context.getResources().getColor(R.color.environment_lightly), 
							context.getResources().getColor(R.color.environment_lightly));
					break;
				case 3:
					levelText.setVisibility(View.VISIBLE);
					UiUtils.setRoundBackground(levelText, 2, context.getResources().getColor(R.color.environment_moderately), 
							context.getResources().getColor(R.color.environment_moderately));
					break;
				case 4:
					levelText.setVisibility(View.VISIBLE);
					UiUtils.setRoundBackground(levelText, 2, context.getResources().getColor(R.color.environment_heavily), 
							context.getResources().getColor(R.color.environment_heavily));
					break;
				case 5:
					levelText.setVisibility(View.VISIBLE);
					UiUtils.setRoundBackground(levelText, 2, context.getResources().getColor(R.color.environment_severely), 
							context.getResources().getColor(R.color.environment_severely));
					break;
				default:
					levelText.setVisibility(View.INVISIBLE);
					break;
				}
			}
		}
		@Override
		public int getItemCount() {
			return days.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createDayHolder(parent, viewType);
		}
		
		public DayViewHolder createDayHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(context).inflate(R.layout.adapter_environment_days, null);
			// Each cell is at least a fifth of the screen wide, so no more than five fit across at
			// once.
			view.setMinimumWidth(getItemWidth());  
			return new DayViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindDay((DayViewHolder) holder, position);
		}
		
		/**
		 * An unreadable date shows "--" and gets no relative label; otherwise the weekday becomes
		 * 今天 at todayIndex, 昨天 one before it and 明天 one after, with bounds checks on the
		 * neighbours.
		 */
		public void bindDay(DayViewHolder holder, int position) {
			DailyWeather day = days.get(position);
			String week = getWeekName(day.date); 
			if(TextUtils.isEmpty(week)) {
				week = "--";
			}
			else if(position == todayIndex) {
				week = "今天";
			} else if(position == todayIndex - 1 && todayIndex - 1 >= 0) {
				week = "昨天";
			} else if(position == todayIndex + 1 && todayIndex + 1 < days.size()) {
				week = "明天";
			}
			String date = formatDate(day.date);
			if(TextUtils.isEmpty(date)) {
				date = "--";
			}
			int level = UiUtils.getAqiLevel(day.aqi);
			holder.bind(week, date, level, day.forecastAirUrl);
			// parseDate yields zeros for an empty or unparseable date, and those zeros go to
			// HolidayManager.countHolidays as they are.
			int[] ymd = parseDate(day.date);
			String fes = CalendarPreferences.getInstance(context).getWhereFes();
			int type = HolidayManager.countHolidays(context, ymd[0], ymd[1], ymd[2], fes);
			holder.setHolidayType(type);
		}
	}
	
	/**
	 * Splits the yyyyMMdd integer arithmetically, e.g. 12345678 gives year 1234, month 56, day 78,
	 * joined as "1234-56-78" for SimpleDateFormat. Sunday to Friday have their own cases and the
	 * default covers Saturday. The return in finally discards any exception, a parse failure
	 * included, and yields the string as it stood, which is empty if no label was set.
	 */
	private String getWeekName(String strTime) {
		String date = "";
		if(TextUtils.isEmpty(strTime)) {
			return date;
		}
		try {
			int time = Integer.parseInt(strTime);
			int year = time / 10000;
			time -= year * 10000;
			int month = time / 100;
			int day = time - month * 100;
			strTime = year + "-" + month + "-" + day;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			java.util.Date tempDate = sdf.parse(strTime);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(tempDate);
			switch (calendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				date = "周日";
				break;
			case Calendar.MONDAY:
				date = "周一";
				break;
			case Calendar.TUESDAY:
				date = "周二";
				break;
			case Calendar.WEDNESDAY:
				date = "周三";
				break;
			case Calendar.THURSDAY:
				date = "周四";
				break;
			case Calendar.FRIDAY:
				date = "周五";
				break;
			default:
				date = "周六";
				break;
			}
		} catch (NumberFormatException e) {
			date = "";
		} finally {
			return date;
		}
	}
	
	/**
	 * Returns month and day as two two-digit fields joined by a slash; a non-numeric string
	 * returns empty, which bindDay shows as "--".
	 */
	private String formatDate(String date) {
		if(TextUtils.isEmpty(date)) {
			return "";
		}
		try {
			int time = Integer.parseInt(date);
			Calendar calendar = Calendar.getInstance();
			int year = time / 10000;
			time -= year * 10000;
			int month = time / 100;
			int day = time - month * 100;
			String mString = UiUtils.formatTwoDigits(month);
			String dString = UiUtils.formatTwoDigits(day);
			date = mString + "/" + dString;
		} catch (NumberFormatException e) {
			return "";
		}
		return date;
	}
		
	/**
	 * Builds today's date as yyyyMMdd from the device calendar, adding one to the month because
	 * Calendar months start at 0. It returns the first entry whose date, passed through
	 * UiUtils.extractDigits, matches, or -1 for a null or empty list or no match.
	 */
	private int findTodayIndex(ArrayList<DailyWeather> days) {
		int todayIndex = -1;
		if(days != null && days.size() > 0) {
			Calendar today = Calendar.getInstance();
			String strTime = today.get(Calendar.YEAR) + UiUtils.formatTwoDigits(today.get(Calendar.MONTH) + 1) 
						+ UiUtils.formatTwoDigits(today.get(Calendar.DAY_OF_MONTH));
			int size = days.size();
			for(int i=0;i<size;i++) {
				if(UiUtils.extractDigits(days.get(i).date).equals(strTime)) {
					todayIndex = i;
					break;
				}
			}
		}
		return todayIndex;
	}
	
	// Splits a yyyyMMdd number into year, month and day
	private int[] parseDate(String strTime) {
		// Stays {0,0,0} when the string is empty or parsing fails.
		int[] ymd = new int[3];
		try {
			if(!TextUtils.isEmpty(strTime)) {
				int time = Integer.parseInt(strTime);
				int year = time / 10000;
				ymd[0] = year;
				time -= year * 10000;
				int month = time / 100;
				ymd[1] = month;
				int day = time - month * 100;
				ymd[2] = day;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ymd;
	}

	private int getItemWidth() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels / 5;
	}
	public View getRootView() {
		return rootView;
	}
	
	/**
	 * The bottom offset is 44 dp plus UiUtils.getDimensionForBottom, passed with
	 * AppPaths.screenHeight to ExposureUtils.reportExposure for contentLayout.
	 */
	public void updateLayout() {
		int dimensionForBottom = UiUtils.getDimensionForBottom(context);
		int statusBarHeight = UiUtils.dipToPx(context, 44);
		int bottom = statusBarHeight + dimensionForBottom;
		ExposureUtils.reportExposure(contentLayout,bottom,AppPaths.screenHeight);
	}
}
