package com.tencent.beacon.protocol.net;

/**
 * A network connect event: APN, host and port, time taken and session.
 */
public class NetBean {
    public String apn;
    public long elapse;
    public String host;
    public int port;
    public String sessionTag;
    public long eventTime;
    public String params;
}
