/*
 * Converts Gregorian dates to a lunisolar calendar date and reduces each one to an index in a
 * six-day cycle. getWeekdays calls getDayIndex for every day of a month, and getDayIndex turns the
 * date into a day number with toJulianDay. computeLunarDate then finds the last 90°
 * solar-longitude crossing, the next three 30° crossings and five consecutive new moons, numbers
 * those lunar months (marking at most one as leap) and picks the month that holds the date. Sun
 * and moon longitudes come from periodic cosine series in Julian centuries, and the three search
 * methods refine a time by turning the remaining angle into days. All intermediate results,
 * including the index that computeSolarTerm writes through, live in instance fields, so an
 * instance must serve one call at a time.
 */
package cn.ralvitor.ecalendar.common;

import java.lang.reflect.Array;

public class LunarCalendar {
    /**
     * Gregorian date of the latest getDayIndex call; computeLunarDate seeds dateFields from these
     * fields rather than from its argument.
     */
    private int year;
    private int month;
    private int day;

    /**
     * Set from toJulianDay, then reused inside computeLunarDate as a scratch search start, so
     * after a call it no longer holds the input date.
     */
    private double julianDay;

    /**
     * Four rows of {time as day number, target longitude in degrees}: row 0 is the quarter-circle
     * crossing, rows 1 to 3 are the next three 30° crossings.
     */
    private double[][] solarTerms;

    /**
     * Only row 0 is written or read, with the same {time, longitude} layout as solarTerms.
     */
    private double[][] seasonNodes;

    /**
     * Five consecutive new-moon times, each one the start of a lunar month.
     */
    private double[] termDates;

    /**
     * Loop counter shared with computeSolarTerm, which stores into solarTerms[index], so it must
     * equal the target row before each computeSolarTerm call.
     */
    private int index;

    /**
     * {year, leap flag (1 = leap), lunar month 1 to 12, lunar day}, filled by computeLunarDate.
     */
    private int[] dateFields;

    public LunarCalendar() {
        solarTerms = new double[4][2];
        seasonNodes = new double[4][2];
        termDates = new double[5];
        dateFields = new int[4];
    }

    /**
     * Element i holds the cycle index of day i + 1, so February of a leap year yields 29 entries;
     * every element goes through getDayIndex, which overwrites the instance fields.
     */
    public int[] getWeekdays(int year, int month) {
        int days = daysInMonth(year, month);
        int[] weekdays = new int[days];
        for (int i = 0; i < days; i++) {
            weekdays[i] = getDayIndex(year, month, i + 1);
        }
        return weekdays;
    }

    // Lunar month plus lunar day, reduced to a six-day cycle
    public int getDayIndex(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;

        // Time fields are zero, and toJulianDay truncates to a whole day number in any case.
        this.julianDay = toJulianDay(this.year, this.month, this.day, 0, 0, 0);
        computeLunarDate(this.julianDay);
        // Lunar month and day are both at least 1, so the result lies in 0 to 5; e.g. month 2, day
        // 3 gives (2 + 3 - 2) % 6 = 3.
        int weekdayIndex = (dateFields[2] + dateFields[3] - 2) % 6;
        return weekdayIndex;
    }

    private boolean isLeapYear(int year) {
        // Gregorian rule: 2000 is a leap year, 1900 is not.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    /**
     * Any month that is neither 2 nor a 31-day month returns 30, including numbers outside 1 to
     * 12.
     */
    private int daysInMonth(int year, int month) {
        if(month == 2) {
            return isLeapYear(year) ? 29 : 28;
        }
        else if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
            return 31;
        }
        else {
            return 30;
        }
    }

