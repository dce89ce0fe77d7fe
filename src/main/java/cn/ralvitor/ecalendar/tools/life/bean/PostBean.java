/*
 * Parses a community post from JSON through fromJson, which accepts only the RTEXT, PHOTO and
 * EXT_URL types. From the parsed fields it derives the date text, rich text spans and an image
 * list. It also keeps the source object as rawJson, so setUserStatus and saveToJson write state
 * changes back into that same JSON object.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.LifeContentHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostBean {

    /**
     * Set only by fromJson for accepted types. A bean made with the constructor has null here, and
     * saveToJson then throws, which is caught and printed.
     */
    public JSONObject rawJson;
    public int postId = 0; // 帖子id
    public String avatar = ""; // 头像url
    public String nick = ""; // 昵称
    public String lastUserNick = "";
    public String lastUserAvatar = "";
    public String lastUserTag = "";
    public long createTime;
    public int circleCityFlag;
    public String userKey = ""; // 用户id
    public int sex = - 1;// 用户性别
    public String coverUrl = ""; // 封面url
    public int coverWidth = 0; // 封面宽
    public int coverHeight = 0; // 封面高
    public String content = ""; // 帖子内容
    public String title = ""; // 帖子标题
    public String summary = ""; // 帖子摘要
    public int highlight = 0; // 高光帖
    /**
     * Stays null until fromJson builds it from getDisplayContent.
     */
    public ArrayList<CharSequence> contentSpans = null;
    public String shareLink = ""; // 分享链接
    public String goOut = ""; // 跳转链接
    public String dateText = ""; // 显示的日期
    public ArrayList<String> imageUrls = new ArrayList<String>(); // 图片urls
    public int likeState = 0; // 是否喜欢
    public int unlikeState = 0; // 是否不喜欢
    public int likeCount = 0; // 喜欢数
    public int unlikeCount = 0; // 不喜欢数
    public int commentCount = 0; // 评论数
    public int shareCount;
    // Counters the item-update event carries: views and rewards, and whether the user rewarded.
    public int viewCount;
    public int rewardCount;
    public int rewardState;
    public int isMyPost = 0;
    public int gdtDisplay = 0; // 广点通展示
    public int collectNum = 0; // 收藏数
    public int isCollect = 0;

    public PostBean() {

    }

    /**
     * RTEXT shows the summary, while PHOTO and EXT_URL show the content. Any other type shows "".
     * A null type would throw.
     */
    public String getDisplayContent() {
        if (type.equals("RTEXT")) {
            return summary;
        } else if (type.equals("PHOTO")) {
            return content;
        } else if (type.equals("EXT_URL")) {
            return content;
        }
        return "";
    }

    /**
     * Returns the first non-empty of title, summary and content; content is returned even when it
     * is empty.
     */
    public String getDisplayTitle() {
        if (!TextUtils.isEmpty(title)) {
            return title;
        } else if (!TextUtils.isEmpty(summary)) {
            return summary;
        } else {
            return content;
        }
    }

    /**
     * Defaults to "PHOTO" for beans made with the constructor. fromJson stores "" when the key is
     * missing, and such a post is then rejected.
     */
    public String type = "PHOTO";
    public String callbackData = ""; // 回调数据

    public int isAnchor = 0; // 主播状态
    public boolean forbidden = false; // 帖子是否被屏蔽
    public String contentModel = "";
    public ArrayList<PraiseUser> praiseList = new ArrayList<PraiseUser>(); // 赞列表
    public String circleId = "";
    public String circleName = "";

    public int userStatus = - 1;

    public boolean vipStatus = false;
    public boolean isExpert = false;

    // 仅支持 RTEXT、PHOTO、EXT_URL 类型，其余类型返回 null
    public static PostBean fromJson(JSONObject json) {
        PostBean result = null;
        if (json != null) {
            result = new PostBean();
            result.postId = json.optInt("id", 0);
            result.type = json.optString("type", "");
            result.title = json.optString("title", "");
            result.content = json.optString("content", "");
            result.summary = json.optString("summary", "");
            if (result.type.equals("RTEXT") || result.type.equals("PHOTO") || result.type.equals("EXT_URL")) {

                // getJSONObject throws on an entry that is not an object, and the catch ends the
                // loop. For three entries whose second is a number, only the first user is kept.
                JSONArray praiseJsonArray = json.optJSONArray("praise_list");
                if (praiseJsonArray != null && praiseJsonArray.length() > 0) {
                    try {
                        int length = praiseJsonArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject praiseJson = praiseJsonArray.getJSONObject(i);
                            PraiseUser user = new PraiseUser();
                            user.parseJson(praiseJson);
                            result.praiseList.add(user);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                JSONObject userJson = json.optJSONObject("user");
                if (userJson != null) {
                    result.avatar = userJson.optString("avatar", ""); // 头像url
                    result.nick = userJson.optString("nick", ""); // 昵称
                    result.userKey = userJson.optString("userKey", "");// 用户id
                    result.sex = userJson.optInt("sex", - 1);// 用户性别
                    result.lastUserNick = userJson.optString("last_user_nick", "");
                    result.lastUserAvatar = userJson.optString("last_user_avatar", "");
                    result.lastUserTag = userJson.optString("last_user_tag", "");
                    // No default is given here, so a missing "status" gives 0 rather than the
                    // field's starting -1.
                    result.userStatus = userJson.optInt("status");
                    // Only the value 1 counts as true, both here and for expert_status.
                    result.vipStatus = userJson.optInt("vip_status", 0) == 1;
                    result.isExpert = userJson.optInt("expert_status", 0) == 1;
                }

                JSONObject coverJson = json.optJSONObject("cover");
                if (coverJson != null) {
                    result.coverUrl = coverJson.optString("url", ""); // 封面url
                    result.coverWidth = coverJson.optInt("width");
                    result.coverHeight = coverJson.optInt("height");
                }

                // The attachments arrive as a string holding JSON, which is parsed again to reach
                // its "img" array. A parse error leaves imageUrls with whatever was added before
                // it.
                String attachmentString = json.optString("attachment_address", "");
                if (!TextUtils.isEmpty(attachmentString)) {
                    try {
                        JSONObject attachmentJson = new JSONObject(attachmentString);
                        JSONArray imgsJson = attachmentJson.optJSONArray("img");
                        int size = imgsJson != null ? imgsJson.length() : 0;
                        for (int i = 0; i < size; i++) {
                            String url = imgsJson.getString(i);
                            result.imageUrls.add(url);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                result.highlight = json.optInt("highlight", 0);
                result.shareLink = json.optString("share_link", "");
                result.forbidden = json.optBoolean("isForbiden");
                result.goOut = json.optString("go_out", "");
                result.likeState = json.optInt("is_like", 0);
                result.unlikeState = json.optInt("is_unlike", 0);
                result.createTime = json.optLong("create_time", 0);
                // Must run after createTime is read, as it formats that value.
                result.dateText = UiUtils.formatTime(result.createTime);
                // Depends on type, summary, content and goOut already being set above, since
                // getDisplayContent picks its text by type.
                result.contentSpans = LifeContentHelper.buildRichText(result.getDisplayContent(), result.goOut, true);
                JSONObject statsJson = json.optJSONObject("stats");
                if (statsJson != null) {
                    result.likeCount = statsJson.optInt("like", 0); // 喜欢数
                    result.unlikeCount = statsJson.optInt("unlike", 0); // 不喜欢数
                    result.shareCount = statsJson.optInt("share", 0);
                    result.commentCount = statsJson.optInt("comments", 0); // 评论数
                    result.collectNum = statsJson.optInt("collectNum", 0);
                    result.isCollect = statsJson.optInt("isCollect", 0);
                }
                // When source_type is 0 and the user object gave no tag, the formatted create time
                // is used instead. A missing source_type reads as -1 and skips this.
                int sourceType = json.optInt("source_type", - 1);
                if (sourceType == 0) {
                    if (TextUtils.isEmpty(result.lastUserTag)) {
                        result.lastUserTag = UiUtils.formatTime(result.createTime);
                    }
                }
                result.isMyPost = json.optInt("is_my_post", 0);
                // Must follow the attachment parsing: a post with no attachment images shows its
                // cover as its only image.
                if (result.imageUrls.size() == 0 && !TextUtils.isEmpty(result.coverUrl)) {
                    result.imageUrls.add(result.coverUrl);
                }
                result.gdtDisplay = json.optInt("gdt_display", 0);
                result.callbackData = json.optString("callbackData", "");
                result.isAnchor = json.optInt("is_anchor");
                result.contentModel = json.optString("content_model");

                // Like the attachments, extendJson is a JSON string; only its "duobao_order"
                // object is used, turned into a LotteryOrder.
                String extendJson = json.optString("extendJson");
                if (!TextUtils.isEmpty(extendJson)) {
                    try {
                        JSONObject extendObj = new JSONObject(extendJson);
                        JSONObject orderObj = extendObj.optJSONObject("duobao_order");
                        if (orderObj != null) {
                            result.lotteryOrder = LotteryOrder.fromJson(orderObj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                JSONObject circleObj = json.optJSONObject("circle");
                if (circleObj != null) {
                    result.circleId = circleObj.optString("id", "");
                    result.circleName = circleObj.optString("name", "");
                    result.circleCityFlag = circleObj.optInt("is_city_circle");
                }
                // Stores the caller's object itself, so later writes through setUserStatus or
                // saveToJson change that JSON.
                result.rawJson = json;

                JSONObject shareJson = json.optJSONObject("share_json");
                if (shareJson != null) {
                    result.shareInfo = new ShareInfo();
                    result.shareInfo.parseJson(shareJson);
                }
            } else {
                // Any type other than the three accepted ones makes fromJson return null, even
                // though the fields above were already filled.
                result = null;
            }

        }
        return result;
    }

    public ShareInfo shareInfo;
    public LotteryOrder lotteryOrder;

    /**
     * Updates the field and, when rawJson has a "user" object, that object's "status". Without
     * one, only the field changes.
     */
    public void setUserStatus(int newStatus) {
        userStatus = newStatus;
        try {
            if (rawJson != null) {
                JSONObject obj = rawJson.optJSONObject("user");
                if (obj != null) {
                    obj.put("status", newStatus);
                    rawJson.put("user", obj);
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Writes the like and unlike flags, replaces the whole "stats" object with these six counters
     * (dropping any other keys it held), and rebuilds "praise_list" from praiseList.
     */
    public void saveToJson() {
        try {
            rawJson.put("is_like", likeState);
            rawJson.put("is_unlike", unlikeState);
            JSONObject statsJson = new JSONObject();
            statsJson.put("like", likeCount);
            statsJson.put("unlike", unlikeCount);
            statsJson.put("comments", commentCount);
            statsJson.put("collectNum", collectNum);
            statsJson.put("isCollect", isCollect);
            statsJson.put("share", shareCount);
            rawJson.put("stats", statsJson);
            JSONArray praiseArray = new JSONArray();
            for (int i = 0; i < praiseList.size(); i++) {
                PraiseUser user = praiseList.get(i);
                JSONObject userObj = new JSONObject();
                userObj.put("user_key", user.userKey);
                userObj.put("nick_name", user.nick);
                userObj.put("avatar", user.avatar);
                userObj.put("timestamp", user.timestamp);
                praiseArray.put(userObj);
            }
            rawJson.put("praise_list", praiseArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
