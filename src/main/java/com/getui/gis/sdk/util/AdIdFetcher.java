/*
 * Looks up the advertising ID by binding to the Google Play services identifier service, on a
 * background thread, and only when the com.android.vending package is installed. The connection
 * object created here later delivers the result to the callback.
 */
package com.getui.gis.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

/**
 * Utility for fetching advertising ID info.
 */
public class AdIdFetcher {
    public static void fetchAsync(final Context context, final AdIdCallback callback) {
        new Thread(new AdIdTask(context, callback)).start();
    }

    public static boolean bindAdService(Context context, AdIdCallback callback) {
        // Binding is refused on the main thread; the new thread started by fetchAsync has no
        // looper, so this check passes there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        } else if (context == null || callback == null) {
            return false;
        } else {
            try {
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
            } catch (Exception e) {
                return false;
            }
            Intent serviceIntent = new Intent(
                    "com.google.android.gms.ads.identifier.service.START");
            serviceIntent.setPackage("com.google.android.gms");
            // When this returns false, or an earlier branch does, neither callback method is ever
            // called, and fetchAsync discards the value.
            return context.bindService(serviceIntent, new AdIdConnection(callback, context), Context.BIND_AUTO_CREATE);
        }
    }
}
