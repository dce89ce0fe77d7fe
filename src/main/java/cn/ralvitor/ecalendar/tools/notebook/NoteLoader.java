/*
 * Loads notebook events a page at a time on a background thread and posts display-ready lists to a
 * Handler. Callers start the worker, then enqueue LoadRequest objects. The worker takes them from
 * a shared FIFO blocking queue and runs loadData for each: it queries one page of events for a
 * category, builds beans, and sorts them starred-first and newest-first. It then inserts month
 * header rows, sets divider flags and sends the list back. The header tracking fields persist
 * between pages, and a page-1 request restarts the pending-header state, so requests must arrive
 * in page order.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.RepeatCalc;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 笔记本数据加载器。
 */
public class NoteLoader {

    /**
     * Sentinel that run() checks before executing, so its empty execute is never reached; any task
     * queued after it is never run.
     */
    private static class StopTask implements Task {
        @Override
        public void execute(NoteLoader owner) {
        }
    }

    /**
     * Runs queued tasks one at a time in queue order, so loadData and its header state are driven
     * from this thread, not from the handler's thread.
     */
    private static class LoaderThread extends Thread {

        LinkedBlockingQueue<Task> taskQueue;
        NoteLoader owner;

        public LoaderThread(LinkedBlockingQueue<Task> taskQueue, NoteLoader owner) {
            this.taskQueue = taskQueue;
            this.owner = owner;
        }

