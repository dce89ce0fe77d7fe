/*
 * Loads pages of a user's followed list or follower list through one shared request path, chosen
 * by a kind constant. loadFocus and loadFans only pick the kind. loadPage builds the signed
 * parameters and picks the URL. It then routes the LifeFocusOrFansBean to a RequestListener
 * callback based on status, whether the page has entries and whether it is page 1.
 */
package cn.ralvitor.ecalendar.tools.life.network;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.net.LifeFocusOrFansBean;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.BaseResponseBean;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class FocusOrFansLoader extends ApiCallbacks {
    public FocusOrFansLoader() {

    }
	/**
	 * These kinds only choose the URL inside loadPage: 0 for the followed list, 1 for followers.
	 */
	private final int focusKind = 0;
    private final int fansKind = 1;

	public RequestListener listener;

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public void loadFocus(Context context, int page, String personUk){
        loadPage(context, page, focusKind, personUk);
    }

    public void loadFans(Context context, int page, String personUk){
        loadPage(context, page, fansKind, personUk);
    }

	private void loadPage(final Context context, final int page, int kind, String personUk){
		if(listener == null)
			return;

		HashMap<String, String> map = new HashMap<String, String>();

		map.put("page", "" + page);
		HttpRequestManager.addCommonParams(context, map);

	    // An empty personUk leaves userKey out of the request entirely.
	    if(!TextUtils.isEmpty(personUk)){
	    	map.put("userKey", personUk);
	    }
    	// The sign is computed after page, the common parameters and any userKey are already in
    	// the map.
    	map.put("app_sign",UiUtils.buildSign(map));

		// The URL defaults to the followed list, so any kind other than fansKind uses it.
		String url = ApiUrls.attentionListUrl;
		if(kind == focusKind ){
			url = ApiUrls.attentionListUrl;
		}else if(kind == fansKind){
			url = ApiUrls.attentionFansUrl;
		}

		ApiRequest.requestJson(tag, context, url, map, LifeFocusOrFansBean.class, new ApiRequest.ObjectCallback() {
			@Override
			public void onResponse(BaseResponseBean baseResponseBean) {
				handleResponse((LifeFocusOrFansBean) baseResponseBean);
			}

			@Override
			public void onCache(BaseResponseBean baseResponseBean) {
				handleCache((LifeFocusOrFansBean) baseResponseBean);
			}

			@Override
			public void onFailure(VolleyError error) {
				// A network error uses the same page split as a non-1000 status (onCancel for page
				// 1, onComplete for later pages), but passes the VolleyError.
				if(page == 1)
					listener.onCancel(error);
				else
					listener.onComplete(error);
			}

			public void handleCache(LifeFocusOrFansBean responseBean){

			}

			public void handleResponse(LifeFocusOrFansBean responseBean) {
				super.onResponse(responseBean);
				// The requested page is stamped onto the bean so that listeners receiving it can
				// tell which page it belongs to.
				responseBean.page = page;
				if (responseBean.status == 1000) {
					// For status 1000, page 1 with entries goes to onError and page 2 with entries
					// to onProgress. An empty page 1 goes to onRetry and an empty later page to
					// onTimeout.
					if (responseBean.data.array.size() > 0) {
						if (page == 1) {
							listener.onError(responseBean);
						} else {
							listener.onProgress(responseBean);
						}
					} else {
						if (page == 1) {
							listener.onRetry(responseBean);
						} else {
							listener.onTimeout(responseBean);
						}
					}

				} else {
					if (page == 1) {
						listener.onCancel(responseBean);
					} else {
						listener.onComplete(responseBean);
					}
				}
			}
    	});

	}

}
