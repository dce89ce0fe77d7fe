package com.tencent.beacon.event;

import android.content.Context;

import java.security.MessageDigest;

/**
 * Replaces an event name by its hash when the strategy asks for encoded names.
 */
public class EventEncoder {
    private static EventEncoder instance;

    public static synchronized EventEncoder getInstance(Context context) {
        if (instance == null) {
            instance = new EventEncoder();
        }
        return instance;
    }

    public String encode(String name) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(name.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return name;
        }
    }
}
