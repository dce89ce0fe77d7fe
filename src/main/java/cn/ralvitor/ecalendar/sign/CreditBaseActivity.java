package cn.ralvitor.ecalendar.sign;

import android.os.Build;
import android.view.View;

import cn.ralvitor.ecalendar.common.EFragmentActivity;

/**
 * Base screen of the credit pages: an EFragmentActivity whose status bar can be switched to dark
 * icons over the light page header.
 */
public class CreditBaseActivity extends EFragmentActivity {

    /**
     * Called after setContentView. With lightStatusBar the status bar icons are drawn dark (API 23
     * and newer); otherwise the default light icons stay.
     */
    protected void initWindowStyle(boolean lightStatusBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (lightStatusBar) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
