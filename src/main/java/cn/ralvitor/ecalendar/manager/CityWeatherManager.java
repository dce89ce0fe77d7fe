/*
 * Keeps the user's weather cities and their parsed forecasts in two index-aligned lists, loaded
 * from the weather rows of CalendarDatabase. A City's index field is its sort value and is kept
 * equal to its list position. That lets getInstance turn the preference's selected city id into a
 * list position. Selecting or removing a city writes the choice to preferences and the push alias.
 * Removal also renumbers the sort values in the database and broadcasts the change. moveCity only
 * reorders memory until saveCities persists the order.
 */
package cn.ralvitor.ecalendar.manager;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.CalendarFragment;
import cn.ralvitor.ecalendar.bean.City;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.event.ToggleState;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.WeatherIconHelper;
import cn.ralvitor.ecalendar.tools.weather.WeatherMainActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class CityWeatherManager {
	private static CityWeatherManager instance;
	/**
	 * -1 means no current city is known. Otherwise it is a list position taken from a stored sort
	 * value.
	 */
	private int currentIndex = -1;
	private ArrayList<City> cityItems = new ArrayList<>();
	private ArrayList<WeatherBean> cityWeathers = new ArrayList<>();
	private Context context;
	private CalendarSettings prefs;
	public int selectedIndex = -1;
	public ArrayList<Integer> cityIds = new ArrayList<>();
	public boolean hasLocationCity = false;

	private CityWeatherManager(Context context) {
		this.context = context;
		prefs = CalendarSettings.getInstance(context);
		loadCities();
	}

	public static CityWeatherManager getInstance(Context context) {
		if (instance == null) {
			instance = new CityWeatherManager(context.getApplicationContext());
		}

		// Recomputed on every call from the stored second tag, so it follows preference changes
		// made elsewhere.
		instance.currentIndex = instance.getSortByName(instance.prefs.getSecondTag());
		return instance;
	}

	/**
	 * Rebuilds both lists from scratch. Columns 0–4 are read by position; sort and location are
	 * read by name and only when present.
	 */
	public void loadCities() {
		if (cityWeathers.size() > 0)
			cityWeathers.clear();

		if (cityItems.size() > 0)
			cityItems.clear();

		Cursor c = CalendarDatabase.getInstance(context).queryAllWeather();
		if (c != null && c.moveToFirst()) {
			do {
				City city = new City();
				city.name = c.getString(2);
				city.cityId = c.getString(1);
				city.parentId = c.getInt(0);
				city.updateTime = c.getLong(4);

				int sortIndex = c.getColumnIndex("sort");
				if (sortIndex != -1)
					city.index = c.getInt(sortIndex);

				int locationIndex = c.getColumnIndex("location");
				if (locationIndex != -1)
					city.selected = c.getInt(locationIndex) == 1;

				// the located city takes its province from the stored location
				if (city.selected) {
					city.level = 0;
					hasLocationCity = true;
					JSONObject locationJson = CalendarSettings.getInstance(context).getLocationJson();
					if (locationJson != null) {
						String city2 = locationJson.optString("city2");
						if (!TextUtils.isEmpty(city2) && city2.equals(city.name)) {
							city.province = locationJson.optString("city1");
						}
					}
				}

				WeatherBean weatherBean = new WeatherBean();
				weatherBean.fromJson(c.getString(3));
				weatherBean.city = city.name;
				weatherBean.title = city.cityId;
				weatherBean.updateTime = city.updateTime;
				// Display fields are filled only when the today index falls inside the forecast
				// list. The city is still added either way, keeping both lists aligned.
				int todayIndex = weatherBean.findTodayWeatherIndex();
				if (todayIndex < weatherBean.weathers.size()) {
					DailyWeather todayWeather = weatherBean.weathers.get(todayIndex);
					boolean isDay = UiUtils.isDaytime(todayWeather);

					city.timezone = todayWeather.high;
					city.letter = todayWeather.low;
					city.visible = isDay;
					// A current observation, when present, overrides the day or night forecast
					// type and icon. The icon helper returns an index into fifteenDayWeatherIcons.
					if (!TextUtils.isEmpty(weatherBean.observeType)) {
						city.longitude = weatherBean.observeType;
						city.rank = WeatherIconHelper.fifteenDayWeatherIcons[WeatherIconHelper
								.getWeatherIconRes(weatherBean.observeIcon, weatherBean.observeType, isDay)];
					} else {
						city.longitude = isDay ? todayWeather.dayType : todayWeather.nightType;
						city.rank = WeatherIconHelper.fifteenDayWeatherIcons[WeatherIconHelper
								.getWeatherIconRes(isDay ? todayWeather.dayIcon : todayWeather.nightIcon, city.longitude, isDay)];
					}

					// The environment AQI is used when present and non-empty; otherwise today's
					// forecast AQI.
					if (weatherBean.environment != null) {
						if (!TextUtils.isEmpty((weatherBean.environment.aqi))) {
							city.extra = weatherBean.environment.aqi;
						} else {
							city.extra = todayWeather.aqi;
						}
					} else {
						city.extra = todayWeather.aqi;
					}
				}

				cityWeathers.add(weatherBean);
				cityItems.add(city);
			} while (c.moveToNext());
		}

		// Closed also when the cursor has no rows.
		if (c != null)
			c.close();
	}

	/**
	 * Returns the live list, so callers share and can change this manager's state.
	 */
	public ArrayList<City> getCityItems() {
		return cityItems;
	}

	public ArrayList<WeatherBean> getCityWeathers() {
		return cityWeathers;
	}

	/**
	 * Returns -1 for an empty list, the matching city's sort value when found, and 0 when no city
	 * matches, which points at the first entry.
	 */
	public int getSortByName(String cityId) {
		if (cityItems == null || cityItems.size() == 0) {
			return -1;
		}
		ArrayList<City> cList = cityItems;
		int len = cityItems.size();
		for (int i = 0; i < len; i++) {
			if (cList.get(i).cityId.equals(cityId)) {
				return cList.get(i).index;
			}
		}
		return 0;
	}

	public void removeCity(int index) {
		// When no current city is known, the removed city counts as current, so the current
		// position falls back to 0.
		if (currentIndex == -1)
			currentIndex = index;

		cityItems.remove(index);
		CalendarDatabase db = CalendarDatabase.getInstance(context);
		// Only entries after the removed one shift, so only they are renumbered in memory and in
		// the database.
		for (int i = index; i < cityItems.size(); i++) {
			cityItems.get(i).index = i;
			db.updateWeatherSort(cityItems.get(i).cityId, i);
		}

		cityWeathers.remove(index);

		// keep the current city pointing at the same entry after removal
		if (index == currentIndex) {
			currentIndex = 0;
		} else if (currentIndex > index) {
			currentIndex--;
		}

		City currentCity = cityItems.get(currentIndex);

		prefs.setTags(currentCity.name, currentCity.cityId);
		try {
			// A failure here is only logged; the removal and the broadcasts still go ahead.
			prefs.setPushAlias(cityWeathers.get(currentIndex).wCity);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ToggleState event = new ToggleState();
		event.enabled = true;
		EventBus.getDefault().post(event);
		CalendarPreferences.getInstance(context.getApplicationContext()).setChooseCityId(currentCity.parentId);
		// Receivers get the removed position with type 0.
		sendPositionBroadcast(index, 0);
	}

	public void sendPositionBroadcast(int position, int type) {
		Intent intent = new Intent(WeatherMainActivity.cityNumChangedAction);
		intent.putExtra("type", type);
		intent.putExtra("position", position);
		context.sendBroadcast(intent);
	}

	public void selectCity(int position, boolean notify) {
		// Assigned before the range check, so an out-of-range position is still stored.
		currentIndex = position;
		if (position < 0 || position >= cityItems.size())
			return;
		City city = cityItems.get(position);
		// Nothing is written when the city is already the stored one. notify only controls the
		// update broadcast, not the preference and alias writes.
		if (!prefs.getSecondTag().equals(city.cityId)) {
			if (notify) {
				CalendarFragment.isGuideShown = true;
				Intent i = new Intent(
						"cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE");
				context.sendBroadcast(i);
			}
			prefs.setTags(city.name, city.cityId);
			try {
				prefs.setPushAlias(cityWeathers.get(position).wCity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Restores the rule that every city's sort value equals its list position.
	 */
	private void saveSortOrder() {
		if (cityItems != null && cityItems.size() > 0) {
			CalendarDatabase db = CalendarDatabase.getInstance(context);
			for (int i = 0; i < cityItems.size(); i++) {
				City city = cityItems.get(i);
				city.index = i;
				db.updateWeatherSort(city.cityId, city.index);
			}
		}
	}

	/**
	 * Changes memory only; saveCities must follow for the order to reach the database.
	 * currentIndex is not adjusted.
	 */
	public void moveCity(int position, int newPosition) {
		City city = cityItems.get(position);
		cityItems.remove(position);
		cityItems.add(newPosition, city);
		WeatherBean weather = cityWeathers.remove(position);
		cityWeathers.add(newPosition, weather);
	}

	public void saveCities() {
		saveSortOrder();
	}
}
