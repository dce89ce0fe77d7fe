package cn.ralvitor.ecalendar.tools.task.util;

import android.content.Context;

import java.util.ArrayList;

/**
 * 要写入系统日历的一个事件（CalendarContract.Events）及其提醒（CalendarContract.Reminders）。
 * 由记录填好后交给 CalendarLoader 新建或修改事件。
 */
public class ReminderManager {

    public final Context context;
    /** 事件 id，新事件为 -1 */
    public long eventId = -1;
    public String uri;
    /** 事件所在日历的 id 与账户 */
    public long reminderCalendarId = -1;
    public String calendarAccount = "";
    public String title = "";
    public String description = "";
    public String location = "";
    public long startMillis;
    public long endMillis;
    public boolean allDay;
    /** 重复规则（RFC 5545 RRULE），不重复为空 */
    public String rrule = "";
    public String timezone = java.util.TimeZone.getDefault().getID();
    public boolean hasAlarm;
    public ArrayList<ReminderItem> reminders = new ArrayList<>();

    public ReminderManager(Context context) {
        this.context = context;
    }

    /**
     * 一条提醒：提前的分钟数与提醒方式（CalendarContract.Reminders.METHOD_*，1 为弹出提醒）。
     */
    public static class ReminderItem {
        private final int minutes;
        private final int method;

        private ReminderItem(int minutes, int method) {
            this.minutes = minutes;
            this.method = method;
        }

        public static ReminderItem createItem(int minutes, int method) {
            return new ReminderItem(minutes, method);
        }

        public int getMinutes() {
            return minutes;
        }

        public int getMethod() {
            return method;
        }
    }
}
