package cn.ralvitor.ecalendar.tools.almanac;

import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LunarInfoProviderTest {
    private final LunarInfoProvider p = LunarInfoProvider.getInstance();

    @Test
    public void theItemsOfTheJiaChenDayInTheBingYinMonth() {
        long[] n = new CnNongLiManager().calGongliToNongli(2024, 2, 10);
        int month = (int) n[4], day = (int) n[5];
        assertEquals("冲狗(戊戌)煞南", p.getClash(day));
        assertEquals("覆灯火 甲辰日", p.getFiveElements(month, day));
        assertEquals("甲不开仓财物耗散 辰不哭泣必主重丧", p.getPengZuBaiJi(day));
        assertEquals("门鸡栖房内东", p.getDailyAuspicious(day));
        assertEquals("满", p.getExtra(month, day));
        assertEquals("金匮", p.getSolarTerm(month, day));
        assertEquals("氐土貉", p.getStarLuck(day)); // a Saturday: one of the four 土 mansions
        String[] gods = p.getDirectionOfGod(day).split("&");
        assertEquals(7, gods.length);
        assertEquals("财神—东北", gods[0]);
        assertEquals("喜神—东北", gods[1]);
    }

    @Test
    public void theMansionFollowsTheWeekdayOverAnyDayCount() {
        // 1900-01-31 (day number 40) was a Wednesday under 箕; the Thursday after it is under 斗.
        assertEquals("箕水豹", p.getStarLuck(40));
        assertEquals("斗木獬", p.getStarLuck(41));
        assertEquals("箕水豹", p.getStarLuck(40 + 28 * 1000));
    }
}
