/*
 * Holds a key name and iv string pair, and builds five such pairs from a fixed character string.
 * loadKeys reads the string's bytes as 48-byte blocks, interleaving one block into a 16-byte key
 * and the mirrored block into a 32-byte iv.
 */
package com.getui.gis.sdk.crypto.impl;

import android.text.TextUtils;

public class CipherKey {
    private String key;
    private String iv;

    public CipherKey(String key, String iv) {
        // A null or empty key or iv is rejected with NullPointerException, so every instance holds
        // two non-empty strings.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(iv)) {
            throw new NullPointerException();
        }

        this.key = key;
        this.iv = iv;
    }

    public static CipherKey[] loadKeys() {
        String src = "DvKxdmUwvK7QHs7tkaHYWTwa9UimDPLzI9dbjQRbLpNq1k30XBdF1ohdEVPSUZeQ3e9tGuXyJdZZ4vdufzY8Yzey2grrOXxCBeBlcilCrVQdbl3kC4XU1jCu3bC8eNUgG9FTqDb73HzKiMZLXJobQdYj0JB1XZNlsO2NrccNHYdWcUYwOYvz5yyjsPR813aDVWC69jfr7oMlIr8qiz4lRhoxbAPqEKYwERbU4vAEO2QjPDqF";
        int offset = 48;
        int keyLen = 16;
        int ivLen = 32;
        int keySize = 5;
        byte[] keyBytes = src.getBytes();
        CipherKey[] keys = new CipherKey[5];

        // entry j takes its key from block j and its iv from block (keySize - j - 1), each block being 48 bytes
        for (int j = 0; j < keySize; j++) {
            byte[] aesKey = new byte[keyLen];
            byte[] iv = new byte[ivLen];
            for (int i = 0; i < ivLen; i++) {
                if (i < keyLen) {
                    if (i % 2 == 0) {
                        // For j = 1, an even i = 2 reads index 48 + 16 + 4 = 68, while an odd i =
                        // 3 reads 48 + 3 = 51.
                        aesKey[i] = keyBytes[j * offset + keyLen + i * 2];
                    } else {
                        aesKey[i] = keyBytes[j * offset + i];
                    }
                }

                if (i % 4 == 0) {
                    // For j = 0 the iv comes from block 4, starting at 192. i = 4 reads 194, i = 5
                    // reads 192 + 16 + 5 = 213, and i = 31 reads 239, the last of the 240 bytes
                    // five blocks span.
                    iv[i] = keyBytes[(keySize - j - 1) * offset + i / 2];
                } else {
                    iv[i] = keyBytes[(keySize - j - 1) * offset + keyLen + i];
                }
            }

            keys[j] = new CipherKey(new String(aesKey), new String(iv));
        }
        return keys;

    }

    public String getKey() {
        return key;
    }

    public String getIv() {
        return iv;
    }

}
