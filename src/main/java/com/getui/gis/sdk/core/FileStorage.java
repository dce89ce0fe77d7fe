package com.getui.gis.sdk.core;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Shared state of the SDK's files: the application context, the package hash that names the id
 * file, the key that encrypts the stored config and the log file name.
 */
public class FileStorage {
    /** Application context; set by whoever starts the SDK, before SdkConfig or DeviceInfo run. */
    public static Context context;

    /** MD5 of the package name, set by DataManager.init. */
    public static String packageMd5 = "";

    /** RC4 key of the config record kept in the database. */
    public static String storageKey = "ginsight";

    /** Base name of the daily debug log files. */
    public static String logFileName = "ginsight";

    /** The file that keeps the encrypted gic-id, named after the package hash. */
    public static String getFilePath() {
        return context.getFilesDir().getPath() + File.separator + "gi_" + packageMd5 + ".id";
    }

    public static String getDeviceSerial(Context context) {
        try {
            return Build.SERIAL;
        } catch (Throwable t) {
            return null;
        }
    }
}
