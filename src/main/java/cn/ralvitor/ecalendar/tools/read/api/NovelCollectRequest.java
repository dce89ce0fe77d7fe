/*
 * Sends signed requests to add a novel to the user's collection, remove it, or check whether it is
 * collected, and reports each outcome to a BaseListener. Each method builds a parameter map, adds
 * the common parameters, signs the map and appends the signature as app_sign. It then builds an
 * account-scoped URL from SyncSettings. A response counts as success only when its status is 1000;
 * any other status or a network error goes to onFailure with null, and cached responses are
 * ignored.
 */
package cn.ralvitor.ecalendar.tools.read.api;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.NovelCollectStatusBean;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.BaseResponseBean;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class NovelCollectRequest extends ApiCallbacks {
    /**
     * Without a listener no request is sent. Only this method puts the nid into the signed body;
     * the other two carry it only in the URL.
     */
    public void addCollect(Context context, long nid, final BaseListener listener) {
        if (listener == null) {
            return;
        }
        HashMap<String, String> jsonParams = new HashMap<>();
        // The nid is added before signing, so it is part of the map handed to buildSign.
        jsonParams.put("nid", nid + "");
        HttpRequestManager.addCommonParams(context, jsonParams);
        String sign = UiUtils.buildSign(jsonParams);
        // app_sign is put only after buildSign runs, so the signature is computed over the map
        // without itself.
        jsonParams.put("app_sign", sign);
        String account = SyncSettings.getInstance(context).getAccount();
        String url = String.format(ApiUrls.userNovelsUrl, account);
        ApiRequest.requestJsonPost(tag, context, url, jsonParams, BaseResponseBean.class,
                new ApiRequest.ObjectCallback<BaseResponseBean>() {
                    @Override
                    public void onCache(BaseResponseBean object) {

                    }

                    @Override
                    public void onResponse(BaseResponseBean object) {
                        // Lets ObjectCallback's own onResponse handling run before the status is
                        // checked.
                        super.onResponse(object);
                        if (object.status == 1000) {
                            // Adding a novel returns no data, so success carries null.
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

    public void removeCollect(Context context, long nid, final BaseListener listener) {
        if (listener == null) {
            return;
        }
        HashMap<String, String> jsonParams = new HashMap<>();
        HttpRequestManager.addCommonParams(context, jsonParams);
        String sign = UiUtils.buildSign(jsonParams);
        jsonParams.put("app_sign", sign);
        String account = SyncSettings.getInstance(context).getAccount();
        // The URL takes the account and the nid as a string; the body holds only the common
        // parameters and the signature.
        String url = String.format(ApiUrls.userNovelDetailUrl, account, nid + "");
        ApiRequest.requestWithMethod(tag, context, 3, url, jsonParams, false, BaseResponseBean.class,
                new ApiRequest.ObjectCallback<BaseResponseBean>() {
                    @Override
                    public void onCache(BaseResponseBean object) {

                    }

                    @Override
                    public void onResponse(BaseResponseBean object) {
                        super.onResponse(object);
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

    /**
     * Unlike add and remove, this passes the parsed NovelCollectStatusBean to onSuccess so the
     * caller can read the collected state.
     */
    public void loadCollectStatus(Context context, long nid, final BaseListener listener) {
        if (listener == null) {
            return;
        }
        HashMap<String, String> jsonParams = new HashMap<>();
        HttpRequestManager.addCommonParams(context, jsonParams);
        String sign = UiUtils.buildSign(jsonParams);
        jsonParams.put("app_sign", sign);
        String account = SyncSettings.getInstance(context).getAccount();
        String url = String.format(ApiUrls.userNovelsCopyUrl, account, nid + "");
        ApiRequest.requestJson(tag, context, url, jsonParams, NovelCollectStatusBean.class,
                new ApiRequest.ObjectCallback() {
                    @Override
                    public void onResponse(BaseResponseBean object) {
                        NovelCollectStatusBean bean = (NovelCollectStatusBean) object;
                        handleStatus(bean);
                    }

                    public void onCacheStatus(NovelCollectStatusBean object) {

                    }

                    // Used by the network path: it calls the superclass onResponse with the bean,
                    // then routes on status 1000.
                    public void handleStatus(NovelCollectStatusBean object) {
                        super.onResponse(object);
                        if (object.status == 1000) {
                            listener.onSuccess(object);
                        } else {
                            listener.onFailure(null);
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        listener.onFailure(null);
                    }

                    @Override
                    public void onCache(BaseResponseBean object) {
                        // Cached data is cast and handed to onCacheStatus, which does nothing, so
                        // only network responses reach the listener.
                        onCacheStatus((NovelCollectStatusBean) object);
                    }
                });

    }
}
