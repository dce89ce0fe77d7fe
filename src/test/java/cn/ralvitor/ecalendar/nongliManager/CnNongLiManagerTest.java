package cn.ralvitor.ecalendar.nongliManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CnNongLiManagerTest {
    private final CnNongLiManager nongLi = new CnNongLiManager();

    @Test
    public void newYear2024IsJiaChenYearOfTheDragonAndConvertsBack() {
        long[] l = nongLi.calGongliToNongli(2024, 2, 10);
        assertEquals("2024 正月初一", l[0] + " " + CnNongLiManager.lunarMonth[(int) l[1] - 1] + CnNongLiManager.lunarDate[(int) l[2] - 1]);
        assertEquals("甲辰 丙寅 甲辰", nongLi.cyclicalm((int) l[3]) + " " + nongLi.cyclicalm((int) l[4]) + " " + nongLi.cyclicalm((int) l[5]));
        assertEquals("龙", nongLi.AnimalsYear((int) l[0]));
        assertArrayEquals(new long[]{2024, 2, 10}, nongLi.nongliToGongli(2024, 1, 1, false));
    }

    @Test
    public void theLeapSecondMonthOf2023FollowsTheOrdinaryOne() {
        assertEquals(2, nongLi.leapMonth(2023));
        long[] leap = nongLi.calGongliToNongli(2023, 3, 22);
        assertEquals(2, leap[1]);
        assertEquals(1, leap[2]);
        assertEquals(1, leap[6]);
        assertArrayEquals(new long[]{2023, 2, 20}, nongLi.nongliToGongli(2023, 2, 1, false));
        assertArrayEquals(new long[]{2023, 3, 22}, nongLi.nongliToGongli(2023, 2, 1, true));
    }

    @Test
    public void aLeapFlagForAMonthWithoutLeapIsIgnoredAndAnOutOfRangeYearGivesZeros() {
        assertArrayEquals(nongLi.nongliToGongli(2023, 3, 1, false), nongLi.nongliToGongli(2023, 3, 1, true));
        assertArrayEquals(new long[]{0, 0, 0}, nongLi.nongliToGongli(1850, 1, 1, false));
    }

    @Test
    public void solarTermsAndTheNinesOfWinterFallOnTheirDays() {
        assertEquals(4, nongLi.getJieqi(2024, 2));
        CnJieQiManager december = new CnJieQiManager(2024, 12);
        assertEquals("冬至", december.getJieQi(21));
        assertEquals("一九第1天", december.getShuJiuOrShufu(21)[1]);
        assertEquals("初伏", new CnJieQiManager(2024, 7).getShuJiuOrShufu(15)[0]);
    }
}
