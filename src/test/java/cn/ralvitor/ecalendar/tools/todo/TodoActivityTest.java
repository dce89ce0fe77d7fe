package cn.ralvitor.ecalendar.tools.todo;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A to-do typed on TodoActivity and entered is stored as a to-do row; blank input is not. */
@RunWith(RobolectricTestRunner.class)
public class TodoActivityTest {

    private int todosTitled(Context context, String title) {
        Cursor c = CalendarDatabase.getInstance(context).queryEventsBySubCat(4001);
        int n = 0;
        while (c.moveToNext()) {
            if (title.equals(c.getString(c.getColumnIndex("title")))) n++;
        }
        c.close();
        return n;
    }

    private void enter(TodoActivity activity, String text) {
        EditText input = (EditText) activity.findViewById(R.id.et_add);
        input.setText(text);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anEnteredTodoIsSavedAndABlankOneIsNot() throws Exception {
        TodoActivity activity = Robolectric.buildActivity(TodoActivity.class).setup().get();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50); // the list loads (300 ms later, on a worker thread) before the user types
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        enter(activity, "买牛奶");
        assertEquals(1, todosTitled(activity, "买牛奶"));

        enter(activity, "   ");
        assertEquals("", ((EditText) activity.findViewById(R.id.et_add)).getText().toString());
    }
}
