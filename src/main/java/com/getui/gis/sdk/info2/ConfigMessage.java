package com.getui.gis.sdk.info2;

/**
 * Result of one operation: status, timing, success flag, payload and identifying name, url, path
 * and type.
 */
public class ConfigMessage {
    private int status;

    /**
     * startTime and endTime are set separately; nothing here orders or checks them.
     */
    private long startTime;

    private String data;

    /**
     * success is held apart from status; neither value is derived from the other.
     */
    private boolean success;

    private long endTime;

    private String name;

    private String url;

    private String path;

    private String type;

    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getData() {
        return this.data;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public String getName() {
        return this.name;
    }

    public String getUrl() {
        return this.url;
    }

    public String getPath() {
        return this.path;
    }
}
