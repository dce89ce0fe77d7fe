package cn.ralvitor.ecalendar.tools.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.CalendarRecord;
import cn.ralvitor.ecalendar.refactoring.bean.TodoItemBean;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.tools.notebook.AddRichNoteActivity;
import cn.ralvitor.ecalendar.tools.notebook.RecordsDetialsActivity;
import cn.ralvitor.ecalendar.tools.notebook.RichTextEditor;

import java.util.Calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list screens of UGCDataListActivity: the to-do list (intent_pos 0), the reminder and
 * to-do list (1) and the notebook (2) list what is stored; the open notebook lists a note saved
 * from it.
 */
@RunWith(RobolectricTestRunner.class)
public class UGCDataListActivityTest {

    /** Each test has a new application; the database singleton would keep the last test's rows. */
    @Before
    public void freshDatabase() {
        ReflectionHelpers.setStaticField(CalendarDatabase.class, "instance", null);
    }

    private static boolean shows(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void aWrittenNoteIsListedWithItsTitleAndTextAndAScheduleIsNot() throws Exception {
        CalendarRecord note = new CalendarRecord(true);
        note.title = "周末计划";
        note.content = "去公园";
        note.syear = 2026;
        note.smonth = 12;
        note.sdate = 19;
        note.data = note.toJson2();
        CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).insertEvent(note);
        // A schedule (sub_catid 8001, as AddRecordActivity keeps one) belongs to 日程, not to the notebook.
        CalendarEvent schedule = new CalendarEvent();
        schedule.lineType = 8;
        schedule.subCatId = 8001;
        schedule.title = schedule.note = "周三上午体检";
        schedule.syear = schedule.nyear = 2026;
        schedule.smonth = schedule.nmonth = 12;
        schedule.sdate = schedule.ndate = 23;
        CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).insertEvent(schedule);

