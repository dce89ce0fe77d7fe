package cn.ralvitor.ecalendar.common.net;

import org.json.JSONObject;

/**
 * The part every JSON answer of the app's servers has: the status code (1000 success, 1004 the
 * sign-in token is no longer valid).
 */
public class BaseResponseBean {
    public int status;

    /** Reads the status; a subclass reads its own fields after calling this. */
    public void json2Bean(JSONObject jsonObject) {
        status = jsonObject.optInt("status");
    }
}
