package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.RepeatCalc;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataRecordBean;
import cn.ralvitor.ecalendar.tools.wheel.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A note written on AddRecordActivity is saved as a schedule row with the date the screen fills
 * in (an hour from now) once the keyboard opens; an empty one is not saved.
 */
@RunWith(RobolectricTestRunner.class)
public class AddRecordActivityTest {

    private AddRecordActivity save(String content) {
        AddRecordActivity activity = Robolectric.buildActivity(AddRecordActivity.class).setup().get();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The keyboard opens on the focused title: the window (adjustResize) is laid out shorter.
        resize(activity, -600);
        ((EditText) activity.findViewById(R.id.editText_content)).setText(content);
        activity.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void resize(AddRecordActivity activity, int by) {
        View window = activity.getWindow().getDecorView();
        int w = window.getWidth(), h = window.getHeight() + by;
        window.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, w, h);
        ShadowLooper.idleMainLooper();
    }

    /** The dates (y-m-d) of the kept schedule rows with the given title. */
    private String datesTitled(Context context, String title) {
        Cursor c = CalendarDatabase.getInstance(context).getAllEvents();
        String dates = "";
        while (c.moveToNext()) {
            if (title.equals(c.getString(6)) && c.getInt(5) == 8 && c.getInt(2) != 7) dates += c.getInt(12) + "-" + c.getInt(13) + "-" + c.getInt(14) + ";";
        }
        c.close();
        return dates;
    }

    @Test
    public void aWrittenNoteIsSavedAndTheScreenCloses() {
        AddRecordActivity activity = save("买菜");
        Calendar today = Calendar.getInstance();
        today.add(Calendar.HOUR_OF_DAY, 1); // a new schedule starts an hour from now
        assertEquals(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH) + ";",
                datesTitled(activity, "买菜"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyNoteIsNotSaved() {
        AddRecordActivity activity = save("  ");
        assertFalse(activity.isFinishing());
        assertEquals("请编辑内容后进行保存", ShadowToast.getTextOfLatestToast());
        // A new record has no address, so the address row and its 删除 are not shown.
        assertFalse(activity.findViewById(R.id.button_delete_address).isShown());
    }

    @Test
    public void theRepeatRowOpensItsPicker() {
        AddRecordActivity activity = Robolectric.buildActivity(AddRecordActivity.class).setup().get();
        resize(activity, -600); // the keyboard opens and the record loads
        resize(activity, 600); // and closes
        activity.findViewById(R.id.ll_select_reply).performClick();
        ShadowLooper.idleMainLooper();
        // The picker puts its weekday choice in its own container.
        assertTrue(((ViewGroup) activity.findViewById(R.id.ll_contains_repeat_selected)).getChildCount() > 0);
    }

    @Test
    public void aNoteRepeatingEachYearUntilAnEndDayIsSaved() {
        AddRecordActivity activity = Robolectric.buildActivity(AddRecordActivity.class).setup().get();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        resize(activity, -600);
        ((EditText) activity.findViewById(R.id.editText_content)).setText("交房租");
        activity.findViewById(R.id.ll_select_reply).performClick();
        resize(activity, 600); // the keyboard closes, and the repeat picker opens
        activity.findViewById(R.id.ll_setting_repeat).performClick();
        ShadowLooper.idleMainLooper();
        ((WheelView) activity.findViewById(R.id.wv_newst_hour)).setCurrentItem(1); // 每年, below 不重复
        activity.findViewById(R.id.ll_setting_stop_repeat).performClick(); // ends the day after the start
        activity.findViewById(R.id.btn_repeat_submit).performClick();
        activity.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    /**
     * The last occurrence (y-m-d hour) that a save keeps for a lunar schedule at 9:00 on the 10th
     * of the sixth month from 2020, repeating each year (cycle 1) or month (cycle 2), that stops
     * on that solar day. 2025 has a leap sixth month (闰六月), from 25 July.
     */
    private static String lastLunarOccurrence(int cycle, int stopYear, int stopMonth, int stopDay) {
        RecordItemBean r = new RecordItemBean();
        r.isNormal = 0;
        r.cycle = cycle;
        r.syear = 2020;
        r.smonth = 6;
        r.sdate = 10;
        r.shour = 9;
        r.recordBean = new DataRecordBean();
        Calendar at = Calendar.getInstance();
        at.set(stopYear, stopMonth - 1, stopDay, 12, 0, 0);
        r.recordBean.stop_date = at.getTimeInMillis();
        at.setTimeInMillis(RepeatCalc.getEventMillis(r));
        return at.get(Calendar.YEAR) + "-" + (at.get(Calendar.MONTH) + 1) + "-" + at.get(Calendar.DAY_OF_MONTH) + " " + at.get(Calendar.HOUR_OF_DAY);
    }

    @Test
    public void aLunarRepeatsOccurrenceInALeapMonthKeepsTheLeapMonthsDay() {
        // A year back from 2026's 六月二十 (2 August), the next one is 2025's 闰六月初十, 3 August.
        assertEquals("2025-8-3 9", lastLunarOccurrence(1, 2026, 8, 2));
    }

    @Test
    public void aMonthlyLunarRepeatStepsBackIntoTheLeapMonth() {
        // A month before 闰六月二十 (13 August) is 六月二十, and a month before 七月初五 (27 August)
        // is 闰六月初五: the next 10th from either is 闰六月初十, 3 August.
        assertEquals("2025-8-3 9", lastLunarOccurrence(2, 2025, 8, 13));
        assertEquals("2025-8-3 9", lastLunarOccurrence(2, 2025, 8, 27));
    }

    /** A kept schedule with its reminder off shows 不提醒 on its notice row when opened for editing. */
    @Test
    public void aScheduleWithRingingOffShowsNoNotice() {
        Application app = RuntimeEnvironment.getApplication();
        CalendarEvent e = new CalendarEvent();
        e.lineType = 8;
        e.subCatId = 8001;
        e.title = "取快递";
        e.isRing = 0;
        e.syear = e.nyear = 2026;
        e.smonth = e.nmonth = 12;
        e.sdate = e.ndate = 20;
        int id = (int) CalendarDatabase.getInstance(app).insertEvent(e);
        AddRecordActivity activity = Robolectric.buildActivity(AddRecordActivity.class,
                new Intent(app, AddRecordActivity.class).putExtra("beanId", id)).setup().get();
        resize(activity, -600); // the keyboard opens and the record loads
        assertEquals("不提醒", ((TextView) activity.findViewById(R.id.text_notice_now)).getText().toString());
    }
}
