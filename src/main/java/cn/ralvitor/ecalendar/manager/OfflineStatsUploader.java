/*
 * Counts local calendar entries and install records, encrypts them, and sends them with device and
 * version fields in one background GET request. uploadStats first runs saveVersionInfo, which
 * writes a JSON of version code and track into the CalendarSettings city-code slot, and the
 * request then reads that slot back, so this order matters. The server reply is kept in
 * HistoryCacheManager under OfflineStatsUGC. The download database's upload time moves forward
 * only when the reply carries the success status. The instance is a lazily built singleton over
 * the application context.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.device.AppInfo;
import cn.ralvitor.ecalendar.common.libs.EcalendarLib;
import cn.ralvitor.ecalendar.sync.SyncSettings;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jallalor.mobi.market.download.DownloadDatabase;

/**
 * Upload stats for offline events, such as ugc, pro and so on
 */
public class OfflineStatsUploader {

    private Context context;
    private CalendarDatabase dbHelper;
    private static OfflineStatsUploader instance = null;
    public boolean uploading = false;

    private OfflineStatsUploader(Context context) {
        this.context = context;
        dbHelper = CalendarDatabase.getInstance(context);
    }

    public static OfflineStatsUploader getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from pinning an Activity, and
            // later calls with another context get the first instance.
            instance = new OfflineStatsUploader(context.getApplicationContext());
        }
        return instance;
    }

    public void uploadStats() {
        uploading = true;
        new Thread() {
            @Override
            public void run() {
                HistoryCacheManager historyHelper = HistoryCacheManager.getInstance(context);
                saveVersionInfo();
                HttpRequestManager httpHelper = HttpRequestManager.getInstance();
                // Falls back to the last stored response if the request fails
                String result = "";
                // Captured before the request, so the recorded upload time marks when this attempt
                // began, not when it ended.
                long currentTime = System.currentTimeMillis();
                boolean requested = false;
                // The previous stored reply (column 2) is preloaded so that a failed request makes
                // the finally block rewrite that same reply with a new timestamp instead of
                // blanking it.
                Cursor c = historyHelper.queryHistory("OfflineStatsUGC");
                if (c != null) {
                    if (c.moveToFirst()) {
                        result = c.getString(2);
                    }
                    c.close();
                }
                try {
                    String personId = SyncSettings.getInstance(context).getAccount();
                    Hashtable<String, String> ht = new Hashtable<String, String>();
                    ht.put("rtp", "OfflineStats");
                    ht.put("uid", personId.equals("") ? "-1" : personId);
                    // Reads back the JSON that saveVersionInfo just stored; a missing key falls
                    // back to vercode 1 or an empty track, and a value that is not JSON throws
                    // here and skips the request.
                    JSONObject obj = new JSONObject(CalendarSettings.getInstance(context).getCityCode());
                    ht.put("dev", "android_phone");
                    ht.put("devid", CalendarSettings.getInstance(context).getImei());
                    ht.put("didtp", "imei");
                    ht.put("epid", "YOUR_EPID");
                    ht.put("pkg", context.getPackageName());
                    ht.put("vercode", obj.has("vercode") ? obj.getString("vercode") : "1");
                    ht.put("track", obj.has("track") ? obj.getString("track") : "");
                    ht.put("data", buildStatsPayload(context));
                    ht.put("app_key", "YOUR_APP_KEY");
                    HttpRequestManager.addCommonParams(ApplicationManager.appContext, ht);
                    // requested turns true only after requestGet returns, so any earlier exception
                    // keeps the success check below from firing.
                    result = httpHelper.requestGet("https://marketing.example/api/client", ht);
                    requested = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        historyHelper.saveHistory("OfflineStatsUGC", result == null ? "" : result, System.currentTimeMillis());
                        // Success needs a completed request, a non-empty reply and the literal
                        // 1000 status tag; a null reply is stored as an empty string.
                        if (requested && !TextUtils.isEmpty(result) && result.contains("<status>1000</status>")) {
                            DownloadDatabase.getInstance(context).setUploadTime(currentTime);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    private void saveVersionInfo() {
        CalendarSettings settings = CalendarSettings.getInstance(context);
        JSONObject obj = new JSONObject();
        try {
            // If the lookup fails, vercode is an empty string, and the request sends it as is
            // because the key still exists.
            String vercode = getVersionCode(context);
            obj.put("vercode", vercode);
            obj.put("track", buildCityList());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        settings.setCityCode(obj.toString());
    }

    /**
     * Builds JSON holding the publish channel and each weather row's column 1 joined with trailing
     * commas, so rows 101 and 102 give "101,102,". If an exception occurs, the keys set before it
     * are still returned.
     */
    private String buildCityList() {
        String channel;
        JSONObject object = new JSONObject();
        try {
            channel = AppInfo.getChannel(context);
            object.put("pub_channel", channel);
            StringBuffer strBuf = new StringBuffer();
            Cursor c = CalendarDatabase.getInstance(context).queryAllWeather();
            if (c != null && c.moveToFirst()) {
                do {
                    strBuf.append(c.getString(1) + ",");
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
            object.put("city_id_list", strBuf.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    private String getVersionCode(Context context) {
        String vercode = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // versionCode becomes a decimal string, and any lookup error leaves it empty.
            vercode = info.versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vercode;
    }

    /** NOTE,EVENT,TODO,FESTIVAL_*,PROMOTION */
    private String buildStatsPayload(Context context) {
        String payload = "";

        int noteCount = 0;
        int jieriCount = 0;
        int eventCount = 0;
        int todoCount = 0;
        int mingtianCount = 0;
        int jiribaocnCount = 0;
        int shengrizhuf = 0;
        int[] counts = new int[7];
        Cursor cursor = CalendarDatabase.getInstance(context).queryPreloadedEvents();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getInt(2) != 7) {
                        int type = cursor.getInt(5);
                        int typeb = cursor.getInt(8);
                        if (type == 1) {
                            noteCount++;
                            counts[0] = noteCount;
                        } else if (type == 2) {
                            if (typeb == 1003) {
                                jiribaocnCount++;
                                counts[3] = jiribaocnCount;
                            } else if (typeb == 1004) {
                                jieriCount++;
                                counts[4] = jieriCount;
                            } else if (typeb == 1005) {
                                shengrizhuf++;
                                counts[5] = shengrizhuf;
                            }
                        } else if (type == 3) {
                            eventCount++;
                            counts[1] = eventCount;
                        } else if (type == 4) {
                            todoCount++;
                            counts[2] = todoCount;
                        } else if (type == 5) {
                            mingtianCount++;
                            counts[6] = mingtianCount;
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        JSONObject obj = new JSONObject();
        JSONObject objUgc = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            objUgc.put("note", counts[0]);
            objUgc.put("event", counts[1]);
            objUgc.put("todo", counts[2]);
            objUgc.put("festival_sr", counts[3]);
            objUgc.put("festival_jn", counts[4]);
            objUgc.put("festival_ds", counts[5]);
            objUgc.put("alert", counts[6]);
            obj.put("ugc", objUgc);
            // Each install row adds an object with type from column 4 and id from column 3, and an
            // empty table gives an empty promo_install array.
            Cursor cr = DownloadDatabase.getInstance(this.context).queryInstalls();
            if (cr != null && cr.moveToFirst()) {
                do {
                    JSONObject pro = new JSONObject();
                    pro.put("type", cr.getString(4));
                    pro.put("id", cr.getInt(3));
                    array.put(pro);
                } while (cr.moveToNext());
            }
            if (cr != null) {
                cr.close();
            }
            obj.put("promo_install", array);
            // Mode 1 encrypts the whole JSON into the payload. An exception anywhere in this block
            // leaves the payload empty, and the request still sends it.
            payload = EcalendarLib.getInstance().doTheEncrypt(context, obj.toString(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UiUtils.log(obj.toString() + "\n" + payload);
        return payload;
    }

    /**
     * Releases the cached instance
     */
    public static void clearInstance() {
        // Dropping the reference makes the next getInstance build a new uploader.
        if (instance != null) {
            instance = null;
        }
    }

    /** Returns {type, sub type} for the given type name; unknown names map to ALERT */
    public static int[] getTypeCodes(String type) {
        int eventId = 5014;
        int type2 = 5;
        if ("NOTE".equals(type)) {
            type2 = 1;
            eventId = -1;
        } else if ("EVENT".equals(type)) {
            type2 = 3;
            eventId = 1000;
        } else if ("TODO".equals(type)) {
            type2 = 4;
            eventId = 4001;
        } else if ("FESTIVAL".equals(type)) {
            type2 = 2;
            eventId = 999;
        } else if ("ALERT".equals(type)) {
            type2 = 5;
            eventId = 5014;
        }
        return new int[] { type2, eventId };
    }

}
