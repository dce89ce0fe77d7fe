package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.refactoring.bean.EventDataBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataNoteBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.MediaItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds what a sync sends: the user's records not yet synced (isSyn 0) as upload items, and the
 * notebook groups. An item is {"id": server id, "uuid": this device's random id and the local id, "act": ADD/UPDATE/DELETE,
 * "type": NOTE/EVENT/FESTIVAL/TODO/ALERT/REC, "catid", "content"}; the content is the row's data
 * with its title, note, line_type and CalendarDatabase.SYNCED_COLUMNS, as saveSyncedEvent reads it back.
 */
public class SyncDataManager {
    private static final int DELETED = 7;
    private static SyncDataManager instance;
    private final CalendarDatabase db;
    /** This device's random id, put before a row's id in its uuid (SyncDataQuery takes it off again). */
    private final String uuidPrefix;

    private SyncDataManager(Context context) {
        db = CalendarDatabase.getInstance(context);
        uuidPrefix = CalendarSettings.getInstance(context).getRandomId();
    }

    public static synchronized SyncDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new SyncDataManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Walks the unsynced rows (system festivals, lineType 3, are left out). A note with pictures,
     * recordings or attachments still on the device goes to itemsToUpload, to be sent once they
     * are uploaded; every other row goes to uploadArray. Returns the counts of local pictures,
     * recordings and attachments.
     */
    public int[] collectPendingItems(ArrayList<JSONObject> uploadArray, ArrayList<CalendarEvent> itemsToUpload) {
        int[] numbers = new int[3];
        Cursor c = db.getAllEvents();
        if (c == null) {
            return numbers;
        }
        try {
            while (c.moveToNext()) {
                if (c.getInt(c.getColumnIndex("isSyn")) != 0 || c.getInt(c.getColumnIndex("lineType")) == 3) {
                    continue;
                }
                EventDataBean pending = readPendingMedia(c, numbers);
                if (pending != null) {
                    itemsToUpload.add(pending);
                } else {
                    uploadArray.add(toItemJson(c));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return numbers;
    }

    /** The upload item of one row, or null when the row is gone. */
    public JSONObject buildItemJson(int id) {
        Cursor c = db.queryEventById(id);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? toItemJson(c) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            c.close();
        }
    }

    /** The notebook groups: {"catid": server id, "uuid": local id, "catname", "catimage", "act"}. */
    public JSONArray buildUploadArray() {
        JSONArray array = new JSONArray();
        Cursor c = db.getAllLabels();
        if (c == null) {
            return array;
        }
        try {
            while (c.moveToNext()) {
                JSONObject cat = new JSONObject();
                String sid = c.getString(c.getColumnIndex("sid"));
                cat.put("catid", sid == null ? "" : sid);
                cat.put("uuid", String.valueOf(c.getInt(c.getColumnIndex("id"))));
                cat.put("catname", c.getString(c.getColumnIndex("labelName")));
                cat.put("catimage", c.getString(c.getColumnIndex("image")));
                cat.put("act", act(c.getInt(c.getColumnIndex("flag")), sid));
                array.put(cat);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return array;
    }

    private EventDataBean readPendingMedia(Cursor c, int[] numbers) {
        if (c.getInt(c.getColumnIndex("lineType")) != 1 || c.getInt(c.getColumnIndex("flag")) == DELETED) {
            return null;
        }
        DataNoteBean note = new DataNoteBean();
        String data = c.getString(c.getColumnIndex("data"));
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        note.json2DataBean(data);
        int local = 0;
        for (MediaItem media : note.medias) {
            if (!TextUtils.isEmpty(media.path) && !media.path.startsWith("http") && media.type >= 1 && media.type <= 3) {
                numbers[media.type - 1]++;
                local++;
            }
        }
        if (local == 0) {
            return null;
        }
        EventDataBean bean = new EventDataBean();
        bean.id = c.getInt(c.getColumnIndex("id"));
        bean.sid = c.getString(c.getColumnIndex("sid"));
        bean.lineType = 1;
        bean.itemType = 1;
        bean.title = c.getString(c.getColumnIndex("note"));
        bean.content = c.getString(c.getColumnIndex("title"));
        bean.dataStr = data;
        bean.noteData = note;
        return bean;
    }

    private JSONObject toItemJson(Cursor c) throws Exception {
        String data = c.getString(c.getColumnIndex("data"));
        JSONObject content;
        try {
            content = TextUtils.isEmpty(data) ? new JSONObject() : new JSONObject(data);
        } catch (Exception e) {
            content = new JSONObject();
        }
        int lineType = c.getInt(c.getColumnIndex("lineType"));
        content.put("title", c.getString(c.getColumnIndex("title")));
        content.put("note", c.getString(c.getColumnIndex("note")));
        content.put("line_type", lineType);
        for (String column : CalendarDatabase.SYNCED_COLUMNS) {
            content.put(column, c.getString(c.getColumnIndex(column)));
        }
        String sid = c.getString(c.getColumnIndex("sid"));
        JSONObject item = new JSONObject();
        item.put("id", sid == null ? "" : sid);
        item.put("uuid", uuidPrefix + c.getInt(c.getColumnIndex("id")));
        item.put("act", act(c.getInt(c.getColumnIndex("flag")), sid));
        item.put("type", type(lineType, c.getInt(c.getColumnIndex("sub_catid"))));
        item.put("catid", String.valueOf(c.getInt(c.getColumnIndex("catId"))));
        item.put("content", content.toString());
        return item;
    }

    private static String act(int flag, String sid) {
        if (flag == DELETED) {
            return "DELETE";
        }
        return TextUtils.isEmpty(sid) ? "ADD" : "UPDATE";
    }

    /** The server's record type of a lineType, the way shared records are imported. */
    private static String type(int lineType, int subCatId) {
        switch (lineType) {
            case 1:
                return "NOTE";
            case 2:
            case 3:
                return "FESTIVAL";
            case 4:
                return "TODO";
            case 5:
                return "ALERT";
            default:
                return subCatId == 8001 ? "EVENT" : "REC";
        }
    }
}
