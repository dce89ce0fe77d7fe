/*
 * Extracts a zip stream into a directory and rejects any entry whose resolved path falls outside
 * it. Directories are created on demand, and each file entry is streamed through a 1 KB buffer. A
 * static flag stays false while an extraction runs, and hasDatabase checks for a database file
 * under ROOT_DIR.
 */
package cn.ralvitor.ecalendar.common;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
	/**
	 * Set false at the start and true only after the last entry, so an exception leaves it false.
	 */
	public static boolean unzipFinished = true;
	public static void unzip(InputStream inputstream, String outpath) throws Exception
	{
		unzipFinished = false;
		// The zip stream is never closed here, so the caller keeps ownership of inputstream and
		// closes it.
		ZipInputStream zis = new ZipInputStream(inputstream);
		File file_path = new File(outpath);
		file_path.mkdirs();
		while (true) {
			ZipEntry zipentry = zis.getNextEntry();
			if (zipentry == null) {
				break;
			}
			// Checked before anything is created for the entry. An entry such as "../x" throws
			// IOException and stops the extraction, and entries already written stay on disk.
			ensureInsideDir(file_path, zipentry.getName());
			if (zipentry.isDirectory()) {
				File filein = new File(outpath, zipentry.getName());
				if (!filein.exists()) {
					boolean success = filein.mkdirs();
					if (!success) {
						// A directory that cannot be created is reported to the caller.
						throw new IOException("Cannot create directory: " + filein.getPath());
					}
				}
				zis.closeEntry();
			}
			if (!zipentry.isDirectory()) {
				File outfile = new File(zipentry.getName());
				// File entries use outpath plus name by plain concatenation, which expects outpath
				// to end with a separator.
				File parent = new File(outpath + outfile.getPath()).getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(outpath + outfile.getPath());
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				try {
					int length;
					byte data[] = new byte[1024];
					while ((length = zis.read(data)) != -1) {
						bos.write(data, 0, length);
					}
					bos.flush();
				} finally {
					bos.close();
					fos.close();
				}
				zis.closeEntry();
			}
		}

		unzipFinished = true;
	}

	private static void ensureInsideDir(File baseDir, String entryName) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = new File(baseDir, entryName).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		// The trailing separator in prefix keeps a sibling such as /data/out2 from passing as
		// inside /data/out.
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Zip entry outside target directory: " + entryName);
		}
	}
	
	public static boolean hasDatabase() {
		// Checks only that the file exists, not that its contents are complete.
		return new File(DisplayConstants.ROOT_DIR+"etouch_ecalendar.db").exists();
	}
}
