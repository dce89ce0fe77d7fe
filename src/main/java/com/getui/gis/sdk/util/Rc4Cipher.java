/*
 * Applies an RC4-style keystream by XOR, so the same crypt call both encrypts and decrypts with
 * the same key. A 256-entry state is built from the key and then stepped once per data byte; the
 * state is local to each call, so calls share nothing.
 */
package com.getui.gis.sdk.util;

/**
 * RC4算法的简单实现
 */

public class Rc4Cipher {
    private static void swap(int[] s, int i, int j) {

        int c = s[i];
        s[i] = s[j];
        s[j] = c;
    }

    /**
     * Accepts keys of 1 to 256 bytes that contain no more than three bytes equal to 14.
     */
    private static boolean isValidKey(byte[] key) {
        int keyLen = key.length;
        if(keyLen <= 0 || keyLen > 256) {
            return false;
        }

        int ioCount = 0;
        for(int i = 0; i < keyLen; i++) {
            int keyValue = key[i] & 0xFF;
            if(keyValue == 14 && ++ioCount > 3) {
                return false;
            }
        }
        return true;
    }

    public static byte[] crypt(byte[] data, String key) {
        // Encodes the key with the platform default charset, so the same key string can give
        // different key bytes on platforms with different defaults.
        return crypt(data, key.getBytes());
    }

    public static byte[] crypt(byte[] data, byte[] key) {

        if(!isValidKey(key)) {
            throw new IllegalArgumentException("key is fail!");
        }

        if(data.length < 1) {
            throw new IllegalArgumentException("data is fail!");
        }

        int[] s = new int[256];
        for(int i = 0; i < s.length; i++) {
            s[i] = i;
        }

        int j = 0;
        for(int i = 0; i < s.length; i++) {
            // Key scheduling cycles through the key bytes, masked to 0 to 255, while permuting the
            // state.
            j = (j + s[i] + (key[i % key.length] & 0xFF)) % 256;
            swap(s, i, j);
        }

        byte[] result = new byte[data.length];
        int x = 0;
        int y = 0;
        for(int i = 0; i < result.length; i++) {
            x++;
            x %= 256;
            y = (y + s[x]) % 256;
            swap(s, x, y);
            // Each output byte is the data byte XORed with the state entry at index (s[x] + s[y])
            // mod 256.
            result[i] = (byte)(s[(s[x] + s[y]) % 256] ^ data[i]);
        }

        return result;
    }
}
