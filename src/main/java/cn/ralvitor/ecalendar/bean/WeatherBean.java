/*
 * Stores a city's weather in one bean: current readings, daily and hourly forecasts, life indices,
 * ShareInfo entries, an alarm and air quality. toJson flattens the bean into a JSON string and
 * writes each list element as whatever its own toJson returns. fromJson rebuilds the bean from
 * that string using the same keys. The find methods then search the restored lists for today or a
 * given day. Each one compares the digits of an entry's date with the year followed by the month
 * and day, both formatted through UiUtils.formatTwoDigits.
 */
package cn.ralvitor.ecalendar.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.ralvitor.ecalendar.manager.UiUtils;

public class WeatherBean {
    // Members the screens and loaders read and write on this bean.
    public String currentCode = "";
    /**
     * currentCode, currentTemp, currentType, days, forecasts, title and status are not written by
     * toJson, so they are lost when the bean is saved and restored.
     */
    public String currentTemp = "";
    public String currentType = "";
    public ArrayList<DailyWeather> days = new ArrayList<DailyWeather>();
    public ArrayList<DailyWeather> forecasts = new ArrayList<DailyWeather>();
    public String title = "";
    public int status = 0;
    // 最近一次更新信息
    public String city = "";
    public String time = "";
    public String temperature = "";
    public String wind = "";
    public String humidity = "";
    public String windDirection = "";
    public String feelsLike = "";
    public String dayBgPic = "";
    public String daySmPic = "";
    public String nightBgPic = "";
    public String nightSmPic = "";
    public int observeIcon = 0;
    public String observeType = "";
    public long updateTime = 0;
    public String sourceTitle = "";
    public String sourceUrl = "";
    public String shareUrl = "";
    public String sourceIcon = "";
    public String postId = "";
    public int postCount = 0;
    public String description = "";
    public String wCity = "";

