/*
 * Reverses AesEncryptor's output. It looks up the iv stored for the payload's key name and passes
 * type, iv and timestamp through Md5Utils.md5 to rebuild the key string for Rc4Cipher.crypt.
 * create must run init first so the key-name-to-iv map exists.
 */
package com.getui.gis.sdk.crypto.impl;

import android.text.TextUtils;

import com.getui.gis.sdk.crypto.Decryptor;
import com.getui.gis.sdk.util.LogUtils;
import com.getui.gis.sdk.util.Md5Utils;
import com.getui.gis.sdk.util.Rc4Cipher;

import java.util.HashMap;
import java.util.Map;

public class AesDecryptor implements Decryptor {
    private Map<String, String> keys;

    public static AesDecryptor create() {
        AesDecryptor r = new AesDecryptor();
        r.init();
        return r;
    }

    private void init() {
        CipherKey[] cipherKeys = CipherKey.loadKeys();
        keys = new HashMap<String, String>();
        for (int i = 0; i < cipherKeys.length; i++) {
            CipherKey e = cipherKeys[i];
            keys.put(e.getKey(), e.getIv());
        }
    }

    @Override
    public String getType() {
        return "0";
    }

    @Override
    public byte[] decrypt(byte[] data, Map<String, String> info) {
        byte[] dest = null;
        // Returns null instead of throwing in each of these cases: info is null, any of the three
        // fields is empty, the key name is unknown, or the cipher call throws.
        if (info != null) {
            String type = info.get("GT_C_T");
            String key = info.get("GT_C_K");
            String timestamp = info.get("GT_T");

            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(timestamp)) {
                String iv = keys.get(key);
                if (iv != null) {
                    try {
                        dest = Rc4Cipher.crypt(data, hash(timestamp, iv));
                    } catch (Throwable e) {
                        LogUtils.logError(e);
                    }
                }
            }
        }
        return dest;
    }

    /**
     * Must match AesEncryptor.sign, so timestamp is the decimal text sent in GT_T.
     */
    private String hash(String timestamp, String iv) {
        return Md5Utils.md5(getType() + iv + timestamp);
    }
}
