package com.tencent.beacon.protocol.event;

/**
 * A user event as reported: name, time, result, size and its other parameters joined.
 */
public class EventBean {
    public String apn;
    public String eventName;
    public long eventTime;
    public String sessionTag;
    public long elapse;
    public boolean success;
    public long size;
    public String params;
    public int status;
}
