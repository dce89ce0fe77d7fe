// Part of the app server stand-in (see AppServer, AccountHandler): data sync of the user's records (notes, reminders,
// to-dos, festivals) and notebook groups, and the stats of what each user has stored.
package appserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class SyncHandler implements AppServer.Handler {

    private static final int PAGE = 20;
    private static final String[] TYPES = {"NOTE", "EVENT", "FESTIVAL", "TODO", "ALERT", "REC"};
    /** The server's change counter: every stored change gets the next tx. */
    private static final AtomicLong TX = new AtomicLong(System.currentTimeMillis());
    private static final AtomicLong IDS = new AtomicLong(5000);

    /** One stored record of a user. */
    private static final class Record {
        String id;
        String uuid;
        String type;
        String catid;
        String content;
        long tx;
        long made;
        boolean deleted;
    }

    /** Each user's records and notebook groups, by uid. */
    private static final Map<String, List<Record>> RECORDS = new ConcurrentHashMap<String, List<Record>>();
    private static final Map<String, JSONArray> GROUPS = new ConcurrentHashMap<String, JSONArray>();

    @Override
    public AppServer.Reply handle(AppServer.Request r) throws Exception {
        AppServer.User user = r.param("acctk").isEmpty() ? null : r.user();
        if (r.path.startsWith("/api/v2/auth/sync/")) {
            if (user == null || !r.path.endsWith("/" + user.uid)) {
                return AccountHandler.reply(1004, "relogin", null);
            }
            synchronized (SyncHandler.class) {
                return sync(user, r);
            }
        }
        if (r.path.equals("/api/auth/ugc_stats") || r.path.equals("/api/v2/auth/ugc_stats")) {
            if (user == null) {
                return AccountHandler.reply(1004, "relogin", null);
            }
            return AccountHandler.reply(1000, "OK", r.path.startsWith("/api/v2") ? stats(user) : counts(user));
        }
        return null;
    }

    private static List<Record> records(AppServer.User user) {
        List<Record> list = RECORDS.get(user.uid);
        if (list == null) {
            list = new ArrayList<Record>();
            RECORDS.put(user.uid, list);
        }
        return list;
    }

    /**
     * Stores the uploaded items (data) and groups (category, with full=1), then answers the stored
     * changes after stop_tx (and before start_tx, when given) newest first, a page at a time:
     * records in sync.synced (the uploaded ones with their server id and tx), deletions in sync.error
     * with errorcode 40.
     */
    private AppServer.Reply sync(AppServer.User user, AppServer.Request r) throws Exception {
        List<Record> records = records(user);
        JSONObject data = new JSONObject();
        if ("1".equals(r.param("full")) && r.param("category").startsWith("[")) {
            data.put("cats", new JSONObject().put("full", groups(user, new JSONArray(r.param("category")))));
        }
        JSONArray synced = new JSONArray();
        JSONArray errors = new JSONArray();
        Set<Record> uploaded = new HashSet<Record>();
        JSONArray items = r.param("data").startsWith("[") ? new JSONArray(r.param("data")) : new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            Record rec = null;
            for (Record old : records) {
                if (!item.optString("id").isEmpty() && old.id.equals(item.optString("id"))) {
                    rec = old;
                }
            }
            if (rec == null) {
                rec = new Record();
                rec.id = String.valueOf(IDS.incrementAndGet());
                rec.made = System.currentTimeMillis();
                records.add(rec);
            }
            rec.uuid = item.optString("uuid");
            rec.type = item.optString("type");
            rec.catid = item.optString("catid");
            rec.content = item.optString("content");
            rec.deleted = "DELETE".equals(item.optString("act"));
            rec.tx = TX.incrementAndGet();
            uploaded.add(rec);
            (rec.deleted ? errors : synced).put(json(rec, item.optString("act")));
        }
        long stop = parse(r.param("stop_tx"), 0);
        long start = parse(r.param("start_tx"), Long.MAX_VALUE);
        List<Record> changed = new ArrayList<Record>();
        for (Record rec : records) {
            if (!uploaded.contains(rec) && rec.tx > stop && rec.tx < start) {
                changed.add(rec);
            }
        }
        changed.sort((a, b) -> Long.compare(b.tx, a.tx));
        for (int i = 0; i < changed.size() && i < PAGE; i++) {
            Record rec = changed.get(i);
            (rec.deleted ? errors : synced).put(json(rec, "UPDATE"));
        }
        JSONObject sync = new JSONObject();
        sync.put("left", Math.max(0, changed.size() - PAGE));
        sync.put("synced", synced);
        sync.put("error", errors);
        data.put("sync", sync);
        return AccountHandler.reply(1000, "OK", data);
    }

    private static JSONObject json(Record rec, String act) throws Exception {
        JSONObject o = new JSONObject();
        o.put("id", rec.id);
        o.put("tx", String.valueOf(rec.tx));
        o.put("act", rec.deleted ? "DELETE" : act);
        o.put("type", rec.type);
        o.put("catid", rec.catid);
        o.put("content", rec.content);
        o.put("actTime", String.valueOf(rec.made));
        o.put("uuid", rec.uuid);
        if (rec.deleted) {
            o.put("errorcode", "40");
        }
        return o;
    }

    /** Applies the device's notebook groups (new ones get a server catid) and returns all of the user's. */
    private static JSONArray groups(AppServer.User user, JSONArray sent) throws Exception {
        JSONArray stored = GROUPS.containsKey(user.uid) ? GROUPS.get(user.uid) : new JSONArray();
        for (int i = 0; i < sent.length(); i++) {
            JSONObject cat = sent.getJSONObject(i);
            JSONArray kept = new JSONArray();
            for (int j = 0; j < stored.length(); j++) {
                if (!stored.getJSONObject(j).optString("catid").equals(cat.optString("catid"))) {
                    kept.put(stored.getJSONObject(j));
                }
            }
            stored = kept;
            if (!"DELETE".equals(cat.optString("act"))) {
                String catid = cat.optString("catid").isEmpty() ? String.valueOf(IDS.incrementAndGet()) : cat.optString("catid");
                stored.put(new JSONObject().put("catid", catid).put("catname", cat.optString("catname"))
                        .put("catimage", cat.optString("catimage")).put("uuid", cat.optString("uuid")));
            }
        }
        GROUPS.put(user.uid, stored);
        return stored;
    }

    /** The content of the user's stored record id (a share link shows it), or null. */
    static synchronized JSONObject content(AppServer.User user, String id) throws Exception {
        for (Record rec : records(user)) {
            if (rec.id.equals(id) && !rec.deleted) {
                return new JSONObject(rec.content);
            }
        }
        return null;
    }

    /** The user's stored records by type (v1). */
    private static JSONObject counts(AppServer.User user) throws Exception {
        JSONObject counts = new JSONObject();
        for (String type : TYPES) {
            counts.put(type, 0);
        }
        for (Record rec : records(user)) {
            if (!rec.deleted) {
                counts.put(rec.type, counts.optInt(rec.type) + 1);
            }
        }
        return counts;
    }

    /**
     * v2: the counts, the hours the records were made, how many were made, and the share of users
     * who have made fewer (timeIndex, a percentage).
     */
    private static JSONObject stats(AppServer.User user) throws Exception {
        JSONObject hours = new JSONObject();
        int made = 0;
        Calendar c = Calendar.getInstance();
        for (Record rec : records(user)) {
            if (!rec.deleted) {
                c.setTimeInMillis(rec.made);
                String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
                hours.put(hour, hours.optInt(hour) + 1);
                made++;
            }
        }
        int fewer = 0;
        for (AppServer.User other : AppServer.USERS.values()) {
            int n = 0;
            for (Record rec : other == user ? new ArrayList<Record>() : records(other)) {
                n += rec.deleted ? 0 : 1;
            }
            fewer += other != user && n < made ? 1 : 0;
        }
        int index = AppServer.USERS.size() > 1 ? 100 * fewer / (AppServer.USERS.size() - 1) : 0;
        JSONObject data = new JSONObject();
        data.put("ugcStats", counts(user));
        data.put("timeStats", hours);
        data.put("sumTime", made);
        data.put("timeIndex", String.valueOf(index));
        data.put("timeOrder", index + "%");
        data.put("timeDesc", "截至今天，");
        return data;
    }

    private static long parse(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
