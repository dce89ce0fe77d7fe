package com.tencent.beacon.protocol.net;

/**
 * A request's timing together with the host and port it went to.
 */
public class DetailBean {
    public String apn;
    public String host;
    public int port;
    public String sessionTag;
    public String url;
    public String eventName;
    public long elapse;
    public long dnsTime;
    public long connectTime;
    public long transferTime;
    public long size;
    public long eventTime;
    public String result;
    public String params;
}
