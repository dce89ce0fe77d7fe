package cn.ralvitor.ecalendar.tools.record;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.ralvitor.ecalendar.bean.CalendarRecord;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import static org.junit.Assert.assertTrue;

/** The notebook list (UGCDataListActivity, intent_pos 2): a note kept by the rich note editor is listed with its title and text. */
@RunWith(RobolectricTestRunner.class)
public class UGCDataListActivityTest {

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void aWrittenNoteIsListedWithItsTitleAndText() throws Exception {
        CalendarRecord note = new CalendarRecord(true);
        note.title = "周末计划";
        note.content = "去公园";
        note.syear = 2026;
        note.smonth = 12;
        note.sdate = 19;
        note.data = note.toJson2();
        CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).insertEvent(note);

        UGCDataListActivity a = Robolectric.buildActivity(UGCDataListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UGCDataListActivity.class).putExtra("intent_pos", 2)).setup().get();
        View root = a.getWindow().getDecorView();
        for (int i = 0; i < 100 && !(shows(root, "周末计划") && shows(root, "去公园")); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shows(root, "周末计划"));
        assertTrue(shows(root, "去公园"));
    }
}
