// Part of the app server stand-in (see AppServer): weather, city lookup, the almanac's and astrology's content, dreams, wishes and the other tools' services.
// Weather, cities, feeds, places, greetings, shares, the holiday file and the paid services' stand-ins; AlmanacHandler answers the rest.
package appserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ContentHandler implements AppServer.Handler {

    /** Items shared for the run by share key ({type, catid, content} as JSON text), on top of data/shares.json. */
    static final Map<String, String> SHARES = new ConcurrentHashMap<String, String>();

    static final int PAGE = 10;

    static void register() {
        ContentHandler h = new ContentHandler();
        for (String prefix : new String[] {"/api/v2/weather", "/weather/day", "/api/city", "/peacock/api/zhwnl/getWeatherFeed",
                "/peacock/api/zhwnl/getHuangLiFeed", "/peacock/api/zhwnl/getXinWen", "/lizhi/api/poi/around",
                "/api/bless/list", "/api/query_share", "/apis/holiday-in-mts.json",
                "/lizhi/api/userinfo/expertVipStatus", "/migou/api/tb"}) {
            AppServer.route(prefix, h);
        }
        AlmanacHandler.register();
    }

    @Override
    public AppServer.Reply handle(AppServer.Request r) throws Exception {
        String p = r.path;
        if (p.startsWith("/api/v2/weather")) return weather(r);
        if (p.startsWith("/weather/day")) return weatherDay(r);
        if (p.startsWith("/api/city")) return city(r);
        if (p.startsWith("/peacock/api/zhwnl/")) return feed(r, p.contains("Weather") ? "weather" : p.contains("HuangLi") ? "huangli" : "xinwen");
        if (p.startsWith("/lizhi/api/poi/around")) return places(r);
        if (p.startsWith("/api/bless/list")) return greetings(r);
        if (p.startsWith("/api/query_share")) return share(r);
        if (p.startsWith("/apis/holiday-in-mts.json")) return AppServer.Reply.json(AppServer.data("holidays.json"));
        if (p.startsWith("/lizhi/api/userinfo/expertVipStatus")) return expertStatus(r);
        if (p.startsWith("/migou/api/tb")) return copper(r);
        return null;
    }

    /** yyyyMMdd to a day, null when it is not one. */
    static Calendar day(String yyyyMMdd) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        f.setLenient(false);
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(yyyyMMdd));
            return c;
        } catch (ParseException e) {
            return null;
        }
    }

    static String format(Calendar c, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    /** The forecast of a city key: the days from the day before the request's date on, dated by it; its hours from now. */
    private static AppServer.Reply weather(AppServer.Request r) throws Exception {
        JSONObject city = new JSONObject(AppServer.data("weather.json")).optJSONObject(r.param("citykey"));
        Calendar date = day(r.param("date"));
        if (city == null || date == null) {
            String why = city == null ? "no such city: " + r.param("citykey") : "no date";
            return AppServer.Reply.json(new JSONObject().put("meta", new JSONObject().put("status", 4001).put("desc", why)));
        }
        JSONObject out = new JSONObject();
        out.put("meta", new JSONObject().put("status", 1000).put("city", city.getString("city")).put("desc", ""));
        out.put("observe", city.getJSONObject("observe"));
        JSONArray days = city.getJSONArray("days"), forecast = new JSONArray();
        Calendar d = (Calendar) date.clone();
        d.add(Calendar.DAY_OF_MONTH, -1);
        for (int i = 0; i < days.length(); i++, d.add(Calendar.DAY_OF_MONTH, 1)) {
            forecast.put(new JSONObject(days.getJSONObject(i).toString()).put("date", format(d, "yyyyMMdd"))
                    .put("forecastUrl", "http://weather.example/weather/day?citykey=" + r.param("citykey") + "&day=" + i + "&date=" + format(d, "yyyyMMdd")));
        }
        out.put("forecast15", forecast);
        JSONArray temps = city.getJSONArray("hours"), hours = new JSONArray();
        Calendar h = (Calendar) date.clone();
        h.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        int type = days.getJSONObject(1).getJSONObject("day").getInt("type");
        for (int i = 0; i < 24; i++, h.add(Calendar.HOUR_OF_DAY, 1)) {
            hours.put(new JSONObject().put("time", format(h, "yyyyMMddHH") + "00")
                    .put("wthr", String.valueOf(temps.getInt(h.get(Calendar.HOUR_OF_DAY)))).put("type", type));
        }
        out.put("hourfc", hours);
        out.put("indexes", city.getJSONArray("indexes"));
        out.put("evn", city.getJSONObject("evn"));
        if (city.has("alarm")) {
            out.put("alarm", new JSONObject(city.getJSONObject("alarm").toString())
                    .put("pub_time", format(date, "yyyy-MM-dd") + " 07:30:00"));
        }
        return AppServer.Reply.json(out);
    }

    /** The page a forecast day's 查看详情 opens: the city's day (its index in the city's days) under its date. */
    private static AppServer.Reply weatherDay(AppServer.Request r) throws Exception {
        JSONObject city = new JSONObject(AppServer.data("weather.json")).optJSONObject(r.param("citykey"));
        JSONObject day = city == null ? null : city.getJSONArray("days").optJSONObject(r.intParam("day", -1));
        if (day == null) return null;
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + city.getString("city") + "</title></head><body><h1>"
                + city.getString("city") + " " + r.param("date") + "</h1>");
        for (String half : new String[] {"day", "night"}) {
            JSONObject h = day.getJSONObject(half);
            html.append("<p>").append(half.equals("day") ? "白天：" : "夜间：").append(h.getString("wthr")).append(" ")
                    .append(day.getString(half.equals("day") ? "high" : "low")).append("℃ ").append(h.getString("wd")).append(h.getString("wp")).append("</p>");
        }
        html.append("<p>日出 ").append(day.getString("sunrise")).append(" 日落 ").append(day.getString("sunset")).append(" 空气质量指数 ").append(day.getString("aqi")).append("</p></body></html>");
        return new AppServer.Reply(200, "text/html; charset=utf-8", html.toString().getBytes("UTF-8"));
    }

    private static JSONObject cityJson(JSONObject c) throws Exception {
        return new JSONObject().put("name", c.getString("name")).put("cityid", c.getString("cityid"))
                .put("city_level_id", c.getString("city_level_id")).put("prov", c.getString("prov")).put("country", c.getString("country"));
    }

    /** type hotV2: the hot cities; search: the cities whose name or province holds the keyword; gps: the nearest city, else the network's. */
    private static AppServer.Reply city(AppServer.Request r) throws Exception {
        JSONArray cities = new JSONObject(AppServer.data("cities.json")).getJSONArray("cities");
        String type = r.param("type"), keyword = r.param("keyword").trim();
        if (type.equals("hotV2")) {
            JSONArray national = new JSONArray(), international = new JSONArray();
            for (int i = 0; i < cities.length(); i++) {
                JSONObject c = cities.getJSONObject(i);
                if (c.optBoolean("hot")) (c.getString("country").equals("中国") ? national : international).put(cityJson(c));
            }
            return AppServer.Reply.ok(new JSONObject().put("hot_national", national).put("hot_international", international));
        }
        JSONArray found = new JSONArray();
        if (type.equals("search")) {
            if (keyword.isEmpty()) return AppServer.Reply.envelope(4001, "no keyword", null);
            for (int i = 0; i < cities.length(); i++) {
                JSONObject c = cities.getJSONObject(i);
                if (c.getString("name").contains(keyword) || c.getString("prov").contains(keyword)) found.put(cityJson(c));
            }
            return AppServer.Reply.ok(found);
        }
        if (!type.equals("gps")) return AppServer.Reply.envelope(4001, "unknown type: " + type, null);
        JSONObject best = null;
        double lat = parse(r.param("lat")), lon = parse(r.param("lon")), bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.getJSONObject(i);
            if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
                double distance = Math.hypot(c.getDouble("lat") - lat, c.getDouble("lon") - lon);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = c;
                }
            } else if (keyword.isEmpty() ? c.optBoolean("network") : c.getString("name").equals(keyword)) {
                best = c;
            }
        }
        if (best != null) found.put(cityJson(best));
        return AppServer.Reply.ok(found);
    }

    static double parse(String number) {
        try {
            return Double.parseDouble(number.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** One page of a channel's articles. */
    private static AppServer.Reply feed(AppServer.Request r, String channel) throws Exception {
        JSONArray all = new JSONObject(AppServer.data("articles.json")).getJSONArray(channel), list = new JSONArray();
        int page = Math.max(1, r.intParam("page", 1));
        for (int i = (page - 1) * PAGE; i < all.length() && i < page * PAGE; i++) list.put(all.get(i));
        return AppServer.Reply.ok(new JSONObject().put("list", list).put("hasMore", all.length() > page * PAGE ? 1 : 0).put("tab_id", channel));
    }

    /** Places near lat/lon (within 20 km), or in the request's city without them, whose name or address holds the keywords. */
    private static AppServer.Reply places(AppServer.Request r) throws Exception {
        JSONArray all = new JSONObject(AppServer.data("places.json")).getJSONArray("places");
        double lat = parse(r.param("lat")), lon = parse(r.param("lon"));
        String keywords = r.param("keywords").trim(), cityKey = r.param("city_key");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            boolean near = !Double.isNaN(lat) && !Double.isNaN(lon)
                    ? Math.hypot((p.getDouble("lat") - lat) * 111, (p.getDouble("lon") - lon) * 96) <= 20
                    : p.getString("city").equals(cityKey);
            if (near && (p.getString("name").contains(keywords) || p.getString("address").contains(keywords))) found.add(p);
        }
        int page = Math.max(1, r.intParam("page", 1));
        JSONArray pois = new JSONArray();
        for (int i = (page - 1) * PAGE; i < found.size() && i < page * PAGE; i++) {
            JSONObject p = found.get(i);
            pois.put(new JSONObject().put("name", p.getString("name")).put("address", p.getString("address"))
                    .put("location", p.getDouble("lon") + "," + p.getDouble("lat")));
        }
        JSONObject data = new JSONObject().put("total", (found.size() + PAGE - 1) / PAGE).put("pois", pois);
        if (page == 1 && !found.isEmpty() && keywords.isEmpty()) {
            data.put("cityname", found.get(0).getString("cityname")).put("adname", found.get(0).getString("adname"));
        }
        return AppServer.Reply.ok(data);
    }

    /** The birthday greetings that suit the relation asked for (none for a relation no group names). */
    private static AppServer.Reply greetings(AppServer.Request r) throws Exception {
        JSONArray groups = new JSONObject(AppServer.data("greetings.json")).getJSONArray("groups"), list = new JSONArray();
        String kind = r.param("relation_desc").trim();
        for (int g = 0; g < groups.length(); g++) {
            JSONObject group = groups.getJSONObject(g);
            if (!group.getJSONArray("kinds").toString().contains("\"" + kind + "\"")) continue;
            JSONArray texts = group.getJSONArray("texts");
            for (int i = 0; i < texts.length(); i++) {
                list.put(new JSONObject().put("id", (g + 1) * 100 + i).put("content", texts.getString(i)));
            }
        }
        return AppServer.Reply.ok(list);
    }

    /** The shared item of a share key: its type, category and content (the item as the app shares it). */
    private static AppServer.Reply share(AppServer.Request r) throws Exception {
        String key = r.param("share_key");
        JSONObject stored = new JSONObject(AppServer.data("shares.json")).getJSONObject("shares").optJSONObject(key);
        JSONObject data = SHARES.containsKey(key) ? new JSONObject(SHARES.get(key)) : stored;
        if (data == null) return AppServer.Reply.envelope(4004, "no such share: " + key, null);
        return AppServer.Reply.ok(new JSONObject(data.toString()).put("share_key", key));
    }

    /** Nobody is an expert or a member here (no paid service is rebuilt). */
    private static AppServer.Reply expertStatus(AppServer.Request r) throws Exception {
        AppServer.User user = r.user();
        if (user == null) return AppServer.Reply.envelope(1004, "not signed in", null);
        return AppServer.Reply.ok(new JSONObject().put("uid", user.uid).put("expert_status", 0).put("vip_status", 0)
                .put("vip_expire_date", 0).put("vip_start_date", 0));
    }

    /** The copper (shop coin) account of /tb/{uid} and its trades /tb/details/{uid}: no coins, nothing bought. */
    private static AppServer.Reply copper(AppServer.Request r) throws Exception {
        String[] parts = r.segments("/migou/api/tb");
        boolean details = parts[0].equals("details");
        String uid = parts[parts.length - 1];
        if (!AppServer.USERS.containsKey(uid) || (details && parts.length != 2) || (!details && parts.length != 1)) {
            return AppServer.Reply.envelope(1004, "no such account: " + uid, null);
        }
        if (details) return AppServer.Reply.envelope(1020, "no records", null);
        return AppServer.Reply.ok(new JSONObject().put("tb_balance", 0));
    }
}
