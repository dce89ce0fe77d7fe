package com.tencent.beacon.event;

import android.content.Context;

/**
 * The reporting identity of this app on this device.
 */
public class EventManager {
    private static EventManager instance;
    private String appKey = "";
    private String deviceId = "";
    private String deviceKey = "";
    private String installId = "";
    private String userId = "";

    public static synchronized EventManager getInstance(Context context) {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    public String getAppKey() { return appKey; }
    public String getDeviceId() { return deviceId; }
    public String getDeviceKey() { return deviceKey; }
    public String getInstallId() { return installId; }
    public String getUserId() { return userId; }
}
