package cn.ralvitor.ecalendar.tools.life.topic;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.remind.ResultCallback;
import cn.ralvitor.ecalendar.tools.life.topic.model.TopicDetailResponse;
import cn.ralvitor.ecalendar.tools.life.topic.model.TopicListResponse;

import java.util.Hashtable;

/**
 * The topic page's requests. Each runs on the calling thread (callers use a worker) and answers
 * through the callback: onResult with the parsed reply (whatever its status; for a vote, only an
 * accepted one), onEmpty when no reply came.
 */
public class TopicRequester {
    private final Context context;

    public TopicRequester(Context context) {
        this.context = context;
    }

    private Hashtable<String, String> params() {
        Hashtable<String, String> params = new Hashtable<>();
        HttpRequestManager.addCommonParams(context, params);
        return params;
    }

    private String send(String url, Hashtable<String, String> params) {
        params.put("app_sign", UiUtils.buildSign(params));
        return HttpRequestManager.getInstance().requestGet(url, params);
    }

    /** The topic by id, or by name when there is no id. */
    public void requestTopicInfo(ResultCallback callback, String topicId, String topicName) {
        Hashtable<String, String> params = params();
        if (!TextUtils.isEmpty(topicId)) {
            params.put("topic_id", topicId);
        } else if (!TextUtils.isEmpty(topicName)) {
            params.put("topic_name", topicName);
        }
        String json = send(ApiUrls.topicDetailUrl, params);
        if (TextUtils.isEmpty(json)) {
            callback.onEmpty();
        } else {
            callback.onResult(TopicDetailResponse.parse(json));
        }
    }

    public void requestPosts(ResultCallback callback, String topicId, String topicName, int page) {
        Hashtable<String, String> params = params();
        if (!TextUtils.isEmpty(topicId)) {
            params.put("topic_id", topicId);
        } else if (!TextUtils.isEmpty(topicName)) {
            params.put("topic_name", topicName);
        }
        params.put("page", "" + page);
        String json = send(ApiUrls.topicPostUrl, params);
        if (TextUtils.isEmpty(json)) {
            callback.onEmpty();
        } else {
            callback.onResult(TopicListResponse.parse(json));
        }
    }

    /** optionIds: one option's id, or several joined with commas; the reply is the vote's standing. */
    public void vote(ResultCallback callback, String voteId, String optionIds) {
        Hashtable<String, String> params = params();
        params.put("vote_id", voteId);
        params.put("option_ids", optionIds);
        String json = send(ApiUrls.topicVoteUrl, params);
        TopicDetailResponse response = TextUtils.isEmpty(json) ? null : TopicDetailResponse.parse(json);
        if (response != null && response.status == 1000) {
            callback.onResult(response);
        } else {
            callback.onEmpty();
        }
    }
}
