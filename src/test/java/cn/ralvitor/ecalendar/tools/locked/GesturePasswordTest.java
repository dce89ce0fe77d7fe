package cn.ralvitor.ecalendar.tools.locked;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cn.ralvitor.calendar.play.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A gesture drawn twice on the create screen is saved; the unlock screen refuses another gesture
 * and lets the saved one through.
 */
@RunWith(RobolectricTestRunner.class)
public class GesturePasswordTest {

    /** Drags over the cells given as row*3+column. */
    private static void draw(LockPatternView v, int... cells) {
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 300, 300);
        }
        float w = v.getWidth() / 3f, h = v.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t, action, w * (cells[i] % 3) + w / 2, h * (cells[i] / 3) + h / 2, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        int last = cells[cells.length - 1];
        MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, w * (last % 3) + w / 2, h * (last / 3) + h / 2, 0);
        v.dispatchTouchEvent(up);
        up.recycle();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aGestureSetTwiceUnlocksAndAnotherDoesNot() {
        CreateGesturePasswordActivity create = Robolectric.buildActivity(CreateGesturePasswordActivity.class).setup().get();
        LockPatternView pad = create.findViewById(R.id.gesturepwd_create_lockview);
        draw(pad, 0, 1, 2, 5, 8);
        assertFalse(create.isFinishing());
        draw(pad, 0, 1, 2, 5, 8);
        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        UnlockGesturePasswordActivity unlock = Robolectric.buildActivity(UnlockGesturePasswordActivity.class).setup().get();
        LockPatternView lock = findLockView(unlock.getWindow().getDecorView());
        draw(lock, 0, 3, 6, 7, 8);
        assertFalse(unlock.isFinishing());
        draw(lock, 0, 1, 2, 5, 8);
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
    }

    private static LockPatternView findLockView(View v) {
        if (v instanceof LockPatternView) return (LockPatternView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                LockPatternView found = findLockView(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
