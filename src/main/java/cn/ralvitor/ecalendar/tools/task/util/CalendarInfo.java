package cn.ralvitor.ecalendar.tools.task.util;

/**
 * 系统日历（CalendarContract.Calendars）中的一个日历账户。
 */
public class CalendarInfo {
    public long id;
    public String displayName = "";
    public int color;
    public boolean visible;
    public String ownerAccount = "";
    public String accountName = "";
}
