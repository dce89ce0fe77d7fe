/*
 * Lazily created singleton wrapping a scheduled pool with ten core threads. Network tasks go
 * through execute, which returns false instead of throwing when submission fails or is rejected.
 */
package com.getui.gis.sdk.network;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class TaskExecutor {
  private static TaskExecutor instance = null;
  private ScheduledThreadPoolExecutor executor = null;

  public TaskExecutor() {
    executor = new ScheduledThreadPoolExecutor(10);
  }

  /**
   * Synchronized lazy init; all callers share one executor.
   */
  public static synchronized TaskExecutor getInstance() {
    if (instance == null) {
      instance = new TaskExecutor();
    }
    return instance;
  }

  public boolean execute(Runnable task) {
    try {
      executor.execute(task);
      return true;
    } catch (Throwable t) {
      return false;
    }
  }
}
