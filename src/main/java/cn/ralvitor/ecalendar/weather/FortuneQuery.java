/*
 * Fetches fortune data over HTTP when the network is connected, parses the JSON into a FortuneBean
 * and stores successful raw responses in HistoryCacheManager under a fixed key. fetch goes through
 * parse(json, true), which may write the cache. loadCached goes through parse(json, false), so
 * reading the cache never writes it back.
 */
package cn.ralvitor.ecalendar.weather;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.FortuneBean;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.Hashtable;

import org.json.JSONObject;

public class FortuneQuery {
	private Context context;

	private final String url = UiUtils.isDebug?"http://test.service-api.example/Ecalender/api/query/fortune":"http://api.service-api.example/Ecalender/api/query/fortune";

	/**
	 * Static, so it is shared by all instances; fetch clears it after every connected request.
	 */
	public static boolean loading = false;
	private HistoryCacheManager cache;

	public FortuneQuery(Context context) {
		this.context = context;
		cache = HistoryCacheManager.getInstance(context);
	}
	
	public FortuneBean fetch(Hashtable<String, String> params) {
		FortuneBean fortune = null;

		if (HttpRequestManager.isNetworkConnected(context)) {
			String json = HttpRequestManager.getInstance().getWithParamMap(url,
					params);
			fortune = parse(json);
			loading = false;
		}

		return fortune;
	}

	public FortuneBean parse(String json) {
		return parse(json, true);
	}

	private FortuneBean parse(String json, boolean save) {
		FortuneBean fortune = null;
		try {
			if (!TextUtils.isEmpty(json)) {
				JSONObject object = new JSONObject(json);
				// Only responses whose status is 1000 are cached; other responses are still parsed
				// and returned.
				if (save && object.optInt("status") == 1000) {
					cache.saveHistory("AlmanacView_YUNSHI", json,
							System.currentTimeMillis());
				}
				fortune = new FortuneBean();
				fortune.parseJson(object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fortune;
	}

	public FortuneBean loadCached(boolean checkExpired) {
		FortuneBean fortune = null;

		Cursor c = cache.queryHistory("AlmanacView_YUNSHI");
		if (c != null && c.moveToNext()) {
			// Column 2 holds the raw JSON and column 3 the time it was saved.
			String json = c.getString(2);
			long timestamp = c.getLong(3);
			
			// With checkExpired an expired entry gives null; without it the stale bean is still
			// returned, and hasData says whether it is fresh.
			if(checkExpired){
				if (!UiUtils.isExpired(timestamp)) {
					fortune = parse(json, false);
					if(fortune != null)
						fortune.hasData = true;
				}
			}else{
				fortune = parse(json, false);
				if(fortune != null)
					fortune.hasData = !UiUtils.isExpired(timestamp);
			}
			
		}

		if (c != null)
			c.close();

		return fortune;
	}
}
