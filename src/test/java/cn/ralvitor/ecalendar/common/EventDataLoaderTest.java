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
}
