/*
 * Singleton wrapper around a version 7 SQLite file in the app root that holds a use_history table
 * and a myday_cover table. getInstance returns null when storage is not mounted. It also drops the
 * cached instance when the file has vanished, so a new helper creates the file again. The writable
 * handle is opened once in the constructor and stays null if that fails, and recordVersionUse then
 * does nothing.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.ralvitor.ecalendar.common.AppPaths;

import java.io.File;

public class SettingsDatabase {
	private Context context;
	private SQLiteDatabase database;
	private SettingsOpenHelper sOpenhelper;
	public static SettingsDatabase instance;

	private SettingsDatabase(Context context) {
		sOpenhelper = null;
		this.context = context;
		if (sOpenhelper == null)
			sOpenhelper = new SettingsOpenHelper(this.context);
		if (database == null)
			try {
				database = sOpenhelper.getWritableDatabase();
			} catch (Exception e) {
				database = null;
			}
	}

	/**
	 * Returns null when storage is unmounted. If the file is missing, the cached instance is
	 * closed and rebuilt so a new file is created.
	 */
	public static SettingsDatabase getInstance(Context context) {
		if (ShareIconHelper.isSdCardMounted()) {
			File dbFile = new File(AppPaths.ROOT_DIR + "ECSettingsV2.db");
			if(!dbFile.exists()){
				release();
			}
		} else {
			return null;
		}
		if (instance == null) {
			instance = new SettingsDatabase(context);
		}
		return instance;
	}

	public void close() {
		// Setting the handle to null after closing lets recordVersionUse detect the closed state.
		if (database != null && database.isOpen()) {
			database.close();
			database = null;
		}
	}

	public static void release() {
		if (instance == null) {
			return;
		} else {
			instance.close();
			instance = null;
			return;
		}
	}

	private class SettingsOpenHelper extends SQLiteOpenHelper {
		SettingsOpenHelper(Context context) {
			super(context, AppPaths.ROOT_DIR + "ECSettingsV2.db", null, 7);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table if not exists use_history(id integer primary key autoincrement, version_name text not null , version_code integer,date long not null );");
			db.execSQL("create table if not exists myday_cover(id integer primary key autoincrement, partid long ,start long,end long,image text,text text,url text,time long,data text,isalwaysshow INTEGER DEFAULT 1);");
		}

		/**
		 * The empty override keeps a newer file's data when it is opened, since SQLiteOpenHelper's
		 * default downgrade throws.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Re-running onCreate only adds missing tables because both statements use if not
			// exists, so existing tables keep their columns.
			onCreate(db);
		}

	}

	public void recordVersionUse(String versionName, String vercode) {
		if (database == null || !database.isOpen())
			return;
		ContentValues cv = new ContentValues();
		cv.put("version_name", versionName);
		cv.put("version_code", vercode);
		cv.put("date", System.currentTimeMillis());
		// Works as an upsert keyed on version_code: a matching row gets its date refreshed, and a
		// row is inserted only when none matched. A repeat launch of the same version therefore
		// updates the date rather than adding a row.
		int r = database.update("use_history", cv, "version_code=?",
				new String[] { vercode + "" });
		if (r < 1) {
			database.insert("use_history", null, cv);
		}
	}

}
