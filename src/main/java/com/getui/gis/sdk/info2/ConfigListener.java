package com.getui.gis.sdk.info2;

/**
 * Callback that receives a ConfigMessage tagged with a pid.
 */
public interface ConfigListener {

    void onResult(int pid, ConfigMessage configMessage);

}
