/*
 * Opens the SMS composer with no recipient. The body is contentBody, a newline, contentUrl, two
 * spaces and contentTitle. It then reports the share as "SMS" on the handler; nothing in this
 * class reports failures.
 */
package cn.ralvitor.ecalendar.tools.share.channel;

import android.content.Intent;
import android.net.Uri;

import cn.ralvitor.ecalendar.tools.share.ShareState;

/**
 * 处理短信分享流程
 */
public class SmsShare extends ShareProcessor {
    public SmsShare(ShareState request) {
        super(request, 0);
    }

    @Override
    public boolean canShare() {
        return true;
    }

    @Override
    public void doShare() {
        // 发送短信
        recordStat("SMS_Share");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse("smsto:");
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra("sms_body", contentBody + "\n" + contentUrl + "  " + contentTitle);


                activity.startActivity(it);
                // The share is reported once the composer opens, not after a message is sent.
                reportShare("SMS");
            }
        });
    }

    @Override
    public void reportShare(String channel) {
        super.reportShare(channel);

    }

    @Override
    public void onFail(int errCode) {
    }
}
