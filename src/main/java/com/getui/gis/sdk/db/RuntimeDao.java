/*
 * Keeps three runtime values in a two-column id/value table: a long at id 0, a long at id 1, and a
 * string at id 2. Each save replaces the row with that id through BaseDao.insert. Reads log any
 * error and return a default of 0 or null when the row is missing or the query throws.
 */
package com.getui.gis.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.getui.gis.sdk.util.LogUtils;

/**
 * DAO for the runtime table, used through {@link com.getui.gis.sdk.db.GinsightDatabase}.
*/
public class RuntimeDao extends BaseDao {
    public RuntimeDao(SQLiteOpenHelper helper) {
        super(helper);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The value column also holds longs. SQLite's TEXT affinity stores them as text, and
        // getLong converts them back when read.
        db.execSQL("CREATE TABLE " + constraint + "\"runtime\" (" +
                "\"id\" INTEGER PRIMARY KEY," + // 0: id
                "\"value\" TEXT NOT NULL " + // 1: value
                ");");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + "runtime" + "\"";
        db.execSQL(sql);
    }

    @Override
    protected String getTableName() {
        return "runtime";
    }

    public boolean putLong(int key, long value) {
        ContentValues values = new ContentValues();
        values.put("id", key);
        values.put("value", value);
        // Returns false only when replace reports -1, such as when a NOT NULL or other constraint
        // fails.
        return this.insert(null, values) == -1 ? false : true;
    }

    public boolean putString(int key, String value) {
        ContentValues values = new ContentValues();
        values.put("id", key);
        values.put("value", value);
        return this.insert(null, values) == -1 ? false : true;
    }

    private long readLong(int id, long defaultValue) {
        Cursor cursor = null;
        // Boxed so a missing row can be told apart from a stored 0.
        Long value = null;
        try {
            cursor = this.query2(new String[] { "value" }, "id=?", new String[] { String.valueOf(id) });
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getLong(0);
            }
            if (value != null) {
                // Overwriting the parameter lets the stored value win. With no row, readLong(1,
                // 0L) on a fresh table returns 0.
                defaultValue = value;
            }
        } catch (Throwable e) {
            LogUtils.logError(e);
        } finally {
            // The cursor is closed in finally even when the query or the read throws.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable e) {
                    LogUtils.logError(e);
                }
            }
        }
        return defaultValue;
    }

    private String readString(int id) {
        Cursor cursor = null;
        String value = null;
        try {
            cursor = this.query2(new String[] { "value" }, "id=?", new String[] { String.valueOf(id) });
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
        } catch (Throwable e) {
            LogUtils.logError(e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable e) {
                    LogUtils.logError(e);
                }
            }
        }
        return value;
    }


    public boolean saveLong(long time) {
        return this.putLong(0, time);
    }

    public boolean saveString(String remark) {
        // The string gets id 2, apart from the long slots 0 and 1.
        return this.putString(2, remark);
    }

    public boolean saveSecondLong(long time) {
        return this.putLong(1, time);
    }

    public long readFirstLong() {
        return this.readLong(0, 0L);
    }

    public long readSecondLong() {
        return this.readLong(1, 0L);
    }

    public String readString() {
        return this.readString(2);
    }
}
