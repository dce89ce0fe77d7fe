/*
 * Contract through which inner scrollers report header scroll, settle and reset, and read header
 * and content heights; page changes arrive through the extended ViewPager listener.
 */
package cn.ralvitor.ecalendar.common.view.headerviewpager;

import android.support.v4.view.ViewPager;

public interface HeaderPagerCallback extends ViewPager.OnPageChangeListener {
	int getContentAreaMaxVisibleHeight();

	void onHeaderScroll(int scroll, int maxOverScroll);

	void onScrollSettle(int velocity, int maxDistance);

	void onScrollReset();

	int getHeaderHeight();

	int getHeaderVisibleHeight();

	int getCurrentInnerScrollerIndex();

	void onScrollerSelected(int type, InnerScroller scroller);
}
