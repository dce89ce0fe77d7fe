/*
 * Shows a weather card for the current city, built from the `WeatherBean` held by
 * `ApplicationManager`. The constructor inflates the layout under this `LinearLayout` with
 * margins, and `bindViews` caches the views and fixes the dates of today, tomorrow and the day
 * after. `setData` shows or hides the card, calls `refreshWeather` to render, and builds the
 * position string used for ad tracking and the weather screen. `refreshWeather` skips work when
 * the bean's JSON matches `lastWeatherKey`. Closing the alarm records its publish time in
 * `HistoryCacheManager`, which later renders consult to keep that alarm hidden.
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
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.WeatherIconHelper;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.weather.WeatherAlarmActivity;
import cn.ralvitor.ecalendar.tools.weather.WeatherMainActivity;
import cn.ralvitor.eloader.image.ETImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class WeatherTimelineView extends LinearLayout implements View.OnClickListener {

    private View rootView;
    private Activity activity;
    private ApplicationManager appManager = null;
    private WeatherBean weather;

    private ETADLayout adLayout;
    private LinearLayout noCityLayout;
    private RelativeLayout weatherLayout;
    private TextView limitText;//限号
    private TextView aqiView;//空气质量
    private TextView cityView;//城市
    private LinearLayout otherDayLayout;
    private LinearLayout twoDayLayout;
    private TextView nowTempView;
    private TextView highLowView;
    private TextView weatherView;
    private ImageView todayIconView;
    private ImageView oneDayIcon;
    private ImageView twoDayIcon;
    private TextView oneDayLabel;
    private TextView twoDayLabel;
    private TextView oneDayTemp;
    private TextView twoDayTemp;
    private ImageView oneDayLine;
    private ImageView twoDayLine;
    private TextView oneDayAqi;
    private TextView twoDayAqi;
    private TextView oneDayType;
    private TextView twoDayType;

    /**
     * Level names indexed by `getAqiLevel`, 0 to 5, so the string array needs at least six
     * entries.
     */
    private String[] aqiLevels;
    /**
     * Background drawables in the same 0–5 order as `aqiLevels`.
     */
    private int[] aqiBackgrounds;
    /**
     * These three dates, and the two that follow, are computed once in `bindViews` and looked up
     * in the forecast by `refreshWeather`.
     */
    private int todayYear;
    private int todayMonth;
    private int todayDay;
    private TextView windView;
    private int tomorrowYear;
    private int tomorrowMonth;
    private int tomorrowDay;
    private int dayAfterYear;
    private int dayAfterMonth;
    private int dayAfterDay;

    private LinearLayout alarmLayout;
    private ImageView alarmCloseView;
    private TextView alarmText;
    /**
     * The JSON of the last rendered bean. It is reset to empty when `setData` fails, so the next
     * call renders again.
     */
    private String lastWeatherKey = "";
    /**
     * Built in `setData` and passed both to the ad layout's card info and to the weather screen
     * intent.
     */
    private String posParam;
    private TextView humidityView;

    private ETNetworkImageView weatherBgImage;

    public WeatherTimelineView(Activity activity) {
        super(activity);
        this.activity = activity;
        rootView = LayoutInflater.from(activity).inflate(R.layout.life_timeline_weather, null);
        addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Side margins of 6 dp and a bottom margin of 8 dp, converted to pixels for this density.
        params.rightMargin = UiUtils.dipToPx(activity, 6.0F);
        params.leftMargin = UiUtils.dipToPx(activity, 6.0F);
        params.bottomMargin = UiUtils.dipToPx(activity, 8.0F);
        rootView.setLayoutParams(params);
        bindViews(rootView);
    }

    /**
     * Returns the wrapper itself, not the inflated child, so callers add the whole card with its
     * margins.
     */
    public View getRoot() {
        return this;
    }

    private void bindViews(View rootView) {
        aqiLevels = activity.getResources().getStringArray(R.array.time_line_weather_enviroment_level);
        aqiBackgrounds = new int[]{
                R.drawable.aqi_bg_1,
                R.drawable.aqi_bg_2,
                R.drawable.aqi_bg_3,
                R.drawable.aqi_bg_4,
                R.drawable.aqi_bg_5,
                R.drawable.aqi_bg_6
        };

        // `Calendar.add` rolls over month and year ends, so the last day of a year correctly
        // yields day 1 of month 1 of the next year. `MONTH` is zero-based, hence the +1.
        Calendar calendar = Calendar.getInstance();
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH) + 1;
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DATE, 1);
        tomorrowYear = calendar.get(Calendar.YEAR);
        tomorrowMonth = calendar.get(Calendar.MONTH) + 1;
        tomorrowDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DATE, 1);
        dayAfterYear = calendar.get(Calendar.YEAR);
        dayAfterMonth = calendar.get(Calendar.MONTH) + 1;
        dayAfterDay = calendar.get(Calendar.DAY_OF_MONTH);

        adLayout = (ETADLayout) rootView.findViewById(R.id.layout);
        noCityLayout = (LinearLayout) rootView.findViewById(R.id.layout_no_city);
        weatherLayout = (RelativeLayout) rootView.findViewById(R.id.layout_weather);
        limitText = (TextView) rootView.findViewById(R.id.text_limit);
        windView = (TextView) rootView.findViewById(R.id.tv_wind);
        humidityView = (TextView) rootView.findViewById(R.id.tv_shidu);
        otherDayLayout = (LinearLayout) rootView.findViewById(R.id.ll_other_day);
        twoDayLayout = (LinearLayout) rootView.findViewById(R.id.ll_two_day);
        todayIconView = (ImageView) rootView.findViewById(R.id.iv_today_weather);
        oneDayIcon = (ImageView) rootView.findViewById(R.id.img_weather_one_day);
        twoDayIcon = (ImageView) rootView.findViewById(R.id.img_weather_two_day);
        oneDayLabel = (TextView) rootView.findViewById(R.id.tv_one_day);
        twoDayLabel = (TextView) rootView.findViewById(R.id.tv_two_day);
        oneDayTemp = (TextView) rootView.findViewById(R.id.tv_wendu_one_day);
        twoDayTemp = (TextView) rootView.findViewById(R.id.tv_wendu_two_day);
        oneDayLine = (ImageView) rootView.findViewById(R.id.tv_line_one_day);
        twoDayLine = (ImageView) rootView.findViewById(R.id.tv_line_two_day);
        oneDayAqi = (TextView) rootView.findViewById(R.id.tv_aqi_one_day);
        twoDayAqi = (TextView) rootView.findViewById(R.id.tv_aqi_two_day);
        oneDayType = (TextView) rootView.findViewById(R.id.tv_weather_type_one);
        twoDayType = (TextView) rootView.findViewById(R.id.tv_weather_type_two);
        nowTempView = (TextView) rootView.findViewById(R.id.tv_now_wendu);
        highLowView = (TextView) rootView.findViewById(R.id.tv_high_low);

        cityView = (TextView) rootView.findViewById(R.id.tv_city);
        aqiView = (TextView) rootView.findViewById(R.id.tv_aqi);
        weatherView = (TextView) rootView.findViewById(R.id.tv_weather);

        adLayout.setOnClickListener(this);

        alarmLayout = (LinearLayout) rootView.findViewById(R.id.layout_weather_alarm);
        alarmLayout.setOnClickListener(this);
        alarmText = (TextView) rootView.findViewById(R.id.tv_weather_alarm);
        alarmCloseView = (ImageView) rootView.findViewById(R.id.image_close_weather_alarm);
        alarmCloseView.setOnClickListener(this);

        weatherBgImage = (ETNetworkImageView) rootView.findViewById(R.id.image_weather_bg);
        weatherBgImage.setDisplayMode(ETImageView.DisplayMode.ROUNDED);
        weatherBgImage.setImageRoundedPixel(UiUtils.dipToPx(activity, 3.0F));
    }

    /**
     * A null object hides the card. Missing keys read as 0 through `optInt`. Any exception from
     * rendering, such as a non-numeric AQI or temperature, lands in the catch. That skips the ad
     * setup and hides the card.
     */
    public void setData(JSONObject data, int index) {
        try {
            if (data != null) {
                rootView.setVisibility(View.VISIBLE);
                int year = data.optInt("year");
                int month = data.optInt("month");
                int date = data.optInt("date");
                refreshWeather();
                // Format is "-1." + year + formatted month + formatted day + "." + index.
                posParam = -1 + "." + year + UiUtils.formatTwoDigits(month) + UiUtils.formatTwoDigits(date) + "." + index;
                adLayout.setAdParams(-10001, 1, 0);
                adLayout.setCardInfo(-1, posParam);
            } else {
                rootView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            lastWeatherKey = "";
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Renders the whole card from the shared bean, or shows the no-city layout when there is none.
     * Each section is guarded by its own null and bounds checks. Number parsing of the AQI and
     * temperatures is not guarded and throws to `setData`.
     */
    private void refreshWeather() {
        if (appManager == null) {
            appManager = ApplicationManager.getInstance();
        }

        weather = appManager.getWeatherData();

        if (weather != null) {
            String jsonData = weather.toJson();
            // The key is stored before rendering. A render that throws therefore relies on
            // `setData` clearing it, or the same data would be skipped next time.
            if (!jsonData.equals(lastWeatherKey)) {//解析过的不解析了
                lastWeatherKey = jsonData;
                weatherLayout.setVisibility(View.VISIBLE);
                noCityLayout.setVisibility(View.GONE);

                if (weather.xianhaos != null) {
                    int todayIndex = weather.findTodayXianhaoIndex();
                    if (todayIndex > -1 && todayIndex < weather.xianhaos.size()) {
                        limitText.setVisibility(View.VISIBLE);
                        String values = weather.xianhaos.get(todayIndex).numbers;
                        // Only the first two comma-separated numbers are shown. Input such as "5,"
                        // splits to a single element, so the text is left as it was while the view
                        // stays visible.
                        if (values.contains(",")) {
                            String[] valueArr = values.split(",");
                            if (valueArr.length >= 2) {
                                limitText.setText(getResources().getString(R.string.str_limit) + valueArr[0] + "和" + valueArr[1]);
                            }
                        } else {
                            limitText.setText(getResources().getString(R.string.str_limit) + values);
                        }
                    } else {
                        limitText.setVisibility(View.GONE);
                    }
                } else {
                    limitText.setVisibility(View.GONE);
                }

                if (weather.environment != null && weather.environment.aqi != null) {
                    aqiView.setVisibility(View.VISIBLE);
                    // A non-numeric AQI throws `NumberFormatException` here and aborts the rest of
                    // the render.
                    int aqi = Integer.parseInt(weather.environment.aqi);
                    int aqiLevel = getAqiLevel(aqi);
                    aqiView.setBackgroundResource(aqiBackgrounds[aqiLevel]);
                    aqiView.setText(weather.environment.aqi + aqiLevels[aqiLevel]);
                } else {
                    aqiView.setVisibility(View.GONE);
                }

                cityView.setText(weather.city);

                int todayIndex = weather.findTodayWeatherIndex();

                // Wind and humidity update only when the returned index is below 2, which includes
                // -1. Otherwise they keep whatever the view showed before.
                if (todayIndex < 2) {
                    // Null parts are treated as empty, so the view is hidden only when both are
                    // missing or empty.
                    String wind = (weather.windDirection == null ? "" : weather.windDirection) + (weather.wind == null ? "" : weather.wind);
                    if (!TextUtils.isEmpty(wind)) {
                        windView.setVisibility(View.VISIBLE);
                        windView.setText(wind);
                    }else{
                        windView.setVisibility(View.GONE);
                    }

                    if(!TextUtils.isEmpty(weather.humidity)){
                        humidityView.setVisibility(View.VISIBLE);
                        humidityView.setText(activity.getString(R.string.str_shidu) + weather.humidity);
                    }else{
                        humidityView.setVisibility(View.GONE);
                    }
                }

                // Without a forecast list, neither the forecast rows nor the alarm section below
                // are updated.
                if (weather.weathers != null) {
                    int todayWeatherIndex = weather.findWeatherIndexByDate(todayYear, todayMonth, todayDay);
                    if (todayWeatherIndex > -1 && todayWeatherIndex < weather.weathers.size()) {
                        DailyWeather today = weather.weathers.get(todayWeatherIndex);
                        // The current temperature is clamped into today's low–high range. For
                        // example, 30 with a high of 28 shows 28, and 10 with a low of 12 shows
                        // 12. The low is parsed only when the value is not above the high.
                        int temp = Integer.parseInt(weather.temperature);
                        int temperature;
                        int high = Integer.parseInt(today.high);
                        if (temp > high) {
                            temperature = high;
                        } else {
                            int low = Integer.parseInt(today.low);
                            if (temp < low) {
                                temperature = low;
                            } else {
                                temperature = temp;
                            }
                        }

                        nowTempView.setText(temperature + activity.getString(R.string.du));
                        highLowView.setText(today.high + activity.getString(R.string.du) + "/" + today.low + activity.getString(R.string.du));

                        boolean isDay = UiUtils.isDaytime(today);
                        String type;
                        int resId;
                        // An observed weather type takes priority over the forecast's day or night
                        // type and icon.
                        if (!TextUtils.isEmpty(weather.observeType)) {
                            type = weather.observeType;
                            resId = WeatherIconHelper.getWeatherIconRes(weather.observeIcon, weather.observeType, isDay);
                        } else {
                            if (isDay) {
                                type = today.dayType;
                            } else {
                                type = today.nightType;
                            }
                            resId = WeatherIconHelper.getWeatherIconRes(isDay ? today.dayIcon : today.nightIcon
                                    , type, isDay);
                        }

                        weatherView.setText(type);
                        // The helper's result is used as an index into the icon array.
                        todayIconView.setImageResource(WeatherIconHelper.futureWeatherIcons[resId]);

                        String url = "";
                        // A bean-level background for the day or night period wins, and the
                        // forecast day's small picture is the fallback.
                        if (isDay) {
                            if (!TextUtils.isEmpty(weather.dayBgPic)) {
                                url = weather.dayBgPic;
                            } else {
                                url = today.daySmPic;
                            }
                        } else {
                            if (!TextUtils.isEmpty(weather.nightBgPic)) {
                                url = weather.nightBgPic;
                            } else {
                                url = today.nightSmPic;
                            }
                        }
                        weatherBgImage.loadImageRefresh(url, R.drawable.ic_local_tab_bg);

                        int tomorrowWeatherIndex = weather.findWeatherIndexByDate(tomorrowYear, tomorrowMonth, tomorrowDay);
                        if (tomorrowWeatherIndex > -1 && tomorrowWeatherIndex < weather.weathers.size()) {
                            otherDayLayout.setVisibility(View.VISIBLE);
                            DailyWeather tomorrow = weather.weathers.get(tomorrowWeatherIndex);
                            oneDayLabel.setText(R.string.tomorrow);
                            // Unlike today's AQI, a bad value for tomorrow only blanks the label
                            // and hides its separator line.
                            try {
                                int tmAqi = Integer.parseInt(tomorrow.aqi);
                                int tmAqiLevel = getAqiLevel(tmAqi);
                                oneDayAqi.setText(aqiLevels[tmAqiLevel]);
                                oneDayLine.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                oneDayAqi.setText("");
                                oneDayLine.setVisibility(View.GONE);
                            }
                            oneDayTemp.setText(tomorrow.high + activity.getString(R.string.du) + "/" + tomorrow.low +
                                    activity.getString(R.string.du));
                            oneDayIcon.setImageResource(WeatherIconHelper.futureWeatherIcons[WeatherIconHelper.getWeatherIconByCode(tomorrow.dayIcon, true)]);
                            oneDayType.setText(tomorrow.dayType);
                        } else {
                            // `INVISIBLE` keeps the row's space so the layout does not shift when
                            // a forecast day is missing.
                            otherDayLayout.setVisibility(View.INVISIBLE);
                        }

                        int dayAfterWeatherIndex = weather.findWeatherIndexByDate(dayAfterYear, dayAfterMonth, dayAfterDay);

                        if (dayAfterWeatherIndex > -1 && dayAfterWeatherIndex < weather.weathers.size()) {
                            twoDayLayout.setVisibility(View.VISIBLE);
                            DailyWeather dayAfter = weather.weathers.get(dayAfterWeatherIndex);
                            // The second future day is labelled with its weekday name, while the
                            // first uses a fixed "tomorrow" string.
                            twoDayLabel.setText(getWeekName(dayAfterYear, dayAfterMonth, dayAfterDay));
                            try {
                                int dayAfterAqi = Integer.parseInt(dayAfter.aqi);
                                int dayAfterAqiLevel = getAqiLevel(dayAfterAqi);
                                twoDayAqi.setText(aqiLevels[dayAfterAqiLevel]);
                                twoDayLine.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                twoDayAqi.setText("");
                                twoDayLine.setVisibility(View.GONE);
                            }
                            twoDayTemp.setText(dayAfter.high + activity.getString(R.string.du) + "/" + dayAfter.low + activity.getString(R.string.du));
                            twoDayIcon.setImageResource(WeatherIconHelper.futureWeatherIcons[WeatherIconHelper.getWeatherIconByCode(dayAfter.dayIcon, true)]);
                            twoDayType.setText(dayAfter.dayType);
                        } else {
                            twoDayLayout.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // If today's date is not in the forecast, the card falls back to the
                        // no-city layout even though a bean exists.
                        noCityLayout.setVisibility(View.VISIBLE);
                        weatherLayout.setVisibility(View.GONE);
                    }

                    //预警信息
                    try {

                        // An alarm stays hidden if a dismissal was saved for this tag and publish
                        // time, as `onClick` does when the close icon is tapped.
                        if (weather.alarm != null) {
                            if (HistoryCacheManager.getInstance(activity).hasWeatherAlarm(CalendarSettings.getInstance(activity).getSecondTag()
                                    , parseTimeMillis(weather.alarm.publishTime))) {
                                alarmLayout.setVisibility(View.GONE);
                            } else {
                                alarmLayout.setVisibility(View.VISIBLE);
                                int color = parseColor(weather.alarm.alarmLevel);
                                // The alarm background color comes from the level text via
                                // `parseColor`, with 3 dp values applied at the end.
                                UiUtils.setViewBackground(alarmLayout, 0, 0, 0, color,
                                        color, 0.0F, 0.0F,
                                        UiUtils.dipToPx(activity, 3.0F), UiUtils.dipToPx(activity, 3.0F));

                                String time = "";
                                // Reformats the publish time for display. If parsing fails, `time`
                                // stays empty and the prefix with its two spaces is left out.
                                try {
                                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日HH时mm分");
                                    time = sdf2.format(sdf1.parse(weather.alarm.publishTime));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String alarmContent = (!TextUtils.isEmpty(time) ? (time + "  ") : "") +
                                        weather.alarm.alarmType + weather.alarm.alarmLevel + activity.getString(R.string.weather_alarm_yujing);
                                alarmText.setText(alarmContent);
                            }
                        } else {
                            alarmLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        alarmLayout.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            noCityLayout.setVisibility(View.VISIBLE);
            weatherLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Picks the alarm color by checking the level text for the blue, yellow, orange and red
     * keywords in that order, and the first match wins. Null, empty or unmatched text keeps the
     * default, which is the same color as blue.
     */
    private int parseColor(String levestStr) {
        int color = getResources().getColor(R.color.color_4574FF);
        if (!TextUtils.isEmpty(levestStr)) {
            if (levestStr.contains("蓝")) {
                color = getResources().getColor(R.color.color_4574FF);
            } else if (levestStr.contains("黄")) {
                color = getResources().getColor(R.color.color_FFD300);
            } else if (levestStr.contains("橙")) {
                color = getResources().getColor(R.color.color_FF9000);
            } else if (levestStr.contains("红")) {
                color = getResources().getColor(R.color.color_FE3140);
            }
        }
        return color;
    }

    @Override
    public void onClick(View v) {
        // A card tap records the click and opens the weather screen with `posParam`. The close
        // icon hides the alarm and saves the dismissal. A tap on the alarm bar opens the alarm
        // details for the current city.
        if (v == adLayout) {
            adLayout.trackCardClick();
            Intent intent = new Intent(activity, WeatherMainActivity.class);
            intent.putExtra("isFromHome", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("md", 1);
            intent.putExtra("c_id", -1);
            intent.putExtra("pos", posParam);
            activity.startActivity(intent);
        } else if (v == alarmCloseView) {
            if (weather != null && weather.alarm != null) {
                alarmLayout.setVisibility(View.GONE);
                // The dismissal is stored under the same tag and publish time that
                // `refreshWeather` checks, plus the current time.
                HistoryCacheManager.getInstance(activity).saveWeatherAlarm(CalendarSettings.getInstance(activity).getSecondTag()
                        , parseTimeMillis(weather.alarm.publishTime), System.currentTimeMillis());
            }
        } else if (v == alarmLayout) {
            if (weather != null && weather.alarm != null) {
                Intent intent = new Intent(activity, WeatherAlarmActivity.class);
                intent.putExtra("alarmData", weather.alarm.toJson());
                intent.putExtra("city", weather.city);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" time in the default time zone. Null or unparsable input
     * returns 0, so all such alarms share one dismissal key.
     */
    private long parseTimeMillis(String timeMillis) {
        long millis = 0;
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            millis = sdf1.parse(timeMillis).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return millis;
    }

    /**
     * Bands: up to 50 is 0, 51-100 is 1, 101-150 is 2, 151-200 is 3, 201-300 is 4, above 300 is 5.
     */
    private int getAqiLevel(int aqi) {
        // For example, 120 is above 100 but not above 150, so it gives 2. Zero and negative values
        // fall to level 0.
        int aqiLevel = 0;
        if (aqi > 50) {
            if (aqi <= 100) {
                aqiLevel = 1;
            } else if (aqi <= 150) {
                aqiLevel = 2;
            } else if (aqi <= 200) {
                aqiLevel = 3;
            } else if (aqi <= 300) {
                aqiLevel = 4;
            } else {
                aqiLevel = 5;
            }
        }
        return aqiLevel;
    }

    private String getWeekName(int year, int month, int day) {
        String week = "";
        // A year of 0 returns an empty label without touching the calendar.
        if (year == 0) return "";
        Calendar calendar = Calendar.getInstance();
        // The hour is set to 10 and the seconds keep the current value. Only the weekday is read.
        calendar.set(year, month - 1, day, 10, 0);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        String[] arrayList = ApplicationManager.appContext.getResources().getStringArray(R.array.zhouX);
        // `DAY_OF_WEEK` runs from 1 for Sunday to 7 for Saturday, so the array needs seven names
        // starting with Sunday.
        week = arrayList[weekday - 1];
        return week;
    }

}
