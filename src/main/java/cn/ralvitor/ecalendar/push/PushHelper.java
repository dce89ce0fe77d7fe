/*
 * Registers the device with the push service and turns incoming push payloads into notifications,
 * alarms or background jobs. refreshAliasIfDue throttles syncAliasAndTags, which on a worker
 * thread asks the server for an alias and a tag list, binds the alias and hands the tags to
 * setPushTags, where they are resolved against device attributes. handlePushPayload dispatches on
 * the payload's type code: some codes start work, and message codes are saved to CalendarDatabase
 * and then either shown at once through showNotification or left for scheduleStoredMessages to set
 * alarms at a random time inside their window. Notification ids come from getPushCode, and shown
 * messages are reported to the push service and analytics and marked in the database.
 */
package cn.ralvitor.ecalendar.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.SplashView;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.NotificationIdPrefs;
import cn.ralvitor.ecalendar.common.RootChecker;
import cn.ralvitor.ecalendar.common.UmengPrefs;
import cn.ralvitor.ecalendar.common.device.AppInfo;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HolidayManager;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.ImageCacheManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.service.MyService;
import cn.ralvitor.ecalendar.sync.SynService;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.eloader.core.LoadError;
import cn.ralvitor.eloader.core.LoadRequest;
import cn.ralvitor.eloader.image.ImageLoader;
import cn.psea.sdk.PeacockManager;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushHelper {

    /**
     * Holds the application context passed in by getInstance, so the singleton never keeps an
     * Activity alive.
     */
    private Context context;

    private static PushHelper instance = null;

    /**
     * Synchronized so that concurrent first calls create one instance; only the first caller's
     * context is used, and it is reduced to its application context.
     */
    public static synchronized PushHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PushHelper(context.getApplicationContext());
        }
        return instance;
    }

    private PushHelper(Context context) {
        this.context = context;
    }
    /**
     * 重新注册推送的别名，包括获取别名 如果上一次与这一次注册距离不超过3秒，就忽略
     */
    public synchronized void refreshAliasIfDue() {
        // 如果上一次与这一次注册距离在3秒内，就忽略
        UmengPrefs prefs = new UmengPrefs(ApplicationManager.appContext);
        long lastRegisterTime = prefs.getLastRegisterPushTime();
        long time = System.currentTimeMillis() - lastRegisterTime;
        // Integer division turns the gap into whole seconds, so the check passes only from four
        // seconds on: 3999 ms gives 3 and is skipped, 4000 ms gives 4 and proceeds. The time is
        // stored before syncing, so a call right after is dropped even while the first sync is
        // still running.
        if (time / 1000 > 3) {
            // 记录此次注册的时间
            prefs.setLastRegisterPushTime(System.currentTimeMillis());
            // 同步别名和标签
            syncAliasAndTags(context);
        }
    }

    /**
     * 同步别名与Tag
     */
    public void syncAliasAndTags(final Context context) {
        // The account is read on the calling thread and captured for the worker, where it is sent
        // as uid.
        final String uid = SyncSettings.getInstance(context).getAccount();
        final UmengPrefs pushPrefs = new UmengPrefs(context);
        // Without a network the registration flag is cleared at once and no thread starts, so a
        // later call can try again.
        if (!HttpRequestManager.isNetworkConnected(context)) {
            pushPrefs.setPushRegisterWithAppInfo(false);
            return;
        }
        // All network and parsing work runs on a new thread; every failure path below clears the
        // registration flag, and only a bound alias sets it to true.
        new Thread() {
            @Override
            public void run() {
                try {
                    // try to refresh alias and tags
                    CalendarSettings sets = CalendarSettings.getInstance(context);
                    String imei = sets.getImei();
                    String devid2 = sets.getMacAddress();
                    String imsi = sets.getImsi();
                    // The device id is the MD5 of IMEI, MAC address and IMSI joined in that order,
                    // so it changes if any of the three reads differently.
                    String devid = UiUtils.md5(( imei + devid2 + imsi ).getBytes());
                    String version_code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
                    Hashtable<String, String> hashtable = new Hashtable<>();
                    hashtable.put("app_key", "YOUR_APP_KEY");
                    hashtable.put("app_ts", System.currentTimeMillis() + "");
                    hashtable.put("uid", uid);
                    hashtable.put("devid", devid);
                    hashtable.put("locale", "zh_CN");
                    hashtable.put("local_svc_version", version_code);

                    // A missing client id is sent as an empty cid rather than left out.
                    String clientId = PushManager.getInstance().getClientid(ApplicationManager.appContext);
                    clientId = TextUtils.isEmpty(clientId) ? "" : clientId;
                    hashtable.put("cid", clientId);
                    // Common parameters are added before the signature is built, so app_sign
                    // covers them; app_sign itself is added last and is not part of its own input.
                    HttpRequestManager.addCommonParams(context, hashtable);
                    String app_sign = UiUtils.buildSign(hashtable);
                    hashtable.put("app_sign", app_sign);
                    String result = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.plistenUrl, hashtable);
                    // An empty response body counts as a failed registration.
                    if (TextUtils.isEmpty(result)) {
                        pushPrefs.setPushRegisterWithAppInfo(false);
                        return;
                    }
                    JSONObject object = new JSONObject(result);
                    String status = "";
                    JSONObject obj_data = null;
                    String alias = "";
                    String tagStr = "";
                    ArrayList<String> tags = new ArrayList<>();
                    // A response without status is logged and treated as failure; with a status,
                    // only "1000" counts as success, and any other value leaves alias empty so
                    // nothing is bound below.
                    if (object.has("status")) {
                        status = object.getString("status");
                    } else {
                        pushPrefs.setPushRegisterWithAppInfo(false);
                        UiUtils.log("Push 获取别名错误 result=" + result);
                        return;
                    }

                    if (status.equals("1000")) {
                        obj_data = object.optJSONObject("data");
                        if (obj_data != null) {
                            alias = obj_data.optString("device_alias");
                            // The raw tags value is saved as a string, while the same field is
                            // read again as a JSON array to build the list for setPushTags; a
                            // value that is not an array yields an empty list.
                            tagStr = obj_data.optString("tags");
                            if(!TextUtils.isEmpty(tagStr)){
                                sets.setPushTagsJson(tagStr);
                            }
                            JSONArray jsonListArray = obj_data.optJSONArray("tags");
                            if (jsonListArray != null) {
                                int size = jsonListArray.length();
                                for (int i = 0; i < size; i++) {
                                    tags.add(jsonListArray.optString(i));
                                }
                            }
                            UiUtils.log("tag_net:"+tags.toString());
                        } else {
                            pushPrefs.setPushRegisterWithAppInfo(false);
                            UiUtils.log("Push 请求接口失败 （obj_data为null）result = " + result);
                        }
                    } else {
                        pushPrefs.setPushRegisterWithAppInfo(false);
                        UiUtils.log("Push 获取别名错误 result=" + result);
                    }

                    // Binding happens only with a non-empty alias; the register time is stored
                    // again here, after the network round trip.
                    if (!TextUtils.isEmpty(alias)) {
                        UiUtils.log("Push 别名获取成功  注册中...  device_alias:" + alias);
                        // 绑定别名
                        PushManager.getInstance().bindAlias(ApplicationManager.appContext, alias);
                        // 绑定标签
                        setPushTags(context, tags);
                        // 存储注册日期
                        pushPrefs.setLastRegisterPushTime(System.currentTimeMillis());
                        // 标记为注册成功
                        pushPrefs.setPushRegisterWithAppInfo(true);
                    }
                } catch (Exception e) {
                    // Any exception, such as a JSON error or a failed package lookup, marks the
                    // registration as failed.
                    pushPrefs.setPushRegisterWithAppInfo(false);
                    e.printStackTrace();
                }
            };
        }.start();
    }

    /**
     * 设置推送标签
     * @param tags 网络加载回来的标签
     */
    public static void setPushTags(Context context,ArrayList<String> tags){
        try {
            // Builds a map from attribute names to this device's values, then rewrites each tag
            // from the server: a name found in the map is replaced by the device's value, and any
            // other name is used as it is.
            JSONObject jsonLoc = CalendarSettings.getInstance(context).getLocationJson();
            String city_key = jsonLoc.optString("cityKey1", "");

            AppInfo appinfo = new AppInfo(context.getApplicationContext());
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            String channel = AppInfo.getChannel(context.getApplicationContext());
            String operator = AppInfo.getCarrierName(context);
            String network = cm.getActiveNetworkInfo().getTypeName();
            String mobile = AppInfo.getModel();
            String os_version = appinfo.getOsVersion();
            String client_version = appinfo.getVersionName();
            String is_root = RootChecker.isRooted() ? "root" : "unroot";
            // The stored push alias fills w_city_key and is parsed below as a JSON array.
            String w_city_key = CalendarSettings.getInstance(context).getPushAlias();

            Hashtable<String, String> hashtable = new Hashtable<>();
            hashtable.put("city_key", city_key);
            hashtable.put("channel", channel);
            hashtable.put("operator", operator);
            hashtable.put("network", network);
            hashtable.put("mobile", mobile);
            hashtable.put("os_version", os_version);
            hashtable.put("client_version", client_version);
            hashtable.put("is_root", is_root);
            hashtable.put("w_city_key", w_city_key);

            // A null or empty tag list sets nothing, so the tags set last time stay in place.
            if(tags!=null && tags.size()>0){
                int tagsSize = tags.size();
                ArrayList<Tag> resultTag = new ArrayList<>();

                for (int i = 0; i < tagsSize; i++) {
                    String na = tags.get(i);
                    // Example: server tags ["channel", "vip"] with a channel value of "store1"
                    // give the tags "store1" and "vip". A known name whose device value is empty
                    // adds no tag.
                    if(hashtable.containsKey(na)){
                        String va = hashtable.get(na);
                        if(!TextUtils.isEmpty(va)){
                            if(na.equals("w_city_key")){
                                // Each element of the array becomes one tag, so ["a","b"] gives
                                // two; a value that is not an array throws and ends the whole call
                                // in the catch below.
                                JSONArray ja = new JSONArray(va);
                                for(int j=0;j<ja.length();j++){
                                    Tag tag = new Tag();
                                    String city_k = ja.optString(j);
                                    tag.setName(city_k);
                                    resultTag.add(tag);
                                }
                            }else{
                                Tag tag = new Tag();
                                tag.setName(va);
                                resultTag.add(tag);
                            }
                        }
                    }else {
                        Tag tag = new Tag();
                        tag.setName(na);
                        resultTag.add(tag);
                    }
                }
                // The array for setTag and a comma-joined string are built in the same order; the
                // string serves only as a change key.
                StringBuilder sb = new StringBuilder();
                int size = resultTag.size();
                Tag[] result = new Tag[size];
                for (int i = 0; i < size; i++) {
                    result[i] = resultTag.get(i);
                    String n = result[i].getName();
                    sb.append(n);
                    if(i!=size-1){
                        sb.append(",");
                    }
                }
                UiUtils.log("tag_net2:"+sb.toString());
                CalendarPreferences calPrefs = CalendarPreferences.getInstance(context);
                // setTag is called only when the joined string differs from the one saved last
                // time, and the new string is saved before the call.
                if (!TextUtils.equals(sb.toString(), calPrefs.getLastPushTagString())) {
                    calPrefs.setLastPushTagString(sb.toString());
                    PushManager.getInstance().setTag(context, result, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "C" object of a JSON payload and acts on its "a" type code: 4 refreshes holidays
     * on a new thread, 5 starts sync, 7 fetches exit-page ad data on a new thread, 10 starts
     * MyService, and any other code is handled as a message. isPull makes a message with a window
     * show at once instead of being scheduled. Malformed JSON is caught and printed, and nothing
     * is shown.
     */
    public static void handlePushPayload(Context context, String payload, String msgId, String taskId, boolean isPull) {
        try {
            JSONObject jsonObject = new JSONObject(payload);
            JSONObject item = jsonObject.optJSONObject("C");
            if (item == null) {// 没有负载给C
                return;
            }
            int type = item.optInt("a");
            if (type == 4) {
                new Thread(new Runnable() {// 更新节假日的数据
                    @Override
                    public void run() {
                        HolidayManager.updateHolidaysIfNeeded(ApplicationManager.appContext, true);
                    }
                }).start();
            } else if (type == 5) {// 开始同步任务
                SynService.startIfNeeded(context);
            } else if (type == 7) {// 退屏广告
                final PeacockManager peacock = PeacockManager.getInstance(context, AppPaths.EXIT_PAGE_DIR);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 加载一次退屏的广告的数据
                        peacock.getCommonADJSONDataNet(context, 9);
                    }
                }).start();
            }else if(type == 10){
                try {
                    // A failure to start the service is swallowed, so handling the payload still
                    // returns normally.
                    context.startService(new Intent(context, MyService.class));
                } catch (Exception e) {
                }
            } else {
                // The "h" value is the message tag; it is -1 when absent, so a message without it
                // passes the tag check.
                int tag = item.optInt("h",-1);
                // A message passes for type 8 or for any tag up to 7; higher tags are ignored
                // completely and not even stored.
                if (type == 8 || tag <= 7) {
                    String uuidStr = item.optString("e");
                    String cm = item.optString("c_m", "");
                    int c = item.optInt("d");
                    int f = item.optInt("f");
                    int backType = item.optInt("g");
                    String imgUrl = item.optString("img");
                    // The window times D and E come from the top-level object, not from C; 0 means
                    // unset.
                    long stime = jsonObject.optLong("D");
                    long etime = jsonObject.optLong("E");
                    // A message needs a non-empty "e" uuid to be stored or shown.
                    if (!TextUtils.isEmpty(uuidStr)) {
                        // Only messages with a window are saved, as rows that
                        // scheduleStoredMessages later turns into alarms.
                        if ((stime != 0) || (etime != 0)) {//数据存入
                            CalendarDatabase calDatabase = CalendarDatabase.getInstance(context);
                            //保存消息数据
                            calDatabase.saveNotice(uuidStr, 0, c, f,payload,""+stime,""+etime, msgId, 0, tag, taskId);
                        }
                        //push消息
                        if (CalendarPreferences.getInstance(context).canReceiveMessageType(tag)) {
                            // Shows now when there is no window or the message was pulled;
                            // otherwise all stored unread messages are rescheduled, including the
                            // one just saved.
                            if(((stime == 0) && (etime == 0)) || isPull){
                                String tilte = jsonObject.optString("A");// 消息的标题
                                String text = jsonObject.optString("B");// 消息的内容
                                String url = "";
                                String tid = "";
                                // Field "b" is a web address for type 1 and an item id for every
                                // other type.
                                if (type == 1) {
                                    url = item.optString("b");
                                } else {
                                    tid = item.optString("b");
                                }
                                String webtitle = item.optString("i");
                                // A large icon is fetched only when an image is given and the
                                // device brand is not the one excluded here; otherwise the
                                // notification has no large icon.
                                if (!TextUtils.isEmpty(imgUrl) && !Build.BRAND.equalsIgnoreCase("xiaomi")) {
                                    int w = UiUtils.dipToPx(context, 42.0F);
                                    //获取图片
                                    final ImageCacheManager imageCache = ImageCacheManager.getInstance(context);
                                    // The cache returns either a local file path for the 42 dp
                                    // image or a remote address that still has to be loaded.
                                    String iconFilePath = imageCache.getCachedPath(imgUrl, w);
                                    final String webUrl = url;
                                    final String tId = tid;
                                    if (!TextUtils.isEmpty(iconFilePath)) {
                                        // Remote addresses are loaded from a task posted to the
                                        // main looper, and the notification is shown from the
                                        // loader callback, with the bitmap or with none on error.
                                        if (iconFilePath.startsWith("http") || iconFilePath.startsWith("ftp")) {
                                            final String imagePath = iconFilePath;
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    imageCache.getImageLoader().load(imagePath, new ImageLoader.ImageListener() {
                                                        @Override
                                                        public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                                                            // Only a non-immediate response posts the
                                                            // notification, so an immediate callback shows
                                                            // nothing here.
                                                            if (!isImmediate) {
                                                                showNotification(context, getPushCode(context, type, tag), tilte, text, text, msgId, type, backType, webUrl, tilte, tId, uuidStr, webtitle, taskId, tag, cm, container == null ? null : container.getBitmap());
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(LoadError error) {
                                                            showNotification(context, getPushCode(context, type, tag), tilte, text, text, msgId, type, backType, webUrl, tilte, tId, uuidStr, webtitle, taskId, tag, cm, null);
                                                        }
                                                    }, UiUtils.dipToPx(context, 42.0F), LoadRequest.Mode.AUTO, false, false);
                                                }
                                            });

                                        } else {
                                            // A local file is decoded synchronously; if decoding
                                            // fails the bitmap is null and the notification shows
                                            // without a large icon.
                                            Bitmap bm = BitmapFactory.decodeFile(iconFilePath);
                                            final int pushCode = getPushCode(context, type, tag);
                                            showNotification(context, pushCode, tilte, text, text, msgId, type, backType, webUrl, tilte, tId, uuidStr, webtitle, taskId, tag, cm, bm);
                                        }
                                    } else {
                                        final int pushCode = getPushCode(context, type, tag);
                                        showNotification(context, pushCode, tilte, text, text, msgId, type, backType, webUrl, tilte, tId, uuidStr, webtitle, taskId, tag, cm, null);
                                    }
                                } else {
                                    final int pushCode = getPushCode(context, type, tag);
                                    showNotification(context, pushCode, tilte, text, text, msgId, type, backType, url, tilte, tid, uuidStr, webtitle, taskId, tag, cm, null);
                                }
                            }else {
                                PushHelper.scheduleStoredMessages(context);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //根据推送内容返回通知的id
    private static int getPushCode(Context ctx, int type, int tag) {
        // Type 8 uses -90500, tag 4 uses -90100, and tags 2, 5, 6 and 7 use a base minus a per-tag
        // counter from NotificationIdPrefs; tag 1 and any other tag keep -90400. A fixed id
        // replaces the earlier notification with that id. Example: tag 2 with a counter value of 3
        // gives -90430 - 3 = -90433.
        int pushCode = -90400;
        if (type == 8) {
            pushCode = -90500;
        } else if (tag == 1) {
        } else if (tag == 4) {
            pushCode = -90100;
        } else if (tag == 5) {
            pushCode = -90420 - NotificationIdPrefs.obtain(ctx).nextNotificationId(tag);
        } else {
            switch (tag) {
                case 2:
                    pushCode = -90430 - NotificationIdPrefs.obtain(ctx).nextNotificationId(tag);
                    break;
                case 6:
                    pushCode = -90410 - NotificationIdPrefs.obtain(ctx).nextNotificationId(tag);
                    break;
                case 7:
                    pushCode = -90450 - NotificationIdPrefs.obtain(ctx).nextNotificationId(tag);
                    break;
            }
        }
        return pushCode;
    }

    /**
     * 开始处理缓存了的消息
     */
    public static void scheduleStoredMessages(Context context) {
        // 从表中拿出所有没显示的消息，开始定时
        Cursor cursor = CalendarDatabase.getInstance(context).queryUnreadMessages();
        // Each unread row whose tag the user's preferences allow gets an alarm; rows with other
        // tags are skipped.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int tag = cursor.getInt(cursor.getColumnIndex("tag"));
                if (CalendarPreferences.getInstance(context).canReceiveMessageType(tag)) {
                    scheduleAlarm(context,
                            cursor.getInt(cursor.getColumnIndex("id")),
                            cursor.getString(cursor.getColumnIndex("uuid")),
                            randomTimeBetween(cursor.getLong(cursor.getColumnIndex("push_stime")), cursor.getLong(cursor.getColumnIndex("push_etime"))));
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed whether or not it had any rows.
        if (cursor != null) {
            cursor.close();
        }
    }

    // 获取两个时间中间的随机时间戳
    private static long randomTimeBetween(long a, long b) {
        // When both bounds are set and differ, the result lies strictly between them, e.g. a=1000
        // and b=5000 give a value from 1001 to 4999; a zero start or equal bounds give b, and a
        // zero end gives a.
        if (a == 0 || a == b) {
            return b;
        }
        if (b == 0) {
            return a;
        }
        long r = (long) (Math.random() * (b - a)) + a;
        // A draw equal to either bound is drawn again recursively.
        if ((r == a) || (r == b)) {
            r = randomTimeBetween(a, b);
        }
        return r;
    }

    // 根据时间戳设置一次性的定时唤醒
    private static void scheduleAlarm(Context context, int id, String uuid, long triggerTime) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("cn.ralvitor.ecalendar.play_ACTION_SHOW_PUSH_MSG");
        intent.putExtra("uuid", uuid);
        // The request code -10000 - id gives each row its own PendingIntent (row 12 uses -10012);
        // FLAG_CANCEL_CURRENT cancels an earlier one for the same row, so rescheduling replaces
        // its alarm instead of adding a second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, -10000 - id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        UiUtils.setAlarm(manager, AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
    }
    /**
     * 显示通知栏消息
     * @param url 网页的地址
     * @param webTilte 网页的标题
     * @param tid 生活的id
     * @param uuidStr 消息的 uuid
     */
    public static void showNotification(Context context, final int pushCode, String tilte
            , String text, String ticker, String msgId, int type, int backType, String url
            , String webTilte, String tid, String uuidStr, String webtitle
            , String taskId, int tag, String cm, Bitmap bm) {
        // Type 8 messages are never displayed, because nothing below runs for them.
        if (type != 8) {
            // An empty title falls back to the app name string.
            String title = TextUtils.isEmpty(tilte) ? context.getString(R.string.app_name3) : tilte;
            Intent intent = new Intent(context, ECalendar.class);
            // The extras use the same keys that PushIntentHelper.handleNotificationClick reads
            // back.
            intent.putExtra(SplashView.startActivityKey, 6);
            intent.putExtra(PushIntentHelper.messageIdKey, msgId);
            intent.putExtra(PushIntentHelper.taskIdKey, taskId);
            intent.putExtra(PushIntentHelper.firstJumpTypeKey, type);
            intent.putExtra(PushIntentHelper.backJumpTypeKey, backType);
            intent.putExtra(PushIntentHelper.webUrlKey, url);
            intent.putExtra(PushIntentHelper.webTitleKey, webTilte);
            intent.putExtra(PushIntentHelper.tIdKey, tid);
            intent.putExtra(PushIntentHelper.uuidKey, uuidStr);
            intent.putExtra(PushIntentHelper.cmKey, cm);
            intent.putExtra(PushIntentHelper.tagKey, tag);
            intent.putExtra(ECalendar.fromClassNameKey,PushHelper.class.getName());
            // PendingIntents are matched by action and not by extras, so a unique action stops
            // FLAG_UPDATE_CURRENT with request code 0 from overwriting the extras of an earlier
            // notification's intent.
            intent.setAction("push_" + System.currentTimeMillis());// 让每个intent不同
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(title).setContentText(text).setSmallIcon(UiUtils.getNotificationIcon())
                    .setContentIntent(pi).setAutoCancel(true).setLargeIcon(bm);

            int defaults;
            Calendar c = Calendar.getInstance();
            int timeOfDay = c.get(Calendar.HOUR_OF_DAY);
            // From 07:00 to 20:59 the notification uses sound, vibration and lights with maximum
            // priority and public visibility; at other hours it uses only lights, so a message at
            // 21:30 arrives silently.
            if (timeOfDay >= 7 && timeOfDay < 21) {
                defaults = Notification.DEFAULT_ALL;
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                builder.setPriority(Notification.PRIORITY_MAX);
                builder.setDefaults(defaults);
            } else {
                defaults = Notification.DEFAULT_LIGHTS;
                builder.setDefaults(defaults);
            }
            NotificationManager notificationClick = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting with an id that is already showing replaces that notification.
            notificationClick.notify(pushCode, builder.build());
            //反馈显示的消息
            PushManager.getInstance().sendFeedbackMessage(ApplicationManager.appContext, taskId, msgId, 90005);

            /*统计显示*/
            if (!TextUtils.isEmpty(uuidStr)) {
                // The view event is counted only when the message has a uuid and the app is
                // allowed to post notifications.
                if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                    JSONObject attr = new JSONObject();
                    try {
                        attr.put("msg_id", uuidStr);
                        attr.put("c_m", cm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PeacockManager.getInstance(context, AppPaths.EXIT_PAGE_DIR).onEvent(context, "push-message-view", attr, 1);
                }
            }
            //标记为已显示
            CalendarDatabase.getInstance(context).markMessageNotice(uuidStr+"");
            context.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_ACTION_RECEIVE_SYS_FEEDBACK_MSG"));
        }
    }
}
