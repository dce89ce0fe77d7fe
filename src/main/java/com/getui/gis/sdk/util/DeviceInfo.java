/*
 * Collects device details for the SDK: a Wi-Fi MAC address string, and a list of non-system
 * installed apps sorted by package name. Before it scans any packages, getInstalledApps calls
 * hasEnoughMemory, which reads the Context held in FileStorage.context, so that field must already
 * be set. Every method catches its own failures, logs them through LogUtils and returns null,
 * false or a possibly empty list instead of throwing.
 */
package com.getui.gis.sdk.util;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.getui.gis.sdk.info2.AppInfo;
import com.getui.gis.sdk.core.FileStorage;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class DeviceInfo {

	/**
	 * Returns the MAC as uppercase, colon-separated hex, or null when no usable "wlan0" interface
	 * is found or any step throws.
	 */
	public static String getMacAddress3(Context context) {
		String macSerial = null;

		try {
			// android api level < 23
			if(Build.VERSION.SDK_INT < 23){
				WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				// Below API 23 the value comes straight from WifiManager, without the wlan0
				// formatting below.
				return info.getMacAddress();

				// android api level >= 23
			} else {
				Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
				while(interfaces.hasMoreElements()) {
					NetworkInterface iF = interfaces.nextElement();

					// wlan0为wifi连接
					if(!"wlan0".equalsIgnoreCase(iF.getName()))
						continue;

					byte[] addrBytes;
					addrBytes = iF.getHardwareAddress();

					// Interfaces with no hardware address are skipped, so the loop may end with
					// macSerial still null.
					if(addrBytes == null || addrBytes.length == 0)
						continue;

					// Each byte becomes two uppercase hex digits followed by a colon, e.g. bytes
					// 0A 1B 2C give "0A:1B:2C:", and the trailing colon is removed next.
					StringBuilder addrStrBuilder = new StringBuilder();
					for(byte b : addrBytes)
						addrStrBuilder.append(String.format("%02X:", b));

					if(addrStrBuilder.length() > 0)
						addrStrBuilder.deleteCharAt(addrStrBuilder.length() - 1);

					macSerial = addrStrBuilder.toString();
					LogUtils.logMessage("interfaceName=" + iF.getName() + ", mac=" + macSerial);
					// Only the first matching wlan0 interface is used.
					break;
				}
			}
		} catch(Throwable e) {
			LogUtils.logError(e);
		}

		return macSerial;
	}

	/**
	 * 检查手机最大内存及可用内存,以防OOM
	 */
	private static boolean hasEnoughMemory(){
		boolean hasEnogh = false;
		try {
			ActivityManager mActivityManager = (ActivityManager) FileStorage.context
					.getSystemService(Context.ACTIVITY_SERVICE);
			MemoryInfo mi = new MemoryInfo();
			mActivityManager.getMemoryInfo(mi);

			// Divides bytes by 1024 twice to get whole megabytes, so fractions are truncated.
			long systemAvailMem = mi.availMem / 1024 / 1024;
			LogUtils.logMessage("system available memory = " + systemAvailMem + "M");

			if(mi.lowMemory) {
				LogUtils.logMessage(
						"system in lowMemory, available menmory = "
								+ systemAvailMem + "M");
			} else {
				// 进程最大占用内存
				long maxAppMem = Runtime.getRuntime().maxMemory();

				// 进程当前占用内存
				long totalAppMem = Runtime.getRuntime().totalMemory();
				// 进程剩余内存
				long freeAppMem = Runtime.getRuntime().freeMemory();

				LogUtils.logMessage("app max heap = " + maxAppMem / 1024 / 1024
						+ "M");

				// Headroom is the heap limit minus what is already allocated, plus the free part
				// of that allocation: max 256 MB, total 64 MB, free 10 MB gives 256 - 64 + 10 =
				// 202 MB.
				long appAvailHeap = (maxAppMem - totalAppMem + freeAppMem)
						/ 1024 / 1024;
				LogUtils.logMessage("app available heap = " + appAvailHeap
						+ "M");
				/**
				 * 判断 进程可用内存 + 系统可用内存 是否足够
				 */
				if((appAvailHeap > 30) && (systemAvailMem > 100))
					hasEnogh = true;
			}
		} catch (Throwable t) {
			LogUtils.logError(t);
		}
		return hasEnogh;
	}

    /**
     * 获取设备上安装的第三方应用列表，按 AppInfoComparator 排序；内存不足时返回空列表
     * @param ctx 上下文
     * @return 应用列表
     */
	public static List<AppInfo> getInstalledApps(Context ctx){
		java.util.List<AppInfo> listPackageInfo = new ArrayList<AppInfo>();

		// Skipping the scan returns the same empty list that a scan with no third-party apps would
		// give, so callers cannot tell the two cases apart.
		if(!hasEnoughMemory()){
			LogUtils.logMessage("memony low, do not scan app list");
			return listPackageInfo;
		}

		AppInfoComparator mComparable = new AppInfoComparator();
		PackageManager pm = ctx.getPackageManager();

		AppInfo itemInfo;
		java.util.List<PackageInfo> packages = pm
				.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			// A failure on one package is logged and that package is skipped, so the rest of the
			// list is still built.
			try{
				PackageInfo packageInfo = packages.get(i);
				ApplicationInfo appInfo = packageInfo.applicationInfo;
				//过滤系统应用
				if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM)<=0){
					itemInfo = new AppInfo();
					itemInfo.setAppName(appInfo.loadLabel(pm).toString());
					itemInfo.setPkg(appInfo.packageName);
					itemInfo.setVersionCode(String.valueOf(packageInfo.versionCode));
					itemInfo.setVersion(packageInfo.versionName);
					listPackageInfo.add(itemInfo);
				}
			}catch (Exception e){
				LogUtils.logError(e);
			}
		}

		Collections.sort(listPackageInfo, mComparable);
		return listPackageInfo;
	}

}
