// Part of the app server stand-in (see AppServer): public notices (subscribed reminders), their categories, punches and ranks.
// The catalogue (categories, notices with their dates and repeat rules) is data/notices.json; subscriptions, their times and punches are kept for the run.
package appserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class NoticeHandler implements AppServer.Handler {

    private static final String PREFIX = "/reminder/api";
    private static final int PAGE = 10, RANK_PAGE = 20, POINTS = 10;
    private static JSONObject catalogue;

    /** One account's subscription of a notice. */
    private static final class Sub {
        long since = System.currentTimeMillis();
        /** The account's own reminder time (the time_setting text), or null for the catalogue's. */
        String setting;
        final List<Long> punches = new ArrayList<Long>();
    }

    /** Subscriptions by account uid, then by notice id. */
    private static final Map<String, Map<Long, Sub>> SUBS = new HashMap<String, Map<Long, Sub>>();
    /** Notices subscribed on a device before sign-in, by device id. */
    private static final Map<String, Set<Long>> DEVICE_SUBS = new HashMap<String, Set<Long>>();

    static void register() {
        AppServer.route(PREFIX, new NoticeHandler());
    }

    @Override
    public AppServer.Reply handle(AppServer.Request r) throws Exception {
        synchronized (NoticeHandler.class) {
            if (catalogue == null) {
                catalogue = new JSONObject(AppServer.data("notices.json"));
            }
            String p = r.path.substring(PREFIX.length());
            Matcher m;
            if (p.equals("/v1/daily")) {
                return AppServer.Reply.ok(daily(r));
            }
            if (p.equals("/v1/catgs")) {
                return AppServer.Reply.ok(page(catalogue.getJSONArray("catgs"), r.intParam("page", 1), "catgs"));
            }
            if ((m = match("/v1/catgs/(\\d+)/reminders", p)) != null) {
                long catg = Long.parseLong(m.group(1));
                JSONArray items = new JSONArray();
                for (JSONObject n : notices()) {
                    if (n.getLong("catg") == catg) items.put(item(n, r));
                }
                return items.length() == 0 ? fail("没有这个分类") : AppServer.Reply.ok(page(items, r.intParam("page", 1), "reminders"));
            }
            if ((m = match("/v1/reminders/(\\d+)", p)) != null) {
                JSONObject n = notice(m.group(1));
                return n == null ? fail("没有这个提醒") : AppServer.Reply.ok(new JSONObject().put("detail", detail(n, r)));
            }
            if ((m = match("/v1/reminders/(\\d+)/punch_ranks", p)) != null) {
                return ranks(Long.parseLong(m.group(1)), r);
            }
            if ((m = match("/v1/devices/([^/]+)/reminders/(\\d+)/add", p)) != null) {
                if (notice(m.group(2)) == null) return fail("没有这个提醒");
                Set<Long> ids = DEVICE_SUBS.get(m.group(1));
                if (ids == null) DEVICE_SUBS.put(m.group(1), ids = new HashSet<Long>());
                ids.add(Long.parseLong(m.group(2)));
                return AppServer.Reply.ok(null);
            }
            if ((m = match("/auth/v1/users/([^/]+)/reminders(/.*)?", p)) != null) {
                if (!signedIn(r, m.group(1))) return AppServer.Reply.envelope(1004, "登录已过期，请重新登录", null);
                return account(m.group(1), m.group(2) == null ? "" : m.group(2), r);
            }
            return null;
        }
    }

    /** The signed-in services: the user's list, subscribing, cancelling, the reminder time, punches. */
    private static AppServer.Reply account(String uid, String rest, AppServer.Request r) throws Exception {
        Map<Long, Sub> subs = subs(uid);
        if (rest.isEmpty()) {
            JSONArray doing = new JSONArray(), done = new JSONArray();
            for (Long id : subs.keySet()) {
                JSONObject n = notice(id + "");
                // a 21-day challenge with all its days punched is done
                (n.getInt("type") == 1 && subs.get(id).punches.size() >= 21 ? done : doing).put(item(n, r));
            }
            return AppServer.Reply.ok(new JSONObject().put("doing_reminders", doing).put("done_reminders", done));
        }
        if (rest.equals("/batch_add")) {
            JSONArray ids = new JSONArray(r.param("ids").isEmpty() ? "[]" : r.param("ids"));
            for (int i = 0; i < ids.length(); i++) {
                if (notice(ids.optString(i)) != null && !subs.containsKey(ids.optLong(i))) subs.put(ids.optLong(i), new Sub());
            }
            return AppServer.Reply.ok(null);
        }
        Matcher m = match("/(\\d+)/(add|cancel|setting|punch)", rest);
        JSONObject n = m == null ? null : notice(m.group(1));
        if (n == null) return m == null ? null : fail("没有这个提醒");
        long id = n.getLong("id");
        Sub sub = subs.get(id);
        switch (m.group(2)) {
            case "add":
                if (sub == null) subs.put(id, sub = new Sub());
                return AppServer.Reply.ok(new JSONObject().put("action_start_time", sub.since)
                        .put("act_text", actText(sub)).put("time_setting", setting(n, sub)));
            case "cancel":
                if (subs.remove(id) == null) return fail("没有订阅这个提醒");
                return AppServer.Reply.ok(null);
            case "setting":
                JSONObject setting = new JSONObject(r.param("time_setting").isEmpty() ? "{}" : r.param("time_setting"));
                JSONObject data = setting.optJSONObject("data");
                if (sub == null || data == null || data.optJSONArray("remind_time") == null || data.optJSONArray("remind_time").length() == 0) {
                    return fail("提醒时间不对");
                }
                sub.setting = setting.toString();
                return AppServer.Reply.ok(null);
            default:
                return punch(n, uid, sub, subs);
        }
    }

    /** A check-in: subscribes first when needed; a 1/2 type notice counts one punch a day inside its window. */
    private static AppServer.Reply punch(JSONObject n, String uid, Sub sub, Map<Long, Sub> subs) throws Exception {
        boolean joined = sub == null;
        if (joined) subs.put(n.getLong("id"), sub = new Sub());
        long now = System.currentTimeMillis();
        boolean counts = n.getInt("type") == 1 || n.getInt("type") == 2;
        if (counts && punchedOn(sub, now)) return AppServer.Reply.envelope(1008, "今天已经打过卡了", null);
        boolean inWindow = now >= window(n, 0) && now <= window(n, 1);
        if (counts && !inWindow && !joined) return AppServer.Reply.envelope(1009, "现在不是打卡时间", null);
        long stamp = counts && inWindow ? now : 0;
        if (stamp > 0) sub.punches.add(stamp);
        AppServer.User user = AppServer.USERS.get(uid);
        return AppServer.Reply.ok(new JSONObject().put("timestamp", stamp).put("today_point", stamp > 0 ? POINTS : 0)
                .put("total_point", POINTS * sub.punches.size()).put("tomorrow_point", counts ? POINTS : 0)
                .put("new_challenge", 0).put("act_text", actText(sub)).put("people_count", subscribers(n.getLong("id"), null))
                .put("title", n.getString("title")).put("times", sub.punches.size()).put("loser_count", loserCount(n.getLong("id"), sub))
                .put("nick_name", user.nick).put("avatar", user.avatar).put("each_round_act_stime", sub.since));
    }

    /** Users ranked by punches: type 1 today's punches by time, else all points; page 1 starts with the asking user's own entry. */
    private static AppServer.Reply ranks(long id, AppServer.Request r) throws Exception {
        if (notice(id + "") == null) return fail("没有这个提醒");
        boolean today = r.intParam("type", 0) == 1;
        List<Object[]> entries = new ArrayList<Object[]>();
        for (Map.Entry<String, Map<Long, Sub>> e : SUBS.entrySet()) {
            Sub s = e.getValue().get(id);
            if (s == null || s.punches.isEmpty() || (today && !punchedOn(s, System.currentTimeMillis()))) continue;
            entries.add(new Object[] {e.getKey(), s.punches.size() * POINTS, s.punches.get(s.punches.size() - 1)});
        }
        // the day's rank by punch time, the total one by points (the earlier last punch first on a tie)
        entries.sort((a, b) -> today || a[1].equals(b[1]) ? Long.compare((Long) a[2], (Long) b[2]) : (Integer) b[1] - (Integer) a[1]);
        JSONArray ranks = new JSONArray();
        int page = Math.max(1, r.intParam("page", 1));
        for (int i = 0; i < entries.size(); i++) {
            if (page == 1 && entries.get(i)[0].equals(r.param("uid"))) ranks.put(rank(entries.get(i), i + 1));
        }
        for (int i = (page - 1) * RANK_PAGE; i < Math.min(entries.size(), page * RANK_PAGE); i++) {
            ranks.put(rank(entries.get(i), i + 1));
        }
        return AppServer.Reply.ok(new JSONObject().put("ranks", ranks).put("page_size", RANK_PAGE).put("total_count", entries.size()));
    }

    private static JSONObject rank(Object[] entry, int rank) throws Exception {
        AppServer.User u = AppServer.USERS.get((String) entry[0]);
        // the nickname, else the phone with its middle hidden
        String name = u == null ? "" : !u.nick.isEmpty() ? u.nick : u.phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        return new JSONObject().put("uid", entry[0]).put("uname", name).put("avatar", u == null ? "" : u.avatar)
                .put("timestamp", entry[2]).put("rank", rank).put("total_point", entry[1]);
    }

    /** The day's page: the banner notices, the notices that remind today, and a row of each category. */
    private static JSONObject daily(AppServer.Request r) throws Exception {
        JSONArray banner = new JSONArray(), today = new JSONArray(), cards = new JSONArray();
        for (JSONObject n : notices()) {
            if (n.optBoolean("banner")) banner.put(item(n, r));
            if (remindsToday(n.getJSONObject("time_setting"))) today.put(item(n, r));
        }
        cards.put(new JSONObject().put("id", 1).put("name", "推荐").put("layout", 1).put("items", banner));
        cards.put(new JSONObject().put("id", 2).put("name", "今日提醒").put("layout", 3).put("items", today));
        JSONArray catgs = catalogue.getJSONArray("catgs");
        for (int i = 0; i < catgs.length(); i++) {
            JSONObject c = catgs.getJSONObject(i);
            JSONArray items = new JSONArray();
            for (JSONObject n : notices()) {
                if (n.getLong("catg") == c.getLong("id") && items.length() < 3) items.put(item(n, r));
            }
            cards.put(new JSONObject().put("id", 100 + c.getLong("id")).put("name", c.getString("title")).put("layout", 2).put("items", items)
                    .put("attr", new JSONObject().put("title", c.getString("title")).put("has_more", 1)
                            .put("action_type", "tab").put("click_url", c.get("id") + "")));
        }
        return new JSONObject().put("cards", cards);
    }

    /** Whether the notice's rule (0 once, 1 yearly, 2 monthly, 3 on weekdays) falls on today. */
    private static boolean remindsToday(JSONObject setting) {
        JSONObject data = setting.optJSONObject("data");
        String time = data == null || data.optJSONArray("remind_time") == null ? "" : data.optJSONArray("remind_time").optString(0);
        Calendar now = Calendar.getInstance();
        switch (setting.optInt("type")) {
            case 0: return time.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(now.getTime()));
            case 1: return time.startsWith(new SimpleDateFormat("MM-dd").format(now.getTime()));
            case 2: return time.startsWith(new SimpleDateFormat("dd").format(now.getTime()));
            case 3:
                String week = data.optString("remind_week");
                return week.isEmpty() || week.contains("" + ((now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1));
            default: return false;
        }
    }

    /** A notice as the lists read it (NoticeActivity), with the asking user's subscription. */
    private static JSONObject item(JSONObject n, AppServer.Request r) throws Exception {
        long id = n.getLong("id");
        Sub sub = subs(r.param("uid")).get(id);
        JSONObject o = new JSONObject().put("id", id).put("title", n.getString("title")).put("img", n.optString("img"))
                .put("desc", n.getString("desc")).put("type", n.getInt("type")).put("ptcp_count", subscribers(id, r))
                .put("state", sub != null ? 1 : 0).put("time_text", n.getString("time_text")).put("period", 21)
                .put("time_setting", setting(n, sub)).put("task_state", taskState(n, sub));
        if (sub != null) {
            o.put("sub_time", sub.since).put("action_start_time", sub.since).put("times", sub.punches.size())
                    .put("act_text", actText(sub)).put("punch_records", AppServer.array(sub.punches))
                    .put("loser_count", loserCount(id, sub));
        }
        return o;
    }

    /** A notice's page (NoticeInfo): the list fields and its text, punch window and counts. */
    private static JSONObject detail(JSONObject n, AppServer.Request r) throws Exception {
        JSONObject o = item(n, r);
        Sub sub = subs(r.param("uid")).get(n.getLong("id"));
        return o.put("ptcp_count", subscribers(n.getLong("id"), null)).put("summary", n.getString("summary")).put("introduction", n.getString("introduction"))
                .put("allow_edit", n.getInt("allow_edit")).put("share_url", "")
                .put("task_stime", window(n, 0)).put("task_etime", window(n, 1))
                .put("action_stime", window(n, 0)).put("action_etime", window(n, 1))
                .put("each_round_act_stime", sub == null ? 0 : sub.since).put("new_challenge", 0);
    }

    /** 0 not yet, 1 punch now, 2 punched today, 3 missed today (subscribed 1/2 type notices; else 0). */
    private static int taskState(JSONObject n, Sub sub) throws Exception {
        long now = System.currentTimeMillis();
        if (sub == null || (n.getInt("type") != 1 && n.getInt("type") != 2)) return 0;
        return punchedOn(sub, now) ? 2 : now < window(n, 0) ? 0 : now <= window(n, 1) ? 1 : 3;
    }

    /** Today's start (0) or end (1) of the notice's window, in ms. */
    private static long window(JSONObject n, int end) throws Exception {
        String[] hm = n.getJSONArray("window").getString(end).split(":");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        c.set(Calendar.SECOND, end == 0 ? 0 : 59);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static boolean punchedOn(Sub sub, long time) {
        return !sub.punches.isEmpty() && day(sub.punches.get(sub.punches.size() - 1)) == day(time);
    }

    private static long day(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR) * 1000L + c.get(Calendar.DAY_OF_YEAR);
    }

    /** "已连续打卡N天" for the days in a row up to today (or yesterday), else "已订阅". */
    private static String actText(Sub sub) {
        Set<Long> days = new HashSet<Long>();
        for (long t : sub.punches) days.add(day(t));
        Calendar c = Calendar.getInstance();
        if (!days.contains(day(c.getTimeInMillis()))) c.add(Calendar.DAY_OF_MONTH, -1);
        int streak = 0;
        for (; days.contains(day(c.getTimeInMillis())); c.add(Calendar.DAY_OF_MONTH, -1)) streak++;
        return streak > 0 ? "已连续打卡" + streak + "天" : "已订阅";
    }

    /** The share of the notice's other subscribers with fewer punches ("" with none to beat). */
    private static String loserCount(long id, Sub sub) {
        int others = 0, fewer = 0;
        for (Map<Long, Sub> subs : SUBS.values()) {
            Sub s = subs.get(id);
            if (s == null || s == sub) continue;
            others++;
            if (s.punches.size() < sub.punches.size()) fewer++;
        }
        return others == 0 || sub.punches.isEmpty() ? "" : fewer * 100 / others + "%";
    }

    /** Accounts and devices subscribed to the notice; lists leave out the asking ones (the app counts them in itself). */
    private static int subscribers(long id, AppServer.Request except) {
        int count = 0;
        for (Map.Entry<String, Map<Long, Sub>> e : SUBS.entrySet()) {
            if (e.getValue().containsKey(id) && (except == null || !e.getKey().equals(except.param("uid")))) count++;
        }
        for (Map.Entry<String, Set<Long>> e : DEVICE_SUBS.entrySet()) {
            if (e.getValue().contains(id) && (except == null || !e.getKey().equals(except.param("devid")))) count++;
        }
        return count;
    }

    /** The reminder time as the app reads it: a JSON text, the user's own or the catalogue's. */
    private static String setting(JSONObject n, Sub sub) throws Exception {
        return sub != null && sub.setting != null ? sub.setting : n.getJSONObject("time_setting").toString();
    }

    /** The account named by the path is the request's uid, and the acctk its auth_token carries is a live sign-in of it. */
    private static boolean signedIn(AppServer.Request r, String uid) {
        try {
            String token = new String(Base64.getDecoder().decode(r.param("auth_token")), StandardCharsets.UTF_8);
            return uid.equals(r.param("uid")) && AccountHandler.signedIn(uid, new JSONObject(token).optString("acctk"));
        } catch (Exception badToken) {
            return false;
        }
    }

    private static Map<Long, Sub> subs(String uid) {
        Map<Long, Sub> subs = SUBS.get(uid);
        if (subs == null && !uid.isEmpty()) SUBS.put(uid, subs = new LinkedHashMap<Long, Sub>());
        return subs == null ? new HashMap<Long, Sub>() : subs;
    }

    private static List<JSONObject> notices() throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray all = catalogue.getJSONArray("notices");
        for (int i = 0; i < all.length(); i++) list.add(all.getJSONObject(i));
        return list;
    }

    private static JSONObject notice(String id) throws Exception {
        for (JSONObject n : notices()) if (n.get("id").toString().equals(id)) return n;
        return null;
    }

    /** One page of a list under name, with has_more. */
    private static JSONObject page(JSONArray all, int page, String name) throws Exception {
        JSONArray items = new JSONArray();
        int from = (Math.max(1, page) - 1) * PAGE;
        for (int i = from; i < Math.min(all.length(), from + PAGE); i++) items.put(all.get(i));
        return new JSONObject().put(name, items).put("has_more", all.length() > from + PAGE ? 1 : 0);
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static AppServer.Reply fail(String desc) {
        return AppServer.Reply.envelope(1001, desc, null);
    }
}
