/*
 * Pairs encrypted bytes with the string parameters needed to reverse them. Both are kept and
 * returned as the same references that were passed in.
 */
package com.getui.gis.sdk.crypto;

import java.util.Map;

public class EncryptedPayload {
    private Map<String, String> params;
    private byte[] data;

    public EncryptedPayload(Map<String, String> params, byte[] data) {
        this.params = params;
        this.data = data;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public byte[] getData() {
        return data;
    }
}
