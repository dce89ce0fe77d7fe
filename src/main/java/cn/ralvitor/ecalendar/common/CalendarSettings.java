/*
 * Typed getters and setters over a settings store keyed by small integer ids, exposed as a
 * singleton built on the application context. Every value goes through SettingsDatabase2 as a
 * string with the same false flag, so numbers are written with + "" and parsed back, and most
 * booleans are stored as "1"/"0". Each getter applies its own default when the setting is empty or
 * null, so defaults differ from one setting to the next. The device identifier getters add a
 * fallback chain: the cached setting, then a JSON info file read through FileHelper, then the
 * system service, then a generated value.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.ralvitor.ecalendar.manager.FileHelper;
import cn.ralvitor.ecalendar.manager.SettingsDatabase2;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.push.PushHelper;

public class CalendarSettings {
    /**
     * Application context, used for the telephony lookup and the push tag call, so the long-lived
     * singleton holds no activity.
     */
    private Context appContext;
    private SettingsDatabase2 cacheManager = null;

    private static CalendarSettings instance = null;

    private CalendarSettings(Context context) {
        appContext = context.getApplicationContext();
        cacheManager = SettingsDatabase2.getInstance(context
                .getApplicationContext());
    }

    /**
     * The first call creates the instance; later calls return it and ignore their context.
     */
    public static CalendarSettings getInstance(Context context) {
        if (instance == null) {
            instance = new CalendarSettings(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Resolves the id in this order: cached setting 12, the "imei" field of the FileHelper info
     * JSON, TelephonyManager.getDeviceId(), then a generated value. Only a telephony or generated
     * value is written back to the info file. Whatever was found is saved to setting 12, so later
     * calls stop at the first step.
     */
    public String getImei() {
        String value = cacheManager.getSetting(12, false);
        if (TextUtils.isEmpty(value)) {
            String info = FileHelper.readInfo();
            if (!TextUtils.isEmpty(info)) {
                try {
                    // optString yields "" for a missing key, which falls through to the next step;
                    // a parse error is logged and also falls through.
                    value = new JSONObject(info).optString("imei");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(value)) {
                TelephonyManager telephonyManager = (TelephonyManager) appContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                value = telephonyManager.getDeviceId();
                if (TextUtils.isEmpty(value)) {
                    // no device id available: generate a random 15-digit one
                    Random ran2 = new Random();
                    // "01" plus 13 random digits makes 2 + 13 = 15 characters.
                    value = "01";
                    for (int i = 0; i < 13; i++) {
                        value += ran2.nextInt(10);
                    }
                }
                FileHelper.putInfo("imei", value);
            }
            cacheManager.saveSetting(12, value, false);
        }
        return value;
    }

    /**
     * Same chain as getImei, using setting 13, the "imsi" info field and getSubscriberId().
     */
    public String getImsi() {
        String value = cacheManager.getSetting(13, false);
        if (TextUtils.isEmpty(value)) {
            String info = FileHelper.readInfo();
            if (!TextUtils.isEmpty(info)) {
                try {
                    value = new JSONObject(info).optString("imsi");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(value)) {
                TelephonyManager telephonyManager = (TelephonyManager) appContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                value = telephonyManager.getSubscriberId();
                if (TextUtils.isEmpty(value)) {
                    Random ran2 = new Random();
                    // "46001" plus 10 random digits also makes 15 characters.
                    value = "46001";
                    for (int i = 0; i < 10; i++) {
                        value += ran2.nextInt(10);
                    }
                }
                FileHelper.putInfo("imsi", value);
            }
            cacheManager.saveSetting(13, value, false);
        }
        return value;
    }

    /**
     * Same chain, using setting 80 and the "mac" info field, with WifiInfo read through
     * ApplicationManager.appContext, which must be set before this runs. When no address is found,
     * "" is written to both the info file and setting 80. Because "" counts as empty, the whole
     * lookup repeats on the next call.
     */
    public String getMacAddress() {
        String value = cacheManager.getSetting(80, false);
        if (TextUtils.isEmpty(value)) {
            String info = FileHelper.readInfo();
            if (!TextUtils.isEmpty(info)) {
                try {
                    value = new JSONObject(info).optString("mac");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(value)) {
                WifiManager wifiManager = (WifiManager) ApplicationManager.appContext
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                value = wifiInfo.getMacAddress();
                if (TextUtils.isEmpty(value)) {
                    value = "";
                }
                FileHelper.putInfo("mac", value);
            }
            cacheManager.saveSetting(80, value, false);
        }
        return value;
    }

    public void setCityName(String cityName) {
        cacheManager.saveSetting(90, cityName, false);
    }

    /**
     * Unset gives ""; the other plain string getters below follow the same null-to-empty pattern.
     */
    public String getCityName() {
        String cityName = cacheManager.getSetting(90, false);
        if (cityName == null)
            cityName = "";
        return cityName;
    }

    public void setCityKey(String cityKey) {
        cacheManager.saveSetting(86, cityKey, false);
    }

    public String getCityKey() {
        String cityKey = cacheManager.getSetting(86, false);
        if (cityKey == null)
            cityKey = "";
        return cityKey;
    }

    /**
     * The theme color goes to 83 and the accent to 84. getThemeColor reads 83, while getThemeHex
     * and getThemeColorAlt both read 84.
     */
    public void setThemeColors(String themeColor, String accentColor) {
        cacheManager.saveSetting(83, themeColor, false);
        cacheManager.saveSetting(84, accentColor, false);
    }

    /**
     * Stored in 104 and 105, which getAccentColor and getAccentHighlightColor read back.
     */
    public void setAccentColors(String primary, String dark) {
        cacheManager.saveSetting(104, primary, false);
        cacheManager.saveSetting(105, dark, false);
    }

    /**
     * Stored values are hex without the '#', which is prefixed before UiUtils.parseColor. An empty
     * setting returns white.
     */
    public int getAccentColor() {
        String hex = cacheManager.getSetting(104, false);
        if (TextUtils.isEmpty(hex)) {
            return Color.WHITE;
        }
        return UiUtils.parseColor("#" + hex, "FF");
    }

    public int getAccentHighlightColor() {
        String hex = cacheManager.getSetting(105, false);
        if (TextUtils.isEmpty(hex)) {
            return Color.rgb(255, 51, 34);
        }
        return UiUtils.parseColor("#" + hex, "FF");
    }

    /**
     * Returns the raw hex from 84. The default "3D4157" matches getThemeColorAlt's default rgb(61,
     * 65, 87), since 0x3D = 61, 0x41 = 65 and 0x57 = 87.
     */
    public String getThemeHex() {
        String hex = cacheManager.getSetting(84, false);
        if (TextUtils.isEmpty(hex)) {
            return "3D4157";
        }
        return hex;
    }

    public int getThemeColor() {
        String hex = cacheManager.getSetting(83, false);
        if (TextUtils.isEmpty(hex)) {
            return Color.rgb(117, 128, 189);
        }
        return UiUtils.parseColor("#" + hex, "FF");
    }

    public int getThemeColorAlt() {
        String hex = cacheManager.getSetting(84, false);
        if (TextUtils.isEmpty(hex)) {
            return Color.rgb(61, 65, 87);
        }
        return UiUtils.parseColor("#" + hex, "FF");
    }

    /**
     * defaultHex takes the place of the "FF" that getThemeColor passes to parseColor. It is not
     * consulted when setting 83 is empty, which still returns rgb(117, 128, 189).
     */
    public int getThemeColorOrDefault(String defaultHex) {
        String hex = cacheManager.getSetting(83, false);
        if (TextUtils.isEmpty(hex)) {
            return Color.rgb(117, 128, 189);
        }
        return UiUtils.parseColor("#" + hex, defaultHex);
    }

    /**
     * The three presets use ids 15, 16 and 17, and each getter returns "" when its preset is
     * unset.
     */
    public void setFirstPreset(String id) {
        cacheManager.saveSetting(15, id, false);
    }

    public String getFirstPreset() {
        String id = cacheManager.getSetting(15, false);
        if (id == null)
            id = "";
        return id;
    }

    public void setSecondPreset(String id) {
        cacheManager.saveSetting(16, id, false);
    }

    public String getSecondPreset() {
        String id = cacheManager.getSetting(16, false);
        if (id == null)
            id = "";
        return id;
    }

    public void setThirdPreset(String id) {
        cacheManager.saveSetting(17, id, false);
    }

    public String getThirdPreset() {
        String id = cacheManager.getSetting(17, false);
        if (id == null)
            id = "";
        return id;
    }

    /**
     * tagZero goes to 18 (getFirstTag) and tagOne to 19 (getSecondTag).
     */
    public void setTags(String tagZero, String tagOne) {
        cacheManager.saveSetting(18, tagZero, false);
        cacheManager.saveSetting(19, tagOne, false);
    }

    public String getFirstTag() {
        String tag = cacheManager.getSetting(18, false);
        if (tag == null)
            tag = "";
        return tag;
    }

    public String getSecondTag() {
        String tag = cacheManager.getSetting(19, false);
        if (tag == null)
            tag = "";
        return tag;
    }

    /**
     * Reads the old alias before overwriting setting 102, so a change can be detected. Only on a
     * change is the stored tag list re-sent to PushHelper. getPushAlias never returns null, so a
     * null id also counts as a change. An empty tag setting sends nothing.
     */
    public void setPushAlias(String id) {
        String oldId = getPushAlias();
        cacheManager.saveSetting(102, id, false);
        if (!oldId.equals(id)) {
            String tags = getPushTagsJson();
            if (!TextUtils.isEmpty(tags)) {
                try {
                    // Example: a stored ["a","b"] becomes the list a, b. Malformed JSON is logged
                    // and no tags are sent.
                    JSONArray tagsJson = new JSONArray(tags);
                    int len = tagsJson.length();
                    ArrayList<String> tagsList = new ArrayList<>();
                    for (int i = 0; i < len; i++) {
                        tagsList.add(tagsJson.optString(i));
                    }
                    PushHelper.setPushTags(appContext, tagsList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getPushAlias() {
        String id = cacheManager.getSetting(102, false);
        if (id == null)
            id = "";
        return id;
    }

    /**
     * Expected to hold a JSON array of strings, which setPushAlias parses; nothing is validated
     * here.
     */
    public void setPushTagsJson(String tags) {
        cacheManager.saveSetting(101, tags, false);
    }

    public String getPushTagsJson() {
        String tags = cacheManager.getSetting(101, false);
        if (tags == null)
            tags = "";
        return tags;
    }

    public void setRefreshInterval(long ms) {
        cacheManager.saveSetting(20, ms + "", false);
    }

    public long getRefreshInterval() {
        String ms = cacheManager.getSetting(20, false);
        if (TextUtils.isEmpty(ms)) {
            // 6 * 60 * 60 * 1000 = 21,600,000 ms, six hours, well within int range. A stored value
            // that isn't a number makes Long.valueOf throw NumberFormatException, as with the
            // other numeric getters here except getDate.
            return 6 * 60 * 60 * 1000;
        }
        return Long.valueOf(ms);
    }

    public void setIntervalIndex(int index) {
        cacheManager.saveSetting(21, index + "", false);
    }

    /**
     * Numeric getters default to 0 when unset, except getLaunchCount, getVersionCode and
     * getThemeIndex, which use -1.
     */
    public int getIntervalIndex() {
        int i = 0;
        String ms = cacheManager.getSetting(21, false);
        if (!TextUtils.isEmpty(ms)) {
            i = Integer.valueOf(ms);
        }
        return i;
    }

    /**
     * Reads setting 22, which setSearchKey writes; getSearchKeyOrEmpty returns the same value.
     */
    public String getSearchKey() {
        String key = cacheManager.getSetting(22, false);
        if (key == null)
            key = "";
        return key;
    }

    public void setSearchHistory(String history) {
        cacheManager.saveSetting(23, history, false);
    }

    public String getSearchHistory() {
        String history = cacheManager.getSetting(23, false);
        if (history == null)
            history = "";
        return history;
    }

    /**
     * name, styleName and extra go to 25, 26 and 27.
     */
    public void setThemeNames(String name, String styleName, String extra) {
        cacheManager.saveSetting(25, name, false);
        cacheManager.saveSetting(26, styleName, false);
        cacheManager.saveSetting(27, extra, false);
    }

    /**
     * Unlike the other string getters, an unset name returns a fixed placeholder text and an unset
     * style returns "default". Only null is replaced, so a stored empty string comes back as is.
     */
    public String getThemeName() {
        String name = cacheManager.getSetting(25, false);
        if (name == null)
            name = "未设置";
        return name;
    }

    public String getThemeStyle() {
        String style = cacheManager.getSetting(26, false);
        if (style == null)
            style = "default";
        return style;
    }

    public String getThemeExtra() {
        String extra = cacheManager.getSetting(27, false);
        if (extra == null)
            extra = "";
        return extra;
    }

    /**
     * Vibrate defaults to false when unset; only a stored "1" reads as true.
     */
    public void setVibrateEnabled(boolean enabled) {
        cacheManager.saveSetting(33, enabled ? "1" : "0", false);
    }

    public boolean isVibrateEnabled() {
        String enabed = cacheManager.getSetting(33, false);
        if (!TextUtils.isEmpty(enabed)) {
            return enabed.equals("1");
        }
        return false;
    }

    public void setTimeMode(int is24Hour) {
        cacheManager.saveSetting(34, is24Hour + "", false);
    }

    public int getTimeMode() {
        int ms = 0;
        String mode = cacheManager.getSetting(34, false);
        if (!TextUtils.isEmpty(mode)) {
            ms = Integer.valueOf(mode);
        }
        return ms;
    }

    public void setAlarmEnabled(boolean enabled) {
        cacheManager.saveSetting(35, enabled ? "1" : "0", false);
    }

    public boolean isAlarmEnabled() {
        String enabed = cacheManager.getSetting(35, false);
        if (!TextUtils.isEmpty(enabed)) {
            return enabed.equals("1");
        }
        return false;
    }

    /**
     * Stores nothing, and isLegacyFlag below always returns false.
     */
    @Deprecated
    public void setLegacyFlag(boolean legacy) {
    }

    @Deprecated
    public boolean isLegacyFlag() {
        return false;
    }

    public void setAvatarUrl(String avatar) {
        cacheManager.saveSetting(36, avatar, false);
    }

    public String getAvatarUrl() {
        String url = cacheManager.getSetting(36, false);
        if (url == null) {
            url = "";
        }
        return url;
    }

    public void setNotifyEnabled(boolean show) {
        cacheManager.saveSetting(37, show ? "1" : "0", false);
    }

    /**
     * Defaults to true when unset, as do isAutoUpdate and isShowGuide. Any stored value other than
     * "1" reads as false.
     */
    public boolean isNotifyEnabled() {
        String enabed = cacheManager.getSetting(37, false);
        if (TextUtils.isEmpty(enabed)) {
            return true;
        } else {
            return enabed.equals("1");
        }
    }

    public void setAutoUpdate(boolean update) {
        cacheManager.saveSetting(76, update ? "1" : "0", false);
    }

    public boolean isAutoUpdate() {
        String enabed = cacheManager.getSetting(76, false);
        if (TextUtils.isEmpty(enabed)) {
            return true;
        } else {
            return enabed.equals("1");
        }
    }

    public void setShowBanner(boolean show) {
        cacheManager.saveSetting(73, show ? "1" : "0", false);
    }

    /**
     * Defaults to false when unset.
     */
    public boolean isShowBanner() {
        String enabed = cacheManager.getSetting(73, false);
        if (!TextUtils.isEmpty(enabed)) {
            return enabed.equals("1");
        }
        return false;
    }

    public void setLaunchCount(int count) {
        cacheManager.saveSetting(38, count + "", false);
    }

    /**
     * Returns -1 when unset, so a caller can tell a never-saved count from a stored 0.
     */
    public int getLaunchCount() {
        int ms = -1;
        String mode = cacheManager.getSetting(38, false);
        if (!TextUtils.isEmpty(mode)) {
            ms = Integer.valueOf(mode);
        }
        return ms;
    }

    public void setVersionCode(int version) {
        cacheManager.saveSetting(77, version + "", false);
    }

    public int getVersionCode() {
        int ms = -1;
        String mode = cacheManager.getSetting(77, false);
        if (!TextUtils.isEmpty(mode)) {
            ms = Integer.valueOf(mode);
        }
        return ms;
    }

    public void setShowGuide(boolean show) {
        cacheManager.saveSetting(41, show ? "1" : "0", false);
    }

    public boolean isShowGuide() {
        String enabed = cacheManager.getSetting(41, false);
        if (TextUtils.isEmpty(enabed)) {
            return true;
        } else {
            return enabed.equals("1");
        }
    }

    /**
     * Returns true without reading any setting.
     */
    public boolean isLocationSupported() {
        return true;
    }

    public void setLastSyncTime(long time) {
        cacheManager.saveSetting(44, time + "", false);
    }

    public long getLastSyncTime() {
        long ms = 0;
        String mode = cacheManager.getSetting(44, false);
        if (!TextUtils.isEmpty(mode)) {
            ms = Long.valueOf(mode);
        }
        return ms;
    }

    public void setSyncEnabled(boolean sync) {
        cacheManager.saveSetting(45, sync ? "1" : "0", false);
    }

    public void setUserToken(String token) {
        cacheManager.saveSetting(46, token, false);
    }

    public String getUserToken() {
        String token = cacheManager.getSetting(46, false);
        if (token == null)
            token = "";
        return token;
    }

    /** The signed-in user's cached data, cleared at logout. */
    public void setUserCache(String cache) {
        cacheManager.saveSetting(9, cache, false);
    }

    public String getUserCache() {
        String cache = cacheManager.getSetting(9, false);
        return cache == null ? "" : cache;
    }

    public void setUserName(String name) {
        cacheManager.saveSetting(71, name, false);
    }

    public String getUserName() {
        String name = cacheManager.getSetting(71, false);
        if (name == null)
            name = "";
        return name;
    }

    public void setSearchKey(String key) {
        cacheManager.saveSetting(22, key, false);
    }

    public String getSearchKeyOrEmpty() {
        String text = cacheManager.getSetting(22, false);
        if (text == null)
            text = "";
        return text;
    }

    public void setCalendarMode(int mode) {
        cacheManager.saveSetting(47, mode + "", false);
    }

    public int getCalendarMode() {
        int ms = 0;
        String mode = cacheManager.getSetting(47, false);
        if (!TextUtils.isEmpty(mode)) {
            ms = Integer.valueOf(mode);
        }
        return ms;
    }

    public void setCalendarView(int view) {
        cacheManager.saveSetting(48, view + "", false);
    }

    public int getCalendarView() {
        int ms = 0;
        String mode = cacheManager.getSetting(48, false);
        if (!TextUtils.isEmpty(mode)) {
            ms = Integer.valueOf(mode);
        }
        return ms;
    }

    public void setCityCode(String code) {
        cacheManager.saveSetting(52, code, false);
    }

    public String getCityCode() {
        String code = cacheManager.getSetting(52, false);
        if (code == null)
            code = "";
        return code;
    }

    /**
     * Packs the values into one int as year * 10000 + month * 100 + day. For example, month 3 and
     * day 9 contribute 309, so the last four digits read 0309. Month and day must each stay below
     * 100 for the fields not to overlap.
     */
    public void setDate(int year, int month, int day) {
        // packed as yyyyMMdd
        int date = year * 10000 + month * 100 + day;
        cacheManager.saveSetting(56, date + "", false);
    }

    /**
     * Unlike the other numeric getters, a value that fails to parse is swallowed and 0 is
     * returned, the same as for an unset value.
     */
    public int getDate() {
        String value = cacheManager.getSetting(56, false);
        int date = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                date = Integer.valueOf(value);
            } catch (Exception e) {

            }
        }
        return date;
    }

    /**
     * Stored as "true"/"false" from done + "", not "1"/"0". isFirstLaunchDone parses it with
     * Boolean.valueOf, so any other text reads as false.
     */
    public void setFirstLaunchDone(boolean done) {
        cacheManager.saveSetting(55, done + "", false);
    }

    public boolean isFirstLaunchDone() {
        String value = cacheManager.getSetting(55, false);
        boolean done = false;
        if (!TextUtils.isEmpty(value)) {
            done = Boolean.valueOf(value);
        }
        return done;
    }

    public void setDeviceToken(String token) {
        cacheManager.saveSetting(65, token, false);
    }

    /**
     * Returns the raw setting with no null-to-empty step, so an unset token may come back null.
     */
    public String getDeviceToken() {
        return cacheManager.getSetting(65, false);
    }

    /**
     * Creates a 15-letter lowercase id once, using nextInt(26) + 97 for 'a' through 'z'. It is
     * saved to setting 70, and later calls return the stored id.
     */
    public String getRandomId() {
        String randomId = cacheManager.getSetting(70, false);
        if (TextUtils.isEmpty(randomId)) {
            StringBuffer sb = new StringBuffer();
            Random ran1 = new Random();
            for (int i = 0; i < 15; i++) {
                sb.append((char) (ran1.nextInt(26) + 97));
            }
            cacheManager.saveSetting(70, sb.toString(), false);
            randomId = sb.toString();
        }
        return randomId;
    }

    /**
     * Writes all seven values as one JSON object into setting 81, replacing the previous object;
     * the getters below read single fields back from it.
     */
    public void saveLocation(String localCity, String localCityKey,
                             String manualCity, String manualCityKey, String lat, String lon,
                             String address) {
        try {
            JSONObject json = new JSONObject();
            json.put("city1", localCity);
            json.put("cityKey1", localCityKey);
            json.put("city2", manualCity);
            json.put("cityKey2", manualCityKey);
            json.put("lat", lat);
            json.put("lon", lon);
            json.put("address", address);

            cacheManager.saveSetting(81, json.toString(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty object when nothing is stored and null when the stored text isn't valid
     * JSON. Callers must null-check, as the three getters below do, each returning "" in that
     * case.
     */
    public JSONObject getLocationJson() {
        try {
            String location = cacheManager.getSetting(81, false);
            if (!TextUtils.isEmpty(location)) {
                return new JSONObject(location);
            }
            return new JSONObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getLatitude() {
        JSONObject json = getLocationJson();
        if (json != null)
            return json.optString("lat");

        return "";
    }

    public String getLongitude() {
        JSONObject json = getLocationJson();
        if (json != null)
            return json.optString("lon");

        return "";
    }

    /**
     * Returns cityKey2, which saveLocation fills from manualCityKey, not the local key.
     */
    public String getLocationCityKey() {
        JSONObject json = getLocationJson();
        if (json != null)
            return json.optString("cityKey2");

        return "";
    }

    public void setLocationStatus(int status) {
        cacheManager.saveSetting(82, status + "", false);
    }

    public int getLocationStatus() {
        String status = cacheManager.getSetting(82, false);
        int locationStatus = 0;
        if (!TextUtils.isEmpty(status)) {
            locationStatus = Integer.valueOf(status);
        }
        return locationStatus;
    }

    public void setPreviousVersion(int version) {
        cacheManager.saveSetting(103, version + "", false);
    }

    public int getPreviousVersion() {
        String status = cacheManager.getSetting(103, false);
        int previousVersion = 0;
        if (!TextUtils.isEmpty(status)) {
            previousVersion = Integer.valueOf(status);
        }
        return previousVersion;
    }

    public void setLastCity(String city) {
        cacheManager.saveSetting(100, city, false);
    }

    /**
     * No null-to-empty step here, so an unset city comes back as whatever getSetting returns.
     */
    public String getLastCity() {
        String city = cacheManager.getSetting(100, false);
        return city;
    }

    public void setNightMode(boolean show) {
        cacheManager.saveSetting(91, show ? "1" : "0", false);
    }

    /**
     * Unset counts as on: empty or "1" both give true.
     */
    public boolean isNightMode() {
        String enabled = cacheManager.getSetting(91, false);
        return TextUtils.isEmpty(enabled) || enabled.equals("1");
    }

    /**
     * Takes a raw setting id, so it shares the id space with every key above. An id already used
     * elsewhere would have that setting overwritten with "1"/"0". isFlag, like isNightMode, reads
     * unset as true.
     */
    public void setFlag(int id, boolean show) {
        cacheManager.saveSetting(id, show ? "1" : "0", false);
    }

    public boolean isFlag(int id) {
        String enabled = cacheManager.getSetting(id, false);
        return TextUtils.isEmpty(enabled) || enabled.equals("1");
    }

    public void setThemeIndex(int index) {
        cacheManager.saveSetting(108, index + "", false);
    }

    /**
     * Returns -1 when unset.
     */
    public int getThemeIndex() {
        String index = cacheManager.getSetting(108, false);
        return TextUtils.isEmpty(index) ? -1 : Integer.valueOf(index);
    }

    public void setWidgetEnabled(boolean enabled) {
        cacheManager.saveSetting(107, enabled ? "1" : "0", false);
    }

    /**
     * True only for a stored "1"; unset reads as false.
     */
    public boolean isWidgetEnabled() {
        String flag = cacheManager.getSetting(107, false);
        return !TextUtils.isEmpty(flag) && flag.equals("1");
    }
}
