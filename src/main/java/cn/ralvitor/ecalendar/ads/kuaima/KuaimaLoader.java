package cn.ralvitor.ecalendar.ads.kuaima;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the Kuaima ad network for ads of a slot. The network's SDK is not part of this build, so
 * every request ends in onError, which the splash screen handles as "no ad".
 */
public class KuaimaLoader {
    private final String slot;
    private final int count;
    private final KuaimaCallback callback;

    public KuaimaLoader(Context context, String slot, int count, KuaimaCallback callback) {
        this.slot = slot;
        this.count = count;
        this.callback = callback;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onError();
            }
        });
    }
}
