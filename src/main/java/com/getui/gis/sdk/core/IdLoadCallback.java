/*
 * Receives the result of the async ad-id fetch started during runtime setup and saves a non-empty
 * id to the id store.
 */
package com.getui.gis.sdk.core;

import android.text.TextUtils;

import com.getui.gis.sdk.util.AdIdCallback;
import com.getui.gis.sdk.util.AdIdInfo;
import com.getui.gis.sdk.util.LogUtils;

class IdLoadCallback implements AdIdCallback {

    final DataManager manager;

    IdLoadCallback(DataManager dataManager) {
        manager = dataManager;
    }

    @Override
    public void onSuccess(AdIdInfo result) {
        try {
            String Id = result.getId();
            if (!TextUtils.isEmpty(Id)) {
                // The runtime info gets the id only when the store reports a successful save;
                // errors are logged, and a failed fetch does nothing.
                if (manager.idStore.saveAdId(Id)) {
                    manager.runtimeInfo.setGicid(result.getId());
                }
            }
        } catch (Throwable t) {
            LogUtils.logError(t);
        }
    }

    @Override
    public void onFailure() {
    }

}
