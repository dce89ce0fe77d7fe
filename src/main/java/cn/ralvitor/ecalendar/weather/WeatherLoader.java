/*
 * Loads weather for a city key. It prefers the copy cached in CalendarDatabase and goes to the
 * HTTP weather API only when there is no usable cache or the cache has outlived the refresh
 * interval in Preferences. loadWeather picks the source, and refreshWeather wraps fetchWeather so
 * that a failure comes back as a bean with status 1. fetchWeather sends the request, hands the
 * text to parseWeather and stores good results for later loadCachedWeather calls. parseWeather
 * maps the JSON sections onto WeatherBean and its child beans and marks an unusable response with
 * status 1.
 */
package cn.ralvitor.ecalendar.weather;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AirQuality;
import cn.ralvitor.ecalendar.bean.AlarmInfo;
import cn.ralvitor.ecalendar.bean.CurrentWeather;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.IndexBean;
import cn.ralvitor.ecalendar.bean.ShareInfo;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.bean.WeatherUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.Preferences;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherLoader {
    public static WeatherBean loadWeather(Context context, String cityName, String cityKey) throws Exception {
        WeatherBean weatherBean = null;
        weatherBean = loadCachedWeather(context, cityKey);
        if (weatherBean != null) {
            Preferences calendarSettings = Preferences.getInstance(context);
            // A refresh happens only when the interval is positive and both the bean's updateTime
            // and the timeStamp read from the database row are older than it. With an interval of
            // 3,600,000 ms, a copy saved 90 minutes ago is refreshed and one saved 30 minutes ago
            // is returned as it is. An interval of 0 or less never refreshes an existing cache.
            if (calendarSettings.getWeatherRefreshInterval() > 0 && System.currentTimeMillis() - weatherBean.updateTime > calendarSettings.getWeatherRefreshInterval() && System.currentTimeMillis() - weatherBean.timeStamp > calendarSettings.getWeatherRefreshInterval()) {
                WeatherBean weather = refreshWeather(context, cityName, cityKey);
                // A null or failed refresh result falls back to the stale cached copy instead of
                // returning nothing.
                if (weather != null && weather.status != 1) {
                    return weather;
                }
            }
        } else {
            // With no cached row, or with one dropped by loadCachedWeather, the refresh result is
            // returned as it is, so callers can get null after an empty reply or a bean with
            // status 1.
            return refreshWeather(context, cityName, cityKey);
        }
        return weatherBean;
    }

    public static WeatherBean refreshWeather(Context context, String city, String citykey) throws Exception {
        // Starting from a fresh bean gives the catch block an object to mark when fetchWeather
        // throws; on success this bean is replaced.
        WeatherBean weatherBean = new WeatherBean();
        try {
            // fetchWeather returns null when the reply body is empty; that null skips the
            // refresh-time update and reaches the caller.
            weatherBean = fetchWeather(context, city, citykey);
        } catch (Exception e) {
            weatherBean.status = 1;
            e.printStackTrace();
        }
        // The refresh time is recorded only for status 0. The caught-exception path marks the
        // bean with status 1.
        if (weatherBean != null && weatherBean.status == 0) {
            Preferences.getInstance(context).setWeatherRefreshTime(System.currentTimeMillis());
        }
        return weatherBean;
    }

    /**
     * Reads the first row for cityKey, taking the stored time from column 4 and the JSON from
     * column 3; the title is set to cityKey, not to the city name.
     */
    public static WeatherBean loadCachedWeather(Context context, String cityKey) {
        WeatherBean weatherBean = null;
        try {
            Cursor cursor = CalendarDatabase.getInstance(context).queryWeather(cityKey);
            // A null cursor or an empty result leaves weatherBean null, which loadWeather treats
            // as no cache.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    weatherBean = new WeatherBean();
                    weatherBean.setTitle(cityKey);
                    weatherBean.timeStamp = cursor.getLong(4);
                    // If fromJson throws, the catch below returns this bean with only its title
                    // and timeStamp set, and the day-label check is skipped.
                    weatherBean.fromJson(cursor.getString(3));
                } else {
                    weatherBean = null;
                }
                cursor.close();
            }
            // Cached data whose first forecast date contains the day label is discarded
            boolean isDay = false;
            if (weatherBean != null && weatherBean.weathers.size() > 0) {
                // Only the first entry of weathers is checked, and an empty list keeps the cached
                // bean; the label is the str_day string resource of the application context.
                if (weatherBean.weathers.get(0).date.contains(ApplicationManager.appContext.getString(R.string.str_day))) {
                    isDay = true;
                }
            }
            if (isDay) {
                // Returning null here makes loadWeather fetch from the network instead of using
                // this copy.
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weatherBean;
    }

    /**
     * Sends a GET with app_key, citykey and date parameters and parses the reply; exceptions from
     * requestGet or the database propagate to refreshWeather.
     */
    private static WeatherBean fetchWeather(Context context, String city, String cityKey) throws Exception {
        WeatherBean weatherBean = new WeatherBean();
        weatherBean.setTitle(cityKey);
        HttpRequestManager httpManager = HttpRequestManager.getInstance();
        Hashtable<String, String> hashTable = new Hashtable<>();
        hashTable.put("app_key", "YOUR_APP_KEY");
        hashTable.put("citykey", cityKey);
        // The yyyyMMdd pattern gives the current date as eight digits, year then month then day,
        // in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String date = sdf.format(new Date(System.currentTimeMillis()));
        hashTable.put("date", date);
        String json = httpManager.requestGet("http://weather.example/api/v2/weather", hashTable);
        // The bean built above is replaced here; parseWeather returns null for an empty reply, and
        // fetchWeather then returns null too.
        weatherBean = parseWeather(json);
        // Only a successful parse with a non-empty city is written to the database, keyed by
        // cityKey with the current time; failed beans are still returned, uncached.
        if (weatherBean != null && weatherBean.status != 1 && !TextUtils.isEmpty(weatherBean.city)) {
            // parseWeather never sets the title, so it is set on the parsed bean before saving.
            weatherBean.setTitle(cityKey);
            CalendarDatabase.getInstance(context).saveWeather(cityKey, weatherBean.city, weatherBean.toJson(), System.currentTimeMillis());
        }
        return weatherBean;
    }

    /**
     * Returns null for an empty string. It returns a bean with status 1 when meta is missing, when
     * meta.status is not 1000, or when any JSON read throws. Otherwise it returns a filled bean
     * stamped with updateTime.
     */
    private static WeatherBean parseWeather(String json) {
        WeatherBean weatherBean = null;
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        weatherBean = new WeatherBean();
        JSONObject jsonObject;
        try {
            // A malformed body makes this constructor throw, and the catch below turns that into
            // status 1.
            jsonObject = new JSONObject(json);
            JSONObject jsonMeta = jsonObject.optJSONObject("meta");
            // A missing status defaults to 0, so it also fails the 1000 check.
            if (jsonMeta != null && jsonMeta.optInt("status", 0) == 1000) {
                weatherBean.city = jsonMeta.optString("city", "");
                weatherBean.shareUrl = jsonMeta.optString("html_url", "");
                weatherBean.postId = jsonMeta.optString("post_id", "");
                // optInt without a fallback gives 0 when the key is absent or not numeric, and
                // optString without one gives an empty string.
                weatherBean.postCount = jsonMeta.optInt("post_count");
                weatherBean.description = jsonMeta.optString("desc", "");
                weatherBean.circleCount = jsonMeta.optInt("circle_count");
                weatherBean.wCity = jsonMeta.optString("wcity");
                JSONObject jsonObservice = jsonObject.optJSONObject("observe");
                if (jsonObservice != null) {
                    weatherBean.temperature = jsonObservice.optString("temp", "");
                    weatherBean.wind = jsonObservice.optString("wp", "");
                    weatherBean.humidity = jsonObservice.optString("shidu", "");
                    weatherBean.feelsLike = jsonObservice.optString("tigan", "");
                    weatherBean.windDirection = jsonObservice.optString("wd", "");
                    weatherBean.observeType = jsonObservice.optString("wthr", "");
                    weatherBean.observeIcon = jsonObservice.optInt("type", 0);

                    JSONObject jsonDay = jsonObservice.optJSONObject("day");
                    if (jsonDay != null) {
                        weatherBean.dayBgPic = jsonDay.optString("bgPic");
                        weatherBean.daySmPic = jsonDay.optString("smPic");
                    }
                    JSONObject jsonNight = jsonObservice.optJSONObject("night");
                    if (jsonNight != null) {
                        weatherBean.nightBgPic = jsonNight.optString("bgPic");
                        weatherBean.nightSmPic = jsonNight.optString("smPic");
                    }
                }

                JSONObject jsonSource = jsonObject.optJSONObject("source");
                if (jsonSource != null) {
                    weatherBean.sourceTitle = jsonSource.optString("title", "");
                    weatherBean.sourceIcon = jsonSource.optString("icon", "");
                    weatherBean.sourceUrl = jsonSource.optString("link", "");
                }

                // A missing forecast15 array leaves the count at 0, so the loop adds nothing to
                // weathers.
                JSONArray jsonForecast = jsonObject.optJSONArray("forecast15");
                int forcastCount = 0;
                if (jsonForecast != null) {
                    forcastCount = jsonForecast.length();
                }
                for (int i = 0; i < forcastCount; i++) {
                    DailyWeather weather = new DailyWeather();
                    // getJSONObject throws when an element is not an object, which abandons the
                    // rest of the parse with status 1 but keeps the entries already added.
                    JSONObject jsonTodayForecast = jsonForecast.getJSONObject(i);
                    weather.date = jsonTodayForecast.optString("date", "");
                    weather.high = jsonTodayForecast.optString("high", "");
                    weather.low = jsonTodayForecast.optString("low", "");
                    weather.sunrise = jsonTodayForecast.optString("sunrise", "");
                    weather.sunset = jsonTodayForecast.optString("sunset", "");
                    // aqi is assigned only when the key is present; otherwise the field keeps its
                    // DailyWeather default.
                    if (jsonTodayForecast.has("aqi")) {
                        weather.aqi = jsonTodayForecast.optString("aqi");
                    }
                    weather.forecastUrl = jsonTodayForecast.optString("forecastUrl");
                    weather.forecastAirUrl = jsonTodayForecast.optString("forecastAirUrl");
                    JSONObject jsonForecastDay = jsonTodayForecast.optJSONObject("day");
                    if (jsonForecastDay != null) {
                        weather.dayType = jsonForecastDay.optString("wthr", "");
                        weather.dayWindFx = jsonForecastDay.optString("wd", "");
                        weather.dayWindFl = jsonForecastDay.optString("wp", "");
                        weather.dayIcon = jsonForecastDay.optInt("type", 0);
                        weather.dayBgPic = jsonForecastDay.optString("bgPic");
                        weather.daySmPic = jsonForecastDay.optString("smPic");
                        weather.dayNotice = jsonForecastDay.optString("notice");
                    }
                    JSONObject jsonForecastNight = jsonTodayForecast.optJSONObject("night");
                    if (jsonForecastNight != null) {
                        weather.nightType = jsonForecastNight.optString("wthr", "");
                        weather.nightWindFx = jsonForecastNight.optString("wd", "");
                        weather.nightWindFl = jsonForecastNight.optString("wp", "");
                        weather.nightIcon = jsonForecastNight.optInt("type", 0);
                        weather.nightBgPic = jsonForecastNight.optString("bgPic");
                        weather.nightSmPic = jsonForecastNight.optString("smPic");
                        weather.nightNotice = jsonForecastNight.optString("notice");
                    }
                    // Entries are appended in array order, so weathers.get(0) is the first element
                    // of forecast15.
                    weatherBean.weathers.add(weather);
                }

                JSONArray jsonIndex = jsonObject.optJSONArray("indexes");
                int indexCount = 0;
                if (jsonIndex != null) {
                    indexCount = jsonIndex.length();
                }
                for (int i = 0; i < indexCount; i++) {
                    IndexBean index = new IndexBean();
                    JSONObject jsonTodayIndex = jsonIndex.getJSONObject(i);
                    index.name = jsonTodayIndex.optString("name", "");
                    index.value = jsonTodayIndex.optString("value", "");
                    index.detail = jsonTodayIndex.optString("desc", "");
                    index.link = jsonTodayIndex.optString("link", "");
                    index.valueV2 = jsonTodayIndex.optString("valueV2", "");
                    // ext is a string that holds nested JSON; it is kept raw and also parsed for
                    // icon and statsKey.
                    String ext = jsonTodayIndex.optString("ext");
                    index.ext = ext;
                    if (!TextUtils.isEmpty(ext)) {
                        // A non-empty ext that is not valid JSON throws here and fails the whole
                        // response with status 1.
                        JSONObject jsonExt = new JSONObject(ext);
                        index.icon = jsonExt.optString("icon");
                        index.statsKey = jsonExt.optString("statsKey");
                    }
                    weatherBean.lifeIndices.add(index);
                }

                // environment and alarm are assigned only when their sections exist; otherwise
                // they stay as the new WeatherBean had them.
                JSONObject jsonEvn = jsonObject.optJSONObject("evn");
                if (jsonEvn != null) {
                    AirQuality air = new AirQuality();
                    air.aqi = jsonEvn.optString("aqi", "");
                    air.majorPollutants = jsonEvn.optString("mp", "");
                    air.pm25 = jsonEvn.optString("pm25", "");
                    air.pm10 = jsonEvn.optString("pm10", "");
                    air.o3 = jsonEvn.optString("o3", "");
                    air.so2 = jsonEvn.optString("so2", "");
                    air.no2 = jsonEvn.optString("no2", "");
                    air.suggest = jsonEvn.optString("suggest", "");
                    air.time = jsonEvn.optString("time", "");
                    air.quality = jsonEvn.optString("quality");
                    air.co = jsonEvn.optString("co");
                    weatherBean.environment = air;
                }
                JSONObject jsonAlarm = jsonObject.optJSONObject("alarm");
                if (jsonAlarm != null) {
                    AlarmInfo prewarn = new AlarmInfo();
                    prewarn.alarmType = jsonAlarm.optString("type", "");
                    prewarn.alarmDegree = jsonAlarm.optString("degree", "");
                    prewarn.desc = jsonAlarm.optString("desc", "");
                    prewarn.detail = jsonAlarm.optString("details", "");
                    prewarn.cityName = jsonAlarm.optString("location", "");
                    // alarmText repeats the value also stored in desc.
                    prewarn.alarmText = jsonAlarm.optString("desc", "");
                    prewarn.imgUrl = jsonAlarm.optString("icon", "");
                    prewarn.time = jsonAlarm.optString("pub_time", "");
                    prewarn.iconBig = jsonAlarm.optString("icon_big", "");
                    weatherBean.alarm = prewarn;
                }
                JSONArray jsonhour = jsonObject.optJSONArray("hourfc");
                int hourCount = 0;
                if (jsonhour != null) {
                    hourCount = jsonhour.length();
                }
                for (int i = 0; i < hourCount; i++) {
                    CurrentWeather hour = new CurrentWeather();
                    JSONObject jsonTodayHour = jsonhour.getJSONObject(i);
                    hour.time = jsonTodayHour.optString("time", "");
                    hour.weather = jsonTodayHour.optString("wthr", "");
                    hour.humidity = jsonTodayHour.optString("shidu", "");
                    hour.windPower = jsonTodayHour.optString("wp", "");
                    hour.windDirection = jsonTodayHour.optString("wd", "");
                    // A missing type defaults to 14 here, unlike the 0 used for the observe and
                    // forecast icons.
                    hour.type = jsonTodayHour.optInt("type", 14);
                    hour.hourForecastUrl = jsonTodayHour.optString("hourfcUrl");
                    if (jsonTodayHour.optJSONObject("cma") != null) {
                        AirQuality cma = new AirQuality();
                        // Every hourly entry always gets an AirQuality object, so readers need no
                        // null check. A "cma" key that holds a non-object value gets an empty one.
                        cma.parseShortKeys(jsonTodayHour.optJSONObject("cma").toString());
                        hour.airQuality = cma;
                    } else {
                        hour.airQuality = new AirQuality();
                    }
                    weatherBean.hourlyForecasts.add(hour);
                }

                JSONArray jsonhaoArray = jsonObject.optJSONArray("xianhao");
                int haoCount = 0;
                if (jsonhaoArray != null) {
                    haoCount = jsonhaoArray.length();
                }
                for (int i = 0; i < haoCount; i++) {
                    ShareInfo hao = new ShareInfo();
                    // Each restriction entry is passed as its raw string form to
                    // ShareInfo.parse.
                    hao.parseJson(jsonhaoArray.getString(i));
                    weatherBean.xianhaos.add(hao);
                }
                JSONObject jsonObjectUrl = jsonObject.optJSONObject("weatherUrls");
                if (jsonObjectUrl != null) {
                    WeatherUrls weatherUrl = new WeatherUrls();
                    weatherUrl.lifeIndexUrl = jsonObjectUrl.optString("w_life_index_more");
                    weatherUrl.forecast90Url = jsonObjectUrl.optString("w_forecast_90");
                    weatherUrl.gradualHourUrl = jsonObjectUrl.optString("w_gradual_hour");
                    weatherBean.weatherUrls = weatherUrl;
                }
            } else {
                // This early return skips updateTime, so failed beans never get one.
                weatherBean.status = 1;
                return weatherBean;
            }
        } catch (Exception e) {
            // Fields read before the failure stay on the returned bean; only status marks it
            // unusable, and refreshWeather and loadWeather check that.
            weatherBean.status = 1;
            e.printStackTrace();
            return weatherBean;
        }
        // loadWeather later compares the bean's updateTime with the refresh interval.
        weatherBean.updateTime = System.currentTimeMillis();
        return weatherBean;
    }
}
