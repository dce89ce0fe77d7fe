// Stand-in for com.xiaomi.account.openauth.XiaomiOAuthException of the Xiaomi account OAuth
// SDK, which no registry serves: a failed sign-in or open-API call.
package com.xiaomi.account.openauth;

public class XiaomiOAuthException extends Exception {
    public XiaomiOAuthException(String message) {
        super(message);
    }
}
