/*
 * Downloads one DownloadInfo's URL over HTTP into its file on the calling thread, resuming from
 * the bytes already on disk when the task's state is 1. run() reports outcomes through the task's
 * listener (start, prepare, throttled progress, complete, or failure with an ErrorType) and
 * persists file size, path and state through DownloadDao as they become known. The connection and
 * both streams are fields so the finally block can close whichever were opened.
 */
package com.igexin.push.extension.distribution.basic.download.task;

import android.content.Context;
import android.os.Process;

import com.igexin.core.common.log.Logger;
import com.igexin.push.extension.distribution.basic.download.db.DownloadDao;
import com.igexin.push.extension.distribution.basic.download.listener.DownloadListener;
import com.igexin.push.extension.distribution.basic.download.util.DownloadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask implements Runnable
{
    private final DownloadInfo task;
    private final DownloadListener listener;
    /**
     * A 4 KB buffer reused for every read of the response body.
     */
    private byte[] buffer;
    private Context context;
    private FileOutputStream outputStream;
    private HttpURLConnection connection;
    private InputStream inputStream;
    /**
     * Starts at 0, so the first updateProgress call always notifies the listener.
     */
    private long lastProgressTime;

    public DownloadTask(Context context, DownloadInfo task)
    {
        this.task = task;
        this.buffer = new byte[4096];
        this.context = context;
        this.listener = task.getListener();
    }

    private boolean isSuccessCode(int code)
    {
        // 200 carries the whole body; 206 is the partial answer to a Range request.
        return code == 200 || code == 206;
    }

    /**
     * Every chunk is added to the task's size, but the listener is told at most once per second;
     * reads at 1.0s and 1.4s give one callback, and the next comes at or after 2.0s.
     */
    private void updateProgress(int len)
    {
        // 更新进度
        task.updateCurrentSize(len);
        if (System.currentTimeMillis() - lastProgressTime >= 1000)
        {
            this.listener.onDownloadProgress(task);
            lastProgressTime = System.currentTimeMillis();
        }
    }

    @Override
    public void run()
    {
        try
        {
            // run the download at background thread priority
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // notify the listener that the download starts
            if (!this.listener.onDownloadStart(task))
            {
                Logger.log("EXT-download-Runnable|onDownloadStart failed!");
                return;
            }

            // State 0 means no earlier run has started writing, so the listener gets its prepare
            // step first.
            if (task.getState() == 0)
                this.listener.onDownloadPrepare(task);

            long length = 0;
            if (task.getState() == 1)
            {
                // continue download
                File file = new File(task.getFilePath());
                // The resume offset is the length of the partial file; an empty file is deleted
                // and the offset stays 0.
                if (file.exists())
                {
                    // 从文件读取已下载的量
                    length = file.length();
                    if (length == 0)
                        file.delete();
                    task.updateCurrentSize(length);
                }
            }

            connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            connection.setConnectTimeout(10000);
            if (task.getState() == 1)
            {
                Logger.logWithTag("EXT-download-Runnable", "CONTINUE_DOWNLOAD");
                Logger.log("EXT-download-Runnable|CONTINUE_DOWNLOAD");
                // If-Match with the stored ETag makes the server refuse the range if the file
                // changed; such a reply is not 200/206 and ends as SERVER_ERROR.
                if (task.getEtag() != null)
                    connection.setRequestProperty("If-Match", task.getEtag());

                // For example, 1048576 bytes on disk sends "bytes=1048576-".
                connection.setRequestProperty("Range", "bytes=" + length + "-");
            }
            connection.connect();
            Logger.log("EXT-download-Runnable|ResponseCode:" + connection.getResponseCode());
            if (isSuccessCode(connection.getResponseCode()))
            {
                long fileSize = task.getFileSize();
                String encoding = connection.getHeaderField("Transfer-Encoding");

                // Size is learned only while still unknown (-1): chunked responses record 0,
                // others take Content-Length, which is -1 when absent and fails the task below.
                if (fileSize == -1)
                {
                    if (encoding != null && encoding.equals("chunked"))
                    {
                        Logger.log("EXT-download-Runnable|fileSize: chunked");
                        fileSize = 0;
                    } else
                    {
                        fileSize = connection.getContentLength();
                        Logger.log("EXT-download-Runnable|fileSize: " + fileSize);
                    }

                    // 下载文件大小记录至数据库

                    task.setFileSize(fileSize);
                    DownloadDao.getInstance(context).update(task);
                }

                if (fileSize == -1)
                {
                    // 文件长度无法获取，触发下载失败接口通知任务下载失败
                    this.listener.onDownloadFailed(task, ErrorType.SERVER_ERROR);
                    return;
                }

                // The path is built once from Content-Type and saved, so later resumes append to
                // the same file.
                if (task.getFilePath() == null)
                {
                    String contentType = connection.getHeaderField("Content-Type");
                    task.setFilePath(DownloadUtils.buildFilePath(task, contentType));
                    DownloadDao.getInstance(context).update(task);
                }
                Logger.log("EXT-download-Runnable|file address:" + task.getFilePath());

                // add etag to tell a file from another file
                if (task.getEtag() == null && connection.getHeaderField("ETag") != null)
                {
                    task.setEtag(connection.getHeaderField("ETag"));
                    Logger.log("EXT-download-Runnable|etag:" + task.getEtag());
                }

                // If ranges are refused, or a full 200 body came back despite a nonzero offset,
                // the partial file is discarded; appending a full body after old bytes would
                // corrupt it.
                if ("none".equals(connection.getHeaderField("Accept-Ranges"))
                        || (length > 0 && connection.getResponseCode() == 200))
                {
                    File file = new File(task.getFilePath());
                    if (file.exists())
                    {
                        file.delete();
                        task.updateCurrentSize(0);
                    }
                    Logger.log("EXT-download-Runnable|not support continue");
                }

                if (DownloadUtils.hasEnoughSpace(task))
                {
                    if (task.getState() == 0)
                    {
                        Logger.log("EXT-download-Runnable|first download");
                        // State 1 is saved before any bytes are written, so a later run takes the
                        // resume path.
                        task.setState(1);
                        DownloadDao.getInstance(context).update(task);
                    }

                    inputStream = connection.getInputStream();
                    // Append mode puts resumed bytes after the existing ones; after a delete it
                    // writes a fresh file.
                    outputStream = new FileOutputStream(task.getFilePath(), true);
                    try
                    {
                        int len;
                        while ((len = inputStream.read(buffer)) > 0)
                        {
                            outputStream.write(buffer, 0, len);
                            updateProgress(len);
                        }
                    } catch (Throwable e)
                    {
                        listener.onDownloadFailed(task, ErrorType.NET_ERROR);
                        return;
                    }
                    outputStream.flush();

                    this.listener.onDownloadComplete(task);
                } else
                {
                    Logger.log("EXT-download-Runnable|sdcard full");
                    this.listener.onDownloadFailed(task, ErrorType.SDCARD_FULL);
                }
            } else
            {
                this.listener.onDownloadFailed(task, ErrorType.SERVER_ERROR);
            }
        } catch (Throwable e)
        {
            this.listener.onDownloadFailed(task, ErrorType.OTHER_ERROR);
        } finally
        {
            // Close failures are swallowed so cleanup never replaces the outcome already reported.
            try
            {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
                if (connection != null)
                    connection.disconnect();
            } catch (Throwable e)
            {
            }
        }
    }
}
