/*
 * Runs a background download queue: static enqueue methods build a DownloadTask, add it to the
 * shared static TaskQueue and start the service, whose onStart calls startPendingDownloads to
 * launch a DownloadThread for each waiting task while TaskQueue.freeThreads is above zero. Worker
 * threads report through threadCallback, which posts messages to the main-thread handler and then
 * rescans the queue to fill the freed slot. The handler finishes tasks, handles failures and stops
 * the service once the queue is empty and every thread slot is free. While any task is running, a
 * PollHandler tick every one to two seconds redraws progress notifications. Notification taps and
 * swipes arrive through NotificationClickReceiver, and stop or retry answers arrive as TextCount
 * events on the EventBus.
 */
package jallalor.mobi.market.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.report.DownloadReport;
import cn.ralvitor.ecalendar.event.TextCount;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncDialogActivity;
import cn.ralvitor.ecalendar.update.UpdateManager;
import cn.ralvitor.ecalendar.update.UpdatePrefs;
import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONArray;

public class DownloadMarketService extends Service {
    /**
     * notification广播接收器的广播action
     */
    private final String clickAction = "jallalor.mobo.download.notificationclick";
    /**
     * Used as the delete intent of every task notification, so swiping one away makes the receiver
     * drop all failed tasks.
     */
    private final String clearAction = "jallalor.mobo.download.notificationclear";
    /**
     * handler消息码
     */
    private static final int STOP_SERVICE = 80;
    /**
     * Codes travel in Message.arg1, not what, and handler's switch reads arg1; TASK_FINISH is the
     * polling tick, not a finished task.
     */
    private static final int TASK_FINISH = 81;
    private static final int TASK_SUCCESS = 82;
    private static final int TASK_ERROR = 83;
    /**
     * DOWNLOADING is posted on a network or I/O failure, which leaves the task queued in state
     * 404, while TASK_ERROR is posted when a download is stopped midway and the task is removed.
     */
    private static final int DOWNLOADING = 84;
    /**
     * Carries the tapped task's URL in msg.obj instead of a bundle.
     */
    private static final int CLICK_NOTIFICATION = 90;

    /**
     * Public loop cursor of startPendingDownloads; it is reset to 0 on every pass and equals the
     * queue size when the pass ends.
     */
    public int currentIndex = 0;
    public String currentTaskName = "";
    private PollHandler pollHandler;
    private NotificationClickReceiver receiver;
    /**
     * Cleared when a TASK_FINISH tick finds nothing active, which lets the next
     * startPendingDownloads schedule polling again.
     */
    private boolean isPollingStart = false;// 标识是否有任务在循环检查中
    /**
     * When true, the next startPendingDownloads pass ends by stopping the service, whatever is
     * still queued.
     */
    private boolean stopRequested = false;

    /**
     * 线程回调监听接口
     */
    private ThreadCallback threadCallback = new ThreadCallback() {

        @Override
        public void onSuccess(String savePath, String netUrl) {
            // Runs on the download thread, so the result is handed to the main-thread handler as a
            // TASK_SUCCESS message with the URL and local path in its bundle.
            Message msg = new Message();
            msg.arg1 = TASK_SUCCESS;
            Bundle b = new Bundle();
            b.putString("netUrl", netUrl);
            b.putString("localPath", savePath);
            msg.setData(b);
            handler.sendMessage(msg);
            // DownloadThread releases its slot before calling onSuccess, so this rescan, run on
            // the worker thread, can already start the next waiting task.
            startPendingDownloads(DownloadMarketService.this);
        }

        @Override
        public void onStart(String netUrl) {
        }

        @Override
        public void onFailure(String netUrl) {
            // The thread has already set the task to 404, so this message only makes the handler
            // redraw the notification as failed and tell downloadCallback; the task stays queued
            // for a retry.
            Message msg = new Message();
            msg.arg1 = DOWNLOADING;
            Bundle b = new Bundle();
            b.putString("netUrl", netUrl);
            msg.setData(b);
            handler.sendMessage(msg);
            DownloadMarketService.this.startPendingDownloads(DownloadMarketService.this);
        }

        @Override
        public void onUnzip(String netUrl) {

        }

        @Override
        public void onError(int taskId, String netUrl) {
            // The handler cancels the notification by this taskId and removes the task by URL.
            Message msg = new Message();
            msg.arg1 = TASK_ERROR;
            Bundle b = new Bundle();
            b.putInt("taskId", taskId);
            b.putString("netUrl", netUrl);
            msg.setData(b);
            handler.sendMessage(msg);
            DownloadMarketService.this.startPendingDownloads(DownloadMarketService.this);
        }
    };

