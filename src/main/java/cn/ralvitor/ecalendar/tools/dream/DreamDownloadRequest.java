/*
 * Fetches download details from ApiUrls.dreamDownUrl and writes the returned url and version_id
 * into the DreamDownLoadInfoBean given at construction. The listener hears only success or error,
 * both with a null argument. Callers must call setCallback before requestDownload and read the
 * results from their own bean afterwards.
 */
package cn.ralvitor.ecalendar.tools.dream;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.DreamDownLoadInfoBean;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class DreamDownloadRequest extends ApiCallbacks {
	private DreamDownLoadInfoBean info;
	private ApiCallbacks.LoadListener callback;
	public DreamDownloadRequest(DreamDownLoadInfoBean bean){
		info = bean;
	}
	public void setCallback(ApiCallbacks.LoadListener listener) {
		callback = listener;
	}
	public void requestDownload(Context mContext) {
		// Without both a listener and a target bean the call is dropped silently and no request is
		// made.
		if(callback == null || info == null){
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		HttpRequestManager.addCommonParams(mContext,params);
		ApiRequest.requestJson(tag, mContext, ApiUrls.dreamDownUrl, params,
                DreamDownLoadInfoBean.class, new ApiRequest.ObjectCallback<DreamDownLoadInfoBean>() {
                    @Override
                    public void onCache(DreamDownLoadInfoBean response) {

                    }

                    @Override
                    public void onResponse(DreamDownLoadInfoBean response) {
                        super.onResponse(response);
                        if (response.status == 1000) {
                            // Copies into info.data rather than replacing the bean, so the
                            // caller's reference sees the new values.
                            info.data.url = response.data.url;
                            info.data.version_id = response.data.version_id;
                            callback.onSuccess(null);
                        } else {
                            // A reply whose status is not 1000 is reported exactly like a network
                            // failure.
                            callback.onError(null);
                        }
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        callback.onError(null);
                    }
                });
	}


}
