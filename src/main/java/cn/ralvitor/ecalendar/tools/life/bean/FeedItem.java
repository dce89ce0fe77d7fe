/*
 * Holds one feed entry read from a server JSON object, with inner holders for a schedule notice,
 * videos and image sizes. parseJson copies flat keys with defaults of 0 or "", builds each list
 * only when its key is present, and turns the sdk_type array into a comma-separated string whose
 * first entry moves into gdtSdk when gdt_sdk is empty. The object passed in is kept as rawJson and
 * handed back by getRawJson, so later edits to it are seen through this item. An exception during
 * parsing is printed and leaves the fields set so far.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.AstroBean;
import cn.ralvitor.ecalendar.bean.Post;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedItem {
    /**
     * Not read by parseJson; it stays 0 unless a caller sets it.
     */
    public int priority = 0;
    public int postId = 0;
    public int itemId = 0;
    public int topicId = 0;
    public int layout = 0;
    public int isAnchor = 0;
    public int closeEnable = 0;
    public int requireUserId = 0;
    public int requireLoc = 0;
    public int showNum = 0;
    public int isDownload = 0;
    public int status = 0;
    public String financeType = "";
    public String thirdStatsView = "";
    public String desc = "";
    public String picUrl = "";
    public String subTitle = "";
    public String title = "";
    public String actionType = "";
    public String thirdStatsClick = "";
    public String mark = "";
    public String clickUrl = "";
    public String fNumber = "";
    public String gdtSdk = "";
    public String sdkTypes = "";
    public String shareLink = "";
    public String contentModel = "";
    public ArrayList<String> imageUrls = new ArrayList<String>();
    public ArrayList<String> horizontalImageUrls = new ArrayList<String>();
    public ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
    public ArrayList<ImageAttr> imageAttrs = new ArrayList<ImageAttr>();
    public String sourceName = "";
    public String sourceIcon = "";
    public String subjectName = "";
    /**
     * Null unless the parsed JSON has a "notice" key.
     */
    public ScheduleNotice notice;
    /**
     * Null unless the parsed JSON has a "user_post" key.
     */
    public Post userPost;
    public long readTime;
    public int readHistory;
    public int commentCount;
    public int likeCount;
    public int isLike;
    public int unlikeCount;
    public int collectCount;
    public int isCollect;
    public int shareCount;
    /**
     * The very object given to parseJson, not a copy.
     */
    private JSONObject rawJson;
    public boolean pinned;
    public String domain = "";
    public String author;
    public String moreUrl;
    public int hasCollect;

    /**
     * parseJson never sets touchItem, cacheTime or cacheKey, so they keep these starting values
     * until a caller assigns them.
     */
    public TouchableItem touchItem = null;
    public long cacheTime = - 1;
    public String cacheKey = "";

    /**
     * A null argument does nothing. Fields are overwritten, but each list is cleared only when its
     * key is present, so parsing twice with an object that lacks "imgs" keeps the earlier image
     * urls.
     */
    public void parseJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                rawJson = jsonObject;

                status = jsonObject.optInt("status", 0);
                postId = jsonObject.optInt("post_id", 0);
                itemId = jsonObject.optInt("item_id", 0);
                topicId = jsonObject.optInt("topic_id", 0);
                layout = jsonObject.optInt("layout", 0);
                closeEnable = jsonObject.optInt("close_enable", 0);
                isAnchor = jsonObject.optInt("is_anchor", 0);
                requireUserId = jsonObject.optInt("require_userid", 0);
                requireLoc = jsonObject.optInt("require_loc", 0);
                showNum = jsonObject.optInt("show_num", 0);
                isDownload = jsonObject.optInt("is_download", 0);
                thirdStatsView = jsonObject.optString("third_stats_view", "");
                desc = jsonObject.optString("desc", "");
                contentModel = jsonObject.optString("content_model", "");
                shareLink = jsonObject.optString("share_link", "");
                picUrl = jsonObject.optString("pic_url", "");
                subTitle = jsonObject.optString("sub_title", "");
                title = jsonObject.optString("title", "");
                actionType = jsonObject.optString("action_type", "");
                financeType = jsonObject.optString("finance_type", "");
                thirdStatsClick = jsonObject.optString("third_stats_click", "");
                mark = jsonObject.optString("mark", "");
                clickUrl = jsonObject.optString("click_url", "");
                fNumber = jsonObject.optString("f_number", "");
                gdtSdk = jsonObject.optString("gdt_sdk", "");
                // Joins the array in order, e.g. ["a","b","c"] becomes "a,b,c". If the key exists
                // but holds no array, sdkTypes becomes ""; if the key is absent, sdkTypes keeps
                // its old value.
                if (jsonObject.has("sdk_type")) {
                    sdkTypes = "";
                    JSONArray sdkTypesJsonArray = jsonObject.optJSONArray("sdk_type");
                    if (sdkTypesJsonArray != null) {
                        for (int i = 0; i < sdkTypesJsonArray.length(); i++) {
                            sdkTypes += sdkTypesJsonArray.optString(i, "");
                            if (i != sdkTypesJsonArray.length() - 1) {
                                sdkTypes += ",";
                            }
                        }
                    }
                }
                // Splits off the first entry when gdt_sdk gave nothing: "a,b,c" gives gdtSdk "a"
                // and sdkTypes "b,c", while a single "a" gives gdtSdk "a" and sdkTypes "".
                if (TextUtils.isEmpty(gdtSdk) && ! TextUtils.isEmpty(sdkTypes)) {
                    if (sdkTypes.contains(",")) {
                        gdtSdk = sdkTypes.substring(0, sdkTypes.indexOf(","));
                        sdkTypes = sdkTypes.substring(sdkTypes.indexOf(",") + 1, sdkTypes.length());
                    } else {
                        gdtSdk = sdkTypes;
                        sdkTypes = "";
                    }
                }

                if (jsonObject.has("imgs")) {
                    imageUrls.clear();
                    JSONArray imagesJson = jsonObject.optJSONArray("imgs");
                    if (imagesJson != null) {
                        // Adds one string per array slot, using "" where a slot has no value, so
                        // the list length matches the array length.
                        for (int i = 0; i < imagesJson.length(); i++) {
                            String image = imagesJson.optString(i, "");
                            imageUrls.add(image);
                        }
                    }
                }


                if (jsonObject.has("imgsH")) {
                    horizontalImageUrls.clear();
                    JSONArray imagesJson = jsonObject.optJSONArray("imgsH");
                    if (imagesJson != null) {
                        for (int i = 0; i < imagesJson.length(); i++) {
                            String image = imagesJson.optString(i, "");
                            horizontalImageUrls.add(image);
                        }
                    }
                }
                sourceName = jsonObject.optString("sourceName", "");
                sourceIcon = jsonObject.optString("sourceIcon", "");
                subjectName = jsonObject.optString("subject_name", "");
                if (jsonObject.has("medias")) {
                    JSONObject mediasJson = jsonObject.optJSONObject("medias");
                    if(mediasJson != null) {
                        // videos is cleared only when "medias" is an object with a "videos" key;
                        // array entries that are not objects are skipped.
                        if (mediasJson.has("videos")) {
                            videos.clear();
                            JSONArray videosJson = mediasJson.optJSONArray("videos");
                            if (videosJson != null) {
                                for (int i = 0; i < videosJson.length(); i++) {
                                    JSONObject videoObj = videosJson.optJSONObject(i);
                                    if (videoObj != null) {
                                        VideoItem item = new VideoItem();
                                        item.url = videoObj.optString("url", "");
                                        item.time = videoObj.optString("time", "");
                                        videos.add(item);
                                    }
                                }
                            }
                        }
                    }
                }
                if (jsonObject.has("notice")) {
                    // The notice is created whenever the key exists, even if its value is not an
                    // object, in which case it keeps its defaults.
                    notice = new ScheduleNotice();
                    JSONObject noticeJson = jsonObject.optJSONObject("notice");
                    if (noticeJson != null) {
                        notice.parseJson(noticeJson);
                    }
                }

                if (jsonObject.has("user_post")) {
                    userPost = new Post();
                    // optString passes the value's text form, so an object value reaches
                    // Post.parseJson as its JSON text.
                    userPost.parseJson(jsonObject.optString("user_post"));
                }

                readTime = jsonObject.optLong("read_time", 0);
                readHistory = jsonObject.optInt("read_history", 0);
                // The counters change only when "stats" is an object; otherwise they keep their
                // previous values, which start at 0.
                if (jsonObject.has("stats")) {
                    JSONObject statsJson = jsonObject.optJSONObject("stats");
                    if (statsJson != null) {
                        commentCount = statsJson.optInt("comments", 0);
                        likeCount = statsJson.optInt("like", 0);
                        isLike = statsJson.optInt("is_like", 0);
                        unlikeCount = statsJson.optInt("unlike", 0);
                        collectCount = statsJson.optInt("collect", 0);
                        isCollect = statsJson.optInt("is_collect", 0);
                        shareCount = statsJson.optInt("share", 0);
                    }
                }

                // Each object entry gives the full-size url and size from url, width and height,
                // and the small one from url_s, width_s and height_s; entries that are not objects
                // are skipped.
                if (jsonObject.has("imgs_attr")) {
                    imageAttrs.clear();
                    JSONArray imagesJson = jsonObject.optJSONArray("imgs_attr");
                    if (imagesJson != null) {
                        for (int i = 0; i < imagesJson.length(); i++) {
                            JSONObject imageJson = imagesJson.optJSONObject(i);
                            if (imageJson != null) {
                                ImageAttr item = new ImageAttr();
                                item.type = imageJson.optInt("type", 0);
                                item.url = imageJson.optString("url", "");
                                item.smallUrl = imageJson.optString("url_s", "");
                                item.width = imageJson.optInt("width", 0);
                                item.height = imageJson.optInt("height", 0);
                                item.smallWidth = imageJson.optInt("width_s", 0);
                                item.smallHeight = imageJson.optInt("height_s", 0);
                                imageAttrs.add(item);
                            }
                        }
                    }
                }
                domain = jsonObject.optString("domain", "");
                // optString without a default yields "" for a missing key, so after parsing author
                // and moreUrl are "" rather than their starting null.
                author = jsonObject.optString("author");
                moreUrl = jsonObject.optString("more_url");
                hasCollect = jsonObject.optInt("has_collect", 0);
            }catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public JSONObject getRawJson() {
        return rawJson;
    }

    /**
     * A non-static inner class, so each instance needs an enclosing FeedItem; parseJson creates it
     * from inside one.
     */
    public class ScheduleNotice {
        public long startTime;
        public long endTime;
        public int cycleWeek = 0;
        public String cycle = "";
        public String title = "";
        public String addr = "";
        public String advance = "";
        public String url = "";
        public String picUrl = "";
        public String from = "";

        /**
         * Ignores null. The picture url is read from the lowercase key "picurl", and missing
         * numbers become 0.
         */
        public void parseJson(JSONObject jsonObject) {
            if (jsonObject != null) {
                try {
                    startTime = jsonObject.optLong("startTime", 0);
                    endTime = jsonObject.optLong("endTime", 0);
                    cycleWeek = jsonObject.optInt("cycleWeek", 0);
                    cycle = jsonObject.optString("cycle", "");
                    title = jsonObject.optString("title", "");
                    addr = jsonObject.optString("addr", "");
                    advance = jsonObject.optString("advance", "");
                    url = jsonObject.optString("url", "");
                    picUrl = jsonObject.optString("picurl", "");
                    from = jsonObject.optString("from", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public class VideoItem {
        public String time = "";
        public String url = "";
    }

    public class ImageAttr {
        public int type;
        public String url = "";
        public String smallUrl = "";
        public int width = 0;
        public int height = 0;
        public int smallWidth = 0;
        public int smallHeight = 0;
    }

    /**
     * Not set by parseJson.
     */
    public AstroBean bean;
}
