package jallalor.mobi.market.download;

import android.app.Notification;

import cn.ralvitor.ecalendar.bean.report.DownloadReport;

/**
 * One queued download of DownloadMarketService. state: 0 waiting, 1 downloading, 2 done,
 * 3 unzipping, 404 failed. taskType: 1 a file or apk, 2 a remote app.
 */
public class DownloadTask {
    public int taskId;
    public int taskType;
    /** Shown in the notification, and handed to the task listener as the title. */
    public String name = "";
    public String iconUrl = "";
    public String key = "";
    public String netUrl = "";
    public String parentName = "";
    public boolean needUnzip;
    /** Where the downloaded zip is unpacked (callers hand the target directory here). */
    public String unzipPwd = "";
    public String unzipPath;
    public boolean silent;
    public boolean checkMd5;
    public String serverMd5;
    public int updateCode;
    public String updateName;
    public int apkType;
    public long appId;
    public String packageName = "";
    public DownloadReport report;

    public int state;
    public boolean waitingShown;
    /** Bytes so far and in all; the total starts above 0 so that a waiting task counts as unfinished. */
    public int downloadedSize;
    public int totalSize = 100;
    public Notification notification;
}
