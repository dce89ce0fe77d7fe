/*
 * Holds one comment or message entry with many display fields, and saves a fixed subset of them as
 * JSON text. toJson writes that subset, and fromJson reads the same keys back into this object and
 * returns it, so the two must list the same keys. Most keys are camelCase, but msgType,
 * baseCommentId, expertStatus and vipStatus use msg_type, base_comment_id, expert_status and
 * vip_status. Fields outside the subset, such as the rich text lists and read state, are not
 * saved.
 */
package cn.ralvitor.ecalendar.bean;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentItem {
    // Members the screens and loaders read and write on this bean.
    public String actionValue = "";
    public String avatarUrl = "";
    public int category;
    public String categoryName = "";
    public String content = "";
    public int contentType;
    public int daren;
    public CharSequence displayContent = "";
    public String from = "";
    public int id;
    public String imageUrl = "";
    public boolean isChecked;
    public long itemId;
    public String jumpData = "";
    public int jumpMode;
    public String jumpValue = "";
    public int msgStatus;
    public String nickName = "";
    public int noticeId;
    public int parentCommentId;
    public String postImage = "";
    public String postTitle = "";
    public int pushData;
    public int readStatus;
    public String replyContent = "";
    public String replyNick = "";
    public String replyUid = "";
    public ArrayList<CharSequence> richSummary = new ArrayList<CharSequence>();
    public long serverId;
    public int subjectId;
    public String tag = "";
    public int tagId;
    public ArrayList<CharSequence> threadContent = new ArrayList<CharSequence>();
    public long threadId;
    public String tid = "";
    public long time;
    public long timeStamp;
    public String timeStr = "";
    public String timeText = "";
    public String toContent = "";
    public String toUserName = "";
    public int type;
    public String userName = "";
    public int vip;
    public int rowId = -1;
    public long uid = 0;
    public long commentId = 0;
    public long postId = 0;
    public long createdAt = -1;
    public String title = "";
    public String tagStr = "";
    public int msgType = 0;
    public long updatedAt = 0;
    public int readState = 1;
    public boolean selected = false;
    public String avatar = "";
    public long lastActiveTime = 0;
    public String toast = "";
    public String nick = "";
    public String desc = "";
    public String tagsLine = "";
    public int sourceType = -1;


    public String coverUrl = "";
    public int coverWidth = 0;
    public int coverHeight = 0;
    public String postSummary = "";

    public ArrayList<CharSequence> spanTexts = null;
    public String toCommentNick = "";
    public long toCommentId = 0;
    public long toCommentUid = 0;
    public String toComment = "";
    public String comment = "";
    public String extraStr = "";
    public String moduleUrl = "";
    public String actionType = "";
    public int module = 0;
    public int isLocal = 1;// 0 不是，1 是
    public String userKey;
    public int vipStatus;
    public int expertStatus;
    public long reminderId = 0;
    public int baseCommentId = 0;

    /**
     * userKey starts as null, and JSONObject.put with a null value leaves the key out; fromJson
     * then reads it as "". Any other String field set to null likewise drops its key.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tagStr", tagStr);
            jsonObject.put("msg_type", msgType);
            jsonObject.put("uid", uid);
            jsonObject.put("toast", toast);
            jsonObject.put("nick", nick);
            jsonObject.put("avatar", avatar);
            jsonObject.put("postId", postId);
            jsonObject.put("postSummary", postSummary);
            jsonObject.put("coverWidth", coverWidth);
            jsonObject.put("coverHeight", coverHeight);
            jsonObject.put("coverUrl", coverUrl);
            jsonObject.put("commentId", commentId);
            jsonObject.put("toCommentNick", toCommentNick);
            jsonObject.put("toCommentId", toCommentId);
            jsonObject.put("toCommentUid", toCommentUid);
            jsonObject.put("toComment", toComment);
            jsonObject.put("comment", comment);
            jsonObject.put("actionType", actionType);
            jsonObject.put("moduleUrl", moduleUrl);
            jsonObject.put("desc", desc);
            jsonObject.put("title", title);
            jsonObject.put("module", module);
            jsonObject.put("isLocal", isLocal);
            jsonObject.put("reminderId", reminderId);
            jsonObject.put("base_comment_id", baseCommentId);
            jsonObject.put("userKey", userKey);
            jsonObject.put("expert_status", expertStatus);
            jsonObject.put("vip_status", vipStatus);
        } catch (JSONException ignored) {

        }
        return jsonObject.toString();
    }

    /**
     * Null or empty text leaves every field as it was and still returns this. Text that is not a
     * JSON object is printed and also leaves the fields untouched, because the opt getters used
     * after parsing do not throw.
     */
    public CommentItem fromJson(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                // optString turns an absent key into "" and a number into its text, so 7 stored
                // under tagStr reads back as "7".
                tagStr = jsonObject.optString("tagStr");
                this.msgType = jsonObject.optInt("msg_type", 0);
                // optLong also reads numbers written as text, so "42" gives 42. A value that is
                // not a number gives the fallback 0.
                uid = jsonObject.optLong("uid", 0);
                toast = jsonObject.optString("toast");
                nick = jsonObject.optString("nick");
                avatar = jsonObject.optString("avatar");
                this.postId = jsonObject.optLong("postId", 0);
                this.postSummary = jsonObject.optString("postSummary");
                coverWidth = jsonObject.optInt("coverWidth", 0);
                coverHeight = jsonObject.optInt("coverHeight", 0);
                coverUrl = jsonObject.optString("coverUrl");
                commentId = jsonObject.optLong("commentId", 0);
                this.toCommentNick = jsonObject.optString("toCommentNick");
                this.toCommentId = jsonObject.optLong("toCommentId", 0);
                this.toCommentUid = jsonObject.optLong("toCommentUid", 0);
                toComment = jsonObject.optString("toComment");
                comment = jsonObject.optString("comment");
                this.actionType = jsonObject.optString("actionType");
                this.moduleUrl = jsonObject.optString("moduleUrl");
                this.title = jsonObject.optString("title");
                this.desc = jsonObject.optString("desc");
                this.module = jsonObject.optInt("module", 0);
                // An absent isLocal reads as 1, matching its field default. An absent reminderId
                // reads as -1, while a fresh object holds 0.
                this.isLocal = jsonObject.optInt("isLocal", 1);
                this.reminderId = jsonObject.optLong("reminderId", -1);
                this.baseCommentId = jsonObject.optInt("base_comment_id", 0);
                this.userKey = jsonObject.optString("userKey");
                // No fallback is passed here, so a missing expert_status or vip_status reads as 0.
                this.expertStatus = jsonObject.optInt("expert_status");
                this.vipStatus = jsonObject.optInt("vip_status");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returning this lets a caller write new CommentItem().fromJson(text) in one expression.
        return this;
    }
}
