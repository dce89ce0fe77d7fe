/*
 * Finds the distribution channel by scanning the installed APK's zip entries for one whose name
 * starts with META-INF/ plus a fixed prefix. The channel is the text after the first underscore of
 * that entry name. A non-empty result is kept in a static field, so later calls skip the scan.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.manager.UiUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {
	/**
	 * Only a non-empty result is cached, so a failed lookup scans the APK again on every call.
	 */
	public static String channel;

	public static String getChannel(Context context) {
		return getChannel(context, "");
	}

	public static String getChannel(Context context, String defChannel) {
		if (!TextUtils.isEmpty(channel))
			defChannel = channel;
		else {
			UiUtils.log("liheg--->getChannel start");
			long time = System.currentTimeMillis();
			channel = readChannelFromApk(context, "zhwnlchannel");
			UiUtils.log("liheg--->getChannel time:"+(System.currentTimeMillis() - time));
			if (!TextUtils.isEmpty(channel))
				defChannel = channel;
		}
		return defChannel;
	}

	/**
	 * 读取APK中的渠道信息
	 */
	private static String readChannelFromApk(Context context, String channelPrefix) {
		String apkSourcePath = context.getApplicationInfo().sourceDir;

		ZipFile zipFile = null;
		String channel = "";
		try {
			zipFile = new ZipFile(apkSourcePath);
			Enumeration<?> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String entryName = entry.getName();
				if (entryName.startsWith("META-INF/" + channelPrefix)) {
					channel = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (zipFile != null) {
					zipFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// With no matching entry the name stays empty and the split has one part, so the method
		// returns an empty string.
		String[] split = channel.split("_");
		if (split != null && split.length >= 2) {
			// Example: the entry "META-INF/zhwnlchannel_abc_1" has first part
			// "META-INF/zhwnlchannel", so skipping its length plus one gives "abc_1".
			return channel.substring(split[0].length() + 1);
		}
		return "";
	}
}
