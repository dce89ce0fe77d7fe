package com.getui.gis.sdk.util;

import com.getui.gis.sdk.model.AppInfo;

import java.util.Comparator;

final class AppInfoComparator implements Comparator{

	public int compareByName(AppInfo a1, AppInfo a2) {
		return a1.getPackageName() != a2.getPackageName() ? a1.getPackageName().compareTo(a2.getPackageName()) : 0;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareByName((AppInfo) o1, (AppInfo) o2);
	}

}
