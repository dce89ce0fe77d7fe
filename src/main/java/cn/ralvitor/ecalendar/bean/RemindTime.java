package cn.ralvitor.ecalendar.bean;

/** One time of day at which an action reminds, with the moment it falls on. */
public class RemindTime {
    // Members the screens and loaders read and write on this bean.
    public int day;
    public String ganzhiYear = "";
    public String lunarDay = "";
    public String lunarMonth = "";
    public int month;
    public int weekDay;
    public int year;
    public int hour;
    public int minute;
    public long timeMillis;

    public RemindTime(int hour, int minute, long timeMillis) {
        this.hour = hour;
        this.minute = minute;
        this.timeMillis = timeMillis;
    }
}
