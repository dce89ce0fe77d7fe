/*
 * Shares a link card to Qzone through the Tencent SDK. canShare runs in the base worker after bind
 * and rejects the share only when both title and body are empty. doShare defaults the link, builds
 * the bundle and calls shareToQzone on the UI thread. Cancel reports 0 and error reports 2.
 * Completion records "Qzone_Share" and reports under "QZONE", which signals onSuccess.
 */
package cn.ralvitor.ecalendar.tools.share.channel;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import cn.ralvitor.ecalendar.tools.share.ShareState;

import java.util.ArrayList;

/**
 * 处理QQ空间分享流程
 */
public class QqZoneShare extends ShareProcessor {

    public QqZoneShare(ShareState _request, int _source) {
        super(_request, _source);
        shareType = 1;
    }

    @Override
    public boolean canShare() {
        //有标题或内容的时候才可以分享到qq空间
        return !(TextUtils.isEmpty(contentTitle) && TextUtils.isEmpty(contentBody));
    }

    @Override
    public void doShare() {
        if (TextUtils.isEmpty(contentUrl)) {
            contentUrl = "http://calendar.example/download";
        }
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        // With no title, the body is sent as the title and no summary is set; otherwise both title
        // and summary are sent.
        if (TextUtils.isEmpty(contentTitle)) {
            bundle.putString("title", contentBody);
        } else {
            bundle.putString("title", contentTitle);
            bundle.putString("summary", contentBody);
        }
        bundle.putString("targetUrl", contentUrl);
        String imageUrl = request.getImageUrl();
        // Qzone takes a list of image URLs; an empty request image URL produces an empty list
        // rather than a null entry.
        ArrayList<String> imageUrls = new ArrayList<String>();
        if (!TextUtils.isEmpty(imageUrl)) {
            imageUrls.add(imageUrl);
        }

        bundle.putStringArrayList("imageUrl", imageUrls);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                qqApi.shareToQzone(activity, bundle, new IUiListener() {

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
                        recordStat("Qzone_Share");
                        reportShare("QZONE");
                    }
                });
            }
        });
    }

    /**
     * The listener is dereferenced without a null check, so it must be set before sharing.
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
