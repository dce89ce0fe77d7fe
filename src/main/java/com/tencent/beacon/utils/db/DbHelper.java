package com.tencent.beacon.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The beacon database: queued records (t_event), key-value config (t_conf) and the server
 * strategy (t_strategy). Writers hold LOCK.
 */
public class DbHelper extends SQLiteOpenHelper {
    public static final Object LOCK = new Object();
    private static DbHelper instance;

    private DbHelper(Context context) {
        super(context, "beacon_db", null, 1);
    }

    public static synchronized DbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS t_event (_id INTEGER PRIMARY KEY AUTOINCREMENT, _type INTEGER,"
                + " _sub_type INTEGER, _time INTEGER, _datas BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_conf (_id INTEGER PRIMARY KEY AUTOINCREMENT, _key TEXT,"
                + " _value TEXT, _vdate INTEGER, _time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_strategy (_id INTEGER PRIMARY KEY AUTOINCREMENT, _key INTEGER,"
                + " _datas BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
