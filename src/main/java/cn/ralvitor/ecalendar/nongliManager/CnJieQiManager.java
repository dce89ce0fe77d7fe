package cn.ralvitor.ecalendar.nongliManager;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Solar terms and the 数九 / 三伏 periods of one Gregorian month. 数九 runs nine times nine days
 * from 冬至; 初伏 starts on the third 庚 day from 夏至 on, 中伏 ten days later, 末伏 on the first 庚
 * day after 立秋 and lasts ten days.
 */
public class CnJieQiManager {
    private static final String[] NINES = {"一九", "二九", "三九", "四九", "五九", "六九", "七九", "八九", "九九"};
    private final CnNongLiManager nongLi = new CnNongLiManager();
    private final int year;
    private final int month;

    public CnJieQiManager(int year, int month) {
        this.year = year;
        this.month = month;
    }

    /** Whether a month can hold a day of 数九 (December to March) or 三伏 (July, August). */
    public static boolean isHaveShuJiuOrShufu(int year, int month) {
        return month == 12 || month <= 3 || month == 7 || month == 8;
    }

    /** Name of the solar term on a day of this month, "" when there is none. */
    public String getJieQi(int day) {
        int first = (month - 1) * 2;
        if (nongLi.getJieqi(year, first) == day) return nongLi.jieqi[first];
        if (nongLi.getJieqi(year, first + 1) == day) return nongLi.jieqi[first + 1];
        return "";
    }

    /**
     * {name of the period on its first day, else ""; "一九第3天"-style text for any day of a
     * period, else ""}.
     */
    public String[] getShuJiuOrShufu(int day) {
        String[] r = {"", ""};
        long today = dayNumber(year, month, day);
        // 数九 from this winter's or last winter's 冬至
        for (int y = year; y >= year - 1; y--) {
            long start = dayNumber(y, 12, nongLi.getJieqi(y, 23));
            long n = today - start;
            if (n >= 0 && n < 81) {
                String name = NINES[(int) (n / 9)];
                r[0] = n % 9 == 0 ? name : "";
                r[1] = name + "第" + (n % 9 + 1) + "天";
                return r;
            }
        }
        long xiaZhi = dayNumber(year, 6, nongLi.getJieqi(year, 11));
        long chuFu = nextGeng(xiaZhi) + 20;
        long liQiu = dayNumber(year, 8, nongLi.getJieqi(year, 14));
        long moFu = nextGeng(liQiu);
        String name = null;
        long start = 0;
        if (today >= chuFu && today < chuFu + 10) {
            name = "初伏";
            start = chuFu;
        } else if (today >= chuFu + 10 && today < moFu) {
            name = "中伏";
            start = chuFu + 10;
        } else if (today >= moFu && today < moFu + 10) {
            name = "末伏";
            start = moFu;
        }
        if (name != null) {
            r[0] = today == start ? name : "";
            r[1] = name + "第" + (today - start + 1) + "天";
        }
        return r;
    }

    /** First day on or after the given day number whose heavenly stem is 庚. */
    private static long nextGeng(long dayNumber) {
        // day number 0 (1970-01-01) is 辛巳, stem index 7; 庚 is 6
        long stem = ((dayNumber + 7) % 10 + 10) % 10;
        return dayNumber + (16 - stem) % 10;
    }

    private static long dayNumber(int y, int m, int d) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(y, m - 1, d);
        return c.getTimeInMillis() / 86400000L;
    }
}