    /**
     * Computes the lunar year, leap flag, month and day for whole day jd into dateFields, using
     * the Gregorian fields set by getDayIndex.
     */
    private void computeLunarDate(double jd) {
        int day;
        int i;
        int flag;
        // Seeds the year; the month and day written here are replaced at the end of the method.
        dateFields[0] = this.year;
        dateFields[2] = this.month;
        dateFields[3] = this.day;
        // Row 0 becomes the last 90° multiple of solar longitude reached at or before jd; e.g. a
        // longitude of 285° at jd yields the 270° crossing.
        computeSeasonNode(jd);
        solarTerms[0][0] = seasonNodes[0][0];
        solarTerms[0][1] = seasonNodes[0][1];
        // Searching from 32 days after the previous term puts the sun past the next 30° mark, so
        // the floor in computeSolarTerm lands on the following boundary: 270° leads to 300°, 330°
        // and 0°.
        for (index = 1; index < 4; ++index) {
            computeSolarTerm(solarTerms[index - 1][0] + 32.0d);
        }
        termDates[0] = computeNewMoon(solarTerms[0][0]);
        for (index = 1; index < 5; ++index) {
            this.julianDay = termDates[index - 1];
            double d = this.julianDay;
            this.julianDay = d + 30.0d;
            termDates[index] = computeNewMoon(this.julianDay);
            // A search from 30 days on that lands within 26 whole days of the previous start has
            // found the same or too close a conjunction, so it is repeated from 35 days on.
            if (absValue(((int) termDates[index - 1]) - ((int) termDates[index])) <= 26.0d) {
                termDates[index] = computeNewMoon(termDates[index - 1] + 35.0d);
            }
        }
        // Realigns the window so the first month starts on or before the boundary day and the
        // second after it: drop the first and search a new fifth 35 days past the fourth, or
        // prepend one found 27 days before the first.
        if (((int) termDates[1]) <= ((int) solarTerms[0][0])) {
            for (index = 0; index < 4; ++index) {
                termDates[index] = termDates[index + 1];
            }
            termDates[4] = computeNewMoon(termDates[3] + 35.0d);
        } else if (((int) termDates[0]) > ((int) solarTerms[0][0])) {
            for (index = 4; index > 0; --index) {
                termDates[index] = termDates[index - 1];
            }
            // termDates[0] still holds the old first start here, because the shift loop stops
            // above index 0.
            termDates[0] = computeNewMoon(termDates[0] - 27.0d);
        }
        // True when the fifth month start is on or before the day of the third 30° crossing, so
        // four month starts fit inside three term intervals and some month holds no term.
        boolean hasLeapMonth = ((int) termDates[4]) <= ((int) solarTerms[3][0]);
        // Rows are {lunar month number, leap flag, start day}, one per termDates entry.
        int[][] monthTable = (int[][]) Array.newInstance(Integer.TYPE, new int[]{5, 3});
        // Month number from the boundary longitude: 270° gives 270 / 30 + 2 = 11, and 0° gives 2.
        monthTable[0][0] = ((int) (solarTerms[0][1] / 30.0d)) + 2;
        if (monthTable[0][1] > 12) {
            monthTable[0][0] = monthTable[0][0] - 12;
        }
        monthTable[0][2] = (int) termDates[0];
        monthTable[0][1] = 0;
        for (day = 1; day < 5; ++day) {
            // From row 1 on, the first row whose span up to the next start does not strictly
            // contain its term becomes leap, copying the previous number, and the flag clears so
            // only one is marked; e.g. from 11, a leap at row 1 gives 11, leap 11, 12, 1, 2
            // instead of 11, 12, 1, 2, 3.
            if (hasLeapMonth && day != 1
                    && (((int) solarTerms[day - 1][0]) <= ((int) termDates[day - 1])
                    || ((int) solarTerms[day - 1][0]) >= ((int) termDates[day]))) {
                monthTable[day - 1][0] = monthTable[day - 2][0];
                monthTable[day - 1][1] = 1;
                monthTable[day - 1][2] = (int) termDates[day - 1];
                hasLeapMonth = false;
            }
            // Runs after the leap fix-up, so numbering continues from the leap month's number, and
            // 13 wraps to 1.
            monthTable[day][0] = monthTable[day - 1][0] + 1;
            if (monthTable[day][0] > 12) {
                monthTable[day][0] = monthTable[day][0] - 12;
            }
            monthTable[day][2] = (int) termDates[day];
            monthTable[day][1] = 0;
        }
        // flag: 0 = past the last month start, 1 = before a month start, 2 = on a month start
        i = 0;
        // Compares whole day numbers to find the first row that starts after the date or on it.
        while (true) {
            if (i >= 5) {
                flag = 0;
                break;
            }
            if (((int) jd) < monthTable[i][2]) {
                flag = 1;
                break;
            }
            if (((int) jd) == monthTable[i][2]) {
                flag = 2;
                break;
            }
            i++;
        }
        // A date before row i's start, or past every start, belongs to the row before; e.g. starts
        // 100, 130, 159 and date 140 stop at i = 2 with flag 1 and select row 1.
        if (flag == 0 || flag == 1) {
            i--;
        }
        dateFields[1] = monthTable[i][1];
        dateFields[2] = monthTable[i][0];
        // Counted from 1: a date 10 days after the month start is day 11.
        dateFields[3] = (((int) jd) - monthTable[i][2]) + 1;
        // Lunar months 10 to 12 met in an earlier Gregorian month belong to the previous lunar
        // year; e.g. Gregorian January in lunar month 12 lowers the year by one.
        if (dateFields[2] > 9 && dateFields[2] > this.month) {
            dateFields[0] = dateFields[0] - 1;
        }
    }

