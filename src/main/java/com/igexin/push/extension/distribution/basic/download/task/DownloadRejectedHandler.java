package com.igexin.push.extension.distribution.basic.download.task;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A task the pool turns away (the pool is shut down) is dropped, not thrown back at the caller.
 */
class DownloadRejectedHandler implements RejectedExecutionHandler {
    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
    }
}
