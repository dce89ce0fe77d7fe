// Stand-in for com.sina.weibo.sdk.api.TextObject of the Weibo share SDK, which no registry
// serves: the text part of a Weibo post.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
