/*
 * Collects device, OS, network and process facts from Android system services, sysfs and /proc,
 * and turns events and settings into stored rows and wire-ready request data. buildUserEvent
 * assembles a UserEvent whose parameter map carries identity, network and timing values.
 * insertEvents stores events as Java-serialized blobs in RecordTable rows, and queryRecentEvents
 * reads them back and purges rows that no longer decode. The toXxxBean converters and
 * buildRequestPacket flatten maps with joinParams into "k=v&k=v" text, and compressAndEncrypt and
 * decryptAndDecompress wrap payload bytes in opposite orders. The methods that open the database
 * directly share DbHelper.LOCK, and the static instance decides whether getNetworkTypeSafe reports
 * a real network type.
 */
package com.tencent.beacon.utils;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.beacon.event.ConfigCenter;
import com.tencent.beacon.event.EventEncoder;
import com.tencent.beacon.event.EventManager;
import com.tencent.beacon.event.UserAction;
import com.tencent.beacon.event.UserEvent;
import com.tencent.beacon.log.BeaconLog;
import com.tencent.beacon.protocol.event.EventBean;
import com.tencent.beacon.protocol.net.AnalysisBean;
import com.tencent.beacon.protocol.net.DetailBean;
import com.tencent.beacon.protocol.net.NetBean;
import com.tencent.beacon.protocol.packet.RequestPacket;
import com.tencent.beacon.runinfo.RunInfo;
import com.tencent.beacon.utils.db.DbHelper;
import com.tencent.beacon.utils.db.NetRecord;
import com.tencent.beacon.utils.db.RecordTable;
import com.tencent.beacon.utils.strategy.StrategyBean;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.util.EncodingUtils;

/**
 * Most members are static helpers; the single instance only carries a Context for getMemoryDetail
 * and, by existing, lets getNetworkTypeSafe report a real network type.
 */
public final class BeaconUtils {

    /**
     * Created lazily by getInstance and never replaced afterwards, so any Context passed in later
     * calls is ignored.
     */
    private static BeaconUtils instance = null;
    /**
     * The Context from the first successful getInstance call; getMemoryDetail is the only reader.
     */
    private Context context = null;

    private BeaconUtils(Context context) {
        this.context = context;
    }

    /**
     * 获取单例, context 为空且未创建时返回null
     */
    public static synchronized BeaconUtils getInstance(Context context) {
        // The first non-null context creates the singleton; calls with a null context before that
        // return null, and every call afterwards returns the same instance whatever context it
        // passes, which the synchronized method keeps race-free.
        if (instance == null && context != null) {
            instance = new BeaconUtils(context);
        }
        return instance;
    }

        /**
     * 清除非规范字符
     */
    public static String sanitizeUserId(String userID) {
        // Pipes become underscores before trimming, so "ab|c " turns into "ab_c"; a null userID
        // throws NullPointerException here because nothing checks it first.
        String result = userID.replace('|','_').trim();//忽略首尾空格
        if(isAsciiPrintable(result)) {
            // An id shorter than 5 characters only triggers a warning and is still returned
            // unchanged, e.g. "abc" comes back as "abc".
            if(result.length() < 5) {
                BeaconLog.warn(" userID is invalid!! userID is too short, length < 5!");
            }
            // Ids above 128 characters keep their first 128; shorter printable ids pass through as
            // they are.
            if(result.length() > 128) {
                result = result.substring(0, 128);
            }
        }else{
            BeaconLog.warn("userID is invalid!! userID should be ASCII code in 32-126!"
                    +" userID:" + userID);
            // One character outside 32–126 anywhere, such as a tab or a non-Latin letter, replaces
            // the whole id with "10000" rather than stripping that character.
            result = "10000";
        }
        return result;
    }
    
    /**
     * 检查字符串是否为包含必须是ASCII code 在32-126之间
     * @param str 校验的字符串
     * @return 不合法的字符返回false,都合法返回true
     */
    public static boolean isAsciiPrintable(String str) {
        // Scans from the last character backwards and stops at the first bad one; an empty string
        // has nothing to reject and returns true, while null throws NullPointerException. Space
        // (32) is accepted and DEL (127) is not.
        int sz = str.length();
        for (int i = sz - 1; i >= 0; i -- ) {
            char ch = str.charAt(i);
            if (ch < 32 || ch >= 127) {
                return false;
            }
        }
        return true;
    }

    /**
     * 清除非规范字符
     */
    public static String checkChannelID(String channelID) {
        // Null, blank and non-numeric input all end as "unknown"; only an all-digit trimmed value
        // is kept.
        String result = "unknown";
        if (channelID != null && channelID.trim().length() != 0) {
            String str = channelID.trim();
            boolean is_numeric = true;
            // Any character outside '0'–'9' (codes 48–57) ends the scan, so "-12", "1.5" or "12a"
            // count as non-numeric and fall back to "unknown".
            for (int i = str.length() -1 ; i >= 0; i--) {
                int chLoc = str.charAt(i);
                if (chLoc > 57 || chLoc < 48) {
                    is_numeric = false;
                    break;
                }
            }
            if (is_numeric) {
                result = channelID.trim();
                // Numeric ids keep at most 16 digits, e.g. a 20-digit channel keeps its first 16.
                if(result.length() > 16) {
                    result = result.substring(0, 16);
                }
            } else {
                BeaconLog.warn("channelID is invalid!! channelID should be Numeric!"
                        +" channelID:" + channelID);
            }
        }
        return result;
    }

    /**
     * 解析 yyyy-MM-dd HH:mm:ss 格式的时间
     */
    public static Date parseDate(String text) {
        // Returns null for null, blank or unparsable text; parsing uses the default time zone.
        Date date = null;
        if (text != null && text.trim().length() > 0) {
            try {
                // A fresh SimpleDateFormat per call avoids sharing that non-thread-safe class;
                // DateFormat.parse(String) accepts trailing text after a valid prefix and throws
                // only when nothing at the start matches.
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
            } catch (ParseException e) {
                BeaconLog.printThrowable(e);
            }
        }
        return date;
    }

    /**
     * 获取应用信息
     */
    public static String getOsVersionInfo(){
        // Produces text like "Android 9,level 28"; each part falls back to an empty string on
        // failure, giving "Android ,level " at worst.
        StringBuffer sb = new StringBuffer();
        sb.append("Android ").append(getOsRelease());
        sb.append(",level ").append(getSdkLevel());
        return sb.toString();
    }
    
    /**
     * 获取SDK版本
     */
    public static String getSdkLevel() {
        String release = "";
        try {
            // Build.VERSION.SDK holds the API level as a string, which getMacAddress and
            // getSensorInfo later parse back into an int.
            release = android.os.Build.VERSION.SDK;
        } catch (Throwable e) {
            BeaconLog.error("getApiLevel error");
            BeaconLog.printThrowable(e);
        }
        return release;
    }

    /**
     * 获取操作系统版本
     */
    public static String getOsRelease() {
        String release = "";
        try {
            release = android.os.Build.VERSION.RELEASE;
        } catch (Throwable e) {
            BeaconLog.error("getVersion error");
            BeaconLog.printThrowable(e);
        }
        return release;
    }

    /**
     * 获取设备型号
     */
    public static String getDeviceName() {
        String model = "";
        try {
            model = android.os.Build.MODEL;
        } catch (Throwable e) {
            BeaconLog.error("getDeviceName error");
            BeaconLog.printThrowable(e);
        }
        return model;
    }

    /**
     * 获取硬件名称
     */
    public static String getHardware() {
        // Returns null when the field is absent, null or unreadable, unlike the neighbouring
        // getters that start from an empty string.
        String hardware = null;
        try {
            // Going through reflection means a Build class without HARDWARE ends in the catch and
            // a null result instead of a linkage error.
            Object value = Build.class.getField("HARDWARE").get(null);
            if (value != null) {
                hardware = value.toString();
            }
        } catch (Throwable e) {
            BeaconLog.warn("getCpuProductorName error!");
        }
        return hardware;
    }
    
    /**
     * 获取Brand.
     */
    public static String getBrand() {
        String brand = null;
        try {
            brand = android.os.Build.BRAND;
        } catch (Throwable e) {
            BeaconLog.error("getBrand error!");
            BeaconLog.printThrowable(e);
        }
        return brand;
    }
    
    /**
     * 获取Country
     */
    public static String getCountry2() {
        String country = null;
        try {
            country = Locale.getDefault().getCountry();
        } catch (Throwable e) {
            BeaconLog.error("getCountry error!");
            BeaconLog.printThrowable(e);
        }
        return country;
    }
    
    /**
     * 获取Language
     */
    public static String getLanguage2() {
        String language = null;
        try {
            language = Locale.getDefault().getLanguage();
        } catch (Throwable e) {
            BeaconLog.error("getLanguage error!");
            BeaconLog.printThrowable(e);
        }
        return language;
    }

    /**
     * 获得IMEI.
     */
    public static String getImei(Context context) {
        // Returns an empty string for a null context, missing phone permission, a null id from the
        // system, or any exception; real values are lowercased.
        String imei = "";
        if (context == null) {
            BeaconLog.error("getImei but context == null!");
            return imei;
        }
        try {
            // The permission check runs before getDeviceId so a missing permission yields an empty
            // id rather than a SecurityException.
            if (AppInfo.hasPhonePermission(context)) {
                imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                imei = (imei == null) ? "" : imei.toLowerCase();
            } else {
                imei = "";
            }
            BeaconLog.info("IMEI:" + imei);
        } catch (Throwable e) {
            BeaconLog.error("getImei error!");
        }
        return imei;
    }

    /**
     * 获得IMSI.
     */
    public static String getImsi(Context context) {
        // Same contract as getImei but for the subscriber id: empty on null context, no
        // permission, null value or failure, lowercased otherwise.
        String imsi = "";
        if (context == null) {
            BeaconLog.error("getImsi but context == null!");
            return imsi;
        }
        try {
            if (AppInfo.hasPhonePermission(context)) {
                imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
                imsi = (imsi == null) ? "" : imsi.toLowerCase();
            } else {
                imsi = "";
            }
        } catch (Throwable e) {
            BeaconLog.error("getImsi error!");
        }
        return imsi;
    }
    
