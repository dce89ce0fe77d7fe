/*
 * Opens a prebuilt SQLite file in the dream directory and answers lookups on its dream table, a
 * tree where parentId links each row to its parent and 0 marks the roots. The instance and the
 * database handle are both static, and getInstance builds a new instance whenever the handle is
 * missing or closed. Every query returns null instead of a cursor when the file was absent or
 * failed to open, so callers must check for null and close the cursors they receive.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ralvitor.ecalendar.common.AppPaths;

import java.io.File;

public class DreamDatabase {
	private static DreamDatabase instance = null;

	private static SQLiteDatabase database = null;

	/**
	 * Any failure to open, including a missing file, leaves the static handle null rather than
	 * throwing, so later queries quietly return null.
	 */
	private DreamDatabase(Context context) {
		if (new File(AppPaths.DREAM_DIR + "etouch_dream.db").exists())
			try {
				database = SQLiteDatabase.openDatabase(AppPaths.DREAM_DIR
						+ "etouch_dream.db", null,
						SQLiteDatabase.OPEN_READWRITE);
			} catch (Exception e) {
				database = null;
			}
		else
			database = null;
	}

	public static synchronized DreamDatabase getInstance(Context context) {
		boolean isOpen = false;
		if (database != null) {
			isOpen = database.isOpen();
		}
		// A handle closed anywhere forces a fresh open on the next call.
		if (instance == null || database == null || !isOpen) {
			instance = new DreamDatabase(context.getApplicationContext());
		}
		return instance;
	}

	public static boolean databaseExists() {
		return new File(AppPaths.DREAM_DIR + "etouch_dream.db").exists();
	}

	public void close() {
		try {
			if (database != null)
				database.close();
			// Both statics are cleared so the next getInstance reopens the file; errors while
			// closing are swallowed.
			database = null;
			instance = null;
		} catch (Exception e) {
		}
	}

	private static class DreamColumns {
		public static final String _ID = "id";
		public static final String _NAME = "name";
		public static final String _PARENTID = "parentId";
		public static final String _DESC = "desc";
		public static final String[] projection = { _ID, _NAME, _PARENTID,
				_DESC };
	}

	public Cursor queryRootDreams() {
		return database != null ? database.query("dream",
				DreamColumns.projection, "parentId=?", new String[] { "0" },
				null, null, null) : null;
	}

	public Cursor queryChildren(int parentId) {
		return database != null ? database.query("dream",
				DreamColumns.projection, "parentId=?", new String[] { parentId
						+ "" }, null, null, null) : null;
	}

	/**
	 * The argument is matched against id, not parentId.
	 */
	public Cursor queryById(int parentId) {
		return database != null ? database.query("dream",
				DreamColumns.projection, "id=?", new String[] { parentId + "" },
				null, null, null) : null;
	}

	/**
	 * The name goes into LIKE unchanged, so callers add any % or _ wildcards; parentId != 0 leaves
	 * out root rows.
	 */
	public Cursor queryByName(String name) {
		return database != null ? database.query("dream",
				DreamColumns.projection,
				DreamColumns._NAME + " like ? and " + DreamColumns._PARENTID
						+ " != ?", new String[] { name, "0" }, null, null,
				null) : null;
	}
}
