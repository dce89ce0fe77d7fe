package com.getui.gis.sdk.info.report;

import com.getui.gis.sdk.info.JsonInfo;

import org.json.JSONObject;

/**
 * The payload is the JSON object ReportBuilder fills in; build leaves it set for every instance it
 * returns.
 */
public class UserInfo implements JsonInfo {
    JSONObject json;

    @Override
    public String getType() {
        return "bind_user";
    }

    @Override
    public JSONObject toJson() {
        // Returns the held object itself, so changes made by callers show up in the report.
        return json;
    }
}
