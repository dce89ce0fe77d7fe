package com.igexin.push.extension.distribution.basic.download.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.igexin.push.extension.distribution.basic.download.task.DownloadInfo;

import java.io.File;

public class DownloadUtils {
    /** A download runs only while a network is connected. */
    public static boolean canDownload(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A file in the public download directory named after the url's last segment; an apk (by
     * content type) without an extension gets ".apk".
     */
    public static String buildFilePath(DownloadInfo info, String contentType) {
        String name = Uri.parse(info.getUrl()).getLastPathSegment();
        if (name == null || name.length() == 0) {
            name = String.valueOf(info.getUrl().hashCode());
        }
        if (!name.contains(".") && "application/vnd.android.package-archive".equals(contentType)) {
            name += ".apk";
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return new File(dir, name).getPath();
    }

    /** True when the file's directory has room for the bytes still to come. */
    public static boolean hasEnoughSpace(DownloadInfo info) {
        File dir = new File(info.getFilePath()).getParentFile();
        StatFs stat = new StatFs(dir.getPath());
        return stat.getAvailableBytes() >= info.getFileSize() - info.getCurrentSize();
    }
}
