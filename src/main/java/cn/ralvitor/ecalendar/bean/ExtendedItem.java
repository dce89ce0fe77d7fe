/*
 * Extends Item with grouping, selection and content fields. Many fields repeat Item's names, and
 * in Java such fields hide Item's fields instead of replacing them. Code holding an Item reference
 * reads Item's copy, while code holding an ExtendedItem reads this one.
 */
package cn.ralvitor.ecalendar.bean;

import java.util.ArrayList;

public class ExtendedItem extends Item {
    // Members the screens and loaders read and write on this bean.
    public int advance;
    public int calendarType;
    public String content = "";
    public String contentModel = "";
    public int cycleInterval;
    public int cycleType;
    public int cycleWeek;
    public int date;
    public long endTime;
    public String excludedDates = "";
    public String extraData = "";
    public int extraFlag;
    public long extraTime;
    public int groupType;
    public int hour;
    public boolean isExcluded;
    public boolean isFirstInGroup;
    public int leapFlag;
    public int minute;
    public int month;
    /**
     * A list separate from Item.occurrences; the inherited shallow clone shares both with the
     * copy.
     */
    public ArrayList<EventOccurrence> occurrences = new ArrayList<EventOccurrence>();
    public int second;
    public String sid = "";
    public long startTime;
    public int state;
    public String timesJson = "";
    public String title = "";
    public int year;

    public boolean isSelected = false;
    public int type = 0;
    public String extra = "",label = "";
}
