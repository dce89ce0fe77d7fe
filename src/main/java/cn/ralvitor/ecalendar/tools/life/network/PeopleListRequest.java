/*
 * Loads the suggested-people list and copies it into the PeopleListResponseBean given to the
 * constructor, which the caller reads after the LoadListener fires. requestPeopleList sends
 * nothing and only logs unless a callback is set. Its signed request has a typed response. A
 * non-empty status-1000 page goes to onSuccess, and an empty page or status 1020 clears the list
 * and goes to onCancel. Other statuses and network failures go to onFinish or onError, depending
 * on isLoadMore.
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

import com.android.volley.VolleyError;

import java.util.HashMap;

public class PeopleListRequest extends ApiCallbacks {
    private Context context;

    //数据交互回调接口
    private LoadListener callback = null;

    //定义推荐关注人数据Bean对象
    private PeopleListResponseBean peopleList;

    public PeopleListRequest(Context context, PeopleListResponseBean peopleList) {
        this.context = context;
        this.peopleList = peopleList;
    }

    public void setCallback(LoadListener callback) {
        this.callback = callback;
    }

    /**
     * 请求推荐关注的用户列表数据
     */
    public void requestPeopleList(final boolean isLoadMore) {
        // The callback is checked only here; the response handlers below call it directly.
        if (callback != null) {
            callback.onStart(null);
            HashMap<String, String> map = new HashMap<>();
            HttpRequestManager.addCommonParams(context, map);
            map.put("app_sign", UiUtils.buildSign(map));
            ApiRequest.requestJson(tag, context, ApiUrls.attentionSuggestUrl, map, PeopleListResponseBean.class, new ApiRequest.ObjectCallback<PeopleListResponseBean>() {
                @Override
                public void onCache(PeopleListResponseBean object) {

                }

                @Override
                public void onResponse(PeopleListResponseBean response) {
                    // A non-empty page replaces the shared list whatever isLoadMore is, so a
                    // load-more never appends.
                    if (response.status == 1000) {
                        if (response.data.array.size() > 0) {
                            peopleList.data.array.clear();
                            peopleList.status = response.status;
                            peopleList.data.array.addAll(response.data.array);
                            callback.onSuccess(null);
                        } else {
                            peopleList.status = response.status;
                            peopleList.data.array.clear();
                            callback.onCancel(null);
                        }
                    } else if (response.status == 1020) {
                        peopleList.status = response.status;
                        peopleList.data.array.clear();
                        callback.onCancel(null);
                    } else {
                        // For any other status the shared list is left untouched; isLoadMore only
                        // picks which method is told.
                        if (isLoadMore) {
                            callback.onFinish(null);
                        } else {
                            callback.onError(null);//刷新失败
                        }
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    if (isLoadMore) {
                        callback.onFinish(null);
                    }else {
                        //刷新异常
                        callback.onError(null);
                    }
                }
            });
        } else
            MLog.e("未设置回调");
    }
}
