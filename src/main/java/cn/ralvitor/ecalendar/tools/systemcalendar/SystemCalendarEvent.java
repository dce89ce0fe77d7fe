package cn.ralvitor.ecalendar.tools.systemcalendar;

/**
 * One instance of an event of the phone's own calendar (CalendarContract.Instances): times in
 * milliseconds, days as Julian day numbers, the repeat rule as RFC 5545 text.
 */
public class SystemCalendarEvent {
    public long eventId;
    public long calendarId;
    public String ownerAccount = "";
    public String title = "";
    public String description = "";
    public String location = "";
    public String rrule = "";
    public boolean allDay;
    public long startMillis;
    public long endMillis;
    public int startDay;
    public int endDay;
    public int startJulianDay;
    public int endJulianDay;
}
