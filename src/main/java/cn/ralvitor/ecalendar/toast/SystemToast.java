/*
 * Wraps one platform Toast, created at construction with empty text, and forwards gravity,
 * duration and text to it; each setter returns this so calls chain.
 */
package cn.ralvitor.ecalendar.toast;

import android.content.Context;
import android.widget.Toast;

public class SystemToast implements ToastApi {

    private Context mContext;
    private Toast mToast;

    public static ToastApi create(Context context, String msg, long duration) {
        return new SystemToast(context).setText(msg).setDuration(duration);
    }

    public SystemToast(Context context) {
        mContext = context;
        mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
    }

    @Override
    public ToastApi setGravity(int gravity, int xOffset, int yOffset) {
        mToast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    @Override
    public ToastApi setDuration(long duration) {
        // Duration is narrowed to int and handed to Toast.setDuration, which takes the Toast
        // length constants rather than milliseconds.
        mToast.setDuration((int) duration);
        return this;
    }

    @Override
    public ToastApi setText(String msg) {
        mToast.setText(msg);
        return this;
    }

    @Override
    public void show() {
        if (mToast != null) {
            mToast.show();
        }
    }
}
