package cn.ralvitor.ecalendar.tools.mc;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.DayInfo;
import cn.ralvitor.ecalendar.common.CalendarSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/**
 * The period marks the month calendar draws (DayInfo.mcType/mcDay from fillMonthCycleData): a
 * 28-day cycle with a 5-day period that last began on 3 March 2026.
 */
@RunWith(RobolectricTestRunner.class)
public class MenstrualCycleMarksTest {

    @Test
    public void theMonthIsMarkedFromTheLastStartOnwards() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Calendar last = Calendar.getInstance();
        last.set(2026, Calendar.MARCH, 3);
        CalendarSettings.getInstance(app).setAvatarUrl(new JSONObject()
                .put("cycle", 28 - MenstrualCycleManager.CYCLE_PADDING)
                .put("period", 5 - MenstrualCycleManager.PERIOD_PADDING)
                .put("lastDate", last.getTimeInMillis()).toString());

        ArrayList<DayInfo> days = new ArrayList<DayInfo>();
        DayInfo february = new DayInfo(app); // a padding day of the month before
        february.year = 2026; february.month = 2; february.day = 28;
        days.add(february);
        for (int d = 1; d <= 31; d++) {
            DayInfo info = new DayInfo(app);
            info.year = 2026; info.month = 3; info.day = d;
            days.add(info);
        }
        MenstrualCycleManager.fillMonthCycleData(app, 2026, 3, days);

        assertEquals(-1, days.get(2).mcDay);   // 2 March: before the last start, no mark
        assertEquals(0, days.get(2).mcType);
        assertEquals(2, days.get(3).mcType);   // 3 March: first period day
        assertEquals(1, days.get(3).mcDay);
        assertEquals(5, days.get(7).mcDay);    // 7 March: fifth and last period day
        assertEquals(2, days.get(7).mcType);
        assertEquals(0, days.get(8).mcType);   // 8 March: after the period
        assertEquals(3, days.get(17).mcType);  // 17 March: ovulation day, 14 days before the next start
        assertEquals(2, days.get(31).mcType);  // 31 March: the next period begins
        assertEquals(1, days.get(31).mcDay);
    }
}
