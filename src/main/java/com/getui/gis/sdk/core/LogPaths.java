package com.getui.gis.sdk.core;

import android.os.Environment;

import java.io.File;

/**
 * Where the debug log files go; ends with a separator, as LogUtils appends the file name directly.
 */
public class LogPaths {
    public static String logDir = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "ginsight" + File.separator;
}
