/*
 * Static helpers for reminders. One probe adds a one-pixel transparent overlay window to learn
 * whether such a window can sit at the very top of the screen. One builder posts a max-priority
 * notification that opens AlarmRemindActivity, and one launcher loads a reminder or a public event
 * on a new thread. The helpers share no state, and results go back through callbacks.
 * checkOverlayVisible answers later through a Handler when the overlay is added, and answers at
 * once when the permission is missing or anything throws.
 */
package cn.ralvitor.ecalendar.remind;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.PermissionChecker;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;

/**
 * 提醒通知及悬浮窗检测工具
 */
public class RemindNotifier {

    public static void checkOverlayVisible(final Context mContext, final RemindCallback callback) {
        final WindowManager windowManager;
        final View view;
        // Read before the try so each of the three callback paths can report the orientation, even
        // when the probe throws.
        final int orientation = mContext.getResources().getConfiguration().orientation;

        try {
            windowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            view = new View(mContext.getApplicationContext());
            view.setBackgroundColor(Color.TRANSPARENT);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            // A 1x1 view pinned to START|TOP lands on screen row 0 only if the overlay may cover
            // the top edge, and that is what the second callback argument reports.
            params.gravity = Gravity.START | Gravity.TOP;
            params.width = 1;
            params.height = 1;

            // Without the overlay permission no window is added and isAtScreenTop is reported as
            // false.
            boolean allow = PermissionChecker.checkSelfPermission(mContext, "android.permission.SYSTEM_ALERT_WINDOW") == PermissionChecker.PERMISSION_GRANTED;

            if (allow) {
                windowManager.addView(view, params);
                // new Handler() binds to the calling thread's Looper, so the caller must run on a
                // looper thread. Posting lets the window be laid out before its position is read,
                // and the view is removed only after the callback returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        final int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        callback.onResult(orientation == Configuration.ORIENTATION_LANDSCAPE, location[1] == 0);
                        windowManager.removeView(view);
                    }
                });
            } else {
                callback.onResult(orientation == Configuration.ORIENTATION_LANDSCAPE, false);
            }
        } catch (Exception ignore) {
            // Any failure, such as addView being refused, still answers, with isAtScreenTop false.
            callback.onResult(orientation == Configuration.ORIENTATION_LANDSCAPE, false);
        }
    }

    public static void showRemindNotification(int festivalId, String remindContent, Context mContext, boolean isPublicNotice) {
        Intent YesIntent = new Intent(mContext, AlarmRemindActivity.class);
        Bundle b = new Bundle();
        // The raw id goes into the extras before festivalId is reassigned below. The activity gets
        // the original id, while the derived code serves as both the PendingIntent request code
        // and the notification id.
        b.putInt("festvial_id", festivalId);
        YesIntent.putExtra("isPublicNotice", isPublicNotice);
        YesIntent.putExtra("isFromNotifycation", false);
        YesIntent.putExtras(b);
        if (isPublicNotice){
            festivalId = UiUtils.buildRequestCode(mContext, festivalId, 2);
        }else {
            // A private reminder with an id of zero or less keeps that raw value as its request
            // code and notification id.
            if (festivalId > 0) {
                festivalId = UiUtils.buildRequestCode(mContext, festivalId, 1);
            }
        }
        PendingIntent pIntentTest = PendingIntent.getActivity(mContext, festivalId, YesIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setContentTitle(remindContent).setContentText(mContext.getString(R.string.notice_notify_text)).setSmallIcon(UiUtils.getNotificationIcon()).setAutoCancel(true).setTicker(remindContent).setContentIntent(pIntentTest).setPriority(Notification.PRIORITY_MAX).setDefaults(Notification.DEFAULT_ALL);
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the earlier notification instead of adding a
        // second one.
        notificationManager.notify(festivalId, notification);
    }

    /**
     * Each call starts its own thread. Public notices load through loadEvent, others through
     * loadRemind, with the same id and callback.
     */
    public static void runRemindTask(final Context mContext, final int festivalId, final boolean isPublicNotice, final ResultCallback callback) {
        final RemindLoader loader = new RemindLoader(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isPublicNotice)
                    loader.loadEvent(festivalId, callback);
                else
                    loader.loadRemind(festivalId, callback);
            }
        }).start();
    }

    /**
     * isAtScreenTop is true only when the probe view was measured at screen y 0.
     */
    public interface RemindCallback {
        void onResult(boolean isOrientationLandscape, boolean isAtScreenTop);
    }
}
