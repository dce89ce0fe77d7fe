/*
 * Builds a Weibo post text within a width budget and opens the Weibo share activity with it.
 * doShare prefers oneMsg over contentBody, fits it together with the link via buildText, and
 * appends the fixed app mention. On the request's handler it then passes the listener through a
 * static field and starts the activity with the local image path, or with the image URL when the
 * path is empty. reportShare and onFail forward to the listener when one is set.
 */
package cn.ralvitor.ecalendar.tools.share.channel;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.tools.share.ShareState;
import cn.ralvitor.ecalendar.tools.share.WeiBoShareActivity;

/**
 * 处理微博分享流程
 */
public class WeiboShare extends ShareProcessor {

    public WeiboShare(ShareState _request, int _source) {
        super(_request, _source);
        shareType = 4;
    }

    @Override
    public boolean canShare() {
        return true;
    }

    private String text = "";

    @Override
    public void doShare() {
        text = "";
        if (!TextUtils.isEmpty(contentUrl)) {
            text = buildText(TextUtils.isEmpty(oneMsg) ? contentBody : oneMsg, contentUrl);
        } else {
            text = buildText(TextUtils.isEmpty(oneMsg) ? contentBody : oneMsg, "");
        }

        text += "@示例日历 中国最好的日历";

        request.handler.post(new Runnable() {
            @Override
            public void run() {
                String path = request.imagePath;
                if (TextUtils.isEmpty(path)) {
                    path = request.imageUrl;
                }

                WeiBoShareActivity.shareCallback = listener;
                WeiBoShareActivity.start(activity, text, path);
            }
        });
    }

    private String buildText(String msg, String url) {
        if (TextUtils.isEmpty(msg)) {
            msg = "";
        }

        String result = "";


        // Width counts ASCII as half. The message is cut only when message plus link exceed 130,
        // the link alone is at most 130, and "......" plus link measures under 110. Every other
        // case joins message and link uncut with a newline.
        if (measureLength(msg + url) <= 130) {
            result = msg + "\n" + url;
        } else if (measureLength(url) > 130) {
            result = msg + "\n" + url;
        } else {
            int tailSize = (int) (measureLength("......" + url));
            if (tailSize >= 110) {
                result = msg + "\n" + url;
            } else {
                // Example: a 40-character ASCII link gives a tailSize of 23. A 150-character
                // Chinese message then keeps 87 characters, and the result is those characters
                // plus "......" and the link, with no newline.
                long msgIndex = measurePrefix(msg, tailSize);
                result = msg.substring(0, (int) Math.min(msgIndex, msg.length())) + "......" + url;
            }
        }

        return result;
    }

    // 返回能放进剩余宽度的字符数，ASCII字符按半个宽度计算
    private long measurePrefix(CharSequence str, int tailSize) {
        double[] result = new double[2];
        int index = 0;
        // The loop stops once the counted width reaches 110 minus tailSize. result[0] holds the
        // width so far and result[1] the number of characters taken.
        while (result[0] < 110 - tailSize) {
            int c = str.charAt(index);
            result[1] += 1;

            if (c > 0x00 && c < 0x7F) {
                result[0] += 0.5;
            } else
                result[0] += 1;

            index += 1;
        }

        return (long) result[1];
    }

    private long measureLength(CharSequence str) {
        double result = 0;

        for (int i = 0; i < str.length(); i++) {
            int c = str.charAt(i);

            if (c > 0x00 && c < 0x7F) {
                result += 0.5;
            } else
                result += 1;
        }

        return Math.round(result);
    }

    @Override
    public void reportShare(String channel) {
        super.reportShare(channel);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void onFail(int errCode) {
        if (listener != null) {
            listener.onResult(errCode, "");
        }
    }
}
