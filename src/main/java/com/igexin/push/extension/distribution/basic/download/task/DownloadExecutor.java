/*
 * Runs download tasks on one shared pool of three threads, created on the first getInstance call
 * and reused afterwards. A task reaches the pool only when DownloadUtils.canDownload accepts the
 * context; otherwise execute drops it without any callback.
 */
package com.igexin.push.extension.distribution.basic.download.task;

import android.content.Context;

import com.igexin.push.extension.distribution.basic.download.util.DownloadUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadExecutor
{
    private static DownloadExecutor instance;
    private ThreadPoolExecutor executor;

    private DownloadExecutor()
    {
        // 保持线程池中相对持久的线程数
        int corePoolSize = 3;
        // 最大线程数
        int maximumPoolSize = 3;
        //当线程数大于corePoolSize时，多余的空闲线程存活的最长时间
        long keepAliveTime = 5;
        // 等待执行的任务队列
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();

        // Because the queue is unbounded, the pool never grows past the three core threads, and
        // extra tasks wait in order.
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue,
                new DownloadRejectedHandler());
        // Lets even core threads exit after 5 idle seconds, so an idle pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    public static DownloadExecutor getInstance()
    {
        if (instance == null)
            instance = new DownloadExecutor();

        return instance;
    }

    public void execute(Context context, Runnable task)
    {
        if (DownloadUtils.canDownload(context))
            executor.execute(task);
    }
}
