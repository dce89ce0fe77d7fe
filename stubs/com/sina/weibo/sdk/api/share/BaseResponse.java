// Stand-in for com.sina.weibo.sdk.api.share.BaseResponse of the Weibo share SDK (obfuscated in
// the sources as com.sina.weibo.sdk.api.a.c), which no registry serves: the Weibo client's
// answer to a share, with errCode 0 ok, 1 cancelled, 2 failed.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
