package cn.ralvitor.ecalendar.common.net;

/**
 * The part every JSON answer of the app's servers has: the status code (1000 success, 1004 the
 * sign-in token is no longer valid).
 */
public class BaseResponseBean {
    public int status;
}
