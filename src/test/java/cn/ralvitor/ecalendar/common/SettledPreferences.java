package cn.ralvitor.ecalendar.common;

import android.content.Context;

/**
 * The app's preferences for a test that writes them before it opens a screen. The app's start
 * threads (the holiday import and fetch) open them in MODE_MULTI_PROCESS, and while their file
 * does not exist yet each open reloads it from disk, which drops a value committed at that moment.
 * Once the file is written, opens no longer reload it.
 */
public final class SettledPreferences {

    private SettledPreferences() {
    }

    public static CalendarPreferences of(Context context) {
        CalendarPreferences prefs = CalendarPreferences.getInstance(context);
        prefs.e.commit(); // writes the file when it is missing
        prefs.p.getAll(); // waits for a reload begun before it was written
        return prefs;
    }
}