        /**
         * The stop sentinel goes to the back of the queue, so loads already queued still finish
         * before the thread exits; failures are only printed.
         */
        public void requestStop() {
            try {
                UiUtils.log("往队列塞消息····结束线程消息··········");
                taskQueue.put(new StopTask());
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            UiUtils.log("DataLoader working...");
            // An interrupt during take() is printed and the loop keeps waiting, so only a StopTask
            // ends the thread.
            while (true) {
                try {
                    Task task = taskQueue.take();
                    if (task instanceof LoadTask) {
                        UiUtils.log("取消息，LoadUGC");
                    }
                    if (task instanceof StopTask) {
                        UiUtils.log("DataLoader stop working");
                        break;
                    }
                    task.execute(owner);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private interface Task {
        void execute(NoteLoader owner);
    }

    /**
     * catId and page are passed to the database query; page 1 marks the start of a fresh list for
     * header placement.
     */
    public static class LoadRequest {
        public int catId;
        public int page;
        public boolean isSearch;
        public String keyword;
    }

    /**
     * Inner class so execute can call the enclosing loader's loadData with its stored context; the
     * owner argument is not used.
     */
    private class LoadTask implements Task {

        private LoadRequest request;

        public LoadTask(LoadRequest request) {
            this.request = request;
        }

        @Override
        public void execute(NoteLoader owner) {
            NoteLoader.this.loadData(context, request);
        }

    }

    /**
     * Sorts descending: starred (higher star) rows first, then by later year, month, day, hour and
     * minute. For example, a starred 2020 row precedes an unstarred 2024 row, and 2024-03-12
     * precedes 2024-03-05. Ties return 0, and Collections.sort is stable, so tied rows keep query
     * order.
     */
    private class ItemComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((CalendarEvent) o1, (CalendarEvent) o2);
        }

        public int compareItems(CalendarEvent o1, CalendarEvent o2) {
            if (o1.star > o2.star) {
                return -1;
            } else if (o1.star < o2.star) {
                return 1;
            }

            if (o1.syear > o2.syear) {
                return -1;
            } else if (o1.syear < o2.syear) {
                return 1;
            }

            if (o1.smonth > o2.smonth) {
                return -1;
            } else if (o1.smonth < o2.smonth) {
                return 1;
            }

            if (o1.sdate > o2.sdate) {
                return -1;
            } else if (o1.sdate < o2.sdate) {
                return 1;
            }

            if (o1.shour > o2.shour) {
                return -1;
            } else if (o1.shour < o2.shour) {
                return 1;
            }

            if (o1.sminute > o2.sminute) {
                return -1;
            } else if (o1.sminute < o2.sminute) {
                return 1;
            }
            return 0;
        }
    }

    private Context context;
    private Handler handler;
    private LoaderThread loaderThread;

    /**
     * Unbounded queue shared with the worker, so put only waits on interruption, never on
     * capacity.
     */
    private LinkedBlockingQueue<Task> taskQueue;

    /**
     * 加载更多时是否还有更多页的flag
     */
    private boolean hasNextPage = false;

    // 用于跟踪上一个头部的年月，以决定是否显示新的头部
    private int lastYear;
    private int lastMonth;
    /**
     * 表示头部是否有待定，true表示待定，false表示为否
     */
    private boolean pendingHeader;

    public NoteLoader(Context context, Handler handler) {
        this.context = context;
        taskQueue = new LinkedBlockingQueue<Task>();
        this.handler = handler;
    }

    /**
     * Tasks enqueued before this call wait in the queue until the new thread starts taking them.
     */
    public void startLoader() {
        loaderThread = new LoaderThread(taskQueue, this);
        loaderThread.start();
    }

    /**
     * Does nothing if startLoader was never called.
     */
    public void stopLoader() {
        if (loaderThread != null) {
            loaderThread.requestStop();
        }
    }

    /**
     * After this, the next createHeader call makes a header unless the item's year and month are
     * both 0. pendingHeader and hasNextPage are not touched here.
     */
    public void resetPaging() {
        lastYear = 0;
        lastMonth = 0;
    }

    /**
     * Returns at once; the result arrives later as a handler message with what set to 4.
     */
    public void enqueue(LoadRequest request) {
        LoadTask task = new LoadTask(request);
        try {
            taskQueue.put(task);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能：根据请求向数据库查询某页数据
     *
     * @param context 上下文
     * @param request 查询请求
     */
    private void loadData(Context context, LoadRequest request) {
        ArrayList<CalendarEvent> items = new ArrayList<CalendarEvent>();
        CalendarEvent eventData;
        // Columns below are read by fixed index, so they depend on the column order this query
        // returns.
        Cursor cursor = CalendarDatabase.getInstance(context).queryEventsByCategoryPage(request.catId, request.page);
        if (cursor != null) {
            int count = cursor.getCount();
            if (cursor.moveToFirst()) {
                do {
                    int lineType = cursor.getInt(5);
                    int catid = cursor.getInt(8);
                    int subCatId = cursor.getInt(28);
                    // The bean type comes from lineType and subCatId; the cast below for lineType
                    // 8 or 1 relies on createBean returning a RecordItemBean for those.
                    eventData = RepeatCalc.createBean(lineType, subCatId);
                    eventData.id = cursor.getInt(0);
                    eventData.sid = cursor.getString(1);
                    eventData.flag = cursor.getInt(2);
                    eventData.isSyn = cursor.getInt(3);
                    eventData.lineType = lineType;
                    eventData.title = cursor.getString(6);
                    eventData.originalTitle = cursor.getString(6);
                    eventData.note = cursor.getString(7);
                    eventData.catId = catid;
                    eventData.subCatId = subCatId;
                    // A title that is blank after trimming shows the sub-category name instead,
                    // while originalTitle keeps the raw column value.
                    eventData.title = TextUtils.isEmpty(eventData.title.trim()) ? UiUtils.getSubCatName(context, eventData.subCatId) : eventData.title;
                    eventData.isRing = cursor.getInt(9);
                    eventData.isNormal = cursor.getInt(11);
                    eventData.syear = cursor.getInt(12);
                    eventData.smonth = cursor.getInt(13);
                    eventData.sdate = cursor.getInt(14);
                    eventData.shour = cursor.getInt(15);
                    eventData.sminute = cursor.getInt(16);
                    eventData.advance = cursor.getLong(22);
                    eventData.cycle = cursor.getInt(23);
                    eventData.cycleWeek = cursor.getInt(24);
                    eventData.data = cursor.getString(25);
                    eventData.otherData = cursor.getString(26);
                    eventData.remindTime = cursor.getLong(27);
                    eventData.star = cursor.getInt(31);
                    eventData.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
                    eventData.onRingChanged(eventData.data);

                    // 格式化
                    if (eventData.lineType == 8 || eventData.lineType == 1) {
                        ((RecordItemBean) eventData).formatNoteTextWithTitle();
                    }

                    // Starred rows put the year before month and day; unstarred rows show only
                    // month and day. Both end with two spaces and the formatted time.
                    if (eventData.star == 1) {
                        eventData.dateTimeText = eventData.syear + "-" + UiUtils.formatTwoDigits(eventData.smonth) + "-"
                                + UiUtils.formatTwoDigits(eventData.sdate) + "  " + UiUtils.formatTime(eventData.shour, eventData.sminute);
                    } else {
                        eventData.dateTimeText = UiUtils.formatTwoDigits(eventData.smonth) + "-" + UiUtils.formatTwoDigits(eventData.sdate) + "  " + UiUtils.formatTime(eventData.shour, eventData.sminute);
                    }
                    // 6 marks an event row; header rows use 3, which the divider pass below relies
                    // on.
                    eventData.itemType = 6;
                    items.add(eventData);
                } while (cursor.moveToNext());
            }
            // A full page of 20 rows is taken to mean more may follow: 20 rows gives true, 19
            // gives false. A final page of exactly 20 therefore reports a next page that comes
            // back empty.
            if (count >= 20) {
                hasNextPage = true;
            } else {
                hasNextPage = false;
            }
            cursor.close();
        } else {
            hasNextPage = false;
        }
        // Only this page is sorted; rows are never reordered across pages.
        Collections.sort(items, new ItemComparator());
        // 然后处理各item的头部，并插入列表中
        CalendarEvent header;

        // Request page 1 arms the pending state: starred rows sort first, and ordinary month
        // headers are held back until the first unstarred row arrives.
        if (request.page == 1) {
            pendingHeader = true;
        }

        int len = items.size();
        for (int i = 0; i < len; i++) {
            // createHeader updates lastYear and lastMonth even when its header is later dropped.
            // So while pending, a starred row's month change moves the tracked month without any
            // header being shown.
            header = createHeader(items.get(i), false);
            if (header != null) {
                // Only the first row of a page-1 load can get a starred header, marked with star
                // 1. The insert shifts the current item to i+1, so i and len advance to keep
                // pointing at it.
                if (request.page == 1 && i == 0 && (items.get(i)).star == 1) {
                    header.star = 1;
                    items.add(i, header);
                    i++;
                    len++;
                }

                // The first unstarred row ends the pending state; from then on, each month change
                // inserts a header before its row.
                if (pendingHeader && (items.get(i)).star == 0) {
                    pendingHeader = false;
                }
                if (!pendingHeader) {
                    items.add(i, header);
                    i++;
                    len++;
                }
            } else {
                if (pendingHeader && (items.get(i)).star == 0) {
                    pendingHeader = false;
                    // Forces a header when the first unstarred row shares the tracked month. For
                    // example, a starred row from 2024-03 followed by an unstarred one from
                    // 2024-03 gives null above, yet the unstarred section still needs its opening
                    // header.
                    header = createHeader(items.get(i), true);
                    if (header != null) {
                        items.add(i, header);
                        i++;
                        len++;
                    }
                }
            }
        }
        int len1 = items.size();
        if (len1 != 0) {
            // The last row always shows a divider; each earlier row hides its divider only when a
            // header follows it. For example, in [header, A, B, header, C], A and C show one and B
            // does not.
            items.get(len1 - 1).showDivider = true;
        }
        for (int i = len1 - 1; i > 0; i--) {
            if (items.get(i).itemType == 3) {
                items.get(i - 1).showDivider = false;
            } else {
                items.get(i - 1).showDivider = true;
            }
        }

        // The receiver gets the list in obj, the page number in arg1 and the next-page flag under
        // "isHasNextPage" in the data bundle.
        Message message = handler.obtainMessage();
        message.what = 4;
        message.obj = items;
        message.arg1 = request.page;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isHasNextPage", hasNextPage);
        message.setData(bundle);
        handler.sendMessage(message);

    }

    /**
     * 功能：头部信息的创建
     *
     * @param newItem 当前新到来的对象
     * @param month   为true时强制创建头部
     * @return 新头部，无需新头部时为null
     */
    private CalendarEvent createHeader(CalendarEvent newItem, boolean month) {
        CalendarEvent newHeader;
        // Example: tracked 2024-03 and an item from 2024-02 gives a header with year 2024, month 2
        // and the item's day, and 2024-02 becomes tracked. Another 2024-02 item then returns null
        // unless month is true.
        if ((newItem.syear != this.lastYear || newItem.smonth != this.lastMonth) || month) {
            this.lastYear = newItem.syear;
            this.lastMonth = newItem.smonth;
            newHeader = new CalendarEvent();
            newHeader.headerYear = newItem.syear;
            newHeader.headerMonth = newItem.smonth;
            newHeader.headerDate = newItem.sdate;
            newHeader.itemType = 3;
            newHeader.headerState = 0;
        } else {
            newHeader = null;
        }
        return newHeader;
    }

}
