// Stand-in for com.sina.weibo.sdk.api.WeiboMultiMessage of the Weibo share SDK (written in the
// sources in its obfuscated form com.sina.weibo.sdk.api.a_2), which no registry serves: a post
// made of a text and an image.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
