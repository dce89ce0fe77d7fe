package cn.ralvitor.ecalendar.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

import java.util.ArrayList;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.CalendarRecord;
import cn.ralvitor.ecalendar.bean.CategoryBean;
import cn.ralvitor.ecalendar.bean.EventSyncBean;
import cn.ralvitor.ecalendar.bean.LabelBean;
import cn.ralvitor.ecalendar.refactoring.bean.FestivalItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.RecordBean;
import cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeInfo;
import cn.ralvitor.ecalendar.tools.pubnotice.data.RemindSetting;
import cn.ralvitor.ecalendar.tools.trace.TraceFilterRule;
import cn.ralvitor.ecalendar.tools.wongtaisin.WongTaiSinRecordItem;

/**
 * The app's own database. The main table holds every item the user keeps (notes, schedules,
 * festivals, birthdays, to-dos, alarms), one row each, its columns in the order the callers read
 * them by index:
 * 0 id, 1 sid, 2 flag (5 kept, 6 changed, 7 deleted), 3 isSyn, 4 tx (sync time), 5 lineType
 * (1 note, 2 festival, 3 system festival, 4 to-do, 5 alarm, 8 schedule), 6 title, 7 note, 8 catId,
 * 9 isRing, 10 ring, 11 isNormal (1 solar, 0 lunar), 12-16 start year, month, date, hour, minute,
 * 17-21 the same of the reminder, 22 advance, 23 cycle, 24 cycleWeek, 25 data, 26 otherData,
 * 27 time, 28 sub_catid, 29 format_versioncode, 30 update_time, 31 star.
 * A note (lineType 1) keeps its text (HTML) in 6 and its title in 7; the editor's record holds them
 * in content and title.
 * Other tables: notebook groups, messages, pushed notices, public notices, splash times, trace
 * spans and filter rules, weather cities, tool records, Wong Tai Sin records, uploaded images.
 */
public class CalendarDatabase {
    public static final String EVENTS = "ecalendartable";
    private static final String GROUPS = "category";
    private static final String MESSAGES = "message";
    private static final String NOTICES = "notice";
    private static final String PUBNOTICES = "pubnotice";
    private static final String SPLASH = "splash_time";
    private static final String SPANS = "trace_span";
    private static final String FILTERS = "trace_filter";
    private static final String WEATHER = "weather_city";
    private static final String TOOLS = "tool_record";
    private static final String QIAN = "wongtaisin";
    private static final String IMAGES = "upload_image";
    private static final int DELETED = 7;
    private static final int PAGE = 20;

