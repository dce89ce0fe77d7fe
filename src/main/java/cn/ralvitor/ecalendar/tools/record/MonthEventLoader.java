/*
 * Builds a list of events for a scrolling view, starting at one month and moving forward
 * (sortOrder 1, upcoming items) or backward (sortOrder 0, past items) one month at a time. Each
 * round gets the month's day cells from EventDataLoader and fills them from the database. For
 * filter modes -2 and -32 it also adds system calendar events. It then keeps the items on the
 * right side of now, sorts them, adds month headers and appends them to results. Rounds recurse
 * until at least 10 items are found or a round limit is reached, sharing results, loadedCount,
 * loadRound and seenIds; lastYear, lastMonth and seenIds carry over between loads until reset.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Time;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.DayInfo;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarDataManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.TodoItemBean;
import cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

import org.json.JSONObject;

public class MonthEventLoader {
    private Context context;
    private int sortOrder;
    private int filterMode;
    /**
     * Once a load has gathered this many items, no further month is queried.
     */
    private final int maxLoadCount = 10;
    /**
     * forwardLimit caps the rounds while items are being found; backwardLimit caps the rounds in
     * ascending mode when none at all has been found. setLoadLimits changes both.
     */
    private int forwardLimit = 12;
    private int backwardLimit = 18;
    private CalendarDataManager dataHelper;
    private boolean keepCache;
    /**
     * Items accepted in the current load, counted across all recursive rounds and reset only when
     * a load starts.
     */
    private int loadedCount = 0;
    private cn.ralvitor.ecalendar.common.EventDataLoader builder;
    /**
     * 1-based number of the round being processed in the current load.
     */
    private int loadRound = 1;
    private int year;
    private int month;
    /**
     * Year and month of the last header built; createDateHeader returns null for an item in that
     * month, so each month gets one header even across rounds and loads.
     */
    private int lastYear;
    private int lastMonth;
    /**
     * -1 lets every row through; any other value makes fillEvents skip rows with that id.
     */
    private int lastId;
    /**
     * Current year, month, day, hour and minute, captured once per load so every round compares
     * against the same moment.
     */
    private int[] todayParts;
    private ArrayList<CalendarEvent> results;
    /**
     * In descending mode, items and headers are staged here and moved into results at the end of
     * each round.
     */
    private ArrayList<CalendarEvent> pending;
    private LoadListener listener;
    /**
     * Ids already emitted, stored as strings so a repeating event shows once across days and
     * months; system calendar items are stored by their system event id.
     */
    private ArrayList<String> seenIds;
    private ArrayList<String> seenTags;

    public interface LoadListener {
        void onFinished();
    }

    public MonthEventLoader(Context context) {
        this.results = new ArrayList<>();
        this.pending = new ArrayList<>();
        this.seenIds = new ArrayList<>();
        this.seenTags = new ArrayList<>();
        this.builder = new cn.ralvitor.ecalendar.common.EventDataLoader();
        // -2 is the default filter mode and one of the two modes that also pull in system calendar
        // events.
        this.filterMode = -2;
        this.keepCache = false;
        this.sortOrder = 1;
        this.lastId = -1;
        this.context = context;
    }

    public void setLoadLimits(int forward, int backward) {
        this.forwardLimit = forward;
        this.backwardLimit = backward;
    }

    public int getYear() {
        return this.year;
    }

    public int getMonth() {
        return this.month;
    }

    public boolean isKeepCache() {
        return this.keepCache;
    }

    public void setKeepCache(boolean keepCache) {
        this.keepCache = keepCache;
    }

    /**
     * Starts a fresh load at the given month. keepCache is set, so releaseCache will empty the
     * seen lists but not drop them, and today is captured once for the whole load.
     */
    public ArrayList<CalendarEvent> loadMonth(int year, int month, int filterMode, int sortOrder,
                                               boolean showMonthHeader, boolean showBirthday, boolean includeExtra) {
        this.keepCache = true;
        this.sortOrder = sortOrder;
        this.filterMode = filterMode;
        this.todayParts = UiUtils.getCurrentDateTime();
        return queryMonth(year, month, false, showMonthHeader, showBirthday, includeExtra);
    }

    /**
     * Same as the seven-argument form, with includeExtra passed as true.
     */
    public ArrayList<CalendarEvent> loadMonth(int year, int month, int filterMode, int sortOrder,
                                               boolean showMonthHeader, boolean showBirthday) {
        this.keepCache = true;
        this.sortOrder = sortOrder;
        this.filterMode = filterMode;
        this.todayParts = UiUtils.getCurrentDateTime();
        return queryMonth(year, month, false, showMonthHeader, showBirthday, true);
    }

    private ArrayList<CalendarEvent> queryMonth(int year, int month, boolean append, boolean showMonthHeader, boolean showBirthday, boolean includeExtra) {
        // Only the first round clears results and the counters; recursive rounds pass append true,
        // so their items accumulate.
        if (!append) {
            this.results.clear();
            this.loadedCount = 0;
            this.loadRound = 1;
        }

        ArrayList<DayInfo> days = this.builder.buildMonthDays(this.context, year, month);
        fillEvents(this.context, days, this.filterMode, showBirthday, includeExtra);

        // System calendar events are added only for filter modes -2 and -32, after the database
        // events have been placed.
        if (this.filterMode == -2 || this.filterMode == -32) {
            addCalendarEvents(year, month, days);
        }

        // year and month end up as the last month queried, which can lie months after or before
        // the one requested.
        this.year = year;
        this.month = month;
        return buildResults(days, showMonthHeader, showBirthday, includeExtra);
    }

    private void addCalendarEvents(int year, int month, ArrayList<DayInfo> days) {
        // dataHelper is created on first use; without a context, no system events are added.
        if (this.dataHelper == null) {
            if (this.context == null) {
                return;
            }
            this.dataHelper = CalendarDataManager.getInstance(this.context);
        }
        if (CalendarPreferences.getInstance(ApplicationManager.appContext).isNeedShowSystemCalendar()) {
            attachSystemEvents(this.dataHelper.getMonthEvents(year, month), days);
        }
    }

    /**
     * Reads the database rows spanning the grid in both calendars and places each row on its day
     * cells through EventDataLoader.placeEvent.
     */
    private void fillEvents(Context context, ArrayList<DayInfo> days, int filterMode,
                            boolean showBirthday, boolean includeExtra) {
        if (days == null || days.size() <= 0) {
            return;
        }

        // The first cell's solar year and month, plus its nongliYear, nongliMonth, lunarDay and
        // isLeapMonth, bound the start of the query.
        int firstYear = days.get(0).year;
        int firstMonth = days.get(0).month;
        int gridStart = days.get(0).nongliYear;
        int firstyaflag = days.get(0).nongliMonth;
        int aflag = days.get(0).lunarDay;
        boolean firstStartDay = days.get(0).isLeapMonth;

        int lastIndex = days.size() - 1;
        // The last cell ends the range unless its nongliMonth differs from the cell before it and
        // that cell is not in the first cell's nongliMonth; in that case the second-to-last cell
        // ends it. Two cells are read here, so the grid must have at least two.
        if (days.get(days.size() - 1).nongliMonth != days.get(days.size() - 2).nongliMonth
                && firstyaflag != days.get(days.size() - 2).nongliMonth) {
            lastIndex = days.size() - 2;
        }

        int gridEnd = days.get(lastIndex).nongliYear;
        int lastYaFlag = days.get(lastIndex).nongliMonth;
        boolean endIsStart = days.get(lastIndex).isLeapMonth;

        int dayCount = days.size();
        // The start and end flags are the day counts of the grid's first and last lunar months,
        // which placeEvent takes with those months.
        int startFlag = UiUtils.getMonthDays(false, gridStart, firstyaflag, firstStartDay ? 1 : 0);
        int endFlag = UiUtils.getMonthDays(false, gridEnd, lastYaFlag, endIsStart ? 1 : 0);

        CalendarDatabase db = CalendarDatabase.getInstance(context);

        Cursor cursor;
        // Ascending mode uses queryEvents, which takes the birthday and extra flags; other orders
        // use queryLunarEvents, which takes neither.
        if (this.sortOrder == 1) {
            cursor = db.queryEvents(firstYear, firstMonth, gridStart, firstyaflag,
                    gridEnd, lastYaFlag, filterMode, showBirthday, includeExtra);
        } else {
            cursor = db.queryLunarEvents(firstYear, firstMonth, gridStart, firstyaflag,
                    gridEnd, lastYaFlag, filterMode);
        }

        String[] astroNames = context.getResources().getStringArray(R.array.astro_name);
        boolean locationEnabled = CalendarSettings.getInstance(context).isLocationSupported();

        if (cursor != null && cursor.moveToFirst()) {
            UiUtils.log((firstYear + "-" + firstMonth + "月提醒数据行数=") + cursor.getCount());
            do {
                int id = cursor.getInt(0);
                // Rows whose id equals lastId are skipped; while lastId is -1, every row passes.
                if (this.lastId == -1 || id != this.lastId) {
                    int lineType = cursor.getInt(5);
                    int catId = cursor.getInt(8);
                    int subCatId = cursor.getInt(28);
                    // Rows of line type 4, sub-category 5001 and, unless showBirthday is set, line
                    // type 2 are dropped. continue jumps to the moveToNext test, so reading
                    // carries on with the next row.
                    if (lineType == 4 || subCatId == 5001
                            || (lineType == 2 && !showBirthday)) {
                        continue;
                    }

                    CalendarEvent event = cn.ralvitor.ecalendar.common.RepeatCalc.createBean(lineType, subCatId);
                    event.id = cursor.getInt(0);
                    event.sid = cursor.getString(1);
                    event.flag = cursor.getInt(2);
                    event.isSyn = cursor.getInt(3);
                    event.lineType = lineType;
                    event.title = cursor.getString(6);
                    event.rawTitle = cursor.getString(6);
                    event.note = cursor.getString(7);
                    event.catId = catId;
                    event.subCatId = subCatId;
                    event.title = TextUtils.isEmpty(event.title.trim()) ? UiUtils.getSubCatName(context, event.subCatId) : event.title;
                    event.isRing = cursor.getInt(9);
                    event.isNormal = cursor.getInt(11);
                    event.syear = cursor.getInt(12);
                    event.smonth = cursor.getInt(13);
                    event.sdate = cursor.getInt(14);
                    event.shour = cursor.getInt(15);
                    event.sminute = cursor.getInt(16);
                    event.advance = cursor.getLong(22);
                    event.cycle = cursor.getInt(23);
                    event.cycleWeek = cursor.getInt(24);
                    event.data = cursor.getString(25);
                    event.otherData = cursor.getString(26);
                    event.remindTime = cursor.getLong(27);
                    event.onRingChanged(event.data);
                    event.isAscending = (this.sortOrder == 1);

                    if (event.lineType == 8 || event.lineType == 1) {
                        ((RecordItemBean) event).formatNoteTextWithTitle();
                    }
                    // In descending mode, a line type 8 record whose data JSON has a stop_date
                    // later than now is left out. A missing stop_date reads as 0 and keeps the
                    // record, and data that fails to parse is logged and kept.
                    if (this.sortOrder == 0 && event.lineType == 8) {
                        RecordItemBean recordItem = (RecordItemBean) event;
                        try {
                            JSONObject json = new JSONObject(recordItem.data);
                            long stopDate = json.optLong("stop_date", 0L);
                            if (stopDate > System.currentTimeMillis()) {
                                continue;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (!locationEnabled && event.subCatId != 5001) {
                        event.isRing = 0;
                    }

                    // placeEvent receives the grid's solar and nongli bounds, the cell count and
                    // the day counts of the first and last nongli months, and puts the event into
                    // the matching cells.
                    this.builder.placeEvent(event, days, firstYear, firstMonth, dayCount,
                            gridStart, firstyaflag, startFlag, gridEnd, lastYaFlag, endFlag,
                            aflag, astroNames);

                    // For line type 1, nyear through nminute are overwritten with the start fields
                    // after placement, so they never keep what placeEvent set.
                    if (event.lineType == 1) {
                        event.nyear = event.syear;
                        event.nmonth = event.smonth;
                        event.ndate = event.sdate;
                        event.nhour = event.shour;
                        event.nminute = event.sminute;
                    }
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Collects the round's qualifying items, sorts them, adds headers and divider flags into
     * results, then decides whether to query another month.
     */
    private ArrayList<CalendarEvent> buildResults(ArrayList<DayInfo> days, boolean showMonthHeader,
                                                   boolean showBirthday, boolean includeExtra) {
        ArrayList<CalendarEvent> filtered = new ArrayList<>();
        int todayYear = this.todayParts[0];
        int todayMonth = this.todayParts[1];
        int todayDay = this.todayParts[2];
        int firstYear = days.get(0).year;
        int firstMonth = days.get(0).month;
        // Dates are packed as year*10000 + month*100 + day so numeric order matches date order;
        // month 12 day 31 adds 1231, which stays below any value in the following year.
        long todayNum = (todayYear * 10000) + (todayMonth * 100) + todayDay;

        int dayCount = days.size();

        // Ascending walks the cells first to last and descending last to first. The sort below
        // sets the final order either way, but the walk order still decides which occurrence of a
        // repeated id is kept, because seenIds records the first one reached.
        if (this.sortOrder == 1) {
            for (int i = 0; i < dayCount; i++) {
                addMatchingItems(days, i, todayNum, filtered);
            }
        } else if (this.sortOrder == 0) {
            for (int i = dayCount - 1; i > -1; i--) {
                addMatchingItems(days, i, todayNum, filtered);
            }
        }

        Collections.sort(filtered, new EventComparator());

        CalendarEvent header;
        int filteredSize = filtered.size();
        for (int i = 0; i < filteredSize; i++) {
            CalendarEvent item = filtered.get(i);
            if (showMonthHeader) {
                header = createDateHeader(item);
            } else {
                header = null;
            }

            // In ascending mode, items go straight into results, and each new header turns off the
            // divider of the entry before it.
            if (this.sortOrder == 1) {
                if (header != null) {
                    if (i > 0) {
                        this.results.get(this.results.size() - 1).showDivider = false;
                    }
                    this.results.add(header);
                } else {
                    item.showDivider = true;
                }
                this.results.add(item);
            } else {
                // Descending mode stages headers and items in pending, and they are appended all
                // at once below.
                if (header != null) {
                    this.pending.add(header);
                }
                this.pending.add(item);
            }
        }

        if (this.pending.size() > 0) {
            this.results.addAll(this.pending);
            this.pending.clear();
        }

        // Fix divider flags when showing month headers
        if (showMonthHeader) {
            int resultsSize = this.results.size();
            if (resultsSize != 0) {
                this.results.get(resultsSize - 1).showDivider = false;
            }
            // Walking back from the end, every entry directly above a header (itemType 3) loses
            // its divider and every other entry gets one; the last entry never has one.
            for (int i = resultsSize - 1; i > 0; i--) {
                if (this.results.get(i).itemType == 3) {
                    this.results.get(i - 1).showDivider = false;
                } else {
                    this.results.get(i - 1).showDivider = true;
                }
            }
        }

        if (this.sortOrder == 1) {
            // The next month is queried while fewer than maxLoadCount items are found and rounds
            // remain; with the defaults, a load that has 3 items after round 12 stops there.
            if (this.loadedCount < this.maxLoadCount && this.loadRound < this.forwardLimit) {
                this.loadRound++;
                int[] next = UiUtils.getNextMonth(firstYear, firstMonth);
                return queryMonth(next[0], next[1], true, showMonthHeader, showBirthday, includeExtra);
            } else if (this.loadedCount == 0 && this.loadRound <= this.backwardLimit) {
                if (this.loadRound == this.backwardLimit) {
                    if (this.listener != null) {
                        this.listener.onFinished();
                    }
                    return this.results;
                }
                this.loadRound++;
                int[] next = UiUtils.getNextMonth(firstYear, firstMonth);
                return queryMonth(next[0], next[1], true, showMonthHeader, showBirthday, includeExtra);
            } else {
                return this.results;
            }
        } else if (this.loadedCount < this.maxLoadCount && this.loadRound < this.forwardLimit) {
            this.loadRound++;
            int[] next = UiUtils.getPreviousMonth(firstYear, firstMonth);
            return queryMonth(next[0], next[1], true, showMonthHeader, showBirthday, includeExtra);
        } else {
            return this.results;
        }
    }

    /**
     * Adds to result the visible events of one cell that lie on the right side of now, drops ids
     * already emitted and counts each kept item in loadedCount.
     */
    private void addMatchingItems(ArrayList<DayInfo> days, int index, long todayNum,
                                  ArrayList<CalendarEvent> result) {
        DayInfo day = days.get(index);
        if (day.events.size() == 0) {
            return;
        }
        int dayNum = (day.year * 10000) + (day.month * 100) + day.day;
        // Ascending keeps today and later days, descending keeps today and earlier days.
        if (this.sortOrder == 1 ? dayNum >= todayNum : dayNum <= todayNum) {
            boolean isToday = this.todayParts[0] == day.year
                    && this.todayParts[1] == day.month
                    && this.todayParts[2] == day.day;
            // Times are packed as hour*100 + minute; at 14:30 this gives 1430, so an event at 9:05
            // (905) counts as past.
            int todayHM = this.todayParts[3] * 100 + this.todayParts[4];

            for (CalendarEvent item : day.events) {
                if (item.isHidden) {
                    continue;
                }
                boolean isPast = false;
                // On today, ascending drops events already past and descending drops those still
                // to come, so isPast can only be true below in descending mode.
                if (isToday) {
                    isPast = todayHM >= item.shour * 100 + item.sminute;
                    if (!isPast && this.sortOrder == 0) {
                        continue;
                    }
                }
                if (isPast && this.sortOrder == 1) {
                    continue;
                }

                boolean skip = false;
                // System calendar items are checked by their system event id, other items by their
                // own id. A past item is kept only when its cycle is 0, 1, 2 or 4, and it is then
                // marked isPastRepeat.
                if (item.isRecordItem) {
                    RecordItemBean recordItem = (RecordItemBean) item;
                    if (this.seenIds.contains(recordItem.systemCalendarBean.eventId + "")) {
                        skip = true;
                    } else if (isPast) {
                        if (item.cycle == 1 || item.cycle == 2 || item.cycle == 4 || item.cycle == 0) {
                            item.isPastRepeat = true;
                            this.seenIds.add(recordItem.systemCalendarBean.eventId + "");
                        } else {
                            skip = true;
                        }
                    } else {
                        this.seenIds.add(recordItem.systemCalendarBean.eventId + "");
                    }
                } else if (this.seenIds.contains(item.id + "")) {
                    skip = true;
                } else if (isPast) {
                    if (item.cycle == 1 || item.cycle == 2 || item.cycle == 4 || item.cycle == 0) {
                        item.isPastRepeat = true;
                        this.seenIds.add(item.id + "");
                    } else {
                        skip = true;
                    }
                } else {
                    this.seenIds.add(item.id + "");
                }

                if (!skip) {
                    item.isToday = isToday;
                    this.loadedCount++;
                    item.weekNames = cn.ralvitor.ecalendar.common.RepeatCalc.calcRepeatDate(true, this.todayParts[0], this.todayParts[1],
                            this.todayParts[2], false, day.year, day.month, day.day, 1, 0);
                    item.itemType = 5;

                    if (item.lineType == 4) {
                        ((TodoItemBean) item).countDoneItems();
                        item.itemType = 0;
                    }
                    item.onRingChanged(item.data);
                    result.add(item);
                }
            }
        }
    }

    /**
     * Returns null when the item's month already has a header. Otherwise it records that month and
     * builds a header entry (itemType 3) carrying the item's header date and label.
     */
    private CalendarEvent createDateHeader(CalendarEvent item) {
        CalendarEvent header = null;
        if (item.headerYear == this.lastYear && item.headerMonth == this.lastMonth) {
            return header;
        }
        this.lastYear = item.headerYear;
        this.lastMonth = item.headerMonth;
        header = new CalendarEvent();
        header.headerYear = item.headerYear;
        header.headerMonth = item.headerMonth;
        header.headerDay = item.headerDay;
        header.nyear = item.headerYear;
        header.nmonth = item.headerMonth;
        header.ndate = item.headerDay;
        header.headerLabel = item.headerLabel;
        header.itemType = 3;
        header.headerFlag = 0;
        return header;
    }

    /**
     * Adds system calendar events to the day cells, which are indexed as day of month minus one.
     */
    private void attachSystemEvents(ArrayList<SystemCalendarEvent> sysEvents,
                                     ArrayList<DayInfo> days) {
        if (sysEvents == null || sysEvents.size() == 0) {
            return;
        }

        int firstYear = days.get(0).year;
        int firstMonth = days.get(0).month;
        Time time = new Time();
        // tz is the raw UTC offset in whole hours. The first of the first cell's month at
        // midnight, shifted by tz, gives baseJulian, the Julian day from which event spans are
        // measured.
        int tz = TimeZone.getDefault().getRawOffset() / 60 / 1000 / 60;
        time.set(0, 0, 0, 1, firstMonth - 1, firstYear);
        time.hour += tz;
        int baseJulian = Time.getJulianDay(time.toMillis(true), time.gmtoff);
        Calendar cal = Calendar.getInstance();

        for (SystemCalendarEvent evt : sysEvents) {
            cal.clear();
            cal.setTimeInMillis(evt.startMillis);
            // Calendar fields 1, 2 and 5 are YEAR, zero-based MONTH and DAY_OF_MONTH, hence the +1
            // on the month.
            int startYear = cal.get(1);
            int startMonth = cal.get(2) + 1;
            int startDay = cal.get(5);

            cal.clear();
            cal.setTimeInMillis(evt.endMillis);
            int endYear = cal.get(1);
            int endMonth = cal.get(2) + 1;
            int endDay = cal.get(5);

            // An event that starts and ends on the same day goes into one cell; an index beyond
            // the grid ends the method, so later events in the list are not attached.
            if (startDay == endDay && startMonth == endMonth && startYear == endYear) {
                RecordItemBean recordItem = UiUtils.toRecordItem(evt, startYear, startMonth, startDay, ApplicationManager.appContext);
                int idx = startDay - 1;
                if (idx < days.size()) {
                    DayInfo info = days.get(idx);
                    info.pickCount++;
                    info.addEvent(recordItem);
                } else {
                    return;
                }
            } else {
                // Multi-day events are walked by their Julian offsets from baseJulian, with the
                // start clamped to 0. An event starting two days earlier (spanStart -2) and ending
                // at spanEnd 1 visits j 0 and 1, that is startDay+2 and startDay+3, which the
                // lenient Calendar rolls into days 1 and 2 of the month.
                int spanStart = evt.startJulianDay - baseJulian;
                int spanEnd = evt.endJulianDay - baseJulian;
                int loopStart = spanStart;
                if (loopStart < 0) {
                    loopStart = 0;
                }
                for (int j = loopStart; j <= spanEnd; j++) {
                    cal.set(startYear, startMonth - 1, startDay);
                    cal.set(5, startDay + (j - spanStart));
                    int iy = cal.get(1);
                    int im = cal.get(2);
                    int idy = cal.get(5);
                    int idx = idy - 1;
                    if (idx < days.size()) {
                        RecordItemBean recordItem = UiUtils.toRecordItem(
                                evt, iy, im + 1, idy, ApplicationManager.appContext);
                        DayInfo info = days.get(idx);
                        // A cell takes the event only when its year and month match the computed
                        // date, so dates outside the month are left out.
                        if (info.year == iy && info.month == im + 1) {
                            info.pickCount++;
                            info.addEvent(recordItem);
                        }
                    }
                }
            }
        }
    }

    /**
     * Empties the seen lists and drops them entirely unless keepCache is set; loadMonth always
     * sets it.
     */
    public void releaseCache() {
        this.seenIds.clear();
        this.seenTags.clear();
        if (!this.keepCache) {
            this.seenIds = null;
            this.seenTags = null;
        }
    }

    /**
     * Clears seen ids and header tracking, so the next load can show items again and starts with a
     * fresh month header.
     */
    public void reset() {
        this.lastId = -1;
        this.seenIds.clear();
        this.seenTags.clear();
        this.year = 0;
        this.month = 0;
        this.lastYear = 0;
        this.lastMonth = 0;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    private class EventComparator implements Comparator {
        @Override
        public int compare(Object left, Object right) {
            return compareEvents((CalendarEvent) left, (CalendarEvent) right);
        }

        public EventComparator() {}

        public int compareEvents(CalendarEvent a, CalendarEvent b) {
            if (a.headerYear > b.headerYear) {
                return 1;
            }
            if (a.headerYear < b.headerYear) {
                return -1;
            }
            if (a.headerMonth > b.headerMonth) {
                return 1;
            }
            if (a.headerMonth < b.headerMonth) {
                return -1;
            }
            if (a.itemType == 3 && b.itemType != 3) {
                return -1;
            }
            if (b.itemType == 3 && a.itemType != 3) {
                return 1;
            }
            if (a.headerDay > b.headerDay) {
                return MonthEventLoader.this.sortOrder == 0 ? -1 : 1;
            }
            if (a.headerDay < b.headerDay) {
                return MonthEventLoader.this.sortOrder == 0 ? 1 : -1;
            }
            if (a.lineType == 4 && b.lineType != 4) {
                return -1;
            }
            if (b.lineType == 4 && a.lineType != 4) {
                return 1;
            }
            if (a.shour > b.shour) {
                return MonthEventLoader.this.sortOrder == 0 ? -1 : 1;
            }
            if (a.shour < b.shour) {
                return MonthEventLoader.this.sortOrder == 0 ? 1 : -1;
            }
            if (a.sminute > b.sminute) {
                return MonthEventLoader.this.sortOrder == 0 ? -1 : 1;
            }
            if (a.sminute < b.sminute) {
                return MonthEventLoader.this.sortOrder == 0 ? 1 : -1;
            }
            return 0;
        }
    }
}
