// Stand-in for com.sina.weibo.sdk.api.share.IWeiboShareAPI of the Weibo share SDK (obfuscated in
// the sources as com.sina.weibo.sdk.api.a.e), which no registry serves. The real API hands the
// post to the Weibo client, which answers through a new intent; no Weibo client can be reached
// here, so registering fails and sending a post throws, which the caller reports as a failed
// share.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
