/*
 * Converts between lunar month numbers and list positions for a year that may have a leap month.
 * All three methods ask CnNongLiManager.leapMonth for the year. A thrown exception, or a result
 * outside 1 to 12, counts as no leap month. In a leap year the list has 13 entries, and the leap
 * month takes the position right after its regular twin. splitLunarMonth turns a position into a
 * month number and a leap flag, and adjustLunarMonth turns such a pair back into a position.
 */
package cn.ralvitor.ecalendar.tools.picker;

import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;

public class LunarMonthUtil {
    /**
     * 调整农历月数字
     */
    public static int adjustLunarMonth(int year, int month, int adjustMonth) {
        // For leap month 4: month 4 with adjustMonth 1 gives position 4 (the leap entry), month 4
        // with any other flag gives 3, month 3 gives 2, and month 5 stays 5. Without a leap month
        // the result is always month - 1.
        CnNongLiManager lm = new CnNongLiManager();
        int lunar = 0;
        try {
            lunar = lm.leapMonth(year);
        } catch (Exception e) {
        }
        if (lunar > 0 && lunar <= 12) {
            if (month == lunar) {
                if (adjustMonth != 1) {
                    month -= 1;
                }
            } else {
                if (month <= lunar) {
                    month -= 1;
                }
            }
        } else {
            month -= 1;
        }
        return month;
    }

    /**
     * 拆分农历月数字
     */
    public static int[] splitLunarMonth(int year, int month) {
        // result[0] is the 1-based month number, and result[1] is 1 for the leap month and
        // otherwise 0. For leap month 4: position 4 gives {4, 1}, position 5 gives {5, 0}, and
        // position 3 gives {4, 0}.
        int[] result = new int[2];
        CnNongLiManager lm = new CnNongLiManager();
        int lunar = 0;
        try {
            lunar = lm.leapMonth(year);
        } catch (Exception e) {
        }

        if (lunar > 0 && lunar <= 12) {
            if (month == lunar) {
                result[0] = month;
                result[1] = 1;
            } else if (month > lunar) {
                result[0] = month;
            } else {
                result[0] = month + 1;
            }
        } else {
            result[0] = month + 1;
        }
        return result;
    }

    public static String[] getLunarMonthNames(int year) {
        CnNongLiManager lm = new CnNongLiManager();
        int lunar = 0;
        try {
            lunar = lm.leapMonth(year);
        } catch (Exception e) {
        }
        String[] lunarMonth;
        // For leap month 4: positions 0 to 3 hold the names of months 1 to 4, position 4 holds "闰"
        // plus the fourth name, and positions 5 to 12 hold the fifth to twelfth names.
        if (lunar > 0 && lunar <= 12) {
            lunarMonth = new String[13];
            for (int i = 0; i < 13; i++) {
                if (i == lunar) {
                    lunarMonth[i] = "闰" + CnNongLiManager.lunarMonth[i - 1];
                } else if (i < lunar) {
                    lunarMonth[i] = CnNongLiManager.lunarMonth[i];
                } else {
                    lunarMonth[i] = CnNongLiManager.lunarMonth[i - 1];
                }
            }
        } else {
            // The shared static array is returned itself, so changing the result changes
            // CnNongLiManager.lunarMonth.
            lunarMonth = CnNongLiManager.lunarMonth;
        }
        return lunarMonth;
    }
}
