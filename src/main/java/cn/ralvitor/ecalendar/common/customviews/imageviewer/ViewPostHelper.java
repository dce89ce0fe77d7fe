/*
 * Runs a Runnable on a view's next animation frame on API 17 and later, and after a fixed 16 ms
 * delay on older versions.
 */
package cn.ralvitor.ecalendar.common.customviews.imageviewer;

import android.os.Build;
import android.view.View;

public class ViewPostHelper {
    public static void postOnAnimation(View view, Runnable runnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.postOnAnimation(runnable);
        } else {
            view.postDelayed(runnable, 16);
        }
    }
}
