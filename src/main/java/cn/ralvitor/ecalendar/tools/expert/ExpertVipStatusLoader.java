/*
 * Fetches the signed-in user's expert and VIP status, and only for a response status of 1000 saves
 * it to AccountPreferences, notifies the listener and posts a DateCounter on the default EventBus.
 * Other statuses and network errors call listener.onFailure(null). When the user is not logged in,
 * no request is made and the listener is never called.
 */
package cn.ralvitor.ecalendar.tools.expert;

import de.greenrobot.event.EventBus;
import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.ExpertVipStatusBean;
import cn.ralvitor.ecalendar.event.DateCounter;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.BaseResponseBean;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.sync.AccountPreferences;
import cn.ralvitor.ecalendar.sync.account.LoginStateChecker;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class ExpertVipStatusLoader extends ApiCallbacks {
    /**
     * 加载专家和会员状态
     */
    public void loadVipStatus(final Context context, final BaseListener listener) {
        // The listener gets no callback at all on this path when the user is logged out.
        if (LoginStateChecker.isLoggedIn(context)) {
            HashMap<String, String> params = new HashMap<String, String>();
            HttpRequestManager.addCommonParams(context, params);
            ApiRequest.requestJson(tag, context, ApiUrls.expertVipStatusUrl, params, ExpertVipStatusBean.class, new ApiRequest.ObjectCallback() {

                @Override
                public void onResponse(BaseResponseBean response) {
                    handleResponse((ExpertVipStatusBean) response);
                }

                @Override
                public void onCache(BaseResponseBean response) {
                    handleCache((ExpertVipStatusBean) response);
                }

                @Override
                public void onFailure(VolleyError error) {
                    if (listener != null) {
                        listener.onFailure(null);
                    }
                }

                // Cached responses are ignored, so preferences and listeners change only from a
                // fresh network response.
                public void handleCache(ExpertVipStatusBean response) {

                }

                public void handleResponse(ExpertVipStatusBean response) {
                    if (response.status == 1000) {
                        AccountPreferences preferences = AccountPreferences.getInstance(context);
                        preferences.setExpertStatus(response.data.expert_status);
                        preferences.setVipStatus(response.data.vip_status);
                        preferences.setVipExpireDate(response.data.vip_expire_date);
                        if (listener != null) {
                            listener.onSuccess(response);
                        }

                        // DateCounter's fields carry the status values rather than dates: year
                        // holds expert_status, month holds vip_status and timeMillis holds
                        // vip_expire_date, so subscribers must read them that way. The event is
                        // posted after the listener has already been called.
                        DateCounter counter = new DateCounter();
                        counter.year = response.data.expert_status;
                        counter.timeMillis = response.data.vip_expire_date;
                        counter.month = response.data.vip_status;
                        EventBus.getDefault().post(counter);
                    } else {
                        if (listener != null) {
                            listener.onFailure(null);
                        }
                    }
                }

            });
        }
    }
}
