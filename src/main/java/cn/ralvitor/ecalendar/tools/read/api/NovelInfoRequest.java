/*
 * Sends one signed request for a novel under the user's history URL and tells a BaseListener only
 * whether the server answered with status 1000; no data is passed back either way, and cached
 * responses are ignored.
 */
package cn.ralvitor.ecalendar.tools.read.api;

import android.content.Context;

import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.BaseResponseBean;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class NovelInfoRequest extends ApiCallbacks {
    public void requestNovelInfo(Context context, long nid, final BaseListener listener) {
        if (listener == null) {
            return;
        }
        HashMap<String, String> jsonParams = new HashMap<>();
        // The nid goes into the body before signing so buildSign sees it, and it is also formatted
        // into the URL together with the account.
        jsonParams.put("nid", nid + "");
        HttpRequestManager.addCommonParams(context, jsonParams);
        String sign = UiUtils.buildSign(jsonParams);
        // app_sign is added after the signature is built, so it is not part of what is signed.
        jsonParams.put("app_sign", sign);
        String account = SyncSettings.getInstance(context).getAccount();
        String url = String.format(ApiUrls.userHistoryUrl, account, nid + "");
        ApiRequest.requestWithMethod(tag, context, 3, url, jsonParams, false, BaseResponseBean.class,
                new ApiRequest.ObjectCallback<BaseResponseBean>() {
                    @Override
                    public void onCache(BaseResponseBean object) {

                    }

                    @Override
                    public void onResponse(BaseResponseBean object) {
                        super.onResponse(object);
                        // Only status 1000 counts as success; any other status, like a Volley
                        // error, ends in onFailure(null).
                        if (object.status == 1000) {
                            listener.onSuccess(null);
                        } else {
                            listener.onFailure(null);
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        listener.onFailure(null);
                    }
                });
    }
}
