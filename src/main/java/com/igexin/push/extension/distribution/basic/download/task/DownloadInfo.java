package com.igexin.push.extension.distribution.basic.download.task;

import com.igexin.push.extension.distribution.basic.download.listener.DownloadListener;

/**
 * One download: where from, where to, how far (state 0 = not begun, 1 = begun, can continue),
 * the server's ETag, and who hears of it.
 */
public class DownloadInfo {
    private final String url;
    private final DownloadListener listener;
    private String filePath;
    private long fileSize = -1;
    private long currentSize;
    private int state;
    private String etag;

    public DownloadInfo(String url, String filePath, DownloadListener listener) {
        this.url = url;
        this.filePath = filePath;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    /** Adds the bytes just written; 0 starts the count again. */
    public void updateCurrentSize(long len) {
        currentSize = len == 0 ? 0 : currentSize + len;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }
}
