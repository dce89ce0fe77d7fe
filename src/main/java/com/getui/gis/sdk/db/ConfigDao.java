/*
 * Stores config values in a two-column id/value table with one row per fixed id. Id 0 holds a
 * ConfigRecord's string form encrypted by Rc4Cipher under FileStorage.storageKey, and id 1 holds a
 * plain string. Writes go through BaseDao.insert, which replaces any row with the same id, so each
 * slot keeps only its latest value. Reads log any error and return null when the row is missing.
 */
package com.getui.gis.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.getui.gis.sdk.core.FileStorage;
import com.getui.gis.sdk.info2.ConfigRecord;
import com.getui.gis.sdk.util.LogUtils;
import com.getui.gis.sdk.util.Rc4Cipher;

import org.json.JSONObject;

/** 
 * DAO for the config table, used through {@link com.getui.gis.sdk.db.GinsightDatabase}.
*/
public class ConfigDao extends BaseDao {
    public ConfigDao(SQLiteOpenHelper helper) {
        super(helper);
    }

    /** 
     * Creates the underlying database table. 
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "config" (...),
        // so repeated calls do not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"config\" (" +
                "\"id\" INTEGER PRIMARY KEY," + // 0: id
                "\"value\" TEXT NOT NULL " + // 1: value
                ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + "config" + "\"";
        db.execSQL(sql);
    }

    @Override
    protected String getTableName() {
        return "config";
    }

    public boolean putString(int key, String value) {
        ContentValues values = new ContentValues();
        values.put("id", key);
        values.put("value", value);
        // Any row id from replace gives true; only the failure code -1 gives false.
        return this.insert(null, values) == -1 ? false : true;
    }

    private String readString(int id) {
        Cursor cursor = null;
        String value = null;
        try {
            cursor = this.query2(new String[] { "value" }, "id=?", new String[] { String.valueOf(id) });
            // moveToFirst is false when no row matches, leaving value null. Because id is the
            // primary key, at most one row can match.
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
        } catch (Throwable e) {
            LogUtils.logError(e);
        } finally {
            // Closing is guarded separately so a close failure is logged and the value already
            // read is still returned.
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

    private void deleteById(int id) {
        this.delete2("id= ?", new String[] { String.valueOf(id) });
    }

    public boolean putBytes(int key, byte[] value) {
        ContentValues values = new ContentValues();
        values.put("id", key);
        // SQLite keeps a blob as a blob even in a column declared TEXT, so getBlob returns the
        // same bytes later.
        values.put("value", value);
        return this.insert(null, values) == -1 ? false : true;
    }

    private byte[] readBlob(int id) {
        Cursor cursor = null;
        byte[] values = null;
        try {
            cursor = this.query2(new String[] { "value" }, "id=?", new String[] { String.valueOf(id) });
            if (cursor != null && cursor.moveToFirst()) {
                values = cursor.getBlob(0);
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
        return values;
    }

    /** config 第一条数据 */
    public boolean saveExtensionInfo(ConfigRecord info) {
        // If encryption throws, including the NullPointerException from a null info, data stays
        // null. putBytes then writes null, the NOT NULL constraint makes replace return -1, and
        // the method returns false.
        byte[] data = null;
        try {
            data = Rc4Cipher.crypt((info.toString()).getBytes(), FileStorage.storageKey);
        } catch (Exception e) {
            LogUtils.logMessageTag("ConfigDao", "setExtensionInfo to db error : " + e.toString());
            LogUtils.writeLogFile("ConfigDao", "setExtensionInfo to db error : " + e.toString());
        }
        return this.putBytes(0, data);
    }

    public boolean saveValue(String value) {
        return this.putString(1, value);
    }

    public ConfigRecord readExtensionInfo() {
        byte[] data = this.readBlob(0);
        if (data != null) {
            try {
                // Uses the same key as saving. The result must parse as JSON for
                // ConfigRecord.fromJson; any failure is logged and null returned.
                String origin = new String(Rc4Cipher.crypt(data, FileStorage.storageKey));
                return ConfigRecord.fromJson(new JSONObject(origin));
            } catch (Exception e) {
                LogUtils.logWarningTag("ConfigDao", "read ExtensionInfo from db : " + e.toString());
                LogUtils.writeLogFile("ConfigDao", "read ExtensionInfo from db : " + e.toString());
            }
        }
        return null;
    }

    public void clearConfig() {
        // Removes only the encrypted record at id 0; the string at id 1 stays.
        this.deleteById(0);
    }

    public String readValue() {
        return this.readString(1);
    }
}
