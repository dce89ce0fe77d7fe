package cn.ralvitor.ecalendar.view.dragsort;

import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.LabelBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.tools.notebook.NoteBookGroupActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DragSortListViewTest {

    @Test
    public void aGroupLongPressedAndDraggedDownIsSavedInItsNewPlace() throws Exception {
        ApplicationManager.appContext = RuntimeEnvironment.getApplication();
        CalendarDatabase db = CalendarDatabase.getInstance(RuntimeEnvironment.getApplication());
        for (String name : new String[]{"工作", "生活", "学习"}) {
            LabelBean l = new LabelBean();
            l.labelName = name;
            l.image = "";
            db.insertNoteBookGroup(l);
        }
        ActivityController<NoteBookGroupActivity> controller = Robolectric.buildActivity(NoteBookGroupActivity.class).setup();
        DragSortListView list = (DragSortListView) controller.get().findViewById(R.id.listView);
        for (int i = 0; i < 50 && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        int headers = list.getHeaderViewsCount();
        View first = list.getChildAt(headers - list.getFirstVisiblePosition());
        View last = list.getChildAt(headers + 2 - list.getFirstVisiblePosition());
        float x = first.getWidth() / 2f;
        float fromY = first.getTop() + first.getHeight() / 2f;
        float toY = last.getTop() + last.getHeight() / 2f;

        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        assertTrue(list.isDragging());
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, t + 10, MotionEvent.ACTION_MOVE, x, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, t + 20, MotionEvent.ACTION_UP, x, toY, 0));

        // Leaving the screen stores the order the user left.
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        Cursor c = db.queryNoteBookGroups();
        StringBuilder order = new StringBuilder();
        while (c.moveToNext()) order.append(c.getString(4)).append(' ');
        c.close();
        assertEquals("生活 学习 工作 ", order.toString());
    }
}
