package cn.ralvitor.ecalendar.bean;

/*
 * using for store some common extra info.
 */
public class ExtraInfoBean extends CalendarEvent {
    // Members the screens and loaders read and write on this bean.
    public int extraId;
    public int extraKey;
    public int extraName;
    public int originalDate;
    public int originalMonth;
    public int originalYear;
    /**
     * Every field has a default, so a new instance is usable without setting any of them.
     */
    public String title2 = "";
    public int width = 0;
    public String subtitle = "";
    public boolean enabled = false;
    public boolean selected = false;
    public boolean visible = false;
    public int level;
    public int status;

    public int sortOrder;
    public int priority;
    public int colorIndex;
    public int count;
    public int scale;
    public int mode;
}
