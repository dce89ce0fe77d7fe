/*
 * Fetches one page of cover stories with a blocking network call and reports it through a
 * ResultCallback on the caller's thread, so callers must run it off the main thread. A non-append
 * load first delivers the cached page-1 JSON, if any, then queries the network, so the callback
 * can fire twice. A successful page-1 response is saved back to the cache. shareStory opens a
 * share dialog for one story.
 */
package cn.ralvitor.ecalendar.settings.cover;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.remind.ResultCallback;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;

import java.util.Hashtable;

public class CoverStoryLoader {
    private Context context;
    private SyncSettings syncManager;

    public CoverStoryLoader(Context context) {
        this.context = context;
        syncManager = SyncSettings.getInstance(context);
    }

    public void loadStories(ResultCallback callback, int page, boolean append) {
        if (!append) {
            Cursor cursor = HistoryCacheManager.getInstance(context).queryHistory("cover_story_cache");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The third column of the cache row holds the stored JSON.
                    String json = cursor.getString(2);
                    if (callback != null && !TextUtils.isEmpty(json)) {
                        CoverStoryResponse response = CoverStoryResponse.fromJson(json);
                        if (response != null) {
                            callback.onResult(response);
                        }
                    }
                }
                cursor.close();
            }
        }

        if (syncManager == null) {
            syncManager = SyncSettings.getInstance(context);
        }

        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("acctk", syncManager.getPassword());
        params.put("up", "ANDROID");
        params.put("page", "" + page);
        HttpRequestManager.addCommonParams(context, params);
        // The sign is built from the parameters already in the table, so it must be computed after
        // all other parameters are added.
        params.put("app_sign", UiUtils.buildSign(params));
        String response = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.peacockCoverStoryUrl, params);
        if (callback != null) {
            CoverStoryResponse obj = CoverStoryResponse.fromJson(response);
            // Only status 1000 counts as success; anything else calls onEmpty, even after cached
            // data was delivered.
            if (obj != null && obj.status == 1000) {
                callback.onResult(obj);
                // Only page 1 is cached, as the raw response string.
                if (page == 1)
                    HistoryCacheManager.getInstance(context).saveHistory("cover_story_cache", response,
                            System.currentTimeMillis());
            } else {
                callback.onEmpty();
            }
        }
    }

    public void shareStory(Activity activity, CoverStoryItem story) {
        if (story != null) {
            ShareDialog mShareDialog = new ShareDialog(activity);
            mShareDialog.enableAllChannels();
            mShareDialog.shareText(activity.getResources().getString(R.string.setting_cover_story), story.title, story.cover, "");
            mShareDialog.show();
        }
    }

}
