package com.igexin.push.extension.distribution.basic.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.igexin.push.extension.distribution.basic.download.task.DownloadInfo;

/**
 * Keeps each download's state by url, so that a begun download can continue.
 */
public class DownloadDao extends SQLiteOpenHelper {
    private static DownloadDao instance;

    private DownloadDao(Context context) {
        super(context, "ext_download.db", null, 1);
    }

    public static synchronized DownloadDao getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS download (url TEXT PRIMARY KEY, file_path TEXT,"
                + " file_size INTEGER, state INTEGER, etag TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void update(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("url", info.getUrl());
        values.put("file_path", info.getFilePath());
        values.put("file_size", info.getFileSize());
        values.put("state", info.getState());
        values.put("etag", info.getEtag());
        getWritableDatabase().replace("download", null, values);
    }
}
