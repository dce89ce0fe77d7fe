package cn.ralvitor.ecalendar.event;

/**
 * A typed entry holding text, a flag and a date, with type set by the constructor.
 */
public class ReminderItem {
    public int day;
    public int flag = 0;
    public int month;
    public String text = "";
    public int type = 0;
    public int year;
    
    public ReminderItem(int i) {
        this.type = i;
    }
    
    public ReminderItem(int i, String str) {
        this.type = i;
        this.text = str;
    }
    
    /**
     * The argument order is month, year, day, not year, month, day.
     */
    public void setDate(int i, int i2, int i3) {
        this.month = i;
        this.year = i2;
        this.day = i3;
    }
    
    public void setFlag(int i) {
        this.flag = i;
    }
}
