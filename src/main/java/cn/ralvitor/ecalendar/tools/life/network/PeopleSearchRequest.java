/*
 * Runs a keyword search for people and copies the result into the PeopleListResponseBean given to
 * the constructor. Unlike the suggestion request, the search is sent even without a callback, and
 * every callback call is null-checked. The Volley Request is returned, so the caller can hold or
 * cancel it. A non-empty status-1000 page replaces the shared list, and an empty page or status
 * 1020 clears it. Other statuses or network errors leave the list alone and go to onFinish for a
 * load-more, onError otherwise.
 */
package cn.ralvitor.ecalendar.tools.life.network;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.PeopleListResponseBean;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.HashMap;

public class PeopleSearchRequest extends ApiCallbacks {
    private Context context;

    //数据交互回调接口
    private LoadListener callback = null;

    //定义搜索关注人数据Bean对象
    private PeopleListResponseBean peopleList;

    public PeopleSearchRequest(Context context, PeopleListResponseBean peopleList) {
        this.context = context;
        this.peopleList = peopleList;
    }

    public void setCallback(LoadListener callback) {
        this.callback = callback;
    }

    /**
     * 请求搜索页关注人数据
     */
    public Request searchPeople(final String keywords, final boolean isLoadMore) {
        if (callback != null) {
            callback.onStart(null);
        }
        HashMap<String, String> map = new HashMap<>();
        // The keyword goes in before the common params and the signature, so it is covered by
        // app_sign.
        map.put("keywords", keywords);
        HttpRequestManager.addCommonParams(context, map);
        map.put("app_sign", UiUtils.buildSign(map));
        return ApiRequest.requestJson(tag, context, ApiUrls.attentionSearchUrl, map, PeopleListResponseBean.class, new ApiRequest.ObjectCallback<PeopleListResponseBean>() {
            @Override
            public void onCache(PeopleListResponseBean object) {

            }

            @Override
            public void onResponse(PeopleListResponseBean response) {
                // Logs the whole parsed response as JSON on every reply, along with the search
                // term.
                MLog.e("keywords" + keywords + " result:" + new Gson().toJson(response));
                if (response.status == 1000) {
                    if (response.data.array.size() > 0) {
                        peopleList.data.array.clear();
                        peopleList.status = response.status;
                        peopleList.data.array.addAll(response.data.array);
                        if (callback != null) callback.onSuccess(null);
                    } else {
                        peopleList.data.array.clear();
                        peopleList.status = response.status;
                        if (callback != null) callback.onCancel(null);
                    }
                } else if (response.status == 1020) {
                    // Status 1020 is treated like an empty result: the list is cleared and
                    // onCancel is called.
                    peopleList.data.array.clear();
                    peopleList.status = response.status;
                    if (callback != null) callback.onCancel(null);
                } else {
                    if (isLoadMore) {
                        if (callback != null) callback.onFinish(null);
                    } else {
                        //刷新失败
                        if (callback != null) callback.onError(null);
                    }

                }
            }

            @Override
            public void onFailure(VolleyError error) {
                // Without a callback a network failure is silent; the shared list is never touched
                // on this path.
                if (callback == null) return;
                if (isLoadMore) {
                    callback.onFinish(null);
                } else {
                    //刷新异常
                    callback.onError(null);
                }

            }
        });
    }
}
