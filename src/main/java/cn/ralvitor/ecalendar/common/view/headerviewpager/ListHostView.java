package cn.ralvitor.ecalendar.common.view.headerviewpager;

/**
 * 可接到头部ViewPager上的列表
 */
public interface ListHostView {

	/**
	 * @param config 头部ViewPager
	 * @param position 所在页
	 */
	void setListConfig(HeaderPagerCallback config, int position);
}
