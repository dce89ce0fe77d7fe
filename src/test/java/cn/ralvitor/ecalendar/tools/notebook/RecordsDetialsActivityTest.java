package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.RepeatCalc;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A kept schedule's detail screen, opened from a list as the app does: it shows the schedule, opens its editor, and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class RecordsDetialsActivityTest {

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Keeps the schedule as the app does and opens its detail as a list does, once its title shows. */
    private static RecordsDetialsActivity openDetail(CalendarEvent e) throws Exception {
        int id = (int) CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).insertEvent(e);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordsDetialsActivity.class)
                .putExtra("noteId", id).putExtra("isSysCalendar", false).putExtra("sub_catid", 8001).putExtra("line_type", 8);
        RecordsDetialsActivity a = Robolectric.buildActivity(RecordsDetialsActivity.class, intent).setup().get();
        for (int i = 0; i < 60 && !shows(a.getWindow().getDecorView(), e.title); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return a;
    }

    /** A schedule (lineType 8, sub-category 8001) with that title on that day of December 2026. */
    private static CalendarEvent schedule(String title, int date) {
        CalendarEvent e = new CalendarEvent();
        e.lineType = 8;
        e.subCatId = 8001;
        e.title = title;
        e.syear = e.nyear = 2026;
        e.smonth = e.nmonth = 12;
        e.sdate = e.ndate = date;
        return e;
    }

    @Test
    public void aScheduleIsShownEditedAndDeleted() throws Exception {
        CalendarEvent e = schedule("看牙医", 20);
        e.note = "带上病历";
        e.shour = e.nhour = 10;
        // Kept as the app keeps it: the reminder's moment in time, on time (advance 0).
        Calendar at = Calendar.getInstance();
        at.set(2026, 11, 20, 10, 0, 0);
        e.remindTime = at.getTimeInMillis();
        RecordsDetialsActivity a = openDetail(e);
        int id = a.getIntent().getIntExtra("noteId", -1);
        View root = a.getWindow().getDecorView();
        // Robolectric's default network has no type name, which the sync check after a change reads.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(shows(root, "看牙医"));
        assertTrue(shows(root, "准时提醒"));

        a.findViewById(R.id.btn_edit).performClick();
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(AddRecordActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getIntExtra("beanId", -1));

        a.findViewById(R.id.btn_more).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(R.id.menuList);
        items.performItemClick(null, 1, 1);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        Cursor c = CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).queryEventById(id);
        assertFalse(c.moveToFirst());
        c.close();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aScheduleEveryTwoWeeksReadsItsRepeat() throws Exception {
        CalendarEvent e = schedule("牙医复诊", 21);
        // As the editor saves 每 02 周 from the week picker: cycle 7, every cycleWeek weeks.
        e.cycle = 7;
        e.cycleWeek = 2;
        assertTrue(shows(openDetail(e).getWindow().getDecorView(), "每2周"));
    }

    @Test
    public void aScheduleWithAnInviteeShowsThem() throws Exception {
        CalendarEvent e = schedule("聚餐", 22);
        e.data = "{\"peoples\":[{\"name\":\"小王\",\"phone\":\"13800000000\",\"icon\":\"\"}]}";
        View root = openDetail(e).getWindow().getDecorView();
        assertTrue(shows(root, "已邀请1人"));
        assertTrue(shows(root, "小王"));
    }

    /** A system calendar's weekly rule with no day takes the weekday of the event's date. */
    @Test
    public void aWeeklyRuleWithNoDayRepeatsOnTheStartsWeekday() {
        CalendarEvent sunday = new CalendarEvent();
        sunday.syear = 2026;
        sunday.smonth = 12;
        sunday.sdate = 20;
        NotebookTextUtil.parseRecurrenceRule("FREQ=WEEKLY", sunday);
        assertEquals(3, sunday.cycle);
        assertTrue(RepeatCalc.matchesWeekFlag(0, sunday.cycleWeek));
        assertFalse(RepeatCalc.matchesWeekFlag(1, sunday.cycleWeek));
    }
}
