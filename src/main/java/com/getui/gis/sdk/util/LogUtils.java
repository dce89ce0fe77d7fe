/*
 * Logging facade in which every log and warning method has an empty body, so calls to them have no
 * effect. Only writeLogFile produces output: it appends a timestamped line to a per-day file when
 * debug mode is on and external storage is mounted.
 */
package com.getui.gis.sdk.util;

import android.os.Environment;
import android.text.TextUtils;

import com.getui.gis.sdk.core.FileStorage;
import com.getui.gis.sdk.core.LogPaths;
import com.getui.gis.sdk.info2.SdkConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtils {
    public static void logMessage(String msg) {

    }

    public static void logMessageTag(String tag, String msg) {

    }


    public static void logErrorTag(String tag, Throwable thr) {

    }

    public static void logError(Throwable thr) {

    }

    public static void logWarning(String msg) {

    }

    public static void logWarningTag(String tag, String msg) {

    }

    public static void logWarningException(Throwable thr) {

    }

    /**
     * Does nothing unless SdkConfig reports debug enabled, FileStorage.logFileName is non-empty
     * and external storage is mounted.
     */
    public static void writeLogFile(String tag, String msg) {
        if (SdkConfig.getInstance().isDebugEnabled()) {
            String logPath = LogPaths.logDir;
            String currentDate = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault()).format(new Date());

            String fileName = FileStorage.logFileName;
            if (!TextUtils.isEmpty(fileName) && Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) {
                File file = new File(logPath);
                // mkdir creates only the last directory level, so nothing is written if the parent
                // of logDir is missing.
                if (file.exists() || file.mkdir()) {
                    // The line format is 'timestamp|tag|msg', so tag 'T' and message 'm' give
                    // '<yyyy-MM-dd HH:mm:ss:SSS>|T|m'.
                    String finalMsg = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault())
                            .format(new Date())
                            + "|" + tag + "|" + msg;
                    FileOutputStream fileWriter = null;
                    try {
                        // The name is appended directly to logDir with no separator, giving
                        // '<logDir><name>.<yyyy-MM-dd>.log', one file per day.
                        File outputFile = new File(logPath + fileName
                                + "." + currentDate + ".log");
                        if (outputFile.exists()
                                || outputFile.createNewFile()) {
                            // Opened in append mode; lines end in CRLF and are encoded with the
                            // platform default charset.
                            fileWriter = new FileOutputStream(outputFile, true);
                            String end = "\r\n";
                            fileWriter.write((finalMsg + end).getBytes());
                        }
                    } catch (Exception e) {
                        logWarning(e.toString());
                    } finally {
                        if (fileWriter != null) {
                            try {
                                fileWriter.close();
                            } catch (IOException e) {
                                logWarning(e.toString());
                            }
                        }
                    }
                }

            }
        }
    }
}
