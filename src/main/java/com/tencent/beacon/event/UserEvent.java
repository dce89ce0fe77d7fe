package com.tencent.beacon.event;

import java.io.Serializable;
import java.util.Map;

/**
 * One recorded user event, kept serialized in the record table until it is sent.
 */
public class UserEvent implements Serializable {
    private long id = -1;
    private String type;
    private String eventName;
    private long eventTime;
    private Map<String, String> params;
    private long length;
    private boolean realTime;
    private boolean abnormal;
    private long abnormalLevel;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getEventName() { return eventName; }
    public void setEventName(String eventName) { this.eventName = eventName; }
    public long getEventTime() { return eventTime; }
    public void setEventTime(long eventTime) { this.eventTime = eventTime; }
    public Map<String, String> getParams() { return params; }
    public void setParams(Map<String, String> params) { this.params = params; }
    public void setRealTime(boolean realTime) { this.realTime = realTime; }
    public boolean isAbnormal() { return abnormal; }
    public void setAbnormal(boolean abnormal) { this.abnormal = abnormal; }
    public long getAbnormalLevel() { return abnormalLevel; }
    public void setAbnormalLevel(long abnormalLevel) { this.abnormalLevel = abnormalLevel; }

    public long getLength() { return length; }

    /** The event's size: its name and every parameter key and value. */
    public void updateLength() {
        long n = eventName == null ? 0 : eventName.length();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                n += (e.getKey() == null ? 0 : e.getKey().length()) + (e.getValue() == null ? 0 : e.getValue().length());
            }
        }
        length = n;
    }
}
