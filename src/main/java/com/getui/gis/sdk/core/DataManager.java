/*
 * Lazily built process-wide singleton that gathers device and app details into a RuntimeInfo,
 * keeps a ConfigCache of the stored config record and SDK version, and owns the id store and
 * device database behind them. Construction runs init once, in an order where later steps read
 * stores set up by earlier ones. The long, string and counter setters save to the database first
 * and update the in-memory runtime info only when that save succeeds. The gic-id is reconciled
 * between the id store and an encrypted file, cached in a field, and generated from a random UUID
 * when both are empty. release closes the database and drops the instance so the next getInstance
 * builds a new one.
 */
package com.getui.gis.sdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.getui.gis.sdk.info2.ConfigCache;
import com.getui.gis.sdk.info2.ConfigRecord;
import com.getui.gis.sdk.info2.RuntimeInfo;
import com.getui.gis.sdk.db.GinsightDatabase;
import com.getui.gis.sdk.storage.id.IdStore;
import com.getui.gis.sdk.util.AdIdFetcher;
import com.getui.gis.sdk.util.DeviceInfo;
import com.getui.gis.sdk.util.FileUtils;
import com.getui.gis.sdk.util.LogUtils;
import com.getui.gis.sdk.util.Md5Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DataManager {

    private static final String LOG_TAG = "ginsight_DataManager";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully initialized instance
     * to other threads.
     */
    private static volatile DataManager instance;

    /**
     * Package-private because IdLoadCallback saves the fetched ad id through it directly.
     */
    IdStore idStore;

    private GinsightDatabase deviceStore;

    private ConfigCache configCache;

    /**
     * Package-private so IdLoadCallback can set the gicid; assigned only at the end of
     * initRuntime, so it stays null if any earlier step there threw.
     */
    RuntimeInfo runtimeInfo;

    /**
     * Cached result of getGicId; while empty, the next call resolves it again from the stores.
     */
    private String gicId;

    private DataManager() {
    }

    public static DataManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    // The manager is fully initialized before it is assigned to the volatile
                    // field; init logs its own errors, so a partly initialized manager is still
                    // published.
                    DataManager created = new DataManager();
                    created.init(context);
                    instance = created;
                }
            }
        }
        return instance;

    }

    private void initDeviceStore(Context context) {
        deviceStore = GinsightDatabase.create(context);
    }

    private void initIdStore(Context context) {
        idStore = IdStore.create(context);
    }

    /**
     * 将识别码加密后写入 id 文件
     *
     * @param deviceId 识别码
     */
    private void saveIdToFile(String deviceId) {
        ReentrantReadWriteLock.WriteLock lock = new ReentrantReadWriteLock().writeLock();
        FileOutputStream fos = null;
        try {
            if (lock.tryLock()) {
                File idFile = new File(FileStorage.getFilePath());
                // The file is created when missing; if creation fails nothing is written and no
                // error is raised.
                if (idFile.exists() || idFile.createNewFile()) {
                    fos = new FileOutputStream(FileStorage.getFilePath());
                    // The id is written as UTF-8 bytes passed through encryptWithNonce, which
                    // readIdFromFile reverses with decryptWithNonce.
                    byte[] bytes = deviceId.getBytes("utf-8");
                    fos.write(Md5Utils.encryptWithNonce(bytes));
                }
            }
        } catch (Throwable t) {
            LogUtils.logError(t);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }
            lock.unlock();
        }
    }

    private void initRuntime(Context context) {
        try {
            RuntimeInfo runtime = new RuntimeInfo();
            // The libs path is recorded even when mkdir fails; initDynamicConfig later clears old
            // version files from it.
            String extPath = context.getFilesDir().getPath() + File.separator + "libs";
            File dir = new File(extPath);
            if (!dir.exists()) {
                LogUtils.logMessageTag(LOG_TAG, " extPath mkdir : " + dir.mkdir());
            } else {
                LogUtils.logMessageTag(LOG_TAG, " extPath dir already exist : ");
            }
            runtime.setLibsPath(extPath);

            // Temp directory on shared external storage; the tmp path stays unset when it neither
            // exists nor can be created.
            File tempPathDir = new File(Environment.getExternalStorageDirectory().getPath() + "/system/tmp/local");
            if (tempPathDir.exists() || tempPathDir.mkdirs()) {
                runtime.setTmpPath(tempPathDir.getAbsolutePath());
            }

            // Each telephony read is wrapped on its own so a missing service or refused permission
            // leaves only that field unset instead of aborting runtime setup.
            TelephonyManager phone = null;
            try {
                phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception e) {
                LogUtils.logError(e);
            }
            if (phone != null) {
                try {
                    runtime.setDeviceId(phone.getDeviceId());
                } catch (Exception e) {
                    LogUtils.logError(e);
                }

                try {
                    runtime.setImsi(phone.getSubscriberId());
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }

            // A previously stored string wins; the MAC lookup runs only when nothing is stored,
            // and its result is saved for later starts only when non-empty.
            String runtimeString = deviceStore.readRuntimeString();

            if (TextUtils.isEmpty(runtimeString)) {
                runtimeString = DeviceInfo.getMacAddress3(context);
                if (!TextUtils.isEmpty(runtimeString)) {
                    deviceStore.saveString(runtimeString);
                }
            }

            runtime.setMac(runtimeString);
            runtime.setPhoneModel(Build.MODEL);
            PackageInfo packageInfo = this.getOwnPackageInfo(context);
            if (packageInfo != null) {
                runtime.setVersionCode(packageInfo.versionCode);
            }

            String serial = FileStorage.getDeviceSerial(context);
            if (!TextUtils.isEmpty(serial)) {
                runtime.setSerial(serial);
            }

            try {
                runtime.setAndroidId(Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            } catch (Exception e) {
                LogUtils.logError(e);
            }

            // Both counters are read from the database, so their values survive restarts.
            runtime.setLong(deviceStore.readFirstLong());
            runtime.setCounter(deviceStore.readSecondLong());
            // A stored ad id is used at once; otherwise an async fetch is started and
            // IdLoadCallback sets the gicid later, so it can still be unset right after init.
            String gicId = idStore.readAdId();
            if (TextUtils.isEmpty(gicId)) {
                try {
                    AdIdFetcher.fetchAsync(context, new IdLoadCallback(this));
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            } else {
                runtime.setGicid(gicId);
            }

            // Assigned last, so any failure above leaves the field unchanged, which is null on
            // first init.
            runtimeInfo = runtime;
        } catch (Throwable t) {
            LogUtils.logWarningTag(LOG_TAG, " initRuntime error : " + t.toString());
        }
    }

    private PackageInfo getOwnPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    16384);
        } catch (Exception e) {
            LogUtils.logError(e);
        }
        return packageInfo;
    }

    private void init(Context context) {
        try {
            // Order matters: initRuntime reads both stores, and initDynamicConfig uses the
            // database and getRuntime(); a throw skips the remaining steps but is only logged.
            FileStorage.packageMd5 = Md5Utils.md5(context.getPackageName());
            initIdStore(context);
            initDeviceStore(context);
            initRuntime(context);
            initDynamicConfig();
        } catch (Throwable t) {
            LogUtils.logWarningTag(LOG_TAG, " DataManager init error : " + t.toString());
        }
    }

    /**
     * Double-checked under the class lock so two callers cannot both close the database.
     */
    public static void release() {
        if (instance != null) {
            synchronized (DataManager.class) {
                if (instance != null) {
                    instance.close();
                    instance = null;
                }
            }
        }
    }

    /**
     * If the stored version equals the current one, the loaded record and token are kept and
     * nothing more happens. Otherwise, on a first run or an upgrade such as a stored "GI-1.4.0", a
     * stored record gets a listener that deletes its dex files and is dropped from cache and
     * database, or, with no record, old version files in the libs dir are removed. Then the
     * current version is saved, the long value is reset to 0 and the id store is checked with an
     * empty id.
     */
    private void initDynamicConfig() {
        try {
            configCache = new ConfigCache();
            ConfigRecord record = deviceStore.readExtensionInfo();
            configCache.setPackageInfo(record);

            String currentSdkVersion = "GI-1.5.0";
            String version = deviceStore.readValue();
            configCache.setToken(version);

            LogUtils.logMessageTag(LOG_TAG, "read lastSdkVersion : " + version
                    + " from db,current version : "
                    + currentSdkVersion);
            LogUtils.writeLogFile(LOG_TAG, "read lastSdkVersion : " + version
                    + " from db,current version : "
                    + currentSdkVersion);

            if (!TextUtils.isEmpty(version) && version.equals(currentSdkVersion)) {
                return;
            }

            if (record != null) {
                record.registerListener(new ConfigCallbackAdapter(this));
                configCache.setPackageInfo(null);
                deviceStore.clearConfig();
            } else {
                FileUtils.removeOldVersionFiles(getRuntime().getLibsPath());
            }

            deviceStore.saveConfigValue(currentSdkVersion);
            configCache.setToken(currentSdkVersion);
            setRuntimeLong(0L);
            isIdAvailable("");

        } catch (Throwable t) {
            LogUtils.logWarningTag(LOG_TAG, "initDymaicConfig error : " + t.toString());
            LogUtils.writeLogFile(LOG_TAG, "initDymaicConfig error : " + t.toString());
        }
    }

    private void close() {
        try {
            deviceStore.close();
            // Clearing the instance here as well means a later getInstance rebuilds the manager
            // and reopens the database.
            instance = null;
        } catch (Throwable t) {
            LogUtils.logMessage(t.toString());
        }
    }

    /**
     * 读取并解密 id 文件
     *
     * @return 存放的 gic-id
     */
    private String readIdFromFile() {
        // Returns null when the file is missing or reading or decryption throws; the whole file is
        // collected in 1024-byte chunks before it is decrypted in one call.
        String deviceId = null;
        File file = new File(FileStorage.getFilePath());
        if (file.exists()) {
            byte[] buff = new byte[1024];
            FileInputStream fis = null;
            ByteArrayOutputStream bos = null;
            try {
                fis = new FileInputStream(FileStorage.getFilePath());
                bos = new ByteArrayOutputStream();
                int len;
                while ((len = fis.read(buff)) != -1) {
                    bos.write(buff, 0, len);
                }
                byte[] bytes = bos.toByteArray();
                deviceId = new String(Md5Utils.decryptWithNonce(bytes), "utf-8");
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
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (Exception e) {
                        LogUtils.logError(e);
                    }
                }
            }
        } else {
            LogUtils.logMessage("getGicIdFromNewFile file is not exit");
        }
        LogUtils.logMessage("getGicIdFromNewFile deiceId is " + deviceId);
        return deviceId;
    }

    public long getRuntimeLong() {
        return runtimeInfo.getLong();
    }

    /**
     * Errors from the database are logged, not thrown, and leave the in-memory value unchanged.
     */
    public void setRuntimeLong(long longValue) {
        try {
            if (deviceStore.saveLong(longValue)) {
                runtimeInfo.setLong(longValue);
            }
        } catch (Throwable t) {
            LogUtils.logMessage(t.toString());
        }
    }

    public void setRuntimeString(String runtimeString) {
        try {
            if (deviceStore.saveString(runtimeString)) {
                runtimeInfo.setMac(runtimeString);
            }
        } catch (Throwable t) {
            LogUtils.logMessage(t.toString());
        }
    }

    /**
     * The cache is updated even when the database save then fails; the return value reports only
     * the save.
     */
    public boolean saveConfig(ConfigRecord record) {
        configCache.setPackageInfo(record);
        return persistConfig(record);
    }

    public long getRuntimeCounter() {
        return runtimeInfo.getCounter();
    }

    /**
     * Unlike the other setters, an exception from the database reaches the caller here.
     */
    public void setRuntimeCounter(long counter) {
        if (deviceStore.saveSecondLong(counter)) {
            runtimeInfo.setCounter(counter);
        }
    }

    public boolean persistConfig(ConfigRecord configRecord) {
        return deviceStore.saveExtensionInfo(configRecord);
    }

    public boolean isIdAvailable(String gicId) {
        return idStore.checkId(gicId);
    }

    public String getRuntimeString() {
        return runtimeInfo.getMac();
    }

    /**
     * 设置运行时config，为空时忽略
     */
    public void setRuntimeConfig(ConfigRecord record) {
        if (record != null) {
            // Only the runtime copy changes; neither the database nor configCache is touched.
            runtimeInfo.setPackageInfo(record);
        }
    }

    public RuntimeInfo getRuntime() {
        return runtimeInfo;
    }

    public ConfigRecord getConfig() {
        return configCache.getPackageInfo();
    }

    public String getIdFromStore() {
        return idStore.readStoredId();
    }

    public ConfigRecord getRuntimeConfig() {
        return runtimeInfo.getPackageInfo();
    }

    /**
     * 获取gic-id
     *
     * @return gicId
     */
    public synchronized String getGicId() {
        try {
            if (TextUtils.isEmpty(gicId)) {
                String id = idStore.readGicId();
                String idFile = readIdFromFile();
                if (TextUtils.isEmpty(id) && TextUtils.isEmpty(idFile)) {
                    gicId = Md5Utils.md5(UUID.randomUUID().toString());
                    idStore.saveGicId(gicId);
                    saveIdToFile(gicId);
                } else if (TextUtils.isEmpty(id) && !TextUtils.isEmpty(idFile)) {
                    gicId = idFile;
                    idStore.saveGicId(gicId);
                } else if (!TextUtils.isEmpty(id) && TextUtils.isEmpty(idFile)) {
                    gicId = id;
                    saveIdToFile(gicId);
                } else if (id.equalsIgnoreCase(idFile)) {
                    gicId = idFile;
                } else {
                    gicId = idFile;
                    idStore.saveGicId(gicId);
                }
            }
        } catch (Throwable t) {
            LogUtils.logError(t);
            return null;
        }

        return gicId;
    }

    /**
     * 返回加密的gic-id
     */
    public String getEncodedGicId() {
        String encodedId = null;
        try {
            // An error while resolving or hashing the id is logged and the method returns null.
            encodedId = Md5Utils.md5(getGicId());
        } catch (Throwable t) {
            LogUtils.logError(t);
        }
        return encodedId;
    }
}
