/*
 * Contract for reversing bytes with a string parameter map; getType names the scheme for lookup.
 */
package com.getui.gis.sdk.crypto;

import java.util.Map;

public interface Decryptor {
    String getType();
    byte[] decrypt(byte[] data, Map<String, String> info);
}
