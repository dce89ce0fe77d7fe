/*
 * Filesystem helpers: a recursive delete, and a small info file in a system folder on external
 * storage that holds one line of text, in practice a JSON object of string fields. writeInfo
 * overwrites the file with raw text; putInfo reads it through readInfo, merges one key into the
 * parsed JSON and writes the whole object back; initInfoFile seeds it with device identifiers when
 * the file is missing. Errors are printed and swallowed, so callers get no signal beyond the
 * return values.
 */
package cn.ralvitor.ecalendar.manager;

import android.os.Environment;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarSettings;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class FileHelper {
	private static final String infoDir = Environment
			.getExternalStorageDirectory().getPath() + "/system/";
	/**
	 * Public and non-final, so changing it redirects every later read and write to another file in
	 * infoDir.
	 */
	public static String infoFileName = "info";

	/**
	 * Returns false only for a null or nonexistent path, and true otherwise, even if some deletes
	 * fail. Directories are emptied depth-first before the directory itself is deleted, because
	 * File.delete only removes empty directories.
	 */
	public static boolean deleteRecursively(String cacheImagePath) {
		if (cacheImagePath == null){
			UiUtils.logDebug("FileHelper", "Invalid param. filePath: " + cacheImagePath);
			return false;
		}
		
		File file = new File(cacheImagePath);
		if (file.exists() == false)
			return false;

		if (file.isDirectory()){
			File[] list = file.listFiles();
			for (int i = 0; i < list.length; ++i){
				UiUtils.logDebug("FileHelper", "delete filePath: " + list[i].getAbsolutePath());
				if (list[i].isDirectory())
					deleteRecursively(list[i].getAbsolutePath());
				else{
					list[i].delete();
				}
			}
		}
		
		UiUtils.logDebug("FileHelper", "delete filePath: " + file.getAbsolutePath());
		file.delete();
		return true;
	}

	/**
	 * Only the first line is returned; a missing, empty or unreadable file gives an empty string,
	 * as does a null from readLine at end of file.
	 */
	public static String readInfo() {
		String info = "";
		File file = new File(infoDir + infoFileName);
		if (file.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(
						new InputStreamReader(new FileInputStream(file)));
				info = reader.readLine();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return TextUtils.isEmpty(info) ? "" : info;
	}

	/**
	 * Null or empty input is ignored and leaves any existing file as it was; otherwise the folder
	 * and file are created as needed and the file is truncated and rewritten with the bytes of
	 * info in the platform default encoding.
	 */
	public static void writeInfo(String info) {
		if (!TextUtils.isEmpty(info)) {
			File filePath = new File(infoDir);
			if (!filePath.exists()) {
				filePath.mkdirs();
			}

			File dataFile = new File(infoDir + infoFileName);
			if (!dataFile.exists())
				try {
					dataFile.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(
						new FileOutputStream(dataFile));
				bos.write(info.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError oom) {

			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Read-modify-write: a file holding {"a":"1"} and putInfo("b","2") leave {"a":"1","b":"2"},
	 * while an existing key is replaced. An empty value is ignored. If the stored text is not
	 * valid JSON the constructor throws before json is assigned, so json stays null and the file
	 * is left untouched.
	 */
	public static void putInfo(String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			String oldInfo = readInfo();
			JSONObject json = null;
			try {
				if(TextUtils.isEmpty(oldInfo)){
					json = new JSONObject();
				} else {
					json = new JSONObject(oldInfo);
				}
				
				json.put(key, value);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			if (json != null) {
				File filePath = new File(infoDir);
				if (!filePath.exists()) {
					filePath.mkdirs();
				}

				File dataFile = new File(infoDir + infoFileName);
				if (!dataFile.exists())
					try {
						dataFile.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
					}

				try {
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(dataFile));
					bos.write(json.toString().getBytes());
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError oom) {

				}
			}
		}
	}
	
	/**
	 * Does nothing once the file exists, so the identifiers are captured only on the first call;
	 * they are read through ApplicationManager.appContext, which therefore has to be set first.
	 */
	public static void initInfoFile(){
		long start = System.currentTimeMillis();
		File dataFile = new File(infoDir + infoFileName);
		//不存在，则创建该文件并信息写入
		if(!dataFile.exists()){
			UiUtils.log("jdoe initInfoFile start");
			JSONObject json = new JSONObject();
			
			try {
				json.put("imei", CalendarSettings.getInstance(ApplicationManager.appContext).getImei());
				json.put("imsi", CalendarSettings.getInstance(ApplicationManager.appContext).getImsi());
				json.put("mac", CalendarSettings.getInstance(ApplicationManager.appContext).getMacAddress());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			UiUtils.log("jdoe initInfoFile info:" + json);
			
			// A failed put still leaves a JSON object, possibly with fewer fields, and that object
			// is written as is.
			writeInfo(json.toString());
			UiUtils.log("jdoe initInfoFile cost:" + (System.currentTimeMillis() - start));
		}
	}
}
