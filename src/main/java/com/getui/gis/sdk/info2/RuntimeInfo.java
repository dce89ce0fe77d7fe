package com.getui.gis.sdk.info2;

import android.os.Build;

/**
 * Device and app identifiers and install data kept for the current runtime.
 */
public class RuntimeInfo {
    private String gicid;

    private String giuid;

    private String cid;

    /**
     * 设备 id
     */
    private String deviceId;

    /**
     * android id
     */
    private String androidId;

    /**
     * 国际移动设备身份码
     */
    private String imei;

    /**
     * 国际移动用户识别码
     */
    private String imsi;

    /**
     * MAC 地址
     */
    private String mac;

    /**
     * PLATFORM 类型
     */
    private int platform = 0;

    /**
     * 系统版本
     */
    private String systemVersion = Build.VERSION.RELEASE;

    /**
     * 型号
     */
    private String phoneModel;

    /**
     * 安装时间
     */
    private long installTime;

    /**
     * 升级时间
     */
    private long updateTime;

    /**
     * VERSION CODE
     */
    private int versionCode;

    /**
     * The same type ConfigCache holds; nothing here ties the two references together.
     */
    private ConfigRecord packageInfo;

    /**
     * Directory of the downloaded extensions, and the temporary directory.
     */
    private String libsPath;

    private String tmpPath;

    private String serial;

    /**
     * The two longs kept in the runtime table (first and second value).
     */
    private long runtimeLong;

    private long counter;

    public String getLibsPath() {
        return libsPath;
    }

    public void setLibsPath(String libsPath) {
        this.libsPath = libsPath;
    }

    public void setTmpPath(String tmpPath) {
        this.tmpPath = tmpPath;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getMac() {
        return mac;
    }

    public long getLong() {
        return runtimeLong;
    }

    public void setLong(long runtimeLong) {
        this.runtimeLong = runtimeLong;
    }

    public long getCounter() {
        return counter;
    }

    public void setCounter(long counter) {
        this.counter = counter;
    }

    public String getCid() {
        return cid;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public void setPackageInfo(ConfigRecord packageInfo) {
        this.packageInfo = packageInfo;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getGiuid() {
        return giuid;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setGiuid(String giuid) {
        this.giuid = giuid;
    }

    public String getGicid() {
        return gicid;
    }

    public void setGicid(String gicid) {
        this.gicid = gicid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public int getPlatform() {
        return platform;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    /**
     * Autoboxes the int, so it never returns null; unset gives 0.
     */
    public Integer getVersionCode() {
        return versionCode;
    }

    public long getInstallTime() {
        return installTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public ConfigRecord getPackageInfo() {
        return packageInfo;
    }
}
