/*
 * Mutable bean for a calendar item or reminder, with all fields public: date and time parts,
 * repeat and notice settings, text, flags and occurrence lists. clone makes a field-by-field copy
 * through Object.clone, and DayInfo.addItemCopy stores such copies.
 */
package cn.ralvitor.ecalendar.bean;

import java.util.ArrayList;

public class Item implements Cloneable {
    // Members the screens and loaders read and write on this bean.
    public int advance;
    public int calendarType;
    public int cycleInterval;
    public int cycleType;
    public int cycleWeek;
    public int date;
    public long endTime;
    public String excludedDates = "";
    public String extraData = "";
    public int extraFlag;
    public long extraTime;
    public boolean hasMultiple;
    public int hour;
    public int leapFlag;
    public int minute;
    public int month;
    public int noticeDate;
    public int noticeHour;
    public int noticeMinute;
    public int noticeMonth;
    public int noticeSecond;
    public int noticeYear;
    public ArrayList<EventOccurrence> occurrences = new ArrayList<EventOccurrence>();
    public int repeatCount;
    public int second;
    public String sid = "";
    public long startTime;
    public int state;
    public String timesJson = "";
    public String title = "";
    public int year;
    public long createdAt, startMillis, endMillis, lastModified = 0L;
    public int id, alarmType, priority, isAllDay, startYear, startMonth, startDay, startMinute, endYear, endMonth, endDay, endMinute;
    public int parentId = -1, colorIndex, repeatFlag = 1, repeatInterval = 1, repeatType, remindOffset = 0, sortIndex;
    public int reminderMinutes = 0;
    public String itemTitle = "", location = "", note = "", tag = "";
    public String description = "", sourceUrl = "";
    public int category;
    public int status = 0;
    public ArrayList<EventOccurrence> eventTags = new ArrayList<>();
    public int flag = 0;
    public boolean isDone = false,isHidden = false;

    /**
     * Object.clone is shallow: the copy keeps the same occurrences and eventTags lists, so adding
     * to one list shows in both. Implementing Cloneable keeps super.clone from throwing; if it did
     * throw, null would be returned.
     */
    @Override
    public Object clone() {
        Item item = null;
        try {
            // The copy keeps the runtime class, so cloning an ExtendedItem gives an ExtendedItem.
            item = (Item) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return item;
    }
}
