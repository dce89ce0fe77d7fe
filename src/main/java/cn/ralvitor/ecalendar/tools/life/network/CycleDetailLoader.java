/*
 * Loads one page of a circle's feed as a raw string and parses it into a LifeCycleDetailBean. The
 * result goes to one RequestListener callback, chosen by page number, by whether the page has any
 * content and by whether the call came from a retry. Empty bodies and parse exceptions go through
 * the same onFailure path as network errors, so the callback choice matches for all three.
 */
package cn.ralvitor.ecalendar.tools.life.network;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.net.LifeCycleDetailBean;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

public class CycleDetailLoader extends ApiCallbacks {
    private RequestListener listener;
    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    /**
     * page 1 is handled apart from later pages, and fromRetry only changes which callback runs on
     * page 1.
     */
    public void loadDetail(final Context context, final String circleId, final int page, long timestamp, String cityKey, final boolean fromRetry, int enterType) {
        if(listener == null) return;
        
    	HashMap<String, String> map = new HashMap<String, String>();
	    map.put("circle_id",circleId);
	    map.put("page",page+"");
	    // A timestamp of 0 or less, or an empty cityKey, leaves that parameter out of the request.
	    if(timestamp > 0){
	    	map.put("timestamp", timestamp+"");
	    }
	    if(!TextUtils.isEmpty(cityKey)){
	    	map.put("circle_city_key", cityKey);
	    }
	    map.put("entrance", enterType + "");
	    HttpRequestManager.addCommonParams(context, map);
	    map.put("app_sign",UiUtils.buildSign(map));

		ApiRequest.requestString(tag, context, ApiUrls.lifeCircleUrl, map, new ApiRequest.ApiCallback() {
			@Override
			public void onSuccess(String response) {
				// An empty body and any parse exception are reported through onFailure, so the
				// listener is always told the request finished.
				boolean empty = TextUtils.isEmpty(response);

				try {
					if (!empty) {
						JSONObject jsonObject = new JSONObject(response);
						int status = jsonObject.optInt("status");
						if (status == 1000) {
							LifeCycleDetailBean bean = new LifeCycleDetailBean();
							bean.json2Bean(jsonObject);
							// A page counts as empty only when posts, banners and top items are
							// all empty; one non-empty list is enough to count as content. An
							// empty page 1 goes to onRetry and an empty later page to onTimeout.
							if (!(bean.postList.size() > 0) && !(bean.banners.size() > 0) && !(bean.topDatas.size() > 0)){
								if (page == 1) {
									listener.onRetry(bean);
								} else {
									listener.onTimeout(bean);
								}
							}else {
								// When there is content, page 1 goes to onError and later pages go
								// to onProgress, each with the parsed bean.
								if (page == 1)
									listener.onError(bean);
								else
									listener.onProgress(bean);
							}
						} else {
							// For a non-1000 status the raw response string is passed on. For
							// example, page 1 with fromRetry true calls onFinish, and page 3 calls
							// onComplete whatever fromRetry is.
							if (page == 1) {
								if(fromRetry){
									listener.onFinish(response);
								}else{
									listener.onCancel(response);
								}
							} else {
								listener.onComplete(response);
							}
						}
					} else {
						onFailure(new VolleyError("empty response"));
					}
				} catch (Exception e) {
					// The try also wraps the listener calls, so an exception thrown inside a
					// callback ends up in onFailure as well.
					onFailure(new VolleyError(e));
				}
			}

			@Override
			public void onFailure(VolleyError error) {
				// Uses the same page and fromRetry mapping as a non-1000 status, but passes the
				// VolleyError in place of the response string.
				if (page == 1) {
					if(fromRetry){
						listener.onFinish(error);
					}else{
						listener.onCancel(error);
					}
				} else {
					listener.onComplete(error);
				}
			}

			@Override
			public void onCache(String response) {

			}
		});
    }
}
