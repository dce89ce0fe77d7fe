// Part of the app server stand-in (see AppServer): the community (life): posts, comments, likes, people,
// circles, topics and votes, and the messages they make; the feeds, cards and reading are in FeedHandler.
// People, circles, topics and the first posts come from data/life.json; what users do is kept for the run.
package appserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class LifeHandler implements AppServer.Handler {

    private static final String API = "/lizhi/api";
    private static final int PAGE = 10;

    static final class Post {
        int id, topicId, circleId, coverWidth, coverHeight;
        String uid, content = "", cover = "", attachment = "", address = "";
        /** The city a post of a city circle was made for (circle_city_key): it is listed for that city only. */
        String cityKey = "";
        long time;
        boolean deleted;
        /** Who liked it, with when. */
        final LinkedHashMap<String, Long> likes = new LinkedHashMap<String, Long>();
    }

    static final class Comment {
        int id, postId, baseId, replyTo;
        String uid, content = "", imgs = "", address = "", displayAddress = "";
        long time;
        boolean deleted;
        final Set<String> praises = new HashSet<String>();
    }

    /** A message for a user: type 1 comment, 6 reply, 2 like, 8 follow; each is a 生活圈 (tag 1) message. */
    static final class Msg {
        int id, type;
        String to;
        long time;
        JSONObject content;
    }

    static final Map<Integer, Post> POSTS = new LinkedHashMap<Integer, Post>();
    static final Map<Integer, Comment> COMMENTS = new LinkedHashMap<Integer, Comment>();
    static final List<Msg> MESSAGES = new ArrayList<Msg>();
    /** follower uid -> (followed uid -> since). */
    static final Map<String, LinkedHashMap<String, Long>> FOLLOWS = new HashMap<String, LinkedHashMap<String, Long>>();
    /** vote id -> (uid -> the option ids chosen). */
    static final Map<String, Map<String, List<String>>> VOTES = new HashMap<String, Map<String, List<String>>>();
    /** "post:id:uid", "comment:id:uid", "user:uid:uid" of the reports made. */
    static final Set<String> REPORTS = new HashSet<String>();
    static final JSONObject DATA;
    private static int nextId = 1000;
    private static long lastTime;
    /** The host the app asked (one of the *.example hosts): the posts' page links point there. */
    private static String host = "";

    static {
        try {
            DATA = new JSONObject(AppServer.data("life.json"));
            JSONArray posts = DATA.getJSONArray("posts");
            for (int i = 0; i < posts.length(); i++) {
                JSONObject p = posts.getJSONObject(i);
                Post post = new Post();
                post.id = i + 1;
                post.uid = p.getString("uid");
                post.content = p.getString("content");
                post.topicId = p.optInt("topic_id");
                post.circleId = p.optInt("circle_id");
                post.cityKey = p.optString("city_key");
                post.time = System.currentTimeMillis() - p.getLong("ago") * 60000L;
                POSTS.put(post.id, post);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void register() {
        LifeHandler h = new LifeHandler();
        for (String prefix : new String[]{"/post/", "/comments/", "/report/illegal/", "/attention/", "/userinfo/queryV2",
                "/life/circle", "/topic/", "/msg/", "/zhwnl/hot"}) {
            AppServer.route(API + prefix, h);
        }
        FeedHandler.register();
    }

    @Override
    public AppServer.Reply handle(AppServer.Request r) throws Exception {
        synchronized (LifeHandler.class) {
            String path = r.path.substring(API.length());
            host = r.host;
            AppServer.User user = r.user();
            String me = user == null ? "" : user.uid;
            switch (path) {
                case "/zhwnl/hot": return hot(r, me);
                case "/life/circle/enum": return circles(r.param("circle_city_key"));
                case "/life/circle/info": return circleInfo(r.intParam("circle_id", 0));
                case "/life/circle": return circle(r, me);
                case "/topic/list": return topics(r.intParam("page", 1));
                case "/topic/detail": return topic(r, me);
                case "/topic/post": return topicPosts(r, me);
                case "/attention/search": return people(r.param("keywords"), me, true);
                case "/attention/userRecommend": return people("", me, false);
                case "/userinfo/queryV2": return userInfo(r.param("userKey").isEmpty() ? me : r.param("userKey"), me);
                case "/attention/list": return followList(r, me, false);
                case "/attention/fans": return followList(r, me, true);
                case "/post/detail": return postDetail(r, me);
                case "/post/userlist": return postList(r.param("userKey"), r.intParam("page", 1), me);
                case "/post/praiseListV2": return praiseList(r, me);
                case "/comments/listv4": return comments(r, me);
                case "/comments/more": return moreComments(r, me);
                default:
                    break;
            }
            if (path.startsWith("/life/circle/page/")) {
                return circlePage(r.segments(API + "/life/circle/page/")[0], r.param("circle_city_key"));
            }
            if (path.startsWith("/comments/") && path.endsWith("/list")) {
                return commentPage(r.segments(API + "/comments/")[0], r.intParam("page", 1));
            }
            if (path.startsWith("/post/page/")) {
                return postPage(r.segments(API + "/post/page/")[0]);
            }
            if (user == null) {
                // the app's token check: 1004 is "signed out / token invalid"
                return AppServer.Reply.envelope(1004, "not signed in", null);
            }
            switch (path) {
                case "/post/posting": return publish(r, me);
                case "/post/mylist": return postList(me, r.intParam("page", 1), me);
                case "/post/delete": return deletePost(r.intParam("post_id", 0), me);
                case "/post/praise": return likePost(r.intParam("post_id", 0), me, true);
                case "/post/praisecancel": return likePost(r.intParam("post_id", 0), me, false);
                case "/comments/reply": return reply(r, me);
                case "/comments/mylist": return commentPage(me, r.intParam("page", 1));
                case "/comments/delete": return deleteComment(r.intParam("comments_id", 0), me);
                case "/comments/praise": return praiseComment(r.intParam("comments_id", 0), me, true);
                case "/comments/praisecancel": return praiseComment(r.intParam("comments_id", 0), me, false);
                case "/report/illegal/post": return report("post", r.intParam("post_id", 0), me);
                case "/report/illegal/comments": return report("comment", r.intParam("comments_id", 0), me);
                case "/report/illegal/user": return report("user", r.param("illegal_uid"), me);
                case "/attention/user": return follow(r.param("userKeys"), me, true);
                case "/attention/unUser": return follow(r.param("userKeys"), me, false);
                case "/attention/feeds": return focusFeed(r.param("timestamp"), me);
                case "/topic/vote": return vote(r.param("vote_id"), r.param("option_ids"), me);
                case "/msg/listV2": return messages(me, r.param("lastUpdateTime"), false);
                case "/msg/checkMessage": return messages(me, r.param("lastUpdateTime"), true);
                default: return null;
            }
        }
    }

    // ---- helpers ----

    static JSONObject o(Object... kv) throws Exception {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            j.put((String) kv[i], kv[i + 1]);
        }
        return j;
    }

    private static long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, (page - 1) * PAGE);
        return from >= all.size() ? Collections.<T>emptyList() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    private static int pages(int count) {
        return Math.max(1, (count + PAGE - 1) / PAGE);
    }

    /** A person's name, picture and sex: an account of the stand-in, or one of the data's people. */
    static JSONObject person(String uid) throws Exception {
        AppServer.User u = AppServer.USERS.get(uid);
        String nick = u == null ? "" : u.nick;
        int sex = -1;
        JSONArray people = DATA.getJSONArray("people");
        for (int i = 0; u == null && i < people.length(); i++) {
            if (people.getJSONObject(i).getString("uid").equals(uid)) {
                nick = people.getJSONObject(i).getString("nick");
                sex = people.getJSONObject(i).getInt("sex");
            }
        }
        if (nick.isEmpty()) {
            nick = "历友" + uid.substring(Math.max(0, uid.length() - 4));
        }
        return o("uid", uid, "userKey", uid, "nick", nick, "avatar", u == null ? "" : u.avatar, "sex", sex);
    }

    private static List<String> everyone() throws Exception {
        List<String> all = new ArrayList<String>(AppServer.USERS.keySet());
        JSONArray people = DATA.getJSONArray("people");
        for (int i = 0; i < people.length(); i++) {
            all.add(people.getJSONObject(i).getString("uid"));
        }
        return all;
    }

    private static boolean follows(String who, String whom) {
        return FOLLOWS.containsKey(who) && FOLLOWS.get(who).containsKey(whom);
    }

    /** How the viewer stands to a person: -1 self, 0 none, 1 follows, 2 is followed by, 3 both. */
    private static int attention(String viewer, String uid) {
        if (viewer.equals(uid)) {
            return -1;
        }
        return (follows(viewer, uid) ? 1 : 0) + (follows(uid, viewer) ? 2 : 0);
    }

    private static JSONObject find(String list, int id) throws Exception {
        JSONArray a = DATA.getJSONArray(list);
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).getInt("id") == id) {
                return a.getJSONObject(i);
            }
        }
        return null;
    }

    private static void message(String to, String from, int type, JSONObject content) throws Exception {
        if (to.equals(from)) {
            return;
        }
        Msg m = new Msg();
        m.id = ++nextId;
        m.to = to;
        m.type = type;
        m.time = now();
        JSONObject who = person(from);
        content.put("uid", from).put("userKey", from).put("avatar", who.get("avatar")).put("time_stamp", m.time)
                .put(type == 8 ? "userNick" : "nick", who.get("nick"));
        m.content = content;
        MESSAGES.add(m);
    }

    // ---- posts ----

    private static Post post(int id) {
        Post p = POSTS.get(id);
        return p == null || p.deleted ? null : p;
    }

    private static List<Post> posts(String uid, int topic, int circle) {
        List<Post> list = new ArrayList<Post>();
        for (Post p : POSTS.values()) {
            if (!p.deleted && (uid == null || uid.equals(p.uid)) && (topic == 0 || p.topicId == topic)
                    && (circle == 0 || p.circleId == circle)) {
                list.add(0, p);
            }
        }
        return list;
    }

    private static int commentCount(int postId) {
        int n = 0;
        for (Comment c : COMMENTS.values()) {
            n += !c.deleted && c.postId == postId ? 1 : 0;
        }
        return n;
    }

    /** A post as PostBean.fromJson reads it, seen by viewer. */
    static JSONObject postJson(Post p, String viewer) throws Exception {
        JSONObject user = person(p.uid).put("status", attention(viewer, p.uid));
        JSONArray praises = new JSONArray();
        for (Map.Entry<String, Long> e : p.likes.entrySet()) {
            praises.put(person(e.getKey()).put("timestamp", e.getValue()));
        }
        JSONObject j = o("id", p.id, "type", "PHOTO", "content", p.content, "user", user, "create_time", p.time,
                "is_like", p.likes.containsKey(viewer) ? 1 : 0, "is_my_post", p.uid.equals(viewer) ? 1 : 0,
                "stats", o("like", p.likes.size(), "comments", commentCount(p.id), "share", 0), "praise_list", praises,
                "attachment_address", p.attachment, "address", p.address,
                "share_link", "http://" + host + API + "/post/page/" + p.id);
        if (!p.cover.isEmpty()) {
            j.put("cover", o("url", p.cover, "width", p.coverWidth, "height", p.coverHeight));
        }
        JSONObject circle = find("circles", p.circleId);
        if (circle != null) {
            j.put("circle", o("id", "" + p.circleId, "name", circle.getString("name"), "is_city_circle", circle.optInt("is_city_circle")));
        }
        return j;
    }

    /** A post's page, which its share_link opens: the writer's name and the words. */
    private static AppServer.Reply postPage(String id) throws Exception {
        Post p = id.matches("\\d+") ? post(Integer.parseInt(id)) : null;
        if (p == null) {
            return null;
        }
        String html = "<html><head><meta charset=\"utf-8\"></head><body><h1>" + person(p.uid).getString("nick")
                + "</h1><p>" + ServiceHandler.escape(p.content) + "</p></body></html>";
        return new AppServer.Reply(200, "text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static JSONArray postsJson(List<Post> posts, String viewer) throws Exception {
        JSONArray a = new JSONArray();
        for (Post p : posts) {
            a.put(postJson(p, viewer));
        }
        return a;
    }

    /** {"status":1000,"page":..,"total":pages,"data":[...]}, the list form of the older endpoints. */
    private static AppServer.Reply listReply(int page, int total, JSONArray data) throws Exception {
        return AppServer.Reply.json(o("status", 1000, "desc", "ok", "page", page, "total", total, "data", data));
    }

    private static AppServer.Reply publish(AppServer.Request r, String me) throws Exception {
        String content = r.param("content").trim();
        String attachment = r.param("attachment_address");
        if (content.isEmpty() && r.param("cover").isEmpty()) {
            return AppServer.Reply.envelope(4000, "empty post", null);
        }
        Post p = new Post();
        p.id = ++nextId;
        p.uid = me;
        p.content = content;
        p.cover = r.param("cover");
        p.coverWidth = r.intParam("cover_width", 0);
        p.coverHeight = r.intParam("cover_height", 0);
        p.attachment = attachment;
        p.address = r.param("display_address");
        p.topicId = r.intParam("topic_id", 0);
        p.circleId = r.intParam("circle_id", 0);
        p.cityKey = r.param("circle_city_key");
        if (p.topicId != 0 && p.circleId == 0 && find("topics", p.topicId) != null) {
            p.circleId = find("topics", p.topicId).optInt("circle_id");
        }
        p.time = now();
        POSTS.put(p.id, p);
        return AppServer.Reply.ok(o("id", p.id));
    }

    private static AppServer.Reply postDetail(AppServer.Request r, String me) throws Exception {
        Post p = post(r.intParam("tid", r.intParam("post_id", 0)));
        return p == null ? AppServer.Reply.envelope(4010, "deleted", null) : AppServer.Reply.ok(postJson(p, me));
    }

    private static AppServer.Reply postList(String uid, int page, String me) throws Exception {
        List<Post> all = posts(uid, 0, 0);
        return listReply(page, pages(all.size()), postsJson(page(all, page), me));
    }

    private static AppServer.Reply deletePost(int id, String me) {
        Post p = post(id);
        if (p == null) {
            return AppServer.Reply.envelope(4010, "deleted", null);
        }
        if (!p.uid.equals(me)) {
            return AppServer.Reply.envelope(1001, "not yours", null);
        }
        p.deleted = true;
        return AppServer.Reply.ok(null);
    }

    private static AppServer.Reply likePost(int id, String me, boolean like) throws Exception {
        Post p = post(id);
        if (p == null) {
            return AppServer.Reply.envelope(4010, "deleted", null);
        }
        if (like && !p.likes.containsKey(me)) {
            p.likes.put(me, now());
            message(p.uid, me, 2, o("postId", p.id, "postSummary", p.content, "coverUrl", p.cover));
        } else if (!like) {
            p.likes.remove(me);
        }
        return AppServer.Reply.ok(null);
    }

    private static AppServer.Reply praiseList(AppServer.Request r, String me) throws Exception {
        Post p = post(r.intParam("post_id", 0));
        if (p == null) {
            return AppServer.Reply.envelope(4010, "deleted", null);
        }
        long before = Long.parseLong("0" + r.param("timestamp").replaceAll("\\D", ""));
        List<String> likers = new ArrayList<String>(p.likes.keySet());
        Collections.reverse(likers);
        JSONArray a = new JSONArray();
        for (String uid : likers) {
            long t = p.likes.get(uid);
            if ((before <= 0 || t < before) && a.length() < PAGE) {
                a.put(person(uid).put("timestamp", t).put("isSelf", uid.equals(me) ? 1 : 0).put("attention_status", attention(me, uid)));
            }
        }
        return AppServer.Reply.ok(o("array", a, "has_next", 0));
    }

    private static AppServer.Reply hot(AppServer.Request r, String me) throws Exception {
        int page = r.intParam("page", 1);
        long before = Long.parseLong("0" + r.param("last_timeline").replaceAll("\\D", ""));
        List<Post> shown = new ArrayList<Post>();
        for (Post p : posts(null, 0, 0)) {
            if ((page < 2 || before <= 0 || p.time < before) && shown.size() <= PAGE) {
                shown.add(p);
            }
        }
        boolean more = shown.size() > PAGE;
        shown = shown.subList(0, Math.min(PAGE, shown.size()));
        JSONObject post = o("data", postsJson(shown, me), "page", page, "hasNext", more ? 1 : 0,
                "timestamp", shown.isEmpty() ? 0 : shown.get(shown.size() - 1).time);
        JSONArray topics = new JSONArray();
        JSONArray all = DATA.getJSONArray("topics");
        for (int i = 0; i < all.length(); i++) {
            topics.put(topicItem(all.getJSONObject(i)));
        }
        return AppServer.Reply.ok(o("post", post, "topic", topics));
    }

    // ---- comments ----

    private static JSONObject commentJson(Comment c, String viewer, boolean withReplies, int page) throws Exception {
        JSONObject j = o("id", c.id, "post_id", c.postId, "user", person(c.uid), "content", c.content, "create_time", c.time,
                "own", c.uid.equals(viewer) ? 1 : 0, "has_praised", c.praises.contains(viewer) ? 1 : 0,
                "praise_num", c.praises.size(), "imgs", c.imgs.startsWith("[") ? new JSONArray(c.imgs) : new JSONArray(),
                "address", c.address, "display_address", c.displayAddress);
        Comment to = COMMENTS.get(c.replyTo);
        if (to != null && c.replyTo != c.baseId) {
            j.put("reply_to", o("reply2comments_id", to.id, "reply2comments_nick", person(to.uid).get("nick")));
        }
        if (withReplies) {
            List<Comment> replies = new ArrayList<Comment>();
            for (Comment x : COMMENTS.values()) {
                if (!x.deleted && x.baseId == c.id && x.id != c.id) {
                    replies.add(x);
                }
            }
            JSONArray sub = new JSONArray();
            for (Comment x : page(replies, page)) {
                sub.put(commentJson(x, viewer, false, 1));
            }
            j.put("subList", sub).put("subListCount", replies.size()).put("total_pages", pages(replies.size()));
        }
        return j;
    }

    private static AppServer.Reply comments(AppServer.Request r, String me) throws Exception {
        int postId = r.intParam("post_id", 0);
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : COMMENTS.values()) {
            if (!c.deleted && c.postId == postId && c.baseId == c.id) {
                list.add(0, c);
            }
        }
        if (r.intParam("order_type", 0) == 3) {
            Collections.sort(list, (a, b) -> b.praises.size() - a.praises.size());
        }
        int page = r.intParam("page", 1);
        JSONArray data = new JSONArray();
        for (Comment c : page(list, page)) {
            data.put(commentJson(c, me, true, 1));
        }
        return listReply(page, pages(list.size()), data);
    }

    private static AppServer.Reply moreComments(AppServer.Request r, String me) throws Exception {
        Comment base = COMMENTS.get(r.intParam("base_comment_id", 0));
        if (base == null || base.deleted) {
            return AppServer.Reply.envelope(4010, "deleted", null);
        }
        int page = r.intParam("page", 1);
        JSONObject c = commentJson(base, me, true, page);
        return listReply(page, c.getInt("total_pages"), new JSONArray().put(c));
    }

    /** A comment as the message list and "my comments" read it (the "msg" of CommentItem). */
    private static JSONObject commentMsg(Comment c) throws Exception {
        Post p = POSTS.get(c.postId);
        Comment to = COMMENTS.get(c.replyTo);
        JSONObject j = o("postId", c.postId, "commentId", c.id, "comment", c.content, "base_comment_id", c.baseId,
                "postSummary", p == null ? "" : p.content, "coverUrl", p == null ? "" : p.cover);
        if (to != null) {
            j.put("toCommentId", to.id).put("toComment", to.content).put("toCommentNick", person(to.uid).get("nick"));
            j.put("toCommentUid", Long.parseLong("0" + to.uid.replaceAll("\\D", "")));
        }
        return j;
    }

    private static AppServer.Reply reply(AppServer.Request r, String me) throws Exception {
        Post p = post(r.intParam("post_id", 0));
        Comment to = COMMENTS.get(r.intParam("comment_id", 0));
        if (p == null || (to != null && to.deleted)) {
            return AppServer.Reply.envelope(4000, "deleted", null);
        }
        String content = r.param("content").trim();
        if (content.isEmpty() && !r.param("imgs").startsWith("[\"")) {
            return AppServer.Reply.envelope(1001, "empty comment", null);
        }
        if (content.length() > 1000) {
            return AppServer.Reply.envelope(4010, "too long", null);
        }
        Comment c = new Comment();
        c.id = ++nextId;
        c.postId = p.id;
        c.uid = me;
        c.content = content;
        c.imgs = r.param("imgs");
        c.address = r.param("address");
        c.displayAddress = r.param("display_address");
        c.replyTo = to == null ? 0 : to.id;
        c.baseId = to == null ? c.id : to.baseId;
        c.time = now();
        COMMENTS.put(c.id, c);
        if (to != null) {
            message(to.uid, me, 6, commentMsg(c));
        }
        if (to == null || !to.uid.equals(p.uid)) {
            message(p.uid, me, 1, commentMsg(c));
        }
        return AppServer.Reply.ok(o("id", c.id));
    }

    /** A user's comments as CommentPage (NotebookDataFetcher.parsePostList) reads them. */
    private static AppServer.Reply commentPage(String uid, int page) throws Exception {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : COMMENTS.values()) {
            if (!c.deleted && c.uid.equals(uid) && post(c.postId) != null) {
                list.add(0, c);
            }
        }
        JSONArray data = new JSONArray();
        for (Comment c : page(list, page)) {
            data.put(o("id", c.id, "msg_status", 0, "msg_type", c.replyTo == 0 ? 1 : 6, "create_time", c.time,
                    "msg", commentMsg(c).put("uid", uid).put("nick", person(uid).get("nick"))));
        }
        return listReply(page, pages(list.size()), data);
    }

    private static AppServer.Reply deleteComment(int id, String me) {
        Comment c = COMMENTS.get(id);
        if (c == null || c.deleted) {
            return AppServer.Reply.envelope(4010, "deleted", null);
        }
        Post p = POSTS.get(c.postId);
        if (!c.uid.equals(me) && (p == null || !p.uid.equals(me))) {
            return AppServer.Reply.envelope(1001, "not yours", null);
        }
        for (Comment x : COMMENTS.values()) {
            x.deleted |= x.id == id || (c.baseId == c.id && x.baseId == id);
        }
        return AppServer.Reply.ok(null);
    }

    private static AppServer.Reply praiseComment(int id, String me, boolean praise) throws Exception {
        Comment c = COMMENTS.get(id);
        if (c == null || c.deleted) {
            return AppServer.Reply.envelope(4010, "deleted", null);
        }
        if (praise && c.praises.add(me)) {
            message(c.uid, me, 2, commentMsg(c));
        } else if (!praise) {
            c.praises.remove(me);
        }
        return AppServer.Reply.ok(null);
    }

    private static AppServer.Reply report(String kind, Object id, String me) {
        boolean gone = kind.equals("post") ? post((Integer) id) == null
                : kind.equals("comment") ? COMMENTS.get(id) == null || COMMENTS.get(id).deleted : !everyoneHas((String) id);
        if (gone) {
            return AppServer.Reply.envelope(4010, "deleted", null);
        }
        return REPORTS.add(kind + ":" + id + ":" + me) ? AppServer.Reply.ok(null) : AppServer.Reply.envelope(1005, "reported", null);
    }

    private static boolean everyoneHas(String uid) {
        try {
            return everyone().contains(uid);
        } catch (Exception e) {
            return false;
        }
    }

    // ---- people ----

    private static JSONObject stats(String uid) {
        int fans = 0, praises = 0, comments = 0;
        for (Map<String, Long> f : FOLLOWS.values()) {
            fans += f.containsKey(uid) ? 1 : 0;
        }
        for (Post p : posts(uid, 0, 0)) {
            praises += p.likes.size();
        }
        for (Comment c : COMMENTS.values()) {
            comments += !c.deleted && c.uid.equals(uid) ? 1 : 0;
        }
        try {
            return o("postCount", posts(uid, 0, 0).size(), "fansCount", fans, "attentionCount",
                    FOLLOWS.containsKey(uid) ? FOLLOWS.get(uid).size() : 0, "praiseCount", praises, "commentCount", comments);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A person as PeopleItemBean reads it (gson), seen by viewer. */
    private static JSONObject peopleItem(String uid, String viewer, long time) throws Exception {
        return person(uid).put("status", attention(viewer, uid)).put("isSelf", uid.equals(viewer))
                .put("stats", stats(uid)).put("time", time);
    }

    private static AppServer.Reply people(String keywords, String me, boolean search) throws Exception {
        JSONArray a = new JSONArray();
        for (String uid : everyone()) {
            String nick = person(uid).getString("nick");
            if (search ? !keywords.trim().isEmpty() && nick.contains(keywords.trim()) : !uid.equals(me) && !follows(me, uid)) {
                a.put(peopleItem(uid, me, 0));
            }
        }
        return AppServer.Reply.ok(o("array", a));
    }

    private static AppServer.Reply userInfo(String uid, String me) throws Exception {
        if (!everyone().contains(uid)) {
            return AppServer.Reply.envelope(1001, "no such user", null);
        }
        JSONObject who = person(uid);
        return AppServer.Reply.ok(o("uid", uid, "userKey", uid, "nick_name", who.get("nick"), "avatar", who.get("avatar"),
                "sex", who.get("sex"), "isSelf", uid.equals(me), "status", attention(me, uid), "stats", stats(uid)));
    }

    private static AppServer.Reply followList(AppServer.Request r, String me, boolean fans) throws Exception {
        String uid = r.param("userKey").isEmpty() ? me : r.param("userKey");
        LinkedHashMap<String, Long> list = new LinkedHashMap<String, Long>();
        for (Map.Entry<String, LinkedHashMap<String, Long>> f : FOLLOWS.entrySet()) {
            if (fans && f.getValue().containsKey(uid)) {
                list.put(f.getKey(), f.getValue().get(uid));
            }
        }
        if (!fans && FOLLOWS.containsKey(uid)) {
            list.putAll(FOLLOWS.get(uid));
        }
        List<String> uids = new ArrayList<String>(list.keySet());
        Collections.reverse(uids);
        JSONArray a = new JSONArray();
        for (String x : page(uids, r.intParam("page", 1))) {
            a.put(peopleItem(x, me, list.get(x)));
        }
        return AppServer.Reply.ok(o("total_page", pages(uids.size()), "array", a));
    }

    private static AppServer.Reply follow(String keys, String me, boolean follow) throws Exception {
        JSONArray a = new JSONArray(keys.isEmpty() ? "[]" : keys);
        if (a.length() == 0) {
            return AppServer.Reply.envelope(1001, "no user", null);
        }
        if (!FOLLOWS.containsKey(me)) {
            FOLLOWS.put(me, new LinkedHashMap<String, Long>());
        }
        for (int i = 0; i < a.length(); i++) {
            String uid = a.getString(i);
            if (!everyone().contains(uid) || uid.equals(me)) {
                return AppServer.Reply.envelope(1001, "no such user", null);
            }
            if (follow && !FOLLOWS.get(me).containsKey(uid)) {
                FOLLOWS.get(me).put(uid, now());
                message(uid, me, 8, o("title", person(me).get("nick") + "关注了你", "desc", "", "actionType", "personal"));
            } else if (!follow) {
                FOLLOWS.get(me).remove(uid);
            }
        }
        return AppServer.Reply.ok(null);
    }

    private static AppServer.Reply focusFeed(String timestamp, String me) throws Exception {
        long before = Long.parseLong("0" + timestamp.replaceAll("\\D", ""));
        JSONArray a = new JSONArray();
        for (Post p : posts(null, 0, 0)) {
            if (follows(me, p.uid) && (before <= 0 || p.time < before) && a.length() < PAGE) {
                a.put(postJson(p, me));
            }
        }
        return AppServer.Reply.ok(o("array", a));
    }

    // ---- circles and topics ----

    /** A circle's posts; a city circle's are those made for the city given (circle_city_key). */
    private static List<Post> circlePosts(JSONObject c, String cityKey) {
        List<Post> list = posts(null, 0, c.optInt("id"));
        if (c.optInt("is_city_circle") == 1) {
            list.removeIf(p -> !p.cityKey.equals(cityKey));
        }
        return list;
    }

    /** Where a circle's share_link points: its page here, a city circle's for the city given. */
    private static String circleLink(int id, String cityKey) {
        return "http://" + host + API + "/life/circle/page/" + id + (cityKey.isEmpty() ? "" : "?circle_city_key=" + cityKey);
    }

    private static AppServer.Reply circles(String cityKey) throws Exception {
        JSONArray a = new JSONArray();
        JSONArray all = DATA.getJSONArray("circles");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            a.put(o("id", "" + c.getInt("id"), "name", c.getString("name"), "desc", c.getString("desc"),
                    "image", o("url", ""), "post_count", circlePosts(c, cityKey).size(), "is_default", i == 0 ? 1 : 0,
                    "is_city_circle", c.optInt("is_city_circle")));
        }
        return AppServer.Reply.ok(a);
    }

    /** A circle's page, which its share_link opens: the circle's name, what it is about and its posts' words. */
    private static AppServer.Reply circlePage(String id, String cityKey) throws Exception {
        JSONObject c = id.matches("\\d+") ? find("circles", Integer.parseInt(id)) : null;
        if (c == null) {
            return null;
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h1>" + c.getString("name")
                + "</h1><p>" + c.getString("desc") + "</p>");
        for (Post p : circlePosts(c, cityKey)) {
            html.append("<p>").append(ServiceHandler.escape(p.content)).append("</p>");
        }
        html.append("</body></html>");
        return new AppServer.Reply(200, "text/html; charset=utf-8", html.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static AppServer.Reply circleInfo(int id) throws Exception {
        JSONObject c = find("circles", id);
        if (c == null) {
            return AppServer.Reply.envelope(1001, "no such circle", null);
        }
        return AppServer.Reply.ok(o("id", id, "name", c.getString("name"), "count", posts(null, 0, id).size(), "images", new JSONArray()));
    }

    private static AppServer.Reply circle(AppServer.Request r, String me) throws Exception {
        int id = r.intParam("circle_id", 0);
        JSONObject c = find("circles", id);
        if (c == null) {
            return AppServer.Reply.envelope(1001, "no such circle", null);
        }
        int page = r.intParam("page", 1);
        String cityKey = c.optInt("is_city_circle") == 1 ? r.param("circle_city_key") : "";
        List<Post> all = circlePosts(c, cityKey);
        JSONArray topics = new JSONArray();
        JSONArray allTopics = DATA.getJSONArray("topics");
        for (int i = 0; i < allTopics.length(); i++) {
            if (allTopics.getJSONObject(i).optInt("circle_id") == id) {
                topics.put(topicItem(allTopics.getJSONObject(i)));
            }
        }
        List<Post> shown = page(all, page);
        JSONObject post = o("page", page, "total", pages(all.size()), "hasNext", page < pages(all.size()) ? 1 : 0,
                "timestamp", shown.isEmpty() ? 0 : shown.get(shown.size() - 1).time, "data", postsJson(shown, me));
        return AppServer.Reply.ok(o("id", "" + id, "name", c.getString("name"), "desc", c.getString("desc"),
                "image", o("url", ""), "share_link", circleLink(id, cityKey), "is_city_circle", c.optInt("is_city_circle"),
                "topic", topics, "post", post));
    }

    private static JSONObject topicItem(JSONObject t) throws Exception {
        return o("id", t.getInt("id"), "name", t.getString("name"), "abst", t.getString("desc"), "cover", "",
                "foucusNum", posts(null, t.getInt("id"), 0).size());
    }

    private static AppServer.Reply topics(int page) throws Exception {
        List<JSONObject> all = new ArrayList<JSONObject>();
        JSONArray topics = DATA.getJSONArray("topics");
        for (int i = 0; i < topics.length(); i++) {
            all.add(topicItem(topics.getJSONObject(i)));
        }
        return AppServer.Reply.ok(o("page", page, "totalPage", pages(all.size()), "ver", AppServer.array(page(all, page))));
    }

    private static JSONObject topicOf(AppServer.Request r) throws Exception {
        JSONArray topics = DATA.getJSONArray("topics");
        for (int i = 0; i < topics.length(); i++) {
            JSONObject t = topics.getJSONObject(i);
            if (("" + t.getInt("id")).equals(r.param("topic_id")) || t.getString("name").equals(r.param("topic_name").replace("#", ""))) {
                return t;
            }
        }
        return null;
    }

    private static JSONObject voteJson(JSONObject vote, String me) throws Exception {
        Map<String, List<String>> votes = VOTES.containsKey(vote.getString("id")) ? VOTES.get(vote.getString("id"))
                : new HashMap<String, List<String>>();
        JSONArray options = new JSONArray();
        JSONArray all = vote.getJSONArray("options");
        for (int i = 0; i < all.length(); i++) {
            String id = all.getJSONObject(i).getString("id");
            int people = 0;
            for (List<String> chosen : votes.values()) {
                people += chosen.contains(id) ? 1 : 0;
            }
            options.put(o("id", id, "title", all.getJSONObject(i).getString("title"), "img", "", "people", people,
                    "percent", votes.isEmpty() ? "0" : String.format(java.util.Locale.US, "%.2f", people / (double) votes.size()),
                    "voted", votes.containsKey(me) && votes.get(me).contains(id) ? 1 : 0));
        }
        return o("id", vote.getString("id"), "type", vote.getInt("type"), "state", votes.containsKey(me) ? 0 : 1, "options", options);
    }

    private static AppServer.Reply topic(AppServer.Request r, String me) throws Exception {
        JSONObject t = topicOf(r);
        if (t == null) {
            return AppServer.Reply.envelope(1001, "no such topic", null);
        }
        JSONObject circle = find("circles", t.optInt("circle_id"));
        JSONObject data = o("id", t.getInt("id"), "name", t.getString("name"), "desc", t.getString("desc"), "cover", "",
                "circle_id", "" + t.optInt("circle_id"), "circle_name", circle == null ? "" : circle.getString("name"),
                "reply_count", posts(null, t.getInt("id"), 0).size());
        if (t.has("vote")) {
            data.put("vote", voteJson(t.getJSONObject("vote"), me));
        }
        return AppServer.Reply.ok(data);
    }

    private static AppServer.Reply topicPosts(AppServer.Request r, String me) throws Exception {
        JSONObject t = topicOf(r);
        if (t == null) {
            return AppServer.Reply.envelope(1001, "no such topic", null);
        }
        int page = r.intParam("page", 1);
        List<Post> all = posts(null, t.getInt("id"), 0);
        return AppServer.Reply.ok(o("total", pages(all.size()), "data", postsJson(page(all, page), me)));
    }

    private static AppServer.Reply vote(String voteId, String optionIds, String me) throws Exception {
        JSONArray topics = DATA.getJSONArray("topics");
        for (int i = 0; i < topics.length(); i++) {
            JSONObject vote = topics.getJSONObject(i).optJSONObject("vote");
            if (vote != null && vote.getString("id").equals(voteId)) {
                List<String> chosen = new ArrayList<String>();
                JSONArray options = vote.getJSONArray("options");
                for (int k = 0; k < options.length(); k++) {
                    if (java.util.Arrays.asList(optionIds.split(" *, *")).contains(options.getJSONObject(k).getString("id"))) {
                        chosen.add(options.getJSONObject(k).getString("id"));
                    }
                }
                if (chosen.isEmpty() || (vote.getInt("type") != 2 && chosen.size() > 1)) {
                    return AppServer.Reply.envelope(1001, "no such option", null);
                }
                if (!VOTES.containsKey(voteId)) {
                    VOTES.put(voteId, new HashMap<String, List<String>>());
                }
                if (VOTES.get(voteId).containsKey(me)) {
                    return AppServer.Reply.envelope(1005, "voted", null);
                }
                VOTES.get(voteId).put(me, chosen);
                return AppServer.Reply.ok(o("vote", voteJson(vote, me)));
            }
        }
        return AppServer.Reply.envelope(1001, "no such vote", null);
    }

    // ---- messages ----

    private static AppServer.Reply messages(String me, String since, boolean check) throws Exception {
        long after = Long.parseLong("0" + since.replaceAll("\\D", ""));
        JSONArray a = new JSONArray();
        for (Msg m : MESSAGES) {
            if (m.to.equals(me) && m.time > after && a.length() < 30) {
                a.put(o("id", m.id, "messageTime", m.time, "tagId", 1, "type", m.type, "tag", "生活圈",
                        "content", m.content.toString()));
            }
        }
        return AppServer.Reply.ok(check ? o("hasNews", a.length() > 0) : o("messages", a));
    }
}
