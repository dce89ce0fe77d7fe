package com.tencent.beacon.protocol.net;

/**
 * A request's timing: dns, connect and transfer times, size and result.
 */
public class AnalysisBean {
    public String apn;
    public String eventName;
    public String url;
    public long elapse;
    public long dnsTime;
    public long connectTime;
    public long transferTime;
    public String sessionTag;
    public String result;
    public long size;
    public long eventTime;
    public String params;
}
