/*
 * Shares a link card (title, summary, image URL and target URL) to QQ friends through the Tencent
 * SDK. doShare fills in a default download URL when none was bound. shareToQqFriend then builds
 * the request bundle and calls shareToQQ on the UI thread. The SDK listener maps cancel to result
 * 0, error to 2, and completion to a stat plus reportShare("TX_WB"), which then calls onSuccess.
 */
package cn.ralvitor.ecalendar.tools.share.channel;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import cn.ralvitor.ecalendar.tools.share.ShareState;

/**
 * 处理QQ好友分享流程
 */
public class QqFriendShare extends ShareProcessor {

    public QqFriendShare(ShareState _request, int _source){
        super(_request, _source);
        shareType = 1;
    }

    @Override
    public boolean canShare() {
        return true;
    }

    public void shareToQqFriend() {
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", contentTitle);
        bundle.putString("summary", contentBody);
        bundle.putString("imageUrl", request.getImageUrl());
        bundle.putString("targetUrl", contentUrl);
        bundle.putString("appName", "示例日历");
        bundle.putInt("cflag", 2);
        // With no bound activity nothing is sent and no listener callback fires.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    qqApi.shareToQQ(activity, bundle, new IUiListener() {

                        @Override
                        public void onCancel() {
                            onFail(0);
                        }

                        @Override
                        public void onError(UiError error) {
                            onFail(2);
                        }

                        @Override
                        public void onComplete(Object response) {
                            recordStat("QQ_py_Share");
                            reportShare("TX_WB");
                        }
                    });
                }
            });
        }
    }

    @Override
    public void doShare() {
        if (TextUtils.isEmpty(contentUrl)) {
            contentUrl = "http://calendar.example/download";
        }
        shareToQqFriend();
    }

    /**
     * reportShare and onFail call the listener without a null check, so setListener must be called
     * before the share starts.
     */
    @Override
    public void reportShare(String channel) {
        super.reportShare(channel);
        listener.onSuccess();
    }

    @Override
    public void onFail(int errCode) {
        listener.onResult(errCode, "");
    }
}
