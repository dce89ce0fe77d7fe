/*
 * Gets a shareable link for a calendar item identified by its sid. loadShareUrl first reports any
 * link cached in the item's otherData column, then asks the server. On success it writes a value
 * built from the new link back into that column and reports the link. setCallback must be called
 * before loadShareUrl. A caller may therefore get onSuccess twice, or onSuccess from the cache
 * followed by onFailure from the server.
 */
package cn.ralvitor.ecalendar.tools.notice.request;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.net.ShareUrlResponseBean;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.sync.SyncSettings;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUrlRequest extends ApiCallbacks{

    /**
     * Receives both the cached and the fresh result; it is non-null whenever the request path
     * runs, because loadShareUrl returns early without it.
     */
    private ShareUrlCallback callback;

    private Context context;

    public interface ShareUrlCallback {
        void onSuccess(String shareUrl);
        void onFailure();
    }

    public void setCallback(ShareUrlCallback cb) {
        this.callback = cb;
    }

    public ShareUrlRequest(Context context) {
        this.context = context;
    }

    public void loadShareUrl(String id) {
        if (callback == null) {
            MLog.e("cb==null");
            return;
        }
        // Deliver a cached share URL first, then refresh it from the server
        Cursor cursor = CalendarDatabase.getInstance(context).queryOtherDataBySid(id);
        // Stays empty when there is no row or no otherData, and is passed to the request for
        // building the value written back.
        String oldOtherData = "";
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow("otherData");
                String otherData = cursor.getString(index);
                oldOtherData = otherData;
                if (!TextUtils.isEmpty(otherData)) {
                    try {
                        JSONObject object = new JSONObject(otherData);
                        // Bad JSON or a missing shareUrl key skips the cached report, and the
                        // server request still runs.
                        String shareUrl = object.optString("shareUrl");
                        if (!TextUtils.isEmpty(shareUrl)) {
                            callback.onSuccess(shareUrl);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The cursor is closed after being read; an empty non-null cursor is closed below.
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        requestShareUrl(id, oldOtherData);
    }

    private void requestShareUrl(final String id, final String oldOtherData) {
        // The account, password and device id from SyncSettings identify the user to the share
        // endpoint.
        SyncSettings syncSettings = SyncSettings.getInstance(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("app_key", "YOUR_APP_KEY");
        params.put("uid", syncSettings.getAccount());
        params.put("acctk", syncSettings.getPassword());
        params.put("content_id", id);
        params.put("up", "ANDROID");
        params.put("device", syncSettings.getDeviceId());
        params.put("share_type", "1");
        params.put("share_target", "");

        ApiRequest.requestJson(tag, context, ApiUrls.authShareRequestUrl, params, ShareUrlResponseBean.class, new ApiRequest.ObjectCallback<ShareUrlResponseBean>() {
            @Override
            public void onCache(ShareUrlResponseBean proto) {
            }

            @Override
            public void onResponse(ShareUrlResponseBean bean) {
                super.onResponse(bean);
                // Success needs status 1000 and a non-empty link; anything else, including status
                // 1000 with an empty link, reports onFailure.
                if (bean.status == 1000 && !TextUtils.isEmpty(bean.data.link)) {
                    //写入数据库
                    String otherData = CalendarEvent.withJsonField(bean.data.link, oldOtherData, 1);
                    // The value from CalendarEvent.withJsonField, built from the new link and the
                    // old otherData, is stored under the same sid before the caller is notified.
                    CalendarDatabase.getInstance(context).updateOtherDataBySid(id, otherData);
                    callback.onSuccess(bean.data.link);
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                callback.onFailure();
            }
        });

    }

}
