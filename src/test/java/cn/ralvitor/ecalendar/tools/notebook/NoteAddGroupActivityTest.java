package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.EditText;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Note groups: a new group is named on NoteAddGroupActivity and saved to the database. */
@RunWith(RobolectricTestRunner.class)
public class NoteAddGroupActivityTest {

    private int groupsNamed(NoteAddGroupActivity activity, String name) {
        Cursor c = CalendarDatabase.getInstance(activity).queryNoteBookGroupsByLabel(name);
        int n = c == null ? 0 : c.getCount();
        if (c != null) {
            c.close();
        }
        return n;
    }

    private NoteAddGroupActivity saveGroup(String name) {
        NoteAddGroupActivity activity = Robolectric.buildActivity(NoteAddGroupActivity.class).setup().get();
        // Offline: Robolectric's default network has no type name, which no device gives.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) activity.findViewById(R.id.edt_noteaddgroup_groupName)).setText(name);
        activity.findViewById(R.id.btn_noteaddgroup_save).performClick();
        return activity;
    }

    @Test
    public void aNamedGroupIsSavedAndTheScreenCloses() {
        NoteAddGroupActivity activity = saveGroup("工作");
        assertEquals(1, groupsNamed(activity, "工作"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBlankOrRepeatedNameIsRefused() {
        NoteAddGroupActivity blank = saveGroup("   ");
        assertNotNull(((EditText) blank.findViewById(R.id.edt_noteaddgroup_groupName)).getError());
        assertFalse(blank.isFinishing());

        saveGroup("旅行");
        NoteAddGroupActivity again = saveGroup("旅行");
        assertNotNull(((EditText) again.findViewById(R.id.edt_noteaddgroup_groupName)).getError());
        assertEquals(1, groupsNamed(again, "旅行"));
    }
}
