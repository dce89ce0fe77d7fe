/*
 * Loads the signed-in account's copper balance and paged trade details from the server on a pooled
 * background thread, and caches the balance and the first details page through
 * HistoryCacheManager. Each load can first deliver a cached value flagged fromCache, then sends a
 * request signed by addCommonParams and reports the fresh result or a failure to the callback.
 * Callbacks are invoked directly on the executor thread, so a receiver that touches views has to
 * switch threads itself. The class is a lazily created singleton bound to the application context.
 */
package cn.ralvitor.ecalendar.tools.copper.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.CryptoUtil;
import cn.ralvitor.ecalendar.common.device.AppInfo;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.copper.TBDetailsActivity;
import cn.ralvitor.ecalendar.tools.copper.model.TradePage;
import cn.ralvitor.ecalendar.tools.copper.model.TradeRecord;

import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopperRepository {

    private static CopperRepository instance = null;
    /**
     * These stay empty strings if reading the app info in the constructor throws.
     */
    private String versionCode = "", channel = "", versionName = "";
    private Context context;
    private ExecutorService executor;
    private CalendarSettings userInfo;
    private SyncSettings account;

    /**
     * Any exception while reading version data is swallowed, so requests still go out with empty
     * version and channel values; the cached thread pool created here runs every later load.
     */
    private CopperRepository(Context context) {
        try {
            AppInfo app = new AppInfo(context);
            versionCode = String.valueOf(app.getVersionCode());
            versionName = app.getVersionName();
            channel = AppInfo.getChannel(context);
        } catch (Exception e) {
        }
        this.context = context;
        executor = Executors.newCachedThreadPool();
        userInfo = CalendarSettings.getInstance(context);
        account = SyncSettings.getInstance(context);
    }

    /**
     * The repository holds the application context rather than the caller's context, so keeping
     * the singleton does not pin an Activity.
     */
    public static CopperRepository getInstance(Context context) {
        if (instance == null) {
            instance = new CopperRepository(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Adds device id, auth token, version, channel and package, then the parameters
     * HttpRequestManager adds for every request, and then the timestamp and signature. A
     * JSONException while building the auth object happens before any map entry is added, so the
     * map keeps none of these entries and the error is only logged.
     */
    private void addCommonParams(Hashtable<String, String> map, String method, String url) {
        try {
            // The device id is the md5 of the concatenated IMEI, MAC address and IMSI.
            String devId = UiUtils.md5((userInfo.getImei() + userInfo.getMacAddress() + userInfo.getImsi()).getBytes());
            JSONObject authObj = new JSONObject();
            authObj.put("uid", account.getAccount());
            authObj.put("acctk", account.getPassword());
            authObj.put("up", "ANDROID");
            authObj.put("device", account.getDeviceId());
            String authToken = CryptoUtil.encode(authObj.toString().getBytes());
            map.put("app_key", "YOUR_APP_KEY");
            map.put("dev_id", devId);
            map.put("auth_token", authToken);
            map.put("ver_code", versionCode);
            map.put("ver_name", versionName);
            map.put("channel", channel);
            map.put("pkg", new AppInfo(context).getPackageName());
            HttpRequestManager.addCommonParams(ApplicationManager.appContext, map);
            String time = System.currentTimeMillis() + "";
            map.put("timestamp", time);
            // The same time string goes into both the timestamp parameter and the signature input,
            // so the two carry one value.
            String appSign = UiUtils.buildAppSign(method, url, time);
            map.put("app_sign", appSign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With useCache the callback can fire twice: first with the cached first page (success true,
     * fromCache true, and a null page if the cache does not parse), then with the network result
     * or a failure. The cache holds only a first page, so that is what the cached delivery carries
     * whatever page is asked for.
     */
    public void loadDetails(final TradePageCallback callback, final int page, final boolean useCache) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (useCache) {
                    String cache = getCache(TBDetailsActivity.EXTRA_DETAILS_BEAN, "");
                    if ((!TextUtils.isEmpty(cache)) && callback != null) {
                        callback.onPageLoaded(true, true, parseDetails(cache));
                    }
                }
                Hashtable<String, String> params = new Hashtable<>();
                params.put("page", page + "");
                params.put("page_size", "20");
                // The signature is computed over this path string with the account id appended,
                // while the request goes to the configured details URL.
                addCommonParams(params, "GET", "/migou/api/tb/details/" + account.getAccount());
                String result = HttpRequestManager.getInstance().getWithParamMap(
                        ApiUrls.migouTbDetailsUrl + "/" + account.getAccount(), params);
                if (!TextUtils.isEmpty(result)) {
                    TradePage tradePage = parseDetails(result);
                    if (tradePage != null) {
                        if (callback != null)
                            callback.onPageLoaded(true, false, tradePage);
                        // Only page 1's raw response is stored, so the next cached read restores
                        // the first page.
                        if (page == 1) {
                            saveCache(TBDetailsActivity.EXTRA_DETAILS_BEAN, result);
                        }
                    } else {
                        if (callback != null) callback.onPageLoaded(false, false, null);
                    }
                } else {
                    if (callback != null) callback.onPageLoaded(false, false, null);
                }
            }
        });
    }

    /**
     * Status 1000 yields a filled page, and null array entries are skipped. Status 1020 yields an
     * empty page with page 1 and total 1, for example {"status":1020} gives a page with no items.
     * Any other status or unparsable JSON returns null, which loadDetails reports as a failure.
     */
    private TradePage parseDetails(String result) {
        try {
            JSONObject object = new JSONObject(result);
            TradePage tradePage;
            if (object.optInt("status") == 1000) {
                tradePage = new TradePage();
                tradePage.status = 1000;
                tradePage.page = object.optInt("page");
                tradePage.total = object.optInt("total");
                JSONArray array = object.optJSONArray("data");
                if (array != null) {
                    JSONObject itemJson;
                    TradeRecord item;
                    for (int i = 0, l = array.length(); i < l; i++) {
                        itemJson = array.optJSONObject(i);
                        if (itemJson != null) {
                            item = new TradeRecord();
                            item.increase = itemJson.optBoolean("is_incr");
                            item.amount = itemJson.optInt("total_fee");
                            item.time = itemJson.optLong("etime");
                            item.body = itemJson.optString("body");
                            tradePage.items.add(item);
                        }
                    }
                }
            } else if (object.optInt("status") == 1020) {
                tradePage = new TradePage();
                tradePage.status = 1020;
                tradePage.page = 1;
                tradePage.total = 1;
            } else {
                return null;
            }
            return tradePage;
        } catch (Exception e) {
            return null;
        }
    }

    private void saveCache(String url, String content) {
        HistoryCacheManager.getInstance(context).saveHistory(url, content,
                new Date().getTime());
    }

    /**
     * Returns column 2 of the first matching cache row. It returns defaultStr when the cursor is
     * null or empty, or when the query throws.
     */
    public String getCache(String userrequrl, String defaultStr) {
        Cursor c = null;
        String result = defaultStr;
        try {
            c = HistoryCacheManager.getInstance(context).queryHistory(
                    userrequrl);
            if (c != null && c.moveToFirst()) {
                result = c.getString(2);
            }
        } catch (Exception e) {
            return defaultStr;
        }
        if (c != null) {
            try {
                c.close();
            } catch (Exception e2) {
            }
        }
        return result;
    }

    /**
     * The cached balance is delivered first. A cached value that is not an integer throws, which
     * skips the request, and the finally block then reports a failure.
     */
    public void loadBalance(final BalanceCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false, fromCache;
                try {
                    String cache = getCache("tb_balance", "");
                    if (!TextUtils.isEmpty(cache) && callback != null) {
                        callback.onBalanceLoaded(true, true, Integer.parseInt(cache));
                    }
                    Hashtable<String, String> params = new Hashtable<>();
                    addCommonParams(params, "GET", "/migou/api/tb/" + account.getAccount());
                    String result = HttpRequestManager.getInstance().getWithParamMap(
                            ApiUrls.migouTbUrl + "/" + account.getAccount(), params);
                    // A null or empty response makes this constructor throw, which ends in the
                    // failure callback.
                    JSONObject obj = new JSONObject(result);
                    JSONObject data = obj.optJSONObject("data");
                    // The balance is saved to cache only in this branch, which needs a non-null
                    // callback, so a load without a callback never updates the cache.
                    if (obj.optInt("status") == 1000 && data != null && callback != null) {
                        fromCache = false;
                        callback.onBalanceLoaded(true, fromCache, data.optInt("tb_balance"));
                        saveCache("tb_balance", data.optInt("tb_balance") + "");
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Any path without a fresh balance ends here, so a caller may receive a cached
                    // success followed by a failure call.
                    if (!success && callback != null)
                        callback.onBalanceLoaded(false, false, 0);
                }
            }
        });
    }

    /**
     * Called up to twice per loadDetails call, first with cached data and then with network data.
     */
    public interface TradePageCallback {
        void onPageLoaded(boolean success, boolean fromCache, TradePage tradePage);
    }

    /**
     * balance is 0 whenever success is false.
     */
    public interface BalanceCallback {
        void onBalanceLoaded(boolean success, boolean fromCache, int balance);
    }
}
