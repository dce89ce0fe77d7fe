/*
 * Orders AppInfo objects by package name so that DeviceInfo can sort the installed-app list it
 * builds.
 */
package com.getui.gis.sdk.util;

import com.getui.gis.sdk.info2.AppInfo;

import java.util.Comparator;

final class AppInfoComparator implements Comparator{

	public int compareByName(AppInfo a1, AppInfo a2) {
		// Returns 0 when both package references are the same object, and otherwise uses String
		// ordering on the package names.
		return a1.getPkg() != a2.getPkg() ? a1.getPkg().compareTo(a2.getPkg()) : 0;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareByName((AppInfo) o1, (AppInfo) o2);
	}

}
