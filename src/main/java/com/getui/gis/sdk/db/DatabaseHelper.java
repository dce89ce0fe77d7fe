package com.getui.gis.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DatabaseHelper,<br>
 * The {@link SQLiteOpenHelper} of the ginsight database.<br>
 * Holds the db file name and version; the tables are created when the db is first opened,
 * e.g. through '{@link BaseDao#getWritableDb()}', and recreated on upgrade and downgrade.
 */
class DatabaseHelper extends SQLiteOpenHelper {
    private static final int version = 1;
    final GinsightDatabase owner;

    public DatabaseHelper(GinsightDatabase owner, Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, "ginsight.db", factory, version);
        this.owner = owner;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        GinsightDatabase.createTables(db, true);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        GinsightDatabase.dropTables(db, true);
        this.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        GinsightDatabase.dropTables(db, true);
        this.onCreate(db);
    }
}
