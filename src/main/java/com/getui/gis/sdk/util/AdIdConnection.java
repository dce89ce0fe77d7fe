/*
 * Handles one binding to the advertising-ID service. When the service connects, it reads the ID
 * and tracking flag through AdIdBinder, reports the result to the callback, then unbinds itself,
 * so each instance serves a single lookup.
 */
package com.getui.gis.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AdIdConnection implements ServiceConnection {
    final AdIdCallback callback;
    final Context context;

    AdIdConnection(AdIdCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Stays null when reading from the binder throws, which sends the callback to onFailure
        // instead of onSuccess.
        AdIdInfo info = null;
        try {
            AdIdBinder adIdBinder = new AdIdBinder(service);
            info = new AdIdInfo(adIdBinder.getId(), adIdBinder.isTrackingLimited(true));
        } catch (Exception ex) {
            LogUtils.logError(ex);
        }

        // Kept in its own try so an exception from the caller's callback still lets the unbind
        // below run.
        try {
            if (info != null) {
                callback.onSuccess(info);
            } else {
                callback.onFailure();
            }
        } catch (Exception ex) {
            LogUtils.logError(ex);
        }

        try {
            this.context.unbindService(this);
        } catch (Exception ex) {
            LogUtils.logError(ex);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