        UGCDataListActivity a = Robolectric.buildActivity(UGCDataListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UGCDataListActivity.class).putExtra("intent_pos", 2)).setup().get();
        View root = a.getWindow().getDecorView();
        for (int i = 0; i < 100 && !(shows(root, "周末计划") && shows(root, "去公园")); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shows(root, "周末计划"));
        assertTrue(shows(root, "去公园"));
        assertTrue("the month's header", shows(root, "12.19"));
        assertFalse(shows(root, "周三上午体检"));
    }

    @Test
    public void aNoteSavedFromTheOpenNotebookIsListedOnReturn() throws Exception {
        ActivityController<UGCDataListActivity> list = Robolectric.buildActivity(UGCDataListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UGCDataListActivity.class).putExtra("intent_pos", 2)).setup();
        ShadowLooper.idleMainLooper();
        // The editor opens over the list, which pauses.
        list.pause();
        AddRichNoteActivity editor = Robolectric.buildActivity(AddRichNoteActivity.class).setup().get();
        shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((RichTextEditor) editor.findViewById(R.id.et_new_content)).setText("买花");
        ((EditText) editor.findViewById(R.id.editText_title)).setText("周日");
        editor.findViewById(R.id.Button_save).performClick();
        ShadowLooper.idleMainLooper();
        list.resume();

        View root = list.get().getWindow().getDecorView();
        for (int i = 0; i < 100 && !shows(root, "周日"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shows(root, "周日"));
    }

    @Test
    public void aNoteDeletedFromTheOpenNotebookLeavesItsListOnReturn() throws Exception {
        // A note as the editor's type 0 keeps it (sub_catid 8002): the notebook lists it.
        CalendarEvent e = new CalendarEvent();
        e.lineType = 8;
        e.subCatId = 8002;
        e.title = "看牙医";
        e.syear = e.nyear = 2026;
        e.smonth = e.nmonth = 12;
        e.sdate = e.ndate = 20;
        int id = (int) CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).insertEvent(e);
        ActivityController<UGCDataListActivity> list = Robolectric.buildActivity(UGCDataListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UGCDataListActivity.class).putExtra("intent_pos", 2)).setup();
        View root = list.get().getWindow().getDecorView();
        for (int i = 0; i < 100 && !shows(root, "看牙医"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shows(root, "看牙医"));

        // Its detail screen opens over the list, which pauses, and deletes it through the menu.
        list.pause();
        RecordsDetialsActivity detail = Robolectric.buildActivity(RecordsDetialsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordsDetialsActivity.class).putExtra("noteId", id)
                        .putExtra("isSysCalendar", false).putExtra("sub_catid", 8002).putExtra("line_type", 8)).setup().get();
        shadowOf((ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int i = 0; i < 60 && !shows(detail.getWindow().getDecorView(), "看牙医"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        detail.findViewById(R.id.btn_more).performClick();
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menuList);
        items.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        list.resume();

        for (int i = 0; i < 100 && shows(root, "看牙医"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(shows(root, "看牙医"));
    }

    @Test
    public void aSecondGroupPickedWhileTheFirstLoadsIsTheOneListed() throws Exception {
        for (String title : new String[] {"工作会议", "买花"}) {
            CalendarRecord note = new CalendarRecord(true);
            note.title = title;
            note.catId = title.equals("买花") ? 2 : 1;
            note.syear = 2026;
            note.smonth = 12;
            note.sdate = 19;
            note.data = note.toJson2();
            CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).insertEvent(note);
        }
        UGCDataListActivity a = Robolectric.buildActivity(UGCDataListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UGCDataListActivity.class).putExtra("intent_pos", 2)).setup().get();
        View root = a.getWindow().getDecorView();
        for (int i = 0; i < 100 && !shows(root, "买花"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The title opens the group picker; group 1 is picked, then group 2 before group 1's notes show.
        for (int catId = 1; catId <= 2; catId++) {
            a.findViewById(R.id.ll_title).performClick();
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("catid", catId));
        }
        for (int i = 0; i < 100 && shows(root, "工作会议") == shows(root, "买花"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertTrue(shows(root, "买花"));
        assertFalse(shows(root, "工作会议"));
    }

    private static View open(int pos, String... texts) throws Exception {
        UGCDataListActivity a = Robolectric.buildActivity(UGCDataListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UGCDataListActivity.class).putExtra("intent_pos", pos)).setup().get();
        View root = a.getWindow().getDecorView();
        // The lists load on worker threads and are filled from the main looper.
        for (int i = 0; i < 100; i++) {
            boolean all = true;
            for (String t : texts) all &= shows(root, t);
            if (all) break;
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return root;
    }

    @Test
    public void aStoredTodoIsListedUnderTheTodoTitle() throws Exception {
        // A to-do as the to-do list's input row keeps it.
        TodoItemBean todo = new TodoItemBean();
        todo.title = "交水费";
        todo.data = todo.getTodoDataStr();
        todo.lineType = 4;
        todo.subCatId = 4001;
        Calendar now = Calendar.getInstance();
        todo.syear = todo.nyear = now.get(Calendar.YEAR);
        todo.smonth = todo.nmonth = now.get(Calendar.MONTH) + 1;
        todo.sdate = todo.ndate = now.get(Calendar.DAY_OF_MONTH);
        todo.flag = 5;
        CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).insertEvent(todo);

        View root = open(0, "交水费");
        assertTrue(shows(root, "待办"));
        assertTrue(shows(root, "交水费"));
    }

    @Test
    public void aComingScheduleIsListedInTheRecordList() throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        CalendarEvent e = new CalendarEvent();
        e.lineType = 8;
        e.subCatId = 8001;
        e.title = "看牙医";
        e.isRing = 1;
        e.syear = e.nyear = tomorrow.get(Calendar.YEAR);
        e.smonth = e.nmonth = tomorrow.get(Calendar.MONTH) + 1;
        e.sdate = e.ndate = tomorrow.get(Calendar.DAY_OF_MONTH);
        e.shour = e.nhour = 9;
        CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).insertEvent(e);

        View root = open(1, "看牙医");
        assertTrue(shows(root, "看牙医"));
        // The row reads the occurrence's day and time.
        assertTrue(shows(root, "明天"));
        assertTrue(shows(root, "09:00"));
    }
}
