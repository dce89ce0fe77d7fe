/*
 * Shares the link as plain text through an ACTION_SEND intent, with the app name string as
 * subject. doShare builds and starts the intent on the calling thread, which under startWorker is
 * the worker thread.
 */
package cn.ralvitor.ecalendar.tools.share.channel;

import android.content.Intent;
import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.tools.share.ShareState;

import java.nio.charset.Charset;

/**
 * 通过其他应用分享文本
 */
public class OtherAppShare extends ShareProcessor {
    public OtherAppShare(ShareState request) {
        super(request, 0);
        shareType = 4;
    }

    @Override
    public boolean canShare() {
        return true;
    }

    @Override
    public void doShare() {
        recordStat("OtherApp_Share");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, getMessage());
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name3));
        intent.setType("text/plain");
        activity.startActivity(intent);
    }

    @Override
    public void reportShare(String channel) {
        super.reportShare(channel);
    }

    @Override
    public void onFail(int errCode) {
    }

    /**
     * Returns an empty string when contentUrl is empty. Otherwise it joins contentBody, the " 链接："
     * label and the URL, and a null contentBody appears as the text "null".
     */
    private String getMessage() {
        String result = "";
        if (!TextUtils.isEmpty(contentUrl)) {
            String sharedUrl = contentUrl;
            String limitedMsg;
            byte[] strBytes = (contentBody + " 链接：").getBytes();
            limitedMsg = new String(strBytes, Charset.forName("UTF-8"));

            result = limitedMsg + sharedUrl;
        }
        return result;
    }

}
