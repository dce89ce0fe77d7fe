package cn.ralvitor.ecalendar.tools.life.topic.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A topic as the server answers it, or a vote's new standing: status 1000 is success; info is the
 * topic, and a topic with a vote has its id, type (1 one choice, 2 many, else two sides), state
 * (0 voted, 1 not yet) and options.
 */
public class TopicDetailResponse {
    public int status;
    public TopicInfo info;
    public String voteId = "";
    public int voteType;
    public int state;
    public ArrayList<VoteOption> options = new ArrayList<>();

    /** Any reply that is not JSON gives status 0. */
    public static TopicDetailResponse parse(String json) {
        TopicDetailResponse r = new TopicDetailResponse();
        try {
            JSONObject root = new JSONObject(json);
            r.status = root.optInt("status");
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                r.info = TopicInfo.fromJson(data);
                JSONObject vote = data.optJSONObject("vote");
                if (vote == null && data.has("options")) {
                    vote = data;
                }
                if (vote != null) {
                    r.voteId = vote.optString("id");
                    r.voteType = vote.optInt("type");
                    r.state = vote.optInt("state");
                    JSONArray arr = vote.optJSONArray("options");
                    if (arr != null) {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.optJSONObject(i);
                            if (o != null) {
                                r.options.add(VoteOption.fromJson(o));
                            }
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
