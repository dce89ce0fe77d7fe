/*
 * Hex digest and payload-wrapping helpers. md5 hashes a string into 32 lowercase hex characters,
 * and fileMd5 streams a file into an uppercase digest built by toHexString. encryptWithNonce gzips
 * data and wraps it between two 8-byte pieces of the md5 of the current time. decryptWithNonce
 * strips those 16 bytes and gunzips the rest, so its input must keep that layout.
 */
package com.getui.gis.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /**
     * Returns null only if the MD5 algorithm is unavailable. The string is encoded with the
     * platform default charset before hashing.
     */
    public static String md5(String s) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        String result = null;
        byte[] btInput = s.getBytes();
        java.security.MessageDigest mdInst = null;
        try {
            mdInst = java.security.MessageDigest.getInstance("MD5");
        } catch(NoSuchAlgorithmException e) {
            LogUtils.logError(e);
        }
        if(mdInst != null) {
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int i = 32;
            char str[] = new char[i];
            int k = 0;
            for(int o = 0; o < 16; o++) {
                byte byte0 = md[o];
                // Splits each byte into high and low nibbles; the mask after the unsigned shift
                // keeps negative bytes in range, so 0xA5 gives 'a' then '5'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            result = new String(str);
        }
        return result;
    }

    /**
     * Output layout is 8 ASCII bytes from characters 0 to 7 of the timestamp hash, then the gzip
     * bytes, then 8 bytes from characters 24 to 31, so the length is gzip length + 16. Returns
     * null for null input or when compression returns null.
     */
    public static byte[] encryptWithNonce(byte[] data) {
        byte[] result = null;
        if(data == null) {
            return null;
        }

        byte[] send_rawData = GzipUtils.gzipCompress(data);
        if(send_rawData == null) {
            return null;
        }

        String timeStr = md5(String.valueOf(System.currentTimeMillis()));
        assert timeStr != null;

        byte[] headerBytes = timeStr.substring(0, 8).getBytes();
        byte[] tailBytes = timeStr.substring(24, 32).getBytes();
        result = new byte[send_rawData.length + 8 + 8];
        System.arraycopy(headerBytes, 0, result, 0, 8);
        System.arraycopy(send_rawData, 0, result, 8, send_rawData.length);
        System.arraycopy(tailBytes, 0, result, 8 + send_rawData.length, 8);
        return result;
    }

    public static String fileMd5(String path) {
        // "0" is returned when the digest cannot be created or when reading or hashing the file
        // fails.
        String info = "0";
        File sourcefile = new File(path);
        MessageDigest messagedigest;

        try {
            messagedigest = MessageDigest.getInstance("MD5");
            if(messagedigest == null) {
                return info;
            }
        } catch(NoSuchAlgorithmException e) {
            LogUtils.logError(e);
            return info;
        }

        FileInputStream in = null;
        byte buffer[] = new byte[1024 * 10];
        int len;

        try {
            in = new FileInputStream(sourcefile);
            while((len = in.read(buffer)) > 0) {
                // A short read is copied into an array of exactly len bytes, so leftover bytes
                // from an earlier chunk are never hashed.
                if(len < 1024 * 10) {
                    byte[] data = new byte[len];
                    System.arraycopy(buffer, 0, data, 0, len);
                    messagedigest.update(data);
                } else {
                    messagedigest.update(buffer);
                }
            }
            byte[] byteArray = messagedigest.digest();
            info = toHexString(byteArray, 0, byteArray.length);
            in.close();
        } catch(Exception e) {
            LogUtils.logError(e);
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch(Exception e) {
                    LogUtils.logError(e);
                }
            }
        }
        return info;
    }

    /**
     * Encodes b[from] through b[from + len - 1] as two uppercase hex digits each, so the indexes
     * must lie inside b.
     */
    public static String toHexString(byte[] b, int from, int len) {
        StringBuilder sb = new StringBuilder();
        for(int i = from; i < from + len; i++) {
            sb.append(String.format("%02X", b[i]));
        }
        return sb.toString();
    }

    /**
     * Inputs shorter than the 16 wrapper bytes give null. Otherwise the first 8 and last 8 bytes
     * are dropped before decompression, whatever their contents.
     */
    public static byte[] decryptWithNonce(byte[] data) {
        if(data == null || data.length < 16) {
            return null;
        }

        byte[] dest = new byte[data.length - 16];
        System.arraycopy(data, 8, dest, 0, data.length - 16);
        return GzipUtils.gzipDecompress(dest);
    }
}
