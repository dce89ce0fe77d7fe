/*
 * A singleton that hands out raw Cursors over the festival, task, note and synced calendar tables
 * of the shared CalendarDatabase. getInstance rebinds the static database field on every call, and
 * each query method builds its own column list and filter against it. On any exception a query
 * method returns null, so callers must null-check the result and close the Cursor themselves.
 * reset drops the singleton and closes the database, so getInstance must run again before the next
 * query.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CalendarDbReader {
	private static CalendarDbReader mCalendarDb = null;
	private static CalendarDatabase database = null;

	public static CalendarDbReader getInstance(Context context) {
		if (mCalendarDb == null) {
			mCalendarDb = new CalendarDbReader();
		}
		// Reassigned on every call, even when the singleton already exists, so reset followed by
		// getInstance binds a fresh database object instead of the closed one.
		database = CalendarDatabase.getInstance(context
				.getApplicationContext());
		return mCalendarDb;
	}

	public Cursor queryFestivals() {
		Cursor c = null;
		try {
			SQLiteDatabase db = database.getDatabase();

			String[] columns = new String[] { "id", "normalMonth", "normalDate",
					"chinaMonth", "chinaDate", "festivalName", "festivalType",
					"other" };
			String selection = "festivalType=?";
			// Only rows whose festivalType is 5 are returned; the number is passed as the bound
			// string "5".
			String[] selectionArgs = new String[] { String.valueOf(5) };
			// The eight-argument overload with a null limit returns every matching row, unordered.
			c = db.query("festival", columns, selection, selectionArgs, null,
					null, null, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null when getDatabase or query threw, because the exception is only printed.
		return c;
	}

	public Cursor queryTasks() {
		Cursor c = null;
		try {
			SQLiteDatabase db = database.getDatabase();

			String[] columns = new String[] { "id", "year", "month", "date",
					"hour", "minutes", "taskContent", "other" };
			// No selection, so every task row is returned.
			c = db.query("task", columns, null, null, null, null, null, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	public Cursor queryNotes() {
		Cursor c = null;
		try {
			SQLiteDatabase db = database.getDatabase();

			String[] columns = new String[] { "id", "noteContent", "groupId",
					"groupName", "date" };
			// No selection or ordering, so every note row comes back in table order.
			c = db.query("noteContent", columns, null, null, null, null, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	public Cursor queryNoteGroups() {
		Cursor c = null;
		try {
			SQLiteDatabase db = database.getDatabase();

			String[] columns = new String[] { "id", "groupName" };
			c = db.query("noteGroup", columns, null, null, null, null, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	public Cursor queryMyFestivals() {
		Cursor c = null;
		try {
			SQLiteDatabase db = database.getDatabase();

			String[] columns = new String[] { "id", "year", "month", "date",
					"normalOrChina", "festivalName", "festivalType",
					"festivalCycle", "hour", "minute", "rawType" };
			// Keeps rows whose festivalType is 2 or higher, with the bound value passed as text.
			String selection = "festivalType>=?";
			String[] selectionArgs = new String[] { "2" };
			c = db.query("MyFestivals", columns, selection, selectionArgs,
					null, null, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	public Cursor queryEcalendarFestivals() {
		Cursor c = null;
		try {
			SQLiteDatabase db = database.getDatabase();

			String[] columns = new String[] { "id", "sid", "flag", "isSyn",
					"festivalTitle", "festivalName", "year", "month", "date",
					"hour", "minute", "nyear", "nmonth", "ndate", "nhour",
					"nminute", "normalOrChina", "cycle", "cycleweek", "type",
					"isRing", "time", };
			// Same threshold as queryMyFestivals, applied to the type column of the synced
			// festival table.
			String selection = "type>=?";
			String[] selectionArgs = new String[] { "2" };
			c = db.query("ecalendarFestival", columns, selection,
					selectionArgs, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	public Cursor queryEcalendarTasks() {
		Cursor c = null;
		try {
			SQLiteDatabase db = database.getDatabase();

			String[] columns = new String[] { "id", "sid", "flag", "isSync",
					"taskName", "syear", "smonth", "sdate", "shour", "sminute",
					"eyear", "emonth", "edate", "ehour", "eminute", "nyear",
					"nmonth", "ndate", "nhour", "nminute", "cycle", "cycleweek",
					"isRing", "color", "isOpen", "place", "people", "time" };
			// Flag 7 is the value CalendarItemActionHandler.removeItem writes when it keeps a row
			// but marks it deleted, so those rows are left out here.
			String selection = "flag!=?";
			String[] selectionArgs = new String[] { "7" };
			c = db.query("ecalendarTask", columns, selection, selectionArgs,
					null, null, null, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	public Cursor queryEcalendarNotes() {
		Cursor c = null;
		try {
			SQLiteDatabase db = database.getDatabase();

			String[] columns = new String[] { "id", "sid", "flag", "isSyn",
					"content", "image", "year", "month", "date", "hour",
					"minute", "mood", "label", "weather", "city", "temp",
					"color", "time" };
			// Notebook rows carrying flag 7 are excluded in the same way as tasks.
			String selection = "flag!=?";
			String[] selectionArgs = new String[] { "7" };
			c = db.query("ecalendarNoteBook", columns, selection, selectionArgs,
					null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * Requires getInstance to have run at least once, since database is otherwise null; until
	 * getInstance runs again the static field still points at the closed database.
	 */
	public static void reset() {
		mCalendarDb = null;
		database.close();
	}
}
