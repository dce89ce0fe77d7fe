package cn.ralvitor.ecalendar.tools.systemcalendar.under4;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarEvent;

import java.util.ArrayList;

/**
 * The phone's calendar before Android 4.0, which had no public calendar API: read through the
 * calendar app's own provider. Where that provider is missing or refuses, the lists are empty.
 */
public class LegacyCalendarLoader {
    private static final Uri INSTANCES_URI = Uri.parse("content://com.android.calendar/instances/when");
    private static final Uri EVENTS_URI = Uri.parse("content://com.android.calendar/events");
    private static final String[] INSTANCE_PROJECTION = {"event_id", "title", "description", "eventLocation",
            "allDay", "begin", "end", "startDay", "endDay"};
    private static final String[] EVENT_PROJECTION = {"_id", "title", "description", "eventLocation",
            "allDay", "dtstart", "dtend"};

    private final Context context;

    public LegacyCalendarLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Instances of the given number of days from firstMillis on. */
    public ArrayList<SystemCalendarEvent> getEvents(int days, long firstMillis) {
        Uri uri = INSTANCES_URI.buildUpon().appendPath(String.valueOf(firstMillis))
                .appendPath(String.valueOf(firstMillis + days * 24L * 3600 * 1000 - 1)).build();
        ArrayList<SystemCalendarEvent> result = new ArrayList<SystemCalendarEvent>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, INSTANCE_PROJECTION, null, null, "begin ASC");
            while (cursor != null && cursor.moveToNext()) {
                SystemCalendarEvent event = readCommon(cursor);
                event.startJulianDay = cursor.getInt(7);
                event.endJulianDay = cursor.getInt(8);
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

    /** Events whose title holds the text. */
    public ArrayList<SystemCalendarEvent> getEventsByDate(String text) {
        ArrayList<SystemCalendarEvent> result = new ArrayList<SystemCalendarEvent>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(EVENTS_URI, EVENT_PROJECTION, "title LIKE ?",
                    new String[]{"%" + text + "%"}, "dtstart DESC");
            while (cursor != null && cursor.moveToNext()) {
                result.add(readCommon(cursor));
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

    private static SystemCalendarEvent readCommon(Cursor cursor) {
        SystemCalendarEvent event = new SystemCalendarEvent();
        event.eventId = cursor.getLong(0);
        event.title = text(cursor.getString(1));
        event.description = text(cursor.getString(2));
        event.location = text(cursor.getString(3));
        event.allDay = cursor.getInt(4) == 1;
        event.startMillis = cursor.getLong(5);
        event.endMillis = cursor.getLong(6);
        return event;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
