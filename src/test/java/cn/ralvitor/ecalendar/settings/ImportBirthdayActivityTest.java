package cn.ralvitor.ecalendar.settings;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportBirthdayActivityTest {

    /** The phone's contacts: 张三 with a birthday and a number, 李四 with a number only. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            boolean phones = uri.getPath().endsWith("phones") || (selection != null && selection.contains("phone_v2"));
            boolean birthdays = selection != null && selection.contains("contact_event");
            if (birthdays) {
                c.addRow(row(projection, "1990-05-20", "张三", 1));
            } else if (phones) {
                c.addRow(row(projection, "13800000000", "张三", 1));
                c.addRow(row(projection, "13900000000", "李四", 2));
            }
            return c;
        }

        private static Object[] row(String[] projection, String data1, String name, long id) {
            Object[] r = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String col = projection[i];
                r[i] = "data1".equals(col) ? data1 : "display_name".equals(col) ? name
                        : col.endsWith("_id") ? id : null;
            }
            return r;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static int countTitled(CalendarDatabase db, String title) {
        int n = 0;
        Cursor c = db.getAllEvents();
        while (c != null && c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                if (title.equals(c.getString(i))) { n++; break; }
            }
        }
        if (c != null) c.close();
        return n;
    }

    @Test
    public void aContactsBirthdayBecomesAReminder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        // Offline: the sync that a restore asks for, and the birthday lookup by phone, stay off.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        ImportBirthdayActivity activity = Robolectric.buildActivity(ImportBirthdayActivity.class).setup().get();
        for (int i = 0; i < 100 && activity.findViewById(R.id.gridView1).getVisibility() != android.view.View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        CalendarDatabase db = CalendarDatabase.getInstance(app);
        assertEquals(0, countTitled(db, "张三"));
        activity.findViewById(R.id.button_save).performClick();
        Dialog done = null;
        for (int i = 0; i < 200 && done == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) done = d;
        }
        assertNotNull(done);
        assertTrue(((TextView) done.findViewById(R.id.textView2)).getText().toString().contains("1"));
        assertEquals(1, countTitled(db, "张三"));
        // The contact's birthday (1990-05-20) is stored as the reminder's date.
        Cursor c = db.getAllEvents();
        String date = null;
        while (c.moveToNext()) if ("张三".equals(c.getString(c.getColumnIndex("title"))))
            date = c.getInt(c.getColumnIndex("syear")) + "-" + c.getInt(c.getColumnIndex("smonth")) + "-" + c.getInt(c.getColumnIndex("sdate"));
        c.close();
        assertEquals("1990-5-20", date);
    }
}
