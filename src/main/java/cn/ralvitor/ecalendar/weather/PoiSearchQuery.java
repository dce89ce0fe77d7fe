/*
 * Sends a place search GET request and turns the JSON reply into a PlaceSearchResult. A city name
 * and a district name, when present, are added first as name-only items, so the list can begin
 * with entries that are not POIs. POI entries follow in array order.
 */
package cn.ralvitor.ecalendar.weather;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.PlaceItem2;
import cn.ralvitor.ecalendar.bean.PlaceSearchResult;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiSearchQuery extends BaseApi  {
	Context context;

	public PoiSearchQuery(Context context) {
		super(context);
		this.context = context;
	}
	
	public PlaceSearchResult search(Handler handler, String url, Hashtable<String, String> params) throws Exception {
		String json = HttpRequestManager.getInstance().getWithParamMap(url, params);
		return parsePois(json);
	}
	
	public PlaceSearchResult parsePois(String json) {
		PlaceSearchResult result = new PlaceSearchResult();

		try {
			
			JSONObject jObj = new JSONObject(json);
			JSONObject data = jObj.optJSONObject("data");
			if(data!=null){
				// Total is copied straight into pageCount and is 0 when absent.
				result.pageCount = data.optInt("total");
				if (data.has("cityname") && !TextUtils.isEmpty(data.optString("cityname"))){
					PlaceItem2 item = new PlaceItem2();
					item.name = data.optString("cityname");
					result.items.add(item);
				}
				if (data.has("adname") && !TextUtils.isEmpty(data.optString("adname"))){
					PlaceItem2 item = new PlaceItem2();
					item.name = data.optString("adname");
					result.items.add(item);
				}
				
				JSONArray arrPOIs = data.optJSONArray("pois");
				if (arrPOIs != null) {
					int len = arrPOIs.length();
					for (int index = 0; index < len; index++) {

						PlaceItem2 item = new PlaceItem2();

						// The catch lies outside the loop, so a POI missing name or address ends
						// the loop, but items already added are kept.
						JSONObject objPOI = (JSONObject) arrPOIs.get(index);

						// 名称
						item.name = objPOI.getString("name");

						// 地址
						item.address = objPOI.getString("address");
						
						// 经纬度
						String[] latlng = TextUtils.split(objPOI.optString("location"), ",");
						// location is "longitude,latitude"; an item whose value lacks a comma is skipped.
						if (latlng.length < 2) {
							continue;
						}
						// Index 1 is latitude and index 0 longitude; e.g. "116.4,39.9" gives
						// longitude 116.4 and latitude 39.9. A non-numeric part throws
						// NumberFormatException, which the JSONException catch does not handle.
						item.latitude = Double.valueOf(latlng[1]);
						item.longitude = Double.valueOf(latlng[0]);

						UiUtils.logInfo(item.toString());
						result.items.add(item);
					}
				}
			}

		} catch (JSONException e) {
			// A JSON error stops parsing, and the result is returned holding whatever was gathered
			// before it.
			e.printStackTrace();
		}
		return result;
	}
}
