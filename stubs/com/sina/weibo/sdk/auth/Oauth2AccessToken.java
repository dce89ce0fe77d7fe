// Stand-in for com.sina.weibo.sdk.auth.Oauth2AccessToken of the Weibo SDK, which no registry
// serves: the token a Weibo sign-in returns. The Weibo sign-in cannot run here, so none is
// ever made.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private final String uid;
    private final String token;
    private final long expiresTime;

    Oauth2AccessToken(String uid, String token, long expiresTime) {
        this.uid = uid;
        this.token = token;
        this.expiresTime = expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
