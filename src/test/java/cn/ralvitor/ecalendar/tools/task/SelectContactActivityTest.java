package cn.ralvitor.ecalendar.tools.task;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.ralvitor.calendar.play.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The people picker of the record editor: without the contacts permission it says so, and a name typed by hand goes back; a phone-book number chosen before is chosen again. */
@RunWith(RobolectricTestRunner.class)
public class SelectContactActivityTest {

    /** The phone book: the rows a test gives it. */
    public static class PhoneBook extends ContentProvider {
        Cursor rows;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return rows; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void aNameTypedByHandIsReturnedWhenContactsMayNotBeRead() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectContactActivity.class).putExtra("contacts", "");
        SelectContactActivity a = Robolectric.buildActivity(SelectContactActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_no_permission).getVisibility());

        ((EditText) a.findViewById(R.id.editText_search)).setText("张三");
        a.findViewById(R.id.button_contact_add).performClick();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.ll_add_contact).performClick();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JSONArray people = new JSONArray(shadowOf(a).getResultIntent().getStringExtra("contacts"));
        assertEquals(1, people.length());
        assertEquals("张三", people.getJSONObject(0).getString("name"));
    }

    @Test
    public void aNumberWithoutANameChosenBeforeIsChosenAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MatrixCursor phoneBook = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID, Phone.CONTACT_ID});
        phoneBook.addRow(new Object[] {null, "13800138000", null, 1L});
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY).rows = phoneBook;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectContactActivity.class)
                .putExtra("contacts", "[{\"name\":\"13800138000\",\"phone\":\"13800138000\"}]");
        SelectContactActivity a = Robolectric.buildActivity(SelectContactActivity.class, intent).setup().get();
        TextView chosen = a.findViewById(R.id.text_num);
        for (int i = 0; i < 100 && !"1/10".equals(chosen.getText().toString()); i++) {
            Thread.sleep(20); // the phone book is read on a worker thread
            ShadowLooper.idleMainLooper();
        }
        assertEquals("1/10", chosen.getText().toString());
        assertTrue(phoneBook.isClosed());
    }
}