    /**
     * Finds when the sun's longitude reaches the 30° multiple at or below its value at jd, and
     * stores {time, that multiple} in solarTerms[index].
     */
    private void computeSolarTerm(double jd) {
        int intJD = (int) jd;
        // Whole day and fraction are tracked apart; the fraction is shifted by 0.375 day here and
        // the same 0.375 is added back when the result is stored.
        double dt = (jd - intJD) - 0.375d;
        // The series argument is (intJD + 0.5 + dt - 2451545) / 36525 centuries; the target floors
        // the longitude to a 30° multiple, e.g. 47.3° gives 30°.
        double sl = 30.0d * ((int) (sunLongitude(((0.5d + dt) / 36525.0d) + ((intJD - 2451545.0d) / 36525.0d)) / 30.0d));
        double term = 0.0d;
        double sl2 = 1.0d;
        // Iterate until the correction is below one second
        while (absValue(sl2 + term) > 1.1574074074074073E-5d) {
            double delta = sunLongitude(((0.5d + dt) / 36525.0d) + ((intJD - 2451545.0d) / 36525.0d)) - sl;
            // Wraps the difference into -180 to 180 so a crossing near 0°/360° is measured the
            // short way.
            if (delta > 180.0d) {
                delta -= 360.0d;
            } else if (delta < -180.0d) {
                delta += 360.0d;
            }
            // Degrees become days at 365.2 days per 360°: the integer part moves intJD and the
            // remainder moves dt, e.g. 2° gives 2.029 days, so term 2 and sl2 0.029.
            term = (int) ((365.2d * delta) / 360.0d);
            sl2 = ((delta * 365.2d) / 360.0d) - term;
            intJD = (int) (((double) intJD) - term);
            dt -= sl2;
            // Borrows a whole day when the fraction drops below zero.
            if (dt < 0.0d) {
                dt = dt + 1.0d;
                intJD = (int) (((double) intJD) - 1.0d);
            }
        }
        solarTerms[index][0] = 0.375d + dt;
        solarTerms[index][0] = solarTerms[index][0] + ((double) intJD);
        solarTerms[index][1] = sl;
    }

    /**
     * Same search as computeSolarTerm but with 90° multiples; the result goes only to
     * seasonNodes[0], e.g. 285° at jd targets 270°.
     */
    private void computeSeasonNode(double jd) {
        int intJD = (int) jd;
        double dt = (jd - intJD) - 0.375d;
        double sl = ((int) (sunLongitude(((0.5d + dt) / 36525.0d) + ((intJD - 2451545.0d) / 36525.0d)) / 90.0d)) * 90;
        double term = 0.0d;
        double sl2 = 1.0d;
        // Iterate until the correction is below one second
        while (absValue(sl2 + term) > 1.1574074074074073E-5d) {
            double delta = sunLongitude(((0.5d + dt) / 36525.0d) + ((intJD - 2451545.0d) / 36525.0d)) - sl;
            if (delta > 180.0d) {
                delta -= 360.0d;
            } else if (delta < -180.0d) {
                delta += 360.0d;
            }
            term = (int) ((365.2d * delta) / 360.0d);
            sl2 = ((delta * 365.2d) / 360.0d) - term;
            intJD = (int) (((double) intJD) - term);
            dt -= sl2;
            if (dt < 0.0d) {
                dt = dt + 1.0d;
                intJD = (int) (((double) intJD) - 1.0d);
            }
        }
        seasonNodes[0][0] = 0.375d + dt;
        double[] dArr = seasonNodes[0];
        dArr[0] = dArr[0] + ((double) intJD);
        seasonNodes[0][1] = sl;
    }

