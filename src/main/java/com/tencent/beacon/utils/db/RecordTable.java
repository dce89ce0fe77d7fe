package com.tencent.beacon.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of t_event: a serialized record of some type (1-4 user events, 6 and 7 network use, 8 run
 * info) with its sub type and time.
 */
public class RecordTable {
    private long id = -1;
    private final int type;
    private final int subType;
    private final long time;
    private final byte[] data;

    public RecordTable(int type, int subType, long time, byte[] data) {
        this.type = type;
        this.subType = subType;
        this.time = time;
        this.data = data;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public byte[] getData() { return data; }

    private static String typeClause(int[] types, List<String> args) {
        StringBuilder sb = new StringBuilder("_type IN (");
        for (int i = 0; i < types.length; i++) {
            sb.append(i == 0 ? "?" : ",?");
            args.add(String.valueOf(types[i]));
        }
        return sb.append(')').toString();
    }

    private ContentValues values() {
        ContentValues cv = new ContentValues();
        if (id >= 0) {
            cv.put("_id", id);
        }
        cv.put("_type", type);
        cv.put("_sub_type", subType);
        cv.put("_time", time);
        cv.put("_datas", data);
        return cv;
    }

    /** New rows; each record gets its row id. False when one of them could not be written. */
    public static boolean insert(Context context, List<RecordTable> records) {
        synchronized (DbHelper.LOCK) {
            SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
            for (RecordTable r : records) {
                r.id = -1;
                long id = db.insert("t_event", null, r.values());
                if (id < 0) {
                    return false;
                }
                r.id = id;
            }
            return true;
        }
    }

    /** Writes the records, replacing the rows of the ids they already have. */
    public static boolean save(Context context, List<RecordTable> records) {
        synchronized (DbHelper.LOCK) {
            SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
            for (RecordTable r : records) {
                long id = db.replace("t_event", null, r.values());
                if (id < 0) {
                    return false;
                }
                r.id = id;
            }
            return true;
        }
    }

    /**
     * Records of the types, optionally of one sub type (-1 any), newest first, at most limit
     * (0 or less: all), from the time since on (0: all). status is not stored and is not used.
     */
    public static List<RecordTable> query(Context context, int[] types, int subType, int status, int limit, long since) {
        List<String> args = new ArrayList<String>();
        String where = typeClause(types, args);
        if (subType >= 0) {
            where += " AND _sub_type=?";
            args.add(String.valueOf(subType));
        }
        if (since > 0) {
            where += " AND _time>=?";
            args.add(String.valueOf(since));
        }
        List<RecordTable> list = new ArrayList<RecordTable>();
        synchronized (DbHelper.LOCK) {
            Cursor c = DbHelper.getInstance(context).getReadableDatabase().query("t_event", null, where,
                    args.toArray(new String[0]), null, null, "_time DESC, _id DESC", limit > 0 ? String.valueOf(limit) : null);
            try {
                while (c.moveToNext()) {
                    RecordTable r = new RecordTable(c.getInt(c.getColumnIndex("_type")), c.getInt(c.getColumnIndex("_sub_type")),
                            c.getLong(c.getColumnIndex("_time")), c.getBlob(c.getColumnIndex("_datas")));
                    r.id = c.getLong(c.getColumnIndex("_id"));
                    list.add(r);
                }
            } finally {
                c.close();
            }
        }
        return list;
    }

    public static List<RecordTable> queryRecent(Context context, int[] types, int size) {
        return query(context, types, -1, -1, size, 0L);
    }

    public static List<RecordTable> queryByTypes(Context context, int[] types) {
        return query(context, types, -1, -1, -1, 0L);
    }

    public static int deleteByIds(Context context, Long[] ids) {
        if (ids == null || ids.length == 0) {
            return 0;
        }
        StringBuilder where = new StringBuilder("_id IN (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        synchronized (DbHelper.LOCK) {
            return DbHelper.getInstance(context).getWritableDatabase().delete("t_event", where.append(')').toString(), args);
        }
    }

    public static int deleteByTypes(Context context, int[] types) {
        List<String> args = new ArrayList<String>();
        String where = typeClause(types, args);
        synchronized (DbHelper.LOCK) {
            return DbHelper.getInstance(context).getWritableDatabase().delete("t_event", where, args.toArray(new String[0]));
        }
    }

    public static int count(Context context, int[] types) {
        List<String> args = new ArrayList<String>();
        String where = typeClause(types, args);
        synchronized (DbHelper.LOCK) {
            Cursor c = DbHelper.getInstance(context).getReadableDatabase().rawQuery(
                    "SELECT COUNT(*) FROM t_event WHERE " + where, args.toArray(new String[0]));
            try {
                return c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                c.close();
            }
        }
    }
}
