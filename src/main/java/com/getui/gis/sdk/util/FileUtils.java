/*
 * File helpers for an extension directory: recursive deletion, and copying a file then checking it
 * against an expected MD5. It also renames an extension's '<name>.dex' file to and from a short
 * name taken from the MD5 of the extension name. The two rename methods are inverses over the same
 * runtime directory, and removeDexFiles deletes every form of an extension's files under the libs
 * path read from DataManager. Exceptions are caught rather than thrown, so callers learn of
 * failure only through return values.
 */
package com.getui.gis.sdk.util;

import android.text.TextUtils;

import com.getui.gis.sdk.core.DataManager;
import com.getui.gis.sdk.core.FileStorage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils {
    /**
     * Deletes children before their directory because File.delete fails on a non-empty directory.
     * A null argument, or a path that is neither a file nor a directory, is ignored, and failed
     * deletes are not reported.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory == null) {
                return;
            }
            if (fileOrDirectory.isFile()) {
                fileOrDirectory.delete();
            } else if (fileOrDirectory.isDirectory()) {
                File[] tempFiles = fileOrDirectory.listFiles();
                if (tempFiles == null || tempFiles.length == 0) {
                    fileOrDirectory.delete();
                } else {
                    for (int i = 0; i < tempFiles.length; i++) {
                        deleteRecursive(tempFiles[i]);
                    }
                    fileOrDirectory.delete();
                }
            }
        } catch (Throwable t) {
            LogUtils.logError(t);
        }
    }

    /**
     * A null path makes the File constructor throw; that is caught, and deleteRecursive then
     * receives null and does nothing.
     */
    public static void deletePath(String path) {
        File file = null;
        try {
            file = new File(path);
        } catch (Throwable t) {
            LogUtils.logError(t);
        }
        deleteRecursive(file);
    }

    /**
     * Reads desFile and writes its bytes to srcFile, then returns true only when the MD5 of the
     * written srcFile equals md5. On a mismatch or any exception, srcFile is deleted and false is
     * returned.
     */
    public static boolean copyFileVerified(File desFile, File srcFile, String md5) {
        boolean flag = false;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        BufferedOutputStream bufos = null;
        try {
            fis = new FileInputStream(desFile);
            fos = new FileOutputStream(srcFile);
            bufos = new BufferedOutputStream(fos);
            byte[] b = new byte[1024];
            int len = 0;
            while ((len = fis.read(b)) != -1) {
                // Copies only the bytes actually read, so a final partial chunk, say 300 of 1024,
                // writes no stale buffer contents.
                byte[] c = new byte[len];
                System.arraycopy(b, 0, c, 0, len);
                bufos.write(c);
            }
            // Flushed before hashing so every byte is on disk when Md5Utils reads the file by its
            // path.
            bufos.flush();
            String curMd5 = Md5Utils.fileMd5(srcFile.getAbsolutePath());
            if (!curMd5.equals(md5)) {
                deleteRecursive(srcFile);
            }
            flag = curMd5.equals(md5);
        } catch (Exception e) {
            LogUtils.logError(e);
            deleteRecursive(srcFile);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }
            if (bufos != null) {
                try {
                    bufos.close();
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }
        }
        return flag;
    }

    /**
     * Renames '<runtimePath>/<extName>.dex' to '<runtimePath>/<hash segment>', first deleting
     * anything already at the target, and returns the rename result. It returns true when the .dex
     * file does not exist, and false for an empty argument or when no hash segment can be made.
     */
    public static boolean renameHashedDex(String runtimePath, String extName) {
        File orignalFile = null;
        boolean result = false;
        if (!TextUtils.isEmpty(runtimePath) && !TextUtils.isEmpty(extName)) {
            String fileName = getHashSegment(extName);
            if (!TextUtils.isEmpty(fileName)) {
                File newFile = null;
                try {
                    orignalFile = new File(runtimePath + "/" + extName + ".dex");
                    if (orignalFile.exists()) {
                        newFile = new File(runtimePath + "/" + fileName);
                        deleteRecursive(newFile);
                        return orignalFile.renameTo(newFile);
                    }
                } catch (Throwable t) {
                    deleteRecursive(orignalFile);
                    deleteRecursive(newFile);
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Deletes '<libs>/<extName>', '<libs>/<extName>.dex' and the hashed name, covering the
     * extension in whichever state the rename methods left it. True means no exception occurred,
     * not that any file existed.
     */
    public static boolean removeDexFiles(String extName) {
        boolean removed = false;
        if (!TextUtils.isEmpty(extName)) {
            try {
                String runtimePath = DataManager.getInstance(FileStorage.context).getRuntime().getLibsPath();
                deletePath(runtimePath + "/" + extName);
                deletePath(runtimePath + "/" + extName + ".dex");
                String fileName = getHashSegment(extName);
                if (!TextUtils.isEmpty(fileName)) {
                    deletePath(runtimePath + "/" + fileName);
                }
                removed = true;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.writeLogFile("gisdk_FileUtils", "removeExtension error : " + e.toString());
            }
        }
        return removed;
    }

    /**
     * Inverse of renameHashedDex: moves the hashed file back to '<extName>.dex', following the
     * same return rules.
     */
    public static boolean restoreDexName(String runtimePath, String extName) {
        File hashFileName = null;
        boolean result = false;
        if (!TextUtils.isEmpty(runtimePath) && !TextUtils.isEmpty(extName)) {
            String fileName = getHashSegment(extName);
            if (!TextUtils.isEmpty(fileName)) {
                File newFileName = null;
                try {
                    hashFileName = new File(runtimePath + "/" + fileName);
                    if (hashFileName.exists()) {
                        newFileName = new File(runtimePath + "/" + extName + ".dex");
                        deleteRecursive(newFileName);
                        return hashFileName.renameTo(newFileName);
                    }
                } catch (Throwable t) {
                    deleteRecursive(newFileName);
                    deleteRecursive(hashFileName);
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Deletes only direct children whose names start with 'tdata_'. A missing directory makes
     * listFiles return null, and the resulting exception is logged as a warning.
     */
    public static void removeOldVersionFiles(String ext_root_path) {
        try {
            File[] files_cacheMan = new File(ext_root_path).listFiles();
            for (int i = 0; i < files_cacheMan.length; i++) {
                if (files_cacheMan[i].getName().startsWith("tdata_")) {
                    files_cacheMan[i].delete();
                }
            }
        } catch (Exception e) {
            LogUtils.logWarningTag("gisdk_FileUtils", "removeOldVersionExt error :" + e.toString());
        }
    }

    /**
     * Takes characters 12 to 19 of the MD5 string, eight in all; returns null if hashing throws or
     * the string is shorter than 20.
     */
    private static String getHashSegment(String extName) {
        String hash = null;
        try {
            hash = Md5Utils.md5(extName).substring(12, 20);
        } catch (Exception e) {
            LogUtils.logError(e);
        }
        return hash;
    }

}
