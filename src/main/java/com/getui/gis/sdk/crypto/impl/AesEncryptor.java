/*
 * Encrypts bytes with a CipherKey entry picked at random and a key string built from the type,
 * that entry's iv and the current time. The key name, type and time travel in the payload's params
 * so AesDecryptor can rebuild the same key string. create must be used so that init loads the keys
 * and seeds the Random before encrypt runs.
 */
package com.getui.gis.sdk.crypto.impl;

import com.getui.gis.sdk.crypto.EncryptedPayload;
import com.getui.gis.sdk.crypto.Encryptor;
import com.getui.gis.sdk.util.LogUtils;
import com.getui.gis.sdk.util.Md5Utils;
import com.getui.gis.sdk.util.Rc4Cipher;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class AesEncryptor implements Encryptor {
    private CipherKey[] keys;
    private Random random;

    private AesEncryptor() {
    }

    public static AesEncryptor create() {
        AesEncryptor r = new AesEncryptor();
        r.init();
        return r;
    }

    /**
     * Returns null when loadKeys gave no entries. Otherwise nextInt(length) picks an index in
     * 0..length-1, which is 0 to 4 for five keys.
     */
    private CipherKey pickKey() {
        CipherKey cipherKey;
        if (keys.length != 0) {
            cipherKey = keys[random.nextInt(keys.length)];
        } else {
            cipherKey = null;
        }

        return cipherKey;
    }

    private void init() {
        random = new Random(System.currentTimeMillis());
        keys = CipherKey.loadKeys();
    }

    @Override
    public EncryptedPayload encrypt(byte[] data) {
        // Stays null for null data, for no key, or when either the cipher call or the map building
        // throws.
        EncryptedPayload r = null;
        if (data != null) {
            CipherKey cipherKey = pickKey();
            if (cipherKey != null) {
                long timestamp = System.currentTimeMillis();
                byte[] newData = null;
                try {
                    newData = Rc4Cipher.crypt(data, sign(timestamp, cipherKey.getIv()));
                } catch (Throwable e) {
                    LogUtils.logError(e);
                }

                if (newData != null) {
                    Map<String, String> params = null;
                    try {
                        params = new TreeMap<String, String>();
                        params.put("GT_C_T", getType());
                        params.put("GT_C_K", cipherKey.getKey());
                        // Sent as decimal text, the same text sign appends to the iv, so the
                        // receiver's hash matches.
                        params.put("GT_T", String.valueOf(timestamp));
                    } catch (Throwable e) {
                        LogUtils.logError(e);
                    }

                    if (params != null) {
                        r = new EncryptedPayload(params, newData);
                    }
                }
            }
        }

        return r;
    }

    @Override
    public String getType() {
        return "0";
    }

    private String sign(long timestamp, String iv) {
        return Md5Utils.md5(getType() + iv + timestamp);
    }
}
