/*
 * Holds one feed post and fills it from a JSON string in two ways. parseJson(String) overwrites
 * the post's fields with the payload's values. parseJson(int, String) mostly fills only fields
 * that are still empty or zero, so an already parsed post keeps its values and picks up missing
 * ones. Both read nested objects for the author, cover, circle, counters, extend data and sharing,
 * and both compute displayText and timeText from raw values. Any exception ends the parse and
 * keeps the fields assigned so far.
 */
package cn.ralvitor.ecalendar.bean;

import android.text.TextUtils;

import java.util.ArrayList;

import cn.ralvitor.ecalendar.tools.life.bean.PraiseUser;
import cn.ralvitor.ecalendar.tools.life.bean.ShareInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class Post {
    /**
     * The merge parse treats "PHOTO" like an empty type and replaces it. When the title is empty,
     * "RTEXT" makes displayText use the summary.
     */
    public String type = "PHOTO",extUrl = ""; // 类型，如 PHOTO、RTEXT
    public int postId = 0; // 帖子ID
    public String avatar = "", uid = "",nick = "";
    public String coverUrl = "",content = "",summary = "",timeText = "",city = "",lastUserNick = "",lastUserAvatar = "";
    /**
     * Stays null until an attachment carries a non-empty img array, so readers must check for
     * null.
     */
    public String[] imageUrls = null; // 图集
    public String shareLink = "";
    public String goOut = ""; // 外链
    public int coverWidth = 0, coverHeight = 0; // 封面宽高
    public String userKey = "";
    public String title = "";
    public int showTime = 0;
    public int isMyPost = 0;
    public int isLike = 0;
    public int isUnlike = 0;
    public int isFeedback = 0;
    /**
     * shareCount has no initializer but is 0 either way. Both parses write all stats counters only
     * when a stats object is present.
     */
    public int likeCount = 0, unlikeCount = 0,shareCount, commentCount = 0;
    public int gdtDisplay = 0;
    /**
     * sdkType holds the first sdk_type entry, and sdkTypes holds the rest joined by commas.
     */
    public String sdkType = "", sdkTypes = "";
    public String alertsArray = "";
    public int collectNum = 0,isCollect = 0;
    public int businessType = 0;
    public String duobaoImage = "";
    public String displayText = "";
    public String videoFile = "";
    public long createTime = 0;
    public int isCityCircle;
    public String circleId = "",circleName = "";
    public int userStatus = -1;
    public String displayAddress = "";
    public int extraIndex = -1;
    public boolean isVip = false, isExpert = false;
    public ArrayList<PraiseUser> praiseList = new ArrayList<>();
    /**
     * Set to true only by the merge parse with pageListId 1. While it is true, later merge calls
     * with other ids leave the author fields alone.
     */
    public boolean isParsed = false;
    /**
     * Null until a share_json object is parsed; a later payload without one keeps the earlier
     * ShareInfo.
     */
    public ShareInfo shareInfo; // 分享信息

    /**
     * Keys missing at top level fall back to the opt defaults and overwrite the fields. Nested
     * objects (user, cover, circle, stats) are applied only when present, so their fields
     * otherwise keep earlier values.
     */
    public void parseJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            type = object.optString("type", "PHOTO");
            postId = object.optInt("id", 0);
            content = object.optString("content", "");
            shareLink = object.optString("share_link", "");
            goOut = object.optString("go_out", "");
            city = object.optString("city", "");
            displayAddress = object.optString("display_address", "");
            isFeedback = object.optInt("is_feedback", 0);
            title = object.optString("title");
            businessType = object.optInt("businessType");
            // The attachment is JSON held as text and parsed a second time: for {"img":["a","b"]},
            // imageUrls becomes a two-element array in that order. Malformed text throws and ends
            // the parse here.
            String images = object.optString("attachment_address", "");
            if (!TextUtils.isEmpty(images)) {
                JSONObject imgObject = new JSONObject(images);
                JSONArray img = imgObject.optJSONArray("img");

                if (img != null && img.length() > 0) {
                    int length = img.length();
                    imageUrls = new String[length];
                    for (int j = 0; j < length; j++) {
                        imageUrls[j] = img.getString(j);
                        cn.ralvitor.ecalendar.manager.UiUtils.processImageUrl(imageUrls[j]);
                    }
                }
            }

            // timeText is derived right after, so the two stay matched.
            createTime = object.optLong("create_time", 0);
            timeText = cn.ralvitor.ecalendar.manager.UiUtils.formatTime(createTime);

            JSONObject userObject = object.optJSONObject("user");
            if (userObject != null) {
                uid = userObject.optString("uid", "");
                avatar = userObject.optString("avatar", "");
                nick = userObject.optString("nick", "");
                lastUserNick = userObject.optString("last_user_nick", "");
                lastUserAvatar = userObject.optString("last_user_avatar", "");
                userKey = userObject.optString("userKey");
                userStatus = userObject.optInt("status");
                // Only a value of exactly 1 counts; a missing or other value gives false.
                isVip = userObject.optInt("vip_status", 0) == 1 ? true : false;
                isExpert = userObject.optInt("expert_status", 0) == 1 ? true : false;
            }

            JSONArray praiseJsonArray = object.optJSONArray("praise_list");
            // Cleared before the check, so a missing or empty praise_list leaves no praise users.
            // An entry that is not an object throws from getJSONObject and ends the parse.
            praiseList.clear();
            if (praiseJsonArray != null && praiseJsonArray.length() > 0) {
                int praiseCount = praiseJsonArray.length();
                for (int k = 0; k < praiseCount; k++) {
                    JSONObject praiseJsonObject = praiseJsonArray
                            .getJSONObject(k);
                    PraiseUser praiseUser = new PraiseUser();
                    praiseUser.parseJson(praiseJsonObject);
                    praiseList.add(praiseUser);
                }
            }

            // Cover width and height become 0 when missing inside a present cover object.
            JSONObject coverObject = object.optJSONObject("cover");
            if (coverObject != null) {
                coverUrl = coverObject.optString("url", "");
                coverWidth = coverObject.optInt("width", 0);
                coverHeight = coverObject.optInt("height", 0);
            }

            JSONObject circleObject = object.optJSONObject("circle");
            if (circleObject != null) {
                circleId = circleObject.optString("id", "");
                circleName = circleObject.optString("name", "");
                isCityCircle = circleObject.optInt("is_city_circle");
            }

            isLike = object.optInt("is_like", 0);
            isUnlike = object.optInt("is_unlike", 0);

            JSONObject statsObject = object.optJSONObject("stats");
            if (statsObject != null) {
                // Within a present stats object, a missing counter resets to 0.
                likeCount = statsObject.optInt("like", 0);
                unlikeCount = statsObject.optInt("unlike", 0);
                shareCount = statsObject.optInt("share", 0);
                commentCount = statsObject.optInt("comments", 0);
                collectNum = statsObject.optInt("collectNum", 0);
                isCollect = statsObject.optInt("isCollect", 0);
            }
            isMyPost = object.optInt("is_my_post", 0);

            gdtDisplay = object.optInt("gdt_display", 0);

            // The sdk fields are rebuilt only when the key exists. For ["a","b","c"], sdkType
            // becomes "a" and sdkTypes "b,c". A one-entry array leaves sdkTypes empty, and a
            // non-array value resets sdkTypes without touching sdkType.
            if (object.has("sdk_type")) {
                sdkTypes = "";
                JSONArray sdkArray = object.optJSONArray("sdk_type");
                if (sdkArray != null) {
                    for (int index = 0; index < sdkArray.length(); index++) {
                        String type = "";
                        if (index == 0) {
                            sdkType = sdkArray.optString(index, "");
                        } else {
                            type = sdkArray.optString(index, "");
                            sdkTypes = sdkTypes + type;
                            if (index != sdkArray.length() - 1) {
                                sdkTypes = sdkTypes + ",";
                            }
                        }

                    }
                }
            }
            extUrl = object.optString("ext_url", "");
            
            showTime = object.optInt("is_show_time");

            alertsArray = object.optString("alerts_array", "");

            // A title is shown as is. Without one, RTEXT posts show summary, which is read only on
            // this path, and other types show content.
            if (TextUtils.isEmpty(title)) {
                if (!TextUtils.isEmpty(title)) {
                    displayText = title;
                } else if (type.equals("RTEXT")) {
                    summary = object.optString("summary", "");
                    displayText = summary;
                } else {
                    displayText = object.optString("content", "");
                }
            } else {
                displayText = title;
            }
            // extendJson is also JSON held as text. The top_image under duobao_extends and the
            // first video's isVideoFile are read, and other videos are ignored.
            String extendJson = object.optString("extendJson");
            if (!TextUtils.isEmpty(extendJson)) {
                JSONObject extendObject = new JSONObject(extendJson);
                JSONObject duoObject = extendObject
                        .optJSONObject("duobao_extends");
                if (duoObject != null) {
                    duobaoImage = duoObject.optString("top_image");
                }

                JSONObject mediasObject = extendObject
                        .optJSONObject("medias");
                if (mediasObject != null) {
                    JSONArray videArray = mediasObject
                            .optJSONArray("videos");
                    if (videArray != null && videArray.length() > 0) {
                        JSONObject videoObject = videArray
                                .optJSONObject(0);
                        // videoFile changes only when the first video has the key; otherwise it
                        // keeps its earlier value.
                        if (videoObject.has("isVideoFile")) {
                            videoFile = videoObject.optString(
                                    "isVideoFile", "");
                        }
                    }

                }
            }

            JSONObject jsonShareObject = object.optJSONObject("share_json");
            if (jsonShareObject != null) {
                shareInfo = new ShareInfo();
                shareInfo.parseJson(jsonShareObject);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Merges a second payload into a post. Text fields are filled only while empty and int flags
     * only while 0, so 0 means unset and a flag already at 1 cannot be cleared here. Images,
     * cover, circle, stats, the sdk fields, extend data and share info are replaced whenever the
     * payload has them, and praise users only when the list is non-empty. pageListId decides the
     * author fields.
     */
    public void parseJson(int pageListId,String json){
        try {
            JSONObject object = new JSONObject(json);

            // "PHOTO" is the field default, so it counts as unset and the payload's type replaces
            // it.
            if (TextUtils.isEmpty(type) || type.equals("PHOTO")) {
                type = object.optString("type", "PHOTO");
            }
            if (postId == 0) {
                postId = object.optInt("id", 0);
            }

            if (TextUtils.isEmpty(content)) {
                content = object.optString("content", "");
            }
            if (TextUtils.isEmpty(shareLink)) {
                shareLink = object.optString("share_link", "");
            }
            if (TextUtils.isEmpty(goOut)) {
                goOut = object.optString("go_out", "");
            }
            if (TextUtils.isEmpty(city)) {
                city = object.optString("city", "");
            }
            if (TextUtils.isEmpty(displayAddress)) {
                displayAddress = object.optString("display_address", "");
            }
            if (isFeedback == 0) {
                isFeedback = object.optInt("is_feedback", 0);
            }
            if (TextUtils.isEmpty(title)) {
                // title can be filled here from the payload, which changes the displayText choice
                // further down.
                title = object.optString("title");
            }
            if (businessType == 0) {
                businessType = object.optInt("businessType");
            }
            String images = object.optString("attachment_address", "");
            if (!TextUtils.isEmpty(images)) {
                JSONObject imgObject = new JSONObject(images);
                JSONArray img = imgObject.optJSONArray("img");

                if (img != null && img.length() > 0) {
                    int length = img.length();
                    imageUrls = new String[length];
                    for (int j = 0; j < length; j++) {
                        imageUrls[j] = img.getString(j);
                        cn.ralvitor.ecalendar.manager.UiUtils.processImageUrl(imageUrls[j]);
                    }
                }
            }

            // createTime and timeText are set together so the text matches the stored time.
            if (createTime == 0) {
                createTime = object.optLong("create_time", 0);
                timeText = cn.ralvitor.ecalendar.manager.UiUtils.formatTime(createTime);
            }

            JSONObject userObject = object.optJSONObject("user");
            if (userObject != null) {
                // pageListId 1 overwrites the author fields and marks the post parsed. Any other
                // id writes them only while no id-1 parse has happened.
                if (pageListId == 1) {

                    uid = userObject.optString("uid", "");
                    avatar = userObject.optString("avatar", "");
                    nick = userObject.optString("nick", "");
                    lastUserNick = userObject.optString("last_user_nick", "");
                    lastUserAvatar = userObject.optString("last_user_avatar", "");
                    userKey = userObject.optString("userKey");
                    userStatus = userObject.optInt("status");
                    isVip = userObject.optInt("vip_status", 0) == 1 ? true : false;
                    isExpert = userObject.optInt("expert_status", 0) == 1 ? true : false;
                    isParsed = true;
                } else if (!isParsed) {
                    uid = userObject.optString("uid", "");
                    avatar = userObject.optString("avatar", "");
                    nick = userObject.optString("nick", "");
                    lastUserNick = userObject.optString("last_user_nick", "");
                    lastUserAvatar = userObject.optString("last_user_avatar", "");
                    userKey = userObject.optString("userKey");
                    // Here a missing status gives -1, while the id-1 branch gives 0.
                    userStatus = userObject.optInt("status", -1);
                    isVip = userObject.optInt("vip_status", 0) == 1 ? true : false;
                    isExpert = userObject.optInt("expert_status", 0) == 1 ? true : false;
                    // isParsed stays false, so the next call with an id other than 1 writes the
                    // author fields again.
                    isParsed = false;

                }
            }
            JSONArray praiseJsonArray = object.optJSONArray("praise_list");
            if (praiseJsonArray != null && praiseJsonArray.length() > 0) {
                // Clearing happens inside the check, so a missing or empty list keeps the earlier
                // praise users.
                praiseList.clear();
                int praiseCount = praiseJsonArray.length();
                for (int k = 0; k < praiseCount; k++) {
                    JSONObject praiseJsonObject = praiseJsonArray
                            .getJSONObject(k);
                    PraiseUser praiseUser = new PraiseUser();
                    praiseUser.parseJson(praiseJsonObject);
                    praiseList.add(praiseUser);
                }
            }

            JSONObject coverObject = object.optJSONObject("cover");
            if (coverObject != null) {
                coverUrl = coverObject.optString("url", "");
                coverWidth = coverObject.optInt("width", 0);
                coverHeight = coverObject.optInt("height", 0);
            }

            JSONObject circleObject = object.optJSONObject("circle");
            if (circleObject != null) {
                 circleId = circleObject.optString("id", "");
                 circleName = circleObject.optString("name", "");
                 isCityCircle = circleObject.optInt("is_city_circle");
            }
            if (isLike == 0) {
                isLike = object.optInt("is_like", 0);
            }
            if (isUnlike == 0) {
                isUnlike = object.optInt("is_unlike", 0);
            }

            JSONObject statsObject = object.optJSONObject("stats");
            if (statsObject != null) {
                likeCount = statsObject.optInt("like", 0);
                unlikeCount = statsObject.optInt("unlike", 0);
                shareCount = statsObject.optInt("share", 0);
                commentCount = statsObject.optInt("comments", 0);
                collectNum = statsObject.optInt("collectNum", 0);
                isCollect = statsObject.optInt("isCollect", 0);
            }
            if (isMyPost == 0) {
                isMyPost = object.optInt("is_my_post", 0);
            }
            if (gdtDisplay == 0) {
                gdtDisplay = object.optInt("gdt_display", 0);
            }
            // Unlike the neighbouring fields, the sdk fields are rebuilt whenever the key is
            // present, even if set before.
            if (object.has("sdk_type")) {
                sdkTypes = "";
                JSONArray sdkArray = object.optJSONArray("sdk_type");
                if (sdkArray != null) {
                    for (int index = 0; index < sdkArray.length(); index++) {
                        String type = "";
                        if (index == 0) {
                            sdkType = sdkArray.optString(index, "");
                        } else {
                            type = sdkArray.optString(index, "");
                            sdkTypes = sdkTypes + type;
                            if (index != sdkArray.length() - 1) {
                                sdkTypes = sdkTypes + ",";
                            }
                        }

                    }
                }
            }
            if (TextUtils.isEmpty(extUrl)) {
                extUrl = object.optString("ext_url", "");
            }
            if (showTime == 0) {
                showTime = object.optInt("is_show_time");
            }
            if (TextUtils.isEmpty(alertsArray)) {
                alertsArray = object.optString("alerts_array", "");
            }

            // With a title, displayText is the title. Otherwise RTEXT posts show summary, fetched
            // only if still empty, and other types keep a non-empty displayText or take content.
            if (TextUtils.isEmpty(title)) {
                if (type.equals("RTEXT")) {
                    if (TextUtils.isEmpty(summary)) {
                        summary = object.optString("summary", "");
                    }
                    displayText = summary;
                } else {
                    if (TextUtils.isEmpty(displayText)) {
                        displayText = object.optString("content", "");
                    }
                }
            } else {
                displayText = title;
            }
            // Read on every merge call, so duobaoImage and videoFile are replaced whenever the
            // payload has them.
            String extendJson = object.optString("extendJson");
            if (!TextUtils.isEmpty(extendJson)) {
                JSONObject extendObject = new JSONObject(extendJson);
                JSONObject duoObject = extendObject
                        .optJSONObject("duobao_extends");
                if (duoObject != null) {
                    duobaoImage = duoObject.optString("top_image");
                }

                JSONObject mediasObject = extendObject
                        .optJSONObject("medias");
                if (mediasObject != null) {
                    JSONArray videArray = mediasObject
                            .optJSONArray("videos");
                    if (videArray != null && videArray.length() > 0) {
                        JSONObject videoObject = videArray
                                .optJSONObject(0);
                        if (videoObject.has("isVideoFile")) {
                            videoFile = videoObject.optString(
                                    "isVideoFile", "");
                        }
                    }

                }
            }

            // A share_json object replaces any earlier ShareInfo.
            JSONObject jsonShareObject = object.optJSONObject("share_json");
            if (jsonShareObject != null) {
                shareInfo = new ShareInfo();
                shareInfo.parseJson(jsonShareObject);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
