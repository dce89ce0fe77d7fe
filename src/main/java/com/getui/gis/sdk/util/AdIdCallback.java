/*
 * Receives the result of one advertising-ID lookup: info on success, otherwise failure.
 */
package com.getui.gis.sdk.util;

public interface AdIdCallback {
    void onSuccess(AdIdInfo adIdInfo);

    void onFailure();
}
