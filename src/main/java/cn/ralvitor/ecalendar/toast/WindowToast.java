/*
 * Shows toasts one at a time by adding a view straight to the WindowManager, from a static queue
 * shared by all instances. show enqueues the toast and, if no display cycle is running, starts one
 * on the static Handler. Each cycle shows the queue head and, after its duration, hides it (which
 * also removes it from the queue), then runs the next cycle. setText borrows the view from a
 * platform Toast, and create places it bottom-centred, 64dp above the edge.
 */
package cn.ralvitor.ecalendar.toast;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

public class WindowToast implements ToastApi {

    /**
     * Created when the class loads, so it is bound to that thread's looper; every show, hide and
     * next step runs there.
     */
    private static Handler sHandler = new Handler();
    private static BlockingQueue<WindowToast> sQueue = new LinkedBlockingDeque<>();
    /**
     * Nonzero while a display cycle is scheduled. show starts a cycle only when it is 0, and
     * showNextToast sets it back to 0 when it finds the queue empty.
     */
    private static AtomicInteger sPendingCount = new AtomicInteger(0);

    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private View mView;
    private long mDuration;

    public static ToastApi create(Context context, String msg, long duration) {
        return new WindowToast(context)
                .setText(msg)
                .setDuration(duration)
                .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, UiUtils.dipToPx(context, 64.0F));
    }

    public WindowToast(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mParams = new WindowManager.LayoutParams();
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.windowAnimations = android.R.style.Animation_Toast;
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mParams.setTitle("Toast");
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mParams.gravity = Gravity.CENTER;
    }

    @TargetApi(17)
    @Override
    public ToastApi setGravity(int gravity, int xOffset, int yOffset) {
        // On API 17 and up, relative START and END gravity is resolved to LEFT or RIGHT for the
        // current layout direction.
        if (Build.VERSION.SDK_INT >= 17) {
            gravity = Gravity.getAbsoluteGravity(gravity,
                    mContext.getResources().getConfiguration().getLayoutDirection());
        }
        int w = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int h = gravity & Gravity.VERTICAL_GRAVITY_MASK;

        mParams.gravity = gravity;
        // A FILL gravity on an axis also gets weight 1, so the window stretches along that axis.
        if ((w & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
            mParams.horizontalWeight = 1.0f;
        }
        if ((h & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
            mParams.verticalWeight = 1.0f;
        }
        mParams.y = yOffset;
        mParams.x = xOffset;

        return this;
    }

    @Override
    public ToastApi setDuration(long duration) {
        // Negative values become 0. 0 and 1 map to 2000 and 3500 ms, the values behind
        // Toast.LENGTH_SHORT and LENGTH_LONG. Anything else is milliseconds, e.g. 5000 shows for
        // five seconds.
        if (duration < 0) {
            duration = 0;
        }
        if (duration == 0) {
            mDuration = 2000;
        } else if (duration == 1) {
            mDuration = 3500;
        } else {
            mDuration = duration;
        }
        return this;
    }

    public ToastApi setView(View view) {
        mView = view;
        return this;
    }

    @Override
    public ToastApi setText(String msg) {
        // Borrows the styled view of a platform Toast. The view is kept only when its message
        // TextView is found; otherwise mView keeps its previous value.
        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        View tv = toast.getView();
        if (tv != null) {
            TextView toastTV = (TextView) tv.findViewById(android.R.id.message);
            if (toastTV != null) {
                toastTV.setText(msg);
                setView(toast.getView());
            }
        }
        return this;
    }

    @Override
    public void show() {
        WindowToast.sQueue.offer(this);
        if (WindowToast.sPendingCount.get() == 0) {
            WindowToast.sPendingCount.incrementAndGet();
            sHandler.post(sNextRunnable);
        }
    }

    private void addToWindow() {
        if (mView != null) {
            // Removing first keeps addView from throwing when the view is still attached.
            if (mView.getParent() != null) {
                mWindowManager.removeView(mView);
            }
            mWindowManager.addView(mView, mParams);
        }
    }

    private void removeFromWindow() {
        if (mView != null) {
            if (mView.getParent() != null) {
                mWindowManager.removeView(mView);
            }
            mView = null;
        }
        // Polls the head even when there was no view, so the queue still advances.
        WindowToast.sQueue.poll();
    }

    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            addToWindow();
        }
    };

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            removeFromWindow();
        }
    };

    private static final Runnable sNextRunnable = new Runnable() {
        @Override
        public void run() {
            showNextToast();
        }
    };

    // Shows the head of the queue and reschedules itself until the queue is empty.
    private static void showNextToast() {
        WindowToast toast = WindowToast.sQueue.peek();
        if (toast == null) {
            WindowToast.sPendingCount.decrementAndGet();
        } else {
            sHandler.post(toast.showRunnable);
            // Hide is posted before next with the same delay, so it runs first and polls this
            // toast before next peeks the following one.
            sHandler.postDelayed(toast.hideRunnable, toast.mDuration);
            sHandler.postDelayed(WindowToast.sNextRunnable, toast.mDuration);
        }
    }
}
