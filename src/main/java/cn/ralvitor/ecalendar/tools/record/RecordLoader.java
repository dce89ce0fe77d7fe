/*
 * Runs calendar record loads on a background thread fed by a blocking queue. requestRange and
 * requestEvents enqueue LoadRequest tasks, and the thread created by start takes them in order and
 * executes each one. Results reach the LoadCallback on that background thread, not on the UI
 * thread. stop enqueues a StopTask, so requests queued before it still run and the thread ends
 * when it reaches the StopTask. The MonthEventLoader used for day loads is kept in a field that
 * requestEvents sets before queuing its request.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.content.Context;
import android.os.Process;

import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class RecordLoader {
    private Context context;
    private LinkedBlockingQueue<Task> queue;
    private LoadCallback listener;
    private LoaderThread loaderThread;
    private MonthEventLoader source;

    public RecordLoader(Context context, LoadCallback listener) {
        this.context = context;
        this.queue = new LinkedBlockingQueue<>();
        this.listener = listener;
    }

    /**
     * Must be called before any queued request runs; requests queued earlier wait in the queue
     * until then.
     */
    public void start() {
        loaderThread = new LoaderThread(queue, this);
        loaderThread.start();
    }

    public void stop() {
        if (loaderThread != null) {
            loaderThread.requestStop();
        }
    }

    public interface LoadCallback {
        void onRangeLoaded(ArrayList<CalendarEvent> list);

        void onItemsLoaded(ArrayList<CalendarEvent> list);

        void onDayLoaded(ArrayList<CalendarEvent> list);
    }

    private static class LoaderThread extends Thread {
        LinkedBlockingQueue<Task> queue;
        RecordLoader owner;

        public LoaderThread(LinkedBlockingQueue<Task> queue, RecordLoader owner) {
            this.queue = queue;
            this.owner = owner;
        }

        public void requestStop() {
            try {
                UiUtils.log("往队列塞消息····结束线程消息··········");
                this.queue.put(new StopTask());
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // Background priority keeps these loads from competing with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            UiUtils.log("DataLoader working...");
            while (true) {
                try {
                    // take blocks until a task arrives. An interrupt is printed and the loop keeps
                    // waiting, so only a StopTask ends the thread.
                    Task task = queue.take();
                    if (task instanceof LoadRequest) {
                        UiUtils.log("取消息，LoadUGC");
                    }
                    // The stop check comes before execute, so StopTask's empty execute is never
                    // called by this loop.
                    if (task instanceof StopTask) {
                        UiUtils.log("DataLoader stop working");
                        break;
                    }

                    // LoadRequest reads source, listener and context from its enclosing
                    // RecordLoader rather than from this argument.
                    task.execute(owner);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class LoadRequest implements Task {
        private final int MODE_DAY = 0;
        private final int MODE_RANGE = 1;

        public int startIndex;
        public int endIndex;
        public int year;
        public int month;
        public int flag;
        private int type;

        /**
         * Range mode: startIndex and endIndex bound the records asked of EventQueryManager.
         */
        private LoadRequest(int start, int end) {
            this.startIndex = start;
            this.endIndex = end;
            this.type = MODE_RANGE;
        }

        /**
         * Day mode: the day value is stored in startIndex, and flag picks which callback receives
         * the result.
         */
        private LoadRequest(int year, int month, int day, int flag) {
            this.year = year;
            this.month = month;
            this.startIndex = day;
            this.flag = flag;
            this.type = MODE_DAY;
        }

        @Override
        public void execute(RecordLoader loader) {
            if (type == MODE_DAY) {
                ArrayList<CalendarEvent> list = null;
                // Both branches make the same loadMonth call. flag 0 reports through onDayLoaded
                // and any other flag through onItemsLoaded, and a null listener drops the result.
                if (flag == 0) {
                    list = source.loadMonth(year, month, startIndex, flag, true, false);
                    if (listener != null) {
                        listener.onDayLoaded(list);
                    }
                } else {
                    list = source.loadMonth(year, month, startIndex, flag, true, false);
                    if (listener != null) {
                        listener.onItemsLoaded(list);
                    }
                }
            } else if (type == MODE_RANGE) {
                ArrayList<CalendarEvent> list = EventQueryManager.getInstance(context).loadRecords(startIndex, endIndex);
                if (listener != null) {
                    listener.onRangeLoaded(list);
                }
            }
        }
    }

    private interface Task {
        void execute(RecordLoader loader);
    }

    private static class StopTask implements Task {
        @Override
        public void execute(RecordLoader loader) {
        }
    }

    public void requestRange(int start, int end) {
        LoadRequest request = new LoadRequest(start, end);
        try {
            // put on this queue, created without a capacity, does not wait for space. Any
            // exception is printed and the request is dropped.
            queue.put(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestEvents(int year, int month, int flag, int accountEventCount, String accountStr, MonthEventLoader loader) {
        source = loader;
        // The arguments shift positions here: flag becomes the request's day (startIndex), and
        // accountEventCount becomes its flag, which then chooses the callback.
        LoadRequest request = new LoadRequest(year, month, flag, accountEventCount);
        try {
            queue.put(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
