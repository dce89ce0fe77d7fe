/*
 * Loads a list of greeting messages for a given sex and relation description and copies the result
 * into a caller-owned BirthSmsListResponseBean. setCallback must be called first, or
 * loadBirthSmsList returns without sending a request. The outcome is reported through the
 * LoadListener, and the caller reads the data from the shared bean after onSuccess.
 */
package cn.ralvitor.ecalendar.tools.notice.request;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.BirthSmsListResponseBean;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.common.net.ApiRequest;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class BirthSmsRequest extends ApiCallbacks{

    /**
     * Filled in place on each response and never replaced, so the caller's own reference stays
     * current.
     */
    private BirthSmsListResponseBean response;

    private ApiCallbacks.LoadListener callback;

    public BirthSmsRequest(BirthSmsListResponseBean response) {
        this.response = response;
    }

    public void setCallback(ApiCallbacks.LoadListener listener) {
        this.callback = listener;
    }

    public void loadBirthSmsList(Context context, int sex, String relDesc, final boolean useErrorFinish) {
        if (callback == null) {
            MLog.e("singePageListRequestListener ==null)");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("sex", sex + "");
        params.put("relation_desc", relDesc);

        // Cached responses are ignored; only the network response updates the bean.
        ApiRequest.requestJson(tag, context, ApiUrls.blessListUrl, params, BirthSmsListResponseBean.class, new ApiRequest.ObjectCallback<BirthSmsListResponseBean>() {
            @Override
            public void onCache(BirthSmsListResponseBean proto) {

            }

            @Override
            public void onResponse(BirthSmsListResponseBean proto) {
                // Status 1000 with entries replaces the bean's data and reports success. Status
                // 1000 with no entries, or 1020, clears the data and reports cancel, passing the
                // response only for 1020.
                if (proto.status == 1000) {
                    if (proto.data.size() > 0) {
                        response.status = proto.status;
                        response.desc = proto.desc;
                        response.data.clear();
                        response.data.addAll(proto.data);
                        callback.onSuccess(null);
                    } else {
                        response.status = proto.status;
                        response.desc = proto.desc;
                        response.data.clear();
                        callback.onCancel(null);
                    }
                } else if (proto.status == 1020) {
                    response.status = proto.status;
                    response.desc = proto.desc;
                    response.data.clear();
                    callback.onCancel(proto);
                } else {
                    // Any other status leaves the bean as it was. useErrorFinish chooses onFinish
                    // over onError, and network failures follow the same choice but pass null.
                    if (useErrorFinish) {
                        callback.onFinish(proto);
                    } else {
                        callback.onError(proto);
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                if (useErrorFinish) {
                    callback.onFinish(null);
                } else {
                    callback.onError(null);
                }
            }
        });

    }
}
