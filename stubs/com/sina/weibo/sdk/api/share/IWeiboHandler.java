// Stand-in for com.sina.weibo.sdk.api.share.IWeiboHandler of the Weibo share SDK (obfuscated in
// the sources as com.sina.weibo.sdk.api.a.d), which no registry serves.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
