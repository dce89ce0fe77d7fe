/*
 * Maps each Decryptor's getType string to its instance. create calls init, so AesDecryptor is
 * registered under "0" before getDecryptor can run.
 */
package com.getui.gis.sdk.crypto;

import com.getui.gis.sdk.crypto.impl.AesDecryptor;

import java.util.HashMap;
import java.util.Map;

public class CryptoRegistry {
    private Map<String, Decryptor> decryptors;

    public static CryptoRegistry create() {
        CryptoRegistry r = new CryptoRegistry();
        r.init();
        return r;
    }

    private void init() {
        decryptors = new HashMap<String, Decryptor>();
        AesDecryptor aesDecryptor = AesDecryptor.create();
        decryptors.put(aesDecryptor.getType(), aesDecryptor);
    }

    public	Decryptor getDecryptor(String type) {
        // A null type or an unregistered one such as "1" both yield null.
        return (type != null ? decryptors.get(type) : null);
    }

}
