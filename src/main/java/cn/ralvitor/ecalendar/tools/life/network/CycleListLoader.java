/*
 * Fetches the list of circles for the city key stored in CalendarPreferences and mirrors it into
 * the CycleListResponseBean given to the constructor. loadCycles calls onStart first if a listener
 * is set, then sends the request with only the common parameters and the city key. Status 1000
 * with items replaces the list and calls onSuccess. Status 1000 with no items, or status 1020,
 * clears the list and calls onCancel. Other statuses and network errors call onFinish when
 * fromRetry is true and onError otherwise.
 */
package cn.ralvitor.ecalendar.tools.life.network;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.CycleListResponseBean;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class CycleListLoader extends ApiCallbacks {
	private Context context;
	private CycleListResponseBean cycleList;
	private LoadListener listener = null;

	
	public CycleListLoader(Context _context, CycleListResponseBean bean) {
		context = _context;
		cycleList = bean;
	}
	
    public void setListener(LoadListener _listener) {
		listener = _listener;
	}


    public void loadCycles(final boolean fromRetry) {
		// Only onStart checks for null. The response callbacks call listener directly, so a
		// listener is expected to be set before loadCycles.
		if(listener != null){
			listener.onStart(null);
		}

		HashMap<String, String> map = new HashMap<>();
		CalendarPreferences pp = CalendarPreferences.getInstance(context);

    	// The city key saved under "cityKey" is sent as circle_city_key; no app_sign is added to
    	// this request.
    	String cityKey = pp.getLifeCycleCity("cityKey");
    	map.put("circle_city_key", cityKey);
    	HttpRequestManager.addCommonParams(context, map);
		ApiRequest.requestJson(tag, context, ApiUrls.lifeCircleEnumUrl, map, CycleListResponseBean.class, new ApiRequest.ObjectCallback<CycleListResponseBean>() {
			@Override
			public void onResponse(CycleListResponseBean responseBean) {
				if(responseBean.status == 1000){
					if(responseBean.data.size() > 0){
						cycleList.status = responseBean.status;
						cycleList.data.clear();
						cycleList.data.addAll(responseBean.data);

						listener.onSuccess(null);
					}else{
						// Each cleared branch still records the status, so cycleList always shows
						// the latest 1000 or 1020 result.
						cycleList.status = responseBean.status;
						cycleList.data.clear();
						listener.onCancel(null);
					}
				}else if(responseBean.status == 1020){
					cycleList.status = responseBean.status;;
					cycleList.data.clear();
					listener.onCancel(null);
				}else{
					// fromRetry only chooses between onFinish and onError; in either case
					// cycleList keeps its earlier contents.
					if(fromRetry){
						listener.onFinish(responseBean);
					}else{
						listener.onError(responseBean);
					}
				}
			}
			
			@Override
			public void onFailure(VolleyError error) {
				if(fromRetry){
					listener.onFinish(null);
				}else{
					listener.onError(null);
				}
			}

			@Override
			public void onCache(CycleListResponseBean responseBean) {

			}
			
		});
    	
	}

}