    private static CalendarDatabase instance;
    private final Helper helper;
    private SQLiteDatabase db;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "ecalendar.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + EVENTS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, sid TEXT DEFAULT '', flag INTEGER DEFAULT 5, "
                    + "isSyn INTEGER DEFAULT 0, tx LONG DEFAULT 0, lineType INTEGER DEFAULT 1, title TEXT DEFAULT '', note TEXT DEFAULT '', "
                    + "catId INTEGER DEFAULT -1, isRing INTEGER DEFAULT 0, ring TEXT DEFAULT '', isNormal INTEGER DEFAULT 1, "
                    + "syear INTEGER, smonth INTEGER, sdate INTEGER, shour INTEGER, sminute INTEGER, "
                    + "nyear INTEGER, nmonth INTEGER, ndate INTEGER, nhour INTEGER, nminute INTEGER, advance LONG DEFAULT 0, "
                    + "cycle INTEGER DEFAULT 0, cycleWeek INTEGER DEFAULT 0, data TEXT DEFAULT '', otherData TEXT DEFAULT '', "
                    + "time LONG DEFAULT 0, sub_catid INTEGER DEFAULT 0, format_versioncode INTEGER DEFAULT 0, update_time LONG DEFAULT 0, "
                    + "star INTEGER DEFAULT 0, status INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE " + GROUPS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, sid TEXT DEFAULT '', flag INTEGER DEFAULT 5, "
                    + "isSyn INTEGER DEFAULT 0, labelName TEXT, image TEXT DEFAULT '', time LONG DEFAULT 0, sequence INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE " + MESSAGES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, sid TEXT, category INTEGER, time LONG, "
                    + "status INTEGER DEFAULT 0, data TEXT, msg_type INTEGER, action_type TEXT, subject_id TEXT DEFAULT '')");
            db.execSQL("CREATE TABLE " + NOTICES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, type INTEGER, c INTEGER, f INTEGER, "
                    + "payload TEXT, push_stime TEXT, push_etime TEXT, msg_id TEXT, status INTEGER DEFAULT 0, tag INTEGER, task_id TEXT)");
            // Subscribed public notices, read by index as CalendarEventHelper, RemindLoader and the
            // notice screens do: 0 id, 1 sid (the notice's server id), 2 title, 3 content, 4 note,
            // 5 state, 8 cal (1 solar, 0 lunar), 9 cycle_type (the remind type), 10 advance,
            // 11 start_time, 12 stop_time, 13 remind_week, 14 repeat_interval, 16-21 year to second of
            // the first remind time, 22 flag, 23 sub_time, 24 times, 25 excluded (JSON array of dates),
            // 26 punch_records, 28 remind_time (JSON array of time texts), 33 category (the notice
            // type), 34 data (JSON holding content_model).
            db.execSQL("CREATE TABLE " + PUBNOTICES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, sid TEXT UNIQUE, title TEXT DEFAULT '', "
                    + "content TEXT DEFAULT '', note TEXT DEFAULT '', state INTEGER DEFAULT 0, img TEXT DEFAULT '', act_text TEXT DEFAULT '', "
                    + "cal INTEGER DEFAULT 1, cycle_type INTEGER DEFAULT 0, advance LONG DEFAULT 0, start_time LONG DEFAULT 0, "
                    + "stop_time LONG DEFAULT 0, remind_week INTEGER DEFAULT 0, repeat_interval INTEGER DEFAULT 0, period INTEGER DEFAULT 0, "
                    + "year INTEGER DEFAULT 0, month INTEGER DEFAULT 0, date INTEGER DEFAULT 0, hour INTEGER DEFAULT 0, minute INTEGER DEFAULT 0, "
                    + "second INTEGER DEFAULT 0, flag INTEGER DEFAULT 0, sub_time LONG DEFAULT 0, times INTEGER DEFAULT 0, excluded TEXT DEFAULT '', "
                    + "punch_records TEXT DEFAULT '', post_id LONG DEFAULT 0, remind_time TEXT DEFAULT '', read INTEGER DEFAULT 0, "
                    + "synced INTEGER DEFAULT 0, settings TEXT DEFAULT '', task_etime LONG DEFAULT 0, category INTEGER DEFAULT 0, data TEXT DEFAULT '')");
            db.execSQL("CREATE TABLE " + SPLASH + " (id INTEGER PRIMARY KEY AUTOINCREMENT, ad_id INTEGER, time LONG)");
            db.execSQL("CREATE TABLE " + SPANS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, span TEXT)");
            db.execSQL("CREATE TABLE " + FILTERS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, host TEXT, path TEXT, uid TEXT, "
                    + "device_id TEXT, app_id TEXT, i_app_id TEXT, a_version_up INTEGER, a_version_low INTEGER, i_version_up INTEGER, "
                    + "i_version_low INTEGER, start_time LONG, end_time LONG)");
            db.execSQL("CREATE TABLE " + WEATHER + " (id INTEGER PRIMARY KEY AUTOINCREMENT, city_key TEXT, city_name TEXT, data TEXT, "
                    + "time LONG, sort INTEGER DEFAULT 0, location INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE " + TOOLS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER, icon TEXT, title TEXT, "
                    + "description TEXT, action_url TEXT, name TEXT, stat_key TEXT, return_type TEXT, inner_type TEXT, extra TEXT, "
                    + "params TEXT, sort_index INTEGER DEFAULT 0, state INTEGER DEFAULT 0, sequence INTEGER DEFAULT 0, time LONG)");
            db.execSQL("CREATE TABLE " + QIAN + " (id INTEGER PRIMARY KEY AUTOINCREMENT, qian_id INTEGER, qian_number TEXT, jixiong TEXT, "
                    + "time_text TEXT, time LONG)");
            db.execSQL("CREATE TABLE " + IMAGES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, neturl TEXT, flag INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private CalendarDatabase(Context context) {
        helper = new Helper(context);
        db = helper.getWritableDatabase();
    }

    public static synchronized CalendarDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CalendarDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        if (!db.isOpen()) db = helper.getWritableDatabase();
        return db;
    }

    public void close() {
        // The one shared connection stays open for the life of the app; readers only let go of it.
    }

    public void beginTransaction() { getDatabase().beginTransaction(); }
    public void setTransactionSuccessful() { getDatabase().setTransactionSuccessful(); }
    public void endTransaction() { getDatabase().endTransaction(); }

    private static String s(Object o) { return String.valueOf(o); }

    private Cursor events(String where, String[] args, String order) {
        return getDatabase().query(EVENTS, null, where, args, null, null, order);
    }

    private Cursor eventsPage(String where, String[] args, String order, int page) {
        return getDatabase().query(EVENTS, null, where, args, null, null, order, Math.max(page - 1, 0) * PAGE + "," + PAGE);
    }

    private int count(String table, String where, String[] args) {
        Cursor c = getDatabase().rawQuery("SELECT COUNT(*) FROM " + table + (where == null ? "" : " WHERE " + where), args);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    // ---- items: writing ----
    private static ContentValues values(CalendarEvent e) {
        ContentValues v = new ContentValues();
        v.put("sid", e.sid);
        v.put("flag", e.flag);
        v.put("isSyn", e.isSyn);
        v.put("tx", e.tx);
        v.put("lineType", e.lineType);
        boolean richNote = e.lineType == 1 && e instanceof CalendarRecord;
        v.put("title", richNote ? e.content : e.title);
        v.put("note", richNote ? e.title : e.note);
        v.put("catId", e.catId);
        v.put("isRing", e.isRing);
        v.put("ring", e.ring);
        v.put("isNormal", e.isNormal);
        v.put("syear", e.syear);
        v.put("smonth", e.smonth);
        v.put("sdate", e.sdate);
        v.put("shour", e.shour);
        v.put("sminute", e.sminute);
        v.put("nyear", e.nyear);
        v.put("nmonth", e.nmonth);
        v.put("ndate", e.ndate);
        v.put("nhour", e.nhour);
        v.put("nminute", e.nminute);
        v.put("advance", e.advance);
        v.put("cycle", e.cycle);
        v.put("cycleWeek", e.cycleWeek);
        v.put("data", e.data);
        v.put("otherData", e.otherData);
        v.put("time", e.remindTime);
        v.put("sub_catid", e.subCatId);
        v.put("format_versioncode", e.formatVersionCode);
        v.put("update_time", System.currentTimeMillis());
        v.put("star", e.star);
        v.put("status", e.status);
        return v;
    }

    /** Adds an item; its row id, -1 on failure. */
    public long insertEvent(CalendarEvent e) {
        return getDatabase().insert(EVENTS, null, values(e));
    }


    /** Saves an item: a new row when its id is not set, else the row is replaced. */
    public long saveEvent(CalendarEvent e) {
        if (e.id <= 0) return insertEvent(e);
        updateEvent(e);
        return e.id;
    }

    /** Writes an item over its row; the number of rows changed. */
    public int updateEvent(CalendarEvent e) {
        return getDatabase().update(EVENTS, values(e), "id=?", new String[]{s(e.id)});
    }


    private static ContentValues values(RecordBean r) {
        ContentValues v = new ContentValues();
        v.put("sid", r.sid);
        v.put("flag", r.flag);
        v.put("isSyn", r.isSyn);
        v.put("lineType", r.lineType);
        v.put("title", r.title);
        v.put("note", r.note);
        v.put("catId", r.catId);
        v.put("isRing", r.isRing);
        v.put("ring", r.ring);
        v.put("isNormal", r.isNormal);
        v.put("syear", r.syear);
        v.put("smonth", r.smonth);
        v.put("sdate", r.sdate);
        v.put("shour", r.shour);
        v.put("sminute", r.sminute);
        v.put("nyear", r.nyear);
        v.put("nmonth", r.nmonth);
        v.put("ndate", r.ndate);
        v.put("nhour", r.nhour);
        v.put("nminute", r.nminute);
        v.put("advance", r.advance);
        v.put("cycle", r.cycle);
        v.put("cycleWeek", r.cycleWeek);
        v.put("data", r.data);
        v.put("otherData", r.otherData);
        v.put("time", r.time);
        v.put("sub_catid", r.subCatId);
        v.put("format_versioncode", r.formatVersionCode);
        v.put("update_time", System.currentTimeMillis());
        return v;
    }

    public long insertRecord(RecordBean r) { return getDatabase().insert(EVENTS, null, values(r)); }

    public int updateRecord(RecordBean r) {
        return getDatabase().update(EVENTS, values(r), "id=?", new String[]{s(r.id)});
    }

    /** Removes a row for good. */
    public int deleteEvent(int id) { return getDatabase().delete(EVENTS, "id=?", new String[]{s(id)}); }
    public void deleteById(int id) { deleteEvent(id); }
    public void deleteEventBySid(String sid) { getDatabase().delete(EVENTS, "sid=?", new String[]{sid}); }

    /** Sets the sync state of a row: flag 7 marks it deleted until the next sync removes it. */
    public void updateEventFlagSyncById(int id, int flag, int isSyn) {
        ContentValues v = new ContentValues();
        v.put("flag", flag);
        v.put("isSyn", isSyn);
        v.put("update_time", System.currentTimeMillis());
        getDatabase().update(EVENTS, v, "id=?", new String[]{s(id)});
    }


    /** As updateEventFlagSyncById; a row never synced (no sid) is removed at once when marked deleted. */
    public void updateEventFlagSync(int id, int flag, int isSyn, boolean dropUnsynced) {
        if (dropUnsynced && flag == DELETED && "".equals(getSidById(id))) {
            deleteEvent(id);
            return;
        }
        updateEventFlagSyncById(id, flag, isSyn);
    }

    public void updateEventFlagSyncRing(int id, int flag, int isSyn, int isRing) {
        ContentValues v = new ContentValues();
        v.put("flag", flag);
        v.put("isSyn", isSyn);
        v.put("isRing", isRing);
        v.put("update_time", System.currentTimeMillis());
        getDatabase().update(EVENTS, v, "id=?", new String[]{s(id)});
    }

    public void updateEventCategory(int id, int catId) {
        ContentValues v = new ContentValues();
        v.put("catId", catId);
        v.put("flag", 6);
        v.put("isSyn", 0);
        getDatabase().update(EVENTS, v, "id=?", new String[]{s(id)});
    }

    public void updateEventStar(String id, int star) {
        ContentValues v = new ContentValues();
        v.put("star", star);
        getDatabase().update(EVENTS, v, "id=?", new String[]{id});
    }

    /** Writes new item data and marks the row changed. */
    public void markEventDone(long id, String data) {
        ContentValues v = new ContentValues();
        v.put("data", data);
        v.put("flag", 6);
        v.put("isSyn", 0);
        getDatabase().update(EVENTS, v, "id=?", new String[]{s(id)});
    }

    public void updateOtherData(int id, String otherData) {
        ContentValues v = new ContentValues();
        v.put("otherData", otherData);
        getDatabase().update(EVENTS, v, "id=?", new String[]{s(id)});
    }

    /** Clears the extra data of an alarm (its snooze state). */
    public void refreshOtherData(int id) { updateOtherData(id, ""); }

    public void updateOtherDataBySid(String sid, String otherData) {
        ContentValues v = new ContentValues();
        v.put("otherData", otherData);
        getDatabase().update(EVENTS, v, "sid=?", new String[]{sid});
    }

    public void updateEventData(String id, String data) {
        ContentValues v = new ContentValues();
        v.put("data", data);
        getDatabase().update(EVENTS, v, "id=?", new String[]{id});
    }

    public void updateNoteData(String id, String data, String note) {
        ContentValues v = new ContentValues();
        v.put("data", data);
        v.put("title", note);
        getDatabase().update(EVENTS, v, "id=?", new String[]{id});
    }

    /** Sets the reminder hour and minute of every festival reminder (lineType 2 and 3). */
    public void updateFestivalRemindTime(int hour, int minute, int advance) {
        ContentValues v = new ContentValues();
        v.put("nhour", hour);
        v.put("nminute", minute);
        v.put("advance", advance);
        getDatabase().update(EVENTS, v, "lineType IN (2,3) AND flag!=?", new String[]{s(DELETED)});
    }

    /** The columns of a row that a synced item's content carries besides its data, title, note and line_type. */
    public static final String[] SYNCED_COLUMNS = {"catId", "isRing", "ring", "isNormal", "syear", "smonth", "sdate", "shour",
            "sminute", "nyear", "nmonth", "ndate", "nhour", "nminute", "advance", "cycle", "cycleWeek", "time", "sub_catid", "star"};

    /**
     * Stores an item that came from the server (its content is the item as JSON), replacing the row with its server id,
     * or the row it was uploaded from (its uuid, once SyncDataQuery took this device's prefix off, is that row's id).
     */
    public void saveSyncedEvent(EventSyncBean e) {
        ContentValues v = new ContentValues();
        v.put("sid", e.id);
        v.put("flag", 5);
        v.put("isSyn", 1);
        v.put("tx", e.tx);
        v.put("data", e.content);
        v.put("format_versioncode", e.formatVersionCode);
        try {
            JSONObject jo = new JSONObject(e.content);
            v.put("title", jo.optString("title"));
            v.put("note", jo.optString("note"));
            v.put("lineType", jo.optInt("line_type", 1));
            for (String column : SYNCED_COLUMNS) {
                if (jo.has(column)) v.put(column, jo.getString(column));
            }
        } catch (Exception ignored) {
        }
        v.put("update_time", System.currentTimeMillis());
        if (getDatabase().update(EVENTS, v, "sid=?", new String[]{e.id}) == 0
                && (!e.uuid.matches("\\d+") || getDatabase().update(EVENTS, v, "id=? AND sid=''", new String[]{e.uuid}) == 0)) {
            getDatabase().insert(EVENTS, null, v);
        }
    }

    /** Removes what came from the account's sync: the rows that have a server id. */
    public void deleteSyncedData() { getDatabase().delete(EVENTS, "sid!=''", null); }

    public void deleteRecords() { getDatabase().delete(EVENTS, null, null); }
    public void deleteSubCatEvents() { getDatabase().delete(EVENTS, "sub_catid!=0 AND sid!=''", null); }

    /** System festivals (sub_catid 998 and 999, as the festival imports store them): marked before a refresh, dropped after it if not written again. */
    private static final String SYSTEM_FESTIVALS = "sub_catid IN (998,999)";
    public void markSystemEventsDeleted() {
        ContentValues v = new ContentValues();
        v.put("flag", DELETED);
        getDatabase().update(EVENTS, v, SYSTEM_FESTIVALS, null);
    }
    public void deleteDeletedSystemEvents() { getDatabase().delete(EVENTS, SYSTEM_FESTIVALS + " AND flag=?", new String[]{s(DELETED)}); }
    public void deleteSystemEvents() { getDatabase().delete(EVENTS, SYSTEM_FESTIVALS, null); }

    /** Removes rows deleted more than a month ago that were synced. */
    public void clearOldData() {
        getDatabase().delete(EVENTS, "flag=? AND isSyn=1 AND update_time<?",
                new String[]{s(DELETED), s(System.currentTimeMillis() - 30L * 86400000L)});
    }

    // ---- items: reading (every cursor holds whole rows) ----
    private static final String ACTIVE = "flag!=" + DELETED;

    public Cursor queryEventById(int id) { return events("id=?", new String[]{s(id)}, null); }
    public Cursor queryEventById(Integer id) { return queryEventById(id.intValue()); }
    public Cursor queryActiveEventById(int id) { return events("id=? AND " + ACTIVE, new String[]{s(id)}, null); }
    /** The tool-history row of a server tool id (the find page counts each use there). */
    public Cursor queryRecordById(int id) { return getDatabase().query(TOOLS, null, "item_id=?", new String[]{s(id)}, null, null, null); }
    /** Every subscribed public notice (the table CalendarEventHelper reads by index). */
    public Cursor queryAllEvents() { return getDatabase().query(PUBNOTICES, null, null, null, null, null, "id"); }
    public Cursor getAllEvents() { return events(null, null, "id"); }
    public Cursor queryEventsByOtherData(String otherData) { return events("otherData=? AND " + ACTIVE, new String[]{otherData}, null); }
    public Cursor queryOtherDataBySid(String sid) { return getDatabase().query(EVENTS, new String[]{"id", "otherData"}, "sid=?", new String[]{sid}, null, null, null); }

    /** Rows whose ids are in a comma-separated list: id and data. */
    public Cursor queryEventDataById(String ids) {
        StringBuilder in = new StringBuilder();
        ArrayList<String> args = new ArrayList<String>();
        for (String id : ids.split(",")) {
            if (id.trim().length() == 0) continue;
            in.append(in.length() > 0 ? ",?" : "?");
            args.add(id.trim());
        }
        return getDatabase().query(EVENTS, new String[]{"id", "data"}, "id IN (" + in + ")", args.toArray(new String[0]), null, null, null);
    }

    public String getSidById(int id) {
        Cursor c = getDatabase().query(EVENTS, new String[]{"sid"}, "id=?", new String[]{s(id)}, null, null, null);
        try {
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    /** How many items were made from a feed item: the rows whose otherData is its id. */
    public int getEventIdByOtherData(String otherData) { return count(EVENTS, "otherData=? AND " + ACTIVE, new String[]{otherData}); }

    public Cursor findEvent(String title, int y, int m, int d, int h, int min, String data) {
        return events("title=? AND syear=? AND smonth=? AND sdate=? AND shour=? AND sminute=? AND data=?",
                new String[]{title, s(y), s(m), s(d), s(h), s(min), data == null ? "" : data}, null);
    }

    /**
     * Items that may show in a month: repeating ones, solar ones of the month (yearly ones of any
     * year: the loader places them by day only), lunar ones of the two lunar months it spans.
     */
    public Cursor queryEventsInMonthRange(int y, int m, int ly1, int lm1, int ly2, int lm2) {
        return events(ACTIVE + " AND ((cycle!=0 AND NOT (cycle=1 AND isNormal=1)) OR (isNormal=1 AND (syear=? OR cycle=1) AND smonth=?) OR (isNormal=0 AND ((syear=? AND smonth=?) OR (syear=? AND smonth=?))))",
                new String[]{s(y), s(m), s(ly1), s(lm1), s(ly2), s(lm2)}, "shour,sminute");
    }

    /** As queryEventsInMonthRange, without alarms (lineType 5). */
    public Cursor queryEventsAdInMonth(int y, int m, int ly1, int lm1, int ly2, int lm2) {
        return events("lineType!=5 AND " + ACTIVE + " AND ((cycle!=0 AND NOT (cycle=1 AND isNormal=1)) OR (isNormal=1 AND (syear=? OR cycle=1) AND smonth=?) OR (isNormal=0 AND ((syear=? AND smonth=?) OR (syear=? AND smonth=?))))",
                new String[]{s(y), s(m), s(ly1), s(lm1), s(ly2), s(lm2)}, "shour,sminute");
    }

    /**
     * The items of a month view: the month's solar items and the lunar ones of its lunar months,
     * plus repeating ones; filter 1 keeps schedules and notes only, showBirthday false leaves
     * birthdays out, includeExtra false leaves alarms out.
     */
    public Cursor queryEvents(int y, int m, int ly1, int lm1, int ly2, int lm2, int filter, boolean showBirthday, boolean includeExtra) {
        String where = ACTIVE + " AND (cycle!=0 OR (isNormal=1 AND syear=? AND smonth=?) OR (isNormal=0 AND ((syear=? AND smonth=?) OR (syear=? AND smonth=?))))";
        if (filter == 1) where += " AND lineType IN (1,8)";
        if (!showBirthday) where += " AND sub_catid!=1003";
        if (!includeExtra) where += " AND lineType!=5";
        return events(where, new String[]{s(y), s(m), s(ly1), s(lm1), s(ly2), s(lm2)}, "shour,sminute");
    }

    /** Items that may fall on a day given both ways: that solar date, that lunar date, or repeating. */
    private static final String DAY = ACTIVE + " AND (cycle!=0 OR (isNormal=1 AND syear=? AND smonth=? AND sdate=?) OR (isNormal=0 AND syear=? AND smonth=? AND sdate=?))";

    /** Subscribed public notices that may remind on a day: repeating ones, or one-off ones on that solar or lunar date. */
    public Cursor queryDayEvents(int y, int m, int d, int ly, int lm, int ld) {
        return getDatabase().query(PUBNOTICES, null, "cycle_type!=0 OR (cal=1 AND year=? AND month=? AND date=?) OR (cal=0 AND year=? AND month=? AND date=?)",
                new String[]{s(y), s(m), s(d), s(ly), s(lm), s(ld)}, null, null, "hour,minute");
    }

    public Cursor queryEventsInMonth(int y, int m, int d, int ly, int lm, int ld) {
        return events(DAY, new String[]{s(y), s(m), s(d), s(ly), s(lm), s(ld)}, "shour,sminute");
    }

    /** queryEventsInMonth; ringOnly keeps only rows with a reminder. */
    public Cursor queryLunarEvents(int y, int m, int d, int ly, int lm, int ld, boolean ringOnly) {
        return events(DAY + (ringOnly ? " AND isRing!=0" : ""), new String[]{s(y), s(m), s(d), s(ly), s(lm), s(ld)}, "shour,sminute");
    }

    /** The items of a month grid (two lunar months) for the past list: queryEvents with birthdays and alarms kept. */
    public Cursor queryLunarEvents(int y, int m, int ly1, int lm1, int ly2, int lm2, int filter) {
        return queryEvents(y, m, ly1, lm1, ly2, lm2, filter, true, true);
    }

    /** The items of a day for the list under the calendar; byCategory leaves notes out. */
    public Cursor queryLunarEventsBasic(int y, int m, int d, int ly, int lm, int ld, boolean byCategory) {
        return events(DAY + (byCategory ? " AND lineType!=1" : ""), new String[]{s(y), s(m), s(d), s(ly), s(lm), s(ld)}, "shour,sminute");
    }

    /** As queryLunarEventsBasic, without alarms. */
    public Cursor queryLunarEventsAd(int y, int m, int d, int ly, int lm, int ld, boolean byCategory) {
        return events(DAY + " AND lineType!=5" + (byCategory ? " AND lineType!=1" : ""), new String[]{s(y), s(m), s(d), s(ly), s(lm), s(ld)}, "shour,sminute");
    }

    /** Items falling on a month and day every year: solar ones on it or lunar ones on the lunar date. */
    public Cursor queryMonthlyEvents(int m, int d, int lm, int ld) {
        return events(ACTIVE + " AND ((isNormal=1 AND smonth=? AND sdate=?) OR (isNormal=0 AND smonth=? AND sdate=?))",
                new String[]{s(m), s(d), s(lm), s(ld)}, null);
    }

    /** The stored row of a subscribed public notice, by the notice's server id. */
    public Cursor queryEventsByTime(long noticeId) { return getDatabase().query(PUBNOTICES, null, "sid=?", new String[]{s(noticeId)}, null, null, null); }

    /** Notes (lineType 1) of a month, newest first. */
    public Cursor queryEventsPage(int y, int m) {
        return events(ACTIVE + " AND lineType=1 AND syear=? AND smonth=?", new String[]{s(y), s(m)}, "sdate DESC,shour DESC,sminute DESC");
    }

    /** Notes of a group: -2 all, -1 the default group. */
    public Cursor queryEventsByCategory(int catId) {
        return catId == -2 ? events(ACTIVE + " AND " + NOTE_LINES, null, "time DESC")
                : events(ACTIVE + " AND " + NOTE_LINES + " AND catId=?", new String[]{s(catId)}, "time DESC");
    }

    public Cursor queryEventsByCategoryPage(int catId, int page) {
        return catId == -2 ? eventsPage(ACTIVE + " AND " + NOTE_LINES, null, "time DESC", page)
                : eventsPage(ACTIVE + " AND " + NOTE_LINES + " AND catId=?", new String[]{s(catId)}, "time DESC", page);
    }

    /** Items of one or two kinds not yet synced, a page at a time. */
    public Cursor queryEventsByLineType(int lineType, int lineType2, int page) {
        // No kind given (-1): every item not yet synced, as countUnsyncedEvents counts them.
        if (lineType == -1) return eventsPage("isSyn=0 AND lineType!=3", null, "id DESC", page);
        return eventsPage("isSyn=0 AND " + ACTIVE + " AND lineType IN (?,?)", new String[]{s(lineType), s(lineType2)}, "id DESC", page);
    }

    public Cursor queryEventsBySubCat(int subCatId) { return events(ACTIVE + " AND sub_catid=?", new String[]{s(subCatId)}, "time"); }
    public Cursor queryAlarmEvents() { return events(ACTIVE + " AND lineType=5", null, "shour,sminute"); }
    public Cursor queryFestivalTypeEvents() { return events(ACTIVE + " AND lineType IN (2,3)", null, null); }

    /** Columns of the festival lists (widgets, backups, contacts), in the order those read them. */
    private static final String[] FESTIVAL_COLUMNS = {"id", "sid", "title", "note", "catId", "isRing", "isNormal",
            "syear", "smonth", "sdate", "shour", "sminute", "nyear", "nmonth", "ndate", "nhour", "nminute", "cycle",
            "cycleWeek", "data", "otherData", "sub_catid", "format_versioncode", "time"};

    /** User festivals of a sub-category (1003 birthdays ...); another negative value gives all of them. */
    public Cursor queryFestivalsByType(int subCatId) {
        // The lists' tabs pass -4 birthdays, -5 anniversaries, -6 countdowns (sub_catid 1003 to 1005).
        if (subCatId <= -4 && subCatId >= -6) subCatId = 999 - subCatId;
        if (subCatId < 0) return getDatabase().query(EVENTS, FESTIVAL_COLUMNS, ACTIVE + " AND lineType=2", null, null, null, null);
        return getDatabase().query(EVENTS, FESTIVAL_COLUMNS, ACTIVE + " AND lineType=2 AND sub_catid=?", new String[]{s(subCatId)}, null, null, null);
    }

    /** Items that came with the app (no sync, no server id). */
    public Cursor queryPreloadedEvents() { return events(ACTIVE + " AND sid='' AND isSyn=0", null, null); }

    public Cursor queryEventsByTitleAndDate(FestivalItemBean b) {
        return events(ACTIVE + " AND title=? AND syear=? AND smonth=? AND sdate=?", new String[]{b.title, s(b.syear), s(b.smonth), s(b.sdate)}, null);
    }


    /** Search in titles and notes; position 1 titles only, 2 notes only. */
    public Cursor searchEvents(String keyword, int page, int position) {
        String like = "%" + keyword + "%";
        if (position == 1) return eventsPage(ACTIVE + " AND title LIKE ?", new String[]{like}, "time DESC", page);
        if (position == 2) return eventsPage(ACTIVE + " AND note LIKE ?", new String[]{like}, "time DESC", page);
        return eventsPage(ACTIVE + " AND (title LIKE ? OR note LIKE ?)", new String[]{like, like}, "time DESC", page);
    }

    /** Notes: lineType 1, or a record of lineType 8 kept as a note (sub_catid 8002, as the editor saves one). */
    private static final String NOTE_LINES = "(lineType=1 OR (lineType=8 AND sub_catid=8002))";
    /** Schedules: the other records of lineType 8. */
    private static final String TASK_LINES = "lineType=8 AND sub_catid!=8002";

    /** Entries of a group (-2 all, -1 default); activeOnly counts kept ones only; type "NOTE" counts notes, "TASK" schedules, empty both. */
    public int countEventsByType(int catId, boolean activeOnly, String type) {
        String lines = "NOTE".equals(type) ? NOTE_LINES : "TASK".equals(type) ? TASK_LINES : "lineType IN (1,8)";
        String where = lines + (activeOnly ? " AND " + ACTIVE : "") + (catId == -2 ? "" : " AND catId=" + catId);
        return count(EVENTS, where, null);
    }

    public int countNoteEvents() { return count(EVENTS, ACTIVE + " AND " + NOTE_LINES, null); }
    public int countTaskEvents() { return count(EVENTS, ACTIVE + " AND " + TASK_LINES, null); }
    public int countAnniversaryEvents() { return count(EVENTS, ACTIVE + " AND lineType=2", null); }
    public int countUnsyncedEvents() { return count(EVENTS, "isSyn=0 AND lineType!=3", null); }

    // ---- notebook groups ----
    private static ContentValues values(LabelBean l) {
        ContentValues v = new ContentValues();
        v.put("sid", l.syncId);
        v.put("flag", l.flag);
        v.put("isSyn", l.isSync);
        v.put("labelName", l.labelName);
        v.put("image", l.image);
        v.put("time", l.time);
        return v;
    }

    public long insertNoteBookGroup(LabelBean l) { return getDatabase().insert(GROUPS, null, values(l)); }
    public void updateNoteBookGroup(LabelBean l) { getDatabase().update(GROUPS, values(l), "id=?", new String[]{s(l.labelId)}); }

    public void replaceNoteBookGroup(LabelBean l) {
        ContentValues v = values(l);
        v.put("id", l.labelId);
        getDatabase().replace(GROUPS, null, v);
    }

    public void updateNoteBookGroupSequence(int id, int sequence) {
        ContentValues v = new ContentValues();
        v.put("sequence", sequence);
        getDatabase().update(GROUPS, v, "id=?", new String[]{s(id)});
    }

    /** Marks a group deleted and moves its notes to the default group. */
    public void deleteNoteBookGroup(int id) {
        ContentValues v = new ContentValues();
        v.put("flag", DELETED);
        v.put("isSyn", 0);
        getDatabase().update(GROUPS, v, "id=?", new String[]{s(id)});
        ContentValues e = new ContentValues();
        e.put("catId", -1);
        getDatabase().update(EVENTS, e, "catId=? AND flag=?", new String[]{s(id), s(DELETED)});
        e.put("flag", 6);
        e.put("isSyn", 0);
        getDatabase().update(EVENTS, e, "catId=?", new String[]{s(id)});
    }

    public Cursor queryNoteBookGroups() { return getDatabase().query(GROUPS, null, ACTIVE, null, null, null, "sequence,id"); }
    public Cursor getAllLabels() { return getDatabase().query(GROUPS, null, null, null, null, null, "sequence,id"); }
    public Cursor queryNoteBookGroupById(int id) { return getDatabase().query(GROUPS, null, "id=?", new String[]{s(id)}, null, null, null); }
    public Cursor queryNoteBookGroupsByLabel(String name) { return getDatabase().query(GROUPS, null, "labelName=? AND " + ACTIVE, new String[]{name}, null, null, null); }
    public Cursor getLabelByName(String name) { return getDatabase().query(GROUPS, null, "labelName=?", new String[]{name}, null, null, null); }
    public void deleteAllNoteBookGroups() { getDatabase().delete(GROUPS, null, null); }
    public void deleteUnsyncedNoteBookGroups() { getDatabase().delete(GROUPS, "isSyn=0", null); }

    public void markNoteBookGroupsUnsynced() {
        ContentValues v = new ContentValues();
        v.put("isSyn", 0);
        getDatabase().update(GROUPS, v, null, null);
    }

    /** Stores a group that came from the server, replacing the one with its sid. */
    public void saveNoteBookGroupFromServer(CategoryBean c) {
        ContentValues v = new ContentValues();
        v.put("sid", c.catId);
        v.put("flag", 5);
        v.put("isSyn", 1);
        v.put("labelName", c.catName);
        v.put("image", c.imageUrl);
        v.put("time", System.currentTimeMillis());
        if (getDatabase().update(GROUPS, v, "sid=?", new String[]{c.catId}) == 0) getDatabase().insert(GROUPS, null, v);
    }

    // ---- messages: 0 id, 1 sid, 2 category, 3 time, 4 status, 5 data, 6 msg_type, 7 action_type ----
    private static ContentValues message(String sid, int category, long time, int status, String data, int msgType, String actionType, String subjectId) {
        ContentValues v = new ContentValues();
        v.put("sid", sid);
        v.put("category", category);
        v.put("time", time);
        v.put("status", status);
        v.put("data", data);
        v.put("msg_type", msgType);
        v.put("action_type", actionType);
        v.put("subject_id", subjectId);
        return v;
    }

    public long insertMessageRecord(String sid, int category, long time, int status, String data, int msgType, String actionType, String subjectId) {
        return getDatabase().insert(MESSAGES, null, message(sid, category, time, status, data, msgType, actionType, subjectId));
    }

    /** Stores a message under its id: a new row, or the old one replaced. */
    public void saveMessageRecord(long id, int category, long time, int status, String data, int msgType, String actionType, String subjectId) {
        ContentValues v = message(String.valueOf(id), category, time, status, data, msgType, actionType, subjectId);
        if (getDatabase().update(MESSAGES, v, "sid=?", new String[]{s(id)}) == 0) getDatabase().insert(MESSAGES, null, v);
    }

    public void updateMessageRecord(long id, int category, long time, int status, String data, int msgType, String actionType, String subjectId) {
        getDatabase().update(MESSAGES, message(String.valueOf(id), category, time, status, data, msgType, actionType, subjectId), "sid=?", new String[]{s(id)});
    }

    public void saveSystemMessage(String sid, int category, String title, String msg, long time) {
        JSONObject data = new JSONObject();
        try {
            data.put("title", title);
            data.put("content", msg);
        } catch (Exception ignored) {
        }
        getDatabase().insert(MESSAGES, null, message(sid, category, time, 0, data.toString(), 0, "", ""));
    }

    public Cursor queryMessages() { return getDatabase().query(MESSAGES, null, null, null, null, null, "time DESC"); }

    /** A page of messages; offset is how many were removed from the pages already read. */
    public Cursor queryMessagePage(int page, int offset) {
        return getDatabase().query(MESSAGES, null, null, null, null, null, "time DESC", Math.max(0, (page - 1) * PAGE - offset) + "," + PAGE);
    }

    /** Messages of two types (1 comment and 6 reply, or 2 like and 8 follow), a page at a time; the category is the tag (1 生活圈). */
    private Cursor messagesOf(int type, int otherType, int page, int offset) {
        return getDatabase().query(MESSAGES, null, "msg_type=? OR msg_type=?", new String[]{s(type), s(otherType)}, null, null, "time DESC", Math.max(0, (page - 1) * PAGE - offset) + "," + PAGE);
    }
    public Cursor queryReplyMessages(int page, int offset) { return messagesOf(1, 6, page, offset); }
    public Cursor queryLikeMessages(int page, int offset) { return messagesOf(2, 8, page, offset); }
    public Cursor queryNewestMessage(int category, int offset) { return getDatabase().query(MESSAGES, null, "category=?", new String[]{s(category)}, null, null, "time DESC", offset + ",1"); }
    public Cursor queryOldestMessage(int category, int offset) { return getDatabase().query(MESSAGES, null, "category=?", new String[]{s(category)}, null, null, "time ASC", offset + ",1"); }
    public int countMessages() { return count(MESSAGES, null, null); }
    public void deleteMessage(long id) { getDatabase().delete(MESSAGES, "id=?", new String[]{s(id)}); }
    public void deleteAllMyMessages() { getDatabase().delete(MESSAGES, null, null); }

    public void markMessageRead(long id) {
        ContentValues v = new ContentValues();
        v.put("status", 1);
        getDatabase().update(MESSAGES, v, "id=?", new String[]{s(id)});
    }

    public void deleteLifeThreads() { getDatabase().delete(MESSAGES, "subject_id!=''", null); }

    // ---- pushed notices ----
    public void saveNotice(String uuid, int type, int c, int f, String payload, String stime, String etime, String msgId, int status, int tag, String taskId) {
        ContentValues v = new ContentValues();
        v.put("uuid", uuid);
        v.put("type", type);
        v.put("c", c);
        v.put("f", f);
        v.put("payload", payload);
        v.put("push_stime", stime);
        v.put("push_etime", etime);
        v.put("msg_id", msgId);
        v.put("status", status);
        v.put("tag", tag);
        v.put("task_id", taskId);
        getDatabase().insert(NOTICES, null, v);
    }

    /** Pushed notices not yet shown. */
    public Cursor queryUnreadMessages() { return getDatabase().query(NOTICES, null, "status=0", null, null, null, "id"); }

    public void markMessageNotice(String uuid) {
        ContentValues v = new ContentValues();
        v.put("status", 1);
        getDatabase().update(NOTICES, v, "uuid=?", new String[]{uuid});
    }

    public void deleteNotices() { getDatabase().delete(NOTICES, null, null); }

    // ---- public notices the user subscribed to: one row each, sid the notice's id; synced 1 when
    // the server has the subscription too, 0 when only this device has it ----
    /** The remind setting into its columns; the times as the texts the setting writes back. */
    private static void putRemind(ContentValues v, RemindSetting r) {
        v.put("cal", r.cal);
        v.put("cycle_type", r.type);
        v.put("advance", r.aheadTime);
        v.put("start_time", r.startTime);
        v.put("stop_time", r.stopTime);
        v.put("remind_week", r.remindWeek);
        v.put("repeat_interval", r.interval);
        boolean has = r.hours != null && r.hours.length > 0 && r.remindTimeStrings.size() > 0;
        v.put("year", has ? r.years[0] : 0);
        v.put("month", has ? r.months[0] : 0);
        v.put("date", has ? r.days[0] : 0);
        v.put("hour", has ? r.hours[0] : 0);
        v.put("minute", has ? r.minutes[0] : 0);
        v.put("second", has ? r.seconds[0] : 0);
        String times = "";
        try {
            times = new JSONObject(r.toJson().optString("time_setting")).getJSONObject("data").getJSONArray("remind_time").toString();
        } catch (Exception ignored) {
        }
        v.put("remind_time", times);
    }

    private static String contentModel(Object model) {
        JSONObject o = new JSONObject();
        try {
            o.put("content_model", model == null ? "" : model);
        } catch (Exception ignored) {
        }
        return o.toString();
    }

    /** Updates the notice's row, or adds it, keeping its local id. */
    private void saveNoticeRow(long noticeId, ContentValues v) {
        v.put("sid", s(noticeId));
        if (getDatabase().update(PUBNOTICES, v, "sid=?", new String[]{s(noticeId)}) == 0) getDatabase().insert(PUBNOTICES, null, v);
    }

    public void saveNoticeInfo(NoticeInfo n, int synced) {
        ContentValues v = new ContentValues();
        v.put("title", n.title);
        v.put("content", n.summary);
        v.put("note", n.introduction);
        v.put("state", n.state);
        v.put("img", n.img);
        v.put("act_text", n.actText);
        v.put("period", n.period);
        v.put("sub_time", n.subTime);
        v.put("task_etime", n.taskEtime);
        v.put("times", n.times);
        v.put("post_id", n.postId);
        v.put("punch_records", n.punchRecords == null ? "" : n.punchRecords.toString());
        v.put("category", n.type);
        v.put("data", contentModel(n.contentModel));
        v.put("synced", synced);
        putRemind(v, n.remind);
        saveNoticeRow(n.id, v);
    }

    public void saveNotice(cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeActivity a, int synced) {
        ContentValues v = new ContentValues();
        v.put("title", a.title);
        v.put("content", a.desc);
        v.put("state", a.state);
        v.put("img", a.img);
        v.put("act_text", a.actText);
        v.put("period", a.period);
        v.put("sub_time", a.subTime);
        v.put("times", a.times);
        v.put("punch_records", a.punchRecords == null ? "" : a.punchRecords.toString());
        v.put("category", a.type);
        Object model = a.contentModel;
        try {
            model = new JSONObject(a.contentModel);
        } catch (Exception ignored) {
        }
        v.put("data", contentModel(model));
        v.put("synced", synced);
        putRemind(v, a.remind);
        saveNoticeRow(a.id, v);
    }

    /** Stores the notices the server lists as the user's, running and finished, all as synced. */
    public void saveNoticeActivities(cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeActivityLists lists) {
        for (cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeActivity a : lists.activities) saveNotice(a, 1);
        for (cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeActivity a : lists.finishedActivities) saveNotice(a, 1);
    }

    /** A new remind setting ({"time_setting": its JSON text}) of a notice, into its columns. */
    public void updateNoticeSetting(long id, JSONObject settings) {
        ContentValues v = new ContentValues();
        v.put("settings", String.valueOf(settings));
        try {
            RemindSetting r = new RemindSetting();
            r.parseJson(new JSONObject(settings.optString("time_setting")));
            putRemind(v, r);
        } catch (Exception ignored) {
        }
        getDatabase().update(PUBNOTICES, v, "sid=?", new String[]{s(id)});
    }

    public void updatePunchRecords(long id, String actText, org.json.JSONArray records, int times) {
        ContentValues v = new ContentValues();
        v.put("act_text", actText);
        v.put("punch_records", records == null ? "" : records.toString());
        v.put("times", times);
        getDatabase().update(PUBNOTICES, v, "sid=?", new String[]{s(id)});
    }

    public Cursor queryPublicNoticeByType(int id) { return getDatabase().query(PUBNOTICES, null, "id=?", new String[]{s(id)}, null, null, null); }
    public Cursor queryPublicNoticeCount() { return getDatabase().query(PUBNOTICES, null, null, null, null, null, null); }
    public Cursor queryUnreadPublicNotices() { return getDatabase().query(PUBNOTICES, null, "read=0", null, null, null, null); }
    public void deleteMoreTool(long id) { getDatabase().delete(PUBNOTICES, "sid=?", new String[]{s(id)}); }
    public void deleteAllPublicNotices() { getDatabase().delete(PUBNOTICES, null, null); }

    // ---- splash ad display times ----
    public void insertSplashTime(int adId, long time) {
        ContentValues v = new ContentValues();
        v.put("ad_id", adId);
        v.put("time", time);
        getDatabase().insert(SPLASH, null, v);
    }

    public ArrayList<Long> querySplashTimes(int adId) {
        ArrayList<Long> list = new ArrayList<Long>();
        Cursor c = getDatabase().query(SPLASH, new String[]{"time"}, "ad_id=?", new String[]{s(adId)}, null, null, "time");
        while (c.moveToNext()) list.add(c.getLong(0));
        c.close();
        return list;
    }

    /** The last time a splash ad was shown, 0 when none was. */
    public long queryLatestSplashTime() {
        Cursor c = getDatabase().rawQuery("SELECT MAX(time) FROM " + SPLASH, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    public void deleteSplashTimes() { getDatabase().delete(SPLASH, null, null); }
    public void deleteSplashTimesById(int adId) { getDatabase().delete(SPLASH, "ad_id=?", new String[]{s(adId)}); }

    // ---- trace spans waiting for upload, and the server's trace rules ----
    public void insertSpan(String json) {
        ContentValues v = new ContentValues();
        v.put("span", json);
        getDatabase().insert(SPANS, null, v);
    }

    public Cursor querySpanList() { return getDatabase().query(SPANS, null, null, null, null, null, "id"); }
    public void deleteSpan(int id) { getDatabase().delete(SPANS, "id=?", new String[]{s(id)}); }

    public void insertTraceFilter(TraceFilterRule r) {
        ContentValues v = new ContentValues();
        v.put("id", r.id);
        v.put("host", r.host);
        v.put("path", r.path);
        v.put("uid", r.uid);
        v.put("device_id", r.deviceId);
        v.put("app_id", r.appId);
        v.put("i_app_id", r.iAppId);
        v.put("a_version_up", r.aVersionUp);
        v.put("a_version_low", r.aVersionLow);
        v.put("i_version_up", r.iVersionUp);
        v.put("i_version_low", r.iVersionLow);
        v.put("start_time", r.startTime);
        v.put("end_time", r.endTime);
        getDatabase().insert(FILTERS, null, v);
    }

    public Cursor queryTraceFilters() { return getDatabase().query(FILTERS, null, null, null, null, null, "_id"); }
    public void deleteTraceFilters() { getDatabase().delete(FILTERS, null, null); }

    // ---- weather cities: 0 id, 1 city_key, 2 city_name, 3 data, 4 time, 5 sort, 6 location ----
    /** Saves the located city (location 1), replacing the one located before. */
    public void saveLocationWeather(String cityKey, String cityName, String data, long time) {
        deleteLocationWeather();
        getDatabase().insert(WEATHER, null, weather(cityKey, cityName, data, time, 0, 1));
    }

    /** Saves a city the user added, at a place in the list. */
    public void saveWeatherCache(String cityKey, String cityName, String data, long time, int sort) {
        ContentValues v = weather(cityKey, cityName, data, time, sort, 0);
        if (getDatabase().update(WEATHER, v, "city_key=? AND location=0", new String[]{cityKey}) == 0) getDatabase().insert(WEATHER, null, v);
    }

    private static ContentValues weather(String cityKey, String cityName, String data, long time, int sort, int location) {
        ContentValues v = new ContentValues();
        v.put("city_key", cityKey);
        v.put("city_name", cityName);
        v.put("data", data);
        v.put("time", time);
        v.put("sort", sort);
        v.put("location", location);
        return v;
    }

    public Cursor queryAllWeather() { return getDatabase().query(WEATHER, null, null, null, null, null, "location DESC,sort"); }

    public Cursor queryWeatherByIdKeyAndLocation(String cityKey, String location) {
        return getDatabase().query(WEATHER, null, "city_key=? AND location=?", new String[]{cityKey, location}, null, null, null);
    }

    /** The saved weather of a city: its rows, newest first. */
    public Cursor queryWeather(String cityKey) {
        return getDatabase().query(WEATHER, null, "city_key=?", new String[]{cityKey}, null, null, "time DESC");
    }

    /** Stores a city's weather text in its rows, or in a new row when it has none yet. */
    public void saveWeather(String cityKey, String cityName, String data, long time) {
        ContentValues v = new ContentValues();
        v.put("city_name", cityName);
        v.put("data", data);
        v.put("time", time);
        if (getDatabase().update(WEATHER, v, "city_key=?", new String[]{cityKey}) == 0) {
            getDatabase().insert(WEATHER, null, weather(cityKey, cityName, data, time, 0, 0));
        }
    }

    public void deleteWeatherById(int id) { getDatabase().delete(WEATHER, "id=?", new String[]{s(id)}); }
    public void deleteWeatherByIdKey(String cityKey) { getDatabase().delete(WEATHER, "city_key=? AND location=0", new String[]{cityKey}); }
    public void deleteLocationWeather() { getDatabase().delete(WEATHER, "location=1", null); }

    public void updateWeatherSort(String cityKey, int sort) {
        ContentValues v = new ContentValues();
        v.put("sort", sort);
        getDatabase().update(WEATHER, v, "city_key=?", new String[]{cityKey});
    }

    // ---- tools the user opened: 0 id, 1 item_id, 2 icon, 3 title, 4 description, 5 action_url, 6 name,
    // 7 stat_key, 8 return_type, 9 inner_type, 10 extra, 11 params, 12 sort_index, 13 state,
    // 14 sequence (times opened), 15 time (last opened) ----
    private static ContentValues tool(AdDex24Bean a) {
        ContentValues v = new ContentValues();
        v.put("item_id", a.id);
        v.put("icon", a.iconUrl);
        v.put("title", a.title);
        v.put("description", a.desc);
        v.put("action_url", a.actionUrl);
        v.put("name", a.keyName);
        v.put("stat_key", a.key);
        v.put("return_type", a.returnType);
        v.put("inner_type", a.innerType);
        v.put("extra", a.extJson);
        v.put("params", a.adExtra);
        v.put("sort_index", a.order);
        v.put("state", a.flag);
        v.put("time", System.currentTimeMillis());
        return v;
    }

    public void saveAdItem(AdDex24Bean a) {
        ContentValues v = tool(a);
        v.put("sequence", 1);
        getDatabase().insert(TOOLS, null, v);
    }

    public void updateAdSequence(int recordId, AdDex24Bean a, int sequence) {
        ContentValues v = tool(a);
        v.put("sequence", sequence);
        getDatabase().update(TOOLS, v, "id=?", new String[]{s(recordId)});
    }

    public Cursor queryByReturnTypeAndInnerType(String returnType, String innerType) {
        return getDatabase().query(TOOLS, null, "return_type=? AND inner_type=?", new String[]{returnType, innerType}, null, null, null);
    }

    public Cursor queryToolsViewHistory() { return getDatabase().query(TOOLS, null, null, null, null, null, "time DESC"); }

    // ---- Wong Tai Sin draws ----
    public void addWongTaiSinRecord(WongTaiSinRecordItem item) {
        ContentValues v = new ContentValues();
        v.put("qian_id", item.qianId);
        v.put("qian_number", item.qianNumber);
        v.put("jixiong", item.jixiong);
        v.put("time_text", item.timeText);
        v.put("time", item.timestamp);
        getDatabase().insert(QIAN, null, v);
    }

    public ArrayList<WongTaiSinRecordItem> queryRecords(int page, int offset) {
        ArrayList<WongTaiSinRecordItem> list = new ArrayList<WongTaiSinRecordItem>();
        Cursor c = getDatabase().query(QIAN, null, null, null, null, null, "time DESC", Math.max(0, (page - 1) * PAGE - offset) + "," + PAGE);
        while (c.moveToNext()) {
            WongTaiSinRecordItem item = new WongTaiSinRecordItem();
            item.recordId = c.getInt(0);
            item.qianId = c.getInt(1);
            item.qianNumber = c.getString(2);
            item.jixiong = c.getString(3);
            item.timeText = c.getString(4);
            item.timestamp = c.getLong(5);
            list.add(item);
        }
        c.close();
        return list;
    }

    public void deleteRecord(int recordId) { getDatabase().delete(QIAN, "id=?", new String[]{s(recordId)}); }

    /**
     * The text of a Wong Tai Sin lot. The lot texts ship with the server's data, which this
     * build has none of, so the cursor is empty and callers show their no-data state.
     */
    public Cursor queryDaXianQian(String qianId) {
        return new MatrixCursor(new String[]{"_id", "lot", "id", "name", "number", "detail", "category"});
    }

    // ---- uploaded pictures of notes ----
    public Cursor queryUploadImages(String path) { return getDatabase().query(IMAGES, null, "path=?", new String[]{path}, null, null, null); }
}
