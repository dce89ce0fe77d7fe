/*
 * Debug-only logging helpers that put the calling file, line and method in front of each message.
 * Each level has three overloads: with no argument it logs a default message under the default
 * tag, with one object it uses the default tag, and with a tag and varargs it does the actual
 * printing. Printing happens only while UiUtils.isDebug is set. wrapperContent builds the tag,
 * location and content strings from the current stack, and getObjectsString joins the arguments.
 * PrintAndReturnIs logs a stream's text and hands back a new stream over it, since reading uses up
 * the original.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.util.Log;

import cn.ralvitor.ecalendar.manager.UiUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 日志工具类
 * <p/>
 * 输出内容前附带调用位置（文件名、行号、方法名）。
 * <p/>
 * 仅在调试开关打开时打印日志。
 */
public class MLog {
	private static final String LOG_DEFAULT_MESSAGE = "execute";
	private static final String LOG_DEFAULT_TAG = "ECalendar";
	private static final String LOG_FORMAT = "%1$s\n%2$s";

	public static void d() {
		d(LOG_DEFAULT_TAG, LOG_DEFAULT_MESSAGE);
	}

	/**
	 * A null obj becomes a one-element array, so it logs "null" instead of being skipped.
	 */
	public static void d(Object obj) {
		d(LOG_DEFAULT_TAG, obj);
	}

	/**
	 * The printed message is location followed directly by content, with no separator. Passing an
	 * explicit null array logs nothing.
	 */
	public static void d(String tag, Object... args) {
		if (args != null && UiUtils.isDebug) {
			String s[] = wrapperContent(tag, args);
			Log.println(Log.DEBUG, s[0], (new StringBuilder()).append(s[1]).append(s[2])
					.toString());
		}
	}

	public static void i() {
		i(LOG_DEFAULT_TAG, LOG_DEFAULT_MESSAGE);
	}

	public static void i(Object obj) {
		i(LOG_DEFAULT_TAG, obj);
	}

	public static void i(String s, Object... args) {
		if (args != null && UiUtils.isDebug) {
			String s1[] = wrapperContent(s, args);
			Log.println(Log.INFO, s1[0], (new StringBuilder()).append(s1[1])
					.append(s1[2]).toString());
		}
	}

	public static void w() {
		w(LOG_DEFAULT_TAG, LOG_DEFAULT_MESSAGE);
	}

	public static void w(Object obj) {
		w(LOG_DEFAULT_TAG, obj);
	}

	public static void w(String s, Object... args) {
		if (args != null && UiUtils.isDebug) {
			String s1[] = wrapperContent(s, args);
			Log.println(Log.WARN, s1[0], (new StringBuilder()).append(s1[1])
					.append(s1[2]).toString());
		}
	}

	public static void e() {
		e(LOG_DEFAULT_TAG, LOG_DEFAULT_MESSAGE);
	}

	public static void e(Object obj) {
		e(LOG_DEFAULT_TAG, obj);
	}

	public static void e(String s, Object... args) {
		if (args != null && UiUtils.isDebug) {
			String s1[] = wrapperContent(s, args);
			Log.println(Log.ERROR, s1[0], (new StringBuilder()).append(s1[1])
					.append(s1[2]).toString());
		}
	}

	/**
	 * In debug mode the stream is read to its end and closed, logged at info level, and replaced
	 * by a new stream over the text; context is not used.
	 */
	public static InputStream PrintAndReturnIs(InputStream isInput, Context context) {
		if (UiUtils.isDebug ) {
			String s = convertStreamToString(isInput);
			i(s);
			return getIsFromStr(s);
		} else {
			return isInput;
		}
	}

	public static String convertStreamToString(InputStream is) {
		// Decodes with the platform default charset; each line gets "\n" appended, so "\r\n"
		// endings become "\n" and the text always ends with a newline.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			// On an IOException partway through, the text read so far is still returned.
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public static InputStream getIsFromStr(String str) {
		InputStream is = null;
		// Encodes with the default charset, which matches the decoding in convertStreamToString.
		try {
			is = new ByteArrayInputStream(str.getBytes());
		} catch (Exception e) {
			d((new StringBuilder()).append("Error! ").toString());
		}
		return is;
	}

	public static String[] wrapperContent(String tag, Object... args) {
		StringBuilder sb = new StringBuilder();
		try {
			// Index 4 assumes the frames run from the stack capture through wrapperContent and the
			// level method to its caller. When that caller is itself an MLog overload such as d()
			// or d(Object), frame 4 is in MLog.java and frame 5 is used.
			StackTraceElement stackTrace[] = Thread.currentThread()
					.getStackTrace();
			// 取调用方的栈帧，经由本类重载转发时再向上一层
			StackTraceElement targetStackTrace = stackTrace[4];
			if (stackTrace[4].getFileName().equals("MLog.java"))
				targetStackTrace = stackTrace[5];
			String fileName = targetStackTrace.getFileName();
			String methodName = targetStackTrace.getMethodName();
			int lineNumber = targetStackTrace.getLineNumber();
			sb.append("(").append(fileName).append(":").append(lineNumber)
					.append(") #").append(methodName).append(" : ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		tag = tag == null ? LOG_DEFAULT_TAG : tag;
		String content = args == null ? "null" : getObjectsString(args);
		String location = sb.toString();
		String as[] = { tag, location, content };
		return as;
	}

	public static String getObjectsString(Object... args) {
		// With several arguments, each is followed by a space, so ("a", null, 3) gives "a null 3
		// ". A single argument is returned without a trailing space. At least one argument is
		// required: an empty array reaches args[0] and throws ArrayIndexOutOfBoundsException, so
		// d(tag) with nothing else fails in debug mode.
		if (args.length > 1) {
			StringBuilder sb = new StringBuilder();
			Object aobj[] = args;
			int i = 0;
			for (int j = aobj.length; i < j; i++) {
				Object object = aobj[i];
				if (object == null)
					sb.append("null").append(" ");
				else
					sb.append(object.toString()).append(" ");
			}
			return sb.toString();
		}
		Object object1 = args[0];
		if (object1 == null)
			return "null";
		else
			return object1.toString();
	}

}
