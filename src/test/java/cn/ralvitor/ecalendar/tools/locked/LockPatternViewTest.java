package cn.ralvitor.ecalendar.tools.locked;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LockPatternViewTest {

    /** 300x300 grid: cell (r, c) has its centre at (50 + 100c, 50 + 100r). */
    private static void touch(View v, int action, int row, int column) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, 50 + 100 * column, 50 + 100 * row, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void aDragThatSkipsADotTakesTheDotInBetween() {
        LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        final List<String> detected = new ArrayList<String>();
        view.setOnPatternListener(new LockPatternView.PatternListener() {
            public void onPatternStart() {
            }

            public void onPatternCleared() {
            }

            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                for (LockPatternView.Cell c : pattern) {
                    detected.add(c.row + "" + c.column);
                }
            }
        });
        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        touch(view, MotionEvent.ACTION_MOVE, 0, 2);
        touch(view, MotionEvent.ACTION_MOVE, 2, 2);
        touch(view, MotionEvent.ACTION_MOVE, 0, 0); // already used: not added again
        touch(view, MotionEvent.ACTION_UP, 0, 0);
        assertEquals("[00, 01, 02, 12, 22]", detected.toString());
    }
}