    /**
     * 下载进度轮询器
     */
    class PollHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The tick itself does no work; it forwards TASK_FINISH to the main handler, which
            // decides whether to reschedule.
            Message msgFinish = new Message();
            msgFinish.arg1 = TASK_FINISH;
            DownloadMarketService.this.handler.sendMessage(msgFinish);
        }

        public void schedule(long delayMillis) {
            // Dropping any pending tick first keeps at most one poll queued, so calls from
            // startPendingDownloads and TASK_FINISH do not stack up.
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }

    /***
     * 下载状态的回调
     */
    public interface DownloadCallback {
        /**
         * onTaskCompleted comes from TASK_SUCCESS, onTaskFailed from DOWNLOADING, onTaskUpdated
         * from every showNotification call including silent tasks, and onTaskRemoved from
         * TASK_ERROR.
         */
        public void onTaskCompleted(String localPath, String netUrl);

        public void onTaskFailed(String netUrl);

        public void onTaskUpdated(DownloadTask task);

        public void onTaskRemoved(String netUrl);
    }

    /**
     * A single static listener; setting another replaces it, and being static it outlives any one
     * service instance.
     */
    private static DownloadCallback downloadCallback;

    public static void setDownloadCallback(DownloadCallback downloadCallback) {
        DownloadMarketService.downloadCallback = downloadCallback;
    }

    /**
     * 下载服务回调用接口
     */
    public interface ThreadCallback {
        /**
         * Called on the DownloadThread's own thread; threadCallback ignores onStart and onUnzip.
         */
        void onStart(String netUrl);

        void onSuccess(String localPath, String netUrl);

        void onUnzip(String netUrl);

        void onFailure(String netUrl);

        void onError(int taskId, String netUrl);
    }

    public static interface TaskListener {
        void onTaskStart(String netUrl);

        void onTaskSuccess(String netUrl, String path, String title);

        /**
         * Also called with three empty strings when failed notifications are swiped away.
         */
        void onTaskFailed(String netUrl, String path, String title);
    }

    private static TaskListener taskListener = null;

    /**
     * 给service的下载添加回调
     */
    public static void setTaskListener(TaskListener taskListener) {
        DownloadMarketService.taskListener = taskListener;
    }

    /**
     * 当下载文件时向service添加下载任务
     *
     * @param context    上下文
     * @param name       显示在notification上的名字
     * @param needUnzip  是否需要解压
     * @param unzipPwd   解压密码
     */
    public static void enqueueDownload(Context context, String name, boolean needUnzip, String unzipPwd,
                                       String netUrl, String parentName) {
        // Delegates with isSilent false, so the task always gets visible notifications.
        enqueueFileDownload(context, name, needUnzip, unzipPwd, netUrl, parentName, false);
    }

    /**
     * 当下载文件时向service添加下载任务
     *
     * @param context    上下文
     * @param name       显示在notification上的名字
     * @param needUnzip  是否需要解压
     * @param unzipPwd   解压密码
     * @param isSilent   是否隐藏显示下载信息
     */
    public static void enqueueFileDownload(Context context, String name, boolean needUnzip,
                                           String unzipPwd, String netUrl, String parentName, boolean isSilent) {
        DownloadTask task = new DownloadTask();
        // taskType 1 marks a file or apk download and 2 a remote app download; onEvent uses it to
        // pick the re-enqueue path on retry.
        task.taskType = 1;
        // The id also serves as the notification id and as the PendingIntent request code.
        task.taskId = TaskQueue.nextTaskId();
        task.name = name;
        task.netUrl = netUrl;
        task.needUnzip = needUnzip;
        task.unzipPwd = unzipPwd;
        task.parentName = parentName;
        task.silent = isSilent;
        // The task is queued before the service starts, so if startService throws, the task stays
        // in the static queue and is picked up the next time the service scans it.
        TaskQueue.addTask(task);

        try {
            Intent intent = new Intent(context, DownloadMarketService.class);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当下载apk时向service添加下载任务
     *
     * @param context    上下文
     * @param name       显示在notification上的名字
     * @param isCheckMd5 是否需要检查Md5
     * @param serverMd5  MD5
     * @param isSilent   是否隐藏显示下载信息
     * @param updateCode 最新版本号
     * @param updateName 最新版本名
     * @param apkType    apk类型
     */
    public static void enqueueApkDownload(Context context, String name, String netUrl, boolean isCheckMd5,
                                          String serverMd5, boolean isSilent, int updateCode, String updateName, int apkType) {
        DownloadTask task = new DownloadTask();
        task.taskType = 1;
        task.taskId = TaskQueue.nextTaskId();
        task.name = name;
        task.netUrl = netUrl;
        task.checkMd5 = isCheckMd5;
        task.serverMd5 = serverMd5;
        task.silent = isSilent;
        task.updateCode = updateCode;
        task.updateName = updateName;
        // apkType 0 combined with isSilent sends the file to AppPaths.APK_DIR, which is emptied
        // first. On success that case stores the path and version in UpdatePrefs instead of
        // opening the installer.
        task.apkType = apkType;
        TaskQueue.addTask(task);
        Intent intent = new Intent(context, DownloadMarketService.class);
        context.startService(intent);
    }

    /**
     * 添加远程应用的下载任务
     */
    public static void enqueueRemoteDownload(Context context, long appId, String packageName, String logicName,
                                             String url) {
        queueRemoteDownload(context, appId, packageName, logicName, url, null);
    }

    /**
     * 非wifi的网络下先弹框确认再添加远程应用的下载任务
     */
    public static void enqueueRemoteDownloadWithDialog(final Context context, final long appId, final String packageName, final String logicName, final String url, final DownloadReport listener) {
        // Asks only on a connected non-wifi network; on wifi, or with no connection at all, the
        // task is queued straight away.
        if (!HttpRequestManager.isWifiConnected(context) && HttpRequestManager.isNetworkConnected(context)) {
            // If the dialog cannot be built or shown, the exception is printed and nothing is
            // queued.
            try{
                final NoticeDialog dialog = new NoticeDialog(context);
                dialog.setTitle(R.string.notice2);
                dialog.setMessageRes(R.string.str_downlod_dialog_msg);
                dialog.setPositiveButton(context.getString(R.string.str_downlod), new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        // The task is queued only on confirm; the cancel button just closes the
                        // dialog.
                        queueRemoteDownload(context, appId, packageName, logicName, url, listener);
                        dialog.dismiss();
                    }

                });
                dialog.setNegativeButton(context.getString(R.string.btn_cancel), new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }

                });
                dialog.show();
            }catch(Exception e){
                e.printStackTrace();
            }
        } else {
            queueRemoteDownload(context, appId, packageName, logicName, url, listener);
        }
    }

    public static void queueRemoteDownload(Context context, long appId, String packageName, String logicName,
                                           String url, DownloadReport listener) {
        DownloadTask task = new DownloadTask();
        // appId and packageName are written to DownloadDatabase when an apk arrives, and report
        // drives the start, success and install status pings.
        task.taskType = 2;
        task.taskId = TaskQueue.nextTaskId();
        task.name = logicName;
        task.netUrl = url;
        task.needUnzip = false;
        task.unzipPwd = "";
        task.parentName = "";
        task.appId = appId;
        task.packageName = packageName;
        task.report = listener;
        TaskQueue.addTask(task);

        Intent i = new Intent(context, DownloadMarketService.class);
        context.startService(i);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        pollHandler = new PollHandler();
        // The first poll tick fires one second after creation.
        pollHandler.schedule(1000);
        isPollingStart = true;
        receiver = new NotificationClickReceiver();
        // One receiver instance is registered for both actions; the single unregisterReceiver in
        // onDestroy removes it for both filters.
        IntentFilter filter = new IntentFilter(clickAction);
        registerReceiver(receiver, filter);
        IntentFilter clearFilter = new IntentFilter(clearAction);
        registerReceiver(receiver, clearFilter);
        // Registration is what delivers TextCount events to onEvent; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Every startService call, including each enqueue, triggers a full rescan of the queue.
        startPendingDownloads(this);
        super.onStart(intent, startId);
    }

    /**
     * 开始处理任务队列
     */
    public void startPendingDownloads(Context context) {
        // Each pass does two things per task: it shows a one-time waiting notification for a state
        // 0 task, then starts that task if a thread slot is free.
        for (currentIndex = 0; currentIndex < TaskQueue.tasks.size(); currentIndex++) {
            // 排队状态的显示notification
            DownloadTask taskIn = TaskQueue.tasks.get(currentIndex);
            currentTaskName = taskIn.name;
            // waitingShown makes the waiting notification appear once per task rather than on
            // every rescan.
            if (taskIn.state == 0 && !taskIn.waitingShown) {
                taskIn.waitingShown = true;
                showNotification(taskIn);
            }

            // 开始下载
            if (taskIn.downloadedSize < taskIn.totalSize
                    && TaskQueue.tasks.get(currentIndex).state == 0
                    && TaskQueue.freeThreads > 0) {

                // Polling lapsed after a tick found nothing active, so it is restarted here to
                // redraw the new download's progress.
                if (!isPollingStart) {
                    pollHandler.schedule(1000);
                }

                String savePath = "";
                // Every save path ends with '/', because DownloadThread appends the file name
                // directly. The shared download folder is used only while external storage is
                // mounted; otherwise the file goes to the download cache directory.
                if (taskIn.silent && taskIn.apkType == 0) {
                    UpdateManager.deleteRecursively(new File(AppPaths.APK_DIR));
                    savePath = AppPaths.APK_DIR;
                } else {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        savePath = Environment.getExternalStorageDirectory().getPath() + "/download/";
                    } else {
                        savePath = Environment.getDownloadCacheDirectory().getPath() + "/";
                    }
                }
                DownloadThread downThread = new DownloadThread(context, taskIn.taskId, taskIn.needUnzip, taskIn.unzipPwd,
                        taskIn.netUrl, threadCallback, savePath);
                // The slot is taken under the TaskQueue class lock, the same lock
                // DownloadThread.releaseThread uses to give it back.
                synchronized (TaskQueue.class) {
                    TaskQueue.freeThreads -= 1;
                }
                // The thread sets the task to state 1 when it runs.
                downThread.start();
                if (taskListener != null) {
                    taskListener.onTaskStart(taskIn.netUrl);
                }
                // Start pings go out only when the task has a report with at least one start URL.
                if (taskIn.report != null && taskIn.report.startUrls != null && taskIn.report.startUrls.size() > 0) {
                    UiUtils.log("DownloadStatusAsyncTask 下载开始回调");
                    DownloadStatusTask downloadStatusTask = new DownloadStatusTask();
                    downloadStatusTask.setUrls(taskIn.report.startUrls);
                    downloadStatusTask.execute();
                }
            }
        }

        // An explicit stop request wins. Otherwise the service stops only when no thread slot is
        // in use and the queue is empty.
        if (stopRequested) {
            Message msg = new Message();
            msg.arg1 = STOP_SERVICE;
            handler.sendMessage(msg);
        } else if (TaskQueue.freeThreads == TaskQueue.maxThreads && TaskQueue.tasks.size() == 0) {
            Message stop = new Message();
            stop.arg1 = STOP_SERVICE;
            handler.sendMessage(stop);
            UiUtils.logDebug("DownloadMarketService", ">>>> STOP >>>>>>>>");
        }
    }

    /**
     * 处理下载过程的handler
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Created as a field on the service's main thread, so every case runs there, whichever
            // thread sent the message.
            switch (msg.arg1) {
                case TASK_FINISH: {
                    // 轮询器
                    // 重新添加任务
                    boolean hasDwon = false;
                    // A task counts as active when it is downloading (1), unzipping (3), or is the
                    // only task and still waiting (0); each active task has its notification
                    // redrawn.
                    for (DownloadTask temp : TaskQueue.tasks) {
                        if ((TaskQueue.tasks.size() == 1 && temp.state == 0)
                                || temp.state == 1
                                || temp.state == 3) {
                            hasDwon = true;
                            showNotification(temp);
                            // A lone waiting task is pushed through startPendingDownloads on every
                            // tick, so it still starts if its first attempt found no free slot.
                            if (TaskQueue.tasks.size() == 1 && temp.state == 0) {
                                startPendingDownloads(DownloadMarketService.this);
                            }
                        }
                    }

                    // While anything is active, poll again in two seconds; otherwise polling
                    // lapses until the next download starts it.
                    if (hasDwon) {
                        pollHandler.schedule(2000);
                    } else {
                        isPollingStart = false;
                    }
                    break;
                }
                case STOP_SERVICE: {
                    // 服务事件完成销毁
                    stopSelf();
                    break;
                }
                case TASK_SUCCESS: {
                    // 下载成功
                    Bundle b = msg.getData();
                    String netUrl = b.getString("netUrl");
                    // The task is fetched before removeTask because its report, apk settings and
                    // names are still needed below.
                    DownloadTask doneTask = TaskQueue.getTask(netUrl);
                    cancelNotification(doneTask.taskId);
                    TaskQueue.removeTask(netUrl);
                    String savePath = b.getString("localPath");

                    if (downloadCallback != null) {
                        downloadCallback.onTaskCompleted(savePath, netUrl);
                    }

                    if (doneTask.report != null && doneTask.report.successUrls != null && doneTask.report.successUrls.size() > 0) {
                        UiUtils.log("DownloadStatusAsyncTask 下载成功回调");
                        DownloadStatusTask downloadStatusTask = new DownloadStatusTask();
                        downloadStatusTask.setUrls(doneTask.report.successUrls);
                        downloadStatusTask.execute();
                    }

                    // Only files whose path ends in .apk get the MD5 check, install handling and
                    // database record; other files go straight to the listener call.
                    if (!TextUtils.isEmpty(savePath) && savePath.toLowerCase().endsWith(".apk")) {
                        // The file is rejected only when checkMd5 is set, a server MD5 exists and
                        // the file's MD5 differs; a rejected file is deleted.
                        if (!TextUtils.isEmpty(doneTask.serverMd5) && doneTask.checkMd5 && !UiUtils.checkFileMd5(new File(savePath), doneTask.serverMd5)) {
                            if (!doneTask.silent) {
                                UiUtils.showToast(DownloadMarketService.this, getResources().getString(R.string.apk_error));
                            }
                            new File(savePath).delete();
                        } else {
                            // Visible downloads open the system package installer; silent ones are
                            // not installed here.
                            if (!doneTask.silent) {
                                Uri uri = Uri.fromFile(new File(savePath));
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (doneTask.report != null && doneTask.report.installUrls != null && doneTask.report.installUrls.size() > 0) {
                                    UiUtils.log("DownloadStatusAsyncTask 安装开始回调");
                                    DownloadStatusTask downloadStatusTask = new DownloadStatusTask();
                                    downloadStatusTask.setUrls(doneTask.report.installUrls);
                                    downloadStatusTask.execute();
                                }

                                // Page values are stored as one JSON array string under the
                                // report's own preference key, e.g. two string values a and b
                                // become ["a","b"].
                                if (doneTask.report != null && doneTask.report.pageValues != null && doneTask.report.pageValues.size() > 0) {
                                    JSONArray downloadPageValues = new JSONArray();
                                    for (int i = 0; i < doneTask.report.pageValues.size(); i++) {
                                        downloadPageValues.put(doneTask.report.pageValues.get(i));
                                    }
                                    CalendarPreferences.getInstance(DownloadMarketService.this).setStringValue(
                                            doneTask.report.pageValuesKey,
                                            downloadPageValues + "");
                                }
                            } else {
                                if (doneTask.apkType == 0) {
                                    UpdatePrefs updatePrefs = UpdatePrefs.getInstance(DownloadMarketService.this);
                                    updatePrefs.setDownApkPath(savePath);
                                    updatePrefs.setDownApkVersionCode(doneTask.updateCode);
                                    updatePrefs.setDownApkVersionName(doneTask.updateName);
                                }
                            }
                        }
                        // A record is added only if the saved file still parses as an apk; it
                        // links the URL to the archive's real package name alongside the requested
                        // appId and packageName.
                        PackageManager pm = getPackageManager();
                        PackageInfo info = pm.getPackageArchiveInfo(savePath, PackageManager.GET_ACTIVITIES);
                        if (info != null) {
                            DownloadDatabase db = DownloadDatabase.getInstance(DownloadMarketService.this);
                            db.addRecord(netUrl, info.packageName, doneTask.appId, doneTask.packageName,
                                    System.currentTimeMillis(), 0);
                        }
                    }

                    if (taskListener != null) {
                        taskListener.onTaskSuccess(doneTask.netUrl, doneTask.parentName, doneTask.name);
                    }
                    break;
                }
                case TASK_ERROR: {
                    // 下载错误
                    Bundle b = msg.getData();
                    String netUrl = b.getString("netUrl");
                    int taskId = b.getInt("taskId");
                    // Fetched before removal so that its parentName and name can still be passed
                    // to taskListener.
                    DownloadTask errorTask = TaskQueue.getTask(netUrl);
                    TaskQueue.removeTask(netUrl);
                    cancelNotification(taskId);
                    if (taskListener != null) {
                        taskListener.onTaskFailed(netUrl, errorTask.parentName, errorTask.name);
                    }

                    if (downloadCallback != null) {
                        downloadCallback.onTaskRemoved(netUrl);
                    }
                    break;
                }
                case DOWNLOADING: {
                    // 下载失败
                    String netUrl = msg.getData().getString("netUrl");
                    DownloadTask doningTask = TaskQueue.getTask(netUrl);
                    showNotification(doningTask);
                    if (downloadCallback != null) {
                        downloadCallback.onTaskFailed(netUrl);
                    }
                    break;
                }
                case CLICK_NOTIFICATION: {
                    // A failed task (404) gets a retry prompt and any other state gets a stop
                    // prompt; the activity also receives the raw state as isDownloading.
                    String netUrl = (String) msg.obj;
                    DownloadTask task = TaskQueue.getTask(netUrl);
                    Intent inten = new Intent(DownloadMarketService.this, SyncDialogActivity.class);
                    if (task.state != 404) {
                        inten.putExtra("message", "是否停止下载?");
                    } else {
                        inten.putExtra("message", "是否重新下载?");
                    }
                    inten.putExtra("type", 2);
                    inten.putExtra("isDownloading", task.state);
                    inten.putExtra("netUrl", netUrl);
                    inten.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // NEW_TASK is needed because the activity is started from a Service context,
                    // not from an Activity.
                    inten.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(inten);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 显示或刷新任务的notification
     */
    private void showNotification(DownloadTask task) {
        // The callback hears every refresh, silent or not; only non-silent tasks get a system
        // notification.
        if (downloadCallback != null) {
            downloadCallback.onTaskUpdated(task);
        }

        if (!task.silent) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The notification and its RemoteViews are built once and cached on the task; later
            // calls only update the views.
            if (task.notification == null) {
                // 创建一个notification
                task.notification = new Notification();
                task.notification.icon = android.R.drawable.stat_sys_download;
                task.notification.tickerText = "开始下载";
                Intent clickIntent = new Intent(clickAction);
                clickIntent.putExtra("netUrl", task.netUrl);
                // taskId is the request code, so each task gets its own PendingIntent. Extras do
                // not make intents distinct, so tasks sharing the action would otherwise share one
                // intent, and FLAG_UPDATE_CURRENT would overwrite its netUrl.
                task.notification.contentIntent = PendingIntent.getBroadcast(DownloadMarketService.this, task.taskId, clickIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                task.notification.deleteIntent = PendingIntent.getBroadcast(DownloadMarketService.this, task.taskId,
                        new Intent(clearAction), PendingIntent.FLAG_UPDATE_CURRENT);
                task.notification.contentView = new RemoteViews(getPackageName(), R.layout.market_notification_layout);
            }
            // 下载状态的显示
            task.notification.contentView.setProgressBar(R.id.progressbar_notification, task.totalSize, task.downloadedSize, false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                task.notification.contentView.setTextColor(R.id.tv_notification_appName, getResources().getColor(R.color.black));
                task.notification.contentView.setTextColor(R.id.tv_notification_progressValue, getResources().getColor(
                        R.color.black));
            }

            // State 0 shows waiting, 1 and 2 show the plain name, 3 shows unzipping and 404 shows
            // failed; any other state keeps the previous text.
            if (task.state == 0) {
                task.notification.contentView.setTextViewText(R.id.tv_notification_appName, task.name + "等待下载...");
            } else if (task.state == 2 || task.state == 1) {
                task.notification.contentView.setTextViewText(R.id.tv_notification_appName, task.name);
            } else if (task.state == 3) {
                task.notification.contentView.setTextViewText(R.id.tv_notification_appName, "正在解压...");
            } else if (task.state == 404) {
                task.notification.contentView.setTextViewText(R.id.tv_notification_appName, task.name + "下载失败");
            }

            // The multiply uses long math so large files do not overflow an int: 3,000,000 of
            // 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25%.
            task.notification.contentView.setTextViewText(R.id.tv_notification_progressValue, (task.downloadedSize * 100L) / (task.totalSize) + "%");
            // Posting with the same taskId replaces this task's earlier notification instead of
            // adding a new one.
            manager.notify(task.taskId, task.notification);
        }
    }

    /**
     * 取消下载任务的notification
     */
    private void cancelNotification(int id) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    /*广播接收者*/
    class NotificationClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(clickAction)) {
                String netUrl = intent.getStringExtra("netUrl");
                Message msg = new Message();
                msg.arg1 = CLICK_NOTIFICATION;
                msg.obj = netUrl;
                handler.sendMessage(msg);

            } else if (clearAction.equals(intent.getAction())) {
                // Iterating from the end keeps the indices still to be visited valid when
                // removeTask shrinks tasks.
                for (int i = TaskQueue.tasks.size() - 1; i >= 0; i--) {
                    DownloadTask task = TaskQueue.tasks.get(i);
                    if (task.state == 404) {
                        TaskQueue.removeTask(task.netUrl);
                        cancelNotification(task.taskId);
                    }
                }
                // The remaining tasks are redrawn so their notifications are posted again.
                for (int i = 0; i < TaskQueue.tasks.size(); i++) {
                    showNotification(TaskQueue.tasks.get(i));
                }
                if (taskListener != null) {
                    // Listeners get empty strings here, a signal not tied to any single task.
                    taskListener.onTaskFailed("", "", "");
                }
            }
        }
    }

    /**
     * text carries a task URL and count a choice. Count 0 stops an active task or retries a failed
     * one; count 1 only removes a failed task.
     */
    public void onEvent(TextCount count) {
        if (count != null) {
            String netUrl = count.text;
            if (!TextUtils.isEmpty(netUrl)) {
                DownloadTask task = TaskQueue.getTask(netUrl);
                if (count.count == 0) {
                    if (task.state != 404) {
                        TaskQueue.removeTask(task.netUrl);
                        cancelNotification(task.taskId);
                        // 停止下载,删除task
                    } else {
                        // 重新下载
                        TaskQueue.removeTask(task.netUrl);
                        cancelNotification(task.taskId);
                        // A retry makes a new task with a new id. Type 1 goes through
                        // enqueueDownload, which keeps only name, unzip settings, URL and parent
                        // name and makes the task non-silent. Type 2 keeps appId, package name,
                        // name and URL but not the report.
                        if (task.taskType == 1) {
                            enqueueDownload(this, task.name, task.needUnzip, task.unzipPwd, task.netUrl, task.parentName);
                        } else if (task.taskType == 2) {
                            enqueueRemoteDownload(this, task.appId, task.packageName, task.name, task.netUrl);
                        }
                    }
                } else if (count.count == 1) {
                    if (task.state == 404) {
                        TaskQueue.removeTask(task.netUrl);
                        cancelNotification(task.taskId);
                    }
                }
            }
        }
    }
}
