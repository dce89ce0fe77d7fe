package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.ExtendedItem;
import cn.ralvitor.ecalendar.bean.Item;
import cn.ralvitor.ecalendar.bean.LabelBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarEventHelper;
import cn.ralvitor.ecalendar.common.CategoryNames;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalendarDatabaseTest {
    private Context context;
    private CalendarDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = context;
        db = CalendarDatabase.getInstance(context);
    }

    /** Rows of the user's own items: the bundled festivals the app imports at its start (sub_catid 998, 999) are left out. */
    private static int userRows(Cursor c) {
        int n = 0;
        while (c.moveToNext()) {
            int subCatId = c.getInt(c.getColumnIndex("sub_catid"));
            if (subCatId != 998 && subCatId != 999) n++;
        }
        return n;
    }

    private CalendarEvent lunarBirthday() {
        CalendarEvent e = new CalendarEvent();
        e.title = "妈妈生日";
        e.lineType = 2;
        e.subCatId = 1003;
        e.isNormal = 0;
        e.cycle = 1;
        e.syear = 1960;
        e.smonth = 8;
        e.sdate = 15;
        return e;
    }

    @Test
    public void anItemIsReadBackByTheColumnsItsCallersUseAndShowsInItsMonth() {
        int id = (int) db.insertEvent(lunarBirthday());
        Cursor c = db.queryActiveEventById(id);
        assertTrue(c.moveToFirst());
        assertEquals("妈妈生日", c.getString(6));
        assertEquals(0, c.getInt(11));
        assertEquals(1960, c.getInt(12));
        assertEquals(1003, c.getInt(28));
        c.close();
        // A yearly lunar item is read for every month; a one-off solar one, and a yearly solar one
        // of any year, only for their own.
        CalendarEvent once = new CalendarEvent();
        once.title = "开会";
        once.lineType = 8;
        once.syear = 2024;
        once.smonth = 5;
        once.sdate = 3;
        db.insertEvent(once);
        CalendarEvent yearly = lunarBirthday();
        yearly.isNormal = 1;
        yearly.smonth = 5;
        db.insertEvent(yearly);
        Cursor may = db.queryEventsInMonthRange(2024, 5, 2024, 3, 2024, 4);
        Cursor june = db.queryEventsInMonthRange(2024, 6, 2024, 4, 2024, 5);
        assertEquals(3, userRows(may));
        assertEquals(1, userRows(june));
        may.close();
        june.close();
    }

    @Test
    public void deletingAnUnsyncedItemRemovesItAndASyncedOneWaitsMarkedForTheSync() {
        int local = (int) db.insertEvent(lunarBirthday());
        CalendarEvent synced = lunarBirthday();
        synced.sid = "s-1";
        int kept = (int) db.insertEvent(synced);
        db.updateEventFlagSync(local, 7, 0, true);
        db.updateEventFlagSync(kept, 7, 0, true);
        Cursor gone = db.queryEventById(local);
        assertFalse(gone.moveToFirst());
        gone.close();
        Cursor marked = db.queryEventById(kept);
        assertTrue(marked.moveToFirst());
        assertEquals(7, marked.getInt(2));
        marked.close();
        Cursor active = db.queryActiveEventById(kept);
        assertFalse(active.moveToFirst());
        active.close();
    }

    @Test
    public void aNotebookGroupNameComesBackThroughCategoryNames() {
        LabelBean group = new LabelBean();
        group.labelName = "工作";
        int id = (int) db.insertNoteBookGroup(group);
        assertEquals("工作", CategoryNames.getCategoryName(context, id, true));
        assertEquals("", CategoryNames.getCategoryName(context, id + 100, true));
    }

    @Test
    public void deletingANotebookGroupMovesItsSyncedNotesToTheDefaultGroupForTheNextSync() {
        LabelBean group = new LabelBean();
        group.labelName = "旅行";
        int groupId = (int) db.insertNoteBookGroup(group);
        CalendarEvent note = new CalendarEvent();
        note.title = "行李清单";
        note.lineType = 1;
        note.sid = "s-2";
        note.isSyn = 1;
        note.catId = groupId;
        int id = (int) db.insertEvent(note);
        db.deleteNoteBookGroup(groupId);
        Cursor c = db.queryEventById(id);
        assertTrue(c.moveToFirst());
        assertEquals(-1, c.getInt(c.getColumnIndex("catId")));
        assertEquals(0, c.getInt(c.getColumnIndex("isSyn")));
        c.close();
    }

    @Test
    public void aSubscribedPublicNoticeIsListedAndRemindsOnItsDay() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime());
        JSONObject setting = new JSONObject().put("cal", 1).put("type", 0)
                .put("data", new JSONObject().put("remind_time", new JSONArray().put(date + " 08:30:00")));
        NoticeInfo notice = new NoticeInfo();
        notice.parseJson(new JSONObject().put("id", 42).put("type", 1).put("title", "交电费").put("summary", "每月缴费")
                .put("time_setting", setting.toString()).put("content_model", new JSONObject().put("id", "7")));
        // As the detail screen stores a subscription made on this device.
        db.saveNoticeInfo(notice, 0);

        ArrayList<ExtendedItem> mine = new CalendarEventHelper().getSortedEvents(context);
        assertEquals(1, mine.size());
        assertEquals("42", mine.get(0).sid);
        assertEquals("交电费", mine.get(0).title);
        assertEquals(1, mine.get(0).category);
        assertEquals("{\"id\":\"7\"}", mine.get(0).contentModel);

        ArrayList<Item> due = new CalendarEventHelper().getDayEvents(context, day.get(Calendar.YEAR),
                day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        assertEquals(1, due.size());
        assertEquals(8, due.get(0).noticeHour);
        assertEquals(30, due.get(0).noticeMinute);

        // The detail screen finds the subscription by the notice id in column 1 and its times in 28.
        Cursor c = db.queryPublicNoticeCount();
        assertTrue(c.moveToFirst());
        assertEquals(42L, c.getLong(1));
        assertEquals(date + " 08:30:00", new JSONArray(c.getString(28)).getString(0));
        c.close();
    }

    @Test
    public void aSubscribedLunarNoticeRemindsOnItsDay() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        long[] lunar = new CnNongLiManager().calGongliToNongli(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH));
        // A lunar (cal 0) one-off notice on tomorrow's lunar date.
        String date = String.format(Locale.CHINA, "%d-%02d-%02d", lunar[0], lunar[1], lunar[2]);
        JSONObject setting = new JSONObject().put("cal", 0).put("type", 0)
                .put("data", new JSONObject().put("remind_time", new JSONArray().put(date + " 08:30:00")));
        NoticeInfo notice = new NoticeInfo();
        notice.parseJson(new JSONObject().put("id", 43).put("type", 1).put("title", "祭祖").put("summary", "农历提醒")
                .put("time_setting", setting.toString()).put("content_model", new JSONObject().put("id", "7")));
        db.saveNoticeInfo(notice, 0);
        try {
            ArrayList<Item> due = new CalendarEventHelper().getDayEvents(context, day.get(Calendar.YEAR),
                    day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
            assertEquals(1, due.size());
            // The remind time is kept lunar: tomorrow's lunar date at 8:30.
            assertEquals(lunar[0], due.get(0).noticeYear);
            assertEquals(lunar[1], due.get(0).noticeMonth);
            assertEquals(lunar[2], due.get(0).noticeDate);
            assertEquals(8, due.get(0).noticeHour);
            assertEquals(30, due.get(0).noticeMinute);
        } finally {
            db.deleteMoreTool(43); // the other cases count the subscriptions
        }
    }
}