    private double absValue(double d) {
        if (d < 0.0d) {
            return -d;
        }
        return d;
    }

    /**
     * Searches from jd for a time where moon and sun longitudes coincide, stepping at 29.530589
     * days per 360° of elongation, and returns whole day plus fraction plus 0.375.
     */
    private double computeNewMoon(double jd) {
        int counter = 1;
        int intJD = (int) jd;
        double dt = (jd - intJD) - 0.375d;
        double term = 0.0d;
        double sl2 = 1.0d;
        while (true) {
            // On convergence jd takes the refined whole day; on the give-up exit below it keeps
            // its input value.
            if (!(absValue(sl2 + term) > 1.1574074074074073E-5d)) {
                jd = intJD;
                break;
            }
            double jdt = ((0.5d + dt) / 36525.0d) + ((intJD - 2451545.0d) / 36525.0d);
            double sl = sunLongitude(jdt);
            double ml = moonLongitude(jdt);
            double moonAge = ml - sl;
            // First step: a negative elongation is normalized into the full circle, so the step is
            // positive and intJD moves to an earlier day.
            if (counter == 1 && moonAge < 0.0d) {
                moonAge = normalizeDegrees(moonAge);
            } else if (sl >= 0.0d && sl <= 20.0d && ml >= 300.0d) {
                moonAge = 360.0d - normalizeDegrees(moonAge);
            } else if (absValue(moonAge) > 40.0d) {
                moonAge = normalizeDegrees(moonAge);
            }
            // E.g. an elongation of 36° is 2.953 days, giving term 2 and sl2 0.953.
            term = (int) ((29.530589d * moonAge) / 360.0d);
            sl2 = ((moonAge * 29.530589d) / 360.0d) - term;
            intJD = (int) (((double) intJD) - term);
            dt -= sl2;
            if (dt < 0.0d) {
                dt = dt + 1.0d;
                intJD = (int) (((double) intJD) - 1.0d);
            }
            // After 15 unconverged steps the search restarts 26 days before the input jd with a
            // zero fraction; after more than 30 it stops and returns the input jd plus 0.375.
            if (counter == 15 && absValue(term + sl2) > 1.1574074074074073E-5d) {
                intJD = (int) (jd - 26.0d);
                dt = 0.0d;
            } else if (counter > 30 && absValue(term + sl2) > 1.1574074074074073E-5d) {
                dt = 0.0d;
                break;
            }
            counter++;
        }
        return dt + jd + 0.375d;
    }

    /**
     * Reduces by truncating division: 400 gives 40, and -30 gives 360 - 30 = 330.
     */
    private double normalizeDegrees(double degrees) {
        double result;
        if (degrees < 0.0d) {
            double n = -degrees;
            result = 360.0d - (n - ((int) (n / 360.0d)) * 360);
        } else {
            result = degrees - ((int) (degrees / 360.0d)) * 360;
        }
        return result;
    }

    /**
     * t is in Julian centuries from day 2451545; the result is in degrees, reduced by
     * normalizeDegrees.
     */
    private double sunLongitude(double t) {
        // Perturbing terms
        double pt = (0.0004d * cosDegrees(normalizeDegrees((31557d * t) + 161d)));
        pt += (0.0004d * cosDegrees(normalizeDegrees((29930d * t) + 48d)));
        pt += (0.0005d * cosDegrees(normalizeDegrees((2281d * t) + 221d)));
        pt += (0.0005d * cosDegrees(normalizeDegrees((155d * t) + 118d)));
        pt += (0.0006d * cosDegrees(normalizeDegrees((33718d * t) + 316d)));
        pt += (0.0007d * cosDegrees(normalizeDegrees((9038d * t) + 64d)));
        pt += (0.0007d * cosDegrees(normalizeDegrees((3035d * t) + 110d)));
        pt += (0.0007d * cosDegrees(normalizeDegrees((65929d * t) + 45d)));
        pt += (0.0013d * cosDegrees(normalizeDegrees((22519d * t) + 352d)));
        pt += (0.0015d * cosDegrees(normalizeDegrees((45038d * t) + 254d)));
        pt += (0.0018d * cosDegrees(normalizeDegrees((445267d * t) + 208d)));
        pt += (0.0018d * cosDegrees(normalizeDegrees((19d * t) + 159d)));
        pt += (0.0020d * cosDegrees(normalizeDegrees((32964d * t) + 158d)));
        pt += (0.0200d * cosDegrees(normalizeDegrees((71998.1d * t) + 265.1d)));

        // Sun mean anomaly
        double sml = normalizeDegrees(35999.05d * t + 267.52d);

        // Center equation plus the sun mean longitude
        return normalizeDegrees(pt - 0.0048d * t * cosDegrees(sml) + cosDegrees(sml) * 1.9147d
                + normalizeDegrees(normalizeDegrees(36000.7695d * t) + 280.4659d));
    }

