package com.tencent.beacon.utils;

import android.content.Context;
import android.os.Build;

/**
 * The device as reports name it: brand and model.
 */
public class DeviceInfo {
    private static DeviceInfo instance;

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public String getDeviceTag() {
        return Build.BRAND + "_" + Build.MODEL;
    }
}
