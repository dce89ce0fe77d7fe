package cn.ralvitor.ecalendar.tools.systemcalendar;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.ArrayList;

/**
 * Finds the events of the phone's own calendar whose title holds the searched text (API 14 and
 * up); each event comes once, with its first start and end. Without the calendar permission the
 * list is empty.
 */
@TargetApi(14)
public class SystemCalendarQuery {
    private static final String[] PROJECTION = {
            CalendarContract.Events._ID, CalendarContract.Events.CALENDAR_ID,
            CalendarContract.Events.OWNER_ACCOUNT, CalendarContract.Events.TITLE,
            CalendarContract.Events.DESCRIPTION, CalendarContract.Events.EVENT_LOCATION,
            CalendarContract.Events.RRULE, CalendarContract.Events.ALL_DAY,
            CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND,
            CalendarContract.Events.DURATION};

    private final Context context;

    public SystemCalendarQuery(Context context) {
        this.context = context.getApplicationContext();
    }

    public ArrayList<SystemCalendarEvent> getEventsByDate(String text) {
        ArrayList<SystemCalendarEvent> result = new ArrayList<SystemCalendarEvent>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, PROJECTION,
                    CalendarContract.Events.TITLE + " LIKE ? AND " + CalendarContract.Events.DELETED + " = 0",
                    new String[]{"%" + text + "%"}, CalendarContract.Events.DTSTART + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                SystemCalendarEvent event = new SystemCalendarEvent();
                event.eventId = cursor.getLong(0);
                event.calendarId = cursor.getLong(1);
                event.ownerAccount = SystemCalendarProvider.nonNull(cursor.getString(2));
                event.title = SystemCalendarProvider.nonNull(cursor.getString(3));
                event.description = SystemCalendarProvider.nonNull(cursor.getString(4));
                event.location = SystemCalendarProvider.nonNull(cursor.getString(5));
                event.rrule = SystemCalendarProvider.nonNull(cursor.getString(6));
                event.allDay = cursor.getInt(7) == 1;
                event.startMillis = cursor.getLong(8);
                event.endMillis = cursor.isNull(9)
                        ? event.startMillis + durationMillis(cursor.getString(10)) : cursor.getLong(9);
                result.add(event);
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

    private static long durationMillis(String duration) {
        if (duration == null) {
            return 0;
        }
        String s = duration.trim();
        long sign = s.startsWith("-") ? -1 : 1;
        long total = 0;
        long num = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                num = num * 10 + (c - '0');
                continue;
            }
            switch (c) {
                case 'W': total += num * 7L * 86400000L; break;
                case 'D': total += num * 86400000L; break;
                case 'H': total += num * 3600000L; break;
                case 'M': total += num * 60000L; break;
                case 'S': total += num * 1000L; break;
                default: break;
            }
            num = 0;
        }
        return sign * total;
    }
}
