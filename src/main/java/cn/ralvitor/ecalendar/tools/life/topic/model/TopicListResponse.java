package cn.ralvitor.ecalendar.tools.life.topic.model;

import cn.ralvitor.ecalendar.tools.life.bean.PostBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** One page of a topic's posts: status 1000 is success; totalPages counts the pages. */
public class TopicListResponse {
    public int status;
    public int totalPages;
    public ArrayList<PostBean> posts = new ArrayList<>();

    /** Any reply that is not JSON gives status 0; a post that does not parse is left out. */
    public static TopicListResponse parse(String json) {
        TopicListResponse r = new TopicListResponse();
        try {
            JSONObject root = new JSONObject(json);
            r.status = root.optInt("status");
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                r.totalPages = data.optInt("total");
                JSONArray arr = data.optJSONArray("data");
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        PostBean post = PostBean.fromJson(arr.optJSONObject(i));
                        if (post != null) {
                            r.posts.add(post);
                        }
                    }
                }
            }
        } catch (Exception e) {
            r.status = 0;
        }
        return r;
    }
}
