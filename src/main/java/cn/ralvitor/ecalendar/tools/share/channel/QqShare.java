/*
 * Shares a local image to QQ, with mode choosing the destination. Mode 0 sets cflag 2 and reports
 * as "QQ_py_Share"/"TX_WB"; any other value sets cflag 1 and reports as "QQ_Zone_Share"/"QZONE".
 * shareToQq schedules a delayed result on the handler and then posts the SDK call. An SDK cancel
 * gives result 0 and an error gives 2. Completion records the stat and runs reportShare, which
 * calls onSuccess on a listener that must already be set.
 */
package cn.ralvitor.ecalendar.tools.share.channel;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import cn.ralvitor.ecalendar.tools.share.ShareState;

/**
 * 处理QQ图片分享流程
 */
public class QqShare extends ShareProcessor {
    /**
     * mode is public and is read again inside onComplete, so changing it after shareToQq changes
     * which stat and channel are reported.
     */
    public int mode = 0;

    /**
     * @param _mode    0：分享到好友，1：分享到空间
     */
    public QqShare(int _mode, ShareState _request, int _source) {
        super(_request, _source);
        mode = _mode;
        shareType = 2;
    }

    @Override
    public boolean canShare() {
        return true;
    }

    public void shareToQq() {
        final Bundle bundle = new Bundle();
        bundle.putString("imageLocalUrl", request.getLocalImagePath());
        bundle.putString("appName", "示例日历");
        bundle.putInt("req_type", 5);
        if (mode == 0) {
            bundle.putInt("cflag", 2);
        } else {
            bundle.putInt("cflag", 1);
        }

        // 1秒后回调结果码0
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                onFail(0);
            }
        }, 1000);

        handler.post(new Runnable() {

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

                        if (mode == 0) {
                            recordStat("QQ_py_Share");
                            reportShare("TX_WB");
                        } else {
                            recordStat("QQ_Zone_Share");
                            reportShare("QZONE");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void doShare() {
        // The image bundle never carries contentUrl, but reportShare derives post_id from it. With
        // no bound link, post_id therefore becomes "download".
        if (TextUtils.isEmpty(contentUrl)) {
            contentUrl = "http://calendar.example/download";
        }
        shareToQq();
    }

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
