package cn.ralvitor.ecalendar.bean;

/**
 * A festival as the countdown widget's settings list it: the row (in the column order of
 * CalendarDatabase.queryFestivalsByType), then its next date, days left and date text.
 */
public class EventBean {
    public int id;
    public String sid = "";
    public String title = "";
    public String note = "";
    public int subCatalog;
    public int remindFlag;
    public int solarFlag;
    public int year, month, day, hour, minute;
    public int endYear, endMonth, endDay, endHour, endMinute;
    public int cycleType;
    public int cycleValue;
    public String data = "";
    public String icon = "";
    public int category;
    public int status;
    public long updateTime;
    public boolean isLeapMonth;
    public String categoryName = "";
    public String dateText = "";
    public int nextYear, nextMonth, nextDay, nextHour, nextMinute;
    public int daysLeft;
    public boolean isPassed;
}
