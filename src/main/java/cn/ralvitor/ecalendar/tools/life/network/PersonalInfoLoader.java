/*
 * Queries a user's profile and reports it through the nested PersonalInfoListener. On status 1000
 * where the profile is the current account's own, the follow count and user key are saved to
 * AccountPreferences before onSuccess is called. Other statuses and network errors call onError.
 */
package cn.ralvitor.ecalendar.tools.life.network;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.net.LifePersonalInfoResponseBean;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.AccountPreferences;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class PersonalInfoLoader extends ApiCallbacks {
    private PersonalInfoListener listener;
    public void setListener(PersonalInfoListener listener) {
        this.listener = listener;
    }

    /**
     * onError carries no argument, so a bad status and a network failure look the same to the
     * listener.
     */
    public interface PersonalInfoListener{
        void onSuccess(LifePersonalInfoResponseBean responseBean);

        void onError();
    }
    public void loadPersonalInfo(Context context, String personUk){

        if(listener == null){
			MLog.e("GetLifePersonInfoListener  null");
            return;
        }

        HashMap<String, String> map = new HashMap<String, String>();
		HttpRequestManager.addCommonParams(context, map);

		// An empty personUk sends no userKey, and the sign is computed after that choice.
		if(!TextUtils.isEmpty(personUk)){
	    	map.put("userKey", personUk);
		}
    	map.put("app_sign", UiUtils.buildSign(map));

		ApiRequest.requestJson(tag, context, ApiUrls.userInfoQueryUrl, map, LifePersonalInfoResponseBean.class, new ApiRequest.ObjectCallback<LifePersonalInfoResponseBean>() {
			@Override
			public void onResponse(LifePersonalInfoResponseBean responseBean) {
				if(responseBean.status == 1000){
					// Only the user's own profile writes to the stored account values, so viewing
					// someone else's profile leaves them unchanged.
					if(responseBean.data.isSelf){
						AccountPreferences.getInstance(context).setLifeFocusCount(responseBean.data.stats.attentionCount);
						AccountPreferences.getInstance(context).setUserKey(responseBean.data.userKey);
					}

					listener.onSuccess(responseBean);
				}else{
					listener.onError();
				}
			}

			@Override
			public void onCache(LifePersonalInfoResponseBean responseBean) {

			}

			@Override
			public void onFailure(VolleyError error) {
				listener.onError();
			}
		});
    }

}
