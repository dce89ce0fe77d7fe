package cn.ralvitor.ecalendar.tools.task;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.SharedData;
import cn.ralvitor.ecalendar.tools.notebook.RecordsDetialsActivity;
import cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/** A task kept in the phone's own calendar opens on the record detail screen with its title. */
@RunWith(RobolectricTestRunner.class)
public class SystemCalendarTaskTest {

    static long start;

    static ContentValues written;

    /** The phone's calendar: one writable calendar and one event in it; an event update is kept in "written". */
    public static class PhoneCalendar extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        private static Cursor rows(String[] projection, Map<String, Object> row) {
            String[] columns = projection != null ? projection : row.keySet().toArray(new String[0]);
            MatrixCursor c = new MatrixCursor(columns);
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            c.addRow(values);
            return c;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Map<String, Object> row = new LinkedHashMap<>();
            if (uri.getPath().startsWith("/calendars")) {
                row.put("_id", 1L);
                row.put("calendar_displayName", "我的日历");
                row.put("calendar_color", 0xff3399ff);
                row.put("visible", 1);
                row.put("ownerAccount", "me@example.com");
                row.put("account_name", "me@example.com");
                row.put("calendar_access_level", CalendarContract.Calendars.CAL_ACCESS_OWNER);
                return rows(projection, row);
            }
            if (uri.getPath().startsWith("/events")) {
                row.put("_id", 7L);
                row.put("calendar_id", 1L);
                row.put("title", "交季度报告");
                row.put("description", "带上表格");
                row.put("eventLocation", "公司");
                row.put("dtstart", start);
                row.put("dtend", start + 3600000L);
                row.put("allDay", 0);
                row.put("rrule", "FREQ=WEEKLY;BYDAY=MO");
                row.put("hasAlarm", 0);
                return rows(projection, row);
            }
            return new MatrixCursor(projection != null ? projection : new String[]{"_id", "minutes", "method"});
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return uri; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            if (uri.getPath().startsWith("/events")) written = values;
            return 1;
        }
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private RecordsDetialsActivity openTask() throws Exception {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.DECEMBER, 21, 9, 30, 0);
        c.set(Calendar.MILLISECOND, 0);
        start = c.getTimeInMillis();
        written = null;
        Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
        SystemCalendarEvent event = new SystemCalendarEvent();
        event.eventId = 7;
        event.calendarId = 1;
        event.startMillis = start;
        SharedData.systemCalendarHelper = event;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordsDetialsActivity.class)
                .putExtra("isSysCalendar", true).putExtra("line_type", 3).putExtra("sub_catid", 1000);
        RecordsDetialsActivity activity = Robolectric.buildActivity(RecordsDetialsActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 60 && !shows(root, "交季度报告"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    @Test
    public void aPhoneCalendarTaskShowsItsTitleTimeAndRepeatAndCanBeEdited() throws Exception {
        RecordsDetialsActivity activity = openTask();
        View root = activity.getWindow().getDecorView();
        assertTrue(shows(root, "交季度报告"));
        assertTrue(shows(root, "09:30"));
        assertEquals("每周一", ((TextView) activity.findViewById(R.id.text_reply)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_edit).getVisibility());
    }

    @Test
    public void anEditedTaskIsWrittenBackToThePhoneCalendar() throws Exception {
        RecordsDetialsActivity detail = openTask();
        detail.findViewById(R.id.btn_edit).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        android.app.Activity editor = Robolectric.buildActivity(
                Class.forName(edit.getComponent().getClassName()).asSubclass(android.app.Activity.class), edit).setup().get();
        // The editor loads the task once its window is resized, as when the keyboard comes up.
        View root = editor.findViewById(R.id.rl_root);
        root.layout(0, 0, 720, 1200);
        root.layout(0, 0, 720, 700);
        EditText content = editor.findViewById(R.id.editText_content);
        for (int i = 0; i < 40 && !"交季度报告".contentEquals(content.getText()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("交季度报告", content.getText().toString());
        // Robolectric's default network has no type name, which the sync check after a save reads.
        shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        content.setText("交年度报告");
        editor.findViewById(R.id.btn_ok).performClick();
        for (int i = 0; i < 40 && written == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(written);
        assertEquals("交年度报告", written.getAsString(CalendarContract.Events.TITLE));
        assertEquals(Long.valueOf(start), written.getAsLong(CalendarContract.Events.DTSTART));
    }
}
