/*
 * Fetches a shared event by its key from a remote query_share endpoint, turns it into a
 * CalendarEvent and inserts it into the calendar database. queryShareAsync runs queryShare on a
 * new thread and reports through an optional Handler. queryShare parses the response, picks line
 * type and category from the shared type, and rebuilds the event's data with parseSharedPeoples,
 * parseSharedMedias or a CalendarRecord, adding today's cached weather from buildWeatherInfo when
 * one is found. After a successful insert a refresh notice is posted to the handler's thread or
 * the main thread.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.CalendarRecord;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.MediaItem;
import cn.ralvitor.ecalendar.refactoring.bean.data.PeopleItem;
import cn.ralvitor.ecalendar.refactoring.bean.data.ReferItem;
import cn.ralvitor.ecalendar.weather.WeatherLoader;

import java.util.Calendar;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareImporter {
	
	/**
	 * The handler receives 10000 when the query starts and 10001 when it ends, with obj holding
	 * the saved event or null on any failure; an empty key sends only 10001 with arg1 -1. A null
	 * handler gets no messages, but the import still runs.
	 */
	public void queryShareAsync(final Context context, final String shareKey, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(shareKey)) {
					if (handler != null) {
						Message msg = handler.obtainMessage();
						msg.what = 10001;
						msg.arg1 = -1;
						handler.sendMessage(msg);
					}
					return;
				}
				
				if (handler != null) {
					handler.sendEmptyMessage(10000);
				}
				
				// Blocks this worker thread for both the network request and the database insert.
				final CalendarEvent event = queryShare(context, shareKey, handler);
				
				if (handler != null) {
					Message msg = handler.obtainMessage();
					msg.what = 10001;
					msg.obj = event;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * Returns the inserted event with its row id, or null when the response is empty, status is
	 * not 1000, data is missing, the type is refused or JSON parsing fails; none of those cases
	 * inserts anything.
	 */
	private CalendarEvent queryShare(final Context context, String shareKey, Handler handler) {
		Hashtable<String, String> paramMap = new Hashtable<String, String>();
		paramMap.put("app_key", "YOUR_APP_KEY");
		paramMap.put("share_key", shareKey);
		HttpRequestManager.addCommonParams(context, paramMap);
		
		String url = "https://www.api-host.example/api/query_share";
		HttpRequestManager manager = HttpRequestManager.getInstance();
		String jsonStr = manager.getWithParamMap(url, paramMap);
		
		int rs = -1;
		CalendarEvent event = null;
		try {
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject jsonObj = new JSONObject(jsonStr);
				// A missing status counts as 0 and so fails the 1000 check.
				int status = 0;
				if (jsonObj.has("status")) {
					status = jsonObj.getInt("status");
				}
				if (status == 1000) {
					// The current date and time are the defaults for missing content fields; the
					// month is made 1-based to match the stored fields.
					Calendar cal = Calendar.getInstance();
					int year = cal.get(Calendar.YEAR);
			    	int month = cal.get(Calendar.MONTH) + 1;
			    	int date = cal.get(Calendar.DATE);
			    	int hour = cal.get(Calendar.HOUR_OF_DAY);
			    	int min = cal.get(Calendar.MINUTE);
			    	
					event = new CalendarEvent();
					event.flag = 5;
					
					JSONObject dataObj = jsonObj.optJSONObject("data");
					if (dataObj != null) {
						// content is a JSON string nested inside data and so is parsed a second
						// time; a missing content key throws JSONException, and the share yields
						// null.
						JSONObject contentObj = new JSONObject(dataObj.getString("content"));
						event.title = contentObj.optString("title", "");
						event.note = contentObj.optString("note", "");
						event.isRing = contentObj.optInt("isRing", 0);
						event.isNormal = contentObj.optInt("isNormal", 1);
						event.syear = contentObj.optInt("syear", year);
						event.smonth = contentObj.optInt("smonth", month);
						event.sdate = contentObj.optInt("sdate", date);
						event.shour = contentObj.optInt("shour", hour);
						event.sminute = contentObj.optInt("sminute", min);
						event.nyear = contentObj.optInt("nyear", year);
						event.nmonth = contentObj.optInt("nmonth", month);
						event.ndate = contentObj.optInt("ndate", date);
						event.nhour = contentObj.optInt("nhour", hour);
						event.nminute = contentObj.optInt("nminute", min);
						event.advance = contentObj.optInt("advance", 0);
						event.cycle = contentObj.optInt("cycle", 0);
						event.cycleWeek = contentObj.optInt("cycleWeek", 0);
						event.data = contentObj.optString("data", "");
						event.otherData = contentObj.optString("otherData", "");
						
						// Stored months are 1-based and Calendar months start at 0, so smonth 3
						// becomes index 2 (March); seconds and milliseconds keep the current clock
						// values, because this call leaves them.
						cal.set(event.syear, event.smonth - 1, event.sdate, event.shour, event.sminute);
						event.remindTime = cal.getTimeInMillis();
						event.createTime = System.currentTimeMillis();
						
						int categoryId = 0;
						try {
							// A non-numeric catid is logged and falls back to 0 rather than ending
							// the import.
							categoryId = Integer.valueOf(dataObj.optString("catid", "0"));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						
						String type = "";
						if (dataObj.has("type")) {
							type = dataObj.getString("type");
						}
						// Each known type sets lineType and subCatId; ALERT and EVENT also replace
						// data with a rebuilt record string, and unknown types return null before
						// any insert.
						if (type.equals("ALERT")) {
							if (categoryId == 5001) {
								event.lineType = 5;
								event.subCatId = 5001;
							} else if (categoryId == 5002 || categoryId == 5017 || categoryId == 5019) {
								return null;
							} else {
								event.lineType = 8;
								event.subCatId = 8001;
								event.data = parseSharedPeoples(context, event.data);
							}
						} else if (type.equals("EVENT")) {  //事件
							event.lineType = 8;
							event.subCatId = 8001;
							event.data = parseSharedMedias(context, event.data);
						} else if (type.equals("NOTE")) {   //备忘录
							// Notes drop the shared timing: start and n-fields are reset to the
							// current minute, ringing and advance are cleared, and remindTime is
							// recomputed from now.
							event.lineType = 1;
							
							JSONObject weatherInfo = buildWeatherInfo(context);
							// Weather is merged into the shared data only when buildWeatherInfo
							// found today's entry; otherwise data stays as shared.
							if (weatherInfo != null) {
								CalendarRecord record = new CalendarRecord();
								record.parseJson(event.data);
								record.weather = weatherInfo.getString("w");
								record.dayTemp = weatherInfo.getString("dt");
								record.nightTemp = weatherInfo.getString("nt");
								record.city = weatherInfo.getString("city");
								event.data = record.toJson();
							}
							
							event.isRing = 0;
							event.syear = year;
							event.smonth = month;
							event.sdate = date;
							event.shour = hour;
							event.sminute = min;
							event.nyear = year;
							event.nmonth = month;
							event.ndate = date;
							event.nhour = hour;
							event.nminute = min;
							event.advance = 0;
					    	cal.set(event.syear, event.smonth - 1, event.sdate, event.shour, event.sminute);
							event.remindTime = cal.getTimeInMillis();
						} else if (type.equals("FESTIVAL")) {
							event.lineType = 2;
							event.subCatId = categoryId;
						} else if (type.equals("TODO")) {
							event.lineType = 4;
							event.subCatId = categoryId;
						} else if (type.equals("REC")) {
							event.lineType = 8;
							event.subCatId = categoryId;
						} else {
							return null;
						}
						
						CalendarDatabase calendarDb = CalendarDatabase.getInstance(context);
						// The row id is narrowed to int; only a value other than -1 counts as
						// success below.
						rs = (int) calendarDb.insertEvent(event);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// rs only differs from -1 after a successful insert, so event is non-null here. Without a
		// handler the main thread is used instead.
		if (rs != -1) {
			event.id = rs;
			final CalendarEvent temp = event;
			// The refresh notice is posted to the handler's thread (or the main thread) rather
			// than sent from this worker thread.
			Handler poster = handler != null ? handler : new Handler(Looper.getMainLooper());
			poster.post(new Runnable() {
				@Override
				public void run() {
					RefreshManager.getInstance(context).notifyChange(temp.id, 5, temp.lineType, temp.subCatId);
				}
			});
		} else {
			event = null;
		}
		
		return event;
	}
	
	/**
	 * Rebuilds an ALERT's data as a new DataRecordBean holding the weather, people list and place
	 * from the shared JSON, and returns it as serialized by RecordItemBean. Parse errors are
	 * printed, and whatever was filled before them is still returned.
	 */
	private String parseSharedPeoples(Context context, String oldJsonStr) {
		RecordItemBean item = new RecordItemBean();
		item.recordBean = new DataRecordBean();
		try {
			JSONObject weatherInfo = buildWeatherInfo(context);
			if (weatherInfo != null) {
				item.recordBean.weather = weatherInfo.getString("w");
				item.recordBean.temph = weatherInfo.getString("dt");
				item.recordBean.templ = weatherInfo.getString("nt");
				item.recordBean.city = weatherInfo.getString("city");
			}
			
			JSONObject rootObj = new JSONObject(oldJsonStr);
			JSONArray peopleArray = rootObj.optJSONArray("peoples");
			int peopleCount = 0;
			if (peopleArray != null) {
				peopleCount = peopleArray.length();
			}
			// A missing peoples array leaves the count at 0, so the loop is skipped.
			for (int i = 0; i < peopleCount; i++) {
				JSONObject peopleObj = peopleArray.getJSONObject(i);
				PeopleItem people = new PeopleItem();
				people.name = peopleObj.optString("name", "");
				people.icon = peopleObj.optString("icon", "");
				people.email = peopleObj.optString("email", "");
				people.phone = peopleObj.optString("phone", "");
				try {
					people.uid = peopleObj.optLong("uid", 0);
				} catch (Exception e) {
				}
				item.recordBean.peoples.add(people);
			}
			
			JSONObject placeObj = rootObj.optJSONObject("place");
			if (placeObj != null) {
				item.recordBean.place.x = placeObj.optString("x", "");
				item.recordBean.place.y = placeObj.optString("y", "");
				item.recordBean.place.name = placeObj.optString("name", "");
				item.recordBean.place.address = placeObj.optString("address", "");
				item.recordBean.place.mapPicPath = placeObj.optString("mapPicPath", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return item.getRecordDataStr();
	}
	
	/**
	 * Works like parseSharedPeoples, but also copies media items, an end date, the all-day flag, a
	 * reference and reminder advances; an error keeps the fields filled so far and still returns
	 * the serialized record.
	 */
	private String parseSharedMedias(Context context, String oldJsonStr) {
		RecordItemBean item = new RecordItemBean();
		item.recordBean = new DataRecordBean();
		try {
			JSONObject weatherInfo = buildWeatherInfo(context);
			if (weatherInfo != null) {
				item.recordBean.weather = weatherInfo.getString("w");
				item.recordBean.temph = weatherInfo.getString("dt");
				item.recordBean.templ = weatherInfo.getString("nt");
				item.recordBean.city = weatherInfo.getString("city");
			}
			
			JSONObject rootObj = new JSONObject(oldJsonStr);
			JSONArray mediaArray = rootObj.optJSONArray("medias");
			int mediaCount = 0;
			if (mediaArray != null) {
				mediaCount = mediaArray.length();
			}
			for (int i = 0; i < mediaCount; i++) {
				JSONObject mediaObj = mediaArray.getJSONObject(i);
				MediaItem media = new MediaItem();
				media.action = mediaObj.optString("action", "");
				// Media with action "D" are dropped from the record.
				if (TextUtils.equals(media.action, "D")) {
					continue;
				}
				media.path = mediaObj.optString("path", "");
				media.text = mediaObj.optString("text", "");
				media.size = mediaObj.optString("size", "");
				media.media_id = mediaObj.optString("media_id", "");
				media.type = mediaObj.optInt("type", 1);
				media.name = mediaObj.optString("name", "");
				media.length = mediaObj.optInt("length", 0);
				item.recordBean.medias.add(media);
			}
			
			JSONArray peopleArray = rootObj.optJSONArray("peoples");
			int peopleCount = 0;
			if (peopleArray != null) {
				peopleCount = peopleArray.length();
			}
			for (int i = 0; i < peopleCount; i++) {
				JSONObject peopleObj = peopleArray.getJSONObject(i);
				PeopleItem people = new PeopleItem();
				people.name = peopleObj.optString("name", "");
				people.icon = peopleObj.optString("icon", "");
				people.email = peopleObj.optString("email", "");
				people.phone = peopleObj.optString("phone", "");
				try {
					people.uid = peopleObj.optLong("uid", 0);
				} catch (Exception e) {
				}
				item.recordBean.peoples.add(people);
			}
			
			JSONObject placeObj = rootObj.optJSONObject("place");
			if (placeObj != null) {
				item.recordBean.place.x = placeObj.optString("x", "");
				item.recordBean.place.y = placeObj.optString("y", "");
				item.recordBean.place.name = placeObj.optString("name", "");
				item.recordBean.place.address = placeObj.optString("address", "");
				item.recordBean.place.mapPicPath = placeObj.optString("mapPicPath", "");
			}
			
			JSONObject ndateObj = rootObj.optJSONObject("nDate");
			if (ndateObj != null) {
				int year = ndateObj.optInt("year", 0);
				int month = ndateObj.optInt("month", 0);
				int day = ndateObj.optInt("date", 0);
				int hour = ndateObj.optInt("hour", 0);
				int minute = ndateObj.optInt("minute", 0);
				
				// The end date is set only when year, month and day are all non-zero; hour and
				// minute default to 0, so month 12 and date 31 with no time give 00:00 on that
				// day.
				if (day != 0 && month != 0 && year != 0) {
					Calendar cal = Calendar.getInstance();
					cal.set(year, month - 1, day, hour, minute);
					item.recordBean.end_date = cal.getTimeInMillis();
				}
			}
			item.recordBean.is_allday = rootObj.optInt("isAllDayTask", 0);
			
			JSONObject referObj = rootObj.optJSONObject("refer");
			if (referObj != null) {
				item.recordBean.refer = new ReferItem();
				item.recordBean.refer.ref_type = referObj.optString("ref_type", "");
				item.recordBean.refer.ref_user_id = referObj.optString("ref_user_id", "");
				item.recordBean.refer.ref_data_id = referObj.optString("ref_data_id", "");
			}
			
			JSONArray advanceArray = rootObj.optJSONArray("advances");
			int advanceCount = 0;
			if (advanceArray != null) {
				advanceCount = advanceArray.length();
			}
			// With no advances array, or an empty one, advances keeps the default that
			// DataRecordBean gives it.
			if (advanceCount > 0) {
				item.recordBean.advances = new long[advanceCount];
				for (int i = 0; i < advanceCount; i++) {
					item.recordBean.advances[i] = advanceArray.getLong(i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return item.getRecordDataStr();
	}
	
	/**
	 * Returns today's weather for the city in CalendarSettings from the cached forecast, under
	 * keys w, dt, nt, fx, fl and city, plus nowt by day. Returns null when there is no cache, no
	 * entry matches today or any error occurs.
	 */
	private JSONObject buildWeatherInfo(Context context) {
		JSONObject weatherInfo = null;
		try {
			CalendarSettings settings = CalendarSettings.getInstance(context);
			String cityKey = settings.getSecondTag();
			String cityName = settings.getFirstTag();
			
			WeatherBean weather = WeatherLoader.loadCachedWeather(context, cityKey);
			if (weather != null) {
				Calendar cal = Calendar.getInstance();
				int date = cal.get(Calendar.DATE);
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				
				// Entries match when their date text starts with the day of month and this suffix:
				// on the 7th the key is "7日", which does not match "17日".
				String key = date + "日";
				// stays at size() when no entry matches today
				int index = weather.weathers.size();
				for (int i = 0; i < weather.weathers.size(); i++) {
					if (weather.weathers.get(i).date.startsWith(key)) {
						index = i;
						break;
					}
				}
				
				if (index < weather.weathers.size()) {
					DailyWeather todayWeather = weather.weathers.get(index);
					// The day and night versions take the matching type and wind fields, and only
					// the daytime version carries the current temperature.
					if (UiUtils.isDaytime(todayWeather)) {
						weatherInfo = new JSONObject();
						weatherInfo.put("w", todayWeather.dayType);
						// Both degree suffixes are stripped, so "28°C" and "28℃" both become "28".
						weatherInfo.put("dt", todayWeather.high.replace("°C", "").replace("℃", ""));
						weatherInfo.put("nt", todayWeather.low.replace("°C", "").replace("℃", ""));
						weatherInfo.put("fx", todayWeather.dayWindFx);
						weatherInfo.put("fl", todayWeather.dayWindFl);
						weatherInfo.put("nowt", weather.temperature);
						weatherInfo.put("city", cityName);
					} else {
						weatherInfo = new JSONObject();
						weatherInfo.put("w", todayWeather.nightType);
						weatherInfo.put("dt", todayWeather.high.replace("°C", "").replace("℃", ""));
						weatherInfo.put("nt", todayWeather.low.replace("°C", "").replace("℃", ""));
						weatherInfo.put("fx", todayWeather.nightWindFx);
						weatherInfo.put("fl", todayWeather.nightWindFl);
						weatherInfo.put("city", cityName);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return weatherInfo;
	}

}
