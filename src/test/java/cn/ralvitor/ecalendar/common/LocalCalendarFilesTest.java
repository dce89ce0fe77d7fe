package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.tools.notebook.AddRichNoteActivity;
import cn.ralvitor.ecalendar.tools.notebook.NoteOldDataView;
import cn.ralvitor.ecalendar.tools.notebook.RichTextEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notes of the old (3.30) notebook table are imported as notes whose text is their body. */
@RunWith(RobolectricTestRunner.class)
public class LocalCalendarFilesTest {

    @Test
    public void anImportedOldNoteOpensWithItsTextAsTheBody() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CalendarDatabase db = CalendarDatabase.getInstance(app);
        db.getDatabase().execSQL("CREATE TABLE ecalendarNoteBook (id INTEGER PRIMARY KEY, sid TEXT, flag INTEGER,"
                + " isSyn INTEGER, content TEXT, image TEXT, year INTEGER, month INTEGER, date INTEGER, hour INTEGER,"
                + " minute INTEGER, mood TEXT, label TEXT, weather TEXT, city TEXT, temp TEXT, color TEXT, time INTEGER)");
        db.getDatabase().execSQL("INSERT INTO ecalendarNoteBook VALUES (1, '', 5, 0, '今天去爬山', '', 2012, 5, 1, 9, 30,"
                + " '', '', '', '', '', '', 0)");

        assertEquals(1, new LocalCalendarFiles(app).importLocalData(330));
        int id = -1;
        Cursor c = db.getAllEvents();
        while (c.moveToNext()) if (c.getInt(5) == 1) id = c.getInt(0);
        c.close();

        // the note's page shows the text as its body
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("今天去爬山", new NoteOldDataView(page, id).getSourceContent());

        // and the editor opens it with the text in the body and no title
        AddRichNoteActivity editor = Robolectric.buildActivity(AddRichNoteActivity.class,
                new Intent().putExtra("noteId", id)).create().get();
        shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RichTextEditor body = editor.findViewById(R.id.et_new_content);
        for (int i = 0; i < 60 && !body.getHtmlText().contains("今天去爬山"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(body.getHtmlText().contains("今天去爬山"));
        assertEquals("", ((EditText) editor.findViewById(R.id.editText_title)).getText().toString());
    }

    /** An old (3.30) festival keeps its stored time, a millisecond timestamp. */
    @Test
    public void anImportedOldFestivalKeepsItsTime() {
        Context app = RuntimeEnvironment.getApplication();
        CalendarDatabase db = CalendarDatabase.getInstance(app);
        db.getDatabase().execSQL("CREATE TABLE ecalendarFestival (id INTEGER PRIMARY KEY, sid TEXT, flag INTEGER,"
                + " isSyn INTEGER, festivalTitle TEXT, festivalName TEXT, year INTEGER, month INTEGER, date INTEGER,"
                + " hour INTEGER, minute INTEGER, nyear INTEGER, nmonth INTEGER, ndate INTEGER, nhour INTEGER,"
                + " nminute INTEGER, normalOrChina INTEGER, cycle INTEGER, cycleweek INTEGER, type INTEGER,"
                + " isRing INTEGER, time INTEGER)");
        db.getDatabase().execSQL("INSERT INTO ecalendarFestival VALUES (1, '', 5, 0, '', '结婚纪念日', 2012, 5, 1, 9, 0,"
                + " 2012, 5, 1, 9, 0, 0, 1, 0, 3, 1, 1335834000000)");

        assertEquals(1335834000000L, importedOldTime(app, "结婚纪念日"));
    }

    /** An old (3.30) task keeps its stored time, a millisecond timestamp too. */
    @Test
    public void anImportedOldTaskKeepsItsTime() {
        Context app = RuntimeEnvironment.getApplication();
        CalendarDatabase db = CalendarDatabase.getInstance(app);
        db.getDatabase().execSQL("CREATE TABLE ecalendarTask (id INTEGER PRIMARY KEY, sid TEXT, flag INTEGER,"
                + " isSync INTEGER, taskName TEXT, syear INTEGER, smonth INTEGER, sdate INTEGER, shour INTEGER,"
                + " sminute INTEGER, eyear INTEGER, emonth INTEGER, edate INTEGER, ehour INTEGER, eminute INTEGER,"
                + " nyear INTEGER, nmonth INTEGER, ndate INTEGER, nhour INTEGER, nminute INTEGER, cycle INTEGER,"
                + " cycleweek INTEGER, isRing INTEGER, color INTEGER, isOpen INTEGER, place TEXT, people TEXT, time INTEGER)");
        db.getDatabase().execSQL("INSERT INTO ecalendarTask VALUES (1, '', 5, 0, '交房租', 2012, 5, 1, 9, 0,"
                + " 2012, 5, 1, 10, 0, 2012, 5, 1, 9, 0, 0, 0, 1, 0, 0, '', '', 1335834000000)");

        assertEquals(1335834000000L, importedOldTime(app, "交房租"));
    }

    /** Imports the old (3.30) tables and gives the stored time of the item with this title. */
    private static long importedOldTime(Context app, String title) {
        new LocalCalendarFiles(app).importLocalData(330);
        long time = 0;
        Cursor c = CalendarDatabase.getInstance(app).getAllEvents();
        while (c.moveToNext()) if (title.equals(c.getString(6))) time = c.getLong(27);
        c.close();
        return time;
    }

    private static void saveNote(String title, String text) {
        AddRichNoteActivity editor = Robolectric.buildActivity(AddRichNoteActivity.class).setup().get();
        shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((RichTextEditor) editor.findViewById(R.id.et_new_content)).setText(text);
        ((EditText) editor.findViewById(R.id.editText_title)).setText(title);
        editor.findViewById(R.id.Button_save).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The ids of the kept notes (lineType 1) with that title (a rich note keeps it in column 7). */
    private static java.util.List<Integer> notes(CalendarDatabase db, String title) {
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        Cursor c = db.getAllEvents();
        while (c.moveToNext()) if (c.getInt(5) == 1 && c.getInt(2) != 7 && title.equals(c.getString(7))) ids.add(c.getInt(0));
        c.close();
        return ids;
    }

    /** A restore adds only the notes missing since the backup, not those still there (their text, as HTML, is a long title). */
    @Test
    public void aRestoreAddsOnlyTheNotesMissingSinceTheBackup() {
        Context app = RuntimeEnvironment.getApplication();
        CalendarDatabase db = CalendarDatabase.getInstance(app);
        saveNote("车辆保养", "换机油");
        saveNote("电费", "交电费");
        LocalCalendarFiles files = new LocalCalendarFiles(app);
        assertTrue(files.writeLocalFiles(true));
        saveNote("牙医预约", "下午三点");
        db.deleteEvent(notes(db, "电费").get(0));

        assertEquals(1, files.importLocalData(600));
        for (String title : new String[]{"车辆保养", "电费", "牙医预约"}) assertEquals(title, 1, notes(db, title).size());
    }
}
