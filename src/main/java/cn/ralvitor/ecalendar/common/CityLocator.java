/*
 * Gets the device's city once through the AMap location client, maps it to server city ids with an
 * HTTP lookup, and passes the result to callbacks stored by string key. One shared instance, built
 * on the application context, owns the client. registerCallback adds a listener and starts a
 * one-shot fix. onLocationChanged stores the fix and runs queryCityInfo on a worker thread, and
 * results reach listeners through handler posts. On success the location is saved to
 * CalendarSettings and the table is cleared, so callers must register again to get another update.
 * queryCityInfo also serves keyword searches, which report through a separate CityCallback.
 */
package cn.ralvitor.ecalendar.common;

import com.analytics.agent.AnalyticsTracker;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.ralvitor.ecalendar.bean.City;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class CityLocator implements View.OnClickListener,AMapLocationListener {
	private static CityLocator instance = null;
	private Context context;

	/**
	 * Selects the request mode in queryCityInfo and which listeners hear the outcome.
	 */
	public static String typeGps = "gps";
	public static String typeSearch = "search";
	// 定位功能
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;
	/**
	 * release sets this to null, so every use checks for null first.
	 */
	private Hashtable<String, LocationCallback> callbacks = new Hashtable<String, LocationCallback>();

	/**
	 * Shared state: onLocationChanged and its worker thread write these fields, and the handler
	 * reads them. They start empty and keep old values when a fix fails.
	 */
	private String longitude = "";
	private String latitude = "";
	private String address = "";
	private String city = "";
	private String district = "";
	private String cityLevelId = "";
	private String cityId = "";
	private String adCode = "";

	public interface LocationCallback {
		void onLocationUpdated(String city, String cityLevelId, String district,
				String cityId, String lat, String lon, String address);
		void onFailed();
		void onCitySelected(City resultCityList);
	}

	/**
	 * Holds only the application context, so the singleton does not keep an Activity alive.
	 */
	public static CityLocator getInstance(Context ctx) {
		if (instance == null) {
			instance = new CityLocator(ctx.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Clears and drops the table, then destroys the client; the next getInstance builds a new
	 * instance.
	 */
	public static void release() {
		if (instance != null) {
			instance.clearCallbacks();
			instance.callbacks =  null;
			instance.destroyLocation();
		}
		instance = null;
	}

	private CityLocator(Context ctx) {
		context = ctx;
		initLocation();
	}
	
	/**
	 * A duplicate key keeps the first callback. A location start is requested even when the
	 * callback is null or rejected.
	 */
	public void registerCallback(String key, LocationCallback cb) {
		if (cb != null && callbacks != null && !callbacks.containsKey(key)) {
			callbacks.put(key, cb);
		}

		if (locationClient != null) {
			locationClient.startLocation();
		}
	}
	
	public void clearCallbacks() {
		if (callbacks != null)
			callbacks.clear();
	}

/**
 * 初始化定位
 */
	private void initLocation(){
		//初始化client
		locationClient = new AMapLocationClient(context);
		locationOption = new AMapLocationClientOption();
		//确认定位模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // Asks AMap to fill city, district, address and ad code, which onLocationChanged reads.
        locationOption.setNeedAddress(true);
		// One fix per startLocation call, which is why every registerCallback starts it again.
		locationOption.setOnceLocation(true);
		locationOption.setWifiActiveScan(false);
		locationOption.setMockEnable(false);
		locationOption.setInterval(2000);
		locationClient.setLocationOption(locationOption);
        // 设置定位监听
		locationClient.setLocationListener(this);
	}
	
	/**
	 * Nulls the client, so later registerCallback calls start nothing.
	 */
	public void destroyLocation(){
		if(locationClient != null){
			locationClient.stopLocation();
			locationClient.onDestroy();
			locationClient = null;
		}
	}
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null fix or a non-zero error code skips the updates, but the lookup below still runs
        // with the old field values.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                try {
                    locationClient.stopLocation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                city = amapLocation.getCity();
                district = amapLocation.getDistrict();
                // Coordinates and address are updated only when a district came back; otherwise
                // the earlier values stay.
                if(!TextUtils.isEmpty(district)){
                    longitude = String.valueOf(amapLocation.getLongitude());
                    latitude = String.valueOf(amapLocation.getLatitude());
                    address = amapLocation.getAddress();
                }
                adCode = amapLocation.getAdCode();
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                // Blocks on the network, hence the worker thread. On success infos is {cityId,
                // city_level_id, name}.
                String[] infos = queryCityInfo(typeGps, district, latitude, longitude, null,adCode,true);
                if (infos != null) {
                    cityId = infos[0];
                    cityLevelId = infos[1];
                    district = infos[2];
                } else {
                    cityId = "";
                    cityLevelId = "";
                }

                // Each empty value borrows from its partner. For example, if the lookup gave
                // cityId "101" with an empty level id, cityLevelId becomes "101".
                if (TextUtils.isEmpty(city))
                    city = district;
                if (TextUtils.isEmpty(district))
                    district = city;

                if (TextUtils.isEmpty(cityLevelId))
                    cityLevelId = cityId;
                if (TextUtils.isEmpty(cityId))
                    cityId = cityLevelId;
                // Success means at least one id is known. Message 1 saves the location and
                // notifies listeners on the handler's thread.
                if (!TextUtils.isEmpty(cityId)) {
                    handler.sendEmptyMessage(1);
                } else {
                    // Failure leaves the table intact, so listeners stay registered for a later
                    // attempt.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks != null && callbacks.size() > 0) {
                                for (LocationCallback cb : callbacks.values()) {
                                    cb.onFailed();
                                }
                            }
                            UiUtils.log("LocationUtils-->handler onGetFail");
                            AnalyticsTracker.trackEvent(context, "decision", "loc_fail");
                        }
                    });
                }
            }
        }).start();
    }

	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the instance, and all
	 * callbacks run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Saves first, so listeners that read CalendarSettings see the new location.
					CalendarSettings.getInstance(context).saveLocation(city, cityLevelId, district, cityId, latitude, longitude, address);
					if (callbacks != null && callbacks.size() > 0) {
						for (LocationCallback cb : callbacks.values())
							cb.onLocationUpdated(city, cityLevelId, district, cityId, latitude, longitude, address);
						// Clearing after notifying makes each registration receive one update.
						callbacks.clear();
					}
					break;
			}
		}
	
	};

    @Override
	public void onClick(View v) {
	}
	
	/**
	 * Receives keyword-search results; GPS lookups report through LocationCallback instead.
	 */
	public interface CityCallback {
		 void onCitiesLoaded(ArrayList<City> resultCityList);
		 void onFailed();
	}
	
	// 按关键字或经纬度查询城市；GPS 查询成功时返回 {cityId, city_level_id, name}
	public String[] queryCityInfo(String type, String keyword, String lat,
			String lon, final CityCallback callback,String adCode,boolean foreign){
		Hashtable<String, String> connBaseParam = new Hashtable<String, String>();
		connBaseParam.put("app_key", "YOUR_APP_KEY");
		// Missing values are sent as empty strings, and an empty type defaults to GPS mode.
		connBaseParam.put("type", TextUtils.isEmpty(type) ? typeGps : type);
		connBaseParam.put("keyword", TextUtils.isEmpty(keyword) ? "" : keyword);
		connBaseParam.put("lat", TextUtils.isEmpty(lat) ? "" : lat);
		connBaseParam.put("lon", TextUtils.isEmpty(lon) ? "" : lon);
		connBaseParam.put("foreign", foreign + "");
		if (!TextUtils.isEmpty(adCode))
			connBaseParam.put("adcode", adCode);
		// Only GPS requests carry a timestamp and the "gd" coordinate type.
		if (type.equals(typeGps)) {
			connBaseParam.put("t", System.currentTimeMillis() + "");
			connBaseParam.put("gpstype", "gd");
		}
		HttpRequestManager.addCommonParams(context, connBaseParam);
		String url = "https://api.example/api/city";
		// Synchronous: the method waits for the response string, so callers must run it off the UI
		// thread.
		String result = HttpRequestManager.getInstance().getWithParamMap(url, connBaseParam);
		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				int status = json.optInt("status");
				// Only status 1000 is treated as success; any other status, or an empty body, goes
				// to notifyFailure.
				if (status == 1000) {
					final ArrayList<City> resultCityList = parseCities(result);
					// A null list reports failure to the listeners for this type, and a search
					// list goes to onCitiesLoaded. GPS listeners get nothing from this post when a
					// list exists.
					handler.post(new Runnable(){
						@Override
						public void run() {
							if (resultCityList == null) {
								if (type.equals(typeSearch)) {
									if (callback != null)
										callback.onFailed();

								} else if (type.equals(typeGps)) {
									if (callbacks != null && callbacks.size() > 0) {
										for (LocationCallback cb : callbacks.values()) {
											cb.onFailed();
										}
									}
								}
							} else if (type.equals(typeSearch) && callback != null) {
								callback.onCitiesLoaded(resultCityList);
							}
						}
					});
					// The onCitySelected post is queued before the worker sends message 1, so
					// listeners get onCitySelected first, then onLocationUpdated.
					if (type.equals(typeGps) && resultCityList != null && resultCityList.size() > 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (callbacks != null && callbacks.size() > 0) {
									for (LocationCallback cb : callbacks.values()) {
										cb.onCitySelected(resultCityList.get(0));
									}
								}
							}
						});
						// The second element is City.latitude, which parseCities fills from
						// city_level_id; onLocationChanged reads it back as cityLevelId.
						return new String[] { resultCityList.get(0).cityId, resultCityList.get(0).latitude, resultCityList.get(0).name };
					}
				} else {
					notifyFailure(type, callback);
				}
			} else {
				notifyFailure(type, callback);
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyFailure(type, callback);
		}
		// Searches always end here; GPS lookups end here when no city was found.
		return null;
	}

	/**
	 * Posts to the handler so callbacks run on its thread, not the worker.
	 */
	private void notifyFailure(final String type, final CityCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (type.equals(typeSearch)) {
					if (callback != null)
						callback.onFailed();

				} else if (type.equals(typeGps)) {
					if (callbacks != null && callbacks.size() > 0) {
						for (LocationCallback cb : callbacks.values()) {
							cb.onFailed();
						}
					}
				}
			}
		});
	}

	/**
	 * Returns null when "data" is missing or empty. An exception on any element also gives null,
	 * because the partial list is never assigned.
	 */
	private ArrayList<City> parseCities(final String httpResult) {
		ArrayList<City> mCityRouteResults = null;

		try {
			JSONObject json = new JSONObject(httpResult);

			JSONArray resultArray = json.optJSONArray("data");
			int len = resultArray == null ? 0 : resultArray
					.length();
			if (len != 0) {
				ArrayList<City> parsedCities = new ArrayList<City>();
				for (int i = 0; i < len; i++) {
					JSONObject result = resultArray.getJSONObject(i);
					City mRouteResult = new City();
					mRouteResult.name = result.optString("name", "");
					mRouteResult.country = result.optString("country", "");
					mRouteResult.province = result.optString("prov", "");
					mRouteResult.cityId = result.optString("cityid", "");
					// The city_level_id value is stored in the latitude field.
					mRouteResult.latitude = result.optString("city_level_id", "");
					parsedCities.add(mRouteResult);
				}
				mCityRouteResults = parsedCities;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCityRouteResults;
	}
}
