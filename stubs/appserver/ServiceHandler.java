// Part of the app server stand-in (see AppServer, AccountHandler): the signed-in services: client config, feedback,
// push registration, file upload, share stats and links, contacts' birthdays, update check, skins, cover stories,
// offline stats, and the ad search (no ad). Catalogues come from data/*.json.
package appserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class ServiceHandler implements AppServer.Handler {

    private static final AtomicInteger IDS = new AtomicInteger(1);
    /** Client config by uid: key to value. */
    private static final Map<String, JSONObject> CONFIGS = new ConcurrentHashMap<String, JSONObject>();
    /** Feedback sent, oldest first. */
    private static final List<JSONObject> FEEDBACK = new ArrayList<JSONObject>();
    /** Push registrations by devid: uid and client id. */
    static final Map<String, JSONObject> PUSH = new ConcurrentHashMap<String, JSONObject>();
    /** Uploaded files by name. */
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<String, byte[]>();
    /** Share links (code to the shared record's sid and uid) and shares counted per uid. */
    private static final Map<String, String[]> LINKS = new ConcurrentHashMap<String, String[]>();
    private static final Map<String, Integer> SHARES = new ConcurrentHashMap<String, Integer>();
    /** Offline stats by device, the last payload. */
    static final Map<String, String> OFFLINE_STATS = new ConcurrentHashMap<String, String>();
    private static final Map<String, Integer> SKIN_DOWNLOADS = new ConcurrentHashMap<String, Integer>();

    static void register(ServiceHandler h) {
        for (String prefix : new String[] {"/lizhi/api/client-config/", "/lizhi/api/feedback/", "/lizhi/api/plistenV2",
                "/lizhi/api/stats/share", "/api/common/fileUpload", "/api/files/", "/api/bth/qcloud", "/api/auth/share_request",
                "/api/share/", "/api/ckver", "/api/client", "/peacock/api/zhwnl/v3/coverStory", "/peacock/api/zhwnl/v1/skins",
                "/peacock/api/v2/skinlist", "/peacock/api/v2/download_record", "/peacock/api/zhwnl/v3/ads/", "/download/",
                "/skins/"}) {
            AppServer.route(prefix, h);
        }
    }

    @Override
    public AppServer.Reply handle(AppServer.Request r) throws Exception {
        AppServer.User user = r.user();
        String path = r.path;
        if (path.startsWith("/lizhi/api/client-config/")) {
            return config(user, r);
        } else if (path.equals("/lizhi/api/feedback/publish")) {
            return feedback(user, r);
        } else if (path.equals("/lizhi/api/feedback/list")) {
            return feedbackList(user, r);
        } else if (path.equals("/lizhi/api/feedback/type/list")) {
            return AccountHandler.reply(1000, "OK", new JSONObject(AppServer.data("feedback_types.json")));
        } else if (path.equals("/lizhi/api/plistenV2")) {
            PUSH.put(r.param("devid"), new JSONObject().put("uid", r.param("uid")).put("cid", r.param("cid")));
            JSONArray tags = new JSONArray().put("ver_" + r.param("ver_code"));
            if (!r.param("city_key").isEmpty()) {
                tags.put("city_" + r.param("city_key"));
            }
            return AccountHandler.reply(1000, "OK", new JSONObject().put("device_alias", user == null ? "d_" + r.param("devid") : "u_" + user.uid)
                    .put("tags", tags));
        } else if (path.equals("/lizhi/api/stats/share")) {
            if (user == null) {
                return AccountHandler.reply(1004, "relogin", null);
            }
            SHARES.merge(user.uid, 1, Integer::sum);
            return AccountHandler.reply(1000, "OK", new JSONObject().put("shares", SHARES.get(user.uid)));
        } else if (path.equals("/api/common/fileUpload")) {
            return upload(r);
        } else if (path.startsWith("/api/files/")) {
            byte[] file = FILES.get(path.substring("/api/files/".length()));
            return file == null ? null : new AppServer.Reply(200, "application/octet-stream", file);
        } else if (path.equals("/api/bth/qcloud")) {
            return birthdays(r);
        } else if (path.equals("/api/auth/share_request")) {
            return shareLink(r);
        } else if (path.startsWith("/api/share/")) {
            return sharePage(path.substring("/api/share/".length()));
        } else if (path.equals("/api/ckver")) {
            return update(r);
        } else if (path.startsWith("/download/")) {
            // the package the update check names (data/NAME.apk, a placeholder file)
            try (java.io.InputStream in = AppServer.class.getResourceAsStream("data" + path.substring("/download".length()))) {
                return in == null ? null : new AppServer.Reply(200, "application/vnd.android.package-archive", AppServer.readAll(in));
            }
        } else if (path.equals("/api/client")) {
            OFFLINE_STATS.put(r.param("devid"), r.param("data"));
            return new AppServer.Reply(200, "text/xml; charset=utf-8", "<resp><status>1000</status></resp>".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/peacock/api/zhwnl/v3/coverStory")) {
            return paged(new JSONArray(AppServer.data("cover_stories.json")), r.intParam("page", 1), 10);
        } else if (path.equals("/peacock/api/zhwnl/v1/skins")) {
            return AccountHandler.reply(1000, "OK", new JSONObject(AppServer.data("skins.json")));
        } else if (path.equals("/peacock/api/v2/skinlist")) {
            JSONArray skins = new JSONArray(AppServer.data("widget_skins.json"));
            for (int i = 0; i < skins.length(); i++) {
                JSONObject skin = skins.getJSONObject(i);
                skin.put("downloadnum", skin.optInt("downloadnum") + SKIN_DOWNLOADS.getOrDefault(skin.optString("re_id"), 0));
            }
            return paged(skins, r.intParam("page", 1), 20);
        } else if (path.equals("/peacock/api/v2/download_record")) {
            SKIN_DOWNLOADS.merge(r.param("re_id"), 1, Integer::sum);
            return AccountHandler.reply(1000, "OK", null);
        } else if (path.startsWith("/skins/") && path.endsWith(".zip")) {
            // a skin package the catalogues' url names (data/skins/NAME.zip)
            try (java.io.InputStream in = AppServer.class.getResourceAsStream("data" + path)) {
                return in == null ? null : new AppServer.Reply(200, "application/zip", AppServer.readAll(in));
            }
        } else if (path.startsWith("/peacock/api/zhwnl/v3/ads/")) {
            // ads are not rebuilt: no ad
            return AccountHandler.reply(1000, "OK", new JSONObject().put("items", new JSONArray()));
        }
        return null;
    }

    /** get: the user's config; setKey: one key (a JSON object value is kept as an object). */
    private static AppServer.Reply config(AppServer.User user, AppServer.Request r) throws Exception {
        if (user == null) {
            return AccountHandler.reply(1004, "relogin", null);
        }
        JSONObject config = CONFIGS.computeIfAbsent(user.uid, k -> new JSONObject());
        if (r.path.endsWith("/setKey")) {
            if (r.param("key").isEmpty()) {
                return AccountHandler.reply(1002, "key", null);
            }
            String value = r.param("configValue");
            synchronized (config) {
                config.put(r.param("key"), value.trim().startsWith("{") ? new JSONObject(value) : value);
            }
            return AccountHandler.reply(1000, "OK", null);
        }
        if (r.path.endsWith("/get")) {
            synchronized (config) {
                return AccountHandler.reply(1000, "OK", new JSONObject().put("config", new JSONObject(config.toString())));
            }
        }
        return null;
    }

    /** Stores a feedback: 4000 without content, 4001 for the same text again within a minute. */
    private static AppServer.Reply feedback(AppServer.User user, AppServer.Request r) throws Exception {
        String content = r.param("content").trim();
        if (content.isEmpty()) {
            return AccountHandler.reply(4000, "empty", null);
        }
        String owner = user == null ? "d_" + r.param("devid") : user.uid;
        synchronized (FEEDBACK) {
            for (JSONObject f : FEEDBACK) {
                if (owner.equals(f.optString("owner")) && content.equals(f.optString("summary"))
                        && System.currentTimeMillis() - f.optLong("time") < 60000) {
                    return AccountHandler.reply(4001, "too often", null);
                }
            }
            JSONObject f = new JSONObject();
            f.put("id", IDS.getAndIncrement());
            f.put("owner", owner);
            f.put("type", "RTEXT");
            f.put("summary", content);
            f.put("feedback_type", r.intParam("feedback_type", 0));
            f.put("contact", r.param("contact"));
            f.put("user", new JSONObject().put("nick", user == null ? "" : user.nick).put("avatar", user == null ? "" : user.avatar));
            if (!r.param("cover").isEmpty()) {
                f.put("cover", new JSONObject().put("url", r.param("cover")));
            }
            f.put("attachment_address", r.param("attachment_address"));
            f.put("time", System.currentTimeMillis());
            f.put("create_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(new java.util.Date()));
            f.put("stats", new JSONObject().put("comments", 0));
            f.put("is_my_post", 1);
            FEEDBACK.add(f);
            return AccountHandler.reply(1000, "OK", new JSONObject().put("id", f.optInt("id")));
        }
    }

    /** The sender's own feedback, newest first, 10 a page. */
    private static AppServer.Reply feedbackList(AppServer.User user, AppServer.Request r) throws Exception {
        String owner = user == null ? "d_" + r.param("devid") : user.uid;
        JSONArray mine = new JSONArray();
        synchronized (FEEDBACK) {
            for (int i = FEEDBACK.size() - 1; i >= 0; i--) {
                if (owner.equals(FEEDBACK.get(i).optString("owner"))) {
                    mine.put(FEEDBACK.get(i));
                }
            }
        }
        return paged(mine, r.intParam("page", 1), 10);
    }

    /** {"status":1000,"desc":"OK","page":page,"total":pages,"data":[that page]}. */
    private static AppServer.Reply paged(JSONArray all, int page, int size) throws Exception {
        JSONArray items = new JSONArray();
        for (int i = (Math.max(page, 1) - 1) * size; i < all.length() && items.length() < size; i++) {
            items.put(all.get(i));
        }
        JSONObject reply = new JSONObject().put("status", 1000).put("desc", "OK").put("page", Math.max(page, 1))
                .put("total", Math.max(1, (all.length() + size - 1) / size)).put("data", items);
        return AppServer.Reply.json(reply);
    }

    /** A multipart "file": kept for the run and served at the url answered. */
    private static AppServer.Reply upload(AppServer.Request r) throws Exception {
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) {
            return AppServer.Reply.json(new JSONObject().put("status", "1002").put("desc", "no file"));
        }
        String id = "f" + IDS.getAndIncrement();
        FILES.put(id, file);
        JSONObject reply = new JSONObject().put("status", "1000").put("desc", "OK").put("media_id", id)
                .put("url", "http://" + r.host + "/api/files/" + id);
        try {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(file));
            if (image != null) {
                reply.put("width", String.valueOf(image.getWidth())).put("height", String.valueOf(image.getHeight()));
            }
        } catch (Exception notAnImage) {
            // a recording or an attachment
        }
        return AppServer.Reply.json(reply);
    }

    /** The accounts among the given phones (comma separated, encrypted) with their birthdays. */
    private static AppServer.Reply birthdays(AppServer.Request r) throws Exception {
        String phones;
        try {
            phones = new String(Base64.getDecoder().decode(r.param("data")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException notEncrypted) {
            phones = r.param("data");
        }
        JSONArray found = new JSONArray();
        for (String phone : phones.split(",")) {
            AppServer.User u = AccountHandler.byPhone(phone.replaceAll("[^0-9]", ""));
            JSONObject profile = u == null ? null : AccountHandler.PROFILES.get(u.uid);
            String birth = profile == null ? "" : profile.optString("birth").replaceAll("[^0-9]", "");
            if (birth.length() >= 8) {
                found.put(new JSONObject().put("phone_number", phone).put("birthday", birth.substring(0, 8)));
            }
        }
        return AccountHandler.reply(1000, "OK", found.toString());
    }

    /** A link to a page showing the user's synced record content_id. */
    private static AppServer.Reply shareLink(AppServer.Request r) throws Exception {
        AppServer.User user = r.param("acctk").isEmpty() ? null : r.user();
        if (user == null) {
            return AccountHandler.reply(1004, "relogin", null);
        }
        if (SyncHandler.content(user, r.param("content_id")) == null) {
            return AccountHandler.reply(1002, "no such record", null);
        }
        String code = Integer.toString(IDS.getAndIncrement(), 36) + Long.toString(System.nanoTime() % 100000, 36);
        LINKS.put(code, new String[] {user.uid, r.param("content_id")});
        return AccountHandler.reply(1000, "OK", new JSONObject().put("link", "http://" + r.host + "/api/share/" + code));
    }

    private static AppServer.Reply sharePage(String code) throws Exception {
        String[] link = LINKS.get(code);
        AppServer.User user = link == null ? null : AppServer.USERS.get(link[0]);
        JSONObject content = user == null ? null : SyncHandler.content(user, link[1]);
        if (content == null) {
            return null;
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + escape(content.optString("title")) + "</title></head><body><h1>"
                + escape(content.optString("title")) + "</h1><p>" + escape(content.optString("note")) + "</p></body></html>";
        return new AppServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The text with &, < and > written as entities, to stand in a page. */
    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The version XML: the latest release when it is newer than the asker's ver_code, else only status 1000. */
    private static AppServer.Reply update(AppServer.Request r) throws Exception {
        JSONObject latest = new JSONObject(AppServer.data("app_version.json"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><resp><status>1000</status>");
        if (latest.optString("pkg").equals(r.param("pkg")) && latest.optInt("vc") > r.intParam("ver_code", Integer.MAX_VALUE)) {
            xml.append("<vc>").append(latest.optInt("vc")).append("</vc><vn>").append(escape(latest.optString("vn")))
                    .append("</vn><vd>").append(escape(latest.optString("vd"))).append("</vd><url>").append(escape(latest.optString("url")))
                    .append("</url><md5>").append(latest.optString("md5")).append("</md5><f>").append(latest.optInt("f")).append("</f>");
        }
        xml.append("</resp>");
        return new AppServer.Reply(200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }
}