    public ArrayList<DailyWeather> weathers = new ArrayList<>();
    public ArrayList<IndexBean> lifeIndices = new ArrayList<>();
    public ArrayList<CurrentWeather> hourlyForecasts = new ArrayList<>();
    public ArrayList<ShareInfo> xianhaos = new ArrayList<>();
    public AlarmInfo alarm = null;
    public AirQuality environment = null;
    /**
     * timeStamp is also left out of the JSON; updateTime is the field that is saved.
     */
    public long timeStamp = 0;
    public int circleCount;
    /**
     * Created with the bean and never reassigned here, so toJson calls it without a null check.
     */
    public WeatherUrls weatherUrls = new WeatherUrls();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    // 将实例保存为Json字符串
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("city", city);
            json.put("time", time);
            json.put("wendu", temperature);
            json.put("fengli", wind);
            json.put("shidu", humidity);
            json.put("tigan", feelsLike);
            json.put("fengxiang", windDirection);
            json.put("updatetime", updateTime);
            json.put("dayBgPic", dayBgPic);
            json.put("daySmPic", daySmPic);
            json.put("nightBgPic", nightBgPic);
            json.put("nightSmPic", nightSmPic);
            json.put("observeIcon", observeIcon);
            json.put("observeType", observeType);
            // Each list becomes a JSONArray of the values its elements' toJson returns, and
            // fromJson reads every element back with getString.
            JSONArray array = new JSONArray();
            for (DailyWeather item : weathers)
                array.put(item.toJson());
            json.put("weathers", array);
            array = new JSONArray();
            for (IndexBean item : lifeIndices)
                array.put(item.toJson());
            json.put("zhishus", array);
            array = new JSONArray();
            for (CurrentWeather item : hourlyForecasts)
                array.put(item.toJson());
            json.put("hourfc", array);
            array = new JSONArray();
            for (ShareInfo item : xianhaos)
                array.put(item.toJson());
            json.put("xianhao", array);
            // alarm and environment are left out when null. fromJson checks for their keys with
            // has() before creating them again.
            if (alarm != null)
                json.put("alarm", alarm.toJson());
            if (environment != null)
                json.put("environment", environment.toJson());
            json.put("source_title", sourceTitle);
            json.put("source_icon", sourceIcon);
            json.put("source_url", sourceUrl);
            json.put("share_url", shareUrl);
            json.put("post_id", postId);
            json.put("desc", description);
            json.put("circle_count", circleCount);
            json.put("post_count", postCount);
            json.put("wcity",wCity);
            json.put("weatherUrls",weatherUrls.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    // 从json数据恢复实例
    public void fromJson(String data) {
        // Null or empty data leaves every field, lists included, as it was.
        if (!TextUtils.isEmpty(data)) {
            // The lists are cleared before parsing starts. If the text turns out not to be JSON,
            // the lists end up empty while the plain fields keep their old values.
            weathers.clear();
            lifeIndices.clear();
            hourlyForecasts.clear();
            xianhaos.clear();
            try {
                JSONObject json = new JSONObject(data);
                // Each string read has an explicit "" fallback and each number a 0 fallback, so a
                // missing key blanks out the earlier value instead of keeping it.
                city = json.optString("city", "");
                time = json.optString("time", "");
                temperature = json.optString("wendu", "");
                wind = json.optString("fengli", "");
                humidity = json.optString("shidu", "");
                feelsLike = json.optString("tigan", "");
                windDirection = json.optString("fengxiang", "");
                updateTime = json.optLong("updatetime", 0);
                dayBgPic = json.optString("dayBgPic", "");
                daySmPic = json.optString("daySmPic", "");
                nightBgPic = json.optString("nightBgPic", "");
                nightSmPic = json.optString("nightSmPic", "");
                observeType = json.optString("observeType","");
                observeIcon = json.optInt("observeIcon", 0);
                JSONArray array = json.optJSONArray("weathers");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        DailyWeather info = new DailyWeather();
                        info.parseJson(array.getString(i));
                        this.weathers.add(info);
                    }
                }
                array = json.optJSONArray("zhishus");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        IndexBean info = new IndexBean();
                        info.fromJson(array.getString(i));
                        this.lifeIndices.add(info);
                    }
                }
                array = json.optJSONArray("hourfc");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        CurrentWeather info = new CurrentWeather();
                        info.parseJson(array.getString(i));
                        this.hourlyForecasts.add(info);
                    }
                }
                // xianhaos is cleared above, so each successful call replaces the entries it
                // held before.
                array = json.optJSONArray("xianhao");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        ShareInfo info = new ShareInfo();
                        info.parseJson(array.getString(i));
                        this.xianhaos.add(info);
                    }
                }
                // A missing "alarm" key clears any earlier alarm rather than keeping it, and
                // "environment" is handled the same way.
                if (json.has("alarm")) {
                    alarm = new AlarmInfo();
                    alarm.parseJson(json.optString("alarm", ""));
                } else
                    alarm = null;
                if (json.has("environment")) {
                    environment = new AirQuality();
                    environment.parseJson(json.optString("environment", ""));
                } else
                    environment = null;
                sourceTitle = json.optString("source_title", "");
                sourceIcon = json.optString("source_icon", "");
                sourceUrl = json.optString("source_url", "");
                shareUrl = json.optString("share_url", "");
                postId = json.optString("post_id", "");
                description = json.optString("desc", "");
                // optInt without a fallback still gives 0 when the key is absent.
                circleCount = json.optInt("circle_count");
                postCount = json.optInt("post_count");
                wCity = json.optString("wcity");
                // weatherUrls is updated in place rather than replaced, and optString passes it ""
                // when the key is missing.
                weatherUrls.parseJson(json.optString("weatherUrls"));
            } catch (JSONException e) {
                // An exception in any step is printed and ends the parse. Fields read before it
                // hold new values, and fields after it keep their old ones, apart from the lists
                // cleared at the start.
                e.printStackTrace();
            }
        }
    }

    /**
     * 将紫外线指数单独返回
     * 
     * @return String[0]:紫外线指数名字，String[1]:紫外线指数值；没有匹配时均为null
     */
    public String[] getUvInfo() {
        // Slot 0 gets the name and slot 1 the value of the first index whose name contains "紫外线";
        // later matches are ignored.
        String[] zhishuName = new String[2];
        for (IndexBean index : lifeIndices) {
            if (index.name.contains("紫外线")) {
                zhishuName[0] = index.name;
                zhishuName[1] = index.value;
                break;
            }
        }
        return zhishuName;
    }

    /**
     * 查找当天的天气在数组中的索引位置
     * 
     * @return 当天天气对应的位置索引，没有匹配则返回0
     */
    public int findTodayWeatherIndex() {
        ArrayList<DailyWeather> list = this.weathers;
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1. Calendar.getInstance uses the device's
        // default time zone, so "today" follows the device clock.
        String time = cal.get(Calendar.YEAR) + UiUtils.formatTwoDigits(cal.get(Calendar.MONTH) + 1)
                + UiUtils.formatTwoDigits(cal.get(Calendar.DAY_OF_MONTH));
        int n = list.size();
        for (int i = 0; i < n; i++) {
            String date = list.get(i).date;
            // Each entry's date goes through UiUtils.extractDigits before an exact string match
            // with the built value.
            date = UiUtils.extractDigits(date);
            if (date.equals(time))
                return i;
        }
        // A miss returns 0, the same value as a match on the first entry, so this result alone
        // cannot tell the two apart.
        return 0;
    }

    /**
     * 查找当天限号在数组中的索引位置
     *
     * @return 当天限号对应的位置索引，没有匹配则返回-1
     */
    public int findTodayXianhaoIndex() {
        ArrayList<ShareInfo> list = this.xianhaos;
        Calendar cal = Calendar.getInstance();
        String time = cal.get(Calendar.YEAR) + UiUtils.formatTwoDigits(cal.get(Calendar.MONTH) + 1)
                + UiUtils.formatTwoDigits(cal.get(Calendar.DAY_OF_MONTH));
        int n = list.size();
        for (int i = 0; i < n; i++) {
            // Same search as findTodayWeatherIndex, but over xianhaos using fDate, and a miss
            // returns -1.
            String date = list.get(i).fDate;
            date = UiUtils.extractDigits(date);
            if (date.equals(time))
                return i;
        }
        return -1;
    }


    /**
     * 查找指定日期的天气在数组中的索引位置
     * 
     * @param year
     *            指定年
     * @param month
     *            指定月
     * @param day
     *            指定日
     * @return 指定日期天气的索引，没有匹配值则返回列表长度
     */
    public int findWeatherIndexByDate(int year, int month, int day) {
        ArrayList<DailyWeather> list = this.weathers;
        Calendar cal = Calendar.getInstance();
        // month is used as given, with no +1. The today searches add 1 to Calendar's zero-based
        // month, so passing Calendar.MONTH straight in here would look for that day in the
        // previous month.
        String time = year + UiUtils.formatTwoDigits(month) + UiUtils.formatTwoDigits(day);
        cal.get(Calendar.HOUR_OF_DAY);
        int n = list.size();
        int i;
        for (i = 0; i < n; i++) {
            String date = list.get(i).date;
            date = UiUtils.extractDigits(date);
            if (date.equals(time))
                break;
        }
        // After a full loop, i equals weathers.size(), so only a result below the size is a match.
        // For example, five entries and no match return 5, which is not a valid index.
        return i;
    }
}
