package cn.ralvitor.ecalendar.common.view.headerviewpager;

import android.view.View;

/**
 * 可接到头部ViewPager上的滚动列表
 */
public interface ScrollableView {

	/**
	 * @param callback 头部ViewPager
	 * @param position 所在页
	 */
	void setHeaderCallback(HeaderPagerCallback callback, int position);

	/**
	 * 列表没有数据时显示的View
	 */
	void setCustomEmptyView(View emptyView);

	/**
	 * @param height 空白区域的高度
	 * @param width 空白区域的宽度，0为与列表同宽
	 */
	void setEmptyViewSize(int height, int width);
}
