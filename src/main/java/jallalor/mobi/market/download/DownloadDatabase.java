package jallalor.mobi.market.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Apps downloaded through the market download service, and when each got installed; the offline
 * statistics upload the installs made since their last upload.
 * Columns of "downloads": 0 _id, 1 url, 2 pkg, 3 app_id, 4 type, 5 title, 6 icon, 7 down_time,
 * 8 install_time, 9 flag.
 */
public class DownloadDatabase extends SQLiteOpenHelper {
    private static DownloadDatabase instance;

    private DownloadDatabase(Context context) {
        super(context, "market_download.db", null, 1);
    }

    public static synchronized DownloadDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,"
                + " pkg TEXT, app_id INTEGER, type TEXT, title TEXT, icon TEXT, down_time INTEGER,"
                + " install_time INTEGER DEFAULT 0, flag INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS upload (_id INTEGER PRIMARY KEY, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** A remote app downloaded for the recommendation with id appId. */
    public synchronized long addRecord(String netUrl, String pkg, long appId, String type, long time, int flag) {
        ContentValues values = new ContentValues();
        values.put("url", netUrl);
        values.put("pkg", pkg);
        values.put("app_id", appId);
        values.put("type", type);
        values.put("down_time", time);
        values.put("flag", flag);
        return getWritableDatabase().insert("downloads", null, values);
    }

    /** An app downloaded from a detail page, with its title and icon. */
    public synchronized long saveDownload(String netUrl, String pkg, String title, String iconUrl, long time, long flag) {
        ContentValues values = new ContentValues();
        values.put("url", netUrl);
        values.put("pkg", pkg);
        values.put("title", title);
        values.put("icon", iconUrl);
        values.put("down_time", time);
        values.put("flag", flag);
        return getWritableDatabase().insert("downloads", null, values);
    }

    /**
     * A package was added or changed: the first install of a package downloaded here gets its
     * install time.
     *
     * @return 1 when this was that first install (the caller opens the app), else 0
     */
    public synchronized int recordPackageEvent(String pkg, long time) {
        ContentValues values = new ContentValues();
        values.put("install_time", time);
        return getWritableDatabase().update("downloads", values, "pkg=? AND install_time=0", new String[] { pkg }) > 0 ? 1 : 0;
    }

    public synchronized void setUploadTime(long time) {
        ContentValues values = new ContentValues();
        values.put("_id", 1);
        values.put("time", time);
        getWritableDatabase().replace("upload", null, values);
    }

    /** The installs made since the last upload. */
    public synchronized Cursor queryInstalls() {
        long uploadTime = 0;
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("SELECT time FROM upload WHERE _id=1", null);
        if (c.moveToFirst()) {
            uploadTime = c.getLong(0);
        }
        c.close();
        return db.rawQuery("SELECT * FROM downloads WHERE install_time>?", new String[] { String.valueOf(uploadTime) });
    }
}
