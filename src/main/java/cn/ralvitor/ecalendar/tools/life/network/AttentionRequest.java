/*
 * Sends follow and unfollow requests for a list of user keys and reports the result to a
 * BaseListener. The single-key method wraps its key in a one-element list and hands it to the list
 * version. Both list methods build the same POST form. The keys go in as a JSON array string under
 * "userKeys", then the common parameters are added, and "app_sign" is computed from the finished
 * map. Status 1000 goes to onSuccess, any other status to onFailure with the bean, and a transport
 * error to onFailure with null.
 */
package cn.ralvitor.ecalendar.tools.life.network;

import android.content.Context;

import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.BaseResponseBean;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class AttentionRequest extends ApiCallbacks {
	
	public void requestAttentionForKey(Context mContext, String userKey, BaseListener listener){
		ArrayList<String> userKeys = new ArrayList<String>();
		userKeys.add(userKey);
		requestAttentionForKeys(mContext, userKeys, listener);
	}
	
	public void requestAttentionForKeys(final Context mContext, ArrayList<String> userKeys, final BaseListener listener){
    	// With no listener there is nowhere to report, so the method returns before building or
    	// sending anything.
    	if(listener == null)
    		return;

        HashMap<String, String> map = new HashMap<String, String>();
    	// A null or empty key list ends at once with onSuccess(null) and makes no network call, so
    	// callers see it as a success.
    	if(userKeys == null || userKeys.size() == 0){
			MLog.e("关注的历友 uid list为空");
			listener.onSuccess(null);
			return;
    	}
		JSONArray array = new JSONArray();
		for(int i = 0; i< userKeys.size(); i++){
			array.put(userKeys.get(i));
		}
		map.put("userKeys", array.toString());
    	HttpRequestManager.addCommonParams(mContext, map);
    	// The sign is added last so that buildSign receives the map with "userKeys" and all common
    	// parameters already in it.
    	map.put("app_sign",UiUtils.buildSign(map));
    	ApiRequest.requestJsonPost(tag, mContext, ApiUrls.attentionUserUrl, map, false, BaseResponseBean.class, new ApiRequest.ObjectCallback<BaseResponseBean>() {
			@Override
			public void onResponse(BaseResponseBean responseBean) {
				super.onResponse(responseBean);
				if(responseBean.status == 1000){
					listener.onSuccess(responseBean);
				}else{
					listener.onFailure(responseBean);
				}
			}

			@Override
			public void onFailure(VolleyError error) {
				// A network error has no response bean, so onFailure gets null here while a
				// non-1000 status passes the bean; listeners must handle both.
				listener.onFailure(null);
			}

			@Override
			public void onCache(BaseResponseBean responseBean) {

			}
    	});


    }
	
	/**
	 * Follows the same steps as requestAttentionForKeys, including the empty-list shortcut to
	 * onSuccess(null), but posts to the unfollow URL.
	 */
	public void requestUnattentionForKeys(final Context mContext, ArrayList<String> userKeys, final BaseListener listener){
		if(listener == null)
    		return;

        HashMap<String, String> map = new HashMap<String, String>();
    	if(userKeys == null || userKeys.size() == 0){
			MLog.e("关注的历友 uid list为空");
			listener.onSuccess(null);
			return;
    	}
		JSONArray array = new JSONArray();
		for(int i = 0; i< userKeys.size(); i++){
			array.put(userKeys.get(i));
		}
		map.put("userKeys", array.toString());
    	HttpRequestManager.addCommonParams(mContext, map);
    	map.put("app_sign",UiUtils.buildSign(map));

    	ApiRequest.requestJsonPost(tag, mContext, ApiUrls.attentionUnUserUrl, map, false, BaseResponseBean.class, new ApiRequest.ObjectCallback<BaseResponseBean>() {
			@Override
			public void onResponse(BaseResponseBean responseBean) {
				super.onResponse(responseBean);

				if(responseBean.status == 1000){
					listener.onSuccess(responseBean);
				}else{
					listener.onFailure(responseBean);
				}
			}

			@Override
			public void onFailure(VolleyError error) {
				listener.onFailure(null);
			}

			@Override
			public void onCache(BaseResponseBean responseBean) {

			}
    	});



	}
}
