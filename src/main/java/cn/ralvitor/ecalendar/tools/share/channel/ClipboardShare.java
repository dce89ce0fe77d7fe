/*
 * Copies the share link to the system clipboard as one share channel. After the base worker binds
 * the request state, doShare posts a runnable to the bound handler. An empty link shows the
 * unsupported toast and reports failure. Otherwise the link is copied, a success toast is shown,
 * and the share is reported under "ZHWNL", which also signals success to the listener.
 */
package cn.ralvitor.ecalendar.tools.share.channel;

import android.content.ClipData;
import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.share.ShareState;

/**
 * 复制分享链接到剪贴板
 */
public class ClipboardShare extends ShareProcessor {
    public ClipboardShare(ShareState request) {
        super(request, 0);
    }

    @Override
    public boolean canShare() {
        return true;
    }

    @Override
    public void doShare() {
        recordStat("Copy2Clip_Share");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(TextUtils.isEmpty(contentUrl)){
                    UiUtils.showToast(activity, R.string.share_not_support);
                    onFail(0);
                } else {
                    // API levels above 11 use the content ClipboardManager with a plain-text clip;
                    // older levels fall back to the text ClipboardManager's setText.
                    if(android.os.Build.VERSION.SDK_INT>11){
                        android.content.ClipboardManager cmb = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("", contentUrl));
                    }else{
                        android.text.ClipboardManager cmb = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(contentUrl);
                    }
                    UiUtils.showToast(activity,R.string.copy_succuss);
                    reportShare("ZHWNL");
                }
            }
        });
    }

    @Override
    public void reportShare(String channel) {
        super.reportShare(channel);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * errCode is discarded: the listener, when set, always receives result 0 with an empty extra
     * string.
     */
    @Override
    public void onFail(int errCode) {
        if (listener != null) {
            listener.onResult(0, "");
        }
    }
}
