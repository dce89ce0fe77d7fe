// Part of the app server stand-in (see AppServer, registered by ContentHandler): the day's fortune, sign readings
// and matches, the dream book and its recent searches, and the wishing garden.
package appserver;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class AlmanacHandler implements AppServer.Handler {

    /** Dream id to {searches, last search time}, counted by dream/statis. */
    static final Map<Integer, long[]> DREAM_HITS = new ConcurrentHashMap<Integer, long[]>();
    /** The wishes of the run: those of data/wishes.json and the ones made since, newest first. */
    static final List<JSONObject> WISHES = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Wish id to its praise records, newest first. */
    static final Map<Long, List<JSONObject>> PRAISES = new ConcurrentHashMap<Long, List<JSONObject>>();
    private static long lastWishId = 10000;

    static void register() {
        AlmanacHandler h = new AlmanacHandler();
        for (String prefix : new String[] {"/Ecalender/api/query/fortune", "/Ecalender/Horoscope", "/Ecalender/api/horoscopeShili",
                "/Ecalender/api/horoscopePei", "/lizhi/api/fortune/relationship", "/lizhi/api/dream/", "/lizhi/api/wish/"}) {
            AppServer.route(prefix, h);
        }
        try {
            JSONArray seeded = new JSONObject(AppServer.data("wishes.json")).getJSONArray("wishes");
            for (int i = 0; i < seeded.length(); i++) WISHES.add(seeded.getJSONObject(i));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public AppServer.Reply handle(AppServer.Request r) throws Exception {
        String p = r.path;
        if (p.startsWith("/Ecalender/api/query/fortune")) return fortune(r);
        if (p.startsWith("/Ecalender/Horoscope")) return horoscope(r);
        if (p.startsWith("/Ecalender/api/horoscopeShili")) return AppServer.Reply.ok(signs().getJSONArray("examples"));
        if (p.startsWith("/Ecalender/api/horoscopePei")) return match(r);
        if (p.startsWith("/lizhi/api/fortune/relationship")) return relationship(r);
        if (p.startsWith("/lizhi/api/dream/")) return dream(r, r.segments("/lizhi/api/dream/")[0]);
        if (p.startsWith("/lizhi/api/wish/")) return wish(r, r.segments("/lizhi/api/wish/")[0]);
        return null;
    }

    private static JSONObject signs() throws Exception {
        return new JSONObject(AppServer.data("horoscopes.json"));
    }

    /** A number in [0, n) that stays the same for the same key. */
    private static int pick(String key, int n) {
        return Math.floorMod(key.hashCode() * 31 + 17, n);
    }

    /** The day's fortune of a person born on birthDate (yyyyMMdd), for today. */
    private static AppServer.Reply fortune(AppServer.Request r) throws Exception {
        if (ContentHandler.day(r.param("birthDate")) == null) return AppServer.Reply.envelope(4001, "no birthDate", null);
        JSONObject data = new JSONObject(AppServer.data("fortune.json"));
        String key = r.param("birthDate") + r.param("birthTime") + ContentHandler.format(Calendar.getInstance(), "yyyyMMdd");
        int score = 50 + pick(key, 50);
        JSONArray bands = data.getJSONArray("bands");
        JSONObject band = bands.getJSONObject(0);
        for (int i = 0; i < bands.length(); i++) if (score >= bands.getJSONObject(i).getInt("from")) band = bands.getJSONObject(i);
        int[] parts = new int[4];
        JSONObject sub = new JSONObject();
        JSONArray rp = new JSONArray();
        String[] names = {"all", "love", "money", "cause"};
        for (int i = 0; i < 4; i++) {
            parts[i] = i == 0 ? score : Math.min(100, Math.max(30, score - 15 + pick(key + names[i], 30)));
            sub.put(names[i], new JSONObject().put("score", parts[i]).put("coordinate", parts[i]));
            JSONArray trend = new JSONArray();
            for (int d = 0; d < 7; d++) trend.put(1 + pick(key + names[i] + d, 5));
            rp.put(new JSONObject().put("type", i).put("current", parts[i]).put("text", band.getString(i == 0 ? "advice" : names[i])).put("value", trend));
        }
        JSONObject user = new JSONObject().put("score", score).put("sex", r.param("gender")).put("born", r.param("birthDate"))
                .put("username", r.param("name")).put("fortune", sub);
        JSONArray directions = data.getJSONArray("directions"), colors = data.getJSONArray("colors"), foods = data.getJSONArray("foods");
        JSONObject info = new JSONObject().put("wealthPosition", directions.getString(pick(key + "d", directions.length())))
                .put("luckyNumber", new JSONArray().put(String.valueOf(1 + pick(key + "n1", 9))).put(String.valueOf(1 + pick(key + "n2", 9))))
                .put("luckyColor", colors.getString(pick(key + "c", colors.length())))
                .put("luckyFood", foods.getString(pick(key + "f", foods.length())))
                .put("description", band.getString("advice")).put("luckyAdvice", band.getString("advice"))
                .put("luckyAdvices", new JSONObject().put("all", band.getString("advice")).put("love", band.getString("love"))
                        .put("money", band.getString("money")).put("cause", band.getString("cause")));
        JSONArray weather = data.getJSONArray("weather");
        JSONObject ttx = new JSONObject().put("errorCode", 0).put("temperatureScore", 60 + pick(key + "t", 40))
                .put("temperatureDescription", "体感舒适度").put("weatherDescription", weather.getString(pick(key + "w", weather.length())))
                .put("temperatureLevel", 1 + pick(key + "l", 2));
        return AppServer.Reply.ok(new JSONObject().put("ttx_fortune", ttx)
                .put("user_fortune", new JSONObject().put("user", user).put("Rp", rp).put("info", info)));
    }

    /** The people whose fortune score is nearest the asked one. */
    private static AppServer.Reply relationship(AppServer.Request r) throws Exception {
        final int score = r.intParam("score", -1);
        if (score < 0) return AppServer.Reply.envelope(4001, "no score", null);
        JSONArray people = new JSONObject(AppServer.data("fortune.json")).getJSONArray("people");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < people.length(); i++) list.add(people.getJSONObject(i));
        Collections.sort(list, (a, b) -> Math.abs(a.optInt("score") - score) - Math.abs(b.optInt("score") - score));
        JSONArray near = new JSONArray();
        for (int i = 0; i < 3 && i < list.size(); i++) near.put(list.get(i));
        return AppServer.Reply.ok(new JSONObject().put("fortuneDesc", "今日运势" + score + "分")
                .put("relaDesc", "和你今日运势最接近的人").put("userInfo", near));
    }

    /** A sign's reading for a day and period (day, week or month); no body for a sign it does not know. */
    private static AppServer.Reply horoscope(AppServer.Request r) throws Exception {
        JSONObject data = signs(), sign = data.getJSONObject("signs").optJSONObject(r.param("type").toLowerCase());
        if (sign == null || r.param("day").isEmpty()) return AppServer.Reply.status(404, "");
        String key = r.param("type") + r.param("day") + r.param("timetype");
        JSONObject out = new JSONObject().put("day", r.param("day")).put("type", r.param("type"));
        String[] scores = {"综合运势", "爱情运势", "工作状况", "理财投资"};
        for (String s : scores) out.put(s, String.valueOf(1 + pick(key + s, 5)));
        out.put("健康指数", (60 + pick(key + "h", 40)) + "%").put("幸运颜色", sign.getString("color"))
                .put("幸运数字", sign.getString("number")).put("速配星座", sign.getString("match")).put("开运方位", sign.getString("direction"));
        JSONObject texts = data.getJSONObject("texts");
        for (java.util.Iterator<String> it = texts.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONArray options = texts.getJSONArray(name);
            out.put(name, options.getString(pick(key + name, options.length())));
        }
        out.put("幸运月份", (1 + pick(key + "m", 12)) + "月");
        return AppServer.Reply.json(out);
    }

    /** Two signs' match, by their elements. */
    private static AppServer.Reply match(AppServer.Request r) throws Exception {
        JSONObject asked = new JSONObject(r.param("horoscope").isEmpty() ? "{}" : r.param("horoscope"));
        JSONObject data = signs(), signs = data.getJSONObject("signs");
        JSONObject a = signs.optJSONObject(asked.optString("aHoroscope").toLowerCase()), b = signs.optJSONObject(asked.optString("bHoroscope").toLowerCase());
        if (a == null || b == null) return AppServer.Reply.envelope(4001, "two signs needed", null);
        String order = "火土风水", ea = a.getString("element"), eb = b.getString("element");
        JSONObject pair = data.getJSONObject("pairs").getJSONObject(order.indexOf(ea) <= order.indexOf(eb) ? ea + eb : eb + ea);
        return AppServer.Reply.ok(new JSONObject()
                .put("exponent", new JSONObject().put("love", String.valueOf(pair.getInt("love"))).put("auo", String.valueOf(pair.getInt("auo")))
                        .put("wed", String.valueOf(pair.getInt("wed"))).put("kinship", String.valueOf(pair.getInt("kinship"))))
                .put("pair_doc", new JSONObject().put("message", pair.getString("message")).put("love", pair.getString("pair_love"))
                        .put("star", ea + "象星座与" + eb + "象星座"))
                .put("secret_way", new JSONObject().put("fashion", pair.getString("fashion"))));
    }

    /** down: where the dream book is; etouch_dream.zip: the book; statis: a dream looked up; query: the dreams looked up lately. */
    private static AppServer.Reply dream(AppServer.Request r, String what) throws Exception {
        JSONObject book = new JSONObject(AppServer.data("dreams.json"));
        JSONArray rows = book.getJSONArray("dream");
        switch (what) {
            case "down":
                return AppServer.Reply.ok(new JSONObject().put("url", "http://" + r.host + "/lizhi/api/dream/etouch_dream.zip")
                        .put("version_id", book.getInt("version")));
            case "etouch_dream.zip":
                return new AppServer.Reply(200, "application/zip", zippedBook(rows));
            case "statis":
                int id = r.intParam("id", -1);
                boolean known = false;
                for (int i = 0; i < rows.length(); i++) known |= rows.getJSONObject(i).getInt("id") == id;
                if (!known) return AppServer.Reply.envelope(4004, "no such dream: " + id, null);
                long[] hit = DREAM_HITS.computeIfAbsent(id, k -> new long[2]);
                synchronized (hit) {
                    hit[0]++;
                    hit[1] = System.currentTimeMillis();
                }
                return AppServer.Reply.ok(null);
            case "query":
                List<JSONObject> recent = new ArrayList<JSONObject>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    long[] h = DREAM_HITS.get(row.getInt("id"));
                    if (h != null) {
                        recent.add(new JSONObject().put("id", row.getInt("id")).put("name", row.getString("name"))
                                .put("parentId", row.getInt("parentId")).put("clickCount", h[0]).put("operationTimestamp", h[1]));
                    }
                }
                Collections.sort(recent, (x, y) -> Long.compare(y.optLong("operationTimestamp"), x.optLong("operationTimestamp")));
                return AppServer.Reply.ok(new JSONArray(recent));
            default:
                return null;
        }
    }

    /** The dream book as the app opens it: a SQLite file etouch_dream.db with its table dream, zipped. */
    private static byte[] zippedBook(JSONArray rows) throws Exception {
        File db = File.createTempFile("etouch_dream", ".db");
        db.delete();
        SQLiteDatabase sqlite = SQLiteDatabase.openOrCreateDatabase(db, null);
        try {
            sqlite.execSQL("CREATE TABLE dream (id INTEGER, name TEXT, parentId INTEGER, desc TEXT)");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                sqlite.execSQL("INSERT INTO dream VALUES (?, ?, ?, ?)",
                        new Object[] {row.getInt("id"), row.getString("name"), row.getInt("parentId"), row.getString("desc")});
            }
        } finally {
            sqlite.close();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("etouch_dream.db"));
            zip.write(Files.readAllBytes(db.toPath()));
            zip.closeEntry();
        }
        db.delete();
        return bytes.toByteArray();
    }

    private static JSONObject wishById(long id) {
        synchronized (WISHES) {
            for (JSONObject w : WISHES) if (w.optLong("id") == id) return w;
        }
        return null;
    }

    /** A wish as the app reads it; its level grows with its praise, 8 and up in bloom. */
    private static JSONObject wishJson(JSONObject w) throws Exception {
        return new JSONObject(w.toString()).put("level", Math.min(10, w.optInt("praise_num") / 3 + (w.optInt("praise_num") > 0 ? 1 : 0)))
                .put("status", 1);
    }

    private static AppServer.Reply wishPage(AppServer.Request r, List<JSONObject> wishes) throws Exception {
        int page = Math.max(1, r.intParam("page", 1));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * ContentHandler.PAGE; i < wishes.size() && i < page * ContentHandler.PAGE; i++) list.put(wishJson(wishes.get(i)));
        return AppServer.Reply.ok(new JSONObject().put("page", page)
                .put("total", Math.max(1, (wishes.size() + ContentHandler.PAGE - 1) / ContentHandler.PAGE)).put("list", list));
    }

    /** The wishing garden: wishes kept for the run, made and praised by signed-in users. */
    private static AppServer.Reply wish(AppServer.Request r, String what) throws Exception {
        AppServer.User user = r.user();
        String owner = what.equals("othersList") ? r.param("user_key") : user == null ? null : user.uid;
        if (what.equals("rcmdV2") || what.equals("myList") || what.equals("othersList")) {
            if (owner == null) return AppServer.Reply.envelope(1004, "not signed in", null);
            if (owner.isEmpty()) return AppServer.Reply.envelope(4001, "no user_key", null);
            List<JSONObject> chosen = new ArrayList<JSONObject>();
            synchronized (WISHES) {
                for (JSONObject w : WISHES) if (what.equals("rcmdV2") != w.optString("user_key").equals(owner)) chosen.add(w);
            }
            return wishPage(r, chosen);
        }
        if (user == null && !what.equals("detail")) return AppServer.Reply.envelope(1004, "not signed in", null);
        JSONObject w = wishById(r.intParam("wish_id", -1));
        switch (what) {
            case "add":
                String content = r.param("content").trim();
                if (content.isEmpty()) return AppServer.Reply.envelope(4001, "no content", null);
                JSONObject made;
                synchronized (WISHES) {
                    made = new JSONObject().put("id", ++lastWishId).put("user_key", user.uid).put("nick", user.nick)
                            .put("avatar", user.avatar).put("content", content).put("praise_num", 0).put("new_praise_num", 0)
                            .put("create_time", System.currentTimeMillis());
                    WISHES.add(0, made);
                }
                return AppServer.Reply.ok(wishJson(made));
            case "detail":
                return w == null ? AppServer.Reply.envelope(4004, "no such wish", null) : AppServer.Reply.ok(wishJson(w));
            case "praise":
                if (w == null) return AppServer.Reply.envelope(4004, "no such wish", null);
                if (w.optString("user_key").equals(user.uid)) return AppServer.Reply.envelope(4003, "one's own wish", null);
                synchronized (WISHES) {
                    w.put("praise_num", w.optInt("praise_num") + 1).put("new_praise_num", w.optInt("new_praise_num") + 1);
                    PRAISES.computeIfAbsent(w.getLong("id"), k -> new ArrayList<JSONObject>()).add(0, new JSONObject()
                            .put("nick", user.nick).put("avatar", user.avatar).put("user_key", user.uid).put("time", System.currentTimeMillis()));
                }
                return AppServer.Reply.ok(wishJson(w));
            case "praiseList":
                if (w == null) return AppServer.Reply.envelope(4004, "no such wish", null);
                long before = Long.parseLong("0" + r.param("last_time").replaceAll("\\D", ""));
                JSONArray list = new JSONArray();
                long lastRead = w.optLong("last_read_time"), last = 0;
                synchronized (WISHES) {
                    for (JSONObject p : PRAISES.getOrDefault(w.getLong("id"), new ArrayList<JSONObject>())) {
                        if ((before == 0 || p.getLong("time") < before) && list.length() < 20) {
                            list.put(p);
                            last = p.getLong("time");
                        }
                    }
                    if (w.optString("user_key").equals(user.uid)) w.put("last_read_time", System.currentTimeMillis()).put("new_praise_num", 0);
                }
                return AppServer.Reply.ok(new JSONObject().put("page_size", 20).put("last_time", last)
                        .put("last_read_time", lastRead).put("list", list));
            default:
                return null;
        }
    }
}
