// Stand-in for com.xiaomi.account.openauth.XiaomiOAuthFuture of the Xiaomi account OAuth SDK,
// which no registry serves: the pending result of a sign-in or open-API call. The Xiaomi
// account service cannot be reached from here, so every result is a failure.
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;

public class XiaomiOAuthFuture<V> {
    private final String request;

    XiaomiOAuthFuture(String request) {
        this.request = request;
    }

    /** Blocks until the call ends; here it always ends in failure. */
    public V getResult() throws OperationCanceledException, IOException, XiaomiOAuthException {
        throw new XiaomiOAuthException(request + ": Xiaomi account service not available");
    }
}
