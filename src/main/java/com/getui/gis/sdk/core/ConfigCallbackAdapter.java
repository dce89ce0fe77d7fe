package com.getui.gis.sdk.core;

import com.getui.gis.sdk.model.ConfigListener;
import com.getui.gis.sdk.model.ConfigMessage;
import com.getui.gis.sdk.util.FileUtils;

/**
 * Listener attached to an outdated config record during a version change.
 */
class ConfigCallbackAdapter implements ConfigListener {

    final DataManager manager;

    ConfigCallbackAdapter(DataManager dataManager) {
        manager = dataManager;
    }

    @Override
    public void onConfigChanged(int resultType, ConfigMessage configMessage) {
        // Deletes the dex files under the path carried by the message, whatever the result type.
        FileUtils.removeDexFiles(configMessage.getPath());
    }
}
