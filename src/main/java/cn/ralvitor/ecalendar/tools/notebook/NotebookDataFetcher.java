/*
 * Builds signed GET requests to the comment and message endpoints and turns the JSON replies into
 * CommentItem and CommentPage objects. Each request method fills a Hashtable, lets
 * HttpRequestManager.addCommonParams append shared fields, then computes app_sign over the whole
 * table with UiUtils.buildSign and adds it last, so a parameter added after signing would not be
 * covered. The three account-bound calls also build an auth_token from the sync account's stored
 * values and a devid that is the MD5 of IMEI, MAC and IMSI joined together. parsePostList is
 * shared by fetchPostList and can reparse the raw JSON that fetchPostList caches. One shared
 * instance is handed out by getInstance.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.CommentItem;
import cn.ralvitor.ecalendar.bean.CommentPage;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.CryptoUtil;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.LifeContentHelper;
import cn.ralvitor.ecalendar.tools.life.comment.UserCommentFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个类封装了发布帖子、获取消息列表、评论消息列表等数据的具体操作
 */
public class NotebookDataFetcher {

    /**
     * Creates the instance lazily on first call; the object holds no state, so every caller gets
     * the same stateless fetcher.
     */
    public static NotebookDataFetcher getInstance() {
        if (instance == null) {
            instance = new NotebookDataFetcher();
        }

        return instance;
    }

    /**
     * 获取评论消息分页列表，第一页时缓存结果
     */
    public CommentPage fetchPostList(Context context, int pageSite, String cityKey) {
        // 本地版本号
        String versionName = "";
        // The package versionCode is sent as local_svc_version; if the lookup fails the value
        // stays an empty string and the request still goes out.
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = "" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        }
        String result = "";
        Hashtable<String, String> hashtable = new Hashtable<String, String>();

