/*
 * Shares the local share image to WeChat. canShare checks that WeChat is installed and records a
 * per-scene stat. doShare sends session shares by launching WeChat's image-share screen directly,
 * and every other target through the SDK's sendReq with a thumbnail, reporting "WEIXIN" when
 * sendReq succeeds. onFail forwards only code 404, so the 500 and 100 failures from sendImage
 * reach no listener.
 */
package cn.ralvitor.ecalendar.tools.share.channel;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.BitmapUtils;
import cn.ralvitor.ecalendar.tools.share.ShareState;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.io.File;

/**
 * 分享到微信朋友圈或好友
 */
public class WeChatShare extends ShareProcessor {
    public WeChatShare(int _target, ShareState _request, int _source) {
        super(_request, _source);
        target = _target;
        shareType = 2;
    }

    @Override
    public boolean canShare() {
        // When WeChat is not installed, onFail(404) gives the listener 404 with the not-installed
        // message. The false return then makes startWorker also call onFail(-1), which this class
        // ignores.
        if (wxApi.isWXAppInstalled()) {
            if (target == SendMessageToWX.Req.WXSceneSession) {
                recordStat("WX_py_AdShare");
            } else if (target == SendMessageToWX.Req.WXSceneTimeline) {
                recordStat("WX_pyq_AdShare");
            }
        } else {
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

        // Only WXSceneSession takes the intent path; timeline and any other scene value go to
        // sendImage.
        if (target == SendMessageToWX.Req.WXSceneSession) {
            shareToWeChatApp();
        } else {
            sendImage(request.getLocalImagePath(), target);
        }
    }

    private void shareToWeChatApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        ComponentName componentName = new ComponentName(
                "com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareScreenImgUI"
        );
        intent.setComponent(componentName);
        String path = request.getLocalImagePath();

        if(!TextUtils.isEmpty(path) && !path.startsWith("file://")){
            path = "file://" + path;
        }

        intent.setDataAndType(Uri.parse(path), "image/jpeg");
        activity.startActivity(intent);
    }

    private void sendImage(String imagePath, int target) {
        if (TextUtils.isEmpty(imagePath)) {
            onFail(500);
            return;
        }
        File file = new File(imagePath);
        // Parent folders are created before the existence check, but the image itself must already
        // exist or the share fails with 500.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            onFail(500);
            return;
        }

        WXImageObject imageObj = new WXImageObject();
        imageObj.setImagePath(imagePath);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObj;

        // 生成缩略图
        BitmapUtils utils = new BitmapUtils();

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        int w = 1;
        int h = 1;
        try {
            if (option.outHeight > option.outWidth) {
                h = option.outHeight / option.outWidth;
            } else {
                w = option.outWidth / option.outHeight;
            }
        } catch (Exception e) {
            w = 1;
            h = 1;
        }

        // The thumbnail is a center crop of the image sized h*100 by w*100, converted to bytes for
        // the message.
        msg.thumbData = utils.bitmapToBytes(utils.decodeCenterCrop(imagePath, h * 100, w * 100, true), true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = target;
        req.transaction = makeTransaction("img");
        Boolean ret = wxApi.sendReq(req);
        // A false return fails with 100; only an accepted request is reported.
        if (!ret) {
            onFail(100);
            return;
        }
        reportShare("WEIXIN");
    }

    /**
     * The transaction id is the prefix followed by the current time in milliseconds, or the time
     * alone for a null prefix.
     */
    private String makeTransaction(String parm) {
        return parm == null ? String.valueOf(System.currentTimeMillis())
                : parm + System.currentTimeMillis();
    }


    @Override
    public void reportShare(String channel) {
        super.reportShare(channel);
    }

    @Override
    public void onFail(int errCode) {
        if (listener == null) return;

        if (errCode == 404) {
            listener.onResult(404, activity.getString(R.string.WXNotInstalled));
        }
    }
}
