package cn.ralvitor.ecalendar.bean;

/** One time of day at which an action reminds, with the moment it falls on. */
public class RemindTime {
    public int hour;
    public int minute;
    public long timeMillis;

    public RemindTime(int hour, int minute, long timeMillis) {
        this.hour = hour;
        this.minute = minute;
        this.timeMillis = timeMillis;
    }
}
