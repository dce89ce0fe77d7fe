/*
 * Loads the recent dream list into a caller-owned RecentDreamListBean and reports changes through
 * a LoadListener; separately, it posts a single dream id for statistics. loadRecentDreams can fill
 * the bean twice: first from a JSON copy kept by HistoryCacheManager, then from
 * ApiUrls.dreamQueryUrl, and a successful reply is written back to that store for the next cached
 * load. Callers set both the bean and the listener before loading and read the bean after each
 * onSuccess.
 */
package cn.ralvitor.ecalendar.tools.dream;

import android.content.Context;
import android.database.Cursor;

import cn.ralvitor.ecalendar.bean.net.RecentDreamListBean;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.BaseResponseBean;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.HashMap;

public class RecentDreamRequest extends ApiCallbacks {

    private LoadListener callback;
    /**
     * Owned by the caller and filled in place; its data list must already exist, since every
     * update clears and refills it.
     */
    private RecentDreamListBean cachedList;

    public void setCachedList(RecentDreamListBean cachedList) {
        this.cachedList = cachedList;
    }

    public void setCallback(LoadListener callback) {
        this.callback = callback;
    }

    public void loadRecentDreams(final Context context,boolean isUseCache ) {
        // A missing listener or target bean makes the whole call a no-op, including the cache
        // step.
        if(callback == null || cachedList == null){
            return;
        }
        final HistoryCacheManager historyCacheManager = HistoryCacheManager.getInstance(context);
        HashMap<String, String> params = new HashMap<String, String>();
        HttpRequestManager.addCommonParams(context, params);
        if(isUseCache){
            RecentDreamListBean cacheData = null;
            Cursor historyCursor = historyCacheManager.queryHistory("recent_dream_cache_key");
            if(historyCursor != null && historyCursor.moveToFirst()){
                // Column 2 of the history row holds the JSON that onResponse stores below; a parse
                // failure just leaves cacheData null.
                String historyData = historyCursor.getString(2);
                try {
                    cacheData = new Gson().fromJson(historyData, RecentDreamListBean.class);
                } catch (Exception ignored) { }
            }
            if (historyCursor != null) {
                historyCursor.close();
            }
            // An empty or unreadable cache triggers no callback. With 5 cached items and 8 from
            // the server, the listener gets onSuccess twice, first with 5 entries in the bean and
            // then with 8.
            if(cacheData != null && cacheData.data != null && cacheData.data.size() > 0){
                cachedList.data.clear();
                cachedList.data.addAll(cacheData.data);
                cachedList.status = cacheData.status;
                callback.onSuccess(null);
            }
        }
        // The network request runs whether or not the cache was used, so cached data is always
        // followed by a refresh.
        ApiRequest.requestJson(tag, context, ApiUrls.dreamQueryUrl, params, RecentDreamListBean.class, new ApiRequest.ObjectCallback<RecentDreamListBean>() {
            @Override
            public void onCache(RecentDreamListBean response) {}

            @Override
            public void onResponse(RecentDreamListBean response) {
                super.onResponse(response);
                if(response.status == 1000){
                    cachedList.data.clear();
                    cachedList.data.addAll(response.data);
                    cachedList.status = response.status;
                    // The whole bean is stored, not just the reply, under the same key the cache
                    // step reads.
                    historyCacheManager.saveHistory("recent_dream_cache_key", new Gson().toJson(cachedList), System.currentTimeMillis());
                    callback.onSuccess(null);
                }else{
                    callback.onError(null);
                }
            }

            @Override
            public void onFailure(VolleyError volleyError) {
                callback.onError(null);
            }
        });
    }

    /**
     * Fire-and-forget: it needs no listener or bean, sends the id as a decimal string, logs the id
     * only when the reply has status 1000, and ignores failures.
     */
    public void uploadDream(final Context context,final int item) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", item + "");
        HttpRequestManager.addCommonParams(context,params);
        ApiRequest.requestJsonPost(tag, context, ApiUrls.dreamStatisUrl, params, false,
                BaseResponseBean.class, new ApiRequest.ObjectCallback<BaseResponseBean>() {
            @Override
            public void onCache(BaseResponseBean response) {

            }

            @Override
                    public void onResponse(BaseResponseBean response) {
                        super.onResponse(response);
                        if (response.status == 1000) {
                            MLog.e("上传梦境成功" + item);
                        }
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                    }
                });
    }

}
