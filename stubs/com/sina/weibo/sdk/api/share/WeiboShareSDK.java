// Stand-in for com.sina.weibo.sdk.api.share.WeiboShareSDK of the Weibo share SDK (obfuscated in
// the sources as com.sina.weibo.sdk.api.a.j), which no registry serves. Its share API finds no
// Weibo client on this device: registerApp answers false, a share is refused with an
// IllegalStateException, and an intent that carries no Weibo answer is not handled.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                throw new IllegalStateException("Weibo client not available to share " + request.transaction
                        + " for app " + appKey);
            }
        };
    }
}
