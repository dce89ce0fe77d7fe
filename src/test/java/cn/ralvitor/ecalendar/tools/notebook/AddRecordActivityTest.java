package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A note written on AddRecordActivity is saved as a schedule row; an empty one is not. */
@RunWith(RobolectricTestRunner.class)
public class AddRecordActivityTest {

    private AddRecordActivity save(String content) {
        AddRecordActivity activity = Robolectric.buildActivity(AddRecordActivity.class).setup().get();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) activity.findViewById(R.id.editText_content)).setText(content);
        activity.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private int rowsTitled(Context context, String title) {
        Cursor c = CalendarDatabase.getInstance(context).getAllEvents();
        int n = 0;
        while (c.moveToNext()) {
            if (title.equals(c.getString(6)) && c.getInt(5) == 8 && c.getInt(2) != 7) n++;
        }
        c.close();
        return n;
    }

    @Test
    public void aWrittenNoteIsSavedAndTheScreenCloses() {
        AddRecordActivity activity = save("买菜");
        assertEquals(1, rowsTitled(activity, "买菜"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyNoteIsNotSaved() {
        AddRecordActivity activity = save("  ");
        assertFalse(activity.isFinishing());
        assertEquals("请编辑内容后进行保存", ShadowToast.getTextOfLatestToast());
    }
}
