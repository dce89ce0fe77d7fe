/*
 * Maps image addresses to files. An http or https URL becomes a file in the cache directory, named
 * by the lowercase hex MD5 of the URL's bytes. Any other string is used as a local path. Call
 * initialize before files are written so that the directory exists. getFilePath returns an
 * absolute path only when the file is already present, and null otherwise.
 */
package cn.ralvitor.eloader.image;

import cn.ralvitor.eloader.core.ImageCache;
import cn.ralvitor.eloader.core.Logger;

import java.io.File;
import java.security.MessageDigest;

public class DiskImageCache implements ImageCache {

	private File cacheDir;

	public DiskImageCache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	@Override
	public String getFilePath(String url) {
		File file = getFile(url);
		return file.exists() ? file.getAbsolutePath() : null;
	}

	@Override
	public void initialize() {
		if (!cacheDir.exists()) {
			boolean success = cacheDir.mkdirs();
			if (!success) {
				Logger.error("Unable to create cache dir %s", cacheDir.getAbsolutePath());
			}
		}
	}

	@Override
	public File getFile(String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			// MD5 gives 16 bytes and toHex writes two characters per byte, so each cached name is
			// 32 hex characters. getBytes uses the platform default charset.
			return new File(cacheDir, hashKey(url.getBytes()));
		} else {
			return new File(url);
		}
	}

	private byte[] md5(byte[] input) {
		byte[] byteArray = null;
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (md != null) {
			md.update(input);
			byteArray = md.digest();
		}
		return byteArray;
	}

	private String toHex(byte[] data) {
		if (data == null) {
			return null;
		}
		StringBuilder r = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			// The high nibble is shifted down and masked, so a negative byte such as 0xAB gives
			// 'a' and then 'b' instead of a negative index.
			r.append("0123456789abcdef".charAt((data[i] >> 4) & 0x0F));
			r.append("0123456789abcdef".charAt(data[i] & 0x0F));
		}
		return r.toString();
	}

	private String hashKey(byte[] input) {
		return toHex(md5(input));
	}

}
