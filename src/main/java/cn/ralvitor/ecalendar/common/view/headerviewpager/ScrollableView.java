package cn.ralvitor.ecalendar.common.view.headerviewpager;

/**
 * 可接到头部ViewPager上的滚动列表
 */
public interface ScrollableView {

	/**
	 * @param callback 头部ViewPager
	 * @param position 所在页
	 */
	void setHeaderCallback(HeaderPagerCallback callback, int position);
}
