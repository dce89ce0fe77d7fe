package cn.ralvitor.ecalendar.tools.share.channel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.tools.share.ShareState;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 以网页链接的形式分享到微信（target: 0 好友，1 朋友圈，2 收藏），经微信 SDK 发送
 */
public class WeixinMomentsShare extends ShareProcessor {
    public WeixinMomentsShare(int _target, ShareState _request, int _source) {
        super(_request, _source);
        target = _target;
        shareType = 4;
    }

    @Override
    public boolean canShare() {
        if (!wxApi.isWXAppInstalled()) {
            onFail(404);
            return false;
        }
        return true;
    }

    @Override
    public void doShare() {
        if (TextUtils.isEmpty(contentUrl)) {
            contentUrl = "http://calendar.example/download";
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = contentUrl;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = contentTitle;
        msg.description = contentBody;
        String path = request.getLocalImagePath();
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
                msg.thumbData = out.toByteArray();
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = target;
        if (!wxApi.sendReq(req)) {
            onFail(100);
            return;
        }
        reportShare("WEIXIN");
    }

    @Override
    public void onFail(int errCode) {
        if (listener != null && errCode == 404) {
            listener.onResult(404, activity.getString(R.string.WXNotInstalled));
        }
    }
}
