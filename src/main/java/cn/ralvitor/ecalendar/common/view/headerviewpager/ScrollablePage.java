package cn.ralvitor.ecalendar.common.view.headerviewpager;

/**
 * 头部ViewPager里的一页，适配器建立页面时把头部ViewPager交给它
 */
public interface ScrollablePage {

	/**
	 * @param callback 头部ViewPager
	 * @param position 所在页
	 */
	void bindCallback(HeaderPagerCallback callback, int position);
}