        hashtable.put("locale", "zh_CN");
        hashtable.put("local_svc_version", versionName);
        hashtable.put("page", pageSite + "");
        HttpRequestManager.addCommonParams(ApplicationManager.appContext, hashtable);
        // The signature is computed after the common params are merged, so they are covered by it.
        String app_sign = UiUtils.buildSign(hashtable);
        hashtable.put("app_sign", app_sign);
        // An empty or null cityKey requests the user's own comment list; otherwise the path is
        // commentsUrl + cityKey + "/list".
        if (TextUtils.isEmpty(cityKey)) {
            result = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.commentMyListUrl, hashtable);
        } else {
            result = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.commentsUrl + cityKey + "/list",
                    hashtable);
        }
        // A null page means the reply was empty, did not parse, had a status other than 1000, or
        // lacked a data array.
        CommentPage commentPage = parsePostList(result);
        if (commentPage != null) {
            // Only page 1 of the user's own list is cached, stored as the raw JSON string with the
            // current time under UserCommentFragment.cacheKey, so it can later be parsed again
            // with parsePostList.
            if (pageSite == 1 && TextUtils.isEmpty(cityKey)) {
                HistoryCacheManager.getInstance(context).saveHistory(UserCommentFragment.cacheKey, result,
                        System.currentTimeMillis());
            }
            return commentPage;
        }
        return null;
    }

    /**
     * 检测是否有未读消息
     */
    public boolean hasUnreadNews(Context context) {

        String result = "";
        SyncSettings syncSettings = SyncSettings.getInstance(context.getApplicationContext());
        CalendarSettings settings = CalendarSettings.getInstance(context.getApplicationContext());
        // The device id is the MD5 of the three identifiers joined in this order; a change to any
        // of them gives a different devid.
        String memString = settings.getImei() + settings.getMacAddress() + settings.getImsi();
        String deviceId = UiUtils.md5(memString.getBytes());
        // 本地版本号
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            // info stays null when the package lookup fails, and it is dereferenced for
            // local_svc_version below.
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        }
        try {
            // auth_token is the CryptoUtil encoding of a small JSON object holding the stored
            // password, the platform tag and the sync device id.
            JSONObject acctk = new JSONObject();
            acctk.put("acctk", syncSettings.getPassword());
            acctk.put("up", "ANDROID");
            acctk.put("device", syncSettings.getDeviceId());
            String auth_token = CryptoUtil.encode(acctk.toString().getBytes());
            // Hashtable rejects null values, so every value put here (account, stored stop time,
            // client info) must be non-null or a NullPointerException is thrown.
            Hashtable<String, String> hashtable = new Hashtable<String, String>();
            hashtable.put("app_key", "YOUR_APP_KEY");
            hashtable.put("app_ts", System.currentTimeMillis() + "");
            hashtable.put("devid", deviceId);
            hashtable.put("auth_token", auth_token);
            hashtable.put("uid", syncSettings.getAccount());
            hashtable.put("locale", "zh_CN");
            hashtable.put("local_svc_version", info.versionCode + "");

            // The stored stop time from the last message fetch is sent as lastUpdateTime, so the
            // check is relative to that point.
            String storedStopTime = CalendarPreferences.getInstance(context).getLastGetMsgStopTime();
            hashtable.put("lastUpdateTime", storedStopTime);
            hashtable.put("clientInfo", UiUtils.getClientInfo(ApplicationManager.appContext));

            HttpRequestManager.addCommonParams(ApplicationManager.appContext, hashtable);

            String app_sign = UiUtils.buildSign(hashtable);
            hashtable.put("app_sign", app_sign);
            result = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.messageCheckUrl, hashtable);
            // Returns true only when the reply parses, status is 1000 and data.hasNews is true; an
            // empty reply, any other status, a missing data object or a JSONException all yield
            // false.
            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                if (json.has("status")) {
                    int status = json.getInt("status");
                    if (status == 1000) {
                        JSONObject dataJson = json.optJSONObject("data");
                        if (dataJson != null) {
                            // optBoolean returns false when hasNews is missing or not a boolean.
                            return dataJson.optBoolean("hasNews");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 获取消息列表
     */
    public ArrayList<CommentItem> fetchMessages(Context context, String lastUpdateTime) {
        String result = "";
        // Stays null unless a messages array is found, so null means no usable reply while an
        // empty list means the server sent no messages.
        ArrayList<CommentItem> messageList = null;
        SyncSettings syncSettings = SyncSettings.getInstance(context.getApplicationContext());
        CalendarSettings settings = CalendarSettings.getInstance(context.getApplicationContext());
        String memString = settings.getImei() + settings.getMacAddress() + settings.getImsi();
        String deviceId = UiUtils.md5(memString.getBytes());
        // 本地版本号
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        }
        try {

            JSONObject acctk = new JSONObject();
            acctk.put("acctk", syncSettings.getPassword());
            acctk.put("up", "ANDROID");
            acctk.put("device", syncSettings.getDeviceId());
            String auth_token = CryptoUtil.encode(acctk.toString().getBytes());
            Hashtable<String, String> hashtable = new Hashtable<String, String>();
            hashtable.put("app_key", "YOUR_APP_KEY");
            hashtable.put("app_ts", System.currentTimeMillis() + "");
            hashtable.put("devid", deviceId);
            hashtable.put("auth_token", auth_token);
            hashtable.put("uid", syncSettings.getAccount());
            hashtable.put("locale", "zh_CN");
            hashtable.put("local_svc_version", info.versionCode + "");
            // Unlike hasUnreadNews, the caller supplies lastUpdateTime here instead of it being
            // read from preferences.
            hashtable.put("lastUpdateTime", lastUpdateTime);
            hashtable.put("clientInfo", UiUtils.getClientInfo(ApplicationManager.appContext));
            HttpRequestManager.addCommonParams(ApplicationManager.appContext, hashtable);
            String app_sign = UiUtils.buildSign(hashtable);
            hashtable.put("app_sign", app_sign);
            result = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.messageListUrl, hashtable);
            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                // optInt yields 0 for a missing status, which fails this check.
                if (json.optInt("status") == 1000) {
                    if (json.has("data")) {
                        JSONObject dataJson = json.optJSONObject("data");
                        if (dataJson != null) {
                            JSONArray array = dataJson.optJSONArray("messages");
                            if (array != null) {
                                messageList = new ArrayList<CommentItem>();
                                for (int i = 0; i < array.length(); ++i) {
                                    JSONObject obj = array.getJSONObject(i);
                                    CommentItem item = new CommentItem();
                                    item.serverId = obj.optLong("id");
                                    item.time = obj.optLong("messageTime");
                                    item.category = obj.optInt("tagId");
                                    item.msgType = obj.optInt("type");
                                    item.categoryName = obj.optString("tag");
                                    String content = obj.optString("content");
                                    // Entries with an empty content string are skipped and never
                                    // added to the list.
                                    if (!TextUtils.isEmpty(content)) {
                                        // type 8 消息的内容字段结构不同
                                        if (item.msgType != 8) {
                                            // content arrives as a JSON string nested inside the
                                            // message, so it is parsed a second time; a malformed
                                            // one throws and reaches the catch below.
                                            JSONObject contentJson = new JSONObject(content);
                                            item.uid = contentJson.optLong("uid");
                                            item.from = contentJson.optString("from");
                                            item.avatar = contentJson.optString("avatar");
                                            item.nick = contentJson.optString("nick");
                                            item.timeStamp = contentJson.optLong("time_stamp");
                                            item.postSummary = contentJson.optString("postSummary");
                                            item.coverWidth = contentJson.optInt("coverWidth");
                                            item.coverHeight = contentJson.optInt("coverHeight");
                                            item.coverUrl = contentJson.optString("coverUrl");
                                            item.postId = contentJson.optLong("postId");
                                            item.commentId = contentJson.optLong("commentId");
                                            item.toCommentId = contentJson.optLong("toCommentId");
                                            item.toCommentUid = contentJson.optLong("toCommentUid");
                                            item.toCommentNick = contentJson.optString("toCommentNick");
                                            item.toComment = contentJson.optString("toComment");
                                            item.comment = contentJson.optString("comment");
                                            item.toast = contentJson.optString("toast");
                                            item.reminderId = contentJson.optLong("reminderId");
                                            // baseCommentId defaults to 0 explicitly when absent.
                                            item.baseCommentId = contentJson.optInt("baseCommentId", 0);
                                            item.userKey = contentJson.optString("userKey");
                                            item.expertStatus = contentJson.optInt("expert_status");
                                            item.vipStatus = contentJson.optInt("vip_status");
                                            messageList.add(item);
                                        } else {
                                            JSONObject contentJson = new JSONObject(content);
                                            item.uid = contentJson.optLong("uid");
                                            item.nick = contentJson.optString("userNick");
                                            item.title = contentJson.optString("title");
                                            item.desc = contentJson.optString("desc");
                                            item.avatar = contentJson.optString("avatar");
                                            item.actionType = contentJson.optString("actionType");
                                            item.moduleUrl = contentJson.optString("moduleUrl");
                                            item.module = contentJson.optInt("module");
                                            item.postId = contentJson.optLong("postId");
                                            item.userKey = contentJson.optString("userKey");
                                            item.expertStatus = contentJson.optInt("expert_status");
                                            item.vipStatus = contentJson.optInt("vip_status");
                                            messageList.add(item);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException anywhere, even in a single entry's content, discards the whole list
            // and returns null.
            messageList = null;
        }
        return messageList;
    }

    /**
     * 发布笔记串，图片笔记，音频笔记
     */
    public String publishPhotoThread(Context context, String audio_address, String cover, String cover_width,
                                     String cover_height, String content, String lat, String lon, String address,
                                     String display_address, String citykey, String topic_id, String circle_id,
                                     String circle_city_key, String share_json) {
        String result = "";
        SyncSettings syncSettings = SyncSettings.getInstance(context.getApplicationContext());
        CalendarSettings settings = CalendarSettings.getInstance(context.getApplicationContext());
        String memString = settings.getImei() + settings.getMacAddress() + settings.getImsi();
        String deviceId = UiUtils.md5(memString.getBytes());
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        }
        try {
            JSONObject acctk = new JSONObject();
            acctk.put("acctk", syncSettings.getPassword());
            acctk.put("up", "ANDROID");
            acctk.put("device", syncSettings.getDeviceId());
            String auth_token = CryptoUtil.encode(acctk.toString().getBytes());
            Hashtable<String, String> hashtable = new Hashtable<String, String>();
            hashtable.put("app_key", "YOUR_APP_KEY");
            hashtable.put("app_ts", System.currentTimeMillis() + "");
            hashtable.put("devid", deviceId);
            hashtable.put("auth_token", auth_token);
            hashtable.put("uid", syncSettings.getAccount());
            // Every post is sent with thread type PHOTO and empty tags; audio_address travels as
            // attachment_address.
            hashtable.put("thread_type", "PHOTO");
            // These values go into a Hashtable unconditionally, so content, cover, the
            // coordinates, addresses, citykey and topic_id must all be non-null.
            hashtable.put("content", content);
            hashtable.put("cover", cover);
            hashtable.put("cover_width", cover_width + "");
            hashtable.put("cover_height", cover_height + "");
            hashtable.put("attachment_address", audio_address);
            hashtable.put("tags", "");
            hashtable.put("lat", lat);
            hashtable.put("lon", lon);
            hashtable.put("citykey", citykey);
            hashtable.put("address", address);
            hashtable.put("display_address", display_address);
            hashtable.put("locale", "zh_CN");
            hashtable.put("local_svc_version", info.versionCode + "");
            hashtable.put("topic_id", topic_id);
            // The three optional fields are added only when non-empty, so they are left out of
            // both the request and the signature otherwise.
            if (!TextUtils.isEmpty(circle_id)) {
                hashtable.put("circle_id", circle_id);
            }
            if (!TextUtils.isEmpty(circle_city_key)) {
                hashtable.put("circle_city_key", circle_city_key);
            }
            if (!TextUtils.isEmpty(share_json)) {
                hashtable.put("share_json", share_json);
            }
            HttpRequestManager.addCommonParams(ApplicationManager.appContext, hashtable);
            String app_sign = UiUtils.buildSign(hashtable);
            hashtable.put("app_sign", app_sign);
            // Uses requestGet rather than getWithParamMap and hands back the raw reply without
            // parsing it.
            result = HttpRequestManager.getInstance().requestGet(ApiUrls.postingUrl, hashtable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns an empty string when JSON building throws before the request is sent.
        return result;
    }

    /**
     * Parses a comment page reply: status must be 1000 (a missing status counts as 0) and data
     * must be an array, otherwise null is returned.
     */
    public CommentPage parsePostList(String result) {
        CommentPage info = null;
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject root = new JSONObject(result);
                int status = root.optInt("status", 0);
                if (status == 1000) {
                    info = new CommentPage();
                    info.currentPage = root.optInt("page");
                    // totalPage is filled straight from the reply's total field.
                    int total = root.optInt("total");
                    info.totalPage = total;

                    JSONArray data = root.optJSONArray("data");
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            final JSONObject obj = data.optJSONObject(i);
                            // Non-object entries in data are skipped silently.
                            if (obj != null) {
                                CommentItem post = new CommentItem();
                                post.id = obj.optInt("id");
                                post.msgStatus = obj.optInt("msg_status");
                                post.type = obj.optInt("msg_type");
                                post.time = obj.optLong("create_time");
                                // For a positive create_time the year passed to formatDate is 0
                                // when the post is from the current year; for example a post at
                                // 14:07 on March 5 this year becomes formatDate(0, 3, 5, true,
                                // false) followed by a space and the hour and minute, each run
                                // through UiUtils.formatTwoDigits.
                                if (post.time > 0) {
                                    Calendar mCurrentDate1 = Calendar.getInstance();
                                    final int curYear = mCurrentDate1.get(Calendar.YEAR);
                                    mCurrentDate1.setTimeInMillis(post.time);
                                    post.timeText = NotebookTextUtil.formatDate(mCurrentDate1.get(Calendar.YEAR) == curYear ? 0 : mCurrentDate1.get(Calendar.YEAR), mCurrentDate1.get(Calendar.MONTH) + 1, mCurrentDate1.get(Calendar.DAY_OF_MONTH), true, false) + " " + UiUtils.formatTwoDigits(mCurrentDate1.get(Calendar.HOUR_OF_DAY)) + ":"
                                            + UiUtils.formatTwoDigits(mCurrentDate1.get(Calendar.MINUTE));
                                }
                                final JSONObject subObj = obj.optJSONObject("msg");
                                if (subObj != null) {
                                    post.uid = subObj.optLong("uid");
                                    post.from = subObj.optString("from");
                                    post.avatar = subObj.optString("avatar");
                                    post.nick = subObj.optString("nick");
                                    post.timeStamp = subObj.optLong("time_stamp");
                                    post.postSummary = subObj.optString("postSummary");
                                    // The plain summary is also turned into rich text once here,
                                    // so list rendering does not have to do it.
                                    post.richSummary = LifeContentHelper.buildRichText(post.postSummary, "", true);
                                    post.coverWidth = subObj.optInt("coverWidth");
                                    post.coverHeight = subObj.optInt("coverHeight");
                                    post.coverUrl = subObj.optString("coverUrl");
                                    post.postId = subObj.optLong("postId");
                                    post.commentId = subObj.optLong("commentId");
                                    post.toCommentId = subObj.optLong("toCommentId");
                                    post.toCommentUid = subObj.optLong("toCommentUid");
                                    post.toCommentNick = subObj.optString("toCommentNick");
                                    post.toComment = subObj.optString("toComment");
                                    post.comment = subObj.optString("comment");
                                    post.toast = subObj.optString("toast");
                                    // reminderId may arrive as a string; a non-empty string is
                                    // parsed with Long.parseLong, and a value that fails to parse
                                    // leaves reminderId at its default. When the string is empty,
                                    // optLong is used, which gives 0 if the key is absent.
                                    String reminderIdStr = subObj.optString("reminderId");
                                    if (!TextUtils.isEmpty(reminderIdStr)) {
                                        try {
                                            post.reminderId = Long.parseLong(reminderIdStr);
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        post.reminderId = subObj.optLong("reminderId");
                                    }

                                }
                                // A post is added even when it has no msg object, in which case
                                // only the top-level fields are set.
                                info.list.add(post);
                            }
                        }
                    } else {
                        info = null;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    /**
     * Holds the shared instance that getInstance creates on first use.
     */
    private static NotebookDataFetcher instance = null;
}
