package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Application;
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

import java.util.ArrayList;

import cn.ralvitor.ecalendar.bean.CalendarRecord;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The group list counts what each group holds: notes for the notebook, records for the records. */
@RunWith(RobolectricTestRunner.class)
public class NoteBookGroupActivityTest {

    private static void texts(View v, ArrayList<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    private static ArrayList<String> open(Application app, String type) {
        NoteBookGroupActivity a = Robolectric.buildActivity(NoteBookGroupActivity.class,
                new Intent(app, NoteBookGroupActivity.class).putExtra("type", type)).setup().get();
        ShadowLooper.idleMainLooper();
        ArrayList<String> shown = new ArrayList<>();
        texts(a.getWindow().getDecorView(), shown);
        return shown;
    }

    @Test
    public void eachGroupCountsItsNotesOrItsRecords() {
        Application app = RuntimeEnvironment.getApplication();
        for (String title : new String[] {"周末计划", "读书", "看牙医"}) {
            // Two notes (lineType 1) and a schedule (lineType 8, sub_catid 8001), all in the default group.
            CalendarRecord item = new CalendarRecord(!title.equals("看牙医"));
            if (item.lineType == 8) item.subCatId = 8001;
            item.title = title;
            item.syear = 2026;
            item.smonth = 12;
            item.sdate = 19;
            item.data = item.toJson2();
            CalendarDatabase.getInstance(app).insertEvent(item);
        }

        ArrayList<String> notes = open(app, "NOTE");
        assertFalse(notes.toString(), notes.contains("暂无记录"));
        assertEquals(notes.toString(), 2, notes.stream().filter("2条"::equals).count()); // 全部记事 and 默认分组
        ArrayList<String> records = open(app, "TASK");
        assertEquals(records.toString(), 2, records.stream().filter("1条"::equals).count());
    }
}
