/*
 * Keeps server-supplied holiday data and key/value update markers in a local SQLite database,
 * serverData.db, at schema version 2. A single lazily created instance holds one writable
 * connection opened on the application context. Callers insert or clear rows, and can group writes
 * with the begin, mark and finish transaction methods, called in that order. Read methods return
 * -1 or 0 on a missing row or an error, except queryNationalHolidays, which hands the cursor to
 * the caller.
 */
package cn.ralvitor.ecalendar.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.ralvitor.ecalendar.refactoring.gson.bean.HolidayBean;
import cn.ralvitor.ecalendar.refactoring.gson.bean.NationalHolidayBean;

public class ServerDataDatabase {

    private static ServerDataDatabase instance = null;
    private ServerDataOpenHelper dbHelper = null;
    private SQLiteDatabase database = null;
    private Context context;

    /**
     * The writable database is opened eagerly here, so the first getInstance call may create or
     * upgrade the schema.
     */
    private ServerDataDatabase(Context context){
        this.dbHelper = new ServerDataOpenHelper(context);
        this.database = dbHelper.getWritableDatabase();
        this.context = context;
    }

    public static ServerDataDatabase getInstance(Context context){
        if(instance == null){
            // The application context is stored, so the singleton does not hold on to an activity.
            instance = new ServerDataDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private class ServerDataOpenHelper extends SQLiteOpenHelper{

        ServerDataOpenHelper(Context context){
            super(context, "serverData.db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table if not exists holiday (" +
                    "id integer primary key autoincrement, " +
                    "year text not null, " +
                    "month long not null," +
                    "date text not null," +
                    "status text not null," +
                    "fromWhere text not null," +
                    "data text not null " +
                    ");");
            db.execSQL("create table if not exists updateInfo (" +
                    "id integer primary key autoincrement, " +
                    "key text not null," +
                    "value text not null," +
                    "value658 text" +
                    ");");
            db.execSQL("create table if not exists nationalHoliday(" +
            		" id integer primary key autoincrement," +
            		"date text not null, " +
            		"name text not null, " +
            		"fangjia text, " +
            		"tiaoxiu text, " +
            		"fromWhere text not null," +
            		"days integer )"
            		);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                int newVersion) {
            // Because every create statement uses if not exists, calling onCreate restores any
            // missing tables without touching existing ones before the column migration runs.
            onCreate(db);
            if (oldVersion < 2) {
                try {
                    // A version 1 database lacks value658; an error, such as the column already
                    // existing, is swallowed so the upgrade still completes.
                    db.execSQL("ALTER TABLE updateInfo ADD COLUMN value658 text ;");
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Overridden as a no-op because SQLiteOpenHelper's default throws on downgrade; an older
         * app build therefore opens a newer file unchanged.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion,
                int newVersion) {
        }
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void markTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    /**
     * Commits only if markTransactionSuccessful was called since beginTransaction; otherwise the
     * writes are rolled back.
     */
    public void finishTransaction() {
        database.endTransaction();
    }

    /**
     * The integer date is split as date / 10000, date / 100 % 100 and date % 100; for example,
     * 12340506 gives 1234, 5 and 6.
     */
    public long insertHoliday(HolidayBean holidayBean,String fromWhere){
        ContentValues values = new ContentValues();
        values.put("year", holidayBean.date / 10000);
        values.put("month", holidayBean.date / 100 % 100);
        values.put("date", holidayBean.date % 100);
        values.put("status", holidayBean.status);
        values.put("fromWhere", fromWhere);
        values.put("data", "");
        return database.insert("holiday", null, values);
    }
    /**
     * 清除所有假日数据
     */
    public int clearHolidays(){
        // Autoincrement ids are positive, so id > -1 matches every row; returns the number
        // deleted.
        return database.delete("holiday", "id>?",new String[]{"-1"});
    }

    /**
     * Acts as an upsert: it updates the matching rows, and inserts only when none changed. The
     * same value is written to both value and value658.
     */
    public void saveUpdateInfo(String key,String value){
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        values.put("value658", value);
        // LIKE makes the key match case-insensitive for ASCII, and any % or _ in the key act as
        // wildcards.
        if(database.update("updateInfo", values, "key LIKE ? ", new String[]{key}) <= 0){
            database.insert("updateInfo", null, values);
        }
    }

    /**
     * Returns the status of the first matching row, or -1 when nothing matches, the database is
     * null, or the query fails. The numeric arguments are bound as strings.
     */
    public int queryHolidayStatus(int year,int month,int date,String fromWhere){
        int status = -1;
        Cursor cursor = null;
        try {
			if (database == null) {
				return status;
			}
			cursor = database.query("holiday", new String[] { "status" },
					"year = ? AND month = ? AND date = ? AND fromWhere = ?",
					new String[] { year + "", month + "", date + "", fromWhere }, null, null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return status;
			}
			status = cursor.getInt(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
        return status;
    }

    public long queryUpdateInfoLong(String key){
        Cursor cursor = null;
        try {
            if (database == null) {
                return 0;
            }
            cursor = database.query("updateInfo",
                UpdateInfoColumns.columns, "key like ? ", new String[] { key }, null,
                null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }
            // Index 3 is value658 in UpdateInfoColumns; 0 is returned for a missing key or on
            // error, so a stored 0 cannot be told apart from absence.
            long favId = cursor.getLong(3);
            return favId;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }

    public long insertNationalHoliday(NationalHolidayBean holidayBean,String fromWhere){
        ContentValues values = new ContentValues();
        values.put("date", holidayBean.date);
        values.put("name", holidayBean.name);
        values.put("fangjia", holidayBean.fangjiaStr);
        values.put("tiaoxiu", holidayBean.tiaoxiuStr);
        values.put("fromWhere", fromWhere);
        values.put("days", holidayBean.totalDays);
        return database.insert("nationalHoliday", null, values);
    }
    public void clearNationalHolidays(){
        database.delete("nationalHoliday", null,null);
    }

    /**
     * The caller must close the returned cursor; id > 0 matches every autoincremented row.
     */
    public Cursor queryNationalHolidays(String fromWhere){
       return database.query("nationalHoliday",NationalHolidayColumns.columns,"id > ? and fromWhere = ?",
       		new String[]{"0",fromWhere},null,null,null);
    }
    /**
     * The array order sets the cursor column indices returned by queryNationalHolidays.
     */
    public static class NationalHolidayColumns{
        public static final String[] columns = new String[] {
            "id",
            "date",
            "name",
            "fangjia",
            "tiaoxiu",
            "fromWhere",
            "days"

        };
    }
    static class UpdateInfoColumns{
        public static final String[] columns = new String[] {
            "id",
            "key",
            "value",
            "value658"
        };
    }
}
