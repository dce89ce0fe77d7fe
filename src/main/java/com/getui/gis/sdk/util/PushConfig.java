/*
 * Reads push-service identity data: a stored device ID from a fixed file on shared storage, and
 * string values from the app's manifest meta-data. It also derives a token by XORing an MD5 of the
 * app's id, secret, key and package name with the bytes of the app's files/init.pid. Every method
 * returns null or an empty string instead of throwing, so callers must check the result.
 */
package com.getui.gis.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Set;

public class PushConfig {
    /**
     * The file must decrypt, via Md5Utils.decryptWithNonce, to UTF-8 text of the form
     * 'V1|<id>|...', and the second field is returned, so 'V1|abc|x' gives 'abc'. Any other
     * prefix, a missing file or an error gives null.
     */
    public static String readStoredDeviceId() {
        String deviceId = null;

        // A fixed absolute path on shared storage; the process needs access to that location to
        // read it.
        String DID_PATH = "/sdcard/libs/com.getui.sdk.deviceId.db";
        File file = new File(DID_PATH);
        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        try {
            fis = new FileInputStream(DID_PATH);
            baos = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int len = -1;
            while ((len = fis.read(buff)) != -1) {
                baos.write(buff, 0, len);
            }
            byte[] content = baos.toByteArray();
            byte[] realDid = Md5Utils.decryptWithNonce(content);
            String tmpDid = new String(realDid, "utf-8");
            String[] didArray = tmpDid.split("\\|");
            if (didArray.length > 1 && "V1".equals(didArray[0])) {
                deviceId = didArray[1];
            }
        } catch (Exception e) {
            LogUtils.logError(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }
        }

        return deviceId;
    }

    public static String getPushAppId(Context ctx) {
        return getMetaData(ctx, "PUSH_APPID");
    }

    /**
     * Scans the keys for an exact match and returns the value's toString. An absent key, missing
     * meta-data, or a null value (whose toString throws and is caught) all give an empty string.
     */
    private static String getMetaData(Context ctx, String key) {
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData != null) {
                Set<String> keySet = metaData.keySet();
                for (String keyName : keySet) {
                    if (keyName.equals(key)) {
                        Object val = metaData.get(keyName);
                        return val.toString();
                    }
                }
                return "";
            }
        } catch (Exception e) {
            LogUtils.logError(e);
        }
        return "";
    }

    /**
     * Returns null unless all three meta-data values are non-empty and init.pid exists with
     * exactly as many bytes as the MD5 string. Otherwise each output byte is the XOR of the two
     * inputs at the same position.
     */
    public static String computeAppToken(Context ctx) {
        String keyString = null;
        try {
            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                String pushAppId = getPushAppId(ctx);
                String pushAppSecret = getPushAppSecret(ctx);
                String appKey = getPushAppKey(ctx);

                // The empty strings that getMetaData returns for absent keys fail these isEmpty
                // checks, so no key is computed and the method ends with null.
                if (!TextUtils.isEmpty(pushAppId) && !TextUtils.isEmpty(pushAppSecret) && !TextUtils.isEmpty(appKey)) {
                    keyString = Md5Utils.md5(pushAppId + pushAppSecret + appKey + ctx.getPackageName());
                    if (TextUtils.isEmpty(keyString)) {
                        keyString = null;
                    }
                }
            }

            byte[] hashedKey = null;
            if (keyString != null) {
                // Both getBytes and the String built from the XOR result use the platform default
                // charset.
                hashedKey = keyString.getBytes();
            }

            if (hashedKey != null) {
                byte[] didBytes = readInitPid(ctx);
                // Lengths must match exactly; a shorter or longer init.pid gives null rather than
                // a partial XOR.
                if (didBytes != null && hashedKey.length == didBytes.length) {
                    byte[] encode = new byte[didBytes.length];
                    for (int i = 0; i < encode.length; i++) {
                        encode[i] = (byte) (hashedKey[i] ^ didBytes[i]);
                    }
                    return new String(encode);
                }
            }
        } catch (Throwable t) {
            LogUtils.logError(t);
        }
        return null;
    }

    /**
     * Returns the whole of files/init.pid under the app's data directory as bytes, or null when
     * the file is absent or reading fails.
     */
    private static byte[] readInitPid(Context context) {
        byte[] did = null;

        String DID_PATH = context.getApplicationInfo().dataDir + "/files/init.pid";
        File file = new File(DID_PATH);
        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        try {
            fis = new FileInputStream(DID_PATH);
            baos = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int len = -1;
            while ((len = fis.read(buff)) != -1) {
                baos.write(buff, 0, len);
            }

            did = baos.toByteArray();
        } catch (Exception e) {
            LogUtils.logError(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }
        }

        return did;
    }

    private static String getPushAppKey(Context ctx) {
        return getMetaData(ctx, "PUSH_APPKEY");
    }

    private static String getPushAppSecret(Context ctx) {
        return getMetaData(ctx, "PUSH_APPSECRET");
    }
}
