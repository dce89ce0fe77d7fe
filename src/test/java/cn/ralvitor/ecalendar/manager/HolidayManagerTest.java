package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.DayInfo;
import cn.ralvitor.ecalendar.common.EventDataLoader;
import cn.ralvitor.ecalendar.refactoring.gson.bean.NationalHolidayBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A fresh install loads the bundled holidays.json when the app starts (no screen needed, as for a week
 * view started from a widget): the month's days carry
 * its festivals (lunar and solar, a yearly one only in its own month) and its days off and
 * working weekends. The app's start then fetches the server's holiday file and stores its days off and holidays.
 */
@RunWith(RobolectricTestRunner.class)
public class HolidayManagerTest {

    @BeforeClass
    public static void startAppServer() throws Exception {
        appserver.AppServer.start();
    }

    private static String festivalOn(ArrayList<DayInfo> days, int month, int day) {
        for (DayInfo d : days == null ? new ArrayList<DayInfo>() : days) {
            if (d.month == month && d.day == day) {
                JSONObject item = d.findPreferredItem(false);
                return item == null ? null : item.optString("title");
            }
        }
        return null;
    }

    @Test
    public void aFreshInstallNamesTheBundledFestivalsAndDaysOff() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        EventDataLoader loader = new EventDataLoader();
        ArrayList<DayInfo> feb = null, dec = null;
        // The app loads the file on a thread of its own, festival by festival: wait for all those read below.
        for (int i = 0; i < 100; i++) {
            feb = loader.buildMonthDaysDetailed(app, 2026, 2, true, true);
            dec = loader.buildMonthDaysDetailed(app, 2026, 12, true, true);
            if ("春节".equals(festivalOn(feb, 2, 17)) && "除夕".equals(festivalOn(feb, 2, 16))
                    && "情人节".equals(festivalOn(feb, 2, 14)) && "圣诞节".equals(festivalOn(dec, 12, 25))) break;
            Thread.sleep(100);
        }
        assertEquals("春节", festivalOn(feb, 2, 17));
        assertEquals("除夕", festivalOn(feb, 2, 16));
        assertEquals("情人节", festivalOn(feb, 2, 14));
        assertEquals(0, HolidayManager.countHolidays(app, 2026, 2, 15, "cn"));  // a day off
        assertEquals(1, HolidayManager.countHolidays(app, 2026, 2, 14, "cn"));  // a working Saturday
        assertEquals(-1, HolidayManager.countHolidays(app, 2026, 2, 24, "cn")); // an ordinary day

        assertEquals("圣诞节", festivalOn(dec, 12, 25));
        assertNull(festivalOn(dec, 12, 1)); // 元旦 and the other festivals of a 1st stay in their months
    }

    private static int count(Context app, String title) {
        Cursor c = CalendarDatabase.getInstance(app).queryFestivalTypeEvents();
        int n = 0;
        while (c.moveToNext()) {
            if (title.equals(c.getString(c.getColumnIndex("title")))) n++;
        }
        c.close();
        return n;
    }

    @Test
    public void aNewFestivalListReplacesTheSystemFestivalsAndKeepsTheUsersOwn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CalendarEvent dropped = new CalendarEvent();
        dropped.lineType = 2;
        dropped.subCatId = 998; // a system festival the new list no longer has
        dropped.title = "旧节日";
        CalendarEvent restored = new CalendarEvent();
        restored.lineType = 3; // a festival restored from an old backup
        restored.title = "外婆生日";
        CalendarDatabase.getInstance(app).insertEvent(dropped);
        CalendarDatabase.getInstance(app).insertEvent(restored);

        HolidayManager.refreshFestivals(app);
        assertEquals(0, count(app, "旧节日"));
        assertEquals(1, count(app, "外婆生日"));
    }

    @Test
    public void theStartStoresTheServersHolidayFile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 100 && HolidayManager.countHolidays(app, 2027, 1, 3, "cn") != 0; i++) {
            Thread.sleep(100); // fetched on a thread of the app's start
        }
        assertEquals(0, HolidayManager.countHolidays(app, 2027, 1, 1, "cn"));
        assertEquals(0, HolidayManager.countHolidays(app, 2027, 1, 3, "cn"));
        ArrayList<NationalHolidayBean> listed = HolidayManager.getNationalHolidays(app);
        assertEquals("元旦 2027", listed.get(listed.size() - 1).name + " " + listed.get(listed.size() - 1).y);
    }
}
