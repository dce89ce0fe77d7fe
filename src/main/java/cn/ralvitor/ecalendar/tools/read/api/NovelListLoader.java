/*
 * Loads one page of ten feed items for the current account, turns them into ListItem rows and
 * collects them in a shared PageData, then reports the outcome through a RequestListener.
 * setPageData and setCallback must both be called first, or requestPage sends nothing. Page 1
 * replaces the stored items and later pages append to them. notifyResult maps each outcome to a
 * callback method by page and result, and every path that reports ends with onBegin.
 */
package cn.ralvitor.ecalendar.tools.read.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.ListItem;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;
import cn.ralvitor.ecalendar.tools.read.model.PageData;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovelListLoader extends ApiCallbacks {
    /**
     * Result codes for notifyResult. successState shares the value 0 with listType, but each set
     * is compared only with its own members.
     */
    private final int successState = 0;
    private final int failState = 1;
    private final int listType = 0;
    private final int moreType = 1;
    private final int emptyState = 2;
    private RequestListener callback;
    private PageData pageData;

    public void setPageData(PageData data) {
        pageData = data;
    }

    public void setCallback(RequestListener callback) {
        this.callback = callback;
    }

    public void loadPage(Context context, int page) {
        requestPage(context, page, listType);
    }

    public void loadNextPage(Context context, int page) {
        requestPage(context, page, moreType);
    }

    private void requestPage(Context context, final int page, int type) {
        if (callback != null && pageData != null) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("page", page + "");
            hashMap.put("size", "10");
            HttpRequestManager.addCommonParams(context, hashMap);
            String sign = UiUtils.buildSign(hashMap);
            hashMap.put("app_sign", sign);
            String account = SyncSettings.getInstance(context).getAccount();
            // loadPage and loadNextPage differ only here: list requests use userNovelsUrl and
            // next-page requests use userHistoriesUrl, each formatted with the account.
            String url = type == listType ? String.format(ApiUrls.userNovelsUrl, account) : String.format(ApiUrls.userHistoriesUrl, account);
            ApiRequest.requestString(tag, context, url, hashMap, new ApiRequest.ApiCallback() {
                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onFailure(VolleyError error) {
                    // A network error is reported like failState in notifyResult, with onCancel
                    // for page 1 and onComplete for later pages, but it is called directly rather
                    // than through a posted Runnable.
                    if (page == 1) {
                        callback.onCancel(null);
                    } else {
                        callback.onComplete(null);
                    }
                    callback.onBegin();
                }

                @Override
                public void onCache(String response) {
                    // An empty or null cached string produces no callback at all.
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int status = object.optInt("status");
                            if (status == 1000) {
                                ArrayList<ListItem> list = new ArrayList<>();
                                JSONObject obj = object.optJSONObject("data");
                                if (obj != null) {
                                    JSONArray array = obj.optJSONArray("list");
                                    // hasMore is stored as soon as a data object exists, even if
                                    // the list later turns out empty.
                                    pageData.hasMore = obj.optInt("hasMore");
                                    if (array != null) {
                                        for (int i = 0; i < array.length(); i++) {
                                            FeedItem item = new FeedItem();
                                            item.parseJson(array.optJSONObject(i));
                                            ListItem listItem = new ListItem();
                                            listItem.data = item;
                                            item.closeEnable = 0;
                                            // 其他布局不加入列表
                                            switch (item.layout) {
                                                // Layout 101 becomes row type 7 and layout 102
                                                // becomes type 8; for any other layout, continue
                                                // skips the item so it is never added. For example,
                                                // layouts 101, 305 and 102 yield two rows, of types
                                                // 7 and 8.
                                                case 101:
                                                    listItem.type = 7;
                                                    break;
                                                case 102:
                                                    listItem.type = 8;
                                                    break;
                                                default:
                                                    continue;
                                            }
                                            if (item.actionType.equals("gdt")) {
                                                list.add(listItem);
                                            } else {
                                                list.add(listItem);
                                            }
                                        }
                                    }
                                }
                                // If every item was skipped, the page is reported as empty, and
                                // for page 1 the old items stay in place.
                                if (list.size() > 0) {
                                    if (page == 1) {
                                        pageData.items.clear();
                                        pageData.items.addAll(list);
                                    } else {
                                        pageData.items.addAll(list);
                                    }
                                    notifyResult(page, successState);
                                } else {
                                    notifyResult(page, emptyState);
                                }
                            } else {
                                notifyResult(page, failState);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed JSON is reported the same way as a non-1000 status.
                            notifyResult(page, failState);
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts to the main looper so listener methods run on the UI thread. For page 1, success calls
     * onError, failure calls onCancel and empty calls onRetry. For later pages, success calls
     * onProgress, failure calls onComplete and empty calls onTimeout. onBegin always follows, so a
     * page 2 response with two valid items ends in onProgress and then onBegin.
     */
    private void notifyResult(final int page, final int result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (page == 1) {
                    if (result == successState) {
                        callback.onError(null);
                    } else if (result == failState) {
                        callback.onCancel(null);
                    } else {
                        callback.onRetry(null);
                    }
                } else {
                    if (result == successState) {
                        callback.onProgress(null);
                    } else if (result == failState) {
                        callback.onComplete(null);
                    } else {
                        callback.onTimeout(null);
                    }
                }
                callback.onBegin();
            }
        });
    }
}
