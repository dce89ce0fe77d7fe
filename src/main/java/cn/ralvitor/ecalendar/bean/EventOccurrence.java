package cn.ralvitor.ecalendar.bean;

/**
 * Plain holder; nothing here keeps timeMillis and the separate date fields in step.
 */
public class EventOccurrence {
    // Members the screens and loaders read and write on this bean.
    public int date;
    public int intervalDays;
    public int leapFlag;
    public long timeMillis;

    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int weekday;

    public int flag = 0;
}
