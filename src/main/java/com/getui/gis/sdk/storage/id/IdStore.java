package com.getui.gis.sdk.storage.id;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Keeps the SDK's ids in the app's preferences: the advertising id, the gic-id and the id last
 * handed to checkId.
 */
public class IdStore {
    private static final String PREFS = "ginsight_ids";
    private final SharedPreferences prefs;

    private IdStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static IdStore create(Context context) {
        return new IdStore(context);
    }

    public String readAdId() {
        return prefs.getString("ad_id", null);
    }

    public boolean saveAdId(String id) {
        return prefs.edit().putString("ad_id", id).commit();
    }

    public String readGicId() {
        return prefs.getString("gic_id", null);
    }

    public boolean saveGicId(String id) {
        return prefs.edit().putString("gic_id", id).commit();
    }

    public String readStoredId() {
        return prefs.getString("stored_id", null);
    }

    /**
     * True when the id is the one already stored; otherwise the id is stored in its place and the
     * answer is false (an empty id clears it).
     */
    public boolean checkId(String id) {
        String stored = readStoredId();
        if (!TextUtils.isEmpty(id) && id.equals(stored)) {
            return true;
        }
        prefs.edit().putString("stored_id", id).commit();
        return false;
    }
}
