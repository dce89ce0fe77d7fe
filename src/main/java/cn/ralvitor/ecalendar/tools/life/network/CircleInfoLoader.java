/*
 * Fetches one circle's details by id and copies them into the LifeCircleInfoBean given to the
 * constructor, so the caller sees the update in its own object. setListener must be called before
 * loadCircleInfo, because without a listener, or without the bean, nothing is sent. On status 1000
 * the id, name, count and images are overwritten and onSuccess(null) is called. Other statuses and
 * network errors call onError(null).
 */
package cn.ralvitor.ecalendar.tools.life.network;

import android.content.Context;

import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.BaseResponseBean;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.tools.life.bean.pure.LifeCircleInfoBean;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class CircleInfoLoader extends ApiCallbacks {
    private LifeCircleInfoBean circleInfo;

    public CircleInfoLoader(LifeCircleInfoBean data) {
        circleInfo = data;

    }
    private LoadListener listener;
    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public void loadCircleInfo(Context context, String circleId) {
        // The listener is needed to report the result and circleInfo as the target of the copy, so
        // a missing one means no request is sent.
        if(listener == null || circleInfo == null) return;

        HashMap<String, String> map = new HashMap<String, String>();
    	map.put("circle_id", circleId);
    	HttpRequestManager.addCommonParams(context, map);
		ApiRequest.requestJson(tag, context, ApiUrls.lifeCircleInfoUrl, map, LifeCircleInfoBean.class, new ApiRequest.ObjectCallback() {
			@Override
			public void onResponse(BaseResponseBean baseResponseBean) {
				handleResponse((LifeCircleInfoBean) baseResponseBean);
			}

			@Override
			public void onCache(BaseResponseBean baseResponseBean) {
				// Cached responses go to handleCache, which does nothing, so only a fresh response
				// changes circleInfo.
				handleCache((LifeCircleInfoBean) baseResponseBean);
			}

			@Override
			public void onFailure(VolleyError error) {
				listener.onError(null);
			}

			public void handleCache(LifeCircleInfoBean responseBean){

			}

			public void handleResponse(LifeCircleInfoBean responseBean){
				super.onResponse(responseBean);
				if(responseBean.status == 1000){
					circleInfo.data.id = responseBean.data.id;
					circleInfo.data.name = responseBean.data.name;
					circleInfo.data.count = responseBean.data.count;
					// Clearing first makes this a replace, not an append, so repeated loads do not
					// stack up duplicate images.
					circleInfo.data.images.clear();
					circleInfo.data.images.addAll(responseBean.data.images);

					listener.onSuccess(null);
				}else{
					listener.onError(null);
				}
			}
		});
    	
	}

}
