// Stand-in for cn.psea.sdk.PeacockManager, the Peacock ad SDK, which no registry serves.
// Its ad server cannot be reached: every ad query answers that no ad data is available (the
// empty list "[]", which ActionList.parseList reads as a list of no ads; the game center's
// pages answer ""), and the events handed in are not sent anywhere; with
// logging on (setEnableLog) each dropped event is written to the log.
package cn.psea.sdk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import org.json.JSONObject;

public class PeacockManager {
    private static final String TAG = "PeacockManager";
    private static PeacockManager instance;
    private static boolean localTestMode;

    /** Folder the SDK would keep its ad cache in. */
    private final String dataDir;
    private boolean apiTestUrl;
    private boolean enableLog;

    private PeacockManager(String dataDir) {
        this.dataDir = dataDir;
    }

    public static synchronized PeacockManager getInstance(Context context, String dataDir) {
        if (instance == null) {
            instance = new PeacockManager(dataDir);
        }
        return instance;
    }

    public static void setLocalTestMode(boolean testMode) {
        localTestMode = testMode;
    }

    public void setApiTestURL(boolean testUrl) {
        apiTestUrl = testUrl;
    }

    public void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    /** Account and module the ads would be targeted at; there is no server to send them to. */
    public void setCommonData(String account, String module, Handler handler) {
        log("common data for " + account + " / " + module + " not sent: ad service not available");
    }

    /** Asks for the ad positions listed; none can be loaded, so the handler gets no message. */
    public void initPeacockAD(String positions, Handler handler) {
        log("ad positions " + positions + " not loaded: ad service not available");
    }

    /** Cached ad data for a position: none, since nothing was ever loaded. */
    public String getCommonADJSONData(Context context, int position, String key) {
        return getCommonADJSONData(context, position, key, true);
    }

    public String getCommonADJSONData(Context context, int position, String key, boolean checkTime) {
        return noAd(position, key);
    }

    /** Ad data fetched from the ad server: not available. */
    public String getCommonADJSONDataNet(Context context, int position) {
        return getCommonADJSONDataNet(context, position, "", "");
    }

    public String getCommonADJSONDataNet(Context context, int position, String key) {
        return getCommonADJSONDataNet(context, position, key, "");
    }

    public String getCommonADJSONDataNet(Context context, int position, String key, String businessTime) {
        return noAd(position, key);
    }

    public String getUgcADFromNet(Context context, int position, String key, int adId) {
        return noAd(position, key + "#" + adId);
    }

    public String getGameCenterMainData() {
        noAd(-1, "game_center");
        return "";
    }

    public String getGameCenterDataByPage(String listKey, String page) {
        noAd(-1, listKey + " page " + page);
        return "";
    }

    public void addAdEventUGC(Context context, ADEventBean event) {
        log("ad event dropped: " + event);
    }

    public void onEvent(Context context, String event, JSONObject args) {
        log("event dropped: " + event + " " + args);
    }

    public void onEvent(Context context, String event, JSONObject args, int level) {
        log("event dropped: " + event + " level " + level + " " + args);
    }

    /** The SDK would upload queued events on a thread of its own; there is nothing to upload. */
    public void startUGCThread(Context context) {
    }

    public void stopUGCThread() {
    }

    public void onPause() {
    }

    private String noAd(int position, String key) {
        log("no ad data for position " + position + " " + key + ": "
                + (apiTestUrl || localTestMode ? "test" : "live") + " ad server not available, cache "
                + dataDir + " empty");
        return "[]";
    }

    private void log(String message) {
        if (enableLog) {
            Log.d(TAG, message);
        }
    }
}
