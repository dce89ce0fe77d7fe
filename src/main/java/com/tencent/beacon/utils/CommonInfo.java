package com.tencent.beacon.utils;

import android.content.Context;

/**
 * What every report of this app carries: product, app and SDK identity, channel and the server
 * time offset. Null until the SDK was set up.
 */
public class CommonInfo {
    private static CommonInfo instance;
    private Context context;
    private int platformId = 1;
    private String productId = "";
    private String appKey = "";
    private String deviceId = "";
    private String appVersion = "";
    private String sdkId = "";
    private String sdkVersion = "";
    private String channelId = "";
    private String buildTag = "";
    private String sessionTag = "";
    private long timeOffset;

    public static synchronized CommonInfo getInstance() {
        return instance;
    }

    public Context getContext() { return context; }
    public int getPlatformId() { return platformId; }
    public String getProductId() { return productId; }
    public String getAppKey() { return appKey; }
    public String getDeviceId() { return deviceId; }
    public String getAppVersion() { return appVersion; }
    public String getSdkId() { return sdkId; }
    public String getSdkVersion() { return sdkVersion; }
    public String getChannelId() { return channelId; }
    public String getBuildTag() { return buildTag; }
    public String getSessionTag() { return sessionTag; }
    public long getTimeOffset() { return timeOffset; }
}
