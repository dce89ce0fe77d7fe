package jallalor.mobi.market.download;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download tasks of DownloadMarketService, found by their url, and the count of free download
 * threads (at most maxThreads run at once).
 */
public class TaskQueue {
    public static final int maxThreads = 3;
    public static int freeThreads = maxThreads;
    public static final List<DownloadTask> tasks = new CopyOnWriteArrayList<DownloadTask>();
    private static int lastTaskId = 1000;

    public static synchronized int nextTaskId() {
        return ++lastTaskId;
    }

    /** A url already queued is not queued twice. */
    public static synchronized void addTask(DownloadTask task) {
        if (getTask(task.netUrl) == null) {
            tasks.add(task);
        }
    }

    public static DownloadTask getTask(String netUrl) {
        for (DownloadTask task : tasks) {
            if (task.netUrl.equals(netUrl)) {
                return task;
            }
        }
        return null;
    }

    public static synchronized void removeTask(String netUrl) {
        DownloadTask task = getTask(netUrl);
        if (task != null) {
            tasks.remove(task);
        }
    }

    public static void setState(String netUrl, int state) {
        DownloadTask task = getTask(netUrl);
        if (task != null) {
            task.state = state;
        }
    }

    /** @return false when the task is gone (stopped), so the download does not go on */
    public static boolean setTotalSize(String netUrl, int totalSize) {
        DownloadTask task = getTask(netUrl);
        if (task == null) {
            return false;
        }
        task.totalSize = totalSize;
        return true;
    }

    /** @return false when the task is gone (stopped), so the download stops */
    public static boolean updateProgress(String netUrl, int downloadedSize) {
        DownloadTask task = getTask(netUrl);
        if (task == null) {
            return false;
        }
        task.downloadedSize = downloadedSize;
        return true;
    }

    public static void setUnzipPath(String netUrl, String unzipPath) {
        DownloadTask task = getTask(netUrl);
        if (task != null) {
            task.unzipPath = unzipPath;
        }
    }
}
