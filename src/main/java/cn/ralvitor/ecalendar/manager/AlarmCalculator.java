package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;

import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.ServerDataDatabase;
import cn.ralvitor.ecalendar.refactoring.bean.AlarmItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataAlarmBean;
import cn.ralvitor.ecalendar.tools.alarm.PollAlarmBean;

/**
 * When alarms ring next. Times are given as "h:m" texts; mode 1 takes a date "y-m-d", mode 2 a
 * list of weekdays "1,3,5" (Monday = 1). Work days are Monday to Friday unless the holiday table
 * says otherwise (status 1 a day off, 2 a working weekend day). A shift alarm (is_polling) repeats
 * its list of days from its start date; a day whose time is below 0 does not ring.
 */
public class AlarmCalculator {
    private static AlarmCalculator instance;
    private final Context context;
    private final ArrayList<AlarmItemBean> alarms = new ArrayList<AlarmItemBean>();
    private boolean active;

    private AlarmCalculator(Context context) {
        this.context = context;
    }

    public static synchronized AlarmCalculator getInstance(Context context) {
        if (instance == null) instance = new AlarmCalculator(context.getApplicationContext());
        return instance;
    }

    /** Marks an alarm ringing now. */
    public void setActive(boolean active) {
        this.active = active;
    }

