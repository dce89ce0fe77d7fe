package cn.ralvitor.ecalendar.common;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.DayInfo;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationManager.class)
public class EventDataLoaderTest {

    private static int countTitled(DayInfo day, String title) {
        int n = 0;
        for (CalendarEvent e : day.events) {
            if (title.equals(e.title)) n++;
        }
        return n;
    }

    @Test
    public void aMonthShowsAnItemOnItsDayAndAReloadDoesNotDoubleIt() {
        Context context = RuntimeEnvironment.getApplication();
        CalendarEvent once = new CalendarEvent();
        once.title = "开会";
        once.lineType = 8;
        once.isNormal = 1;
        once.syear = 2024;
        once.smonth = 5;
        once.sdate = 3;
        CalendarDatabase.getInstance(context).insertEvent(once);

        EventDataLoader loader = new EventDataLoader();
        ArrayList<DayInfo> days = loader.buildMonthDaysDetailed(context, 2024, 5, true, true);
        DayInfo third = null;
        for (DayInfo d : days) {
            if (d.day == 3) third = d;
        }
        assertEquals(1, countTitled(third, "开会"));
        assertEquals(0, countTitled(days.get(days.indexOf(third) + 1), "开会"));

        loader.reloadEvents(context, days, false);
        assertEquals(1, countTitled(third, "开会"));
    }

    @Test
    public void aMonthlyLunarItemOnThe30thFallsOnTheNextLunarMonthsThirtieth() {
        // August 2027 opens on lunar 6/29 (a 29-day month) and closes on lunar 7/30.
        Context context = RuntimeEnvironment.getApplication();
        CalendarEvent monthly = new CalendarEvent();
        monthly.title = "月底对账";
        monthly.lineType = 8;
        monthly.isNormal = 0;
        monthly.cycle = 2;
        monthly.syear = 2027;
        monthly.smonth = 1;
        monthly.sdate = 30;
        CalendarDatabase.getInstance(context).insertEvent(monthly);

        ArrayList<DayInfo> days = new EventDataLoader().buildMonthDaysDetailed(context, 2027, 8, true, true);
        DayInfo first = null, thirtieth = null, last = null;
        for (DayInfo d : days) {
            if (d.day == 1) first = d;
            if (d.day == 30) thirtieth = d;
            if (d.day == 31) last = d;
        }
        assertEquals(1, countTitled(first, "月底对账"));
        assertEquals(0, countTitled(thirtieth, "月底对账"));
        assertEquals(1, countTitled(last, "月底对账"));
    }
}
