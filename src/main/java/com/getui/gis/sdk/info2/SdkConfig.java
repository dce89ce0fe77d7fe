package com.getui.gis.sdk.info2;

import android.content.Context;

import com.getui.gis.sdk.core.FileStorage;
import com.getui.gis.sdk.util.LogUtils;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings start at the built-in defaults and are replaced only by values from the properties
 * asset, when it is present.
 */
public class SdkConfig {
    private String apiUrl = "http://collector.example";
    private String phoneServerUrl = "http://lookup.example/api.php?format=json&t=1";
    private boolean debugEnabled = false;
    private static SdkConfig instance;

    /**
     * The one config of the process, loaded on first use.
     */
    public static synchronized SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    /**
     * FileStorage.context must be set before construction, or loading the asset fails.
     */
    public SdkConfig() {
        loadConfig(FileStorage.context);
    }

    /**
     * A missing or unreadable asset is only logged, and the defaults stay in place.
     */
    private void loadConfig(Context context) {
        InputStream stream = null;
        try {
            stream = context.getAssets().open("GInsight.config.properties");
        } catch (Exception e) {
            LogUtils.logError(e);
        }
        if (stream != null) {
            Properties properties = null;
            try {
                properties = new Properties();
                properties.load(stream);
            } catch (Exception e) {
                LogUtils.logError(e);
                properties = null;
            } finally {
                try {
                    stream.close();
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }
            if (properties != null) {
                try {
                    // A missing key falls back to the same default as the field initialiser.
                    apiUrl = properties.getProperty("http_url", "http://collector.example");
                    phoneServerUrl = properties.getProperty("phone_server_http_url", "http://lookup.example/api.php?format=json&t=1");
                    // A missing key gives false, and so does any value other than "true" in any
                    // case.
                    debugEnabled = Boolean.valueOf(properties.getProperty("sdk.log.debug"));
                } catch (Exception e) {
                    LogUtils.logMessage(e.toString());
                }
            }
        }
    }


    public String getApiUrl() {
        return apiUrl;
    }

    public String getPhoneServerUrl() {
        return phoneServerUrl;
    }


    public boolean isDebugEnabled() {
        return debugEnabled;
    }
}
