package cn.ralvitor.ecalendar.tools.systemcalendar;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Reads the event instances of the phone's own calendar between two days (API 14 and up).
 * Without the calendar permission the list is empty.
 */
@TargetApi(14)
public class SystemCalendarProvider {
    static final String[] PROJECTION = {
            CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.CALENDAR_ID,
            CalendarContract.Instances.OWNER_ACCOUNT, CalendarContract.Instances.TITLE,
            CalendarContract.Instances.DESCRIPTION, CalendarContract.Instances.EVENT_LOCATION,
            CalendarContract.Instances.RRULE, CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.BEGIN, CalendarContract.Instances.END,
            CalendarContract.Instances.START_DAY, CalendarContract.Instances.END_DAY};

    private final Context context;

    public SystemCalendarProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Instances from the start of the first day to the end of the last day (months 1-12). */
    public ArrayList<SystemCalendarEvent> getEvents(int year1, int month1, int day1, int year2, int month2, int day2) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year1, month1 - 1, day1);
        long begin = c.getTimeInMillis();
        c.clear();
        c.set(year2, month2 - 1, day2);
        c.add(Calendar.DATE, 1);
        long end = c.getTimeInMillis() - 1;
        ArrayList<SystemCalendarEvent> result = new ArrayList<SystemCalendarEvent>();
        Cursor cursor = null;
        try {
            cursor = CalendarContract.Instances.query(context.getContentResolver(), PROJECTION, begin, end);
            while (cursor != null && cursor.moveToNext()) {
                result.add(read(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    static SystemCalendarEvent read(Cursor cursor) {
        SystemCalendarEvent event = new SystemCalendarEvent();
        event.eventId = cursor.getLong(0);
        event.calendarId = cursor.getLong(1);
        event.ownerAccount = nonNull(cursor.getString(2));
        event.title = nonNull(cursor.getString(3));
        event.description = nonNull(cursor.getString(4));
        event.location = nonNull(cursor.getString(5));
        event.rrule = nonNull(cursor.getString(6));
        event.allDay = cursor.getInt(7) == 1;
        event.startMillis = cursor.getLong(8);
        event.endMillis = cursor.getLong(9);
        event.startJulianDay = cursor.getInt(10);
        event.endJulianDay = cursor.getInt(11);
        return event;
    }

    static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
