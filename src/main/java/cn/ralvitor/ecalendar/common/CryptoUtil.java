package cn.ralvitor.ecalendar.common;

import android.util.Base64;

/**
 * Encodes the auth tokens the app sends with its requests.
 */
public class CryptoUtil {
    /** The bytes as Base64 text on one line. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