    private static int[] hm(String time) {
        String[] p = time.split(":");
        return new int[]{Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim())};
    }

    /**
     * The moment an alarm rings next. Mode 1: on the date given. Mode 2: on the first listed
     * weekday from today on whose time is still ahead (or equal to now when allowNow). 0 when the
     * weekday list is empty.
     */
    public static long calculateAlarmTime(int mode, String dates, String time, boolean allowNow) {
        int[] t = hm(time);
        Calendar c = Calendar.getInstance();
        if (mode == 1) {
            String[] d = dates.split("-");
            c.set(Integer.parseInt(d[0].trim()), Integer.parseInt(d[1].trim()) - 1, Integer.parseInt(d[2].trim()), t[0], t[1], 0);
            c.set(Calendar.MILLISECOND, 0);
            return c.getTimeInMillis();
        }
        if (TextUtils.isEmpty(dates)) return 0;
        long now = System.currentTimeMillis();
        c.set(Calendar.HOUR_OF_DAY, t[0]);
        c.set(Calendar.MINUTE, t[1]);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 8; i++) {
            int monFirst = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            boolean listed = ("," + dates.replace(" ", "") + ",").contains("," + monFirst + ",");
            if (listed && (c.getTimeInMillis() > now || (allowNow && c.getTimeInMillis() == now))) return c.getTimeInMillis();
            c.add(Calendar.DATE, 1);
        }
        return 0;
    }

    /** Whether a day is a working day. */
    public boolean isWorkDay(int y, int m, int d) {
        int status = ServerDataDatabase.getInstance(context).queryHolidayStatus(y, m, d, CalendarPreferences.getInstance(context).getWhereFes());
        if (status == 1) return false;
        if (status == 2) return true;
        Calendar c = Calendar.getInstance();
        c.set(y, m - 1, d);
        int w = c.get(Calendar.DAY_OF_WEEK);
        return w != Calendar.SATURDAY && w != Calendar.SUNDAY;
    }

    /**
     * "y-m-d" of the next working day on which h:m is still ahead, from the given day on; "" when
     * none comes within 60 days.
     */
    public String calculateHolidayDate(int y, int m, int d, int h, int min) {
        Calendar c = Calendar.getInstance();
        c.set(y, m - 1, d, h, min, 0);
        long now = System.currentTimeMillis();
        for (int i = 0; i < 60; i++) {
            int cy = c.get(Calendar.YEAR), cm = c.get(Calendar.MONTH) + 1, cd = c.get(Calendar.DAY_OF_MONTH);
            if (c.getTimeInMillis() > now && isWorkDay(cy, cm, cd)) return cy + "-" + cm + "-" + cd;
            c.add(Calendar.DATE, 1);
        }
        return "";
    }

    private static Calendar startDay(AlarmItemBean a) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(a.syear, a.smonth - 1, a.sdate);
        return c;
    }

    /** The next count rings of a shift alarm, as copies with their next* fields set. */
    public static ArrayList<AlarmItemBean> computePollItems(AlarmItemBean a, int count) {
        ArrayList<AlarmItemBean> list = new ArrayList<AlarmItemBean>();
        DataAlarmBean data = a.dataAlarmBean;
        if (data == null || data.pollAlarmBeans.size() == 0) return list;
        int n = data.pollAlarmBeans.size();
        Calendar day = startDay(a);
        Calendar today = Calendar.getInstance();
        long now = today.getTimeInMillis();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long index = Math.max(0, Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / 86400000d));
        day.add(Calendar.DATE, (int) index);
        for (int i = 0; list.size() < count && i < 366; i++, index++, day.add(Calendar.DATE, 1)) {
            PollAlarmBean p = data.pollAlarmBeans.get((int) (index % n));
            if (p.pollTime < 0) continue;
            Calendar ring = (Calendar) day.clone();
            ring.set(Calendar.HOUR_OF_DAY, p.pollTime / 60);
            ring.set(Calendar.MINUTE, p.pollTime % 60);
            if (ring.getTimeInMillis() <= now) continue;
            AlarmItemBean item = new AlarmItemBean();
            item.id = a.id;
            item.title = a.title;
            item.dataAlarmBean = data;
            setNext(item, ring);
            list.add(item);
        }
        return list;
    }

    /** When a shift alarm rings next; 0 when it never does. */
    public static long computeNextRemindTime(AlarmItemBean a) {
        ArrayList<AlarmItemBean> next = computePollItems(a, 1);
        return next.size() > 0 ? next.get(0).nextRemindTimeMills : 0;
    }

    private static void setNext(AlarmItemBean a, Calendar c) {
        a.nextYear = c.get(Calendar.YEAR);
        a.nextMonth = c.get(Calendar.MONTH) + 1;
        a.nextDate = c.get(Calendar.DAY_OF_MONTH);
        a.nextHour = c.get(Calendar.HOUR_OF_DAY);
        a.nextMinute = c.get(Calendar.MINUTE);
        a.nextRemindTimeMills = c.getTimeInMillis();
        Calendar today = Calendar.getInstance();
        a.jiangeDays = UiUtils.daysBetween(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH),
                a.nextYear, a.nextMonth, a.nextDate);
    }

    /** When an alarm rings next: shift alarms by their list, one-off alarms at their start, repeating ones by weekday or work day; 0 when never. */
    public long nextTime(AlarmItemBean a) {
        DataAlarmBean data = a.dataAlarmBean;
        if (data != null && data.is_polling == 1 && data.pollAlarmBeans.size() > 0) return computeNextRemindTime(a);
        String time = a.shour + ":" + a.sminute;
        if (a.cycle == 0 || a.cycleWeek == 0) {
            long t = calculateAlarmTime(1, a.syear + "-" + a.smonth + "-" + a.sdate, time, false);
            return t > System.currentTimeMillis() ? t : 0;
        }
        if (data != null && data.skip_holiday == 1) {
            int[] now = UiUtils.getCurrentDate();
            String date = calculateHolidayDate(now[0], now[1], now[2], a.shour, a.sminute);
            return TextUtils.isEmpty(date) ? 0 : calculateAlarmTime(1, date, time, false);
        }
        return calculateAlarmTime(2, UiUtils.weekBitsToText(UiUtils.intToBinary(a.cycleWeek)), time, false);
    }

    /** Reads the alarms that are switched on and works out when each rings next. */
    public synchronized void refreshAlarms(boolean force) {
        alarms.clear();
        Cursor c = CalendarDatabase.getInstance(context).queryAlarmEvents();
        if (c == null) return;
        while (c.moveToNext()) {
            if (c.getInt(9) == 0) continue;
            AlarmItemBean a = new AlarmItemBean();
            a.id = c.getInt(0);
            a.title = c.getString(6);
            a.isRing = c.getInt(9);
            a.syear = c.getInt(12);
            a.smonth = c.getInt(13);
            a.sdate = c.getInt(14);
            a.shour = c.getInt(15);
            a.sminute = c.getInt(16);
            a.cycle = c.getInt(23);
            a.cycleWeek = c.getInt(24);
            a.data = c.getString(25);
            a.otherData = c.getString(26);
            a.subCatId = c.getInt(28);
            a.onRingChanged(a.data);
            long t = nextTime(a);
            // A snooze the ringing screen stored (otherData) rings before the next regular time.
            a.parseSnoozeTime();
            long snooze = Long.parseLong(a.snoozeAtTime);
            if (snooze > System.currentTimeMillis()) {
                a.isSoozing = true;
                t = snooze;
            }
            if (t <= 0) continue;
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(t);
            setNext(a, at);
            alarms.add(a);
        }
        c.close();
    }

    /** The alarms that ring soonest (all of those that ring at that same minute). */
    public synchronized ArrayList<AlarmItemBean> getNextAlarms() {
        ArrayList<AlarmItemBean> next = new ArrayList<AlarmItemBean>();
        long min = Long.MAX_VALUE;
        for (AlarmItemBean a : alarms) min = Math.min(min, a.nextRemindTimeMills);
        for (AlarmItemBean a : alarms) if (a.nextRemindTimeMills == min) next.add(a);
        return next;
    }
}
