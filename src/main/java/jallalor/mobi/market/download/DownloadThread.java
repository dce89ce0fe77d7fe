/*
 * Downloads one queued URL on its own thread into a save directory, recording state and progress
 * in the static TaskQueue keyed by URL and reporting to the service through ThreadCallback. run
 * marks the task downloading (1) and connects. handleResponse follows 301/302/303 redirects by
 * recursion, names the file after the last path segment, streams it while updateProgress allows,
 * optionally unzips it, then sets state 2 and reports success. An exception sets 404 and reports
 * failure, while a stop signalled by updateProgress reports an error. Success, stop and failure
 * each give the thread slot back through releaseThread.
 */
package jallalor.mobi.market.download;

import android.content.Context;

import cn.ralvitor.ecalendar.manager.UiUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
    private Context context;
    private int taskId;
    private String savePath;
    private String netUrl;
    private boolean needUnzip;
    private String unzipPwd;
    private DownloadMarketService.ThreadCallback callback;

    public DownloadThread(Context context, int taskId, boolean needUnzip, String unzipPwd, String netUrl, DownloadMarketService.ThreadCallback callback, String savePath) {
        this.taskId = 0;
        this.savePath = "";
        this.netUrl = "";
        this.needUnzip = false;
        this.unzipPwd = "";
        this.callback = null;
        this.context = context;
        this.taskId = taskId;
        this.needUnzip = needUnzip;
        this.unzipPwd = unzipPwd;
        this.savePath = savePath;
        this.netUrl = netUrl;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The task is marked downloading before connecting, so the service's polling treats it as
        // active from the start.
        TaskQueue.setState(this.netUrl, 1);

        try {
            final URL urlOuter = new URL(this.netUrl);
            HttpURLConnection connection = (HttpURLConnection) urlOuter.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // Asking for identity encoding keeps the body uncompressed, so the Content-Length
            // passed to setTotalSize matches the bytes written.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setInstanceFollowRedirects(true);
            connection.connect();
            handleResponse(connection);
        } catch (Exception e) {
            // A connection failure frees the slot and marks the task 404, so it stays queued as
            // failed.
            releaseThread();

            TaskQueue.setState(this.netUrl, 404);
            if (callback != null) {
                callback.onFailure(this.netUrl);
            }
            e.printStackTrace();
        }
    }

    private void handleResponse(HttpURLConnection connection) {
        BufferedOutputStream bos = null;
        try {
            int code = connection.getResponseCode();
            UiUtils.log("Download code:" + code);
            String outterUrl = connection.getURL().toString();
            // Redirects are followed by hand with a fresh connection; HttpURLConnection does not
            // itself follow a redirect that switches between http and https.
            if (code == HttpURLConnection.HTTP_MOVED_TEMP
                    || code == HttpURLConnection.HTTP_MOVED_PERM
                    || code == HttpURLConnection.HTTP_SEE_OTHER) {
                followRedirect(connection);
            } else {

                UiUtils.log("Download start");
                int length = connection.getContentLength();
                // Streaming starts only if TaskQueue accepts the reported length; otherwise the
                // method returns without any callback.
                if (TaskQueue.setTotalSize(this.netUrl, length)) {
                    InputStream file = connection.getInputStream();
                    PushbackInputStream inputStream = new PushbackInputStream(new BufferedInputStream(file, 256));
                    final File saveLoc = new File(savePath);
                    if (!saveLoc.exists()) {
                        saveLoc.mkdirs();
                    }
                    String urlPath = null;
                    // The name is the last path segment of the final URL without its query, e.g.
                    // .../files/app.apk?v=2 gives app.apk.
                    if (outterUrl.contains("?")) {
                        urlPath = outterUrl.substring(0, outterUrl.indexOf("?"));
                        urlPath = urlPath.substring(urlPath.lastIndexOf("/") + 1);
                    } else {
                        urlPath = outterUrl.substring(outterUrl.lastIndexOf("/") + 1);
                    }
                    // The name is appended directly, so savePath must end with a separator. An
                    // existing file of that name is overwritten from the start.
                    String path = savePath + urlPath;
                    File saveFile = new File(path);
                    if (!saveFile.exists()) {
                        saveFile.createNewFile();
                    }

                    bos = new BufferedOutputStream(new FileOutputStream(saveFile), 256);
                    byte[] buffer = new byte[128];
                    int downSize = 0;
                    int lenth = -1;
                    if (callback != null) {
                        callback.onStart(this.netUrl);
                    }
                    //save file
                    while (true) {
                        lenth = inputStream.read(buffer);
                        if (lenth != -1) {
                            bos.write(buffer, 0, lenth);
                            downSize += lenth;
                            // update the downloading task
                            if (!TaskQueue.updateProgress(netUrl, downSize)) {
                                break;
                            }

                        } else {
                            inputStream.close();
                            file.close();
                            connection.disconnect();
                            bos.close();
                            //need unzip the file
                            if (urlPath.toLowerCase().endsWith(".zip") && needUnzip && !unzipPwd.equals("")) {// 只有解压缩的情况下才去处理解压缩
                                TaskQueue.setState(netUrl, 3);
                                if (callback != null) {
                                    callback.onUnzip(this.netUrl);
                                }
                                String name = ZipUtils.unzip(saveFile.getAbsolutePath(), unzipPwd);
                                TaskQueue.setUnzipPath(this.netUrl, name);
                            }

                            // The slot is freed before onSuccess, so the rescan that the callback
                            // triggers can already use it.
                            releaseThread();

                            TaskQueue.setState(netUrl, 2);
                            if (callback != null) {
                                // The path reported is the downloaded file, not the unzip result
                                // stored by setUnzipPath.
                                callback.onSuccess(saveFile.getAbsolutePath(), netUrl);
                            }
                            return;
                        }
                    }
                    // 下载中途被停止
                    inputStream.close();
                    file.close();
                    connection.disconnect();
                    bos.close();
                    releaseThread();
                    if (callback != null) {
                        // Reported as an error, not a failure, so the service removes the task
                        // instead of keeping it for a retry.
                        callback.onError(taskId, netUrl);
                    }
                }
            }
        } catch (Exception e) {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception ignored) {
                }
            }
            // I/O errors here end the same way as a failed connect: slot freed, state 404,
            // onFailure.
            connection.disconnect();
            releaseThread();

            TaskQueue.setState(this.netUrl, 404);
            if (callback != null) {
                callback.onFailure(this.netUrl);
            }
            e.printStackTrace();
        }
    }

    private void followRedirect(HttpURLConnection connection) throws Exception {
        // A relative Location makes new URL throw; the calling handleResponse turns that into a
        // failure.
        String newNetUrl = connection.getHeaderField("Location");
        UiUtils.log("Download Redirects newUrl:" + newNetUrl);
        connection.disconnect();
        URL urlInner = new URL(newNetUrl);
        HttpURLConnection inConnect = (HttpURLConnection) urlInner.openConnection();
        inConnect.setConnectTimeout(10000);
        inConnect.setReadTimeout(20000);
        inConnect.setRequestProperty("Accept-Encoding", "identity");
        inConnect.setInstanceFollowRedirects(true);
        inConnect.connect();
        // Recursion handles chains of redirects; each hop's own handleResponse catches its own
        // failures.
        handleResponse(inConnect);
    }

    private static void releaseThread() {
        synchronized (TaskQueue.class) {
            // Capped at 3, so an extra release cannot push freeThreads above that count.
            if (TaskQueue.freeThreads < 3) {
                TaskQueue.freeThreads += 1;
            }
        }
    }
}
