/*
 * Fetches the followed-users feed, parses it into a LifeFocusListBean and merges the result into
 * the bean passed to the constructor, which the caller shares and reads after each callback.
 * requestFocusList sends the signed request. On a refresh, its success handler runs
 * parseFocusList, updates the red-point flag and the cached history, then picks an action code.
 * dispatchResult turns that code into one RequestListener call and replaces, appends to or clears
 * the shared list. Network failures skip parsing and reach dispatchResult with a null bean.
 */
package cn.ralvitor.ecalendar.tools.life.network;

import android.content.Context;
import android.database.Cursor;

import cn.ralvitor.ecalendar.bean.AdItem;
import cn.ralvitor.ecalendar.bean.net.LifeFocusListBean;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.bean.PostBean;
import cn.ralvitor.ecalendar.tools.life.focus.FocusTable;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FocusListRequest extends ApiCallbacks {
    private Context context;

    //数据交互回调接口
    private RequestListener callback = null;

    //状态改变监听接口
    private ChangeListener listener;

    //定义关注数据Bean对象
    private LifeFocusListBean focusList;

    public FocusListRequest(Context context, LifeFocusListBean focusList) {
        this.context = context;
        this.focusList = focusList;
    }

    public interface ChangeListener {
        void onDataChanged();
    }

    public void setCallback(RequestListener callback) {
        this.callback = callback;
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 解析关注列表
     */
    public LifeFocusListBean parseFocusList(String json) {
        // Status, timelines and items are filled in place; on bad JSON the bean keeps only what
        // was read before the exception.
        LifeFocusListBean list = new LifeFocusListBean();
        // Raw list because it mixes AdItem and PostBean entries; it is added to list.data after
        // the try, so items parsed before an exception are kept.
        ArrayList array = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            list.status = obj.optInt("status");
            // 1000 is the only status whose payload is read; any other status returns an empty
            // data list with just status set.
            if (list.status == 1000) {
                JSONObject object = obj.optJSONObject("data");
                if (object != null) {
                    JSONArray jsonArray = object.optJSONArray("array");
                    if (jsonArray != null) {
                        int n = jsonArray.length();
                        for (int i = 0; i < n; i++) {
                            JSONObject itemJson = jsonArray.getJSONObject(i);
                            AdItem adItem = new AdItem();
                            String type = itemJson.optString("type", "");
                            // Example: sdk_type ["a","b","c"] gives sdkType "a" and sdkTypes
                            // "b,c"; a one-element array leaves sdkTypes empty, and an empty array
                            // leaves sdkType at its default.
                            if (itemJson.has("sdk_type")) { // 第三方sdk的类型：第一个单独保存，其余以逗号拼接
                                adItem.sdkTypes = "";
                                JSONArray sdkTypeArray = itemJson.optJSONArray("sdk_type");
                                if (sdkTypeArray != null) {
                                    for (int j = 0; j < sdkTypeArray.length(); j++) {
                                        if (j == 0) {
                                            adItem.sdkType = sdkTypeArray.optString(j, "");
                                        } else {
                                            adItem.sdkTypes += sdkTypeArray.optString(j, "");
                                            if (j != sdkTypeArray.length() - 1) {
                                                adItem.sdkTypes += ",";
                                            }
                                        }
                                    }
                                }
                            }
                            // GUANGDIANTONG entries keep only id and callbackData and never get a
                            // post, so they are stored below as the AdItem itself.
                            if (type.equals("GUANGDIANTONG")) {
                                adItem.id = itemJson.optInt("id", 0);
                                adItem.callbackData = itemJson.optString("callbackData", "");
                            } else {
                                adItem.post = PostBean.fromJson(itemJson);

                                // Skip items that could not be parsed
                                if (adItem.post == null) {
                                    continue;
                                }
                                // last_timeline ends as the createTime of the last post parsed,
                                // even if that is 0, while first_timeline takes the first non-zero
                                // createTime; e.g. createTimes 0, 50, 40 give first 50 and last
                                // 40.
                                list.last_timeline = adItem.post.createTime;
                                if (adItem.post.createTime != 0 && list.first_timeline == 0) {
                                    list.first_timeline = adItem.post.createTime;
                                }
                            }
                            // For post entries the PostBean is stored instead of the wrapper, so
                            // any sdk_type values read above are not kept for them.
                            if (adItem.post == null) {
                                array.add(adItem);
                            } else {
                                array.add(adItem.post);
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (array != null) {
            list.data.addAll(array);
        }
        return list;
    }

    /**
     * 请求关注列表数据
     * @param timeStamp 加载更多时才需要传
     * @param isLoadMore true-加载更多/false-下拉刷新
     */
    public void requestFocusList(Context context, final long timeStamp, final boolean isLoadMore) {
        // Fires callback.onSuccess(null) before any network work; the actual outcomes are reported
        // later through other listener methods in dispatchResult.
        if (callback != null) {
            callback.onSuccess(null);
        }
        HashMap<String, String> map = new HashMap<>();
        // timeStamp only decides whether a cursor is sent; the value sent is the shared bean's
        // last_timeline, so a load-more continues after the last post already merged.
        if (timeStamp > 0) {
            map.put("timestamp", focusList.last_timeline+"");
        }
        MLog.e("request timeStamp="+timeStamp);
        HttpRequestManager.addCommonParams(ApplicationManager.appContext, map);
        // Signed after the common params are added, so the signature covers every parameter;
        // anything put into the map afterwards would be outside it.
        map.put("app_sign", UiUtils.buildSign(map));
        ApiRequest.requestString(tag, context, ApiUrls.attentionFeedsUrl, map, new ApiRequest.ApiCallback() {
            @Override
            public void onCache(String response) {
                //no cache
            }

            @Override
            public void onSuccess(String response) {
                LifeFocusListBean list = parseFocusList(response);
                // timeStamp == 0 marks a refresh here; isLoadMore is consulted only in the error
                // branches.
                if (list.status == 1000) {
                    //请求成功(有或无数据)
                    if (timeStamp == 0) {
                        //缓存记录最新优质推荐的创建时间戳(用于控制是否显示红点)
                        HistoryCacheManager cacheManager = HistoryCacheManager.getInstance(context);
                        long last_first_timeline = 0;
                        Cursor cursor = cacheManager.queryHistory(FocusTable.FOCUS_TAG);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                // Column 3 of the cached FOCUS_TAG row holds the first_timeline
                                // saved by the previous refresh.
                                last_first_timeline = cursor.getLong(3);
                            }
                            cursor.close();
                        }
                        // Once set, the red point stays on; it also turns on when the newest post
                        // time differs from the cached one, e.g. a cached 100 and a new
                        // first_timeline of 120 switch it on and notify the listener.
                        if (CalendarPreferences.getInstance(context).isLifeFocusRedPointShowStatus() || last_first_timeline != list.first_timeline) {
                            CalendarPreferences.getInstance(context).setLifeFocusRedPointShowStatus(true);
                            if (listener != null) {
                                listener.onDataChanged();
                            }
                        }
                        //以缓存的形式保存最新一次的查询数据
                        cacheManager.saveHistory(FocusTable.FOCUS_TAG, response, list.first_timeline);

                        // Refresh outcome: code 1 replaces the shared list, code 5 clears it.
                        if (list.data.size() > 0) {
                            //刷新成功且有数据
                            dispatchResult(1, list);
                        } else {
                            //刷新成功但无数据
                            dispatchResult(5, list);
                        }
                    } else {
                        //加载更多数据
                        if (list.data.size() > 0) {
                            //加载成功且有数据
                            dispatchResult(2, list);
                        } else {
                            //加载成功但无数据
                            dispatchResult(6, list);
                        }
                    }
                } else if (list.status == 1020) {
                    // 1020 is handled as an empty result: a refresh maps to 5 and clears the list,
                    // while a load-more maps to 4, the same code used for a failed load.
                    if (timeStamp == 0) {
                        //刷新无数据
                        dispatchResult(5, list);
                    } else {
                        //加载无数据
                        dispatchResult(4, list);
                    }
                } else {
                    // Example: isLoadMore false with timeStamp 0 gives 3, isLoadMore false with a
                    // positive timeStamp gives 4, and isLoadMore true gives 7 whatever the
                    // timeStamp.
                    if (!isLoadMore) {
                        if (timeStamp == 0) {
                            //刷新失败
                            dispatchResult(3, list);
                        } else {
                            //加载更多失败
                            dispatchResult(4, list);
                        }
                    } else {
                        //加载更多失败
                        dispatchResult(7, list);
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                // Same mapping as the other-status branch above, but with a null bean, which cases
                // 3, 4 and 7 never read.
                if (!isLoadMore) {
                    //刷新请求异常
                    if (timeStamp == 0) {
                        dispatchResult(3, null);
                    } else {
                        dispatchResult(4, null);
                    }
                } else {
                    //加载请求异常
                    dispatchResult(7, null);
                }
            }
        });
    }

    /**
     * 回调数据状态
     *
     * @param action 数据状态
     * @param bean   数据
     */
    private void dispatchResult(int action, LifeFocusListBean bean) {
        // Each action code is reported through its own RequestListener method, whatever that
        // method's name. The listener must read the shared bean after the call, since only cases
        // 1, 2 and 5 change it.
        switch (action) {
            case 0:
                callback.onSuccess(null);
                break;
            case 1:
                //刷新成功且有数据
                focusList.data.clear();
                // Together with the clear above, a refresh drops every earlier item before adding
                // the new page.
                focusList.status = bean.status;
                focusList.last_timeline = bean.last_timeline;
                focusList.data.addAll(bean.data);
                callback.onError(null);
                break;
            case 2:
                //加载成功且有数据
                focusList.status = bean.status;
                focusList.last_timeline = bean.last_timeline;
                focusList.data.addAll(bean.data);
                callback.onProgress(null);
                break;
            case 3:
                //刷新失败
                callback.onCancel(null);
                break;
            case 4:
                //加载失败
                callback.onComplete(null);
                break;
            case 5:
                //刷新成功但无数据
                focusList.data.clear();
                // The shared list was cleared just above, so an empty refresh leaves no stale
                // items.
                callback.onRetry(null);
                break;
            case 6:
                //加载成功但无数据
                callback.onTimeout(null);
                break;
            case 7:
                //加载更多出错
                callback.onFinish(null);
                break;
            case 8:
                callback.onBegin();
                break;
            default:
                break;
        }
    }
}
