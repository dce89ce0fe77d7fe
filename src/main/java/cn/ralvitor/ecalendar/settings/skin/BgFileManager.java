/*
 * Keeps a downloaded background skin in step with the server. checkBgUpdate decides from the
 * current city key and a preference whether to check, then on a worker thread fetches the skin
 * list, compares the matching entry's versionCode with the one recorded in the installed folder's
 * bg_skin_info file, and passes a newer or missing skin to downloadTheme. downloadTheme saves the
 * archive, unzips it into a folder suffixed with the version, swaps that folder in, records its
 * info through saveSkinInfo, clears the check flag and posts SkinChangedEvent. readSkinInfo and
 * saveSkinInfo share the bg_skin_info name under a folder path.
 */
package cn.ralvitor.ecalendar.settings.skin;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.bean.SkinThemeBean;
import cn.ralvitor.ecalendar.common.device.AppInfo;
import cn.ralvitor.ecalendar.event.SkinChangedEvent;
import cn.ralvitor.ecalendar.manager.FileHelper;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jallalor.mobi.market.download.ZipUtils;
import de.greenrobot.event.EventBus;

public class BgFileManager {

    /**
     * The path is joined to the file name directly, so it must end with a separator. The file is
     * written only when it does not yet exist, so an existing info file is never overwritten here.
     * Write errors are printed and swallowed.
     */
    public static void saveSkinInfo(String path, String res) {
        File f = new File(path + "bg_skin_info");
        if (!f.exists()) {
            FileWriter fw = null;
            try {
                fw = new FileWriter(f);
                fw.write(res);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns "" when the file is missing. Lines are joined without separators, which still yields
     * parseable JSON because newlines are only whitespace there. On a read error the text read so
     * far is returned.
     */
    public static String readSkinInfo(String path) {
        File f = new File(path + "bg_skin_info");
        if (!f.exists()) {
            return "";
        } else {
            StringBuffer result = new StringBuffer();
            FileReader fr = null;
            BufferedReader br = null;
            String temp = null;
            try {
                fr = new FileReader(f);
                br = new BufferedReader(fr);
                while ((temp = br.readLine()) != null) {
                    result.append(temp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result.toString();
        }
    }

    public static void checkBgUpdate(final Context context) {
        final String cityKey = CalendarSettings.getInstance(context).getCityKey();
        // Only city keys with the bg_skin_ prefix name a downloaded skin; any other key skips the
        // check entirely.
        if (!cityKey.startsWith("bg_skin_")) {
            UiUtils.log("BgFileManager not download bg");
            return;
        }
        // Even when no check is requested, a missing skin folder lets the request run, so a
        // deleted folder is fetched again.
        if (!CalendarPreferences.getInstance(context).isNeedCheckUpdateTheme()) {
            UiUtils.log("BgFileManager check theme false");
            File file = new File(AppPaths.BG_SKIN_DIR + cityKey);
            if (file.exists()) {
                return;
            }
            UiUtils.log("BgFileManager bgtheme folder is empty");
        }
        // A new cached pool is made on each call, so the request and any download run off the
        // caller's thread.
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String result;
                Hashtable<String, String> params = new Hashtable<String, String>();
                params.put("local_svc_version", new AppInfo(context).getVersionCode() + "");
                HttpRequestManager.addCommonParams(ApplicationManager.appContext, (Map) params);
                // The sign is built after the common params are added, so it covers them; adding
                // params after this line would leave them unsigned.
                params.put("app_sign", UiUtils.buildSign(params));
                result = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.peacockSkinsUrl, params);
                UiUtils.log("liheng--->result:" + result);
                SkinThemeBean updateBean = null;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // Only status 1000 counts as success; that response is cached under the
                        // BgSettingFragment_themeBg key with the current time.
                        if (json.optInt("status") == 1000) {
                            HistoryCacheManager.getInstance(context).saveHistory("BgSettingFragment_themeBg", result, System.currentTimeMillis());
                            JSONObject jsonObj = json.optJSONObject("data");
                            if (jsonObj != null) {
                                JSONArray jsonArray = jsonObj.optJSONArray("skins");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    // Re-read inside the worker, shadowing the outer value, so a
                                    // skin change made after the call is seen.
                                    String cityKey = CalendarSettings.getInstance(context).getCityKey();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        SkinThemeBean bean = new SkinThemeBean();
                                        bean.downloaded = true;
                                        bean.isCurrent = false;
                                        bean.parseJson(jsonArray.optJSONObject(i));
                                        // description is overwritten to the bg_skin_<id> form so
                                        // it can be compared with the city key.
                                        bean.description = "bg_skin_" + bean.id;
                                        // Only the entry for the skin now in use is considered,
                                        // and the loop stops at that entry in every branch.
                                        if (bean.description.equalsIgnoreCase(cityKey)) {
                                            if (new File(AppPaths.BG_SKIN_DIR + "bg_skin_" + bean.id).exists()) {
                                                // Only update when the server version is newer than the installed one
                                                String info = readSkinInfo(AppPaths.BG_SKIN_DIR + "bg_skin_" + bean.id + "/");
                                                SkinThemeBean curUsedBean = new SkinThemeBean();
                                                if (!TextUtils.isEmpty(info)) {
                                                    try {
                                                        curUsedBean.parseJson(new JSONObject(info));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                // If the info file was empty or unparseable, the
                                                // comparison uses a fresh SkinThemeBean's
                                                // versionCode. Example: installed 3, server 4 leads
                                                // to an update; installed 3, server 3 leads to no
                                                // update.
                                                if (curUsedBean.versionCode >= bean.versionCode) {
                                                    break;
                                                } else {
                                                    updateBean = bean;
                                                    break;
                                                }
                                            } else {
                                                // The skin is in use but its folder is gone, so it
                                                // is downloaded whatever its version.
                                                updateBean = bean;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // updateBean stays null when the status was not 1000, no entry matched, the
                    // version was not newer, or parsing failed.
                    if (updateBean == null) {
                        UiUtils.log("BgFileManager updateBean bean is null");
                        return;
                    }
                    downloadTheme(updateBean);
                }
            }
        });
    }

    /**
     * Does network and file work on the calling thread, so callers must be off the main thread, as
     * checkBgUpdate is. Any exception is printed and ends the method, leaving the steps already
     * done in place.
     */
    public static void downloadTheme(SkinThemeBean updateBean) {
        UiUtils.log("BgFileManager download theme start");
        String savePath = null;
        // The archive goes to the external download folder when storage is mounted, otherwise to
        // the system download cache.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = Environment.getExternalStorageDirectory().getPath() + "/download/";
        } else {
            savePath = Environment.getDownloadCacheDirectory().getPath() + "/";
        }
        try {
            String skinPath = AppPaths.BG_SKIN_DIR + "bg_skin_" + updateBean.id;
            // Both the final folder and the versioned unzip folder must resolve directly under
            // BG_SKIN_DIR; an id or versionCode containing path separators or dot segments stops
            // the download here.
            if (!isInSkinDir(skinPath) || !isInSkinDir(skinPath + "_" + updateBean.versionCode)) {
                UiUtils.log("BgFileManager invalid theme id");
                return;
            }
            URL downloadUrl = new URL(updateBean.url);
            HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            // Identity encoding asks for the body uncompressed, so the bytes saved are the archive
            // itself.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();
            // Reading the response code completes the request, so getURL below gives the URL after
            // any redirects. The code itself is not checked.
            conn.getResponseCode();
            String target = conn.getURL().toString();

            InputStream is = conn.getInputStream();
            PushbackInputStream in = new PushbackInputStream(new BufferedInputStream(is, 256));
            File downloadFile = new File(savePath);
            if (!downloadFile.exists()) {
                downloadFile.mkdirs();
            }
            String fileName;
            // The query string is cut off before taking the last path segment, e.g.
            // .../skin_12.zip?t=5 gives skin_12.zip.
            if (target.contains("?")) {
                String temp = target.substring(0, target.indexOf("?"));
                fileName = temp.substring(temp.lastIndexOf("/") + 1);
            } else {
                fileName = target.substring(target.lastIndexOf("/") + 1);
            }
            savePath += fileName;
            File saveFile = new File(savePath);
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            }
            // FileOutputStream truncates, so an older file of the same name is replaced.
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(saveFile), 256);
            try {
                byte[] buffer = new byte[128];
                int byteread = 0;
                while ((byteread = in.read(buffer)) != -1) {
                    out.write(buffer, 0, byteread);
                }
            } finally {
                // The nested finally closes the output even if closing the input or disconnecting
                // throws.
                try {
                    in.close();
                    is.close();
                    conn.disconnect();
                } finally {
                    out.close();
                }
            }
            // Unzip into a versioned folder, then swap it in place of the current skin folder
            if (fileName.toLowerCase().endsWith(".zip")) {
                // The zip test uses the name from the final URL. A non-zip download stays in the
                // download folder and the installed skin is left untouched.
                ZipUtils.unzip(saveFile.getAbsolutePath(), AppPaths.BG_SKIN_DIR + "bg_skin_" + updateBean.id + "_" + updateBean.versionCode + "/");
            } else {
                UiUtils.log("BgFileManager downloaded theme is not a zip");
                return;
            }
            // The old folder is removed first, since File.renameTo cannot be relied on to replace
            // an existing directory.
            FileHelper.deleteRecursively(AppPaths.BG_SKIN_DIR + "bg_skin_" + updateBean.id);
            File unzipFile = new File(AppPaths.BG_SKIN_DIR + "bg_skin_" + updateBean.id + "_" + updateBean.versionCode);
            unzipFile.renameTo(new File(AppPaths.BG_SKIN_DIR + "bg_skin_" + updateBean.id));
            // The folder was just renamed in, so saveSkinInfo's exists check normally passes; a
            // bg_skin_info file shipped inside the archive would be kept instead.
            BgFileManager.saveSkinInfo(AppPaths.BG_SKIN_DIR + "bg_skin_" + updateBean.id + "/", updateBean.toJson());
            // Clearing the flag makes later checkBgUpdate calls skip the network while the skin
            // folder exists.
            CalendarPreferences.getInstance(ApplicationManager.appContext).setNeedCheckUpdateTheme(false);
            EventBus.getDefault().post(new SkinChangedEvent());
            UiUtils.log("BgFileManager download theme success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve dot segments and links before comparing. Returns true only when the
     * path's parent is exactly BG_SKIN_DIR; for example an id of "1/2" yields parent bg_skin_1, so
     * the result is false.
     */
    private static boolean isInSkinDir(String path) throws IOException {
        File base = new File(AppPaths.BG_SKIN_DIR).getCanonicalFile();
        File target = new File(path).getCanonicalFile();
        return base.equals(target.getParentFile());
    }
}
