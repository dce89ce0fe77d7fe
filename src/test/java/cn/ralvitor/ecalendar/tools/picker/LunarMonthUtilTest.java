package cn.ralvitor.ecalendar.tools.picker;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** 2020 has a leap fourth month; 2021 has none. */
public class LunarMonthUtilTest {

    @Test
    public void theLeapMonthFollowsItsMonthOnTheWheelAndMapsBack() {
        String[] names = LunarMonthUtil.getLunarMonthNames(2020);
        assertEquals(13, names.length);
        assertEquals("闰四月", names[4]);
        assertEquals(3, LunarMonthUtil.adjustLunarMonth(2020, 4, 0));
        assertEquals(4, LunarMonthUtil.adjustLunarMonth(2020, 4, 1));
        assertArrayEquals(new int[]{4, 1}, LunarMonthUtil.splitLunarMonth(2020, 4));
        assertArrayEquals(new int[]{5, 0}, LunarMonthUtil.splitLunarMonth(2020, 5));
    }

    @Test
    public void aYearWithoutLeapMonthHasTwelveWheelEntries() {
        assertEquals(12, LunarMonthUtil.getLunarMonthNames(2021).length);
        assertArrayEquals(new int[]{12, 0}, LunarMonthUtil.splitLunarMonth(2021, 11));
    }
}
