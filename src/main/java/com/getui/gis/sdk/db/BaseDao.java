/*
 * Shared table access for DAOs. Subclasses name their table through getTableName, and each call
 * opens the database through the one SQLiteOpenHelper passed in.
 */
package com.getui.gis.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseDao {
    protected abstract String getTableName();

    private SQLiteOpenHelper helper;

    public BaseDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public int delete2(String whereClause, String[] whereArgs) {
        return this.getReadableDb().delete(this.getTableName(), whereClause, whereArgs);
    }

    public long insert(String nullColumnHack, ContentValues values) {
        // Uses replace, so a row with an existing primary key is overwritten. A -1 result means
        // failure, which the subclasses' put methods turn into false.
        return this.getWritableDb().replace(this.getTableName(), nullColumnHack, values);
    }

    public Cursor query2(String[] columns, String selection, String[] selectionArgs) {
        return this.getReadableDb().query(this.getTableName(), columns, selection, selectionArgs, null, null, null);
    }

    public SQLiteDatabase getWritableDb() {
        return helper.getWritableDatabase();
    }

    public SQLiteDatabase getReadableDb() {
        return helper.getReadableDatabase();
    }
}
