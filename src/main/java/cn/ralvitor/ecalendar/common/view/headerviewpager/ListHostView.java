package cn.ralvitor.ecalendar.common.view.headerviewpager;

import android.view.View;

/**
 * 可接到头部ViewPager上的列表
 */
public interface ListHostView {

	/**
	 * @param config 头部ViewPager
	 * @param position 所在页
	 */
	void setListConfig(HeaderPagerCallback config, int position);

	/**
	 * 列表没有数据时显示的View
	 */
	void setCustomEmptyView(View emptyView);

	/**
	 * @param height 空白区域的高度
	 * @param offset 空白View距区域顶部的距离
	 */
	void setEmptyViewOffset(int height, int offset);
}
