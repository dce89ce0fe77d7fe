package cn.ralvitor.ecalendar.bean;

import java.util.ArrayList;

public class Item implements Cloneable {
    public long createdAt, startMillis, endMillis, lastModified = 0L;
    public int id, alarmType, priority, isAllDay, startYear, startMonth, startDay, startMinute, endYear, endMonth, endDay, endMinute;
    public int parentId = -1, colorIndex, repeatFlag = 1, repeatInterval = 1, repeatType, remindOffset = 0, sortIndex;
    public int reminderMinutes = 0;
    public String itemTitle = "", location = "", note = "", tag = "";
    public String description = "", sourceUrl = "", category = "";
    public int status = 0;
    public ArrayList<EventOccurrence> eventTags = new ArrayList<>();
    public int flag = 0;
    public boolean isDone = false,isHidden = false;

    /**
     * Shallow copy: eventTags is the same list in both. Returns null only if cloning fails, which
     * cannot happen since Item is Cloneable.
     */
    @Override
    public Object clone() {
        Item item = null;
        try {
            item = (Item) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return item;
    }
}
