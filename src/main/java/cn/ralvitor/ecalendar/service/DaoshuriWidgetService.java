package cn.ralvitor.ecalendar.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;

/**
 * 倒数日小部件的点击入口：把被点的小部件 id 转成 DAOSHURI.SEEDETAIL 广播交给 MyWidget_daoshuri，
 * 由它打开对应的详情页（或在未选日程时刷新小部件），然后自行结束。
 */
public class DaoshuriWidgetService extends Service {
    public static final String ACTION_SEE_DETAIL = "cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.DAOSHURI.SEEDETAIL";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Intent detail = new Intent(ACTION_SEE_DETAIL);
            detail.setPackage(getPackageName());
            detail.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
            sendBroadcast(detail);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
