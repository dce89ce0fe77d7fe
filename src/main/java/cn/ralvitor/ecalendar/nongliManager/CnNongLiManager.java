package cn.ralvitor.ecalendar.nongliManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The Chinese lunar calendar for the years 1900 to 2100: Gregorian to lunar and back, leap
 * months, solar terms, stems and branches, zodiac animals and the lucky hours of a day.
 * <p>
 * Lunar dates come as long[7]: lunar year, month, day, the sexagenary indexes (0 = 甲子) of year
 * and month, the day number (days since 1900-01-31 plus 40: its sexagenary index is n % 60, its
 * lunar mansion follows n % 28), then 1 for a day of a leap month, else 0.
 */
public class CnNongLiManager {
    /**
     * One entry a lunar year from 1900: bits 16 set when the leap month has 30 days, bits 15..4
     * one per month (month 1 at bit 15) set for 30 days, bits 3..0 the leap month (0 = none).
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
            0x0d520};                                                                                // 2100
    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;
    /** Minutes from 1900-01-06 02:05 UTC to each of the 24 solar terms of a year, 小寒 first. */
    private static final int[] TERM_MINUTES = {0, 21208, 42467, 63836, 85337, 107014, 128867, 150921, 173149,
            195551, 218072, 240693, 263343, 285989, 308563, 331033, 353350, 375494, 397447, 419210, 440795,
            462224, 483532, 504758};
    private static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] ANIMALS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};

    public static final String[] lunarMonth = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月",
            "十月", "冬月", "腊月"};
    public static final String[] lunarDate = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};
    /** The 24 solar terms in Gregorian order: index 2(m-1) and 2(m-1)+1 fall in month m. */
    public final String[] jieqi = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至",
            "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至"};
    public final String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private static int info(int year) {
        return LUNAR_INFO[Math.max(MIN_YEAR, Math.min(MAX_YEAR, year)) - MIN_YEAR];
    }

    /** The leap month of a lunar year, 0 when it has none. */
    public int leapMonth(int year) {
        return info(year) & 0xf;
    }

    /** Days of the leap month of a lunar year, 0 when it has none. */
    public int leapDays(int year) {
        if (leapMonth(year) == 0) return 0;
        return (info(year) & 0x10000) != 0 ? 30 : 29;
    }

    /** Days of an ordinary month (1..12) of a lunar year. */
    public int monthDays(int year, int month) {
        return (info(year) & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    private int yearDays(int year) {
        int sum = 348;
        for (int i = 0x8000; i > 0x8; i >>= 1) if ((info(year) & i) != 0) sum++;
        return sum + leapDays(year);
    }

    /** Days of a Gregorian month. */
    public int getGongliOneMonthDays(int year, int month) {
        Calendar c = utc(year, month, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static Calendar utc(int y, int m, int d) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(y, m - 1, d);
        return c;
    }

    /** Days from 1900-01-31 (lunar 1900-01-01) to a Gregorian date. */
    private static int daysFromBase(int y, int m, int d) {
        return (int) Math.round((utc(y, m, d).getTimeInMillis() - utc(1900, 1, 31).getTimeInMillis()) / 86400000d);
    }

    /**
     * The lunar date of a Gregorian date, as long[7] (see the class comment). Dates outside
     * 1900-01-31 to 2100-12-31 give all zeros.
     */
    public long[] calGongliToNongli(int year, int month, int day) {
        long[] r = new long[7];
        int offset = daysFromBase(year, month, day);
        if (offset < 0 || year > MAX_YEAR) return r;
        int cyclicalDay = offset + 40;
        int y = MIN_YEAR;
        for (int days; y < MAX_YEAR && offset >= (days = yearDays(y)); y++) offset -= days;
        int leap = leapMonth(y);
        boolean isLeap = false;
        int m = 1;
        while (m <= 12) {
            int days = isLeap ? leapDays(y) : monthDays(y, m);
            if (offset < days) break;
            offset -= days;
            if (leap == m && !isLeap) {
                isLeap = true;
            } else {
                isLeap = false;
                m++;
            }
        }
        r[0] = y;
        r[1] = m;
        r[2] = offset + 1;
        r[3] = ((y - 4) % 60 + 60) % 60;
        int monthIndex = (year - 1900) * 12 + month + 11;
        if (day >= getJieqi(year, (month - 1) * 2)) monthIndex++;
        r[4] = monthIndex % 60;
        r[5] = cyclicalDay;
        r[6] = isLeap ? 1 : 0;
        return r;
    }

    /** The lunar dates of every day of a Gregorian month. */
    public ArrayList<long[]> calNongliByMonth(int year, int month) {
        ArrayList<long[]> list = new ArrayList<long[]>();
        int n = getGongliOneMonthDays(year, month);
        for (int d = 1; d <= n; d++) list.add(calGongliToNongli(year, month, d));
        return list;
    }

    /**
     * The Gregorian date {year, month, day} of a lunar date. A leap flag for a month that is not
     * the year's leap month is ignored; a day past the end of the month runs on into the next.
     * Years outside 1900..2100 give {0, 0, 0}.
     */
    public long[] nongliToGongli(int year, int month, int day, boolean isLeap) {
        if (year < MIN_YEAR || year > MAX_YEAR || month < 1 || month > 12) return new long[3];
        int offset = 0;
        for (int y = MIN_YEAR; y < year; y++) offset += yearDays(y);
        int leap = leapMonth(year);
        for (int m = 1; m < month; m++) {
            offset += monthDays(year, m);
            if (m == leap) offset += leapDays(year);
        }
        if (isLeap && leap == month) offset += monthDays(year, month);
        offset += day - 1;
        Calendar c = utc(1900, 1, 31);
        c.add(Calendar.DATE, offset);
        return new long[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    /** Days from the first lunar date to the second (negative when the second is earlier). */
    public int calNongliJiangeDays(int y1, int m1, int d1, boolean leap1, int y2, int m2, int d2, boolean leap2) {
        long[] a = nongliToGongli(y1, m1, d1, leap1);
        long[] b = nongliToGongli(y2, m2, d2, leap2);
        return daysFromBase((int) b[0], (int) b[1], (int) b[2]) - daysFromBase((int) a[0], (int) a[1], (int) a[2]);
    }

    /** Day of the Gregorian month on which solar term n (0 = 小寒 .. 23 = 冬至) of the year falls. */
    public int getJieqi(int year, int n) {
        long base = utc(1900, 1, 6).getTimeInMillis() + (2 * 60 + 5) * 60000L;
        long t = base + (long) (31556925974.7d * (year - 1900)) + TERM_MINUTES[n] * 60000L;
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(t);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /** Stem and branch of a sexagenary index, 0 = 甲子. */
    public String cyclicalm(int num) {
        num = (num % 60 + 60) % 60;
        return GAN[num % 10] + ZHI[num % 12];
    }

    /** Zodiac animal of a lunar year. */
    public String AnimalsYear(int year) {
        return ANIMALS[((year - 4) % 12 + 12) % 12];
    }

    /**
     * The twelve double hours of a Gregorian day, 子 first: {sexagenary index of the hour, 1 for a
     * lucky (黄道) hour or 0 for an unlucky (黑道) one}.
     */
    public ArrayList<int[]> calDayTimeCyclical(int year, int month, int day) {
        int dayIndex = (int) calGongliToNongli(year, month, day)[5];
        int dayStem = dayIndex % 10, dayBranch = dayIndex % 12;
        // 青龙 opens the day's cycle at 申 on 子 and 午 days, two branches on for each following day branch.
        int start = (8 + 2 * (dayBranch % 6)) % 12;
        ArrayList<int[]> list = new ArrayList<int[]>();
        for (int b = 0; b < 12; b++) {
            int stem = ((dayStem % 5) * 2 + b) % 10;
            int index = ((6 * stem - 5 * b) % 60 + 60) % 60;
            int god = (b - start + 12) % 12;
            boolean lucky = god == 0 || god == 1 || god == 4 || god == 5 || god == 7 || god == 10;
            list.add(new int[]{index, lucky ? 1 : 0});
        }
        return list;
    }

    /** Clash and evil direction of a sexagenary index, e.g. "冲马煞南" for a 子 branch. */
    public String calChongSha(int index) {
        int b = (index % 12 + 12) % 12;
        String[] sha = {"南", "东", "北", "西"};
        return "冲" + ANIMALS[(b + 6) % 12] + "煞" + sha[b % 4];
    }
}
