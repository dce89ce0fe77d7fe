/*
 * Front for the local SQLite store. create builds a DatabaseHelper plus one ConfigDao and one
 * RuntimeDao sharing it, and the public methods forward to those DAOs. Table creation and dropping
 * are static so DatabaseHelper can call them from its lifecycle callbacks. No database file is
 * opened until the first DAO call reaches the helper.
 */
package com.getui.gis.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.getui.gis.sdk.info2.ConfigRecord;

/**
 * GinsightDatabase,<br>
 * A wrapper around the {@link SQLiteOpenHelper} of the ginsight database and its DAOs.
 */
public class GinsightDatabase {
    private SQLiteOpenHelper helper;
    private RuntimeDao runtimeDao;
    private ConfigDao configDao;

    /**
     * Private so instances come only from create, which runs init before any DAO field is used.
     */
    private GinsightDatabase() {}

    public static GinsightDatabase create(Context context) {
        GinsightDatabase r = new GinsightDatabase();
        r.init(context);
        return r;
    }

    public static void dropTables(SQLiteDatabase db, boolean ifExists) {
        // Drops both tables; DatabaseHelper recreates them right after on upgrade or downgrade.
        ConfigDao.dropTable(db, ifExists);
        RuntimeDao.dropTable(db, ifExists);
    }

    private void init(Context context) {
        helper = new DatabaseHelper(this, context, null);

        configDao = new ConfigDao(helper);
        runtimeDao = new RuntimeDao(helper);
    }

    /** Called when creating the db. */
    static void createTables(SQLiteDatabase db, boolean ifNotExists) {
        ConfigDao.createTable(db, ifNotExists);
        RuntimeDao.createTable(db, ifNotExists);
    }

    public void close() {
        if (helper != null) {
            // A later DAO call reopens the database through the same helper.
            helper.close();
        }
    }

    //ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーRuntimeDao-Start-ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー
    public boolean saveLong(long time) {
        return runtimeDao.saveLong(time);
    }

    public boolean saveSecondLong(long time) {
        return runtimeDao.saveSecondLong(time);
    }

    public boolean saveString(String remark) {
        return runtimeDao.saveString(remark);
    }

    public long readFirstLong() {
        // Returns 0 when nothing was saved in the first slot.
        return runtimeDao.readFirstLong();
    }

    public long readSecondLong() {
        return runtimeDao.readSecondLong();
    }

    public String readRuntimeString() {
        return runtimeDao.readString();
    }

    // ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーRuntimeDao-End-ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー

    // ーーーーーーーーーーーーーーーーーーーーーーーConfigDao-Start-ーーーーーーーーーーーーーーーー
    public boolean saveExtensionInfo(ConfigRecord info) {
        return configDao.saveExtensionInfo(info);
    }

    public boolean saveConfigValue(String value) {
        return configDao.saveValue(value);
    }

    public ConfigRecord readExtensionInfo() {
        return configDao.readExtensionInfo();
    }

    public void clearConfig() {
        configDao.clearConfig();
    }

    public String readValue() {
        return configDao.readValue();
    }

    // ーーーーーーーーーーーーーーーーーーーーーーーConfigDao-End-ーーーーーーーーーーーーーーーーーーーー
}
