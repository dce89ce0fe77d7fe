/*
 * Plain data holder for one skin: its published details, where it is downloaded from and stored
 * locally, its download state and checksum, and whether it is the current skin.
 */
package cn.ralvitor.ecalendar.settings.skin;

public class SkinInfo {

    public String name = "";
    public String author = "";
    public String description = "";
    public String version = "";
    public int versionCode = 0;

    public String downloadUrl = "";
    public String localPath = "";
    public DownloadStatus status = DownloadStatus.NOT_DOWNLOAD;
    public String md5 = "";
    public boolean isCurrent = false;
    public long lastModified = 0;

    public enum DownloadStatus {
        NOT_DOWNLOAD, DOWNLOADING, DOWNLOADED, UPDATE
    }
}
