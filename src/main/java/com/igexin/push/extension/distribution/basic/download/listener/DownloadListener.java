package com.igexin.push.extension.distribution.basic.download.listener;

import com.igexin.push.extension.distribution.basic.download.task.DownloadInfo;
import com.igexin.push.extension.distribution.basic.download.task.ErrorType;

/**
 * Steps of one download, as DownloadTask reports them.
 */
public interface DownloadListener {
    /** @return false to give the download up before it starts */
    boolean onDownloadStart(DownloadInfo info);

    /** A download that has not begun yet (state 0). */
    void onDownloadPrepare(DownloadInfo info);

    /** At most once a second while bytes arrive. */
    void onDownloadProgress(DownloadInfo info);

    void onDownloadComplete(DownloadInfo info);

    void onDownloadFailed(DownloadInfo info, ErrorType type);
}
