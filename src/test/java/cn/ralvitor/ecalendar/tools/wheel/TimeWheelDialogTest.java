package cn.ralvitor.ecalendar.tools.wheel;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TimeWheelDialogTest {

    private static void collect(View v, List<View> wheels, List<Button> buttons) {
        if (v instanceof WheelView) {
            wheels.add(v);
        } else if (v instanceof Button && v.getVisibility() == View.VISIBLE) {
            buttons.add((Button) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), wheels, buttons);
            }
        }
    }

    /** Drags the wheel by dy pixels with a slow finger (no fling) and lets it settle. */
    private static void drag(View wheel, int dy) {
        long t = SystemClock.uptimeMillis();
        int x = wheel.getWidth() / 2;
        int y = wheel.getHeight() / 2;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            t += 100;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        t += 500;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void draggingTheMinuteWheelUpTwoRowsPicksTwoMinutesLater() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final TimeWheelDialog dialog = new TimeWheelDialog(activity, 8, 30);
        final int[] picked = {-1, -1};
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picked[0] = dialog.hour;
                picked[1] = dialog.minute;
                dialog.cancel();
            }
        });
        dialog.show();
        ShadowLooper.idleMainLooper();
        List<View> wheels = new ArrayList<View>();
        List<Button> buttons = new ArrayList<Button>();
        collect(dialog.getWindow().getDecorView(), wheels, buttons);
        assertEquals(2, wheels.size());
        WheelView minuteWheel = dialog.getMinuteWheel();
        int rowHeight = minuteWheel.getHeight() / 5;

        drag(minuteWheel, -2 * rowHeight);
        buttons.get(0).performClick();

        assertEquals(8, picked[0]);
        assertEquals(32, picked[1]);
    }

    @Test
    public void theMinuteWheelWrapsFrom59To0() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimeWheelDialog dialog = new TimeWheelDialog(activity, 23, 59);
        dialog.show();
        ShadowLooper.idleMainLooper();
        drag(dialog.getMinuteWheel(), -dialog.getMinuteWheel().getHeight() / 5);
        assertEquals(0, dialog.minute);
        assertEquals(23, dialog.hour);
    }

    @Test
    public void movingFromJanuaryToFebruaryOfALeapYearClampsTheDayTo29() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimeWheelDialog dialog = new TimeWheelDialog(activity, true, 2024, 1, 31, 0);
        List<View> wheels = new ArrayList<View>();
        collect(dialog.getWindow().getDecorView(), wheels, new ArrayList<Button>());
        WheelView monthWheel = (WheelView) wheels.get(1);
        WheelView dayWheel = (WheelView) wheels.get(2);
        assertEquals(31, dayWheel.getAdapter().getItemsCount());

        monthWheel.setCurrentItem(1);

        assertEquals(2, dialog.month);
        assertEquals(29, dialog.day);
        assertEquals(29, dayWheel.getAdapter().getItemsCount());
        assertEquals("29", dayWheel.getAdapter().getItem(dayWheel.getCurrentItem()));
    }

    @Test
    public void switchingToLunarLandsOnTheLeapMonthWithItsOwnRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 2023-03-22 is the first day of the leap second lunar month of 2023.
        TimeWheelDialog dialog = new TimeWheelDialog(activity, true, 2023, 3, 22, 0);
        dialog.show();
        ShadowLooper.idleMainLooper();
        ArrayList<View> texts = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(texts, "农历", View.FIND_VIEWS_WITH_TEXT);
        texts.get(0).performClick();

        assertEquals(false, dialog.isSolar);
        assertEquals(2023, dialog.year);
        assertEquals(2, dialog.month);
        assertEquals(1, dialog.leapMonth);
        assertEquals(1, dialog.day);
        List<View> wheels = new ArrayList<View>();
        collect(dialog.getWindow().getDecorView(), wheels, new ArrayList<Button>());
        WheelView monthWheel = (WheelView) wheels.get(1);
        assertEquals(13, monthWheel.getAdapter().getItemsCount());
        assertEquals("闰二月", monthWheel.getAdapter().getItem(monthWheel.getCurrentItem()));
    }
}
