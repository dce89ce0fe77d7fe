package cn.ralvitor.ecalendar.update;

/**
 * What the version check answered about the newest release.
 */
public class UpdateInfo {
    /** 1000 when the check succeeded. */
    public int resultCode;
    public int versionCode;
    public String versionName = "";
    public String description = "";
    public String downloadUrl = "";
    public String md5 = "";
    /** Size of the package. */
    public int size;
    public String packageName;
    /** 1: the update must be installed, so the app closes when the dialog is dismissed. */
    public int forceUpdate;
    /** 1: check again for updates later. */
    public int updateFlag;
}
