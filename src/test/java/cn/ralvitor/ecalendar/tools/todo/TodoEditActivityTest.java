package cn.ralvitor.ecalendar.tools.todo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The to-do editor, opened from the add menu: an empty title is refused, a written to-do is kept, on save or back. */
@RunWith(RobolectricTestRunner.class)
public class TodoEditActivityTest {

    private static int todos(TodoEditActivity a, String title) {
        int n = 0;
        Cursor c = CalendarDatabase.getInstance(a).getAllEvents();
        while (c.moveToNext()) if (c.getInt(5) == 4 && title.equals(c.getString(6))) n++;
        c.close();
        return n;
    }

    @Test
    public void anEmptyTitleIsRefusedAndAWrittenToDoIsKept() {
        TodoEditActivity a = Robolectric.buildActivity(TodoEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TodoEditActivity.class)).setup().get();
        EditText title = a.findViewById(R.id.et_title);
        // Robolectric's default network has no type name, which the sync check after a change reads.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.findViewById(R.id.btn_save).performClick();
        assertNotNull(title.getError());
        assertFalse(a.isFinishing());

        title.setText("买牛奶");
        a.findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, todos(a, "买牛奶"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void backKeepsAToDoWithASubItem() {
        TodoEditActivity a = Robolectric.buildActivity(TodoEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TodoEditActivity.class)).setup().get();
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) a.findViewById(R.id.et_title)).setText("买面包");
        EditText footer = a.findViewById(R.id.editText1);
        footer.setText("两个");
        footer.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The first back hides the date picker's row, which shows until the keyboard opens.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertEquals(1, todos(a, "买面包"));
        assertTrue(a.isFinishing());
    }
}
