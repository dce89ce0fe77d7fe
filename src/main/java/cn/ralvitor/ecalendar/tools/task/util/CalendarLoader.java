package cn.ralvitor.ecalendar.tools.task.util;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;

import java.util.ArrayList;

import cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarEvent;

/**
 * Reads and changes the phone's own calendar (CalendarContract) off the main thread; results go
 * to a CalendarQueryCallback on the main thread (see there). A failing query, for example
 * without the calendar permission, gives a null cursor.
 */
public class CalendarLoader {
    private final ContentResolver resolver;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The callback of the latest call that named one; updateEvent reports to it. */
    private CalendarQueryCallback callback;

    public CalendarLoader(Activity activity) {
        resolver = activity.getContentResolver();
    }

    private void background(Runnable r) {
        new Thread(r).start();
    }

    private Cursor query(Uri uri, String[] columns, String where, String[] args) {
        try {
            return resolver.query(uri, columns, where, args, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The calendars of the phone: _id, calendar_displayName, calendar_color, visible, ownerAccount, account_name. */
    public void loadCalendars(final CalendarQueryCallback cb) {
        callback = cb;
        background(new Runnable() {
            @Override
            public void run() {
                final Cursor c = query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID,
                        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.CALENDAR_COLOR,
                        CalendarContract.Calendars.VISIBLE, CalendarContract.Calendars.OWNER_ACCOUNT,
                        CalendarContract.Calendars.ACCOUNT_NAME}, null, null);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onQueryResult(c);
                    }
                });
            }
        });
    }

    /** An event and the times of its occurrence starting at startMillis. */
    public void queryEvent(final CalendarQueryCallback cb, final long eventId, final long startMillis) {
        callback = cb;
        background(new Runnable() {
            @Override
            public void run() {
                final Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
                final Cursor c = query(uri, null, null, null);
                long end = startMillis;
                boolean found = false;
                if (c != null && c.moveToFirst()) {
                    found = true;
                    long dtStart = c.getLong(c.getColumnIndex(CalendarContract.Events.DTSTART));
                    long dtEnd = c.getLong(c.getColumnIndex(CalendarContract.Events.DTEND));
                    long length = c.isNull(c.getColumnIndex(CalendarContract.Events.DTEND))
                            ? durationMillis(c.getString(c.getColumnIndex(CalendarContract.Events.DURATION)))
                            : dtEnd - dtStart;
                    end = startMillis + Math.max(0, length);
                }
                final long endMillis = end;
                final boolean exists = found;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onEventResult(c, uri, startMillis, endMillis, exists);
                    }
                });
            }
        });
    }

    /** Length in milliseconds of a calendar duration such as P1D or PT3600S; 0 when absent. */
    private static long durationMillis(String d) {
        if (d == null) return 0;
        long total = 0;
        long n = 0;
        int sign = 1;
        for (char ch : d.toCharArray()) {
            if (ch == '-') {
                sign = -1;
            } else if (Character.isDigit(ch)) {
                n = n * 10 + (ch - '0');
            } else {
                if (ch == 'W') total += n * 604800000L;
                else if (ch == 'D') total += n * 86400000L;
                else if (ch == 'H') total += n * 3600000L;
                else if (ch == 'M') total += n * 60000L;
                else if (ch == 'S') total += n * 1000L;
                n = 0;
            }
        }
        return sign * total;
    }

    public void loadEvent(CalendarQueryCallback cb, long eventId, long startMillis) {
        queryEvent(cb, eventId, startMillis);
    }

    /** The calendar of an event and whether the user may change it (contributor access or more). */
    public void queryCalendar(final CalendarQueryCallback cb, final long calendarId) {
        callback = cb;
        background(new Runnable() {
            @Override
            public void run() {
                final Cursor c = query(ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calendarId),
                        new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL}, null, null);
                final boolean canModify = c != null && c.moveToFirst()
                        && c.getInt(1) >= CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onCanModifyResult(c, canModify);
                    }
                });
            }
        });
    }

    /** Removes every reminder of an event. */
    public void deleteReminders(long eventId, CalendarQueryCallback cb) {
        callback = cb;
        setReminders(eventId, new ArrayList<ReminderManager.ReminderItem>(), cb);
    }

    /** Gives an event exactly these reminders, and reports them back. */
    public void loadEventWithReminders(long eventId, ArrayList<ReminderManager.ReminderItem> reminders, CalendarQueryCallback cb) {
        callback = cb;
        setReminders(eventId, reminders, cb);
    }

    private void setReminders(final long eventId, final ArrayList<ReminderManager.ReminderItem> reminders, final CalendarQueryCallback cb) {
        background(new Runnable() {
            @Override
            public void run() {
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                ops.add(ContentProviderOperation.newDelete(CalendarContract.Reminders.CONTENT_URI)
                        .withSelection(CalendarContract.Reminders.EVENT_ID + "=?", new String[]{String.valueOf(eventId)}).build());
                for (ReminderManager.ReminderItem r : reminders) {
                    ops.add(ContentProviderOperation.newInsert(CalendarContract.Reminders.CONTENT_URI)
                            .withValue(CalendarContract.Reminders.EVENT_ID, eventId)
                            .withValue(CalendarContract.Reminders.MINUTES, r.getMinutes())
                            .withValue(CalendarContract.Reminders.METHOD, r.getMethod()).build());
                }
                final ContentProviderResult[] results = apply(ops);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cb == null) return;
                        cb.onRemindersResult(results == null ? new ArrayList<ReminderManager.ReminderItem>() : reminders);
                    }
                });
            }
        });
    }

    private ContentProviderResult[] apply(ArrayList<ContentProviderOperation> ops) {
        try {
            return resolver.applyBatch(CalendarContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes an edited event over the one loaded before (old), with its reminders. */
    public void updateEvent(final ReminderManager now, final ReminderManager old, final int token) {
        final CalendarQueryCallback cb = callback;
        background(new Runnable() {
            @Override
            public void run() {
                long eventId = old != null ? old.eventId : now.eventId;
                ContentValues v = new ContentValues();
                v.put(CalendarContract.Events.TITLE, now.title);
                v.put(CalendarContract.Events.DESCRIPTION, now.description);
                v.put(CalendarContract.Events.EVENT_LOCATION, now.location);
                v.put(CalendarContract.Events.DTSTART, now.startMillis);
                v.put(CalendarContract.Events.DTEND, now.endMillis);
                v.put(CalendarContract.Events.ALL_DAY, now.allDay ? 1 : 0);
                v.put(CalendarContract.Events.EVENT_TIMEZONE, now.timezone);
                v.put(CalendarContract.Events.HAS_ALARM, now.hasAlarm ? 1 : 0);
                if (now.rrule != null && now.rrule.length() > 0) v.put(CalendarContract.Events.RRULE, now.rrule);
                else v.putNull(CalendarContract.Events.RRULE);
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                ops.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId))
                        .withValues(v).build());
                ops.add(ContentProviderOperation.newDelete(CalendarContract.Reminders.CONTENT_URI)
                        .withSelection(CalendarContract.Reminders.EVENT_ID + "=?", new String[]{String.valueOf(eventId)}).build());
                for (ReminderManager.ReminderItem r : now.reminders) {
                    ops.add(ContentProviderOperation.newInsert(CalendarContract.Reminders.CONTENT_URI)
                            .withValue(CalendarContract.Reminders.EVENT_ID, eventId)
                            .withValue(CalendarContract.Reminders.MINUTES, r.getMinutes())
                            .withValue(CalendarContract.Reminders.METHOD, r.getMethod()).build());
                }
                final ContentProviderResult[] results = apply(ops);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cb != null) cb.onBatchResult(token, now, results);
                    }
                });
            }
        });
    }

    /** Removes an event from the phone's calendar, then runs done on the main thread. */
    public void deleteEvent(final SystemCalendarEvent e, final Runnable done) {
        background(new Runnable() {
            @Override
            public void run() {
                try {
                    resolver.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, e.eventId), null, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
                if (done != null) main.post(done);
            }
        });
    }

    public void deleteSystemEvent(SystemCalendarEvent e, Runnable done) {
        deleteEvent(e, done);
    }
}
