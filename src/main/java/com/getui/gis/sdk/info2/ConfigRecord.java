package com.getui.gis.sdk.info2;

import com.getui.gis.sdk.util.LogUtils;

import org.json.JSONObject;

/**
 * One downloaded extension's config: its name (the file name under the libs path), version, url and
 * type. Stored RC4-encrypted as its JSON text (toString) and read back with fromJson.
 */
public class ConfigRecord {
    private int id;
    private String name;
    private String version;
    private String url;
    private String type;

    /**
     * Hands the listener this record's data at once, as its result.
     */
    public void registerListener(ConfigListener listener) {
        ConfigMessage message = new ConfigMessage();
        message.setSuccess(true);
        message.setName(name);
        message.setPath(name);
        message.setUrl(url);
        message.setType(type);
        message.setData(toString());
        listener.onResult(id, message);
    }

    public static ConfigRecord fromJson(JSONObject json) {
        ConfigRecord record = new ConfigRecord();
        record.id = json.optInt("id");
        record.name = json.optString("name", null);
        record.version = json.optString("version", null);
        record.url = json.optString("url", null);
        record.type = json.optString("type", null);
        return record;
    }

    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("name", name);
            json.put("version", version);
            json.put("url", url);
            json.put("type", type);
            return json.toString();
        } catch (Exception e) {
            LogUtils.logError(e);
            return null;
        }
    }
}
