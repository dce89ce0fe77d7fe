// Stand-in for com.amap.api.location.AMapLocationClient of the AMap location SDK, which no
// registry serves. The real client gets fixes from AMap's location service; that service cannot
// be reached here, so each attempt reports a failed fix (ERROR_CODE_FAILURE_LOCATION) to the
// listener, on the looper of the thread that made the client, as the SDK does: once per
// startLocation in once-location mode, otherwise every interval until stopLocation.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable attempt = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, option.getInterval());
            }
            AMapLocation failed = new AMapLocation("amap");
            failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
            if (listener != null) {
                listener.onLocationChanged(failed);
            }
        }
    };

    public AMapLocationClient(Context context) {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(attempt);
        started = true;
        handler.post(attempt);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(attempt);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