    /**
     * Takes the same centuries argument as sunLongitude; the largest periodic term is 6.2888°,
     * added to the mean longitude before the final reduction.
     */
    private double moonLongitude(double t) {
        // Perturbing terms
        double pt = (0.0003d * cosDegrees(normalizeDegrees((2322131d * t) + 191d)));
        pt += (0.0003d * cosDegrees(normalizeDegrees((4067d * t) + 70d)));
        pt += (0.0003d * cosDegrees(normalizeDegrees((549197d * t) + 220d)));
        pt += (0.0003d * cosDegrees(normalizeDegrees((1808933d * t) + 58d)));
        pt += (0.0003d * cosDegrees(normalizeDegrees((349472d * t) + 337d)));
        pt += (0.0003d * cosDegrees(normalizeDegrees((381404d * t) + 354d)));
        pt += (0.0003d * cosDegrees(normalizeDegrees((958465d * t) + 340d)));
        pt += (0.0004d * cosDegrees(normalizeDegrees((12006d * t) + 187d)));
        pt += (0.0004d * cosDegrees(normalizeDegrees((39871d * t) + 223d)));
        pt += (0.0005d * cosDegrees(normalizeDegrees((509131d * t) + 242d)));
        pt += (0.0005d * cosDegrees(normalizeDegrees((1745069d * t) + 24d)));
        pt += (0.0005d * cosDegrees(normalizeDegrees((1908795d * t) + 90d)));
        pt += (0.0006d * cosDegrees(normalizeDegrees((2258267d * t) + 156d)));
        pt += (0.0006d * cosDegrees(normalizeDegrees((111869d * t) + 38d)));
        pt += (0.0007d * cosDegrees(normalizeDegrees((27864d * t) + 127d)));
        pt += (0.0007d * cosDegrees(normalizeDegrees((485333d * t) + 186d)));
        pt += (0.0007d * cosDegrees(normalizeDegrees((405201d * t) + 50d)));
        pt += (0.0007d * cosDegrees(normalizeDegrees((790672d * t) + 114d)));
        pt += (0.0008d * cosDegrees(normalizeDegrees((1403732d * t) + 98d)));
        pt += (0.0009d * cosDegrees(normalizeDegrees((858602d * t) + 129d)));
        pt += (0.0011d * cosDegrees(normalizeDegrees((1920802d * t) + 186d)));
        pt += (0.0012d * cosDegrees(normalizeDegrees((1267871d * t) + 249d)));
        pt += (0.0016d * cosDegrees(normalizeDegrees((1856938d * t) + 152d)));
        pt += (0.0018d * cosDegrees(normalizeDegrees((401329d * t) + 274d)));
        pt += (0.0021d * cosDegrees(normalizeDegrees((341337d * t) + 16d)));
        pt += (0.0021d * cosDegrees(normalizeDegrees((71998d * t) + 85d)));
        pt += (0.0021d * cosDegrees(normalizeDegrees((990397d * t) + 357d)));
        pt += (0.0022d * cosDegrees(normalizeDegrees((818536d * t) + 151d)));
        pt += (0.0023d * cosDegrees(normalizeDegrees((922466d * t) + 163d)));
        pt += (0.0024d * cosDegrees(normalizeDegrees((99863d * t) + 122d)));
        pt += (0.0026d * cosDegrees(normalizeDegrees((1379739d * t) + 17d)));
        pt += (0.0027d * cosDegrees(normalizeDegrees((918399d * t) + 182d)));
        pt += (0.0028d * cosDegrees(normalizeDegrees((1934d * t) + 145d)));
        pt += (0.0037d * cosDegrees(normalizeDegrees((541062d * t) + 259d)));
        pt += (0.0038d * cosDegrees(normalizeDegrees((1781068d * t) + 21d)));
        pt += (0.0040d * cosDegrees(normalizeDegrees((133d * t) + 29d)));
        pt += (0.0040d * cosDegrees(normalizeDegrees((1844932d * t) + 56d)));
        pt += (0.0040d * cosDegrees(normalizeDegrees((1331734d * t) + 283d)));
        pt += (0.0050d * cosDegrees(normalizeDegrees((481266d * t) + 205d)));
        pt += (0.0052d * cosDegrees(normalizeDegrees((31932d * t) + 107d)));
        pt += (0.0068d * cosDegrees(normalizeDegrees((926533d * t) + 323d)));
        pt += (0.0079d * cosDegrees(normalizeDegrees((449334d * t) + 188d)));
        pt += (0.0085d * cosDegrees(normalizeDegrees((826671d * t) + 111d)));
        pt += (0.0100d * cosDegrees(normalizeDegrees((1431597d * t) + 315d)));
        pt += (0.0107d * cosDegrees(normalizeDegrees((1303870d * t) + 246d)));
        pt += (0.0110d * cosDegrees(normalizeDegrees((489205d * t) + 142d)));
        pt += (0.0125d * cosDegrees(normalizeDegrees((1443603d * t) + 52d)));
        pt += (0.0154d * cosDegrees(normalizeDegrees((75870d * t) + 41d)));
        pt += (0.0304d * cosDegrees(normalizeDegrees((513197.9d * t) + 222.5d)));
        pt += (0.0347d * cosDegrees(normalizeDegrees((445267.1d * t) + 27.9d)));
        pt += (0.0409d * cosDegrees(normalizeDegrees((441199.8d * t) + 47.4d)));
        pt += (0.0458d * cosDegrees(normalizeDegrees((854535.2d * t) + 148.2d)));
        pt += (0.0533d * cosDegrees(normalizeDegrees((1367733.1d * t) + 280.7d)));
        pt += (0.0571d * cosDegrees(normalizeDegrees((377336.3d * t) + 13.2d)));
        pt += (0.0588d * cosDegrees(normalizeDegrees((63863.5d * t) + 124.2d)));
        pt += (0.1144d * cosDegrees(normalizeDegrees((966404.0d * t) + 276.5d)));
        pt += (0.1851d * cosDegrees(normalizeDegrees((35999.05d * t) + 87.53d)));
        pt += (0.2136d * cosDegrees(normalizeDegrees((954397.74d * t) + 179.93d)));
        pt += (0.6583d * cosDegrees(normalizeDegrees((890534.22d * t) + 145.7d)));
        pt += (1.2740d * cosDegrees(normalizeDegrees((413335.35d * t) + 10.74d)));
        pt += (6.2888d * cosDegrees(normalizeDegrees((477198.868d * t) + 44.963d)));

        // Moon mean longitude
        double ma = normalizeDegrees(normalizeDegrees(481267.8809d * t) + 218.3162d);

        return normalizeDegrees(pt + ma);
    }

    /**
     * January and February count as months 13 and 14 of the prior year, so the leap day falls at
     * the end of the counting year; e.g. 2000-01-01 gives 730134 + 4 - 19 + 336 + 1721088 + 1 =
     * 2451544, and the outer int cast drops the time fraction.
     */
    private double toJulianDay(int year, int month, int date, int hour, int minute, int second) {
        if (month < 3.0d) {
            year--;
            month += 12.0d;
        }
        return (int) ((int) (365.25d * year) + (int) (year / 400.0d) - (int) (year / 100.0d) + (int) (30.59d * (month - 2.0d)) + 1721088
                + date + (second / 3600.0d + minute / 60.0d + hour) / 24.0d);
    }

    private double cosDegrees(double degrees) {
        return Math.cos((3.141592653589793d * degrees) / 180.0d);
    }
}
