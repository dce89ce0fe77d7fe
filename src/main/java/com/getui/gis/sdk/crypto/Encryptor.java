/*
 * Turns raw bytes into an EncryptedPayload; getType names the scheme so registries can key it.
 */
package com.getui.gis.sdk.crypto;

public interface Encryptor {

    EncryptedPayload encrypt(byte[] data);
    String getType();
}
