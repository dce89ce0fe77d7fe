/*
 * Runs the points-and-tasks network calls (check-in, credit history, task detail, task submission,
 * mall login URL and pay status) through a process-wide singleton, each on a cached thread pool
 * with results sent to callback interfaces on that pool thread. Most requests fill a Hashtable
 * with app key, current millis, a device id hashed from IMEI, MAC and IMSI, the account, an
 * encoded auth token, channel and version. Common params are then added, and app_sign is computed
 * over everything already put, so it must stay the last entry. A response status of 1000 counts as
 * success. Check-in, first-page history and task detail responses are cached through
 * HistoryCacheManager and replayed as offline results. Per-task daily completions are kept in
 * CalendarPreferences as comma-joined timestamps.
 */
package cn.ralvitor.ecalendar.sign;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.CryptoUtil;
import cn.ralvitor.ecalendar.common.device.AppInfo;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class SignManager {
    /**
     * Created lazily by getInstance and shared for the life of the process.
     */
    private static SignManager instance;
    /**
     * Application context, replaced on every getInstance call; the cache and preference helpers
     * read it.
     */
    private Context appContext;

    private CalendarPreferences prefs;
    private CalendarSettings deviceInfo;

    private SyncSettings accountInfo;

    /**
     * Version code and channel stay empty strings when reading AppInfo throws in the constructor,
     * and are then sent empty.
     */
    private String serviceVersion = "";
    private String channel = "";

    /**
     * A cached pool gives each queued request its own thread when none is idle, so several
     * requests can run at once.
     */
    private ExecutorService executor;

    /**
     * Set once check-in data has been delivered to a callback, whether or not the status was 1000.
     */
    private boolean checkedIn = false;

    private boolean userFlag = false;

    private boolean historyOver = false;
    /**
     * Volatile because it is cleared on a pool thread and read on the caller's thread.
     */
    private volatile boolean loadingHistory = false;

    /**
     * Paging cursor sent with each history request; 0 marks the first page, which alone replays
     * and saves the cache.
     */
    public long timestamp = 0;

    public static boolean enabled = false;

    /**
     * A null context throws IllegalArgumentException; a failure while reading app info is
     * swallowed so construction still completes.
     */
    private SignManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        try {
            AppInfo appInfo = new AppInfo(context);
            serviceVersion = String.valueOf(appInfo.getVersionCode());
            channel = AppInfo.getChannel(context);
        } catch (Exception e) {
        }
        this.executor = Executors.newCachedThreadPool();
        this.deviceInfo = CalendarSettings.getInstance(context);
        this.accountInfo = SyncSettings.getInstance(context);
        this.prefs = CalendarPreferences.getInstance(context);
        // Read once for the account signed in at construction; a later account switch does not
        // refresh it.
        this.userFlag = this.prefs.isLoginDlgShown(this.accountInfo.getAccount());
        initTaskNames();
    }

    /**
     * Static, so it is shared by every caller and stays empty until an instance has been built.
     */
    public static List<String> taskNames = new ArrayList<String>();

    /**
     * Clears before refilling, so repeated calls leave the same entries rather than piling them
     * up.
     */
    public void initTaskNames() {
        taskNames.clear();
        taskNames.add("ZHWNL_CHECKIN");
        taskNames.add("ZHWNL_COMMENT");
        taskNames.add("ZHWNL_POST");
        taskNames.add("ZHWNL_SHARE");
        taskNames.add("ZHWNL_DISCOVER");
        taskNames.add("ZHWNL_LIFE_SERVICE");
        taskNames.add("ZHWNL_READ");
        taskNames.add("ZHWNL_RECORD");
        taskNames.add("ZHWNL_INVITE");
        taskNames.add("ZHWNL_RECORD");
        taskNames.add("ZHWNL_REGISTER");
        taskNames.add("ZHWNL_SCREEN");
        taskNames.add("REMINDER_GZ_TASK_DONE");
    }

    /**
     * Returns false for every name until the singleton has been constructed, because the list
     * starts empty.
     */
    public static boolean isTaskName(String str) {
        return taskNames.contains(str);
    }

    public void setContext(Context context) {
        this.appContext = context;
    }

    /**
     * Synchronized so concurrent first calls build one instance; the context must not be null,
     * since getApplicationContext is called on it.
     */
    public static synchronized SignManager getInstance(Context context) {
        if (instance == null) {
            instance = new SignManager(context.getApplicationContext());
        }
        instance.setContext(context.getApplicationContext());
        return instance;
    }

    /**
     * The boolean returned by each callback in this file is ignored by SignManager.
     */
    public interface CheckInCallback {
        boolean checkIn(boolean success, SignBean bean);
    }

    public interface HistoryCallback {
        boolean onHistoryLoaded(List<RecordBean> beanList, boolean isOffLine);

        void onFailure(final String reason);
    }

    public interface DetailCallback {
        boolean onDetailLoaded(TaskBean taskBean, boolean isOffLine);

        void onFailure(final String reason);
    }

    public interface TaskCallback {
        void onTaskResult(String result, boolean success);
    }

    public interface LoginUrlCallback {
        void onSuccess(String url);

        void onError(String error);
    }

    public interface StatusCallback {
        void onStatus(int status);
    }

    /**
     * Sends the check-in request right away on the pool. The callback gets (false, null) for an
     * empty response or any exception. A response without a data object gives no callback at all.
     * With data present, it gets success false when status is not 1000, and the cache is still
     * saved.
     */
    public void setCheckInCallback(final CheckInCallback callback) {
        this.executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    if (callback != null) {
                    }
                    // Device id is the MD5 of IMEI, MAC address and IMSI joined in that order; the
                    // other requests build it the same way.
                    String devId = UiUtils.md5((deviceInfo.getImei() + deviceInfo.getMacAddress() + deviceInfo.getImsi()).getBytes());
                    Hashtable<String, String> hs = new Hashtable<String, String>();
                    hs.put("app_key", "YOUR_APP_KEY");
                    hs.put("app_ts", String.valueOf(System.currentTimeMillis()));
                    hs.put("devid", devId);
                    hs.put("uid", accountInfo.getAccount());
                    hs.put("platform", "android");
                    // 加密
                    JSONObject authJson = new JSONObject();
                    // The token JSON carries the stored password, a platform marker and the sync
                    // device id, then is encoded by CryptoUtil.
                    authJson.put("acctk", accountInfo.getPassword());
                    authJson.put("up", "ANDROID");
                    authJson.put("device", accountInfo.getDeviceId());
                    hs.put("auth_token", CryptoUtil.encode(authJson.toString().getBytes()));
                    hs.put("channel", channel);
                    hs.put("local_svc_version", serviceVersion);
                    hs.put("locale", Locale.getDefault().getLanguage());
                    // Common params are added before signing so that they are covered by app_sign.
                    HttpRequestManager.addCommonParams(ApplicationManager.appContext, hs);
                    hs.put("app_sign", UiUtils.buildSign(hs));
                    String result = HttpRequestManager.getInstance().requestGet(ApiUrls.checkinUrl, hs);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject rootJson = new JSONObject(result);
                        boolean success = true;
                        if (rootJson.optInt("status") != 1000) {
                            success = false;
                        }
                        JSONObject dataJson = rootJson.optJSONObject("data");
                        if (dataJson != null && callback != null) {
                            SignBean bean = SignBean.parseSignBean(dataJson.toString());
                            callback.checkIn(success, bean);
                            // The cache is written after the callback returns, so a callback that
                            // throws skips the save and ends in checkIn(false, null) from the
                            // catch.
                            saveCache(SignBean.getBeanName(), dataJson.toString());
                            checkedIn = true;// 判断是否签到过  刚开始一定没签到
                        }
                    } else if (callback != null) {
                        callback.checkIn(false, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.checkIn(false, null);
                    }
                }
            }
        });
    }

    /**
     * A call while a load is running is dropped without any callback. loadingHistory is set before
     * the task is queued, so a second call made before the task starts is dropped as well.
     */
    public void loadHistory(final HistoryCallback callback) {
        if (loadingHistory) {
            return;
        }
        // Once an empty page has ended the history, every call fails at once until
        // setHistoryOver(false) is called.
        if (historyOver) {
            if (callback != null) {
                callback.onFailure("history isOver");
            }
            return;
        }
        loadingHistory = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // On the first page the cached response is handed over first as offline data,
                    // then the network result follows.
                    if (timestamp == 0) {
                        String json = loadCache(RecordBean.getBeanName(), "");
                        if (!TextUtils.isEmpty(json) && callback != null) {
                            List<RecordBean> beanList = RecordBean.parseRecords(json);
                            callback.onHistoryLoaded(beanList, true);
                        }
                    }
                    loadingHistory = true;
                    String devId = UiUtils.md5((deviceInfo.getImei() + deviceInfo.getMacAddress() + deviceInfo.getImsi()).getBytes());
                    Hashtable<String, String> hs = new Hashtable<String, String>();
                    hs.put("app_key", "YOUR_APP_KEY");
                    hs.put("app_ts", String.valueOf(System.currentTimeMillis()));
                    hs.put("devid", devId);
                    hs.put("uid", accountInfo.getAccount());
                    // 加密
                    JSONObject authJson = new JSONObject();
                    authJson.put("acctk", accountInfo.getPassword());
                    authJson.put("up", "ANDROID");
                    authJson.put("device", accountInfo.getDeviceId());
                    hs.put("auth_token", CryptoUtil.encode(authJson.toString().getBytes()));
                    // The server pages by this value; the caller moves it forward with
                    // setTimestamp between calls.
                    hs.put("timestamp", String.valueOf(timestamp));
                    hs.put("channel", channel);
                    hs.put("local_svc_version", serviceVersion);
                    hs.put("locale", Locale.getDefault().getLanguage());
                    HttpRequestManager.addCommonParams(ApplicationManager.appContext, hs);
                    hs.put("app_sign", UiUtils.buildSign(hs));
                    String result = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.creditHistoryUrl, hs);
                    // An empty or unparsable response throws here and is reported through
                    // onFailure; a status other than 1000 produces no callback at all.
                    JSONObject rootJson = new JSONObject(result);
                    if (rootJson.optInt("status") == 1000) {
                        JSONObject dataJson = rootJson.optJSONObject("data");
                        // A page whose inner data array is missing or empty marks the end, and the
                        // parsed page is still delivered.
                        if (dataJson == null || dataJson.optJSONArray("data") == null
                                || dataJson.optJSONArray("data").length() == 0) {
                            historyOver = true;
                        }
                        // Only the first page is cached, so the offline replay always shows the
                        // newest records.
                        if (timestamp == 0) {
                            saveCache(RecordBean.getBeanName(), result);
                        }
                        if (callback != null) {
                            List<RecordBean> beanList = RecordBean.parseRecords(result);
                            callback.onHistoryLoaded(beanList, false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(e.toString());
                    }
                }
                // Cleared after the try and catch so that a failed load does not block the next
                // one.
                loadingHistory = false;
            }
        });
    }

    /**
     * Always delivers the cached tasks first, parsing an empty string when nothing is cached, then
     * fetches fresh data. Status 1000 saves and delivers it as online data. Any other status
     * reports the server's desc through onFailure, and exceptions report their text.
     */
    public void loadDetail(final DetailCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String devId = UiUtils.md5((deviceInfo.getImei() + deviceInfo.getMacAddress() + deviceInfo.getImsi()).getBytes());
                    String json = loadCache(TaskBean.getBeanName(), "");
                    if (callback != null) {
                        TaskBean taskBean = TaskBean.parseTasks(json);
                        callback.onDetailLoaded(taskBean, true);
                    }
                    Hashtable<String, String> hs = new Hashtable<String, String>();
                    hs.put("app_key", "YOUR_APP_KEY");
                    hs.put("app_ts", String.valueOf(System.currentTimeMillis()));
                    hs.put("devid", devId);
                    hs.put("uid", accountInfo.getAccount());
                    // 加密
                    JSONObject authJson = new JSONObject();
                    authJson.put("acctk", accountInfo.getPassword());
                    authJson.put("up", "ANDROID");
                    authJson.put("device", accountInfo.getDeviceId());
                    hs.put("auth_token", CryptoUtil.encode(authJson.toString().getBytes()));
                    hs.put("channel", channel);
                    hs.put("local_svc_version", serviceVersion);
                    hs.put("locale", Locale.getDefault().getLanguage());
                    HttpRequestManager.addCommonParams(ApplicationManager.appContext, hs);
                    hs.put("app_sign", UiUtils.buildSign(hs));
                    String result = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.creditTaskUrl, hs);
                    JSONObject rootJson = new JSONObject(result);
                    if (rootJson.optInt("status") == 1000) {
                        saveCache(TaskBean.getBeanName(), result);
                        if (callback != null) {
                            TaskBean taskBean = TaskBean.parseTasks(result);
                            callback.onDetailLoaded(taskBean, false);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(rootJson.optString("desc"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(e.toString());
                    }
                }
            }
        });
    }

    /**
     * Reports the raw response text with a success flag. On an exception the text is whatever was
     * received, or empty if the request itself threw. Completion is not recorded locally;
     * recordTask does that separately.
     */
    public void submitTask(final String taskName, final TaskCallback callback, final String itemId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = "";
                try {
                    Hashtable<String, String> hs = new Hashtable<String, String>();
                    String devId = UiUtils.md5((deviceInfo.getImei() + deviceInfo.getMacAddress() + deviceInfo.getImsi()).getBytes());
                    JSONObject authJson = new JSONObject();
                    authJson.put("acctk", accountInfo.getPassword());
                    authJson.put("up", "ANDROID");
                    authJson.put("device", accountInfo.getDeviceId());
                    String authToken = CryptoUtil.encode(authJson.toString().getBytes());
                    hs.put("task", taskName);
                    hs.put("app_key", "YOUR_APP_KEY");
                    hs.put("app_ts", String.valueOf(System.currentTimeMillis()));
                    hs.put("devid", devId);
                    hs.put("auth_token", authToken);
                    hs.put("uid", accountInfo.getAccount());
                    hs.put("channel", channel);
                    hs.put("local_svc_version", serviceVersion);
                    hs.put("locale", Locale.getDefault().getLanguage());
                    // An item id is sent only for the read and life-service tasks, and only when
                    // it is not empty.
                    if (TextUtils.equals(taskName, "ZHWNL_READ")
                            || TextUtils.equals(taskName, "ZHWNL_LIFE_SERVICE")) {
                        if (!TextUtils.isEmpty(itemId)) {
                            hs.put("itemId", itemId);
                        }
                    }
                    HttpRequestManager.addCommonParams(ApplicationManager.appContext, hs);
                    hs.put("app_sign", UiUtils.buildSign(hs));
                    result = HttpRequestManager.getInstance().requestGet(ApiUrls.upTaskUrl, hs);
                    JSONObject reponseObj = new JSONObject(result);
                    if (reponseObj.optInt("status") == 1000) {
                        if (callback != null) {
                            callback.onTaskResult(result, true);
                        }
                    } else if (callback != null) {
                        callback.onTaskResult(result, false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onTaskResult(result, false);
                    }
                }
            }
        });
    }

    /**
     * Sends no device id or channel. onError receives the raw response, or an empty string if the
     * request threw, for a non-1000 status, a missing data object or an empty loginUrl.
     */
    public void fetchLoginUrl(final String redirectUrl, final LoginUrlCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = "";
                try {
                    Hashtable<String, String> hs = new Hashtable<String, String>();
                    JSONObject authJson = new JSONObject();
                    authJson.put("acctk", accountInfo.getPassword());
                    authJson.put("up", "ANDROID");
                    authJson.put("device", accountInfo.getDeviceId());
                    String authToken = CryptoUtil.encode(authJson.toString().getBytes());
                    // Common params are added first here, so any key put afterwards with the same
                    // name replaces the common value.
                    HttpRequestManager.addCommonParams(appContext, hs);
                    hs.put("app_key", "YOUR_APP_KEY");
                    hs.put("app_ts", String.valueOf(System.currentTimeMillis()));
                    hs.put("auth_token", authToken);
                    hs.put("uid", accountInfo.getAccount());
                    if (!TextUtils.isEmpty(redirectUrl)) {
                        hs.put("redirect", redirectUrl);
                    }
                    hs.put("local_svc_version", serviceVersion);
                    hs.put("locale", Locale.getDefault().getLanguage());
                    hs.put("app_sign", UiUtils.buildSign(hs));
                    result = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.creditMallLoginUrl, hs);
                    JSONObject reponseObj = new JSONObject(result);
                    if (reponseObj.optInt("status") == 1000) {
                        JSONObject dataObj = reponseObj.optJSONObject("data");
                        if (dataObj != null) {
                            String url = dataObj.optString("loginUrl");
                            if (!TextUtils.isEmpty(url) && callback != null) {
                                callback.onSuccess(url);
                            } else if (callback != null) {
                                callback.onError(result);
                            }
                        } else if (callback != null) {
                            callback.onError(result);
                        }
                    } else if (callback != null) {
                        callback.onError(result);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(result);
                    }
                }
            }
        });
    }

    /**
     * The called flag makes the callback fire once: with the parsed status when the response is
     * non-empty, otherwise with 1002 from the finally block. A missing status field yields 0 from
     * optInt.
     */
    public void fetchStatus(final String key, final StatusCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Hashtable<String, String> hs = new Hashtable<String, String>();
                hs.put("key", key);
                HttpRequestManager.addCommonParams(appContext, hs);
                hs.put("app_sign", UiUtils.buildSign(hs));
                String result = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.creditPayUrl, hs);
                boolean called = false;
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject reponseObj = new JSONObject(result);
                        int status = reponseObj.optInt("status");
                        if (callback != null) {
                            called = true;
                            callback.onStatus(status);
                        }
                    }
                } catch (Exception e) {
                    // the finally block reports the failure
                } finally {
                    if (!called && callback != null) {
                        callback.onStatus(1002);
                    }
                }
            }
        });
    }

    /**
     * Checks today's completions against the stored limit. An empty record allows the task. If the
     * last timestamp is not today, the record and limit are reset and the task is allowed.
     * Discover and screen tasks allow one per day. A stored limit of -1 means unlimited;
     * otherwise, with limit 3, two entries give 2 < 3 and allow it, while three entries refuse it.
     */
    public boolean canDoTask(String taskName) {
        CalendarPreferences preferences = CalendarPreferences.getInstance(appContext);
        String str = preferences.getStringByName(taskName);
        ArrayList<String> list = splitList(str);
        if (list.size() == 0) {
            return true;
        }

        int maxCount = list.size();
        // Only the last entry's day is checked, so entries must be appended in time order; a
        // non-numeric entry makes parseLong throw.
        String lastCountTime = list.get(maxCount - 1);

        //如果上次记录还是不同天的重新记录
        if (UiUtils.isNotToday(Long.parseLong(lastCountTime))) {
            // Clearing the limit to -1 as well means a new day starts unlimited until a limit is
            // stored again.
            preferences.setStringByKey(taskName, "");
            preferences.setIntWithSuffix(taskName, -1);
            return true;
        } else {
            if (TextUtils.equals(taskName, "ZHWNL_DISCOVER") && list.size() == 1) {
                return false;
            }else if(TextUtils.equals(taskName, "ZHWNL_SCREEN") && list.size() == 1){
                return false;
            }
            int max = preferences.getIntWithSuffix(taskName);
            //-1 表示没有次数限制
            if (max == -1) {
                return true;
            }

            return maxCount < max;
        }
    }

    /**
     * Appends one completion time to the task's comma-joined list; the parameter hides the paging
     * field of the same name.
     */
    public void recordTask(String taskName, long timestamp) {
        String str = CalendarPreferences.getInstance(appContext).getStringByName(taskName);
        ArrayList<String> list = splitList(str);
        list.add(String.valueOf(timestamp));
        String newStr = joinList(list);
        CalendarPreferences.getInstance(appContext).setStringByKey(taskName, newStr);
    }

    /**
     * Joins with commas and no trailing separator, so ["1","2","3"] becomes "1,2,3"; a null or
     * empty list gives "".
     */
    private String joinList(ArrayList<String> list) {
        String str = "";
        if (list == null || list.size() == 0) {
            return str;
        }
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                str += list.get(i);
            } else {
                str += list.get(i) + ",";
            }
        }
        return str;
    }

    /**
     * Null or empty input gives an empty list; String.split drops trailing empty pieces, so "1,2,"
     * yields two entries.
     */
    private ArrayList<String> splitList(String str) {
        ArrayList<String> list = new ArrayList<String>();

        if (!TextUtils.isEmpty(str)) {
            String[] s = str.split(",");
            for (String item : s) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * 重置任务记录
     */
    public void resetTaskRecords() {
        // Resets only these six tasks' records and limits; other task names keep their stored
        // values.
        CalendarPreferences preferences = CalendarPreferences.getInstance(appContext);
        preferences.setStringByKey("ZHWNL_CHECKIN", "");
        preferences.setStringByKey("ZHWNL_DISCOVER", "");
        preferences.setStringByKey("ZHWNL_SHARE", "");
        preferences.setStringByKey("ZHWNL_READ", "");
        preferences.setStringByKey("ZHWNL_LIFE_SERVICE", "");
        preferences.setStringByKey("ZHWNL_SCREEN", "");

        preferences.setIntWithSuffix("ZHWNL_CHECKIN", -1);
        preferences.setIntWithSuffix("ZHWNL_DISCOVER", -1);
        preferences.setIntWithSuffix("ZHWNL_SHARE", -1);
        preferences.setIntWithSuffix("ZHWNL_READ", -1);
        preferences.setIntWithSuffix("ZHWNL_LIFE_SERVICE", -1);
        preferences.setIntWithSuffix("ZHWNL_SCREEN", -1);
    }

    public void saveCache(String beanName, String json) {
        try {
            // Stored with the current time; any failure is swallowed, so the cache can silently
            // stay stale.
            HistoryCacheManager.getInstance(appContext).saveHistory(beanName, json, new Date().getTime());
        } catch (Exception e) {
        }
    }

    /**
     * Returns column 2 of the first cached row for the bean name, or the given default when there
     * is no row, no cursor, or any exception.
     */
    public String loadCache(String beanName, String json) {
        String result;
        Cursor cursor;
        try {
            cursor = HistoryCacheManager.getInstance(appContext).queryHistory(beanName);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(2);
            } else {
                result = json;
            }
            if (cursor == null) {
                return result;
            }
        } catch (Exception e) {
            return json;
        }
        try {
            // Closing is guarded so that a failing close still returns the value already read.
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Clearing this is the only way to let loadHistory run again after an empty page.
     */
    public void setHistoryOver(boolean historyOver) {
        this.historyOver = historyOver;
    }

    /**
     * Set this to 0 before loading to restart from the newest page with cache replay.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
