/*
 * Keeps a process-wide SQLite store of per-user share entries in the ShareDelayed table of
 * share_delay.db. getInstance must be called before the other methods, because it builds the
 * single instance and opens the writable database held in the static fields. Rows are written with
 * a numeric date and read back as maps of column name to value.
 */
package cn.ralvitor.ecalendar.sign;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.ralvitor.ecalendar.common.CalendarSettings;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareDelayDatabase {

	private Context context;
	private static ShareDelayDatabase instance = null;
	private static ShareDelayDbHelper dbHelper = null;
	private static SQLiteDatabase database = null;

	private ShareDelayDatabase(Context context) {
		this.context = context;
		dbHelper = new ShareDelayDbHelper(this.context);
	}

	/**
	 * The first call creates the helper through the constructor before opening the database. Later
	 * calls reuse that helper and reopen only when the static database reference is null. An open
	 * failure from getWritableDatabase propagates to the caller.
	 */
	public static ShareDelayDatabase getInstance(Context context) throws SQLException {
		if (instance != null) {
			if (database == null) {
				database = dbHelper.getWritableDatabase();
			}
		} else {
			// The application context is kept so the static instance does not hold a short-lived
			// context such as an Activity.
			Context applicationContext = context.getApplicationContext();
			instance = new ShareDelayDatabase(applicationContext);
			database = dbHelper.getWritableDatabase();
		}
		return instance;
	}

	public boolean insertShareDelayed(String st_uid, String st_url, String st_data, long st_date) {
		ContentValues cv = new ContentValues();
		cv.put("uid", st_uid);
		cv.put("url", st_url);
		cv.put("data", st_data);
		cv.put("date", st_date);
		long rowId = database.insert("ShareDelayed", null, cv);
		// SQLiteDatabase.insert returns -1 on failure, for example when a NOT NULL column gets a
		// null, so a null argument yields false.
		return rowId != -1;
	}

	/**
	 * Returns null, not an empty list, when the user has no rows.
	 */
	public ArrayList<HashMap<String, Object>> queryShareDelayed(String uid, long date) {
		ArrayList<HashMap<String, Object>> list = null;
		HashMap<String, Object> share;
		Cursor cursor = database.query("ShareDelayed", ShareDelayColumns.columns, "uid = ? ", new String[] { uid },
				null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			list = new ArrayList<>();
			while (cursor.moveToNext()) {
				share = new HashMap<>();
				share.put("id", cursor.getInt(cursor.getColumnIndex("id")));
				share.put("uid", cursor.getString(cursor.getColumnIndex("uid")));
				share.put("url", cursor.getString(cursor.getColumnIndex("url")));
				share.put("data", cursor.getString(cursor.getColumnIndex("data")));
				// The date column is read with getString, so callers find a String under "date"
				// even though a long was stored.
				share.put("date", cursor.getString(cursor.getColumnIndex("date")));
				list.add(share);
			}
		}
		if (cursor != null) {
			// 释放资源
			cursor.close();
		}
		return list;
	}

	private class ShareDelayDbHelper extends SQLiteOpenHelper {

		ShareDelayDbHelper(Context context) {
			super(context, "share_delay.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase sdb) {
			String sql_create_ShareDelayed = "CREATE TABLE ShareDelayed(id INTEGER PRIMARY KEY "
					+ "AUTOINCREMENT, uid TEXT NOT NULL, url TEXT NOT NULL,data TEXT NOT NULL, date LONG NOT NULL );";
			sdb.execSQL(sql_create_ShareDelayed);
			// onCreate runs when the database file is first created and also turns the alarm
			// setting on, using the outer instance's application context.
			CalendarSettings.getInstance(context).setAlarmEnabled(true);
		}

		@Override
		public void onUpgrade(SQLiteDatabase sdb, int oldVersion, int newVersion) {
			onCreate(sdb);
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// downgrades are ignored
		}
	}

	static class ShareDelayColumns {
		public static final String[] columns = { "id", "uid", "url", "data", "date" };
	}

}
