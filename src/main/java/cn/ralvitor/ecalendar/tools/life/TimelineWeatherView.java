/*
 * Shows a weather summary card in a timeline: current temperature, today's range, city, an AQI
 * badge, limit numbers, a wind and humidity line, and short forecasts for the next two days. The
 * constructor inflates the layout into this LinearLayout with margins, caches the child views and
 * records today's, tomorrow's and the following day's dates once. showWeather takes only a date
 * and an index from its JSON argument, to build a position string for the ETADLayout.
 * refreshWeather reads every weather value from the WeatherBean held by ApplicationManager.
 * Tapping the card reports the click and opens WeatherMainActivity with that position.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.IndexBean;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.WeatherIconHelper;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.weather.WeatherMainActivity;

import java.util.Calendar;

import org.json.JSONObject;

public class TimelineWeatherView extends LinearLayout implements
		View.OnClickListener {

	private View rootView;
	private Activity activity;
	private ETADLayout adLayout;
	// 天气
	private LinearLayout layoutNoCity, layoutWeather, layoutLimit,
			layoutOtherDay;
	private RelativeLayout layoutTwoDay;
	private TextView tvNowTemp, tvHighLow, tvCity, tvAqi, tvWeather;
	private TextView tvLimitNum1, tvLimitAnd, tvLimitNum2;
	private ImageView imgWeatherOneDay, imgWeatherTwoDay, imgLineOneDay,
			imgLineTwoDay;
	private TextView tvOneDay, tvTwoDay, tvTempOneDay, tvTempTwoDay;
	private TextView tvAqiOneDay, tvAqiTwoDay, tvWeatherTypeOne,
			tvWeatherTypeTwo;
	// 风、湿度、体感
	private LinearLayout layoutWindHumidity;
	private TextView tvWind, tvHumidity, tvFeelsLike;
	private ImageView imgHumidityIcon;
	private String position;
	/**
	 * These level names come from a string array resource and are indexed by getAqiLevel,
	 * alongside aqiBackgrounds.
	 */
	private String[] envLevelNames;
	/**
	 * There is one background per AQI level, 0 to 5, and getAqiLevel gives the index.
	 */
	private int[] aqiBackgrounds;
	private ApplicationManager appManager = null;
	/**
	 * These dates use 1-based months. They are set in initViews at construction and used to find
	 * the matching entries in the weather list.
	 */
	private int todayYear, todayMonth, todayDay, tomorrowYear, tomorrowMonth,
			tomorrowDay, afterTomorrowYear, afterTomorrowMonth,
			afterTomorrowDay;

	public TimelineWeatherView(Activity activity) {
		super(activity);
		this.activity = activity;
		rootView = LayoutInflater.from(activity).inflate(R.layout.life_timeline_weather_old, null);
		addView(rootView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Margins of 6 dp on the left and right and 8 dp below go on the inflated root, replacing
		// the params passed to addView.
		LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.rightMargin = UiUtils.dipToPx(activity, 6);
		params.leftMargin = UiUtils.dipToPx(activity, 6);
		params.bottomMargin = UiUtils.dipToPx(activity, 8);
		rootView.setLayoutParams(params);
		initViews(rootView);
	}

	/**
	 * This returns the wrapper rather than the inflated child, so a caller that adds it also gets
	 * the margins.
	 */
	public View getRoot() {
		return this;
	}

	private void initViews(View view) {
		envLevelNames = activity.getResources().getStringArray(
				R.array.time_line_weather_enviroment_level);
		aqiBackgrounds = new int[] { R.drawable.aqi_bg_1,
				R.drawable.aqi_bg_2, R.drawable.aqi_bg_3,
		R.drawable.aqi_bg_4, R.drawable.aqi_bg_5, R.drawable.aqi_bg_6 };
		Calendar c = Calendar.getInstance();
		todayYear = c.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so 1 is added here; getWeekdayText subtracts it again.
		todayMonth = c.get(Calendar.MONTH) + 1;
		todayDay = c.get(Calendar.DATE);
		// Adding a day through Calendar rolls over month and year ends, so the last day of a year
		// gives a tomorrow in the next year.
		c.add(Calendar.DATE, 1);
		tomorrowYear = c.get(Calendar.YEAR);
		tomorrowMonth = c.get(Calendar.MONTH) + 1;
		tomorrowDay = c.get(Calendar.DATE);
		c.add(Calendar.DATE, 1);
		afterTomorrowYear = c.get(Calendar.YEAR);
		afterTomorrowMonth = c.get(Calendar.MONTH) + 1;
		afterTomorrowDay = c.get(Calendar.DATE);

		adLayout = (ETADLayout) view.findViewById(R.id.layout);
		layoutNoCity = (LinearLayout) view.findViewById(R.id.layout_no_city);
		layoutWeather = (LinearLayout) view.findViewById(R.id.layout_weather);
		layoutLimit = (LinearLayout) view.findViewById(R.id.ll_limit);
		layoutWindHumidity = (LinearLayout) view
				.findViewById(R.id.rl_wind_shidu_tigan);
		tvWind = (TextView) view.findViewById(R.id.tv_wind);
		tvHumidity = (TextView) view.findViewById(R.id.tv_shidu);
		tvFeelsLike = (TextView) view.findViewById(R.id.tv_tigan);
		imgHumidityIcon = (ImageView) view.findViewById(R.id.img_shidu_tigan);
		layoutOtherDay = (LinearLayout) view.findViewById(R.id.ll_other_day);
		layoutTwoDay = (RelativeLayout) view.findViewById(R.id.ll_two_day);
		imgWeatherOneDay = (ImageView) view
				.findViewById(R.id.img_weather_one_day);
		imgWeatherTwoDay = (ImageView) view
				.findViewById(R.id.img_weather_two_day);
		tvOneDay = (TextView) view.findViewById(R.id.tv_one_day);
		tvTwoDay = (TextView) view.findViewById(R.id.tv_two_day);
		tvTempOneDay = (TextView) view.findViewById(R.id.tv_wendu_one_day);
		tvTempTwoDay = (TextView) view.findViewById(R.id.tv_wendu_two_day);
		imgLineOneDay = (ImageView) view.findViewById(R.id.tv_line_one_day);
		imgLineTwoDay = (ImageView) view.findViewById(R.id.tv_line_two_day);
		tvAqiOneDay = (TextView) view.findViewById(R.id.tv_aqi_one_day);
		tvAqiTwoDay = (TextView) view.findViewById(R.id.tv_aqi_two_day);
		tvWeatherTypeOne = (TextView) view
				.findViewById(R.id.tv_weather_type_one);
		tvWeatherTypeTwo = (TextView) view
				.findViewById(R.id.tv_weather_type_two);
		tvNowTemp = (TextView) view.findViewById(R.id.tv_now_wendu);
		tvHighLow = (TextView) view.findViewById(R.id.tv_high_low);
		tvCity = (TextView) view.findViewById(R.id.tv_city);
		tvAqi = (TextView) view.findViewById(R.id.tv_aqi);
		tvWeather = (TextView) view.findViewById(R.id.tv_weather);
		tvLimitNum1 = (TextView) view.findViewById(R.id.tv_limit_num_1);
		tvLimitAnd = (TextView) view.findViewById(R.id.tv_limit_and);
		tvLimitNum2 = (TextView) view.findViewById(R.id.tv_limit_num_2);
		adLayout.setOnClickListener(this);
	}

	public void showWeather(JSONObject dateObject, int index) {
		try {
			JSONObject oWeather = dateObject;
			// A null object hides the card. Any exception here or in refreshWeather, such as a
			// non-numeric AQI or temperature, hides it too.
			if (oWeather != null) {
				rootView.setVisibility(View.VISIBLE);
				int year = oWeather.optInt("year");
				int month = oWeather.optInt("month");
				int day = oWeather.optInt("date");
				refreshWeather();
				// The position is "-1.", then the year, then the month and day through
				// UiUtils.formatTwoDigits, then a dot and the index. onClick sends it under "pos".
				StringBuffer posBuffer = new StringBuffer();
				posBuffer.append("-1.");
				posBuffer.append(year);
				posBuffer.append(UiUtils.formatTwoDigits(month));
				posBuffer.append(UiUtils.formatTwoDigits(day));
				posBuffer.append(".");
				posBuffer.append(index);
				position = posBuffer.toString();
				adLayout.setAdParams(-10001, 1, 0);
				adLayout.setCardInfo(-1, position);
			} else {
				rootView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			rootView.setVisibility(View.GONE);
		}
	}

	/** 刷新天气显示 */
	private void refreshWeather() {
		// The ApplicationManager instance is fetched on the first refresh and reused after that.
		if (appManager == null) {
			appManager = ApplicationManager.getInstance();
		}
		WeatherBean weather = appManager.getWeatherData();
		if (weather != null) {
			layoutWeather.setVisibility(View.VISIBLE);
			layoutNoCity.setVisibility(View.GONE);
			if (weather.xianhaos != null) {
				int todayIndex = weather.findTodayXianhaoIndex();
				// The limit row shows only when today's index falls inside the list; otherwise, or
				// when the list is null, it is hidden.
				if (todayIndex > -1 && todayIndex < weather.xianhaos.size()) {
					layoutLimit.setVisibility(View.VISIBLE);
					String iconStr = weather.xianhaos.get(todayIndex).icon;
					// A comma-separated icon such as "3,8" fills both numbers and shows the
					// joining text; a single value shows only the first number.
					if (iconStr.contains(",")) {
						String[] num = iconStr.split(",");
						if (num.length >= 2) {
							tvLimitNum1.setText(num[0]);
							tvLimitNum2.setText(num[1]);
							tvLimitNum2.setVisibility(View.VISIBLE);
							tvLimitAnd.setVisibility(View.VISIBLE);
						}
					} else {
						tvLimitNum1.setText(iconStr);
						tvLimitNum2.setVisibility(View.GONE);
						tvLimitAnd.setVisibility(View.GONE);
					}
				} else {
					layoutLimit.setVisibility(View.GONE);
				}
			} else {
				layoutLimit.setVisibility(View.GONE);
			}
			if (weather.environment != null && weather.environment.aqi != null) {
				tvAqi.setVisibility(View.VISIBLE);
				// The AQI number picks both the badge background and the level name; for example,
				// 120 gives level 2.
				int level = getAqiLevel(Integer.parseInt(weather.environment.aqi));
				tvAqi.setBackgroundResource(aqiBackgrounds[level]);
				tvAqi.setText(weather.environment.aqi + " "
						+ envLevelNames[level]);
			} else {
				tvAqi.setVisibility(View.GONE);
			}
			tvCity.setText(weather.city);
			int index = weather.findTodayWeatherIndex();
			// The wind and humidity row shows only when findTodayWeatherIndex returns less than 2.
			if (index < 2) {
				layoutWindHumidity.setVisibility(View.VISIBLE);
				tvWind.setText(weather.windDirection + weather.wind);
				if (!TextUtils.isEmpty(weather.humidity)) {
					tvHumidity.setText(activity
							.getString(R.string.str_shidu) + weather.humidity);
				}
				// The icon and the feels-like text are set only when a life index name contains
				// "紫外线", and the loop stops at the first match. With no match, tvFeelsLike keeps
				// its earlier text, as does tvHumidity when humidity is empty.
				imgHumidityIcon.setVisibility(GONE);
				if (weather.lifeIndices != null && weather.lifeIndices.size() > 0) {
					for (int i = 0; i < weather.lifeIndices.size(); i++) {
						IndexBean indexBean = weather.lifeIndices.get(i);
						if (indexBean.name.contains("紫外线")) {
							imgHumidityIcon.setVisibility(VISIBLE);
							tvFeelsLike.setText("紫外线" + indexBean.value);
							break;
						}
					}
				}
			} else {
				layoutWindHumidity.setVisibility(View.GONE);
			}
			if (weather.weathers != null) {
				int todayIndex = weather.findWeatherIndexByDate(todayYear,
						todayMonth, todayDay);
				// If there is no entry for today's date, the no-city layout replaces the weather
				// layout even though a WeatherBean exists.
				if (todayIndex > -1 && todayIndex < weather.weathers.size()) {
					DailyWeather todayWeather = weather.weathers.get(todayIndex);
					int nowTemp = Integer.parseInt(weather.temperature);
					int maxTemp = Integer.parseInt(todayWeather.high);
					// The current temperature is clamped into today's range: 30 with a high of 28
					// shows 28, and 10 with a low of 12 shows 12. The low is only checked when the
					// value does not exceed the high.
					if (nowTemp > maxTemp) {
						nowTemp = maxTemp;
					} else {
						int low = Integer.parseInt(todayWeather.low);
						if (nowTemp < low) {
							nowTemp = low;
						}
					}
					tvNowTemp.setText(nowTemp
							+ activity.getString(R.string.du));
					tvHighLow.setText(todayWeather.high
							+ activity.getString(R.string.du)
							+ "/"
							+ todayWeather.low
							+ activity.getString(R.string.du));
					boolean isDay = UiUtils.isDaytime(todayWeather);
					String weatherStr = "";
					// An observed type wins; otherwise UiUtils.isDaytime picks the day or the
					// night forecast type.
					if (!TextUtils.isEmpty(weather.observeType)) {
						weatherStr = weather.observeType;
					} else if (isDay) {
						weatherStr = todayWeather.dayType;
					} else {
						weatherStr = todayWeather.nightType;
					}
					tvWeather.setText(weatherStr);
					// 明天
					int tomorrowIndex = weather.findWeatherIndexByDate(
							tomorrowYear, tomorrowMonth, tomorrowDay);
					if (tomorrowIndex > -1
							&& tomorrowIndex < weather.weathers.size()) {
						layoutOtherDay.setVisibility(View.VISIBLE);
						DailyWeather tomorrowWeather = weather.weathers
								.get(tomorrowIndex);
						tvOneDay.setText(R.string.tomorrow);
						// An AQI for tomorrow that cannot be parsed only blanks its level text and
						// hides the divider; the rest of the forecast still shows.
						try {
							int tomorrowAqiLevel = getAqiLevel(Integer
									.parseInt(tomorrowWeather.aqi));
							tvAqiOneDay.setText(envLevelNames[tomorrowAqiLevel]);
							imgLineOneDay.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							tvAqiOneDay.setText("");
							imgLineOneDay.setVisibility(View.GONE);
						}
						tvTempOneDay.setText(tomorrowWeather.high
								+ activity.getString(R.string.du)
								+ "/"
								+ tomorrowWeather.low
								+ activity.getString(R.string.du));
						// The day icon code is mapped by getWeatherIconByCode to an index into
						// weatherIcons.
						imgWeatherOneDay.setImageResource(WeatherIconHelper.weatherIcons[WeatherIconHelper
								.getWeatherIconByCode(tomorrowWeather.dayIcon,
										true)]);
						tvWeatherTypeOne.setText(tomorrowWeather.dayType);
					} else {
						layoutOtherDay.setVisibility(View.GONE);
					}
					// 后天
					int afterTomorrowIndex = weather.findWeatherIndexByDate(
							afterTomorrowYear, afterTomorrowMonth,
							afterTomorrowDay);
					if (afterTomorrowIndex > -1
							&& afterTomorrowIndex < weather.weathers.size()) {
						layoutTwoDay.setVisibility(View.VISIBLE);
						DailyWeather afterTomorrowWeather = weather.weathers
								.get(afterTomorrowIndex);
						tvTwoDay.setText(getWeekdayText(afterTomorrowYear,
								afterTomorrowMonth, afterTomorrowDay));
						try {
							int afterTomorrowAqiLevel = getAqiLevel(Integer.parseInt(afterTomorrowWeather.aqi));
							tvAqiTwoDay.setText(envLevelNames[afterTomorrowAqiLevel]);
							imgLineTwoDay.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							tvAqiTwoDay.setText("");
							imgLineTwoDay.setVisibility(View.GONE);
						}
						tvTempTwoDay.setText(afterTomorrowWeather.high
								+ activity.getString(R.string.du)
								+ "/"
								+ afterTomorrowWeather.low
								+ activity.getString(R.string.du));
						imgWeatherTwoDay
								.setImageResource(WeatherIconHelper.weatherIcons[WeatherIconHelper
										.getWeatherIconByCode(
												afterTomorrowWeather.dayIcon,
												true)]);
						tvWeatherTypeTwo.setText(afterTomorrowWeather.dayType);
					} else {
						// INVISIBLE keeps the space of the following day's block, while tomorrow's
						// block is removed with GONE.
						layoutTwoDay.setVisibility(View.INVISIBLE);
					}
				} else {
					layoutNoCity.setVisibility(View.VISIBLE);
					layoutWeather.setVisibility(View.GONE);
				}
			}
		} else {
			layoutNoCity.setVisibility(View.VISIBLE);
			layoutWeather.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only adLayout is given this listener, so the id check matches its taps.
		if (v.getId() == R.id.layout) {
			adLayout.trackCardClick();
			Intent jumpIntent = new Intent(activity, WeatherMainActivity.class);
			jumpIntent.putExtra("isFromHome", true);
			jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			jumpIntent.putExtra("md", 1);
			jumpIntent.putExtra("c_id", -1);
			jumpIntent.putExtra("pos", position);
			activity.startActivity(jumpIntent);
		}
	}

	// 将AQI数值映射为等级名称和背景的下标
	private int getAqiLevel(int aqi) {
		// Each upper bound is inclusive: up to 50 gives 0, 51 to 100 gives 1, up to 150 gives 2,
		// up to 200 gives 3, up to 300 gives 4, and anything higher gives 5.
		int level = 0;
		if (aqi > 50) {
			if (aqi <= 100) {
				level = 1;
			} else if (aqi <= 150) {
				level = 2;
			} else if (aqi <= 200) {
				level = 3;
			} else if (aqi <= 300) {
				level = 4;
			} else {
				level = 5;
			}
		}
		return level;
	}

	private String getWeekdayText(int year, int month, int dayOfMon) {
		String weekStr = "";
		Calendar oCalendar = Calendar.getInstance();
		// A year of 0 returns an empty string without touching the calendar.
		if (year == 0) {
			return weekStr;
		} else {
			// The time is set to 10:00. DAY_OF_WEEK, 1 for Sunday through 7 for Saturday, then
			// picks weeks[index - 1] from the zhouX array.
			oCalendar.set(year, month - 1, dayOfMon, 10, 0);
			int index = oCalendar.get(Calendar.DAY_OF_WEEK);
			String[] weeks = ApplicationManager.appContext
					.getResources().getStringArray(R.array.zhouX);
			weekStr = weeks[index - 1];
		}
		return weekStr;
	}
}