    /**
     * 获得android id.
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        if (context == null) {
            BeaconLog.error("getAndroidId but context == null!");
            return androidId;
        }
        try {
            // Reads ANDROID_ID from Settings.Secure; a null value becomes an empty string and any
            // other value is lowercased.
            androidId=android.provider.Settings
                    .Secure.getString(context.getContentResolver() , android.provider.Settings.Secure.ANDROID_ID );
            if(androidId == null) androidId= "";
            else androidId= androidId.toLowerCase();
        } catch (Throwable e) {
            BeaconLog.error("getAndroidId error!");
            BeaconLog.printThrowable(e);
        }
        return androidId;
    }
    
    /**
     * 获得Phone的MAC
     * @param context 上下文
     * @return mac
     */
    public static String getMacAddress(Context context) {
        // Returns an empty string for a null context, when no source yields an address, or on any
        // exception; found addresses are lowercased.
        String _mac = "";
        if (null == context) {
            BeaconLog.error("getMacAddress but context == null!");
            return _mac;
        }
        try {
            // Below API 23 the address comes from WifiManager; from 23 on, the sysfs files are
            // tried instead, in the order listed.
            if (Integer.valueOf(android.os.Build.VERSION.SDK) < 23) {
                android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                android.net.wifi.WifiInfo wi = wifi.getConnectionInfo();
                _mac = wi.getMacAddress();
                _mac = (null == _mac) ? "" : _mac.toLowerCase();
            } else {
                // 6.0及以上从系统文件读取
                String[] paths = { "/sys/class/net/wlan0/address", "/sys/devices/virtual/net/wlan0/address" };
                for (String path : paths) {
                    // readFileUtf8 returns an empty string on failure, so an unreadable first path
                    // just falls through to the second; the first non-empty trimmed content wins.
                    _mac = readFileUtf8(path).toString().trim();
                    if (null != _mac && _mac.length() > 0) {
                        _mac = _mac.toLowerCase();
                        return _mac;
                    }
                }
            }
        } catch (Throwable e) {
            BeaconLog.printThrowable(e);
        }
        return _mac;
    }
   
