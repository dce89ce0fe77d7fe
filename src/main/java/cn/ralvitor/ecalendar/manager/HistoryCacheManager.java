/*
 * A process-wide singleton over one SQLite file with four small tables: keyed history text,
 * closed-ad records, reminder request codes and closed weather alarms. getInstance must run first:
 * it builds the helper once and opens the writable database into a static field that every other
 * method then uses. Save methods try an update by key and insert only when no row changed, so
 * saving an existing key rewrites that row. Public query methods return open cursors for the
 * caller to close, while the private lookups close their own.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.CalendarSettings;

//缓存管理
public class HistoryCacheManager {

    private Context appContext;
    private static HistoryCacheManager instance = null;
    private static CacheDbHelper dbHelper = null;
    private static SQLiteDatabase database = null;

    private HistoryCacheManager(Context context) {
        appContext = context;
        dbHelper = new CacheDbHelper(appContext);
    }

    /**
     * The first call builds the instance from the application context and opens the database.
     * Later calls reopen it only when the static field is null. Opening can throw SQLException,
     * which is passed on to the caller.
     */
    public static HistoryCacheManager getInstance(Context mContext) throws SQLException {
        if (instance != null) {
            if (database == null)
                database = dbHelper.getWritableDatabase();
        } else {
            instance = new HistoryCacheManager(mContext.getApplicationContext());
            database = dbHelper.getWritableDatabase();
        }
        return instance;
    }

    private class CacheDbHelper extends SQLiteOpenHelper {

        CacheDbHelper(Context context) {
            // Schema version 4: opening a file with a lower version calls onUpgrade.
            super(context, "history_cache.db", null, 4);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE if not exists historyCache(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "IdKey TEXT NOT NULL, " + "content TEXT NOT NULL," + "date LONG NOT NULL" + " );");
            db.execSQL("CREATE TABLE if not exists closeAdCache(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "item_id TEXT NOT NULL, " + "type TEXT NOT NULL," + "date LONG NOT NULL" + " );");
            db.execSQL("CREATE TABLE if not exists RemindRequestCode ( id INTEGER PRIMARY KEY AUTOINCREMENT, DataID INTEGER NOT NULL, IdFrom INTEGER NOT NULL );");
            db.execSQL("CREATE TABLE if not exists closeWeatherAlarmCache(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "alarm_city_key TEXT NOT NULL, " + "alarm_time LONG NOT NULL," + "date LONG NOT NULL" + " );");
            // Runs on a fresh database and, through onUpgrade, on every upgrade, so the alarm
            // setting is switched on again each time.
            CalendarSettings.getInstance(appContext).setAlarmEnabled(true);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only repeats the CREATE IF NOT EXISTS statements: tables missing from an older file
            // are added, while existing tables and their rows are kept unchanged.
            onCreate(db);
        }

        /**
         * Left empty so a file with a higher version opens without the exception the base class
         * throws by default. The schema is not touched.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    public void saveHistory(String idKey, String str, long date) {
        try {
            ContentValues values = new ContentValues();
            values.put(HistoryCacheColumns.columns[1], idKey);
            values.put(HistoryCacheColumns.columns[2], str);
            values.put(HistoryCacheColumns.columns[3], date);
            // Matching uses LIKE, so '%' or '_' in idKey act as wildcards. When zero rows change,
            // the values go in as a new row. Any exception is caught and ignored, so the caller
            // gets no result either way.
            if (database.update("historyCache", values, HistoryCacheColumns.columns[1] + " LIKE ? ",
                    new String[]{idKey}) <= 0) {
                database.insert("historyCache", null, values);
            }
        } catch (Exception localException) {
        }
    }

    /**
     * The returned cursor holds all four columns.
     */
    public synchronized Cursor queryHistory(String idKey) {
        return database.query("historyCache", HistoryCacheColumns.columns, HistoryCacheColumns.columns[1] + " LIKE ? ",
                new String[]{idKey}, null, null, null);
    }

    public void deleteHistory(String idKey) {
        database.delete("historyCache", HistoryCacheColumns.columns[1] + " LIKE ? ", new String[]{idKey});
    }

    public synchronized void saveCloseAd(String itemId, String type, long date) {
        ContentValues values = new ContentValues();
        values.put(AdCacheColumns.columns[1], itemId);
        values.put(AdCacheColumns.columns[2], type);
        values.put(AdCacheColumns.columns[3], date);
        // The upsert is keyed only by item_id. Saving the same item with another type overwrites
        // the stored type instead of adding a row.
        if (database.update("closeAdCache", values, AdCacheColumns.columns[1] + " LIKE ? ", new String[]{itemId}) <= 0) {
            database.insert("closeAdCache", null, values);
        }
    }

    public synchronized Cursor queryCloseAd(String itemId, String type) {
        return database.query("closeAdCache", AdCacheColumns.columns,
                AdCacheColumns.columns[1] + " LIKE ? and " + AdCacheColumns.columns[2] + " LIKE ? ", new String[]{itemId, type},
                null, null, null);
    }

    public void deleteCloseAd(String itemId, String type) {
        database.delete("closeAdCache", AdCacheColumns.columns[1] + " LIKE ? and " + AdCacheColumns.columns[2] + " LIKE ? ", new String[]{itemId, type});
    }

    public void deleteCloseAdBefore(long date, String type) {
        // Removes rows of the given type whose date is below the cutoff. With a cutoff of 1000, a
        // row dated 999 is deleted and one dated 1000 is kept.
        database.delete("closeAdCache", AdCacheColumns.columns[3] + " < ? and " + AdCacheColumns.columns[2] + " LIKE ? ", new String[]{date + "", type});
    }

    /**
     * Maps a (data, from) pair to a stable integer code. The first call for (42, 1) finds nothing
     * (-1), inserts the pair and re-reads its AUTOINCREMENT id. Later calls return that same id.
     * If the insert fails, the second lookup still gives -1.
     */
    public int getOrCreateRemindId(long requestCodeData, int requestCodeFrom) {

        int requestCode = queryRemindId(requestCodeData, requestCodeFrom);
        if (requestCode == -1) {
            ContentValues values = new ContentValues();
            values.put("DataID", requestCodeData);
            values.put("IdFrom", requestCodeFrom);
            database.insert("RemindRequestCode", null, values);
            requestCode = queryRemindId(requestCodeData, requestCodeFrom);
        }
        return requestCode;
    }

    private int queryRemindId(long id, int idFrom) {
        // Both values are numeric, so they are concatenated straight into the WHERE clause.
        Cursor cursor = database.query("RemindRequestCode", new String[]{"id"}, "DataID = " + id + " and IdFrom = "
                + idFrom, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            int index = -1;
            if (cursor.moveToFirst()) {
                index = cursor.getInt(0);
            }
            cursor.close();
            return index;
        }
        if (cursor != null) {
            cursor.close();
        }
        return -1;
    }

    public void clearRemindRequests() {
        // AUTOINCREMENT keeps its counter after this delete, so codes created afterwards do not
        // repeat earlier ones.
        database.delete("RemindRequestCode", null, null);
    }

    public void saveWeatherAlarm(String city_key, long alarm_time, long date) {
        // An empty key or a non-positive time is ignored, matching the guard in hasWeatherAlarm.
        if (TextUtils.isEmpty(city_key) || alarm_time <= 0)
            return;
        try {
            ContentValues values = new ContentValues();
            values.put("alarm_city_key", city_key);
            values.put("alarm_time", alarm_time);
            values.put("date", date);
            // Exact match on the city key keeps one row per city, and a newer alarm time replaces
            // the older one.
            if (database.update("closeWeatherAlarmCache", values, "alarm_city_key = ? ",
                    new String[]{city_key}) <= 0) {
                database.insert("closeWeatherAlarmCache", null, values);
            }
        } catch (Exception localException) {
        }
    }

    /**
     * Gives true only for the exact city and alarm time. A city stored with a different time gives
     * false.
     */
    public boolean hasWeatherAlarm(String city_key, long alarm_time) {
        if (TextUtils.isEmpty(city_key) || alarm_time <= 0)
            return false;
        Cursor cursor = database.query("closeWeatherAlarmCache", new String[]{"id"},
                "alarm_city_key = ? and alarm_time = ? ", new String[]{city_key, "" + alarm_time}, null, null, null);
        boolean hasData = false;
        if (cursor != null && cursor.getCount() > 0) {
            hasData = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return hasData;
    }

    private static class HistoryCacheColumns {

        /**
         * Order matches the historyCache table. Indices 1–3 are the key, content and date columns
         * used by the history methods.
         */
        public final static String[] columns = new String[]{"id", "IdKey", "content", "date"};
    }

    private static class AdCacheColumns {

        public final static String[] columns = new String[]{"id", "item_id", "type", "date"};
    }
}
