package com.getui.gis.sdk.info2;

import com.getui.gis.sdk.util.LogUtils;

import org.json.JSONObject;

/**
 * Holds one application's identity; toString renders it as a JSON object string.
 */
public class AppInfo {
    /**
     * APP 包名
     */
    private String pkg;
    /**
     * APP 名称
     */
    private String appName;
    /**
     * APP 版本号
     */
    private String versionCode;
    /**
     * APP 版本名称
     */
    private String version;

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Any failure while building yields null rather than a partial JSON string.
        JSONObject appInfoJson = null;

        try {
            appInfoJson = new JSONObject();
            appInfoJson.put("pkg", pkg);
            appInfoJson.put("version", version);
            appInfoJson.put("version_code", versionCode);
            appInfoJson.put("app_name", appName);
        } catch (Exception e) {
            LogUtils.logError(e);
            appInfoJson = null;
        }

        // Callers get null, not "{}", when building failed.
        return appInfoJson != null ? appInfoJson.toString() : null;
    }
}
