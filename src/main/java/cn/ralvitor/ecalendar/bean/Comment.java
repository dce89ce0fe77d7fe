/*
 * Parses one comment from JSON: author fields from "user", the reply target from "reply_to", text,
 * counters, the image list, the place and nested replies. Each reply is built by the same
 * parseJson on a new Comment.
 */
package cn.ralvitor.ecalendar.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Comment {
        public int commentId = 0;
        public String avatar = "", nick = "", replyNick = "", content = "",createTime = "",address = "",displayAddress = "";
        public String userKey = "";
        public int own = 0, hasPraised = 0, praiseNum = 0;
        public String lastUserNick="",lastUserAvatar="";
        public ArrayList<String> imageUrls = new ArrayList<>();
        public ArrayList<Comment> subList = new ArrayList<>();
        public int replyId,postId,subListCount;
        
        /**
         * Requires a non-null object, and missing keys fall back to the opt defaults. Images and
         * replies are appended without clearing, so parsing the same instance twice lists them
         * twice.
         */
        public void parseJson(JSONObject json){
            commentId =  json.optInt("id", 0);
            JSONObject user = json.optJSONObject("user");
            // Without a "user" object the author fields keep their empty defaults.
            if (user!=null) {
                avatar = user.optString("avatar", "");
                nick = user.optString("nick", "");
                lastUserNick = user.optString("last_user_nick", "");
                lastUserAvatar = user.optString("last_user_avatar", "");
                userKey = user.optString("userKey");
            }
            JSONObject replyToJSON = json.optJSONObject("reply_to");
            if(replyToJSON!=null){
                replyNick = replyToJSON.optString("reply2comments_nick", "");
                replyId = replyToJSON.optInt("reply2comments_id");
            }
             content = json.optString("content", "");
             // A missing create_time is passed to formatTime as 0.
             createTime = cn.ralvitor.ecalendar.manager.UiUtils.formatTime(json.optLong("create_time", 0));
             own = json.optInt("own", 0);
             hasPraised = json.optInt("has_praised", 0);
             praiseNum = json.optInt("praise_num", 0);
             JSONArray imagesArray = json.optJSONArray("imgs");
            // Each entry is stored as optString returns it, so the list keeps the array's order
            // and length.
            if (imagesArray != null && imagesArray.length() > 0) {
                for (int j = 0; j < imagesArray.length(); j++) {
                    String urlString = imagesArray.optString(j);
                    imageUrls.add(urlString);
                }
            }
            address = json.optString("address");
            displayAddress = json.optString("display_address");
            postId = json.optInt("post_id");
            subListCount = json.optInt("subListCount");
            // Nesting depth follows the JSON: a reply that has its own subList is parsed
            // recursively into that reply's subList.
            JSONArray array = json.optJSONArray("subList");
            if(array!=null && array.length()>0){
                for(int n = 0;n<array.length();n++){
                    JSONObject object = array.optJSONObject(n);
                    // Non-object entries are skipped, so subList can be shorter than the array and
                    // than subListCount, which is read separately.
                    if(object==null){
                        continue;
                    }
                    Comment comment = new Comment();
                    comment.parseJson(object);
                    subList.add(comment);
                }
            }
        }
    }
