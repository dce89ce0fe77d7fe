package com.igexin.push.extension.distribution.basic.download.task;

/**
 * Why a download failed, as handed to DownloadListener.onDownloadFailed.
 */
public enum ErrorType {
    SERVER_ERROR, NET_ERROR, SDCARD_FULL, OTHER_ERROR
}
