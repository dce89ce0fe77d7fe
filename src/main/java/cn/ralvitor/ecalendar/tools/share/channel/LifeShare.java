/*
 * Hands a locally rendered share image to the in-app life publishing screen. doShare posts to the
 * handler, records the stat and calls publishImage, which checks the file, warms the image cache
 * at two sizes and starts the publish activity with the image path and contentBody.
 * reportShare("LIFE") then runs on the same runnable even when publishImage returned early. onFail
 * is empty, so a failure gives the listener no callback.
 */
package cn.ralvitor.ecalendar.tools.share.channel;

import android.content.Intent;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.ImageCacheManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;
import cn.ralvitor.ecalendar.tools.share.ShareState;

import java.io.File;

public class LifeShare extends ShareProcessor {
    private final String tag = "Life_Share";

    public LifeShare(ShareState request) {
        super(request, 1);
        shareType = 2;
    }

    @Override
    public boolean canShare() {
        return true;
    }

    @Override
    public void doShare() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                recordStat(tag);
                publishImage(request.getLocalImagePath());
                reportShare("LIFE");
            }
        });
    }

    private void publishImage(String shareImgPath) {
        if (TextUtils.isEmpty(shareImgPath)) {
            onFail(500);
            return;
        }
        File imgFile = new File(shareImgPath);

        // Missing parent folders are created, but the file itself is not, so an absent image still
        // fails with 500.
        if (imgFile.getParentFile() != null && !imgFile.getParentFile().exists()) {
            imgFile.getParentFile().mkdirs();
        }

        if (!imgFile.exists()) {
            onFail(500);
        } else {
            // The thumbnail width is one fifth of the screen width minus 24dp and 40px. For
            // example, a 1080px-wide screen at 3x density gives (1080 - 72 - 40) / 5 = 193 after
            // integer division.
            int lifeImgSize = (AppPaths.screenWidth - UiUtils.dipToPx(activity, 24) - 40) / 5;
            ImageCacheManager.getInstance(activity).cacheImage(shareImgPath, lifeImgSize);
            ImageCacheManager.getInstance(activity).cacheImage(shareImgPath, AppPaths.screenWidth);
            Intent intent = new Intent(activity, LifePublishActivity.class);
            intent.putExtra("shareImgPath", shareImgPath);
            intent.putExtra("flag", 0);
            intent.putExtra("isLifeShare", true);
            intent.putExtra("shareContent", contentBody);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onFail(int errCode) {
    }

    @Override
    public void reportShare(String channel) {
        super.reportShare(channel);
    }
}
