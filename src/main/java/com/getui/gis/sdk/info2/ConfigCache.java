package com.getui.gis.sdk.info2;

/**
 * Keeps a ConfigRecord and a token; the token has no getter here.
 */
public class ConfigCache {

    private ConfigRecord packageInfo;

    private String token;

    public ConfigRecord getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(ConfigRecord packageInfo) {
        this.packageInfo = packageInfo;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