    /**
     * 获得wifi ssid.
     */
    public static String getWifiSsid(Context context) {
        // Returns the SSID only when the connection reports a BSSID; otherwise, and for a null
        // context or an exception, the result stays empty.
        String wifi = "";
        if (context == null) {
            BeaconLog.error("getWifiSSID but context == null!");
            return wifi;
        }
        
        try {
            android.net.wifi.WifiManager wifiMgr = (android.net.wifi.WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            android.net.wifi.WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (wifiInfo.getBSSID() != null) {
                return wifiInfo.getSSID();
            }
        } catch (Throwable e) {
            BeaconLog.printThrowable(e);
            BeaconLog.error("getWifiSSID error!");
        }
        
        return wifi;
    }
    
    
    /**
     * 获取wifi bssid
     */
    public static String getWifiBssidOrEmpty(Context context) {
        // Returns whatever getBSSID yields unchanged, including null; only a null context or an
        // exception gives an empty string.
        String wifi = "";
        if (context == null) {
            BeaconLog.error("getMacAddress but context == null!");
            return wifi;
        }
        
        try {
            android.net.wifi.WifiManager wifiMgr = (android.net.wifi.WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            android.net.wifi.WifiInfo wi = wifiMgr.getConnectionInfo();
            wifi = wi.getBSSID();
        } catch (Throwable e) {
            BeaconLog.printThrowable(e);
            BeaconLog.error("getMacAddress error!");
            wifi = "";
        }
        
        return wifi;
    }
    
    /**
     * 获取屏幕信息，成功返回metrics，失败返回空.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        // Fills a fresh DisplayMetrics from the default display; returns null for a null context
        // or on any failure, so callers must null-check.
        DisplayMetrics metrics = null;
        
        if (context == null) {
            BeaconLog.error("getDisplayMetrics but context == null!");
            return metrics;
        }
        
        try {
            metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getMetrics(metrics);
        } catch (Throwable e) {
            BeaconLog.error("getDisplayMetrics error!");
            BeaconLog.printThrowable(e);
            return null;
        }
        return metrics;
    }
    
    
    /**
     * 获取手机的内部存储空间.
     */
    public static String getDataStorageSize() {
        // Returns the data partition's total size in MB as text, or null when StatFs fails.
        String size = null;
        try {
            File localFile0 = Environment.getDataDirectory();
            StatFs localStatFs = new StatFs(localFile0.getPath());
            long l = localStatFs.getBlockSize();
            // Block size is a long, so the product does not overflow int: 4096-byte blocks times
            // 7,864,320 blocks is 32,212,254,720 bytes, which divided by 1024 twice gives "30720".
            size = "" + l * localStatFs.getBlockCount() / 1024L / 1024L;
        } catch (Throwable e) {
            BeaconLog.error("getDisplayMetrics error!");
            BeaconLog.printThrowable(e);
        }

        return size;
    }

    /**
     * 获取当天的日期字符串 yyyy-MM-dd
     */
    public static String getTodayDate() {
        String date;
        try {
            // Formats the current time as yyyy-MM-dd in the default time zone; returns an empty
            // string if formatting throws.
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        } catch (Throwable e) {
            BeaconLog.printThrowable(e);
            date = "";
        }
        return date;
    }

    /**
     * 获取当天零点的毫秒时间, 失败返回-1
     */
    public static long getTodayStartMillis() {
        long time;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Formatting and reparsing drops the time of day, so the result is the current day's
            // local midnight in epoch milliseconds; -1 signals failure.
            time = format.parse(format.format(new Date())).getTime();
        } catch (Throwable e) {
            BeaconLog.printThrowable(e);
            time = -1L;
        }
        return time;
    }

    /**
     * 获取可用内存, 失败返回-1
     */
    public static long getFreeMemory(Context context) {
        // Returns ActivityManager's availMem in bytes, or -1 for a null context or any failure.
        if (context == null) {
            BeaconLog.error("getFreeMem but context == null!");
            return -1L;
        }
        long free;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);
            free = info.availMem;
        } catch (Throwable e) {
            BeaconLog.error("getFreeMem error!");
            BeaconLog.printThrowable(e);
            free = -1L;
        }
        return free;
    }

    /**
     * 获取当前进程的内存详情, 以逗号分隔
     */
    public final String getMemoryDetail() {
        // Instance method because it needs the Context captured by getInstance; returns an empty
        // string when that context is null or the lookup fails.
        if (context == null) {
            BeaconLog.error("getFreeMem but context == null!");
            return "";
        }
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Fills the shared AppInfo.pid on first use; getCpuUsage reads the same field to build
            // its /proc path.
            if (AppInfo.pid == 0) {
                AppInfo.pid = android.os.Process.myPid();
            }
            Debug.MemoryInfo[] infos = manager.getProcessMemoryInfo(new int[] { AppInfo.pid });
            // Exactly one entry is expected because one pid was requested; anything else falls
            // through to the empty result.
            if (infos != null && infos.length == 1) {
                StringBuffer sb = new StringBuffer();
                // Eight values in this order: total, dalvik, native and other private dirty, then
                // total, dalvik, native and other PSS, joined by commas.
                sb.append(infos[0].getTotalPrivateDirty()).append(",")
                        .append(infos[0].dalvikPrivateDirty).append(",")
                        .append(infos[0].nativePrivateDirty).append(",")
                        .append(infos[0].otherPrivateDirty).append(",")
                        .append(infos[0].getTotalPss()).append(",")
                        .append(infos[0].dalvikPss).append(",").append(infos[0].nativePss)
                        .append(",").append(infos[0].otherPss);
                return sb.toString();
            }
        } catch (Throwable e) {
            BeaconLog.error("getFreeMem error!");
            BeaconLog.printThrowable(e);
        }
        return "";
    }

    /**
     * 间隔500ms采样计算当前进程的CPU占用
     */
    public static String getCpuUsage() {
        // Samples aggregate and per-process CPU ticks twice, 500 ms apart, so the calling thread
        // is blocked for at least that long; "0" is returned when nothing can be computed.
        long processTime2 = 0L;
        String usage = "0";
        try {
            // AppInfo.pid is used as is; getMemoryDetail is the method in this class that fills it
            // in.
            String processStatPath = "/proc/" + AppInfo.pid + "/stat";
            String totalLine1 = readFirstLine("/proc/stat");
            String[] totalFields1;
            long totalTime1;
            // The aggregate line starts with "cpu" followed by two spaces, so splitting on single
            // spaces leaves index 1 empty and puts the counters at indexes 2 through 10, which are
            // summed into one total.
            if (totalLine1 != null && (totalFields1 = totalLine1.split(" ")).length >= 11) {
                // Integer.parseInt throws for a counter above Integer.MAX_VALUE; the outer catch
                // then returns the default "0".
                int sum = Integer.parseInt(totalFields1[2]) + Integer.parseInt(totalFields1[3])
                        + Integer.parseInt(totalFields1[4]) + Integer.parseInt(totalFields1[5])
                        + Integer.parseInt(totalFields1[6]) + Integer.parseInt(totalFields1[7])
                        + Integer.parseInt(totalFields1[8]) + Integer.parseInt(totalFields1[9]);
                totalTime1 = Integer.parseInt(totalFields1[10]) + sum;
                BeaconLog.debug("totalCpuTime1:" + totalTime1);
            } else {
                totalTime1 = 0L;
            }
            String processLine1 = readFirstLine(processStatPath);
            String[] processFields1;
            long processTime1;
            // In the process stat line, indexes 13–16 hold utime, stime, cutime and cstime, whose
            // sum is the process's ticks so far.
            if (processLine1 != null && (processFields1 = processLine1.split(" ")).length >= 18) {
                int sum = Integer.parseInt(processFields1[13]) + Integer.parseInt(processFields1[14])
                        + Integer.parseInt(processFields1[15]);
                processTime1 = Integer.parseInt(processFields1[16]) + sum;
                BeaconLog.debug("proCpuTime1:" + processTime1);
            } else {
                // A missing sample counts as 0 ticks, which keeps the later subtraction defined.
                processTime1 = 0L;
            }
            try {
                // Interruption only logs and continues, so the second sample may be taken early.
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                BeaconLog.printThrowable(e);
            }
            String totalLine2 = readFirstLine("/proc/stat");
            String[] totalFields2;
            long totalTime2;
            if (totalLine2 != null && (totalFields2 = totalLine2.split(" ")).length >= 10) {
                int sum = Integer.parseInt(totalFields2[2]) + Integer.parseInt(totalFields2[3])
                        + Integer.parseInt(totalFields2[4]) + Integer.parseInt(totalFields2[5])
                        + Integer.parseInt(totalFields2[6]) + Integer.parseInt(totalFields2[7])
                        + Integer.parseInt(totalFields2[8]) + Integer.parseInt(totalFields2[9]);
                totalTime2 = Integer.parseInt(totalFields2[10]) + sum;
                BeaconLog.debug("totalCpuTime2:" + totalTime2);
            } else {
                totalTime2 = 0L;
            }
            String processLine2 = readFirstLine(processStatPath);
            if (processLine2 != null) {
                String[] processFields2 = processLine2.split(" ");
                if (processFields2.length >= 18) {
                    int sum = Integer.parseInt(processFields2[13]) + Integer.parseInt(processFields2[14])
                            + Integer.parseInt(processFields2[15]);
                    processTime2 = Integer.parseInt(processFields2[16]) + sum;
                    BeaconLog.debug("proCpuTime2:" + processTime2);
                }
            }
            // The usage ratio is process ticks gained over total ticks gained; e.g. 20 process
            // ticks during 400 total ticks gives 0.05. Nothing is computed when the total did not
            // advance.
            float totalDelta = totalTime2 - totalTime1;
            if (totalDelta > 0.0F) {
                usage = String.format("", Double.valueOf((processTime2 - processTime1) / totalDelta));
            }
        } catch (Exception e) {
            // 解析失败时返回默认值
        }
        return usage;
    }

    /**
     * 读取 /proc/meminfo 得到总内存
     */
    public static String getTotalMemory() {
        // Reads the first /proc/meminfo line, divides its number by 1024 and returns it as text;
        // any read or parse failure leaves null.
        String total = null;
        FileReader fileReader = null;
        BufferedReader reader = null;
        try {
            fileReader = new FileReader("/proc/meminfo");
            reader = new BufferedReader(fileReader, 8192);
            total = String.valueOf(Long.parseLong(reader.readLine().split("", 2)[1].toLowerCase()
                    .replace("", "").trim()) / 1024L);
        } catch (Throwable e) {
            BeaconLog.error("getFreeMem error!");
            BeaconLog.printThrowable(e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (Throwable e) {
                BeaconLog.error("getFreeMem error!");
                BeaconLog.printThrowable(e);
            }
        }
        return total;
    }

    /**
     * 读取文件第一行, 失败返回null
     */
    private static String readFirstLine(String path) {
        // Any exception, including a missing file, produces null, which getCpuUsage treats as a
        // missing sample.
        try {
            RandomAccessFile file = new RandomAccessFile(path, "");
            String line = file.readLine();
            if (line != null) {
                file.close();
                return line;
            }
        } catch (Exception e) {
            // 读取失败返回null
        }
        return null;
    }

    /**
     * 执行命令, 返回标准输出与错误输出的全部行, 失败返回null
     */
    public static ArrayList<String> execCommand(String[] command) {
        // Collects standard output first and standard error after it in one list; null means the
        // command could not be started or read.
        ArrayList<String> lines = new ArrayList<>();
        BufferedReader outReader = null;
        BufferedReader errReader = null;
        try {
            Process process = Runtime.getRuntime().exec(command);
            outReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // Standard output is read to its end before standard error is opened, so output lines
            // always precede error lines in the result.
            while ((line = outReader.readLine()) != null) {
                lines.add(line);
            }
            errReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            while ((line = errReader.readLine()) != null) {
                lines.add(line);
            }
        } catch (Throwable e) {
            BeaconLog.printThrowable(e);
            lines = null;
        } finally {
            if (outReader != null) {
                try {
                    outReader.close();
                } catch (IOException e) {
                    BeaconLog.printThrowable(e);
                }
            }
            if (errReader != null) {
                try {
                    errReader.close();
                } catch (IOException e) {
                    BeaconLog.printThrowable(e);
                }
            }
        }
        return lines;
    }

    /**
     * 将列表转为集合, 空列表返回null
     */
    public static HashSet<String> toHashSet(ArrayList<String> list) {
        // Returns null for a null or empty list rather than an empty set; duplicate items collapse
        // into one entry.
        HashSet<String> set = null;
        if (list != null && list.size() > 0) {
            set = new HashSet<>(list.size());
            for (String item : list) {
                set.add(item);
            }
        }
        return set;
    }
    
    /**
     * 判断是否有外部存储.
     */
    private static boolean existSdcard() {
        // Only MEDIA_MOUNTED counts; a read-only mount reports a different state and is treated as
        // no external storage.
        return android.os.Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED);
    }
    
    /**
     * 获取手机的外部存储空间.
     */
    public static long getExternalStorageSize() {
        // Returns external storage size in MB, or 0 when storage is not mounted or StatFs fails.
        long result = 0;
        if (existSdcard()) {
            try {
                File path = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(path.getPath());
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getBlockCount();
                // Both operands are long, so large cards do not overflow before the two divisions
                // by 1024.
                result =(long) ((blockSize * blockCount)/1024/1024);
            } catch (Throwable e) {
                BeaconLog.printThrowable(e);
                result = 0;
            }
        }
        return result;
    }
    
    /**
     * 获取手机的网络类型名称, 实例未创建时返回unknown.
     */
    public static String getNetworkTypeSafe(Context context) {
        // Until getInstance has created the singleton this always answers "unknown"; after that it
        // delegates to getNetworkTypeName.
        String netType = "unknown";
        
        if (instance != null) {
            netType = getNetworkTypeName(context);
        }
        return netType;
    }
    
    /**
     * 获取互联网连接方式.
     * @param context
     * @return unknown/wifi 或移动网络类型
     */
    public static String getNetworkTypeName(Context context) {
        // Wi-Fi yields "wifi", a mobile connection yields a name chosen from the telephony network
        // type, and any other type or a missing connection stays "unknown".
        String netType = "unknown";
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                int n = info.getType();
                if (n == ConnectivityManager.TYPE_WIFI) {
                    netType = "wifi";
                } else if (n == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager tManager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    if (tManager != null) {
                        int typeno = tManager.getNetworkType();
                        // The integer telephony network type selects the label; codes not listed,
                        // such as 0 or anything above 15, fall to "unknown".
                        switch (typeno) {
                            case 8: netType = ""; break;
                            case 9: netType = "HSUPA"; break;
                            case 10: netType = "HSPA"; break;
                            case 3: netType = "UMTS"; break;
                            case 2: netType = "EDGE"; break;
                            case 1: netType = ""; break;
                            case 6: netType = ""; break;
                            case 5: netType = ""; break;
                            case 4: netType = ""; break;
                            case 7: netType = ""; break;
                            case 11: netType = ""; break;
                            case 12: netType = ""; break;
                            case 14: netType = ""; break;
                            case 15: netType = "HSPA+"; break;
                            case 13: netType = "LTE"; break;
                            default: 
                                netType = "unknown";
                        }
                    }
                }
            }
        } catch (Exception ex) {
            BeaconLog.printThrowable(ex);
        }
        
        return netType;
    }
    
    /**
     * 获取当前网络的接入点信息.
     * 
     * @param context
     * @return unknown/wifi 或 extra info（最长64位）
     */
    public static String getNetworkExtraInfo(Context context) {
        // Three outcomes: "unknown" with no active network, "wifi" on Wi-Fi, and otherwise the
        // network's extra info, which can be null; buildUserEvent replaces that null with "null".
        String proxyHost = "unknown";
        NetworkInfo ni = getNetworkInfo(context);
        if (ni == null) {
            proxyHost = "unknown";
        } else {
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                proxyHost = "wifi";
            } else {
                proxyHost = ni.getExtraInfo();
                // Non-null extra info is capped at 64 characters; a 70-character value keeps its
                // first 64.
                if (proxyHost != null) {
                    // 规定只能64byte
                    if(proxyHost.length() > 64) {
                        proxyHost = proxyHost.substring(0, 64);
                    }
                }
            }
        }
        
        return proxyHost;
    }
    
    /**
     * 判断当前是否wifi连接.
     * 
     * @param context
     * @return true - 是，false - 否
     */
    public static boolean isWifi(Context context) {
        // Checks only the active network's type, not whether it is connected.
        NetworkInfo ni = getNetworkInfo(context);
        
        return (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI);
    }
    
    /**
     * 判断当前是否已连上网.
     * 
     * @param context
     * @return
     */
    public static boolean isConnected(Context context) {
        // False both when there is no active network and when it exists but is not connected.
        NetworkInfo ni = getNetworkInfo(context);
        
        return (ni != null && ni.isConnected());
    }
    
    /**
     * 获取当前网络连接信息.
     * 
     * @param context
     * @return
     */
    private static NetworkInfo getNetworkInfo(Context context) {
        // Turns a missing service, a null context or any exception into null, so callers need only
        // a null check.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return null;
            } else {
                return cm.getActiveNetworkInfo();
            }
        } catch (Throwable e) {
            BeaconLog.printThrowable(e);
            return null;
        }
    }
    
    /**
     * 读取文件内容.
     * 
     * @param filename 路径
     */
    public static String readFileUtf8(String filename) {
        // Sizes the buffer from available() and reads once; any failure is logged and leaves the
        // empty string, which getMacAddress treats as "try the next path".
        String contents = "";
        try {
            FileInputStream stream = new FileInputStream(filename);
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            contents = EncodingUtils.getString(buffer, "UTF-8");
            stream.close();
        } catch (Exception e) {
            BeaconLog.error("Read file %s failed.", filename);
        }
        return contents;
    }
    
    /**
     * 反射调用静态方法（static）.
     */
    @SuppressWarnings("unchecked")
    public static Object invokeStatic(String clsName,
            String method, Class[] pTypes, Object[] values) {
        // Looks up a public method by exact parameter types and calls it with a null receiver; any
        // failure, including an exception thrown inside the target, returns null, which callers
        // cannot tell apart from a method that returned null.
        Class<?> cls = null;
        try {
            cls = Class.forName(clsName);
            Method md = cls.getMethod(method, pTypes);
            return md.invoke(null, values);
        } catch (Exception e) {
            BeaconLog.info("ref call %s#%s failed.",clsName,method);
            return null;
        }
    }
    
    @SuppressWarnings("unchecked")
    public static Object invokeInstance(String clsName, String method,
            Object object_value, Class[] pTypes, Object[] values) {
        // Same as invokeStatic but calls the method on object_value; a missing class, method or
        // wrong receiver ends as null.
        Class<?> cls = null;
        try {
            cls = Class.forName(clsName);
            Method md = cls.getMethod(method, pTypes);
            return md.invoke(object_value, values);
        } catch (Exception e) {
            BeaconLog.info("ref call %s#%s failed.",clsName,method);
            return null;
        }
    }

    /**
     * 反射获取int字段.
     */
    public static int getIntField(String clsName, Object object_value, String field) {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones;
        // setAccessible lets private fields be read. A -1 result is returned on failure and cannot
        // be told apart from a real -1. Pass null as object_value for static fields.
        int ret = -1;
        Class<?> cls;
        try {
            cls = Class.forName(clsName);
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            ret = f.getInt(object_value);
        } catch (Exception e) {
            BeaconLog.info("ref get %s.%s failed.",clsName,field);
        }
        return ret;
    }
    
    /**.
     * @param res: 1 zip, 2 gzip
     */
    private static byte[] compressBytes(byte[] rqd, int res) {
        // Null input or type -1 passes through unchanged; 1 writes a single zip entry, 2 writes
        // gzip, and any other type returns null.
        if (rqd == null  || res == -1) {
            return rqd;
        }

        BeaconLog.debug("zp: %s len: %s", res, rqd.length);

        byte[] result = null;
        ByteArrayOutputStream bOut = null;
        try {
            if (res == 1) {
                bOut = new ByteArrayOutputStream();
                ZipOutputStream zipOut = new ZipOutputStream(bOut);
                ZipEntry zipEntry = new ZipEntry("zip");
                zipEntry.setSize(rqd.length);
                zipOut.putNextEntry(zipEntry);
                zipOut.write(rqd);
                zipOut.closeEntry();
                // The zip stream must be closed before toByteArray so the central directory is
                // written; reading the bytes earlier would give an incomplete archive.
                zipOut.close();
                result = bOut.toByteArray();
                bOut.close();
            } else if (res == 2) {
                bOut = new ByteArrayOutputStream();
                GZIPOutputStream zout = new GZIPOutputStream(bOut);
                zout.write(rqd);
                // finish writes the gzip trailer; without it the bytes taken next would fail to
                // decompress.
                zout.finish();
                zout.close();
                result = bOut.toByteArray();
                bOut.close();
            } else {
                result = null;
            }
        } catch (Throwable e) {
            BeaconLog.printThrowable(e);
            BeaconLog.error("err zp : %s", e.toString());
            result = null;
        }
        return result;
    }
    
    /**.
     * @param res  1 zip, 2 gzip
     */
    private static byte[] decompressBytes(byte[] rsp, int res) {
        // Mirrors compressBytes: null or type -1 pass through, 1 unzips, 2 gunzips, others return
        // null, and any error ends as null.
        if (rsp == null || res == -1) {
            return rsp;
        }

        BeaconLog.debug("",res, rsp.length);

        byte[] result = null;
        try {
            if (res == 1) {
                ByteArrayInputStream bIn = new ByteArrayInputStream(rsp);
                ZipInputStream zipIn = new ZipInputStream(bIn);
                // Each entry overwrites result, so only the last entry's bytes are returned;
                // compressBytes writes exactly one entry, and an archive without entries yields
                // null.
                while (zipIn.getNextEntry() != null) {
                    byte[] buffer = new byte[1024];
                    int offset = -1;
                    ByteArrayOutputStream bOut = new ByteArrayOutputStream();
                    while ((offset = zipIn.read(buffer, 0, buffer.length)) != -1) {
                        bOut.write(buffer, 0, offset);
                    }
                    result = bOut.toByteArray();
                    bOut.flush();
                    bOut.close();
                }
                zipIn.close();
                bIn.close();
            } else if (res == 2) {
                result = gunzip(rsp);
            } else {
                result = null;
            }
        } catch (Throwable e) {
            BeaconLog.printThrowable(e);
            BeaconLog.error("" + e.toString());
            result = null;
        }
        return result;
    }
    
    /**
     * Reads the whole gzip stream in 1024-byte chunks; malformed input throws and decompressBytes
     * turns that into null.
     */
    private static byte[] gunzip(byte[] rsp) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(rsp);
        GZIPInputStream gzin = new GZIPInputStream(bais);
        byte[] buf = new byte[1024];
        int num = -1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while ((num = gzin.read(buf, 0, buf.length)) != -1) {
            baos.write(buf, 0, num);
        }
        byte[] b = baos.toByteArray();
        baos.flush();
        baos.close();
        gzin.close();
        bais.close();
        
        return b;
    }
    
    /**
     * fetch子类型加密
     * @param type 1 des, 3 aes
     */
    public static byte[] encryptWithKey(byte[] contents, int type, String msg_key) {
        // Null contents or type -1 pass through unchanged; 1 uses DES, 3 uses AES via aesEncrypt,
        // other types return null, and any crypto failure is logged and returns null.
        if (contents == null || type == -1) {
            return contents;
        } else {
            BeaconLog.debug("", contents.length, type);
            byte[] result = null;
            try {
                if (type == 1) { //DES加密
                    if (msg_key == null || contents == null) {
                        return null;
                    }
                    Cipher cp = Cipher.getInstance("DES/CBC/PKCS5Padding");
                    // DESKeySpec needs at least 8 key bytes, and DES in CBC mode needs an 8-byte
                    // IV, so the key string must encode to exactly 8 UTF-8 bytes or init throws
                    // and the result is null.
                    DESKeySpec dks = new DESKeySpec(msg_key.getBytes("UTF-8"));
                    
                    SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
                    SecretKey key = skf.generateSecret(dks);
                    // The same key bytes also serve as the IV, so decryptWithKey must be given the
                    // identical key string to recover the data.
                    IvParameterSpec iv = new IvParameterSpec(msg_key.getBytes("UTF-8"));
                    cp.init(Cipher.ENCRYPT_MODE, key, iv);
                    result = cp.doFinal(contents);
                } else if (type == 3) {
                    result = aesEncrypt(msg_key, contents);
                } else {
                    result = null;
                }
            } catch (Throwable e) {
                BeaconLog.printThrowable(e);
                BeaconLog.error("", e.toString());
                result = null;
            }
            return result;
        }
    }
    
    /**
     * Returns null when the key or contents are null; otherwise the key is padded and cut to 16
     * characters and used as both the AES key and the IV.
     */
    private static byte[] aesEncrypt(String keys, byte[] contents) throws Exception, NoSuchAlgorithmException {
        if (keys == null || contents == null) {
            return null;
        } 
        
        String key = keys;
        // Short keys are padded with '0' characters: "abc" becomes "abc0000000000000"; keys longer
        // than 16 keep their first 16 characters.
        while (key.length() < 16) {
            key += "0";
        }
        key = key.substring(0, 16);

        // getBytes uses the default charset, so a key with non-ASCII characters can encode to more
        // than 16 bytes, which is not a valid AES key length and makes init throw.
        SecretKeySpec sKeySpec = new SecretKeySpec(key.getBytes(), "AES");
        
        Cipher cp = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(key.getBytes());
        cp.init(Cipher.ENCRYPT_MODE, sKeySpec,iv);
        byte[] result = cp.doFinal(contents);
        
        return result;
    }
    
    /**
     * Exact inverse of aesEncrypt, deriving the same 16-character key and IV, so both sides must
     * start from the same key string.
     */
    private static byte[] aesDecrypt(String keys, byte[] contents) throws Exception {
        if (keys == null || contents == null) {
            return null;
        } 
        
        String  key = keys;
        while (key.length() < 16) {
            key += "0";
        }
        key = key.substring(0, 16);

        SecretKeySpec sKeySpec = new SecretKeySpec(key.getBytes(), "AES");
        
        Cipher cp = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(key.getBytes());
        cp.init(Cipher.DECRYPT_MODE, sKeySpec,iv);
        byte[] result = cp.doFinal(contents);

        return result;
    }
    
    /**
     * RSA 公钥加密
     */
    public static byte[] rsaEncrypt(String msg_key) {
        
        // Encrypts the string's default-charset bytes with an RSA public key built from
        // X.509-encoded bytes, using PKCS#1 padding; null input or any failure gives null. PKCS#1
        // padding limits the input to the modulus length minus 11 bytes, e.g. 117 bytes for a
        // 1024-bit key.
        byte[] msg_value = null;
        if (msg_key != null) {
            try {
                X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(
                        Base64.decode("", Base64.DEFAULT));
                RSAPublicKey pubKey = (RSAPublicKey) KeyFactory.getInstance("RSA", "")
                        .generatePublic(x509KeySpec);
                Cipher cp = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cp.init(Cipher.ENCRYPT_MODE, pubKey);
                msg_value = cp.doFinal(msg_key.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
                msg_value = null;
            }
        }
        return msg_value;
    }
    
    /**
     * Returns null for null or non-Serializable objects and for any serialization failure, so
     * callers must skip null results.
     */
    public static byte[] serialize(Object obj) {
        
        BeaconLog.debug("en obj 2 bytes ");
        byte[] byteArray = null;
        if (obj == null || !(Serializable.class.isInstance(obj))) {
            BeaconLog.warn("not serial obj ");
            return byteArray;
        }
        
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        
        ObjectOutputStream os = null;
        try {
            os = new ObjectOutputStream(bs);
            os.writeObject(obj);
            // The flush pushes ObjectOutputStream's buffered block data into the byte stream
            // before toByteArray reads it.
            os.flush();
            byteArray = bs.toByteArray();
        } catch (Throwable e) {
            BeaconLog.printThrowable(e);
            BeaconLog.error(e.getMessage());
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    BeaconLog.printThrowable(e);
                }
            }
            try {
                bs.close();
            } catch (IOException e) {
                BeaconLog.printThrowable(e);
            }
        }
        return byteArray;
    }
    
    /**
     * Returns null on null input or any failure, for example when a stored class no longer matches
     * its serialized form.
     */
    private static Object deserialize(byte[] byteArray) {
        
        BeaconLog.debug("de byte 2 obj ");
        Object obj = null;
        if (byteArray == null || byteArray.length < 0) {
            return obj;
        }
        
        ObjectInputStream is = null;
        ByteArrayInputStream bs = new ByteArrayInputStream(byteArray);
        try {
            is = new ObjectInputStream(bs);
            obj = is.readObject();
        } catch (Throwable e) {
            BeaconLog.printThrowable(e);
            BeaconLog.error(e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    BeaconLog.printThrowable(e);
                }
            }
            try {
                bs.close();
            } catch (IOException e) {
                BeaconLog.printThrowable(e);
            }
        }
        return obj;
    }
    
    /**
     * 将事件对象存入数据库
     * @param context
     * @param list_bean 事件对象
     * @return 事件ID 数组
     */
    public static Long[] insertEvents(Context context, List<UserEvent> list_bean) {
        
        // Returns null for null arguments, an empty list or a failed database insert; otherwise
        // one slot per input event holding the stored row ids.
        BeaconLog.info(" RecordDAO.insertList() start");
        if (context == null || list_bean == null) {
            BeaconLog.error(" insertList() have null args!");
            return null;
        }
        int size = list_bean.size();
        if (size == 0) {
            BeaconLog.debug(" list siez == 0 , return true!");
            return null;
        }
        Long[] arry_id = new Long[size];
        
        List<RecordTable> list_record = new ArrayList<RecordTable>();
        int i = 0;
        int sub_type = 0;
        int type = 0;
        // Each event is mapped to a record type and sub-type; events matching no known type are
        // logged and skipped.
        for(int s = 0; s < size; s++) {
            RecordTable record = null;
            
            UserEvent bean = list_bean.get(s);
            
            //生成存储的实体类并插入数据库
            if (bean.getType().equals("")) {
                type = 1;
                sub_type = 3;
            } else if (bean.getType().equals("")) {
                type = 2;
                sub_type = 0;
            } else if (bean.getType().equals("")) {
                type = 3;
                sub_type = 0;
            } else if (bean.getType().equals("")) {
                type = 4;
                sub_type = 0;
            } else {
                BeaconLog.error(" bean's type is error!");
                continue;
            }
            try {
                //bean转换
                byte[] bytes = serialize(bean);
                //分类存储
                record = new RecordTable(type, sub_type, bean.getEventTime(), bytes);
                list_record.add(record);
            } catch (Throwable e) {
                BeaconLog.printThrowable(e);
            }
        }
        // Ids are copied in the order of the saved records, so when the event at index 1 of three
        // is skipped, slot 1 gets the third event's id and slot 2 stays null.
        boolean insertOk = RecordTable.insert(context, list_record);
        if (insertOk) {
            i = 0;
            for (RecordTable recordItem: list_record) {
                if(i < size) {
                    arry_id[i] = recordItem.getId();
                }
                i ++;
            }
        } else {
            arry_id = null;
        }
        return arry_id;
    }
    
    /**
     * 根据类型获取指定数量的事件
     * @param context
     * @param size
     * @return
     */
    public static List<UserEvent> queryRecentEvents(Context context, int size) {
        // Reads up to size rows of record types 1–4 and returns the events that still decode; null
        // means nothing was stored, while an empty list means every row failed to decode.
        BeaconLog.info(" RecordDAO.queryRecentRecord() start");
        if (context == null) {
            BeaconLog.error(" queryRecentRecord() have null args!");
            return null;
        }
        
        int[] type = new int[] { 1, 2, 3, 4 };
        List<RecordTable> list = RecordTable.queryRecent(context, type, size);
        List<UserEvent> list_bean = null;
        if (list != null && list.size() > 0) {
            list_bean = new ArrayList<UserEvent>();
            Iterator< RecordTable > it = list.iterator();
            while (it.hasNext()) {
                RecordTable item = it.next();
                Object obj = null;
                try {
                    obj = deserialize(item.getData());
                    //检测数据正确性
                    if (obj != null && UserEvent.class.isInstance(obj)) {
                        UserEvent bean = UserEvent.class.cast(obj);
                        bean.setId(item.getId());
                        list_bean.add(bean);
                        // Decoded rows are removed from the row list, so whatever remains
                        // afterwards is exactly the set of rows that failed to decode.
                        it.remove();
                    }
                } catch (Throwable e) {
                    BeaconLog.printThrowable(e);
                    BeaconLog.error(" query have error!");
                }
            }
            //数据清理
            if (list.size() > 0) {
                // Rows that could not be turned back into a UserEvent are deleted by id so later
                // queries do not keep returning them.
                BeaconLog.info(" there are error datas ,should be remove " + list.size() );
                Long[] arry_id = new Long [list.size()];
                for (int i = 0; i < list.size(); i ++) {
                    arry_id[i] = list.get(i).getId();
                }
                RecordTable.deleteByIds(context, arry_id);
            }
            BeaconLog.info(" RecordDAO.queryRecentRecord() end");
        } else {
            list_bean = null; //no more data
        }
        return list_bean;
    }
    
    /**
     * 根据Id删除数据
     */
    public static int deleteRecordsByIds(Context context, Long[] arry_id) {
        
        // Returns -1 for a null context; otherwise returns RecordTable.deleteByIds's result
        // unchanged.
        BeaconLog.info(" RecordDAO.deleteRecordList() start");
        if (context == null) {
            BeaconLog.error(" deleteRecordList() have null args!");
            return -1;
        }
        
        BeaconLog.info(" RecordDAO.deleteRecordList() end");
        return RecordTable.deleteByIds(context, arry_id);
        
    }

    /**
     * 读取运行信息
     */
    public static RunInfo loadRunInfo(Context context) {
        // Only the first type 8 row is used; null is returned when there is no row or its data
        // does not decode to a RunInfo.
        RunInfo runInfo = null;
        if (context != null) {
            List<RecordTable> list_record = RecordTable.queryByTypes(context, new int[] { 8 });
            if (list_record != null && list_record.size() > 0) {
                RecordTable item = list_record.get(0);
                if (item != null) {
                    Object obj = deserialize(item.getData());
                    if (obj != null && RunInfo.class.isInstance(obj)) {
                        runInfo = RunInfo.class.cast(obj);
                        if (runInfo != null) {
                            runInfo.setId(item.getId());
                        }
                    }
                }
            }
        }
        return runInfo;
    }
    
    /**
     * 获取待发送的网络信息
     */
    public static List<NetRecord> loadPendingNetRecords(Context context) {
        // Loads type 6 rows and decodes each into a NetRecord carrying its row id; null means no
        // rows were found.
        if (context == null) {
            return null;
        }
        
        //获取符合条件的 N条发送数据
        int[] types = new int [] { 6 };
        List<RecordTable> list_record = RecordTable.query(context, types, -1, -1, 5, 0L);
        List<NetRecord> list_bean = null;
        if (list_record != null && list_record.size() > 0) {
            list_bean = new ArrayList<NetRecord>(list_record.size());
            for (RecordTable item : list_record) {

                Object obj = null;
                try {
                    obj = deserialize(item.getData());
                    // A row holding another type throws ClassCastException, which is caught per
                    // row so the remaining rows still load; undecodable rows are skipped but not
                    // deleted.
                    NetRecord bean = NetRecord.class.cast(obj);
                    if (bean != null) {
                        bean.setId(item.getId());
                        list_bean.add(bean);
                    }
                } catch (Throwable e) {
                    BeaconLog.printThrowable(e);
                    BeaconLog.error("netconsume error %s", e.toString());
                }
            }
        } else {
            list_bean = null; //no more data
        }
        return list_bean;
    }
    
    /**
     * 读取发送失败的网络实体
     */
    public static List<NetRecord> loadFailedNetRecords(Context context) {
        
        if (context == null) {
            return null;
        }
        // Type 7 counterpart of loadPendingNetRecords; a row that decodes to null fails at setId
        // and is skipped by the per-row catch.
        int[] types = new int[] { 7 };
        
        Object obj = null;
        List<NetRecord> list_bean = null;
        
        List<RecordTable> list_record = RecordTable.query(context, types, -1, -1, 5, 0L);

        if (list_record != null && list_record.size() > 0) {
            list_bean = new ArrayList<NetRecord>(list_record.size());
            for (RecordTable item : list_record) {
  
                try {
                    obj = deserialize(item.getData());
                    NetRecord bean = NetRecord.class.cast(obj);
                    bean.setId(item.getId());
                    list_bean.add(bean);
                } catch (Throwable e) {
                    BeaconLog.printThrowable(e);
                    BeaconLog.error(" netconsume error:%s", e.toString());
                }
            }
        } else {
            list_bean = null; // no more data
        }
        return list_bean;
    }
    
    /**
     * 插入网络实体
     */
    public static int insertRecords(Context context, NetRecord[] arr_record) {

        // Returns the number of records saved, 0 when none could be serialized, and -1 for bad
        // arguments or a failed save.
        if (context != null && arr_record != null && arr_record.length > 0) {
            List<RecordTable> list = new ArrayList<RecordTable>(arr_record.length);
            byte[] bytes = null;
            for (NetRecord item : arr_record) {
                bytes = serialize(item);
                if (bytes != null) {
                    // create entity
                    RecordTable consume = null;

                    // Stored as type 6 with sub-type 0 and event time 0, keeping the NetRecord's
                    // own id on the row.
                    consume = new RecordTable(6, 0, 0L, bytes);
                    consume.setId(item.getId());

                    list.add(consume);
                }
            }
            if (list.size() > 0) {
                boolean ret = RecordTable.save(context, list);
                return ret ? list.size() : -1;
            }
            return 0;
        }
        return -1;
    }
    
    /**
     * 上传失败警报
     */
    public static int insertReportRecords(Context context, NetRecord[] arr_record){

        // Same contract as insertRecords, but the rows are stored as type 7.
        if (context != null && arr_record != null && arr_record.length > 0) {
            List<RecordTable> list = new ArrayList<RecordTable>(arr_record.length);
            byte[] bytes = null;
            for (NetRecord item : arr_record) {
              bytes = serialize(item);
                if (bytes != null) {
                    // create entity
                    RecordTable consume = null;
                    consume = new RecordTable(7, 0, 0L, bytes);
                    consume.setId(item.getId());
                    list.add(consume);
                }
            }
            if (list.size() > 0) {
                boolean ret = RecordTable.save(context, list);
                return ret ? list.size() : -1;
            }
            return 0;
        }
        
        return -1;
    }
    
    /**
     * 删除网络上传实体
     */
    public static int deleteRecords(Context context, NetRecord[] arr_record) {
        
        // A null array deletes every type 6 row; otherwise only items with a non-negative id are
        // deleted by id, and 0 is returned when none qualify.
        if (context == null) {
            return -1;
        }
        
        // 删除全部
        if (arr_record == null) {
            int[] types = new int[] { 6 };
            return RecordTable.deleteByTypes(context, types);
        } else {
            List<Long> list = new ArrayList<Long>();
            for (NetRecord item : arr_record) {
                if (item.getId() >= 0) {
                    list.add(item.getId());
                }
            }
            if (list.size() > 0) {
                return RecordTable.deleteByIds(context, list.toArray(new Long[0]));
            }
        }
        return 0;
    }
    
    /**
     * 统计数量.
     */
    public static int countRecords(Context context) {
        
        // Counts rows of record types 1–4, the same set queryRecentEvents reads; -1 means the
        // context was null.
        BeaconLog.info(" RecordDAO.countRecordNum() start");
        if (context == null) {
            BeaconLog.error(" countRecordNum() have null args!");
            return -1;
        }
        int[] types = new int[] { 1, 2, 3, 4 };
        return RecordTable.count(context, types);
    }

    /**
     * 按key读取配置, 返回 {key, value, vdate}
     */
    public static Object[] queryConfig(Context context, String key) {
        // Holding DbHelper.LOCK serializes this read with the other database methods here that
        // take the same lock.
        synchronized (DbHelper.LOCK) {
            if (context == null) {
                BeaconLog.warn("context == null ");
                return null;
            }
            if (key == null) {
                BeaconLog.warn("key == null ");
                return null;
            }
            Cursor cursor = null;
            try {
                SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
                if (db == null) {
                    BeaconLog.warn("getWritableDatabase fail! ");
                    return null;
                }
                // Only the first matching row is used; the result is {key, String value, Long
                // vdate}, and a missing row or any error gives null.
                cursor = db.query("t_conf", null, "_key = ?", new String[] { key }, null, null, null);
                if (cursor != null && cursor.moveToNext()) {
                    return new Object[] { key, cursor.getString(cursor.getColumnIndex("_value")),
                            cursor.getLong(cursor.getColumnIndex("_vdate")) };
                }
                return null;
            } catch (Exception e) {
                return null;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * 按key保存配置, values 为 {value, vdate}
     */
    public static boolean saveConfig(Context context, String key, Object[] values) {
        // Replaces any existing row for the key by deleting it and inserting a new one stamped
        // with the current time, under DbHelper.LOCK.
        synchronized (DbHelper.LOCK) {
            if (context == null || key == null || values == null || values.length == 0) {
                return false;
            }
            try {
                SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
                db.delete("t_conf", "_key = ?", new String[] { key });
                ContentValues cv = new ContentValues();
                cv.put("_key", key);
                // values[0] must be a String or null and values[1] a Long; a one-element array or
                // other types throw, and the catch returns false.
                cv.put("_value", (String) values[0]);
                cv.put("_vdate", (Long) values[1]);
                cv.put("_time", Long.valueOf(new Date().getTime()));
                if (db.insert("t_conf", null, cv) < 0L) {
                    BeaconLog.error(" insertOrUpdateByKey failure! return false!");
                    return false;
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
    
    /**.
     * 获取立即策略对象
     */
    public static StrategyBean loadStrategy(Context context) {
        
        // Reads the first t_strategy row the query returns into a StrategyBean; null means no row,
        // no database or an error.
        if (context == null) {
            BeaconLog.warn("context == null}");
            return null;
        }

        StrategyBean bean = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        
        synchronized (DbHelper.LOCK) {
            try {
                db = DbHelper.getInstance(context).getWritableDatabase();
                if (db == null) {
                    BeaconLog.warn("getWritableDatabase fail! ");
                    return null;
                }
                
                String selection = String.format(Locale.US, "", "_key", 101);
                cursor = db.query("t_strategy", null, selection, null,
                        null, null, null); 
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        if (cursor != null && !cursor.isBeforeFirst() && !cursor.isAfterLast()) {
                            BeaconLog.debug("parse bean}");
                            bean = new StrategyBean();
                            bean.setId(cursor.getLong(cursor.getColumnIndex("")));
                            bean.setKey(cursor.getInt(cursor.getColumnIndex("_key")));
                            bean.setData(cursor.getBlob(cursor.getColumnIndex("_datas")));
                        }
                        if (bean != null) {
                            BeaconLog.verbose("read strategy key: %d", bean.getKey());
                        }
                    }
                }
            } catch (Throwable e) {
                BeaconLog.printThrowable(e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return bean;
    }
    
    /**.
     * 删除策略实体
     */
    public static int deleteStrategy(Context context) {

        // Returns the number of t_strategy rows deleted, or 0 for a null context, a missing
        // database or an error.
        if (context == null) {
            BeaconLog.warn("context == null ||key < -1}");
            return 0;
        }
        
        int i = 0;
        SQLiteDatabase db = null;
        synchronized (DbHelper.LOCK) {
            try {
                db = DbHelper.getInstance(context).getWritableDatabase();
                if (db == null) {
                    BeaconLog.error("get db fail!,return ");
                    return 0;
                }
                String con = String.format("", "_key", 101);
                i = db.delete("t_strategy", con, null);
                BeaconLog.verbose("delete Strategy key} %d , num} %d", 101, i);
            } catch (Throwable e) {
                BeaconLog.printThrowable(e);
            }
        }
        return i;
    }
    
    /**.
     * 更新或保存立即策略实例
     */
    public static boolean saveStrategy(Context context, StrategyBean bean) {

        // Writes the bean with SQLiteDatabase.replace, which inserts or replaces a conflicting
        // row, and stores the resulting row id back into the bean.
        if (context == null || bean == null) {
            BeaconLog.warn("context == null || bean == null}");
            return false;
        }

        SQLiteDatabase db = null;
        boolean ret = false;
        long id = -1;
        synchronized (DbHelper.LOCK) {
            try {
                db = DbHelper.getInstance(context).getWritableDatabase();
                if (db == null) {
                    BeaconLog.error("get db fail!,return false ");
                    return false;
                }
                ContentValues cv = null;
                if (bean == null) {
                    cv = null;
                } else {
                    cv = new ContentValues();
                    // The id column is set only for a non-negative id; with a negative id the
                    // database assigns a new row id.
                    if (bean.getId() >= 0) {
                        cv.put("", bean.getId());
                    } 
                    
                    cv.put("_key", bean.getKey());
                    cv.put("_datas", bean.getData());
                }
                if (cv != null) {
                    id = db.replace("t_strategy", "", cv);
                    if (id < 0) {

                        BeaconLog.warn("insert failure! return false ");
                        return false;
                    } else {
                        bean.setId(id);
                        ret = true;
                        BeaconLog.notice("update strategy  %d true ", bean.getKey());
                    }
                }
            } catch (Throwable e) {
                BeaconLog.error("Error strategy update!  %s", e.toString());
                return false;
            }
        }
        return ret;
    
    }

    /**
     * 由事件生成网络探测实体
     */
    public static NetBean toNetBean(UserEvent event) {
        // Returns null for a null event, a mismatched type, a missing parameter map or any
        // conversion failure.
        if (event == null || !"".equals(event.getType())) {
            return null;
        }
        Map map = event.getParams();
        if (map == null) {
            return null;
        }
        try {
            NetBean bean = new NetBean();
            bean.apn = (String) map.get("");
            String elapse = (String) map.get("");
            // A missing elapse value becomes -1 instead of failing the conversion.
            bean.elapse = Long.parseLong(elapse == null ? "-1" : elapse);
            String[] hostAndPort = event.getEventName().split(":");
            bean.host = hostAndPort[0];
            bean.port = Integer.parseInt(hostAndPort[1]);
            bean.sessionTag = (String) map.get("");
            bean.eventTime = event.getEventTime();
            Map extra = new HashMap<>();
            extra.put("", map.get(""));
            extra.put("", map.get(""));
            extra.put("", map.get(""));
            extra.put("", map.get(""));
            if (map.get("test") != null) {
                extra.put("test", "");
            }
            bean.params = joinParams(extra);
            return bean;
        } catch (Throwable e) {
            BeaconLog.printThrowable(e);
            BeaconLog.error(e.getMessage());
            return null;
        }
    }

    /**
     * 由事件生成分析实体
     */
    public static AnalysisBean toAnalysisBean(UserEvent event) {
        // Every numeric parameter goes through Long.parseLong, so one missing or non-numeric value
        // makes the whole conversion return null.
        if (event == null || !"".equals(event.getType())) {
            return null;
        }
        Map map = event.getParams();
        if (map == null) {
            return null;
        }
        try {
            AnalysisBean bean = new AnalysisBean();
            bean.apn = (String) map.get("");
            bean.eventName = event.getEventName();
            bean.url = (String) map.get("");
            bean.elapse = Long.parseLong((String) map.get(""));
            bean.dnsTime = Long.parseLong((String) map.get(""));
            bean.connectTime = Long.parseLong((String) map.get(""));
            bean.transferTime = Long.parseLong((String) map.get(""));
            bean.sessionTag = (String) map.get("");
            bean.result = (String) map.get("");
            bean.size = Long.parseLong((String) map.get(""));
            bean.eventTime = event.getEventTime();
            Map extra = new HashMap<>();
            extra.put("", map.get(""));
            extra.put("", map.get(""));
            extra.put("", map.get(""));
            extra.put("", map.get(""));
            if (map.get("test") != null) {
                extra.put("test", "");
            }
            bean.params = joinParams(extra);
            return bean;
        } catch (Throwable e) {
            BeaconLog.printThrowable(e);
            BeaconLog.error(e.getMessage());
            return null;
        }
    }

    /**
     * 由事件生成详细探测实体
     */
    public static DetailBean toDetailBean(UserEvent event) {
        // The "hostip" parameter must be "host:port"; if it is missing the split throws and the
        // result is null.
        if (event == null || !"".equals(event.getType())) {
            return null;
        }
        Map map = event.getParams();
        if (map == null) {
            return null;
        }
        try {
            DetailBean bean = new DetailBean();
            bean.apn = (String) map.get("");
            String[] hostAndPort = ((String) map.get("hostip")).split(":");
            bean.port = Integer.parseInt(hostAndPort[1]);
            bean.sessionTag = (String) map.get("");
            bean.url = (String) map.get("");
            bean.host = hostAndPort[0];
            bean.eventName = event.getEventName();
            bean.elapse = Long.parseLong((String) map.get(""));
            bean.dnsTime = Long.parseLong((String) map.get(""));
            bean.connectTime = Long.parseLong((String) map.get(""));
            bean.transferTime = Long.parseLong((String) map.get(""));
            bean.size = Long.parseLong((String) map.get(""));
            bean.eventTime = event.getEventTime();
            bean.result = (String) map.get("");
            Map extra = new HashMap<>();
            extra.put("", map.get(""));
            extra.put("", map.get(""));
            extra.put("", map.get(""));
            extra.put("", map.get(""));
            bean.params = joinParams(extra);
            return bean;
        } catch (Throwable e) {
            BeaconLog.printThrowable(e);
            BeaconLog.error(e.getMessage());
            return null;
        }
    }

    /**
     * 由事件生成上报实体
     */
    public static EventBean toEventBean(UserEvent event) {
        // Unlike the other converters, this one edits the event's own parameter map, removing
        // entries and possibly adding the abnormal level, so calling it twice on one event does
        // not give the same output.
        if (event == null || !"".equals(event.getType())) {
            return null;
        }
        Map map = event.getParams();
        if (map == null) {
            return null;
        }
        try {
            EventBean bean = new EventBean();
            bean.apn = (String) map.get("");
            bean.eventName = event.getEventName();
            bean.eventTime = event.getEventTime();
            bean.sessionTag = (String) map.get("");
            bean.elapse = Long.parseLong((String) map.get(""));
            bean.success = Boolean.parseBoolean((String) map.get(""));
            bean.size = Long.parseLong((String) map.get(""));
            map.remove("");
            map.remove("");
            map.remove("");
            map.remove("");
            map.remove("");
            // Only abnormal events get their level added to the parameters before they are joined.
            if (event.isAbnormal()) {
                map.put("", "" + event.getAbnormalLevel());
            }
            event.getLength();
            bean.params = joinParams(map);
            event.getLength();
            bean.status = 0;
            return bean;
        } catch (Throwable e) {
            BeaconLog.printThrowable(e);
            BeaconLog.error(e.getMessage());
            return null;
        }
    }

    /**
     * 生成用户事件
     */
    public static UserEvent buildUserEvent(Context context, String eventName, boolean isSucceed, long elapse,
            long size, Map<String, String> params, boolean flag, boolean realTime) {
        // Returns null for a null name or when CommonInfo has not been created; otherwise builds
        // an event stamped with the current time plus CommonInfo's time offset.
        if (eventName == null) {
            return null;
        }
        CommonInfo commonInfo = CommonInfo.getInstance();
        if (commonInfo == null) {
            BeaconLog.error("  CommonInfo or DeviceInfo have not been Created return null!");
            return null;
        }
        String userID = UserAction.getUserID();
        long offset = commonInfo.getTimeOffset();
        long eventTime = new Date().getTime() + offset;
        String sessionTag = commonInfo.getSessionTag();
        String apn = getNetworkExtraInfo(context);
        if (apn == null) {
            apn = "null";
        }
        Map values = new HashMap<>();
        // The caller's map is copied, so later changes here do not touch it.
        if (params != null) {
            values.putAll(params);
        }
        // When lite mode applies, the identity and app fields below are left out; the network,
        // session, result, elapse and size fields are added in every case.
        boolean lite = ConfigCenter.getInstance().getModuleConfig().isLiteMode() && !eventName.startsWith("");
        EventManager eventManager = EventManager.getInstance(context);
        if (!lite) {
            values.put("", userID);
            String qq = UserAction.getQQ();
            if (qq != null && !qq.equals("")) {
                values.put("QQ", qq);
            }
            values.put("", "" + commonInfo.getChannelId());
            values.put("", "" + eventManager.getDeviceId());
            values.put("", "" + eventManager.getDeviceKey());
            values.put("", "" + eventManager.getAppKey());
            values.put("", "" + DeviceInfo.getInstance(context).getDeviceTag());
            values.put("", "" + commonInfo.getBuildTag());
            values.put("", "" + eventManager.getInstallId());
            values.put("", AppInfo.getPackageVersion(context));
            values.put("", AppInfo.getAbi());
        }
        values.put("", apn);
        values.put("", sessionTag);
        values.put("", String.valueOf(isSucceed));
        values.put("", String.valueOf(elapse));
        values.put("", String.valueOf(size));
        values.put("", flag ? "" : "");
        if (ConfigCenter.getInstance().strategy.isNameEncodeEnabled()) {
            values.put("", EventEncoder.getInstance(context).encode(eventName));
        }
        UserEvent event = new UserEvent();
        event.setEventName(eventName);
        event.setEventTime(eventTime);
        event.setType("");
        event.setParams(values);
        // updateLength runs after the parameters are set so the stored length reflects them.
        event.updateLength();
        event.setRealTime(realTime);
        // 耗时超过20分钟或大小超过50MB时标记为异常
        int abnormalLevel = 0;
        if (elapse >= 1200000L) {
            abnormalLevel = 1;
        }
        if (size >= 50000000L) {
            abnormalLevel++;
        }
        if (abnormalLevel > 0) {
            event.setAbnormalLevel(abnormalLevel);
            event.setAbnormal(true);
        } else {
            event.setAbnormalLevel(0L);
            event.setAbnormal(false);
        }
        return event;
    }

    /**
     * 生成请求包
     */
    public static RequestPacket buildRequestPacket(int commandId, CommonInfo info, byte[] body, int compressType,
            int encryptType) {
        // Returns null without CommonInfo or on any failure; encrypt and compress types are
        // narrowed to byte, and a null body becomes an empty array.
        BeaconLog.debug("");
        if (info == null) {
            BeaconLog.error("error no com info! ");
            return null;
        }
        try {
            RequestPacket packet = new RequestPacket();
            // Holding info's monitor keeps these reads consistent with any other code that
            // synchronizes on the same CommonInfo object.
            synchronized (info) {
                packet.platformId = info.getPlatformId();
                packet.productId = info.getProductId();
                packet.appKey = info.getAppKey();
                packet.deviceId = info.getDeviceId();
                packet.appVersion = info.getAppVersion();
                packet.sdkId = info.getSdkId();
                packet.sdkVersion = info.getSdkVersion();
                packet.extra = "";
                // Only command 100 receives this device and app summary as extra text; other
                // commands start with an empty extra.
                if (commandId == 100) {
                    Map map = new HashMap<>();
                    map.put("", "" + UserAction.getUserID());
                    map.put("", "" + info.getChannelId());
                    EventManager eventManager = EventManager.getInstance(info.getContext());
                    map.put("", "" + eventManager.getDeviceId());
                    map.put("", "" + eventManager.getDeviceKey());
                    map.put("", "" + eventManager.getAppKey());
                    map.put("", "" + DeviceInfo.getInstance(info.getContext()).getDeviceTag());
                    map.put("", "" + info.getBuildTag());
                    // Ensures the singleton exists, which from then on also lets
                    // getNetworkTypeSafe return real network types.
                    getInstance(info.getContext());
                    map.put("", getNetworkTypeName(info.getContext()));
                    if (AppInfo.isRooted(info.getContext())) {
                        map.put("", "");
                    } else {
                        map.put("", "");
                    }
                    map.put("", AppInfo.getPackageVersion(info.getContext()));
                    map.put("", "" + AppInfo.getVersionCode(info.getContext()));
                    map.put("", AppInfo.foreground ? "" : "");
                    packet.extra = joinParams(map);
                }
            }
            // Commands 1, 2 and 4 replace the extra text with UserAction's additional info,
            // outside the lock on info.
            if (commandId == 1 || commandId == 2 || commandId == 4) {
                packet.extra = joinParams(UserAction.getAdditionalInfo());
            }
            packet.commandId = commandId;
            packet.encryptType = (byte) encryptType;
            packet.compressType = (byte) compressType;
            packet.body = body == null ? "".getBytes() : body;
            return packet;
        } catch (Throwable e) {
            BeaconLog.printThrowable(e);
        }
        return null;
    }
    
    /**
     * Map<String,String> to StringBuffer.
     */
    private static String joinParams(Map<String, String> para) {
        // Builds "k1=v1&k2=v2" from the map in its own iteration order; a null map gives an empty
        // string, and more than 50 keys only triggers a warning.
        BeaconLog.debug("map 2 str");
        String ks =null;
        if (para == null) {
            return "";
        } else {
            Set<String> keys = para.keySet();
            if (keys == null) {
                return "";
            } else {
                if ( keys.size() > 50) {
                    BeaconLog.warn("The Map<String, String> params size is more than 50, effective size is <= 50!");                    
                }
                StringBuffer params = new StringBuffer();
                for (String key : keys) {
                    // Blank keys and keys with characters outside 32–126 are skipped with a
                    // warning; other keys are trimmed and cut to 64 characters.
                    if (key.trim().length() > 0 &&  BeaconUtils.isAsciiPrintable(key)) {
                        ks = key.trim();
                        if(ks.length() > 64){
                            ks = ks.substring(0, 64);
                        }
                        // '&' in keys and values becomes "%26" and '|' and '=' are removed, so
                        // neither can break the pair structure; a null value still produces
                        // "key=".
                        params.append("&").append(ks.replace("|", "").replace("&", "%26").replace("=", "")).append("=");
                        ks = (String) para.get(key);
                        if(ks != null){
                            ks = ks.trim();
                            // Values containing ';' may be up to 10240 characters and are cut back
                            // to the last ';' inside that limit; a value with ';' every 100
                            // characters keeps its first 10199 characters. Other values are capped
                            // at 1024.
                            if(ks.contains(";")){
                                if(ks.length() > 10240){
                                    ks = ks.substring(0, 10240);
                                    ks = ks.substring(0, ks.lastIndexOf(";"));
                                }
                            }else{
                                if(ks.length() > 1024){
                                    ks = ks.substring(0, 1024);
                                }
                            }
                            // Line breaks become spaces before escaping; e.g. key "a b" with value
                            // "x=y&z" adds "a b=xy%26z".
                            params.append(ks.replace('\n', ' ').replace('\r', ' ').replace("|", "").replace("&", "%26").replace("=", ""));
                        }
                        
                    } else {
                        BeaconLog.warn("The Map<String, String> params key is invalid!!"
                            + " key should be ASCII code in 32-126!"
                            +" key:" + key);
                    }
                }
                // Drops the leading '&' added before the first pair; with no valid keys the result
                // is empty.
                ks = params.length() > 0 ? params.substring(1) : "";
                params.setLength(0);
                return ks;
            }
        }
    }
    
    /**
     * 先压缩后加密
     */
    public static byte[] compressAndEncrypt(byte[] data, int compressType, int encryptType, String key) {
        // Compresses first and then encrypts the compressed bytes; null data returns null, and a
        // null result from compression passes through encryption as null.
        byte[] result = null;
        if (data != null) {
            try {
                result = encryptWithKey(compressBytes(data, compressType), encryptType, key);
            } catch (Throwable e) {
                BeaconLog.printThrowable(e);
            }
        }
        return result;
    }
    
    /**
     * 先解密后解压
     */
    public static byte[] decryptAndDecompress(byte[] data, int compressType, int encryptType, String key) {
        // Reverses compressAndEncrypt by decrypting first and then decompressing; both steps must
        // use the same types and key that were used when sending.
        byte[] result = null;
        try {
            result = decompressBytes(decryptWithKey(data, encryptType, key), compressType);
        } catch (Exception e) {
            BeaconLog.printThrowable(e);
        }
        return result;
    }
    
    /**
     * 解密fetch子类型加密
     * @param type 1 des, 3 aes
     */
    public static byte[] decryptWithKey(byte[] contents, int type, String msg_key) {
        // Mirrors encryptWithKey: null contents or type -1 pass through, type 1 requires the same
        // 8-byte key that also forms the IV, type 3 uses aesDecrypt, and other types or failures
        // return null.
        if (contents == null || type == -1) {
            return contents;
        } else {
            byte[] result = null;
            
            try {
                if (type ==  1) {
                    if (msg_key == null || contents == null) {
                        return null;
                    }
                    Cipher cp = Cipher.getInstance("DES/CBC/PKCS5Padding");
                    DESKeySpec dks = new DESKeySpec(msg_key.getBytes("UTF-8"));
                    SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
                    SecretKey key = skf.generateSecret(dks);
                    IvParameterSpec iv = new IvParameterSpec(msg_key.getBytes("UTF-8"));
                    cp.init(Cipher.DECRYPT_MODE, key, iv);
                    
                    result = cp.doFinal(contents);
                    
                } else if (type == 3) {
                    result = aesDecrypt(msg_key, contents);
                } else {
                    return null;
                }
            } catch (Throwable e) {
                BeaconLog.printThrowable(e);
                BeaconLog.error("", e.toString());
                result = null;
            }
            return result;
        }
    }
    
    /**
     * 获取sesstion_id.
     */
    public static String buildSessionId(Context context) {
        // Hashes device id, app key, current milliseconds and a random int in [0, 2147483647)
        // joined by underscores; a missing CommonInfo uses an empty device id, and any exception
        // returns null.
        String sessionid = null;
        try {
            String appkey = EventManager.getInstance(context).getAppKey();
            CommonInfo commonInfo = CommonInfo.getInstance();
            String deviceId = commonInfo != null ? commonInfo.getDeviceId() : "";
            int ran = (int) (Math.random() * 2.147483647E9);
            String time = String.valueOf(new Date().getTime());
            sessionid = BeaconUtils.digest16(deviceId+"_"+appkey+"_"+time+"_"+ran);
        } catch (Exception e) {
            return null;
        }
        return sessionid;
    }
    
    /**
     * 获取RecordId key.
     */
    public static String buildRecordKey(Context context, int type){
        // Hashes user id, device key, current milliseconds and the type; two calls in the same
        // millisecond with the same type produce the same key.
        String id = null;
        String uid = "";
        String time =null;
        try {
            EventManager eventManager = EventManager.getInstance(context);
            uid = eventManager.getUserId();
            String key = eventManager.getDeviceKey();
            time = String.valueOf(new Date().getTime());
            id =digest16(uid+"_"+key+"_"+time+"_"+type);
        } catch (Exception e) {
            return null;
        }
        return id;
    }
    
    /**
     * 取摘要十六进制串的第8到24位
     */
    public static String digest16(String value) {
        // Keeps hex characters 8 through 23, giving 16 characters; if digestHex fell back to a
        // short input the substring throws and the full value is kept.
        String result = digestHex(value);
        
        if (result != null) {
            try {
                result = result.substring(8, 24);
            } catch (Exception e) {
                // 长度不足时保留完整结果
            }
        }
        
        return result;
    }
    
    /**
     * Returns the digest as lowercase hex, two digits per byte; on failure it returns the input
     * unchanged.
     */
    private static String digestHex(String input) {
        String result = input;
        byte[] digest;
        try {
            MessageDigest messageDigest =
                    MessageDigest.getInstance("");
            digest = messageDigest.digest(input.getBytes());
            
            StringBuffer sb = new StringBuffer();
            for (byte b : digest) {
                int i = b & 0xFF;
                // Bytes below 0x10 get a leading zero so every byte takes two digits: 0x0a becomes
                // "0a" and 0xff stays "ff".
                if (i < 0x10) sb.append(0);
                sb.append(Integer.toHexString(i));
            }
            result = sb.toString();
        } catch (Exception e) {
            BeaconLog.printThrowable(e);
        }
        
        return result;
    }

    /**
     * 获取sd卡信息
     */
    public static String getStorageInfo() {
        // Three comma-separated fields read from sysfs; a failed read leaves its field empty but
        // keeps the commas, and a file with no first line contributes "null".
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(new File("/sys/block/mmcblk0/device/type")));
            String ty = reader.readLine();
            reader.close();
            sb.append(ty);
        } catch (Exception e) {
        }
        sb.append(",");
        try {
            BufferedReader reader = new BufferedReader(new FileReader(new File("/sys/block/mmcblk0/device/name")));
            String nm = reader.readLine();
            reader.close();
            sb.append(nm);
        } catch (Exception e) {
        }
        sb.append(",");
        try {
            BufferedReader reader = new BufferedReader(new FileReader(new File("")));
            String dt = reader.readLine();
            reader.close();
            sb.append(dt);
        } catch (Exception e) {
        }
        return sb.toString();
        
    }
    
    /*
     * 获取摄像头与传感器信息
     */
    public static String getSensorInfo(Context context){
        // Returns null for a null context; otherwise concatenates, with no separator, flags for
        // back camera, front camera, gravity sensor and gyroscope.
        if (context == null) {
            BeaconLog.error("getSensor but context == null!");
            return null;
        }
        
        BeaconLog.info("getSensor start");
        String cameraBack = "";
        String cameraFront = "";
        String gravity = "";
        String gyroscope = "";
        StringBuffer sb = new StringBuffer();
        
        int cameraID = 0;
        
        // Below API level 10 no probing happens and the four flags keep their initial values.
        if(Integer.parseInt(Build.VERSION.SDK) >= 10){
            try {
                Class<?> classCamera = Class.forName("android.hardware.Camera");
                // 获取摄像头数量
                Method mtdGetNumberOfCameras = classCamera.getMethod("getNumberOfCameras");
                // getNumberOfCameras is static, so the Class passed as receiver is ignored by
                // Method.invoke.
                int intCameraCount = (Integer) mtdGetNumberOfCameras.invoke(classCamera);
                if (intCameraCount == 0) {
                    cameraBack = "";
                    cameraFront ="";
                } else {
                    Class<?> classCameraInfo = Class.forName("android.hardware.Camera$CameraInfo");
                    final Object infoCameraBackFront = classCameraInfo.newInstance();  
                    
                    Method mtdGetCameraInfo = null;
                    for (Method md: classCamera.getMethods()) {
                        if (md.getName().equals("getCameraInfo")) {
                            mtdGetCameraInfo = md;
                            break; }
                    }
                    Field fldCameraFacing = classCameraInfo.getField("facing");
                    Field fldBackCamera = classCameraInfo
                            .getField("CAMERA_FACING_BACK");
                    Field fldFrontCamera = classCameraInfo
                            .getField("CAMERA_FACING_FRONT");
                    if (mtdGetCameraInfo != null) {
                        // One CameraInfo instance is reused for every camera index; on a device
                        // with a single camera, finding it sets both the back and front flags.
                        for (; cameraID < intCameraCount; cameraID++) {
                            mtdGetCameraInfo.invoke(classCamera, cameraID,
                                    infoCameraBackFront);
                            int facing = fldCameraFacing.getInt(infoCameraBackFront);
                            int camera_bc = fldBackCamera.getInt(infoCameraBackFront);
                            int camera_fc = fldFrontCamera.getInt(infoCameraBackFront);

                            if (facing == camera_bc) {
                                cameraBack = "";
                                if (intCameraCount == 1) {
                                    cameraFront = "";
                                }
                            } else if (facing == camera_fc) {
                                cameraFront = "";
                                if (intCameraCount == 1) {
                                    cameraBack = "";
                                }
                            }
                        }
                    }
                }

                SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                if(sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null){
                    gravity = "";
                }
                else{
                    gravity = "";
                }
                if(sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null){
                    gyroscope = "";
                }
                else{
                    gyroscope = "";
                }
                
            } catch (Throwable e) {
                BeaconLog.error("getSensor error!");
                BeaconLog.printThrowable(e);
            }
        }
        
        sb.append(cameraBack).append(cameraFront).append(gravity).append(gyroscope);
        
        return sb.toString();
    }
    
}
