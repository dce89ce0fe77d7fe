// Part of the app server stand-in (see AppServer), registered by LifeHandler: the server-authored feeds
// (headlines, related reads, special subjects, today in history) and their channels and cards from
// data/feeds.json, each user's channel order and cards, and the reading shelf and history of its books.
package appserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FeedHandler implements AppServer.Handler {

    private static final String API = "/peacock/api/zhwnl";
    private static final String HOST = "http://beta-pc.example";
    private static final int PAGE = 10;

    static final JSONObject DATA;
    /** The followed channel ids and card ids of each user (or device), in the user's order. */
    static final Map<String, List<Integer>> TABS = new HashMap<String, List<Integer>>();
    static final Map<String, List<Integer>> CARDS = new HashMap<String, List<Integer>>();
    /** Each user's shelf and reading history: book id -> when. */
    static final Map<String, LinkedHashMap<Integer, Long>> SHELF = new HashMap<String, LinkedHashMap<Integer, Long>>();
    static final Map<String, LinkedHashMap<Integer, Long>> HISTORY = new HashMap<String, LinkedHashMap<Integer, Long>>();

    static {
        try {
            DATA = new JSONObject(AppServer.data("feeds.json"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void register() {
        FeedHandler h = new FeedHandler();
        for (String prefix : new String[]{"/v3/headline", "/getRelatedReadMore", "/v1/subjects/", "/item_dislike",
                "/item_focus", "/v3/tabs", "/v3.1/tabs", "/v3/cards", "/v3.1/cards", "/v1/user/", "/v1/items/", "/v1/images/"}) {
            AppServer.route(API + prefix, h);
        }
        AppServer.route("/re", h);
    }

    @Override
    public AppServer.Reply handle(AppServer.Request r) throws Exception {
        synchronized (FeedHandler.class) {
            if (r.path.equals("/re")) {
                return todayInHistory(r.param("date"));
            }
            if (!r.path.startsWith(API)) {
                return null;
            }
            String path = r.path.substring(API.length());
            AppServer.User user = r.user();
            String owner = user != null ? user.uid : "device:" + r.param("devid");
            String[] seg = r.segments(API);
            switch (path) {
                case "/v3/headline": return headline(r, owner);
                case "/getRelatedReadMore": return related(r);
                case "/item_dislike":
                case "/item_focus": return AppServer.Reply.ok(null);
                case "/v3.1/tabs": return follows("tabs", TABS, owner);
                case "/v3.1/cards": return follows("cards", CARDS, owner);
                case "/v3/tabs_setting": return order("tabs", TABS, owner, r.param("tabs"));
                case "/v3/cards_setting": return order("cards", CARDS, owner, r.param("cards"));
                case "/v3/cards": return mainCards(owner);
                default:
                    break;
            }
            if (seg.length == 4 && seg[0].equals("v3") && (seg[1].equals("tabs") || seg[1].equals("cards"))) {
                return follow(seg[1], seg[1].equals("tabs") ? TABS : CARDS, owner, Integer.parseInt(seg[2]), seg[3].equals("add"));
            }
            if (seg.length == 4 && seg[1].equals("subjects") && seg[3].equals("items")) {
                return subject(Integer.parseInt(seg[2]), r.intParam("page", 1));
            }
            if (seg.length == 3 && seg[1].equals("images")) {
                // an item's picture (data/feed_images/NAME, a placeholder file)
                try (java.io.InputStream in = AppServer.class.getResourceAsStream("data/feed_images/" + seg[2])) {
                    return in == null ? null : new AppServer.Reply(200, "image/png", AppServer.readAll(in));
                }
            }
            if (seg.length == 3 && seg[1].equals("items")) {
                return page(item(Integer.parseInt(seg[2])));
            }
            if (seg.length >= 4 && seg[1].equals("user")) {
                if (user == null || !user.uid.equals(seg[2])) {
                    return AppServer.Reply.envelope(1004, "not signed in", null);
                }
                return reading(r, seg);
            }
            return null;
        }
    }

    // ---- items ----

    private static JSONObject item(int id) throws Exception {
        JSONArray items = DATA.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static List<JSONObject> items(int tab, int except) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray items = DATA.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            if ((tab == 0 || it.getInt("tab") == tab) && it.getInt("id") != except) {
                list.add(it);
            }
        }
        return list;
    }

    /** An item as FeedItem reads it: a one-picture row (layout 101) that opens its page or, for a book, the reader. */
    private static JSONObject feedItem(JSONObject it) throws Exception {
        boolean novel = it.optInt("novel") == 1;
        return LifeHandler.o("item_id", it.getInt("id"), "post_id", it.getInt("id"), "layout", 101, "title", it.getString("title"),
                "desc", it.getString("desc"), "sourceName", it.getString("source"), "imgs", it.has("img") ? new JSONArray().put(HOST + API + "/v1/images/" + it.getString("img")) : new JSONArray(),
                "action_type", novel ? "novelView" : "webview", "click_url", HOST + API + "/v1/items/" + it.getInt("id"));
    }

    /** A page of items: {"list":[...],"hasMore":0|1}. */
    private static JSONObject list(List<JSONObject> all, int page) throws Exception {
        JSONArray a = new JSONArray();
        int from = Math.max(0, (page - 1) * PAGE);
        for (int i = from; i < Math.min(all.size(), from + PAGE); i++) {
            a.put(feedItem(all.get(i)));
        }
        return LifeHandler.o("list", a, "hasMore", all.size() > from + PAGE ? 1 : 0);
    }

    private static AppServer.Reply headline(AppServer.Request r, String owner) throws Exception {
        List<Integer> followed = followed("tabs", TABS, owner);
        JSONArray tabs = new JSONArray();
        for (int id : followed) {
            tabs.put(LifeHandler.o("id", id, "name", named("tabs", id).getString("name")));
        }
        int tab = r.intParam("tab_id", followed.isEmpty() ? 0 : followed.get(0));
        return AppServer.Reply.ok(list(items(tab, 0), r.intParam("page", 1)).put("tab", tabs));
    }

    private static AppServer.Reply related(AppServer.Request r) throws Exception {
        JSONObject of = item(r.intParam("post_id", 0));
        int tab = r.intParam("mold_id", 0) > 0 ? r.intParam("mold_id", 0) : of == null ? 0 : of.getInt("tab");
        return AppServer.Reply.ok(list(items(tab, r.intParam("post_id", 0)), r.intParam("page", 1)));
    }

    private static AppServer.Reply subject(int id, int page) throws Exception {
        JSONObject s = named("subjects", id);
        if (s == null) {
            return AppServer.Reply.envelope(1001, "no such subject", null);
        }
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (int i = 0; i < s.getJSONArray("items").length(); i++) {
            all.add(item(s.getJSONArray("items").getInt(i)));
        }
        JSONObject data = list(all, page);
        data.put("relations", data.remove("list")).put("list", new JSONArray())
                .put("detail", LifeHandler.o("item_id", id, "title", s.getString("title"), "desc", s.getString("desc")));
        return AppServer.Reply.ok(data);
    }

    private static AppServer.Reply page(JSONObject it) throws Exception {
        if (it == null) {
            return null;
        }
        return new AppServer.Reply(200, "text/html; charset=utf-8", ("<html><head><title>" + it.getString("title")
                + "</title></head><body><h1>" + it.getString("title") + "</h1><p>" + it.getString("source") + "</p><p>"
                + it.getString("desc") + "</p></body></html>").getBytes("UTF-8"));
    }

    private static AppServer.Reply todayInHistory(String date) throws Exception {
        StringBuilder html = new StringBuilder("<html><head><title>那年今日</title></head><body><h1>那年今日 " + date + "</h1>");
        JSONArray events = DATA.getJSONArray("history");
        int found = 0;
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            if (e.getString("date").equals(date)) {
                html.append("<p>").append(e.getInt("year")).append("年：").append(e.getString("text")).append("</p>");
                found++;
            }
        }
        html.append(found == 0 ? "<p>今天没有记录</p>" : "").append("</body></html>");
        return new AppServer.Reply(200, "text/html; charset=utf-8", html.toString().getBytes("UTF-8"));
    }

    // ---- channels and cards ----

    private static JSONObject named(String list, int id) throws Exception {
        JSONArray a = DATA.getJSONArray(list);
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).getInt("id") == id) {
                return a.getJSONObject(i);
            }
        }
        return null;
    }

    /** The owner's followed ids, the data's defaults until the owner changes them. */
    private static List<Integer> followed(String list, Map<String, List<Integer>> store, String owner) throws Exception {
        if (!store.containsKey(owner)) {
            List<Integer> ids = new ArrayList<Integer>();
            JSONArray a = DATA.getJSONArray(list);
            for (int i = 0; i < a.length(); i++) {
                if (a.getJSONObject(i).optInt("follow") == 1) {
                    ids.add(a.getJSONObject(i).getInt("id"));
                }
            }
            store.put(owner, ids);
        }
        return store.get(owner);
    }

    /** {"follow_tabs":[...],"un_follow_tabs":[...]} (or _cards), as CardBean reads them; drag_state 1 moves. */
    private static AppServer.Reply follows(String list, Map<String, List<Integer>> store, String owner) throws Exception {
        List<Integer> ids = followed(list, store, owner);
        JSONArray on = new JSONArray();
        JSONArray off = new JSONArray();
        for (int id : ids) {
            on.put(LifeHandler.o("id", id, "name", named(list, id).getString("name"), "drag_state", named(list, id).optInt("drag_state", 1)));
        }
        JSONArray a = DATA.getJSONArray(list);
        for (int i = 0; i < a.length(); i++) {
            if (!ids.contains(a.getJSONObject(i).getInt("id"))) {
                off.put(LifeHandler.o("id", a.getJSONObject(i).getInt("id"), "name", a.getJSONObject(i).getString("name"), "drag_state", 1));
            }
        }
        return AppServer.Reply.ok(LifeHandler.o("follow_" + list, on, "un_follow_" + list, off));
    }

    private static AppServer.Reply follow(String list, Map<String, List<Integer>> store, String owner, int id, boolean add) throws Exception {
        if (named(list, id) == null) {
            return AppServer.Reply.envelope(1001, "no such " + list, null);
        }
        List<Integer> ids = followed(list, store, owner);
        ids.remove(Integer.valueOf(id));
        if (add) {
            ids.add(id);
        }
        return AppServer.Reply.ok(null);
    }

    /** The followed ids in the order given ("5,12,3"); unknown ids are refused. */
    private static AppServer.Reply order(String list, Map<String, List<Integer>> store, String owner, String order) throws Exception {
        List<Integer> ids = new ArrayList<Integer>();
        for (String id : order.split(",")) {
            if (!id.trim().matches("\\d+") || named(list, Integer.parseInt(id.trim())) == null) {
                return AppServer.Reply.envelope(1001, "no such " + list + ": " + id, null);
            }
            ids.add(Integer.parseInt(id.trim()));
        }
        store.put(owner, ids);
        return AppServer.Reply.ok(null);
    }

    /**
     * The main page's cards: each followed card as a section (FeedSection) of the card's own layout (1 where none is
     * given) with its one big item, the day's article the card names; a card naming no article (the 星座 card,
     * layout 5, whose reading the app fetches itself) has an item of its own id and name.
     */
    private static AppServer.Reply mainCards(String owner) throws Exception {
        JSONArray sections = new JSONArray();
        for (int id : followed("cards", CARDS, owner)) {
            JSONObject c = named("cards", id);
            JSONObject it = !c.has("item") ? LifeHandler.o("item_id", id, "title", c.getString("name"))
                    : feedItem(item(c.getInt("item"))).put("layout", 112).put("sub_title", c.getString("desc"));
            sections.put(LifeHandler.o("id", id, "name", c.getString("name"), "layout", c.optInt("layout", 1), "time_point", System.currentTimeMillis(),
                    "attr", LifeHandler.o("title", c.getString("name")), "items", new JSONArray().put(it)));
        }
        return AppServer.Reply.ok(LifeHandler.o("cards", sections));
    }

    // ---- reading ----

    private static LinkedHashMap<Integer, Long> books(Map<String, LinkedHashMap<Integer, Long>> store, String uid) {
        if (!store.containsKey(uid)) {
            store.put(uid, new LinkedHashMap<Integer, Long>());
        }
        return store.get(uid);
    }

    /** /v1/user/{uid}/novels[/{nid}] and /histories[/{nid}]: list, add (POST), status (GET one), remove (DELETE). */
    private static AppServer.Reply reading(AppServer.Request r, String[] seg) throws Exception {
        boolean shelf = seg[3].equals("novels");
        if (!shelf && !seg[3].equals("histories")) {
            return null;
        }
        LinkedHashMap<Integer, Long> books = books(shelf ? SHELF : HISTORY, seg[2]);
        int nid = seg.length > 4 ? Integer.parseInt(seg[4]) : r.intParam("nid", 0);
        JSONObject book = item(nid);
        if (seg.length == 4 && r.method.equals("GET")) {
            List<Integer> ids = new ArrayList<Integer>(books.keySet());
            Collections.reverse(ids);
            List<JSONObject> all = new ArrayList<JSONObject>();
            for (int id : ids) {
                all.add(item(id));
            }
            return AppServer.Reply.ok(list(all, r.intParam("page", 1)));
        }
        if (book == null || book.optInt("novel") != 1) {
            return AppServer.Reply.envelope(1001, "no such book", null);
        }
        if (r.method.equals("DELETE")) {
            books.remove(nid);
            return AppServer.Reply.ok(null);
        }
        if (r.method.equals("POST") && shelf) {
            books.remove(nid);
            books.put(nid, System.currentTimeMillis());
            return AppServer.Reply.ok(null);
        }
        if (r.method.equals("GET") && shelf) {
            // the reader asks this as it opens a book: the book goes (back) to the top of the history
            LinkedHashMap<Integer, Long> history = books(HISTORY, seg[2]);
            history.remove(nid);
            history.put(nid, System.currentTimeMillis());
            return AppServer.Reply.ok(LifeHandler.o("has_collect", books.containsKey(nid) ? 1 : 0));
        }
        return null;
    }
}
