/*
 * Extracts a single entry from a zip archive into a target directory, creating that directory
 * first if it does not exist. Errors are logged rather than thrown, and the finally block closes
 * the entry stream, the output stream and the archive on every path.
 */
package com.getui.gis.sdk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractor {

	public static void extractEntry(File SourceZipfile, String newPath, String fileName){
		ZipFile zipFile = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			File outfile = new File(newPath);
			if (!outfile.exists()){
				outfile.mkdirs();
			}
			zipFile = new ZipFile(SourceZipfile);
			for (Enumeration entries = zipFile.entries();entries.hasMoreElements(); ){
				ZipEntry zipEntry = (ZipEntry) entries.nextElement();

				// Matches by substring, so "a.so" also matches "lib/x86/a.so" or "ba.so". Only the
				// first match in entry order is extracted, and the file is written under fileName
				// rather than the entry's own path.
				if (zipEntry.getName().contains(fileName)) {
					is = zipFile.getInputStream(zipEntry);
					String extractedFile = newPath + File.separator + fileName;
					// Re-reads the path's ISO-8859-1 bytes as GB2312 before the file is created.
					String name = new String(extractedFile.getBytes("8859_1"), "GB2312");
					File file = new File(name);
					if(!file.exists()){
						file.getParentFile().mkdirs();
						file.createNewFile();
					}
					// An existing file is overwritten from the start.
					os = new FileOutputStream(file);
					byte[] bytes = new byte[1024];
					int c;
					while ((c = is.read(bytes)) > 0) {
						os.write(bytes, 0, c);
					}
					is.close();
					os.close();
					break;
				}
			}

		} catch (Throwable t){
			LogUtils.logError(t);
		}finally {
			if (is != null) {
				try {
					is.close();
				} catch (Throwable t) {
					LogUtils.logError(t);
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (Throwable t) {
					LogUtils.logError(t);
				}
			}
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (Throwable t) {
					LogUtils.logError(t);
				}
			}
		}
	}

}
