package cn.ralvitor.ecalendar.common.view.headerviewpager;

/**
 * 页面接到头部ViewPager时调用
 */
public interface OnListConfigChangeListener {

	/**
	 * @param config 头部ViewPager
	 * @param position 所在页
	 */
	void setListConfig(HeaderPagerCallback config, int position);
}
