// Stand-in for com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest of the Weibo share
// SDK (obfuscated in the sources as com.sina.weibo.sdk.api.a.g), which no registry serves.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
    /** Id that pairs the request with its response. */
    public String transaction;
    public WeiboMultiMessage multiMessage;
}
