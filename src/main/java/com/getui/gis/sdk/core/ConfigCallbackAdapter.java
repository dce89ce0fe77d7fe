/*
 * Listener that, once a stored config record reports a result, deletes the dex files under that
 * record's path; the result type and the held manager are not read.
 */
package com.getui.gis.sdk.core;

import com.getui.gis.sdk.info2.ConfigListener;
import com.getui.gis.sdk.info2.ConfigMessage;
import com.getui.gis.sdk.util.FileUtils;

class ConfigCallbackAdapter implements ConfigListener {

    final DataManager manager;

    ConfigCallbackAdapter(DataManager dataManager) {
        manager = dataManager;
    }

    @Override
    public void onResult(int resultType, ConfigMessage configMessage) {
        FileUtils.removeDexFiles(configMessage.getPath());
    }
}
