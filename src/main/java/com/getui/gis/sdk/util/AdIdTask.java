/*
 * Runnable that fetchAsync starts on a new thread, so the main-thread check in bindAdService
 * passes; the bind result is dropped.
 */
package com.getui.gis.sdk.util;

import android.content.Context;

final class AdIdTask implements Runnable {
    final Context context;
    final AdIdCallback callback;

    AdIdTask(Context context, AdIdCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        AdIdFetcher.bindAdService(this.context, this.callback);
    }
}
