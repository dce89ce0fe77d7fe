/*
 * Registry of Encryptor instances keyed by getType. The private constructor forces callers through
 * create, which runs init and registers AesEncryptor under "0".
 */
package com.getui.gis.sdk.crypto;

import com.getui.gis.sdk.crypto.impl.AesEncryptor;

import java.util.HashMap;
import java.util.Map;

public class RandomKeyEncryptor {
    private Map<String, Encryptor> encryptors;

    private RandomKeyEncryptor() {

    }

    public static RandomKeyEncryptor create() {
        RandomKeyEncryptor r = new RandomKeyEncryptor();
        r.init();
        return r;
    }

    private void init() {
        encryptors = new HashMap<String, Encryptor>();
        AesEncryptor aesEncryptor = AesEncryptor.create();
        encryptors.put(aesEncryptor.getType(), aesEncryptor);
    }

    public Encryptor getEncryptor(String type) {
        // Null or unregistered types both return null.
        return (type != null ? encryptors.get(type) : null);
    }

}
