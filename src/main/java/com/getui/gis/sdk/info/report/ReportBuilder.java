package com.getui.gis.sdk.info.report;

import android.text.TextUtils;

import com.getui.gis.sdk.info2.AppInfo;
import com.getui.gis.sdk.util.LogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects device and app fields and turns them into a "bind_user" report.
 */
public class ReportBuilder {
    private String appId;

    private String gicid;

    private String giuid;

    private String cid;

    /**
     * 设备 id
     */
    private String deviceId;

    /**
     * Android ID
     */
    private String androidId;

    /**
     * 国际移动设备身份码
     */
    private String imei;

    /**
     * 国际移动用户识别码
     */
    private String imsi;

    /**
     * 型号
     */
    private String phoneModel;

    /**
     * 应用包名
     */
    private String pkg;

    /**
     * 版本代码
     */
    private int versionCode;

    /**
     * SDK 版本
     */
    private String sdkVersion;

    /**
     * MAC 地址
     */
    private String mac;

    /**
     * 广告 ID
     */
    private String advertisingId;

    /**
     * PLATFORM 类型
     */
    private int platform = 0;

    /**
     * 系统版本
     */
    private String systemVersion;

    /**
     * 应用列表集合
     */
    private List<AppInfo> appList;

    /**
     * Returns null unless appId, gicid, giuid, phoneModel, pkg and sdkVersion are all non-empty;
     * the optional fields are added only when non-empty.
     */
    public UserInfo build() {
        UserInfo userInfo = null;

        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(gicid) && !TextUtils.isEmpty(giuid)
                && !TextUtils.isEmpty(phoneModel) && !TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(sdkVersion)) {
            JSONObject json = new JSONObject();
            // Each put has its own try, so one failed key is logged and the rest are still
            // written.
            try {
                json.put("app_id", appId);
            } catch (Exception e) {
                LogUtils.logError(e);
            }
            try {
                json.put("gicid", gicid);
            } catch (Exception e) {
                LogUtils.logError(e);
            }
            try {
                json.put("giuid", giuid);
            } catch (Exception e) {
                LogUtils.logError(e);
            }

            // Empty or null optional identifiers are left out rather than written as empty keys.
            if (!TextUtils.isEmpty(cid)) {
                try {
                    json.put("cid", cid);
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }
            if (!TextUtils.isEmpty(deviceId)) {
                try {
                    json.put("device_id", deviceId);
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }
            if (!TextUtils.isEmpty(androidId)) {
                try {
                    json.put("android_id", androidId);
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }
            if (!TextUtils.isEmpty(imei)) {
                try {
                    json.put("imei", imei);
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }
            if (!TextUtils.isEmpty(imsi)) {
                try {
                    json.put("imsi", imsi);
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }
            try {
                json.put("phone_model", phoneModel);
            } catch (Exception e) {
                LogUtils.logError(e);
            }
            try {
                json.put("pkg", pkg);
            } catch (Exception e) {
                LogUtils.logError(e);
            }

            // systemVersion is not checked, so a null value leaves the key out while an empty
            // string is written.
            try {
                json.put("system_version", systemVersion);
            } catch (Exception e) {
                LogUtils.logError(e);
            }
            try {
                // Written even when never set, then as 0; platform below behaves the same way.
                json.put("version_code", versionCode);
            } catch (Exception e) {
                LogUtils.logError(e);
            }
            try {
                json.put("sdk_version", sdkVersion);
            } catch (Exception e) {
                LogUtils.logError(e);
            }
            try {
                json.put("platform", platform);
            } catch (Exception e) {
                LogUtils.logError(e);
            }

            if (!TextUtils.isEmpty(mac)) {
                try {
                    json.put("mac", mac);
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }
            // A null or empty list leaves out app_list entirely.
            if (appList != null && !appList.isEmpty()) {
                JSONArray list = new JSONArray();
                for (AppInfo share : appList) {
                    // Each app is added as a JSON string, not a nested object; an app whose
                    // toString failed adds null.
                    list.put(share.toString());
                }
                try {
                    json.put("app_list", list);
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }

            if (!TextUtils.isEmpty(advertisingId)) {
                try {
                    json.put("advertising_id", advertisingId);
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }

            // json is always non-null at this point, so a report is returned whenever the required
            // fields passed.
            if (json != null) {
                userInfo = new UserInfo();
                userInfo.json = json;
            }

        }
        return userInfo;
    }

    public ReportBuilder setPlatform(int platform) {
        this.platform = platform;
        return this;
    }

    /**
     * Unboxing a null Integer here throws NullPointerException.
     */
    public ReportBuilder setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public ReportBuilder setCid(String cid) {
        this.cid = cid;
        return this;
    }

    public ReportBuilder setAppList(List<AppInfo> appList) {
        this.appList = appList;
        return this;
    }

    public ReportBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public ReportBuilder setAndroidId(String androidId) {
        this.androidId = androidId;
        return this;
    }

    public ReportBuilder setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    public ReportBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public ReportBuilder setGicid(String gicid) {
        this.gicid = gicid;
        return this;
    }

    public ReportBuilder setGiuid(String giuid) {
        this.giuid = giuid;
        return this;
    }

    public ReportBuilder setImei(String imei) {
        this.imei = imei;
        return this;
    }

    public ReportBuilder setImsi(String imsi) {
        this.imsi = imsi;
        return this;
    }

    public ReportBuilder setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
        return this;
    }

    public ReportBuilder setPkg(String pkg) {
        this.pkg = pkg;
        return this;
    }

    public ReportBuilder setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
        return this;
    }

    public ReportBuilder setMac(String mac) {
        this.mac = mac;
        return this;
    }
}
