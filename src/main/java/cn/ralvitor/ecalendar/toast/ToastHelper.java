/*
 * Picks either a system toast or a window-based toast and forwards every call to the chosen
 * delegate. The first construction makes the choice and caches it in a static field for the rest
 * of the process. Window toasts are used when AppPaths.state is below KITKAT or notifications are
 * not allowed for the app. Setters return the delegate, not this helper, so chained calls after
 * the first go straight to it.
 */
package cn.ralvitor.ecalendar.toast;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import cn.ralvitor.ecalendar.common.AppPaths;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ToastHelper implements ToastApi {

    /**
     * -1 means not yet decided, 0 selects SystemToast and 1 selects WindowToast.
     */
    private static int sUseWindowToast = -1;

    private ToastApi mDelegate;

    ToastHelper(Context context, String msg, int duration) {
        if (sUseWindowToast == -1) {
            if (AppPaths.state >= Build.VERSION_CODES.KITKAT) {
                sUseWindowToast = isNotificationAllowed(context) ? 0 : 1;
            } else {
                sUseWindowToast = 1;
            }
        }
        if (sUseWindowToast == 1) {
            mDelegate = WindowToast.create(context, msg, duration);
        } else {
            mDelegate = SystemToast.create(context, msg, duration);
        }
    }

    public static ToastApi create(Context context, String msg, int duration) {
        return new ToastHelper(context, msg, duration);
    }

    @Override
    public ToastApi setGravity(int gravity, int xOffset, int yOffset) {
        return mDelegate.setGravity(gravity, xOffset, yOffset);
    }

    @Override
    public ToastApi setDuration(long duration) {
        return mDelegate.setDuration(duration);
    }

    @Override
    public ToastApi setText(String msg) {
        return mDelegate.setText(msg);
    }

    @Override
    public void show() {
        mDelegate.show();
    }

    /**
     * Asks AppOpsManager, through reflection, whether this uid and package may post notifications,
     * calling checkOpNoThrow with the OP_POST_NOTIFICATION op.
     */
    public static boolean isNotificationAllowed(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        boolean allowed = false;
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            Class<?> appOpsClazz = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClazz.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClazz.getDeclaredField("OP_POST_NOTIFICATION");

            int value = (Integer) opPostNotificationValue.get(Integer.class);
            allowed = (Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
            // assume allowed when the reflective lookup fails
            allowed = true;
        }

        return allowed;
    }
}
