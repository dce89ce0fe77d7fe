/*
 * Collects facts about the running app and device for other code to read. The constructor looks up
 * the app's own package record once. The version and package getters fall back to fixed defaults
 * when that lookup failed. The static helpers read the channel label, the device model and a
 * carrier label taken from the subscriber ID; toCarrierCode turns that label into a short code.
 */
package cn.ralvitor.ecalendar.common.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ChannelUtil;

public class AppInfo {
	/**
	 * Used only in the constructor; the static helpers fetch their own PackageManager from the
	 * Context they are given.
	 */
	private PackageManager packageManager;
	/**
	 * Stays null if the lookup in the constructor fails, and every instance getter checks for that
	 * case.
	 */
	private PackageInfo packageInfo = null;

	public AppInfo(Context mContext) {
		packageManager = mContext.getPackageManager();

		try {
			packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return Integer VersionCode
	 */
	public int getVersionCode() {
		// Integer.MAX_VALUE is returned when the package record could not be read.
		return packageInfo != null ? packageInfo.versionCode : Integer.MAX_VALUE;
	}

	/**
	 * @return String VersionName
	 */
	public String getVersionName() {
		return packageInfo != null ? packageInfo.versionName : "";
	}

	/**
	 * 当前package name
	 */
	public String getPackageName() {
		return packageInfo != null ? packageInfo.packageName : "";
	}

	/**
	 * 获取渠道编号
	 */
	public static String getChannel(Context context) {
		// The meta-data lookup below runs only when ChannelUtil gives an empty or null channel.
		String channell = ChannelUtil.getChannel(context);
		if (TextUtils.isEmpty(channell)) {
			try {
				ApplicationInfo mApplicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				// String.valueOf turns a missing entry into the text "null" rather than null.
				channell = String.valueOf(mApplicationInfo.metaData.get("UMENG_CHANNEL"));
				// Stores the value read from meta-data back into ChannelUtil's static field.
				ChannelUtil.channel = channell;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return channell;
	}

	/**
	 * 系统版本
	 */
	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * 运营商
	 */
	public static String getCarrierName(Context ctx) {
		String carrierName = "";
		TelephonyManager mTelephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = mTelephonyManager.getSubscriberId();
		if (operator == null || operator.equals(""))
			return "";
		// Four subscriber-ID prefixes map to three labels; an ID with any other prefix gives "".
		if (operator.startsWith("46000") || operator.startsWith("46002")) {
			carrierName = "中国移动";
		} else if (operator.startsWith("46001")) {
			carrierName = "中国联通";
		} else if (operator.startsWith("46003")) {
			carrierName = "中国电信";
		}
		return carrierName;
	}

	/**
	 * 运营商
	 */
	public String toCarrierCode(String carrierName) {
		// Takes the labels made by getCarrierName; any other string, including "", maps to "".
		if (carrierName.equals("中国移动"))
			return "CMCC";
		if (carrierName.equals("中国联通"))
			return "CUCC";
		if (carrierName.equals("中国电信"))
			return "CTCC";
		return "";
	}
}
