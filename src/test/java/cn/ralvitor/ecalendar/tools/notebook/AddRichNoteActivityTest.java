package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rich note editor: a written note is kept and reopens, a too long title is refused, a picked picture joins the note. */
@RunWith(RobolectricTestRunner.class)
public class AddRichNoteActivityTest {

    private static AddRichNoteActivity open() {
        AddRichNoteActivity a = Robolectric.buildActivity(AddRichNoteActivity.class).setup().get();
        // Robolectric's default network has no type name, which the sync check after a save reads.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        return a;
    }

    private static void save(AddRichNoteActivity a, String title) {
        ((EditText) a.findViewById(R.id.editText_title)).setText(title);
        a.findViewById(R.id.Button_save).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The data column of the kept note (lineType 1) whose title is the given one, or null. */
    /** Writes and saves a note, then opens it as the note list does: its row id in the extra noteId. */
    private static AddRichNoteActivity saveAndReopen(String title, String text) {
        AddRichNoteActivity a = open();
        ((RichTextEditor) a.findViewById(R.id.et_new_content)).setText(text);
        save(a, title);
        int id = -1;
        Cursor c = CalendarDatabase.getInstance(a).getAllEvents();
        while (c.moveToNext()) if (c.getInt(5) == 1) id = c.getInt(0);
        c.close();
        return Robolectric.buildActivity(AddRichNoteActivity.class,
                new Intent().putExtra("noteId", id)).setup().get();
    }

    private static String savedNoteData(Context context, String title) {
        Cursor c = CalendarDatabase.getInstance(context).getAllEvents();
        try {
            while (c.moveToNext()) {
                if (c.getInt(5) == 1 && c.getInt(2) == 5 && (title.equals(c.getString(6)) || title.equals(c.getString(7)))) {
                    return c.getString(25);
                }
            }
            return null;
        } finally {
            c.close();
        }
    }

    @Test
    public void aWrittenNoteIsSavedAndTheScreenCloses() {
        AddRichNoteActivity a = open();
        ((RichTextEditor) a.findViewById(R.id.et_new_content)).setText("去公园");
        save(a, "周末计划");

        assertNotNull(savedNoteData(a, "周末计划"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aSavedNoteReopensWithItsTitleAndText() throws Exception {
        AddRichNoteActivity b = saveAndReopen("周末计划", "去公园");
        EditText title = b.findViewById(R.id.editText_title);
        RichTextEditor editor = b.findViewById(R.id.et_new_content);
        // The note is read, then its text parsed, on worker threads.
        for (int i = 0; i < 60 && !editor.getHtmlText().contains("去公园"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("周末计划", title.getText().toString());
        assertTrue(editor.getHtmlText().contains("去公园"));
    }

    @Test
    public void aNoteWithLessThanAndAmpersandReopensWithTheSameText() throws Exception {
        AddRichNoteActivity b = saveAndReopen("符号", "a<b & c>d");
        RichTextEditor editor = b.findViewById(R.id.et_new_content);
        for (int i = 0; i < 60 && editor.getItems().isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("a<b & c>d", editor.getItems().get(0).text);
    }

    @Test
    public void aTitleOfAHundredCharactersIsRefused() {
        AddRichNoteActivity a = open();
        StringBuilder title = new StringBuilder();
        for (int i = 0; i < 100; i++) title.append('长');
        save(a, title.toString());

        EditText titleEdit = a.findViewById(R.id.editText_title);
        assertNotNull(titleEdit.getError());
        assertFalse(a.isFinishing());
        assertNull(savedNoteData(a, title.toString()));
    }

    @Test
    public void aPickedPictureIsAddedToTheNote() throws Exception {
        AddRichNoteActivity a = open();
        a.findViewById(R.id.Button_image).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("cn.ralvitor.ecalendar.tools.notebook.imagelvjing.DealImageActivity", picker.getComponent().getClassName());

        File picture = new File(a.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> pictures = new ArrayList<>();
        pictures.add(picture.getPath());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("pictures", pictures).putExtra("actionType", 2));
        // The picture is copied on a worker thread, then put into the editor from the main looper.
        RichTextEditor editor = a.findViewById(R.id.et_new_content);
        for (int i = 0; i < 60 && editor.getItems().isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, editor.getItems().size());
        assertEquals(1, editor.getItems().get(0).type);

        save(a, "有图");
        JSONArray medias = new JSONObject(savedNoteData(a, "有图")).getJSONArray("medias");
        assertEquals(1, medias.length());
        assertTrue(new File(medias.getJSONObject(0).getString("path")).isFile());
    }
}
