package com.tencent.beacon.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * Facts about the running app: its process id, whether it is in front, its version, the CPU ABI,
 * phone-state permission and whether the device is rooted.
 */
public class AppInfo {
    public static int pid = 0;
    public static boolean foreground = false;

    public static boolean hasPhonePermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getPackageVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAbi() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /** A su binary in one of the usual places. */
    public static boolean isRooted(Context context) {
        for (String dir : new String[] { "/system/bin/", "/system/xbin/", "/sbin/" }) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
