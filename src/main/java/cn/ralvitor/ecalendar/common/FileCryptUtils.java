/*
 * Runs each line of two old backup files through EcalendarLib's doTheSecrypt in mode 1 and writes
 * the results to new files in AppPaths.BACKUP_DIR. readSecryptedFile builds the converted text,
 * writeSecryptedFile stores a string as given, and backupOldFiles chains them for the fixed file
 * names.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;

import cn.ralvitor.ecalendar.common.libs.EcalendarLib;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class FileCryptUtils {
	
	/**
	 * Returns null for a missing, unreadable or empty file, since read errors are printed and
	 * swallowed; otherwise every converted line, the last included, ends in "\r\n". An error
	 * partway returns the lines built so far, while exceptions from close propagate.
	 */
	public static String readSecryptedFile(File file, Context context) throws Exception {
		FileReader fr = null;
		BufferedReader br = null;
		String line = null;
		String s = null;
		try {
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			while ((line = br.readLine()) != null) {
				if (s == null) {
					s = "";
				}
				s += EcalendarLib.getInstance().doTheSecrypt(context, line, 1);
				s += "\r\n";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				br.close();
			}
			if (fr != null) {
				fr.close();
			}
		}
		return s;
	}
	
	/**
	 * Overwrites an existing file; null content writes nothing and leaves any existing file as it
	 * was.
	 */
	public static void writeSecryptedFile(String filePath, String content, Context context) {
		if (content == null) {
			return;
		}
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			try {
				bw.write(content);
			} finally {
				bw.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 备份老版本未解密文件
	 */
	public static void backupOldFiles(Context context) {
		try {
			File oldDataFile = new File(AppPaths.BACKUP_DIR + "wnl_olddate.txt");
			File oldDataGroupFile = new File(AppPaths.BACKUP_DIR + "wnl_oldgroupdata.txt");
			// A null result, from a missing or empty file, is skipped by writeSecryptedFile, and
			// the second file is still processed.
			String oldDate = readSecryptedFile(oldDataFile, context);
			String oldDateGroup = readSecryptedFile(oldDataGroupFile, context);
			writeSecryptedFile(AppPaths.BACKUP_DIR + "wnl_olddate_doSecrypt.txt", oldDate, context);
			writeSecryptedFile(AppPaths.BACKUP_DIR + "wnl_oldgroupdata_doSecrypt.txt", oldDateGroup,context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
