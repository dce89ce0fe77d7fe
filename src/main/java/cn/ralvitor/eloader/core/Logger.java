package cn.ralvitor.eloader.core;

import android.util.Log;

/**
 * 图片加载库的日志
 */
public class Logger {

	private static final String TAG = "eloader";

	public static void error(String format, Object... args) {
		Log.e(TAG, String.format(format, args));
	}
}
