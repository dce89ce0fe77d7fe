/*
 * Wraps analytics reporting so each call sends one key/value pair under a fixed category name
 * through AnalyticsTracker. The track methods that take a level use trackEventValue and pass it
 * through; the rest use trackEvent. getSourceName turns numeric type codes, and sometimes a JSON
 * payload, into short source labels. buildStartJson packs a start type and the stored launch count
 * into a JSON object.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.analytics.agent.AnalyticsTracker;

public class StatisticsHelper {
    /**
     * The level is forwarded unchanged as the event value under the "sync" category.
     */
    public static void trackSync(Context mContext, String key, String value, int level) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        AnalyticsTracker.trackEventValue(mContext, "sync", map, level);
    }

    public static void trackLife(Context mContext, String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        AnalyticsTracker.trackEvent(mContext, "life", map);
    }

    public static void trackAccount(Context mContext, String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        AnalyticsTracker.trackEvent(mContext, "account", map);
    }

    public static void trackLaunch(Context mContext, String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        AnalyticsTracker.trackEvent(mContext, "launch", map);
    }

    /**
     * Widget events are not a category of their own; they go to "launch" with the fixed key
     * "widget".
     */
    public static void trackWidget(Context mContext, String value) {
        trackLaunch(mContext, "widget", value);
    }

    public static void trackHome(Context mContext, String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        AnalyticsTracker.trackEvent(mContext, "home", map);
    }

    public static void trackEvents(Context mContext, String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        AnalyticsTracker.trackEvent(mContext, "events", map);
    }

    /**
     * Sends nothing when value is null or empty. Otherwise the suffix is appended directly, so
     * value "share" with suffix "_ok" is sent as "share_ok" under "events".
     */
    public static void trackEventWithSuffix(Context mContext, String key, String value, String suffix) {
        if (!TextUtils.isEmpty(value)) {
            HashMap<String, String> map = new HashMap<>();
            map.put(key, value + suffix);
            AnalyticsTracker.trackEvent(mContext, "events", map);
        }
    }

    public static void trackPoints(Context mContext, String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        AnalyticsTracker.trackEvent(mContext, "points", map);
    }

    /**
     * Unlike trackSplashExit, this carries a caller-chosen key and a level value in the same
     * "splashscreen" category.
     */
    public static void trackSplash(Context mContext, String key, String value, int level) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        AnalyticsTracker.trackEventValue(mContext, "splashscreen", map, level);
    }

    /**
     * The key is always "exit" and no level is sent.
     */
    public static void trackSplashExit(Context mContext, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put("exit", value);
        AnalyticsTracker.trackEvent(mContext, "splashscreen", map);
    }

    public static void trackMessage(Context mContext, String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        AnalyticsTracker.trackEvent(mContext, "message", map);
    }

    public static void trackFeed(Context mContext, String key, String value, int level) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        AnalyticsTracker.trackEventValue(mContext, "feed", map, level);
    }

    public static void trackSettings(Context mContext, String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        AnalyticsTracker.trackEvent(mContext, "settings", map);
    }

    public static void trackFeedInfinite(Context mContext, String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        AnalyticsTracker.trackEvent(mContext, "feedInfinite", map);
    }

    /**
     * Codes not listed in the switch return the empty string, so callers get "" rather than null
     * for unknown types.
     */
    public static String getSourceName(int r_tpe, String data) {
        String rcmName = "";
        switch (r_tpe) {
            case 1000:
            case 8001:
            case 8002:
                String refer = "";
                // For codes 1000, 8001 and 8002, data is read as JSON. A payload with "refer":
                // {"url": "..."} and a non-empty url yields "scheduleAct". Empty data, malformed
                // JSON, a missing refer object or an empty url all leave refer as "" and yield
                // "schedule".
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject res_obj = new JSONObject(data);
                        JSONObject ref_obj = res_obj.optJSONObject("refer");
                        if (ref_obj != null) {
                            refer = ref_obj.optString("url");
                        }
                    } catch (JSONException e) {
                        // A parse failure is only printed, and the method falls through to the
                        // "schedule" label.
                        e.printStackTrace();
                    }
                }
                rcmName = TextUtils.isEmpty(refer) ? "schedule" : "scheduleAct";
                break;
            case 998:
            case 999:
                rcmName = "festivalSys";
                break;
            case 1003:
            case 1004:
            case 1005:
                rcmName = "festival";
                break;
            case 4001:
                rcmName = "todo";
                break;
            case 5001:
                rcmName = "alarm";
                break;
        }
        return rcmName;
    }

    public static void trackPostDetail(Context mContext, String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        AnalyticsTracker.trackEvent(mContext, "postdetail", map);
    }

    /**
     * The start count is read through the static application context rather than a passed-in
     * Context.
     */
    public static JSONObject buildStartJson(String start_type) {
        JSONObject data = new JSONObject();
        try {
            data.put("start_type", start_type);
            data.put("start_num", CalendarPreferences.getInstance(ApplicationManager.appContext).getAppStartNum());
        } catch (JSONException e) {
            // If a put fails, the object is returned with whatever fields were already set.
            e.printStackTrace();
        }
        return data;
    }
}
