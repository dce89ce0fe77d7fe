package cn.ralvitor.ecalendar.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the push SDK runs its connection to the push server in (handed to
 * PushManager.initialize). It offers no binding of its own.
 */
public class GetuiPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
