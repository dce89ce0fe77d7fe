/*
 * Builds and fills the daily weather forecast strip: a horizontal row of day columns with labels,
 * day and night icons, air quality, holiday marks and wind, plus a temperature line drawn under
 * them. It also shows a center banner ad and a link to a longer forecast. The constructor inflates
 * the layout and wires click handlers once. Each bindWeather call then picks a window of days,
 * reuses or inflates one column per day, and passes the parsed temperatures to the temperature
 * view. The days list it fills is what the column click handler reads to open a detail dialog. The
 * ad's hidden state is kept per city and ad id in a history store.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.TemperaturePoint;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.WeatherIconHelper;
import cn.ralvitor.ecalendar.common.customviews.CustomHorizontalScrollView;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.HolidayManager;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.psea.sdk.ADEventBean;
import cn.psea.sdk.PeacockManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WeatherTemperatureView {

	private Context context;
	private View rootView;
	private LayoutInflater inflater;
	private CustomHorizontalScrollView scrollView;
	private RelativeLayout clickLayout;
	private LinearLayout trendContainer;
	private TemperatureView4Detail temperatureView;
	private TextView dateText, weekText;
	private TextView highTempText, lowTempText;
	private ImageView weatherIcon;
	private ImageView nightWeatherIcon;
	private TextView airQualityText;
	private TextView holidayText;
	private TextView windLevelText;
	private TextView windDirectionText;

	/**
	 * Width of one day column in pixels; six columns fill the screen width less 10dp.
	 */
	private int itemWidth;
	/**
	 * Screen width left over when six or fewer columns are shown; passed to the scroll view.
	 */
	private int remainingWidth;
	private LinearLayout.LayoutParams itemLayoutParams;
	private WeatherBean weatherInfo;

	private LinearLayout rootLayout;
	private ETADLayout centerAdLayout;
	private ETNetworkImageView centerAdImage;
	private ImageView closeAdButton;
	private ETADLayout jumpLayout;
	private AdDex24Bean adItem;
	/**
	 * The window of days actually shown, in column order; column tags index into it, so it must
	 * match the columns built by the last bind.
	 */
	ArrayList<DailyWeather> days = new ArrayList<>();
	/**
	 * Long-range forecast URL from the last bind; empty hides the jump link and disables its
	 * click.
	 */
	private String webUrl = "";

	/**
	 * AQI level labels, filled from resources on each non-empty bind and indexed 0 to 5 by
	 * setAirQuality.
	 */
	private String[] levelNames = new String[6];

	/**
	 * Java runs field initializers before the constructor body, so itemClickListener is already
	 * set when initViews wires it up.
	 */
	public WeatherTemperatureView(Context context) {
		this.context = context;
		initViews();
	}

	public void initViews() {

		// For example, on a 1080 px screen where 10dp is 30 px, each column is (1080 - 30) / 6 =
		// 175 px.
		itemWidth = (AppPaths.screenWidth - UiUtils.dipToPx(context, 10.0f)) / 6;

		itemLayoutParams = new LinearLayout.LayoutParams(itemWidth,
				LinearLayout.LayoutParams.FILL_PARENT);

		inflater = LayoutInflater.from(context);
		rootView = LayoutInflater.from(context).inflate(
				R.layout.weather_temperature, null);
		scrollView = (CustomHorizontalScrollView) rootView
				.findViewById(R.id.horizontalScrollView);
		clickLayout = (RelativeLayout) rootView.findViewById(R.id.layout);
		trendContainer = (LinearLayout) rootView
				.findViewById(R.id.linearLayout1);
		temperatureView = (TemperatureView4Detail) rootView
				.findViewById(R.id.temperatureView1);

		clickLayout.setOnClickListener(itemClickListener);


		rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_root);
		centerAdLayout = (ETADLayout) rootView.findViewById(R.id.et_center_ad);
		// Opens the ad target only when an ad with an action URL is bound; clicks do nothing
		// otherwise.
		centerAdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adItem != null && !TextUtils.isEmpty(adItem.actionUrl)) {
					// When handleUrl returns false the URL is opened in the in-app web page
					// instead, with the ad id and anchor flag passed along.
					if (!UiUtils.handleUrl(context, adItem.actionUrl))
					{
						Intent intent = new Intent(context, WebViewActivity.class);
						intent.putExtra("webUrl", adItem.actionUrl);
						intent.putExtra("webTitle", adItem.title);
						intent.putExtra("md", 13);
						intent.putExtra("ad_item_id", adItem.id);
						intent.putExtra("is_anchor", adItem.isAnchor);
						context.startActivity(intent);
					}

					// The click is reported whether handleUrl took the URL or the web page was
					// opened, using module 13 and position M.1, the same as loadCenterAd sets.
					ADEventBean eventBean = new ADEventBean("click", System.currentTimeMillis(), adItem.id, 13, adItem.isAnchor);
					eventBean.pos = "M.1";
					eventBean.tongji_type = 1;
					eventBean.tongji_url = "";
					PeacockManager.getInstance(context.getApplicationContext(), AppPaths.EXIT_PAGE_DIR).addAdEventUGC(ApplicationManager.appContext, eventBean);
				}
			}
		});

		//动态设置一下广告高度
		LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) centerAdLayout.getLayoutParams();
		centerAdImage = (ETNetworkImageView) rootView.findViewById(R.id.iv_center_ad);
		RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) centerAdImage.getLayoutParams();
		// The banner height scales with screen width; at a density where 40dp is 120 px, a 1080 px
		// screen gives (1080 - 120) / 7 = 137 px, and the container gets that plus 20dp.
		int adHeight = (AppPaths.screenWidth - UiUtils.dipToPx(context, 40f)) / 7;
		imageLayoutParams.height = adHeight;

		//广告容器的高度为广告高度再加20DP
		linearLayoutParams.height = adHeight + UiUtils.dipToPx(context, 20f);

		closeAdButton = (ImageView) rootView.findViewById(R.id.iv_close_ad);
		closeAdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				centerAdLayout.setVisibility(View.GONE);
				if (adItem != null) {
					// The close time is stored under the city title plus ad id, the same key
					// bindCenterAd looks up to keep the ad hidden for 12 hours.
					HistoryCacheManager.getInstance(context).saveCloseAd(weatherInfo.getTitle() + adItem.id, "WeatherAd", System.currentTimeMillis());
				}
			}
		});

		jumpLayout = (ETADLayout) rootView.findViewById(R.id.rl_jump);
		// The jump link uses id -1031 and module 13, matching the click event logged below and the
		// exposure report in adjustLayoutHeights.
		jumpLayout.setAdParamsWithView(-1031, 13, 0, "view", "");
		jumpLayout.setVisibility(View.GONE);
		jumpLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(webUrl)) {
					PeacockEventLogger.logEvent("click", -1031, 13, 0, "", "");
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("webUrl", webUrl);
					intent.putExtra("webTitle", "");
					// FLAG_ACTIVITY_NEW_TASK lets the activity start when the context is not an
					// Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				MLog.d("webView:show 30 days webView");
			}
		});
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Rows are reused between calls, so every field set on a row here is set in every branch, or a
	 * value from an earlier bind would stay on screen.
	 */
	public void bindWeather(WeatherBean weatherBean, AdDex24Bean adItem) {


		// With no forecast, the rows are blanked and the ad is still bound; bindCenterAd hides it
		// while no weather has ever been bound.
		if (weatherBean == null || weatherBean.weathers == null
				|| weatherBean.weathers.size() == 0) {
			days.clear();
			clearItems();
			bindCenterAd(adItem);
			return;
		}


		levelNames = context.getResources().getStringArray(R.array.time_line_weather_enviroment_level);


		weatherInfo = weatherBean;
		// Reset before each bind so the jump link hides when the new data has no forecast URL.
		webUrl = "";
		if(weatherInfo.weatherUrls != null) {
			webUrl = weatherInfo.weatherUrls.forecast90Url;
		}

		if(!TextUtils.isEmpty(webUrl)) {
			jumpLayout.setVisibility(View.VISIBLE);
		} else {
			jumpLayout.setVisibility(View.GONE);
		}

		//绑定数据

		ArrayList<TemperaturePoint> items = new ArrayList<TemperaturePoint>();

		// Today's position in the full list decides where the shown window starts.
		int todayIndex = findTodayIndex(weatherBean.weathers);
		int yesterdayIndex;
		days.clear();
		//todayIndex为-1代表没找到今天的天气
		if (todayIndex == -1) {
			days.addAll(weatherBean.weathers);
			yesterdayIndex = -1;
		} else {

			// The window starts one day before today so yesterday is shown; when today is first,
			// it starts at 0.
			int startIndex = todayIndex - 1;
			if (startIndex < 0) {
				startIndex = 0;
			}
			try {
				days.addAll(weatherBean.weathers.subList(startIndex, weatherBean.weathers.size()));
				// When fewer than six days remain, the last six days are shown instead, or all
				// when there are six or fewer. For example, with 15 days and today at index 12,
				// indexes 11 to 14 give only 4, so indexes 9 to 14 are used.
				if (days.size() < 6) {
					days.clear();
					if (weatherBean.weathers.size() > 6) {
						days.addAll(weatherBean.weathers.subList(weatherBean.weathers.size() - 6, weatherBean.weathers.size()));
					} else {
						days.addAll(weatherBean.weathers);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Today is looked up again inside the window; in the example above it moves to index 3
			// and yesterday to 2. When today is first in the window, yesterday becomes -1 and no
			// column is labeled yesterday.
			todayIndex = findTodayIndex(days);
			yesterdayIndex = todayIndex - 1;
		}

		// If any shown day has an AQI, days without one keep an invisible placeholder so the
		// columns stay aligned.
		boolean hasAirQualityInfo = false;
		for (DailyWeather day : days) {
			if (!TextUtils.isEmpty(day.aqi)) {

				hasAirQualityInfo = true;
				break;
			}
		}

		int weatherCount = days.size();

		// With six or fewer columns the row does not fill the screen; with 4 columns of 175 px on
		// 1080 px and 30 px padding, 1080 - 700 - 30 = 350 px remain.
		if (weatherCount <= 6) {
			remainingWidth = AppPaths.screenWidth - itemWidth * weatherCount - UiUtils.dipToPx(context, 10.0f);
			scrollView.setDelaWidth(remainingWidth);
		} else {
			scrollView.setDelaWidth(0);
		}

		scrollView.setPathAndComponents("cn.ralvitor.ecalendar.tools.weather.WeatherTrendView", "day");

		for (int i = 0; i < weatherCount; i++) {
			View view;

			// Existing children are reused by index, and a new row is inflated and appended only
			// when there are more days than children.
			if (i < trendContainer.getChildCount()) {
				view = trendContainer.getChildAt(i);
				if (view == null) {
					view = inflater.inflate(
							R.layout.weather_trend_view_item_up, null);
				}
			} else {
				view = inflater.inflate(
						R.layout.weather_trend_view_item_up, null);
				trendContainer.addView(view, itemLayoutParams);
			}

			// The tag is the index into days that itemClickListener passes to showDetailDialog.
			view.setTag(i);
			view.setOnClickListener(itemClickListener);

			weekText = (TextView) view.findViewById(R.id.text_1);
			dateText = (TextView) view.findViewById(R.id.text_2);
			highTempText = (TextView) view.findViewById(R.id.text_3);
			weatherIcon = (ImageView) view.findViewById(R.id.imageView);
			airQualityText = (TextView) view.findViewById(R.id.tv_text);
			holidayText = (TextView) view.findViewById(R.id.tv_banjia);
			lowTempText = (TextView) view.findViewById(R.id.text_4);
			nightWeatherIcon = (ImageView) view.findViewById(R.id.imageView_2);
			windDirectionText = (TextView) view.findViewById(R.id.tv_fengxiang);
			windLevelText = (TextView) view.findViewById(R.id.tv_fengli);

			DailyWeather day = days.get(i);

			// Yesterday's column is drawn at 80% white and the others in full white; both branches
			// are needed because a reused row may have been yesterday before.
			if (i == yesterdayIndex) {
				weekText.setTextColor(context.getResources().getColor(
						R.color.white_80));
				dateText.setTextColor(context.getResources().getColor(
						R.color.white_80));
				highTempText.setTextColor(context.getResources().getColor(
						R.color.white_80));
				lowTempText.setTextColor(context.getResources().getColor(
						R.color.white_80));
				windDirectionText.setTextColor(context.getResources().getColor(
						R.color.white_80));
				windLevelText.setTextColor(context.getResources().getColor(
						R.color.white_80));
			} else {
				weekText.setTextColor(context.getResources().getColor(
						R.color.white));
				dateText.setTextColor(context.getResources().getColor(
						R.color.white));
				highTempText.setTextColor(context.getResources().getColor(
						R.color.white));
				lowTempText.setTextColor(context.getResources().getColor(
						R.color.white));
				windDirectionText.setTextColor(context.getResources().getColor(
						R.color.white));
				windLevelText.setTextColor(context.getResources().getColor(
						R.color.white));
			}

			if (i == yesterdayIndex) {
				weekText.setText(context.getResources().getString(
						R.string.yesterday));
			} else if (i == todayIndex) {
				weekText.setText(context.getResources().getString(
						R.string.today));
			} else {
				weekText.setText(getWeekdayName(day.date));
			}

			dateText.setText(formatMonthDay(days.get(i).date));

			int[] ymd = splitDate(day.date);
			String themeColor = CalendarPreferences.getInstance(context)
					.getWhereFes();
			int result = HolidayManager.countHolidays(context, ymd[0], ymd[1], ymd[2], themeColor);
			// -1：无，0：放假，1：加班
			switch (result) {
				case -1:
					holidayText.setVisibility(View.GONE);
					break;
				// Each case sets visibility as well as text, since a reused row may have been
				// hidden by an earlier bind.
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

			int iconRes = WeatherIconHelper.fifteenDayWeatherIcons[WeatherIconHelper
					.getWeatherIconRes(day.dayIcon, day.dayType, true)];
			weatherIcon.setImageResource(iconRes);

			String condition = day.dayType;

			// Condition text longer than five characters keeps its first four plus an ellipsis, so
			// a six-character text shows as five; five or fewer are left as they are.
			if (condition.length() > 5) {
				condition = condition.substring(0, 4) + "…";
			}

			highTempText.setText(condition);

			condition = day.nightType;
			if (condition.length() > 5) {
				condition = condition.substring(0, 4) + "…";
			}
			lowTempText.setText(condition);
			iconRes = WeatherIconHelper.fifteenDayWeatherIcons[WeatherIconHelper
					.getWeatherIconRes(day.nightIcon, day.nightType, false)];
			nightWeatherIcon.setImageResource(iconRes);

			if (!TextUtils.isEmpty(day.aqi)) {
				airQualityText.setVisibility(View.VISIBLE);
				setAirQuality(airQualityText, day.aqi);
			} else {
				// A missing AQI is INVISIBLE when other days have one, keeping the row height, and
				// GONE when none do.
				if (hasAirQualityInfo) {
					airQualityText.setVisibility(View.INVISIBLE);
				} else {
					airQualityText.setVisibility(View.GONE);
				}
			}

			if (!TextUtils.isEmpty(day.dayWindFl)) {
				windLevelText.setText(day.dayWindFl);
			} else {
				windLevelText.setText("--");
			}
			if (!TextUtils.isEmpty(day.dayWindFx)) {
				// This one wind-direction value is shown with a different label; any other value
				// is shown as given.
				if (day.dayWindFx.equals("无持续风向")) {
					windDirectionText.setText("风向不定");
				} else {
					windDirectionText.setText(day.dayWindFx);
				}
			} else {
				windDirectionText.setText("--");
			}

			TemperaturePoint temperaturePoint = new TemperaturePoint();

			String highTemp = UiUtils.extractDigits(day.high);

			// Digits are taken from the temperature text and parsed; when parsing fails the point
			// stores 1000.
			try {
				temperaturePoint.highTemp = Integer.valueOf(highTemp);
			} catch (Exception e) {
				temperaturePoint.highTemp = 1000;
			}

			String lowTemp = UiUtils.extractDigits(day.low);

			try {
				temperaturePoint.lowTemp = Integer.valueOf(lowTemp);
			} catch (Exception e) {
				temperaturePoint.lowTemp = 1000;
			}

			items.add(temperaturePoint);
		}


		// Children beyond the new day count are removed from the end. Here weatherCount is at
		// least 1, so index 0 is never among them.
		int childCount = trendContainer.getChildCount();
		if (childCount > weatherCount) {
			for (int i = childCount - 1; i >= weatherCount; i--) {
				if (i < trendContainer.getChildCount()) {
					if (i > 0) {
						trendContainer.removeViewAt(i);
					}
				}
			}
		}

		// The temperature line sits lower, 123dp instead of 96dp, when the AQI row takes space
		// above it.
		if (hasAirQualityInfo) {
			((RelativeLayout.LayoutParams)temperatureView.getLayoutParams()).setMargins(0, UiUtils.dipToPx(context, 123), 0, 0);
		} else {
			((RelativeLayout.LayoutParams)temperatureView.getLayoutParams()).setMargins(0, UiUtils.dipToPx(context, 96), 0, 0);
		}
		// The line view gets the points, today's column index, a total width of one column per
		// point, and a fixed 160dp height.
		temperatureView.setData(items, todayIndex, items.size()
				* itemWidth, UiUtils.dipToPx(context, 160.0f));

		this.adItem = adItem;
		bindCenterAd(adItem);
	}

	/**
	 * Shared by the outer layout and every day column; only views whose tag is an Integer open the
	 * dialog.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {


			if (v != null && v.getTag() != null) {
				int pos = (Integer) v.getTag();
				showDetailDialog(pos);
			}
		}
	};

	/**
	 * The column rows are kept and blanked rather than removed, so a later bind can reuse them.
	 */
	public void clearItems() {

		ArrayList<TemperaturePoint> items = new ArrayList<TemperaturePoint>();
		// An empty point list with today at -1 clears the temperature line.
		temperatureView.setData(items, -1, items.size() * itemWidth, UiUtils.dipToPx(context, 160.0f));

		for (int i = 0; i < trendContainer.getChildCount(); i++) {
			View convertView = trendContainer.getChildAt(i);

			dateText = (TextView) convertView.findViewById(R.id.text_1);
			weekText = (TextView) convertView.findViewById(R.id.text_2);
			highTempText = (TextView) convertView.findViewById(R.id.text_3);
			weatherIcon = (ImageView) convertView.findViewById(R.id.imageView);
			holidayText = (TextView) convertView.findViewById(R.id.tv_banjia);
			airQualityText = (TextView) convertView.findViewById(R.id.tv_text);
			lowTempText = (TextView) convertView.findViewById(R.id.text_4);
			nightWeatherIcon = (ImageView) convertView.findViewById(R.id.imageView_2);

			dateText.setText("");
			highTempText.setText("");
			weekText.setText("");
			weatherIcon.setImageResource(R.drawable.weather_no);
			holidayText.setVisibility(View.GONE);
			lowTempText.setText("");
			nightWeatherIcon.setImageResource(R.drawable.weather_no);
			// Passing 1000 falls past every AQI band, so the label ends up INVISIBLE.
			setAirQuality(airQualityText, "1000");
		}


	}


	/**
	 * 将 yyyyMMdd 格式的日期（例如 20160101）转换为 月/日
	 */
	private String formatMonthDay(String call) {

		if (TextUtils.isEmpty(call)) {
			return "";
		}

		String result = "";

		try {
			int intString = Integer.parseInt(call);
			Calendar c = Calendar.getInstance();
			// 20160101 gives monthDay 101, month 1 and day 1, each passed through formatTwoDigits
			// and joined by a slash; text that is not a number gives an empty string.
			int monthDay = intString - (intString / 10000) * 10000;
			int month = monthDay / 100;

			result = UiUtils.formatTwoDigits(month) + "/" + UiUtils.formatTwoDigits(monthDay - month * 100);
		} catch (NumberFormatException e) {
		}

		return result;
	}

	/**
	 * Returns the Chinese weekday label for a yyyyMMdd date, or an empty string when the date
	 * can't be parsed.
	 */
	private String getWeekdayName(String call) {
		String result = "";
		try {
			Date d = null;
			int intString = Integer.parseInt(call);
			int year = intString / 10000;
			int monthDay = intString - (intString / 10000) * 10000;
			int month = monthDay / 100;
			int daoOfMonth = monthDay - month * 100;

			// The parts are joined without padding, for example 2016-1-1, and parsed with the
			// yyyy-MM-dd pattern.
			String dtString = new StringBuilder().append(year).append("-")
					.append(month).append("-").append(daoOfMonth).toString();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			d = sdf.parse(dtString);
			Calendar cal = Calendar.getInstance();

			cal.setTime(d);
			switch (cal.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.MONDAY:
					result = "周一";
					break;
				case Calendar.TUESDAY:
					result = "周二";
					break;
				case Calendar.WEDNESDAY:
					result = "周三";
					break;
				case Calendar.THURSDAY:
					result = "周四";
					break;
				case Calendar.FRIDAY:
					result = "周五";
					break;
				case Calendar.SATURDAY:
					result = "周六";
					break;
				case Calendar.SUNDAY:
					result = "周日";
					break;
				default:
					result = "周六";
			}
		} catch (Exception e) {
		} catch (Throwable e) {
		}
		return result;
	}

	/**
	 * Splits a yyyyMMdd date into year, month and day; empty or non-numeric input gives {0, 0, 0}.
	 * For example 20160101 gives {2016, 1, 1}.
	 */
	private int[] splitDate(String call) {
		int[] result = new int[3];
		try {
			if (!TextUtils.isEmpty(call)) {
				int intString = Integer.parseInt(call);
				result[0] = intString / 10000;


				int monthDay = intString - result[0] * 10000;
				result[1] = monthDay / 100;
				result[2] = monthDay - result[1] * 100;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Positions past the current days list are skipped, so a stale tag opens nothing.
	 */
	private void showDetailDialog(int pos) {
		if (pos < days.size()) {

			WeatherDayDialog dialog = new WeatherDayDialog(context);

			DailyWeather day = days.get(pos);

			dialog.bindData(day, day.sunrise, day.sunset,
					days.get(pos).forecastUrl);
			dialog.show();

		}
	}

	/**
	 * Returns the index of the first day whose date digits equal today's yyyyMMdd, or -1 when none
	 * matches.
	 */
	private int findTodayIndex(ArrayList<DailyWeather> days) {
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1; month and day are each run through
		// formatTwoDigits.
		String nowStr = c.get(Calendar.YEAR)
				+ UiUtils.formatTwoDigits(c.get(Calendar.MONTH) + 1)
				+ UiUtils.formatTwoDigits(c.get(Calendar.DATE));
		int size = days.size();
		for (int i = 0; i < size; i++) {
			DailyWeather day = days.get(i);
			if (UiUtils.extractDigits(day.date).equals(nowStr)) {

				return i;
			}
		}

		return -1;
	}

	/**
	 * Sets the level label and a round background in the band's color. The bands are up to 50, 51
	 * to 100, 101 to 150, 151 to 200, 201 to 300 and 301 to 500; a value of 50 or less, negatives
	 * included, falls in the first band.
	 */
	private void setAirQuality(TextView tv, String aqi) {
		int aqiValue = Integer.valueOf(aqi);
		if (aqiValue <= 50) {
			tv.setText(levelNames[0]);
			UiUtils.setRoundBackground(tv, 2, context.getResources().getColor(
					R.color.environment_good),
					context.getResources().getColor(
							R.color.environment_good));
		} else if (aqiValue > 50 && aqiValue <= 100) {
			tv.setText(levelNames[1]);
			UiUtils.setRoundBackground(tv, 2, context.getResources().getColor(
					R.color.environment_moderate),
					context.getResources().getColor(
							R.color.environment_moderate));

		} else if (aqiValue > 100 && aqiValue <= 150) {
			tv.setText(levelNames[2]);
			UiUtils.setRoundBackground(tv, 2, context.getResources().getColor(
					R.color.environment_lightly),
					context.getResources().getColor(
							R.color.environment_lightly));


		} else if (aqiValue > 150 && aqiValue <= 200) {
			tv.setText(levelNames[3]);
			UiUtils.setRoundBackground(tv, 2, context.getResources().getColor(
					R.color.environment_moderately),
					context.getResources().getColor(
							R.color.environment_moderately));
		} else if (aqiValue > 200 && aqiValue <= 300) {
			tv.setText(levelNames[4]);
			UiUtils.setRoundBackground(tv, 2, context.getResources().getColor(
					R.color.environment_heavily),
					context.getResources().getColor(
							R.color.environment_heavily));

		} else if (aqiValue > 300 && aqiValue <= 500) {
			tv.setText(levelNames[5]);
			UiUtils.setRoundBackground(tv, 2, context.getResources().getColor(
					R.color.environment_severely),
					context.getResources().getColor(
							R.color.environment_severely));


		} else {
			// Values above 500 reuse the first label and color but hide the view.
			tv.setText(levelNames[0]);
			UiUtils.setRoundBackground(tv, 2, context.getResources().getColor(
					R.color.environment_good),
					context.getResources().getColor(
							R.color.environment_good));
			tv.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * A previously closed ad stays hidden for 12 hours after its saved close time. After that, the
	 * record is deleted and the ad loads again. Column 3 of the cursor holds that time. The ad
	 * stays hidden while no weather data has ever been bound, since the key needs the city.
	 */
	private void bindCenterAd(AdDex24Bean adItem) {
		this.adItem = adItem;
		if (adItem == null || weatherInfo == null) {
			centerAdLayout.setVisibility(View.GONE);
		} else {
			// 判断关闭的时间
			Cursor lastTime = HistoryCacheManager.getInstance(context).queryCloseAd(weatherInfo.getTitle() + adItem.id, "WeatherAd");
			// A null cursor is treated as no close record, so the ad loads.
			if (lastTime == null) {
				loadCenterAd(adItem);
			} else {

				// An empty cursor also means no close record. A record older than 12 hours,
				// 43,200,000 ms, is deleted after the ad loads.
				if (lastTime.moveToNext()) {
					long time = lastTime.getLong(3);
					if (System.currentTimeMillis() > (time + 1000 * 60 * 60 * 12)) {
						loadCenterAd(adItem);
						HistoryCacheManager.getInstance(context).deleteCloseAd(weatherInfo.getTitle() + adItem.id, "WeatherAd");
					} else {
						centerAdLayout.setVisibility(View.GONE);
					}
				} else {
					loadCenterAd(adItem);
				}
				// The cursor is closed on both branches once the close record has been read.
				lastTime.close();
			}
		}
	}

	/**
	 * Sets the ad tracking ids, then loads the banner; the container becomes visible only after
	 * the image loads, and a failed load hides it.
	 */
	private void loadCenterAd(AdDex24Bean adItem) {
		centerAdLayout.setAdParams(adItem.id, 13, adItem.isAnchor);
		centerAdLayout.setAdPosition("", "M.1", "");
		centerAdImage.loadImage(adItem.banner, R.drawable.blank, new ETNetImageView.OnImageLoadListener() {
			@Override
			public void onLoadSuccess(ETNetImageView imageView) {
				centerAdLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadFailed(ETNetImageView imageView, String url) {
				centerAdLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Reports exposure of the ad and the jump link within the area below the status bar and a 44dp
	 * title bar, down to screen height. Each is reported only when that item is bound.
	 */
	public void adjustLayoutHeights() {
		int infoBarHeight = UiUtils.getStatusBarHeight(context) + UiUtils.dipToPx(context, 44);

		//广告漏斗上报
		if (adItem != null) {
			ExposureUtils.reportExposure(centerAdLayout, infoBarHeight, AppPaths.screenHeight);
		}

		if (!TextUtils.isEmpty(webUrl)) {
			ExposureUtils.reportExposure(jumpLayout, infoBarHeight, AppPaths.screenHeight);
		}
	}

}
